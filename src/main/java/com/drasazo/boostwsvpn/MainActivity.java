package com.drasazo.boostwsvpn;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.drasazo.boostwsvpn.Models.getDeviceOrCreateModel;
import com.drasazo.boostwsvpn.Service.CustomerProfileHandler;
import com.drasazo.boostwsvpn.Utils.ApiProviderConstants;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.Device;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.Http;
import com.drasazo.boostwsvpn.Utils.Interfaces.HttpListener;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Start screen. It fetches or creates the device config, compares the installed version with the
 * server's, and then loads the profile and opens HomeActivity or the update flow.
 */
public class MainActivity extends AppCompatActivity {
    Integer attemptProfile=0;
    boolean reqUpdate = false;
    /**
     * When true, the version comparison is skipped and the profile is loaded directly after the
     * config is saved.
     */
    boolean googlePlay = false;
    //Http request
    Http http;
    GlobalConfig globalConfig;
    TextView infoText;
    ProgressBar progressBarLoadData;
    TextView appVersion;
    Button updatePostBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        //DEFINED SYSTEM BARS
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        TracerMonitoring.setTracer(this);

        infoText = findViewById(R.id.infoText);
        progressBarLoadData = findViewById(R.id.progressBarLoadData);
        appVersion = findViewById(R.id.installAppVersion);
        updatePostBtn = findViewById(R.id.updatePostBtn);

