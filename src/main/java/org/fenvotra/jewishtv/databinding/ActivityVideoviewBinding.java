/*
 * Turns the inflated activity_videoview layout into one object whose final fields hold typed
 * references to its required views, so callers skip repeated ID lookups. The one-argument inflate
 * delegates to the three-argument inflate with no parent. That method inflates the layout, adds it
 * to the parent only if asked, and then passes the root to bind. bind looks up each child by ID in
 * a fixed order and stops at the first one that is absent, throwing an exception that names that
 * ID. Otherwise it builds the binding through the private constructor, and the fields never change
 * afterwards.
 */
package org.fenvotra.jewishtv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.fenvotra.jewishtv.R;

/**
 * Binding class to communicate with views of
 * "activity_videoview.xml".
 */
public final class ActivityVideoviewBinding implements ViewBinding {
    /**
     * Returned by getRoot; bind passes the same cast root for this field and for
     * videoMainContainer, so the two always refer to one object.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView adBannerImage;

    @NonNull
    public final LinearLayout castContainer;

    /**
     * Typed only as View, so callers get just View methods here unless they cast to a more
     * specific widget.
     */
    @NonNull
    public final View castControls;

    @NonNull
    public final LinearLayout countdownContainer;

    @NonNull
    public final TextView countdownDate;

    @NonNull
    public final TextView countdownTime;

    @NonNull
    public final RecyclerView infoTable;

    @NonNull
    public final ProgressBar infoTableLoadingIndicator;

    /**
     * Filled from the ID main_media_frame; unlike the other fields, the field name does not match
     * its layout ID.
     */
    @NonNull
    public final FrameLayout mainMediaFrame;

    @NonNull
    public final Button nextVideoCancelButton;

    @NonNull
    public final ConstraintLayout nextVideoOverlay;

    @NonNull
    public final ProgressBar nextVideoProgressBar;

    @NonNull
    public final TextView nextVideoTitle;

    @NonNull
    public final ConstraintLayout videoContainer;

    /**
     * Not found by ID lookup; bind assigns the root itself here, so this field can never cause the
     * missing-view exception.
     */
    @NonNull
    public final ConstraintLayout videoMainContainer;

    /**
     * Also typed as plain View, like castControls.
     */
    @NonNull
    public final View videoView;

    @NonNull
    public final ImageButton whiteXButton;

