/*
 * Handles the two alarms of the time schedule, chosen by the "type" extra. Type 1 turns blocking
 * on and schedules the next alarm from TimeFile.txt; type 2 turns it off and saves the alarm
 * result. When the change succeeds, the disable service is restarted and a local
 * "camera_state_change" broadcast reaches listeners in this process. Any other type, including a
 * missing key read as 0, does nothing.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.StateFileStore;

public class TimeAlarmReceiver extends BroadcastReceiver {

    /**
     * Inverts its flag: disable true passes false to startCameraDisableService and disable false
     * passes true, so after type 1 enables blocking that call receives true.
     */
    public final void updateCameraState(Context context, boolean disable) {
        if( disable ) {
            CameraBlockManager.getInstance().startCameraDisableService( context, false );
        }
        else {
            CameraBlockManager.getInstance().startCameraDisableService( context, true );
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Load the state file if it has not been read yet
        if (StateFileStore.stateLines[6] == null) {
            StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context, "StateFile.txt");
        }

        int alarmType  = intent.getExtras().getInt("type");

        if(alarmType == 1 ) {

            CameraBlockManager.getInstance().initPolicyManager( context );

            if (CameraBlockManager.getInstance().enableCameraBlock(context, false, "3")) {
                updateCameraState(context, false );
                LocalBroadcastManager.getInstance( context ).sendBroadcast( new Intent("camera_state_change") );
            }

            // The time file is reread before scheduling so changes made since the last load are
            // used.
            StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
            CameraBlockManager.getInstance().scheduleFromTimeFile( context, 2 );
        }

        else if(alarmType == 2 ) {

            CameraBlockManager.getInstance().initPolicyManager( context );

            if( CameraBlockManager.getInstance().disableCameraBlock(context, false )) {

               updateCameraState(context, true );
               LocalBroadcastManager.getInstance( context ).sendBroadcast( new Intent("camera_state_change") );
            }

            StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
            CameraBlockManager.getInstance().saveAlarmResult( context, 2 );
        }
    }
}
