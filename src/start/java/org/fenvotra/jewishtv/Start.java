package org.fenvotra.jewishtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.session.MediaSessionService;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.startup.InitializationProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.fenvotra.jewishtv.apistub.ApiStubServer;
import org.fenvotra.jewishtv.services.PlayerService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the stand-in API server on a loopback port with the sample data (or the file
 * named by -Ddata=...), points the app at it and launches MainActivity under Robolectric as the
 * launcher would. It prints what each tab shows and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start {

    @Test
    public void start() throws Exception {
        ApiStubServer server = ApiStubServer.start(Paths.get(System.getProperty("data", "stubs/sample-data.json")), 0);
        System.setProperty("jewishtv.api.url", server.baseUrl());
        System.out.println("API stand-in at " + server.baseUrl());
        hostStart();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);

        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            pager.setCurrentItem(tab, false);
            settle(3000);
            System.out.println("=== Tab: " + pager.getAdapter().getPageTitle(tab));
            for (String text : texts(((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView())) {
                System.out.println("  " + text);
            }
        }
        pager.setCurrentItem(0, false);
        settle(1000);
        saveScreen(activity.getWindow().getDecorView(), Paths.get("target", "start.png"));
        controller.pause().stop().destroy();
        server.stop();
    }

    /** The intent the launcher starts MainActivity with. */
    static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
    }

    /** The part of a device's start that Robolectric leaves out: content providers and service binding. */
    static void hostStart() {
        Robolectric.setupContentProvider(InitializationProvider.class, "org.fenvotra.jewishtv.androidx-startup");
        bindPlayerService();
    }

    /** Creates PlayerService and registers its binder, so that MediaControllers connect to it. */
    static PlayerService bindPlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(MediaSessionService.SERVICE_INTERFACE));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);
        return service;
    }

    /** Runs the main looper, letting the app's background requests answer, for about millis. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void saveScreen(View root, Path file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Files.createDirectories(file.getParent());
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
