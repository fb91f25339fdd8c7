/*
 * Setters stage changes on one editor that edit() creates lazily, and nothing reaches the
 * "device_browse" file until save() applies it. Each getInstance() call builds a new manager with
 * its own editor, so one manager's save() never writes another's changes.
 */
package com.lanretix.android.welsavio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device browse screen's display choices (whether photos and videos are shown). Changes are
 * gathered in one edit and written by save().
 */
public class AppPreferenceManager {

    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private AppPreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("device_browse", Context.MODE_PRIVATE);
    }

    public static AppPreferenceManager getInstance(Context context) {
        return new AppPreferenceManager(context);
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    /**
     * Android applies clear() before the puts of the same edit, whatever the call order, so
     * reset() then setShowPhotos(true) keeps show_photos.
     */
    public void reset() {
        edit().clear();
    }

    public void setShowPhotos(boolean show) {
        edit().putBoolean("show_photos", show);
    }

    public void setShowVideos(boolean show) {
        edit().putBoolean("show_videos", show);
    }

    /**
     * Dropping the editor makes the next setter start a fresh edit; with nothing staged, save()
     * does nothing.
     */
    public void save() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }
}
