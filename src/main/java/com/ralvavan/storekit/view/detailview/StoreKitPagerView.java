/*
 * Shows a row of text tabs for a PagerDTO, remembers which tab the user picked for each DTO id,
 * and forwards tab events to the DTO's own listener. updateView rebuilds the tabs, chooses a color
 * and then posts a deferred task that reselects the remembered tab, or tab 0. The remembered
 * positions sit in a static map shared by every instance, so they survive view recycling and
 * re-inflation until resetPagerPositionMap clears them. When the DTO enables the palette, the
 * color follows the palette's dark color and is refreshed each time a palette is generated.
 */
package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

import java.util.HashMap;
import java.util.Map;

public class StoreKitPagerView extends StoreKitGenericItemView<PagerDTO> implements TabLayout.OnTabSelectedListener, OnPaletteGeneratedListener {

    /**
     * Maps a DTO id to the last selected tab position; written only by onTabSelected, read by the
     * deferred selection in updateView.
     */
    private static Map<String, Integer> SELECTED_TAB_INDEX_MAP = new HashMap<String, Integer>();

    /**
     * Static so that every pager posts its deferred tab selection through the same handler.
     */
    private static final Handler handler = new Handler();

    private TabLayout _tabLayout;
    private PagerDTO _dto;

    private StoreKitPalette.StoreKitPaletteInterface _storeKitPaletteInterface;

    private TabLayout.OnTabSelectedListener _listener;

    /**
     * Color used for selected tab text and the indicator; set by getBackgroundColor or
     * getPaletteColors before setTabColors reads it.
     */
    private int _backgroundTabColor;

    public static void resetPagerPositionMap() {
        SELECTED_TAB_INDEX_MAP.clear();
    }

    public StoreKitPagerView(Context context) {
        this(context, null);
    }

    public StoreKitPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StoreKitPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitPagerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    private void buildUI() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.storekit_tablayout, this, true);
        _tabLayout = (TabLayout) findViewById(R.id.storekit_tablayout_view);
    }

    /**
     * The tab listener is registered before the empty check, so a DTO without tabs still swaps in
     * its listener but leaves the old tabs on screen.
     */
    @Override
    public void updateView(final PagerDTO data) {
        _dto = data;
        _listener = _dto.getListener();

        _tabLayout.setOnTabSelectedListener(this);

        if (_dto.getTabs() == null || _dto.getTabs().length <= 0) {
            return;
        }

        _tabLayout.removeAllTabs();

        for (String tab : data.getTabs()) {
            // Tabs are added unselected, so the deferred task alone decides which tab becomes
            // selected.
            _tabLayout.addTab(_tabLayout.newTab().setText(tab), false);
        }

        if (_dto.isPaletteEnabled())
            _storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
        else {
            if (!isPaletteInterfaceEmpty())
                _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
            _storeKitPaletteInterface = null;
        }

        // Set background color if no palette
        getBackgroundColor();

        setTabColors();

        //If we re-inflate a pager the position will be lost before the creation of the pager
        //so we do a selection with a delay to avoid a wrong selection
        //priority is User selected tab then default 0
        Runnable r = new Runnable() {
            @Override
            public void run() {
                int position = 0;
                // A position stored earlier for this DTO id wins over the default 0, so a pager
                // rebound to the same id reopens the same tab.
                if (SELECTED_TAB_INDEX_MAP.containsKey(_dto.getId()))
                    position = SELECTED_TAB_INDEX_MAP.get(_dto.getId());

                TabLayout.Tab tab = _tabLayout.getTabAt(position);
                // getTabAt returns null when the stored position is past the current tab count,
                // e.g. 3 stored but only 2 tabs now, and then nothing is selected.
                if (tab != null)
                    tab.select();
            }
        };
        handler.post(r);
    }

    @SuppressWarnings("deprecation")
    private void getBackgroundColor() {
        if (_storeKitPaletteInterface != null)
            getPaletteColors();
        else {
            if (android.os.Build.VERSION.SDK_INT >= 23)
                this._backgroundTabColor = getContext().getColor(R.color.app_solid_primary_color);
            else
                this._backgroundTabColor = getContext().getResources().getColor(R.color.app_solid_primary_color);
        }
    }

    @SuppressWarnings("deprecation")
    private void getPaletteColors() {
        if (isPaletteInterfaceEmpty())
            return;

        if (android.os.Build.VERSION.SDK_INT >= 23)
            this._backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getColor(R.color.app_solid_primary_color));
        else
            this._backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // Recomputes the color from the new palette and applies it at once, so the tabs change
        // without another updateView.
        getPaletteColors();
        setTabColors();
    }

    private void setTabColors() {
        if (Build.VERSION.SDK_INT > 23)
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()), _backgroundTabColor);
        else
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color), _backgroundTabColor);

        _tabLayout.setSelectedTabIndicatorColor(_backgroundTabColor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Runs for user taps and for the deferred selection alike, so the stored position always
        // matches the last selected tab.
        StoreKitPagerView.SELECTED_TAB_INDEX_MAP.put(_dto.getId(), tab.getPosition());

        if (_listener != null) {
            _listener.onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (_listener != null) {
            _listener.onTabReselected(tab);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach and detach pair up so the palette holds this view as a listener only while it is
        // in a window.
        if (!isPaletteInterfaceEmpty())
            _storeKitPaletteInterface.getStoreKitPalette().addPaletteListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isPaletteInterfaceEmpty())
            _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
    }

    // DIRTY METHODS TO AVOID NULLPOINTER EXCEPTIONS
    public boolean isPaletteInterfaceEmpty() {
        // True when palette use is off or the interface has no palette yet; every palette call in
        // this class checks it first.
        return _storeKitPaletteInterface == null || _storeKitPaletteInterface.getStoreKitPalette() == null;
    }

    @Override
    public void removeAllViews() {
        // Drops the forwarding target so tab callbacks arriving after the views are removed go
        // nowhere.
        _listener = null;

        super.removeAllViews();
    }
}
