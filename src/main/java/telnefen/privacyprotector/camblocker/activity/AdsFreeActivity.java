/*
 * Lets the user earn an ad-free period by watching two rewarded video ads, and shows when that
 * period ends. The number of rewards is kept in the shared static AdState.watchCount. After the
 * second reward, the reward time, a "watch" flag and a cleared first-time flag are written to
 * SharedPreferences, and AdState.showAds is turned off. onCreate reads those preferences back, and
 * updateButtonState works out the end date and the button state from them. A click shows a
 * non-cancelable progress dialog from AdLoadingTask while requestRewardedAd loads an ad, and
 * showRewardedAd plays it once it is loaded.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import allaren.ui.support.AdState;
import allaren.ui.support.BaseActivity;

import telnefen.privacyprotector.camblocker.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AdsFreeActivity extends BaseActivity {

    /**
     * Mirrors the "watch" preference and becomes true after the second reward.
     */
    public boolean watchedVideo;
    /**
     * Formatted end of the ad-free period, set only in the stored-reward branch of
     * updateButtonState; it stays null until that branch runs.
     */
    public String adsFreeUntil;
    public TextView statusText;
    public Button watchButton;
    public RewardedAd rewardedAd;
    public ProgressDialog progressDialog;
    public SharedPreferences prefs;
    /**
     * Mirrors the FIRST_TIME preference, which is read as true when it was never stored.
     */
    public boolean firstTime = false;
    public String firstTimeKey = "FIRST_TIME";
    /**
     * Time of the second reward in epoch milliseconds, or 0 when none is stored, which skips the
     * date check in updateButtonState.
     */
    public long lastWatchTime = 0;
    public String buttonClickedKey = "BUTTON_CLICKED";
    public String prefsName = "PRIVACYCAM_PREF";
    /**
     * Day-month-year with a 24-hour clock, used only to format adsFreeUntil.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adsfree);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.txt_whitelist);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        this.statusText = (TextView) findViewById(R.id.tvtext);
        this.watchButton = (Button) findViewById(R.id.btnadclick);
        this.prefs = getSharedPreferences(this.prefsName, MODE_PRIVATE);
        // The ad unit id comes from a string resource; each RewardedAd object is shown at most
        // once, and showRewardedAd replaces it after showing.
        this.rewardedAd = new RewardedAd(this, getString(R.string.reward));
        this.lastWatchTime = this.prefs.getLong(this.buttonClickedKey, 0);
        this.watchedVideo = this.prefs.getBoolean("watch", false);
        this.firstTime = this.prefs.getBoolean(this.firstTimeKey, true);
        // Runs before the label logic below, so those branches can override the text and enabled
        // state it sets.
        updateButtonState();
        // Before the stored watch flag is set, the label follows the in-memory count: 0 gives the
        // first prompt, 1 the second, and 2 disables the button.
        if (!this.watchedVideo) {
            if (AdState.watchCount == 0) {
                this.watchButton.setText("Watch Video");
            } else if (AdState.watchCount == 1) {
                this.watchButton.setText("Watch 2nd Video");
            } else if (AdState.watchCount == 2) {
                this.watchButton.setText("Watch Video");
                this.watchButton.setEnabled(false);
                this.watchButton.setBackgroundColor(Color.GRAY);
                this.statusText.setText("You Earn ADS Free Version till " + this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
            }
        } else if (!AdState.showAds) {
            this.watchButton.setEnabled(false);
            this.watchButton.setBackgroundColor(Color.GRAY);
            this.statusText.setText("You Earn ADS Free Version till " + this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
        }
        this.watchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicks do nothing once two rewards are counted.
                if (AdState.watchCount != 2) {
                    // The progress dialog runs on its own fixed timer, about ten seconds, and is
                    // not tied to when the ad finishes loading.
                    new AdLoadingTask().execute(new String[]{""});
                    AdsFreeActivity.this.requestRewardedAd();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public final void updateButtonState() {
        // On a first visit, the button is enabled with the two-video prompt.
        if (this.firstTime) {
            this.watchButton.setEnabled(true);
            this.statusText.setText("Watch 2 Video and Get Completely ADS Free Version for 5 Day, Click on below Button");
        } else if (!this.watchedVideo) {
            this.watchButton.setEnabled(false);
            this.watchButton.setBackgroundColor(Color.GRAY);
            this.statusText.setText("You Earn ADS Free Version till " + this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
        } else if (this.lastWatchTime > 0) {
            // Setting MINUTE, HOUR, SECOND and MILLISECOND to 1 keeps the date and the AM/PM half
            // and drops the exact time, so only the day and the half-day are compared.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 1);
            calendar.set(Calendar.HOUR, 1);
            calendar.set(Calendar.SECOND, 1);
            calendar.set(Calendar.MILLISECOND, 1);
            // The stored reward time is trimmed the same way, so both calendars hold only a date
            // and a half-day.
            Calendar endDate = Calendar.getInstance();
            endDate.setTimeInMillis(this.lastWatchTime);
            endDate.set(Calendar.MINUTE, 1);
            endDate.set(Calendar.HOUR, 1);
            endDate.set(Calendar.SECOND, 1);
            endDate.set(Calendar.MILLISECOND, 1);
            // The end is four days after the reward. Example: a reward
            // in the afternoon of day 10 gives an end of 1:01:01.001 PM on day 14.
            endDate.add(Calendar.DAY_OF_YEAR, 4);
            // The end date is formatted before any comparison, so the text in every branch below
            // can show it.
            this.adsFreeUntil = this.dateFormat.format(endDate.getTime());
            // Example: reward on day 10 in the afternoon, so the end is day 14 PM. Day 15 is after
            // the end, and the button is enabled again if fewer than two rewards are counted. Day
            // 14 PM is equal to the end. Day 14 AM or earlier is before the end.
            if (calendar.compareTo(endDate) > 0) {
                if (AdState.watchCount < 2) {
                    this.watchButton.setEnabled(true);
                    this.statusText.setText("Watch 2 Video and Get Completely ADS Free Version for 5 Day, Click on below Button");
                }
            } else if (calendar.getTime().equals(endDate.getTime())) {
                if (AdState.watchCount == 2) {
                    this.watchButton.setEnabled(false);
                    this.watchButton.setBackgroundColor(Color.GRAY);
                    this.statusText.setText("You Earn ADS Free Version till " + this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
                }
            } else if (calendar.getTime().before(endDate.getTime()) && AdState.watchCount < 2) {
                this.watchButton.setEnabled(false);
                this.watchButton.setBackgroundColor(Color.GRAY);
                this.statusText.setText("You Earn ADS Free Version till " + this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void requestRewardedAd() {
        // Sets the global MobileAds configuration with these device ids before each load, so it
        // covers every later ad request.
        List<String> testDeviceIds = Arrays.asList(new String[]{"YOUR_TEST_DEVICE_ID"});
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            public void onRewardedAdLoaded() {
                // The ad is shown as soon as it loads. A failed load has no handler, so no further
                // step follows it.
                AdsFreeActivity.this.watchButton.setEnabled(true);
                AdsFreeActivity.this.showRewardedAd();
            }

            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        this.rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    public final void showRewardedAd() {
        // Showing needs a finished load; otherwise the user only sees a toast asking them to
        // retry.
        if (this.rewardedAd.isLoaded()) {
            this.rewardedAd.show(this, new RewardedAdCallback() {
                public void onRewardedAdOpened() {
                }

                public void onRewardedAdClosed() {
                }

                public void onUserEarnedReward(RewardItem reward) {
                    // The shared count goes up on each reward. Count 1 relabels the button; count
                    // 2 stores the reward and ends the offer.
                    AdState.watchCount++;
                    int count = AdState.watchCount;
                    if (count != 1) {
                        if (count == 2) {
                            SharedPreferences.Editor e = AdsFreeActivity.this.prefs.edit();
                            Calendar calendar = Calendar.getInstance();
                            long clickTime = calendar.getTimeInMillis();
                            e.putLong(AdsFreeActivity.this.buttonClickedKey, clickTime);
                            e.putBoolean("watch", true);
                            e.putBoolean("checked", false);
                            e.putBoolean(AdsFreeActivity.this.firstTimeKey, false);
                            // commit writes to disk before returning, so the stored values exist
                            // before the in-memory state changes below.
                            e.commit();
                            // The stored reward gives the end date that the text below shows.
                            AdsFreeActivity.this.lastWatchTime = clickTime;
                            AdsFreeActivity.this.watchedVideo = true;
                            AdsFreeActivity.this.firstTime = false;
                            // Recomputes adsFreeUntil from the new time. Example: a reward on day
                            // 10 gives an end on day 14; now is before that, but with the count at
                            // 2 no branch changes the widgets, so only the date string is
                            // refreshed.
                            AdsFreeActivity.this.updateButtonState();
                            // Turns ads off through the shared AdState flag.
                            AdState.showAds = false;
                            AdsFreeActivity.this.watchButton.setEnabled(false);
                            AdsFreeActivity.this.watchButton.setText("Watch Video");
                            AdsFreeActivity.this.watchButton.setBackgroundColor(Color.GRAY);
                            AdsFreeActivity.this.statusText.setText("You Earn ADS Free Version till " + AdsFreeActivity.this.adsFreeUntil + " \nEnjoy!, You already Watched Video.");
                        }
                    } else if (AdState.watchCount == 1) {
                        AdsFreeActivity.this.watchButton.setText("Watch 2nd Video");
                    }
                }

                public void onRewardedAdFailedToShow(AdError adError) {
                }
            });
            // A rewarded ad can be shown only once, so the next load takes a new one.
            this.rewardedAd = new RewardedAd(this, getString(R.string.reward));
        } else {
            // Reached when showRewardedAd runs before the current ad has loaded.
            Toast.makeText(this, "Please wait Video is loading try after some Seconds..!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still open from AdLoadingTask is dismissed here, so it is not left attached to
        // a destroyed activity window.
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Blocks the screen with a progress dialog for a fixed wait and then removes it; the String it
     * returns is only a completion marker.
     */
    public class AdLoadingTask extends AsyncTask<String, Integer, String> {
        public AdLoadingTask() {
        }

        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the dialog can be created and shown here.
            AdsFreeActivity.this.progressDialog = new ProgressDialog(AdsFreeActivity.this);
            AdsFreeActivity.this.progressDialog.setMessage("Please Wait..! Ads loading");
            AdsFreeActivity.this.progressDialog.setCancelable(false);
            AdsFreeActivity.this.progressDialog.show();
        }

        public String doInBackground(String... params) {
            int i = 0;
            // Steps i from 0 through 100 inclusive: 101 sleeps of 100 ms, about 10.1 seconds in
            // all.
            while (i <= 100) {
                try {
                    Thread.sleep(100);
                    publishProgress(new Integer[]{i});
                    i++;
                } catch (Exception e) {
                    Log.i("makemachine", e.getMessage());
                }
            }
            return "Executed";
        }

        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the reference cleared, so onDestroy does not dismiss it
            // a second time.
            if (AdsFreeActivity.this.progressDialog != null) {
                AdsFreeActivity.this.progressDialog.dismiss();
                AdsFreeActivity.this.progressDialog = null;
            }
        }
    }
}
