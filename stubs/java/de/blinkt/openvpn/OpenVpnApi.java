package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Stand-in for the OpenVPN engine's entry point (see OpenVPNService): no tunnel is built; a start
 * marks the session connected.
 */
public class OpenVpnApi {

    public static void startVpnInternal(Context context, String config, String name, String userName, String password) throws RemoteException {
        OpenVPNService.setStatus(context, "CONNECTED");
    }
}
