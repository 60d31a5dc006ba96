/*
 * Robolectric tests of the ReaderActivity glasspane bars that are opened by feature code: the
 * settings bar, the annotation bar with its notes and bookmarks lists, and the side toolbar. setUp
 * writes the sample package before each test, and open() builds a reader on it and waits until its
 * ReaderView exists. Annotation tests first store entries through a separate AnnotationsManager
 * for issue "42", so the reader finds them in the same database when it opens. Swipe deletion is
 * driven by feeding touch events straight to the list's touch listener. Bookmark deletion is
 * traced through listeners counted in DispatchListenersManager.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestPackage;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.stubs.reader.PlainPageRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderGlasspaneBarsTest {

    private Application _app;
    private File _issue;

    @Before
    public void setUp() throws Exception {
        _app = RuntimeEnvironment.getApplication();
        // The written package has issue id "42", the same id the annotation managers below are
        // built with.
        _issue = ReaderTestPackage.write(ReaderTestPackage.cache(_app), null);
    }

    private ReaderActivity open() throws Exception {
        Intent intent = new Intent(_app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, _issue.getPath());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        // Waiting for the ReaderView lets every caller start from a reader whose document is
        // already laid out.
        ReaderTestPackage.view(reader, ReaderView.class);
        return reader;
    }

    @Test
    public void settingsBarChangesPageModeAndZoomAndTheyPersist() throws Exception {
        ReaderActivity reader = open();
        PlainPageRenderer page = ReaderTestPackage.view(reader, PlainPageRenderer.class);
        // Code 101 is the bar cast to SettingsBar below; one toggle opens it, so getBarState is
        // true.
        reader.getGlasspane().toggleFeature(101);
        SettingsBar bar = (SettingsBar) reader.getGlasspane().getBar(101);
        assertEquals(true, bar.getBarState());
        // Position 2 of the page-mode spinner must map to PageDisplayFill. Idling the main looper
        // lets the queued selection callback run before the checks.
        bar._pageMode.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress 250 must give a zoom maximum of 2.5, which is one hundredth per step.
        bar._maxZoom.setProgress(250);
        assertEquals(Constants.PageDisplay.PageDisplayFill, reader.getDocument().getReaderSettings().getPageDisplay());
        assertEquals(Constants.PageDisplay.PageDisplayFill, page.getPageDisplay());
        assertEquals(2.5f, page.getZoomMax(), 0.001f);

        // A second reader on the same package shows the saved mode and zoom, so both settings
        // outlive the first reader.
        ReaderActivity again = open();
        SettingsBar reopened = (SettingsBar) again.getGlasspane().getBar(101);
        assertEquals(2, reopened._pageMode.getSelectedItemPosition());
        assertEquals(250, reopened._maxZoom.getProgress());
    }

    @Test
    public void annotationBarListsSortsAndDeletesBySwipe() throws Exception {
        AnnotationsManager stored = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(_app)));
        // Notes are stored out of page order (spread 2, then spread 0) so that the list's sorting
        // can be checked.
        stored.addNote(new PagePositionLocation(0, 2, 0), "Third page", "maps");
        stored.addNote(new PagePositionLocation(0, 0, 0), "First page", "ocean");
        stored.addBookmark(new PagePositionLocation(0, 1, 0));

        ReaderActivity reader = open();
        reader.getGlasspane().toggleFeature(6);
        AnnotationBar bar = (AnnotationBar) reader.getGlasspane().getBar(6);
        final AnnotationView view = (AnnotationView) bar.getView();
        // Notes and the bookmark go to separate lists: two notes in one list and one bookmark in
        // the other.
        KioskTestProgram.waitFor(() -> view._listView.getAdapter().getCount() == 2 && view._bookmarksListView.getAdapter().getCount() == 1);
        assertEquals("First page", title(view, 0));

        // A note added while the bar is open takes its place in page order.
        reader.getDocument().getAnnotationsManager().addNote(new PagePositionLocation(0, 1, 0), "Second page", "fish");
        // A note added through the open reader's manager shows up without a reload, placed at
        // spread 1 between spreads 0 and 2.
        assertEquals("Second page", title(view, 1));
        assertEquals("Third page", title(view, 2));

        // Swiping the first row away deletes its note.
        swipeFirstRow(reader, view._listView);
        // Removing one of three notes leaves two, and the former second row is now first.
        assertEquals(2, view._listView.getAdapter().getCount());
        assertEquals("Second page", title(view, 0));
        // A size of 2 shows that the stored bookmark is not counted among the annotations and
        // notes.
        assertEquals(2, reader.getDocument().getAnnotationsManager().getAnnotationsAndNotes().size());
    }

    @Test
    public void swipeInAFilteredListDeletesTheSwipedNote() throws Exception {
        AnnotationsManager stored = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(_app)));
        stored.addNote(new PagePositionLocation(0, 0, 0), "Lighthouse herons", "birds");
        stored.addNote(new PagePositionLocation(0, 1, 0), "Rental prices", "rental");

        ReaderActivity reader = open();
        reader.getGlasspane().toggleFeature(6);
        final AnnotationView view = (AnnotationView) ((AnnotationBar) reader.getGlasspane().getBar(6)).getView();
        KioskTestProgram.waitFor(() -> view._listView.getAdapter().getCount() == 2);
        // Typing "rental" into the bar's first EditText filters the list down to the one note that
        // matches.
        LibraryProgram.views(view, EditText.class).get(0).setText("rental");
        KioskTestProgram.waitFor(() -> view._listView.getAdapter().getCount() == 1);

        // The only visible row is the second stored note; the check below shows the swipe deleted
        // that note and not the first note of the unfiltered data.
        swipeFirstRow(reader, view._listView);
        List<IAnnotation> left = reader.getDocument().getAnnotationsManager().getAnnotationsAndNotes();
        assertEquals(1, left.size());
        assertEquals("Lighthouse herons", left.get(0).getTitle());
    }

    @Test
    public void reloadAfterTheLastNoteWentAwayEmptiesTheList() throws Exception {
        AnnotationsManager stored = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(_app)));
        IAnnotation note = stored.addNote(new PagePositionLocation(0, 0, 0), "Lighthouse herons", "birds");

        ReaderActivity reader = open();
        reader.getGlasspane().toggleFeature(6);
        final AnnotationView view = (AnnotationView) ((AnnotationBar) reader.getGlasspane().getBar(6)).getView();
        KioskTestProgram.waitFor(() -> view._listView.getAdapter().getCount() == 1);

        // Removed elsewhere (as by a synchronization), then the reader reloads its annotations.
        stored.delete(note);
        // load() re-reads the database after the note was deleted outside the reader, and the list
        // has to follow and become empty.
        reader.getDocument().getAnnotationsManager().load();
        KioskTestProgram.waitFor(() -> view._listView.getAdapter().getCount() == 0);
    }

    @Test
    public void aBookmarkDeletedAfterAnEarlierReaderClosedGoesToTheOpenReaderOnly() throws Exception {
        AnnotationsManager stored = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(_app)));
        stored.addBookmark(new PagePositionLocation(0, 1, 0));
        // Listener count before this test opens any reader, used as the baseline for the check
        // after the first reader is destroyed.
        int before = deleteRequestListeners();
        Intent intent = new Intent(_app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, _issue.getPath());
        ActivityController<ReaderActivity> closed = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        ReaderTestPackage.view(closed.get(), ReaderView.class);
        closed.get().getGlasspane().toggleFeature(6);
        // The first reader is destroyed after its annotation bar was opened; its delete-request
        // listener must not remain registered.
        closed.pause().stop().destroy();

        ReaderActivity reader = open();
        reader.getGlasspane().toggleFeature(6);
        final AnnotationView view = (AnnotationView) ((AnnotationBar) reader.getGlasspane().getBar(6)).getView();
        KioskTestProgram.waitFor(() -> view._bookmarksListView.getAdapter().getCount() == 1);
        // Only the open reader's listener is added to the baseline, so the delete request reaches
        // that reader alone.
        assertEquals(before + 1, deleteRequestListeners());
        View row = view._bookmarksListView.getAdapter().getView(0, null, view._bookmarksListView);
        // The row's first ImageButton is clicked as its delete control; the bookmark has to leave
        // both the list and the manager.
        LibraryProgram.views(row, ImageButton.class).get(0).performClick();
        KioskTestProgram.waitFor(() -> view._bookmarksListView.getAdapter().getCount() == 0);
        assertEquals(0, reader.getDocument().getAnnotationsManager().getBookmarks().size());
    }

    /**
     * Counts the listeners registered for OnAnnotationOperationRequest by dispatching an event
     * whose handler only increments a counter. The one-element array lets the anonymous class
     * change the count.
     */
    private static int deleteRequestListeners() {
        final int[] count = {0};
        DispatchListenersManager.getInstance().perform(new DispatchEvent<BookmarkItemView.OnAnnotationOperationRequest>(BookmarkItemView.OnAnnotationOperationRequest.class) {
            @Override
            public void dispatch(BookmarkItemView.OnAnnotationOperationRequest listener) {
                count[0]++;
            }
        });
        return count[0];
    }

    private static void swipeFirstRow(ReaderActivity reader, ListView list) {
        View root = reader.getWindow().getDecorView();
        // Measuring and laying out the window at 1080 by 1920 gives the list rows a real size and
        // screen position, which they lack until laid out.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // The touch starts 10 pixels in from the row's left edge, at its vertical middle.
        float x = at[0] + 10;
        float y = at[1] + row.getHeight() / 2f;
        // Events go straight to the list's touch listener, bypassing view dispatch, so the
        // listener sees exactly this sequence.
        View.OnTouchListener swipe = shadowOf(list).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        swipe.onTouch(list, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves carry the touch 400 pixels and then a full list width to the right, and the
        // touch is released after 150 ms.
        swipe.onTouch(list, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 400, y, 0));
        swipe.onTouch(list, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + list.getWidth(), y, 0));
        swipe.onTouch(list, MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        // Two seconds of main-looper time let any posted animation and deletion callbacks finish
        // before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void sideToolbarShowsItsElement() throws Exception {
        // Rewrites the package with a side toolbar on the right, 200 dp wide, holding one image
        // element.
        _issue = ReaderTestPackage.write(ReaderTestPackage.cache(_app), null,
                "{\"side\":\"right\",\"dpSize\":200,\"elements\":[{\"type\":\"image\",\"file\":\"map.png\"}]}");
        ReaderActivity reader = open();
        reader.getGlasspane().toggleFeature(20);
        SideToolbarBar bar = (SideToolbarBar) reader.getGlasspane().getBar(20);
        assertEquals(true, bar.getBarState());
        assertEquals(android.view.Gravity.RIGHT, bar._view.getSlidingSide());
        // The image element is shown as an LEImage inside the bar's view.
        assertEquals(true, bar._view._layoutElement instanceof com.ralvavan.dp.reader.layoutelements.image.LEImage);
        // A second toggle closes the bar again.
        reader.getGlasspane().toggleFeature(20);
        assertEquals(false, bar.getBarState());
    }

    private static String title(AnnotationView view, int position) {
        return ((AnnotationItem) view._listView.getAdapter().getItem(position)).getAnnotation().getTitle();
    }
}
