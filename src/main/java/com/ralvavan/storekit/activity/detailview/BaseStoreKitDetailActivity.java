/*
 * Provides detail screens with a palette-driven action bar and status bar colour, plus Up
 * navigation through the fragment back stack. The palette is created on a fresh start or restored
 * from the saved bundle under EXTRA_STOREKIT_PALETTE and given this activity as context. It is
 * listened to only between onResume and onPause, and each generated palette recolours the bars
 * when app_is_palette_enable is true. Up first pops back to a named anchor entry when the stack
 * holds more than one entry. Otherwise it goes to StoreModelActivity, rebuilding the task when
 * needed.
 */
package com.ralvavan.storekit.activity.detailview;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.R;

public abstract class BaseStoreKitDetailActivity extends StoreKitCollapsableActivity implements
        StoreKitPalette.StoreKitPaletteInterface, OnPaletteGeneratedListener {

    /**
     * Extra key : selected Item.
     */
    public static final String EXTRA_ITEM = "EXTRA_ITEM";

    /**
     * Extra key : item id.
     */
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";

    /**
     * Extra key : item class.
     */
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    /**
     * Extra key : palette.
     */
    public static final String EXTRA_STOREKIT_PALETTE = "EXTRA_STOREKIT_PALETTE";

    private Toolbar _toolbar;

    private StoreKitPalette _storeKitPalette;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a new palette or restore the saved one
        if (savedInstanceState == null) {

            _storeKitPalette = new StoreKitPalette(this);

        } else {
            // The bundle holds only the parcelled palette, so setContext attaches the new activity
            // instance to it before it is used.
            _storeKitPalette = savedInstanceState.getParcelable(EXTRA_STOREKIT_PALETTE);
            _storeKitPalette.setContext(this);
        }
        // When no support action bar exists yet, setActionbarBackgroundColor returns at once and
        // nothing is coloured.
        setActionBarColor();
    }

    /**
     * Define the default color of the ActionBar
     */
    public void setActionBarColor() {
        boolean isPaletteEnabled = getResources().getBoolean(R.bool.app_is_palette_enable);
        // The app's primary colour is passed to getDarkColor together with the palette, and the
        // result becomes the bar colour.
        if (isPaletteEnabled)
            setActionbarBackgroundColor(_storeKitPalette.getDarkColor(getResources().getColor(R.color.app_solid_primary_color)));
    }

    /**
     * Build the main ui. Does nothing by default.
     */
    protected void buildUi() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != _storeKitPalette) {
            // Registering only while resumed means palette results arriving while paused do not
            // recolour the bars.
            _storeKitPalette.addPaletteListener(this);
        }
    }

    @Override
    protected void onPause() {
        if (null != _storeKitPalette) {
            _storeKitPalette.removePaletteListener(this);
        }

        super.onPause();
    }

    @Override
    public StoreKitPalette getStoreKitPalette() {
        return _storeKitPalette;
    }

    @Override
    public void onPaletteGenerated(Palette palette) {
        // Uses the same flag and colour rule as setActionBarColor, so a late palette produces the
        // same result as an early one.
        if (getResources().getBoolean(R.bool.app_is_palette_enable))
            setActionbarBackgroundColor(_storeKitPalette.getDarkColor(getResources().getColor(R.color.app_solid_primary_color)));
    }

    public void setActionbarBackgroundColor(int actionBarColor) {
        ActionBar actionBar = getSupportActionBar();

        if (null == actionBar) {
            return;
        }

        actionBar.invalidateOptionsMenu();

        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Apply Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Clear translucent flags
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // A value of -1 keeps the current bar background; -1 is also opaque white (0xFFFFFFFF), so
        // white takes this path too.
        if (actionBarColor != -1) {
            actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Apply Flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Calculate Status Bar color
            float[] hsv = new float[3];
            Color.colorToHSV(actionBarColor, hsv);
            // The status bar gets the bar colour with its HSV value scaled by 0.7; for example,
            // pure red 0xFFFF0000 has value 1.0, which becomes 0.7, giving a red channel near 178.
            hsv[2] *= 0.7f; // value component

            // Apply Status Bar
            int statusBarColor = Color.HSVToColor(hsv);
            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isItemSelected;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow is always reported as handled, because computeUpNavigation returns
                // true on every path.
                isItemSelected = computeUpNavigation();
                break;
            default:
                isItemSelected = super.onOptionsItemSelected(item);
                break;
        }

        return isItemSelected;
    }

    /**
     * Up stays in this activity only when the stack has two or more entries and one of them is
     * named as an anchor; with one entry or fewer it always goes to the parent.
     */
    protected boolean computeUpNavigation() {
        // Check if the back stack has more than one entry
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            // Check if anchor is in the back stack
            boolean isAnchorFound = false;
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                if ("STORE_KIT_BACKSTACK_ANCHOR"
                        .equalsIgnoreCase(getSupportFragmentManager().getBackStackEntryAt(i).getName())) {
                    isAnchorFound = true;
                    break;
                }
            }
            if (isAnchorFound) {
                // Flag 0 pops everything above the newest anchor entry and keeps the anchor
                // itself; for example, [anchor, a, b] becomes [anchor]. If the anchor is already
                // on top, nothing is popped and the call returns false, so one entry is popped
                // instead.
                if (!getSupportFragmentManager().popBackStackImmediate(
                        "STORE_KIT_BACKSTACK_ANCHOR", 0)) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                return true;
            }
        }

        // No anchor to pop back to, redirect to parent activity
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        // When the parent is not in this task, TaskStackBuilder starts a new stack containing the
        // parent; otherwise the existing parent is brought back.
        if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent)
                    .startActivities();
        } else {
            navigateUpFromExternalIntent(upIntent);
        }

        return true;
    }

    /**
     * Subclasses can override this to change how Up returns to a parent that already exists in the
     * task.
     */
    protected void navigateUpFromExternalIntent(Intent upIntent) {
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Nullable
    @Override
    public Intent getSupportParentActivityIntent() {
        // The support and framework lookups both return the same intent, so the parent does not
        // come from manifest metadata.
        return getParentActivityIntentImpl();
    }

    @Nullable
    @Override
    public Intent getParentActivityIntent() {
        return getParentActivityIntentImpl();
    }

    protected Intent getParentActivityIntentImpl() {
        Intent i = new Intent(this, StoreModelActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a running StoreModelActivity through onNewIntent. The
        // intent has no model key, so that activity keeps its current page.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The palette is written before the superclass saves, so onCreate can read it back under
        // the same key.
        outState.putParcelable(EXTRA_STOREKIT_PALETTE, _storeKitPalette);

        super.onSaveInstanceState(outState);
    }
}
