/*
 * Starts the main activity with store links and checks which activity it then asks for. An issue
 * link leads to the detail screen of that issue, a store-model link to the store-model screen with
 * its key, and a link of another host to none. Each started intent is launched through
 * DetailsProgram and checked by the text it comes to show. The last test asks the package manager
 * which activity browsable links of the app's scheme resolve to.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.storekit.activity.StoreModelActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.ralvavan.KioskTestProgram.startMain;
import static com.ralvavan.storekit.activity.detailview.DetailsProgram.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Store links (hosts issue and storemodel) the program is started with.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Robolectric's getNextStartedActivity gives null when the activity started nothing, which the
     * other-host test asserts on.
     */
    private static Intent opened(String link) throws Exception {
        return shadowOf(startMain(new Intent(Intent.ACTION_VIEW, Uri.parse(link)))).getNextStartedActivity();
    }

    @Test
    public void issueLinkOpensThatIssueDetail() throws Exception {
        Intent intent = opened("nextgen://issue?issue_id=i-arts-1");
        assertEquals(StoreKitDetailActivity.class.getName(), intent.getComponent().getClassName());

        StoreKitDetailActivity detail = launch(StoreKitDetailActivity.class, intent);
        // The title is read only after the issue's text is shown, so the check runs once the
        // detail has its content.
        waitForText(detail, "The exhibitions of the season.");
        assertEquals("Arts & Culture - Spring", String.valueOf(title(detail)));
    }

    @Test
    public void storeModelLinkOpensThatStoreModelInItsLanguage() throws Exception {
        Intent intent = opened("nextgen://storemodel?id=discover&lang=fr");
        assertEquals(StoreModelActivity.class.getName(), intent.getComponent().getClassName());
        // The store model is handed over by its id under the extra key; the lang parameter is
        // checked on screen below.
        assertEquals("discover", intent.getStringExtra(StoreModelActivity.EXTRA_STOREMODEL_KEY));

        StoreModelActivity store = launch(StoreModelActivity.class, intent);
        // Waits for the French name of the discover store model, as lang=fr asks; the store pager
        // shows the same model as Discover.
        waitForText(store, "Découvrir");
    }

    @Test
    public void linkOfAnotherHostOpensNothing() throws Exception {
        // title is neither issue nor storemodel, so no intent is started at all.
        assertNull(opened("nextgen://title?id=t-daily"));
    }

    /**
     * An issue link and a store-model link from outside the app (the app's link scheme) reach
     * the launcher activity, which opens them (tests above).
     */
    @Test
    public void storeLinksFromOutsideResolveToTheLauncher() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.store_link_scheme);
        // Only the part after the scheme is fixed here; the scheme itself is read from
        // R.string.store_link_scheme rather than written as nextgen.
        for (String link : new String[]{"://issue?issue_id=i-arts-1", "://storemodel?id=discover&lang=fr"}) {
            // CATEGORY_BROWSABLE limits the match to filters that accept links from a browser, and
            // MATCH_DEFAULT_ONLY further requires the DEFAULT category.
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + link)).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(NextGenKioskMainActivity.class.getName(),
                    packageManager.resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        }
    }
}
