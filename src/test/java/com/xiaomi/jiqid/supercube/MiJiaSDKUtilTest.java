/*
 * Runs the same kind of Robolectric checks against the supercube package's MiJiaSDKUtil, reusing
 * the constants and helpers of the PuzzleSchoolGame test. Here sign-in is done by handing a token
 * to SaveSDKClient_Login, and AccountLogin answers with a code rather than a people string.
 * Connect failures and disconnects carry the cube's mac. setUp drains the messages of InitMiJiaSDK
 * so each assertion sees only its own step.
 */
package com.xiaomi.jiqid.supercube;

import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.CHARACTER;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.CUBES;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.MAC;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.MAC2;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.PEOPLE;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.SERVICE;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.authorize;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.sent;
import static com.DalleRen.PuzzleSchoolGame.MiJiaSDKUtilTest.toGameManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.DalleRen.PuzzleSchoolGame.UnityHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiJiaSDKUtilTest {
    private MiJiaSDKUtil unity;

    @Before
    public void setUp() throws Exception {
        unity = Robolectric.buildActivity(MiJiaSDKUtil.class).setup().get();
        unity.InitMiJiaSDK();
        sent();
    }

    private void signIn() throws Exception {
        // Signs in directly with a token, with no authorize page, and drains the sign-in message.
        unity.SaveSDKClient_Login("token", "7776000", "key", "HmacSha1");
        sent();
    }

    @Test
    public void initRegistersTheReceiverThatReportsTheDisconnectedMac() throws Exception {
        // Here status 16 yields the connected message and 32 the disconnected one, which carries
        // the mac.
        unity.sendBroadcast(new Intent("action.connect_status_changed").putExtra("extra.mac", MAC).putExtra("extra.status", 16));
        unity.sendBroadcast(new Intent("action.connect_status_changed").putExtra("extra.mac", MAC).putExtra("extra.status", 32));
        assertEquals(toGameManager("OnBlueToothConnected ", "OnBlueToothDisconnected " + MAC), sent());
    }

    @Test
    public void accountLoginAnswersThePageCodeAndCancelsAPendingLogin() throws Exception {
        unity.AccountLogin();
        // Takes the first page's Intent off the queue, so authorize below opens the second page.
        Intent first = shadowOf(unity).getNextStartedActivity();
        unity.AccountLogin();
        authorize(true);
        List<String> sent = sent();
        assertEquals(1, sent.size());
        // Only one message: a code of word characters, from the second page.
        assertTrue(sent.get(0).matches("GameManager OnXiaoMiLoginGetCodeSuccess \\w+"));
        // Signing in on the first page afterwards sends nothing, since the second AccountLogin
        // cancelled it.
        UnityHost.openAuthorizePage(first, true);
        assertEquals(Collections.emptyList(), sent());
    }

    @Test
    public void saveSdkClientSavesThePeopleOfAToken() throws Exception {
        // An empty token fails both the login and the refresh, and no login is kept.
        unity.SaveSDKClient_Login("", "7776000", "key", "HmacSha1");
        unity.SaveSDKClient_Refresh("", "7776000", "key", "HmacSha1");
        assertEquals(toGameManager("OnXiaoMiCodeLoginFailed ", "OnXiaoMiRefreshTokenFailed "), sent());
        assertFalse(unity.IsLogin());
        unity.SaveSDKClient_Login("token", "7776000", "key", "HmacSha1");
        assertEquals(toGameManager("OnXiaoMiCodeLoginSuccess " + PEOPLE), sent());
        assertTrue(unity.IsLogin());
        unity.SaveSDKClient_Refresh("token2", "7776000", "key", "HmacSha1");
        // A refresh with a new token answers success with an empty message.
        assertEquals(toGameManager("OnXiaoMiRefreshTokenSuccess "), sent());
    }

    @Test
    public void autoLoginAnswersWhenSignedInAndStartsTheCodeLoginAfterLogout() throws Exception {
        signIn();
        unity.AutoLogin();
        assertEquals(toGameManager("OnXiaoMiLoginSuccess " + PEOPLE), sent());
        assertEquals(PEOPLE, unity.GetLoginInfo());
        unity.AccoutLogout();
        assertFalse(unity.IsLogin());
        assertEquals("", unity.GetLoginInfo());
        // After logout, AutoLogin starts the code login's authorize page, and closing that page
        // answers OnXiaoMiLoginFailed.
        unity.AutoLogin();
        authorize(false);
        assertEquals(toGameManager("OnXiaoMiLoginFailed "), sent());
    }

    @Test
    public void disclaimAllDeviceUnbindsEachCubeOfTheAccount() throws Exception {
        unity.DisclaimAllDevice();
        // Signed out, DisclaimAllDevice answers 0.
        assertEquals(toGameManager("OnDisclaimAllDevice 0"), sent());
        signIn();
        unity.SecureConnectBlueTooth(MAC);
        unity.SecureConnectBlueTooth(MAC2);
        sent();
        unity.GetDeviceList();
        assertEquals(toGameManager("OnGetDeviceList " + CUBES), sent());
        unity.DisclaimDevice(MAC);
        assertEquals(toGameManager("OnDisclaimDevice 1"), sent());
        // A second disclaim of the same cube answers 0, since it is no longer bound.
        unity.DisclaimDevice(MAC);
        assertEquals(toGameManager("OnDisclaimDevice 0"), sent());
        unity.DisclaimAllDevice();
        // DisclaimAll answers 1 while MAC2 is still bound, and the list afterwards is an empty
        // message after the space.
        assertEquals(toGameManager("OnDisclaimAllDevice 1"), sent());
        unity.GetDeviceList();
        assertEquals(toGameManager("OnGetDeviceList "), sent());
    }

    @Test
    public void connectsReportTheMacAndEachSecureStage() throws Exception {
        signIn();
        unity.SecureConnectBlueTooth(MAC);
        // A secure connect answers success with the mac twice, one for each stage, before the
        // connected broadcast.
        assertEquals(toGameManager("OnConnectBlueToothSuccess " + MAC, "OnConnectBlueToothSuccess " + MAC, "OnBlueToothConnected "), sent());
        unity.SecureConnectBlueTooth("AA:BB:CC:DD:EE:FF");
        unity.ConnectBlueTooth("AA:BB:CC:DD:EE:FF");
        // An unknown address fails for both kinds of connect, and each failure names the address.
        assertEquals(toGameManager("OnConnectBlueToothFailed AA:BB:CC:DD:EE:FF", "OnConnectBlueToothFailed AA:BB:CC:DD:EE:FF"), sent());
        unity.DisconnectBlueTooth(MAC);
        assertEquals(toGameManager("OnBlueToothDisconnected " + MAC), sent());
    }

    @Test
    public void searchReadWriteAndNotifyGoThroughTheCubes() throws Exception {
        unity.SearchBlueTooth();
        // Both cubes are found at once.
        assertEquals(2, sent().size());
        unity.StopSearchBlueTooth();
        // After a stop, idling past the 40 s timeout yields only the cancel message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(toGameManager("OnSearchCanceled "), sent());
        unity.ConnectBlueTooth(MAC);
        unity.BlueNotify(MAC, SERVICE, CHARACTER);
        sent();
        String changed = "OnCharacterChanged " + MAC + ";" + SERVICE + ";" + CHARACTER + ";";
        unity.WriteBlueTooth(MAC, SERVICE, CHARACTER, new byte[] {10, 11, 12});
        // With notify on, a write is echoed as a change carrying the written bytes.
        assertEquals(toGameManager(changed + "CgsM\n"), sent());
        unity.BlueUnnotify(MAC, SERVICE, CHARACTER);
        unity.WriteBlueToothNoRsp(MAC, SERVICE, CHARACTER, new byte[] {1});
        unity.ReadBlueTooth(MAC, SERVICE, CHARACTER);
        unity.ReadBlueToothRssi(MAC);
        // After unnotify, the write without response, the read and the RSSI read give a single
        // message, carrying {1}, the bytes just written, as AQ==.
        assertEquals(toGameManager(changed + "AQ==\n"), sent());
    }
}
