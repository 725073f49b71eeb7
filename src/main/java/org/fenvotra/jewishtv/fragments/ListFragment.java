/*
 * Shows a vertical list of articles in one of four modes set by the "mode" argument: live search,
 * the saved my-list category, articles related to one article id, or a custom URL. onCreateView
 * reads the arguments and inflates the layout, and viewWillAppear chooses between loadData and
 * postLoad. Each request callback stores its results in the shared articles field, which the inner
 * adapter reads. A row tap goes to an assigned callback or opens a video or series screen. Each
 * row's menu button opens a popup that shares the article or adds it to or removes it from the
 * list, reloading afterwards.
 */
package org.fenvotra.jewishtv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.fenvotra.jewishtv.GlideApp;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.activities.VideoViewActivity;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Utils;

/**
 * The fragment is its own popup item listener: contextMenuClicked registers this instance, and
 * onMenuItemClick routes the click by item id.
 */
public class ListFragment extends BaseFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Static, so one value is shared by all instances and can be set from outside the fragment; it
     * stays set until a MyList fragment appears.
     */
    public static boolean FORCE_RELOAD_MYLIST = false;

    /**
     * The values serve as popup menu item ids: contextMenuClicked adds items with them and
     * onMenuItemClick compares the clicked id against them.
     */
    private enum ContextMenuItem {
        Share(0),
        RemoveFromMyList(1),
        AddToMyList(2);

        private final int value;
        private ContextMenuItem(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * Read from the "mode" argument in onCreateView; it picks the layout, the request made in
     * loadData, the analytics screen name and the popup choices.
     */
    public enum ListMode {
        Search,
        MyList,
        Related,
        Other
    }

    private boolean allowSharing;
    private boolean allowAddingToMyList;
    private ListMode mode;
    private boolean showContextMenu;

    /**
     * Shared by the search callback, the loadData callbacks and the adapter; null means there is
     * nothing to show, and getItemCount then reports 0.
     */
    private List<Article> articles;
    private ProgressBar loadingIndicator;
    private TextView noResultsFound;
    private TextView noResultsSaved;
    private RecyclerView recyclerView;
    private ArticleListAdapter articleListAdapter;
    private SearchView searchView;
    /**
     * Trimmed text of the last query sent, compared case-insensitively so that a repeated query
     * sends no new request.
     */
    private String lastSearch = "";
    private String myListCategory;
    private String customURL;
    private String customApiParameter;
    /**
     * Comes from the "articleID" argument and is -1 when that argument is absent; only a positive
     * value leads to a related request.
     */
    private int relatedArticleID;
    private OnArticleClicked callback;
    /**
     * The article whose menu button was tapped last; share, removeFromMyList and addToMyList all
     * act on it.
     */
    private Article menuArticle;

    /**
     * When a callback is assigned, a row tap is handed to it instead of opening a new screen.
     */
    public interface OnArticleClicked { void onArticleClicked(Article article); }
    public void assignCallback(OnArticleClicked callback) { this.callback = callback; }

    /**
     * Built in onCreateView from the mode and the text before " id=" in the fragment's toString(),
     * so log lines show which instance wrote them.
     */
    private String LOG_TAG;

    /**
     * Evaluated once in onCreateView. It is true when sharing is allowed or a my-list category
     * name is set, and a false result hides every row's menu button.
     */
    private boolean shouldShowContextMenu() {
        if (allowSharing) return true;
        if (myListCategory != null) return true;
        return false;
    }

    /**
     * A pending forced my-list reload, or the base class's reload check, leads to a fresh request.
     * Otherwise postLoad only refreshes the adapter from the articles already held.
     */
    @Override
    synchronized void viewWillAppear() {
        super.viewWillAppear();

        boolean reloadingMyList = false;

        // Clearing the flag here means only the first MyList fragment to appear after the flag is
        // set reloads because of it.
        if (FORCE_RELOAD_MYLIST && mode == ListMode.MyList) {
            FORCE_RELOAD_MYLIST = false;
            reloadingMyList = true;
        }

        if (reloadingMyList || isTimeToReload()) {
            loadData();
        }
        else {
            postLoad();
        }
    }

    /**
     * Picks the analytics screen name from the mode. Other mode reports "upcoming" when customURL
     * contains that word and "list" otherwise. Related mode reports nothing, because the empty
     * name is skipped.
     */
    @Override
    public void tabSelected() {
        Log.d(LOG_TAG, "tabSelected");
        String analyticsScreenName;
        if (mode == ListMode.Search) {
            analyticsScreenName = "search";
        }
        else if (mode == ListMode.MyList) {
            analyticsScreenName = "my_list";
        }
        else if (mode == ListMode.Related) {
            analyticsScreenName = "";
        }
        else {
            analyticsScreenName = customURL.contains("upcoming") ? "upcoming" : "list";
        }
        if (getActivity() != null && !analyticsScreenName.equals(""))
            Analytics.setScreenName(getActivity(), analyticsScreenName, getActivity());

        super.tabSelected();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The mode is read first because the log tag and the layout choice below depend on it.
        mode = (ListMode)getArguments().getSerializable("mode");
        LOG_TAG = (mode == null ? "null" : mode) + "/" + this.toString().split(" id=")[0];
        Log.d(LOG_TAG, "onCreateView");

        allowSharing = getArguments().getBoolean("allowSharing", false);
        allowAddingToMyList = getArguments().getBoolean("allowAddingToMyList", false);
        customURL = getArguments().getString("customURL");
        customApiParameter = getArguments().getString("customApiParameter");
        relatedArticleID = getArguments().getInt("articleID", -1);
        // Read before the next line because shouldShowContextMenu checks it.
        myListCategory = getResources().getString(R.string.myListCategory);
        showContextMenu = shouldShowContextMenu();

        View view;

        // Only the search layout has the no-results label, and only MyList mode looks up the
        // no-saved label. The other modes leave these fields null, and each field is used only in
        // its own mode.
        if (mode == ListMode.Search) {
            view = inflater.inflate(R.layout.fragment_search, container, false);
            noResultsFound = view.findViewById(R.id.noResultsFound);
        }
        else {
            view = inflater.inflate(R.layout.fragment_list, container, false);
            if (mode == ListMode.MyList) {
                noResultsSaved = view.findViewById(R.id.noResultsSaved);
            }
        }

        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        // The adapter starts with articles null, so it shows no rows until a load or a search
        // fills the list.
        articleListAdapter = new ArticleListAdapter();

        recyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(60, true));
        recyclerView.setAdapter(articleListAdapter);

        // The search field exists only in the search layout, so its listeners are attached only in
        // that mode.
        if (mode == ListMode.Search) {
            searchView = view.findViewById(R.id.search);
            setupSearch();
        }

        return view;
    }

    //
    // Search
    //

    void setupSearch() {
        // Focusing the query field asks the input method to show the keyboard for the view that
        // holds focus.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    showInputMethod(view.findFocus());
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A trimmed query of 2 characters or fewer empties the list and forgets the last
            // search. A longer query that matches the previous one, ignoring case, sends no new
            // request. For example, "Abc " after "abc" does nothing.
            public boolean onQueryTextChange(String searchQuery) {
                String trimmedSearchQuery = searchQuery.trim();
                if (trimmedSearchQuery.length() > 2) {
                    if (!trimmedSearchQuery.equalsIgnoreCase(lastSearch)) {
                        lastSearch = trimmedSearchQuery;
                        doSearch(trimmedSearchQuery);
                    }
                }
                else {
                    lastSearch = "";
                    articles = null;
                    articleListAdapter.notifyDataSetChanged();
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
    }

    void doSearch(final String searchQuery) {
        // The old results are cleared and the indicator is shown before the request, so stale rows
        // never remain under a pending search.
        noResultsFound.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);

        articles = null;
        articleListAdapter.notifyDataSetChanged();

        if (getActivity() != null)
            Analytics.sendEvent(getActivity(), "search", searchQuery, null, new HashMap<Integer, String>() {{ put(Analytics.SEARCH_TERM, searchQuery); }});

        ApiService.sharedInstance.search(searchQuery, customURL, getContext(), new ApiService.onSearchResponseReceived() {
            public void onResponse(List<Article> response, boolean isCancelledRequest, ApiService.RequestError requestError, String requestUrl) {
                // A cancelled request returns without touching the views or sending the results
                // event.
                if (isCancelledRequest) {
                    return;
                }

                if (requestError != null) {
                    // Tapping the alert reruns the same query on the UI thread, unless the fragment
                    // has been detached by then.
                    if (getActivity() != null) {
                        Utils.showErrorAlert(getActivity(), requestError, requestUrl, new Utils.OnAlertClicked() {
                            public void onAlertClicked() {
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        doSearch(searchQuery);
                                    }
                                });
                            }
                        });
                    }
                    // On error only the indicator is hidden; the list was already cleared before
                    // the request, so it stays empty.
                    loadingIndicator.setVisibility(View.GONE);
                }
                else {
                    // A null or empty response shows the no-results label. The adapter is notified
                    // here in either case, because postLoad skips search mode.
                    articles = response;
                    if (articles == null || articles.size() < 1) {
                        noResultsFound.setVisibility(View.VISIBLE);
                    }
                    articleListAdapter.notifyDataSetChanged();
                    loadingIndicator.setVisibility(View.GONE);
                }

                // Reports the outcome: NUM_ROWS is the result count on success and 0 on error, and
                // SUCCESS is 1 or 0. For example, 7 results give 7 and 1, while a failed request
                // gives 0 and 0.
                if (getActivity() != null)
                    Analytics.sendEvent(getActivity(), "view_search_results", searchQuery, null, new HashMap<Integer, String>() {{ put(Analytics.SEARCH_TERM, searchQuery); }},
                            new HashMap<Integer, Long>() {{ put(Analytics.NUM_ROWS, (long)(requestError == null && articles != null ? articles.size() : 0)); put(Analytics.SUCCESS, requestError == null ? 1L : 0L); }});
            }
        });
    }

    /**
     * Asks the system input method service for the keyboard; if the service is unavailable,
     * nothing happens.
     */
    void showInputMethod(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    //
    // Loading
    //

    @Override
    void loadData() {
        super.loadData();

        // Search mode shows no indicator here and matches none of the branches below, since its
        // rows come from doSearch.
        if (mode != ListMode.Search) loadingIndicator.setVisibility(View.VISIBLE);

        if (mode == ListMode.MyList) {
            noResultsSaved.setVisibility(View.GONE);

            // Requests up to 10000 articles of the my-list category. On success the no-saved label
            // shows only when the refreshed adapter has 0 rows. On error a tappable alert reruns
            // loadData on the UI thread.
            ApiService.sharedInstance.listGetArticles(myListCategory,10000, new ApiService.onListGetArticlesResponseReceived() {
                public void onResponse(List<Article> response, ApiService.RequestError requestError, String operationDescription) {
                    loadingIndicator.setVisibility(View.GONE);

                    if (requestError == null) {
                        articles = response;
                        postLoad();
                        if (mode == ListMode.MyList) {
                            noResultsSaved.setVisibility(articleListAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        if (getActivity() != null) {
                            Utils.showErrorAlert(getActivity(), requestError, new Utils.OnAlertClicked() {
                                public void onAlertClicked() {
                                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadData();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
        else if (mode == ListMode.Related) {
            // With no positive article id, no request is made and the indicator is hidden again.
            if (relatedArticleID > 0) {
                // Follows the same success and retry handling as the my-list branch, but has no
                // empty-list label.
                ApiService.sharedInstance.related(relatedArticleID, customApiParameter, new ApiService.onArticlesResponseReceived() {
                    public void onResponse(List<Article> response, ApiService.RequestError requestError, String operationDescription) {
                        loadingIndicator.setVisibility(View.GONE);

                        if (requestError == null) {
                            articles = response;
                            postLoad();
                        }
                        else {
                            if (getActivity() != null) {
                                Utils.showErrorAlert(getActivity(), requestError, new Utils.OnAlertClicked() {
                                    public void onAlertClicked() {
                                        Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                            public void run() {
                                                loadData();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });
            }
            else {
                loadingIndicator.setVisibility(View.GONE);
            }
        }
        else if (mode == ListMode.Other) {
            // Loads the list from the customURL argument, with the same success and retry
            // handling.
            ApiService.sharedInstance.articlesRequest(customURL, false, new ApiService.onArticlesResponseReceived() {
                public void onResponse(List<Article> response, ApiService.RequestError requestError, String operationDescription) {
                    loadingIndicator.setVisibility(View.GONE);

                    if (requestError == null) {
                        articles = response;
                        postLoad();
                    }
                    else {
                        if (getActivity() != null) {
                            Utils.showErrorAlert(getActivity(), requestError, new Utils.OnAlertClicked() {
                                public void onAlertClicked() {
                                    Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadData();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }

    }

    /**
     * Only refreshes the adapter from the current articles. In search mode the search callback
     * notifies the adapter itself, so this does nothing there.
     */
    void postLoad() {
        if (mode != ListMode.Search) articleListAdapter.notifyDataSetChanged();
    }

    //
    // Context menu
    //

    private void contextMenuClicked(View view) {
        // The popup is built anew on every tap from the current mode and flags, and items are
        // numbered in the order they are added. For example, with sharing allowed in MyList mode
        // it lists Share and then Remove. With sharing off and adding allowed, a container article
        // gets no items.
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.setOnMenuItemClickListener(this);
        int order = 0;
        if (allowSharing) {
            popup.getMenu().add(1, ContextMenuItem.Share.getValue(), order++, "Share");
        }
        if (mode == ListMode.MyList) {
            popup.getMenu().add(1, ContextMenuItem.RemoveFromMyList.getValue(), order++, "Remove");
        }
        else if (allowAddingToMyList && !menuArticle.isContainer()) {
            popup.getMenu().add(1, ContextMenuItem.AddToMyList.getValue(), order++, "Add to My List");
        }
        popup.show();
    }

    /**
     * Maps the clicked id back through ContextMenuItem; an unknown id returns false, so the click
     * is not consumed.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == ContextMenuItem.Share.getValue()) { share(); return true; }
        if (item.getItemId() == ContextMenuItem.RemoveFromMyList.getValue()) { removeFromMyList(); return true; }
        if (item.getItemId() == ContextMenuItem.AddToMyList.getValue()) { addToMyList(); return true; }
        return false;
    }

    void share() {
        Utils.share(menuArticle, getActivity());
    }

    /**
     * Once Utils reports the change, loadData is posted to the UI thread to refetch this
     * fragment's list for its current mode.
     */
    void removeFromMyList() {
        Utils.removeFromMyList(menuArticle, getActivity(), new Utils.OnListChanged() {
            public void onListChanged() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Follows the same pattern as removeFromMyList: the reload refetches this fragment's own list.
     */
    void addToMyList() {
        Utils.addToMyList(menuArticle, getActivity(), new Utils.OnListChanged() {
            public void onListChanged() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loadData();
                    }
                });
            }
        });
    }

    //
    // RecyclerView content
    //

    private class ItemListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds one row's views, its countdown timer and the article that timer reads; the view
         * fields are set once in the constructor and reused each time the row is rebound.
         */
        private final View rootView;
        private final ImageView screenshot;
        private final TextView title;
        private final TextView author;
        private final ImageButton menuButton;
        private final FrameLayout countdownContainer;
        private final TextView countdownTime;
        private final TextView duration;
        /**
         * Non-null only while a countdown runs; disableCountdown cancels it and sets it back to
         * null.
         */
        private Timer countdownTimer;
        private Article article;

        ItemListViewHolder(View listItemLayoutView) {
            super(listItemLayoutView);
            rootView = listItemLayoutView.findViewById(R.id.root_view);
            screenshot = listItemLayoutView.findViewById(R.id.screenshot);
            title = listItemLayoutView.findViewById(R.id.title);
            author = listItemLayoutView.findViewById(R.id.author);
            menuButton = listItemLayoutView.findViewById(R.id.menu);
            countdownContainer = listItemLayoutView.findViewById(R.id.countdownContainer);
            countdownTime = listItemLayoutView.findViewById(R.id.countdownTime);
            duration = listItemLayoutView.findViewById(R.id.numberOfChildrenOrDuration);

        }

        /**
         * Hides the duration, shows the countdown box and starts a Timer that fires at once and
         * then every 1000 ms. Each tick posts updateCountdown to the UI thread, because Timer runs
         * its tasks on its own thread. A tick does nothing once the fragment has no activity.
         */
        void enableCountdown(Article article) {
            this.article = article;
            duration.setVisibility(View.GONE);
            countdownContainer.setVisibility(View.VISIBLE);

            TimerTask task = new TimerTask() {
                public void run() {
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            updateCountdown();
                        }
                    });
                }
            };
            countdownTimer = new Timer();
            countdownTimer.schedule(task, 0, 1000);
        }

        /**
         * Leaves the timer alone when none is running. The row then shows the duration again,
         * while the countdown box keeps its space in the layout but is invisible.
         */
        void disableCountdown() {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            duration.setVisibility(View.VISIBLE);
            countdownContainer.setVisibility(View.INVISIBLE);
        }

        /**
         * Once the article reports that its start time has come, the timer is cancelled and the
         * duration returns; until then the label shows the countdown text.
         */
        void updateCountdown() {
            Article.BroadcastStartDateResult broadcastResult = article.generateBroadcastCountdown(false);
            if (broadcastResult.getTimeToStart()) {
                disableCountdown();
            }
            else {
                countdownTime.setText(broadcastResult.getCountdown());
            }
        }
    }

    /**
     * Reads the fragment's articles field directly, so every change to that field must be followed
     * by notifyDataSetChanged.
     */
    private class ArticleListAdapter extends RecyclerView.Adapter<ItemListViewHolder> {
        public ItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItemLayoutView = layoutInflater.inflate(R.layout.article_list_item, parent, false);
            return new ItemListViewHolder(listItemLayoutView);
        }

        /**
         * Each bind resets all the row state it sets, since holders are reused for other articles.
         */
        public void onBindViewHolder(final ItemListViewHolder itemHolder, int position) {
            final Article article = articles.get(position);
            // A recycled row stops the countdown of the article it showed before.
            itemHolder.disableCountdown();

            itemHolder.title.setText(article.getBestTitle());
            String author = article.hasAuthor() ? article.getBestAuthor() : "";
            if (article.hasDuration()) {
                itemHolder.duration.setVisibility(View.VISIBLE);
                itemHolder.duration.setText(article.getDuration());
            }
            else {
                itemHolder.duration.setVisibility(View.GONE);
            }
            itemHolder.author.setText(author);

            // Only broadcasts that have not started get a countdown; other rows keep the state
            // that disableCountdown and the duration check set above.
            if (article.isBroadcast() && article.broadcastStatus() == Article.BroadcastStatus.NOT_STARTED) {
                itemHolder.enableCountdown(article);
            }

            String screenshotURL = article.bestScreenshotURL();
            // Container articles get a center crop plus rounded corners of radius 30, and other
            // articles only a center crop; both fade in.
            if (article.isContainer()) {
                GlideApp.with(getContext()).load(screenshotURL).transforms(new CenterCrop(), new RoundedCorners(30)).transition(DrawableTransitionOptions.withCrossFade()).into(itemHolder.screenshot);
            }
            else {
                GlideApp.with(getContext()).load(screenshotURL).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(itemHolder.screenshot);
            }

            // A tap while the search field has focus only clears that focus; a later tap opens the
            // article.
            itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mode == ListMode.Search && searchView.isFocused()) {
                        searchView.clearFocus();
                    }
                    else {
                        // The position is read from the holder at click time rather than captured
                        // at bind time, so it matches the list as it is now.
                        final int clickedPosition = itemHolder.getAdapterPosition();

                        Article clickedArticle = articles.get(clickedPosition);

                        if (getActivity() != null) {
                            Analytics.sendEventForItem(getActivity(), "select_content", clickedArticle);
                        }

                        // An assigned callback takes over. Otherwise a non-container article opens
                        // VideoViewActivity and a container opens SeriesActivity; either way the
                        // intent carries the article and customApiParameter, and the screen slides
                        // in.
                        if (callback != null) {
                            callback.onArticleClicked(clickedArticle);
                        }
                        else {
                            Intent intent = new Intent(getContext(), !clickedArticle.isContainer() ? VideoViewActivity.class : SeriesActivity.class);
                            intent.putExtra("article", clickedArticle);
                            intent.putExtra("customApiParameter", customApiParameter);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            });

            // The menu button stores the tapped article in menuArticle before building the popup,
            // and the button is hidden when showContextMenu is false.
            if (showContextMenu) {
                itemHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (mode == ListMode.Search && searchView.isFocused()) {
                            searchView.clearFocus();
                        }
                        else {
                            final int clickedPosition = itemHolder.getAdapterPosition();
                            menuArticle = articles.get(clickedPosition);
                            contextMenuClicked(v);
                        }
                    }
                });
            }
            else {
                itemHolder.menuButton.setVisibility(View.GONE);
            }

        }

        /**
         * Reports 0 while articles is null, as before the first load or after a query of 2
         * characters or fewer.
         */
        public int getItemCount() {
            if (articles == null) return 0;
            return articles.size();
        }
    }
}
