package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A cell showing background images with, over them, either parallaxed element images or an HTML
 * text. The background images are the cell's media images.
 */
public class ImageCellViewModel extends CellViewModel {

    private List<String> _parallaxedElementIds;
    private String _parallaxedElementHtml;
    private List<String> _parallaxedBackgroundIds;

    public ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String linkSrc, List<String> parallaxedElementIds, boolean hasAction,
                              String parallaxedElementHtml, List<String> backgroundImageIds, List<String> parallaxedBackgroundIds) {
        super(linkType, linkSrc, null, hasAction, backgroundImageIds);
        _parallaxedElementIds = parallaxedElementIds;
        _parallaxedElementHtml = parallaxedElementHtml;
        _parallaxedBackgroundIds = parallaxedBackgroundIds;
    }

    public List<String> getParallaxedElementIds() {
        return _parallaxedElementIds;
    }

    public String getParallaxedElementHtml() {
        return _parallaxedElementHtml;
    }

    public List<String> getParallaxedBackgroundIds() {
        return _parallaxedBackgroundIds;
    }
}
