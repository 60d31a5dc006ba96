/*
 * Holds one page of a layout. Its article index and index within the article are fixed at
 * construction, while the caption, thumbnail and preview paths are set later. Two live element
 * lists are filled directly by callers, and Spread extends the class, counting background elements
 * as printed pages.
 */
package com.ralvavan.dp.reader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a layout: its place in the article, its pictures and its elements.
 */
public class Page {

    protected int _articleIndex;
    protected int _indexInArticle;
    protected String _caption;
    protected String _thumbnailFilePath;
    protected String _previewFilePath;
    /**
     * Spread counts these as its printed pages, one element per page, and reports at least one
     * when the list is empty.
     */
    protected List<LayoutElementDescription> _backgroundElements = new ArrayList<>();
    protected List<LayoutElementDescription> _layoutElements = new ArrayList<>();

    public Page(int articleIndex, int indexInArticle) {
        _articleIndex = articleIndex;
        _indexInArticle = indexInArticle;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }

    /**
     * AVEDocument.getPage matches this value against a location's spread number, and the first
     * page in the layout with a matching value wins.
     */
    public int getIndexInArticle() {
        return _indexInArticle;
    }

    public String getCaption() {
        return _caption;
    }

    public void setCaption(String caption) {
        _caption = caption;
    }

    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }

    public void setThumbnailFilePath(String thumbnailFilePath) {
        _thumbnailFilePath = thumbnailFilePath;
    }

    public String getPreviewFilePath() {
        return _previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        _previewFilePath = previewFilePath;
    }

    public List<LayoutElementDescription> getBackgroundElements() {
        return _backgroundElements;
    }

    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }
}
