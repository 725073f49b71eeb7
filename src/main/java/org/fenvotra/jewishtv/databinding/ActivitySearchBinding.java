package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "activity_search.xml".
 */
public final class ActivitySearchBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Holds the same object as rootView, since bind stores the root in both fields. No child is
     * looked up for it.
     */
    @NonNull
    public final FrameLayout placeholder;

    private ActivitySearchBinding(
        @NonNull FrameLayout rootView,
        @NonNull FrameLayout placeholder
    ) {
        this.rootView = rootView;
        this.placeholder = placeholder;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link ActivitySearchBinding} from layout for
     * "activity_search.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ActivitySearchBinding}.
     */
    @NonNull
    public static ActivitySearchBinding inflate(@NonNull final LayoutInflater inflater) {
        return ActivitySearchBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ActivitySearchBinding} from layout for "activity_search.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ActivitySearchBinding}.
     */
    @NonNull
    public static ActivitySearchBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // attachToRoot is false so inflate returns the new root, not parent. Parent still supplies
        // layout params and is attached to separately below.
        final View root = inflater.inflate(R.layout.activity_search, parent, false);
        // Precondition: parent must be non-null when attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ActivitySearchBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ActivitySearchBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ActivitySearchBinding}.
     */
    @NonNull
    public static ActivitySearchBinding bind(
        @NonNull final View rootView
    ) {
        // Without this check, casting null succeeds, and both @NonNull fields would hold null. A
        // non-null root that is not a FrameLayout throws ClassCastException below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root view itself serves as the placeholder.
        return new ActivitySearchBinding((FrameLayout) rootView, (FrameLayout) rootView);
    }
}
