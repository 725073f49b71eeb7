/*
 * Shows one section per top-level article from the API, each a full-width header followed by at
 * most one row of its child videos. The grid's column count follows the screen width.
 * viewWillAppear either fetches fresh data through loadData, when BaseFragment's timer allows, or
 * rebuilds the sections from the cached articles in postLoad. The column count is shared by the
 * span lookup, the spacing decoration and each section's item cap, so a width change must update
 * all three together. Tapping a header's title or its more button opens SeriesActivity for that
 * article.
 */
package org.fenvotra.jewishtv.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.adapters.ItemViewHolder;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Defaults;
import org.fenvotra.jewishtv.utils.Utils;

public class ChannelsFragment extends BaseFragment {

    private SectionedRecyclerViewAdapter sectionAdapter;
    /**
     * Holds the last successful API result. It is null until the first load succeeds and is reused
     * while reloads are held back.
     */
    List<Article> articles;
    int numberOfColumns;
    private GridLayoutManager layoutManager;
    private ProgressBar loadingIndicator;

    /**
     * Runs only from onResume, because tabSelected below is overridden without calling the base
     * method.
     */
    synchronized void viewWillAppear() {
        super.viewWillAppear();
        if(isTimeToReload()) {
            loadData();
        } else {
            postLoad();
        }
    }

    public void tabSelected() {
        if(getActivity() != null) {
            Analytics.setScreenName(getActivity(), "channels", getActivity());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        sectionAdapter = new SectionedRecyclerViewAdapter();
        loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // The column count must exist before the layout manager is built, and setNewSpan needs
        // layoutManager to be assigned already.
        numberOfColumns = calculateMaxNumberOfColumns(calculateScreenWidth());
        layoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        setNewSpan(numberOfColumns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sectionAdapter);
        // Adds 60 px only above the first adapter item, which is the first section's header,
        // because oneOnly skips the span lookup.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(60, true));
        recyclerView.addItemDecoration(new GridSpacesItemDecoration());
        return rootView;
    }

    private void setNewSpan(final int spanCount) {
        layoutManager.setSpanCount(spanCount);
        // The lookup captures spanCount, so it is replaced whenever the column count changes.
        // Headers fill the whole row and every item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch(sectionAdapter.getSectionItemViewType(position)){
                    case SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER:
                        return spanCount; //header takes the whole row
                }

                return 1;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses the new configuration's dp width instead of reading display metrics. The refresh
        // then makes each section recount its items against the new column cap.
        numberOfColumns = calculateMaxNumberOfColumns(newConfig.screenWidthDp);
        setNewSpan(numberOfColumns);
        sectionAdapter.notifyDataSetChanged();
    }

    public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Recomputed on every call, so the field holds only the most recent value.
         */
        private int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) parent.getLayoutManager();
                int column = grid.getSpanCount();

                // These are global adapter positions, so section headers are counted too.
                int position = parent.getChildAdapterPosition(view); // item position
                int screenWidth = calculateScreenWidth();
                spacing = 15;
                // Spreads the width left over after the items across the gaps. For example, 400
                // dp, 3 columns and an ITEM_SIZE of 120 give (400 - 360) / 2 = 20, halved to 10
                // per side. A single column keeps 15.
                if(column > 1) {
                    spacing = (screenWidth - (column * Defaults.ITEM_SIZE)) / (column - 1);
                }
                int hSpacing = (int) Math.floor((double)spacing * 0.5);

                // Position 0 gets a fixed left inset and the position equal to the column count
                // gets a fixed right inset. Positions strictly between them get half the spacing
                // on each side, and later positions get no horizontal offset.
                if (position == 0) {
                    outRect.left = 15;
                }
                if (position == column) {
                    outRect.right = 15;
                }
                if (position > 0 && position < column) {
                    outRect.left = hSpacing;
                    outRect.right = hSpacing;
                }
            }
        }
    }

    /**
     * The base call stamps the load time before the request is sent.
     */
    void loadData() {
        super.loadData();
        loadingIndicator.setVisibility(View.VISIBLE);
        ApiService.sharedInstance.browse(ApiService.ROOT_ARTICLE, true, 10, new ApiService.onArticlesResponseReceived() {
            @Override
            public void onResponse(List<Article> articleList, ApiService.RequestError error, String requestID) {
                // Hides the spinner on both outcomes. An error raises an alert only while the
                // fragment is attached.
                loadingIndicator.setVisibility(View.GONE);
                if(error == null) {
                    articles = articleList;
                    postLoad();
                } else if (getActivity() != null){
                    Utils.showErrorAlert(getActivity(), error, requestID, new Utils.OnAlertClicked() {
                        @Override
                        public void onAlertClicked() {
                            // The retry re-enters loadData, which stamps a new time and shows the
                            // spinner again.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    loadData();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    void postLoad() {
        // Without cached articles, only a refresh runs. Otherwise every section is dropped first,
        // so repeated calls do not stack duplicate sections.
        if (articles != null) {
            sectionAdapter.removeAllSections();
            for (int i = 0; i < articles.size(); i++) {
                Article article = articles.get(i);
                ArticleSection articleSection = new ArticleSection(article, article.getChildVideos());
                sectionAdapter.addSection(articleSection);
            }
        }
        sectionAdapter.notifyDataSetChanged();
    }

    private class ArticleSection extends StatelessSection {
        Article sectionArticle;
        List<Article> articles;

        ArticleSection(Article sectionArticle, List<Article> articles) {
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.article_item)
                    .headerResourceId(R.layout.categories_header)
                    .build());
            this.sectionArticle = sectionArticle;
            this.articles = articles;
        }

        @Override
        public int getContentItemsTotal() {
            // Caps each section at one row. With 3 columns, a section with 7 child videos shows 3,
            // and a section with 2 shows 2.
            if (articles.size() < numberOfColumns) {
                return articles.size();
            } else {
                return numberOfColumns;
            }
        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
            // position is the index within this section, so it maps directly into the section's
            // child list.
            itemHolder.bind(articles.get(position), getActivity());
        }

        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(final RecyclerView.ViewHolder viewHolder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            headerHolder.title.setText(sectionArticle.getBestTitle());

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the section's article to SeriesActivity and then sets the slide
                    // transition, which has to come right after startActivity.
                    Intent intent = new Intent(getContext(), SeriesActivity.class);
                    intent.putExtra("article", sectionArticle);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            };
            // The title and the button share one listener, so both open the same series.
            headerHolder.btnMore.setOnClickListener(onClickListener);
            headerHolder.title.setOnClickListener(onClickListener);
        }
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final Button btnMore;

        HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            btnMore = view.findViewById(R.id.btnMore);
        }
    }
}
