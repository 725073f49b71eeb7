/*
 * Runs as a foreground service that refreshes the cached home-screen data and schedules its own
 * next run through WorkManager. onCreate posts a minimal ongoing notification and enters the
 * foreground. onHandleIntent registers a local receiver, then loads the root data when none is
 * cached or the stored next-load time has passed, and otherwise only reschedules. A successful
 * load stores the categories and headers as JSON in shared preferences, records the next load
 * time, reschedules the worker and broadcasts ACTION_DOWNLOAD_FINISHED so the receiver can leave
 * the foreground. A failed load retries through the worker two minutes later.
 */
package org.fenvotra.jewishtv.services;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Defaults;
import org.joda.time.DateTime;

public class HomeDataUpdateService extends IntentService {
    public static final String ACTION_DOWNLOAD_FINISHED = "actionDownloadFinished";

    private static final String TAG = "HomeDataUpdateService";

    /**
     * Registered again on each onHandleIntent call; on the finished broadcast it removes itself
     * and takes the notification down.
     */
    private BroadcastReceiver downloadFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Called after download is finished
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            stopForeground(true);
        }
    };

    public HomeDataUpdateService() {
        super("HomeDataUpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels only exist from Android O, so older versions pass an empty channel
        // id.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createNotificationChannel()
                : "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.notification_icon);
        // The accent colour is read from the theme; a missing attribute or a colour of 0 leaves
        // the builder's default colour.
        TypedArray ta = getApplicationContext().getTheme().
                obtainStyledAttributes(null, R.styleable.GlobalAttrDeclare, 0, 0);
        if (ta.hasValue(R.styleable.GlobalAttrDeclare_colorAccent)) {
            int colorAccent = ta.getColor(R.styleable.GlobalAttrDeclare_colorAccent, 0);
            if (colorAccent != 0)
                builder.setColor(colorAccent);
        }
        // Minimum priority, together with the IMPORTANCE_NONE channel, keeps the required
        // foreground notification as unobtrusive as it can be.
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        Notification notification = builder.build();

        // Notification ID cannot be 0.
        final int ONGOING_NOTIFICATION_ID = 18772;

        // From Android Q the foreground start declares the data-sync service type; older versions
        // use the overload that takes no type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(ONGOING_NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Only a finished download unregisters the receiver itself; every other run ends here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadFinishedReceiver);
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel() {
        String NOTIFICATION_CHANNEL_ID = "jewishtv_home_data_update";
        String channelName = "Jewish.tv Data Update Service";
        // Calling createNotificationChannel again with the same id does not add a second channel,
        // so running this on every onCreate is fine.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
                NotificationManager.IMPORTANCE_NONE);

        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        return NOTIFICATION_CHANNEL_ID;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Registered before the load starts so the broadcast sent from the load callback is
        // caught.
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_FINISHED);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadFinishedReceiver, filter);

        final Context context = this;

        Log.d("UpdateReceiver", "started update service");
        Defaults.initSharedPreferences(context);
        // A missing next-load time defaults to Long.MAX_VALUE, so cached data with no stored time
        // is never reloaded here and only rescheduling runs.
        if (Defaults.prefs.getString(Defaults.ROOT_DATA, null) == null ||
            new Date().getTime() > Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, Long.MAX_VALUE)) {
            ApiService.sharedInstance.loadRoot(20, new ApiService.onRootResponseReceived() {
                @Override
                public void onResponse(List<List<Article>> categories, List<String> headers,
                                       ApiService.RequestError error, String response) {
                    if (error == null) {
                        {
                            Gson gson = Converters.registerDateTime(new GsonBuilder()).create();
                            // Produces {"Categories": [...], "Headers": [...]}, using a Gson with
                            // Joda DateTime adapters so article dates serialize.
                            String json = "{\"Categories\":" + gson.toJson(categories)
                                    + ", \"Headers\":" + gson.toJson(headers) + "}";
                            Defaults.modifyPref(Defaults.ROOT_DATA, json);
                        }

                        // The next load falls at local midnight starting tomorrow: now plus 24
                        // hours is formatted as a day only and parsed back, which drops the time
                        // of day; a refresh at 15:00 yields 00:00 of the next day.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String nextLoadDateString = formatter.format(new Date(new Date().getTime() + 86400000));
                        try {
                            DateTime nextLoadDate = new DateTime(formatter.parse(nextLoadDateString));
                            Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, nextLoadDate.toDate().getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The worker runs one minute after the next-load time, so a refresh at
                        // 15:00 gives a delay of 9 h 1 min. REPLACE under the unique name keeps
                        // only one pending refresh.
                        WorkManager.getInstance().enqueueUniqueWork(HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST, ExistingWorkPolicy.REPLACE,
                                new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class).setInitialDelay(
                                        Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0) - new Date().getTime() + (60 * 1000), TimeUnit.MILLISECONDS).build());

                        // Lets downloadFinishedReceiver know the load succeeded so the service
                        // leaves the foreground.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISHED));
                    } else {
                        // On error, the whole update is retried through the worker two minutes
                        // later.
                        WorkManager.getInstance().enqueueUniqueWork(HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST, ExistingWorkPolicy.REPLACE,
                                new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class).setInitialDelay(
                                        2, TimeUnit.MINUTES).build());
                    }
                }
            }, 120);
        } else {
            // The cached data is still fresh, so the worker is only scheduled for one minute past
            // the stored next-load time.
            WorkManager.getInstance().enqueueUniqueWork(HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST, ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class).setInitialDelay(
                            Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0) - new Date().getTime() + (60 * 1000), TimeUnit.MILLISECONDS).build());
        }
    }
}
