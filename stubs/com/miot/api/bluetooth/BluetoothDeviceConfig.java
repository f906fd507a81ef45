package com.miot.api.bluetooth;

/** Stand-in for the SDK's Bluetooth device config: the model that a secure connect binds a device under. */
public class BluetoothDeviceConfig {
    public BindStyle bindStyle;
    public String model;
    public int productId;
}
