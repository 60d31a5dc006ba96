package com.ralvavan.dp.reader.model;

import java.io.File;

/**
 * A file of the extracted package, named relative to the document folder.
 */
public class FileSource {

    private final String _documentPath;
    private final String _relativePath;

    public FileSource(String documentPath, String relativePath) {
        _documentPath = documentPath;
        _relativePath = relativePath;
    }

    public String getAbsoluteFilePath() {
        return new File(_documentPath, _relativePath).getAbsolutePath();
    }
}
