package com.galbebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login in SharedPreferences. The relogin flag says whether the stored password may be
 * used to log in again; it is cleared once the password changes.
 */
public class SessionManager {
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void setLogin(String email, String password) {
        prefs.edit().putString("email", email).putString("password", password).putBoolean("relogin", true).apply();
    }

    public void setRelogin(boolean relogin) {
        prefs.edit().putBoolean("relogin", relogin).apply();
    }

    public void logout() {
        prefs.edit().clear().apply();
    }
}
