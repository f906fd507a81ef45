package com.miot.common.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** Stand-in for the SDK's device: an address, a name, a model, a type with a name, and services by type. */
public class Device implements Parcelable {
    private final String address;
    private final String name;
    private final String model;
    private final String type;
    private final String[] serviceTypes;

    public Device(String address, String name, String model, String type, String... serviceTypes) {
        this.address = address;
        this.name = name;
        this.model = model;
        this.type = type;
        this.serviceTypes = serviceTypes;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public Type getType() {
        return new Type(type);
    }

    /** The service of that type, or null when the device has none. */
    public Service getService(String serviceType) {
        return Arrays.asList(serviceTypes).contains(serviceType) ? new Service(serviceType) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeString(name);
        out.writeString(model);
        out.writeString(type);
        out.writeStringArray(serviceTypes);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in.readString(), in.readString(), in.readString(), in.readString(), in.createStringArray());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    /** A device type, known by its name. */
    public static class Type {
        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
