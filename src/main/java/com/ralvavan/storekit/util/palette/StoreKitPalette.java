/*
 * Holds dark and light colors taken from a generated image palette and hands them out with
 * fallbacks. It also relays palette-generated events to registered listeners. The getters return a
 * stored color only when the palette is enabled and a color has been set. Otherwise they fall back
 * to the caller's default, or, when the caller passes NO_COLOR, to the app's primary color
 * resources, which needs a context. Only the three colors survive parceling.
 */
package com.ralvavan.storekit.util.palette;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.graphics.Palette;

import com.ralvavan.storekit.view.R;

import java.util.ArrayList;

public class StoreKitPalette implements Parcelable {

    /**
     * Marks a color as unset. It is used both for the stored colors and as a getter argument
     * meaning "use the resource color".
     */
    public static final int NO_COLOR = -1;

    private Context _context;

    protected ArrayList<OnPaletteGeneratedListener> _onPaletteGeneratedListenerList;
    protected int _darkColor = NO_COLOR;
    protected int _lightColor = NO_COLOR;
    protected int _mediumColor = NO_COLOR;
    protected boolean _paletteEnabled = true;

    public StoreKitPalette(Context context) {
        _context = context;
        _onPaletteGeneratedListenerList = new ArrayList<>();
    }

    /**
     * Reads the three colors in the order writeToParcel writes them. Context, listeners and the
     * enabled flag are not part of the parcel; the context is given again with setContext.
     */
    public StoreKitPalette(Parcel parcel) {
        _onPaletteGeneratedListenerList = new ArrayList<>();
        _darkColor = parcel.readInt();
        _lightColor = parcel.readInt();
        _mediumColor = parcel.readInt();
    }

    public void setContext(Context context) {
        _context = context;
    }

    public int getDarkColor(int defaultColor) {
        // The resource is read only when defaultColor is NO_COLOR, so a context is needed only in
        // that case. For example, with nothing stored, getDarkColor(NO_COLOR) returns the primary
        // dark color, while getDarkColor(0xFF000000) returns that black.
        int color = defaultColor == NO_COLOR ? _context.getResources().getColor(R.color.app_solid_primary_dark_color) : defaultColor;
        // The stored color wins only if the palette is enabled and a color was actually set.
        return (_paletteEnabled && _darkColor != NO_COLOR) ? _darkColor : color;
    }

    public int getLightColor(int defaultColor) {
        int color = defaultColor == NO_COLOR ? _context.getResources().getColor(R.color.app_solid_primary_color) : defaultColor;
        return (_paletteEnabled && _lightColor != NO_COLOR) ? _lightColor : color;
    }

    public void setLightColor(int lightColor) {
        _lightColor = lightColor;
    }

    public void setDarkColor(int darkColor) {
        _darkColor = darkColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the parcel constructor: dark, light, medium.
        dest.writeInt(_darkColor);
        dest.writeInt(_lightColor);
        dest.writeInt(_mediumColor);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public StoreKitPalette createFromParcel(Parcel in) {
            return new StoreKitPalette(in);
        }

        @Override
        public StoreKitPalette[] newArray(int size) {
            return new StoreKitPalette[size];
        }
    };

    /**
     * Add new palette listener
     *
     * @param listener the listener to add
     */
    public void addPaletteListener(OnPaletteGeneratedListener listener) {
        // Duplicate registrations are ignored, so each listener is called once per notify.
        // Equality follows the listener's equals.
        if (!this._onPaletteGeneratedListenerList.contains(listener)) {
            this._onPaletteGeneratedListenerList.add(listener);
        }
    }

    /**
     * Remove palette listener
     *
     * @param listener the listener to remove
     */
    public void removePaletteListener(OnPaletteGeneratedListener listener) {
        this._onPaletteGeneratedListenerList.remove(listener);
    }

    public void removeAllPaletteListeners() {
        this._onPaletteGeneratedListenerList.clear();
    }

    /**
     * Notify listener when a color palette is generated
     *
     * @param palette the generated color palette
     */
    public void notifyPaletteListener(Palette palette) {
        // Listeners are called in registration order on the calling thread. A listener that adds
        // or removes listeners during this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
        for (OnPaletteGeneratedListener listener : _onPaletteGeneratedListenerList) {
            listener.onPaletteGenerated(palette);
        }
    }

    public boolean isPaletteEnabled() {
        return _paletteEnabled;
    }

    /**
     * The flag only changes what the getters return. Stored colors are kept, so enabling the
     * palette again restores them.
     */
    public void setPaletteEnabled(Boolean paletteEnabled) {
        this._paletteEnabled = paletteEnabled;
    }

    /**
     * Implemented by objects that give out a StoreKitPalette.
     */
    public interface StoreKitPaletteInterface {
        StoreKitPalette getStoreKitPalette();
    }
}
