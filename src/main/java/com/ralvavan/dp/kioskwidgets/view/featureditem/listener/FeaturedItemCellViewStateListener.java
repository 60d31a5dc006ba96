/*
 * Callbacks a pager sends a cell view as it is dragged, settles, leaves the screen or is removed.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem.listener;

public interface FeaturedItemCellViewStateListener {
    void cellViewDragging();
    void cellViewIdle();
    void cellViewOutOfScreen();
    void cellViewPreRemovedFromContainer();
    void cellViewPostRemovedFromContainer();
}
