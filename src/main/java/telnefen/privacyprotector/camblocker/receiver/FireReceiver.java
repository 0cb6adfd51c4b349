/*
 * Turns blocking on or off on request from an outside broadcast, but only when a time slot is
 * enabled. The boolean extra picks the direction, and a refused change ends the call with nothing
 * else done. After a change it stops blocking through CameraBlockManager, cancels both schedule
 * alarms and saves option 1.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

public final class FireReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean active = intent.getBooleanExtra("telnefen.privacyprotector.camblocker.extra.CAMERA_DISABLE", false);
        // The shared state and time arrays are loaded only when the entries this method relies on
        // are still null; otherwise the cached values are used.
        if (StateFileStore.stateLines[6] == null) {
            StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
        }

        if (StateFileStore.timeLines[9] == null) {
            StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
        }

        boolean timeSlotEnabled = false;

        if (CameraBlockManager.getInstance().hasTimeSlotEnabled(context)) {
            timeSlotEnabled = true;
        }

        if (timeSlotEnabled) {
            if (active) {
                if (!CameraBlockManager.getInstance().enableCameraBlock(context, true, "1")) {
                    return;
                }
                CameraBlockManager.getInstance().stopCameraBlocking( context );

                // Alarm ids come from timeLines[9] and [10], with types 1 and 2; Integer.parseInt
                // throws if either is not a number, e.g. null.
                CameraBlockManager.getInstance().cancelAlarm( context, Integer.parseInt(StateFileStore.timeLines[9]), 1, false);
                CameraBlockManager.getInstance().cancelAlarm( context, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);
            } else {

                if (!CameraBlockManager.getInstance().disableCameraBlock(context, true)) {
                    return;
                }

                CameraBlockManager.getInstance().stopCameraBlocking( context );

                CameraBlockManager.getInstance().cancelAlarm( context,Integer.parseInt(StateFileStore.timeLines[9]), 1, false);
                CameraBlockManager.getInstance().cancelAlarm( context, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);
            }
            PrefsManager.get(context).setSelectedOption(1);
        }
    }
}
