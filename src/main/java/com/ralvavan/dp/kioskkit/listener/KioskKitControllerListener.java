/*
 * Callbacks through which KioskKitController reports login, account creation, lookup, linking and
 * unlinking, advantage-number checks, password-reset requests, information fetches, and changes to
 * the issue list or to one issue's content. Most of them pass back the controller and a
 * ConnectionError. canRemoveDataForIssue passes neither of them, only the issues concerned.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import java.util.List;
import java.util.Map;

/**
 * Session and account events of {@link KioskKitController}.
 */
public interface KioskKitControllerListener {
    void onLoginCompleted(KioskKitController kitController);

    void onLoginFailed(KioskKitController kitController, ConnectionError error);

    void onAccountCreated(KioskKitController kitController, ConnectionError error);

    /**
     * Reports a yes or no result instead of an error.
     */
    void onAccountFounded(KioskKitController kitController, boolean isFounded);

    /**
     * Also passes back the email that the link request was made with.
     */
    void onAccountLinked(KioskKitController kitController, String email, ConnectionError error);

    void onAccountUnlinked(KioskKitController kitController, ConnectionError error);

    void onAdvantageNumberTested(KioskKitController kitController, ConnectionError error);

    void onForgottenParswordRequestSent(KioskKitController kitController, ConnectionError error);

    void onInformationsGot(KioskKitController kitController, ConnectionError error, Map<String, String> informations);

    void onIssueListUpdated(KioskKitController kitController);

    void onIssueContentUpdated(KioskKitController kitController, Issue issueUpdated);

    void onError(KioskKitController kitController, ConnectionError error);

    void canRemoveDataForIssue(List<Issue> issues);
}
