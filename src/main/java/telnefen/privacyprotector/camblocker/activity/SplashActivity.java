/*
 * Shows the splash layout, starts the two ad SDKs and, on first run, asks the launcher for a
 * home-screen shortcut. It then works out from stored preferences whether ads are shown and writes
 * the result to the shared AdState.showAds flag. Next it fetches a remote ad configuration into
 * the application object and preloads an interstitial that is also kept there. After 1.5 seconds
 * it opens CameraDisableActivity, finishes itself and shows the interstitial if it has loaded. The
 * showAds decision must come before loadInterstitialAd, which returns early when ads are off.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import allaren.ui.support.AdModel;
import allaren.ui.support.AdState;
import allaren.ui.support.BaseActivity;
import allaren.ui.support.DataError;
import allaren.ui.support.DataListener;
import allaren.ui.support.DataNode;
import allaren.ui.support.RemoteDatabase;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.application.SimpleCameraDisableApp;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    /**
     * Stored under "isAppInstalled" in the default preferences; false means the shortcut has not
     * been requested yet.
     */
    public boolean appInstalled = false;
    public SharedPreferences defaultPrefs, appPrefs;
    public SimpleCameraDisableApp app = null;
    /**
     * Time read from buttonClickedKey in PRIVACYCAM_PREF; 0 means no time was stored.
     */
    public long savedTimeMillis;
    /**
     * Read from the "watch" preference; when it is false, ads are turned on no matter what else is
     * stored.
     */
    public Boolean watchEnabled = false;
    public String buttonClickedKey = "BUTTON_CLICKED";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Asks for a 32-bit RGBA surface once the window is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The ad request, interstitial and remote config are kept on the application object, so
        // they outlive this short-lived activity.
        app = (SimpleCameraDisableApp) getApplication();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AudienceNetworkAds.initialize(this);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        appInstalled = defaultPrefs.getBoolean("isAppInstalled", false);

        appPrefs = getSharedPreferences("PRIVACYCAM_PREF",
                MODE_PRIVATE);
        boolean enabled = appPrefs.getBoolean("Pincode_ON",
                false);


        if (!appInstalled) {
            //creating shortcut if the app is opened for the first time
            Intent shortcutIntent = new Intent(getApplicationContext(),
                    SplashActivity.class);

            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent addIntent = new Intent();
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(getApplicationContext(),
                            R.mipmap.ic_launcher));

            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(addIntent);

            // commit writes synchronously, so the flag is saved before the next launch checks it
            // and the shortcut broadcast goes out only on first run.
            SharedPreferences.Editor prefEditor = defaultPrefs.edit();
            prefEditor.putBoolean("isAppInstalled", true);
            prefEditor.commit();
        }

        savedTimeMillis = appPrefs.getLong(buttonClickedKey, 0L);
        watchEnabled = appPrefs.getBoolean("watch", false);
        // Starting value from the "checked" preference; it survives only when watch is on and no
        // time was stored, because every other path below overwrites it.
        AdState.showAds = appPrefs.getBoolean("checked", false);
        if (watchEnabled) {
            if (savedTimeMillis > 0) {

                // Both calendars get the same minute, hour, second and millisecond values, so
                // their comparison depends mostly on the date.
                Calendar currentCalendar = Calendar.getInstance();
                currentCalendar.set(Calendar.MINUTE, 1);
                currentCalendar.set(Calendar.HOUR, 1);
                currentCalendar.set(Calendar.SECOND, 1);
                currentCalendar.set(Calendar.MILLISECOND, 1);


                Calendar futureDateCalendar = Calendar.getInstance();
                futureDateCalendar.setTimeInMillis(savedTimeMillis);
                futureDateCalendar.set(Calendar.MINUTE, 1);
                futureDateCalendar.set(Calendar.HOUR, 1);
                futureDateCalendar.set(Calendar.SECOND, 1);
                futureDateCalendar.set(Calendar.MILLISECOND, 1);
                // Ads stay off until four days after the stored time. Example: a time stored on
                // day 10 moves to day 14, so opening on day 12 keeps ads off and opening on day 15
                // turns them on.
                futureDateCalendar.add(Calendar.DAY_OF_YEAR, 4);

                String daysDiff = String.valueOf((currentCalendar.getTimeInMillis() - futureDateCalendar.getTimeInMillis()) / (24 * 60 * 60 * 1000));

                // The three branches cover after, equal and before, so one of them always runs and
                // showAds is fully decided here.
                if (currentCalendar.getTime().after(futureDateCalendar.getTime())) {
                    AdState.showAds = true;
                } else if (currentCalendar.getTime().equals(futureDateCalendar.getTime())) {
                    AdState.showAds = false;
                } else if (currentCalendar.getTime().before(futureDateCalendar.getTime())) {
                    AdState.showAds = false;
                }


            }
        } else {
            AdState.showAds = true;
        }

        fetchAdConfig();

        loadInterstitialAd();

        launchMainAfterDelay();
    }

    public final void launchMainAfterDelay() {
        // The Handler uses the looper of the thread running onCreate, so the Runnable runs on the
        // main thread after 1500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, CameraDisableActivity.class);
                startActivity(intent);
                finish();

                // The interstitial lives on the application object, so it can still be shown after
                // finish(); if it is missing, still loading or failed, nothing is shown.
                if (app.googleInterstitialAd != null) {
                    if (app.googleInterstitialAd.isLoaded()) {
                        app.googleInterstitialAd.show();
                    }
                }

            }
        }, 1500L);
    }

    public void fetchAdConfig() {
        if (isNetworkAvailable()) {
            // Without a network nothing is requested. Each child overwrites adConfig, so the
            // last child wins, and errors leave it unchanged.
            RemoteDatabase.getInstance().getReference().child("CamBlockerAdModel").addListener(new DataListener() {
                @Override
                public void onError(DataError databaseError) {

                }

                @Override
                public void onDataChange(DataNode dataSnapshot) {
                    for (DataNode s : dataSnapshot.getChildren()) {
                        AdModel model = s.getValue(AdModel.class);
                        app.adConfig = model;
                    }

                }
            });
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; a network that is still connecting also
        // counts as available.
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public final void loadInterstitialAd() {

        // With no network, or with ads turned off, app.adRequest and app.googleInterstitialAd are
        // left untouched.
        if (isNetworkAvailable()) {
            if (!AdState.showAds) {
                return;
            }


            // Built once per application instance and reused for every later load.
            if (app.adRequest == null) {
                app.adRequest = new AdRequest.Builder()
                        .addTestDevice("6ADD852E6E8388BE517C69D6B81A9810")
                        .build();
            }


            // Created once with the ad unit id from R.string.full; later calls reuse the same
            // instance.
            if (app.googleInterstitialAd == null) {
                app.googleInterstitialAd = new InterstitialAd(SplashActivity.this);
                app.googleInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
            }

            // Avoids a second request while one is in progress or while a loaded ad is waiting,
            // for example when the splash screen is opened again.
            if (app.googleInterstitialAd.isLoading() || app.googleInterstitialAd.isLoaded()) {
                return;
            }

            app.googleInterstitialAd.loadAd(app.adRequest);

        }
    }
}
