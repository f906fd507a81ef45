package com.miot.common.model;

/** Stand-in for the SDK's error for a device model that can't be read. */
public class DeviceModelException extends Exception {
    public DeviceModelException(String message) {
        super(message);
    }
}
