/*
 * Toggles the camera ban when the widget or shortcut fires, on the worker thread IntentService
 * gives onHandleIntent. It loads StateFile.txt, TimeFile.txt and, if present, encFile.txt. It then
 * opens the password screen while a password line is set and the intent lacks password_ok, or the
 * activation screen while the first state line is "0". Otherwise it blocks or unblocks according
 * to the second state line and CameraDisableService.disableState. Each outcome writes the new
 * second line back and refreshes the shortcut icon through updateWidgets, which
 * CameraDisableService also calls after each policy change.
 */
package telnefen.privacyprotector.camblocker.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.activity.SetPasswordActivity;
import telnefen.privacyprotector.camblocker.activity.ToggleWidActivationActivity;
import telnefen.privacyprotector.camblocker.activity.TransparentWidtActivity;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;

import java.util.Collections;

public class ToggleWidgetService extends IntentService {

           public DevicePolicyManager devicePolicyManager;
            public ComponentName      adminComponent;

            /**
             * Replaced by the lines of StateFile.txt on each intent. Index 0 equal to "0" routes
             * to ToggleWidActivationActivity. Index 1 holds the block state this service writes,
             * "1" after blocking and "0" after unblocking.
             */
            public static String[] stateValues = new String[16];
            /**
             * Sized like StateFileStore.encLines and all null until encFile.txt exists, which
             * counts as no password. Being static, it keeps the last lines read if that file later
             * disappears.
             */
            public static String[]  passwordValues = new String[StateFileStore.encLines.length];
            public ToggleWidgetService() {
                super("ToggleWidget");
            }

            /**
             * CameraDisableService calls this right after each setCameraDisabled, and this class
             * does the same, so the shortcut icon follows the policy.
             */
            public static void updateWidgets(Context context, boolean cameraDisabled)
            {
                refreshWidget(context, cameraDisabled);
                updateShortcutWidget(context, cameraDisabled);
            }

            public static void refreshWidget(Context context, boolean cameraDisabled)    {

            }

