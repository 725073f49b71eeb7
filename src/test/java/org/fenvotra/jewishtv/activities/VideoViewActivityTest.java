/*
 * Drives VideoViewActivity and the screens that host the mini player under Robolectric against the
 * API stub. The tests check the session's player, the info table, the countdown, the next-video
 * overlay, the comment form and the service's task removal. Each test gets a fresh stub and a
 * bound PlayerService from the TestHost.Api rule. setUp clears the static current article and
 * tearDown restores the static overlay time, because both outlive a single test. Tests that drive
 * playback swap the session's player for TestPlayer through install before opening a screen, so
 * the state the screen sees is whatever the test sets.
 */
package org.fenvotra.jewishtv.activities;

import static org.fenvotra.jewishtv.TestHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.session.MediaController;
import androidx.media3.session.MediaSession;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.fenvotra.jewishtv.MainActivity;
import org.fenvotra.jewishtv.MainScreens;
import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.TestHost;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.services.PlayerService;
import org.fenvotra.jewishtv.utils.Defaults;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers give a tall portrait screen; the landscape test overrides them with wide
 * landscape ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class VideoViewActivityTest {
    /**
     * Before each test this starts the stub and binds the service, and after it stops the stub;
     * JUnit needs a public field for a rule.
     */
    @Rule
    public final TestHost.Api api = new TestHost.Api();

    /**
     * The service bound by the rule for this test; its session is where the player that the
     * screens drive lives.
     */
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        service = api.service;
        // currentArticle is static, so a value left by an earlier test would satisfy the waits
        // that check it gets set.
        PlayerService.currentArticle = null;
    }

    @After
    public void tearDown() {
        // Puts back the value that endOfVideoOffersNextThenPlaysItAndCancelStops lowers to 2,
        // since the static field would otherwise carry into later tests.
        VideoViewActivity.NEXT_VIDEO_OVERLAY_TIME = 8;
    }

    /** A player whose state the test sets, in place of the decoding the device does. */
    static class TestPlayer extends SimpleBasePlayer {
        /**
         * Every command is offered except setting a video surface, so nothing asks this player to
         * render frames.
         */
        State state = new State.Builder().setAvailableCommands(new Commands.Builder().addAllCommands().remove(COMMAND_SET_VIDEO_SURFACE).build()).build();

        /**
         * State changes and listener calls are delivered on the main looper, which idleUntil and
         * set pump.
         */
        TestPlayer() { super(Looper.getMainLooper()); }

        @Override protected State getState() { return state; }

        /**
         * Moves playback on as the device would; invalidateState tells listeners, and idling the
         * main looper delivers those calls before it returns. For example, set(STATE_ENDED, true)
         * is how the tests reach the end of a video.
         */
        void set(int playbackState, boolean playWhenReady) {
            state = state.buildUpon().setPlaybackState(playbackState)
                    .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST).build();
            invalidateState();
            shadowOf(Looper.getMainLooper()).idle();
        }

        /**
         * Replaces the state and returns an already finished future, so SimpleBasePlayer reads the
         * new state from getState straight away.
         */
        private ListenableFuture<?> update(State.Builder next) {
            state = next.build();
            return Futures.immediateVoidFuture();
        }

        /**
         * Builds one playlist entry per item, each under a fresh uid object, and starts at the
         * first entry at position 0 whatever index and position were asked.
         */
        @Override protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> items, int index, long positionMs) {
            List<MediaItemData> playlist = new ArrayList<>();
            for (MediaItem item : items) {
                playlist.add(new MediaItemData.Builder(new Object()).setMediaItem(item).build());
            }
            return update(state.buildUpon().setPlaylist(playlist).setCurrentMediaItemIndex(0).setContentPositionMs(0));
        }

        /**
         * Preparing goes straight to STATE_READY, so playback can start as soon as playWhenReady
         * is set.
         */
        @Override protected ListenableFuture<?> handlePrepare() { return update(state.buildUpon().setPlaybackState(STATE_READY)); }

        @Override protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
            return update(state.buildUpon().setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST));
        }

        /**
         * The cancel test reads this stored position back through getContentPosition, so the
         * position must be kept here.
         */
        @Override protected ListenableFuture<?> handleSeek(int index, long positionMs, int command) {
            // A seek leaves the ended state, as on a device.
            return update(state.buildUpon().setContentPositionMs(positionMs).setPlaybackState(STATE_READY));
        }

        /**
         * Release leaves the state as it is.
         */
        @Override protected ListenableFuture<?> handleRelease() { return Futures.immediateVoidFuture(); }

        /**
         * Stop moves to STATE_IDLE; the mini player's close button is checked by waiting for this
         * state.
         */
        @Override protected ListenableFuture<?> handleStop() { return update(state.buildUpon().setPlaybackState(STATE_IDLE)); }
    }

    /**
     * Swaps the service session's player for a TestPlayer and releases the player it had. Any
     * screen opened afterwards then drives a player whose state the test controls. onGetSession is
     * called with null controller info, as everywhere in these tests, only to reach the session.
     */
    private TestPlayer install() {
        MediaSession session = service.onGetSession(null);
        Player exo = session.getPlayer();
        TestPlayer player = new TestPlayer();
        session.setPlayer(player);
        exo.release();
        return player;
    }

    /**
     * Requests the article list at path through the shared ApiService and pumps the looper until
     * the callback stores it. It returns the entry with the given id, and the Optional's get
     * throws if no article has that id.
     */
    private static Article load(String path, int id) throws InterruptedException {
        AtomicReference<List<Article>> list = new AtomicReference<>();
        ApiService.sharedInstance.articlesRequest(path, false, (articles, e, url) -> list.set(articles));
        idleUntil(() -> list.get() != null);
        return list.get().stream().filter(a -> a.getId() == id).findFirst().get();
    }

    /**
     * Article 11 from the first page of item 10's browse list, which the tests expect to be titled
     * Alpha.
     */
    private static Article alpha() throws InterruptedException {
        return load(ApiService.sharedInstance.getBrowsePath(10, false, 0), 11);
    }

    /**
     * setup runs create, start, postCreate, resume and visible, so the returned screen is already
     * showing.
     */
    private static ActivityController<VideoViewActivity> open(Intent intent) {
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
    }

    /**
     * The article goes in under the "article" extra, the same key that the mini player's launch
     * intent is read back with below.
     */
    private static Intent intent(Class<?> screen, Article article) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("article", article);
    }

    /**
     * Returns an empty string when there is no current item, so waits such as endsWith can poll
     * before a playlist is set.
     */
    private static String uri(Player player) {
        MediaItem item = player.getCurrentMediaItem();
        return item == null ? "" : item.localConfiguration.uri.toString();
    }

    @Test
    public void playsArticleAndShowsDetailsSpeedAndFullScreen() throws Exception {
        // With low quality forced on, the SD URL ending in 11-sd is expected as the media URI
        // below.
        Defaults.modifyPref(Defaults.FORCE_LOW_QUALITY, true);
        VideoViewActivity activity = open(intent(VideoViewActivity.class, alpha())).get();
        Player player = service.onGetSession(null).getPlayer();
        // Waits until the service has recorded the article and the session holds exactly one item
        // before the item is read.
        idleUntil(() -> PlayerService.currentArticle != null && player.getMediaItemCount() == 1);
        assertEquals("https://media.beacon-media.example/11-sd.m3u8", uri(player));
        assertEquals("Alpha", player.getMediaMetadata().title.toString());
        assertEquals("Ann", player.getMediaMetadata().artist.toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(11, PlayerService.currentArticle.getId());

        idleUntil(() -> MainScreens.texts(activity.infoTable).contains("Agreed"));
        List<String> shown = MainScreens.texts(activity.infoTable);
        // Entries ending with the year are dropped, so the comparison does not depend on how dates
        // are rendered.
        shown.removeIf(text -> text.endsWith(", 2024"));
        // The list fixes the table's order from the heading and author, through the ad and actions
        // and the related videos, down to the comments and the reply.
        assertEquals(Arrays.asList("Alpha: First", "Ann (Pub)", "Bold start", "Sponsor", "Add to My List", "Share", "Related Videos",
                "Gamma", "Beta", "Bo", "Hi", "Nice", "Cy", "in response to Bo:", "Agreed"), shown);
        assertEquals(View.VISIBLE, activity.infoTable.findViewById(R.id.adImage).getVisibility());
        assertEquals(View.VISIBLE, activity.adBannerImage.getVisibility());

        // The speed menu's item at index 3 is expected to be 1.25x, and choosing it must reach the
        // player's playback parameters.
        activity.speedButton.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("1.25x", popup.getMenu().getItem(3).getTitle().toString());
        popup.getMenu().performIdentifierAction(popup.getMenu().getItem(3).getItemId(), 0);
        idleUntil(() -> player.getPlaybackParameters().speed == 1.25f);

        // The frame is kept so the test can check that leaving full screen puts the player view
        // back into the same parent.
        View frame = activity.findViewById(R.id.main_media_frame);
        activity.fullScreenButton.performClick();
        assertTrue(activity.fullScreenDialog.isShowing());
        // In full screen the player view sits in the dialog's window, so its root is that window's
        // decor view.
        assertSame(activity.fullScreenDialog.getWindow().getDecorView(), activity.playerView.getRootView());
        activity.fullScreenButton.performClick();
        assertFalse(activity.fullScreenDialog.isShowing());
        assertSame(frame, activity.playerView.getParent());
    }

    @Test
    public void broadcastNotStartedShowsCountdownUntilTheScreenCloses() throws Exception {
        // Item 30 from the upcoming list is a broadcast that has not started, so the screen counts
        // down instead of playing.
        ActivityController<VideoViewActivity> screen = open(intent(VideoViewActivity.class, load("upcoming", 30)));
        VideoViewActivity activity = screen.get();
        View countdown = activity.findViewById(R.id.countdownContainer);
        idleUntil(() -> countdown.getVisibility() == View.VISIBLE);
        // The pattern allows 50 to 59 minutes, so the broadcast is expected just under an hour
        // away; the seconds depend on when the test runs.
        assertTrue(activity.countdownTime.getText().toString().matches("0 hours : 5\\d minutes : \\d+ seconds"));
        assertEquals(activity.countdownDate.getText().toString(), load("upcoming", 30).generateBroadcastStartDate());
        // While counting down, the player view stays invisible, the session holds no item and no
        // current article is set.
        assertEquals(View.INVISIBLE, activity.playerView.getVisibility());
        assertEquals(0, service.onGetSession(null).getPlayer().getMediaItemCount());
        assertEquals(null, PlayerService.currentArticle);

        // The timer is taken before destroy so it can still be checked once the screen is gone.
        Timer timer = activity.countdownTimer;
        screen.pause().stop().destroy();
        // Only a cancelled timer refuses a new task.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 0));
    }

    /**
     * The wide landscape qualifiers replace the class's portrait ones for this test.
     */
    @Test
    @Config(qualifiers = "w2000dp-h411dp-land")
    public void phoneInLandscapeKeepsTheTableHiddenOnceLoaded() throws Exception {
        VideoViewActivity activity = open(intent(VideoViewActivity.class, alpha())).get();
        // A set adapter marks the table as loaded, so visibility is checked after loading rather
        // than before it.
        idleUntil(() -> activity.infoTable.getAdapter() != null);
        assertNotEquals(View.VISIBLE, activity.infoTable.getVisibility());
    }

    @Test
    public void endOfVideoOffersNextThenPlaysItAndCancelStops() throws Exception {
        // Two seconds for the overlay instead of the usual value, so the countdown ends within
        // idleUntil's ten seconds.
        VideoViewActivity.NEXT_VIDEO_OVERLAY_TIME = 2;
        TestPlayer player = install();
        VideoViewActivity activity = open(intent(VideoViewActivity.class, alpha())).get();
        // nextArticle is private, so reflection reads it; the test waits for the next video to be
        // known before ending playback.
        Field next = VideoViewActivity.class.getDeclaredField("nextArticle");
        next.setAccessible(true);
        idleUntil(() -> {
            try { return player.isPlaying() && next.get(activity) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        assertEquals("https://media.beacon-media.example/11.m3u8", uri(player));

        // Moves the position to 60 seconds before ending, so the later check for position 0 shows
        // that cancel seeked back to the start.
        player.state = player.state.buildUpon().setContentPositionMs(60000).build();
        player.set(Player.STATE_ENDED, true);
        idleUntil(() -> activity.nextVideoOverlay.getVisibility() == View.VISIBLE);
        assertEquals("Beta", activity.nextVideoTitle.getText().toString());
        // Cancel must pause, seek to the start and hide the overlay.
        activity.nextVideoCancelButton.performClick();
        idleUntil(() -> !player.getPlayWhenReady());
        assertEquals(0, player.getContentPosition());
        assertEquals(View.INVISIBLE, activity.nextVideoOverlay.getVisibility());

        // Plays through again and ends without cancelling, so the overlay runs out and the screen
        // loads article 12.
        player.set(Player.STATE_READY, true);
        player.set(Player.STATE_ENDED, true);
        idleUntil(() -> uri(player).endsWith("/12.m3u8"));
        assertTrue(player.isPlaying());
        assertEquals("Beta", player.getMediaMetadata().title.toString());
        assertEquals(12, PlayerService.currentArticle.getId());
        assertEquals("Beta", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.INVISIBLE, activity.nextVideoOverlay.getVisibility());
        // The ad banner is expected gone once Beta plays.
        assertEquals(View.GONE, activity.adBannerImage.getVisibility());
    }

    /**
     * Reads the private controllerFuture field, waits until the future is done and returns its
     * controller. The field is looked up on SeriesActivity for that screen and on
     * NavigatorActivity otherwise, so any other screen passed here must be a NavigatorActivity.
     */
    @SuppressWarnings("unchecked")
    private static MediaController controller(Activity screen) throws Exception {
        Field field = (screen instanceof SeriesActivity ? SeriesActivity.class : NavigatorActivity.class).getDeclaredField("controllerFuture");
        field.setAccessible(true);
        Future<MediaController> future = (Future<MediaController>) field.get(screen);
        idleUntil(future::isDone);
        return future.get();
    }

    @Test
    public void miniPlayerShowsPlayingVideoAndReopensIt() throws Exception {
        TestPlayer player = install();
        ActivityController<VideoViewActivity> video = open(intent(VideoViewActivity.class, alpha()));
        idleUntil(player::isPlaying);
        // Closing the video screen leaves the service's player running; that is what the mini
        // player on the next screens shows.
        video.pause().stop().destroy();
        Intent opened = null;
        // Runs the same mini player checks on the main screen and on a series screen for item 10.
        // opened keeps the last intent that the mini player launched.
        for (Intent launch : Arrays.asList(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class),
                intent(SeriesActivity.class, load(ApiService.sharedInstance.getBrowsePath(1, false, 0), 10)))) {
            // Each round restarts playback, because the previous round's close button stopped it.
            player.set(Player.STATE_READY, true);
            // Builds whichever screen class the intent names.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            View mini = screen.get().findViewById(R.id.videoMainContainer);
            idleUntil(() -> mini.getVisibility() == View.VISIBLE);
            assertEquals(Arrays.asList("Alpha", "Ann"), MainScreens.texts(mini));
            // A pause without a stop: the resumed screen lets go of its last controller.
            MediaController first = controller(screen.get());
            screen.pause().resume();
            assertFalse(first.isConnected());
            assertTrue(controller(screen.get()).isConnected());
            // The play/pause button toggles playWhenReady on the session's player, and is checked
            // in both directions.
            mini.findViewById(R.id.playPauseButton).performClick();
            idleUntil(() -> !player.getPlayWhenReady());
            mini.findViewById(R.id.playPauseButton).performClick();
            idleUntil(player::getPlayWhenReady);
            // Tapping the mini player starts VideoViewActivity on the playing article, marked as
            // launched from the mini player.
            mini.performClick();
            opened = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(VideoViewActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(11, ((Article) opened.getSerializableExtra("article")).getId());
            assertEquals(VideoViewActivity.SOURCE_MINI_PLAYER, opened.getIntExtra(VideoViewActivity.EXTRA_CLICK_SOURCE, 0));
            // The close button hides the mini player at once and stops the player, which
            // TestPlayer reports as STATE_IDLE.
            mini.findViewById(R.id.XButton).performClick();
            assertEquals(View.GONE, mini.getVisibility());
            idleUntil(() -> player.getPlaybackState() == Player.STATE_IDLE);
            screen.pause().stop().destroy();
        }
        // Reopening from the mini player's intent after playback was stopped attaches the player
        // view but leaves the player idle.
        VideoViewActivity reopened = open(opened).get();
        idleUntil(() -> reopened.playerView.getPlayer() != null);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void commentFormChecksFieldsInOrderThenPosts() throws Exception {
        VideoViewActivity activity = open(intent(VideoViewActivity.class, alpha())).get();
        activity.openCommentDialog(null, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Each step fills one field and expects the next message. A blank name is refused like a
        // missing one; the malformed email is only reported once name, email and comment all have
        // text. So presence checks run before the email format check.
        Object[][] steps = {{R.id.name, "  ", "You must enter your name"}, {R.id.name, "Me", "You must enter your email"},
                {R.id.email, "me@", "You must enter a comment"}, {R.id.comment, "Hello", "You must enter a valid email address"}};
        for (Object[] step : steps) {
            ((EditText) dialog.findViewById((Integer) step[0])).setText((String) step[1]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.email)).setText("me@example.com");
        // With a valid email the dialog closes and the comment is posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        idleUntil(() -> "Comment submitted for approval".equals(ShadowToast.getTextOfLatestToast()));
        // One toast for each refused step plus the confirmation, so no other toast was shown.
        assertEquals(steps.length + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void taskRemovalStopsPlaybackUnlessBackgroundPlayIsOn() throws Exception {
        TestPlayer player = install();
        open(intent(VideoViewActivity.class, alpha()));
        // Both the player and the service must report playback before the task is removed.
        idleUntil(() -> player.isPlaying() && service.isPlaybackOngoing());
        // With the loaded preferences, removing the task leaves playback on and the service
        // running.
        service.onTaskRemoved(null);
        assertTrue(player.getPlayWhenReady());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Turning background play off makes the same call pause the player and stop the service.
        Defaults.modifyPref(Defaults.CONTINUE_PLAYING_IN_BACKGROUND, false);
        service.onTaskRemoved(null);
        assertFalse(player.getPlayWhenReady());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
