// Stand-in for the Google Mobile Ads SDK: the rewarded ad show callback, written from this app's calls.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdError;

/**
 * onUserEarnedReward must be implemented; the other methods do nothing unless overridden.
 */
public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(AdError adError) {
    }
}
