package com.miot.common.config;

/** Stand-in for the SDK's app configuration: the app's id and key. */
public class AppConfiguration {
    private long appId;
    private String appKey;

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
