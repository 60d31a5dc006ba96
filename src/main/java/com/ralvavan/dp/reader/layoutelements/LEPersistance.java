/*
 * Keeps string values per layout element across app sessions in one private SharedPreferences
 * file, reached through one lazily created shared instance. Each value is stored under the element
 * id and the key joined by a slash.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept per layout element across sessions (quiz answers...).
 */
public class LEPersistance {

    private static LEPersistance _instance;

    private final SharedPreferences _prefs;

    private LEPersistance(Context context) {
        // The application context is used so the shared instance does not hold on to whatever
        // context was passed on the first call.
        _prefs = context.getApplicationContext().getSharedPreferences("afdpreader_le_persistance", Context.MODE_PRIVATE);
    }

    public static synchronized LEPersistance getInstance(Context context) {
        if (_instance == null) {
            _instance = new LEPersistance(context);
        }
        return _instance;
    }

    public String getLEEntry(String leId, String key, String defaultValue) {
        // Reads the "leId/key" entry, for example "q1/answer", and gives defaultValue when it was
        // never written.
        return _prefs.getString(leId + "/" + key, defaultValue);
    }

    public void addLEEntry(String leId, String key, String value) {
        // Writing the same element id and key again overwrites the old value; apply() writes to
        // disk in the background and does not report failures.
        _prefs.edit().putString(leId + "/" + key, value).apply();
    }
}
