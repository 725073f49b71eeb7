/*
 * Gives the app's fragments shared behavior: a reload timer, a viewWillAppear hook run from
 * onResume, screen-width and column helpers, and a decoration that pads the first grid row.
 * Subclasses call loadData through super to stamp the load time, then check isTimeToReload before
 * fetching again.
 */
package org.fenvotra.jewishtv.fragments;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.fenvotra.jewishtv.utils.Defaults;
import org.joda.time.DateTime;
import org.joda.time.Duration;

public class BaseFragment extends Fragment {

    DateTime lastLoaded = null;

    synchronized void viewWillAppear() {

    }

    /**
     * Stamps the time when loading starts, not when it ends, so even a failed load postpones the
     * next automatic reload.
     */
    void loadData() {
        lastLoaded = new DateTime();
    }

    protected boolean isTimeToReload() {
        if(lastLoaded == null) {
            return true;
        }
        // Compares whole elapsed seconds, with milliseconds dropped, strictly against
        // RELOAD_BAN_TIME. If that value were 60, a gap of 60.9 s would return false and a gap of
        // 61 s would return true.
        Duration duration = new Duration(lastLoaded, new DateTime());
        long standardSeconds = duration.getStandardSeconds();
        return standardSeconds > Defaults.RELOAD_BAN_TIME;
    }

    public void onResume() {
        super.onResume();
        viewWillAppear();
    }

    public void tabSelected(){
        viewWillAppear();
    }

    protected int calculateScreenWidth() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Converts pixels to dp and floors the result. For example, 1080 px at density 2.625 gives
        // 411.4, so the method returns 411. It needs an attached activity.
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) Math.floor(dpWidth);
    }

    protected int calculateMaxNumberOfColumns(int screenWidth) {
        // Integer division drops the remainder, so a width narrower than ITEM_SIZE yields 0
        // columns.
        return screenWidth / Defaults.ITEM_SIZE;
    }

    protected class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int verticalSpaceHeight;
        private final boolean oneOnly;

        public VerticalSpaceItemDecoration(int verticalSpaceHeight, boolean oneOnly) {
            this.verticalSpaceHeight = verticalSpaceHeight;
            this.oneOnly = oneOnly;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int spanCount;
            if(oneOnly) {
                spanCount = 1;
            } else {
                // Without oneOnly, the parent must use a GridLayoutManager or this cast throws.
                GridLayoutManager layoutManager = ((GridLayoutManager) parent.getLayoutManager());
                spanCount = layoutManager.getSpanCount();
            }
            // Only items in the first row, meaning adapter positions below spanCount, get top
            // space. With oneOnly that is just position 0.
            if (parent.getChildAdapterPosition(view) < spanCount) {
                outRect.top = verticalSpaceHeight;
            }
        }

    }
}
