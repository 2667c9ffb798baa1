/*
 * WorkManager job that sends the stored traffic spending to the server through
 * SpendingTrafficDeviceService, and skips the call when nothing is stored.
 */
package com.drasazo.boostwsvpn.Service.Workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drasazo.boostwsvpn.Service.SpendingTrafficDeviceService;
import com.drasazo.boostwsvpn.Utils.GlobalConfig;

public class PostSpendTrafficWorker extends Worker {

    GlobalConfig globalConfig;
    Context contextRun;

    public PostSpendTrafficWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.contextRun = context;
        this.globalConfig = new GlobalConfig(getApplicationContext());
    }

    @NonNull
    @Override
    public Worker.Result doWork() {

        try {

            // With no value under APP_TRAFFIC_SPEND there is nothing to report, and the job still
            // ends in success.
            if(globalConfig.getSharedConfig(GlobalConfig.APP_TRAFFIC_SPEND) != null) {

                new SpendingTrafficDeviceService(contextRun).postApiSpendingTraffic(0);

            }

        } catch (Exception e) {

            // Failure comes only from an exception thrown while reading the setting or starting
            // the post.
            return Result.failure();

        }

        return Result.success();

    }
}
