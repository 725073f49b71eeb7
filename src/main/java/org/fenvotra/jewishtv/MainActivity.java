/*
 * Builds the launcher's five tabs (home, channels, an "upcoming" list, My List and about) and
 * hands them with their titles to NavigatorActivity's initialize, which sets up the rest of the
 * screen.
 */
package org.fenvotra.jewishtv;

import android.os.Bundle;

import org.fenvotra.jewishtv.activities.NavigatorActivity;
import org.fenvotra.jewishtv.fragments.BaseFragment;
import org.fenvotra.jewishtv.fragments.ListFragment;

/**
 * The launcher: the tabs of the app. NavigatorActivity does the rest.
 */
public class MainActivity extends NavigatorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order here is the tab order, and it must match titles entry for entry: index 2 is
        // the "upcoming" list and index 3 is My List.
        BaseFragment[] fragments = {
                createHomeFragment(null),
                createChannelsFragment(null),
                createListFragment(ListFragment.ListMode.Other, true, true, "upcoming", null),
                createListFragment(ListFragment.ListMode.MyList, true, false, null, null),
                createAboutFragment(true, true,
                        "https://www.beacon-media.example/donate",
                        "https://www.beacon-media.example/apps",
                        "https://www.beacon-media.example/contact")
        };
        // Must keep the same count and order as fragments; MainActivityTest checks these five
        // titles in this order.
        String[] titles = {"Home", "Channels", "Upcoming", "My List", "About"};

        initialize(fragments, titles, true, null);
    }
}
