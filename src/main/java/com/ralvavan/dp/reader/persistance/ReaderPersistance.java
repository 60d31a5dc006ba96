/*
 * Keeps the reader's display preferences in one private SharedPreferences file, through a single
 * instance per process. init creates that instance only on its first call; later calls do nothing.
 * getInstance throws IllegalStateException until init has run. Getters fall back to defaults when
 * nothing was saved. Setters write with apply, so a change is seen at once in memory while the
 * disk write happens in the background.
 */
package com.ralvavan.dp.reader.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Reader preferences kept across sessions: page display mode, maximum zoom and the quick action
 * buttons switch. {@link #init(Context)} must run (the reader activity does it) before
 * {@link #getInstance()}.
 */
public class ReaderPersistance {

    private static final String PREFS_NAME = "afdpreader_persistance";
    private static final String KEY_PAGE_DISPLAY = "page_display";
    private static final String KEY_ZOOM_MAX = "zoom_max";
    private static final String KEY_QUICK_ACTION = "quick_action_buttons";

    public static final float DEFAULT_ZOOM_MAX = 4f;

    private static ReaderPersistance _instance;

    private final SharedPreferences _prefs;

    private ReaderPersistance(Context context) {
        // The application context is used, so the long-lived instance holds no reference to the
        // activity that called init.
        _prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (_instance == null) {
            _instance = new ReaderPersistance(context);
        }
    }

    public static synchronized ReaderPersistance getInstance() {
        if (_instance == null) {
            throw new IllegalStateException("ReaderPersistance.init(Context) was not called");
        }
        return _instance;
    }

    public Constants.PageDisplay getPageDisplay() {
        String name = _prefs.getString(KEY_PAGE_DISPLAY, Constants.PageDisplay.PageDisplayDefault.name());
        try {
            return Constants.PageDisplay.valueOf(name);
        } catch (IllegalArgumentException e) {
            return Constants.PageDisplay.PageDisplayDefault;
        }
    }

    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        _prefs.edit().putString(KEY_PAGE_DISPLAY, pageDisplay.name()).apply();
    }

    public float getZoomMax() {
        return _prefs.getFloat(KEY_ZOOM_MAX, DEFAULT_ZOOM_MAX);
    }

    public void setZoomMax(float zoomMax) {
        _prefs.edit().putFloat(KEY_ZOOM_MAX, zoomMax).apply();
    }

    public void setQuickActionButton(boolean display) {
        _prefs.edit().putBoolean(KEY_QUICK_ACTION, display).apply();
    }

    public boolean isQuickActionButtonActivated() {
        // Quick action buttons count as on until they are explicitly turned off.
        return _prefs.getBoolean(KEY_QUICK_ACTION, true);
    }
}
