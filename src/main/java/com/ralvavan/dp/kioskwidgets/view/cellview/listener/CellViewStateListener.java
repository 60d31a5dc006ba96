package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

/**
 * Told by a carousel cell when the user acts on it (the carousel stops its autoscroll) and when it
 * has finished showing its content (the carousel may move on).
 */
public interface CellViewStateListener {
    void cellViewActionInProgress();

    void cellViewDisplayFinished();
}
