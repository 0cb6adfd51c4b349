/*
 * Keeps app state in step with the device-admin grant. Enabling writes "1" and "0" to the first
 * two lines of StateFile.txt; disabling writes "0" to both, stops CameraDisableService if it is
 * marked active, turns the widgets off and, when blocking was paused, clears the pause and opens
 * this package's system details page. Each handler runs inside a try, so a failure ends it with a
 * logged trace and leaves later steps undone.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.StateFileStore;
import allaren.ui.support.ToastUtil;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

public class CameraDeviceAdminReceiver extends DeviceAdminReceiver {

    /**
     * Sized from the shared stateLines at construction; each handler replaces it with the array it
     * reads.
     */
    public String[] state = new String[StateFileStore.stateLines.length];

    @Override
    public void onDisabled(Context context, Intent intent) {
        super.onDisabled(context, intent);
        try {
            ToastUtil.showToast(context, context.getResources().getString(R.string.device_admin_disabled));
            if (CameraDisableService.serviceActive == 1) {
                // The flag is cleared before stopService so a later check of serviceActive sees
                // the service as stopped.
                CameraDisableService.serviceActive = 0;
                Intent serviceIntent = new Intent(context, CameraDisableService.class);
                serviceIntent.setPackage(context.getPackageName());
                context.stopService(serviceIntent);
            }
            state = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
            state[0] = "0";
            state[1] = "0";
            StateFileStore.getInstance().writeStateLines(context, state);
            ToggleWidgetService.updateWidgets( context, false );
            if (CameraBlockManager.getInstance().isPaused()) {
                CameraBlockManager.getInstance().setPaused(false);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("Alarm", "cancel");
                editor.apply();
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package name is fixed in code rather than taken from the context.
                settingsIntent.setData(Uri.fromParts("package", "telnefen.privacyprotector.camblocker", null));
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settingsIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        super.onEnabled(context, intent);
        try {
            ToastUtil.showToast(context, context.getResources().getString(R.string.device_admin_enabled));
            // The current lines are read first so only the first two change and the rest are
            // written back as read.
            state = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
            state[0] = "1";
            state[1] = "0";
            StateFileStore.getInstance().writeStateLines(context, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
