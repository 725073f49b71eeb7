/*
 * Shows one series. The Article passed in the intent supplies the action-bar title and the article
 * ID for a SeriesFragment placed in the layout's placeholder, and the visit is reported to
 * Analytics. The mini-player logic matches NavigatorActivity: each onResume builds a
 * MediaController for PlayerService's session, and setController shows or hides the strip from the
 * playback state. onPause detaches the PlayerView and onStop releases the controller.
 */
package org.fenvotra.jewishtv.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.PlayerView;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.fragments.SeriesFragment;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.services.PlayerService;

public class SeriesActivity extends BaseActivity {

    /**
     * Read from the intent in onCreate and forwarded to the fragment; null when the extra is
     * absent.
     */
    String customApiParameter;
    ConstraintLayout videoContainer;
    /**
     * Required extra: onCreate calls getBestTitle and getId on it, so it must be present.
     */
    private Article article;
    /** @noinspection FieldCanBeLocal*/
    private MediaController mediaController;
    /**
     * Null until the first onResume; each resume replaces it.
     */
    private ListenableFuture<MediaController> controllerFuture;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppTheme_Dark);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);

        videoContainer = findViewById(R.id.videoMainContainer);
        // The player view is looked up inside the mini-player container.
        playerView = videoContainer.findViewById(R.id.videoView);

        // The intent must carry extras holding a Serializable Article under "article".
        article = (Article)getIntent().getExtras().getSerializable("article");

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(article.getBestTitle());
        }

        Bundle bundle = new Bundle();
        bundle.putInt("articleID", article.getId());
        // The assignment inside the call stores the extra in the field and in the bundle in one
        // step; a missing extra gives null, which is stored as is.
        bundle.putString("customApiParameter", (customApiParameter = getIntent().getExtras().getString("customApiParameter")));

        SeriesFragment fragment = new SeriesFragment();
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.placeholder, fragment);
        // commit schedules the transaction, so the fragment attaches after onCreate returns.
        transaction.commit();

        // Records the screen as "series" and a view_item_list event for this article on each
        // creation.
        Analytics.setScreenName(this, "series", this);
        Analytics.sendEventForItem(this, "view_item_list", article);
    }

    @Override
    protected void onPause() {
        // Detaches the view here, but the controller is released only in onStop or at the next
        // onResume, which builds a new controller every time.
        playerView.setPlayer(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // After a pause without a stop, the last controller is still connected.
        if (controllerFuture != null) releaseController();
        initializeController();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Cancels a pending build or disconnects the controller; the next onResume builds a new
        // one.
        releaseController();
        super.onStop();
    }

    /**
     * The listener on directExecutor calls setController once the future completes, successfully
     * or not.
     */
    private void initializeController() {
        controllerFuture =
                new MediaController.Builder(
                        this, new SessionToken(this, new ComponentName(this, PlayerService.class)))
                        .buildAsync();
        controllerFuture.addListener(this::setController, MoreExecutors.directExecutor());
    }

    /**
     * Only the future is passed to releaseFuture; mediaController keeps pointing at the released
     * controller.
     */
    private void releaseController() {
        MediaController.releaseFuture(controllerFuture);
    }

    /**
     * Case by case: ENDED stops and leaves the strip unchanged; not ended with playWhenReady true
     * shows the strip; not ended with playWhenReady false hides it and stops. Cancelled futures
     * are ignored, and failures from get are only printed.
     */
    private void setController() {
        //This is called when MediaController is created or failed to create
        //We have to check if it's successfully created.
        try {
            if (controllerFuture.isDone() && !controllerFuture.isCancelled()) {
                // Call controllerFuture.get() to retrieve the MediaController.
                // MediaController implements the Player interface, so it can be
                // attached to the PlayerView UI component.
                mediaController = controllerFuture.get();

                int state = mediaController.getPlaybackState();

                if(state != Player.STATE_ENDED)
                    setPlayerUI(mediaController.getPlayWhenReady());

                if (!mediaController.getPlayWhenReady() || state == Player.STATE_ENDED)
                    mediaController.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors NavigatorActivity.setPlayerUI; each call re-registers the click listeners against
     * the current mediaController field.
     */
    private void setPlayerUI(boolean isStarted) {
        if(isStarted) {

            TextView title = videoContainer.findViewById(R.id.videoTitle);
            TextView author = videoContainer.findViewById(R.id.videoAuthor);

            // With no current item the title and author views keep their previous text.
            MediaItem item = mediaController.getCurrentMediaItem();

            if(item != null) {
                title.setText(item.mediaMetadata.title);
                author.setText(item.mediaMetadata.artist);
            }
            // Opens VideoViewActivity only when PlayerService holds a current article, passing its
            // static article and parameter and marking the mini player as the source.
            videoContainer.setOnClickListener(v -> {
                if(PlayerService.currentArticle != null) {
                    Intent intent = new Intent(this, VideoViewActivity.class);

                    intent.putExtra("article", PlayerService.currentArticle);
                    intent.putExtra("customApiParameter", PlayerService.customApiParameter);

                    intent.putExtra(VideoViewActivity.EXTRA_CLICK_SOURCE, VideoViewActivity.SOURCE_MINI_PLAYER);

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });

            ImageButton xButton = videoContainer.findViewById(R.id.XButton);
            xButton.setOnClickListener(view -> {
                // stop player
                mediaController.stop();
                videoContainer.setVisibility(View.GONE);
            });

            ImageButton playPauseButton = videoContainer.findViewById(R.id.playPauseButton);
            // The pause icon fits at first because this branch is reached only with playWhenReady
            // true.
            playPauseButton.setImageDrawable(getResources().getDrawable(androidx.media3.ui.R.drawable.exo_icon_pause));

            // The icon shows the next action: if playWhenReady was true, the player is now paused
            // and the play icon appears, and the reverse.
            playPauseButton.setOnClickListener(view -> {
                // start/pause player
                boolean isPlaying = mediaController.getPlayWhenReady();
                mediaController.setPlayWhenReady(!isPlaying);
                playPauseButton.setImageDrawable(getResources().getDrawable(isPlaying ? androidx.media3.ui.R.drawable.exo_icon_play : androidx.media3.ui.R.drawable.exo_icon_pause));
            });

            playerView.setPlayer(mediaController);
            videoContainer.setVisibility(View.VISIBLE);

            // Built-in PlayerView controls are turned off, leaving only these buttons.
            playerView.setUseController(false);
        } else
            videoContainer.setVisibility(View.GONE);
    }
}
