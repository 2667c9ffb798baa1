package com.drasazo.boostwsvpn.Models;

/**
 * The device as the API keeps it. Traffic figures are byte counts; a trafficTotal of "-1" means no
 * limit.
 */
public class DeviceModel {
    String trafficSpend;
    String trafficTotal;

    public String getTrafficSpend() {
        return trafficSpend;
    }

    public String getTrafficTotal() {
        return trafficTotal;
    }
}
