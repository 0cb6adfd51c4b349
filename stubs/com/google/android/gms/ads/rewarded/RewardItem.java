// Stand-in for the Google Mobile Ads SDK: the reward of a watched rewarded ad, written from this app's calls.
package com.google.android.gms.ads.rewarded;

/**
 * Passed to {@link RewardedAdCallback#onUserEarnedReward(RewardItem)}. This app reads nothing from it.
 */
public final class RewardItem {
}
