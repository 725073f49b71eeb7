package org.fenvotra.jewishtv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.fenvotra.jewishtv.apistub.ApiStubServer;
import org.fenvotra.jewishtv.services.PlayerService;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share beside Start's helpers: the API stand-in on the tests' data, the host's
 * part of the start, and waiting on the main looper for the app's answers.
 */
public final class TestHost {

    /** Starts the stand-in on test-data.json, points the app at it and loads the prefs. */
    public static ApiStubServer startStub() throws IOException {
        ApiStubServer stub = ApiStubServer.start(new InputStreamReader(
                TestHost.class.getResourceAsStream("/test-data.json"), StandardCharsets.UTF_8), 0);
        System.setProperty("jewishtv.api.url", stub.baseUrl());
        Defaults.initSharedPreferences(RuntimeEnvironment.getApplication());
        return stub;
    }

    private static PlayerService playerService;

    /**
     * WorkManager as its start-up provider would set it up (on a test executor) and PlayerService's
     * binder. The previous test's service is destroyed first: media3 keeps session ids for the whole run.
     */
    public static PlayerService startHost() {
        if (playerService != null) {
            playerService.onDestroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder()
                .setExecutor(new SynchronousExecutor())
                .setDefaultProcessName(app.getPackageName())
                .build());
        return playerService = Start.bindPlayerService();
    }

    /** Runs each test against the stand-in with the host started, and stops the stand-in after it. */
    public static class Api extends ExternalResource {
        public ApiStubServer stub;
        public PlayerService service;

        @Override
        protected void before() throws IOException {
            stub = startStub();
            service = startHost();
        }

        @Override
        protected void after() {
            stub.stop();
            System.clearProperty("jewishtv.api.url");
        }
    }

    /** Idles the main looper until done holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("not done in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

}
