package com.galbebex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.galbebex.utils.AppConfig;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ad calls: one interstitial shown every AppConfig.interstitialAdClickLimit item taps,
 * native ad rows and banners.
 */
public final class AdManager {
    private static InterstitialAd interstitial;
    private static int clickCount;

    private AdManager() {
    }

    /**
     * Loads the interstitial that showInterstitial shows, when interstitials are enabled.
     * With reloadOnClose a new one is requested each time the shown one is closed.
     */
    public static void loadInterstitial(final Context context, final boolean reloadOnClose,
                                        final AdListener listener) {
        if (!AppConfig.interstitialAdEnabled) {
            return;
        }
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(AppConfig.interstitialAdId);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                if (reloadOnClose) ad.loadAd(new AdRequest.Builder().build());
            }
        });
        interstitial = ad;
        ad.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Counts one item tap. When interstitials are enabled and the count reaches
     * AppConfig.interstitialAdClickLimit, the count restarts and the interstitial is shown if it
     * has loaded.
     */
    public static void showInterstitial() {
        if (!AppConfig.interstitialAdEnabled) {
            return;
        }
        clickCount++;
        if (clickCount < AppConfig.interstitialAdClickLimit) {
            return;
        }
        clickCount = 0;
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Makes a loader for a native ad meant for nativeAdView that tells the caller's listener how
     * the load ends. The caller starts the load with loadAd.
     */
    public static AdLoader loadNativeAd(Activity activity, String adUnitId, View nativeAdView,
                                        AdListener listener) {
        return new AdLoader.Builder(activity, adUnitId).withAdListener(listener).build();
    }

    /**
     * When banners are enabled, adds a banner to the layout and loads it; the layout is hidden if
     * the load fails.
     */
    public static void loadBanner(Context context, final LinearLayout layout) {
        if (!AppConfig.bannerAdEnabled) {
            return;
        }
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(AppConfig.bannerAdId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                layout.setVisibility(View.GONE);
            }
        });
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
