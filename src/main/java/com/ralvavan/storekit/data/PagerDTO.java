package com.ralvavan.storekit.data;

import android.support.design.widget.TabLayout;
import android.text.TextUtils;

/**
 * Data of a tab strip row (StoreKitPagerView): the tab labels, the listener of the tab events and
 * whether the tabs take the palette colours. The id is made from the labels, so a pager with the
 * same tabs reopens on the tab last selected (StoreKitPagerView keeps the selection per id).
 */
public class PagerDTO {

    private static final String PAGER_ID_PREFIX = "PAGER_";

    private final String[] _tabs;
    private final String _id;
    private TabLayout.OnTabSelectedListener _listener;
    private boolean _isPaletteEnabled;

    public PagerDTO(String[] tabs) {
        _tabs = tabs;
        _id = PAGER_ID_PREFIX + (tabs == null ? "" : TextUtils.join("|", tabs));
    }

    public String getId() {
        return _id;
    }

    public String[] getTabs() {
        return _tabs;
    }

    public TabLayout.OnTabSelectedListener getListener() {
        return _listener;
    }

    public void setListener(TabLayout.OnTabSelectedListener listener) {
        _listener = listener;
    }

    public boolean isPaletteEnabled() {
        return _isPaletteEnabled;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled) {
        _isPaletteEnabled = isPaletteEnabled;
    }
}
