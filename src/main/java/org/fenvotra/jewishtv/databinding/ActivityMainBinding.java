package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "activity_main.xml".
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * The layout's root, cast to ConstraintLayout in bind and returned as-is by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final TabLayout tabLayout;

    private ActivityMainBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ViewPager pager,
        @NonNull TabLayout tabLayout
    ) {
        this.rootView = rootView;
        this.pager = pager;
        this.tabLayout = tabLayout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link ActivityMainBinding} from layout for
     * "activity_main.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ActivityMainBinding}.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull final LayoutInflater inflater) {
        return ActivityMainBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ActivityMainBinding} from layout for "activity_main.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ActivityMainBinding}.
     */
    @NonNull
    public static ActivityMainBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Inflating with attachToRoot false returns the inflated root instead of parent, which
        // bind requires. Layout params still come from parent, and attaching happens just below.
        final View root = inflater.inflate(R.layout.activity_main, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ActivityMainBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ActivityMainBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ActivityMainBinding}.
     */
    @NonNull
    public static ActivityMainBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // pager is looked up before tabLayout. If both are missing, only pager is named in the
        // exception.
        missingId: {
            final ViewPager pager = ViewBindings.findChildViewById(rootView, R.id.pager);
            if (pager == null) {
                id = R.id.pager;
                break missingId;
            }

            final TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tabLayout);
            if (tabLayout == null) {
                id = R.id.tabLayout;
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new ActivityMainBinding((ConstraintLayout) rootView, pager, tabLayout);
        }
        // getResourceName returns "package:id/name", so the message names the first view not
        // found.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
