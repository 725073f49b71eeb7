/*
 * Hosts a tabbed screen of fragments in a view pager, plus a mini player strip bound to the media
 * session of PlayerService. Callers pass fragment and title arrays to initialize. It clears old
 * fragments, starts a login that retries on error, then inflates the layout and wires the pager,
 * tab strip and action bar. Each onResume builds a fresh MediaController asynchronously, and
 * setController shows or hides the strip from the controller's state. onPause and onStop detach
 * and release the controller. The factory methods build the argument bundles each fragment type
 * reads.
 */
package org.fenvotra.jewishtv.activities;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionToken;
import androidx.media3.ui.PlayerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Random;

import org.fenvotra.jewishtv.R;
import org.fenvotra.jewishtv.api.ApiService;
import org.fenvotra.jewishtv.app.Analytics;
import org.fenvotra.jewishtv.fragments.AboutFragment;
import org.fenvotra.jewishtv.fragments.BaseFragment;
import org.fenvotra.jewishtv.fragments.ChannelsFragment;
import org.fenvotra.jewishtv.fragments.HomeFragment;
import org.fenvotra.jewishtv.fragments.ListFragment;
import org.fenvotra.jewishtv.fragments.SeriesFragment;
import org.fenvotra.jewishtv.services.PlayerService;
import org.fenvotra.jewishtv.utils.Defaults;
import org.fenvotra.jewishtv.utils.Utils;

public class NavigatorActivity extends AppCompatActivity {
    /**
     * Gets a random suffix in onCreate so log lines from separate instances of this activity can
     * be told apart; the suffix may be negative because nextInt covers the whole int range.
     */
    String LOG_TAG;
    String[] titles;
    /**
     * Indexed by the same page positions as titles; the adapter and the page listener both read
     * from it.
     */
    BaseFragment[] fragments;
    JTVPagerAdapter pagerAdapter;
    ViewPager pager;
    TabLayout tabLayout;
    boolean searchEnabled = false;
    String customSearchURL;
    PlayerView playerView;
    ConstraintLayout videoContainer;

    public String customApiParameter;
    private MediaController mediaController;
    /**
     * Null until the first onResume; each resume replaces it with a new build.
     */
    private ListenableFuture<MediaController> controllerFuture;

    /**
     * Removes every fragment the support manager holds, including any it restored after
     * recreation, so the new pager fragments are not mixed with old ones. commitNow applies the
     * removal synchronously, and executePendingTransactions then flushes any other transactions
     * still queued.
     */
    public void removeAllFragments()
    {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction trans = mgr.beginTransaction();

        for(Fragment fragment : mgr.getFragments())
            if(fragment!=null)
                trans.remove(fragment);

        trans.commitNow();
        mgr.executePendingTransactions();
    }

    /** @noinspection Convert2Lambda */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LOG_TAG = "NavigatorActivity/" + new Random().nextInt();
        Log.d(LOG_TAG, "onCreate");

        // Preferences must be loaded before Defaults.prefs is read just below.
        Defaults.initSharedPreferences(this);

        // Only switches night mode on; a false or missing preference leaves the current default
        // night mode as it is.
        if(Defaults.prefs.getBoolean(Defaults.DARK_MODE, false))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // The theme must be set before super.onCreate and any layout inflation to take effect;
        // this check also covers night mode turned on elsewhere in the process.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.AppTheme_Dark);

        super.onCreate(savedInstanceState);

        // Runs on every onCreate; the system treats a repeat with the same channel ID as an update
        // of the existing channel.
        createNotificationChannel();

