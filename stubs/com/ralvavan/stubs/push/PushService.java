// Stand-in for the push-notification provider SDK (device registration and tag subscriptions with
// a remote push service), which cannot be had here. It sends and receives nothing: it only keeps
// the general subscription and the subscribed tags, persisted in the app's shared preferences.
package com.ralvavan.stubs.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PushService {

    private static final String PREF_NAME = "push_service_stand_in";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_TAGS = "tags";

    private final SharedPreferences _prefs;

    public PushService(Context context) {
        _prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setPushEnabled(boolean enabled) {
        _prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public boolean isPushEnabled() {
        return _prefs.getBoolean(KEY_ENABLED, false);
    }

    public Set<String> getTags() {
        return new HashSet<>(_prefs.getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    public void addTag(String tag) {
        Set<String> tags = getTags();
        tags.add(tag);
        _prefs.edit().putStringSet(KEY_TAGS, tags).apply();
    }

    public void removeTag(String tag) {
        Set<String> tags = getTags();
        tags.remove(tag);
        _prefs.edit().putStringSet(KEY_TAGS, tags).apply();
    }
}
