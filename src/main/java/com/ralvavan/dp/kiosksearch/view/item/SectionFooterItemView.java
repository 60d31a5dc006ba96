/*
 * Static footer row for a search section: it inflates a fixed layout once at construction and
 * shows no per-item data.
 */
package com.ralvavan.dp.kiosksearch.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

public class SectionFooterItemView extends StoreKitGenericItemView<Object> {

    public SectionFooterItemView(Context context) {
        super(context);
        buildUI();
    }

    public SectionFooterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SectionFooterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateView(Object item) {
    }

    private void buildUI() {

        // Inflating with attachToRoot set to true adds the layout's views as children of this
        // view.
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_footer_item_view, this, true);
    }
}
