/*
 * Bridges a Unity game to the MIoT SDK, Xiaomi account OAuth and the SDK's Bluetooth manager.
 * Unity calls the public methods on this activity, and most results come back later through
 * UnityPlayer.UnitySendMessage as a named callback on the GameManager object, with a string
 * payload. InitMiJiaSDK runs the setup: it initialises MiotManager, opens the SDK on a worker task
 * that also registers the device model, and registers a receiver that forwards characteristic
 * changes and connection status. Login either reuses the saved person or runs OAuth, waits off the
 * main thread for the token, then fetches and saves the profile. Byte data is sent as Base64 text,
 * and the fields in a payload are joined with semicolons.
 */
package com.DalleRen.PuzzleSchoolGame;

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
import com.unity3d.player.UnityPlayerActivity;
import com.xiaomi.account.openauth.XMAuthericationException;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * For the SDK, the receiver and OAuth, every method uses UnityPlayer.currentActivity as the
 * context rather than this.
 */
public class MiJiaSDKUtil extends UnityPlayerActivity {
	
	private static final String TAG = "MiJiaSDK";
	
	// 游戏里接收回调消息的对象名
	private static final String UnityCallbackName = "GameManager";
	
	/**
	 * These hold the values of the latest call. Each reply carries its own call's values, as calls
	 * may overlap.
	 */
	private static String CurMac = "";
	private static String CurServiceUUID = "";
	private static String CurCharacterUUID = "";
	
