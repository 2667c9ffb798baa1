/*
 * Reports the device's traffic usage to the backend. postApiSpendingTraffic puts the customer id,
 * the stored "AppTrafficSpend" value, a disconnect flag and the device id into one JSON body. It
 * posts that body without an access token and with the HTTP dialog turned off. The response is
 * ignored on success, and failures go to TracerMonitoring.
 */
package com.drasazo.boostwsvpn.Service;

import android.content.Context;

import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SpendingTrafficDeviceService {
    Context contextService;
    GlobalConfig globalConfig;

    public SpendingTrafficDeviceService(Context contextService) {
        globalConfig = new GlobalConfig(contextService);
        this.contextService = contextService;
    }

    public void postApiSpendingTraffic(Integer is_disconnect) {
        Map<String, Object> params = new HashMap<>();

        params.put("customer_id", Customer.getCustomer(contextService).getId());
        // The stored value is sent as the string kept in shared config, not converted to a number.
        params.put("traffic_spend", globalConfig.getSharedConfig("AppTrafficSpend"));
        // The flag is passed through exactly as the caller gives it.
        params.put("disconnect", is_disconnect);
        params.put("device_unique_id", Device.getDeviceUniqueId(contextService));

        String dataJson = new Gson().toJson(params);

        Http http = new Http(contextService);
        http.setShowDialog(false);
        // No access token is sent with this request.
        http.post("/api/v1/app/set/spend", dataJson, null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
            }

            @Override
            public void onLoadedFailed(String message) {
                // The failure message is wrapped in a new Throwable so TracerMonitoring gets an
                // exception object with the context text.
                TracerMonitoring.post(contextService, "Воркер: Ошибка отправки потраценного трафика", new Throwable(message));
            }
        });
    }
}
