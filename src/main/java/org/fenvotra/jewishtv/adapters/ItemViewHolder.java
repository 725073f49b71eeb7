/*
 * Fills one article row and wires up its clicks. bind sets the title, works out the corner label
 * (the duration, or a video count for containers), starts a Glide load of the screenshot, and
 * installs the click and long-click listeners. The label stays transparent until the image is
 * ready and then fades in. A click first logs an analytics event, then either hands the article to
 * the callback or opens a series or video screen. A long click shows a Share / My List popup built
 * by showContextMenu, which reads the article stored by the latest bind.
 */
package org.fenvotra.jewishtv.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Locale;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.activities.SeriesActivity;
import org.fenvotra.jewishtv.activities.VideoViewActivity;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.StackTransformation;
import org.fenvotra.jewishtv.utils.Utils;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;
    private final TextView title;
    private final ImageView screenshot;
    private final TextView numberOfChildrenOrDuration;
    /**
     * Overwritten on every bind, so the listeners read the row's current article even after the
     * holder is recycled.
     */
    private Article article;
    ArticlesAdapter.OnArticleClicked callback;

    public ItemViewHolder(View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.rootView);
        title = itemView.findViewById(R.id.title);
        screenshot = itemView.findViewById(R.id.screenshot);
        // Null-checked everywhere below, because a row layout may not contain this view.
        numberOfChildrenOrDuration = itemView.findViewById(R.id.numberOfChildrenOrDuration);
    }

    /**
     * Binds with no callback and no custom parameter, so a click always opens the default screen.
     */
    public void bind(final Article article, final Activity activity) {
        bind(article, activity, null, null);
    }

    public void bind(final Article article, final Activity activity,
                     ArticlesAdapter.OnArticleClicked callback,
                     final String customApiParameter) {
        this.callback = callback;
        this.article = article;

        String screenshotUrl  = article.bestScreenshotURL();
        title.setText(article.getBestTitle());

        String duration = article.getDuration();

        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop());

        if (article.isContainer()) {
            if (numberOfChildrenOrDuration != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) numberOfChildrenOrDuration.getLayoutParams();
                // Converts 12 dp to pixels; at a display density of 2.0 this gives a 24-pixel end
                // margin.
                layoutParams.setMarginEnd((int) (12f * activity.getResources().getDisplayMetrics().density));
                numberOfChildrenOrDuration.setLayoutParams(layoutParams);
            }

            // Containers show a count instead of a duration; a missing or non-numeric count makes
            // parseInt throw NumberFormatException.
            int numberOfChildren = Integer.parseInt(article.getNumberOfChildren());
            // The comma flag groups digits for the default locale, so 1234 becomes "1,234 VIDEOS"
            // in an English locale.
            duration = String.format(Locale.getDefault(), "%,d VIDEOS", numberOfChildren);
            // Containers get the stack effect on top of the center crop; other items keep the
            // plain crop.
            transformation = new MultiTransformation<>(new CenterCrop(), new StackTransformation());

        }

        if (numberOfChildrenOrDuration != null) {
            // Hidden before each load so a recycled row never shows a stale label over a new
            // image.
            numberOfChildrenOrDuration.setAlpha(0f);
            numberOfChildrenOrDuration.setText(duration);
        }

        // Load screenshot
        Glide.with(activity)
                .load(screenshotUrl)
                .transform(transformation)
                .transition(DrawableTransitionOptions.withCrossFade()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Drawable> target,
                                        boolean isFirstResource) {
                // Returning false lets Glide handle the failure as usual; the label stays hidden
                // because no fade-in runs.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {
                // When loading screenshot is complete show child number/duration.
                if (numberOfChildrenOrDuration != null) {
                    numberOfChildrenOrDuration.animate().alpha(1f).setDuration(200).setListener(null);
                }

                // Returning false lets Glide still put the drawable into the ImageView with the
                // cross-fade.
                return false;
            }
        }).into(screenshot);

        // Handle clicks
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Send Event
                Analytics.sendEventForItem(activity, "select_content", ItemViewHolder.this.article);

                if (callback != null) {
                    callback.onArticleClicked(ItemViewHolder.this.article);
                } else {
                    // Containers open SeriesActivity and single items open VideoViewActivity; both
                    // receive the article and the custom parameter, which may be null, as extras.
                    Intent intent = new Intent(activity, ItemViewHolder.this.article.isContainer() ? SeriesActivity.class : VideoViewActivity.class);
                    intent.putExtra("article", ItemViewHolder.this.article);
                    intent.putExtra("customApiParameter", customApiParameter);
                    activity.startActivity(intent);
                    // Called right after startActivity so the slide animation applies to this
                    // transition.
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        // Handle long click
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showContextMenu(v, activity);
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });
    }

    void showContextMenu(View v, final Activity activity) {

        PopupMenu menu = new PopupMenu(activity, v);
        // Item ids 0 and 1 are the values onMenuItemClick below switches on.
        menu.getMenu().add(1, 0, 0, "Share");

        // Only include 'My List' for items that have no more items.
        if (!article.isContainer()) {
            menu.getMenu().add(1, 1, 1, "Add To My List");
        }

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == 0) {
                    Utils.share(article, activity);
                    return true;
                }
                else if (item.getItemId() == 1) {
                    Utils.addToMyList(article, activity);
                    return true;
                }
                else {
                    // Any other id is reported as not handled.
                    return false;
                }
            }
        });
        menu.show();

    }
}
