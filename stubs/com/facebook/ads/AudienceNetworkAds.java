// Stand-in for the Facebook Audience Network SDK: SDK start-up, written from this app's calls.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Start-up and the load switch. Ads of this SDK answer a load with a blank filled ad, or with a
 * "No fill" error while {@link #setLoadsFailForTesting(boolean)} is on.
 */
public final class AudienceNetworkAds {

    /** A failed load answers after this delay, like a request that came back empty. */
    public static final long FAILED_LOAD_DELAY_MS = 1000L;

    private static final String TAG = "AudienceNetworkAds";

    private static boolean initialized = false;
    private static boolean loadsFail = false;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Only sets a flag and ignores the context, with none of the SDK's start-up work.
        initialized = true;
    }

    /** While on, every load of this SDK's ads answers with an error. Off by default. */
    public static void setLoadsFailForTesting(boolean fail) {
        loadsFail = fail;
    }

    /** Called by each load: warns when the SDK was not started first, and tells whether it fails. */
    static boolean startLoad() {
        if (!initialized) {
            Log.w(TAG, "Audience Network is not initialized: call AudienceNetworkAds.initialize(context) first.");
        }
        return loadsFail;
    }
}
