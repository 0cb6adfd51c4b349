/*
 * Opens a whitelisted app with camera blocking lifted; the target's package and name arrive as
 * intent extras. Once the camera permission is granted, checkStateAndLaunch removes the whitelist
 * entry and shortcut if the app can no longer be launched. Otherwise it updates a launch counter
 * and calls launchWhitelistedApp. That method stops blocking, then cancels alarms or stops the
 * blocking service depending on the mode, starts the app and enqueues UseCameraNowService for it.
 * The screen finishes after launching, after removal or when the permission is refused.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.WhitelistDatabase;
import allaren.ui.support.StateFileStore;
import allaren.ui.support.PermissionChecker;
import allaren.ui.support.PrefsManager;

import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

public class WhitelistAppCntrlActivity extends Activity {

    public String packageName, appName;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The starting intent must carry extras; without them getExtras returns null and the next
        // line throws.
        Bundle extras = getIntent().getExtras();
        packageName = extras.getString("package_name");
        appName = extras.getString("name");
        if (PermissionChecker.checkOwnPermission(WhitelistAppCntrlActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult under the same request code 42.
            ActivityCompat.requestPermissions(WhitelistAppCntrlActivity.this, new String[]{Manifest.permission.CAMERA}, 42);
        } else {
            checkStateAndLaunch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denied request, or a cancelled one with an empty result array, finishes the screen
        // without launching anything.
        if (requestCode == 42 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkStateAndLaunch();
        } else {
            finish();
        }
    }

    public final void checkStateAndLaunch() {
        PackageManager packageManager = getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        // A package with no launch intent is treated as gone: its shortcut and stored entry are
        // removed and nothing is started.
        if (launchIntent == null) {
            CameraBlockManager.getInstance().removeWhitelistShortcut(WhitelistAppCntrlActivity.this, packageName, appName);
            WhitelistDatabase.getInstance(this).deleteApp(packageName);
            finish();
            return;
        }
        // State lines are read from StateFile.txt only while slot 0 is still empty, so later
        // launches reuse the lines already loaded.
        if (StateFileStore.stateLines[0] == null) {
            StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");
        }
        if (StateFileStore.stateLines[6].equals("0") && PrefsManager.get(WhitelistAppCntrlActivity.this).getLaunchCount() != 1) {
            PrefsManager.get(WhitelistAppCntrlActivity.this).setLaunchCount(PrefsManager.get(WhitelistAppCntrlActivity.this).getLaunchCount() + 1);
        } else {
            PrefsManager.get(WhitelistAppCntrlActivity.this).setLaunchCount(0);
        }
        launchWhitelistedApp(packageName, appName);
    }

    public void launchWhitelistedApp(String packageName, String appName) {
        PrefsManager.get(this).setAppToWatch(packageName);
        PackageManager packageManager = getPackageManager();
        //Checking if application is installed in the device
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {

            CameraBlockManager.getInstance().stopCameraBlocking(WhitelistAppCntrlActivity.this);

            if (PrefsManager.get(WhitelistAppCntrlActivity.this).getMode() == 0 || StateFileStore.stateLines[1].equals("3")) {
                if (StateFileStore.timeLines[9] == null)
                    StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(WhitelistAppCntrlActivity.this, "TimeFile.txt");
                CameraBlockManager.getInstance().cancelAlarm(WhitelistAppCntrlActivity.this, Integer.parseInt(StateFileStore.timeLines[9]), 1, false);
                CameraBlockManager.getInstance().cancelAlarm(WhitelistAppCntrlActivity.this, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);
            } else if (PrefsManager.get(WhitelistAppCntrlActivity.this).getMode() == 2 || StateFileStore.stateLines[1].equals("2")) {
                CameraBlockManager.getInstance().stopCameraBlocking(WhitelistAppCntrlActivity.this);
                stopService(new Intent(WhitelistAppCntrlActivity.this, CameraDisableService.class));
            }
            startActivity(intent);
            // UseCameraNowService is enqueued after the app starts, with the package to follow and
            // "NO" under ThisIsAnAlarm.
            Intent serviceIntent = new Intent(this, UseCameraNowService.class);
            serviceIntent.putExtra("whitelist_app_package", packageName);
            serviceIntent.putExtra("ThisIsAnAlarm", "NO");
            UseCameraNowService.enqueue(this, serviceIntent);

        } else {
            // Reached when the package has no launch intent at this point; its shortcut and stored
            // entry are removed, as in checkStateAndLaunch.
            CameraBlockManager.getInstance().removeWhitelistShortcut(this, packageName, appName);
            WhitelistDatabase.getInstance(this).deleteApp(packageName);
        }
        finish();
    }
}
