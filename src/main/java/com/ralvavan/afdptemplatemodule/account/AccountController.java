/*
 * Links and unlinks the user account in two steps, first on a local SignInService and then on the
 * KioskKit session, and reports each result to the registered AccountControllerListeners. Kiosk
 * results arrive later through OnConnectionEstablishedListener callbacks. Each result is handed to
 * a copy of the listener list. getUserData and getLinkedEmail ask KioskKit and a fresh
 * SignInService on every call, and nothing is cached here.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.stubs.account.SignInService;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's account as the template screens see it: the KioskKit user data and the listeners
 * told about account link changes.
 */
public class AccountController {

    protected Context _context;
    /**
     * Listeners are told in the order they were added. addAccountControllerListener checks
     * contains first, so a listener added twice is told only once.
     */
    protected List<AccountControllerListener> _listeners = new ArrayList<AccountControllerListener>();

    public AccountController(Context context) {
        _context = context;
    }

    public void addAccountControllerListener(AccountControllerListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeAccountControllerListener(AccountControllerListener listener) {
        _listeners.remove(listener);
    }

    public UserData getUserData() {
        return KioskKitController.getInstance(_context).getUserData();
    }

    /**
     * Links the user account through the sign-in service, then to the kiosk session; the listeners
     * are told the result.
     */
    public void linkAccount(final String email, String password) {
        final SignInService signIn = new SignInService(_context);
        // When the sign-in service refuses the link, the kiosk session is never contacted and the
        // listeners get a BadParameterError for the given e-mail at once.
        if (!signIn.link(email, password)) {
            tellLinked(email, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameterError, "E-mail and password are needed"));
            return;
        }
        KioskKitController.getInstance(_context).linkAccount(email, new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                // The error is dereferenced without a null check, so the kiosk callback must pass
                // an error object even on success. On failure, unlink runs on the same sign-in
                // service that linked, before the listeners are told.
                if (!error.isNoError()) {
                    signIn.unlink();
                }
                tellLinked(email, error);
            }
        });
    }

    private void tellLinked(String email, ConnectionError error) {
        // Iterating over a copy lets a listener remove itself while being told without breaking
        // the loop.
        for (AccountControllerListener listener : new ArrayList<>(_listeners)) {
            listener.onAccountLinked(email, error);
        }
    }

    public void unlinkAccount() {
        // The sign-in unlink runs first and unconditionally. The kiosk session is then linked with
        // an empty e-mail, and whatever error that gives goes to onAccountUnlinked. The sign-in
        // unlink is not redone or undone on failure.
        new SignInService(_context).unlink();
        KioskKitController.getInstance(_context).linkAccount("", new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                for (AccountControllerListener listener : new ArrayList<>(_listeners)) {
                    listener.onAccountUnlinked(error);
                }
            }
        });
    }

    /**
     * @return the e-mail of the linked account, or null when none is linked
     */
    public String getLinkedEmail() {
        // A new SignInService is built on each call, so the answer reflects the latest link or
        // unlink.
        return new SignInService(_context).getLinkedEmail();
    }
}
