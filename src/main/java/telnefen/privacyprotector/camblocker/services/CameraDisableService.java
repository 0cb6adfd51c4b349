/*
 * Runs a foreground service that decides, on each start command, whether the device-policy camera
 * ban should be on, then shows a matching notification and shortcut icon. onStartCommand branches
 * on the intent's starterApp extra. A BOOT_RECEIVER start restores the last disableState from
 * ServiceStateFile.txt, and SIMPLE_ACTIVITY and PROVIDER_CHANGED starts take it from the current
 * policy. Airplane mode, network location and whether a password line is set then pick the final
 * state. ToggleWidgetService also reads and changes the static fields disableState and
 * serviceActive. onDestroy writes disableState back to ServiceStateFile.txt so the next boot start
 * can restore it.
 */
package telnefen.privacyprotector.camblocker.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class CameraDisableService extends Service {

    /**
     * True from onCreate until onDestroy of the latest instance.
     */
    public static boolean running = false;
    /**
     * Camera state as this service last set or restored it: 2 after it disabled the camera, 1
     * after it allowed it, reset to 0 by onCreate. ToggleWidgetService reads it to choose between
     * blocking and unblocking.
     */
    public static int disableState = 0;

    /**
     * 1 from onCreate until onDestroy finishes. ToggleWidgetService also sets it to 0 before
     * stopping the service, and onDestroy then skips re-disabling the camera.
     */
    public static int serviceActive = 0;

    /**
     * Holds "on", "off" or "password_off" from the screen_state extra. Being per instance, a
     * recreated service starts again at "on".
     */
    public    String         screenState = "on";
    public    Boolean started = false;

    public static DevicePolicyManager devicePolicyManager;
    public static ComponentName adminComponent;

    /**
     * The two lines of ServiceStateFile.txt: index 0 holds disableState as a decimal string, and
     * onDestroy writes "0" at index 1. Its length also sets how many lines readStateFile reads.
     */
    public static String[] stateValues = new String[2];
    @SuppressLint("WrongConstant")
    public void onCreate() {
        super.onCreate();
        Log.d("CameraDisableService", "onCreate, hash - " + this.hashCode());
        running = true;

        // Writing the default pair here means a later BOOT_RECEIVER start finds a file to parse;
        // on first boot that restores disableState 1, camera allowed.
        if (!getFileStreamPath("ServiceStateFile.txt").exists())   {
            writeDefaultState(this);}



        IntentFilter intentFilter;


        // Registered here and unregistered in onDestroy, so "lat_lon_changed" updates reach
        // StateFileStore.stateLines only while the service exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("lat_lon_changed"));
        CameraDisableService.serviceActive = 1;
        intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);


        // A fresh instance starts from 0 until a start command restores or derives a value;
        // onDestroy persists whatever value remains.
        disableState = 0;


        if (started)  {
        }   else   {
        }

        // Kept in static fields so the start-command branches and onDestroy share one policy
        // manager and admin component; every setCameraDisabled call in this class goes through
        // them.
        devicePolicyManager = (DevicePolicyManager) getSystemService(
                Service.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);

    }
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Expects "appStateChanged" as a two-element array of index and value: {"3", "1"} stores "1"
     * in StateFileStore.stateLines[3]. The index must be a decimal string within the array's
     * bounds.
     */
    public    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[]    stateChange = intent.getStringArrayExtra("appStateChanged");
            StateFileStore.stateLines[Integer.parseInt(stateChange[0])] = stateChange[1];

        }
    };

    @SuppressLint({"WrongConstant", "MissingPermission"})
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("CameraDisableService", "onStartCommand - " + intent);

        // A screen_state of any other value leaves screenState unchanged. A null value makes
        // equals throw, and the catch logs it.
        try    {

            if (intent != null)    {
                if (intent.hasExtra("screen_state"))    {
                    String  screenState = intent.getStringExtra("screen_state");
                    if (screenState.equals("on"))  {
                        this.screenState = "on";
                    }   else if(screenState.equals("off")) {
                        this.screenState = "off";
                    } else if(screenState.equals("off_with_password")) {
                        this.screenState = "password_off";
                    }
                }
            }
        }   catch(Exception e) {
            Log.d("CameraDisableService", Log.getStackTraceString(e));
        }

        boolean      airplaneModeOn = false;
        boolean networkLocationEnabled = false;
        networkLocationEnabled = CameraBlockManager.getInstance().isNetworkLocationEnabled(this);

        // Reloading replaces the whole stateLines array, including whatever stateReceiver wrote
        // into it since the last start.
        StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(this.getApplicationContext(), "StateFile.txt");
        airplaneModeOn = CameraBlockManager.isAirplaneModeOn(this);
        Notification notification = null;
        // A non-null intent other than "set_not" must carry starterApp, because its value is
        // dereferenced below without a null check.
        if (intent != null && !"set_not".equals(intent.getStringExtra("starterApp")))   {



            if (!intent.getStringExtra("starterApp").equals("SIMPLE_ACTIVITY")
                && !intent.getStringExtra("starterApp").equals("BOOT_RECEIVER")) {
                intent.getStringExtra("starterApp").equals("PROVIDER_CHANGED");
            }

            String[] savedValues;
                // PROVIDER_CHANGED and "air_ch" starts act only when PrefsManager's mode is 2.
                // With any other mode the block below is skipped and no foreground notification is
                // posted for this start.
                if (    (intent.getStringExtra("starterApp").equals("PROVIDER_CHANGED")
                     || intent.getStringExtra("starterApp").equals("air_ch"))
                     && PrefsManager.get(this).getMode() != 2) {

                } else {

                     Log.d("CameraDisableService", "NOT STARTER_SET_NOTIFICATION_VIEW");
                     int oldDisableState;



                    // Only these two cases set disableState here. Any other starterApp, such as
                    // "air_ch" with mode 2, keeps the value this instance already holds.
                    if (intent.getStringExtra("starterApp").equals("BOOT_RECEIVER")) {
                        // Reads the pair that onDestroy saved; a saved "2" brings back a disabled
                        // camera after reboot, subject to the checks below.
                        savedValues = readStateFile(getApplicationContext(), "ServiceStateFile.txt");
                        stateValues = savedValues;
                        oldDisableState = Integer.parseInt(savedValues[0]);
                        disableState    = oldDisableState;
                    }   else if (intent.getStringExtra("starterApp").equals("SIMPLE_ACTIVITY")
                            || intent.getStringExtra("starterApp").equals("PROVIDER_CHANGED")) {
                        CameraBlockManager cbm = CameraBlockManager.getInstance();
                        DevicePolicyManager dpm = cbm.getPolicyManager();
                        // A camera already disabled by policy gives 2, otherwise 1. With network
                        // location on, the branch below then keeps that policy as it is.
                        boolean cameraDisabled = dpm.getCameraDisabled(cbm.getAdminComponent());

                        if (cameraDisabled) {
                            oldDisableState = 2;
                        }   else {
                            oldDisableState = 1;
                        }
                        disableState = oldDisableState;
                    }



                    // Airplane mode takes precedence over the location checks. encLines is used
                    // here as already loaded, without rereading encFile.txt, and a null first line
                    // counts as no password.
                    if (airplaneModeOn)    {

                        if (StateFileStore.encLines[0] != null && !StateFileStore.encLines[0].equals("NoPasswordForMeToday")) {


                            devicePolicyManager.setCameraDisabled(adminComponent, true);
                            ToggleWidgetService.updateWidgets(this, true);
                            disableState = 2;
                            notification = buildNotification(this, true);

                        }   else    {



                         devicePolicyManager.setCameraDisabled(adminComponent, false);
                         ToggleWidgetService.updateWidgets(this, false);

                         disableState = 1;
                         notification = buildNotification(this, false);
                        }
                    }  else   { //airplane check

                            // If the location check fails, the password lines are reloaded from
                            // encFile.txt before they are checked.
                            if (!networkLocationEnabled) {
                                StateFileStore.encLines = StateFileStore.getInstance().readEncLines(getApplicationContext(), "encFile.txt");
                                // Network location off: a set password line forces the camera off
                                // and disableState to 2; otherwise the camera is allowed and
                                // disableState becomes 1.
                                if (StateFileStore.encLines[0] != null && !StateFileStore.encLines[0].equals("NoPasswordForMeToday")) {

                                    notification = buildNotification(this, true);
                                    devicePolicyManager.setCameraDisabled(adminComponent, true);
                                    ToggleWidgetService.updateWidgets(this, true);

                                    disableState = 2;

                                    // Receivers of "camera_update_by_loc" get
                                    // location_provider=false in this case but a "state" extra
                                    // ("0" or "2") in the other three, so they must check both
                                    // keys.
                                    Intent stateIntent = new Intent("camera_update_by_loc");
                                    stateIntent.putExtra("location_provider", false);
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(stateIntent);

                                }   else    {

                                notification = buildNotification(this, false);
                                devicePolicyManager.setCameraDisabled(adminComponent, false);
                                ToggleWidgetService.updateWidgets(this, false);

                                disableState = 1;


                                Intent stateIntent = new Intent("camera_update_by_loc");
                                stateIntent.putExtra("state", "0");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(stateIntent);
                                }

                            }   else    {

                                // Network location on: the state chosen earlier stands. 2
                                // re-applies the ban. Any other value, including 0 when no branch
                                // above set it, allows the camera and leaves disableState
                                // unchanged.
                                if (disableState != 2) {

                                    notification = buildNotification(this, false);
                                    devicePolicyManager.setCameraDisabled(adminComponent, false);
                                    ToggleWidgetService.updateWidgets(this, false);

                                    Intent stateIntent = new Intent("camera_update_by_loc");
                                    stateIntent.putExtra("state", "0");
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(stateIntent);
                                }   else    {

                                    notification = buildNotification(this, true);
                                    devicePolicyManager.setCameraDisabled(adminComponent, true);
                                    ToggleWidgetService.updateWidgets(this, true);


                                    Intent stateIntent = new Intent("camera_update_by_loc");
                                    stateIntent.putExtra("state", "2");
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(stateIntent);
                                }
                            }   //networkLocationEnabled

                    }   //else  airplane check

                    // Every airplane and location branch above assigns notification, so
                    // startForeground never receives null here.
                    startForegroundNotification(notification);

                    // Of the screen states, only "on" combined with a BOOT_RECEIVER start queries
                    // the power manager.
                    if (!this.screenState.equals("off")) {

                        if (this.screenState.equals("on"))  {

                            if (intent.getStringExtra("starterApp").equals("BOOT_RECEIVER")) {

                                PowerManager pm = (PowerManager) getSystemService
                                        (Context.POWER_SERVICE);

                                boolean isScreenOn;
                                int    sdkVersion = Build.VERSION.SDK_INT;

                                isScreenOn = false;

                                // isInteractive exists from API 20 (KITKAT_WATCH); older releases
                                // offer only isScreenOn.
                                if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH)    {
                                    isScreenOn = pm.isInteractive();
                                }   else if(sdkVersion < Build.VERSION_CODES.KITKAT_WATCH)    {
                                    isScreenOn = pm.isScreenOn();
                                }


                            }
                        } else if(this.screenState.equals("password_off")) {

                        } else    {

                        }
                    }
                }

            } else    {

                // This branch runs when the intent is null, as after a START_STICKY restart, and
                // for "set_not", which only posts the notification for the given block state.
                if (intent != null && intent.hasExtra("starterApp")) {
                    if (intent.getStringExtra("starterApp").equals("set_not")) {
                        // The block extra defaults to false, so a "set_not" start without it shows
                        // the camera-enabled notification.
                        boolean state = intent.getBooleanExtra("block", false);


                         notification = buildNotification(this, state);
                         startForegroundNotification(notification);
                    }   else    Log.d("CameraDisableService", "What should I do?!");
                }   else    Log.d("CameraDisableService", "What should I do?!");

                this.screenState.equals("off");
                PrefsManager.get(this).getMode();
            }

        // START_STICKY has the system recreate a killed service. That instance has disableState
        // reset to 0 by onCreate and posts no notification of its own until a start with an intent
        // arrives.
        return START_STICKY;

    }



    public void onDestroy() {
        super.onDestroy();

        Log.d("CameraDisableService", "onDestroy, hash - " + this.hashCode());
        running = false;



        // Still 1 unless ToggleWidgetService cleared it before stopService, in which case the
        // camera is left as the widget sets it. Otherwise a set password line keeps the camera
        // disabled after the service stops.
        if (serviceActive == 1)   {


            StateFileStore.encLines = StateFileStore.getInstance().readEncLines(getApplicationContext(), "encFile.txt");
            // An empty encFile.txt leaves encLines[0] null, which counts as no password.
            if (StateFileStore.encLines[0] != null && !StateFileStore.encLines[0].equals("NoPasswordForMeToday")) {
                devicePolicyManager.setCameraDisabled(adminComponent, true);
                ToggleWidgetService.updateWidgets(this, true);

                disableState = 2;
            }
        }

        // Saves the pair the next BOOT_RECEIVER start reads, for example "2" and "0" after the
        // block above ran.
        stateValues[0] = String.valueOf(disableState);
        stateValues[1] = "0";
        writeStateFile(this.getApplicationContext(), stateValues);



        // true also removes the foreground notification.
        stopForeground(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        CameraDisableService.serviceActive = 0;



    }



    /**
     * Writes "1" and "0" on two lines, the layout writeStateFile produces apart from the final
     * newline, which readLine does not need. MODE_PRIVATE replaces any existing file. IOExceptions
     * are ignored.
     */
    public static void writeDefaultState(Context context) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput("ServiceStateFile.txt", Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);

            outputStreamWriter.write("1");
            outputStreamWriter.write("\n");
            outputStreamWriter.write("0");
            outputStreamWriter.flush();
            outputStreamWriter.close();

        }   catch (IOException e) {

        }   finally {
            // Closing the writer already closes outputStream; this also covers a writer that was
            // never created or a write that threw.
            if(outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                }   catch(IOException e) {}
            }
        }
    }



    /**
     * Reads one line per slot of stateValues, which is two. A file with fewer lines leaves null in
     * the remaining slots. A missing file raises FileNotFoundException, an IOException, so the
     * result is null and callers that index it must expect that.
     */
    public static String[] readStateFile(Context context, String fileName) {

        String[] stateVal = new String[stateValues.length];
        try {



            StringBuffer stringBuffer = new StringBuffer();
            InputStreamReader inputStreamReader;
            BufferedReader bufferedReader;
            inputStreamReader  = new InputStreamReader(context.openFileInput(fileName));
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = "null";
            for (int i = 0; i < stateValues.length; i++) {
                line = bufferedReader.readLine();
                stringBuffer.append(line);
                stringBuffer.append("\n");
                stateVal[i] = line;
            }

            bufferedReader.close();
            }   catch (IOException e) {
                     e.printStackTrace();
                     return null;
        }
        return stateVal;
    }




    @SuppressLint("WrongConstant")
    public static void postNotification(Context context, boolean isDisabled) {
        NotificationManager mNotifyMgr;
        mNotifyMgr = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);


        // Id 1 is the id startForegroundNotification uses, so posting while the service runs
        // replaces the foreground notification's content rather than adding a second one.
        int notificationId = 1;

        Notification notification = buildNotification(context, isDisabled);

        mNotifyMgr.notify(notificationId, notification);
    }

    /**
     * getChannelId calls this only on API 26 and up, where NotificationChannel exists. An existing
     * channel is returned untouched, and Android keeps a channel's importance and alert settings
     * once created, so changes below reach only devices where the channel is new.
     */
    public static String createChannel(Context context) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel("cameraless_channel_1");
        if(notificationChannel != null){
            return "cameraless_channel_1";
        }

        String       channelName = context.getString(R.string.camera_disable_channel_name);
        String channelDescription = context.getString(R.string.camera_disable_channel_description);
        // Low importance shows the notification without sound.
        int           importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannelNotif = new NotificationChannel("cameraless_channel_1", channelName, importance);
        mChannelNotif.setDescription(channelDescription);
        mChannelNotif.enableLights(false);
        mChannelNotif.enableVibration(false);
        mChannelNotif.setShowBadge(false);
        notificationManager.createNotificationChannel(mChannelNotif);
        return "cameraless_channel_1";
    }

    public static String getChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return createChannel(context);
        }   else {
            // Below API 26 NotificationCompat ignores the channel id, so the channel name merely
            // fills the argument.
            return context.getString(R.string.camera_disable_channel_name);
        }
    }



    /**
     * cameraDisabled true means the camera is disabled: off icon and "disabled" text. Both states
     * open CameraDisableActivity when tapped.
     */
    public static Notification buildNotification(Context context, boolean cameraDisabled) {



        Intent intentActions;
        String   smallTitle;
        int smallIcon;
        if (cameraDisabled) {
            smallTitle = (String) context.getText(R.string.notification_camera_disabled);
            smallIcon  = R.drawable.off_icon;
            intentActions = new Intent(context, CameraDisableActivity.class);
        }       else {
            smallTitle = (String) context.getText(R.string.notification_camera_enabled);
            smallIcon  = R.drawable.on_icon;
            intentActions = new Intent(context, CameraDisableActivity.class);
        }

        // getChannelId creates the channel on first use on API 26 and up, so a notification can be
        // built before anything else has set the channel up.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId(context));

        // Request code 0 and the same explicit activity intent make repeated calls return the same
        // PendingIntent token.
        PendingIntent pendingContentIntent = PendingIntent.getActivity(context, 0, intentActions, 0);
        notificationBuilder.setContentIntent(pendingContentIntent);
        notificationBuilder.setSmallIcon(smallIcon);
        notificationBuilder.setContentTitle(context.getText(R.string.app_name));
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSubText(context.getText(R.string.notification_title));
        notificationBuilder.setContentText(smallTitle);

        return notificationBuilder.build();
    }


    /**
     * Overwrites ServiceStateFile.txt with one newline-terminated line per element, so {"2", "0"}
     * becomes "2\n0\n". Only the contents come from stateVal; the file name is fixed. IOExceptions
     * are ignored.
     */
    public static void writeStateFile(Context context, String[] stateVal) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput("ServiceStateFile.txt", Context.MODE_PRIVATE);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            for (int i = 0; i < stateVal.length; i++) {
                outputStreamWriter.write(stateVal[i]);
                outputStreamWriter.write("\n");
            }

            outputStreamWriter.flush();
            outputStreamWriter.close();
        }   catch (IOException e) {

         } finally {
                     if(outputStream != null) {
                         try {

                                 outputStream.flush();
                                 outputStream.close();
                         }   catch(IOException e) {}
            }
        }
    }
    /**
     * startForeground needs a nonzero id; postNotification posts under the same id 1 to update
     * this notification.
     */
    public final void startForegroundNotification(Notification notification) {
        this.startForeground(1, notification);
    }

}
