package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * What every carousel or banner cell shows and where a tap on it leads: the link (type and
 * source), the media source (a page or video URL) and the ids of its images.
 */
public abstract class CellViewModel {

    protected FeaturedItemInfo.FeaturedItemLinkType _mediaLinkType;
    protected String _mediaLinkSrc;
    protected String _mediaSrc;
    protected boolean _hasAction;
    protected List<String> _mediaImageIds;

    protected CellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, String mediaSrc, boolean hasAction, List<String> mediaImageIds) {
        _mediaLinkType = mediaLinkType;
        _mediaLinkSrc = mediaLinkSrc;
        _mediaSrc = mediaSrc;
        _hasAction = hasAction;
        _mediaImageIds = mediaImageIds;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getMediaLinkType() {
        return _mediaLinkType;
    }

    public String getMediaLinkSrc() {
        return _mediaLinkSrc;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    /**
     * True when a tap on the cell is reported to its click listener.
     */
    public boolean hasAction() {
        return _hasAction;
    }

    public List<String> getMediaImageIds() {
        return _mediaImageIds;
    }
}
