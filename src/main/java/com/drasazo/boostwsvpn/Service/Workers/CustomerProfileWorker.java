/*
 * Runs as a WorkManager job that refreshes the stored customer profile through
 * Customer.updateCustomerProfile. A successful load is logged, and a failure posts a
 * TracerMonitoring trace carrying the error text. The job's result only reflects whether starting
 * the refresh threw; the profile itself arrives later through the handler.
 */
package com.drasazo.boostwsvpn.Service.Workers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drasazo.boostwsvpn.Service.CustomerProfileHandler;
import com.drasazo.boostwsvpn.Utils.Customer;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;
import com.drasazo.boostwsvpn.Utils.TracerMonitoring;

public class CustomerProfileWorker extends Worker {

    GlobalConfig globalConfig;
    Context contextRun;

    public CustomerProfileWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.contextRun = context;
        this.globalConfig = new GlobalConfig(getApplicationContext());
    }

    @NonNull
    @Override
    public Worker.Result doWork() {

        try {

            // A new Customer is built on each run, so its attempt counter starts at zero every
            // time.
            new Customer().updateCustomerProfile(this.contextRun, new CustomerProfileHandler() {
                @Override
                public void onLoaded(String customer) {

                    Log.i("LOG", "CustomerProfileWorker: load profile success");

                }

                @Override
                public void onLoadedFailed(String error) {

                    TracerMonitoring.post(contextRun, "Воркер: Ошибка получения профиля пользователя", new Throwable(error));

                }
            });

        } catch (Exception e) {

            return Result.failure();

        }

        // Reached once the request has been handed off, so later network failures go to
        // onLoadedFailed and do not change this result.
        return Result.success();

    }
}
