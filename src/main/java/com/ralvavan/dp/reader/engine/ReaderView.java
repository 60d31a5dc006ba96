/*
 * Presents a document as a flat sequence of single pages. The constructor lists every page
 * position of every article's first layout, and showPage moves an index through that list. Each
 * move renders the page picture and PDF text with the settings, and rebuilds the interactive
 * elements only when the spread changes. Touches feed a pinch detector first and a tap-and-fling
 * detector second; flings call nextPage or previousPage, while taps and page changes go to the
 * OnReaderViewListener. destroy must be called when the view is dropped, to destroy the elements
 * and unregister from the settings.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.stubs.reader.PlainPageRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page viewer: shows one printed page at a time (through the page renderer) with the
 * interactive elements of its spread below it, goes from page to page by a fling, zooms by a pinch
 * anywhere on it, and follows the reader settings; the page's zoom reaches its quizzes. Actions of
 * the elements go to its action controller: "goToPage" is handled here, the others are passed on.
 */
public class ReaderView extends FrameLayout implements ReaderSettings.OnSettingsChangedListener {

    public interface OnReaderViewListener {
        void onPageChanged(PagePositionLocation location);

        void onTap();
    }

    private final AVEDocument _doc;
    /**
     * Every page the viewer can show, in reading order; a spread of n pages gives n entries
     * sharing section and spread, with page 0 to n-1.
     */
    private final List<PagePositionLocation> _locations = new ArrayList<>();
    private final PlainPageRenderer _renderer;
    private final LinearLayout _elementsLayer;
    private final List<LayoutElement> _elements = new ArrayList<>();
    private final GestureDetector _gestures;
    private final ScaleGestureDetector _scaleGestures;
    /**
     * Position in _locations of the page shown; -1 until the first page is shown.
     */
    private int _index = -1;
    private AveActionListener _externalActionListener;
    private OnReaderViewListener _listener;

    private final AveActionListener _aveActionController = new AveActionListener() {
        @Override
        public void onAveAction(String action, Map<String, Object> data) {
            // The target comes from the data's "section", "spread" and "page" values. A missing or
            // unparsable page gives -1 and so goes to the first page of that spread; an unknown
            // spread goes nowhere.
            if (ACTION_GO_TO_PAGE.equals(action) && data != null) {
                goToLocation(new PagePositionLocation(intOf(data.get("section")), intOf(data.get("spread")), intOf(data.get("page"))), true);
            } else if (_externalActionListener != null) {
                _externalActionListener.onAveAction(action, data);
            }
        }
    };

