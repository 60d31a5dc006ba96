/*
 * Drives IssueServiceImpl against the test server: paged title requests, a request whose listener
 * is removed, an unknown id, and buying a priced and a free issue. setUp connects and makes a
 * fresh service before each test. Other instances are built to read stored results without that
 * service's in-memory state. Answer and Purchase store callback results in AtomicReferences for
 * KioskTestProgram.await. Answer sets the issue before the error, so awaiting the error means the
 * single issue is already set. No call here changes billing, so a priced purchase fails as unpaid.
 */
package com.ralvavan.dp.kioskkit.service.issue;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.service.issue.listener.IssueServiceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IssueServiceTest {

    /**
     * Replaced in setUp before each test, after connect has prepared the server.
     */
    private IssueServiceImpl _service;

    @Before
    public void setUp() {
        KioskTestProgram.connect();
        _service = new IssueServiceImpl(RuntimeEnvironment.getApplication());
    }

    private static class Answer implements IssueServiceListener {
        final AtomicReference<List<Issue>> issues = new AtomicReference<>();
        final AtomicReference<ConnectionError> error = new AtomicReference<>();
        /**
         * Set before the error in onRequestIssueGot, so it is readable once the error has been
         * awaited.
         */
        Issue issue;
        Map<String, Object> requestInfo;

        @Override
        public void onRequestIssueGot(@Nullable Issue issue, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
            this.issue = issue;
            this.error.set(error);
        }

        @Override
        public void onRequestIssuesGot(@NonNull List<Issue> issues, @Nullable Map<String, Object> requestInfo, @Nullable ConnectionError error) {
            this.requestInfo = requestInfo;
            // A null error is replaced with a NoError object, so await on the error returns and
            // getType can be called.
            this.error.set(error != null ? error : new ConnectionError(ConnectionError.ConnectionErrorType.NoError, ""));
            this.issues.set(issues);
        }
    }

    private static class Purchase implements KioskKitPurchaseListener {
        final AtomicReference<ConnectionError> failure = new AtomicReference<>();
        final AtomicReference<String> completed = new AtomicReference<>();

        @Override
        public void onPurchaseCompleted(String requestId, String productId) {
            // Only the product id is recorded; the request id is ignored.
            completed.set(productId);
        }

        @Override
        public void onPurchaseFailed(String requestId, ConnectionError error, boolean errorMessageAlreadyShown) {
            failure.set(error);
        }
    }

    @Test
    public void issuesOfATitleArePagedNewestFirstAndKept() {
        Answer firstPage = new Answer();
        // The arguments 1 and 0 ask for one page that holds a single issue, the newest.
        _service.requestIssuesForTitleId("t-daily", firstPage, 1, 0);
        List<Issue> issues = KioskTestProgram.await(firstPage.issues);
        assertEquals(1, issues.size());
        assertEquals("i-daily-2", issues.get(0).getId());
        assertEquals("t-daily", issues.get(0).getTitleBundleId());
        assertEquals(2, issues.get(0).getSources().size());
        // TRUE because the title has more issues than this page returned.
        assertEquals(Boolean.TRUE, firstPage.requestInfo.get(ConnectionGlobals.REQUEST_INFO_MORE_TO_LOAD));
        assertTrue(_service.hasIssuesForTitleAlreadyBeenRequested("t-daily", 1, 0));

        Answer all = new Answer();
        // A new instance reads only what was stored, which is just the one issue fetched so far.
        new IssueServiceImpl(RuntimeEnvironment.getApplication()).getIssuesForTitleId("t-daily", all);
        // Only the page asked so far is stored.
        assertEquals(1, KioskTestProgram.await(all.issues).size());

        Answer rest = new Answer();
        // Without paging arguments, both issues come back, and nothing more is reported to load.
        _service.requestIssuesForTitleId("t-daily", rest);
        assertEquals(2, KioskTestProgram.await(rest.issues).size());
        assertEquals(Boolean.FALSE, rest.requestInfo.get(ConnectionGlobals.REQUEST_INFO_MORE_TO_LOAD));
    }

    @Test
    public void aStoppedListenerHearsNothingWhileTheRequestStillFillsTheCaches() throws Exception {
        Answer stopped = new Answer();
        _service.requestIssuesForCategory("free-issues", null, 0, 10, false, stopped);
        // Removes the listener right after the request starts, while the request itself keeps
        // running.
        _service.stopRequestIssuesForCategory("free-issues", 10, stopped);
        // Polls the requested flag, because the stopped listener will never fire and cannot be
        // awaited.
        KioskTestProgram.waitFor(() -> _service.hasIssuesForCategoryAlreadyBeenRequested("free-issues", 10));
        assertTrue(_service.hasIssuesForCategoryAlreadyBeenRequested("free-issues", 10));
        // The listener was removed, so it never received the result.
        assertNull(stopped.issues.get());

        Answer local = new Answer();
        _service.getIssuesForCategory("free-issues", null, 0, 10, false, local);
        List<Issue> issues = KioskTestProgram.await(local.issues);
        // The stored category result keeps the order i-daily-1, then i-arts-1.
        assertEquals("i-daily-1", issues.get(0).getId());
        assertEquals("i-arts-1", issues.get(1).getId());
    }

    @Test
    public void anUnknownIssueIdAnswersIssueNotFound() {
        Answer answer = new Answer();
        _service.requestIssueWithId("no-such-issue", answer);
        assertEquals(ConnectionError.ConnectionErrorType.IssueNotFoundError, KioskTestProgram.await(answer.error).getType());
        assertNull(answer.issue);
        // A failed lookup is not marked as requested.
        assertFalse(_service.hasIssueAlreadyBeenRequested("no-such-issue"));
    }

    @Test
    public void aPricedIssueIsNotPaidWhileAFreeOneJoinsTheLibrary() {
        // The activity is only built, not created; buyIssue simply needs one as its argument.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Answer priced = new Answer();
        _service.requestIssueWithId("i-weekly-1", priced);
        // Awaiting the error is enough, because Answer sets the issue first.
        KioskTestProgram.await(priced.error);
        Purchase unpaid = new Purchase();
        _service.buyIssue(activity, priced.issue, null, unpaid);
        // The priced issue fails with NotPaidError, because billing is unpaid.
        assertEquals(ConnectionError.ConnectionErrorType.NotPaidError, KioskTestProgram.await(unpaid.failure).getType());

        Answer free = new Answer();
        _service.requestIssueWithId("i-arts-1", free);
        KioskTestProgram.await(free.error);
        Purchase taken = new Purchase();
        _service.buyIssue(activity, free.issue, null, taken);
        // The free issue completes without billing. Waiting for completion comes before the
        // library is read.
        KioskTestProgram.await(taken.completed);

        Answer library = new Answer();
        _service.requestIssuesFromUserLibrary(-1, -1, null, library);
        List<Issue> owned = KioskTestProgram.await(library.issues);
        // Only the free issue is owned; the failed purchase added nothing.
        assertEquals(1, owned.size());
        assertEquals("i-arts-1", owned.get(0).getId());
        assertTrue(owned.get(0).isAcquired());
    }
}
