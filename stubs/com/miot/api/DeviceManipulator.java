package com.miot.api;

import com.miot.common.exception.MiotException;

/** Stand-in for the SDK's device manipulator: whether devices may be controlled over the LAN. */
public class DeviceManipulator {
    private boolean lanCtrl;

    public void enableLanCtrl(boolean enable) throws MiotException {
        lanCtrl = enable;
    }
}
