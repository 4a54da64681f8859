// Stand-in for the Google Mobile Ads SDK's PublisherInterstitialAd. No ad server is reachable here, so
// every loadAd ends as the service does without a fill: onAdFailedToLoad(3), posted to the main
// Looper; the ad is then neither loaded nor loading, and show() does nothing.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {
    private static final int ERROR_CODE_NO_FILL = 3;

    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unchecked here; the SDK throws IllegalStateException when no ad unit ID is set.
     */
    public void loadAd(PublisherAdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Nothing is ever loaded, so there is nothing to show. */
    public void show() {
    }
}
