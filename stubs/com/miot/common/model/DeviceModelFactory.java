package com.miot.common.model;

import android.content.Context;

import com.miot.common.abstractdevice.AbstractDevice;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the SDK's device model factory. It reads the model file from the app's assets:
 * {@code <device model="..." type="..."><service type="..."/>...</device>}.
 */
public class DeviceModelFactory {
    public static DeviceModel createDeviceModel(Context context, String model, String xmlFile,
            Class<? extends AbstractDevice> deviceClass) throws DeviceModelException {
        try (InputStream in = context.getAssets().open(xmlFile)) {
            Element device = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            if (!model.equals(device.getAttribute("model"))) {
                throw new DeviceModelException(xmlFile + " does not describe " + model);
            }
            NodeList services = device.getElementsByTagName("service");
            String[] serviceTypes = new String[services.getLength()];
            for (int i = 0; i < serviceTypes.length; i++) {
                serviceTypes[i] = ((Element) services.item(i)).getAttribute("type");
            }
            return new DeviceModel(model, device.getAttribute("type"), serviceTypes, deviceClass);
        } catch (DeviceModelException e) {
            throw e;
        } catch (Exception e) {
            throw new DeviceModelException(xmlFile + ": " + e);
        }
    }
}
