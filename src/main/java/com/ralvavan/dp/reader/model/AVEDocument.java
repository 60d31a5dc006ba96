/*
 * Holds one unpacked issue. The folder path and issue id are fixed at construction, while the
 * kind, title, reading direction and toolbar description arrive through setters, and articles are
 * added to the live list. Settings and the annotations manager are built on first request and then
 * shared by every caller. getPage resolves a page position against the articles, and the search
 * helpers look for a database file inside the document folder.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A parsed issue package: its folder, kind, articles and pages, side toolbar, settings and
 * annotations.
 */
public class AVEDocument {

    public static final String SEARCH_DB = "search.db";
    public static final String LOCAL_SEARCH_DB = ".search.db";

    private final Context _context;
    private final String _documentPath;
    private final String _issueId;
    /**
     * Stays PDF unless setDocumentType is called.
     */
    private Constants.AVEDocumentType _documentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
    private String _title;
    private boolean _rightToLeftMode;
    private final List<Article> _articles = new ArrayList<>();
    private SideToolbarDescription _sideToolbarDescription;
    private ReaderSettings _readerSettings;
    private AnnotationsManager _annotationsManager;

    public AVEDocument(Context context, String documentPath, String issueId) {
        // The application context is kept rather than the one passed in, because it feeds the
        // settings and annotation store built later and held for the life of the document.
        _context = context.getApplicationContext();
        _documentPath = documentPath;
        _issueId = issueId;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public String getIssueId() {
        return _issueId;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public Constants.AVEDocumentType getDocumentType() {
        return _documentType;
    }

    public void setDocumentType(Constants.AVEDocumentType documentType) {
        _documentType = documentType;
    }

    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    public void setRightToLeftMode(boolean rightToLeftMode) {
        _rightToLeftMode = rightToLeftMode;
    }

    /**
     * The document's own list is returned, so callers add articles to it directly, and getPage
     * reads that same list.
     */
    public List<Article> getArticles() {
        return _articles;
    }

    public SideToolbarDescription getSideToolbarDescription() {
        return _sideToolbarDescription;
    }

    public void setSideToolbarDescription(SideToolbarDescription sideToolbarDescription) {
        _sideToolbarDescription = sideToolbarDescription;
    }

    /**
     * Path of the search database shipped in the package (search.db, else .search.db), or null.
     */
    public String getSearchDBPath() {
        // search.db is tried first, so when both files exist the .search.db path is never
        // returned.
        File db = new File(_documentPath, SEARCH_DB);
        if (db.exists()) {
            return db.getAbsolutePath();
        }
        File local = new File(_documentPath, LOCAL_SEARCH_DB);
        return local.exists() ? local.getAbsolutePath() : null;
    }

    public boolean hasZaveSearchIndexDB() {
        return getSearchDBPath() != null;
    }

    public boolean hasSearchIndexDB() {
        return hasZaveSearchIndexDB();
    }

    /**
     * Synchronized so that two first calls on different threads build only one instance; on that
     * first call ReaderPersistance.init runs before getInstance.
     */
    public synchronized ReaderSettings getReaderSettings() {
        if (_readerSettings == null) {
            ReaderPersistance.init(_context);
            _readerSettings = new ReaderSettings(ReaderPersistance.getInstance());
        }
        return _readerSettings;
    }

    public synchronized AnnotationsManager getAnnotationsManager() {
        if (_annotationsManager == null) {
            // The chain of data bridge, entities and manager is built once and tied to this
            // document's issue id, so every caller shares one set of listeners.
            _annotationsManager = new AnnotationsManager(_issueId, new AnnotationsEntities(new AnnotationDataBridge(_context)));
        }
        return _annotationsManager;
    }

    /**
     * The page of the first layout at a location, or null.
     */
    public Page getPage(PagePositionLocation location) {
        // numSection indexes the article list; an index out of range gives null rather than an
        // exception.
        if (location.getNumSection() < 0 || location.getNumSection() >= _articles.size()) {
            return null;
        }
        Article article = _articles.get(location.getNumSection());
        if (article.getLayouts().isEmpty()) {
            return null;
        }
        // Only the first layout is searched, and numSpread is compared with each page's index in
        // its article, not its list position. For section 2 and spread 3, this returns the page of
        // articles[2]'s first layout whose getIndexInArticle() is 3, or null if there is none.
        for (Page page : article.getLayouts().get(0).getPages()) {
            if (page.getIndexInArticle() == location.getNumSpread()) {
                return page;
            }
        }
        return null;
    }
}
