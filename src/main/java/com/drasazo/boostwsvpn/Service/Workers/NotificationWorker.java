/*
 * WorkManager job that asks Customer.updateCustomerProfile to refresh the stored profile and only
 * logs how the callback turned out. doWork reports failure only when starting the refresh throws.
 * The outcome of the request arrives later through the handler and does not affect the job's
 * result.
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

public class NotificationWorker extends Worker {

    GlobalConfig globalConfig;
    Context contextRun;


    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.contextRun = context;
        this.globalConfig = new GlobalConfig(getApplicationContext());
    }

    @NonNull
    @Override
    public Worker.Result doWork() {

        try {

            new Customer().updateCustomerProfile(this.contextRun, new CustomerProfileHandler() {

                @Override
                public void onLoaded(String customer) {

                    Log.i("LOG", "NotificationWorker: load profile success");

                }
                @Override
                public void onLoadedFailed(String error) {

                    // The error text passed in is not logged, only a fixed message.
                    Log.e("LOG", "NotificationWorker: load profile failed");

                }
            });

        } catch (Exception e) {

            return Result.failure();

        }

        return Result.success();

    }
}
