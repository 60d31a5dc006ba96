package com.ralvavan.dp.kioskwidgets.data.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.OnCellViewClick;

/**
 * One cell of a carousel or banner: its id, its model, the kind of media it shows (which picks the
 * cell view) and who hears its taps.
 */
public class CellViewItem<T extends CellViewModel> {

    private String _id;
    private T _data;
    private FeaturedItemInfo.FeaturedItemMediaType _mediaType;
    private OnCellViewClick<T> _cellViewListener;

    public CellViewItem(String id, T data, FeaturedItemInfo.FeaturedItemMediaType mediaType, OnCellViewClick<T> cellViewListener) {
        _id = id;
        _data = data;
        _mediaType = mediaType;
        _cellViewListener = cellViewListener;
    }

    public String getId() {
        return _id;
    }

    public T getData() {
        return _data;
    }

    public FeaturedItemInfo.FeaturedItemMediaType getMediaType() {
        return _mediaType;
    }

    public OnCellViewClick<T> getCellViewListener() {
        return _cellViewListener;
    }
}
