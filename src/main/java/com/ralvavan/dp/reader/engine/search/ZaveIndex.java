/*
 * Builds and queries a full-text search index for one issue, kept in a database shared through
 * CentralizedIndexDB for the issue's cache folder. The path-based constructors derive the issue
 * name, cache folder and issue id from the document path and get the database; open() then opens
 * it and notes any search database already shipped with the document. indexIssue either copies
 * that shipped index or walks articles, layouts and pages, pulling text from PDF pages and storing
 * it under path keys such as "articleId/layoutCode/spreadId/pageId". Progress goes to the reader
 * through a ResultReceiver, the walk can be stopped between articles, and the issue is marked
 * complete only when the walk ends without being stopped. search keeps the last query in a static
 * field that getSearchedText reads and release clears.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.services.search.AFPriorityService;

import java.util.List;

public class ZaveIndex {

    /**
     * Static, so it is shared by every instance: it holds the last text passed to search, and
     * release sets it back to "".
     */
    private static String _searchedText;

    private String _extractedIssueName;
    private String _cacheFolder;
    /**
     * Key for every database call on this issue; set by initPathAndName, so it stays null with the
     * document-only constructor.
     */
    private String _issueId;

    private AVEDocument _aveDocument;

    /**
     * Set by open only when the document carries its own search database; when it is non-empty,
     * indexIssue copies that database instead of extracting text.
     */
    private String _existingDatabasePath;
    private Context _context;
    private CentralizedIndexDB _centralizedIndexDB;

    public ZaveIndex(Context context, AVEDocument aveDocument) {
        _aveDocument = aveDocument;
        _context = context;
        initPathAndName(_aveDocument.getDocumentPath());
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _cacheFolder);
    }

    public ZaveIndex(Context context, String docPath) {
        _context = context;
        initPathAndName(docPath);
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _cacheFolder);

    }

    /**
     * Sets no path, issue id or database, so of the methods below only haveToCentralizedDoc can
     * run without those fields.
     */
    public ZaveIndex(AVEDocument aveDocument) {
        _aveDocument = aveDocument;
    }

    /**
     * With an empty issue id the shared database is not opened, and the database-open checks in
     * the indexing and search methods then make them do nothing.
     */
    public void open() {
        if (!TextUtils.isEmpty(_issueId))
            _centralizedIndexDB.openDatabase();

        if (_aveDocument != null && _aveDocument.hasZaveSearchIndexDB()) {
            _existingDatabasePath = _aveDocument.getSearchDBPath();
        }
    }

    public void close() {
        _centralizedIndexDB.closeDatabase();
    }

    /**
     * True when a shipped index is waiting to be copied, or when the issue has no row or its
     * completion column is 0; always false without a document.
     */
    public boolean mustBeIndexed() {
        boolean result = false;
        if (_aveDocument != null) {
            if (!TextUtils.isEmpty(_existingDatabasePath)) {
                result = true;
            } else {
                Cursor c = _centralizedIndexDB.issueCursor(_issueId);

                // Since && binds tighter than ||, this reads (row exists and column 2 is 0) or no
                // row: with no row the result is true, and with column 2 equal to 1 it is false.
                if (c.moveToFirst() && c.getInt(2) == 0 || !c.moveToFirst()) {
                    result = true;
                }
                c.close();
            }
        }

        return result;
    }

    /**
     * Unlike mustBeIndexed, a missing row counts as not indexed, and only a stored value of 1
     * counts as indexed.
     */
    public boolean isAlreadyIndexed() {
        boolean result = false;
        Cursor c = _centralizedIndexDB.issueCursor(_issueId);

        if (c.moveToFirst() && c.getInt(2) == 1) {
            result = true;
        }
        c.close();
        return result;
    }

    /**
     * Uses only the document, so it works with any constructor; PDF and MAG documents qualify even
     * without a search database of their own.
     */
    public boolean haveToCentralizedDoc() {

        Constants.AVEDocumentType docType = _aveDocument.getDocumentType();
        return (_aveDocument.hasSearchIndexDB() || docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf)
                || docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag));
    }

    /**
     * Must follow open(), which sets _existingDatabasePath and opens the database that the index
     * builders check.
     */
    public void indexIssue(AFPriorityService.ChangePriorityListener priorityListener) {
        if (_aveDocument == null) {
            return;
        }

        if (!TextUtils.isEmpty(_existingDatabasePath)) {
            _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
        } else {
            Cursor c = _centralizedIndexDB.issueCursor(_issueId);
            // Same test as mustBeIndexed, so an issue already marked complete is not walked again;
            // document types other than PDF and MAG are never walked.
            boolean mustIndex = c.moveToFirst() && c.getInt(2) == 0 || !c.moveToFirst();
            c.close();
            if (mustIndex) {
                if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                    createIndexPDF(priorityListener);
                } else if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypeMag)) {
                    createIndexMAG(priorityListener);
                }
            }
        }
    }

    /**
     * Derives the issue name, the cache folder holding it and the issue id from the document path.
     * The issue id is the second "_"-separated part of the issue name, or the whole name if there is none.
     */
    public void initPathAndName(String aveDocPath) {
        // For "/cache/mag_123_src" this gives the issue name "mag_123_src", the cache folder
        // "/cache" and the issue id "123".
        String[] path_tmp = aveDocPath.split("/");
        _extractedIssueName = path_tmp[path_tmp.length - 1];
        _cacheFolder = aveDocPath.replace("/" + _extractedIssueName, "");

        String[] issueIdAndSource = _extractedIssueName.split("_");
        if (issueIdAndSource.length >= 2)
            _issueId = issueIdAndSource[1];
        else
            _issueId = _extractedIssueName;
    }

    /**
     * Sends result code 4 with the percentage under the bundle key; it does nothing when there is
     * no receiver.
     */
    private void setProgressToReader(ResultReceiver userProgressListener, int progress) {
        if (userProgressListener == null) return;
        Bundle resultData = new Bundle();
        resultData.putInt("AndroidRalvavan.IndexationInProgress", progress);
        userProgressListener.send(4, resultData);
    }

    private void createIndexPDF(AFPriorityService.ChangePriorityListener priorityListener) {
        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long startTime = SystemClock.currentThreadTimeMillis();
                // Paths stored by an earlier, stopped run are loaded first, so a restart skips
                // those pages and only adds the missing ones.
                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
                boolean receiveNewPriority = false;
                // With no articles the loop never runs, so the division below never sees a zero
                // count.
                int nbArticle = _aveDocument.getArticles().size();
                int numArticle = 0;
                // On crée l'index que s'il n'est pas déjà créé
                for (Article article : _aveDocument.getArticles()) {
                    numArticle++;
                    if (priorityListener != null) {
                        // Progress is sent before the stop check; for example, with 4 articles the
                        // third sends (3*100)/4 = 75.
                        setProgressToReader(priorityListener.getResultReceiver(), (numArticle * 100) / nbArticle);
                    }
                    // The stop request is read only between articles, so an article that has
                    // started is always indexed to its end.
                    if (priorityListener != null && priorityListener.stopIndexation()) {
                        receiveNewPriority = true;
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {
                        for (Page page : layout.getPages()) {

                            // Counts every background element of the page, PDF or not; it is the
                            // page id inside the spread and the index into the thumbnail list.
                            int i = 0;

                            // In PDF mode only Spread pages are indexed, and only through their
                            // background PDF elements.
                            if (page instanceof Spread) {
                                for (LayoutElementDescription leDescription : page.getBackgroundElements()) {

                                    if (leDescription instanceof LEBackgroundPDFDescription && page instanceof Spread) {

                                        final String LavoutCode;

                                        String layoutCode = "B";
                                        int articleId = page.getArticleIndex();
                                        int spreadId = page.getIndexInArticle();
                                        int pageId = i;

                                        // FIXME faire une difféence entre le orientation et la layout
                                        if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                            layoutCode = "B";

                                        } else {
                                            if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)) {
                                                layoutCode = "V";

                                            } else if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)) {
                                                layoutCode = "H";
                                            }
                                        }
                                        LavoutCode = layoutCode;
                                        // For example, article 2, spread 0 and the second
                                        // background element give "2/B/0/1".
                                        String path = articleId + "/" + LavoutCode + "/" + spreadId + "/" + pageId;
                                        String rootPath =path;
                                        if (!allIndexedPath.contains(path)) {
                                            String pageName = SpreadHelper.getPageCaptionForDisplay(page, i);
                                            String pdfPath = ((LEBackgroundPDFDescription) leDescription).getFileSource().getAbsoluteFilePath();
                                            PdfContainerNewLib.getInstance().open(pdfPath);
                                            int indexInPdf = ((LEBackgroundPDFDescription) leDescription).getPageIndex();
                                            // A page whose text comes back empty is not stored, so
                                            // its path never enters the indexed list and a later
                                            // run extracts it again.
                                            String text = PdfContainerNewLib.getInstance().getText(indexInPdf);

                                            if (!TextUtils.isEmpty(text)) {
                                                String previewPath = page.getThumbnailFilePath();
                                                // A thumbnail value may hold several ";"-separated
                                                // files, one per background element; the i-th is
                                                // used, and when there are fewer the whole value is
                                                // kept.
                                                if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
                                                    String[] paths = previewPath.split(";");
                                                    if (i < paths.length) {
                                                        previewPath = paths[i];
                                                    }
                                                }
                                                if (previewPath != null) {
                                                    // The document path prefix is removed, so the
                                                    // database stores the preview path relative to the
                                                    // document.
                                                    previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");
                                                }
                                                // add to data base
                                                _centralizedIndexDB.centralizeIssuePageAndText(_issueId, path, pdfPath, indexInPdf, previewPath, pageName, rootPath, text);
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                }

                // After a stop the completion flag stays unset, so mustBeIndexed stays true and a
                // later call resumes the walk.
                if (!receiveNewPriority) {
                    if (priorityListener != null) {
                        setProgressToReader(priorityListener.getResultReceiver(), 100);
                    }
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
                    Log.e("Search_Debug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - startTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the PDF walk, this stores every page of every layout, even pages without text, and
     * then indexes the PDF and sub-layout elements placed on that page.
     */
    public void createIndexMAG(AFPriorityService.ChangePriorityListener priorityListener) {
        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long startTime = SystemClock.currentThreadTimeMillis();
                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
                boolean receiveNewPriority = false;
                int nbArticle = _aveDocument.getArticles().size();
                int numArticle = 0;
                // Counts pages across the whole issue from 1 and supplies the caption when
                // SpreadHelper returns an empty one.
                int numPage = 1;
                for (Article article : _aveDocument.getArticles()) {
                    numArticle++;
                    if (priorityListener != null) {
                        setProgressToReader(priorityListener.getResultReceiver(), (numArticle * 100) / nbArticle);
                    }
                    if (priorityListener != null && priorityListener.stopIndexation()) {
                        receiveNewPriority = true;
                        break;
                    }

                    for (Layout layout : article.getLayouts()) {
                        if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)) {

                        } else if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)) {

                        }
                        // Reset for each layout, so pageId is the page's position inside its
                        // layout.
                        int i = 0;
                        for (Page page : layout.getPages()) {
                            int enrichmentNum = 0;
                            String layoutCode = "B";
                            int articleId = page.getArticleIndex();
                            int spreadId = page.getIndexInArticle();
                            int pageId = i;

                            // FIXME faire une difféence entre le orientation et la layout
                            if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)) {
                                layoutCode = "V";

                            } else if (layout.getLayoutDescription().getOrientation() == (LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)) {
                                layoutCode = "H";
                            }
                            // For example, a vertical layout of article 1 with spread 3 and the
                            // third page gives "1/V/3/2".
                            String path = articleId + "/" + layoutCode + "/" + spreadId + "/" + pageId;
                            String rootPath = path;

                            if (!allIndexedPath.contains(path)) {
                                String pageName = SpreadHelper.getPageCaptionForDisplay(page, i);
                                if (TextUtils.isEmpty(pageName))
                                    pageName = Integer.toString(numPage);
                                String previewPath = page.getPreviewFilePath().replace(_aveDocument.getDocumentPath(), "");
                                // add to data base
                                _centralizedIndexDB.centralizeIssuePage(_issueId, path, previewPath, pageName);

                                // Enrichment numbering starts at 0 on each page, and the page path
                                // serves as both the root path and the current path.
                                indexEnrichmentText(page, enrichmentNum, rootPath, rootPath, allIndexedPath);
                            }
                            i++;
                            numPage++;
                        }
                    }
                }

                if (!receiveNewPriority) {
                    if (priorityListener != null) {
                        setProgressToReader(priorityListener.getResultReceiver(), 100);
                    }
                    _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
                    Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - startTime));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursive: a PDF element is stored at currentPath + "/#n", and n grows only when its text is
     * non-empty; each sub-layout page gets pageRootPath + "/#n/N/i/0" and is walked with n + 1.
     * Since n is passed by value, numbers used inside a recursion do not advance the caller's
     * count. From page "1/V/3/2": a PDF with text gives "/#0", then a sub-layout's first page
     * gives "1/V/3/2/#1/N/0/0", and a PDF on that page gives ".../N/0/0/#2".
     */
    public void indexEnrichmentText(Page page, int enrichmentNum, String pageRootPath, String currentPath, List<String> allIndexedPath) {
        for (LayoutElementDescription leDesc : page.getLayoutElements()) {
            String path;
            String rootPath;
            if (leDesc instanceof LEPDFDescription) {
                path = currentPath + "/#" + enrichmentNum;
                // Every enrichment, however deeply nested, keeps the top page's path as its root,
                // so a match found in it leads back to that page.
                rootPath = pageRootPath;
                String pdfPath = ((LEPDFDescription) leDesc).getFileSource().getAbsoluteFilePath();
                PdfContainerNewLib.getInstance().open(pdfPath);
                int indexInPdf = ((LEPDFDescription) leDesc).getPageIndex();
                String text = PdfContainerNewLib.getInstance().getText(indexInPdf);
                if (!TextUtils.isEmpty(text)) {
                    _centralizedIndexDB.centralizeIssueEnrichment(_issueId, path, pdfPath, indexInPdf, rootPath, text);
                    enrichmentNum++;
                }
            } else if (leDesc instanceof LESubLayoutDescription) {
                int i = 0;
                for (Page subPage : ((LESubLayoutDescription) leDesc).getPages()) {
                    String layoutCode = "N";
                    path = pageRootPath + "/#" + enrichmentNum + "/" + layoutCode + "/" + i + "/" + 0;
                    enrichmentNum++;
                    i++;
                    indexEnrichmentText(subPage, enrichmentNum, pageRootPath, path, allIndexedPath);
                }

            }
        }
    }

    /**
     * Looks up the searched text in this issue's index and returns the matching results,
     * or null if the database is not open.
     */
    public synchronized List<SearchResult> search(String searchedText, List<SearchResult> searchResultsFound) {
        // Synchronized per instance, but _searchedText is static, so with several instances it
        // holds whichever query ran last.
        List<SearchResult> result = null;
        if (_centralizedIndexDB.databaseIsOpen()) {
            _searchedText = searchedText;
            // searchResultsFound and the document are passed through to the database, which builds
            // the returned list.
            result = _centralizedIndexDB.getIssueSearchResults(_issueId, searchedText, searchResultsFound, _aveDocument);

        }
        return result;
    }

    /**
     * Marks the issue complete without checking that any walk ran, after which mustBeIndexed and
     * indexIssue treat it as indexed.
     */
    public void setIndexIssueCompleted() {
        if (_centralizedIndexDB.databaseIsOpen()) {
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
        }
    }

    public static String getSearchedText() {
        return _searchedText;
    }

    /**
     * Clears the text to "" rather than null, so getSearchedText returns null only before the
     * first search.
     */
    public static void release() {
        _searchedText = "";
    }

}
