package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;

/**
 * Base of the cells of carousels and banners (image, video, web). A cell is given its item by
 * {@link #cellViewUpdated}; a copy used for the looping edges of a carousel is given it by
 * {@link #cellViewUpdatedTemp}.
 */
public abstract class GenericCellView<T extends CellViewModel> extends RelativeLayout {

    public GenericCellView(Context context) {
        super(context);
    }

    public GenericCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void cellViewUpdated(CellViewItem<T> cellViewItem);

    public abstract void cellViewUpdatedTemp(CellViewItem<T> cellViewItem);
}
