/*
 * A headless fragment that asks the system to turn Bluetooth on as soon as it is created, then
 * reports the user's answer to the Unity object "GameManager". It launches the request and checks
 * the result with the same literal request code 1, and it removes itself once that result arrives.
 */
package com.xiaomi.jiqid.androidplugin;

import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BleFragment extends Fragment {

    private static final String UnityCallbackName = "GameManager";

    private static final int REQUEST_CODE = 10002;

    private static final int RESULT_OK              = -1;
    private static final int RESULT_CANCELED        = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The 1 here must match the check in onActivityResult. If only one side changes, the
        // result is ignored and Unity never hears back.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("eee", "aaaaaaaaaaaaaaaaaaaaa");
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("eee", "bbbbbbbbbbbbbbbbbbbbbbb");
        if (requestCode == 1) {
            Log.e("eee", "ccccccccccccccccccccccc");
            // Done with its one prompt, so that a recreated activity does not restore it and ask again.
            getFragmentManager().beginTransaction().remove(this).commit();
            // Only OK and CANCELED send a Unity message. Any other result code removes the
            // fragment silently.
            if (resultCode == RESULT_OK) {
                Log.e("eee", "ok ok ok ok");
                // Unity receives an empty string as the message argument. The receiving method
                // only learns which callback name fired.
                UnityPlayer.UnitySendMessage(UnityCallbackName, "OnOpenBleOK", "");
                return;
            }

            if (resultCode == RESULT_CANCELED) {
                Log.e("eee", "cancel cancel cancel cancel");
                UnityPlayer.UnitySendMessage(UnityCallbackName, "OnOpenBleCancel", "");
                return;
            }
        }

    }

}
