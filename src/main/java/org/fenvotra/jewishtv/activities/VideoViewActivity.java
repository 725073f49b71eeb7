/*
 * Plays one article's video through a media session controller connected to PlayerService, and
 * fills a scrolling info table below it with the article header, related items and comments.
 * onCreate reads the article from the intent extras, onStart requests a controller asynchronously,
 * and setController starts playback or a broadcast countdown once that controller arrives. The
 * first onResume runs initialSetup, which prepares the table, adjusts the layout to the
 * orientation, starts the data requests and wires the player buttons. The related and comments
 * callbacks count down numberOfTasksLeft, so the table is built only after both have answered.
 * When playback ends, an eight-second overlay leads into the next article, which playNextVideo
 * swaps into article before reloading everything; tapping a related item takes the same path.
 */
package org.fenvotra.jewishtv.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.fenvotra.jewishtv.GlideApp;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.adapters.ArticlesAdapter;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.fragments.HomeFragment;
import org.fenvotra.jewishtv.fragments.ListFragment;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.models.Comment;
import org.fenvotra.jewishtv.services.PlayerService;
import org.fenvotra.jewishtv.utils.AtMostFit;
import org.fenvotra.jewishtv.utils.CommentIcon;
import org.fenvotra.jewishtv.utils.Defaults;
import org.fenvotra.jewishtv.utils.Utils;

public class VideoViewActivity extends BaseActivity {

    /**
     * Gets a random integer suffix in onCreate, so log lines from two instances alive at the same
     * time can be told apart.
     */
    String LOG_TAG;

    /**
     * The article currently on screen; playNextVideo replaces it, and onRestoreInstanceState only
     * fills it when it is still null.
     */
    private Article article;
    /**
     * Set by the related request callback and null after a failed request or while the next
     * article loads; it is handed to the phone's related wheel when the header row binds.
     */
    private List<Article> related;
    /**
     * Set by the comments request callback; null after a failure or while the next article loads,
     * in which case the table shows only its header row.
     */
    private List<Comment> comments;
    /**
     * Ticks once a second while a broadcast has not yet started; disableCountdown cancels it and
     * sets it back to null.
     */
    Timer countdownTimer;
    /**
     * Candidate for the next video, filled by the next-in-program callback or by a tap on a
     * related item, and cleared by playNextVideo once used so it cannot be played twice.
     */
    private Article nextArticle;
    /**
     * Set in onPause and cleared in setController's finally block; while it is true, a newly
     * connected controller is attached to the view without calling playOrShowCountdown again.
     */
    private boolean wasPaused = false;
    /**
     * True while playerView sits inside fullScreenDialog rather than in the main media frame.
     */
    boolean playerFullScreen = false;
    /**
     * Decremented by asyncTaskCompleted, and the table is built when it reaches zero;
     * loadRelatedVideosAndComments resets it before each load.
     */
    int numberOfTasksLeft = 2; // 2 tasks default, one less for tablets.
    /**
     * Makes onResume run initialSetup on its first call only.
     */
    boolean activityCreated = false;
    int overrideAutoPlayForArticleId = 0;
    /**
     * Optional extra passed unchanged to the related, next-in-program and related-list requests,
     * and stored on PlayerService when a video starts.
     */
    String customApiParameter;

    PlayerView playerView;
    private MediaController mediaController;
    /**
     * Pending result of initializeController; setController reads it once it completes, and
     * releaseController hands it back in onStop.
     */
    private ListenableFuture<MediaController> controllerFuture;
    Dialog fullScreenDialog;
    ConstraintLayout mainVideoContainer;
    ConstraintLayout videoContainer;
    RecyclerView infoTable;
    ProgressBar infoTableLoadingIndicator;
    ConstraintLayout nextVideoOverlay;
    TextView nextVideoTitle;
    ProgressBar nextVideoProgressBar;
    Button nextVideoCancelButton;
    /**
     * Wall-clock milliseconds at which the overlay appeared; updateNextVideoOverlay measures the
     * elapsed time from it.
     */
    long nextVideoOverlayStartTime;
    ImageButton whiteXButton;
    FrameLayout relatedTable;
    FrameLayout fullScreenButton;
    ImageButton speedButton;
    HeaderAdapter headerAdapter;
    ImageView fullScreenIcon;
    View countdownContainer;
    TextView countdownDate;
    TextView countdownTime;
    ImageView adBannerImage;
    /**
     * Fires every 100 ms while the next-video overlay is visible; hideNextVideoOverlay cancels it
     * and sets it back to null.
     */
    Timer nextVideoTimer;

    /**
     * The value is in seconds: updateNextVideoOverlay divides elapsed seconds by it, so 4 seconds
     * in gives a progress of 50.
     */
    static int NEXT_VIDEO_OVERLAY_TIME = 8; // This is the final length of the next video overlay

    /**
     * Decides whether a newly connected controller starts loading this article: only
     * SOURCE_VIDEO_LIST does, so a launch from the mini player just attaches the view to the
     * controller.
     */
    private int clickSource;

    // the following two events are used to discern where the VideoViewActivity was called from,
    // allowing for the dynamic selection of nextActions.
    public static int SOURCE_MINI_PLAYER = 1111;
    public static int SOURCE_VIDEO_LIST = 1112;

    // This "clickSource" variable is used as the EXTRA key
    public static String EXTRA_CLICK_SOURCE = "EXTRA_CLICK_SOURCE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG_TAG = "VideoViewActivity/" + new Random().nextInt();
        Log.d(LOG_TAG, "onCreate");
        // The theme has to be chosen before super.onCreate and setContentView, so that the views
        // inflated next already use the dark style.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) { setTheme (R.style.AppTheme_Dark); }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);

