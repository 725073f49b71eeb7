package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "article_item.xml".
 */
public final class ArticleItemBinding implements ViewBinding {
    /**
     * The layout's actual root, returned by getRoot. It is named rootLayout because rootView is
     * taken by the child field below.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView numberOfChildrenOrDuration;

    /**
     * A child RelativeLayout whose resource ID is rootView. It is not the binding's root, which is
     * rootLayout.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView screenshot;

    @NonNull
    public final TextView title;

    private ArticleItemBinding(
        @NonNull LinearLayout rootLayout,
        @NonNull TextView numberOfChildrenOrDuration,
        @NonNull RelativeLayout rootView,
        @NonNull ImageView screenshot,
        @NonNull TextView title
    ) {
        this.rootLayout = rootLayout;
        this.numberOfChildrenOrDuration = numberOfChildrenOrDuration;
        this.rootView = rootView;
        this.screenshot = screenshot;
        this.title = title;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Creates an instance of {@link ArticleItemBinding} from layout for
     * "article_item.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ArticleItemBinding}.
     */
    @NonNull
    public static ArticleItemBinding inflate(@NonNull final LayoutInflater inflater) {
        return ArticleItemBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ArticleItemBinding} from layout for "article_item.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ArticleItemBinding}.
     */
    @NonNull
    public static ArticleItemBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Passing false makes inflate return the new root rather than parent, as bind requires.
        // Parent still provides layout params, and attaching is done by hand afterwards.
        final View root = inflater.inflate(R.layout.article_item, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ArticleItemBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ArticleItemBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ArticleItemBinding}.
     */
    @NonNull
    public static ArticleItemBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run in field order, and the first missing ID stops the rest and is the only one
        // reported.
        missingId: {
            final TextView numberOfChildrenOrDuration = ViewBindings.findChildViewById(rootView, R.id.numberOfChildrenOrDuration);
            if (numberOfChildrenOrDuration == null) {
                id = R.id.numberOfChildrenOrDuration;
                break missingId;
            }

            // The trailing underscore avoids clashing with the parameter rootView. This local is
            // the child with R.id.rootView, not the parameter.
            final RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, R.id.rootView);
            if (rootView_ == null) {
                id = R.id.rootView;
                break missingId;
            }

            final ImageView screenshot = ViewBindings.findChildViewById(rootView, R.id.screenshot);
            if (screenshot == null) {
                id = R.id.screenshot;
                break missingId;
            }

            final TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
            if (title == null) {
                id = R.id.title;
                break missingId;
            }

            // The cast parameter becomes rootLayout and rootView_ becomes the rootView field.
            // Throws ClassCastException if the root is not a LinearLayout.
            return new ArticleItemBinding((LinearLayout) rootView, numberOfChildrenOrDuration, rootView_, screenshot, title);
        }
        // getResourceName gives "package:id/name", for example "…:id/screenshot", for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
