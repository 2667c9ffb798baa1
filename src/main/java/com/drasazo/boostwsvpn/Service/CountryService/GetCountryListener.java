/*
 * Callback for selectCountry; CountryServiceHandler only ever passes true to onLoaded.
 */
package com.drasazo.boostwsvpn.Service.CountryService;

public interface GetCountryListener {

    void onLoaded(Boolean success);

    void onLoadedFailed(String message);
}
