/*
 * Restores the blocking mode after boot and reapplies the schedule when the clock changes.
 * onReceive matches the action: a time change reapplies the schedule for options 0 and 3, and any
 * of the three boot actions runs restoreStateOnBoot once per process. That method loads
 * StateFile.txt into the shared stateLines and branches on the option saved in PrefsManager.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.services.CameraDisableService;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Static, so it resets only when the process restarts; it keeps the restore from running again
     * when more than one boot action arrives.
     */
    public static boolean bootCompleted;

    public final void restoreStateOnBoot(Context context, Intent mIntent) {
        if (context.getFileStreamPath("StateFile.txt").exists()) {
            StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
            // A null first entry triggers exactly one more read, whose result is used as is.
            if (StateFileStore.stateLines[0] == null) {
                StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
            }
            Log.d("BOOT", "appState - " + StateFileStore.stateLines[1] + " selected option - " + PrefsManager.get(context).getSelectedOption());

            // Options 2 and 5 start the service, 0 and 3 reapply the schedule, 1 and 4 block only
            // when stateLines[1] is "1", and any other option does nothing.
            if (PrefsManager.get(context).getSelectedOption() == 2
                    || PrefsManager.get(context).getSelectedOption() == 5) {

                Intent serviceIntent = new Intent(context, CameraDisableService.class);
                serviceIntent.putExtra("screen_state", "on");
                serviceIntent.putExtra("starterApp", "BOOT_RECEIVER");
                CameraBlockManager.getInstance().startServiceCompat(context, serviceIntent);
            } else if (PrefsManager.get(context).getSelectedOption() == 0
                    || PrefsManager.get(context).getSelectedOption() == 3) {
                CameraBlockManager.getInstance().applyTimeSchedule(context, 3);
            } else if (PrefsManager.get(context).getSelectedOption() == 1
                    || PrefsManager.get(context).getSelectedOption() == 4) {
                if (StateFileStore.stateLines[1].equals("1")) {
                    CameraBlockManager.getInstance().enableCameraBlock(context, false, "1");
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent mIntent) {
        Log.d("TAG", "onBoot, intent - " + mIntent);
        try {

            // getAction() can return null; the resulting exception is caught below and only
            // logged.
            if (mIntent.getAction().equals(Intent.ACTION_TIME_CHANGED)) {
                if (PrefsManager.get(context).getSelectedOption() == 0
                        || PrefsManager.get(context).getSelectedOption() == 3) {
                    CameraBlockManager.getInstance().applyTimeSchedule(context, 3);
                }
            }

            if (mIntent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                    || mIntent.getAction().equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)
                    || mIntent.getAction().equals(Intent.ACTION_REBOOT)) {

                if (!bootCompleted) {
                    bootCompleted = true;
                    restoreStateOnBoot(context, mIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
