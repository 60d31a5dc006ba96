package com.ralvavan.storekit.dao;

import android.content.Context;

import com.ralvavan.storekit.dao.implement.StoreElementBannerDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementCardDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementFeaturedItemDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementGridDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementHtmlWebDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementListDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementNativeViewDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreElementVideoDaoImpl;
import com.ralvavan.storekit.dao.implement.StoreModelDaoImpl;
import com.ralvavan.storekit.dao.interfaces.StoreElementBannerDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementCardDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementFeaturedItemDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementGridDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementHtmlWebDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementListDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreElementVideoDaoInterface;
import com.ralvavan.storekit.dao.interfaces.StoreModelDaoInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Context : StoreKitLib
 * <p/>
 * --
 */
public class StoreKitDaoFactory {

    /**
     * One helper per factory; every DAO built here shares its connection source, so two factories
     * mean two helpers on the same database file.
     */
    private DatabaseHelper _databaseHelper;

    /**
     * Each DAO field below stays null until its getter is first called.
     */
    private StoreModelDaoInterface _storeModelDaoInterface;

    private StoreElementBannerDaoInterface _storeElementBannerDaoInterface;

    private StoreElementListDaoInterface _storeElementListDaoInterface;

    private StoreElementCardDaoInterface _storeElementCardDaoInterface;

    private StoreElementGridDaoInterface _storeElementGridDaoInterface;

    private StoreElementFeaturedItemDaoInterface _storeElementFeaturedItemDaoInterface;

    private StoreElementNativeViewDaoInterface _storeElementNativeViewDaoInterface;

    private StoreElementVideoDaoInterface _storeElementVideoDaoInterface;

    private StoreElementHtmlWebDaoInterface _storeElementHtmlWebDaoInterface;

    /**
     * Built on the first getStoreElementDaoList call; holds the same cached DAO instances that the
     * single getters return.
     */
    private List<StoreElementDaoInterface> _storeElementDaoInterfaceList;

    /**
     * SQLiteOpenHelper does not open the file in its constructor, so onCreate and onUpgrade only
     * run when the database is first accessed.
     */
    public StoreKitDaoFactory(Context context) {
        _databaseHelper = new DatabaseHelper(context);
    }

    /**
     * Get StoreModel dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreModelDaoInterface}.
     */
    public StoreModelDaoInterface getStoreModelDao() {
        // Built once and then reused. The null check is not synchronized, so threads calling at
        // the same moment may each build an instance, and only the last one assigned is kept.
        if (_storeModelDaoInterface == null) {
            // Every DAO built here wraps the single connection source owned by _databaseHelper.
            _storeModelDaoInterface = new StoreModelDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeModelDaoInterface;
    }

    /**
     * Get StoreElementBanner dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementBannerDaoInterface}.
     */
    public StoreElementBannerDaoInterface getStoreElementBannerDao() {
        if (_storeElementBannerDaoInterface == null) {
            _storeElementBannerDaoInterface = new StoreElementBannerDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementBannerDaoInterface;
    }

    /**
     * Get StoreElementList dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementListDaoInterface}.
     */
    public StoreElementListDaoInterface getStoreElementListDao() {
        if (_storeElementListDaoInterface == null) {
            _storeElementListDaoInterface = new StoreElementListDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementListDaoInterface;
    }



    /**
     * Get StoreElementCard dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementCardDaoInterface}.
     */
    public StoreElementCardDaoInterface getStoreElementCardDao() {
        if (_storeElementCardDaoInterface == null) {
            _storeElementCardDaoInterface = new StoreElementCardDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementCardDaoInterface;
    }

    /**
     * Get StoreElementGrid dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementGridDaoInterface}.
     */
    public StoreElementGridDaoInterface getStoreElementGridDao() {
        if (_storeElementGridDaoInterface == null) {
            _storeElementGridDaoInterface = new StoreElementGridDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementGridDaoInterface;
    }

    /**
     * Get StoreElementFeaturedItem dao. If it does not exists, then it will build it.
     * @return instance of {@link com.ralvavan.storekit.dao.interfaces.StoreElementFeaturedItemDaoInterface}.
     */
    public StoreElementFeaturedItemDaoInterface getStoreElementFeaturedItemDao() {
        if (_storeElementFeaturedItemDaoInterface == null) {
            _storeElementFeaturedItemDaoInterface = new StoreElementFeaturedItemDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementFeaturedItemDaoInterface;
    }

    /**
     * Get StoreElementNativeView dao. If it does not exists, then it will build it.
     * @return instance of {@link com.ralvavan.storekit.dao.interfaces.StoreElementNativeViewDaoInterface}.
     */
    public StoreElementNativeViewDaoInterface getStoreElementNativeViewDao() {
        if (_storeElementNativeViewDaoInterface == null) {
            _storeElementNativeViewDaoInterface = new StoreElementNativeViewDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementNativeViewDaoInterface;
    }

    /**
     * Get StoreElementVideo dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementVideoDaoInterface}.
     */
    public StoreElementVideoDaoInterface getStoreElementVideoDao() {
        if (_storeElementVideoDaoInterface == null) {
            _storeElementVideoDaoInterface = new StoreElementVideoDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementVideoDaoInterface;
    }

    /**
     * Get StoreElementHtmlWeb dao. If it does not exists, then it will build it.
     * @return instance of {@link StoreElementHtmlWebDaoInterface}.
     */
    public StoreElementHtmlWebDaoInterface getStoreElementHtmlWebDao() {
        if (_storeElementHtmlWebDaoInterface == null) {
            _storeElementHtmlWebDaoInterface = new StoreElementHtmlWebDaoImpl(_databaseHelper.getConnectionSource());
        }

        return _storeElementHtmlWebDaoInterface;
    }

    /**
     * Get list of {@link StoreElementDaoInterface}. If it is not instanciated,
     * then it calls {@link StoreKitDaoFactory#getStoreElementBannerDao()} for example
     * to create the dao.
     * @return the list of dao.
     */
    public List<StoreElementDaoInterface> getStoreElementDaoList() {
        // Filled only on the first call; later calls return the same list object, so changes made
        // by callers carry over to every later call.
        if (_storeElementDaoInterfaceList == null) {
            // CopyOnWriteArrayList lets callers iterate while other code adds or removes entries,
            // with no ConcurrentModificationException; each write copies the whole array.
            _storeElementDaoInterfaceList = new CopyOnWriteArrayList<>();
            // This order sets the iteration order callers see: Banner, List, FeaturedItem,
            // NativeView, Video, HtmlWeb, Grid, Card. The StoreModel DAO is not part of it.
            _storeElementDaoInterfaceList.add(getStoreElementBannerDao());
            _storeElementDaoInterfaceList.add(getStoreElementListDao());
            _storeElementDaoInterfaceList.add(getStoreElementFeaturedItemDao());
            _storeElementDaoInterfaceList.add(getStoreElementNativeViewDao());
            _storeElementDaoInterfaceList.add(getStoreElementVideoDao());
            _storeElementDaoInterfaceList.add(getStoreElementHtmlWebDao());
            _storeElementDaoInterfaceList.add(getStoreElementGridDao());
            _storeElementDaoInterfaceList.add(getStoreElementCardDao());
        }

        // Returns the shared live list, not a copy.
        return _storeElementDaoInterfaceList;
    }

}
