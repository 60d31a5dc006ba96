/*
 * Opens the SQLite file kioskkit.db through ORMLite and creates one table for each class in
 * TABLES. On a version change every listed table is dropped and created again empty, so all stored
 * rows are lost and have to be fetched again. The typed getters hand out ORMLite DAOs for the same
 * classes: CategoryItem is keyed by its generated long id, the other four by a String id.
 */
package com.ralvavan.dp.kioskkit.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.sql.SQLException;

/**
 * The kiosk's local database: the catalogue answered by the server (categories, titles, issues,
 * featured items) and the items of each category.
 */
public class KioskKitDatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "kioskkit.db";
    /**
     * Raising this number makes the open helper call onUpgrade on the next open, which empties
     * every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Creation and drop order; a table class missing from this array is neither created nor
     * dropped on upgrade.
     */
    private static final Class<?>[] TABLES = {Category.class, Title.class, Issue.class, FeaturedItem.class, CategoryItem.class};

    public KioskKitDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists leaves an existing table as it is instead of failing.
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // SQLException is checked and cannot leave the overridden signature, so it is wrapped
            // in an unchecked exception and opening the database fails.
            throw new IllegalStateException("cannot create the kiosk database", e);
        }
    }

    /**
     * The database only caches server answers: an upgrade starts it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores drop errors, so a table that is absent from an older file
                // does not stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot upgrade the kiosk database", e);
        }
        // Recreates all tables, empty, at the current schema.
        onCreate(database, connectionSource);
    }

    public Dao<Category, String> getCategoryDao() throws SQLException {
        return getDao(Category.class);
    }

    public Dao<Title, String> getTitleDao() throws SQLException {
        return getDao(Title.class);
    }

    public Dao<Issue, String> getIssueDao() throws SQLException {
        return getDao(Issue.class);
    }

    public Dao<FeaturedItem, String> getFeaturedItemDao() throws SQLException {
        return getDao(FeaturedItem.class);
    }

    public Dao<CategoryItem, Long> getCategoryItemDao() throws SQLException {
        return getDao(CategoryItem.class);
    }
}
