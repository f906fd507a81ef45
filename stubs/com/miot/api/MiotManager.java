package com.miot.api;

import android.content.Context;

import com.miot.common.config.AppConfiguration;
import com.miot.common.model.DeviceModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SDK's manager: keeps the Context, the app config and the device models, and hands
 * out the people, device (the cloud) and manipulator parts. Each initialize starts afresh, signed out
 * and with an empty cloud, as a new process would with no SDK server.
 */
public class MiotManager {
    private static final MiotManager INSTANCE = new MiotManager();
    private static PeopleManager peopleManager = new PeopleManager();
    private static DeviceManager deviceManager = new DeviceManager();
    private static DeviceManipulator deviceManipulator = new DeviceManipulator();

    private final Map<String, DeviceModel> models = new HashMap<>();
    private Context context;
    private AppConfiguration appConfig;
    private boolean opened;

    public static MiotManager getInstance() {
        return INSTANCE;
    }

    public static PeopleManager getPeopleManager() {
        return peopleManager;
    }

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static DeviceManipulator getDeviceManipulator() {
        return deviceManipulator;
    }

    public synchronized void initialize(Context context) {
        this.context = context;
        models.clear();
        peopleManager = new PeopleManager();
        deviceManager = new DeviceManager();
        deviceManipulator = new DeviceManipulator();
    }

    /** The Context given to initialize, on which the Bluetooth side broadcasts. */
    public synchronized Context getContext() {
        return context;
    }

    public synchronized void setAppConfig(AppConfiguration appConfig) {
        this.appConfig = appConfig;
    }

    public synchronized void addModel(DeviceModel model) {
        models.put(model.getModel(), model);
    }

    /** The model added under that name, or null. */
    public synchronized DeviceModel getModel(String model) {
        return models.get(model);
    }

    /** 0 once opened; -1 before initialize or without an app config. */
    public synchronized int open() {
        opened = context != null && appConfig != null;
        return opened ? 0 : -1;
    }

    public synchronized int close() {
        opened = false;
        return 0;
    }
}
