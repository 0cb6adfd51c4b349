/*
 * Sets up process-wide state when the app starts. onCreate runs the support initializer, then,
 * only in the "old" launch mode, reads StateFile.txt and, when its second line is "2", saves
 * option 2, opens StartServiceActivity and stores the version code. It then opens the database,
 * loads the whitelist store, writes default service state on first run, registers two receivers
 * and publishes the launcher shortcut, whose icon comes from the shared static
 * StateFileStore.stateLines rather than the local copy onCreate reads.
 */
package telnefen.privacyprotector.camblocker.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import allaren.ui.support.AdModel;
import allaren.ui.support.AppDatabase;
import allaren.ui.support.AppInitializer;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;
import allaren.ui.support.WhitelistDatabase;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.activity.StartServiceActivity;
import telnefen.privacyprotector.camblocker.activity.TransparentWidtActivity;
import telnefen.privacyprotector.camblocker.receiver.AirplaneModeReceiver;
import telnefen.privacyprotector.camblocker.receiver.LocationProviderReceiver;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;

import java.util.Collections;

public class SimpleCameraDisableApp extends Application {

    /**
     * Assigned in onCreate, so this field and getDatabase return null until onCreate has run.
     */
    public AppDatabase database;
    public InterstitialAd googleInterstitialAd = null;
    public AdModel adConfig = new AdModel();
    public com.facebook.ads.InterstitialAd facebookInterstitialAd = null;
    public AdRequest adRequest = null;

    /**
     * Publishes one dynamic shortcut that opens TransparentWidtActivity in a new task; its icon is
     * on_icon when stateLines[1] is "0" and off_icon otherwise, including when that entry is null.
     */
    @SuppressLint("WrongConstant")
    public final void createTransparentIntent() {

        // Dynamic shortcuts need API 25, so on older releases this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            Intent intent = new Intent(SimpleCameraDisableApp.this, TransparentWidtActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Registered under the id that ToggleWidgetService.updateShortcutWidget updates.
            shortcutManager.setDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(this, "toggle")
                    .setShortLabel(getString(R.string.toggle_shortcut_label))
                    .setIcon(Icon.createWithResource(this, "0".equals(StateFileStore.stateLines[1]) ? R.drawable.on_icon : R.drawable.off_icon))
                    .setIntent(intent).build()));
        }
    }

    public AppDatabase getDatabase() {
        return database;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
        if (PrefsManager.get(this).getLaunchMode().equals("old")) {

            if (getFileStreamPath("StateFile.txt").exists()) {
                String state[] = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");
                // A missing second entry is treated as a damaged file: the file is recreated and
                // read again.
                if (state[1] == null) {
                    StateFileStore.getInstance().createStateFile(this);
                    state = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");
                }
                String appState = state[1];
                if (appState.equals("2")) {
                    PrefsManager.get(this).setSelectedOption(2);
                    // AppUpdateReceiver sends StartServiceActivity the same extras.
                    Intent activityIntent = new Intent(SimpleCameraDisableApp.this, StartServiceActivity.class);
                    activityIntent.setPackage(getPackageName());

                    activityIntent.putExtra("screen_state", "on");
                    activityIntent.putExtra("starterApp", "BOOT_RECEIVER");
                    activityIntent.putExtra("service", "dis_cam");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(activityIntent);
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                                0);
                        // Stores the version code as text, e.g. 42 becomes "42"; if the package
                        // lookup throws, "new" is stored instead.
                        PrefsManager.get(this).setLastVersion("" + packageInfo.versionCode);
                    } catch (Exception e) {
                        PrefsManager.get(this).setLastVersion("new");
                    }
                }
            }
        }

        database = AppDatabase.open( getApplicationContext(), "simple_cam_disable_db.db");
        database.createTables();

        // Called only to create the whitelist singleton at startup; the returned instance is not
        // kept.
        WhitelistDatabase.getInstance( this );

        // Defaults are written only when the file is absent, so an existing service state survives
        // restarts.
        if (!getFileStreamPath("ServiceStateFile.txt").exists()) {
            CameraDisableService.writeDefaultState(this);
        }

        // Registered in code against the application, so these receivers stay registered for the
        // life of the process.
        registerReceiver(new AirplaneModeReceiver(), new IntentFilter("android.intent.action.AIRPLANE_MODE"));
        registerReceiver(new LocationProviderReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        createTransparentIntent();

    }
}
