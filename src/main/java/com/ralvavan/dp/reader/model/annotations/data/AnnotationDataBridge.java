/*
 * Stores annotations in one SQLite table and turns rows back into Annotation objects, through one
 * helper shared by every instance in the application. Every read goes through query, which selects
 * the fixed column list, so read() depends on the column order of COLUMNS. save writes a whole row
 * with insert-or-replace keyed on id. setSynchronized later marks that row synced, but only if its
 * modification time is still the one that was uploaded. Locations are stored as section, spread
 * and page numbers.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotations database of the application: one table "annotation" with the columns id, title,
 * note, text, color, deleted read by the search conditions, plus the issue, the page position,
 * the modification time and the synchronisation flag.
 */
public class AnnotationDataBridge {

    public static final String DATABASE_NAME = "annotations.db";
    public static final String TABLE = "annotation";
    /**
     * read() uses this order by index: id 0, issue_id 1, color 2, title 3, note 4, text 5, section
     * 6, spread 7, page 8, deleted 9, modified 10. The synced column (11) is selected but not
     * copied into the annotation.
     */
    private static final String COLUMNS = "id, issue_id, color, title, note, text, section, spread, page, deleted, modified, synced";

    /**
     * One connection to the database for the whole application.
     */
    private static Helper _helper;

    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            // Schema version 1; onCreate builds the table the first time the database file is
            // opened.
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, issue_id TEXT, color INTEGER DEFAULT 0, title TEXT, "
                    + "note TEXT, text TEXT, section INTEGER, spread INTEGER, page INTEGER, deleted INTEGER DEFAULT 0, "
                    + "modified INTEGER DEFAULT 0, synced INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private final Helper _db;

    public AnnotationDataBridge(Context context) {
        // The test and replacement of the shared helper run under the class lock, so two bridges
        // built at once on different threads cannot both create a helper.
        synchronized (AnnotationDataBridge.class) {
            Context app = context.getApplicationContext();
            // A new application (as in tests) gets a new connection.
            if (_helper == null || _helperContext != app) {
                _helper = new Helper(app);
                _helperContext = app;
            }
            _db = _helper;
        }
    }

    private static Context _helperContext;

    private SQLiteDatabase getReadableDatabase() {
        return _db.getWritableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        return _db.getWritableDatabase();
    }

    /**
     * Annotations matching a WHERE condition (null: all), in page order.
     */
    public List<IAnnotation> query(String where, String[] args) {
        List<IAnnotation> result = new ArrayList<>();
        // The where text is placed into the SQL as given, with args bound to its ? placeholders.
        // Rows come ordered by page position, then by modification time, so for the same page the
        // older annotation comes first.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + (where != null ? " WHERE " + where : "") + " ORDER BY section, spread, page, modified", args);
        try {
            while (c.moveToNext()) {
                result.add(read(c));
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            c.close();
        }
        return result;
    }

    /**
     * Annotations changed here since the last synchronisation, deleted ones included.
     */
    public List<IAnnotation> findNotSynchronized() {
        return query("synced=0", null);
    }

    public IAnnotation findById(String id) {
        List<IAnnotation> found = query("id=?", new String[]{id});
        // id is the primary key, so at most one row can match.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Inserts or replaces an annotation; synced tells whether it matches the distant copy.
     */
    public void save(IAnnotation annotation, boolean synced) {
        // The cast accepts only a page-position location or null; any other ReaderLocation
        // subclass throws ClassCastException. A null location is stored as 0/0/0.
        PagePositionLocation loc = (PagePositionLocation) annotation.getLocation();
        ContentValues values = new ContentValues();
        values.put("id", annotation.getId());
        values.put("issue_id", annotation.getIssueId());
        values.put("color", annotation.getColor());
        values.put("title", annotation.getTitle());
        values.put("note", annotation.getNote());
        values.put("text", annotation.getText());
        values.put("section", loc != null ? loc.getNumSection() : 0);
        values.put("spread", loc != null ? loc.getNumSpread() : 0);
        values.put("page", loc != null ? loc.getNumPage() : 0);
        values.put("deleted", annotation.isDeleted() ? 1 : 0);
        values.put("modified", annotation.getModified());
        values.put("synced", synced ? 1 : 0);
        // CONFLICT_REPLACE replaces the whole existing row for the same id, so every column,
        // synced included, takes the new values.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setSynchronized(String id, long modified) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        // Matching on modified as well leaves a row edited after the upload unsynced. Example: the
        // version with modified=100 is sent, the user saves again with modified=150, and
        // setSynchronized(id, 100) then updates no row, so findNotSynchronized still returns it.
        getWritableDatabase().update(TABLE, values, "id=? AND modified=?", new String[]{id, Long.toString(modified)});
    }

    private static Annotation read(Cursor c) {
        // The location is always rebuilt from the stored numbers, so an annotation saved without a
        // location reads back at 0/0/0, not null.
        Annotation a = new Annotation(c.getString(0), c.getString(1), new PagePositionLocation(c.getInt(6), c.getInt(7), c.getInt(8)));
        a.setColor(c.getInt(2));
        a.setTitle(c.getString(3));
        a.setNote(c.getString(4));
        a.setText(c.getString(5));
        a.setDeleted(c.getInt(9) != 0);
        a.setModified(c.getLong(10));
        return a;
    }
}
