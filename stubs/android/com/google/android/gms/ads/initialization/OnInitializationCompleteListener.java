package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the ads SDK's initialization callback (the SDK is not served here).
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
