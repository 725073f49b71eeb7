/*
 * Tests ListFragment in three modes: upcoming (tab 2), My List (tab 3, and in a bare
 * FragmentActivity), and search inside SearchActivity. Items are put into My List through
 * ApiService.sharedInstance.listAdd, and each callback is awaited before the list loads. The
 * search test covers case and space folding, the three-character minimum and the no-results text.
 */
package org.fenvotra.jewishtv.fragments;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.MainScreens;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.activities.SearchActivity;
import org.fenvotra.jewishtv.api.ApiService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    /**
     * The exact message an empty My List shows.
     */
    private static final String NOTHING_SAVED = "Nothing saved yet. Use \"Add to My List\" on a video to keep it here.";

    @Test
    public void upcomingListShowsItsArticlesWithACountdown() throws Exception {
        View upcoming = MainScreens.tab(MainScreens.launch(), 2);
        MainScreens.waitFor(upcoming, "Live Now", "Eve");
        // The countdown ticks, so the test waits for a text from 00:50:00 to 00:59:59, that is a
        // start less than an hour away.
        idleUntil(() -> MainScreens.texts(upcoming).stream().anyMatch(t -> t.matches("00:5\\d:\\d\\d")));

        // The countdown's row, recycled for an ordinary article, shows its duration alone.
        RecyclerView rows = upcoming.findViewById(R.id.recyclerview);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        // Binding the countdown row's holder to position 1 (Alpha) checks that a recycled row
        // drops its countdown state.
        rows.getAdapter().bindViewHolder(row, 1);
        assertTrue(MainScreens.texts(row.itemView).contains("Alpha"));
        // INVISIBLE rather than GONE, so the countdown still takes up its space in the layout.
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.countdownContainer).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.numberOfChildrenOrDuration).getVisibility());
    }

    @Test
    public void myListWithoutSharingStillOffersRemove() throws Exception {
        AtomicBoolean added = new AtomicBoolean();
        // The callback runs once the add completes; idleUntil keeps the looper running until it
        // has.
        ApiService.sharedInstance.listAdd(11, "MyList", (e, d) -> added.set(true));
        idleUntil(added::get);
        Bundle args = new Bundle();
        args.putSerializable("mode", ListFragment.ListMode.MyList);
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        // Hosted by a plain FragmentActivity instead of MainActivity, the row's popup offers
        // Remove alone.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        MainScreens.waitFor(fragment.getView(), "Alpha");

        RecyclerView rows = fragment.getView().findViewById(R.id.recyclerview);
        View menuButton = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu);
        assertEquals(View.VISIBLE, menuButton.getVisibility());
        menuButton.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(1, menu.size());
        assertEquals("Remove", menu.getItem(0).getTitle().toString());
    }

    @Test
    public void myListShowsNothingSavedThenSavedArticlesAndRemovesOne() throws Exception {
        MainActivity activity = MainScreens.launch();
        View myList = MainScreens.tab(activity, 3);
        // Empty before any add, so the tab shows its message.
        MainScreens.waitFor(myList, NOTHING_SAVED);

        // One after the other, so that the list's order is Alpha, Gamma.
        for (int id : new int[]{11, 21}) {
            AtomicBoolean added = new AtomicBoolean();
            ApiService.sharedInstance.listAdd(id, "MyList", (e, d) -> added.set(true));
            idleUntil(added::get);
        }
        // With the flag set, leaving the tab and coming back makes My List load again and pick up
        // the two adds.
        ListFragment.FORCE_RELOAD_MYLIST = true;
        MainScreens.tab(activity, 4);
        MainScreens.tab(activity, 3);
        assertFalse(MainScreens.waitFor(myList, "Alpha", "Gamma").contains(NOTHING_SAVED));

        RecyclerView rows = myList.findViewById(R.id.recyclerview);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // Within MainActivity the popup offers Share before Remove.
        assertEquals(List.of("Share", "Remove"), List.of(menu.getItem(0).getTitle().toString(), menu.getItem(1).getTitle().toString()));
        // Calls the menu listener directly with Remove, the second item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(1));
        // Only the removed article goes; Gamma stays.
        idleUntil(() -> !MainScreens.texts(myList).contains("Alpha"));
        assertTrue(MainScreens.texts(myList).contains("Gamma"));
    }

    @Test
    public void searchNeedsThreeCharactersSkipsTheSameQueryAndSaysNoResults() throws Exception {
        // An explicit null customURL extra opens the search screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("customURL", (String) null);
        View screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(R.id.placeholder);
        SearchView search = screen.findViewById(R.id.search);
        RecyclerView rows = screen.findViewById(R.id.recyclerview);

        // Not submitted: the search starts as the text changes.
        search.setQuery("ann", false);
        MainScreens.waitFor(rows, "Alpha", "Beta");
        // Not sent again: a new search would clear the rows and show the indicator at once.
        search.setQuery(" ANN ", false);
        // Still two rows and no indicator, because " ANN " trims and folds to the query already
        // searched.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.loadingIndicator).getVisibility());

        search.setQuery("an", false);
        // Below three characters the rows are cleared and nothing is sent.
        assertEquals(0, rows.getAdapter().getItemCount());
        // A query shortened below three characters is forgotten: typing it again searches again.
        search.setQuery("ann", false);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        search.setQuery("zzz", false);
        // A query that matches nothing shows the no-results text with an empty list.
        MainScreens.waitFor(screen, "No results found");
        assertEquals(0, rows.getAdapter().getItemCount());
    }
}
