/*
 * Loads the children of one series article and shows them in a grid whose column count follows the
 * screen width. onCreateView keeps the article id from the arguments in a placeholder Article and
 * sets up the grid. loadData requests customURL, or the browse path for that id when no custom URL
 * is given, and builds a new ArticlesAdapter from the response; postLoad then attaches it.
 * viewWillAppear chooses between reloading and reattaching the current adapter, and
 * onConfigurationChanged updates the column count.
 */
package org.fenvotra.jewishtv.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.adapters.ArticlesAdapter;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Utils;

public class SeriesFragment extends BaseFragment {
    private Article article;
    private List<Article> articles;

    private String customApiParameter;
    private String customURL;

    private ProgressBar loadingIndicator;
    private TextView noContentDisplayed;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Replaced by a new instance on each successful load and null before the first one, so an
     * early postLoad attaches no adapter.
     */
    private ArticlesAdapter seriesAdapter;

    /**
     * Reloads when the base class's check says it is time; otherwise it only reattaches the
     * adapter from the last successful load.
     */
    @Override
    synchronized void viewWillAppear() {
        super.viewWillAppear();

        if (isTimeToReload()) {
            loadData();
        }
        else {
            postLoad();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series, container, false);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        int articleId = getArguments().getInt("articleID");
        customApiParameter = getArguments().getString("customApiParameter");
        customURL = getArguments().getString("customURL");

        // Only the id is set; it is used to build the default browse path and the error text.
        article = new Article();
        article.setId(articleId);

        recyclerView = view.findViewById(R.id.recyclerview);
        // The column count comes from the current screen width here, and from
        // newConfig.screenWidthDp when the configuration changes.
        int columns = calculateMaxNumberOfColumns(calculateScreenWidth());
        layoutManager = new GridLayoutManager(getContext(), columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(60, false));

        noContentDisplayed = view.findViewById(R.id.noContentDisplayed);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int columns = calculateMaxNumberOfColumns(newConfig.screenWidthDp);
        layoutManager.setSpanCount(columns);

        // The adapter is refreshed so the items are laid out again for the new span count; before
        // the first load it is null and skipped.
        if (seriesAdapter != null) seriesAdapter.notifyDataSetChanged();
    }

    @Override
    void loadData() {
        super.loadData();

        loadingIndicator.setVisibility(View.VISIBLE);

        noContentDisplayed.setVisibility(View.GONE);

        String defaultCall = ApiService.sharedInstance.getBrowsePath(article.getId(), false, 0);
        // A customURL argument replaces the default browse call entirely.
        String browseCall = customURL != null ? customURL : defaultCall;

        ApiService.sharedInstance.articlesRequest(browseCall, false, new ApiService.onArticlesResponseReceived() {
            public void onResponse(List<Article> response, ApiService.RequestError requestError, String operationDescription) {
                loadingIndicator.setVisibility(View.GONE);

                if (requestError == null) {
                    articles = response;
                    seriesAdapter = new ArticlesAdapter(getActivity(), articles, customApiParameter);
                    // The no-content label shows only when the new adapter has 0 items.
                    noContentDisplayed.setVisibility(seriesAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    postLoad();
                }
                else {
                    if (getActivity() != null) {
                        // The error text adds, after two line breaks, the article id followed
                        // directly by operationDescription.
                        String additionalDetails = "\n\nWhile calling browse with " + article.getId() + operationDescription;
                        Utils.showErrorAlert(getActivity(), requestError, additionalDetails, new Utils.OnAlertClicked() {
                            public void onAlertClicked() {
                                getActivity().runOnUiThread(new Runnable() {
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

    void postLoad() {
        recyclerView.setAdapter(seriesAdapter);
    }
}