	// The receiver that InitMiJiaSDK registered last.
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		Log.v(TAG, "onCreate!!!");
	}
	
	public void InitMiJiaSDK(){
		Log.v(TAG, "InitMiJiaSDK");
		// Initialises the SDK with the current Unity activity before MiotOpenTask uses MiotManager
		// on a worker thread.
		MiotManager.getInstance().initialize(UnityPlayer.currentActivity);
		
		// Returns at once. Setting the app config, adding the model and opening the SDK all happen
		// inside MiotOpenTask, and LAN control is switched off only after open returns.
		new MiotOpenTask().execute();
		
		// A later call replaces the receiver, so that every event is delivered once.
		if (receiver != null) {
			UnityPlayer.currentActivity.unregisterReceiver(receiver);
		}
		// Only these two actions reach the receiver. onReceive compares them again, ignoring case.
		IntentFilter filter = new IntentFilter();
        filter.addAction("action.connect_status_changed");
        filter.addAction("action.character_changed");
        
		// The receiver is assigned to the field in the same expression that registers it, so the
		// field always holds the instance that is currently registered.
		UnityPlayer.currentActivity.registerReceiver(receiver = new BroadcastReceiver() {
                
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        
                        String action = intent.getAction();
                        
                        if ("action.character_changed".equalsIgnoreCase(action)) {
                            String mac = intent.getStringExtra("extra.mac");
                            // Service and characteristic arrive as serialized UUID objects.
                            // toString turns them into the lowercase hyphenated form.
                            UUID service = (UUID) intent.getSerializableExtra("extra.service.uuid");
                            UUID character = (UUID) intent.getSerializableExtra("extra.character.uuid");
                            byte[] value = intent.getByteArrayExtra("extra.byte.value");
                            
                            // Base64.DEFAULT wraps long output and ends it with a newline, so the
                            // value field carries trailing line breaks. For example, the bytes 01
                            // 02 become AQI= followed by a newline.
                            String valueString = Base64.encodeToString(value,Base64.DEFAULT);
                            // Payload is mac;service;characteristic;value. The read reply in
                            // ReadBlueTooth sends the same layout under the same callback name.
                            String notifyStr = mac + ";" + service.toString() + ";" + character.toString() + ";" + valueString;
                            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnCharacterChanged", notifyStr);
                            
                        } else if ("action.connect_status_changed".equalsIgnoreCase(action)) {
                            // A missing extra defaults to 0. That value, like any status other
                            // than the two below, sends nothing to Unity.
                            int status = intent.getIntExtra("extra.status", 0);
                            // 16: 已连接, 32: 已断开
                            if(status == 16)
                            {
                            	 UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothConnected", "");
                            }
                            else if(status == 32)
                            {
                            	UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothDisconnected", "");
                            }
                        }
                    }
                }
            }, filter);
	}
	
	public void MiotCloseTask()
	{
		// Closes the SDK on a worker thread. The result is only logged, and Unity gets no
		// callback.
		new MiotCloseTask().execute();
	}
	
	/**
	 * Answers synchronously from the people manager, with no Unity callback.
	 */
	public boolean IsLogin()
    {
        boolean islogin = false;
    	if (MiotManager.getPeopleManager().isLogin()) {
        	Log.v(TAG, "has login!!!");
            islogin = true;
        } else {
        	Log.v(TAG, "not login!!!");
            islogin = false;
        }
    	return islogin;
    }
    
    /**
     * Returns userId;userName;getIcon320 as built by getPeopleInfo, or an empty string when the
     * people manager reports no login.
     */
    public String GetLoginInfo(){
    	String peopleinfo = "";
    	if (MiotManager.getPeopleManager().isLogin()) {
	    	People people = MiotManager.getPeopleManager().getPeople();
	        peopleinfo = getPeopleInfo(people);
    	}
        return peopleinfo;
    }
    
    /**
     * Either branch ends in OnXiaoMiLoginSuccess, or in OnXiaoMiLoginFailed when the OAuth login fails.
     */
    public void AutoLogin() {
        // 1.判断是否已经登录
        if (IsLogin()) {
            // 已登录的话取出账号信息并返回登陆成功回调
        	UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginSuccess", GetLoginInfo());
        } else {
            // 2.没有登录走正常登陆流程
        	AccountLogin();
        }
    }
    
  //账号登陆验证
    public void AccountLogin() {
            // startGetAccessToken starts authorisation against the current activity.
            // waitFutureResult then waits for the token on a worker thread and hands a successful
            // result to processAuthResult.
            Log.v(TAG, "accountLogin");
            XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize()
                    .setAppId(AppConfig.OAUTH_APP_ID)
                    .setRedirectUrl(AppConfig.OAUTH_REDIRECT_URI)
                    .setScope(new int[] { 1, 3, 6000 })
                    .setCustomizedAuthorizeActivityClass(CustomizedAuthorizedActivity.class)
                    .startGetAccessToken(UnityPlayer.currentActivity);
            waitFutureResult(future);
    }
    
    public void AccoutLogout() {
        try {
            Log.v(TAG, "accountLogout");
            // Deletes the saved person. A failure is only printed, and Unity is told nothing
            // either way.
            MiotManager.getPeopleManager().deletePeople();
        } catch (MiotException e) {
            e.printStackTrace();
        }
    }
    
    public void GetDeviceList(){
    	try {
    		// Answers with OnGetDeviceList on success, or OnGetDeviceListFailed from either the
    		// handler's failure path or a thrown MiotException.
    		MiotManager.getDeviceManager().getRemoteDeviceList(new DeviceManager.DeviceHandler(){
				@Override
				public void onSucceed(List<AbstractDevice> devices) {
					Log.v(TAG, "getRemoteDeviceList success!!!");
					
					// Builds address,name,model entries separated by semicolons, with no semicolon
					// after the last one. Two devices give a,n1,m1;b,n2,m2, and an empty list
					// gives an empty string.
					StringBuffer str = new StringBuffer("");
					int size = devices.size();
    				for (int i = 0; i< size; i++){
    					AbstractDevice dev = devices.get(i);
    					if (i < (size-1)){
    						str.append(dev.getAddress() + "," + dev.getName() + "," + dev.getDeviceModel() + ";");
    					}
    					else{
    						str.append(dev.getAddress() + "," + dev.getName() + "," + dev.getDeviceModel());
    					}
    				}
    				String devs = str.toString();
    				
    				UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceList", devs);
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					Log.v(TAG, "getRemoteDeviceList failed!!!");
					// The list failure passes the SDK's message, while the exception path below
					// sends an empty payload.
					UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceListFailed", msg.toString());
				}
    		});
		} catch (MiotException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage(UnityCallbackName, "OnGetDeviceListFailed", "");
		}
    }
    
    public void DisclaimDevice(String mac){
    	try {
    		// disclaimOwnership needs the AbstractDevice object, so the remote list is fetched
    		// first and searched for the given address.
    		MiotManager.getDeviceManager().getRemoteDeviceList(new DeviceManager.DeviceHandler(){
				@Override
				public void onSucceed(List<AbstractDevice> devices) {
					Log.v(TAG, "DisclaimDevice getRemoteDeviceList success!!!");
					int size = devices.size();
    				for (int i = 0; i < size; i++)
    				{
    					AbstractDevice dev = devices.get(i);
    					// The address must match exactly, including case. Only the first match is
    					// disclaimed, and returning right after it skips the not-found reply
    					// below.
    					if (dev.getAddress().equals(mac))
    					{
    						try {
    							CompletionHandler deviceHandler = new CompletionHandler() {
    							    
    						        @Override
    						        public void onSucceed(){
    						              Log.v(TAG, "DisclaimDevice success!");
    						              // OnDisclaimDevice carries 1 only on success. Every
    						              // failure sends 0: a disclaim error, no matching
    						              // address, a list failure or an exception.
    						              UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "1");
    						        }
    						
    						        @Override
    						        public void onFailed(int errCode, String msg){
    						            Log.v(TAG, "DisclaimDevice errCode:"+errCode+"msg:"+msg);
    						            UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
    						        }
    						    };
    							
    							MiotManager.getDeviceManager().disclaimOwnership(dev, deviceHandler);
    							return;
    						} catch (MiotException e) {
    							e.printStackTrace();
    							UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
    							return;
    						}
    					}
    				}
    				// Reached only when no device in the list has the given address.
    				UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
				}

				@Override
				public void onFailed(int errorCode, String msg) {
					Log.v(TAG, "DisclaimDevice getRemoteDeviceList failed!!!");
					UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice","0");
				}
    		});
		} catch (MiotException e) {
			e.printStackTrace();
			UnityPlayer.UnitySendMessage(UnityCallbackName, "OnDisclaimDevice", "0");
		}
    }
    
    public boolean IsBlueToothOpen(){
    	 BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();    
         return blueAdapter.isEnabled();
    }
    
    public void SearchBlueTooth(){
    	BluetoothDeviceConfig mConfig = new BluetoothDeviceConfig();
        // The same weak-bind config, with this model and product id, is set on the shared manager
        // before each search and again before each secure connect.
        mConfig.bindStyle = BindStyle.WEAK;
        mConfig.model = MyConstants.JIQID_ROBOT_CUBE;
        mConfig.productId = 1249;
        XmBluetoothManager.getInstance().setDeviceConfig(mConfig);
    	
    	SearchRequest searchRequest = new SearchRequest.Builder().searchBluetoothLeDevice(20000, 2).build();
    	XmBluetoothManager.getInstance().search(searchRequest, new SearchResponse() {
    	   @Override
    	   public void onSearchStarted() {
    	    //开始搜索
    		   
    	   }
    	
    	   @Override
    	   public void onDeviceFounded(SearchResult device) {
    	        //找到设备
    	      String mac = device.getAddress();
    	      String name = device.getName();
    	      String rssi = Integer.toString(device.rssi);
    	      String adv = Base64.encodeToString(device.scanRecord,Base64.DEFAULT);
              // Each found device becomes mac;name;rssi;Base64 scan record, one Unity message per
              // onDeviceFounded call.
              String dev = mac + ";" + name + ";" + rssi +";"+ adv;
              UnityPlayer.UnitySendMessage(UnityCallbackName, "OnBlueToothFounded", dev);
    	   }
    	
    	   @Override
    	   public void onSearchStopped() {
    	        //停止搜索
    		   UnityPlayer.UnitySendMessage(UnityCallbackName, "OnSearchStopped", "");
    	   }
    	
    	   @Override
    	   public void onSearchCanceled() {
    	        //搜索被取消
    		   UnityPlayer.UnitySendMessage(UnityCallbackName, "OnSearchCanceled", "");
    	   }
    	});
    }
    
    public void StopSearchBlueTooth() {
    	XmBluetoothManager.getInstance().stopSearch();
    }
    
    public void ConnectBlueTooth(String mac) {
    	CurMac = mac;
    	XmBluetoothManager.getInstance().connect(mac, new BleConnectResponse() {
    	    @Override
    	    public void onResponse(int code, Bundle data) {
    	        //开启连接返回
    	    	Log.v(TAG, "blue connect result code:"+code);
    	    	// Only code 0 counts as connected. Success echoes this call's mac so Unity can
    	    	// tell which connection finished, while failure sends an empty string.
    	    	if(code == 0){
    	    		Log.v(TAG, "blue connect success!");
    	    		UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothSuccess", mac);
    	    	}
    	    	else{
    	    		Log.v(TAG, "blue connect failed!");
    	    		UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothFailed", "");
    	    	}
    	    }
    	});
    }
    
    public void SecureConnectBlueTooth(String mac){
    	BluetoothDeviceConfig mConfig = new BluetoothDeviceConfig();
        mConfig.bindStyle = BindStyle.WEAK;
        mConfig.model = MyConstants.JIQID_ROBOT_CUBE;
        mConfig.productId = 1249;
        XmBluetoothManager.getInstance().setDeviceConfig(mConfig);
        
        CurMac = mac;
        // The local token for this address is cleared before every secure connect.
        // ConnectBlueTooth does not do this.
        XmBluetoothManager.getInstance().clearLocalToken(mac);
    	XmBluetoothManager.getInstance().secureConnect(mac, new BleConnectResponse() {
    	    @Override
    	   public void onResponse(int code, Bundle data) {
    	        //开启连接返回
    	        Log.v(TAG, "blue secure connect result code:"+code);
    	    	if(code == 0){
    	    		Log.v(TAG, "blue secure connect success!");
    	    		UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothSuccess", mac);
    	    	}
    	    	else{
    	    		Log.v(TAG, "blue secure connect failed!");
    	    		UnityPlayer.UnitySendMessage(UnityCallbackName, "OnConnectBlueToothFailed", "");
    	    	}
    	    }
    	});
    }
    
    public void DisconnectBlueTooth(String mac) {
    	Log.v(TAG, "Start disconnect bluetooth");
    	XmBluetoothManager.getInstance().disconnect(mac);
    }
    
    public void ClearLocalToken(String mac){
    	XmBluetoothManager.getInstance().clearLocalToken(mac);
    }
    
    public void ReadBlueTooth(String mac, String serviceUUID, String characterUUID) {
    	CurMac = mac;
    	CurServiceUUID = serviceUUID;
    	CurCharacterUUID = characterUUID;
    	// UUID.fromString throws IllegalArgumentException for a malformed UUID string before any
    	// request is made. The reply does not check code, and it echoes the UUID strings exactly
    	// as the caller wrote them, while the broadcast path sends lowercase toString forms.
    	XmBluetoothManager.getInstance().read(mac, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), new BleReadResponse() {
    	    @Override
    	    public void onResponse(int code, byte[] data) {
    	        //读取数据返回
    	    	String valueString = Base64.encodeToString(data,Base64.DEFAULT);
                String notifyStr = mac + ";" + serviceUUID + ";" + characterUUID + ";" + valueString;
                UnityPlayer.UnitySendMessage(UnityCallbackName, "OnCharacterChanged", notifyStr);
    	    }
    	});
    }
    
    public void WriteBlueTooth(String mac, String serviceUUID, String characterUUID, byte[] value){
    	// The write outcome stays in this empty callback, and Unity is never told.
    	XmBluetoothManager.getInstance().write(mac, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), value, new BleWriteResponse() {
    	    @Override
    	    public void onResponse(int code, Void data) {
    	        //写数据返回
    	    }
    	});
    }
    
    public void WriteBlueToothNoRsp(String mac, String serviceUUID, String characterUUID, byte[] value){
    	// As in WriteBlueTooth, this calls writeNoRsp, and the empty callback forwards nothing to
    	// Unity.
    	XmBluetoothManager.getInstance().writeNoRsp(mac, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), value, new BleWriteResponse() {
    	    @Override
    	    public void onResponse(int code, Void data) {
    	        //写数据返回
    	    }
    	});
    }
    
    public void ReadBlueToothRssi(String mac){
    	// The RSSI value reaches only this empty callback and is not passed on to Unity.
    	XmBluetoothManager.getInstance().readRemoteRssi(mac, new BleReadRssiResponse() {
    	    @Override
    	    public void onResponse(int code, Integer data) {
    	        //读取到的Rssi返回
    	    }
    	});
    }
    
    public void BlueNotify(String mac, String serviceUUID, String characterUUID){
    	// The result of enabling notify is dropped here, and nothing is sent to Unity.
    	XmBluetoothManager.getInstance().notify(mac, UUID.fromString(serviceUUID), UUID.fromString(characterUUID), new BleNotifyResponse() {
    	    @Override
    	    public void onResponse(int code, Void data) {
    	        //通知开启返回
    	    }
    	});
    }
    
    public void BlueUnnotify(String mac, String serviceUUID, String characterUUID){
    	// unnotify takes no callback, so Unity gets no confirmation.
    	XmBluetoothManager.getInstance().unnotify(mac, UUID.fromString(serviceUUID), UUID.fromString(characterUUID));
    }
	/**
	 * getResult blocks, so it runs in doInBackground, and onPostExecute handles the outcome on the
	 * main thread. V is generic, but only an XiaomiOAuthResults result is passed on.
	 */
	private <V> void waitFutureResult(XiaomiOAuthFuture<V> future) {
        new AsyncTask<Void, Void, V>() {
            // Stores the exception caught on the worker thread. AsyncTask makes it visible to
            // onPostExecute, which runs after doInBackground.
            Exception e;

            @Override
            protected void onPreExecute() {
                // 这里可以开启请求中的loading态...
            }

            @Override
            protected V doInBackground(Void... params) {
                V result = null;
                // 等待授权结果
                try {
                    // Waits until authorisation succeeds, is cancelled or fails. Each of the three
                    // caught exception types leaves result null.
                    result = future.getResult();
                } catch (IOException e) {
                    this.e = e;
                } catch (OperationCanceledException e) {
                    this.e = e;
                } catch (XMAuthericationException e) {
                    this.e = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(V result) {
                // A null result reports OnXiaoMiLoginFailed with an empty payload, whether or not
                // an exception was caught. The stack trace or an error log line only tells the
                // causes apart in the log.
                if (result != null) {
        			if (result instanceof XiaomiOAuthResults) {
        				processAuthResult((XiaomiOAuthResults) result);
        			}
                } else {
                    // 可以根据e的类型判断失败的原因，比如超时，取消或者网络异常.
                    if (e != null) {
                        e.printStackTrace();
                    } else {
                    	Log.e(TAG, "login failed");
                    }
                    UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginFailed", "");
                }
            }
        }.execute();
    }
	
	private void processAuthResult(XiaomiOAuthResults result) {
		
        // The access token and mac key are not logged. They go, together with the expiry and
        // algorithm, to the profile task below.
        final String accessToken = result.getAccessToken();
        final String expiresIn = result.getExpiresIn();
        final String scope = result.getScopes();
        final String state = result.getState();
        final String tokenType = result.getTokenType();
        final String macKey = result.getMacKey();
        final String macAlgorithm = result.getMacAlgorithm();
        Log.v(TAG, "login success");
        Log.v(TAG, "expiresIn = " + expiresIn);
        Log.v(TAG, "scope = " + scope);
        Log.v(TAG, "state = " + state);
        Log.v(TAG, "tokenType = " + tokenType);
        Log.v(TAG, "macAlgorithm = " + macAlgorithm);
 
        // The profile is fetched with the new token. On success the person is saved before
        // OnXiaoMiLoginSuccess is sent, and a failed save is only printed, so Unity still gets
        // success.
        new XiaomiAccountGetPeopleInfoTask(accessToken, expiresIn, macKey, macAlgorithm,
                new XiaomiAccountGetPeopleInfoTask.Handler() {

                    @Override
                    public void onSucceed(People people) {
                    	String peopleinfo = MiJiaSDKUtil.this.getPeopleInfo(people);
                    	try {
                    		MiotManager.getPeopleManager().savePeople(people);
                    	} catch (MiotException e) {
                    		e.printStackTrace();
                    	}
                    	UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginSuccess", peopleinfo);
                    }

                    @Override
                    public void onFailed() {
                    	UnityPlayer.UnitySendMessage(UnityCallbackName, "OnXiaoMiLoginFailed", "");
                    }
                }).execute();
    }
	
	private String getPeopleInfo(People people) {
        // String concatenation turns a null field into the text null. An id 7, name n and icon i
        // give 7;n;i.
        return people.getUserId() + ";" + people.getUserName() +";" + people.getIcon320();
    }
	 

	/**
	 * On a worker thread, sets the app id and key, registers the model string and its XML as
	 * JiqidSupercube, and opens the SDK.
	 */
	private class MiotOpenTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
        	
            AppConfiguration appConfig = new AppConfiguration();
            appConfig.setAppId(AppConfig.OAUTH_APP_ID);
            appConfig.setAppKey(AppConfig.OAUTH_APP_KEY);
            MiotManager.getInstance().setAppConfig(appConfig);
            try {
            	// A model registration failure is only printed. open still runs, and the SDK opens
            	// without this device model.
            	DeviceModel mDeviceModel = DeviceModelFactory.createDeviceModel(UnityPlayer.currentActivity, MyConstants.JIQID_ROBOT_CUBE, MyConstants.JIQID_ROBOT_CUBE_XML, JiqidSupercube.class);
                MiotManager.getInstance().addModel(mDeviceModel);
			} catch (DeviceModelException e) {
				e.printStackTrace();
			}
            return MiotManager.getInstance().open();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            try {
				// Runs on the main thread after open returns, whatever its result, and switches
				// LAN control off. That result is passed in but never inspected.
				MiotManager.getDeviceManipulator().enableLanCtrl(false);
			} catch (MiotException e) {
				e.printStackTrace();
			}
        }
    }
	

    private class MiotCloseTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs the close on a worker thread, and onPostExecute only logs the returned value.
            return MiotManager.getInstance().close();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            int result = integer;
            Log.v(TAG, "MiotClose result: " + result);
        }
    }
	
}
