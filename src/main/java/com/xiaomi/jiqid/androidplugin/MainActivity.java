/*
 * Static helpers that take the current activity to check and change Bluetooth, the location
 * service and the fine location permission. The checks answer at once with a boolean. openBle and
 * openLocationPermission add a view-less fragment (BleFragment or PermissionFragment), and that
 * fragment later sends its answer to the Unity object "GameManager". openGPS and
 * openLocationPermissionInSetting only open system screens and report nothing back, so callers
 * must run the matching check again afterwards.
 */
package com.xiaomi.jiqid.androidplugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    private static final String UnityCallbackName = "GameManager";

    private static final String ARGS_PERMISSIONS = "Args_Permissions";

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
    }

    /**
     * Returns true whenever the device has a default Bluetooth adapter, whether it is switched on
     * or off.
     */
    public static boolean isSupportBle() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return true;
    }

    public static boolean isBleOpen() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        return bluetoothAdapter.isEnabled();
    }

    /**
     * Returns false when there is no adapter or Bluetooth is already on, and true only when a
     * prompt fragment was added. The user's choice comes later through OnOpenBleOK or
     * OnOpenBleCancel.
     */
    public static boolean openBle(Activity activity) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            BleFragment bleFragment = new BleFragment();
            // Container id 0 adds the fragment without placing it in any view, so it only drives
            // the prompt. The commit runs later, so the system dialog appears after this method
            // returns.
            activity.getFragmentManager().beginTransaction().add(0, bleFragment).commit();
            Log.e("eee", "!!!!!!!!!!!!!!!!!!!!!!!!!!!");

            return true;
        }

        return false;
    }

    /**
     * A missing setting counts as off. Any mode other than LOCATION_MODE_OFF, such as battery
     * saving, counts as open.
     */
    public static boolean isGPSOpen(Activity activity) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    public static void openGPS(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result of this screen is not handled here, so isGPSOpen has to be called again once
        // the user returns.
        activity.startActivityForResult(intent, 0);
    }

    public static boolean isLocationPermissionOpen(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openLocationPermission(Activity activity) {
        Bundle bundle = new Bundle();
        // This key must equal the ARGS_PERMISSIONS string in PermissionFragment, which reads the
        // array under that name.
        bundle.putStringArray(ARGS_PERMISSIONS, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});

        PermissionFragment request = new PermissionFragment();
        request.setArguments(bundle);
        activity.getFragmentManager().beginTransaction().add(0, request).commit();
        Log.e("eee", "000000000000");
    }

    /**
     * Opens this app's details page in system settings so the user can grant the permission by
     * hand. This is the route left after OnRejectPermissionForever.
     */
    public static void openLocationPermissionInSetting(Activity activity) {

        Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageURI);
        activity.startActivity(intent);
    }

}
