package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A cell showing the web page at mediaSrc, with optional preview images shown until it loads.
 */
public class WebCellViewModel extends CellViewModel {

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String linkSrc, String mediaSrc, boolean hasAction, List<String> mediaImageIds) {
        super(linkType, linkSrc, mediaSrc, hasAction, mediaImageIds);
    }
}
