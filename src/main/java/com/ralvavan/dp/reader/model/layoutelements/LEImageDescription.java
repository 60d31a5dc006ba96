package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * An image element; without a file source the image is given in code.
 */
public class LEImageDescription extends LayoutElementDescription {

    private FileSource _fileSource;

    public LEImageDescription() {
    }

    public LEImageDescription(FileSource fileSource) {
        _fileSource = fileSource;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }
}
