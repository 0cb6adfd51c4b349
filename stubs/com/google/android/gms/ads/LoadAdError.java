// Stand-in for the Google Mobile Ads SDK: the error of a failed ad load, written from this app's calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    /** The code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
