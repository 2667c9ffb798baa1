package de.blinkt.openvpn.core;

/**
 * Stand-in for the OpenVPN engine's tunnel thread (see OpenVPNService): stopping it ends the
 * session.
 */
public class OpenVPNThread {

    public static void stop() {
        OpenVPNService.setStatus(null, "DISCONNECTED");
    }
}
