/*
 * Plain holder of five ad switches filled from remote config; each stays false until the config
 * sets it.
 */
package allaren.ui.support;

/**
 * Ad settings from the remote config. The config maps its JSON object onto these fields by name,
 * so they must stay public with a public no-arg constructor.
 */
public class AdModel {
    public boolean bannerAdsEnabled;
    public boolean googleBannerEnabled;
    public boolean interstitialAdsEnabled;
    public boolean googleInterstitialEnabled;
    public boolean randomInterstitialEnabled;

    public AdModel() {
    }
}
