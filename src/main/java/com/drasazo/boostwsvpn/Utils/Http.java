/*
 * Sends JSON POST requests with OkHttp and hands the raw reply body to an HttpListener. It can
 * cover the screen with AlertDialogUtil's loader until the reply comes. The base address comes
 * from the app config stored under APP_CONFIG, which the constructor reads once. Callers pass
 * relative routes and can turn the dialog off with setShowDialog before calling post.
 */
package com.drasazo.boostwsvpn.Utils;

import android.app.Dialog;
import android.content.Context;

import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Http {

    /**
     * Stays null until an app config is stored, and decides whether post adds the base URL and the
     * token.
     */
    getDeviceOrCreateModel config;
    Dialog alertDialog;
    AlertDialogUtil alertDialogUtil;

    Context contextHttp;

    boolean showDialog = true;

    GlobalConfig globalConfig;

    public Http(Context context) {

        this.globalConfig = new GlobalConfig(context.getApplicationContext());

        if(this.globalConfig.getSharedConfig(GlobalConfig.APP_CONFIG) != null) {

            config = new Gson().fromJson(this.globalConfig.getSharedConfig(GlobalConfig.APP_CONFIG), getDeviceOrCreateModel.class);

        }

        this.contextHttp = context;

    }

    /**
     * Must be called before post, because post checks the flag both when it shows the dialog and
     * when it dismisses it.
     */
    public void setShowDialog(boolean show) {

        showDialog = show;

    }

    //post
    public void post(String url, String body, String token, HttpListener httpListener) {

        if(showDialog) {

            alertDialogUtil = new AlertDialogUtil();
            alertDialog = alertDialogUtil.loader(contextHttp);

        }

        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));

        Request request;

        // Without a config the url is sent as given, with no Authorization header, and the token
        // is ignored.
        if(config == null) {

            //запрос на получение конфигурационного файла приложения
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

        } else {

            // The route is joined to getBaseApiUrl() by plain string concatenation, so the base
            // must not end in a slash.
            request = new Request.Builder()
                    .url(config.getSettings().getBaseApiUrl()+url)
                    .addHeader("Authorization", "Bearer " + token)
                    .post(requestBody)
                    .build();

        }

        OkHttpClient client = new OkHttpClient();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, not on the
        // thread that called post.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

                try {

                    httpListener.onLoadedFailed(e.getMessage());

                    if(showDialog) alertDialog.dismiss();

                } catch (RuntimeException r){

                    // Dismisses the dialog even when the listener throws, so a failing handler
                    // does not leave the loader up.
                    if(showDialog) alertDialog.dismiss();

                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Reads the whole body and closes the response. Any HTTP status, including errors,
                // is passed to onLoaded; the status code is not checked.
                String responseStringJson = response.body().string();
                httpListener.onLoaded(responseStringJson);

                if(showDialog) alertDialog.dismiss();

            }
        });

    }
}
