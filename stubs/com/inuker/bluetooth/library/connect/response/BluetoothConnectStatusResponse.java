package com.inuker.bluetooth.library.connect.response;

import android.os.Bundle;

/** Stand-in for the Bluetooth library's secure-connect callbacks, one for each stage. */
public interface BluetoothConnectStatusResponse {
    void onConnectResponse(int code, Bundle data);

    void onAuthResponse(int code, Bundle data);

    void onBindResponse(int code, Bundle data);

    void onCallback(int code, Bundle data);
}
