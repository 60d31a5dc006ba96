/*
 * Describes the printed background of a page: which page of a page-text container file to draw.
 * The document parser builds one from each entry of a page's "background" array, with the page
 * index defaulting to 0.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Background of a printed page: page pageIndex of a page-text container file.
 */
public class LEBackgroundPDFDescription extends LayoutElementDescription {

    private final FileSource _fileSource;
    private final int _pageIndex;

    public LEBackgroundPDFDescription(FileSource fileSource, int pageIndex) {
        _fileSource = fileSource;
        _pageIndex = pageIndex;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public int getPageIndex() {
        return _pageIndex;
    }
}
