/*
 * Restores blocking after an app update from the second line of StateFile.txt, which it also loads
 * into the shared StateFileStore.stateLines. "2" saves option 2 and opens StartServiceActivity in
 * a new task, "3" reapplies the time schedule, "1" turns blocking on, and any other value does
 * nothing. When the file is missing nothing happens.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.StartServiceActivity;

public class AppUpdateReceiver extends BroadcastReceiver {
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context.getFileStreamPath("StateFile.txt").exists()) {
                StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
                if (StateFileStore.stateLines[1].equals("2")) {
                    PrefsManager.get(context).setSelectedOption(2);
                    Intent activityIntent = new Intent(context, StartServiceActivity.class);
                    activityIntent.putExtra("screen_state", "on");
                    activityIntent.putExtra("starterApp", "BOOT_RECEIVER");
                    activityIntent.putExtra("service", "dis_cam");
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(activityIntent);
                } else if (StateFileStore.stateLines[1].equals("3")) {
                    // Mode 1 is passed here, whereas BootReceiver passes 3 to the same call.
                    CameraBlockManager.getInstance().applyTimeSchedule(context, 1);
                    return;
                } else if (StateFileStore.stateLines[1].equals("1")) {
                    CameraBlockManager.getInstance().enableCameraBlock(context, false, "1");
                    return;
                } else {
                    return;
                }
            }
        } catch (NullPointerException e) {
            // A null second entry makes the equals calls throw; that case ends here with only a
            // logged stack trace.
            e.printStackTrace();
        }
    }
}
