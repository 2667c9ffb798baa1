/*
 * Connection config text for one country, with that country's long name.
 */
package com.drasazo.boostwsvpn.Models;

public class ServerConnectionModel {
    String connectionConfig;
    String countryLong;

    public String getConnectionConfig() {
        return connectionConfig;
    }

    public String getCountryLong() {
        return countryLong;
    }
}
