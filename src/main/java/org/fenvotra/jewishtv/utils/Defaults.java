/*
 * Holds the shared-preference key names and a few numeric constants used across the app, along
 * with one static SharedPreferences handle. initSharedPreferences must run before any modifyPref
 * call or read of prefs, because prefs stays null until then. On first use it also seeds four
 * playback settings with defaults, leaving any stored values alone. Each modifyPref writes one key
 * through apply, so the call returns before the value reaches disk.
 */
package org.fenvotra.jewishtv.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Defaults {
    static String SHARED_PREF_NAME = "JEWISH_TV_SHARED_PREFERENCES";

    public static String AUTH_KEY = "AUTH_KEY";
    public static String AUTH_ID = "AUTH_ID";

    public static String DEVICE_TOKEN = "DEVICE_TOKEN";

    public static String MY_LIST = "MYLIST";

    public static String DARK_MODE = "DARK_MODE";

    public static String PLAYBACK_POSITION_PREFIX = "POSITION_";

    public static int ITEM_SIZE = 172;
    public static int RELOAD_BAN_TIME = 600;

    public static String AUTOPLAY_ENABLED = "AUTOPLAYENABLED";
    public static String AUTOPLAY_NEXT = "AUTOPLAY_NEXT";
    public static String CONTINUE_PLAYING_IN_BACKGROUND = "CONTINUE_PLAYING_IN_BACKGROUND";
    public static String FORCE_LOW_QUALITY = "FORCE_LOW_QUALITY";
    public static String ROOT_DATA = "ROOT_DATA";
    public static String ROOT_DATA_NEXT_LOAD = "ROOT_DATA_NEXT_LOAD";

    public static SharedPreferences prefs;

    /**
     * Calling this again only re-fetches the handle, and existing values are kept.
     */
    public static void initSharedPreferences(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains(AUTOPLAY_ENABLED)) {
            modifyPref(AUTOPLAY_ENABLED, true);
        }

        if (!prefs.contains(AUTOPLAY_NEXT)) {
            modifyPref(AUTOPLAY_NEXT, true);
        }

        if (!prefs.contains(CONTINUE_PLAYING_IN_BACKGROUND)) {
            modifyPref(CONTINUE_PLAYING_IN_BACKGROUND, true);
        }

        if (!prefs.contains(FORCE_LOW_QUALITY)) {
            modifyPref(FORCE_LOW_QUALITY, false);
        }
    }

    /**
     * The boolean, string and long overloads share the same pattern, so the key's stored type
     * follows whichever overload is called.
     */
    public static void modifyPref(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void modifyPref(String key, String newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, newValue);
        editor.apply();
    }

    public static void modifyPref(String key, long newValue) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, newValue);
        editor.apply();
    }
}
