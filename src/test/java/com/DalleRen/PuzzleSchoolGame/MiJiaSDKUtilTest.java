/*
 * Drives MiJiaSDKUtil under Robolectric the way Unity would. Each test calls its Unity-facing
 * methods, lets UnityHost settle the main looper and AsyncTasks, and compares the messages
 * recorded in UnityPlayer.MESSAGES with the expected GameManager messages. sent drains that shared
 * static list, so setUp calls it once to drop what InitMiJiaSDK reported, and every later
 * assertion sees only its own step. Sign-in goes through the authorize page that AccountLogin
 * starts. The static helpers are reused by the other test classes.
 */
package com.DalleRen.PuzzleSchoolGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.miot.common.device.Device;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MiJiaSDKUtilTest {
    public static final String MAC = "C8:0F:10:00:00:01";
    public static final String MAC2 = "C8:0F:10:00:00:02";
    public static final String SERVICE = "0000fe95-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTER = "00000001-0000-1000-8000-00805f9b34fb";
    public static final String PEOPLE = "1000001;CubePlayer;icon320.png";
    /**
     * Expected device list: cubes joined by ';', each as address, name and model joined by ','.
     * Here MAC comes before MAC2, in the order the tests connect them.
     */
    public static final String CUBES = MAC + ",SuperCube,jiqid.robot.cube;" + MAC2 + ",SuperCube,jiqid.robot.cube";

    private MiJiaSDKUtil unity;

    @Before
    public void setUp() throws Exception {
        // setup() runs create, start and resume, so the activity is fully resumed before
        // InitMiJiaSDK registers its receivers.
        unity = Robolectric.buildActivity(MiJiaSDKUtil.class).setup().get();
        unity.InitMiJiaSDK();
        // Drains init's own messages so each test starts from an empty list; MESSAGES is static
        // and would otherwise carry over between tests.
        sent();
    }

    /** What reached GameManager since the last call, once the looper and the AsyncTasks have run. */
    public static List<String> sent() throws Exception {
        // Settling first lets posted callbacks and onPostExecute run, so their messages are in the
        // list before it is copied.
        UnityHost.settle();
        // Copied before clearing, because the caller keeps the returned list while MESSAGES is
        // reused.
        List<String> sent = new ArrayList<>(UnityPlayer.MESSAGES);
        UnityPlayer.MESSAGES.clear();
        return sent;
    }

    public static List<String> toGameManager(String... methodAndMessage) {
        List<String> expected = new ArrayList<>();
        for (String each : methodAndMessage) {
            // Recorded entries are the target, the method and then the message, so an empty
            // message leaves a trailing space, as in "OnBlueToothConnected ".
            expected.add("GameManager " + each);
        }
        return expected;
    }

    /** Opens the authorize page that the last call started; the user signs in on it or closes it. */
    public static void authorize(boolean signIn) throws Exception {
        // getNextStartedActivity consumes the intent, so a second authorize call looks at the next
        // page started, not the same one.
        Intent page = shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
        // Fails unless the last call started the app's own authorize page.
        assertEquals(CustomizedAuthorizedActivity.class.getName(), page.getComponent().getClassName());
        UnityHost.openAuthorizePage(page, signIn);
    }

    /**
     * Leaves the account signed in with its login message drained, for tests that need a bound
     * account.
     */
    private void signIn() throws Exception {
        unity.AccountLogin();
        authorize(true);
        sent();
    }

    @Test
    public void initRegistersTheReceiverOfConnectStatusAndCharacteristicBroadcasts() throws Exception {
        // Three connect-status broadcasts give two messages, so one of these statuses reports
        // nothing.
        for (int status : new int[] {16, 32, 8}) {
            unity.sendBroadcast(new Intent("action.connect_status_changed").putExtra("extra.mac", MAC).putExtra("extra.status", status));
        }
        // Service and characteristic travel as UUID extras. The expected message joins the mac,
        // both UUID strings and the value in Base64 with a trailing newline: {1, 2} becomes AQI=
        // plus a newline.
        unity.sendBroadcast(new Intent("action.character_changed").putExtra("extra.mac", MAC)
                .putExtra("extra.service.uuid", UUID.fromString(SERVICE)).putExtra("extra.character.uuid", UUID.fromString(CHARACTER))
                .putExtra("extra.byte.value", new byte[] {1, 2}));
        assertEquals(toGameManager("OnBlueToothConnected ", "OnBlueToothDisconnected ",
                "OnCharacterChanged " + MAC + ";" + SERVICE + ";" + CHARACTER + ";AQI=\n"), sent());
    }

    @Test
    public void miotCloseTaskClosesTheSdkAndLogsTheResult() throws Exception {
        unity.MiotCloseTask();
        // Settles the close before the log under tag MiJiaSDK is searched for result 0.
        sent();
        assertTrue(ShadowLog.getLogsForTag("MiJiaSDK").stream().anyMatch(log -> log.msg.equals("MiotClose result: 0")));
    }

    @Test
    public void accountLoginSignsInOnTheAuthorizePageAndSavesThePeople() throws Exception {
        assertFalse(unity.IsLogin());
        unity.AccountLogin();
        authorize(true);
        // Signing in on the page yields one success message carrying the people string, and
        // GetLoginInfo then returns that string unchanged.
        assertEquals(toGameManager("OnXiaoMiLoginSuccess " + PEOPLE), sent());
        assertTrue(unity.IsLogin());
        assertEquals(PEOPLE, unity.GetLoginInfo());
    }

    @Test
    public void anAuthorizePageClosedWithoutSigningInAnswersLoginFailed() throws Exception {
        unity.AccountLogin();
        authorize(false);
        // Closing the page without signing in answers OnXiaoMiLoginFailed with an empty message
        // and leaves IsLogin false.
        assertEquals(toGameManager("OnXiaoMiLoginFailed "), sent());
        assertFalse(unity.IsLogin());
    }

    @Test
    public void autoLoginAnswersAtOnceWhenSignedInAndLogsInOtherwiseUntilLogout() throws Exception {
        // Signed out, AutoLogin starts the authorize page just as AccountLogin does.
        unity.AutoLogin();
        authorize(true);
        assertEquals(toGameManager("OnXiaoMiLoginSuccess " + PEOPLE), sent());
        unity.AutoLogin();
        // Once signed in, AutoLogin starts no page and answers success at once.
        assertNull(shadowOf(unity).getNextStartedActivity());
        assertEquals(toGameManager("OnXiaoMiLoginSuccess " + PEOPLE), sent());
        unity.AccoutLogout();
        assertFalse(unity.IsLogin());
        // After logout GetLoginInfo returns an empty string rather than the old people string.
        assertEquals("", unity.GetLoginInfo());
    }

    @Test
    public void deviceListAndDisclaimFollowTheCubesBoundToTheAccount() throws Exception {
        unity.GetDeviceList();
        unity.DisclaimDevice(MAC);
        // Signed out, the list call fails with a reason and disclaim answers 0.
        assertEquals(toGameManager("OnGetDeviceListFailed not logged in", "OnDisclaimDevice 0"), sent());
        signIn();
        // Secure connects made while signed in bind both cubes to the account, so the list that
        // follows has both.
        unity.SecureConnectBlueTooth(MAC);
        unity.SecureConnectBlueTooth(MAC2);
        sent();
        unity.GetDeviceList();
        assertEquals(toGameManager("OnGetDeviceList " + CUBES), sent());
        unity.DisclaimDevice(MAC);
        // Disclaim answers 1 for a bound cube and 0 for an address that isn't bound, and the
        // disclaimed cube drops out of the next list.
        assertEquals(toGameManager("OnDisclaimDevice 1"), sent());
        unity.DisclaimDevice("AA:BB:CC:DD:EE:FF");
        assertEquals(toGameManager("OnDisclaimDevice 0"), sent());
        unity.GetDeviceList();
        assertEquals(toGameManager("OnGetDeviceList " + MAC2 + ",SuperCube,jiqid.robot.cube"), sent());
    }

    @Test
    public void supercubeIsCreatedOnlyForItsTypeWithItsServiceAndTravelsThroughAParcel() {
        String service = JiqidSupercube.SERVICE_JiqidSupercubeService;
        // create returns null when the device type is not JiqidSupercube, and also when the
        // supercube service is missing.
        assertNull(JiqidSupercube.create(new Device(MAC, "SuperCube", "jiqid.robot.cube", "OtherCube", service)));
        assertNull(JiqidSupercube.create(new Device(MAC, "SuperCube", "jiqid.robot.cube", "JiqidSupercube")));
        JiqidSupercube cube = JiqidSupercube.create(new Device(MAC, "SuperCube", "jiqid.robot.cube", "JiqidSupercube", service));
        Parcel parcel = Parcel.obtain();
        cube.writeToParcel(parcel, 0);
        // Rewinds the parcel so CREATOR reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        JiqidSupercube back = JiqidSupercube.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList(MAC, "SuperCube", "jiqid.robot.cube"), Arrays.asList(back.getAddress(), back.getName(), back.getDeviceModel()));
        // The copy keeps the service too, not only the address, name and model.
        assertNotNull(back.getDevice().getService(service));
    }

    @Test
    public void searchReportsEachCubeThenStopsAfterItsTimeUnlessCanceled() throws Exception {
        unity.SearchBlueTooth();
        // Both cubes are reported at once, each with its mac, its name and two more fields, before
        // any time passes.
        assertEquals(toGameManager("OnBlueToothFounded " + MAC + ";SuperCube;-58;AgEGCv+PAwECAwQFBg==\n",
                "OnBlueToothFounded " + MAC2 + ";SuperCube;-71;AgEGCv+PAwECAwQFBw==\n"), sent());
        // At 39 s the search is still running and reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertEquals(Collections.emptyList(), sent());
        // One more second reaches 40 s, when the search stops itself and says so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(toGameManager("OnSearchStopped "), sent());
        unity.SearchBlueTooth();
        sent();
        unity.StopSearchBlueTooth();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // Stopping early answers OnSearchCanceled, and idling past 40 s afterwards produces no
        // OnSearchStopped.
        assertEquals(toGameManager("OnSearchCanceled "), sent());
    }

    @Test
    public void connectAndDisconnectReportTheCubeInRange() throws Exception {
        // IsBlueToothOpen follows the adapter's enabled flag both ways.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(unity.IsBlueToothOpen());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(unity.IsBlueToothOpen());
        unity.ConnectBlueTooth(MAC);
        // A plain connect to a cube in range answers success with its mac, followed by the
        // connected broadcast.
        assertEquals(toGameManager("OnConnectBlueToothSuccess " + MAC, "OnBlueToothConnected "), sent());
        unity.ConnectBlueTooth("AA:BB:CC:DD:EE:FF");
        // An unknown address fails with an empty message in this class.
        assertEquals(toGameManager("OnConnectBlueToothFailed "), sent());
        unity.DisconnectBlueTooth(MAC);
        assertEquals(toGameManager("OnBlueToothDisconnected "), sent());
    }

    @Test
    public void secureConnectKeepsALocalTokenThatClearLocalTokenForgets() throws Exception {
        signIn();
        unity.SecureConnectBlueTooth(MAC);
        assertEquals(toGameManager("OnConnectBlueToothSuccess " + MAC, "OnBlueToothConnected "), sent());
        // The token is kept in the xm_bluetooth_tokens preferences, keyed by the cube's mac.
        assertTrue(unity.getSharedPreferences("xm_bluetooth_tokens", Context.MODE_PRIVATE).contains(MAC));
        unity.ClearLocalToken(MAC);
        assertFalse(unity.getSharedPreferences("xm_bluetooth_tokens", Context.MODE_PRIVATE).contains(MAC));
    }

    @Test
    public void readWriteAndNotifyGoThroughTheConnectedCube() throws Exception {
        // Both cubes are connected so that the reads show each one keeps its own value.
        unity.ConnectBlueTooth(MAC);
        unity.ConnectBlueTooth(MAC2);
        sent();
        String changed = "OnCharacterChanged " + MAC + ";" + SERVICE + ";" + CHARACTER + ";";
        unity.ReadBlueTooth(MAC, SERVICE, CHARACTER);
        unity.WriteBlueTooth(MAC, SERVICE, CHARACTER, new byte[] {10, 11, 12});
        unity.ReadBlueTooth(MAC, SERVICE, CHARACTER);
        unity.ReadBlueTooth(MAC2, SERVICE, CHARACTER);
        unity.ReadBlueToothRssi(MAC);
        // Only the reads answer, through OnCharacterChanged; the write and the RSSI read send
        // nothing. The second read of MAC returns the bytes just written, {10, 11, 12} as CgsM.
        assertEquals(toGameManager(changed + "AQI=\n", changed + "CgsM\n",
                "OnCharacterChanged " + MAC2 + ";" + SERVICE + ";" + CHARACTER + ";AwQ=\n"), sent());
        unity.BlueNotify(MAC, SERVICE, CHARACTER);
        unity.WriteBlueToothNoRsp(MAC, SERVICE, CHARACTER, new byte[] {1});
        // With notify on, even a write without response is echoed as a change.
        assertEquals(toGameManager(changed + "AQ==\n"), sent());
        unity.BlueUnnotify(MAC, SERVICE, CHARACTER);
        unity.WriteBlueTooth(MAC, SERVICE, CHARACTER, new byte[] {2});
        // After unnotify a write sends nothing again.
        assertEquals(Collections.emptyList(), sent());
    }
}
