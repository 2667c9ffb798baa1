package com.drasazo.boostwsvpn.Models;

/**
 * One country of the server list. A null ipAddress marks a country that is unavailable; ping is
 * measured on the device.
 */
public class VpnCountryModel {
    String id;
    String name;
    String countryLong;
    String countryShort;
    String description;
    String message;
    String ipAddress;
    String port;
    Integer isPremium;
    String ping;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getDescription() {
        return description;
    }

    public String getMessage() {
        return message;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPort() {
        return port;
    }

    public Integer getIsPremium() {
        return isPremium;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }
}
