/*
 * Tests the home tab's row loading and its cache in the Defaults prefs. The first launch downloads
 * the rows, stores the next-load time at the coming midnight and enqueues the unique refresh work
 * to run a minute after that time. The second test plants a cache by hand: a fresh cache is shown
 * and left as it is, while an expired one is downloaded again and replaced. refreshDelay reads the
 * initial delay of the single enqueued refresh work.
 */
package org.fenvotra.jewishtv.fragments;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import org.fenvotra.jewishtv.MainScreens;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.services.HomeDataUpdateServiceWorker;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    private static final long HOUR = 3600000;

    private static long nextMidnight() {
        // Midnight in the system zone; it is taken before and after launch, so a run that crosses
        // midnight still matches one of them.
        return LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The initial delay of the one pending home refresh. */
    private static long refreshDelay() throws Exception {
        List<WorkInfo> pending = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST).get()
                .stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).collect(Collectors.toList());
        // The unique work name allows exactly one enqueued refresh.
        assertEquals(1, pending.size());
        return pending.get(0).getInitialDelayMillis();
    }

    private static Article article(int id, String title) {
        Article a = new Article();
        a.setId(id);
        a.setTitle(title);
        return a;
    }

    @Test
    public void homeRowsAreDownloadedCachedUntilMidnightAndRefreshScheduled() throws Exception {
        long midnight = nextMidnight();
        View home = MainScreens.tab(MainScreens.launch(), 0);
        assertEquals(List.of("Continue Watching", "1:00", "Alpha", "Recommended For You", "Beta", "Gamma"),
                MainScreens.waitFor(home, "Continue Watching", "Alpha", "Recommended For You", "Beta", "Gamma"));
        long nextLoad = Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0);
        assertTrue(nextLoad == midnight || nextLoad == nextMidnight());
        // One minute past the next load: for example, a load 5 hours away expects a delay of 5
        // hours plus 60,000 ms.
        long expectedDelay = nextLoad - System.currentTimeMillis() + 60000;
        // Allows up to a minute of drift between scheduling and this check.
        assertTrue(Math.abs(refreshDelay() - expectedDelay) < 60000);
    }

    @Test
    public void freshCacheIsShownWithoutDownloadAndExpiredCacheIsReplaced() throws Exception {
        // Gson with the Joda converters, so the Articles serialize in the form the app reads back.
        Gson gson = Converters.registerDateTime(new GsonBuilder()).create();
        // Categories and Headers line up by index: "Continue Watching" holds Old and "Saved Row"
        // holds Kept.
        String cache = "{\"Categories\":" + gson.toJson(List.of(List.of(article(99, "Old")), List.of(article(98, "Kept"))))
                + ", \"Headers\":" + gson.toJson(List.of("Continue Watching", "Saved Row")) + "}";
        Defaults.modifyPref(Defaults.ROOT_DATA, cache);
        // Past any next midnight, so only the fresh-cache branch schedules a refresh this far ahead.
        Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, System.currentTimeMillis() + 30 * HOUR);

        View home = MainScreens.tab(MainScreens.launch(), 0);
        // 30 hours ahead minus the time the launch took is still more than 29 hours.
        assertTrue(refreshDelay() > 29 * HOUR);
        // The per-user row is refetched, the other cached row stays.
        List<String> texts = MainScreens.waitFor(home, "Continue Watching", "Alpha", "Saved Row", "Kept");
        // Old, from the cached per-user row, has been replaced by the downloaded Alpha.
        assertFalse(texts.contains("Old"));
        // A fresh cache is shown as it is and never written back.
        assertEquals(cache, Defaults.prefs.getString(Defaults.ROOT_DATA, null));

        // A next-load time in the past marks the cache as expired.
        Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, System.currentTimeMillis() - 1);
        View again = MainScreens.tab(MainScreens.launch(), 0);
        MainScreens.waitFor(again, "Recommended For You", "Beta", "Gamma");
        // Saved Row disappears once the downloaded rows replace the cached ones.
        idleUntil(() -> !MainScreens.texts(again).contains("Saved Row"));
        assertNotEquals(cache, Defaults.prefs.getString(Defaults.ROOT_DATA, null));
    }
}
