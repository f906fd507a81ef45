package com.miot.common.abstractdevice;

import android.os.Parcel;
import android.os.Parcelable;

import com.miot.common.device.Device;

/** Stand-in for the SDK's base of typed devices: answers address, name and model from its Device. */
public abstract class AbstractDevice implements Parcelable {
    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public String getDeviceModel() {
        return device.getModel();
    }

    public abstract void readFromParcel(Parcel in);
}
