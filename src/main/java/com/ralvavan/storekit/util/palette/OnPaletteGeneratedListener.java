package com.ralvavan.storekit.util.palette;

import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

/**
 * Told by StoreKitPalette when the colours of the shown cover have been computed.
 */
public interface OnPaletteGeneratedListener {

    void onPaletteGenerated(@Nullable Palette palette);
}
