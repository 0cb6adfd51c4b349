// Stand-in for the Google Mobile Ads SDK: the banner view (usable in layouts), written from this app's calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner. A load answers on the main thread: filled, the view shows a light grey 50dp placeholder
 * reading "Ad" and calls onAdLoaded; while {@link MobileAds#setLoadsFailForTesting(boolean)} is on,
 * onAdFailedToLoad after {@link InterstitialAd#FAILED_LOAD_DELAY_MS}. The listener is the one set
 * when the answer arrives.
 */
public class AdView extends FrameLayout {

    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;
    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Runnable pendingAnswer;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        // The adSize and adUnitId layout attributes are not read here, as they are by the SDK's
        // view.
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** A new load replaces one still waiting for its answer. */
    public void loadAd(AdRequest request) {
        // No ad size or ad unit id is checked here, while the SDK throws IllegalStateException
        // when either is missing.
        cancelPendingAnswer();
        final boolean fail = MobileAds.getLoadsFailForTesting();
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                if (fail) {
                    clearPlaceholder();
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(LoadAdError.noFill());
                    }
                } else {
                    showPlaceholder();
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            }
        };
        if (fail) {
            handler.postDelayed(pendingAnswer, InterstitialAd.FAILED_LOAD_DELAY_MS);
        } else {
            handler.post(pendingAnswer);
        }
    }

    /** The ad does not refresh, so there is no refresh to restart here; a destroyed view stays empty. */
    public void resume() {
    }

    /** Drops a load still waiting for its answer and the shown ad. */
    public void destroy() {
        cancelPendingAnswer();
        clearPlaceholder();
        adListener = null;
    }

    private void cancelPendingAnswer() {
        if (pendingAnswer != null) {
            handler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
    }

    private void showPlaceholder() {
        removeAllViews();
        setBackgroundColor(PLACEHOLDER_COLOR);
        setMinimumHeight(Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
        TextView label = new TextView(getContext());
        label.setText("Ad");
        label.setTextColor(Color.DKGRAY);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void clearPlaceholder() {
        removeAllViews();
        setBackground(null);
        setMinimumHeight(0);
    }
}
