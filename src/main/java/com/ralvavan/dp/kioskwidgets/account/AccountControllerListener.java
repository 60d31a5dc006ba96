package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Listener of the account controller: told when the user account is linked or unlinked.
 */
public interface AccountControllerListener {

    void onAccountLinked(String email, ConnectionError connectionError);

    void onAccountUnlinked(ConnectionError connectionError);

    void addAccountActionListener(AccountActionListener accountActionListener);
}
