/*
 * Schedules two unique periodic WorkManager jobs that each run every 15 minutes:
 * CustomerProfileWorker as "customerProfile" and PostSpendTrafficWorker as "deviceSpendTraffic".
 * Because of the UPDATE policy, calling run again updates the existing unique work rather than
 * adding duplicates. Only the status of the profile job is returned as LiveData, and the traffic
 * job's status is not exposed.
 */
package com.drasazo.boostwsvpn.Service;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.drasazo.boostwsvpn.Service.Workers.CustomerProfileWorker;
import com.drasazo.boostwsvpn.Service.Workers.PostSpendTrafficWorker;

import java.util.concurrent.TimeUnit;

public class WorkersService {
    public final LiveData<WorkInfo> run(Context context) {
        PeriodicWorkRequest periodicRequest;
        PeriodicWorkRequest periodicTrafficRequest;

        WorkManager workManager = WorkManager.getInstance(context);

        // Обновление данных пользователя
        periodicRequest = new PeriodicWorkRequest.Builder(CustomerProfileWorker.class, 15, TimeUnit.MINUTES).build();
        workManager.enqueueUniquePeriodicWork("customerProfile", ExistingPeriodicWorkPolicy.UPDATE , periodicRequest);


        // Отправка потраченного трафика
        periodicTrafficRequest = new PeriodicWorkRequest.Builder(PostSpendTrafficWorker.class, 15, TimeUnit.MINUTES).build();
        workManager.enqueueUniquePeriodicWork("deviceSpendTraffic", ExistingPeriodicWorkPolicy.UPDATE , periodicTrafficRequest);


        return workManager.getWorkInfoByIdLiveData(periodicRequest.getId());
    }
}
