/*
 * Callbacks that let subscription item views size the popup holding them.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

public interface PopupListener {
    void applyMaxHeight();
    void setNewHeight(int height);
    void resetHeight();
}
