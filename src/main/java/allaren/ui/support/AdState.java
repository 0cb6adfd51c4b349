/*
 * Static fields used without any instance; showAds starts false and watchCount starts at 0 until
 * code sets them.
 */
package allaren.ui.support;

/**
 * Process-wide ad flags. showAds is decided on the splash screen and cleared once the ad-free
 * reward is earned; watchCount counts the rewarded videos watched in this process.
 */
public class AdState {
    public static boolean showAds;
    public static int watchCount;
}
