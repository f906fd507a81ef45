/*
 * Checks MainActivity's static helpers that query and open Bluetooth, location and the location
 * permission, using UnityHost's host actions to play the system and the user. Each answer the user
 * gives is expected to reach GameManager, which the tests check through the shared sent and
 * toGameManager helpers.
 */
package com.xiaomi.jiqid.androidplugin;

import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.sent;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.toGameManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;

import com.DalleRen.PuzzleSchoolGame.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops what creation reported so each test sees only its own messages.
        sent();
    }

    @Test
    public void openBleShowsTheEnablePromptOnlyWhileBluetoothIsOffAndReportsTheAnswer() throws Exception {
        assertTrue(MainActivity.isSupportBle());
        UnityHost.host("bluetooth", "off", null);
        assertFalse(MainActivity.isBleOpen());
        // With Bluetooth off, openBle returns true and starts the enable prompt; settle lets that
        // start happen before the prompt is answered.
        assertTrue(MainActivity.openBle(activity));
        UnityHost.settle();
        UnityHost.host("prompt", "ok", null);
        assertTrue(MainActivity.openBle(activity));
        UnityHost.settle();
        UnityHost.host("prompt", "cancel", null);
        // Two prompts, answered ok and then cancel, give one message each, in that order.
        assertEquals(toGameManager("OnOpenBleOK ", "OnOpenBleCancel "), sent());
        UnityHost.host("bluetooth", "on", null);
        assertTrue(MainActivity.isBleOpen());
        // Clears the earlier prompts so the null check below sees only what the last openBle
        // started.
        shadowOf(activity).clearNextStartedActivities();
        // With Bluetooth already on, openBle returns false and starts nothing.
        assertFalse(MainActivity.openBle(activity));
        sent();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void gpsFollowsTheLocationModeAndOpensItsSettings() throws Exception {
        UnityHost.host("location", "off", null);
        assertFalse(MainActivity.isGPSOpen(activity));
        UnityHost.host("location", "on", null);
        assertTrue(MainActivity.isGPSOpen(activity));
        MainActivity.openGPS(activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void locationPermissionRequestReportsEachRefusalAndNothingWhenGranted() throws Exception {
        assertFalse(MainActivity.isLocationPermissionOpen(activity));
        // Deny and never each report their own refusal, and grant reports nothing, so the list
        // holds two messages.
        for (String answer : new String[] {"deny", "never", "grant"}) {
            MainActivity.openLocationPermission(activity);
            UnityHost.settle();
            UnityHost.answerPermission(answer);
        }
        assertEquals(toGameManager("OnRejectPermissionThisTime ", "OnRejectPermissionForever "), sent());
        // Only the grant round actually gives the permission.
        assertTrue(MainActivity.isLocationPermissionOpen(activity));
    }

    @Test
    public void permissionSettingOpensThisAppsDetailsPage() {
        MainActivity.openLocationPermissionInSetting(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The details page is addressed by a package URI for this app's package.
        assertEquals("package:com.DalleRen.PuzzleSchoolGame", started.getDataString());
    }
}
