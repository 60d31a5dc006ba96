/*
 * Callback a cell holder implements to hear taps; it receives the tapped item, typed by the cell's
 * model.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;

/**
 * Hears the taps on a cell.
 */
public interface OnCellViewClick<T extends CellViewModel> {
    void onCellViewClick(CellViewItem<T> cellViewItem);
}
