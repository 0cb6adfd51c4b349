/*
 * Gives the widget a quick way to start ToggleWidgetService: it starts the service and then
 * finishes straight away, logging before and after the start.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

/**
 * Transparent activity used by the widget; it starts the ToggleWidgetService
 * and finishes right away
 */
public class TransparentWidtActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_use_cam_service);
        Log.d("TransparentWidget", "onCreate()");

        Intent startToggleIntent = new Intent(this,
                ToggleWidgetService.class);

        startService(startToggleIntent);
        Log.d("TransparentWidget", "after service started");

        // Finishing in onCreate means the activity closes right after the service is started and
        // never stays on screen.
        finish();
    }

}
