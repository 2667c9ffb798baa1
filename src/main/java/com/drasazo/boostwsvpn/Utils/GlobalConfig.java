/*
 * Wraps the "Application" SharedPreferences file as a string key-value store, and its constants
 * are the keys that the other classes read and write.
 */
package com.drasazo.boostwsvpn.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalConfig {

    public static final String APPLICATION = "Application";
    public static final String APP_CONFIG = "appConfig";
    public static final String INSTALL_APP_VERSION = "installAppVersion";
    public static final String ACCOUNT = "account";
    public static final String SELECTED_SERVER = "selectedServer";
    public static final String CONNECTION_CONFIG_SERVER = "connectionConfigServer";
    public static final String ACCESS_ACCOUNT = "access_account";
    public static final String APP_TRAFFIC_SPEND = "AppTrafficSpend";
    public static final String APP_TRAFFIC_EXCEEDED = "AppTrafficExceeded";
    public static final String APP_TRAFFIC_SPEND_TOTAL = "AppTrafficSpendTotal";
    public static final String TAG = "LOG";

    SharedPreferences localStorage;

    public GlobalConfig(Context context) {

        // Every instance opens the same preferences file, so values written through one
        // GlobalConfig are seen by the others.
        this.localStorage = context.getSharedPreferences(APPLICATION, Context.MODE_MULTI_PROCESS);

    }

    public void setSharedConfig(String key, String value){

        // apply() writes to disk in the background. Passing null removes the key, which
        // getSharedConfig then reports as null.
        this.localStorage.edit().putString(key, value).apply();

    }

    public String getSharedConfig(String key) {

        return this.localStorage.getString(key, null);

    }

}
