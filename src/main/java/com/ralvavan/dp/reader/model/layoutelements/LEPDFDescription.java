package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * An enrichment showing page pageIndex of a page-text container file over a page.
 */
public class LEPDFDescription extends LayoutElementDescription {

    private final FileSource _fileSource;
    private final int _pageIndex;

    public LEPDFDescription(FileSource fileSource, int pageIndex) {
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
