package com.galbebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login's relogin flag in SharedPreferences; ProfileEditActivity clears it once the
 * password changes.
 */
public class SessionManager {
    private final SharedPreferences prefs;

    public SessionManager(Context context) {
        prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void setRelogin(boolean relogin) {
        prefs.edit().putBoolean("relogin", relogin).apply();
    }
}
