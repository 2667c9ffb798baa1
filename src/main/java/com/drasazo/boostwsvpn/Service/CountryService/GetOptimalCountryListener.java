/*
 * Callback for getOptimalServer: the selected lowest-ping server, or a failure message.
 */
package com.drasazo.boostwsvpn.Service.CountryService;

import com.drasazo.boostwsvpn.Models.VpnCountryModel;

public interface GetOptimalCountryListener {
    void onLoaded(VpnCountryModel optimalServer);

    void onLoadedFailed(String message);
}
