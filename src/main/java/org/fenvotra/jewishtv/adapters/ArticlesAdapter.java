/*
 * Supplies article rows to a RecyclerView, inflating one row layout per view holder and passing
 * each position's Article to ItemViewHolder.bind along with the activity, an optional click
 * callback and an optional custom API parameter. The constructor used decides which optional value
 * is set, and the other stays null; when no callback is given, the holder opens a screen itself on
 * click.
 */
package org.fenvotra.jewishtv.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.models.Article;

public class ArticlesAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private List<Article> articles;
    private Activity activity;
    private OnArticleClicked callback = null;
    private String customApiParameter = null;

    public ArticlesAdapter(Activity activity, List<Article> articles) {
        this.activity = activity;
        this.articles = articles;
        this.callback = null;
    }

    public ArticlesAdapter(Activity activity, List<Article> articles, OnArticleClicked callback) {
        this.activity = activity;
        this.articles = articles;
        this.callback = callback;
    }

    public ArticlesAdapter(Activity activity, List<Article> articles, String customApiParameter) {
        this.activity = activity;
        this.articles = articles;
        this.callback = null;
        this.customApiParameter = customApiParameter;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.article_item_root, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        holder.bind(articles.get(position), activity, callback, customApiParameter);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        if (articles == null) return 0;
        return articles.size();
    }

    /**
     * Lets the caller take over row clicks instead of the default screen navigation.
     */
    public interface OnArticleClicked {
        void onArticleClicked(Article article);
    }
}
