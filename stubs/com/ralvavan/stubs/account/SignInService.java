// Stand-in for the account sign-in service of the kiosk back end (linking the device to a user
// account by e-mail and password), which cannot be had here. It checks nothing remotely: any
// non-empty e-mail and password link; the linked e-mail is kept in the app's shared preferences.
package com.ralvavan.stubs.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SignInService {

    private static final String PREF_NAME = "sign_in_stand_in";
    private static final String KEY_EMAIL = "email";

    private final SharedPreferences _prefs;

    public SignInService(Context context) {
        _prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return true when the account is linked
     */
    public boolean link(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            return false;
        }
        _prefs.edit().putString(KEY_EMAIL, email).apply();
        return true;
    }

    public void unlink() {
        _prefs.edit().remove(KEY_EMAIL).apply();
    }

    /**
     * @return the linked e-mail, or null
     */
    public String getLinkedEmail() {
        return _prefs.getString(KEY_EMAIL, null);
    }
}
