/*
 * Robolectric tests of the launcher against the API server held by the TestHost.Api rule. The
 * first test checks the login at start, the notification channel and permission request, the tab
 * titles, the theme colours, and that search opens and then closes with the slide animations. The
 * second stops the server before the start, so that the connection-error alert appears, and shows
 * that its retry button keeps trying until a new server answers.
 */
package org.fenvotra.jewishtv;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.fenvotra.jewishtv.activities.SearchActivity;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The server held by this rule is the one the second test stops and replaces.
     */
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    /**
     * Null until a login succeeds, which makes it the signal the tests wait on.
     */
    private static String token() {
        return Defaults.prefs.getString(Defaults.AUTH_KEY, null);
    }

    @Test
    public void startShowsTabsLogsInAndOpensSearch() throws Exception {
        // Created only: the tabs' fragments are not added yet, so the token comes from the start's login.
        ActivityController<MainActivity> controller = MainScreens.build().create();
        MainActivity activity = controller.get();
        // Waits for the background login to store its token.
        idleUntil(() -> token() != null);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("JewishTVChannel"));
        // The POST_NOTIFICATIONS permission must already have been requested by the end of create.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // The tabs exist only after these steps, so the title checks come after them.
        controller.start().resume().visible();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(List.of("Home", "Channels", "Upcoming", "My List", "About"), titles);
        // R.java's pinned ids reach AppTheme's colours.
        TypedArray theme = activity.obtainStyledAttributes(R.styleable.GlobalAttrDeclare);
        // The accent must come through the styleable as exactly 0xFFFF8F00, an opaque ARGB value.
        assertEquals(0xFFFF8F00, theme.getColor(R.styleable.GlobalAttrDeclare_colorAccent, 0));
        assertEquals(activity.getColor(R.color.textColor), theme.getColor(R.styleable.GlobalAttrDeclare_textColor, 0));

        // The search item exists only once the options menu is built, so the test waits for it.
        idleUntil(() -> activity.findViewById(R.id.action_search) != null);
        activity.findViewById(R.id.action_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        SearchActivity searchActivity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        // android.R.id.home is Up. Pressing it must finish search and set slide_in_left and
        // slide_out_right as its pending transition.
        assertTrue(shadowOf(searchActivity).clickMenuItem(android.R.id.home));
        assertTrue(searchActivity.isFinishing());
        assertEquals(R.anim.slide_in_left, shadowOf(searchActivity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(searchActivity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void loginErrorAlertRetriesUntilTheServerAnswers() throws Exception {
        // Stopping the server before create makes the start's first login fail.
        api.stub.stop();
        MainScreens.build().create();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Error", shadowOf(first).getTitle());

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the server still down, the retry fails again and a new alert replaces the first.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // A failed login must store no token.
        assertNull(token());

        api.stub = TestHost.startStub();
        // This retry now reaches a running server, so the login stores a token.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> token() != null);
    }
}
