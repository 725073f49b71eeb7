/*
 * Handles Firebase Cloud Messaging traffic. Each incoming data payload becomes a notification that
 * opens MainActivity, and each refreshed device token is passed to ApiService on the main thread.
 * The title defaults to the app name and is replaced by the payload's title when one is present;
 * the message fills both the collapsed and the expanded text. The notification is posted only
 * while POST_NOTIFICATIONS is granted, and any exception raised while building or posting it is
 * logged rather than thrown.
 */
package org.fenvotra.jewishtv.services;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.api.ApiService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The channel id used for every notification this service posts.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "JewishTVChannel";
    private static final String LOG_TAG = "MyFCMService";
    /**
     * The id is fixed, so each new message replaces the previous notification instead of stacking
     * below it.
     */
    private static final int NOTIFICATION_ID = 1;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read; any notification part of the message is not used here.
        Map<String, String> data = remoteMessage.getData();

        sendNotification(data);
    }

    /**
     * Called when the messaging token is refreshed; registers the new token with the API.
     */
    @Override
    public void onNewToken(final String deviceToken) {

        Log.d(LOG_TAG, "Refreshed token: " + deviceToken);

        // onNewToken is called on a background thread, so the registration call is posted to the
        // main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                ApiService.sharedInstance.deviceRegistration(deviceToken);
            }
        };
        mainHandler.post(myRunnable);

    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(Map<String, String> data) {

        try {

            if (null != data) {

                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

                // On API 31 and later the PendingIntent is also marked mutable.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    flags |= PendingIntent.FLAG_MUTABLE;

                Intent homeIntent = new Intent(this, MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse the same
                // PendingIntent.
                PendingIntent contentIntent = PendingIntent.getActivity(this,  0, homeIntent, flags);


                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(getResources().getString(R.string.app_name));

                // The icon colour comes from the theme; if the attribute is missing it stays 0 and
                // the builder's default colour is kept.
                TypedArray ta = getApplicationContext().getTheme().
                        obtainStyledAttributes(null, R.styleable.iconStyleable, 0, 0);
                int iconColorID = 0;
                if (ta.hasValue(R.styleable.iconStyleable_iconColor)) {
                    iconColorID = ta.getColor(R.styleable.iconStyleable_iconColor, 0);
                }
                ta.recycle();

                if (iconColorID != 0)
                    builder.setColor(iconColorID);

                // A title key that maps to null keeps the app-name title.
                if (data.containsKey("title") && data.get("title") != null)
                    builder.setContentTitle(data.get("title"));

                if (data.containsKey("message") && data.get("message") != null) {
                    builder.setContentText(data.get("message"));
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("message")));
                }
                builder.setContentIntent(contentIntent);


                builder.setAutoCancel(true);

                // Without the grant the notification is skipped and nothing is logged.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            } else {
                Log.d(LOG_TAG, "json == null");
            }

        } catch (Exception e) {
            // Keeps a malformed payload or a builder failure from escaping onMessageReceived.
            Log.e(LOG_TAG, "notification not posted", e);
        }
    }

}
