package com.miot.common.device;

/** Stand-in for the SDK's device service, named by its type. */
public class Service {
    private final String type;

    Service(String type) {
        this.type = type;
    }
}
