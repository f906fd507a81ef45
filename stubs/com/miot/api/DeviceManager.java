package com.miot.api;

import android.os.Handler;
import android.os.Looper;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.exception.MiotException;
import com.miot.common.model.DeviceModel;
import com.miot.common.people.People;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's device manager, the cloud: keeps the devices bound to each account and
 * answers on the main thread.
 */
public class DeviceManager {
    public interface DeviceHandler {
        void onSucceed(List<AbstractDevice> devices);

        void onFailed(int errorCode, String description);
    }

    /** The error code of a call that the cloud refuses. */
    private static final int ERROR = -1;

    /** By account: each bound device's address, with its name and model. */
    private final Map<String, Map<String, String[]>> bound = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The devices bound to the signed-in account, each built by its model's class. */
    public void getRemoteDeviceList(final DeviceHandler handler) throws MiotException {
        final Map<String, String[]> devices = boundToSignedIn();
        if (devices == null) {
            main.post(() -> handler.onFailed(ERROR, "not logged in"));
            return;
        }
        final List<AbstractDevice> list = new ArrayList<>();
        for (Map.Entry<String, String[]> entry : devices.entrySet()) {
            DeviceModel model = MiotManager.getInstance().getModel(entry.getValue()[1]);
            AbstractDevice device = model == null ? null : model.createDevice(entry.getKey(), entry.getValue()[0]);
            if (device != null) {
                list.add(device);
            }
        }
        main.post(() -> handler.onSucceed(list));
    }

    /** Unbinds the device from the signed-in account; fails when it isn't bound there. */
    public void disclaimOwnership(AbstractDevice device, final CompletionHandler handler) throws MiotException {
        Map<String, String[]> devices = boundToSignedIn();
        final boolean removed = devices != null && devices.remove(device.getAddress()) != null;
        main.post(() -> {
            if (removed) {
                handler.onSucceed();
            } else {
                handler.onFailed(ERROR, "device not bound to this account");
            }
        });
    }

    /** Binds a device to the signed-in account; false when nobody is signed in. */
    public boolean bind(String address, String name, String model) {
        Map<String, String[]> devices = boundToSignedIn();
        if (devices != null) {
            devices.put(address, new String[] {name, model});
        }
        return devices != null;
    }

    private Map<String, String[]> boundToSignedIn() {
        People people = MiotManager.getPeopleManager().getPeople();
        return people == null ? null : bound.computeIfAbsent(people.getUserId(), id -> new LinkedHashMap<>());
    }
}
