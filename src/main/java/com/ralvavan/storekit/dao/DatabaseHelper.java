/*
 * Owns the SQLite file that caches the store model and its store-element entities, letting ORMLite
 * build one table per entity class when the file is first created. StoreKitDaoFactory builds one
 * helper and hands its connection source to every DAO it creates. Changing the version constant
 * makes Android call onUpgrade, which drops the tables and rebuilds them through onCreate, so
 * cached rows are lost rather than migrated.
 */
package com.ralvavan.storekit.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementCategory;
import com.ralvavan.storekit.entity.StoreElementFeaturedItem;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementHtmlWeb;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementNativeView;
import com.ralvavan.storekit.entity.StoreElementStoreModel;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name inside the app's private databases directory; renaming it opens a new, empty
     * database instead of carrying the old one over.
     */
    private static final String DATABASE_NAME = "store_model.db";
    /**
     * Android compares this value with the version stored in the file; raising it, for example
     * from 6 to 7, triggers onUpgrade on the next open and so wipes all cached store data.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Database constructor
     * base on dbversion value
     * @param context
     */
    public DatabaseHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creation of the tables
     * @param sqLiteDatabase
     * @param connectionSource
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Each table's columns come from the ORMLite annotations on its entity class; the calls
        // run in order, so an exception leaves every table after the failing one uncreated.
        try {
            TableUtils.createTable(connectionSource, StoreModel.class);
            TableUtils.createTable(connectionSource, StoreElementBanner.class);
            TableUtils.createTable(connectionSource, StoreElementList.class);
            TableUtils.createTable(connectionSource, StoreElementFeaturedItem.class);
            TableUtils.createTable(connectionSource, StoreElementNativeView.class);
            TableUtils.createTable(connectionSource, StoreElementVideo.class);
            TableUtils.createTable(connectionSource, StoreElementHtmlWeb.class);
            TableUtils.createTable(connectionSource, StoreElementGrid.class);
            TableUtils.createTable(connectionSource, StoreElementCard.class);
        }
        catch (SQLException e) {
            // The exception is only printed, so the caller sees no error even when some tables
            // were not created.
            e.printStackTrace();
        }
    }

    /**
     * When dbversion value is incremented, drop all tables and re create the data base from scratch
     * @param sqLiteDatabase
     * @param connectionSource
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The trailing true tells ORMLite to ignore errors on each drop, so a table that does not
        // exist does not stop the rest of the teardown.
        try {
            TableUtils.dropTable(connectionSource, StoreElementCategory.class, true);
            TableUtils.dropTable(connectionSource, StoreElementBanner.class, true);
            TableUtils.dropTable(connectionSource, StoreElementList.class, true);
            TableUtils.dropTable(connectionSource, StoreElementFeaturedItem.class, true);
            TableUtils.dropTable(connectionSource, StoreElementNativeView.class, true);
            TableUtils.dropTable(connectionSource, StoreElementStoreModel.class, true);
            TableUtils.dropTable(connectionSource, StoreElementVideo.class, true);
            TableUtils.dropTable(connectionSource, StoreElementHtmlWeb.class, true);
            TableUtils.dropTable(connectionSource, StoreElementGrid.class, true);
            TableUtils.dropTable(connectionSource, StoreElementCard.class, true);
            TableUtils.dropTable(connectionSource, StoreModel.class, true);
            // The single-argument onCreate of OrmLiteSqliteOpenHelper fetches the connection
            // source and calls the two-argument onCreate above to recreate the tables.
            onCreate(sqLiteDatabase);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
