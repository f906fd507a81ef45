package com.miot.api.bluetooth.response;

import android.os.Bundle;

/** Stand-in for the SDK's Bluetooth callback: a code (0 on success) and the answer. */
public interface BleConnectResponse {
    void onResponse(int code, Bundle data);
}
