package com.ralvavan.dp.connection;

import java.io.Serializable;

/**
 * The user of the current session as answered by the server: the device user id, the login (e-mail,
 * empty when anonymous), its crypted form used to partition per-user caches and the MD5 of the
 * linked login used by annotation sync.
 */
public class UserData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _userId;
    private String _login;
    private String _cryptedMail;
    private String _md5LinkedLogin;

    public UserData() {
        _userId = "";
        _login = "";
        _cryptedMail = "";
        _md5LinkedLogin = "";
    }

    public UserData(String userId, String login, String cryptedMail, String md5LinkedLogin) {
        _userId = (userId != null ? userId : "");
        _login = (login != null ? login : "");
        _cryptedMail = (cryptedMail != null ? cryptedMail : "");
        _md5LinkedLogin = (md5LinkedLogin != null ? md5LinkedLogin : "");
    }

    public String getUserId() {
        return _userId;
    }

    public String getLogin() {
        return _login;
    }

    public String getCryptedMail() {
        return _cryptedMail;
    }

    public String getMD5LinkedLogin() {
        return _md5LinkedLogin;
    }

    public boolean isAnonymous() {
        return _login.isEmpty();
    }
}
