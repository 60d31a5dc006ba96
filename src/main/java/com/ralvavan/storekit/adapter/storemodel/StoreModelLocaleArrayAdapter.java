/*
 * Backs a locale dropdown. setData stores the locale list and works out the text and background
 * colors. getView then inflates or reuses a row, gives it a state-dependent background and text
 * color, and shows the locale's display language with its first letter capitalized. The two
 * state-list builders use the same state order, so selected, activated, checked and pressed rows
 * all get the highlight, while other rows fall back to the default. setData must run before the
 * adapter is used, because the list, the inflater and the colors are set only there.
 */
package com.ralvavan.storekit.adapter.storemodel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Locale;

/***
 * The array adapter populating a dropdown with locales.
 *
 */

public class StoreModelLocaleArrayAdapter extends ArrayAdapter<Locale> {

    List<Locale> _data;
    LayoutInflater _inflater;
    public int _defaultColor;
    public int _selectedColor;
    public int _backgroundSelectedColor;
    /**
     * Alpha, on the 0 to 255 scale, that turns the solid primary color into a translucent selected
     * background.
     */
    public int _backgroundColoraAlpha = 80;

    public StoreModelLocaleArrayAdapter(Context context) {
        // getView inflates its own layout rather than relying on this resource id, and getCount
        // and getItem read _data instead of ArrayAdapter's own storage.
        super(context, 0);
    }

    public void setData(List<Locale> objects) {
        _data = objects;

        _inflater = LayoutInflater.from(getContext());

        // On versions above M the color is read through Context.getColor; otherwise it is read
        // through the Resources lookup.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            _selectedColor = getContext().getColor(R.color.app_solid_primary_color);
        } else{
            _selectedColor = getContext().getResources().getColor(R.color.app_solid_primary_color);
        }
        // Keeps the RGB of the primary color and swaps in alpha 80. For example, an opaque
        // 0xFFFF0000 becomes argb(80, 255, 0, 0), a see-through red.
        _backgroundSelectedColor = Color.argb(_backgroundColoraAlpha, Color.red(_selectedColor), Color.green(_selectedColor),  Color.blue(_selectedColor));
        _defaultColor = Color.GRAY;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = (convertView != null) ? convertView : _inflater.inflate(R.layout.storemodel_dropdown_language_item, parent, false);
        if (convertView != null) {
            // A default color of 0 is fully transparent, so only highlighted rows get a tinted
            // background.
            AQViewUtils.setBackgroundDrawable(convertView, getBackgroundStateList(0, _backgroundSelectedColor));
            TextView languageNameTV = (TextView) convertView.findViewById(R.id.languageNametextView);
            languageNameTV.setTextColor(getColorStateList(_defaultColor, _selectedColor));
            languageNameTV.setText(StringUtils.capitalizeFirstLetter(_data.get(position).getDisplayLanguage()));
        }
        return convertView;
    }

    public ColorStateList getColorStateList(int defaultColor, int selected){
        // ColorStateList takes the first row whose states all match, so the empty set must stay
        // last as the catch-all; moving it earlier would hide every highlight.
        final int[][] states = {
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        final int[] colors = {
                selected,
                selected,
                selected,
                selected,
                defaultColor
        };
        return new ColorStateList(states, colors);
    }

    public Drawable getBackgroundStateList(int defaultColor, int selected){
        final StateListDrawable colorStateList = new StateListDrawable();
        // As with the text colors, the first matching state wins, and the empty state added last
        // covers every other case.
        colorStateList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selected));
        colorStateList.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selected));
        colorStateList.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selected));
        colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selected));
        colorStateList.addState(new int[]{}, new ColorDrawable(defaultColor));
        return colorStateList;
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Locale getItem(int position) {
        return _data.get(position);
    }
}
