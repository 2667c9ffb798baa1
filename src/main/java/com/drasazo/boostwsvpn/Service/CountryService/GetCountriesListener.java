/*
 * Callback for getCountries: a non-empty country list, or a failure message.
 */
package com.drasazo.boostwsvpn.Service.CountryService;

import com.drasazo.boostwsvpn.Models.CountriesModel;

public interface GetCountriesListener {
    void onLoaded(CountriesModel countriesModel);
    void onLoadedFailed(String message);
}
