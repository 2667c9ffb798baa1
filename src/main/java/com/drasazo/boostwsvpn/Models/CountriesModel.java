/*
 * Wraps the server list answer as one list of country rows.
 */
package com.drasazo.boostwsvpn.Models;

import java.util.List;

public class CountriesModel {
    List<VpnCountryModel> serverModelList;

    public List<VpnCountryModel> getServerModelList() {
        return serverModelList;
    }
}
