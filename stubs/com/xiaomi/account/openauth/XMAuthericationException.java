package com.xiaomi.account.openauth;

/** Stand-in for the sign-in SDK's error of a refused authentication. */
public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }
}
