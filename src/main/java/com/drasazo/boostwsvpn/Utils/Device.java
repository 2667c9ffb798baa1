/*
 * Static helpers for the device id, the stored device config and the app version as reported by
 * PackageManager.
 */
package com.drasazo.boostwsvpn.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.drasazo.boostwsvpn.Models.DeviceModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class Device {

    /**
     * Keeps only the digits and parses them, so "2.1.5" gives 215 and "1.10" gives 110. A version
     * with no digits throws NumberFormatException.
     */
    public static Integer getIntVersion(String version) {

        return Integer.valueOf(version.replaceAll("[^0-9]", ""));

    }

    /**
     * Parses the APP_CONFIG JSON, and Gson returns null when nothing is stored.
     */
    public static DeviceModel getDeviceConfig(Context context) {

        GlobalConfig globalConfig = new GlobalConfig(context);
        String deviceConfigStringJson = globalConfig.getSharedConfig(GlobalConfig.APP_CONFIG);

        Gson gson = new Gson();

        return gson.fromJson(deviceConfigStringJson, DeviceModel.class);

    }

    public static String getDeviceUniqueId(Context context) {

        // Uses ANDROID_ID, which Customer sends as the deviceId of the profile request.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Returns three strings: the version name, the digits-only number that getIntVersion builds
     * from it, and the version code. If the app's own package is not found, the error becomes an
     * unchecked exception.
     */
    public static Map<String, String> getApplicationVersion(Context context) {

        Map<String, String> applicationInfo = new HashMap<>();

        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();

        String packageNameVersionText;
        int packageNameVersion;

        try {

            packageNameVersionText = manager.getPackageInfo(packageName, 0).versionName;
            packageNameVersion = manager.getPackageInfo(packageName, 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException(e);

        }

        applicationInfo.put("packageVersionText", packageNameVersionText);
        applicationInfo.put("packageVersion", String.valueOf(getIntVersion(packageNameVersionText)));
        applicationInfo.put("packageVersionCode", String.valueOf(packageNameVersion));

        return applicationInfo;

    }

}
