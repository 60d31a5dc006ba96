package com.ralvavan.dp.kioskwidgets.account;

/**
 * Listener of the actions done on the user account (link, unlink) from the account screens. The
 * account controller's listeners are offered one through
 * AccountControllerListener.addAccountActionListener.
 */
public interface AccountActionListener {
}
