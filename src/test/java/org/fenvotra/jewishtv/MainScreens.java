package org.fenvotra.jewishtv;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launching MainActivity as Start does, its tabs, and the texts they show. */
public final class MainScreens {

    public static ActivityController<MainActivity> build() {
        return Robolectric.buildActivity(MainActivity.class, Start.launchIntent());
    }

    public static MainActivity launch() {
        return build().setup().get();
    }

    /** Selects tab index, lets the pager settle and returns its fragment's view. */
    public static View tab(MainActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    public static List<String> texts(View view) {
        return Start.texts(view);
    }

    /** Waits until view shows all of expected. */
    public static List<String> waitFor(View view, String... expected) throws InterruptedException {
        idleUntil(() -> texts(view).containsAll(Arrays.asList(expected)));
        return texts(view);
    }
}
