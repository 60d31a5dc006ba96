package com.ralvavan.dp.kioskwidgets.memory;

/**
 * Told by MemoryController when the storage holding the issues changed (space freed or running low).
 */
public interface MemoryUpdateListener {

    void onMemoryUpdateIssue();
}
