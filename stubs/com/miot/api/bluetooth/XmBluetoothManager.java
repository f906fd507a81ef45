package com.miot.api.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.inuker.bluetooth.library.connect.response.BluetoothConnectStatusResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.MiotManager;
import com.miot.api.bluetooth.response.BleConnectResponse;
import com.miot.api.bluetooth.response.BleNotifyResponse;
import com.miot.api.bluetooth.response.BleReadResponse;
import com.miot.api.bluetooth.response.BleReadRssiResponse;
import com.miot.api.bluetooth.response.BleWriteResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's Bluetooth manager, with the cube as its device. The cubes in range come from
 * a plain data file (system property xm.cubes, by default stubs/cubes.txt), one a line:
 * {@code address name rssi scanRecordHex [serviceUUID characterUUID valueHex]...}. Connection changes
 * and notified characteristic changes are broadcast on the Context given to MiotManager.initialize.
 */
public class XmBluetoothManager {
    private static final String TAG = "XmBluetoothManager";
    /** The code of a call on an address that is out of range or not connected. */
    private static final int ERROR = -1;
    private static XmBluetoothManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SearchResult> cubes = new LinkedHashMap<>();
    /** Characteristic values by "address service character". */
    private final Map<String, byte[]> values = new HashMap<>();
    private final Set<String> connected = new HashSet<>();
    private final Set<String> notified = new HashSet<>();
    private BluetoothDeviceConfig config;
    private SearchResponse searching;

    private XmBluetoothManager(Context context) {
        this.context = context;
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("xm.cubes", "stubs/cubes.txt")))) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 4 || f[0].startsWith("#")) {
                    continue;
                }
                cubes.put(f[0], new SearchResult(f[0], f[1], Integer.parseInt(f[2]), HexFormat.of().parseHex(f[3])));
                for (int i = 4; i + 2 < f.length; i += 3) {
                    values.put(key(f[0], UUID.fromString(f[i]), UUID.fromString(f[i + 1])), HexFormat.of().parseHex(f[i + 2]));
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "no cubes in range", e);
        }
    }

    /** The manager of the Context that MiotManager was last initialized with. */
    public static synchronized XmBluetoothManager getInstance() {
        Context context = MiotManager.getInstance().getContext();
        if (instance == null || instance.context != context) {
            instance = new XmBluetoothManager(context);
        }
        return instance;
    }

    public void setDeviceConfig(BluetoothDeviceConfig config) {
        this.config = config;
    }

    /** Reports each cube in range, then onSearchStopped once the request's time has passed. */
    public void search(SearchRequest request, final SearchResponse response) {
        response.onSearchStarted();
        for (SearchResult cube : cubes.values()) {
            response.onDeviceFounded(cube);
        }
        searching = response;
        main.postDelayed(() -> {
            searching = null;
            response.onSearchStopped();
        }, response, request.getDuration());
    }

    public void stopSearch() {
        SearchResponse response = searching;
        if (response != null) {
            main.removeCallbacksAndMessages(response);
            searching = null;
            response.onSearchCanceled();
        }
    }

    public void connect(String mac, BleConnectResponse response) {
        response.onResponse(open(mac), new Bundle());
    }

    /** Connects, keeps a local token and binds the cube to the signed-in account; answers once. */
    public void secureConnect(String mac, BleConnectResponse response) {
        int code = open(mac);
        if (code == 0) {
            code = authorize(mac);
        }
        response.onResponse(code == 0 ? bind(mac) : code, new Bundle());
    }

    /** As the other form, reporting the connect, auth and bind stages until one fails. */
    public void secureConnect(String mac, BluetoothConnectStatusResponse response) {
        int code = open(mac);
        response.onConnectResponse(code, new Bundle());
        if (code == 0) {
            code = authorize(mac);
            response.onAuthResponse(code, new Bundle());
        }
        if (code == 0) {
            response.onBindResponse(bind(mac), new Bundle());
        }
    }

    public void disconnect(String mac) {
        if (connected.remove(mac)) {
            broadcastStatus(mac, 32);
        }
    }

    public void clearLocalToken(String mac) {
        tokens().edit().remove(mac).apply();
    }

    /** Answers on the main looper once the call has returned, as the cube's reply comes later. */
    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        byte[] value = values.get(key(mac, service, character));
        boolean read = connected.contains(mac) && value != null;
        main.post(() -> response.onResponse(read ? 0 : ERROR, read ? value : new byte[0]));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        response.onResponse(store(mac, service, character, value), null);
    }

    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        response.onResponse(store(mac, service, character, value), null);
    }

    public void readRemoteRssi(String mac, BleReadRssiResponse response) {
        if (connected.contains(mac)) {
            response.onResponse(0, cubes.get(mac).rssi);
        } else {
            response.onResponse(ERROR, null);
        }
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        if (connected.contains(mac)) {
            notified.add(key(mac, service, character));
            response.onResponse(0, null);
        } else {
            response.onResponse(ERROR, null);
        }
    }

    public void unnotify(String mac, UUID service, UUID character) {
        notified.remove(key(mac, service, character));
    }

    /** Connects a cube in range and broadcasts status 16; ERROR for an address out of range. */
    private int open(String mac) {
        if (!cubes.containsKey(mac)) {
            return ERROR;
        }
        if (connected.add(mac)) {
            broadcastStatus(mac, 16);
        }
        return 0;
    }

    private int authorize(String mac) {
        tokens().edit().putString(mac, UUID.randomUUID().toString()).apply();
        return 0;
    }

    private int bind(String mac) {
        return MiotManager.getDeviceManager().bind(mac, cubes.get(mac).getName(), config.model) ? 0 : ERROR;
    }

    /** Stores a value of a connected cube, broadcasting it while that characteristic is notified. */
    private int store(String mac, UUID service, UUID character, byte[] value) {
        if (!connected.contains(mac)) {
            return ERROR;
        }
        String key = key(mac, service, character);
        values.put(key, value);
        if (notified.contains(key)) {
            context.sendBroadcast(new Intent("action.character_changed").putExtra("extra.mac", mac)
                    .putExtra("extra.service.uuid", service).putExtra("extra.character.uuid", character)
                    .putExtra("extra.byte.value", value));
        }
        return 0;
    }

    private void broadcastStatus(String mac, int status) {
        context.sendBroadcast(new Intent("action.connect_status_changed").putExtra("extra.mac", mac).putExtra("extra.status", status));
    }

    /** The local tokens of securely connected cubes, by address. */
    private SharedPreferences tokens() {
        return context.getSharedPreferences("xm_bluetooth_tokens", Context.MODE_PRIVATE);
    }

    private static String key(String mac, UUID service, UUID character) {
        return mac + " " + service + " " + character;
    }
}
