// Stand-in for the Facebook Audience Network SDK: the banner view, written from this app's calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. A load answers on the main thread: filled, the view shows a light grey placeholder of
 * the size's height reading "Ad" and calls onAdLoaded; while
 * {@link AudienceNetworkAds#setLoadsFailForTesting(boolean)} is on, onError after
 * {@link AudienceNetworkAds#FAILED_LOAD_DELAY_MS}.
 */
public class AdView extends FrameLayout implements Ad {

    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;
    private Runnable pendingAnswer;

    /**
     * The placement id is ignored here, while the SDK requests its ads for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /** Loads without a listener. */
    public void loadAd() {
        loadAd(buildLoadAdConfig().build());
    }

    /** A new load replaces one still waiting for its answer. */
    public void loadAd(AdViewLoadConfig config) {
        if (pendingAnswer != null) {
            handler.removeCallbacks(pendingAnswer);
        }
        // Only onError and onAdLoaded are ever called in this stub; the SDK also reports clicks
        // and impressions to the listener.
        final AdListener listener = config.listener;
        final boolean fail = AudienceNetworkAds.startLoad();
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                if (fail) {
                    if (listener != null) {
                        listener.onError(AdView.this, new AdError("No fill"));
                    }
                } else {
                    showPlaceholder();
                    if (listener != null) {
                        listener.onAdLoaded(AdView.this);
                    }
                }
            }
        };
        if (fail) {
            handler.postDelayed(pendingAnswer, AudienceNetworkAds.FAILED_LOAD_DELAY_MS);
        } else {
            handler.post(pendingAnswer);
        }
    }

    /** Drops a load still waiting for its answer. */
    public void destroy() {
        if (pendingAnswer != null) {
            handler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
    }

    private void showPlaceholder() {
        removeAllViews();
        setBackgroundColor(PLACEHOLDER_COLOR);
        setMinimumHeight(Math.round(adSize.heightDp * getResources().getDisplayMetrics().density));
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static final class AdViewLoadConfigBuilder {

        private AdListener listener;

        AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static final class AdViewLoadConfig {

        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
