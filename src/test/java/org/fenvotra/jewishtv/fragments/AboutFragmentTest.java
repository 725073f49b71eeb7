/*
 * Drives the About tab (tab 4) of MainActivity: its version and link texts, four preference
 * switches, its link buttons and its dark mode switch. The first test flips each switch against
 * its pref in Defaults. It then checks that contact opens as a custom tab and that donate starts
 * nothing until some activity can view https links. The second test checks that the dark mode
 * switch stores the pref, sets the night mode and recreates the activity with the dark theme.
 * tearDown resets the static default night mode so that it does not carry into later tests.
 */
package org.fenvotra.jewishtv.fragments;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.MainScreens;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    @After
    public void tearDown() {
        // The default night mode is process-wide, so MODE_NIGHT_YES left from the dark test would
        // start later activities dark.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    @Test
    public void optionsWritePrefsAndAboutShowsVersionAndLinks() throws Exception {
        MainActivity activity = MainScreens.launch();
        View about = MainScreens.tab(activity, 4);
        // Drops the intents started during launch, so getNextStartedActivity below sees only the
        // buttons' intents.
        shadowOf(activity).clearNextStartedActivities();
        assertTrue(MainScreens.texts(about).containsAll(List.of("Version: 2.0.7 (240930002)", "Donate", "More Apps", "Contact Us")));

        Map<Integer, String> switches = Map.of(R.id.autoplayEnabled, Defaults.AUTOPLAY_ENABLED, R.id.autoplayNext, Defaults.AUTOPLAY_NEXT,
                R.id.continuePlayingInBackground, Defaults.CONTINUE_PLAYING_IN_BACKGROUND, R.id.forceLowQuality, Defaults.FORCE_LOW_QUALITY);
        for (Map.Entry<Integer, String> s : switches.entrySet()) {
            Switch view = about.findViewById(s.getKey());
            boolean before = view.isChecked();
            view.performClick();
            // The stored default is the old state, so a missing pref fails too: each click must
            // store the flipped value under that switch's key.
            assertEquals(s.getValue(), !before, Defaults.prefs.getBoolean(s.getValue(), before));
        }

        about.findViewById(R.id.contactUsButton).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.beacon-media.example/contact", contact.getDataString());
        // The session extra marks this as a custom tabs intent rather than a plain view.
        assertTrue(contact.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        // No app opens the link: nothing starts. With a browser installed, the link opens in it.
        about.findViewById(R.id.donateButton).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // A DEFAULT-category VIEW filter for https lets the shadow package manager resolve the
        // donate link to this activity.
        packages.addIntentFilterForActivity(browser, filter);
        about.findViewById(R.id.donateButton).performClick();
        Intent donate = shadowOf(activity).getNextStartedActivity();
        // Donate goes out as a plain VIEW intent carrying the link.
        assertEquals(Intent.ACTION_VIEW, donate.getAction());
        assertEquals("https://www.beacon-media.example/donate", donate.getDataString());
    }

    // On a night system AppCompat has no recreate of its own to do: only the switch's recreate runs.
    @Test
    @Config(qualifiers = "night")
    public void darkModeSwitchRecreatesWithTheDarkTheme() throws Exception {
        // AppCompat still counts earlier tests' activities as active and would recreate them as well.
        Field active = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // The field is private static, so reflection needs access before it can read the
        // collection.
        active.setAccessible(true);
        ((Collection<?>) active.get(null)).clear();
        // setup runs create, start and resume, so the About tab can be shown and clicked.
        ActivityController<MainActivity> controller = MainScreens.build().setup();
        MainActivity light = controller.get();
        MainScreens.tab(light, 4).findViewById(R.id.darkModeSwitch).performClick();
        assertTrue(Defaults.prefs.getBoolean(Defaults.DARK_MODE, false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // recreate swaps the controller's activity for a new instance; waiting until it differs
        // ensures the dark instance has been built.
        idleUntil(() -> controller.get() != light);
        MainActivity dark = controller.get();
        TypedValue textColor = new TypedValue();
        // resolveRefs true follows the theme attribute through to the color resource it points at.
        dark.getTheme().resolveAttribute(R.attr.textColor, textColor, true);
        assertEquals(R.color.darkTextColor, textColor.resourceId);
    }
}
