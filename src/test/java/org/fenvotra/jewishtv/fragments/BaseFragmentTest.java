/*
 * Checks the reload throttle of SeriesFragment: a fragment that has never loaded may reload, and
 * one that has loaded may reload only once more than 600 seconds have passed. Joda's clock is
 * fixed around lastLoaded to step over that boundary.
 */
package org.fenvotra.jewishtv.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.models.Article;
import org.joda.time.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    @Test
    public void reloadIsThrottledForBanTimeAfterLoad() throws Exception {
        // A new fragment has not loaded yet, so reloading is allowed at once.
        assertTrue(new SeriesFragment().isTimeToReload());
        Article series = new Article();
        series.setId(20);
        series.setTitle("Series B");
        SeriesActivity activity = Robolectric.buildActivity(SeriesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class).putExtra("article", series)).setup().get();
        SeriesFragment fragment = (SeriesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        // lastLoaded was set by the load that ran during the activity's setup.
        long loaded = fragment.lastLoaded.getMillis();
        try {
            // Exactly 600,000 ms after the load is still throttled; 601,000 ms is allowed, so the
            // boundary lies between the two.
            DateTimeUtils.setCurrentMillisFixed(loaded + 600_000);
            assertFalse(fragment.isTimeToReload());
            DateTimeUtils.setCurrentMillisFixed(loaded + 601_000);
            assertTrue(fragment.isTimeToReload());
        } finally {
            // Restores the real clock even if an assert fails, so the fixed time cannot leak into
            // later tests.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