    public ReaderView(Context context, AVEDocument document) {
        super(context);
        _doc = document;
        for (int a = 0; a < document.getArticles().size(); a++) {
            Article article = document.getArticles().get(a);
            // Articles without layouts add no pages, and only the first layout of each article is
            // used.
            if (article.getLayouts().isEmpty()) {
                continue;
            }
            for (Page page : article.getLayouts().get(0).getPages()) {
                int count = page instanceof Spread ? ((Spread) page).getPageCount() : 1;
                for (int i = 0; i < count; i++) {
                    // Example: a single page at index 0 and a two-page spread at index 1 of
                    // article 0 give (0,0,0), (0,1,0) and (0,1,1).
                    _locations.add(new PagePositionLocation(a, page.getIndexInArticle(), i));
                }
            }
        }
        _renderer = new PlainPageRenderer(context) {
            @Override
            public void setZoom(float zoom) {
                // Every quiz is then scaled with the zoom the renderer reports after the change.
                super.setZoom(zoom);
                for (LayoutElement element : _elements) {
                    if (element instanceof LEQuizz) {
                        ((LEQuizz) element).setScale(getZoom());
                    }
                }
            }
        };
        addView(_renderer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ScrollView elementsScroll = new ScrollView(context);
        _elementsLayer = new LinearLayout(context);
        _elementsLayer.setOrientation(LinearLayout.VERTICAL);
        elementsScroll.addView(_elementsLayer);
        // The elements sit over the page in a scroll view pinned to the bottom, as tall as their
        // content.
        addView(elementsScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        _gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the view receive the rest of the gesture, which the
                // fling and tap detection need.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (_listener != null) {
                    _listener.onTap();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings turn pages; a leftward fling (negative velocity)
                // goes forward, and this is reversed in right-to-left documents.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    boolean forward = velocityX < 0;
                    if (_doc.isRightToLeftMode()) {
                        forward = !forward;
                    }
                    // Returns false at either end of the list, leaving the fling unconsumed.
                    return forward ? nextPage() : previousPage();
                }
                return false;
            }
        });
        _scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The zoom is multiplied step by step: at zoom 1.0 a factor of 1.1 gives 1.1, and
                // the renderer's override passes the new zoom on to the quizzes.
                _renderer.setZoom(_renderer.getZoom() * detector.getScaleFactor());
                return true;
            }
        });
        document.getReaderSettings().addOnSettingsChangedListener(this);
    }

    public void setOnReaderViewListener(OnReaderViewListener listener) {
        _listener = listener;
    }

    /**
     * Receiver of the element actions this view does not handle itself.
     */
    public void setExternalActionListener(AveActionListener listener) {
        _externalActionListener = listener;
    }

    public AveActionListener getAveActionController() {
        return _aveActionController;
    }

    public AVEDocument getDocument() {
        return _doc;
    }

    /**
     * Counts single pages, not spreads.
     */
    public int getPageCount() {
        return _locations.size();
    }

    public PagePositionLocation getCurrentLocation() {
        // Null while no page has been shown.
        return _index >= 0 ? _locations.get(_index) : null;
    }

    /**
     * Goes to a page; a location naming no known page goes to the first page of its spread.
     */
    public void goToLocation(ReaderLocation location, boolean animated) {
        if (!(location instanceof PagePositionLocation)) {
            return;
        }
        // indexOf matches through PagePositionLocation's equals, so the location need not be an
        // instance from this list.
        int index = _locations.indexOf(location);
        if (index < 0) {
            PagePositionLocation loc = (PagePositionLocation) location;
            index = _locations.indexOf(new PagePositionLocation(loc.getNumSection(), loc.getNumSpread(), 0));
        }
        if (index >= 0) {
            showPage(index);
        }
    }

    public boolean nextPage() {
        // With no page shown yet (_index -1), this shows the first page.
        if (_index + 1 < _locations.size()) {
            showPage(_index + 1);
            return true;
        }
        return false;
    }

    public boolean previousPage() {
        if (_index > 0) {
            showPage(_index - 1);
            return true;
        }
        return false;
    }

    /**
     * The current page as shown, as a picture.
     */
    public Bitmap capturePage() {
        return _renderer.capture();
    }

    @Override
    public void onSettingsChanged(ReaderSettings settings) {
        // Only the current page is rendered again; its elements are kept.
        if (_index >= 0) {
            render(_locations.get(_index));
        }
    }

    /**
     * Every touch on the page, its elements' too, goes to the pinch zoom.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pinch detector sees every event before the children do, so a pinch that starts on an
        // element still zooms.
        _scaleGestures.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Events passing on to the children also feed the tap and fling detector; once a pinch is
        // in progress, the stream is taken from the children.
        _gestures.onTouchEvent(ev);
        return _scaleGestures.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events no child took go to the detector; the FrameLayout handling runs when the detector
        // does not consume them.
        return _gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void destroy() {
        clearElements();
        // Undoes the listener registration made in the constructor.
        _doc.getReaderSettings().removeOnSettingsChangedListener(this);
    }

    private void showPage(int index) {
        // Worked out before _index changes, since it compares the old page with the new one;
        // moving within one spread keeps its elements.
        boolean spreadChanged = _index < 0 || !sameSpread(_locations.get(_index), _locations.get(index));
        _index = index;
        PagePositionLocation loc = _locations.get(index);
        render(loc);
        if (spreadChanged) {
            buildElements(_doc.getPage(loc));
        }
        if (_listener != null) {
            _listener.onPageChanged(loc);
        }
    }

    private void render(PagePositionLocation loc) {
        Page page = _doc.getPage(loc);
        if (page == null) {
            return;
        }
        // Picks this page's picture from the page's thumbnail list; see pictureOf.
        String picture = pictureOf(page.getThumbnailFilePath(), loc.getNumPage());
        String text = "";
        // The PDF text is read only when the page has a background element at its own page index
        // and that element is a PDF one; otherwise the text stays empty.
        if (loc.getNumPage() < page.getBackgroundElements().size()) {
            LayoutElementDescription bg = page.getBackgroundElements().get(loc.getNumPage());
            if (bg instanceof LEBackgroundPDFDescription) {
                PdfContainerNewLib container = PdfContainerNewLib.getInstance();
                // open and getText run under one lock on the shared container, so no other thread
                // can open another file between them.
                synchronized (container) {
                    container.open(((LEBackgroundPDFDescription) bg).getFileSource().getAbsoluteFilePath());
                    text = container.getText(((LEBackgroundPDFDescription) bg).getPageIndex());
                }
            }
        }
        ReaderSettings settings = _doc.getReaderSettings();
        _renderer.showPage(picture, text, settings.getPageDisplay(), settings.getZoomMax());
    }

    private void buildElements(Page page) {
        // The previous spread's elements are destroyed first, even when the new page is null.
        clearElements();
        if (page == null) {
            return;
        }
        for (LayoutElementDescription desc : page.getLayoutElements()) {
            LayoutElement element = LayoutElementFactory.getLayoutElement(desc, getContext());
            // Descriptions for which the factory gives null are skipped.
            if (element != null) {
                element.setOnActionListener(_aveActionController);
                _elementsLayer.addView(element, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Loading starts only after the element is in the layer and wired to the action
                // controller.
                element.loadManually();
                _elements.add(element);
            }
        }
    }

    private void clearElements() {
        for (LayoutElement element : _elements) {
            element.destroy();
        }
        _elements.clear();
        _elementsLayer.removeAllViews();
    }

    private static boolean sameSpread(PagePositionLocation a, PagePositionLocation b) {
        // Page numbers are ignored, so two pages of one spread count as the same.
        return a.getNumSection() == b.getNumSection() && a.getNumSpread() == b.getNumSpread();
    }

    /**
     * The picture of a page of a spread: the i-th of ";"-separated files, else the only one.
     */
    private static String pictureOf(String thumbnails, int i) {
        if (thumbnails == null || thumbnails.isEmpty()) {
            return null;
        }
        String[] parts = thumbnails.split(";");
        // Example: "a.jpg;b.jpg" gives b.jpg for i = 1, and a.jpg for i = 2 or any i beyond the
        // list.
        return i < parts.length ? parts[i] : parts[0];
    }

    /**
     * Numbers are truncated (3.7 gives 3); other values are parsed as text, and null or unparsable
     * ones give -1.
     */
    private static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
