/*
 * Drives the search screen end to end under Robolectric after the program starts, and checks tab
 * labels with their counts, the texts listed, how often each term is sent to the server, and the
 * detail opened by a tapped issue. A test opens SearchableActivity either with an ACTION_SEARCH
 * intent built by search(), or from the main screen's search item and then typing a term and
 * firing the keyboard search action. Answers come back asynchronously, so every test first waits
 * in waitForTabs until each expected label is shown. The tall screen qualifier lets every result
 * of a tab be laid out at once.
 */
package com.ralvavan.dp.kiosksearch;

import android.app.SearchManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kiosksearch.view.item.IssueItemView;
import com.ralvavan.stubs.server.KioskStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Global search from the program's start against the stand-in server: store sections and tab
 * counts, the library search, two terms in a row, the empty path, and a tapped issue opening its
 * detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SearchGlobalTest {

    @Test
    public void storeSearchFillsEverySectionAndTabCountAndOpensAnIssue() throws Exception {
        LibraryProgram.start();
        // The term travels in the intent, so the search runs as soon as the screen is set up.
        final SearchableActivity search = search("weekly");
        // The "All" count is the sum of the other tabs: 2 issues + 1 title + 2 categories = 5.
        waitForTabs(search, "All (5)", "Issues (2)", "Titles (1)", "Categories (2)");
        // A screen tall enough for every result of the "All" tab.
        List<String> texts = LibraryProgram.texts(search);
        assertTrue(texts.toString(), texts.contains("World Weekly #101"));
        assertTrue(texts.contains("World Weekly #102"));
        assertTrue(texts.contains("World Weekly"));
        assertTrue(texts.contains("Weekly"));
        assertTrue(texts.contains("News"));

        // the two issue answers may come in either order: tap the cell of #101
        IssueItemView issue = null;
        // Scans the text views of every issue cell and keeps the last cell that shows "World
        // Weekly #101".
        for (IssueItemView cell : LibraryProgram.views(search.getWindow().getDecorView(), IssueItemView.class)) {
            for (android.widget.TextView text : LibraryProgram.views(cell, android.widget.TextView.class)) {
                if ("World Weekly #101".contentEquals(text.getText())) {
                    issue = cell;
                }
            }
        }
        // The cell's picture must already be laid out with a real width before it is tapped.
        assertTrue(issue.findViewById(R.id.picture).getWidth() > 1);
        issue.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        // Tapping the cell starts a detail activity that carries the issue's id as EXTRA_ITEM_ID.
        assertEquals("i-weekly-1", detail.getStringExtra("EXTRA_ITEM_ID"));
    }

    @Test
    public void librarySearchFindsOnlyTheUsersIssues() throws Exception {
        NextGenKioskMainActivity main = LibraryProgram.start();
        final boolean[] done = {false};
        // Redeems a voucher first so the user owns an issue; a failed redeem throws with the
        // error's text.
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().useVoucher("SPRING2016", new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String offerCode) {
                done[0] = true;
            }

            @Override
            public void onUseVoucherFailed(String offerCode, ConnectionError error) {
                throw new AssertionError(String.valueOf(error));
            }
        });
        // The one-element array lets the anonymous listener set a flag that waitFor then polls.
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // From the library page, the toolbar's search opens the library search; the term is typed.
        NavigationView navigation = main.findViewById(com.ralvavan.afdptemplatenextgen.R.id.main_navigation_view);
        // Selects the library page before pressing search, so the search that opens is the library
        // one.
        main.onNavigationItemSelected(navigation.getMenu().findItem(com.ralvavan.afdptemplatenextgen.R.id.main_menu_library));
        main.onOptionsItemSelected(new RoboMenuItem(com.ralvavan.afdptemplatenextgen.R.id.main_menu_search));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the search screen from the intent the main screen started, then sets it up and
        // makes it visible.
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, intent).setup().visible().get();
        EditText term = search.findViewById(R.id.search_edit_text);
        term.setText("weekly");
        // Fires the same editor action as the keyboard's search key.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the owned issue is counted; the other tabs are not checked because waitForTabs
        // ignores labels it was not given.
        waitForTabs(search, "All (1)", "Issues (1)");
        List<String> texts = LibraryProgram.texts(search);
        assertTrue(texts.toString(), texts.contains("World Weekly #101"));
        // "#102" is found by the store search, but it is not owned, so the library search must
        // leave it out.
        assertTrue(!texts.contains("World Weekly #102"));
    }

    @Test
    public void twoTermsInARowShowEachTermsOwnIssuesAskedOnce() throws Exception {
        NextGenKioskMainActivity main = LibraryProgram.start();
        main.findViewById(com.ralvavan.afdptemplatenextgen.R.id.main_menu_search).performClick();
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        EditText term = search.findViewById(R.id.search_edit_text);
        term.setText("spring");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the first term's counts before typing the second, so the two answers cannot be
        // confused.
        waitForTabs(search, "Issues (2)", "Titles (0)", "Categories (0)");
        term.setText("cinema");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // For "cinema", one issue and one category match, and no titles.
        waitForTabs(search, "Issues (1)", "Titles (0)", "Categories (1)");
        List<String> texts = LibraryProgram.texts(search);
        assertTrue(texts.toString(), texts.contains("Arts & Culture - Winter"));
        assertFalse(texts.contains("Arts & Culture - Spring"));
        // requestCount counts server requests to search/issues carrying that q value; each term
        // must have been asked exactly once.
        assertEquals(1, KioskStubServer.requestCount("search/issues", "q", "spring"));
        assertEquals(1, KioskStubServer.requestCount("search/issues", "q", "cinema"));
    }

    @Test
    public void termSearchedEarlierShowsItsOwnIssuesAgain() throws Exception {
        LibraryProgram.start();
        final SearchableActivity search = search("weekly");
        waitForTabs(search, "All (5)", "Issues (2)", "Titles (1)", "Categories (2)");
        EditText term = search.findViewById(R.id.search_edit_text);
        term.setText("zzzz");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A term with no match shows zero in every tab before "weekly" is searched again.
        waitForTabs(search, "All (0)", "Issues (0)", "Titles (0)", "Categories (0)");
        term.setText("weekly");
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the earlier term's issue is listed again.
        KioskTestProgram.waitForFrames(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LibraryProgram.texts(search).contains("World Weekly #101");
            }
        });
        // The empty text left by "zzzz" must be gone; its leading non-breaking space is part of
        // the label.
        assertFalse(LibraryProgram.texts(search).contains("\u00a0No match in Issues"));
    }

    @Test
    public void termWithoutMatchShowsTheEmptyPath() throws Exception {
        LibraryProgram.start();
        SearchableActivity search = search("zzzz");
        waitForTabs(search, "All (0)", "Issues (0)", "Titles (0)", "Categories (0)");
        List<String> texts = LibraryProgram.texts(search);
        // Issues with no match show the empty text, and no issue cell is created.
        assertTrue(texts.toString(), texts.contains("\u00a0No match in Issues"));
        assertEquals(0, LibraryProgram.views(search.getWindow().getDecorView(), IssueItemView.class).size());
    }

    /**
     * setup() runs the activity through its start-up lifecycle and visible() attaches its window,
     * so views get measured and laid out.
     */
    private static SearchableActivity search(String term) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().visible().get();
    }

    /**
     * A label matches only as the whole tab text, count included; the order of the tabs does not
     * matter.
     */
    private static void waitForTabs(final SearchableActivity search, final String... labels) throws Exception {
        final TabLayout tabs = search.findViewById(R.id.search_tabs);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    // String.valueOf turns a tab with no text into "null", which matches no
                    // expected label.
                    shown.add(String.valueOf(tabs.getTabAt(i).getText()));
                }
                for (String label : labels) {
                    if (!shown.contains(label)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
