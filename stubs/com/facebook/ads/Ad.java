// Stand-in for the Facebook Audience Network SDK: the ad type passed to listeners, written from this app's calls.
package com.facebook.ads;

/**
 * Implemented by {@link AdView} and {@link InterstitialAd}. This app calls nothing on it.
 */
public interface Ad {
}
