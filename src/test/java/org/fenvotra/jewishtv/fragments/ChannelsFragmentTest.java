/*
 * Tests the channels tab (tab 1) and the series screen. On the channels tab each container gets a
 * row with its title, a More button and its children, and tapping the title or More starts
 * SeriesActivity with that container's Article. The second test opens SeriesActivity directly:
 * once for a container with children, and once for a container that shows the no-content message.
 */
package org.fenvotra.jewishtv.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.MainScreens;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.models.Article;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// 320dp wide: one column of 172dp items.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h800dp")
public class ChannelsFragmentTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    /**
     * Clicks the given view in a row and returns the id of the Article sent to the started
     * SeriesActivity; the assert fails if another activity was started.
     */
    private static int openedSeries(MainActivity activity, View header, int viewId) {
        header.findViewById(viewId).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), intent.getComponent().getClassName());
        return ((Article) intent.getSerializableExtra("article")).getId();
    }

    @Test
    public void channelsShowOneRowPerContainerAndOpenItsSeries() throws Exception {
        MainActivity activity = MainScreens.launch();
        View channels = MainScreens.tab(activity, 1);
        // Texts in screen order: each container's title and More, then its children, with "1:00"
        // shown beside Alpha.
        assertEquals(List.of("Series A", "More", "1:00", "Alpha", "Series B", "More", "Gamma", "Series E", "More"),
                MainScreens.waitFor(channels, "Series A", "Series B", "Series E", "Alpha", "Gamma"));

        RecyclerView list = channels.findViewById(R.id.recyclerview);
        // Tapping a title and tapping More both open a series; these expected ids are those of
        // Series B and Series A.
        assertEquals(20, openedSeries(activity, list.findViewHolderForAdapterPosition(2).itemView, R.id.title));
        assertEquals(10, openedSeries(activity, list.findViewHolderForAdapterPosition(0).itemView, R.id.btnMore));
    }

    private static View series(int id, String title) {
        Article article = new Article();
        article.setId(id);
        article.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesActivity.class).putExtra("article", article);
        // Returns the placeholder that holds the series fragment, so waitFor can search its texts.
        return Robolectric.buildActivity(SeriesActivity.class, intent).setup().get().findViewById(R.id.placeholder);
    }

    @Test
    public void seriesShowsTheContainersChildrenOrNoContent() throws Exception {
        View full = series(10, "Series A");
        List<String> texts = MainScreens.waitFor(full, "Alpha", "Beta");
        // The no-content message must not appear when the container has children.
        assertFalse(texts.contains("There is no content to display here."));

        // The container with id 40 yields no children, so only the message is shown.
        MainScreens.waitFor(series(40, "Series E"), "There is no content to display here.");
    }
}
