/*
 * Abstract base for search-result rows that show a cover. It holds the cover view, the section
 * view, the column ratio and the query, which subclasses fill in, and it sizes the cover to a
 * fixed height. Subclasses must assign _cover and _nbSpan while building their UI, before
 * updateCoverHeight or any cover-size calculation runs. putQueryInBold turns a title into HTML
 * markup in which each match of the query is colored and bold.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.MultiSectionView;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

import java.util.regex.Pattern;

public abstract class GlobalSearchItemView<T> extends StoreKitGenericItemView<T> implements View.OnClickListener {

    protected CacheSimpleDraweeView _cover;
    protected MultiSectionView _multiSectionView;
    /**
     * Set by subclasses to the search grid span divided by their own grid span, and used as the
     * divisor of 100 when sizing covers.
     */
    protected int _nbSpan;
    protected String _query;

    protected static final int MARGIN = 0;

    public GlobalSearchItemView(Context context) {
        super(context);
    }

    public GlobalSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalSearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GlobalSearchItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected String putQueryInBold(String query, String title) {
        final int primaryDarkColor = getResources().getColor(R.color.app_solid_primary_dark_color);
        // The masked color is printed as uppercase hex after '#', zero-padded to at least six
        // digits, for use in the font tag.
        final String hexColor = String.format("#%06X", AQColorUtils.RGB_MASK & primaryDarkColor);

        // The query is matched literally, ignoring case; each match, such as "Sea" or "sea", keeps
        // its own casing.
        Pattern p = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
        // $0 puts the whole match back inside the tags. An empty query matches at every position,
        // so tags are inserted around the gap before each character. The result is markup, not
        // display text.
        return p.matcher(title).replaceAll("<font color='" + hexColor + "'><b>$0</b></font>");
    }

    public void setMultiSectionView(MultiSectionView multiSectionView) {
        _multiSectionView = multiSectionView;
    }

    public void setQuery(String query) {
        _query = query;
    }

    protected void updateCoverHeight() {
        // The cover's width wraps its content; CategoryItemView overrides this to fill the width
        // instead.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, MultiSectionView.COVER_HEIGHT);
        _cover.setLayoutParams(params);
    }
}
