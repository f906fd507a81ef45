/*
 * Wraps a MIoT Device as a typed AbstractDevice that exposes one service handle. create makes an
 * instance only for a device whose type name matches DEVICE_TYPE and whose service list contains
 * SERVICE_JiqidSupercubeService. init attaches that service and the device, and it runs again when
 * the object is rebuilt from a Parcel, so the parcel stores only the underlying Device.
 */
package com.DalleRen.PuzzleSchoolGame;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Device;
import com.miot.common.device.Service;

public class JiqidSupercube extends AbstractDevice {

	private static final String TAG = "JiqidSupercube";
	
	public static final String SERVICE_JiqidSupercubeService = "urn:schemas-mi-com:service:Jiqid:SupercubeService:2";

	/**
	 * Built as a field initializer, which runs before any constructor body, so init can call
	 * setService on it even from the Parcel constructor.
	 */
	public JiqidSupercubeService mJiqidSupercubeService = new JiqidSupercubeService(this);
	
	private static final String DEVICE_TYPE = "JiqidSupercube";
	
	private JiqidSupercube() {
	}
	
	private JiqidSupercube(Parcel in) {
        readFromParcel(in);
    }
	
	public static synchronized JiqidSupercube create(Device device) {
		Log.d(TAG, "create");
		JiqidSupercube obj = null;
		// A device with any other type name yields null without calling init, and a matching
		// device that fails init also yields null, so callers get either null or a fully bound
		// instance.
		if (device.getType().getName().equals(DEVICE_TYPE)) {
			obj = new JiqidSupercube();
			if (!obj.init(device))
				obj = null;
		}
		return obj;
	}

	private boolean init(Device device) {
		boolean ret = false;
		if (device != null) {
			Service jiqidSupercubeService = device.getService(SERVICE_JiqidSupercubeService);
			if (jiqidSupercubeService == null) {
				Log.v(TAG, "jiqidSupercubeService == null");
			} else {
				Log.v(TAG, "jiqidSupercubeService ~= null");
				mJiqidSupercubeService.setService(jiqidSupercubeService);
				setDevice(device);
				ret = true;
			}
		}
		return ret;
	}
	
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(getDevice(), flags);
    }

    @Override
    public void readFromParcel(Parcel in) {
        Device device = in.readParcelable(Device.class.getClassLoader());
        // When init fails, the rebuilt object has no service or device set, and only a log line
        // records it.
        if (!init(device)) {
        	Log.d(TAG, "init from device failed!");
        }
    }

	public static final Parcelable.Creator<JiqidSupercube> CREATOR = new Parcelable.Creator<JiqidSupercube>() {
        @Override
        public JiqidSupercube createFromParcel(Parcel source) {
            return new JiqidSupercube(source);
        }

        @Override
        public JiqidSupercube[] newArray(int size) {
            return new JiqidSupercube[size];
        }
    };
}
