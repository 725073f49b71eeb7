/*
 * Checks that the app's Analytics wrapper delivers screens and events to FirebaseAnalytics under
 * Robolectric, by reading the lines the measurement library writes to the "FA" log tag. The single
 * test does several things in order: it grants network permissions, binds the measurement service
 * in-process, opens and shares a series, sets screen names and sends a search event. assertLogged
 * then polls until each expected event has been logged and compares the chosen params. logged is
 * the parser that both checks share.
 */
package org.fenvotra.jewishtv.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Utils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

// FirebaseAnalytics is a process-wide singleton that disables itself for good when first used without
// INTERNET granted: this class gets a sandbox of its own (instrumentedPackages only makes its key) and one test.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.fenvotra.jewishtv.app")
public class AnalyticsTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    // Params of each event the app logged under name so far.
    private static List<Map<String, String>> logged(String name) {
        // The prefix runs up to and including "Bundle[{", so what follows it is only the
        // comma-separated params.
        String prefix = "Logging event: origin=app,name=" + name + ",params=Bundle[{";
        return ShadowLog.getLogsForTag("FA").stream().filter(i -> i.msg.startsWith(prefix)).map(i -> {
            Map<String, String> params = new HashMap<>();
            // Cuts the prefix and the closing two characters, then splits the rest into pairs at
            // the first '=' of each, so "item_id=20, item_name=Series B}]" gives {item_id=20,
            // item_name=Series B}.
            for (String p : i.msg.substring(prefix.length(), i.msg.length() - 2).split(", ")) {
                params.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
            }
            return params;
        }).collect(Collectors.toList());
    }

    // Waits for FirebaseAnalytics' worker to log name, then checks the given key/value pairs of its params.
    private static void assertLogged(String name, String... keyValues) throws InterruptedException {
        // After 30 seconds without the event, the assert fails rather than letting the test hang.
        long deadline = System.currentTimeMillis() + 30000;
        while (logged(name).isEmpty()) {
            assertTrue("no event " + name, System.currentTimeMillis() < deadline);
            // Idling the main looper runs callbacks the library posts to the main thread while its
            // worker runs; the short sleep leaves the worker time to log.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Map<String, String> expected = new HashMap<>(), actual = new HashMap<>();
        // keyValues alternates key and value, and only the first logged event of that name is
        // compared.
        for (int i = 0; i < keyValues.length; i += 2) {
            expected.put(keyValues[i], keyValues[i + 1]);
            actual.put(keyValues[i], logged(name).get(0).get(keyValues[i]));
        }
        // Comparing whole maps reports every mismatched key at once; a key the event lacks shows
        // as null.
        assertEquals(name, expected, actual);
    }

    @Test
    public void screensAndEventsReachFirebaseAnalytics() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // Granted before the first getAnalytics call, so the singleton is created with network
        // access.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // bindService calls for this component get the real service's binder, so the library
        // reaches its service within the test process.
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                service.onBind(new Intent("com.google.android.gms.measurement.START")));
        // The library logs events only when Log.isLoggable("FA", VERBOSE) holds; without this line
        // logged() finds nothing.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        Analytics analytics = app.getAnalytics();
        assertNotNull(analytics);
        // Repeated calls return the same instance.
        assertSame(analytics, app.getAnalytics());

        Article series = new Article();
        series.setId(20);
        series.setTitle("Series B");
        Activity activity = Robolectric.buildActivity(SeriesActivity.class,
                new Intent(app, SeriesActivity.class).putExtra("article", series)).setup().get();
        Utils.share(series, activity);
        // The same screen name twice with different classes; only the first should produce a
        // screen_view.
        analytics.setScreenName("lists", activity, "ListsA");
        analytics.setScreenName("lists", activity, "ListsB");
        analytics.setScreenName("quiet");
        HashMap<Integer, String> dimensions = new HashMap<>();
        dimensions.put(Analytics.SEARCH_TERM, "Big Term");
        HashMap<Integer, Long> metrics = new HashMap<>();
        metrics.put(Analytics.NUM_ROWS, 3L);
        analytics.sendEvent("Search Done", "Hello World", 9L, dimensions, metrics);

        // Labels are lowercased ("Series B" to "series b"), and the screen comes from the series
        // activity.
        assertLogged("view_item_list", "screen", "series", "label", "series b", "item_id", "20", "item_name", "Series B");
        assertLogged("share", "screen", "series", "label", "series b", "item_id", "20", "item_name", "Series B");
        // Event names become snake case ("Search Done" to "search_done"); the dimension and the
        // metric appear as search_term and num_rows.
        assertLogged("search_done", "screen", "quiet", "label", "hello world", "value", "9",
                "search_term", "Big Term", "num_rows", "3");
        // A repeated screen name logs one screen_view. (FirebaseAnalytics drops SeriesActivity's own: it comes before onResume.)
        List<Map<String, String>> lists = logged("screen_view(_vs)").stream()
                .filter(p -> "lists".equals(p.get("ga_screen(_sn)"))).collect(Collectors.toList());
        assertEquals(1, lists.size());
        // The class of the first of the two "lists" calls is the one kept.
        assertEquals("ListsA", lists.get(0).get("ga_screen_class(_sc)"));
    }
}
