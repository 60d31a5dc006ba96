package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A cell playing the video at mediaSrc, its images being the still shown before playback.
 */
public class VideoCellViewModel extends CellViewModel {

    private boolean _autoplay;
    private boolean _loop;
    private boolean _cache;

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String linkSrc, String mediaSrc, boolean hasAction, List<String> imageIds) {
        this(linkType, linkSrc, mediaSrc, hasAction, imageIds, true, false, false);
    }

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType linkType, String linkSrc, String mediaSrc, boolean hasAction, List<String> imageIds,
                              boolean autoplay, boolean loop, boolean cache) {
        super(linkType, linkSrc, mediaSrc, hasAction, imageIds);
        _autoplay = autoplay;
        _loop = loop;
        _cache = cache;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    public boolean isLoop() {
        return _loop;
    }

    /**
     * True when the player (and its position) is kept while the cell is off screen.
     */
    public boolean isCache() {
        return _cache;
    }
}
