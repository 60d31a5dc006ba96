/*
 * Exercises the issue manager the program builds: download with progress and its state after a
 * restart, cancelling midway, deleting with its search-index request, opening the reader, and the
 * outcomes of buying. Each test starts the kiosk and uses retrieve to get an IssueKiosk by id. It
 * then calls the manager and polls with waitFor until the model's flags, the download folders or
 * the listener answers change. startStallingServer serves a zip in two halves separated by a
 * latch, so a test can act while only a part file exists and then release the rest or stop the
 * server.
 */
package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.manager.issue.listener.IssueManagerRequestListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ralvavan.KioskTestProgram.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Download, cancel, delete, read and buy of issues through the issue manager the program builds,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueManagerTest {

    /**
     * The free issue is downloaded, read and taken without billing; the priced issue is used for
     * the billing cases.
     */
    private static final String FREE_ISSUE = "i-daily-1";
    private static final String PRICED_ISSUE = "i-daily-2";

    private Context _context;
    private IssueManagerImpl _manager;
    private Activity _activity;

    @Before
    public void startProgram() throws Exception {
        // The kiosk starts first, and the manager is taken from it afterwards.
        _context = KioskTestProgram.startKiosk();
        _manager = KioskTestProgram.issueManager();
        // A plain activity serves as the host that read and buy use to start the reader and show
        // toasts.
        _activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void freeIssueDownloadShowsProgressAndStaysDownloadedAfterRestart() throws Exception {
        final IssueKiosk issue = retrieve(FREE_ISSUE);
        final String sourceId = content(issue).getId();
        final List<Integer> progress = new ArrayList<Integer>();
        // Records progress only while the source is downloading; the last value recorded must be
        // 100.
        issue.addObserver(new AFIObserver<IssueKiosk>() {
            @Override
            public void updateModel(IssueKiosk model) {
                if (model.getSourceKiosk(sourceId).isDownloading()) {
                    progress.add(model.getSourceKiosk(sourceId).getGlobalDownloadProgress());
                }
            }
        });

        _manager.download(_context, issue, null);
        waitUntilDownloaded(issue, sourceId);

        assertFalse(progress.isEmpty());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // The finished download is unpacked into the final folder, which must hold manifest.json.
        File folder = new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(issue, sourceId)));
        assertTrue(new File(folder, "manifest.json").isFile());

        // after a restart the state is read back from the disk
        KioskTestProgram.dropSingleton(ZaveDownloadManager.class.getName());
        IssueKiosk afterRestart = new IssueKiosk(issue);
        _manager.bindIssue(afterRestart);
        assertTrue(afterRestart.getSourceKiosk(sourceId).isDownloaded());
        assertTrue(afterRestart.getSourceKiosk(sourceId).isReadable());
    }

    @Test
    public void cancelMidwayLeavesNothingBehind() throws Exception {
        final IssueKiosk issue = retrieve(FREE_ISSUE);
        final SourceKiosk source = content(issue);
        // The zave id names both the part folder under zaves/.download and the final folder.
        final String zaveId = IssueKioskUtils.getZaveId(issue, source.getId());
        final CountDownLatch release = new CountDownLatch(1);
        HttpServer stallingServer = startStallingServer(release);
        try {
            // Points the content source at the local server, so the download stalls after half the
            // body.
            source.setUrl("http://127.0.0.1:" + stallingServer.getAddress().getPort() + "/zave.zip");
            _manager.download(_context, issue, source.getId());
            // Waiting until part-0.zip has bytes makes sure the first half arrived before the
            // cancel is sent.
            final File partFile = new File(new File(_context.getFilesDir(), "zaves/.download/" + zaveId), "part-0.zip");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return partFile.length() > 0;
                }
            });

            _manager.cancelDownload(_context, issue, source.getId());
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The rest of the body is released only once the source reports that it is
                    // cancelling.
                    return source.isDownloadCancelling();
                }
            });
            release.countDown();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Done when no download task remains for the zave id and the source is no
                    // longer downloading.
                    return ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(zaveId) == null && !source.isDownloading();
                }
            });
        } finally {
            // Counting down again in finally does nothing if the latch is already at zero, and
            // otherwise keeps the handler from waiting up to 20 seconds; stop(0) closes the server
            // with no delay.
            release.countDown();
            stallingServer.stop(0);
        }

        // Neither the final folder nor the part folder may remain, and progress is back to 0.
        assertFalse(new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId)).exists());
        assertFalse(new File(_context.getFilesDir(), "zaves/.download/" + zaveId).exists());
        assertFalse(source.isDownloaded());
        assertEquals(0, source.getGlobalDownloadProgress());
    }

    @Test
    public void deleteRemovesTheDownloadedIssue() throws Exception {
        final IssueKiosk issue = retrieve(FREE_ISSUE);
        final SourceKiosk source = content(issue);
        _manager.download(_context, issue, null);
        waitUntilDownloaded(issue, source.getId());

        _manager.deleteZaves(issue);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Deleting is finished once the source is neither downloaded nor deleting.
                return !source.isDownloaded() && !source.isDeleting();
            }
        });

        String zaveId = IssueKioskUtils.getZaveId(issue, source.getId());
        assertFalse(new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId)).exists());
        assertFalse(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
        // the search service is asked to drop the issue's index, under the id it indexed it with
        Intent request;
        // Skips the other service starts until reaching the one that carries this source's id.
        do {
            request = shadowOf((Application) _context).getNextStartedService();
        } while (!source.getId().equals(request.getStringExtra(KioskSearchIntentService.ISSUE_ID)));
        assertEquals(KioskSearchIntentService.DELETE_INDEX, request.getStringExtra(KioskSearchIntentService.REQUEST_IN));
        // The index cache path sent to the search service is the parent of the issue's final
        // folder.
        assertEquals(new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(zaveId)).getParent(),
                request.getStringExtra(KioskSearchIntentService.CACHE_PATH));
    }

    @Test
    public void readOpensTheReaderOnTheDownloadedIssue() throws Exception {
        IssueKiosk issue = retrieve(FREE_ISSUE);
        String sourceId = content(issue).getId();
        _manager.download(_context, issue, null);
        waitUntilDownloaded(issue, sourceId);

        _manager.read(_activity, issue, sourceId, null);

        // Reading starts ReaderActivity with the final folder of the zave as EXTRA_ZAVE_PATH and
        // marks the issue as read.
        Intent reader = shadowOf(_activity).getNextStartedActivity();
        assertNotNull(reader);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(issue, sourceId)),
                reader.getStringExtra(ReaderActivity.EXTRA_ZAVE_PATH));
        assertTrue(issue.isRead());
    }

    @Test
    public void buyingAPricedIssueEndsUnpaid() throws Exception {
        IssueKiosk issue = retrieve(PRICED_ISSUE);
        // The one-element array lets the failure callback store the error that waitFor polls for.
        final ConnectionError[] failure = {null};
        _manager.buy(_activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.PDF, new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId, String productId) {
            }

            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                failure[0] = error;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failure[0] != null;
            }
        });

        // With no payment the purchase fails with NotPaidError, and the issue is neither acquired
        // nor left in its buying state.
        assertEquals(ConnectionError.ConnectionErrorType.NotPaidError, failure[0].getType());
        assertFalse(issue.isAcquired());
        assertFalse(issue.isBuying());
    }

    @Test
    public void aPricedIssuePaidThroughBillingIsAcquired() throws Exception {
        // Makes the billing test access report a paid purchase before buying.
        com.ralvavan.billing.StoreBillingTestAccess.setPaid(true);
        IssueKiosk issue = retrieve(PRICED_ISSUE);
        final List<Object> answers = new ArrayList<Object>();
        _manager.buy(_activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.PDF, answering(answers));
        waitForAnswers(answers, 1);

        // The product id answered is the issue's own id.
        assertEquals(PRICED_ISSUE, answers.get(0));
        assertTrue(issue.isAcquired());
    }

    @Test
    public void buyingAnIssueAlreadyOwnedRunsTheRestore() throws Exception {
        IssueKiosk issue = retrieve(FREE_ISSUE);
        final List<Object> answers = new ArrayList<Object>();
        KioskKitPurchaseListener listener = answering(answers);
        // a free issue is taken without billing; taking it again answers that it is owned
        _manager.buy(_activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.PDF, listener);
        waitForAnswers(answers, 1);
        assertTrue(issue.isAcquired());
        // The same listener is used again, so the second buy adds the second answer.
        _manager.buy(_activity, issue, SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormatType.PDF, listener);
        waitForAnswers(answers, 2);

        assertEquals(ConnectionError.ConnectionErrorType.IssueAlreadyBoughtError, ((ConnectionError) answers.get(1)).getType());
        // The toast text is the restore string formatted with "Store".
        assertEquals(_activity.getString(R.string.afdpkw_restore_issue_already_bought, "Store"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A download cut off mid-way (its server stopped) is told by the program's main screen.
     */
    @Test
    public void aDownloadCutOffMidwayIsToldByTheMainScreen() throws Exception {
        // The main screen starts first and the manager is fetched again afterwards, so the test
        // uses the one in place once that screen runs.
        KioskTestProgram.startMain(null);
        _manager = KioskTestProgram.issueManager();
        final IssueKiosk issue = retrieve(FREE_ISSUE);
        final SourceKiosk source = content(issue);
        CountDownLatch release = new CountDownLatch(1);
        HttpServer stallingServer = startStallingServer(release);
        source.setUrl("http://127.0.0.1:" + stallingServer.getAddress().getPort() + "/zave.zip");
        _manager.download(_context, issue, source.getId());
        final File partFile = new File(new File(_context.getFilesDir(), "zaves/.download/" + IssueKioskUtils.getZaveId(issue, source.getId())), "part-0.zip");
        waitFor(() -> partFile.length() > 0);

        // Stopping the server before releasing the latch cuts the body off midway; the main screen
        // must then show the issue-not-found text, and the source must stop downloading.
        stallingServer.stop(0);
        release.countDown();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(_context.getString(com.ralvavan.afdptemplatenextgen.R.string.core_error_issue_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(source.isDownloading());
    }

    /**
     * A purchase listener adding the bought product id, or the error, to the answers.
     */
    private static KioskKitPurchaseListener answering(final List<Object> answers) {
        // A completed purchase adds the product id as a String and a failed one adds the
        // ConnectionError, so callers cast each answer by its position.
        return new KioskKitPurchaseListener() {
            @Override
            public void onPurchaseCompleted(String requestId, String productId) {
                answers.add(productId);
            }

            @Override
            public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
                answers.add(error);
            }
        };
    }

    private void waitForAnswers(final List<Object> answers, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Uses at least rather than exactly, so extra answers do not leave the wait
                // hanging.
                return answers.size() >= count;
            }
        });
    }

    private IssueKiosk retrieve(String issueId) throws Exception {
        final IssueKiosk[] result = {null};
        _manager.retrieveIssueById(issueId, new IssueManagerRequestListener() {
            @Override
            public void onRequestIssueKioskGot(IssueKiosk issueKiosk, Map<String, Object> requestInfo, ConnectionError error) {
                // An error answer leaves result null, so waitFor keeps polling; the list and
                // source callbacks are ignored.
                if (issueKiosk != null) {
                    result[0] = issueKiosk;
                }
            }

            @Override
            public void onRequestIssueKiosksGot(List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
            }

            @Override
            public void onRequestIssueKiosksForTitleGot(String titleId, List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
            }

            @Override
            public void onRequestIssueKiosksForCategoryGot(String categoryId, List<IssueKiosk> issueKiosks, Map<String, Object> requestInfo, ConnectionError error) {
            }

            @Override
            public void onRequestSourceForIssueGot(String issueId, Source source, Map<String, Object> requestInfo, ConnectionError error) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private SourceKiosk content(IssueKiosk issue) {
        // Selects the issue's content source by its type.
        return issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
    }

    private void waitUntilDownloaded(final IssueKiosk issue, final String sourceId) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return issue.getSourceKiosk(sourceId).isDownloaded();
            }
        });
    }

    /**
     * A server sending half of a zave, then the rest once released
     */
    private static HttpServer startStallingServer(final CountDownLatch release) throws Exception {
        // Builds a one-entry zip in memory around 256 KiB of random bytes from seed 1; the same
        // bytes come out every run, and random data hardly compresses, so the zip stays large.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("page-1.bin"));
        byte[] page = new byte[256 * 1024];
        new Random(1).nextBytes(page);
        zip.write(page);
        zip.closeEntry();
        zip.close();
        final byte[] zave = bytes.toByteArray();
        // Port 0 lets the system choose a free loopback port, which callers read through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    // Declares the full length, then writes and flushes the first half and waits
                    // up to 20 seconds for the latch; for a length of 11, 5 bytes go first and 6
                    // bytes follow.
                    exchange.sendResponseHeaders(200, zave.length);
                    OutputStream body = exchange.getResponseBody();
                    body.write(zave, 0, zave.length / 2);
                    body.flush();
                    release.await(20, TimeUnit.SECONDS);
                    body.write(zave, zave.length / 2, zave.length - zave.length / 2);
                    body.close();
                } catch (Exception e) {
                    // Any failure while writing, such as the client dropping the connection,
                    // closes the exchange.
                    exchange.close();
                }
            }
        });
        // The server runs until the caller stops it.
        server.start();
        return server;
    }
}
