/*
 * Identifies one store model by key and locale and holds the store elements assigned to it. Both
 * constructors derive the id from the key and locale, and the element list is filled only through
 * its setter.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class StoreModelInfo {

    private static String LOG_TAG = StoreModelInfo.class.getSimpleName();

    protected String _id;
    protected String _displayName;
    protected boolean _default;
    protected String _locale;
    protected String _key;
    protected boolean _hasLocalisationsSwitch;
    protected List<StoreElementInfo> _storeElementInfoList;

    public StoreModelInfo(String key, String locale) {
        // TextUtils.isEmpty is true for null or "". In that case id, key and locale all stay null,
        // even when a locale was passed.
        if (!TextUtils.isEmpty(key))
        {
            _locale = locale;
            _key = key;
            _id = generateStoreModelId(_key, _locale);

        }
        _displayName = "";
        _default = false;
        _hasLocalisationsSwitch = false;
    }

    public StoreModelInfo(HashMap<String, Object> dataMap) {
        if (dataMap != null) {
            String tmpMetadataString = CollectionsUtils.optStringFromMap(dataMap, "metadata", "");
            // The "metadata" entry holds a JSON string that is parsed only to read this flag,
            // which defaults to false when it is not found.
            _hasLocalisationsSwitch = CollectionsUtils.optBooleanFromMap(JSONUtils.dictionaryWithJSONString(tmpMetadataString), "hasLocalizationsSwitch", false);
            _displayName = CollectionsUtils.optStringFromMap(dataMap, "displayName", "");
            _default = CollectionsUtils.optBooleanFromMap(dataMap, "isDefault", false);
            // Without a "locale" entry the device's current language code, such as "en", is used,
            // so the derived id depends on the device settings.
            _locale = CollectionsUtils.optStringFromMap(dataMap, "locale", Locale.getDefault().getLanguage());
            _key = CollectionsUtils.optStringFromMap(dataMap, "key", "");
            _id = generateStoreModelId(_key, _locale);
        }
    }

    public String getId() {
        return _id;
    }

    public String getLocale() {
        return _locale;
    }

    public boolean getDefault() {
        return _default;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public String getKey() {
        return _key;
    }

    public void setStoreElementInfoList(List<StoreElementInfo> storeElementInfoList) { _storeElementInfoList = storeElementInfoList;}

    public List<StoreElementInfo> getStoreElementInfoList() { return _storeElementInfoList; }

    @Override
    public String toString() {
        return "{" + LOG_TAG + " - id:" + _id + " displayName:" + _displayName + " default:" + _default + " locale:" + _locale + "}";
    }

    /**
     * Passes the key and locale to StringUtils.join with a single-space separator.
     */
    private String generateStoreModelId(Object ... items) {
        return StringUtils.join(items, " ");
    }

    public boolean hasLocalisationsSwitch() {
        return _hasLocalisationsSwitch;
    }

    public void setHasLocalisationsSwitch(boolean hasLocalisationsSwitch) {
        this._hasLocalisationsSwitch = hasLocalisationsSwitch;
    }
}
