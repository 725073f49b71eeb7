package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "activity_series.xml".
 */
public final class ActivitySeriesBinding implements ViewBinding {
    /**
     * The layout's root, cast to ConstraintLayout in bind. Unlike the search layout, it is
     * distinct from placeholder.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A child FrameLayout found by ID below the root, not the root itself.
     */
    @NonNull
    public final FrameLayout placeholder;

    private ActivitySeriesBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull FrameLayout placeholder
    ) {
        this.rootView = rootView;
        this.placeholder = placeholder;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link ActivitySeriesBinding} from layout for
     * "activity_series.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ActivitySeriesBinding}.
     */
    @NonNull
    public static ActivitySeriesBinding inflate(@NonNull final LayoutInflater inflater) {
        return ActivitySeriesBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ActivitySeriesBinding} from layout for "activity_series.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ActivitySeriesBinding}.
     */
    @NonNull
    public static ActivitySeriesBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Passing false keeps the return value as the inflated root rather than parent, which is
        // what bind expects. Parent still supplies layout params, and attaching is done explicitly
        // next.
        final View root = inflater.inflate(R.layout.activity_series, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ActivitySeriesBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ActivitySeriesBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ActivitySeriesBinding}.
     */
    @NonNull
    public static ActivitySeriesBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Only one lookup. If placeholder is absent, its ID goes into the exception message.
        missingId: {
            final FrameLayout placeholder = ViewBindings.findChildViewById(rootView, R.id.placeholder);
            if (placeholder == null) {
                id = R.id.placeholder;
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new ActivitySeriesBinding((ConstraintLayout) rootView, placeholder);
        }
        // getResourceName formats the ID as "package:id/placeholder" for the message.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
