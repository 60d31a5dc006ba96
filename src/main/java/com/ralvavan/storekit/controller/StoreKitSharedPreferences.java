/*
 * Static helpers that read and write typed values in one private preferences file, opened through
 * the application context so every caller reaches the same store whatever Context it passes.
 * Setters write with apply(), which updates the in-memory values at once and writes to disk later,
 * so a get right after a set already sees the new value.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The StoreKit configuration values (loaded from the configuration XML at start) kept in their own
 * preferences file. A getter returns the default when the key is absent or holds another type.
 */
public final class StoreKitSharedPreferences {

    /**
     * Name of the preferences file; changing it makes the getters see an empty store and leaves
     * the values under the old name behind.
     */
    public static final String PREFERENCES_NAME = "storekit_configuration";

    private StoreKitSharedPreferences() {
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setIntPref(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setFloatPref(Context context, String key, float value) {
        getPreferences(context).edit().putFloat(key, value).apply();
    }

    public static void setStringPref(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        try {
            // A value stored under the key with another type, such as setIntPref then
            // getBooleanPref, makes getBoolean throw ClassCastException, which the catch turns
            // into the default.
            return getPreferences(context).getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public static int getIntPref(Context context, String key, int defaultValue) {
        try {
            return getPreferences(context).getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
