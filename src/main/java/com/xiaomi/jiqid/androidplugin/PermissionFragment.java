/*
 * A headless fragment that requests the permissions passed to it under "Args_Permissions" as soon
 * as it is created, and tells the Unity object "GameManager" when one is refused.
 * MainActivity.openLocationPermission builds that argument bundle and adds the fragment. Request
 * code 10001 ties the request to its result callback.
 */
package com.xiaomi.jiqid.androidplugin;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionFragment extends Fragment {

    private static final String UnityCallbackName = "GameManager";

    private static final String ARGS_PERMISSIONS = "Args_Permissions";

    private static final int REQUEST_CODE = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The arguments are read straight away, so setArguments must be called before the fragment
        // is added.
        String[] permissions = bundle.getStringArray(ARGS_PERMISSIONS);

        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.e("eee", "11111111111111111111");
        if (requestCode == REQUEST_CODE) {
            Log.e("eee", "222222222222222222222");
            // Stops at the first denied entry. If every permission is granted, the loop ends
            // without sending anything, so success has no Unity callback.
            for (int i = 0; i < grantResults.length; i++) {
                Log.e("eee", "33333333333333");
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    Log.e("eee", "444444444444");
                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt, for example because "don't ask again" was chosen. The user can
                    // then only grant the permission through settings.
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        Log.e("eee", "55555555555555");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnRejectPermissionForever", "");
                        return;
                    }

                    Log.e("eee", "66666666666666");
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnRejectPermissionThisTime", "");
                    return;
                }
            }

            return;

        }
    }
}
