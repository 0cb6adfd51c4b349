/*
 * Forwards a launch Intent to one of two services, then closes at once without showing any layout.
 * The "service" extra picks the target: "dis_cam" or a missing extra starts CameraDisableService,
 * and "use_cam" enqueues work on UseCameraNowService.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.content.Intent;
import android.os.Bundle;

import allaren.ui.support.BaseActivity;

import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

/**
 * Activity helper class that starts the CameraDisableService or the
 * UseCameraNowService, depending on the "service" extra, and then finishes
 */
public class StartServiceActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent callingIntent = getIntent();
        // If the extra is missing, the disable service starts. Any other unknown value starts
        // nothing, but the activity still finishes.
        String serviceType = callingIntent.getStringExtra("service");
        if (serviceType != null) {
            switch (serviceType) {
                case "dis_cam":
                    startCameraDisableService(callingIntent);
                    break;
                case "use_cam":
                    startUseCameraService(callingIntent);
                    break;
            }
        } else {
            startCameraDisableService(callingIntent);
        }

        finish();
    }

    public final void startCameraDisableService(Intent callingIntent) {
        Intent startDisIntent = new Intent(StartServiceActivity.this, CameraDisableService.class);

        // Both strings are copied as they are, so they arrive as null when the caller did not set
        // them.
        startDisIntent.putExtra("screen_state", callingIntent.getStringExtra("screen_state"));
        startDisIntent.putExtra("starterApp", callingIntent.getStringExtra("starterApp"));
        // "air" is copied only when present, so the service can tell a missing value apart from
        // false.
        if (callingIntent.hasExtra("air")) {
            startDisIntent.putExtra("air", callingIntent.getBooleanExtra("air", false));
        }

        startService(startDisIntent);
    }

    public final void startUseCameraService(Intent callingIntent) {

        Intent useCamIntent = new Intent(StartServiceActivity.this, UseCameraNowService.class);
        // Marks the request as an alarm, and the caller's "oldState" is passed on as
        // "originalAppState1".
        useCamIntent.putExtra("ThisIsAnAlarm", "YES");

        useCamIntent.putExtra("originalAppState1", callingIntent.getStringExtra("oldState"));
        UseCameraNowService.enqueue(this, useCamIntent);
    }
}
