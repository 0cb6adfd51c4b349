/*
 * Handles work for camera-block requests, run one at a time through JobIntentService, on one of
 * two paths chosen by the intent. A work intent marked as an alarm re-applies the saved protection
 * state if the camera can be opened, or reschedules the reminder if it can't. Any other intent is
 * a user request: it either asks for the password, or lifts the device-policy camera block, saves
 * state "0" and later schedules a reminder that carries the earlier state. The request path
 * schedules the reminder at once after opening the camera app, or, for a whitelisted app, only
 * after the foreground monitor sees that app leave. The static arrays, lastState and the policy
 * handles are shared between calls, and applyState relies on devicePolicyManager and
 * adminComponent having been set earlier.
 */
package telnefen.privacyprotector.camblocker.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.ForegroundTaskMonitor;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.SetPasswordActivity;
import telnefen.privacyprotector.camblocker.activity.StartServiceActivity;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;
import telnefen.privacyprotector.camblocker.receiver.TakePicAlarmReciever;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class UseCameraNowService extends JobIntentService {

    public static final String TAG = UseCameraNowService.class.getSimpleName();

    public static DevicePolicyManager devicePolicyManager;
    public static ComponentName adminComponent;
    /**
     * Holds the lines read from encFile.txt; if that file is missing the array keeps its earlier
     * contents, which may still be all null.
     */
    public static String[] encState = new String[StateFileStore.encLines.length];
    /**
     * Holds the lines of StateFile.txt once read; index 0 and index 1 are both compared against
     * "0" and "1" throughout this class.
     */
    public static String[] appState = new String[16];
    public static ForegroundTaskMonitor mTaskDetection;

    public Camera camera;
    public CameraDevice cameraDevice;
    /**
     * Set by the request path and by scheduleAlarm, and read when an alarm intent carries no
     * "originalAppState1" extra; it lives only as long as the process.
     */
    public static String lastState; // for use when alarm goes off


    /**
     * JobIntentService needs the same job id every time work is enqueued for this class, so 1000
     * must not change between calls.
     */
    public static void enqueue(Context context, Intent workIntent) {
        JobIntentService.enqueueWork(context, UseCameraNowService.class, 1000, workIntent);
    }

    /**
     * Returns null when Camera.open throws, for example when another app holds the camera or
     * policy blocks it; any non-null camera returned here must be released by the caller.
     */
    public static Camera open() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return c;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleIntent " + intent);

        // Only the exact string "YES" selects the alarm path; any other value, or no extra, goes
        // to the request path.
        if (intent.getStringExtra("ThisIsAnAlarm") != null && intent.getStringExtra("ThisIsAnAlarm").equals("YES")) {

            Log.d(TAG, "this is an alarm");

            // A stored "cancel" ends the alarm path with no change; scheduleAlarm writes "active"
            // to this same key.
            String alarm = PreferenceManager.getDefaultSharedPreferences(this).getString("Alarm", "");

            // These statics must be set before applyState runs, because applyState uses them to
            // re-disable the camera.
            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);

            if(alarm.equals("cancel")) {
                Log.d(TAG, "cancel");
            }
            else {

                Log.d(TAG, "not cancel");

                appState = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");

                // Continues only while the camera is not blocked by policy, the saved mode is "0"
                // (what the request path writes when it unblocks) and index 0 is "1".
                if(!devicePolicyManager.getCameraDisabled(adminComponent) && appState[1].equals("0") && appState[0].equals("1")) {
                    Log.d(TAG, " this stuff is true");

                /* check if someone is using the camera, and if so reschedule the alarm instead of
                 * disabling the camera now */

                    camera = open();
                    // A camera that can't be opened counts as in use, so the reminder is pushed
                    // back by the same interval instead of re-blocking now.
                    if (camera == null) {
                        Log.d(TAG, "camera in use == null");

                        if (getFileStreamPath("encFile.txt").exists()) {
                            encState = StateFileStore.getInstance().readEncLines(this, "encFile.txt");
                        }

                        String originalAppState;
                        originalAppState = intent.getStringExtra("originalAppState1");
                        if (originalAppState == null) originalAppState = lastState;
                        scheduleAlarm(encState[2],originalAppState );

                    }
                    else {
                        // The test camera is released right away so it doesn't hold the device
                        // while the state is re-applied.
                        camera.release();

                        Log.d(TAG, "camera is not in use ?!");

                        String originalAppState;
                        originalAppState = intent.getStringExtra("originalAppState1");

                        // The state to restore is taken from the intent extra, then from
                        // lastState, then the default "1".
                        if(originalAppState != null) {
                            applyState(this, originalAppState);
                            broadcastState(intent.getStringExtra("originalAppState1"));

                        } else if (lastState != null) {
                            applyState(this, lastState);
                            broadcastState(lastState);
                        } else { // default for standard toggle widget
                            applyState(this, "1");
                            broadcastState("1");
                        }
                    }
                } else {
                    // Reached when the camera is already blocked or the saved state doesn't match
                    // what the request path leaves behind.
                    Log.e("::WidgetError", "#Real_ERROR!!!! appState[0]=" + appState[0] + " appState[1]=" + appState[1]);
                }
            }

        /* end result of this is that the original state is re-applied through applyState */
        } else {

            appState = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");
            // The current mode is captured here, before either request branch overwrites index 1
            // with "0".
            lastState = appState[1]; // fallback when the alarm carries no original state

            // Works only when index 6 isn't "0" or when the request names a whitelisted app.
            if (!appState[6].equals("0") || intent.hasExtra("whitelist_app_package")) {

                if (getFileStreamPath("encFile.txt").exists()) {
                    encState = StateFileStore.getInstance().readEncLines(this, "encFile.txt");
                }

                String password = new String();
                password = encState[0];

                //check if password is on
                if(password != null && !password.equals("NoPasswordForMeToday") ){
                    Intent i = new Intent(this, SetPasswordActivity.class);
                    i.putExtra("source", "widget");
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                else {

                    /* started for a whitelisted app */
                    if (intent.hasExtra("whitelist_app_package")) {

                        // For a whitelisted app the camera is unblocked and "0" is saved, but no
                        // alarm is set yet; watchForegroundApp schedules it once the watched app
                        // leaves the foreground.
                        if (appState[0].equals("1")) {
                            if (getFileStreamPath("encFile.txt").exists()) {
                                encState = StateFileStore.getInstance().readEncLines(this, "encFile.txt");
                            }

                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);

                            devicePolicyManager.setCameraDisabled(adminComponent, false);
                            ToggleWidgetService.updateWidgets(this, false);

                            String originalAppState;
                            originalAppState = appState[1];
                            appState[1] = "0";
                            StateFileStore.getInstance().writeStateLines(this, appState);

                            watchForegroundApp(encState[2], originalAppState);

                        }
                    }

                    /* otherwise process as usual */
                    else {

                        if (appState[0].equals("0")) { // protection off, so just go to camera
                            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            // CameraDisableService is stopped before the block is lifted; if it
                            // still reports itself active, this thread waits on its own monitor
                            // for up to about 50 ms in total.
                            if (CameraDisableService.serviceActive == 1) {

                                stopService(new Intent(UseCameraNowService.this, CameraDisableService.class));

                                if (CameraDisableService.serviceActive == 1) {
                                    //here do a delay to synchronize
                                    long endTime=System.currentTimeMillis()+50;
                                    while (System.currentTimeMillis()<endTime) {
                                        synchronized (UseCameraNowService.this) {
                                            try {
                                                // At least 1 ms: wait(0) would wait for a notify that never comes.
                                                wait(Math.max(1, endTime-System.currentTimeMillis()));
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }

                            // In timed mode blocking is stopped and the two schedule alarms are
                            // cancelled, using the ids kept at index 9 and index 10 of
                            // TimeFile.txt.
                            if(appState[1].equals("3")) { // timed mode
                                StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");
                                CameraBlockManager.getInstance().stopCameraBlocking(this);
                                CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[9]), 1, false);
                                CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);
                            }
                        }

                        if (appState[0].equals("0")) { // protection off, so just go to camera
                            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        } else {
                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);

                            devicePolicyManager.setCameraDisabled(adminComponent, false);
                            ToggleWidgetService.updateWidgets(this, false);

                            // Example: with index 1 at "3" and encState[2] at "5", the file now
                            // stores "0", the camera app opens, and an alarm is set five minutes
                            // on that carries "3".
                            String originalAppState;
                            originalAppState = appState[1];
                            if(originalAppState == null) originalAppState = "1";
                            appState[1] = "0";

                            StateFileStore.getInstance().writeStateLines(this, appState);

                            Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                            scheduleAlarm(encState[2], originalAppState);

                        }
                    }
                }
            }
        }

    }

    /* for the toggle widget's different states */
    public void applyState(Context context, String whatAppState) {

        // The new state is written to the file before it is acted on, so index 1 already holds it
        // when the code below runs.
        appState[1] = whatAppState;
        StateFileStore.getInstance().writeStateLines(context, appState);

        // State "1" clears the CameraDisableService flag and stops that service if it is running,
        // then blocks the camera through device policy and updates the widgets.
        if (whatAppState.equals("1")) {
            if (CameraDisableService.serviceActive == 1) {
                CameraDisableService.serviceActive = 0;

                Intent serviceIntent = new Intent(UseCameraNowService.this, CameraDisableService.class);
                serviceIntent.setAction("telnefen.privacyprotector.camblocker.services.CameraDisableService");
                context.stopService(serviceIntent);
            }
            devicePolicyManager.setCameraDisabled(adminComponent, true);
            ToggleWidgetService.updateWidgets(context, true);
        }

        // State "2" hands off to StartServiceActivity, passing whether the screen is off so that
        // the service is started in the right way.
        if (whatAppState.equals("2")) {
            Boolean screenOff = isScreenOff();
            String result = null;
            if (screenOff) {
                result = "off";
            } else {
                result = "on";
            }
            Intent i = new Intent(this, StartServiceActivity.class);
            i.putExtra("screen_state", result);
            i.putExtra("starterApp", "BOOT_RECEIVER");
            i.putExtra("service", "dis_cam");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

        // Entered for timed mode "3", or for any state when the stored mode is 0. Both end
        // by applying the time schedule.
        if (whatAppState.equals("3") || (PrefsManager.get(UseCameraNowService.this).getMode() == 0)) {
            // When the state isn't "3", this block was entered only because the mode is 0, so the
            // camera block is lifted and the disable service started before the schedule is
            // applied.
            if (!whatAppState.equals("3")) {

                if (PrefsManager.get(UseCameraNowService.this).getMode() != 0)
                    return;

                CameraBlockManager.getInstance().disableCameraBlock(this, false);
                CameraBlockManager.getInstance().startCameraDisableService(this, false);
            }
            CameraBlockManager.getInstance().applyTimeSchedule(this, 1);
        }


    }

    /**
     * Uses isInteractive from API 20 and isScreenOn below it; the two branches cover every SDK
     * level, so the initial true is always replaced.
     */
    public Boolean isScreenOff() {

        Boolean screenOff = true;
        PowerManager powerManager =(PowerManager) this.getSystemService(POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOff = !powerManager.isInteractive();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH){
            screenOff = !powerManager.isScreenOn();
        }

        return screenOff;
    }

    @SuppressLint("WrongConstant")
    public void scheduleAlarm(String reminderValue, String oldStateIn) {
        // Example: a reminder of "0" gives now + 2000 ms, and "5" gives now + 5 × 60000 = now +
        // 300000 ms; a value that isn't a number makes Long.parseLong throw.
        Long time = new GregorianCalendar().getTimeInMillis();

        if(reminderValue.equals("0")) { // pic in 2 seconds
            time += (1000 * 2);
        } else {
            time += 1000 * 60 * Long.parseLong(reminderValue);
        }

        //create an intent to TakePicAlarmReciever
        Intent takePicIntent = new Intent(UseCameraNowService.this, TakePicAlarmReciever.class);

        // pass along the original state to be re-applied after the reminder
        takePicIntent.putExtra("oldState", oldStateIn);
        // Kept as well so that an alarm intent with no state extra can still restore this state.
        lastState = oldStateIn;

        //in order to schedule the alarm manager, we need to make use of the AlarmManager class
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 1 with FLAG_UPDATE_CURRENT returns the same PendingIntent with its extras
        // replaced, so each new call replaces any pending reminder instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, takePicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent) ;

        // Marks a reminder as pending; the alarm path skips its work only when this key reads
        // "cancel".
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("Alarm","active");
        editor.apply();
    }

    /* broadcast state is what the widget gets back out to display properly */
    public final void broadcastState(String whatAppState) {
        // A local broadcast, so only receivers registered with LocalBroadcastManager in this
        // process see the new state.
        Intent intent = new Intent("widget-change-camera-state");
        intent.putExtra("message", whatAppState);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Frees any camera or camera device still held when the service is destroyed.
        super.onDestroy();
        // close camera
        if (camera != null) {
            camera.release();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (cameraDevice != null) cameraDevice.close();
        }
    }

    /* watches the foreground app and reschedules the alarm once the watched app is left */
    public final void watchForegroundApp(String reminderValue, String originalAppState) {
        // Any earlier monitor is stopped first so that only one watcher runs and schedules an
        // alarm.
        ForegroundTaskMonitor previous = mTaskDetection;
        if (previous != null) {
            previous.stop();
            mTaskDetection = null;
        }
        ForegroundTaskMonitor monitor = new ForegroundTaskMonitor();
        mTaskDetection = monitor;
        monitor.setTaskListener(new ForegroundTaskMonitor.TaskListener() {
            @Override
            public void onTasksChanged(ArrayList<String> tasksInfo) {
                // Nothing happens while the first entry is still the watched app's package.
                if (!PrefsManager.get(UseCameraNowService.this).getAppToWatch().equals(tasksInfo.get(0))) {

                    // returning from the camera app to the watched app: keep watching
                    if (tasksInfo.size() > 1 && PrefsManager.get(UseCameraNowService.this).getAppToWatch()
                            .equals(tasksInfo.get(1)) &&
                            "com.android.camera".equals(tasksInfo.get(0))) {
                        // The camera on top with the watched app below it counts as still in the
                        // watched app.
                        return;
                    }

                    // When the watched app is left, monitoring stops, the saved package is cleared
                    // and the reminder is scheduled with the values captured when watching began.
                    UseCameraNowService.this.stopMonitoring();
                    PrefsManager.get(UseCameraNowService.this).setAppToWatch("");
                    UseCameraNowService.this.scheduleAlarm(reminderValue, originalAppState);
                }

            }
        });
        // Sets the monitor to poll at an interval of 3000 before it starts.
        monitor.setPollInterval(3000);
        monitor.start(this);
    }

    /**
     * Expects mTaskDetection to be set, as it is once watchForegroundApp has run.
     */
    public void stopMonitoring() {
        mTaskDetection.stop();
    }
}
