// Stand-in for the Facebook Audience Network SDK: the full-screen interstitial, written from this app's calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A load answers on the main thread: with a blank filled ad (loaded, onAdLoaded), or while
 * {@link AudienceNetworkAds#setLoadsFailForTesting(boolean)} is on with onError after
 * {@link AudienceNetworkAds#FAILED_LOAD_DELAY_MS}. A load made while another is waiting keeps that
 * answer and hands it to the newer listener. A destroyed ad loads no more.
 */
public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private Runnable pendingAnswer;
    private boolean loaded;
    private boolean destroyed;

    /**
     * The placement id is ignored here, while the SDK loads ads for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        if (destroyed) {
            return;
        }
        listener = config.listener;
        if (pendingAnswer != null) {
            return;
        }
        loaded = false;
        final boolean fail = AudienceNetworkAds.startLoad();
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                loaded = !fail;
                if (listener == null) {
                    return;
                }
                if (fail) {
                    listener.onError(InterstitialAd.this, new AdError("No fill"));
                } else {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        };
        if (fail) {
            handler.postDelayed(pendingAnswer, AudienceNetworkAds.FAILED_LOAD_DELAY_MS);
        } else {
            handler.post(pendingAnswer);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once: it is no longer loaded afterwards. Returns whether it showed. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            // No screen opens, so onInterstitialDismissed is never called here, unlike the SDK,
            // which calls it when the user closes the ad.
            listener.onInterstitialDisplayed(this);
        }
        return true;
    }

    /** Drops a load still waiting for its answer, the loaded ad and the listener, for good. */
    public void destroy() {
        if (pendingAnswer != null) {
            handler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
        loaded = false;
        listener = null;
        destroyed = true;
    }

    public static final class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener listener;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static final class InterstitialLoadAdConfig {

        final InterstitialAdListener listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
