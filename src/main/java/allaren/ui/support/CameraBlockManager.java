/*
 * Central singleton of the camera blocker: it switches camera disabling through
 * DevicePolicyManager as device admin, records the on/off state in StateFileStore.stateLines, and
 * schedules start and end alarms from the lines of TimeFile.txt. applyTimeSchedule runs
 * scheduleFromTimeFile for the start alarm and then saveAlarmResult for the end alarm. Both go
 * through scheduleAlarm, which cancels the old alarm, gets the next trigger from timeInMillis, and
 * then arms an exact alarm, fires TimeAlarmReceiver at once, or turns blocking off. policyManager
 * and adminComponent are created lazily and together; timeEntries is reloaded by getHour and
 * isTimeSlotEnabled and only read by getMinute.
 */
package allaren.ui.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.activity.WhitelistAppCntrlActivity;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;
import telnefen.privacyprotector.camblocker.receiver.TimeAlarmReceiver;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

public class CameraBlockManager {
    /**
     * Shared instance, made on the first getInstance call; the constructor is public, so other
     * instances with their own fields can still exist.
     */
    public static CameraBlockManager instanceRef;
    /**
     * Cached TimeFile.txt lines: index 0 is the start time, 1 the end time, and 2 onward the
     * per-day flags ("1" = on) read by isTimeSlotEnabled. Each reload replaces the whole array, so
     * its initial size only matters before the first read.
     */
    public String[] timeEntries = new String[StateFileStore.timeLines.length];
    /**
     * Set together with policyManager by initPolicyManager or requireDeviceAdmin.
     * ensureDeviceAdmin does not set it, so initPolicyManager must run before that method builds
     * its prompt.
     */
    public ComponentName adminComponent;
    public DevicePolicyManager policyManager;
    public boolean paused = false;

    public static CameraBlockManager getInstance() {
        if (instanceRef == null)
            instanceRef = new CameraBlockManager();
        return instanceRef;
    }

    public CameraBlockManager() {

    }

    /**
     * Pins a shortcut whose id is the package name; enablePinnedShortcut and
     * removeWhitelistShortcut find it again by that id. If one is already pinned, it is only
     * re-enabled and no toast is shown. A package that is not installed makes createShortcutIcon
     * throw NameNotFoundException, which is caught, so nothing is pinned.
     */
    public void pinWhitelistShortcut(Context context, String packageName, String label) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            try {
                if (!enablePinnedShortcut(context, packageName)) {
                    Bitmap icon = createShortcutIcon(context, packageName);
                    ShortcutInfoCompat.Builder shortcutBuilder = new ShortcutInfoCompat.Builder(context, packageName);
                    shortcutBuilder.setShortLabel(label);
                    shortcutBuilder.setLongLabel(label);
                    shortcutBuilder.setIcon(IconCompat.createWithBitmap(icon));
                    shortcutBuilder.setIntent(createShortcutIntent(context, packageName, label));
                    // The callback is null, so the toast below appears as soon as the request is
                    // sent, whether or not the user accepts the pin.
                    ShortcutManagerCompat.requestPinShortcut(context, shortcutBuilder.build(), null);
                    ToastUtil.showToast(context, context.getString(R.string.whitelist_app_shortcut, label));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On Android 8.0 and later an app cannot remove its pinned shortcuts, so matching ones are
     * disabled instead; pinWhitelistShortcut later re-enables them through enablePinnedShortcut.
     * Older launchers get the legacy uninstall broadcast.
     */
    public void removeWhitelistShortcut(Context context, String packageName, String label) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
            if (null != shortcutManager) {
                List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
                List<String> matchingIds = new ArrayList<String>();

                for (ShortcutInfo info : shortcutInfoList) {
                    if (info.getId().equals(packageName)) {
                        matchingIds.add(info.getId());
                    }
                }
                // disableShortcuts is skipped when nothing matched, for example when the user has
                // already unpinned the shortcut.
                if (!matchingIds.isEmpty())
                    shortcutManager.disableShortcuts(matchingIds);
            }
        } else {
            // The launcher matches the shortcut by its intent and name, so this intent must equal
            // createShortcutIntent's output for the same package and label.
            Intent shortcutIntent = new Intent(context, WhitelistAppCntrlActivity.class);
            shortcutIntent.setAction("shortcut_action");
            shortcutIntent.putExtra("package_name", packageName);
            shortcutIntent.putExtra("name", label);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            intent.putExtra("duplicate", 5);
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            context.getApplicationContext().sendBroadcast(intent);
        }
    }