        // The runtime notification permission exists only from API 33 (TIRAMISU); older versions
        // grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestNotificationPermission();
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
        // Each resume gets a fresh controller, whose setController callback redraws the mini
        // player from the current session state.
        initializeController();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Cancels a still-pending build or disconnects a finished controller. controllerFuture
        // keeps pointing at the released future, and the next onResume passes it to
        // releaseController again before building anew.
        releaseController();
        super.onStop();
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Reports the screen as "home" whenever this activity's window is attached.
        Analytics.setScreenName(this, "home", this, null);
    }

    /**
     * Entry point for the tab setup; onCreate does not call it, so until it runs there is no
     * layout, pager or playerView. The adapter takes the page count from titles.length and indexes
     * fragments by the same positions, so fragments needs at least as many entries as titles. Old
     * fragments are removed before the new array is stored, and login is started before the layout
     * is inflated.
     */
    protected void initialize(BaseFragment fragments[], String[] titles, boolean searchEnabled, String customSearchURL) {

        removeAllFragments();

        this.fragments = fragments;
        this.titles = titles;
        this.searchEnabled = searchEnabled;
        this.customSearchURL = customSearchURL;

        login();

        initializeInterface();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With search off no menu is inflated, so the action bar has no search item; returning
        // true still lets the possibly empty menu be displayed.
        if(searchEnabled)
            getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_search comes from menu_main, so this branch can fire only when searchEnabled was
        // true at menu creation.
        if (item.getItemId() == R.id.action_search) {
            openSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    void openSearch() {
        // SearchActivity reads customURL from its extras; a null value here reaches it as null, so
        // it gets no custom URL.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra("customURL", customSearchURL);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Asks ApiService to log in. On error an alert is shown, and clicking it runs login again, so
     * a failing login repeats once per click until it succeeds. A null error is taken as success,
     * and the token is not used here.
     */
    void login() {
        // Captured so the nested anonymous classes can pass the activity to showErrorAlert.
        final AppCompatActivity thisActivity = this;

        ApiService.sharedInstance.login(new ApiService.onLoginResponseReceived() {
            @Override
            public void onResponse(ApiService.RequestError error, String token) {
                if (error != null)
                    Utils.showErrorAlert(thisActivity, error, new Utils.OnAlertClicked() {
                                @Override
                                public void onAlertClicked() {
                                    // Posting to the UI thread keeps the retry on the main thread,
                                    // whichever thread runs the alert callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            login();
                                        }
                                    });
                                }
                            });
            }
        });
    }

    /**
     * Replaces any earlier content view, so each call builds a new layout, pager and adapter.
     */
    void initializeInterface() {
        setContentView(R.layout.activity_main);

        // The mini player's views are looked up here, so onPause and setPlayerUI depend on this
        // having run.
        playerView = findViewById(R.id.videoView);
        videoContainer = findViewById(R.id.videoMainContainer);

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        pagerAdapter = new JTVPagerAdapter(getSupportFragmentManager());

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM turns off title and home display,
            // leaving just the custom logo view.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.logo);

            // Zero elevation removes the action bar's shadow.
            actionBar.setElevation(0);
        }

        // Set up the ViewPager with the sections adapter.
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Clears any page-change listener already on the pager before adding the one below, so
        // only this listener reacts to a selection.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // position indexes the same array the adapter serves, so a selection maps to the
                // fragment on that page.
                BaseFragment fragment = fragments[position];
                // tabSelected is sent only to a fragment currently attached to the activity; one
                // being torn down or not yet added gets no call.
                if(fragment.isRemoving() || fragment.isDetached() || !fragment.isAdded())
                    return;

                fragment.tabSelected();
            }
        });

        tabLayout = findViewById(R.id.tabLayout);

        // Tab labels come from the adapter's getPageTitle, which reads the titles array, and
        // tapping a tab switches the pager page.
        tabLayout.setupWithViewPager(pager);
    }

    // listen if the configuration changed
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    // The {@link FragmentPagerAdapter} that will provide fragments for each of the sections.
    public class JTVPagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter looks up an existing page fragment by a tag built from its position
         * and calls getItem only when none is found; that reuse is why removeAllFragments clears
         * the manager first.
         */
        public JTVPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // The page count follows titles, not fragments.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    // create a list fragment
    protected BaseFragment createListFragment(ListFragment.ListMode mode, boolean allowSharing, boolean allowAddingToMyList, String customURL, String customApiParameter) {
        // The argument customApiParameter shadows the public field of the same name. Mode and both
        // flags are always set, while a null customURL or customApiParameter is left out of the
        // bundle entirely.
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", mode);
        bundle.putBoolean("allowSharing", allowSharing);
        bundle.putBoolean("allowAddingToMyList", allowAddingToMyList);

        if(customURL != null)
            bundle.putString("customURL", customURL);

        if(customApiParameter != null)
            bundle.putString("customApiParameter", customApiParameter);

        ListFragment result = new ListFragment();

        result.setArguments(bundle);

        return result;
    }

    /**
     * Home and channel fragments receive only an optional customURL; when it is null the bundle is
     * empty but still attached.
     */
    protected BaseFragment createHomeFragment(String customURL) {
        Bundle bundle = new Bundle();

        if(customURL != null)
            bundle.putString("customURL", customURL);

        HomeFragment result = new HomeFragment();
        result.setArguments(bundle);

        return result;
    }

    protected BaseFragment createChannelsFragment(String customURL) {
        Bundle bundle = new Bundle();

        if(customURL != null)
            bundle.putString("customURL", customURL);

        ChannelsFragment result = new ChannelsFragment();
        result.setArguments(bundle);

        return result;
    }

    /**
     * Unlike the list factory, customApiParameter is stored even when null, and only customURL is
     * conditional.
     */
    protected BaseFragment createSeriesFragment(int articleID, String customURL, String customApiParameter) {
        Bundle bundle = new Bundle();

        bundle.putInt("articleID", articleID);
        bundle.putString("customApiParameter", customApiParameter);

        if(customURL != null)
            bundle.putString("customURL", customURL);

        SeriesFragment result = new SeriesFragment();
        result.setArguments(bundle);

        return result;
    }

    /**
     * All five values are stored unconditionally, so a null link is written as a null entry.
     */
    protected BaseFragment createAboutFragment(boolean showAbout, boolean showOptions, String donateLink, String moreAppsLink, String contactUsLink) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("showAbout", showAbout);
        bundle.putBoolean("showOptions", showOptions);
        bundle.putString("donateLink", donateLink);
        bundle.putString("moreAppsLink", moreAppsLink);
        bundle.putString("contactUsLink", contactUsLink);

        AboutFragment result = new AboutFragment();
        result.setArguments(bundle);

        return result;
    }

    /**
     * NotificationApiHelper wraps the API 26 channel constructor and the system-service lookup
     * used here.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            NotificationChannel channel = NotificationApiHelper.createChannel("JewishTVChannel", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = (NotificationManager) NotificationApiHelper.getService(this, NotificationManager.class);
            // getSystemService can return null, and in that case no channel is registered.
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }
    /**
     * Asks only when the permission is missing and no rationale is due. When the system says a
     * rationale should be shown, no request follows.
     */
    private void requestNotificationPermission() {
        Log.d("Permissions", "Requesting permission...");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }


    /**
     * Builds a controller for PlayerService's session asynchronously. The directExecutor listener
     * runs setController on whatever thread completes the future. setController reads the field
     * rather than a captured copy.
     */
    private void initializeController() {
        controllerFuture =
                new MediaController.Builder(
                        this, new SessionToken(this, new ComponentName(this, PlayerService.class)))
                        .buildAsync();
        controllerFuture.addListener(this::setController, MoreExecutors.directExecutor());
    }

    /**
     * releaseFuture cancels a build that has not finished, or releases the built controller;
     * mediaController still refers to the released instance afterwards.
     */
    private void releaseController() {
        MediaController.releaseFuture(controllerFuture);
    }

    /**
     * Worked cases: READY with playWhenReady true shows the strip and keeps playing; READY with
     * playWhenReady false hides the strip through setPlayerUI(false) and then stops. ENDED skips
     * setPlayerUI, leaving the container as it was, and stops. A cancelled future, as
     * releaseController produces, is skipped, and a failed build throws from get and is only
     * printed.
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

                // A paused or finished session is stopped, so returning to this screen with
                // playback paused ends that playback.
                if (!mediaController.getPlayWhenReady() || state == Player.STATE_ENDED)
                    mediaController.stop();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives playWhenReady from setController: true fills and shows the strip, false hides it.
     * The listeners are set again on each call, replacing those bound earlier.
     */
    private void setPlayerUI(boolean isStarted) {
        if(isStarted) {

            TextView title = videoContainer.findViewById(R.id.videoTitle);
            TextView author = videoContainer.findViewById(R.id.videoAuthor);

            // Title and artist come from the current item's metadata; with no current item the
            // text views keep what they showed before.
            MediaItem item = mediaController.getCurrentMediaItem();

            if(item != null) {
                title.setText(item.mediaMetadata.title);
                author.setText(item.mediaMetadata.artist);
            }
            // Opens the full player for the article held in PlayerService's static fields, marking
            // the mini player as the source; with no current article a tap does nothing.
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
            // Stops playback and hides the strip; it stays hidden until a later setController sees
            // playWhenReady true.
            xButton.setOnClickListener(view -> {
                // stop player
                mediaController.stop();
                videoContainer.setVisibility(View.GONE);
            });

            ImageButton playPauseButton = videoContainer.findViewById(R.id.playPauseButton);
            // Starts with the pause icon because this branch runs only when playWhenReady is true.
            playPauseButton.setImageDrawable(getResources().getDrawable(androidx.media3.ui.R.drawable.exo_icon_pause));

            // Toggles playWhenReady and shows the icon for the next action: if it was true,
            // playback is now paused and the play icon appears.
            playPauseButton.setOnClickListener(view -> {
                // start/pause player
                boolean isPlaying = mediaController.getPlayWhenReady();
                mediaController.setPlayWhenReady(!isPlaying);
                playPauseButton.setImageDrawable(getResources().getDrawable(isPlaying ? androidx.media3.ui.R.drawable.exo_icon_play : androidx.media3.ui.R.drawable.exo_icon_pause));
            });

            playerView.setPlayer(mediaController);
            videoContainer.setVisibility(View.VISIBLE);

            // Turns off PlayerView's built-in controls so only the strip's own buttons drive
            // playback.
            playerView.setUseController(false);

        } else
            videoContainer.setVisibility(View.GONE);
    }
}
