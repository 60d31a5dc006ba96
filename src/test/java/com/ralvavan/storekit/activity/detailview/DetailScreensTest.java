/*
 * Opens the store's detail screens from intents that DetailsProgram's tapIntent builds for ids in
 * KioskStubServer's data, on a tall 400 by 2000 dp screen. A fresh main activity is started before
 * each test and serves as the context for intents and strings. Tests wait for shown text or views,
 * then check the fragment chosen, the title, tabs and previews, state restored from a parcel, up
 * navigation, subscribing and a refused purchase. The one test that changes the server's data
 * stops the server and clears its data property in a finally block.
 */
package com.ralvavan.storekit.activity.detailview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.detail.category.NextGenCategoryDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.IssueDetailPreviewView;
import com.ralvavan.afdptemplatenextgen.detail.issue.NextGenIssueDetailFragment;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.billing.StoreBillingRefusalActivity;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.view.detailview.StoreKitTitleDetailView;
import com.ralvavan.storekit.view.detailview.subscription.StoreKitSubscriptionActivity;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.stubs.server.KioskStubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static com.ralvavan.KioskTestProgram.startMain;
import static com.ralvavan.KioskTestProgram.waitFor;
import static com.ralvavan.storekit.activity.detailview.DetailsProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Detail screens opened from the store of the running program, with the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DetailScreensTest {

    /**
     * Replaced before each test, and restarted inside the test that serves changed data, so it
     * reads that data.
     */
    private NextGenKioskMainActivity _main;

    @Before
    public void startProgram() throws Exception {
        _main = startMain(null);
    }

    /**
     * Uses storekit's R for the content container, not the app R imported above. Returns whichever
     * fragment the detail activity placed there.
     */
    private static Fragment shown(StoreKitDetailActivity detail) {
        return detail.getSupportFragmentManager().findFragmentById(com.ralvavan.storekit.view.R.id.storekit_activity_content_view);
    }

    @Test
    public void categoryTapOpensTheNextGenCategoryDetail() throws Exception {
        // The category is opened by id. Its screen shows "Arts & Culture" while its title bar
        // reads "Culture", and the category lists the title "World Weekly".
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "culture", Category.class));
        waitForText(detail, "Arts & Culture");

        assertTrue(shown(detail) instanceof NextGenCategoryDetailFragment);
        // String.valueOf turns a null title into "null", so a missing title fails the comparison
        // instead of throwing.
        assertEquals("Culture", String.valueOf(title(detail)));
        assertFalse(views(detail, android.widget.TextView.class, "World Weekly").isEmpty());
    }

    @Test
    public void titleTapOpensTheTitleDetailWithItsIssues() throws Exception {
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "t-weekly", Title.class));
        waitForText(detail, "World Weekly #101");

        assertEquals("World Weekly", String.valueOf(title(detail)));
        assertFalse(views(detail, android.widget.TextView.class, "World Weekly #102").isEmpty());
    }

    @Test
    public void aTitleAnswerAfterTheIssuesKeepsTheIssues() throws Exception {
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "t-weekly", Title.class));
        waitForText(detail, "World Weekly #101");

        // the server's answer for the title comes after the issues were shown
        Title title = new Title();
        // The title is built by hand with the same id and passes to the title detail view's
        // titleLoaded, with null as its second argument.
        title.setId("t-weekly");
        title.setName("World Weekly");
        title.setHeaderImages(Arrays.asList("img-weekly-header"));
        views(detail, StoreKitTitleDetailView.class, null).get(0).titleLoaded(title, null);
        // Runs a second of main-looper time, so posted work from titleLoaded has run before the
        // list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertFalse(views(detail, android.widget.TextView.class, "World Weekly #102").isEmpty());
    }

    @Test
    public void issueTapOpensItsDetailAndAPreviewTheFullScreenPager() throws Exception {
        final StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "i-daily-1", Issue.class));
        waitForText(detail, "Spring is early this year.");
        assertTrue(shown(detail) instanceof NextGenIssueDetailFragment);
        assertEquals("The Morning Post - March 2", String.valueOf(title(detail)));
        // Defined once and used both before and after the tab switch.
        Callable<Boolean> twoPreviews = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return views(detail, IssueDetailPreviewView.class, null).size() == 2;
            }
        };
        waitFor(twoPreviews);

        // Clicks the second preview. The pager must get both preview ids and open on item 1, the
        // one clicked.
        views(detail, IssueDetailPreviewView.class, null).get(1).performClick();
        // getNextStartedActivity takes the intent off the queue, so a later check sees only newer
        // starts.
        Intent pager = shadowOf(detail).getNextStartedActivity();
        assertEquals(Arrays.asList("prev-daily-1-a", "prev-daily-1-b"),
                pager.getStringArrayListExtra(FullScreenPicturePagerActivity.PICTURE_IDS));
        FullScreenPicturePagerActivity pictures = launch(FullScreenPicturePagerActivity.class, pager);
        ViewPager viewPager = (ViewPager) pictures.findViewById(R.id.pager);
        assertEquals(2, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());

        // the other issue of the title, not owned, is under "Associated"; back on "Info" the
        // previews are shown once
        TabLayout tabs = views(detail, TabLayout.class, null).get(0);
        // Tab 1 is "Associated" and tab 0 is "Info". After coming back, a second of idling is
        // followed by a count of exactly 2, which catches previews being added a second time.
        tabs.getTabAt(1).select();
        waitForText(detail, "The Morning Post - March 3");
        tabs.getTabAt(0).select();
        waitFor(twoPreviews);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(2, views(detail, IssueDetailPreviewView.class, null).size());
    }

    @Test
    public void anIssueDetailRestoredAfterTheProcessEndedShowsItsIssue() throws Exception {
        // Built through a controller instead of launch, so saveInstanceState can be called on it.
        ActivityController<StoreKitDetailActivity> first = Robolectric.buildActivity(StoreKitDetailActivity.class, tapIntent(_main, "i-daily-1", Issue.class)).setup().visible();
        waitForText(first.get(), "Spring is early this year.");
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        // once the process has ended, the state comes back from a parcel
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back with this class's loader gives the
        // form state has after the process ends. The restored activity gets the same intent plus
        // this bundle.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        StoreKitDetailActivity detail = Robolectric.buildActivity(StoreKitDetailActivity.class, first.getIntent()).setup(restored).visible().get();
        waitForText(detail, "Spring is early this year.");
    }

    @Test
    public void upFromADetailShowsTheStorePageItCameFromOnce() throws Exception {
        // Opens the store page whose model key is "home", so the detail has a store activity as
        // its parent.
        Intent home = new Intent(_main, StoreModelActivity.class).putExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY, "home");
        ActivityController<StoreModelActivity> store = Robolectric.buildActivity(StoreModelActivity.class, home).setup().visible();
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(store.get(), "i-daily-1", Issue.class));
        // Hands the detail's parent intent to the store that already exists, as a new intent.
        // After idling, an empty back stack means the page was not pushed a second time.
        store.newIntent(detail.getParentActivityIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, store.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void associatedTabOfAnIssueWithoutTitleDropsTheInfoRows() throws Exception {
        // An issue that belongs to no title: its Associated tab has nothing to list.
        JsonObject data = KioskTestProgram.stubData();
        // Serialising and parsing again gives a separate copy, so the edits below leave the first
        // issue in the array unchanged.
        JsonObject issue = new JsonParser().parse(data.getAsJsonArray("issues").get(0).toString()).getAsJsonObject();
        issue.remove("titleBundleId");
        issue.addProperty("id", "i-solo");
        issue.addProperty("description", "A single issue.");
        data.getAsJsonArray("issues").add(issue);
        // The changed data is served before the main activity restarts, so the store loads the
        // issue "i-solo".
        KioskTestProgram.serveStubData(data);
        try {
            // Restarts the main activity so it reads the changed data.
            _main = startMain(null);
            StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "i-solo", Issue.class));
            waitForText(detail, "A single issue.");

            views(detail, TabLayout.class, null).get(0).getTabAt(1).select();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // On the Associated tab, the issue's own description is not listed and a no-content
            // row is shown.
            assertTrue(views(detail, TextView.class, "A single issue.").isEmpty());
            assertFalse(views(detail, BaseListNoContentItemView.class, null).isEmpty());
        } finally {
            // Stops the server and clears the property holding the changed data.
            KioskStubServer.stop();
            System.clearProperty(KioskStubServer.DATA_PROPERTY);
        }
    }

    @Test
    public void unknownIssueShowsTheErrorTitleAndNoContentRow() throws Exception {
        // "i-unknown" is not in the served data. The screen is expected to set the title "Error"
        // and show a no-content row.
        final StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "i-unknown", Issue.class));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Error".equals(String.valueOf(title(detail)));
            }
        });
        assertFalse(views(detail, BaseListNoContentItemView.class, null).isEmpty());
    }

    /**
     * On a phone, Subscribe on an issue detail opens the offers screen the manifest declares;
     * subscribing ends in "The payment was not made." (billing stand-in unpaid).
     */
    @Test
    public void subscribeOnAPhoneShowsTheOffersAndEndsUnpaid() throws Exception {
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "i-daily-1", Issue.class));
        waitForText(detail, "Spring is early this year.");
        // The offers intent must resolve through the package manager, which holds only if the
        // manifest declares its activity.
        detail.findViewById(R.id.subscription_control).performClick();
        Intent offers = shadowOf(detail).getNextStartedActivity();
        assertNotNull(_main.getPackageManager().resolveActivity(offers, 0));

        StoreKitSubscriptionActivity subscription = launch(StoreKitSubscriptionActivity.class, offers);
        // Waits for the "1 month" offer before subscribing. The result is the latest dialog, whose
        // message must be the not-paid string.
        waitForText(subscription, "1 month");
        subscription.findViewById(R.id.subscribe_to).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(_main.getString(R.string.core_error_not_paid), message.getText().toString());
    }

    /**
     * A refused Buy shows the store's refusal in a screen of its own; once it is closed the
     * issue's controls work again.
     */
    @Test
    public void aRefusedBuyShowsTheRefusalThenTheControlsWorkAgain() throws Exception {
        // Waits for the price label, which shows that the issue's buy control is set up.
        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, tapIntent(_main, "i-daily-2", Issue.class));
        waitForText(detail, "Buy 0.99 EUR");
        Button buy = (Button) detail.findViewById(R.id.buy_control);
        buy.performClick();
        // checked at once: the refusal's answer saves the issue and enables Buy again later
        assertFalse(buy.isEnabled());
        // The refusal screen is started through the application, so it is looked for on the
        // application's shadow, not the detail's.
        waitFor(() -> shadowOf(_main.getApplication()).peekNextStartedActivity() != null);

        StoreBillingRefusalActivity refusal = launch(StoreBillingRefusalActivity.class, shadowOf(_main.getApplication()).getNextStartedActivity());
        waitForText(refusal, _main.getString(R.string.core_error_not_paid));
        // Pressing OK must finish the refusal screen.
        views(refusal, Button.class, _main.getString(R.string.ok)).get(0).performClick();
        assertTrue(refusal.isFinishing());
        // the system shows the issue's window again once the store's screen is closed
        detail.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(buy.isEnabled());
    }
}
