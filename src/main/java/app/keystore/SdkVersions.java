package app.keystore;

import android.os.Build;

/**
 * The Android versions that decide which key store path is used.
 */
public final class SdkVersions {
    private SdkVersions() {
    }

    /**
     * Before Marshmallow (API 23) there is no KeyGenParameterSpec.
     */
    public static boolean isBeforeMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Before API 18 there is no Android key store.
     */
    public static boolean isBeforeAndroidKeyStore() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
