/*
 * Lists the installed apps that request camera access, keeps the stored whitelist in line with
 * them, and fills the screen with banner and interstitial ads. onCreate sets up the toolbar and
 * may load an interstitial. It then loads a banner, starts a background scan and attaches the list
 * view. The scan reads and updates the whitelist database, then posts its sorted result to
 * handler, which swaps it into appList on the main thread. Ad loads switch between Google and
 * Facebook through bannerAdState and interstitialAdState, and the interstitial objects sit on the
 * application object so they outlast one activity.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.WhitelistDatabase;
import allaren.ui.support.AdState;
import allaren.ui.support.BaseActivity;
import allaren.ui.support.WhitelistAdapter;
import allaren.ui.support.WhitelistApp;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.application.SimpleCameraDisableApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class WhiteListActivity extends BaseActivity {

    public RecyclerView appListView;
    public WhitelistAdapter adapter;
    public RelativeLayout adViewContainer;
    public com.google.android.gms.ads.AdView googleBannerView;
    public AdView facebookBannerView;
    /**
     * Set at the end of each onResume, so the usage-access check there is skipped on the first
     * resume after onCreate and runs on every later one.
     */
    public boolean hasResumedBefore;
    public RelativeLayout adLayout;
    /**
     * Created while the activity is being constructed on the main thread, so a message sent from
     * the background scan in loadInstalledCameraApps is handled on the main thread. The message
     * carries the scanned list, which replaces appList's contents here, so the list the adapter
     * shows changes only on the main thread. Its what value is never inspected.
     */
    public final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            appList.clear();
            appList.addAll((List<WhitelistApp>) msg.obj);
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Filled only on the main thread by handler. The adapter built in onCreate is given this same
     * object, so the field is never reassigned and its contents are replaced in place.
     */
    public ArrayList<WhitelistApp> appList = new ArrayList<WhitelistApp>();
    /**
     * Assigned in onCreate from getApplication. It holds the ad configuration, the shared Google
     * ad request and both interstitial objects, which the other methods read and create lazily.
     */
    public SimpleCameraDisableApp app = null;
    public String tag = WhiteListActivity.class.getSimpleName();
    /**
     * 0 means the Google banner is tried next and 1 means the Facebook banner. The failure
     * callback of each network flips the value and reloads, so a Google failure leads to Facebook
     * and a Facebook failure leads back to Google.
     */
    public int bannerAdState = 0;
    /**
     * 0 lets the ad config pick the network and 1 forces Facebook. A Google load failure sets 1,
     * and a Facebook load failure sets 0, before loading again.
     */
    public int interstitialAdState = 0;

    @SuppressLint("WrongConstant")
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        app = (SimpleCameraDisableApp) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.txt_whitelist);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // nextInt(4) gives 0 to 3 and the +1 turns that into 1 to 4. With random interstitials
        // enabled, only the value 2 loads one, so about one opening in four does; with them
        // disabled, every opening loads.
        Random random = new Random();
        int randomNumber = random.nextInt(4);
        randomNumber += 1;
        Log.i(tag, "Random No.: " + randomNumber);
        if (app.adConfig.randomInterstitialEnabled) {
            if (randomNumber == 2) {
                // An ad error at this point is printed and swallowed, so the rest of onCreate
                // still builds the list.
                try {
                    loadInterstitialAd();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                loadInterstitialAd();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        appListView = (RecyclerView) findViewById(R.id.rv_app_list);
        googleBannerView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        adLayout = (RelativeLayout) findViewById(R.id.adlayout);

        loadBannerAd();
        // The scan's message is queued on the main thread, which is busy until onCreate returns,
        // so adapter is always assigned below before handler first uses it.
        loadInstalledCameraApps();

        adapter = new WhitelistAdapter(this, appList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        appListView.setLayoutManager(layoutManager);
        appListView.setAdapter(adapter);
        // The usage-access settings screen is started first and the hint screen after it, so the
        // hint is on top. When the user comes back, onResume closes this screen if access is still
        // needed.
        if (CameraBlockManager.getInstance().shouldRequestUsageAccess(this)) {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            if (canResolveIntent(this, intent)) {
                startActivity(intent);
                startActivity(new Intent(this, HintUsageAccessActivity.class));
            }
        }
    }

    /**
     * Shows one banner in adLayout, or hides the whole ad area when there is no network, ads are
     * off or banners are disabled. With state 0 and the Google banner enabled it returns early,
     * leaving googleBannerView visible and the Facebook container hidden. Every other path reaches
     * the last line, which hides googleBannerView so only the Facebook container can show.
     */
    public void loadBannerAd() {
        if (isNetworkAvailable()) {
            if (AdState.showAds) {
                adLayout.setVisibility(View.VISIBLE);
                if (app.adConfig.bannerAdsEnabled) {
                    if (bannerAdState == 0) {
                        if (app.adConfig.googleBannerEnabled) {
                            googleBannerView.setVisibility(View.VISIBLE);
                            AdRequest request = new AdRequest.Builder().addTestDevice("6ADD852E6E8388BE517C69D6B81A9810").build();
                            googleBannerView.loadAd(request);
                            adViewContainer.setVisibility(View.GONE);
                            // The listener is set after loadAd is called. On failure the state
                            // becomes 1 and the method calls itself, which takes the Facebook
                            // branch with its own retry listener.
                            googleBannerView.setAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);
                                    bannerAdState = 1;
                                    loadBannerAd();
                                }
                            });
                            return;
                        } else {
                            // This load has no listener, so a Facebook failure at state 0 with
                            // Google banners disabled leads to no further load.
                            showNewFacebookBanner();
                            facebookBannerView.loadAd();
                        }
                    } else {
                        // Reached only after a Google failure. For example: Google fails and the
                        // state becomes 1, Facebook fails and it becomes 0, and Google is tried
                        // again.
                        showNewFacebookBanner();
                        com.facebook.ads.AdListener bannerAdListener = new com.facebook.ads.AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {
                                bannerAdState = 0;
                                loadBannerAd();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        };
                        facebookBannerView.loadAd(facebookBannerView.buildLoadAdConfig().withAdListener(bannerAdListener).build());
                    }
                } else {
                    adLayout.setVisibility(View.GONE);
                    adViewContainer.setVisibility(View.GONE);
                }
            } else {
                adLayout.setVisibility(View.GONE);
                adViewContainer.setVisibility(View.GONE);
            }
        } else {
            adLayout.setVisibility(View.GONE);
            adViewContainer.setVisibility(View.GONE);
        }
        googleBannerView.setVisibility(View.GONE);
    }

    /** Shows a new Facebook banner in place of the one before, which a failed load leaves behind. */
    private void showNewFacebookBanner() {
        adViewContainer.setVisibility(View.VISIBLE);
        // The previous view is destroyed and the container emptied before the new one is added, so
        // the container holds at most one banner.
        if (facebookBannerView != null) facebookBannerView.destroy();
        adViewContainer.removeAllViews();
        facebookBannerView = new AdView(this, getResources().getString(R.string.FBanner), AdSize.BANNER_HEIGHT_50);
        adViewContainer.addView(facebookBannerView);
    }

    /**
     * Returns at once. The work runs on a new thread that uses only a local list, the database and
     * the package manager, and hands its result to handler as the message object rather than
     * touching the field.
     */
    public final void loadInstalledCameraApps() {
        Thread t = new Thread() {
            @SuppressLint("WrongConstant")
            @Override
            public void run() {
                // Filled here and handed to the main thread, which owns the field of this name.
                ArrayList<WhitelistApp> appList = new ArrayList<WhitelistApp>();

                // Package names are copied in the same order as dbList, so indexOf on a name below
                // gives the index of the matching stored entry. When the database returns null,
                // the list stays empty and every scanned app counts as new.
                List<WhitelistApp> dbList = WhitelistDatabase.getInstance(WhiteListActivity.this).getAllApps();
                ArrayList<String> dbAppPackageNameList = new ArrayList<>();
                if (dbList != null) {
                    for (int i = 0; i < dbList.size(); i++) {
                        dbAppPackageNameList.add(dbList.get(i).getPackageName());
                    }
                }


                if (dbList != null) {
                    // From Android 7.1, a stored entry whose package is not among the pinned
                    // shortcut IDs gets shortcut state 0, both in the database and in the dbList
                    // object itself. The scan below copies state from dbList, so it sees the 0. A
                    // null ID list leaves every entry unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                        List<String> allPinnedShortcutIds = CameraBlockManager.getPinnedShortcutIds(WhiteListActivity.this);
                        for (WhitelistApp dbapp : dbList) {
                            if (allPinnedShortcutIds == null || allPinnedShortcutIds.contains(dbapp.getPackageName()))
                                continue;
                            dbapp.setShortcutState(0);
                            WhitelistDatabase.getInstance(WhiteListActivity.this).updateApp(dbapp);
                        }
                    }
                }

                final PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                ArrayList<String> whitelistPackages = new ArrayList<String>();
                for (ApplicationInfo packageInfo : packages) {
                    String[] permissionData = null;
                    // The app's own package is never listed, even if it requests the camera.
                    if (packageInfo.packageName.equals(getPackageName())) continue;
                    try {
                        // A package removed between getInstalledApplications and this lookup
                        // throws NameNotFoundException and is skipped.
                        permissionData = pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Uninstalled since the list was read: skipped, and the scan goes on.
                        e.printStackTrace();
                        continue;
                    }
                    // Apps that request no permissions at all have a null array here and are
                    // skipped.
                    if (permissionData == null) continue;
                    int i = 0;
                    for (; i < permissionData.length; i++) {
                        // An app qualifies if any requested permission string equals the camera
                        // permission or the camera2 string. The break after the first match adds
                        // each app once, even if it requests both.
                        if (permissionData[i].equals(Manifest.permission.CAMERA) || permissionData[i].equals("android.hardware.camera2")) {
                            WhitelistApp whitelistApp = new WhitelistApp();
                            whitelistApp.setName(packageInfo.loadLabel(pm).toString());
                            whitelistApp.setPackageName(packageInfo.packageName);

                            String packageName = packageInfo.packageName;
                            // A stored app takes the shortcut state of its stored entry. An app
                            // found for the first time is inserted into the database without any
                            // shortcut state set here.
                            if (dbAppPackageNameList.contains(packageName)) {
                                whitelistApp.setShortcutState(dbList.get(dbAppPackageNameList.indexOf(packageName)).getShortcutState());

                            } else {
                                WhitelistDatabase.getInstance(WhiteListActivity.this).insertApp(whitelistApp);
                            }
                            whitelistPackages.add(packageName);
                            appList.add(whitelistApp);
                            break;
                        }
                    }
                }

                // String.compareTo is case-sensitive and compares character codes, so a label
                // "Zoom" sorts before "camera" because capital letters come before lower-case
                // ones.
                Collections.sort(appList, new Comparator<WhitelistApp>() {
                    @Override
                    public int compare(WhitelistApp o1, WhitelistApp o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });


                // Stored entries whose app was not found in the scan are removed
                if (dbList != null) {
                    // The inner loop ends with i equal to appList.size() only when no scanned app
                    // has this entry's package. Only then is the stored entry deleted and its
                    // whitelist shortcut removed, so the database ends up holding just the apps
                    // found in this scan.
                    for (WhitelistApp dbapp : dbList) {
                        int i = 0;
                        for (; i < appList.size(); i++) {
                            if (appList.get(i).getPackageName().equals(dbapp.getPackageName()))
                                break;
                        }
                        if (i != appList.size()) continue;
                        WhitelistDatabase.getInstance(WhiteListActivity.this).deleteApp(dbapp.getPackageName());
                        CameraBlockManager.getInstance().removeWhitelistShortcut(WhiteListActivity.this, dbapp.getPackageName(), dbapp.getName());
                    }
                }
                // The local list becomes the message object, and handler copies its contents into
                // the field on the main thread; the message code 0 is not read.
                handler.obtainMessage(0, appList).sendToTarget();
            }
        };
        t.start();
    }

    /**
     * A connecting network counts as available, so an ad load may start before the connection is
     * fully up. Returns false when there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Prepares an interstitial on the application object but does not show it. In state 0 with
     * Google interstitials enabled, it reuses one request and one ad object across calls. It
     * starts a load only when none is running and none has finished. A Google failure sets state 1
     * and calls again, which loads Facebook. Nothing happens when there is no network, ads are
     * off, or interstitials are disabled.
     */
    public void loadInterstitialAd() {
        if (isNetworkAvailable()) {
            if (AdState.showAds) {
                if (interstitialAdState == 0) {
                    if (app.adConfig.googleInterstitialEnabled && app.adConfig.interstitialAdsEnabled) {
                        if (app.adRequest == null) {
                            app.adRequest = new AdRequest.Builder().addTestDevice("6ADD852E6E8388BE517C69D6B81A9810").build();
                        }
                        if (app.googleInterstitialAd == null) {
                            app.googleInterstitialAd = new InterstitialAd(this);
                            app.googleInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
                        }
                        if (!app.googleInterstitialAd.isLoading()) {
                            if (!app.googleInterstitialAd.isLoaded()) {
                                app.googleInterstitialAd.loadAd(app.adRequest);
                            }
                        }
                        // The listener is set on every call, replacing the one set by an earlier
                        // call from this or another activity on the shared ad object.
                        app.googleInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                            }

                            @Override
                            public void onAdOpened() {
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                interstitialAdState = 1;
                                try {
                                    loadInterstitialAd();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdLeftApplication() {
                            }
                        });
                    } else if (!app.adConfig.googleInterstitialEnabled && app.adConfig.interstitialAdsEnabled) {
                        if (app.facebookInterstitialAd == null) {
                            app.facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FInterstitial));
                        }
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.e(tag, "Interstitial ad displayed.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Log.e(tag, "Interstitial ad dismissed.");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // A Facebook failure with state 0 calls this method again, which
                                // again takes this Facebook branch while Google interstitials are
                                // disabled.
                                interstitialAdState = 0;
                                Log.e(tag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                                try {
                                    loadInterstitialAd();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(tag, "Interstitial ad is loaded and ready to be displayed!");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d(tag, "Interstitial ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d(tag, "Interstitial ad impression logged!");
                            }
                        };
                        AdSettings.addTestDevice("15eca483-b0a9-4b38-bbb4-5a9a66090b73");
                        // An ad that has already loaded is kept for showInterstitialAd and not
                        // reloaded; the listener built above is then never attached.
                        if (app.facebookInterstitialAd.isAdLoaded()) {
                            return;
                        }
                        app.facebookInterstitialAd.loadAd(app.facebookInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                    }
                } else {
                    // State 1 ignores googleInterstitialEnabled and uses Facebook whenever
                    // interstitials are enabled. Its failure sets state 0, so the next call goes
                    // back to the choice made by the config.
                    if (app.adConfig.interstitialAdsEnabled) {
                        if (app.facebookInterstitialAd == null) {
                            app.facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.FInterstitial));
                        }
                        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                Log.e(tag, "Interstitial ad displayed.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                Log.e(tag, "Interstitial ad dismissed.");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                interstitialAdState = 0;
                                Log.e(tag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                                try {
                                    loadInterstitialAd();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(tag, "Interstitial ad is loaded and ready to be displayed!");
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.d(tag, "Interstitial ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                Log.d(tag, "Interstitial ad impression logged!");
                            }
                        };
                        if (app.facebookInterstitialAd.isAdLoaded()) {
                            return;
                        }
                        app.facebookInterstitialAd.loadAd(app.facebookInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
                    }
                }
            }
        }
    }

    /**
     * Shows the interstitial that matches the current state, and only if it has finished loading;
     * nothing is loaded here. With random interstitials enabled, no Google ad is created here, so
     * one shows only if an earlier loadInterstitialAd created it and it has loaded.
     */
    public void showInterstitialAd() {
        if (isNetworkAvailable()) {
            if (AdState.showAds) {
                if (interstitialAdState == 0) {
                    if (app.adConfig.googleInterstitialEnabled && app.adConfig.interstitialAdsEnabled) {
                        if (app.adRequest == null) {
                            app.adRequest = new AdRequest.Builder().addTestDevice("6ADD852E6E8388BE517C69D6B81A9810").build();
                        }

                        if (!app.adConfig.randomInterstitialEnabled) {
                            if (app.googleInterstitialAd == null) {
                                app.googleInterstitialAd = new InterstitialAd(this);
                                app.googleInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
                            }
                        }
                        if (app.googleInterstitialAd != null) {
                            if (app.googleInterstitialAd.isLoaded()) {
                                app.googleInterstitialAd.show();
                            }
                        }
                    } else if (!app.adConfig.googleInterstitialEnabled && app.adConfig.interstitialAdsEnabled) {
                        if (app.facebookInterstitialAd != null && app.facebookInterstitialAd.isAdLoaded()) {
                            app.facebookInterstitialAd.show();
                        }
                    }
                } else {
                    if (app.adConfig.interstitialAdsEnabled) {
                        if (app.facebookInterstitialAd != null && app.facebookInterstitialAd.isAdLoaded()) {
                            app.facebookInterstitialAd.show();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen is closed through super.onBackPressed and finish before the interstitial is
        // shown, and any ad error is only printed, so leaving never depends on the ad.
        super.onBackPressed();
        finish();
        try {
            showInterstitialAd();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The Facebook interstitial stored on the application object is destroyed together with
        // this activity, and the next open creates a new one.
        if (app.facebookInterstitialAd != null) {
            app.facebookInterstitialAd.destroy();
            app.facebookInterstitialAd = null;
        }
        if (googleBannerView != null) {
            googleBannerView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only from the second resume on, such as the return from the usage-access settings
        // opened in onCreate. The screen closes if access is still required.
        if (hasResumedBefore) {
            if (CameraBlockManager.getInstance().shouldRequestUsageAccess(this)) finish();
        }
        if (googleBannerView != null) {
            googleBannerView.resume();
        }
        hasResumedBefore = true;
    }
}
