/*
 * Tests the library section on a tall phone screen. Each test first gives the user issues through
 * the kit's own calls: useVoucher redeems a code and take fetches an issue by id and buys it. Both
 * block until their listener reports success, and a refusal fails the test. The tests then open
 * the library from the drawer, or the issues page directly, and poll the view tree through
 * LibraryProgram until the expected rows appear. The paging test serves enlarged stub data, which
 * tearDown resets.
 */
package com.ralvavan.afdptemplatenextgen.library;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenIssuesLibraryActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.view.issue.LibraryIssuesListView;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitlesListView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueListListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.stubs.server.KioskStubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Library from the program's start: the titles the user has issues of, the last-read row, and the
 * purchased issues of one title page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LibraryScreenTest {

    /**
     * Runs only when DATA_PROPERTY is set; stopping the server and clearing the property keeps a
     * later test in the same JVM from meeting this test's data.
     */
    @After
    public void tearDown() {
        if (System.getProperty(KioskStubServer.DATA_PROPERTY) != null) {
            KioskStubServer.stop();
            System.clearProperty(KioskStubServer.DATA_PROPERTY);
        }
    }

    @Test
    public void libraryListsOwnedTitlesWithTheLastReadRow() throws Exception {
        final NextGenKioskMainActivity activity = LibraryProgram.start();
        // The user gets World Weekly #101 by voucher and takes the free Morning Post issue.
        useVoucher("SPRING2016");
        // The returned issue is kept for the last-read record below.
        Issue daily = take(activity, "i-daily-1");
        // Reading an issue records it as last read.
        KioskUtils.saveLastReading(activity, new IssueKiosk(daily));

        // Opens the library through the activity's navigation listener, as selecting the drawer
        // item would.
        activity.onNavigationItemSelected(activity.<android.support.design.widget.NavigationView>findViewById(R.id.main_navigation_view)
                .getMenu().findItem(R.id.main_menu_library));
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold together: two title rows, one per owned title, and the last-read
                // label.
                return LibraryProgram.views(activity.getWindow().getDecorView(), LibraryTitleItemView.class).size() == 2
                        && LibraryProgram.texts(activity).contains(activity.getString(R.string.library_last_read_now));
            }
        });
        List<String> texts = LibraryProgram.texts(activity);
        // The list itself is the failure message, so a miss shows what the screen held.
        assertTrue(texts.toString(), texts.contains("The Morning Post"));
        assertTrue(texts.contains("World Weekly"));
        // A title with no owned issue is left out.
        assertFalse(texts.contains("Arts & Culture"));
        // The first LibraryTitlesListView in the window holds the rows checked below.
        LibraryTitlesListView titles = LibraryProgram.views(activity.getWindow().getDecorView(), LibraryTitlesListView.class).get(0);
        // Screen tall enough for every row. The last-read row comes first and shows the read issue.
        assertEquals(1, LibraryProgram.views(titles, LastReadListView.class).size());
        assertTrue(texts.contains(activity.getString(R.string.library_last_read_now)));
        // On a phone a title row's name and the last-read cover have room to show.
        assertTrue(titles.findViewById(R.id.title_label).getWidth() > 0);
        assertTrue(LibraryProgram.views(titles, LastReadListView.class).get(0).findViewById(R.id.picture).getWidth() > 1);

        // A title opens the library page of its issues.
        LibraryProgram.views(titles, LibraryTitleItemView.class).get(0).performClick();
        // getNextStartedActivity removes the intent from the queue it reads.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NextGenIssuesLibraryActivity.class.getName(), opened.getComponent().getClassName());
        // Only the prefix is checked, so this holds for whichever title row comes first.
        assertTrue(opened.getStringExtra(LibraryTitleItemView.CURRENT_TITLE_ID).startsWith("t-"));
    }

    @Test
    public void libraryOfOneTitleShowsItsIssuesAgainOnReturn() throws Exception {
        final NextGenKioskMainActivity activity = LibraryProgram.start();
        // The user owns issues of one title only: the library shows that title's issues.
        take(activity, "i-daily-1");
        android.support.design.widget.NavigationView navigation = activity.findViewById(R.id.main_navigation_view);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_library));
        waitForIssuesView(activity);

        // Back from the store, the titles are no longer asked from the server: the stored title
        // decides the view.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_store));
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_library));
        waitForIssuesView(activity);
    }

    /**
     * Polls until exactly one issues list is in the window; none or two keep it waiting.
     */
    private static void waitForIssuesView(final NextGenKioskMainActivity activity) throws Exception {
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LibraryProgram.views(activity.getWindow().getDecorView(), LibraryIssuesListView.class).size() == 1;
            }
        });
    }

    /**
     * Method qualifiers take the place of the class's, giving this test a 640dp-tall screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void titleOpensItsPurchasedIssuesPageByPage() throws Exception {
        // 40 issues of one title, all owned through one voucher: more than one page of 36.
        JsonObject data = KioskTestProgram.stubData();
        // The second entry of the stub issues is the template for every copy.
        JsonObject model = data.getAsJsonArray("issues").get(1).getAsJsonObject();
        JsonArray codes = new JsonArray();
        for (int i = 0; i < 40; i++) {
            // Parsing the model's text gives a separate copy on each pass, so setting id and name
            // changes neither the model nor earlier copies; ids run from i-page-0 to i-page-39.
            JsonObject issue = new JsonParser().parse(model.toString()).getAsJsonObject();
            issue.addProperty("id", "i-page-" + i);
            issue.addProperty("name", "Page issue " + i);
            data.getAsJsonArray("issues").add(issue);
            codes.add(new JsonPrimitive("i-page-" + i));
        }
        // One voucher code that grants all 40 new issues.
        data.getAsJsonObject("vouchers").add("ALLDAILY", codes);
        // Served before the activity starts, so the app only ever sees the enlarged data.
        KioskTestProgram.serveStubData(data);

        NextGenKioskMainActivity main = LibraryProgram.start();
        useVoucher("ALLDAILY");

        // Opens the issues page of title t-daily directly, with the same extras a title row's
        // click carries.
        Intent intent = new Intent(main, NextGenIssuesLibraryActivity.class)
                .putExtra(LibraryTitleItemView.CURRENT_TITLE_ID, "t-daily")
                .putExtra(LibraryTitleItemView.CURRENT_TITLE_NAME, "The Morning Post");
        // visible() attaches the window so the recycler view is laid out and binds items.
        NextGenIssuesLibraryActivity activity = Robolectric.buildActivity(NextGenIssuesLibraryActivity.class, intent).setup().visible().get();
        final RecyclerView list = LibraryProgram.views(activity.getWindow().getDecorView(), LibraryIssuesListView.class).get(0)
                .findViewById(R.id.recycler_view);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page stops at 36 of the 40.
                return list.getAdapter().getItemCount() == 36;
            }
        });
        // Scrolling to the end asks for the next page.
        list.scrollBy(0, 100000);
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The second page brings the remaining 4, so 36 + 4 = 40.
                return list.getAdapter().getItemCount() == 40;
            }
        });
    }

    private static void useVoucher(String code) throws Exception {
        // One-element array so the anonymous listener can set it.
        final boolean[] done = {false};
        NextGenApplication.getInstance().getKioskControllerFactory().getRedeemController().useVoucher(code, new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String offerCode) {
                done[0] = true;
            }

            @Override
            public void onUseVoucherFailed(String offerCode, ConnectionError error) {
                // A refused voucher fails the test from inside the callback.
                throw new AssertionError("voucher refused: " + error);
            }
        });
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /**
     * Fetches the issue by id, then buys it with its own id as the product id; it returns only
     * after the purchase reports completion.
     */
    private static Issue take(android.content.Context context, String issueId) throws Exception {
        final Issue[] issue = {null};
        final boolean[] taken = {false};
        final KioskKitController kit = KioskKitController.getInstance(context);
        kit.requestIssueWithId(issueId, new KioskKitIssueListListener() {
            @Override
            public void onIssuesRetrieved(List<Issue> issues, boolean moreToLoad, ConnectionError error) {
                // Takes the first issue in the reply; the error argument is not checked, and the
                // list must hold the issue.
                issue[0] = issues.get(0);
                kit.buyIssue(issue[0], issue[0].getId(), new KioskKitPurchaseListener() {
                    @Override
                    public void onPurchaseCompleted(String requestId, String productId) {
                        taken[0] = true;
                    }

                    @Override
                    public void onPurchaseFailed(String requestId, ConnectionError error, boolean shown) {
                        throw new AssertionError("free issue not taken: " + error);
                    }
                });
            }
        });
        KioskTestProgram.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taken[0];
            }
        });
        return issue[0];
    }
}
