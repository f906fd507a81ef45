package com.xiaomi.account.openauth;

/** Stand-in for the sign-in SDK's answer: an access token with its parameters, or a code. */
public class XiaomiOAuthResults {
    private final String accessToken;
    private final String expiresIn;
    private final String scopes;
    private final String tokenType;
    private final String macKey;
    private final String macAlgorithm;
    private final String code;

    XiaomiOAuthResults(String accessToken, String expiresIn, String scopes, String tokenType, String macKey,
            String macAlgorithm, String code) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.scopes = scopes;
        this.tokenType = tokenType;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
        this.code = code;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getScopes() {
        return scopes;
    }

    /** No state is sent with a request, so none comes back. */
    public String getState() {
        return null;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getCode() {
        return code;
    }
}
