package com.miot.common.model;

import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Device;

/**
 * Stand-in for the SDK's device model: a model name bound to a device type, its services and the
 * class whose static create(Device) builds its devices.
 */
public class DeviceModel {
    private final String model;
    private final String type;
    private final String[] serviceTypes;
    private final Class<? extends AbstractDevice> deviceClass;

    DeviceModel(String model, String type, String[] serviceTypes, Class<? extends AbstractDevice> deviceClass) {
        this.model = model;
        this.type = type;
        this.serviceTypes = serviceTypes;
        this.deviceClass = deviceClass;
    }

    public String getModel() {
        return model;
    }

    /** A device of this model built through the class's create, or null when create declines it. */
    public AbstractDevice createDevice(String address, String name) {
        try {
            Device device = new Device(address, name, model, type, serviceTypes);
            return (AbstractDevice) deviceClass.getMethod("create", Device.class).invoke(null, device);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
