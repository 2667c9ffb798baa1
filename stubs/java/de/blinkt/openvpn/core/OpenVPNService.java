package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stand-in for the OpenVPN engine's service, which no registry serves and which is a device, not
 * rebuilt here: it keeps the connection status and announces each change with the
 * "connectionState" local broadcast that the app's screens read.
 */
public class OpenVPNService {

    private static String status = "NOPROCESS";
    private static Context context;

    public static String getStatus() {
        return status;
    }

    /** Sets the status and sends the broadcast with the session's figures. */
    public static void setStatus(Context from, String newStatus) {
        if (from != null) {
            context = from.getApplicationContext();
        }
        status = newStatus;
        if (context == null) {
            return;
        }
        Intent intent = new Intent("connectionState");
        intent.putExtra("duration", "00:00");
        intent.putExtra("byteIn", "0");
        intent.putExtra("byteOut", "0");
        intent.putExtra("byteInInt", "0");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