    /**
     * Private, so the only path to an instance is bind; its parameter order must match the
     * argument order of the constructor call at the end of bind.
     */
    private ActivityVideoviewBinding(
        @NonNull ConstraintLayout rootView,
        @NonNull ImageView adBannerImage,
        @NonNull LinearLayout castContainer,
        @NonNull View castControls,
        @NonNull LinearLayout countdownContainer,
        @NonNull TextView countdownDate,
        @NonNull TextView countdownTime,
        @NonNull RecyclerView infoTable,
        @NonNull ProgressBar infoTableLoadingIndicator,
        @NonNull FrameLayout mainMediaFrame,
        @NonNull Button nextVideoCancelButton,
        @NonNull ConstraintLayout nextVideoOverlay,
        @NonNull ProgressBar nextVideoProgressBar,
        @NonNull TextView nextVideoTitle,
        @NonNull ConstraintLayout videoContainer,
        @NonNull ConstraintLayout videoMainContainer,
        @NonNull View videoView,
        @NonNull ImageButton whiteXButton
    ) {
        this.rootView = rootView;
        this.adBannerImage = adBannerImage;
        this.castContainer = castContainer;
        this.castControls = castControls;
        this.countdownContainer = countdownContainer;
        this.countdownDate = countdownDate;
        this.countdownTime = countdownTime;
        this.infoTable = infoTable;
        this.infoTableLoadingIndicator = infoTableLoadingIndicator;
        this.mainMediaFrame = mainMediaFrame;
        this.nextVideoCancelButton = nextVideoCancelButton;
        this.nextVideoOverlay = nextVideoOverlay;
        this.nextVideoProgressBar = nextVideoProgressBar;
        this.nextVideoTitle = nextVideoTitle;
        this.videoContainer = videoContainer;
        this.videoMainContainer = videoMainContainer;
        this.videoView = videoView;
        this.whiteXButton = whiteXButton;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers can use layout-specific
     * methods without a cast.
     */
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Creates an instance of {@link ActivityVideoviewBinding} from layout for
     * "activity_videoview.xml". This method is a convenience method that calls
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)}.
     *
     * @param inflater Inflates views described in layout file.
     * @return A new instance of {@link ActivityVideoviewBinding}.
     */
    @NonNull
    public static ActivityVideoviewBinding inflate(@NonNull final LayoutInflater inflater) {
        // Passing a null parent means the root's layout_* attributes get no LayoutParams from a
        // parent, and nothing is attached.
        return ActivityVideoviewBinding.inflate(inflater, null, false);
    }

    /**
     * Creates an instance of {@link ActivityVideoviewBinding} from layout for "activity_videoview.xml".
     *
     * @param inflater Inflates views described in layout file.
     * @param parent To be the parent.
     * @param attachToParent Whether inflated hierarchy is attached to parent.
     * @return A new instance of {@link ActivityVideoviewBinding}.
     */
    @NonNull
    public static ActivityVideoviewBinding inflate(
        @NonNull final LayoutInflater inflater,
        @Nullable final ViewGroup parent,
        final boolean attachToParent
    ) {
        // Always inflates with attach set to false, because LayoutInflater returns the parent
        // instead of the new root when attaching. The parent is still passed so the root's
        // LayoutParams can be built from it.
        final View root = inflater.inflate(R.layout.activity_videoview, parent, false);
        if (attachToParent) {
            // Precondition: when attachToParent is true, parent must be non-null, or this call
            // throws.
            parent.addView(root);
        }
        // Every binding, inflated or not, passes through bind, so the same missing-view check
        // applies to both entry points.
        return ActivityVideoviewBinding.bind(root);
    }

    /**
     * Creates an instance of {@link ActivityVideoviewBinding} from {@link View}.
     *
     * @param rootView {@link View} of root of the hierarchy.
     * @return A new instance of {@link ActivityVideoviewBinding}.
     */
    @NonNull
    public static ActivityVideoviewBinding bind(
        @NonNull final View rootView
    ) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Any break leaves this block early, skips the constructor call and reaches the throw
        // below, with id holding the first ID that failed. Example: adBannerImage is found but
        // castContainer is not, so id becomes R.id.castContainer and the later lookups never run.
        missingId: {
            // findChildViewById is generic, so its result is cast to ImageView on assignment; a
            // view with this ID but of another type would raise ClassCastException rather than the
            // missing-view error.
            final ImageView adBannerImage = ViewBindings.findChildViewById(rootView, R.id.adBannerImage);
            if (adBannerImage == null) {
                id = R.id.adBannerImage;
                break missingId;
            }

            final LinearLayout castContainer = ViewBindings.findChildViewById(rootView, R.id.castContainer);
            if (castContainer == null) {
                id = R.id.castContainer;
                break missingId;
            }

            final View castControls = ViewBindings.findChildViewById(rootView, R.id.castControls);
            if (castControls == null) {
                id = R.id.castControls;
                break missingId;
            }

            final LinearLayout countdownContainer = ViewBindings.findChildViewById(rootView, R.id.countdownContainer);
            if (countdownContainer == null) {
                id = R.id.countdownContainer;
                break missingId;
            }

            final TextView countdownDate = ViewBindings.findChildViewById(rootView, R.id.countdownDate);
            if (countdownDate == null) {
                id = R.id.countdownDate;
                break missingId;
            }

            final TextView countdownTime = ViewBindings.findChildViewById(rootView, R.id.countdownTime);
            if (countdownTime == null) {
                id = R.id.countdownTime;
                break missingId;
            }

            final RecyclerView infoTable = ViewBindings.findChildViewById(rootView, R.id.infoTable);
            if (infoTable == null) {
                id = R.id.infoTable;
                break missingId;
            }

            final ProgressBar infoTableLoadingIndicator = ViewBindings.findChildViewById(rootView, R.id.infoTableLoadingIndicator);
            if (infoTableLoadingIndicator == null) {
                id = R.id.infoTableLoadingIndicator;
                break missingId;
            }

            // Looks up main_media_frame, so a missing view is reported under that ID name, not
            // under the field name.
            final FrameLayout mainMediaFrame = ViewBindings.findChildViewById(rootView, R.id.main_media_frame);
            if (mainMediaFrame == null) {
                id = R.id.main_media_frame;
                break missingId;
            }

            final Button nextVideoCancelButton = ViewBindings.findChildViewById(rootView, R.id.nextVideoCancelButton);
            if (nextVideoCancelButton == null) {
                id = R.id.nextVideoCancelButton;
                break missingId;
            }

            final ConstraintLayout nextVideoOverlay = ViewBindings.findChildViewById(rootView, R.id.nextVideoOverlay);
            if (nextVideoOverlay == null) {
                id = R.id.nextVideoOverlay;
                break missingId;
            }

            final ProgressBar nextVideoProgressBar = ViewBindings.findChildViewById(rootView, R.id.nextVideoProgressBar);
            if (nextVideoProgressBar == null) {
                id = R.id.nextVideoProgressBar;
                break missingId;
            }

            final TextView nextVideoTitle = ViewBindings.findChildViewById(rootView, R.id.nextVideoTitle);
            if (nextVideoTitle == null) {
                id = R.id.nextVideoTitle;
                break missingId;
            }

            final ConstraintLayout videoContainer = ViewBindings.findChildViewById(rootView, R.id.videoContainer);
            if (videoContainer == null) {
                id = R.id.videoContainer;
                break missingId;
            }

            // Placed between lookups but never breaks out; if the root is not a ConstraintLayout,
            // this cast throws ClassCastException before any of the later lookups run.
            final ConstraintLayout videoMainContainer = (ConstraintLayout) rootView;

            final View videoView = ViewBindings.findChildViewById(rootView, R.id.videoView);
            if (videoView == null) {
                id = R.id.videoView;
                break missingId;
            }

            final ImageButton whiteXButton = ViewBindings.findChildViewById(rootView, R.id.whiteXButton);
            if (whiteXButton == null) {
                id = R.id.whiteXButton;
                break missingId;
            }

            // Reached only when all sixteen lookups succeeded, so no field of the new binding is
            // null.
            return new ActivityVideoviewBinding((ConstraintLayout) rootView, adBannerImage, castContainer, castControls, countdownContainer, countdownDate, countdownTime, infoTable, infoTableLoadingIndicator, mainMediaFrame, nextVideoCancelButton, nextVideoOverlay, nextVideoProgressBar, nextVideoTitle, videoContainer, videoMainContainer, videoView, whiteXButton);
        }
        // getResourceName turns the integer ID into its full package:id/entry name, so the message
        // reads, for example, "Missing required view with ID: ...:id/castContainer" rather than a
        // bare number.
        final String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, instead of returning null or a partly filled binding, keeps every
        // @NonNull field non-null for any caller that receives an instance.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
