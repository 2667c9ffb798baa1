/*
 * Fetches the VPN country list from the backend, picks a server and stores that server's
 * connection configuration in shared config. getCountries posts the device id and gives the parsed
 * list to a listener, reporting an empty list as a failure. selectCountry posts the chosen country
 * id with the customer's token, then saves the raw response under "connectionConfigServer" and the
 * server under "selectedServer". getOptimalServer chains the two calls. Results arrive only
 * through listener callbacks, and the GlobalConfig keys are the state shared with the rest of the
 * app.
 */
package com.drasazo.boostwsvpn.Service.CountryService;

import android.content.Context;
import android.util.Log;

import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.Models.CountriesModel;
import com.drasazo.boostwsvpn.Models.VpnCountryModel;
import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.drasazo.boostwsvpn.Utils.PingIpAddress;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class CountryServiceHandler {
    Context contextHandler;
    GlobalConfig globalConfig;
    /**
     * Parsed from the stored "appConfig" JSON in the constructor; if nothing is stored, Gson
     * returns null here.
     */
    getDeviceOrCreateModel deviceConfig;

    public CountryServiceHandler(Context contextHandler) {
        globalConfig = new GlobalConfig(contextHandler);

        String appConfig = globalConfig.getSharedConfig("appConfig");

        deviceConfig = new Gson().fromJson(appConfig, getDeviceOrCreateModel.class);
        this.contextHandler = contextHandler;
    }

    public void getCountries(GetCountriesListener getCountriesListener) {
        Map<String, String> params = new HashMap<>();

        // The list request sends only the device id and no access token.
        params.put("device_unique_id", Device.getDeviceUniqueId(contextHandler));

        String dataJson = new Gson().toJson(params);

        Http httpCountryList = new Http(contextHandler);

        httpCountryList.post("/api/v1/app/country/list", dataJson, null,  new HttpListener() {
            @Override
            public void onLoaded(String response) {
                CountriesModel countriesModel = new Gson().fromJson(response, CountriesModel.class);

                // Обновление ПИНГа
                for (VpnCountryModel vpnCountryModel: countriesModel.getServerModelList()) {
                    // Each entry is passed to PingIpAddress before the listener sees the list, and
                    // getOptimalServer later compares the ping values.
                    PingIpAddress.ping(vpnCountryModel, contextHandler);
                }

                // Rejecting an empty list means onLoaded always receives at least one server, and
                // getOptimalServer relies on that when it reads optimalServer[0].
                if (!countriesModel.getServerModelList().isEmpty()) {
                    // Передать список серверов слушателю
                    getCountriesListener.onLoaded(countriesModel);
                } else {
                    getCountriesListener.onLoadedFailed("Servers list is empty");
                }
            }

            @Override
            public void onLoadedFailed(String message) {
                getCountriesListener.onLoadedFailed(message);
            }
        });
    }

    public void selectCountry(VpnCountryModel vpnCountryModel, Boolean showHttpDialog, GetCountryListener getCountryListener) {
        // A null id makes no request; it only clears the stored selection.
        if (vpnCountryModel.getId() != null) {
            // Получить данные от сервера для подключения к VPN
            Map<String, String> params = new HashMap<>();

            AuthCustomerModel authCustomerModel = Customer.getAuthCustomer(contextHandler);
            params.put("country_id", vpnCountryModel.getId());
            params.put("device_unique_id", Device.getDeviceUniqueId(contextHandler));

            String dataJson = new Gson().toJson(params);

            Http serverHttp = new Http(contextHandler);
            serverHttp.setShowDialog(showHttpDialog);
            // The token is sent only when Customer.getAuthCustomer returns a stored customer;
            // otherwise the request goes out without one.
            serverHttp.post("/api/v1/app/country/get", dataJson, (authCustomerModel != null) ? authCustomerModel.getAccess_token() : null, new HttpListener() {

                @Override
                public void onLoaded(String response) {
                    // The response is stored unparsed. The listener call is inside the try, so an
                    // exception from it also clears both keys and reports failure with an empty
                    // message.
                    try{
                        // Сохранение полученной конфигурации
                        globalConfig.setSharedConfig("connectionConfigServer", response);
                        // Сохранение выбранного сервера
                        globalConfig.setSharedConfig("selectedServer", new Gson().toJson(vpnCountryModel));

                        getCountryListener.onLoaded(true);
                    } catch (Exception e) {
                        globalConfig.setSharedConfig("connectionConfigServer", null);
                        // Удаление выбранного профиля в случае ошибки
                        globalConfig.setSharedConfig("selectedServer", null);
                        getCountryListener.onLoadedFailed("");
                    }
                }

                // On an HTTP failure only the connection config is reset, and "selectedServer"
                // keeps its previous value.
                @Override
                public void onLoadedFailed(String message) {
                    // Сбросить данные конфига
                    globalConfig.setSharedConfig("connectionConfigServer", null);
                    Log.e("LOG", "onLoadedFailed: "+message);
                    getCountryListener.onLoadedFailed(message);
                }
            });
        } else{
            // Сервер без id: сброс выбранного профиля
            globalConfig.setSharedConfig("selectedServer", null);
            // Clearing the selection counts as success, so callers get onLoaded(true).
            getCountryListener.onLoaded(true);
        }
    }

    public void getOptimalServer(GetOptimalCountryListener getOptimalCountryListener) {
        // A one-element array lets the anonymous listener reassign the chosen server, because
        // captured locals must be effectively final.
        final VpnCountryModel[] optimalServer = new VpnCountryModel[] { null };

        getCountries(new GetCountriesListener() {
            @Override
            public void onLoaded(CountriesModel countriesModel) {
                // The first entry is taken even if it has no IP. A later entry replaces it only
                // when it has an IP and a strictly lower ping. For pings "40", "25" and "25" the
                // second entry wins and the tie keeps it. Pings are parsed with Integer.parseInt,
                // so a non-numeric ping throws NumberFormatException.
                for (VpnCountryModel vpnCountry : countriesModel.getServerModelList()) {
                    if (optimalServer[0] == null) {
                        optimalServer[0] = vpnCountry;
                    } else if (vpnCountry.getIpAddress() != null
                            && (Integer.parseInt(vpnCountry.getPing()) < Integer.parseInt(optimalServer[0].getPing()))) {
                        optimalServer[0] = vpnCountry;
                    }
                }
                // Passes false for showHttpDialog. The chosen server is reported only after
                // selectCountry succeeds.
                selectCountry(optimalServer[0], false, new GetCountryListener() {
                    @Override
                    public void onLoaded(Boolean aBoolean) {
                        getOptimalCountryListener.onLoaded(optimalServer[0]);
                    }

                    @Override
                    public void onLoadedFailed(String message) {
                        getOptimalCountryListener.onLoadedFailed(message);
                    }
                });
            }

            @Override
            public void onLoadedFailed(String message) {
                getOptimalCountryListener.onLoadedFailed(message);
            }
        });
    }
}
