package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "about.xml".
 */
public final class AboutBinding implements ViewBinding {
    /**
     * The layout's root view, cast to LinearLayout in bind. getRoot returns this exact object.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView versionTextView;

    private AboutBinding(
        @NonNull LinearLayout rootView,
        @NonNull TextView versionTextView
    ) {
        this.rootView = rootView;
        this.versionTextView = versionTextView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link AboutBinding} from layout for
     * "about.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link AboutBinding}.
     */
    @NonNull
    public static AboutBinding inflate(@NonNull final LayoutInflater inflater) {
        return AboutBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link AboutBinding} from layout for "about.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link AboutBinding}.
     */
    @NonNull
    public static AboutBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Passing false makes inflate return the new root rather than parent, and bind needs that
        // root. The parent is still used for layout params, and attaching is done by hand just
        // below.
        final View root = inflater.inflate(R.layout.about, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return AboutBinding.bind(root);
    }

    /**
     * Creates an instance of {@link AboutBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link AboutBinding}.
     */
    @NonNull
    public static AboutBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // A failed lookup records its ID and breaks out of the block, so the method reports only
        // the first missing view.
        missingId: {
            final TextView versionTextView = ViewBindings.findChildViewById(rootView, R.id.versionTextView);
            if (versionTextView == null) {
                id = R.id.versionTextView;
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a LinearLayout.
            return new AboutBinding((LinearLayout) rootView, versionTextView);
        }
        // getResourceName gives "package:type/entry", for example "…:id/versionTextView", so the
        // message names the missing view.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
