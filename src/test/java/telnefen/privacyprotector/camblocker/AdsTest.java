/*
 * Checks how the app's ad code reacts to remote ad settings, network state, load failures and
 * video rewards, by driving the splash, white-list and ads-free screens under Robolectric. Each
 * test sets the static AdState, the app's adConfig or the preference file, builds a screen, and
 * then advances the main looper's clock with idle() so that posted retries and delays run. The ad
 * SDK test switches (setLoadsFailForTesting, setRewardsGrantedForTesting) stand in for network
 * results. AppTestCase puts these statics back after each test.
 */
package telnefen.privacyprotector.camblocker;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import allaren.ui.support.AdModel;
import allaren.ui.support.AdState;
import allaren.ui.support.RemoteDatabase;

import telnefen.privacyprotector.camblocker.activity.AdsFreeActivity;
import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.activity.SplashActivity;
import telnefen.privacyprotector.camblocker.activity.WhiteListActivity;
import telnefen.privacyprotector.camblocker.application.SimpleCameraDisableApp;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splashReadsRemoteConfigAndShowsLoadedInterstitial() throws Exception {
        // Entry a leaves banners off, so the check on the next lines only passes if the splash
        // takes its adConfig from entry b.
        useConfig("{\"a\": {\"bannerAdsEnabled\": false}, \"b\": {\"bannerAdsEnabled\": true,"
                + " \"googleInterstitialEnabled\": true}}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AdModel c = ads().adConfig;
        assertTrue(c.bannerAdsEnabled && c.googleInterstitialEnabled && !c.interstitialAdsEnabled);
        assertTrue(ads().googleInterstitialAd.isLoaded());
        // Lets the splash delay run out; by then the splash has started the main screen and the
        // interstitial no longer reports itself loaded.
        idle(1500);
        assertEquals(CameraDisableActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ads().googleInterstitialAd.isLoaded());
    }

    @Test
    public void splashKeepsAdsOffThroughTheFourthDayAfterReward() {
        // A reward at the same time of day 3 or 4 days ago must keep ads off, and one 5 days ago
        // must turn them back on; the interstitial is created only when ads are on.
        for (int days : new int[]{3, 4, 5}) {
            rewardDaysAgo(days);
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals("reward " + days + " days ago", days == 5, AdState.showAds);
            assertEquals(days == 5, ads().googleInterstitialAd != null);
        }
    }

    @Test
    public void whiteListFallsBackBetweenGoogleAndFacebook() throws Exception {
        allAdsOn();
        // Both ad networks fail every load from here on, so the screen has to fall back and retry.
        MobileAds.setLoadsFailForTesting(true);
        AudienceNetworkAds.setLoadsFailForTesting(true);
        WhiteListActivity screen = whiteList();
        assertEquals(VISIBLE, screen.googleBannerView.getVisibility());
        assertTrue(ads().googleInterstitialAd.isLoading());

        // After one second the failed Google banner is hidden and the Facebook container shows a
        // single view; two more seconds of retries must not add a second view.
        idle(1000);
        assertEquals(GONE, screen.googleBannerView.getVisibility());
        assertEquals(VISIBLE, screen.adViewContainer.getVisibility());
        assertEquals(1, screen.adViewContainer.getChildCount());
        idle(2000);
        assertEquals(1, screen.adViewContainer.getChildCount());

        // Google loads succeed again, so within a second the Google banner and interstitial
        // recover and the Facebook container is hidden again.
        MobileAds.setLoadsFailForTesting(false);
        idle(1000);
        assertEquals(VISIBLE, screen.googleBannerView.getVisibility());
        assertEquals(1, screen.googleBannerView.getChildCount());
        assertEquals(GONE, screen.adViewContainer.getVisibility());
        assertTrue(ads().googleInterstitialAd.isLoaded());

        // Leaving the screen uses up the loaded interstitial.
        screen.onBackPressed();
        assertFalse(ads().googleInterstitialAd.isLoaded());
    }

    @Test
    public void whiteListTakesFacebookOrNoAdsFromConfig() throws Exception {
        allAdsOn();
        ads().adConfig.googleBannerEnabled = false;
        ads().adConfig.googleInterstitialEnabled = false;
        WhiteListActivity screen = whiteList();
        assertEquals(GONE, screen.googleBannerView.getVisibility());
        assertEquals(1, screen.adViewContainer.getChildCount());
        assertNull(ads().googleInterstitialAd);
        assertTrue(ads().facebookInterstitialAd.isAdLoaded());
        screen.onBackPressed();
        assertFalse(ads().facebookInterstitialAd.isAdLoaded());
        // The screen is torn down before the next whiteList() call, so that a fresh screen loads
        // its own Facebook interstitial.
        lastWhiteList.pause().stop().destroy();
        whiteList();
        assertTrue(ads().facebookInterstitialAd.isAdLoaded());
        lastWhiteList.pause().stop().destroy();

        ads().adConfig.bannerAdsEnabled = false;
        ads().adConfig.interstitialAdsEnabled = false;
        assertNoAds(whiteList());
    }

    @Test
    public void noAdsWhenOfflineOrAdsOff() throws Exception {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        // The active network is saved so it can be put back; setting it to null makes the app see
        // no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        allAdsOn();
        assertNoAds(whiteList());

        shadowOf(cm).setActiveNetworkInfo(network);
        AdState.showAds = false;
        assertNoAds(whiteList());
    }

    @Test
    public void secondRewardStoresTheWindowAndTurnsAdsOff() {
        // Tasks handed to the AsyncTask executor are dropped, so background work started by the
        // screen never runs in this test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        AdState.showAds = true;
        AdsFreeActivity screen = Robolectric.buildActivity(AdsFreeActivity.class).setup().get();
        assertTrue(screen.watchButton.isEnabled());
        assertTrue(screen.statusText.getText().toString().startsWith("Watch 2 Video"));
        // Without a granted reward a click leaves the count at 0.
        click(screen);
        assertEquals(0, AdState.watchCount);

        RewardedAd.setRewardsGrantedForTesting(true);
        click(screen);
        assertEquals("Watch 2nd Video", screen.watchButton.getText().toString());
        click(screen);
        assertEquals(2, AdState.watchCount);
        assertFalse(AdState.showAds);
        assertFalse(screen.watchButton.isEnabled());
        assertTrue(prefs().getBoolean("watch", false));
        // BUTTON_CLICKED must hold the time of the second reward, so it lies within the last
        // minute.
        assertTrue(System.currentTimeMillis() - prefs().getLong("BUTTON_CLICKED", 0) < 60_000);
        // The ad-free window ends four days after the reward, so the status text shows today's
        // date plus four days.
        assertTrue(screen.statusText.getText().toString().contains("till " + dateIn(4)));
    }

    @Test
    public void adsFreeScreenFollowsCountAndStoredReward() {
        AdState.watchCount = 1;
        AdsFreeActivity screen = Robolectric.buildActivity(AdsFreeActivity.class).setup().get();
        assertEquals("Watch 2nd Video", screen.watchButton.getText().toString());
        assertTrue(screen.watchButton.isEnabled());

        // A reward one day old plus the four-day window gives an end date three days ahead, which
        // is what the status text must show.
        rewardDaysAgo(1);
        prefs().edit().putBoolean("FIRST_TIME", false).commit();
        screen = Robolectric.buildActivity(AdsFreeActivity.class).setup().get();
        assertFalse(screen.watchButton.isEnabled());
        assertTrue(screen.statusText.getText().toString().contains("till " + dateIn(3)));

        // After the period a new process offers the videos again, and two rewards start a new one.
        AdState.watchCount = 0;
        // A reward six days old is past the window, and running the splash again starts the app
        // afresh for the ads-free screen that follows.
        rewardDaysAgo(6);
        Robolectric.buildActivity(SplashActivity.class).setup();
        screen = Robolectric.buildActivity(AdsFreeActivity.class).setup().get();
        assertTrue(screen.watchButton.isEnabled());
        assertTrue(screen.statusText.getText().toString().startsWith("Watch 2 Video"));
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        RewardedAd.setRewardsGrantedForTesting(true);
        click(screen);
        click(screen);
        assertFalse(screen.watchButton.isEnabled());
        assertTrue(screen.statusText.getText().toString().contains("till " + dateIn(4)));
    }

    private SimpleCameraDisableApp ads() {
        return (SimpleCameraDisableApp) app();
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE, and the file name must match the one the app writes its
        // reward keys to.
        return app().getSharedPreferences("PRIVACYCAM_PREF", 0);
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs everything posted for that span,
        // including delayed retries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Wraps the given models under the CamBlockerAdModel key in a temporary file and points
     * RemoteDatabase at it through a system property, which resetStatics clears.
     */
    private void useConfig(String models) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), ("{\"CamBlockerAdModel\": " + models + "}").getBytes("UTF-8"));
        System.setProperty(RemoteDatabase.FILE_PROPERTY, file.getPath());
    }

    // The same time of day, so the half-day that SplashActivity compares is today's.
    private void rewardDaysAgo(int days) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, -days);
        prefs().edit().putBoolean("watch", true).putLong("BUTTON_CLICKED", time.getTimeInMillis()).commit();
    }

    private static String dateIn(int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, days);
        // Uses the same day-month-year form that the status text is checked against.
        return new SimpleDateFormat("dd-MM-yyyy").format(date.getTime());
    }

    private void allAdsOn() {
        AdState.showAds = true;
        AdModel c = ads().adConfig;
        // Chained assignment sets all four flags to true.
        c.bannerAdsEnabled = c.googleBannerEnabled = c.interstitialAdsEnabled = c.googleInterstitialEnabled = true;
    }

    private void click(AdsFreeActivity screen) {
        screen.watchButton.performClick();
        // A zero-length idle runs the callbacks the click posted to the main looper.
        idle(0);
    }

    /**
     * Holds the controller of the last screen built, so a test can pause, stop and destroy it.
     */
    private ActivityController<WhiteListActivity> lastWhiteList;

    // Waits for the screen's app scan thread, which ends by posting to the main looper.
    private WhiteListActivity whiteList() throws InterruptedException {
        lastWhiteList = Robolectric.buildActivity(WhiteListActivity.class).setup();
        WhiteListActivity screen = lastWhiteList.get();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Each thread whose class is nested in WhiteListActivity is joined for at most ten
            // seconds, and the looper is then idled so the result it posted is applied.
            if (t.getClass().getName().startsWith(WhiteListActivity.class.getName() + "$")) t.join(10_000);
        }
        idle(0);
        return screen;
    }

    private void assertNoAds(WhiteListActivity screen) {
        // With no ads, the whole ad layout and the Google banner are hidden, and neither
        // interstitial was ever created.
        assertEquals(GONE, screen.adLayout.getVisibility());
        assertEquals(GONE, screen.googleBannerView.getVisibility());
        assertNull(ads().googleInterstitialAd);
        assertNull(ads().facebookInterstitialAd);
    }
}
