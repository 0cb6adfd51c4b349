/*
 * Receiver that turns any received intent into a CameraDisableService start with screen_state on
 * and starterApp PROVIDER_CHANGED, sent through CameraBlockManager.startServiceCompat.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import allaren.ui.support.CameraBlockManager;

import telnefen.privacyprotector.camblocker.services.CameraDisableService;

/**
 * Forwards every location provider change to CameraDisableService, which re-checks the network
 * provider while the service mode is on.
 */
public class LocationProviderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent's action and extras are neither checked nor copied; the service
        // learns the cause only from starterApp.
        Intent serviceIntent = new Intent(context, CameraDisableService.class);
        serviceIntent.putExtra("screen_state", "on");
        serviceIntent.putExtra("starterApp", "PROVIDER_CHANGED");
        CameraBlockManager.getInstance().startServiceCompat(context, serviceIntent);
    }
}
