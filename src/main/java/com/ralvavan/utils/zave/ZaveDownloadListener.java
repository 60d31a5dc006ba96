package com.ralvavan.utils.zave;

import java.util.HashMap;

/**
 * Progress of the zave downloads run by ZaveDownloadManager. Called on the main thread; the
 * metadatas are the ones given to ZaveDownloadManager.getZave.
 */
public interface ZaveDownloadListener {

    void onFirstPartCompleted(String id, HashMap<String, Object> metadatas, boolean hasMultiplePart);

    void onProgressChanged(String id, HashMap<String, Object> metadatas, int globalDownloadProgress, int firstPartDownloadProgress);

    void onCanceled(String id, HashMap<String, Object> metadatas);

    void onCompleted(String id, HashMap<String, Object> metadatas);

    void onExceptionOccurred(String id, HashMap<String, Object> metadatas, Exception ex);
}
