package com.ralvavan.dp.reader.engine;

/**
 * Told (through DispatchListenersManager) when the reader closes.
 */
public interface OnReaderFinish {

    void onReaderFinish();
}
