package com.xiaomi.account.auth;

import android.accounts.OperationCanceledException;

import com.xiaomi.account.openauth.XiaomiOAuthFuture;

import java.util.concurrent.CountDownLatch;

/** Stand-in for the sign-in SDK's future, which the authorize page completes or cancels. */
public class XiaomiOAuthFutureImpl<V> implements XiaomiOAuthFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private boolean cancelled;

    public synchronized void set(V result) {
        if (done.getCount() > 0) {
            this.result = result;
            done.countDown();
        }
    }

    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (done.getCount() == 0) {
            return false;
        }
        cancelled = true;
        done.countDown();
        return true;
    }

    @Override
    public V getResult() throws OperationCanceledException {
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new OperationCanceledException(e);
        }
        synchronized (this) {
            if (cancelled) {
                throw new OperationCanceledException("authorization cancelled");
            }
            return result;
        }
    }
}
