/*
 * Checks the last-reading store of ModuleSharedPrefManager for user "user-a": twelve readings one
 * second apart, then issue-0 read again a minute later, then a store opened without the user
 * argument.
 */
package com.ralvavan.afdptemplatemodule;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The last readings: newest first, an issue read again moves to the front, at most
 * LAST_READING_LIMIT ids, one store per user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryLastReadStoreTest {

    @Test
    public void lastReadingsAreNewestFirstLimitedAndPerUser() {
        ModuleSharedPrefManager store = new ModuleSharedPrefManager(RuntimeEnvironment.getApplication(), "user-a");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) {
            store.saveLastReading("issue-" + i, new Date(now + i * 1000L));
        }
        // issue-0 now carries the newest date, so it must leave its old place at the end and move
        // to the front.
        store.saveLastReading("issue-0", new Date(now + 60000L));

        List<String> ids = store.getSortedLastReadingIdsWithLimit();
        // Newest first gives issue-0, then issue-11 down to issue-3, which is ten ids, so these
        // assertions agree only when LAST_READING_LIMIT is 10.
        assertEquals(ModuleSharedPrefManager.LAST_READING_LIMIT, ids.size());
        assertEquals("issue-0", ids.get(0));
        assertEquals("issue-11", ids.get(1));
        assertEquals("issue-3", ids.get(ids.size() - 1));
        // A store opened without the user argument sees none of user-a's readings.
        assertTrue(new ModuleSharedPrefManager(RuntimeEnvironment.getApplication()).getSortedLastReadingIdsWithLimit().isEmpty());
    }
}