        // Every later step dereferences the article taken from the extras, so finish and return
        // end onCreate before any view is looked up.
        if (this.getIntent().getExtras() == null) {
            // Not allowed
            finish();
            return;
        }

        // The other extras fall back to defaults when absent: 0 for the autoplay override and
        // SOURCE_VIDEO_LIST for the click source.
        article = (Article)(this.getIntent().getExtras().getSerializable("article"));
        customApiParameter = this.getIntent().getExtras().getString("customApiParameter");
        overrideAutoPlayForArticleId = this.getIntent().getExtras().getInt("overrideAutoPlayForArticleId", 0);
        clickSource = this.getIntent().getExtras().getInt(EXTRA_CLICK_SOURCE, SOURCE_VIDEO_LIST);

        // The action bar can be null under a theme without one, hence the check; its title follows
        // the article.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(article.getBestTitle());
        }

        playerView = findViewById(R.id.videoView);
        mainVideoContainer = findViewById(R.id.videoMainContainer);
        videoContainer = findViewById(R.id.videoContainer);
        infoTable = findViewById(R.id.infoTable);
        infoTableLoadingIndicator = findViewById(R.id.infoTableLoadingIndicator);
        nextVideoOverlay = findViewById(R.id.nextVideoOverlay);
        nextVideoTitle = findViewById(R.id.nextVideoTitle);
        nextVideoProgressBar = findViewById(R.id.nextVideoProgressBar);
        nextVideoCancelButton = findViewById(R.id.nextVideoCancelButton);
        whiteXButton = findViewById(R.id.whiteXButton);
        adBannerImage = findViewById(R.id.adBannerImage);

        // Looked up only on tablets, where loadRelatedVideosAndComments places the related list
        // fragment into it.
        if (isTablet()) {
            relatedTable = findViewById(R.id.relatedTable);
        }

        Analytics.setScreenName(this, "video", this);
        Analytics.sendEventForItem(this, "view_item", article);

    }

    @Override
    protected void onStart() {

        // The connection is rebuilt on every start and dropped again in onStop; the controller
        // arrives later through setController, so the code must cope with mediaController not
        // being set yet.
        initializeController();
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Reattaches the view that onPause detached; on a first launch this is skipped because the
        // controller has usually not connected yet.
        if (mediaController != null) {
            playerView.setPlayer(mediaController);
        }
        // initialSetup runs only on the first resume, so coming back from another app does not
        // reload data or rewire the buttons.
        if (!activityCreated) {
            initialSetup();
            activityCreated = true;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d(LOG_TAG, "onStop isFinishing:" + isFinishing());
        // Hands the controller connection back; the next onStart builds a fresh one.
        releaseController();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the screen closes would otherwise tick on, and play, for
        // a finished activity.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Note: onPause can be called when the user switches to another app or locks their screen.

        playerView.setPlayer(null);

        // Tells the next setController not to restart playback; leaving full screen first puts
        // playerView back into the main frame before the activity pauses.
        wasPaused = true;
        if (playerFullScreen) {
            closeFullScreenDialog();
        }
        super.onPause();
    }


    @Override
    protected void onSaveInstanceState (Bundle outState) {
        Log.d(LOG_TAG, "onSaveInstanceState");
        // Saves whichever article is current, including one switched to by playNextVideo.
        outState.putSerializable("article", article);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already set the article from the intent, so the saved one is used only when
        // that left it null.
        if (article == null) {
            article = (Article) savedInstanceState.getSerializable("article");
        }
    }

    // initialSetup is called the first time we get an onResume. We assume that after this it will stay running.
    void initialSetup() {
        // setupTables gives infoTable its layout manager before dataLoaded can attach an adapter,
        // and setupPlayer last finds the buttons inside the player's control view.
        setupTables();
        orientationAdjustment();
        loadData();
        setupPlayer();
    }

    // This is used both for initial setup and when the Next Video is clicked
    void loadData() {
        // The spinner stays up until both counted requests have answered; the next-in-program
        // answer is not counted, so the table can appear before the next article is known.
        hideInfoTable();
        loadRelatedVideosAndComments();
        // A null answer leaves any previously queued next article in place; playNextAction skips
        // the overlay while nextArticle is still null.
        ApiService.sharedInstance.nextInProgram(article.getId(), customApiParameter, (nextArticle, error, obj) -> {
            if (nextArticle != null) {
                this.nextArticle = nextArticle;
            }
        });
        // The banner loads on its own and does not take part in the task count.
        loadAdBannerImage();
    }

    void loadRelatedVideosAndComments() {
        // On tablets the related list is a fragment that loads its own data, so only the comments
        // request is counted.
        if (isTablet()) {
            numberOfTasksLeft = 1;
        } else {
            numberOfTasksLeft = 2;
        }

        if (!isTablet()) {
            ApiService.sharedInstance.related(article.getId(), customApiParameter, (related, error, obj) -> {
                if (error == null) {
                    this.related = related;
                } else {
                    this.related = null;
                }
                // A failed request still counts as finished, so an error does not leave the table
                // hidden behind the spinner.
                asyncTaskCompleted();
            });
        } else {
            Bundle args = new Bundle();
            args.putSerializable("mode", ListFragment.ListMode.Related);
            args.putBoolean("allowSharing", true);
            args.putBoolean("allowAddingToMyList", true);
            args.putInt("articleID", article.getId());
            args.putString("customApiParameter", customApiParameter);
            ListFragment articleListFragment = new ListFragment();
            articleListFragment.setArguments(args);
            // Tapping an item in the tablet list pauses the current video and makes that item the
            // current article.
            articleListFragment.assignCallback(nextArticle -> {

                if ((mediaController != null) && mediaController.getPlayWhenReady()) {
                    mediaController.setPlayWhenReady(false);
                }

                this.nextArticle = nextArticle;
                playNextVideo();
            });
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace rather than add, so reloading for the next article swaps the old list out
            // instead of stacking a second one.
            transaction.replace(R.id.relatedTable, articleListFragment);
            transaction.commit();
        }
        // Comments are requested on phones and tablets alike and are always counted.
        ApiService.sharedInstance.comments(article.getId(), (comments, error, obj) -> {
            if (error == null) {
                this.comments = comments;
            } else {
                this.comments = null;
            }
            asyncTaskCompleted();
        });

    }

    /**
     * Synchronized so the decrement and the zero check happen as one step even if the callbacks
     * run on different threads; on a phone the count goes 2, 1, 0, and the second answer calls
     * dataLoaded.
     */
    synchronized void asyncTaskCompleted() {
        numberOfTasksLeft--;
        if (numberOfTasksLeft == 0) {
            dataLoaded();
        }
    }

    /**
     * A fresh adapter reads article, related and comments when rows are bound, so it must be
     * created only after both requests have answered.
     */
    void dataLoaded() {
        showInfoTable();
        headerAdapter = new HeaderAdapter(this);
        infoTable.setAdapter(headerAdapter);
    }

    void loadAdBannerImage() {
        // A missing or whitespace-only banner URL hides the banner entirely.
        if ((article.getAdBannerImageURL()) == null || isEmpty(article.getAdBannerImageURL())) {
            adBannerImage.setVisibility(View.GONE);
            return;
        }

        adBannerImage.setVisibility(View.VISIBLE);
        GlideApp.with(getApplicationContext())
                .load(article.getAdBannerImageURL())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        // After we know how big the AdBannerImage is, we can resize the table to fit.
                        orientationAdjustment();
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .override(getResources().getConfiguration().smallestScreenWidthDp >= 600 ? getResources().getConfiguration().smallestScreenWidthDp : 0)
                .downsample(DownsampleStrategy.AT_LEAST)
                .transform(new MultiTransformation<Bitmap>(new AtMostFit()))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(adBannerImage);
        // The banner becomes clickable only when the article also has a link URL.
        if (!((article.getAdBannerLinkURL()) == null || isEmpty(article.getAdBannerLinkURL()))) {
            adBannerImage.setOnClickListener((View v) -> openInBrowser(article.getAdBannerLinkURL()));
        }
    }

    /**
     * Looks the player view up again before the dialog and the buttons are wired to it.
     */
    private void setupPlayer() {
        playerView = findViewById(R.id.videoView);
        initFullScreenDialog();
        initFullScreenButton();
        initSpeedButton();
    }

    void playNextAction() {
        // Autoplay is on unless the preference turns it off, and the overlay appears only when a
        // next article is already known.
        if (Defaults.prefs.getBoolean(Defaults.AUTOPLAY_NEXT, true) && (nextArticle != null)) {
            showNextVideoOverlay();
        }
    }

    /**
     * A null nextArticle makes this do nothing; otherwise the old related and comments are cleared
     * so the header cannot bind stale data, playback of the new article starts, and loadData
     * fetches its data and its own next article.
     */
    void playNextVideo() {
        if (nextArticle != null) {
            related = null;
            comments = null;
            article = nextArticle;
            nextArticle = null;

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(article.getBestTitle());
            }

            // playVideo dereferences mediaController, so this path relies on the controller
            // already being connected.
            playVideo();

            loadData();
        }
    }

    /**
     * Hides the player behind the countdown, fills the labels at once, then refreshes them every
     * second; the timer runs on its own thread, so each tick is posted to the UI thread.
     */
    void enableCountdown() {
        playerView.setVisibility(View.INVISIBLE);
        countdownContainer = findViewById(R.id.countdownContainer);
        countdownDate = findViewById(R.id.countdownDate);
        countdownTime = findViewById(R.id.countdownTime);
        countdownContainer.setVisibility(View.VISIBLE);

        updateCountdown();
        TimerTask countdowner = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> updateCountdown());
            }
        };
        countdownTimer = new Timer();
        // The first tick comes after 1000 ms because updateCountdown has just run.
        countdownTimer.schedule(countdowner, 1000, 1000);
    }

    /**
     * Called from updateCountdown once the start time arrives; it expects enableCountdown to have
     * looked up countdownContainer, and it then starts the video.
     */
    void disableCountdown() {
        playerView.setVisibility(View.VISIBLE);
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownContainer.setVisibility(View.INVISIBLE);
        playVideo();
    }

    void updateCountdown() {
        // Once the article reports that its start time has come, the countdown is replaced by the
        // video; until then both labels are rewritten on every tick.
        Article.BroadcastStartDateResult result = article.generateBroadcastCountdown(true);
        if (result.getTimeToStart()) {
            disableCountdown();
        } else {
            countdownDate.setText(article.generateBroadcastStartDate());
            countdownTime.setText(result.getCountdown());
        }
    }

    /**
     * Only the speed changes; the one-argument PlaybackParameters keeps the pitch at 1.
     */
    private void setSpeed(float speed){
        PlaybackParameters playbackParameters = new PlaybackParameters(speed);
        mediaController.setPlaybackParameters(playbackParameters);
    }

    /**
     * Each order doubles as the popup item id and the index in values(), so openSpeedPopup's
     * values()[itemId] finds the right entry; tapping 1.25x gives id 3, values()[3] is SPEED_1_25,
     * and the speed becomes 1.25. Orders must stay equal to their declaration positions.
     */
    enum PlaybackSpeed {
        SPEED_0_5(0, "0.5x", 0.5f),
        SPEED_0_75(1, "0.75x", 0.75f),
        SPEED_1_0(2, "1.0x", 1.0f),
        SPEED_1_25(3, "1.25x", 1.25f),
        SPEED_1_5(4, "1.50x", 1.5f);

        private final String title;
        private final int order;
        private final float value;

        PlaybackSpeed(int order, String title, float value) {
            this.title = title;
            this.order = order;
            this.value = value;
        }
    }

    private void initSpeedButton() {
        // The speed button sits inside the player's control view, and the null check leaves
        // playback usable when the control layout has no such button.
        PlayerControlView controlView = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        speedButton = controlView.findViewById(R.id.exo_speed);

        if (speedButton != null) {
            speedButton.setOnClickListener(this::openSpeedPopup);
        }
    }

    private void openSpeedPopup(View view) {
        // Adds the five speeds, each with its order as both the item id and the sort position, so
        // the menu lists them from slowest to fastest.
        PopupMenu popup = new PopupMenu(getApplicationContext(), view);
        popup.getMenu().add(Menu.FIRST, PlaybackSpeed.SPEED_0_5.order, PlaybackSpeed.SPEED_0_5.order, PlaybackSpeed.SPEED_0_5.title);
        popup.getMenu().add(Menu.FIRST, PlaybackSpeed.SPEED_0_75.order, PlaybackSpeed.SPEED_0_75.order, PlaybackSpeed.SPEED_0_75.title);
        popup.getMenu().add(Menu.FIRST, PlaybackSpeed.SPEED_1_0.order, PlaybackSpeed.SPEED_1_0.order, PlaybackSpeed.SPEED_1_0.title);
        popup.getMenu().add(Menu.FIRST, PlaybackSpeed.SPEED_1_25.order, PlaybackSpeed.SPEED_1_25.order, PlaybackSpeed.SPEED_1_25.title);
        popup.getMenu().add(Menu.FIRST, PlaybackSpeed.SPEED_1_5.order, PlaybackSpeed.SPEED_1_5.order, PlaybackSpeed.SPEED_1_5.title);
        popup.setOnMenuItemClickListener(item -> {
            setSpeed(PlaybackSpeed.values()[item.getItemId()].value);
            return true;
        });
        popup.show();
    }

    /**
     * One button toggles between full screen and normal mode, choosing the direction from
     * playerFullScreen.
     */
    private void initFullScreenButton() {
        if (playerView == null) return;
        PlayerControlView controlView = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);

        // fullScreenIcon is kept so that opening and closing the dialog can swap its drawable.
        fullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        fullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);

        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(view -> {
                if (!playerFullScreen) {
                    openFullScreenDialog();
                } else {
                    closeFullScreenDialog();
                }
            });
        }
    }

    private void initFullScreenDialog() {
        // When back is pressed in full screen, the player view goes back to the main frame first,
        // and then the default handling closes the dialog.
        fullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (playerFullScreen) {
                    closeFullScreenDialog();
                }
                super.onBackPressed();
            }
        };
    }

    /**
     * A view can have only one parent, so playerView is removed from the activity layout before
     * being added to the dialog; the button's next press then takes the close branch because
     * playerFullScreen is true.
     */
    private void openFullScreenDialog() {
        ((ViewGroup)playerView.getParent()).removeView(playerView);
        fullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        fullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        playerFullScreen = true;
        fullScreenDialog.show();
    }

    /**
     * Moves playerView from the dialog back into main_media_frame, clears the flag, closes the
     * dialog and restores the expand icon; onPause and the back press both rely on this.
     */
    private void closeFullScreenDialog() {
        ((ViewGroup)playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        playerFullScreen = false;
        fullScreenDialog.dismiss();
        fullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    /**
     * A non-null inResponseTo turns the title into Reply; a new top-level comment passes null with
     * parentId 0, while a reply passes the author and id of the comment it answers.
     */
    void openCommentDialog(String inResponseTo, int parentId) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_postcomment, null);
        TextView titleView = dialogView.findViewById(R.id.title);
        if (inResponseTo != null) {
            titleView.setText("Reply");
        }
        ImageButton xButton = dialogView.findViewById(R.id.XButton);
        // The builder's Submit listener is a placeholder because a builder button always closes
        // the dialog; the listener set after show() takes over, so a failed check can keep the
        // dialog open.
        AlertDialog commentDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton("Submit", (dialog, which) -> {
                    // Replaced by the click listener below once the dialog is shown
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    System.out.println("Clicked Cancel");
                })
                .setOnDismissListener(dialog -> {
                })
                .create();
        Analytics.setScreenName(this, "add_comment", this);
        commentDialog.show();

        // getButton only returns the real button once the dialog is shown, which is why both
        // listeners are attached after show().
        xButton.setOnClickListener(view -> commentDialog.dismiss());
        commentDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String name = ((EditText) dialogView.findViewById(R.id.name)).getText().toString();
            String location = ((EditText) dialogView.findViewById(R.id.location)).getText().toString();
            String email = ((EditText) dialogView.findViewById(R.id.email)).getText().toString();
            boolean optIn = ((CheckBox) dialogView.findViewById(R.id.optin)).isChecked();
            boolean subscribe = ((CheckBox) dialogView.findViewById(R.id.subscribe)).isChecked();
            String commentBody = ((EditText) dialogView.findViewById(R.id.comment)).getText().toString();
            // Checks run in order name, email, comment body, email format; the first failure shows
            // a toast and returns with the dialog still open, and location is optional.
            if (isEmpty(name)) {
                Toast.makeText(getApplicationContext(), "You must enter your name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isEmpty(email)) {
                Toast.makeText(getApplicationContext(), "You must enter your email", Toast.LENGTH_SHORT).show();
                return;
            }
            if (isEmpty(commentBody)) {
                Toast.makeText(getApplicationContext(), "You must enter a comment", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isValidEmail(email)) {
                Toast.makeText(getApplicationContext(), "You must enter a valid email address", Toast.LENGTH_SHORT).show();
                return;
            }
            // The click already runs on the UI thread, so this block runs at once, before the
            // dismiss below.
            runOnUiThread(() -> {

                // Now we need to make the comment and send it over!
                Comment comment = new Comment();
                comment.inResponseTo = inResponseTo;
                comment.parentId = parentId;
                comment.author = name;
                comment.location = location;
                comment.body = commentBody;
                // Name and email go to the request on their own besides the comment fields, along
                // with the two checkbox choices; the reply only produces a toast.
                ApiService.sharedInstance.postComment(article.getId(), name, email, comment, optIn, subscribe, new ApiService.onPostCommentResponseReceived() {
                    @Override
                    public void onResponse(ApiService.RequestError error, String responseBody) {
                        if (error == null) {
                            Toast.makeText(getBaseContext(), "Comment submitted for approval", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getBaseContext(), "Comment submission failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            });

            // The dialog closes straight after the request is sent, without waiting for its
            // outcome.
            commentDialog.dismiss();
        });
    }

    /**
     * Null and whitespace-only text both count as empty: "  " trims to a length of 0 and returns
     * true.
     */
    static boolean isEmpty(String text)
    {
        if (text == null)
            return true;
        return text.trim().length() < 1;
    }

    /**
     * Null is never valid; otherwise the whole string must match the platform's email address
     * pattern.
     */
    static boolean isValidEmail(String text)
    {
        if (text == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Vertical list with the header row first and the comments below it.
     */
    private void setupTables() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        infoTable.setLayoutManager(layoutManager);
    }


    // The adapter for the main information table

    private class AddCommentViewHolder extends RecyclerView.ViewHolder {

        private final Button buttonAddComment;

        public AddCommentViewHolder(View itemView) {
            super(itemView);
            buttonAddComment = itemView.findViewById(R.id.buttonAddComment);
        }
    }

    /**
     * Holds the views of row 0: title, author, description, the related wheel, the ad text and
     * image, and the action buttons.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView author;
        private final TextView description;
        private final TextView adTextField;
        private final TextView relatedTitle;
        private final RecyclerView relatedWheel;
        private final Button buttonAddToMyList;
        private final Button buttonShare;
        private final Button buttonAddComment;
        private final ImageView adImage;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            author = itemView.findViewById(R.id.author);
            description = itemView.findViewById(R.id.description);
            adTextField = itemView.findViewById(R.id.adTextField);
            relatedTitle = itemView.findViewById(R.id.relatedTitle);
            relatedWheel = itemView.findViewById(R.id.relatedWheel);
            buttonAddToMyList = itemView.findViewById(R.id.buttonAddToMyList);
            buttonShare = itemView.findViewById(R.id.buttonShare);
            buttonAddComment = itemView.findViewById(R.id.buttonAddComment);
            adImage = itemView.findViewById(R.id.adImage);
        }
    }

    /**
     * Holds one comment row; the reply separator and the user circle change visibility depending
     * on whether the comment is a reply.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        private final CommentIcon userCircle;
        private final TextView author;
        private final TextView location;
        private final TextView subject;
        private final TextView inResponseTo;
        private final TextView body;
        private final TextView date;
        private final Button replyButton;

        private final View responseSeparator;


        public CommentViewHolder(View itemView) {
            super(itemView);

            userCircle = itemView.findViewById(R.id.user_circle);
            author = itemView.findViewById(R.id.author);
            location = itemView.findViewById(R.id.location);
            subject = itemView.findViewById(R.id.subject);
            inResponseTo = itemView.findViewById(R.id.in_response_to);
            body = itemView.findViewById(R.id.body);
            date = itemView.findViewById(R.id.date);
            replyButton = itemView.findViewById(R.id.reply_button);

            responseSeparator = itemView.findViewById(R.id.response_separator);
        }
    }

    /**
     * Row 0 is the article header and rows 1 to n are comments; with three comments getItemCount
     * is 4, and position 2 binds comments.get(1).
     */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Passed to ArticlesAdapter when the related wheel is built.
         */
        private Activity activity;

        public HeaderAdapter(Activity activity) {
            this.activity = activity;
        }


        @Override
        public int getItemViewType(int position) {
            // Only the first row is the header; every other row is typed as a comment.
            if (position == 0) { return 0; }
            return 1;
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            LayoutInflater inflater;
            View view;
            switch (viewType) {
                case 0: // The Header (title, description, buttons, etc.)
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.info_table_header, parent, false);
                    holder = new HeaderViewHolder(view);
                    break;
                default:
                // default sits before case 1, so any unexpected view type inflates a comment row.
                case 1: // Typical Comment
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.info_table_comment, parent, false);
                    holder = new CommentViewHolder(view);
                    break;
                case 2: // The footer (just the Add Comment button)
                    inflater = LayoutInflater.from(parent.getContext());
                    view = inflater.inflate(R.layout.info_table_add_comment, parent, false);
                    holder = new AddCommentViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                    // The header reads the current article at bind time, which is why the adapter
                    // is rebuilt for each new article.
                    headerViewHolder.title.setText(article.getTitleAndSubtitle());
                    headerViewHolder.author.setText(article.getAuthorPublisher());
                    Log.d("videoViewActivity", article.getAuthorPublisher() != null ? article.getAuthorPublisher() : "no author");
                    // A missing or empty synopsis gives an empty description; otherwise HTML is
                    // stripped first.
                    headerViewHolder.description.setText((article.getSynopsis() != null) && (article.getSynopsis().length() > 0) ? stripHtml(article.getSynopsis()) : "");


                    // The related items table
                    if (!isTablet()) {
                        // We only bother constructing and showing these for phones, since tablets have their own way.
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), RecyclerView.HORIZONTAL, false);
                        headerViewHolder.relatedWheel.setLayoutManager(layoutManager);
                        // Here we assign a function right in the ArticlesAdapter initializer as a nextArticle function.
                        // When we click one of the related articles, we'll begin playing it right away.
                        ArticlesAdapter articlesAdapter = new ArticlesAdapter(activity, related, nextArticleFromRelated -> {

                            // Pauses only if the player is set to play, then overwrites any
                            // next-in-program article with the tapped one before switching.
                            if ((mediaController != null) && mediaController.getPlayWhenReady()) {
                                mediaController.setPlayWhenReady(false);
                            }

                            nextArticle = nextArticleFromRelated;
                            playNextVideo();
                        });
                        headerViewHolder.relatedWheel.setAdapter(articlesAdapter);
                    } else {
                        // On tablets the related wheel is not shown.
                        headerViewHolder.relatedWheel.setVisibility(View.GONE);
                        headerViewHolder.relatedTitle.setVisibility(View.GONE);
                    }


                    // "Ad field"
                    if ((article.getAdText() == null || isEmpty(article.getAdText()))) {
                        headerViewHolder.adTextField.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.adTextField.setVisibility(View.VISIBLE);
                        headerViewHolder.adTextField.setText(article.getAdText());
                        if (!((article.getAdTextLinkURL() == null || isEmpty(article.getAdTextLinkURL())))) {
                            // The underline marks the text as a link and appears only when a link
                            // URL exists, together with the click handler.
                            headerViewHolder.adTextField.setPaintFlags(headerViewHolder.adTextField.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            headerViewHolder.adTextField.setOnClickListener((View v) -> openInBrowser(article.getAdTextLinkURL()));
                        }
                    }

                    // Ad image
                    if ((article.getAdImageURL()) == null || isEmpty(article.getAdImageURL())) {
                        // Without an ad image URL the image view is hidden.
                        headerViewHolder.adImage.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.adImage.setVisibility(View.VISIBLE);
                        // Requests the image at the view's current width, then downsamples and
                        // fits it the same way as the banner.
                        GlideApp.with(getApplicationContext())
                                .load(article.getAdImageURL())
                                .override(headerViewHolder.adImage.getWidth())
                                .downsample(DownsampleStrategy.AT_LEAST)
                                .transform(new MultiTransformation<Bitmap>(new AtMostFit()))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(headerViewHolder.adImage);
                        // The ad image opens its link only when the article has one.
                        if (!((article.getAdLinkURL()) == null || isEmpty(article.getAdLinkURL()))) {
                            headerViewHolder.adImage.setOnClickListener((View v) -> openInBrowser(article.getAdLinkURL()));
                        }
                    }
                    headerViewHolder.buttonAddToMyList.setOnClickListener(view -> addToMyList());
                    headerViewHolder.buttonShare.setOnClickListener(view -> share());
                    // The header's own add comment button is always hidden.
                    headerViewHolder.buttonAddComment.setVisibility(View.GONE);
                    break;

                default:
                case 1:
                    CommentViewHolder commentViewHolder = (CommentViewHolder)holder;
                    // Subtracts 1 because position 0 belongs to the header.
                    Comment comment = comments.get(position - 1);
                    fillCommentCellData(commentViewHolder, comment);
                    break;
                case 2:
                    AddCommentViewHolder addCommentViewHolder = (AddCommentViewHolder)holder;
                    addCommentViewHolder.buttonAddComment.setVisibility(View.GONE);
                    break;
            }
        }

        private void openNewCommentDialog(View view) {
            openCommentDialog(null, 0);
        }

        private void openNewCommentDialogFromButton(View view) {

            openCommentDialog(null, 0);
        }

        /**
         * Null comments, whether still loading or after a failed request, leave just the header
         * row.
         */
        @Override
        public int getItemCount() {
            if (comments == null) {
                return 1;
            } else {
                return (comments.size() + 1);
            }
        }
    }

    /**
     * Subject, in-response-to line and body each show only when non-empty; replies show the
     * separator and an invisible circle, which keeps its space, while top-level comments show the
     * circle; the reply button is always hidden.
     */
    private void fillCommentCellData(CommentViewHolder commentViewHolder, Comment comment) {
        commentViewHolder.author.setText(comment.author);
        commentViewHolder.userCircle.name = comment.author;
        commentViewHolder.userCircle.isAdmin = comment.isAdminComment;
        commentViewHolder.location.setText(comment.location);
        commentViewHolder.date.setText(comment.generateStringDate());
        commentViewHolder.subject.setText(comment.subject);
        if (comment.subject != null && comment.subject.length() > 0) {
            commentViewHolder.subject.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.subject.setVisibility(View.GONE);
        }
        if (comment.inResponseTo != null && comment.inResponseTo.length() > 0) {
            commentViewHolder.inResponseTo.setVisibility(View.VISIBLE);
            // An inResponseTo of A renders as "in response to A:".
            commentViewHolder.inResponseTo.setText("in response to " + comment.inResponseTo + ":");
        } else {
            commentViewHolder.inResponseTo.setText("");
            commentViewHolder.inResponseTo.setVisibility(View.GONE);
        }
        // stripHtml turns a null body into an empty string; the check below then hides the view.
        commentViewHolder.body.setText(stripHtml(comment.body));
        if (comment.body != null && comment.body.length() > 0) {
            commentViewHolder.body.setVisibility(View.VISIBLE);
        } else {
            commentViewHolder.body.setVisibility(View.GONE);
        }

        if (comment.isReply()) {
            commentViewHolder.responseSeparator.setVisibility(View.VISIBLE);
            commentViewHolder.userCircle.setVisibility(View.INVISIBLE);
        } else {
            commentViewHolder.responseSeparator.setVisibility(View.GONE);
            commentViewHolder.userCircle.setVisibility(View.VISIBLE);
        }

        commentViewHolder.replyButton.setVisibility(View.GONE);

    }

    private void openReplyDialog(Comment comment, View view) {
        openCommentDialog(comment.author, comment.id);
    }


    void addToMyList() {
        Utils.addToMyList(article, this);
    }

    void share() {
        Utils.share(article, this);
    }

    void openInBrowser(String url) {
        Utils.openInBrowser(this, url);
    }

    /**
     * INVISIBLE keeps the table's space while the spinner shows on top.
     */
    void hideInfoTable() {
        infoTable.setVisibility(View.INVISIBLE);
        infoTableLoadingIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the table in from alpha 0 to 1 over 500 ms once both data requests have answered.
     */
    void showInfoTable() {
        infoTableLoadingIndicator.setVisibility(View.INVISIBLE);
        infoTable.smoothScrollToPosition(-10);
        infoTable.setAlpha(0);
        // A phone in landscape keeps the table hidden behind the full-screen video.
        if (isTablet() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
            infoTable.setVisibility(View.VISIBLE);
        infoTable.animate().setDuration(500).alpha(1);
    }

    /**
     * Resets the bar, shows the title of the upcoming article, hides the player controls, and lets
     * the cancel button and the white X both cancel; the timer starts at once and ticks every 100
     * ms on its own thread.
     */
    void showNextVideoOverlay() {
        Log.d(LOG_TAG, "showNextVideoOverlay");
        TimerTask nextVideoOverlayTask = new TimerTask() {
            @Override
            public void run() {
                updateNextVideoOverlay();
            }
        };

        nextVideoProgressBar.setProgress(0);
        nextVideoTitle.setText(nextArticle.getBestTitle());
        nextVideoOverlay.setVisibility(View.VISIBLE);
        playerView.hideController();

        nextVideoCancelButton.setOnClickListener((View v) -> cancelNextVideo());
        whiteXButton.setOnClickListener((View v) -> cancelNextVideo());

        nextVideoOverlayStartTime = System.currentTimeMillis();
        nextVideoTimer = new Timer();
        nextVideoTimer.schedule(nextVideoOverlayTask, 0, 100L);
    }

    void updateNextVideoOverlay() {
        // Elapsed time in seconds: at 2.5 s the bar shows floor(2.5 / 8 * 100) = 31, and once it
        // passes 8 s the next video starts.
        double timeElapsed = (double)(System.currentTimeMillis() - nextVideoOverlayStartTime) / 1000;
        if (timeElapsed > NEXT_VIDEO_OVERLAY_TIME) {
            showNextVideo();
        } else {
            int progress = (int)Math.floor(timeElapsed / NEXT_VIDEO_OVERLAY_TIME * 100);
            // This runs on the timer thread, so the bar update is posted to the UI thread.
            runOnUiThread(() -> nextVideoProgressBar.setProgress(progress));
        }
    }

    /**
     * Posts the work to the UI thread, so the timer and overlay are only changed there even when
     * called from the timer thread.
     */
    void hideNextVideoOverlay() {
        runOnUiThread(() -> {
            if (nextVideoTimer != null) {
                Log.d(LOG_TAG, "uiThread-nextVideoTimer.cancel");
                nextVideoTimer.cancel();
                nextVideoTimer = null;
            }

            nextVideoOverlay.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Closes the overlay, pauses and seeks back to the start, so the finished video waits at its
     * beginning instead of moving on.
     */
    void cancelNextVideo() {
        hideNextVideoOverlay();

        if (mediaController != null) {
            mediaController.setPlayWhenReady(false);
            mediaController.seekTo(0);

            hideNextVideoOverlay();
        }
    }

    /**
     * Called from the timer thread; playNextVideo changes views, so it is posted to the UI thread
     * after the overlay is hidden.
     */
    void showNextVideo() {
        Log.d(LOG_TAG, "showNextVideo");
        hideNextVideoOverlay();
        runOnUiThread(() -> playNextVideo());
    }

    /**
     * Changes only phone landscape and tablet portrait; the other orientations keep the
     * constraints from the inflated layout. It is called again after the banner loads.
     */
    void orientationAdjustment() {
        if (!isTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                smartphoneLandscapeMode();
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                tabletPortraitMode();
            }
        }
    }

    /**
     * Pins the video container's bottom to the parent and removes its aspect ratio so the video
     * fills the screen, then hides the table and the banner.
     */
    void smartphoneLandscapeMode() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainVideoContainer);
        constraintSet.clear(R.id.videoContainer, ConstraintSet.BOTTOM);
        constraintSet.connect(R.id.videoContainer, ConstraintSet.BOTTOM, R.id.videoMainContainer, ConstraintSet.BOTTOM, 0);
        constraintSet.setDimensionRatio(R.id.videoContainer, null);
        constraintSet.applyTo(mainVideoContainer);
        infoTable.setVisibility(View.GONE);
        adBannerImage.setVisibility(View.GONE);
    }

    /**
     * Undoes landscape mode: frees the bottom edge, restores the 16:9 ratio and shows the table
     * and banner again.
     */
    void smartphonePortraitMode() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainVideoContainer);
        constraintSet.clear(R.id.videoContainer, ConstraintSet.BOTTOM);
        constraintSet.setDimensionRatio(R.id.videoContainer, "16:9");
        constraintSet.applyTo(mainVideoContainer);

        infoTable.smoothScrollToPosition(-10);
        infoTable.setVisibility(View.VISIBLE);

        adBannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Places the related table to the right of the video, starting at the top of the main
     * container.
     */
    void tabletLandscapeMode() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainVideoContainer);
        constraintSet.clear(R.id.videoContainer, ConstraintSet.RIGHT);
        constraintSet.clear(R.id.relatedTable, ConstraintSet.TOP);
        constraintSet.connect(R.id.videoContainer, ConstraintSet.RIGHT, R.id.relatedTable, ConstraintSet.LEFT, 0);
        constraintSet.connect(R.id.relatedTable, ConstraintSet.TOP, R.id.videoMainContainer, ConstraintSet.TOP);
        constraintSet.applyTo(mainVideoContainer);
    }

    /**
     * Lets the video span the full width and aligns the top of the related table with the info
     * table.
     */
    void tabletPortraitMode() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mainVideoContainer);
        constraintSet.clear(R.id.videoContainer, ConstraintSet.RIGHT);
        constraintSet.clear(R.id.relatedTable, ConstraintSet.TOP);
        constraintSet.connect(R.id.videoContainer, ConstraintSet.RIGHT, R.id.videoMainContainer, ConstraintSet.RIGHT, 0);
        constraintSet.connect(R.id.relatedTable, ConstraintSet.TOP, R.id.infoTable, ConstraintSet.TOP);
        constraintSet.applyTo(mainVideoContainer);
    }



    // This function occurs when a user rotates the screen. We need to respond to all of this stuff for our behaviors!
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unlike orientationAdjustment, this handles both orientations, so rotating back restores
        // the earlier layout.
        if (!isTablet()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                smartphoneLandscapeMode();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                smartphonePortraitMode();
            }
        } else {
            // Tablet mode.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                tabletLandscapeMode();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                tabletPortraitMode();
            }
        }
    }

    /**
     * Returns false, so every isTablet check in this class takes its phone branch.
     */
    public boolean isTablet() {
        return false;
    }

    /**
     * Removes each img tag first (the lazy pattern stops at the first closing bracket, so only the
     * tag itself goes), then parses the rest and keeps the plain text; null gives an empty string.
     * Devices below API 24 use the older one-argument parser.
     */
    public String stripHtml(final String html) {
        if( html == null ) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html.replaceAll("<img.+?>", ""), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html.replaceAll("<img.+?>", "")).toString();
        }
    }

    // ExoPlayer Service and Controller Related Stuff

    private void initializeController() {
        // Builds a controller for PlayerService's session in the background; setController runs on
        // the thread that completes the future, because of the direct executor.
        controllerFuture =
                new MediaController.Builder(
                        this, new SessionToken(this, new ComponentName(this, PlayerService.class)))
                        .buildAsync();
        controllerFuture.addListener(this::setController, MoreExecutors.directExecutor());
    }

    /**
     * A done, uncancelled future gives the connected controller without blocking. Playback starts
     * only for a video-list launch that was not just paused. The listener moves to the next action
     * when playback ends and keeps the screen on unless playback has ended or the player is idle
     * and not set to play: buffering keeps it on, while idle with play-when-ready off turns it
     * off.
     */
    private void setController() {
        //noinspection UnstableApiUsage
        try {
            if (controllerFuture.isDone() && !controllerFuture.isCancelled()) {
                mediaController = controllerFuture.get();
                playerView.setPlayer(mediaController);
                playerView.setKeepScreenOn(true);

                if (clickSource == SOURCE_VIDEO_LIST && !wasPaused) {
                    playOrShowCountdown();
                }

                mediaController.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        if (playbackState == Player.STATE_ENDED) {
                            playNextAction();
                        }

                        playerView.setKeepScreenOn(
                                ((playbackState != Player.STATE_IDLE) || mediaController.getPlayWhenReady())
                            && (playbackState != Player.STATE_ENDED));

                        Player.Listener.super.onPlaybackStateChanged(playbackState);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared whether or not the connection worked, so only the first connection after a
            // pause skips playOrShowCountdown.
            wasPaused = false;
        }
    }

    private void releaseController() {
        // Releases the controller if it connected, or gives up the request if it is still pending.
        MediaController.releaseFuture(controllerFuture);
    }

    /**
     * The low-quality preference chooses the SD URL; otherwise the article's best URL is used.
     * Title, author and artwork go into the item's metadata, the controller prepares the item and
     * is set to play, and PlayerService's static fields record the article and the API parameter.
     */
    private void playVideo() {
        HomeFragment.FORCE_RELOAD = true;
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
        boolean lowQualityURL = Defaults.prefs.getBoolean(Defaults.FORCE_LOW_QUALITY, false);
        Uri uri = Uri.parse(lowQualityURL ? article.getVideoURLSD() : article.bestVideoURL());

        MediaItem mediaItem =
                new MediaItem.Builder()
                        .setUri(uri)
                        .setMediaMetadata(
                                new MediaMetadata.Builder()
                                        .setTitle(article.getBestTitle())
                                        .setArtist(article.getBestAuthor())
                                        .setArtworkUri(Uri.parse(article.getThumbnailSmallURL()))
                                        .build())
                        .build();

        MediaSource mediaSource =
                new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

        mediaController.setMediaItem(mediaSource.getMediaItem());
        mediaController.prepare();
        mediaController.setPlayWhenReady(true);

        PlayerService.currentArticle = article;
        PlayerService.customApiParameter = customApiParameter;
    }

    void playOrShowCountdown() {

        // A broadcast that has not started gets the countdown, which starts the video itself once
        // the start time comes; any other article plays at once.
        if (article.isBroadcast()) {
            if (article.broadcastStatus() == Article.BroadcastStatus.NOT_STARTED) {
                enableCountdown();
            } else {
                playVideo();
            }
        } else {
            playVideo();
        }
    }
}