        http = new Http(this);
        http.setShowDialog(false);
        globalConfig = new GlobalConfig(this);

    }

    @Override
    protected void onResume() {
        // This runs on every resume. It shows the progress bar and clears old error text before
        // the request goes out.
        super.onResume();
        progressBarLoadData.setVisibility(View.VISIBLE);
        infoText.setText(null);
        try {
            getConfigAndCheckVersion();
        } catch (IOException e) {
            TracerMonitoring.post(MainActivity.this, "Ошибка получения конфига сервера", e);
            // The error is reported to TracerMonitoring first and then turned into an unchecked
            // crash.
            throw new RuntimeException(e);
        }
    }

    /**
     * Функция для получения конфигурации устройства для приложения и Сравнение версии приложения с версией приложения на сервере
     * @throws IOException
     */
    private void getConfigAndCheckVersion() throws IOException {

        //Device information Compilation of a query for a data set
        String device_build_id = android.os.Build.ID;
        String device_unique_id = Device.getDeviceUniqueId(this);
        String appBrand = android.os.Build.BRAND;
        String appModel = android.os.Build.MODEL;

        //собираем данные о текущей версии приложения
        final Map<String, String> applicationVersion = Device.getApplicationVersion(getApplicationContext());

        // Checking for and loading custom data for http requests
        String postUrl = ApiProviderConstants.APP_BASE_CONFIG_API + ApiProviderConstants.API_GET_DEVICE;
        // The first run, with no saved config, uses the absolute address. Once a config has been
        // saved, a path without a host is sent instead.
        String savedConfiguration = globalConfig.getSharedConfig("appConfig");
        if(savedConfiguration!=null){
            postUrl = "/api/v1/app/get/device";
        }

        // The retry button is hidden at the start of every attempt and shown again only on
        // failure.
        updatePostBtn.setVisibility(View.GONE);

        //Get the device configuration Json object
        Map<String, String> params = new HashMap<>();
        // Brand and model are joined with no separator. For example, "samsung" and "SM-G991B"
        // become "samsungSM-G991B".
        params.put("device_name", appBrand + appModel);
        params.put("device_build_id", device_build_id);
        params.put("device_unique_id", device_unique_id);
        params.put("app_version", applicationVersion.get("packageVersionText"));
        String postData = new Gson().toJson(params);

        //Sending a request to the server to create and receive the local device configuration
        http.post(postUrl, postData, null, new HttpListener() {
            @Override
            public void onLoaded(String response) {
                // The raw response is saved before parsing. CountriesActivity and later launches
                // read it, and its presence switches postUrl to the relative path on the next
                // call.
                globalConfig.setSharedConfig("appConfig", response);

                Gson gson = new Gson();
                getDeviceOrCreateModel deviceConfig = gson.fromJson(response, getDeviceOrCreateModel.class);

                // A NullPointerException from missing fields in the response is logged and traced
                // here, and then shown with the retry button as an unavailable service.
                try
                {
                    //Save global settings
                    globalConfig.setSharedConfig("AppTrafficSpendTotal", deviceConfig.getDevice().getTrafficSpend());
                    globalConfig.setSharedConfig("installAppVersion", String.valueOf(applicationVersion.get("packageVersionText")));

                    if(googlePlay){
                        updateProfile();
                        return;
                    }

                    //Сравнение версии приложения с версией приложения на сервере
                    //versionStable
                    Integer stableAppVersion = Device.getIntVersion(deviceConfig.getSettings().getVersionStable());
                    // packageVersion must be a plain integer string, because parseInt throws on
                    // anything else.
                    Integer installAppVersion = Integer.parseInt(applicationVersion.get("packageVersion"));

                    // The update dialog appears only when the server's stable version is higher
                    // than the installed one. An equal or lower value goes straight to the
                    // profile.
                    if(stableAppVersion>installAppVersion){
                        runOnUiThread(() -> {
                            //Download the application if the current version is lower than the minimum.
                            Integer minAppVersion = Device.getIntVersion(deviceConfig.getSettings().getVersionMin());
                            Integer currentVersionApp = Device.getIntVersion(applicationVersion.get("packageVersion"));

                            // An install below the server minimum forces the update: the dialog
                            // then has no Continue button.
                            reqUpdate = minAppVersion > currentVersionApp;
                            showUpdateAlert(reqUpdate);

                        });
                    }else {
                        //получение данных профиля текущего пользователя
                        updateProfile();
                    }
                }
                catch (NullPointerException e)
                {
                    Log.e("LOG", "onLoaded: " + e.getMessage());
                    TracerMonitoring.post(MainActivity.this, "Ошибка получения версии приложения", e);
                    onLoadedFailed(e.getMessage());
                }
            }

            @Override
            public void onLoadedFailed(String response) {
                // Each tap on the retry button reruns the whole method.
                MainActivity.this.runOnUiThread(() -> showRetry("Сервис временно недоступен.", v -> {
                    try {

                        progressBarLoadData.setVisibility(View.VISIBLE);
                        infoText.setText(null);
                        getConfigAndCheckVersion();
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }));
                TracerMonitoring.post(MainActivity.this, "Сервис временно недоступен", new Throwable(response));
            }
        });
    }

    /**
     * Диалоговое окно обновления приложения
     * @param reqUpdateApp
     */
    private void showUpdateAlert(boolean reqUpdateApp) {
        // The dialog is not cancelable, so the user has to pick one of its buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("");
        alertDialog.setMessage("Обновите приложение")
                .setCancelable(false)
                .setPositiveButton("Обновить", (dialog, id) -> {
                    showUpdateActivity();
                });
        // Continue is offered only when the install is at or above the minimum version.
        if(!reqUpdateApp){
            alertDialog.setNegativeButton("Продолжить", (dialog, id) -> {
                //итого f отправить в порфил и потом отправить в хомесрагмент
                try {
                    updateProfile();
                } catch (Exception e) {
                    TracerMonitoring.post(MainActivity.this, "Ошибка получения профиля пользователя", e);
                    throw new RuntimeException(e);
                }
            });
        }
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Переход на фрагмент по обновлению приложения
     */
    private void showUpdateActivity() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, UpdateActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Переход на главного окна приложения
     */
    private void showHomeActivity() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Обновление профиля пользователя и переход на главное окно приложения
     */
    private void updateProfile(){
        Customer customer = new Customer();
        customer.updateCustomerProfile(MainActivity.this, new CustomerProfileHandler() {
            @Override
            public void onLoaded(String response) {
                showHomeActivity();
            }
            @Override
            public void onLoadedFailed(String response) {
                Log.e("LOG", "MainActivity: load profile failed");
                TracerMonitoring.post(MainActivity.this, "Ошибка получения профиля пользователя", new Throwable(response));
                // The retry button loads the profile again.
                MainActivity.this.runOnUiThread(() -> showRetry("Ошибка получения профиля пользователя", v -> {
                    progressBarLoadData.setVisibility(View.VISIBLE);
                    infoText.setText(null);
                    updatePostBtn.setVisibility(View.GONE);
                    updateProfile();
                }));
            }
        });
    }

    /**
     * Shows a failure in red with the retry button. setOnClickListener replaces the previous
     * listener, so repeated failures do not stack retry handlers.
     */
    private void showRetry(String message, View.OnClickListener retry) {
        progressBarLoadData.setVisibility(View.GONE);
        infoText.setText(message);
        infoText.setTextColor(Color.parseColor("#ea4c3e"));
        updatePostBtn.setOnClickListener(retry);
        updatePostBtn.setVisibility(View.VISIBLE);
    }
}
