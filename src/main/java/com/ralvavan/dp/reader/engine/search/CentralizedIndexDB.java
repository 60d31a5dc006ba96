package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The search index of every issue of a cache folder, in the SQLite file {@value #DATABASE_NAME}
 * of that folder. Table issues(_id, issue_id, complete): complete is 0 while indexing and 1 once
 * every page was read. Table pages: one row per indexed page or enrichment, keyed by issue and
 * path, with its root page path, source file, preview, page name and text. A bundled per-issue
 * search database has the pages table without issue_id. One instance per folder, opened and closed
 * by reference count, safe to share between the indexing service and the reader.
 */
public class CentralizedIndexDB {

    public static final String DATABASE_NAME = "centralized_index.db";
    private static final int SNIPPET_MARGIN = 40;

    private static final Map<String, CentralizedIndexDB> _instances = new HashMap<>();

    private final String _dbPath;
    private SQLiteDatabase _db;
    private int _openCount;

    private CentralizedIndexDB(String cacheFolder) {
        _dbPath = new File(cacheFolder, DATABASE_NAME).getAbsolutePath();
    }

    public static synchronized CentralizedIndexDB getInstance(Context context, String cacheFolder) {
        CentralizedIndexDB db = _instances.get(cacheFolder);
        if (db == null) {
            db = new CentralizedIndexDB(cacheFolder);
            _instances.put(cacheFolder, db);
        }
        return db;
    }

    public synchronized void openDatabase() {
        if (_openCount++ == 0) {
            new File(_dbPath).getParentFile().mkdirs();
            _db = SQLiteDatabase.openOrCreateDatabase(_dbPath, null);
            _db.execSQL("CREATE TABLE IF NOT EXISTS issues (_id INTEGER PRIMARY KEY AUTOINCREMENT, issue_id TEXT UNIQUE, complete INTEGER DEFAULT 0)");
            _db.execSQL("CREATE TABLE IF NOT EXISTS pages (issue_id TEXT, path TEXT, root_path TEXT, pdf_path TEXT, index_in_pdf INTEGER, "
                    + "preview_path TEXT, page_name TEXT, text TEXT, PRIMARY KEY (issue_id, path))");
        }
    }

    public synchronized void closeDatabase() {
        if (_openCount > 0 && --_openCount == 0) {
            _db.close();
            _db = null;
        }
    }

    public synchronized boolean databaseIsOpen() {
        return _db != null && _db.isOpen();
    }

    /**
     * The row of an issue: columns _id, issue_id, complete.
     */
    public synchronized Cursor issueCursor(String issueId) {
        return _db.rawQuery("SELECT _id, issue_id, complete FROM issues WHERE issue_id=?", new String[]{issueId});
    }

    public synchronized List<String> getIndexedPath(String issueId) {
        List<String> paths = new ArrayList<>();
        Cursor c = _db.rawQuery("SELECT path FROM pages WHERE issue_id=?", new String[]{issueId});
        try {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return paths;
    }

    public synchronized void centralizeIssuePageAndText(String issueId, String path, String pdfPath, int indexInPdf, String previewPath, String pageName, String rootPath, String text) {
        ensureIssue(issueId);
        insertPage(issueId, path, rootPath, pdfPath, indexInPdf, previewPath, pageName, text);
    }

    public synchronized void centralizeIssuePage(String issueId, String path, String previewPath, String pageName) {
        ensureIssue(issueId);
        insertPage(issueId, path, path, null, -1, previewPath, pageName, null);
    }

    /**
     * Stores the text of an enrichment under its own path; it is shown as its root page.
     */
    public synchronized void centralizeIssueEnrichment(String issueId, String path, String pdfPath, int indexInPdf, String rootPath, String text) {
        ensureIssue(issueId);
        String pageName = null;
        String previewPath = null;
        Cursor c = _db.rawQuery("SELECT page_name, preview_path FROM pages WHERE issue_id=? AND path=?", new String[]{issueId, rootPath});
        try {
            if (c.moveToFirst()) {
                pageName = c.getString(0);
                previewPath = c.getString(1);
            }
        } finally {
            c.close();
        }
        insertPage(issueId, path, rootPath, pdfPath, indexInPdf, previewPath, pageName, text);
    }

    public synchronized void updateIndexedIssueIsComplete(String issueId, int complete) {
        ensureIssue(issueId);
        ContentValues values = new ContentValues();
        values.put("complete", complete);
        _db.update("issues", values, "issue_id=?", new String[]{issueId});
    }

    /**
     * Imports a bundled search database of an issue and marks the issue complete.
     */
    public synchronized void copyIndexIssue(String sourceDbPath, String issueId) {
        SQLiteDatabase source = SQLiteDatabase.openDatabase(sourceDbPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = source.rawQuery("SELECT path, root_path, pdf_path, index_in_pdf, preview_path, page_name, text FROM pages", null);
            _db.beginTransaction();
            try {
                ensureIssue(issueId);
                while (c.moveToNext()) {
                    insertPage(issueId, c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4), c.getString(5), c.getString(6));
                }
                updateIndexedIssueIsComplete(issueId, 1);
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
                c.close();
            }
        } finally {
            source.close();
        }
    }

    public synchronized void deleteIndexedIssueById(String issueId) {
        _db.delete("pages", "issue_id=?", new String[]{issueId});
        _db.delete("issues", "issue_id=?", new String[]{issueId});
    }

    /**
     * Pages of an issue whose text holds the searched text (case-insensitive), one result per
     * page, added after the results already found (kept in their order, not repeated). A result
     * carries no preview (the results list shows page name and text), so the document is not used.
     */
    public synchronized List<SearchResult> getIssueSearchResults(String issueId, String searchedText, List<SearchResult> alreadyFound, AVEDocument doc) {
        List<SearchResult> results = new ArrayList<>();
        Set<String> pages = new HashSet<>();
        if (alreadyFound != null) {
            for (SearchResult r : alreadyFound) {
                results.add(r);
                pages.add(r.getRootPath());
            }
        }
        if (searchedText == null || searchedText.trim().isEmpty()) {
            return results;
        }
        String pattern = "%" + searchedText.trim().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        Cursor c = _db.rawQuery("SELECT path, root_path, page_name, preview_path, text FROM pages "
                + "WHERE issue_id=? AND text LIKE ? ESCAPE '\\' ORDER BY rowid", new String[]{issueId, pattern});
        try {
            while (c.moveToNext()) {
                String rootPath = c.getString(1);
                if (pages.add(rootPath)) {
                    results.add(new SearchResult(issueId, c.getString(0), rootPath, c.getString(2), snippet(c.getString(4), searchedText.trim())));
                }
            }
        } finally {
            c.close();
        }
        return results;
    }

    private static String snippet(String text, String searched) {
        int at = text.toLowerCase().indexOf(searched.toLowerCase());
        if (at < 0) {
            at = 0;
        }
        int start = Math.max(0, at - SNIPPET_MARGIN);
        int end = Math.min(text.length(), at + searched.length() + SNIPPET_MARGIN);
        return (start > 0 ? "…" : "") + text.substring(start, end).replace('\n', ' ') + (end < text.length() ? "…" : "");
    }

    private void ensureIssue(String issueId) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issueId);
        values.put("complete", 0);
        _db.insertWithOnConflict("issues", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private void insertPage(String issueId, String path, String rootPath, String pdfPath, int indexInPdf, String previewPath, String pageName, String text) {
        ContentValues values = new ContentValues();
        values.put("issue_id", issueId);
        values.put("path", path);
        values.put("root_path", rootPath);
        values.put("pdf_path", pdfPath);
        values.put("index_in_pdf", indexInPdf);
        values.put("preview_path", previewPath);
        values.put("page_name", pageName);
        values.put("text", text);
        _db.insertWithOnConflict("pages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
