package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

/**
 * Captions of pages as shown to the reader.
 */
public class SpreadHelper {

    /**
     * The caption of a page of a spread. A spread caption "4-5" names its pages "4" and "5"; a
     * single caption is the caption of every page; no caption gives null.
     */
    public static String getPageCaptionForDisplay(Page page, int pageIndexInSpread) {
        String caption = page.getCaption();
        if (TextUtils.isEmpty(caption)) {
            return null;
        }
        String[] parts = caption.split("-");
        if (parts.length > 1 && pageIndexInSpread >= 0 && pageIndexInSpread < parts.length) {
            return parts[pageIndexInSpread].trim();
        }
        return caption;
    }
}
