/*
 * Keeps a per-video playback position, in seconds, in the shared preferences from Defaults, under
 * the key PLAYBACK_POSITION_PREFIX followed by the video id. Writes use apply(), and get returns
 * null when no position is stored.
 */
package org.fenvotra.jewishtv.utils;

import android.content.SharedPreferences;

public class VideoPosition {

    public static void set(int videoId, int seconds) {
        String key = Defaults.PLAYBACK_POSITION_PREFIX + videoId;
        SharedPreferences.Editor editor = Defaults.prefs.edit();
        editor.putInt(key, seconds);
        editor.apply();
    }

    public static Integer get(int videoId) {
        Integer seconds = null;
        final String key = Defaults.PLAYBACK_POSITION_PREFIX + videoId;
        // -1 is the "absent" sentinel, so a stored value of -1 also reads back as null.
        final int defaultValue = -1; // lowest value for any position
        final int storedPosition = Defaults.prefs.getInt(key, defaultValue);
        if (storedPosition != defaultValue) {
            seconds = storedPosition;
        }
        return seconds;
    }

    public static void remove(int videoId) {
        String key = Defaults.PLAYBACK_POSITION_PREFIX + videoId;
        // The editor is opened only when the key exists, so removing a missing position writes
        // nothing.
        if (Defaults.prefs.contains(key)) {
            SharedPreferences.Editor editor = Defaults.prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
