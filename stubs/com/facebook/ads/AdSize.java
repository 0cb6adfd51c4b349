// Stand-in for the Facebook Audience Network SDK: banner sizes, written from this app's calls.
package com.facebook.ads;

public final class AdSize {

    /** Full width, 50dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
