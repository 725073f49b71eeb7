package org.fenvotra.jewishtv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    private static RemoteMessage message(String... keyValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) data.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(data);
    }

    @Test
    public void messageNotifiesOpeningMainActivityAndNewTokenIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).create();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(message("title", "Hello"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("title", "Hello", "message", "New video"));
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("JewishTVChannel", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New video", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        service.onMessageReceived(message("message", "Second"));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Jewish.tv", shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));

        service.onNewToken("push-token-7");
        idleUntil(() -> api.stub.registeredDevices().contains("push-token-7"));
        assertEquals("push-token-7", Defaults.prefs.getString(Defaults.DEVICE_TOKEN, null));
    }
}
