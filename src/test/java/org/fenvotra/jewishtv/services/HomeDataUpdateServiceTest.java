/*
 * Tests the scheduled home refresh from end to end. The unique work is enqueued, its delay is met
 * through WorkManager's test driver, and the worker starts HomeDataUpdateService. The test then
 * runs that service by hand: it refetches the home data or leaves it, and enqueues the next work.
 * Each test then checks the Defaults prefs and the delay of the new pending work. tearDown closes
 * the test work database between tests.
 */
package org.fenvotra.jewishtv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.concurrent.TimeUnit;

import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.utils.Defaults;
import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class HomeDataUpdateServiceTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    private static final String WORK = HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST;
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Closes WorkManager's test database, so the next test does not share this test's work
        // state.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    /**
     * Returns the first ENQUEUED work under the unique name, or null if none is pending.
     */
    private static WorkInfo pending() throws Exception {
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosForUniqueWork(WORK).get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) return info;
        }
        return null;
    }

    // Schedules the work as the home tab does, lets its delay pass, runs the service it starts and
    // waits for the service to reschedule the work; returns the service's shadow.
    private ShadowService runScheduledUpdate() throws Exception {
        // The hour is never waited out: setInitialDelayMet below marks it as passed.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class)
                .setInitialDelay(1, TimeUnit.HOURS).build();
        // REPLACE drops any work still pending under the name, so only this request runs.
        WorkManager.getInstance().enqueueUniqueWork(WORK, ExistingWorkPolicy.REPLACE, request);
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(request.getId());
        // The test driver runs the work as soon as its delay is met, so it has already succeeded
        // here.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance().getWorkInfoById(request.getId()).get().getState());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HomeDataUpdateService.class.getName(), started.getComponent().getClassName());
        ServiceController<HomeDataUpdateService> service = Robolectric.buildService(HomeDataUpdateService.class, started).create();
        // After create alone, the service has already posted a foreground notification.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Flags 0 and start id 1 deliver the worker's intent to the service.
        service.startCommand(0, 1);
        // onHandleIntent must have returned: a work it enqueues is still being scheduled when it shows as pending.
        idleUntil(() -> { try { return shadowOf(service.get()).isStoppedBySelf() && pending() != null && !pending().getId().equals(request.getId()); } catch (Exception e) { throw new RuntimeException(e); } });
        return shadowOf(service.get());
    }

    private static void assertDelay(long expectedMillis) throws Exception {
        long delay = pending().getInitialDelayMillis();
        // Allows 10 seconds between the service's scheduling and this check.
        assertTrue("delay " + delay + " vs " + expectedMillis, Math.abs(delay - expectedMillis) < 10000);
    }

    @Test
    public void staleDataIsRefetchedCachedAndRescheduled() throws Exception {
        Defaults.modifyPref(Defaults.ROOT_DATA, "{\"Categories\":[],\"Headers\":[]}");
        // A next-load time in the past marks the cached data as stale.
        Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, System.currentTimeMillis() - 1000);
        ShadowService service = runScheduledUpdate();
        JSONObject cached = new JSONObject(Defaults.prefs.getString(Defaults.ROOT_DATA, null));
        assertEquals("Recommended For You", cached.getJSONArray("Headers").getString(1));
        // The refetched data replaced the empty cache: the second header and the second item of
        // the second row come from the download.
        assertEquals(21, cached.getJSONArray("Categories").getJSONArray(1).getJSONObject(1).getInt("id"));
        long next = Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0);
        // The new next-load time falls at the start of a day in the default zone, less than 25
        // hours ahead.
        assertEquals(new DateTime(next).withTimeAtStartOfDay().getMillis(), next);
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 25 * 3600000);
        // The next work is set for one minute after the next-load time.
        assertDelay(next - System.currentTimeMillis() + 60000);
        idleUntil(service::isForegroundStopped);
    }

    @Test
    public void freshDataOnlyReschedulesAndFailedLoadRetriesInTwoMinutes() throws Exception {
        // Three hours ahead, so the cache counts as fresh.
        long next = System.currentTimeMillis() + 3 * 3600000;
        Defaults.modifyPref(Defaults.ROOT_DATA, "cached");
        Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, next);
        runScheduledUpdate();
        // Fresh data is neither fetched nor rewritten.
        assertEquals("cached", Defaults.prefs.getString(Defaults.ROOT_DATA, null));
        assertDelay(next - System.currentTimeMillis() + 60000);

        // Nothing cached loads whatever the next-load time says; a failed load keeps the prefs.
        Defaults.prefs.edit().remove(Defaults.ROOT_DATA).apply();
        // Stopping the API stub makes the service's fetch fail.
        api.stub.stop();
        runScheduledUpdate();
        assertNull(Defaults.prefs.getString(Defaults.ROOT_DATA, null));
        // A failed load leaves the next-load time as it was.
        assertEquals(next, Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0));
        // After a failure the work is retried in two minutes (120,000 ms) instead of at the
        // next-load time.
        assertDelay(120000);
    }
}
