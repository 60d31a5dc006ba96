/*
 * Narrows the StoreKit highlight banner for category details: the background is neither darkened
 * by a black overlay nor blurred, and updateView clears the title and description before the base
 * class draws, so only the remaining DTO fields are shown.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;

public class NextGenHighlightCategoryDetailView extends DetailHighlightBanner {

    public NextGenHighlightCategoryDetailView(Context context) {
        super(context);
    }

    public NextGenHighlightCategoryDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenHighlightCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NextGenHighlightCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isBackgroundBlackOverlay() {
        return false;
    }

    @Override
    public boolean isBackgroundBlured() {
        return false;
    }

    @Override
    public void updateView(HighlightViewDTO highlightViewDTO) {
        // Null is passed to the base unchanged; otherwise the caller's DTO itself is modified, so
        // that same object keeps no title or description for any later reader.
        if (highlightViewDTO != null) {
            highlightViewDTO.setDescription(null);
            highlightViewDTO.setTitle(null);
        }

        super.updateView(highlightViewDTO);
    }
}
