package com.miot.api.bluetooth.response;

/** Stand-in for the SDK's Bluetooth callback: a code (0 on success) and the answer. */
public interface BleNotifyResponse {
    void onResponse(int code, Void data);
}