    public final Intent createShortcutIntent(Context context, String packageName, String appName) {
        Intent shortcutIntent = new Intent(context, WhitelistAppCntrlActivity.class);
        shortcutIntent.setAction("shortcut_action");
        shortcutIntent.putExtra("package_name", packageName);
        shortcutIntent.putExtra("name", appName);
        return shortcutIntent;
    }

    /**
     * Returns true if a pinned shortcut with this id exists, after re-enabling it, so one disabled
     * by removeWhitelistShortcut becomes usable again. Returns false when there is no match or no
     * ShortcutManager.
     */
    public final boolean enablePinnedShortcut(Context context, String appId) {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        if (null != shortcutManager) {
            List<ShortcutInfo> shortcutInfoList = shortcutManager.getPinnedShortcuts();
            for (ShortcutInfo info : shortcutInfoList) {
                if (info.getId().equals(appId)) {
                    shortcutManager.enableShortcuts(Collections.singletonList(appId));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders the app's icon through the shortcut_white_list_app layout into a bitmap: the root is
     * sized to the system app icon size, laid out by hand and captured from its drawing cache.
     */
    public final Bitmap createShortcutIcon(Context context, String packageName) throws PackageManager.NameNotFoundException {
        int iconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        PackageManager pkManager = context.getPackageManager();
        Drawable appIcon = pkManager.getApplicationIcon(packageName);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.shortcut_white_list_app, null);

        RelativeLayout rl_sc_bg = rootView.findViewById(R.id.rl_sc_bg);
        rl_sc_bg.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
        ImageView ivAppIcon = rootView.findViewById(R.id.iv_app_icon);
        rl_sc_bg.setDrawingCacheEnabled(true);
        ivAppIcon.setImageDrawable(appIcon);
        // The view is never attached to a window, so measure and layout must be called here;
        // without them it has zero size and no cache to capture.
        rl_sc_bg.measure(iconSize, iconSize);
        rl_sc_bg.layout(0, 0, rl_sc_bg.getMeasuredWidth(), rl_sc_bg.getMeasuredHeight());
        rl_sc_bg.buildDrawingCache(true);
        rl_sc_bg.buildDrawingCache();

        // The result is always 128 by 128 pixels, whatever app_icon_size is on this device.
        return Bitmap.createScaledBitmap(rl_sc_bg.getDrawingCache(), 128, 128, true);
    }

    /**
     * Asks the user to turn location on: Enable opens the system location settings, and Cancel
     * just closes the dialog.
     */
    public void showLocationDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                openLocationSettings(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setMessage(R.string.dialog_message)
                .setTitle(R.string.location_providers_not_active);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public final boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True only on Lollipop and later when usage-stats access is not granted; older versions
     * always give false.
     */
    public boolean shouldRequestUsageAccess(Context context) {
        boolean shouldRequest = false;
        if (isLollipopOrLater()) {
            shouldRequest = !hasUsageStatsPermission(context);
        }
        return shouldRequest;
    }

    /**
     * Decides from the stored stateLines[0] flag, not from DevicePolicyManager: "0" launches the
     * add-admin screen and returns false. stateLines must be loaded first; a non-numeric value
     * throws NumberFormatException.
     */
    public boolean ensureDeviceAdmin(Context context) {
        if (Integer.parseInt(StateFileStore.stateLines[0]) == 0) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_message));
            // Every admin prompt in this class uses request code 10 when started from an Activity;
            // any other context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 10);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return false;
        }
        return true;
    }

    /**
     * Checks only the network provider; GPS being on does not count.
     */
    @SuppressLint("WrongConstant")
    public boolean isNetworkLocationEnabled(Context context) {
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Clears every notification of this app and stops CameraDisableService; the camera policy
     * itself is not changed here.
     */
    @SuppressLint("WrongConstant")
    public void stopCameraBlocking(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        context.stopService(new Intent(context, CameraDisableService.class));
    }

    /**
     * Returns the next trigger time in epoch millis for op 1 (start) or op 2 (end), or -1. It
     * builds today's date at the op's hour and minute, then finds a day offset: first from today
     * through Saturday, then wrapping from Sunday to yesterday, then today next week. A past time
     * can come back (see below); scheduleAlarm treats a past time as due now.
     */
    public final long timeInMillis(Context context, int op, int alarmType) {
        GregorianCalendar gCal = new GregorianCalendar();
        gCal.set(Calendar.HOUR_OF_DAY, getHour(context, op));
        gCal.set(Calendar.MINUTE, getMinute(context, op));
        gCal.set(Calendar.SECOND, 0);
        gCal.set(Calendar.MILLISECOND, 0);
        long time = gCal.getTimeInMillis();

        // Checked after the time is built; with no day flag set at all, the result is -1 and
        // scheduleAlarm turns blocking off.
        if (!hasTimeSlotEnabled(context))
            return -1;

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so flag position i - 1 maps Sunday to
        // timeEntries[2].
        int today = gCal.get(Calendar.DAY_OF_WEEK);
        int maxDays = Calendar.SATURDAY;
        int day = -1;

        // Look for the next enabled day from today up to the end of the week.
        for (int i = today; i <= maxDays; i++) {
            if (isTimeSlotEnabled(context, i - 1)) {
                if (i == today) {
                    // Today's time has passed. alarmType 2 skips today; other types may still keep
                    // offset 0 and return today's past time.
                    if (time <= System.currentTimeMillis()) {
                        if (alarmType != 2) {
                            // When stateLines[6] is "0", today is kept even though its time has
                            // passed.
                            if (StateFileStore.stateLines[6].equals("0")) {
                                day = 0;
                                break;
                            } else if (op == 1) {
                                gCal.set(Calendar.HOUR_OF_DAY, getHour(context, 2));
                                gCal.set(Calendar.MINUTE, getMinute(context, 2));
                                if (gCal.getTimeInMillis() > System.currentTimeMillis()) {
                                    day = 0;
                                    break;
                                }
                            }
                        } else
                            continue;
                    } else {
                        day = 0;
                        break;
                    }
                } else {
                    // A later day this week: today Wednesday (4) with Friday (6) enabled gives an
                    // offset of 2.
                    day = i - today;
                    break;
                }
            }
        }

        // Otherwise wrap around to the start of the next week.
        if (day < 0) {
            // Wraps to days before today: today Friday (6) with only Monday (2) enabled gives 7 -
            // 6 + 2 = 3 days ahead.
            for (int i = Calendar.SUNDAY; i < today; i++) {
                if (isTimeSlotEnabled(context, i - 1)) {
                    day = maxDays - today + i;
                    break;
                }
            }
        }
        // Today is the only enabled day and its time has passed, so the result moves to the same
        // day next week. A 00:00 start moves only in an alarm run (alarmType 2).
        if (day < 0 && isTimeSlotEnabled(context, today - 1) && time <= System.currentTimeMillis()
                && (alarmType == 2 || !timeEntries[0].equals("00:00 am"))) {
            day = 7;
        } else if (day < 0 && isTimeSlotEnabled(context, today - 1) && time <= System.currentTimeMillis()
                && alarmType == 1 && timeEntries[0].equals("00:00 am")) {
            // alarmType 1 with a 00:00 start keeps today's passed time; other types with that
            // start leave the offset at -1 here.
            day = 0;
        }

        // -1 means no day was found, except with a "00:00 am" start, where the offset is applied
        // as it stands, even when it is -1.
        if (day < 0 && !timeEntries[0].equals("00:00 am")) {
            return -1;
        } else {
            // Days are added as calendar days, so the wall-clock time holds across a DST change.
            gCal.setTimeInMillis(time);
            gCal.add(Calendar.DAY_OF_YEAR, day);
            return gCal.getTimeInMillis();
        }
    }

    /**
     * Reloads timeEntries, then parses "hh:mm am|pm" from entry op - 1. Example: "07:30 pm" gives 7
     * + 12 = 19. Without custom times, op 1 is 00:00 and op 2 is 23:59.
     */
    public final int getHour(Context context, int op) {
        if (PrefsManager.get(context).isCustomTimeEnabled()) {
            timeEntries = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
            String entry = timeEntries[op - 1];
            // An entry without an am/pm part makes parts[1] throw ArrayIndexOutOfBoundsException;
            // a non-numeric hour throws NumberFormatException.
            String parts[] = entry.split(" ");
            String hourMinute[] = parts[0].split(":");
            return Integer.parseInt(hourMinute[0]) + (parts[1].equalsIgnoreCase("pm") ? 12 : 0);
        } else {
            return op == 1 ? 0 : op == 2 ? 23 : 0;
        }
    }

    /**
     * Reads the cached timeEntries without reloading, so getHour or isTimeSlotEnabled must run
     * first, as timeInMillis does; "07:30 pm" gives 30. The defaults match getHour: a 00:00 start
     * and a 23:59 end.
     */
    public final int getMinute(Context context, int op) {
        if (PrefsManager.get(context).isCustomTimeEnabled()) {
            String entry = timeEntries[op - 1];
            String parts[] = entry.split(" ");
            String hourMinute[] = parts[0].split(":");
            return Integer.parseInt(hourMinute[1]);
        } else {
            return op == 1 ? 0 : op == 2 ? 59 : 0;
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Reads TimeFile.txt fresh, without touching timeEntries, and returns true if any day flag is
     * "1". The loop covers index 2 to length - 5 and leaves out the last four lines; with 13 lines
     * that is 2 to 8, the seven days. A null read gives false.
     */
    public boolean hasTimeSlotEnabled(Context context) {
        String[] lines = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
        if (lines != null) {
            for (int i = 2; i < lines.length - 4; i++) {
                if (lines[i].equals("1")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * position runs from 0 for Sunday to 6 for Saturday and is offset by 2 in the file. Each call
     * rereads the file into timeEntries, which getMinute then uses.
     */
    public boolean isTimeSlotEnabled(Context context, int position) {
        timeEntries = StateFileStore.getInstance().readTimeLines(context, "TimeFile.txt");
        return timeEntries[position + 2].equals("1");
    }

    /**
     * Creates both admin fields only once; later calls keep the objects built from the first
     * context.
     */
    @SuppressLint("WrongConstant")
    public void initPolicyManager(Context context) {
        if (policyManager == null) {
            policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(context, CameraDeviceAdminReceiver.class);
        }
    }

    /**
     * Unlike ensureDeviceAdmin, asks DevicePolicyManager whether the admin is active. Returns true
     * when it is; otherwise it starts the add-admin screen and returns false before the user
     * answers.
     */
    @SuppressLint("WrongConstant")
    public boolean requireDeviceAdmin(Context context) {
        if (policyManager == null) {
            policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            adminComponent = new ComponentName(context, CameraDeviceAdminReceiver.class);
        }
        if (policyManager.isAdminActive(adminComponent)) return true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_message));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return false;
    }

    /**
     * Turns camera blocking on and records time in stateLines[1] (scheduleAlarm passes "3"). The
     * state lines are reloaded first because the whole array is written back. Without an active
     * admin, the prompt starts but the code continues; setCameraDisabled then throws
     * SecurityException, which is caught, so false is returned and nothing is saved.
     */
    public boolean enableCameraBlock(Context context, boolean fromAlarm, String time) {
        try {
            StateFileStore.getInstance().loadStateLines(context);
            if (policyManager == null) initPolicyManager(context);
            if (CameraDisableService.serviceActive == 1)
                CameraDisableService.serviceActive = 0;
            if (!policyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_message));
                if (context instanceof Activity)
                    ((Activity) context).startActivityForResult(intent, 10);
                else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            policyManager.setCameraDisabled(adminComponent, true);
            StateFileStore.stateLines[1] = time;
            StateFileStore.getInstance().writeStateLines(context, StateFileStore.stateLines);
            ToggleWidgetService.updateWidgets(context, true);
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            // After every successful enable, the "Alarm" preference is set to "cancel".
            editor.putString("Alarm", "cancel");
            editor.apply();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Turns camera blocking off and stores "0" in stateLines[1]. Unlike enableCameraBlock, it does
     * not reload stateLines, so they must already be in memory; null lines throw, the exception is
     * caught, and false is returned. Without an active admin it only starts the prompt and returns
     * false.
     */
    public boolean disableCameraBlock(Context context, boolean fromAlarm) {
        try {
            if (policyManager == null) initPolicyManager(context);
            // An active service is marked inactive and handed block = false: the service is
            // started if it is not running, otherwise its notification is updated.
            if (CameraDisableService.serviceActive == 1) {
                CameraDisableService.serviceActive = 0;
                startCameraDisableService(context, false);
            }
            if (!policyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.device_admin_message));
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 10);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return false;
            } else {
                policyManager.setCameraDisabled(adminComponent, false);
                ToggleWidgetService.updateWidgets(context, false);
                StateFileStore.stateLines[1] = "0";
                StateFileStore.getInstance().writeStateLines(context, StateFileStore.stateLines);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The airplane-mode setting moved from Settings.System to Settings.Global in API 17; both
     * reads default to 0 (off).
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0;

        } else {
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        }
    }

    /**
     * Schedules one alarm and returns 1, or returns 0 when timeInMillis finds no slot, in which
     * case blocking is turned off. Any earlier alarm with the same alarmId is cancelled first. A
     * due time that has already passed goes straight to TimeAlarmReceiver instead of arming an
     * alarm.
     */
    public int scheduleAlarm(Context context, int alarmId, int timeType, int startCamera) {
        // The state lines are loaded if nothing has loaded them yet, because timeInMillis reads
        // stateLines[6].
        if (null == StateFileStore.stateLines) {
            StateFileStore.stateLines = StateFileStore.getInstance().readStateLines(context,
                    "StateFile.txt");
        }
        cancelAlarm(context, alarmId, timeType, false);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long time = timeInMillis(context, timeType, startCamera);
        if (time == -1) {
            getInstance().disableCameraBlock(context, false);
            getInstance().startCameraDisableService(context, false);
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        // Past times come from timeInMillis keeping today; broadcasting now applies the start or
        // end at once, with the same type extra the alarm would carry.
        if (time < calendar.getTimeInMillis()) {
            Intent intent = new Intent(context, TimeAlarmReceiver.class);
            intent.putExtra("type", timeType);
            context.sendBroadcast(intent);
            return 1;
        } else {
            calendar.setTimeInMillis(time);
            if (time != -1) {
                PendingIntent pendingIntent = buildAlarmIntent(context, alarmId, timeType, false);
                // API 23 and later use exact alarms that may fire in Doze, API 19 to 22 use exact
                // alarms, and earlier versions use plain set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                }

                // With startCamera 3 the state is also applied now: type 1 enables blocking
                // (storing "3"), and type 2 disables it.
                if (startCamera == 3) {
                    if (timeType == 1) {
                        getInstance().startCameraDisableService(context, true);
                        ToggleWidgetService.updateWidgets(context, false);
                        getInstance().enableCameraBlock(context, false, "3");
                    } else {
                        getInstance().disableCameraBlock(context, false);
                        getInstance().startCameraDisableService(context, false);
                    }
                }
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * The PendingIntent is found by alarmId and receiver; intent extras take no part in matching,
     * so the type extra does not tell alarms apart. Below Lollipop, an ALARM_CHANGED broadcast
     * with alarmSet false follows.
     */
    public void cancelAlarm(Context context, int alarmId, int type, boolean send_broadcast) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = buildAlarmIntent(context, alarmId, type, true);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent("android.intent.action.ALARM_CHANGED");
                intent.putExtra("alarmSet", false);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * FLAG_UPDATE_CURRENT returns the existing PendingIntent for this alarmId, creating one if
     * needed, and replaces its type extra with timeType.
     */
    @SuppressLint("WrongConstant")
    public final PendingIntent buildAlarmIntent(Context context, int alarmId, int timeType, boolean noCreate) {
        Intent intent = new Intent(context, TimeAlarmReceiver.class);
        intent.putExtra("type", timeType);
        return PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Schedules the start alarm with request code timeLines[9]; the time lines are read only while
     * entry 9 is still null. On success, 1 is stored in timeLines[11] and the file is rewritten;
     * on 0 nothing is written and blocking is already off.
     */
    public int scheduleFromTimeFile(Context context, int startCamera) {
        if (null == StateFileStore.timeLines[9]) {
            StateFileStore.timeLines = StateFileStore.getInstance().readTimeLines(context,
                    "TimeFile.txt");
        }
        int result = getInstance().scheduleAlarm(context, Integer.parseInt(StateFileStore.timeLines[9]), 1,
                startCamera);
        if (result == 0) {
            return 0;
        }
        StateFileStore.timeLines[11] = result + "";
        StateFileStore.getInstance().writeTimeLines(context, StateFileStore.timeLines);
        return 1;
    }

    /**
     * Schedules the end alarm (type 2) with request code timeLines[10] and stores the result in
     * timeLines[12], even when it is 0. It relies on timeLines loaded by scheduleFromTimeFile,
     * which applyTimeSchedule runs first.
     */
    public void saveAlarmResult(Context context, int startCamera) {
        int result = getInstance().scheduleAlarm(context,
                Integer.parseInt(StateFileStore.timeLines[10]), 2, startCamera);
        if (result == 0) {
            getInstance().disableCameraBlock(context, false);
        }
        StateFileStore.timeLines[12] = result + "";
        StateFileStore.getInstance().writeTimeLines(context, StateFileStore.timeLines);
    }

    /**
     * Starts CameraDisableService with the block flag when it is not running; on API 26 and later
     * it starts as a foreground service, which must then call startForeground. A running service
     * only gets its notification updated.
     */
    public void startCameraDisableService(Context context, boolean block) {
        if (!CameraDisableService.running) {
            Intent intent = new Intent(context, CameraDisableService.class);
            intent.putExtra("starterApp", "set_not");
            intent.putExtra("block", block);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            CameraDisableService.postNotification(context, block);
        }
    }

    public void startServiceCompat(Context context, Intent serviceIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * activity must be an Activity; any other context throws ClassCastException.
     */
    public void startActivityForResultOf(Context activity, Class<?> cls, int requestCode) {
        Intent intent = new Intent(activity, cls);
        ((Activity) activity).startActivityForResult(intent, requestCode);
    }

    public void startActivityOf(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public void startActivityWithExtras(Context context, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(context, cls);
        if (null != extras) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    public ComponentName getAdminComponent() {
        return adminComponent;
    }

    public DevicePolicyManager getPolicyManager() {
        return policyManager;
    }

    /**
     * Ids of every pinned shortcut of this app; null when no ShortcutManager is available, and an
     * empty list when none is pinned.
     */
    public static List<String> getPinnedShortcutIds(Context context) {
        ShortcutManager shortcutManager =
                (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);

        if (null == shortcutManager) {
            return null;
        }

        List<String> existingShortcutIds = new ArrayList<String>();
        List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
        for (ShortcutInfo shortcut : pinnedShortcuts) {
            existingShortcutIds.add(shortcut.getId());
        }

        return existingShortcutIds;
    }

    /**
     * Heuristic on build properties: true if any of the fingerprint, model, manufacturer,
     * brand/device or product checks matches.
     */
    public boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;
        return (fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT));
    }

    /**
     * Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED both give false.
     */
    @SuppressLint("WrongConstant")
    public final boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }

    /**
     * The end alarm is scheduled only when the start alarm was; option is passed through as
     * startCamera.
     */
    public void applyTimeSchedule(Context context, int option) {
        if (scheduleFromTimeFile(context, option) != 0) {
            saveAlarmResult(context, option);
        }
    }
}
