package com.miot.api;

/** Stand-in for the SDK's callback of a call that answers nothing but success or failure. */
public interface CompletionHandler {
    void onSucceed();

    void onFailed(int errorCode, String description);
}
