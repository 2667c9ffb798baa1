package com.drasazo.boostwsvpn.Models;

/**
 * Answer of the get-device route: this device and the app settings.
 */
public class getDeviceOrCreateModel {
    DeviceModel device;
    SettingsModel settings;

    public DeviceModel getDevice() {
        return device;
    }

    public SettingsModel getSettings() {
        return settings;
    }
}
