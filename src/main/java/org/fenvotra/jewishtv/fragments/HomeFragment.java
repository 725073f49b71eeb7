/*
 * Shows the home screen as a vertical list of titled sections, each holding a horizontal row of
 * articles. Content comes from a JSON snapshot cached in preferences under ROOT_DATA. loadData
 * shows that snapshot through loadStoredData, and when nothing is cached or the
 * ROOT_DATA_NEXT_LOAD time has passed, it fetches categories and headers from ApiService, writes
 * them back to the cache and reloads from it on the main thread. The "Continue Watching" and
 * "Recommended For You" sections are then replaced in place by separate requests. A uniquely named
 * WorkManager job is rescheduled on every path through loadData, and postLoad pushes the shared
 * lists into HomeAdapter.
 */
package org.fenvotra.jewishtv.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fatboyindustrial.gsonjodatime.Converters;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.adapters.ArticlesAdapter;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.services.HomeDataUpdateServiceWorker;
import org.fenvotra.jewishtv.utils.Defaults;
import org.joda.time.DateTime;

public class HomeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProgressBar loadingIndicator;
    /**
     * Parallel to articleHeaders: entry i of each list belongs to the same section. The
     * section-refresh methods replace entries by header index, so both lists must keep the same
     * order.
     */
    private List<List<Article>> articleCategories;
    private List<String> articleHeaders;
    private HomeAdapter homeAdapter;

    /**
     * A static flag that viewWillAppear reads and clears. When it is set, the two per-user
     * sections are re-requested on the next appearance even if the cached data is not reloaded.
     */
    public static boolean FORCE_RELOAD = false;

    @Override
    synchronized void viewWillAppear() {
        super.viewWillAppear();

        if (FORCE_RELOAD) {
            FORCE_RELOAD = false;

            loadContinueWatching();
            loadRecommended();
        }

        // A null articleHeaders means nothing has been loaded yet, so loading happens whatever
        // isTimeToReload says.
        if (isTimeToReload() || articleHeaders == null) {
            loadData();
        } else {
            postLoad();
        }
    }

    @Override
    public void tabSelected() {
        if (getActivity() != null) {
            Analytics.setScreenName(getActivity(), "home", getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        recyclerView = view.findViewById(R.id.recyclerview);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(60, true));

        return view;
    }

    /**
     * Returns true only when ROOT_DATA holds a string. It parses that string as an object with
     * "Categories" and "Headers" arrays, repoints the adapter, sets lastLoaded, refreshes the list
     * and then re-requests the two per-user sections. When nothing is cached it returns false and
     * leaves all state untouched.
     */
    boolean loadStoredData() {
        super.loadData();
        loadingIndicator.setVisibility(View.VISIBLE);

        // Registering the Joda DateTime converters lets Article dates read back in the same form
        // loadData wrote them.
        Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

        if (Defaults.prefs.getString(Defaults.ROOT_DATA, null) != null) {
            JsonElement element = gson.fromJson(Defaults.prefs.getString(Defaults.ROOT_DATA, ""), JsonElement.class);
            Type categoriesType = new TypeToken<List<List<Article>>>() {
            }.getType();
            Type headersType = new TypeToken<List<String>>() {
            }.getType();

            Log.d("HomeFragment", Defaults.prefs.getString(Defaults.ROOT_DATA, ""));

            this.articleCategories = gson.fromJson(element.getAsJsonObject().getAsJsonArray("Categories"), categoriesType);
            this.articleHeaders = gson.fromJson(element.getAsJsonObject().getAsJsonArray("Headers"), headersType);

            // The adapter holds its own references. Without this repointing it would keep showing
            // the previous lists.
            if (homeAdapter != null) {
                homeAdapter.articleCategories = this.articleCategories;
                homeAdapter.articleHeaders = this.articleHeaders;
            }

            // Formatting now plus 24 hours as yyyy-MM-dd and parsing it back drops the time of
            // day. For example, at 15:30 the result is 00:00 at the start of the next local day.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date newDate = new Date(new Date().getTime() + (1000 * 60 * 60 * 24));
            String nextDay = dateformat.format(newDate);
            try {
                lastLoaded = new DateTime(dateformat.parse(nextDay));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            postLoad();
            loadingIndicator.setVisibility(View.GONE);

            if (getActivity() != null) {
                // The section requests are posted to the UI thread because their callbacks update
                // the adapter and call postLoad.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadContinueWatching();
                        loadRecommended();
                    }
                });
            }

            return true;
        }

        return false;
    }

    /**
     * Cached data is shown first so the screen fills at once, and only then is a fetch considered.
     * A missing expiry defaults to Long.MAX_VALUE, so it never counts as expired; only a missing
     * cache or a passed expiry starts a download.
     */
    @Override
    void loadData() {
        super.loadData();
        loadingIndicator.setVisibility(View.VISIBLE);

        boolean successfullyLoadedStorage = loadStoredData();

        long timeMs = Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, Long.MAX_VALUE);
        Date now = new Date();

        if (!successfullyLoadedStorage || now.getTime() > timeMs) {
            if (getActivity() != null) {
                // The event label records whether this is the first download or a refresh of stale
                // data.
                Analytics.sendEvent(getActivity(), "home_packager_download", successfullyLoadedStorage ? "expired" : "initial");
            }

            // Clearing lastLoaded marks the content as not yet refreshed while the request is in
            // flight. A successful response sets it again through loadStoredData.
            lastLoaded = null;

            ApiService.sharedInstance.loadRoot(20, new ApiService.onRootResponseReceived() {
                @Override
                public void onResponse(List<List<Article>> categories, List<String> headers, ApiService.RequestError error, String nextUpdate) {
                    if (error == null) {
                        Gson gson = Converters.registerDateTime(new GsonBuilder()).create();

                        // The cache string is built by hand in exactly the shape loadStoredData
                        // reads back: an object with "Categories" and "Headers" arrays.
                        String data = "{\"Categories\":" + gson.toJson(categories) + ", \"Headers\":" + gson.toJson(headers) + "}";

                        Defaults.modifyPref(Defaults.ROOT_DATA, data);

                        // The expiry uses the same start-of-next-day rounding as loadStoredData
                        // and is stored as epoch milliseconds.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Date newDate = new Date(new Date().getTime() + (1000 * 60 * 60 * 24));
                        String nextDay = dateformat.format(newDate);
                        try {
                            DateTime date = new DateTime(dateformat.parse(nextDay));
                            Defaults.modifyPref(Defaults.ROOT_DATA_NEXT_LOAD, date.toDate().getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The delay is expiry minus now plus 60 000 ms, so the worker runs one
                        // minute after the cache expires. For example, a fetch at 22:00 gives an
                        // expiry at midnight and a delay of 2 h 1 min. REPLACE drops any pending
                        // job with the same name.
                        WorkManager.getInstance().enqueueUniqueWork(
                                HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST,
                                ExistingWorkPolicy.REPLACE,
                                new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class)
                                        .setInitialDelay(Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0) - new Date().getTime() + (1000 * 60), TimeUnit.MILLISECONDS)
                                        .build());

                        // The reload is posted to the main looper because it touches views and the
                        // adapter. Reading back from preferences means the screen shows exactly
                        // what was cached.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadStoredData();
                            }
                        });
                    } else {
                        // On an error nothing is cached or redrawn. A retry is scheduled two
                        // minutes later and replaces any pending job.
                        WorkManager.getInstance().enqueueUniqueWork(
                                HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST,
                                ExistingWorkPolicy.REPLACE,
                                new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class)
                                        .setInitialDelay(2, TimeUnit.MINUTES)
                                        .build());
                    }
                }
            }, 120);
        } else {
            // Stored data is still fresh; schedule a background refresh shortly after it expires
            WorkManager.getInstance().enqueueUniqueWork(
                    HomeDataUpdateServiceWorker.HOME_DATA_UPDATE_WORK_REQUEST,
                    ExistingWorkPolicy.REPLACE,
                    new OneTimeWorkRequest.Builder(HomeDataUpdateServiceWorker.class)
                            .setInitialDelay(Defaults.prefs.getLong(Defaults.ROOT_DATA_NEXT_LOAD, 0) - new Date().getTime() + (1000 * 60), TimeUnit.MILLISECONDS)
                            .build());
        }
    }

    /**
     * Does nothing unless headers are loaded and contain the exact title "Continue Watching". On
     * success it overwrites that section's list by position and redraws. Errors are ignored, so
     * the cached section stays. The index is computed before the request and is used unchanged
     * when the response arrives.
     */
    public void loadContinueWatching() {
        final int indexOfContinueWatching;

        if (articleHeaders != null) {
            indexOfContinueWatching = articleHeaders.indexOf("Continue Watching");
        } else {
            indexOfContinueWatching = -1;
        }

        if (indexOfContinueWatching == -1) {
            return;
        }

        ApiService.sharedInstance.continueWatching(18, new ApiService.onArticlesResponseReceived() {
            @Override
            public void onResponse(List<Article> articles, ApiService.RequestError error, String message) {
                if (error == null) {
                    articleCategories.set(indexOfContinueWatching, articles);

                    if (homeAdapter != null) {
                        homeAdapter.articleCategories = articleCategories;
                        homeAdapter.articleHeaders = articleHeaders;
                    }

                    postLoad();
                }
            }
        });
    }

    /**
     * Follows the same pattern as loadContinueWatching for the section titled exactly "Recommended
     * For You". The entry is replaced by position only on success, and any error leaves the cached
     * row in place.
     */
    public void loadRecommended() {
        final int indexOfRecommended;

        if (articleHeaders != null) {
            indexOfRecommended = articleHeaders.indexOf("Recommended For You");
        } else {
            indexOfRecommended = -1;
        }

        if (indexOfRecommended == -1) {
            return;
        }

        ApiService.sharedInstance.recommended(18, new ApiService.onArticlesResponseReceived() {
            @Override
            public void onResponse(List<Article> articles, ApiService.RequestError error, String message) {
                if (error == null) {
                    articleCategories.set(indexOfRecommended, articles);

                    if (homeAdapter != null) {
                        homeAdapter.articleCategories = articleCategories;
                        homeAdapter.articleHeaders = articleHeaders;
                    }

                    postLoad();
                }
            }
        });
    }

    /**
     * Creates the adapter on first use from the current lists, and attaches it only if the
     * RecyclerView has none. Later calls therefore only trigger notifyDataSetChanged, which
     * rebinds every section.
     */
    void postLoad() {
        if (homeAdapter == null) {
            homeAdapter = new HomeAdapter(articleCategories, articleHeaders);
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(homeAdapter);
        }

        homeAdapter.notifyDataSetChanged();
    }

    /**
     * Position i shows articleHeaders[i] as the title and articleCategories[i] as a horizontal
     * row. The fragment replaces both list references directly whenever new data arrives.
     */
    private class HomeAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        private List<List<Article>> articleCategories;
        private List<String> articleHeaders;

        public HomeAdapter(List<List<Article>> articleCategories, List<String> articleHeaders) {
            this.articleCategories = articleCategories;
            this.articleHeaders = articleHeaders;
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_section, parent, false);

            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.header.setText(this.articleHeaders.get(position));
            // The title is hidden when the section's list is null or empty, so a section with no
            // articles shows no heading.
            holder.header.setVisibility(this.articleCategories.get(position) != null && this.articleCategories.get(position).size() > 0 ? View.VISIBLE : View.GONE);

            // Each bind builds a fresh horizontal layout manager and ArticlesAdapter, because a
            // recycled holder may have shown a different section before.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext(), RecyclerView.HORIZONTAL, false);
            holder.recycler.setLayoutManager(linearLayoutManager);

            ArticlesAdapter adapter = new ArticlesAdapter(getActivity(), this.articleCategories.get(position));
            holder.recycler.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            // The count comes from the headers alone. articleCategories must have at least as many
            // entries, since onBindViewHolder indexes it by the same position.
            return articleHeaders == null ? 0 : articleHeaders.size();
        }

    }

    /**
     * Holds the title view and the nested horizontal RecyclerView found in the home_section
     * layout. HomeAdapter fills both on every bind.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final TextView header;
        private final RecyclerView recycler;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.header = itemView.findViewById(R.id.category_title);
            this.recycler = itemView.findViewById(R.id.category_recyclerview);
        }

    }

}
