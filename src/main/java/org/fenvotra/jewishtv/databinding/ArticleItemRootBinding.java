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
 * "article_item_root.xml".
 */
public final class ArticleItemRootBinding implements ViewBinding {
    /**
     * The real root of this layout and what getRoot returns. The rootView field below names a
     * child.
     */
    @NonNull
    private final LinearLayout rootLayout;

    @NonNull
    public final TextView numberOfChildrenOrDuration;

    /**
     * A child RelativeLayout with resource ID rootView. Do not confuse it with the binding's root
     * in rootLayout.
     */
    @NonNull
    public final RelativeLayout rootView;

    @NonNull
    public final ImageView screenshot;

    @NonNull
    public final TextView title;

    private ArticleItemRootBinding(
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
     * Creates an instance of {@link ArticleItemRootBinding} from layout for
     * "article_item_root.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ArticleItemRootBinding}.
     */
    @NonNull
    public static ArticleItemRootBinding inflate(@NonNull final LayoutInflater inflater) {
        return ArticleItemRootBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ArticleItemRootBinding} from layout for "article_item_root.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ArticleItemRootBinding}.
     */
    @NonNull
    public static ArticleItemRootBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // attachToRoot false keeps the returned view as the inflated root rather than parent,
        // which bind needs. Layout params still come from parent, and attaching is done below.
        final View root = inflater.inflate(R.layout.article_item_root, parent, false);
        // Precondition: parent must not be null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ArticleItemRootBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ArticleItemRootBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ArticleItemRootBinding}.
     */
    @NonNull
    public static ArticleItemRootBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each lookup runs in field order. The first null records its ID and breaks out, so at
        // most one missing view is reported.
        missingId: {
            final TextView numberOfChildrenOrDuration = ViewBindings.findChildViewById(rootView, R.id.numberOfChildrenOrDuration);
            if (numberOfChildrenOrDuration == null) {
                id = R.id.numberOfChildrenOrDuration;
                break missingId;
            }

            // The underscore separates this child, looked up by R.id.rootView, from the method's
            // rootView parameter, which is the layout root.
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

            // The parameter is cast for rootLayout and the child rootView_ fills the rootView
            // field. Throws ClassCastException if the root is not a LinearLayout.
            return new ArticleItemRootBinding((LinearLayout) rootView, numberOfChildrenOrDuration, rootView_, screenshot, title);
        }
        // getResourceName formats the ID as "package:id/name", so the message names the first view
        // not found.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
