/*
 * Static pass-throughs to platform calls: a NotificationChannel constructor, a system-service
 * lookup that returns an untyped Object for the caller to cast, and the four-argument
 * startForeground that takes a foreground service type.
 */
package org.fenvotra.jewishtv.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

import org.fenvotra.jewishtv.services.HomeDataUpdateService;

public final class NotificationApiHelper {

    public static NotificationChannel createChannel(String channelID, CharSequence name, int importance){
        return new NotificationChannel(channelID, name, importance);
    }

    public static Object getService(Context context, Class managerClass){
        return context.getSystemService(managerClass);
    }

    public static void startForeground(HomeDataUpdateService service, int id, Notification notification, int serviceType){
        service.startForeground(id, notification, serviceType);
    }
}
