/*
 * Connects a Unity game to the Miot device SDK, the account OAuth library and the BLE manager.
 * Unity calls the public methods on this activity. Apart from the three methods that return a
 * value, results go back through UnityPlayer.UnitySendMessage to the GameManager object.
 * InitMiJiaSDK sets up MiotManager, opens it in a background task, and registers the receiver that
 * forwards connection-status and characteristic broadcasts. Login runs from AccountLogin through
 * waitFutureResult to processCodeAuthResult, which hands Unity an authorization code, while the
 * SaveSDKClient methods take token fields from the caller, then fetch and save the profile.
 * Replies with several fields are packed into one string, split by ';' (and ',' inside a
 * device-list entry), with byte values as Base64 text.
 */
package com.xiaomi.jiqid.supercube;

import android.accounts.OperationCanceledException;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.DalleRen.PuzzleSchoolGame.AppConfig;
import com.DalleRen.PuzzleSchoolGame.CustomizedAuthorizedActivity;
import com.DalleRen.PuzzleSchoolGame.JiqidSupercube;
import com.DalleRen.PuzzleSchoolGame.XiaomiAccountGetPeopleInfoTask;
import com.inuker.bluetooth.library.connect.response.BluetoothConnectStatusResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.CompletionHandler;
import com.miot.api.DeviceManager;
import com.miot.api.MiotManager;
import com.miot.api.bluetooth.BindStyle;
import com.miot.api.bluetooth.BluetoothDeviceConfig;
import com.miot.api.bluetooth.XmBluetoothManager;
import com.miot.api.bluetooth.response.BleConnectResponse;
import com.miot.api.bluetooth.response.BleNotifyResponse;
import com.miot.api.bluetooth.response.BleReadResponse;
import com.miot.api.bluetooth.response.BleReadRssiResponse;
import com.miot.api.bluetooth.response.BleWriteResponse;
import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.config.AppConfiguration;
import com.miot.common.exception.MiotException;
import com.miot.common.model.DeviceModel;
import com.miot.common.model.DeviceModelException;
import com.miot.common.model.DeviceModelFactory;
import com.miot.common.people.People;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.account.auth.XiaomiOAuthFutureImpl;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class MiJiaSDKUtil extends com.unity3d.player.UnityPlayerActivity {
    /**
     * Name of the Unity GameObject that receives every UnitySendMessage call in this class; the
     * second argument of each call picks the method run on it.
     */
    private static final String UnityCallbackName = "GameManager";
    /**
     * Static, so it is shared by all instances and outlives an activity; it holds the login
     * attempt that AccountLogin started most recently, and waitFutureResult compares its own
     * future against it.
     */
    private static XiaomiOAuthFutureImpl<XiaomiOAuthResults> future;
    private static final String TAG = "MiJiaSDK";
    /**
     * These hold the address and UUIDs of the latest request. Each reply carries its own request's
     * values, as a second Connect or Read may start before the first reply.
     */
    private static String CurMac = "";
    private static String CurServiceUUID = "";
    private static String CurCharacterUUID = "";
    // The receiver that InitMiJiaSDK registered last.
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.v(TAG, "onCreate!!!");
    }

    /**
     * initialize runs on the calling thread, but config, model registration and open() run later
     * in MiotOpenTask, so this method returns before MiotManager is open; calling it again also
     * starts another open task besides swapping the receiver.
     */
    public void InitMiJiaSDK() {
        Log.v(TAG, "InitMiJiaSDK");
        MiotManager.getInstance().initialize(UnityPlayer.currentActivity);
        new MiotOpenTask().execute();

        IntentFilter filter = new IntentFilter();
        // Only these two actions reach onReceive; the filter keeps every other broadcast out.
        filter.addAction("action.connect_status_changed");
        filter.addAction("action.character_changed");
        // A later call replaces the receiver, so every broadcast reaches Unity once.
        if (receiver != null) {
            UnityPlayer.currentActivity.unregisterReceiver(receiver);
        }
        // The receiver is registered on the current Unity activity, and the new object is stored
        // in the field inside the same expression so that the next call can unregister it.
        UnityPlayer.currentActivity.registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if ("action.character_changed".equalsIgnoreCase(action)) {
                    String mac = intent.getStringExtra("extra.mac");
                    // Both UUID extras are read as Serializable and cast, then sent with
                    // UUID.toString, which gives the lowercase hyphenated form.
                    UUID service = (UUID) intent.getSerializableExtra("extra.service.uuid");
                    UUID character = (UUID) intent.getSerializableExtra("extra.character.uuid");
                    // Base64.DEFAULT wraps long output and ends with a newline, so 3 bytes become
                    // 4 characters plus a trailing newline in the last field; Unity has to trim it
                    // before decoding.
                    String base64Value = Base64.encodeToString(intent.getByteArrayExtra("extra.byte.value"), Base64.DEFAULT);
                    // Same mac;service;character;base64 layout that ReadBlueTooth sends, so Unity
                    // handles broadcast and read values in one handler.
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnCharacterChanged", mac + ";" + service.toString() + ";" + character.toString() + ";" + base64Value);
                }
                else if("action.connect_status_changed".equalsIgnoreCase(action)) {
                    String mac = intent.getStringExtra("extra.mac");
                    // A missing status extra defaults to 0, which matches neither branch below, so
                    // nothing is sent.
                    int status = intent.getIntExtra("extra.status", 0);
                    // Only 16 and 32 are forwarded and every other status is dropped; the
                    // connected message carries an empty argument, while the disconnected one
                    // carries the address.
                    if(status == 16){
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothConnected", "");
                    }
                    else if (status == 32) {
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothDisconnected", mac);
                    }
                }
            }
        }, filter);
    }

    /**
     * close() runs in MiotCloseTask off the UI thread; its result only goes to the log and never
     * reaches Unity.
     */
    public void MiotCloseTask() {
        new MiotCloseTask().execute();
    }

    //
    // public boolean IsLogin()
    // @return true, 已经登录了。否则，返回false
    //
    public boolean IsLogin() {
        // The state comes from the people manager, the same store that savePeople writes and
        // deletePeople clears elsewhere in this class.
        if (MiotManager.getPeopleManager().isLogin()) {
            Log.v(TAG, "has login!!!");
            return true;
        } else {
            Log.v(TAG, "not login!!!");
        }
        return false;
    }

    //
    // public String GetLoginInfo()
    // @return userId + ";" + userName + ";" + icon320
    //
    public String GetLoginInfo() {
        // Returns an empty string, not null, when nobody is logged in, so Unity can test for "".
        if(MiotManager.getPeopleManager().isLogin()) {
            return getPeopleInfo(MiotManager.getPeopleManager().getPeople());
        }
        return "";
    }

    //
    // public void SaveSDKClient_Login()
    // 用令牌获取并保存用户信息，成功时回调OnXiaoMiCodeLoginSuccess(userId;userName;icon320)
    //
    public void SaveSDKClient_Login(String accessToken,
                             String expiresIn,
                             String macKey,
                             String macAlgorithm) {
        Log.v(TAG, "SaveSDKClient");
        Log.v(TAG, "expiresIn = " + expiresIn);
        Log.v(TAG, "macAlgorithm = " + macAlgorithm);

        // The profile task runs with the caller's token fields. On success the profile is saved
        // before OnXiaoMiCodeLoginSuccess is sent, so IsLogin and GetLoginInfo already show this
        // user when Unity handles the message.
        XiaomiAccountGetPeopleInfoTask getPeopleInfoTask
                = new XiaomiAccountGetPeopleInfoTask(accessToken,
                expiresIn,
                macKey,
                macAlgorithm,
                new XiaomiAccountGetPeopleInfoTask.Handler() {
                    @Override
                    public void onSucceed(People people) {
                        Log.v(TAG, "XiaomiAccountGetPeopleInfoTask OK");
                        try {
                            // If savePeople throws, the exception is only printed, and Unity then
                            // gets neither the success message nor the failure message.
                            MiotManager.getPeopleManager().savePeople(people);
                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiCodeLoginSuccess", getPeopleInfo(people));
                        } catch (MiotException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "XiaomiAccountGetPeopleInfoTask Failed");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiCodeLoginFailed", "");
                    }
                });
        getPeopleInfoTask.execute();
    }

    /**
     * Same steps as SaveSDKClient_Login, but the replies are OnXiaoMiRefreshTokenSuccess with an
     * empty argument or OnXiaoMiRefreshTokenFailed, so no profile string is sent; a MiotException
     * from savePeople likewise sends nothing.
     */
    public void SaveSDKClient_Refresh(String accessToken,
                             String expiresIn,
                             String macKey,
                             String macAlgorithm) {
        Log.v(TAG, "SaveSDKClient");
        Log.v(TAG, "expiresIn = " + expiresIn);
        Log.v(TAG, "macAlgorithm = " + macAlgorithm);

        XiaomiAccountGetPeopleInfoTask getPeopleInfoTask
                = new XiaomiAccountGetPeopleInfoTask(accessToken,
                expiresIn,
                macKey,
                macAlgorithm,
                new XiaomiAccountGetPeopleInfoTask.Handler() {
                    @Override
                    public void onSucceed(People people) {
                        Log.v(TAG, "XiaomiAccountGetPeopleInfoTask OK");
                        try {
                            MiotManager.getPeopleManager().savePeople(people);
                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiRefreshTokenSuccess", "");
                        } catch (MiotException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "XiaomiAccountGetPeopleInfoTask Failed");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiRefreshTokenFailed", "");
                    }
                });
        getPeopleInfoTask.execute();
    }

    //
    // public void AutoLogin()
    // 如果已经登录，则返回用户信息，否则发起登录请求
    //
    public void AutoLogin() {
        // The two paths reply with different names. When already logged in, OnXiaoMiLoginSuccess
        // carries the profile string at once, while AccountLogin later sends
        // OnXiaoMiLoginGetCodeSuccess with a code, or OnXiaoMiLoginFailed.
        if(!IsLogin()) {
            AccountLogin();
        } else {
            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginSuccess", GetLoginInfo());
        }
    }

    //
    // public void AccountLogin()
    //
    public void AccountLogin() {
        Log.v(TAG, "accountLogin");
        //请求用户的信息Scope
        int[] Scopes = new int[]{1, 3, 6000};
        // A pending attempt is cancelled before a new one starts, so at most one authorization is
        // outstanding from this class at a time.
        if (future != null) {
            future.cancel(true);
        }
        // The static field is assigned before waitFutureResult runs, so when a cancelled older
        // task finishes it already finds a different current future.
        future = (XiaomiOAuthFutureImpl<XiaomiOAuthResults>)
                new XiaomiOAuthorize()
                        .setAppId(AppConfig.OAUTH_APP_ID)
                        .setRedirectUrl(AppConfig.OAUTH_REDIRECT_URI)
                        .setScope(Scopes)
                        .setCustomizedAuthorizeActivityClass(CustomizedAuthorizedActivity.class)
                        .startGetOAuthCode(UnityPlayer.currentActivity);
        waitFutureResult(future);
    }

    //
    // public void AccoutLogout()
    //
    public void AccoutLogout() {
        try {
            Log.v(TAG, "accountLogout");
            // Clears the profile stored by savePeople; Unity gets no callback, and a MiotException
            // is only printed.
            MiotManager.getPeopleManager().deletePeople();
        } catch (MiotException e) {
            e.printStackTrace();
        }
    }

    //
    //public void GetDeviceList()
    //获取所有设备
    //return：address,name,model;address,name,model...
    public void GetDeviceList(){
        try {
            // The list arrives in a callback; only a MiotException thrown while starting the
            // request is caught here, and it sends OnGetDeviceListFailed with an empty argument.
            MiotManager.getDeviceManager().getRemoteDeviceList(
                new DeviceManager.DeviceHandler(){
                    @Override
                    public void onFailed(int errorCode, String description) {
                        Log.v(TAG, "getRemoteDeviceList failed!!!");
                        // Forwards the SDK's description text; the error code is not passed on.
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceListFailed", description.toString());

                    }
                    @Override
                    public void onSucceed(List<AbstractDevice> deviceList) {
                        Log.v(TAG, "getRemoteDeviceList success!!!");
                        // Entries are joined with no trailing separator: two devices give
                        // "A,n1,m1;B,n2,m2", and an empty list gives "". The model is added by
                        // string concatenation, so Unity sees its toString text.
                        StringBuffer response = new StringBuffer("");
                        int count = deviceList.size();
                        for (int i = 0;i<count;i++) {
                            AbstractDevice deviceInfo = deviceList.get(i);
                            if(i < count -1){
                                response.append(deviceInfo.getAddress() + "," + deviceInfo.getName() + "," + deviceInfo.getDeviceModel() + ";");
                            }
                            else {
                                response.append(deviceInfo.getAddress() + "," + deviceInfo.getName() + "," + deviceInfo.getDeviceModel());
                            }
                        }
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceList",response.toString());
                    }
                });
        } catch (MiotException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceListFailed", "");
        }
    }

    //
    //public DisclaimDevice(String mac)
    //解绑一个设备
    //
    public void DisclaimDevice(final String mac) {
        try {
            // Unbinding needs the AbstractDevice object, so the remote list is fetched and
            // searched for an address equal to mac; String.equals is case-sensitive, so a
            // lowercase address never matches an uppercase one.
            MiotManager.getDeviceManager().getRemoteDeviceList(
                new DeviceManager.DeviceHandler(){
                    @Override
                    public void onFailed(int errorCode, String description) {
                        Log.v(TAG, "DisclaimDevice getRemoteDeviceList failed!!!");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
                    }
                    @Override
                    public void onSucceed(List<AbstractDevice> deviceList) {
                        Log.v(TAG, "DisclaimDevice getRemoteDeviceList success!!!");
                        int count = deviceList.size();
                        for (int i = 0;i<count;i++) {
                            AbstractDevice deviceInfo = deviceList.get(i);
                            if(deviceInfo.getAddress().equals(mac)) {
                                try {
                                    MiotManager.getDeviceManager().disclaimOwnership(deviceInfo, new CompletionHandler() {
                                        @Override
                                        public void onSucceed() {
                                            Log.v(TAG, "DisclaimDevice onSucceed!!!");
                                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "1");
                                        }
                                        @Override
                                        public void onFailed(int errorCode, String description) {
                                            Log.v(TAG, "DisclaimDevice onFailed!!!");
                                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
                                        }
                                    });
                                } catch (MiotException e) {
                                    e.printStackTrace();
                                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
                                }
                                // Returning after the first match gives one disclaim and exactly
                                // one OnDisclaimDevice reply, and the "0" below is reached only
                                // when no device matched.
                                return;
                            }
                        }

                        // An empty list and an address that matched nothing both report "0", the
                        // same value as a failure.
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
                    }
                }

            );
        } catch (MiotException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
        }
    }


    public void DisclaimAllDevice() {
        try {
            // Each round fetches the list again and unbinds only its first device, and the success
            // callback calls DisclaimAllDevice again. Three devices take four fetches and three
            // disclaims before the empty-list branch sends "1".
            MiotManager.getDeviceManager().getRemoteDeviceList(
                    new DeviceManager.DeviceHandler(){
                        @Override
                        public void onFailed(int errorCode, String description) {
                            Log.v(TAG, "DisclaimAllDevice getRemoteDeviceList failed!!!");
                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimAllDevice", "0");
                        }
                        @Override
                        public void onSucceed(List<AbstractDevice> deviceList) {
                            Log.v(TAG, "DisclaimAllDevice getRemoteDeviceList success!!!");
                            if(deviceList.size() > 0){
                                AbstractDevice deviceInfo = deviceList.get(0);
                                try {
                                    MiotManager.getDeviceManager().disclaimOwnership(deviceInfo, new CompletionHandler() {
                                        @Override
                                        public void onSucceed() {
                                            Log.v(TAG, "DisclaimAllDevice temp onSucceed!!!");
                                            DisclaimAllDevice();
                                        }
                                        @Override
                                        public void onFailed(int errorCode, String description) {
                                            Log.v(TAG, "DisclaimAllDevice onFailed!!!");
                                            // The first failure stops the loop with "0"; devices
                                            // unbound in earlier rounds stay unbound.
                                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimAllDevice", "0");
                                        }
                                    });
                                } catch (MiotException e) {
                                    e.printStackTrace();
                                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimAllDevice", "0");
                                }
                            }
                            else {
                                Log.v(TAG, "DisclaimAllDevice all onSucceed!!!");
                                // Also reached at once when the account has no devices, so "1"
                                // means the list is now empty, not that anything was unbound.
                                UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimAllDevice", "1");
                            }
                        }
                    }
            );
        } catch (MiotException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimAllDevice", "0");
        }
    }


    //
    //public IsBlueToothOpen()
    //蓝牙是否已经打开
    public boolean IsBlueToothOpen() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only reports whether the adapter is on; it never asks the user to turn Bluetooth on.
        return bluetoothAdapter.isEnabled();
    }


    //
    //public void SearchBlueTooth()
    //搜索周围所有蓝牙设备，发现一个，返回一个
    //OnBlueToothFounded的参数为：地址;名字;rssi;scanRecord的Base64
    //
    public void SearchBlueTooth() {
        // The device config is set on the manager before the search begins; SecureConnectBlueTooth
        // sets the same values before it connects.
        BluetoothDeviceConfig config = new BluetoothDeviceConfig();
        config.bindStyle = BindStyle.WEAK;
        config.model = "jiqid.robot.cube";
        config.productId = 1249;
        XmBluetoothManager.getInstance().setDeviceConfig(config);

        SearchRequest request = new SearchRequest.Builder()
            .searchBluetoothLeDevice(20000,2).build();
        XmBluetoothManager.getInstance()
                .search(request, new SearchResponse(){
                    // Nothing is sent when the search starts; Unity learns of the search only from
                    // OnBlueToothFounded or from the stopped or cancelled message.
                    @Override
                    public void onSearchStarted() {
                    }
                    @Override
                    public void onDeviceFounded(SearchResult device) {
                        // Sent once for each device the manager reports, often many times per
                        // search. A device with no name appears as "null" in the second field, and
                        // the scan record is Base64.DEFAULT text ending in a newline.
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothFounded",
                                device.getAddress() + ";" + device.getName() + ";" + Integer.toString(device.rssi)
                                        + ";" + Base64.encodeToString(device.scanRecord, Base64.DEFAULT)
                        );
                    }
                    @Override
                    public void onSearchStopped() {
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnSearchStopped", "");
                    }
                    @Override
                    public void onSearchCanceled() {
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnSearchCanceled", "");
                    }
                });
    }


    public void StopSearchBlueTooth()
    {
        // Ends the search that SearchBlueTooth began; Unity hears about it only through that
        // search's stopped or cancelled callback, if the manager calls one.
        XmBluetoothManager.getInstance().stopSearch();
    }


    //
    //public void ConnectBlueTooth(String blueTooth)
    //连接一个蓝牙设备
    //如果成功，回调OnConnectBlueToothSuccess(mac)，否则，回调OnConnectBlueToothFailed
    //OnBlueToothConnected为广播消息
    //
    public void ConnectBlueTooth(String blueTooth) {
            // The address passed to connect is also the argument of both replies, so Unity can
            // match each reply to its request.
            CurMac = blueTooth;
            XmBluetoothManager.getInstance().connect(blueTooth, new BleConnectResponse() {
                @Override
                public void onResponse(int code, Bundle data) {
                    Log.v(TAG, "blue connect result code:" + code);
                    // 0 is the only success code; any other value, such as a negative one, sends
                    // OnConnectBlueToothFailed with the same address.
                    if (code == 0) {
                        Log.v(TAG, "blue connect success!");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothSuccess", blueTooth);
                    }
                    else {
                        Log.v(TAG, "blue connect failed!");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothFailed", blueTooth);
                    }
                }
            });
    }


    //
    //public void SecureConnectBlueTooth(String blueTooth)
    //安全连接一个蓝牙设备
    //如果成功，回调OnConnectBlueToothSuccess(mac)，否则，回调OnConnectBlueToothFailed
    //OnBlueToothConnected为广播消息
    //
    public void SecureConnectBlueTooth(String blueTooth) {
        BluetoothDeviceConfig config = new BluetoothDeviceConfig();
        config.bindStyle = BindStyle.WEAK;
        config.model = "jiqid.robot.cube";
        config.productId = 1249;
        XmBluetoothManager.getInstance().setDeviceConfig(config);

        CurMac = blueTooth;
        // The stored token for this address is cleared before secureConnect starts, so the
        // connection that follows doesn't begin with the old token.
        XmBluetoothManager.getInstance().clearLocalToken(blueTooth);
        // onConnectResponse and onAuthResponse both send the same two message names, so one
        // attempt can yield two messages: a connect code of 0 and then a non-zero auth code give
        // OnConnectBlueToothSuccess followed by OnConnectBlueToothFailed.
        XmBluetoothManager.getInstance().secureConnect(blueTooth, new BluetoothConnectStatusResponse() {

            @Override
            public void onConnectResponse(int code, Bundle data) {
                Log.v(TAG, "onConnectResponse blue secure connect result code:" + code);
                if (code == 0) {
                    Log.v(TAG, "onConnectResponse blue secure connect success!");
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothSuccess", blueTooth);
                }
                else {
                    Log.v(TAG, "onConnectResponse blue secure connect failed!");
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothFailed", blueTooth);
                }
            }

            @Override
            public void onAuthResponse(int code, Bundle data) {
                Log.v(TAG, "onAuthResponse blue secure connect result code:" + code);
                if (code == 0) {
                    Log.v(TAG, "onAuthResponse blue secure connect success!");
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothSuccess", blueTooth);
                }
                else {
                    Log.v(TAG, "onAuthResponse blue secure connect failed!");
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothFailed", blueTooth);
                }
            }

            @Override
            public void onBindResponse(int code, Bundle data) {
                // The bind and generic callbacks only log their codes; neither ever reaches Unity.
                Log.v(TAG, "onBindResponse blue secure connect result code:" + code);
            }

            @Override
            public void onCallback(int code, Bundle data) {
                Log.v(TAG, "onCallback blue secure connect result code:" + code);
            }
        });
    }

    //
    //public void DisconnectBlueTooth(String blueTooth)
    //断连一个蓝牙设备
    //不会触发函数，OnBlueToothDisconnected为广播消息
    //
    public void DisconnectBlueTooth(String blueTooth) {
        Log.v(TAG, "Start disconnect bluetooth");
        // Unity hears of the result only through the status-32 broadcast, which the receiver
        // registered by InitMiJiaSDK forwards, so that method must have run first.
        XmBluetoothManager.getInstance().disconnect(blueTooth);
    }


    //
    //public void ClearLocalToken(String blueTooth)
    //清除设备的本地token
    //
    public void ClearLocalToken(String blueTooth)
    {
        // The same call SecureConnectBlueTooth makes before it connects, here without starting any
        // connection.
        XmBluetoothManager.getInstance().clearLocalToken(blueTooth);
    }


    public void ReadBlueTooth(String mac, String service, String uuid) {
        CurMac = mac;
        CurServiceUUID = service;
        CurCharacterUUID = uuid;
        // UUID.fromString throws IllegalArgumentException on a malformed string before any read
        // starts, so no reply is sent then. The reply echoes the strings exactly as passed, while
        // the broadcast path sends UUID.toString, so an uppercase service string looks different
        // on the two paths.
        XmBluetoothManager.getInstance().read(mac, UUID.fromString(service), UUID.fromString(uuid), new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                String base64 = Base64.encodeToString(data, Base64.DEFAULT);
                UnityPlayer.UnitySendMessage(UnityCallbackName, "OnCharacterChanged", mac + ";" + service + ";" + uuid + ";" + base64);
            }
        });
    }


    public void WriteBlueTooth(String mac, String service, String uuid, byte[] data) {
        // The UUID strings are parsed as in ReadBlueTooth, and the write sends no message of its
        // own to Unity.
        XmBluetoothManager.getInstance().write(mac, UUID.fromString(service), UUID.fromString(uuid), data, new BleWriteResponse() {
            @Override
            public void onResponse(int code, Void data) {
            }
        });
    }

    public void WriteBlueToothNoRsp(String mac, String service, String uuid, byte[] data) {
        // Uses the manager's writeNoRsp call instead of write; as with WriteBlueTooth, Unity gets
        // no message.
        XmBluetoothManager.getInstance().writeNoRsp(mac, UUID.fromString(service), UUID.fromString(uuid), data, new BleWriteResponse() {
            @Override
            public void onResponse(int code, Void data) {
            }
        });
    }


    public void ReadBlueToothRssi(String mac) {
        XmBluetoothManager.getInstance().readRemoteRssi(mac, new BleReadRssiResponse() {
            @Override
            public void onResponse(int code, Integer data) {
            }
        });
    }


    public void BlueNotify(String mac, String service, String uuid) {
        // Turns on notifications for one characteristic. Values don't come through this callback:
        // besides ReadBlueTooth, the only place in this class that forwards characteristic values
        // is the character_changed receiver from InitMiJiaSDK.
        XmBluetoothManager.getInstance().notify(mac, UUID.fromString(service), UUID.fromString(uuid), new BleNotifyResponse() {
            @Override
            public void onResponse(int code, Void data) {
            }
        });
    }


    public void BlueUnnotify(String mac, String service, String uuid) {
        // Takes no response object, so the call reports no result; malformed UUID strings throw
        // here, just as in BlueNotify.
        XmBluetoothManager.getInstance().unnotify(mac, UUID.fromString(service), UUID.fromString(uuid));
    }


    /**
     * 等待异步授权任务结束并且处理授权返回。
     *
     * @param future 异步授权任务。
     */
    private <V> void waitFutureResult(final XiaomiOAuthFuture<V> future) {
        // getResult blocks until the authorization ends, so it runs in doInBackground, and the
        // result is handled on the UI thread. A failure is logged and reported as
        // OnXiaoMiLoginFailed, unless a newer AccountLogin cancelled this one.
        new AsyncTask<Void, Void, V>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes fields
            // set in doInBackground visible in onPostExecute.
            Exception e;

            @Override
            protected V doInBackground(Void... params) {
                // Only these three checked exceptions are caught, and each leaves a null result,
                // so cancellation, I/O and authorization errors all take the same failure branch
                // below.
                try {
                    return future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(V result) {
                if (result != null) {
                    // A non-null result of any other type would send nothing to Unity.
                    if (result instanceof XiaomiOAuthResults) {
                        processCodeAuthResult((XiaomiOAuthResults) result);
                    }
                } else {
                    if (this.e != null) this.e.printStackTrace();
                    else Log.e(TAG, "login failed");
                    if (future == MiJiaSDKUtil.future) {
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginFailed", "");
                    }
                }
            }
        }.execute();
    }

    private void processCodeAuthResult(XiaomiOAuthResults result) {
        // Only the authorization code is forwarded. Nothing is saved here, so the people manager
        // still holds no new profile until a SaveSDKClient method stores one.
        String code = result.getCode();
        Log.v(TAG, "login success");
        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginGetCodeSuccess", code);
    }

    /**
     * Handles a full token result instead of a code. It logs the fields other than the token and
     * MAC key, fetches the profile, saves it, and sends OnXiaoMiLoginSuccess with the profile
     * string, or OnXiaoMiLoginFailed.
     */
    private void processAuthResult(XiaomiOAuthResults result) {
        String accessToken = result.getAccessToken();
        String expiresIn = result.getExpiresIn();
        String scope = result.getScopes();
        String state = result.getState();
        String tokenType = result.getTokenType();
        String macKey = result.getMacKey();
        String macAlgorithm = result.getMacAlgorithm();

        Log.v(TAG, "login success");
        Log.v(TAG, "expiresIn = " + expiresIn);
        Log.v(TAG, "scope = " + scope);
        Log.v(TAG, "state = " + state);
        Log.v(TAG, "tokenType = " + tokenType);
        Log.v(TAG, "macAlgorithm = " + macAlgorithm);

        XiaomiAccountGetPeopleInfoTask getPeopleInfoTask
                = new XiaomiAccountGetPeopleInfoTask(accessToken,
                expiresIn,
                macKey,
                macAlgorithm,
                new XiaomiAccountGetPeopleInfoTask.Handler() {
                    @Override
                    public void onSucceed(People people) {
                        Log.v(TAG, "XiaomiAccountGetPeopleInfoTask OK");
                        try {
                            // Saved before the message is sent, as in SaveSDKClient_Login; a
                            // MiotException means no message is sent at all.
                            MiotManager.getPeopleManager().savePeople(people);
                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginSuccess", getPeopleInfo(people));
                        } catch (MiotException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "XiaomiAccountGetPeopleInfoTask Failed");
                        UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginFailed", "");
                    }
                });
        getPeopleInfoTask.execute();
    }

    /*
     * 用于获取用户信息。
     */
    private String getPeopleInfo(People people) {
        // The result looks like "id;name;iconUrl", and a null field appears as "null".
        return people.getUserId() + ";" + people.getUserName() + ";" + people.getIcon320();
    }

    /*
     * 关闭使用的Task。
     */
    private class MiotCloseTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            return MiotManager.getInstance().close();
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            Log.v(TAG, "MiotClose result: " + ret.intValue());
        }
    }

    /*
     * 初始化使用的Task。
     */
    private class MiotOpenTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            // The app id and key are set before the model is added and open() is called, so open
            // runs with this configuration.
            AppConfiguration configuration = new AppConfiguration();
            configuration.setAppId(AppConfig.OAUTH_APP_ID);
            configuration.setAppKey(AppConfig.OAUTH_APP_KEY);
            MiotManager.getInstance().setAppConfig(configuration);

            try {
                // A DeviceModelException only skips registering the model; open() still runs, and
                // its code is what the task returns.
                DeviceModel model = DeviceModelFactory.createDeviceModel(UnityPlayer.currentActivity, "jiqid.robot.cube", "jiqid.robot.cube.xml",JiqidSupercube.class);
                //通过Miot add Model 到Miot sdk 中。
                MiotManager.getInstance().addModel(model);

            } catch (DeviceModelException e) {
                e.printStackTrace();
            }
            return MiotManager.getInstance().open() ;
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);

            try {
                // Runs on the UI thread after open() finishes, whatever code it returned; LAN
                // control is switched off, and a failure is only printed.
                MiotManager.getDeviceManipulator().enableLanCtrl(false);
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }
    }
}
