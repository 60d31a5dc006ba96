package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

/**
 * One page of an issue holding the searched text, with a piece of text around the hit.
 */
public class SearchResult {

    private final String _issueId;
    private final String _path;
    private final String _rootPath;
    private final String _pageName;
    private final String _snippet;

    public SearchResult(String issueId, String path, String rootPath, String pageName, String snippet) {
        _issueId = issueId;
        _path = path;
        _rootPath = rootPath;
        _pageName = pageName;
        _snippet = snippet;
    }

    public String getIssueId() {
        return _issueId;
    }

    /**
     * Key of the indexed text, "article/layout/spread/page[/#n...]".
     */
    public String getPath() {
        return _path;
    }

    public String getRootPath() {
        return _rootPath;
    }

    public String getPageName() {
        return _pageName;
    }

    public String getSnippet() {
        return _snippet;
    }

    /**
     * The page of the hit, read from the root path "article/layout/spread/page".
     */
    public PagePositionLocation getLocation() {
        String[] parts = (_rootPath != null ? _rootPath : _path).split("/");
        return new PagePositionLocation(Integer.parseInt(parts[0]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }

    @Override
    public String toString() {
        return _pageName + " " + _snippet;
    }
}
