/*
 * Starts the camera-use service once camera permission is granted, then closes. When the
 * permission is missing, onCreate asks for it, and onRequestPermissionsResult either launches the
 * service or simply finishes.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import allaren.ui.support.PermissionChecker;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

public class LnchUseCamServiceActivity extends Activity {
    public final void launchCameraService() {
        Intent serviceIntent = new Intent(this, UseCameraNowService.class);
        // The extra marks this start as not coming from an alarm.
        serviceIntent.putExtra("ThisIsAnAlarm", "NO");
        // The service is queued through its static enqueue helper, and this activity closes right
        // after.
        UseCameraNowService.enqueue(this, serviceIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_use_cam_service);
        Log.d("LaunchUseCamService", "onCreate()");
        if (PermissionChecker.checkOwnPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            // Request code 42 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 42);
        } else {
            launchCameraService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A different request code, an empty result (for example, a cancelled dialog) or a denial
        // all close the activity without starting the service.
        if (requestCode != 42 || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            launchCameraService();
        }
    }
}
