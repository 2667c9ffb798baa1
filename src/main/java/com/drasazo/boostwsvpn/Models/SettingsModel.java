/*
 * App settings from the device answer: the stable and minimum versions, and the base addresses for
 * API calls and downloads.
 */
package com.drasazo.boostwsvpn.Models;

public class SettingsModel {
    String versionStable;
    String versionMin;
    String baseApiUrl;
    String baseDownloadUrl;

    public String getVersionStable() {
        return versionStable;
    }

    public String getVersionMin() {
        return versionMin;
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    public String getBaseDownloadUrl() {
        return baseDownloadUrl;
    }
}
