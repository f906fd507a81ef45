package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.account.auth.XiaomiOAuthFutureImpl;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the sign-in SDK: starts the authorize page for a token or a code and returns the future
 * that the page answers, and looks up the profile of the account in a plain settings file (system
 * property xiaomi.account, by default stubs/account.properties).
 */
public class XiaomiOAuthorize {
    static final String EXTRA_REQUEST = "xiaomi.oauth.request";
    /** The requests whose page has not been opened yet, by the id in the page's Intent. */
    static final Map<String, XiaomiOAuthorize> PENDING = new ConcurrentHashMap<>();

    final XiaomiOAuthFutureImpl<XiaomiOAuthResults> future = new XiaomiOAuthFutureImpl<>();
    private long appId;
    private String redirectUrl;
    private int[] scope = {};
    private Class<? extends AuthorizeActivity> activityClass = AuthorizeActivity.class;
    private boolean forCode;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthorize setCustomizedAuthorizeActivityClass(Class<? extends AuthorizeActivity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return start(activity, false);
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        return start(activity, true);
    }

    /** The profile lookup: the account's userId, userName and icon320 for a token; an empty token is refused. */
    public static Properties getProfile(String accessToken, String macKey, String macAlgorithm)
            throws IOException, XMAuthericationException {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new XMAuthericationException("no access token");
        }
        Properties account = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("xiaomi.account", "stubs/account.properties")))) {
            account.load(in);
        }
        return account;
    }

    private XiaomiOAuthFuture<XiaomiOAuthResults> start(Activity activity, boolean forCode) {
        this.forCode = forCode;
        String id = UUID.randomUUID().toString();
        PENDING.put(id, this);
        activity.startActivity(new Intent(activity, activityClass).putExtra(EXTRA_REQUEST, id));
        return future;
    }

    /** Answers the request with a new code, or a new token with the scopes asked for. */
    void signIn() {
        String secret = UUID.randomUUID().toString().replace("-", "");
        if (forCode) {
            future.set(new XiaomiOAuthResults(null, null, null, null, null, null, secret));
        } else {
            String scopes = Arrays.stream(scope).mapToObj(String::valueOf).collect(Collectors.joining(" "));
            future.set(new XiaomiOAuthResults(secret, "7776000", scopes, "mac", UUID.randomUUID().toString(), "HmacSha1", null));
        }
    }
}
