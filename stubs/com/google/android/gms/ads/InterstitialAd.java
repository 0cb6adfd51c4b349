// Stand-in for the Google Mobile Ads SDK: the full-screen interstitial, written from this app's calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A load answers on the main thread: with a blank filled ad (loaded, onAdLoaded), or while
 * {@link MobileAds#setLoadsFailForTesting(boolean)} is on with a no-fill error after
 * {@link #FAILED_LOAD_DELAY_MS}. The listener is the one set when the answer arrives.
 */
public class InterstitialAd {

    /** A failed load answers after this delay, like a request that came back empty. */
    public static final long FAILED_LOAD_DELAY_MS = 1000L;

    private static final String TAG = "InterstitialAd";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        if (loading) {
            Log.w(TAG, "An interstitial is already loading. Aborting.");
            return;
        }
        loading = true;
        loaded = false;
        final boolean fail = MobileAds.getLoadsFailForTesting();
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = !fail;
                if (adListener == null) {
                    return;
                }
                if (fail) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                } else {
                    adListener.onAdLoaded();
                }
            }
        };
        if (fail) {
            handler.postDelayed(answer, FAILED_LOAD_DELAY_MS);
        } else {
            handler.post(answer);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once: it is no longer loaded afterwards. */
    public void show() {
        if (!loaded) {
            Log.w(TAG, "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        if (adListener != null) {
            // No screen opens, so onAdClosed is never called here, unlike the SDK, which calls it
            // when the ad is dismissed.
            adListener.onAdOpened();
        }
    }
}
