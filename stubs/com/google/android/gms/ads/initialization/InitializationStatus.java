// Stand-in for the Google Mobile Ads SDK: the start-up status, written from this app's calls.
package com.google.android.gms.ads.initialization;

/**
 * Passed to {@link OnInitializationCompleteListener} when start-up is done. This app reads nothing
 * from it.
 */
public final class InitializationStatus {
}
