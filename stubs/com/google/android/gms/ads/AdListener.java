// Stand-in for the Google Mobile Ads SDK: the banner/interstitial listener, written from this app's calls.
package com.google.android.gms.ads;

/**
 * Callbacks of an AdView or InterstitialAd. Every method does nothing unless overridden.
 */
public abstract class AdListener {

    /**
     * The SDK's listener also has onAdClicked and onAdImpression.
     */
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
