package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Shared preferences of the template: the last-read issues (id and date, newest first) and the
 * category ids of the root category menu. One store per user (prefName = crypted mail) or the
 * default store.
 */
public class ModuleSharedPrefManager {

    /**
     * Format of the stored last-read dates (what KioskDateUtils.getDatefromString parses).
     */
    public static final String LAST_READ_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Number of ids given by getSortedLastReadingIdsWithLimit.
     */
    public static final int LAST_READING_LIMIT = 10;

    private static final String DEFAULT_PREF_NAME = "module_shared_pref";
    private static final String LAST_READ_DATE_PREFIX = "lastReadDate_";
    private static final String LAST_READ_TIME_PREFIX = "lastReadTime_";
    private static final String CATEGORY_MENU_KEY = "categoryMenuIds";

    private SharedPreferences _sharedPreferences;

    public interface SharedPrefCategoryMenuListener {
        void onCategoryMenuGot(Set<String> categoryIds);
    }

    public ModuleSharedPrefManager(Context context) {
        this(context, DEFAULT_PREF_NAME);
    }

    public ModuleSharedPrefManager(Context context, String prefName) {
        _sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Records that the issue was opened at the given date; the issue becomes the newest last read.
     */
    public void saveLastReading(String issueId, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(LAST_READ_DATE_FORMAT, Locale.US);
        _sharedPreferences.edit()
                .putString(LAST_READ_DATE_PREFIX + issueId, format.format(date))
                .putLong(LAST_READ_TIME_PREFIX + issueId, date.getTime())
                .apply();
    }

    /**
     * @return the date string of the last reading of the issue, or null if it was never read
     */
    public String getDateByIssueId(String issueId) {
        return _sharedPreferences.getString(LAST_READ_DATE_PREFIX + issueId, null);
    }

    /**
     * @return the ids of the last read issues, newest first, at most LAST_READING_LIMIT
     */
    public List<String> getSortedLastReadingIdsWithLimit() {
        final Map<String, ?> all = _sharedPreferences.getAll();
        List<String> ids = new ArrayList<>();
        for (String key : all.keySet()) {
            if (key.startsWith(LAST_READ_TIME_PREFIX)) {
                ids.add(key.substring(LAST_READ_TIME_PREFIX.length()));
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                long timeA = (Long) all.get(LAST_READ_TIME_PREFIX + a);
                long timeB = (Long) all.get(LAST_READ_TIME_PREFIX + b);
                return timeA < timeB ? 1 : (timeA == timeB ? 0 : -1);
            }
        });
        if (ids.size() > LAST_READING_LIMIT) {
            ids = new ArrayList<>(ids.subList(0, LAST_READING_LIMIT));
        }
        return ids;
    }

    /**
     * Gives the root category ids stored under "categoryMenuIds", or null when none were stored.
     */
    public void getCategoryMenuIdList(SharedPrefCategoryMenuListener listener) {
        Set<String> ids = _sharedPreferences.getStringSet(CATEGORY_MENU_KEY, null);
        listener.onCategoryMenuGot(ids == null ? null : new HashSet<>(ids));
    }
}
