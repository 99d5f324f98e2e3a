package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's AdListener (the SDK is not served here). Uses the old int error code
 * form.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
