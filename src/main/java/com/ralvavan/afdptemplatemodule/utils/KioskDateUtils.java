package com.ralvavan.afdptemplatemodule.utils;

import android.support.v4.util.Pair;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates of the last readings: parsing of the stored date and the elapsed time shown as "read N
 * minutes / hours / days ago".
 */
public class KioskDateUtils {

    private KioskDateUtils() {
    }

    /**
     * Parses a date stored by ModuleSharedPrefManager (format LAST_READ_DATE_FORMAT).
     *
     * @throws ParseException when the string is null or not in that format
     */
    public static Date getDatefromString(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return new SimpleDateFormat(ModuleSharedPrefManager.LAST_READ_DATE_FORMAT, Locale.US).parse(date);
    }

    /**
     * Elapsed time from one date to another, in the largest unit that fits: minutes under an
     * hour, hours under a day, days otherwise. E.g. 90 minutes gives (HOURS, 1), 30 seconds gives
     * (MINUTES, 0). A "to" date before "from" counts as no time.
     */
    public static Pair<TimeUnit, Integer> getTimeDifference(Date from, Date to) {
        long diff = Math.max(0, to.getTime() - from.getTime());

        long days = TimeUnit.MILLISECONDS.toDays(diff);
        if (days > 0) {
            return new Pair<>(TimeUnit.DAYS, (int) days);
        }
        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        if (hours > 0) {
            return new Pair<>(TimeUnit.HOURS, (int) hours);
        }
        return new Pair<>(TimeUnit.MINUTES, (int) TimeUnit.MILLISECONDS.toMinutes(diff));
    }
}
