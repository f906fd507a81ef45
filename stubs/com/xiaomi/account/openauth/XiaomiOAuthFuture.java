package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

/** Stand-in for the sign-in SDK's pending answer; getResult waits for it. */
public interface XiaomiOAuthFuture<V> {
    V getResult() throws IOException, OperationCanceledException, XMAuthericationException;
}
