/*
 * Relays airplane-mode changes to CameraDisableService: the broadcast's "state" flag, false when
 * absent, becomes the "air" extra, and "air_ch" is sent as the starter.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import allaren.ui.support.CameraBlockManager;

import telnefen.privacyprotector.camblocker.services.CameraDisableService;

public class AirplaneModeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isAirEnabled = intent.getBooleanExtra("state", false);
        Intent serviceIntent = new Intent(context, CameraDisableService.class);
        serviceIntent.putExtra("screen_state", "on");
        serviceIntent.putExtra("starterApp", "air_ch");
        serviceIntent.putExtra("air", isAirEnabled);
        CameraBlockManager.getInstance().startServiceCompat(context, serviceIntent);
    }
}
