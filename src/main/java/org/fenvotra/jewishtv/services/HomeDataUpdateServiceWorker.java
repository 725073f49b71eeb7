/*
 * WorkManager job that only starts HomeDataUpdateService, as a foreground service from Android O
 * onward; the service then enqueues this worker's next run.
 */
package org.fenvotra.jewishtv.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class HomeDataUpdateServiceWorker extends Worker {

    /**
     * A unique work name shared with the service, so REPLACE leaves a single pending run.
     */
    public static String HOME_DATA_UPDATE_WORK_REQUEST = "HOME_DATA_UPDATE_WORK_REQUEST";

    public HomeDataUpdateServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Intent i = new Intent(getApplicationContext(), HomeDataUpdateService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            ContextCompat.startForegroundService(getApplicationContext(), i);
        else
            getApplicationContext().startService(i);

        // Success is reported as soon as the start is requested, not when the update finishes.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
