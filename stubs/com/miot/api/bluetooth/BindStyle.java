package com.miot.api.bluetooth;

/** Stand-in for the SDK's binding styles of a Bluetooth device. */
public enum BindStyle {
    WEAK
}
