/*
 * Reads the signed-in customer and its access data as JSON from GlobalConfig, and refreshes the
 * profile from the server. updateCustomerProfile takes the access token stored under
 * ACCESS_ACCOUNT and posts the device id to the profile route through Http. It stores the reply
 * under ACCOUNT, or clears account and server settings when the server asks for it. Results reach
 * the caller only through the CustomerProfileHandler.
 */
package com.drasazo.boostwsvpn.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.drasazo.boostwsvpn.Models.AuthCustomerModel;
import com.drasazo.boostwsvpn.Models.CustomerModel;
import com.drasazo.boostwsvpn.Service.CustomerProfileHandler;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Customer {

    /**
     * Counts updateCustomerProfile calls on this instance that found access data, and a stored
     * profile resets it to 0. Example: two calls with no stored reply in between leave it at 2.
     * The third call raises it to 3, shows a toast and reports failure without sending a request.
     */
    Integer attemptProfile = 0;

    /**
     * Returns null when no profile JSON is stored under ACCOUNT, otherwise the parsed
     * CustomerModel.
     */
    public static CustomerModel getCustomer(Context context) {

        GlobalConfig globalConfig = new GlobalConfig(context);
        String customerStringJson = globalConfig.getSharedConfig(GlobalConfig.ACCOUNT);

        if(customerStringJson == null) return null;

        Gson gson = new Gson();

        return gson.fromJson(customerStringJson, CustomerModel.class);


    }

    public static AuthCustomerModel getAuthCustomer(Context context) {

        GlobalConfig globalConfig = new GlobalConfig(context);
        String authCustomerStringJson = globalConfig.getSharedConfig(GlobalConfig.ACCESS_ACCOUNT);

        if(authCustomerStringJson == null) return null;

        Gson gson = new Gson();

        return gson.fromJson(authCustomerStringJson, AuthCustomerModel.class);


    }

    public void updateCustomerProfile(Context context, CustomerProfileHandler customerProfileHandler) {

        GlobalConfig globalConfig = new GlobalConfig(context);
        String authCustomerStringJson = globalConfig.getSharedConfig(GlobalConfig.ACCESS_ACCOUNT);
        Http http = new Http(context);
        // Keeps Http from showing its loader dialog, so the handler callbacks are the only sign
        // that the request has ended.
        http.setShowDialog(false);

        try {

            if(authCustomerStringJson != null) {

                Gson gson = new Gson();
                AuthCustomerModel authCustomerModel = gson.fromJson(authCustomerStringJson, AuthCustomerModel.class);

                attemptProfile++;

                if(attemptProfile >= 3) {

                    Toast.makeText(context, "Ошибка получения данных пользователя", Toast.LENGTH_LONG).show();

                    // The caller waiting on the handler is told of the failure.
                    customerProfileHandler.onLoadedFailed("Ошибка получения данных пользователя");
                    return;

                }

                Map<String, String> params = new HashMap<>();
                params.put("deviceId", Device.getDeviceUniqueId(context));

                // The reply arrives on an OkHttp callback thread, so the handler methods below run
                // off the caller's thread.
                http.post(ApiProviderConstants.API_GET_CUSTOMER_PROFILE, gson.toJson(params), authCustomerModel.getAccess_token(), new HttpListener() {
                    @Override
                    public void onLoaded(String response) {

                        //сброс параметров сервеных и авторизационных для отключения
                        //сервиса от приложения
                        String error = gson.fromJson(response, AuthCustomerModel.class).getError();
                        if(Objects.equals(error, "refresh") || Objects.equals(error, "clear_server")) {

                            // The check reads the error in the response. On "refresh" or
                            // "clear_server" the account and server settings are cleared, and the
                            // response is not stored.
                            globalConfig.setSharedConfig(GlobalConfig.ACCOUNT, null);
                            globalConfig.setSharedConfig(GlobalConfig.SELECTED_SERVER, null);
                            globalConfig.setSharedConfig(GlobalConfig.CONNECTION_CONFIG_SERVER, null);

                        } else {

                            globalConfig.setSharedConfig(GlobalConfig.ACCOUNT, response);
                            // Only a stored profile resets the attempt counter; the refresh and
                            // clear_server replies leave it as it is.
                            attemptProfile = 0;

                        }

                        // Called on both branches, so a caller gets the raw reply even when the
                        // account was cleared and must check it itself.
                        customerProfileHandler.onLoaded(response);

                    }

                    @Override
                    public void onLoadedFailed(String error) {

                        Log.e("LOG", "onLoadedFailed: ошибка получения данных пользователя");
                        customerProfileHandler.onLoadedFailed(error);

                    }
                });

            } else {

                // No access data means no signed-in customer, and the handler gets null as a
                // successful load rather than an error.
                customerProfileHandler.onLoaded(null);

            }


        } catch (Exception e) {

            // An exception here, such as a JSON parse error on the stored access data, drops the
            // selected server and connection config but keeps the account.
            globalConfig.setSharedConfig(GlobalConfig.SELECTED_SERVER, null);
            globalConfig.setSharedConfig(GlobalConfig.CONNECTION_CONFIG_SERVER, null);

            Log.e("LOG", "updateCustomerProfile: " + e.getMessage());
            customerProfileHandler.onLoadedFailed(e.getMessage());

        }



    }
}