            public static void updateShortcutWidget(Context context, boolean cameraDisabled) {
                Log.d("ToggleWidgetService", "updateShortWidget");
                // ShortcutManager exists from API 25 (N_MR1); on older releases nothing is
                // updated.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

                    ShortcutManager    shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

                    // The shortcut always launches TransparentWidtActivity and only its icon
                    // changes, off_icon while disabled and on_icon otherwise, as in the service
                    // notification. updateShortcuts changes only shortcuts already published under
                    // the same id.
                    Intent transparentWidget = new Intent(context, TransparentWidtActivity.class);
                    transparentWidget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    transparentWidget.setAction(Intent.ACTION_VIEW);

                    // The toggle shortcut that SimpleCameraDisableApp registers shows the new state.
                    shortcutManager.updateShortcuts(Collections.singletonList(new ShortcutInfo.Builder(context, "toggle")
                            .setShortLabel(context.getString(R.string.toggle_shortcut_label))
                            .setIcon(Icon.createWithResource(context, cameraDisabled ? R.drawable.off_icon : R.drawable.on_icon))
                            .setIntent(transparentWidget).build()));
                }
            }
            @Override
            @SuppressLint("WrongConstant")
            public void onHandleIntent(Intent workIntent) {
                Log.d("ToggleWidgetService", "onHandleIntent - " + workIntent);

                try
                 {
                    // These reads come before any branch. The state array must hold at least two
                    // lines and the time array at least eleven, or the resulting exception ends
                    // the run in the catch below.
                    stateValues = StateFileStore.getInstance().readStateLines(this, "StateFile.txt");
                    StateFileStore.timeLines  = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");

                    if (this.getFileStreamPath("encFile.txt").exists())   {
                         passwordValues = StateFileStore.getInstance().readEncLines(this, "encFile.txt");
                    }

                    // When a password line is set, the password screen opens and nothing is
                    // toggled, unless that screen sent "password_ok" after a right entry.
                    // CLEAR_TASK takes effect only together with NEW_TASK, and a service can start
                    // an activity only with NEW_TASK.
                    if (!workIntent.getBooleanExtra("password_ok", false) && passwordValues[0] != null && !passwordValues[0].equals("NoPasswordForMeToday"))   {
                        Intent  passwordIntent = new Intent(this, SetPasswordActivity.class);
                        passwordIntent.putExtra("source", "widget");
                        passwordIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        passwordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(passwordIntent);
                    }   else   {

                        Bundle extras = null;
                        if (workIntent.getExtras() != null && workIntent.getExtras().containsKey("from")) {
                            extras = workIntent.getExtras();
                            String from = extras.getString("from");
                        }

                        // Routing example: first line "0" opens the activation screen. Second line
                        // "0", or "2" while disableState is 1, blocks. Anything else, such as "1",
                        // or "2" with disableState 2, unblocks.
                        if (stateValues[0].equals("0")) {
                            Intent windowIntent = new Intent(this, ToggleWidActivationActivity.class);

                            windowIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            windowIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(windowIntent);

                        }   else if (stateValues[1].equals("0") || (stateValues[1].equals("2") && CameraDisableService.disableState == 1))  {

                            // serviceActive is cleared before stopService so the service's
                            // onDestroy skips its own password check; the camera is disabled below
                            // in any case.
                            if (CameraDisableService.serviceActive == 1) {

                                CameraDisableService.serviceActive = 0;

                                Intent serviceIntent = new Intent(this, CameraDisableService.class);
                                serviceIntent.setAction("telnefen.privacyprotector.camblocker.services.CameraDisableService");
                                stopService(serviceIntent);
                            }


                            // The two alarm ids are indexes 9 and 10 of TimeFile.txt as decimal
                            // strings. A non-numeric entry throws and leaves the rest of this
                            // branch undone.
                            CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[9]),  1, false);
                            CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);

                            PrefsManager.get(getApplicationContext()).setMode(1);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_view"));

                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);
                            devicePolicyManager.setCameraDisabled(adminComponent, true);

                            // Writing "1" sends the next toggle to the unblock branch.
                            stateValues[1] = "1";
                            StateFileStore.getInstance().writeStateLines(this, stateValues);

                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.putString("Alarm", "cancel");
                            editor.apply();

                            CameraBlockManager.getInstance().stopCameraBlocking(this);
                            updateWidgets(getApplicationContext(), true);


                        }  else {
                            // Here serviceActive stays 1, so the service's onDestroy still
                            // re-disables the camera when a password line is set; the enabling
                            // call below has to come after it.
                            if (CameraDisableService.serviceActive == 1) {

                                PrefsManager.get(getApplicationContext()).setMode(1);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("camera_widget_state_change"));

                                Intent serviceIntent = new Intent(this, CameraDisableService.class);
                                serviceIntent.setAction("telnefen.privacyprotector.camblocker.services.CameraDisableService");
                                stopService(serviceIntent);

                                // stopService returns before onDestroy runs on the main thread, so
                                // this thread waits a fixed span without rechecking serviceActive.
                                // An InterruptedException from wait goes to the catch below and
                                // skips re-enabling the camera.
                                if (CameraDisableService.serviceActive == 1) {
                                    // give the service up to 50 ms to stop
                                    long endTime = System.currentTimeMillis() + 50;
                                    while (System.currentTimeMillis() < endTime) {
                                        // wait needs this object's monitor or it throws
                                        // IllegalMonitorStateException; nothing calls notify, so
                                        // each wait just times out.
                                        synchronized (this) {
                                            // At least 1 ms: wait(0) would wait for a notify that never comes.
                                            wait(Math.max(1, endTime - System.currentTimeMillis()));
                                        }
                                    }
                                }
                            } else {
                                Intent serviceIntent = new Intent(this, CameraDisableService.class);
                                serviceIntent.setAction("telnefen.privacyprotector.camblocker.services.CameraDisableService");
                                stopService(serviceIntent);

                                // With no service running, the alarms are cancelled here; when it
                                // was running they are left as they are.
                                StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");
                                CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[9]), 1, false);
                                CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(StateFileStore.timeLines[10]), 2, false);

                                PrefsManager.get(getApplicationContext()).setMode(1);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("camera_widget_state_change"));
                            }

                            devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
                            adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);
                            devicePolicyManager.setCameraDisabled(adminComponent, false);

                            // Writing "0" sends the next toggle to the block branch.
                            stateValues[1] = "0";
                            StateFileStore.getInstance().writeStateLines(this, stateValues);

                            CameraBlockManager.getInstance().stopCameraBlocking(this);
                            updateWidgets(getApplicationContext(), false);
                        }
                    }
                }   catch (Exception e) {
                                // Any failure, such as a short state array or an interrupted wait,
                                // is printed and the intent is dropped. Steps already taken, such
                                // as a stopped service or changed policy, stay in effect.
                                e.printStackTrace();
                           }

            }

        }
