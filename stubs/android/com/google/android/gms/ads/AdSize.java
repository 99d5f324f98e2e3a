package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdSize (the SDK is not served here): only the banner size callers use.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
