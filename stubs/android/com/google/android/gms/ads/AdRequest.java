package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdRequest (the SDK is not served here). Carries nothing. */
public final class AdRequest {
    /** The SDK's "no fill" error code, the one every load here ends with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
