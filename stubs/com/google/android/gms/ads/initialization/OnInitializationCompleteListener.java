// Stand-in for the Google Mobile Ads SDK: the start-up listener, written from this app's calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
