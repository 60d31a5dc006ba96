/*
 * Tests the launcher's EXTRA_ISSUE_ID path. The first test initialises the kiosk with one
 * activity, fetches issue i-daily-1 through the splash controller, and downloads its content. It
 * then builds a second activity with that id and checks that it starts the reader on the
 * downloaded file. The second test passes an unknown id and checks for the not-found dialog while
 * the store stays on screen.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.store.StoreFragment;
import com.ralvavan.afdptemplatenextgen.controller.NextGenSplashScreenController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenSplashScreenControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import static com.ralvavan.KioskTestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOpenIssueByIdTest {

    /**
     * Started with the id of a downloaded free issue, the launcher opens it in the reader.
     */
    @Test
    public void launcherStartedWithAnIssueIdOpensTheReader() throws Exception {
        KioskTestProgram.useStubServer();
        // Marks external storage as mounted, as on a device, before anything is downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // This first activity only brings the kiosk to an initialised state, which the later steps
        // rely on.
        final NextGenKioskMainActivity start = Robolectric.buildActivity(NextGenKioskMainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return start.isInitialized();
            }
        });
        // One-element array so the anonymous listener can hand the issue back; the error argument
        // is ignored, and the wait below goes on while the issue is still null.
        final IssueKiosk[] issue = {null};
        new NextGenSplashScreenController(context, null).retrieveIssueKioskById("i-daily-1",
                new NextGenSplashScreenControllerInterface.NextGenSplashScreenControllerListener() {
                    @Override
                    public void onIssueKioskGot(ConnectionError error, IssueKiosk issueKiosk) {
                        issue[0] = issueKiosk;
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issue[0] != null;
            }
        });
        // Downloads the issue; the wait below ends once its CONTENT source reports itself
        // downloaded.
        KioskTestProgram.issueManager().download(context, issue[0], null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issue[0].getSourceKiosk(SourceInfo.SourceType.CONTENT).isDownloaded();
            }
        });

        Intent launch = new Intent(context, NextGenKioskMainActivity.class).putExtra(NextGenKioskMainActivity.EXTRA_ISSUE_ID, "i-daily-1");
        // The second launch carries the id of an issue already on disk.
        final NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class, launch).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below still returns it.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        String sourceId = issue[0].getSourceKiosk(SourceInfo.SourceType.CONTENT).getId();
        // The reader must get the final path of the downloaded file, keyed by the zave id built
        // from the issue and its CONTENT source id.
        assertEquals(ZaveDownloadManager.getInstance(context).getFinalDestPath(IssueKioskUtils.getZaveId(issue[0], sourceId)),
                reader.getStringExtra(ReaderActivity.EXTRA_ZAVE_PATH));
    }

    /**
     * Started with an unknown issue id, the launcher shows the error over the store, which
     * stays.
     */
    @Test
    public void anUnknownIssueIdShowsItsErrorOverTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NextGenKioskMainActivity activity = KioskTestProgram.startMain(new Intent(context, NextGenKioskMainActivity.class)
                .putExtra(NextGenKioskMainActivity.EXTRA_ISSUE_ID, "i-unknown"));
        // Uses waitFor without an interval and polls until any dialog has been shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // android.R.id.message is the message view of a platform alert dialog.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.core_error_issue_not_found), message.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof StoreFragment);
        // isShown also requires every ancestor to be visible and the view attached, so the store
        // pager is really on screen under the dialog.
        assertTrue(activity.findViewById(R.id.viewpager).isShown());
    }
}
