package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "activitity_videoviewdeletethis.xml".
 */
public final class ActivitityVideoviewdeletethisBinding implements ViewBinding {
    /**
     * The layout's root, cast to ConstraintLayout in bind and returned unchanged by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as a plain View, so callers need a cast to reach any subclass methods.
     */
    @NonNull
    public final View countdownContainer;

    @NonNull
    public final RecyclerView infoTable;

    @NonNull
    public final RecyclerView relatedTable;

    @NonNull
    public final ConstraintLayout videoContainer;

    @NonNull
    public final VideoView videoView;

    private ActivitityVideoviewdeletethisBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull View countdownContainer,
        @NonNull RecyclerView infoTable,
        @NonNull RecyclerView relatedTable,
        @NonNull ConstraintLayout videoContainer,
        @NonNull VideoView videoView
    ) {
        this.rootView = rootView;
        this.countdownContainer = countdownContainer;
        this.infoTable = infoTable;
        this.relatedTable = relatedTable;
        this.videoContainer = videoContainer;
        this.videoView = videoView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link ActivitityVideoviewdeletethisBinding} from layout for
     * "activitity_videoviewdeletethis.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ActivitityVideoviewdeletethisBinding}.
     */
    @NonNull
    public static ActivitityVideoviewdeletethisBinding inflate(@NonNull final LayoutInflater inflater) {
        return ActivitityVideoviewdeletethisBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ActivitityVideoviewdeletethisBinding} from layout for "activitity_videoviewdeletethis.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ActivitityVideoviewdeletethisBinding}.
     */
    @NonNull
    public static ActivitityVideoviewdeletethisBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Passing false makes inflate return the inflated root rather than parent, which is what
        // bind expects. The parent still provides layout params, and attaching is done by hand
        // afterwards.
        final View root = inflater.inflate(R.layout.activitity_videoviewdeletethis, parent, false);
        // Precondition: parent must be non-null whenever attachToParent is true, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return ActivitityVideoviewdeletethisBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ActivitityVideoviewdeletethisBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ActivitityVideoviewdeletethisBinding}.
     */
    @NonNull
    public static ActivitityVideoviewdeletethisBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Lookups run in field order. The first that returns null skips the rest, and only that ID
        // appears in the exception. If both infoTable and videoView are missing, only infoTable is
        // reported.
        missingId: {
            // findChildViewById searches below rootView, so none of these five IDs can be the
            // root's own ID.
            final View countdownContainer = ViewBindings.findChildViewById(rootView, R.id.countdownContainer);
            if (countdownContainer == null) {
                id = R.id.countdownContainer;
                break missingId;
            }

            final RecyclerView infoTable = ViewBindings.findChildViewById(rootView, R.id.infoTable);
            if (infoTable == null) {
                id = R.id.infoTable;
                break missingId;
            }

            final RecyclerView relatedTable = ViewBindings.findChildViewById(rootView, R.id.relatedTable);
            if (relatedTable == null) {
                id = R.id.relatedTable;
                break missingId;
            }

            final ConstraintLayout videoContainer = ViewBindings.findChildViewById(rootView, R.id.videoContainer);
            if (videoContainer == null) {
                id = R.id.videoContainer;
                break missingId;
            }

            final VideoView videoView = ViewBindings.findChildViewById(rootView, R.id.videoView);
            if (videoView == null) {
                id = R.id.videoView;
                break missingId;
            }

            // Throws ClassCastException if the root is not a ConstraintLayout. Reaching here means
            // all five children were found.
            return new ActivitityVideoviewdeletethisBinding((ConstraintLayout) rootView, countdownContainer, infoTable, relatedTable, videoContainer, videoView);
        }
        // The message names the missing ID as "package:id/name", as returned by getResourceName.
        final String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
