package com.galbebex.utils;

import android.net.Uri;

import app.quotes.model.AppInfo;
import app.quotes.model.User;

/**
 * Values shared across the app. AppInfoTask fills the app details and ad settings from the server,
 * and QuoteCache keeps a copy of them for offline starts.
 */
public class AppConfig {
    public static boolean loggedIn = false;
    public static User currentUser;
    /**
     * Set after a profile update so ProfileActivity redraws once on return.
     */
    public static boolean profileChanged = false;

    public static AppInfo appInfo;
    public static String packageName = "";

    public static String bannerAdId = "";
    public static String interstitialAdId = "";
    public static String nativeAdId = "";
    public static String publisherId = "";
    public static boolean bannerAdEnabled = false;
    public static boolean interstitialAdEnabled = false;
    public static int interstitialAdClickLimit = 5;
    /**
     * A native ad row follows every nativeAdInterval quotes in QuotesAdapter.
     */
    public static int nativeAdInterval = 5;

    /**
     * The image that SetWallpaperActivity shows and sets.
     */
    public static Uri wallpaperUri;
}
