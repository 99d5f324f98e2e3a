package app.keystore;

import android.util.Log;

/**
 * Shared base of the key store helpers: errors are logged and the caller gets null or false.
 */
public abstract class BaseKeyStore {
    private static final String TAG = "KeyStore";

    protected void handleError(Exception e) {
        Log.e(TAG, "Key store error", e);
    }
}
