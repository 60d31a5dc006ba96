/*
 * Runs KioskSearchIntentService's three index requests through direct onStartCommand calls:
 * building an index from a written package, deleting an issue's index, and copying a bundled
 * per-folder database. Each request is followed by polling CentralizedIndexDB, at the same cache
 * path, until the issue's completion flag reaches the expected state. Only then does the test
 * count or search what was stored. Every read opens the database and closes it again before
 * returning.
 */
package com.ralvavan.dp.reader.services.search;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.reader.ReaderTestPackage;
import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderIndexServiceTest {

    /**
     * Counts the paths stored for one issue. The database is closed before returning, so nothing
     * is left open between test steps or polls.
     */
    private int pagesOf(Application app, String cache, String issueId) {
        CentralizedIndexDB db = CentralizedIndexDB.getInstance(app, cache);
        db.openDatabase();
        int n = db.getIndexedPath(issueId).size();
        db.closeDatabase();
        return n;
    }

    /**
     * Hands the request to the service and waits until the index database marks the issue complete or not.
     */
    private void run(KioskSearchIntentService service, Intent intent, File cache, String issueId, boolean indexed) throws Exception {
        // Calls the service instance directly with flags 0 and start id 1. The cache file is used
        // only to open the database that is polled below.
        service.onStartCommand(intent, 0, 1);
        CentralizedIndexDB db = CentralizedIndexDB.getInstance(service, cache.getPath());
        // Rechecks until the flag matches. With no row for the issue, moveToFirst is false and
        // complete is false, so a wait for indexed=false also ends once the row is gone.
        KioskTestProgram.waitFor(() -> {
            // Opens and closes on every poll, and closes the cursor before the database.
            db.openDatabase();
            Cursor c = db.issueCursor(issueId);
            boolean complete = c.moveToFirst() && c.getInt(2) == 1;
            c.close();
            db.closeDatabase();
            return complete == indexed;
        });
    }

    @Test
    public void indexesThenDeletesAnIssue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cache = ReaderTestPackage.cache(app);
        File issue = ReaderTestPackage.write(cache, null);
        // One service instance takes both the index and the delete request.
        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class).create().get();

        // Indexing needs only the request kind and the package path. The issue id passed to run is
        // used only for polling.
        run(service, new Intent().putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.CENTRALIZED_INDEX)
                .putExtra(KioskSearchIntentService.DOC_PATH, issue.getPath()), cache, "42", true);
        // The index key of a package folder "zave_42_content" is "42".
        assertEquals(3, pagesOf(app, cache.getPath(), "42"));

        // Deleting takes the issue id and the cache path instead of a document path. The wait ends
        // when the issue no longer reads as complete, and then no pages may remain.
        run(service, new Intent().putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.DELETE_INDEX)
                .putExtra(KioskSearchIntentService.ISSUE_ID, "42").putExtra(KioskSearchIntentService.CACHE_PATH, cache.getPath()), cache, "42", false);
        assertEquals(0, pagesOf(app, cache.getPath(), "42"));
    }

    @Test
    public void copiesBundledIndexes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses its own cache folder, so this test's index database is separate from the one built
        // by the package test.
        File cache = new File(app.getCacheDir(), "bundled");
        File folder = new File(cache, "issue7");
        folder.mkdirs();
        // The bundled database sits in a folder named issue7 and is called .search.db. The test
        // then expects the copied issue under the id "issue7".
        SQLiteDatabase bundled = SQLiteDatabase.openOrCreateDatabase(new File(folder, ".search.db").getPath(), null);
        // Only path, root_path, page_name and text get values; the other columns of the row stay
        // null.
        bundled.execSQL("CREATE TABLE pages (path TEXT, root_path TEXT, pdf_path TEXT, index_in_pdf INTEGER, preview_path TEXT, page_name TEXT, text TEXT)");
        ContentValues row = new ContentValues();
        row.put("path", "0/B/0/0");
        row.put("root_path", "0/B/0/0");
        row.put("page_name", "1");
        row.put("text", "Bundled words");
        bundled.insert("pages", null, row);
        bundled.close();

        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class).create().get();
        // The copy request carries only the cache path. The service has to find the issue folder
        // under it by itself.
        run(service, new Intent().putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.COPY_INDEX)
                .putExtra(KioskSearchIntentService.CACHE_PATH, cache.getPath()), cache, "issue7", true);

        CentralizedIndexDB db = CentralizedIndexDB.getInstance(app, cache.getPath());
        db.openDatabase();
        // The lowercase query "bundled" is expected to give exactly one hit, from the single row
        // whose text is "Bundled words".
        assertEquals(1, db.getIssueSearchResults("issue7", "bundled", null, null).size());
        db.closeDatabase();
    }
}
