// Stand-in for the Google Mobile Ads SDK: the rewarded video ad, written from this app's calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

/**
 * Each load answers its own callback on the main thread: with a blank filled ad, or while
 * {@link MobileAds#setLoadsFailForTesting(boolean)} is on with a no-fill error after
 * {@link InterstitialAd#FAILED_LOAD_DELAY_MS}. Showing opens and closes the ad; no video plays, so
 * a reward is earned only while {@link #setRewardsGrantedForTesting(boolean)} is on. As in the SDK,
 * an ad object is used once: a load after it was shown fails.
 */
public class RewardedAd {

    /** The code of a show that had no loaded ad. */
    public static final int ERROR_CODE_NOT_READY = 1;

    private static boolean rewardsGranted = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** While on, showing a loaded ad calls onUserEarnedReward. Off by default. */
    public static void setRewardsGrantedForTesting(boolean granted) {
        rewardsGranted = granted;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        loaded = false;
        final boolean fail = shown || MobileAds.getLoadsFailForTesting();
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onRewardedAdFailedToLoad(
                            new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
                } else {
                    loaded = true;
                    callback.onRewardedAdLoaded();
                }
            }
        };
        if (fail) {
            handler.postDelayed(answer, InterstitialAd.FAILED_LOAD_DELAY_MS);
        } else {
            handler.post(answer);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows a loaded ad once: it is no longer loaded afterwards. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError(ERROR_CODE_NOT_READY, "The ad is not ready."));
            return;
        }
        loaded = false;
        shown = true;
        // All callbacks run inside this call, one after another, while the SDK opens a full-screen
        // ad and calls them as the user watches and closes it.
        callback.onRewardedAdOpened();
        if (rewardsGranted) {
            callback.onUserEarnedReward(new RewardItem());
        }
        callback.onRewardedAdClosed();
    }
}
