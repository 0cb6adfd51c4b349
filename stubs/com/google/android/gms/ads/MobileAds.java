// Stand-in for the Google Mobile Ads SDK: SDK start-up and settings, written from this app's calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Start-up and global settings. Ads of this SDK answer a load with a blank filled ad, or with a
 * no-fill error while {@link #setLoadsFailForTesting(boolean)} is on.
 */
public final class MobileAds {

    private static boolean loadsFail = false;
    private static RequestConfiguration requestConfiguration =
            new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    /** The listener is called on the main thread once start-up is done. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        // No start-up work happens here; the SDK starts up even without a listener.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus());
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("null RequestConfiguration");
        }
        // Stored only; no load here reads it, so test device ids change nothing.
        requestConfiguration = configuration;
    }

    /** While on, every load of this SDK's ads answers with a no-fill error. Off by default. */
    public static void setLoadsFailForTesting(boolean fail) {
        loadsFail = fail;
    }

    public static boolean getLoadsFailForTesting() {
        return loadsFail;
    }
}
