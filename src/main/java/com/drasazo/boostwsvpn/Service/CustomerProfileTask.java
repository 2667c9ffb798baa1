/*
 * Refreshes the signed-in customer's profile from the backend, using the stored "account" JSON and
 * its access token, and writes the response back as the new account. updateCustomerProfile counts
 * attempts on the instance and resets the count only after a response with no reset error. The
 * same instance therefore stops at the third call that has no such success in between. A response
 * whose error is "refresh" or "clear_server" clears the stored account, the selected server and
 * the connection config. Callers learn the outcome through CustomerProfileHandler.
 */
package com.drasazo.boostwsvpn.Service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class CustomerProfileTask {
    Context contextRun;
    GlobalConfig globalConfig;

    public static final int INTERVAL_LOAD_CUSTOMER_PROFILE = 20 * 1000;  // 20 seconds
    /**
     * Per-instance counter, incremented before each request attempt.
     */
    Integer attemptProfile = 0;

    public CustomerProfileTask(Context contextRun) {
        this.contextRun = contextRun;
        globalConfig = new GlobalConfig(contextRun);
    }

    public void updateCustomerProfile(CustomerProfileHandler customerProfileHandler) {
        Log.e("LOG", "updateCustomerProfile: ");
        // Получение сохранённого аккаунта пользователя
        String accountJson = globalConfig.getSharedConfig("account");

        Http http = new Http(contextRun);
        http.setShowDialog(false);
        try {
            if (accountJson != null) {
                // Malformed account JSON throws here and is caught below, which reports
                // onLoadedFailed("").
                AuthCustomerModel authCustomerModel = new Gson().fromJson(accountJson, AuthCustomerModel.class);
                // Trace: the counter goes 0→1 on the first call and 1→2 on the second, and on the
                // third it reaches 3, which shows a toast and returns without a request. The
                // give-up path does not reset the counter, so later calls on this instance also
                // return here.
                attemptProfile += 1;
                if (attemptProfile >= 3){
                    Toast.makeText(contextRun, "Ошибка получения данных пользователя", Toast.LENGTH_LONG).show();
                    customerProfileHandler.onLoadedFailed("Ошибка получения данных пользователя");
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("deviceId", Device.getDeviceUniqueId(contextRun));

                http.post("/api/v1/customer/profile", new Gson().toJson(params), authCustomerModel.getAccess_token(), new HttpListener() {
                    @Override
                    public void onLoaded(String response) {
                        // The response is parsed only to read its error. A null error counts as
                        // success, and the whole response becomes the stored account.
                        String error = new Gson().fromJson(response, AuthCustomerModel.class).getError();
                        if (Objects.equals(error, "refresh") || Objects.equals(error, "clear_server")) {
                            // Сброс сохранённого аккаунта
                            globalConfig.setSharedConfig("account", null);
                            // Удалить текущий выбранный профиль
                            globalConfig.setSharedConfig("selectedServer", null);
                            globalConfig.setSharedConfig("connectionConfigServer", null);
                        } else {
                            globalConfig.setSharedConfig("account", response);
                            attemptProfile = 0;
                        }
                        // The handler receives the response in both branches, so callers must
                        // check the error field themselves.
                        customerProfileHandler.onLoaded(response);
                    }

                    @Override
                    public void onLoadedFailed(String message) {
                        // A transport failure leaves the attempt counter unchanged.
                        customerProfileHandler.onLoadedFailed(message);
                    }
                });
            }else{
                customerProfileHandler.onLoadedFailed("");
            }
        } catch (Exception e) {
            Log.e("LOG", "updateCustomerProfile: "+e.getMessage());
            customerProfileHandler.onLoadedFailed("");
        }
    }
    /**
     * Starts HomeActivity with an explicit intent on contextRun.
     */
    private void showHomeActivity() {
        Intent i = new Intent();
        i.setClass(contextRun, HomeActivity.class);
        contextRun.startActivity(i);
    }
}
