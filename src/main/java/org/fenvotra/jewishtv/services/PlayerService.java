package org.fenvotra.jewishtv.services;

import android.content.Intent;

import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import org.fenvotra.jewishtv.models.Article;
import org.fenvotra.jewishtv.utils.Defaults;

/**
 * Plays HLS video in an ExoPlayer whose session the screens' MediaControllers connect to. The
 * article playing and its API parameter are kept for the mini player, which reopens it.
 */
public class PlayerService extends MediaSessionService {
    public static Article currentArticle;
    public static String customApiParameter;

    private MediaSession mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        ExoPlayer player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new HlsMediaSource.Factory(new DefaultHttpDataSource.Factory()))
                .build();
        mediaSession = new MediaSession.Builder(this, player).build();
    }

    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }

    /**
     * Unless the options allow playing in the background, playback stops with the app's task.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (!Defaults.prefs.getBoolean(Defaults.CONTINUE_PLAYING_IN_BACKGROUND, true)) {
            pauseAllPlayersAndStopSelf();
        } else {
            super.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void onDestroy() {
        mediaSession.getPlayer().release();
        mediaSession.release();
        mediaSession = null;
        super.onDestroy();
    }
}
