// Stand-in for the Facebook Audience Network SDK: the interstitial listener, written from this app's calls.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
