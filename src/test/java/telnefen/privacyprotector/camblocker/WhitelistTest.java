/*
 * Robolectric tests for the camera-app whitelist: the list screen that scans installed packages
 * and syncs stored rows and pinned shortcuts, the shortcut activity that launches a listed app
 * with the camera unblocked, and the uninstall receiver. Helpers install fake packages in the
 * shadow package manager and insert database rows directly. They read results back as short
 * strings: shortcut() gives "on", "off" or null, and rows() gives a sorted map. A screen test must
 * call finishScan() after building the screen, since the list and the database sync only appear
 * once the scan thread has ended and the work it posted has run on the main looper.
 */
package telnefen.privacyprotector.camblocker;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.job.JobScheduler;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import allaren.ui.support.*;
import telnefen.privacyprotector.camblocker.activity.*;
import telnefen.privacyprotector.camblocker.receiver.*;
import telnefen.privacyprotector.camblocker.services.*;

import static android.Manifest.permission.CAMERA;
import static android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WhitelistTest extends AppTestCase {

    private ShadowPackageManager pm() {
        return shadowOf(app().getPackageManager());
    }

    /**
     * Passing no permissions leaves requestedPermissions null rather than an empty array, so a
     * test can cover packages that request nothing. When launchable is true, a MAIN/LAUNCHER
     * intent limited to the package is made to resolve, so the package has a launch activity;
     * otherwise it has none.
     */
    private void install(String pkg, String label, boolean launchable, String... perms) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = perms.length == 0 ? null : perms;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm().installPackage(info);
        pm().setApplicationIcon(pkg, new ColorDrawable(0xff0000ff));
        if (launchable) resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), pkg);
    }

    /**
     * Adds a "Main" activity to the package only when it is absent, so a launcher intent and
     * another intent for the same package share one activity. The intent is then mapped to that
     * activity.
     */
    private void resolve(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = pm().addActivityIfNotPresent(new ComponentName(pkg, "Main"));
        pm().addResolveInfoForIntent(intent, info);
    }

    /** Waits for the screen's background scan to end, then handles what it posted. */
    private static void finishScan() throws InterruptedException {
        // Only threads whose class is declared inside WhiteListActivity are joined, each for at
        // most 10 seconds; getAllStackTraces lists only live threads, so a scan that has already
        // ended is skipped.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getEnclosingClass() == WhiteListActivity.class) t.join(10000);
        // Runs after the joins, so anything the scan posted to the main looper is already queued
        // when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pin(String pkg, String name) {
        // Pins through the app's own code, then stores the row with state 1, as a pinned app would
        // have.
        CameraBlockManager.getInstance().pinWhitelistShortcut(app(), pkg, name);
        row(pkg, name, 1);
    }

    private void row(String pkg, String name, int state) {
        WhitelistApp row = new WhitelistApp();
        row.setPackageName(pkg);
        row.setName(name);
        row.setShortcutState(state);
        WhitelistDatabase.getInstance(app()).insertApp(row);
    }

    /** "on", "off" (pinned, disabled: the shadow keeps those apart) or null when never pinned. */
    private String shortcut(String pkg) {
        // The shadow keeps disabled pinned shortcuts in a private static map with no public
        // getter, so it is read by reflection.
        Map<String, ShortcutInfo> off = ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        for (ShortcutInfo info : app().getSystemService(ShortcutManager.class).getPinnedShortcuts())
            if (info.getId().equals(pkg)) return off.containsKey(pkg) ? "off" : "on";
        return null;
    }

    /** The stored rows, package name to shortcut state. */
    private String rows() {
        // A TreeMap sorts by package name, so the string is stable, e.g. "{com.a=0, com.b=0}"; if
        // a package name repeats, only the last row read is kept.
        TreeMap<String, Integer> rows = new TreeMap<>();
        for (WhitelistApp a : WhitelistDatabase.getInstance(app()).getAllApps())
            rows.put(a.getPackageName(), a.getShortcutState());
        return rows.toString();
    }

    private WhitelistAppCntrlActivity openShortcut() {
        // The intent the app puts in a pinned shortcut for com.a, so the activity gets what a tap
        // on that shortcut delivers.
        Intent shortcut = CameraBlockManager.getInstance().createShortcutIntent(app(), "com.a", "Alpha");
        // setup() runs create, start and resume, so the activity's launch logic has already run
        // when this returns.
        return Robolectric.buildActivity(WhitelistAppCntrlActivity.class, shortcut).setup().get();
    }

    @Test
    public void screenListsCameraAppsAndSyncsDatabase() throws Exception {
        // Listed, but gone by the time its permissions are asked for.
        install("com.0", "Gone", false, CAMERA);
        // Changes the listed package's applicationInfo.packageName to a name that is not
        // installed, so the scan sees com.0 but a lookup by that name fails.
        ReflectionHelpers.<Map<String, PackageInfo>>getField(pm(), "packageInfos").get("com.0").applicationInfo.packageName = "com.gone";
        install("com.a", "Beta", false, CAMERA);
        // com.b does not request CAMERA, only android.hardware.camera2, and the test still expects
        // it to be listed; com.n and com.e are expected to be left out.
        install("com.b", "Alpha", false, "android.permission.INTERNET", "android.hardware.camera2");
        install("com.n", "Notes", false, "android.permission.INTERNET");
        install("com.e", "Empty", false);
        // com.n gets a pinned shortcut and a row although it is not a camera app, so the sync has
        // to disable its shortcut and drop its row.
        pin("com.n", "Notes");
        // com.a has a row with state 1 but no pinned shortcut, so the sync is expected to set its
        // state to 0.
        row("com.a", "Beta", 1);
        // MODE_DEFAULT leaves usage access ungranted, which makes the screen send the user to the
        // usage access settings.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        // Gives the usage access settings intent an activity to resolve to.
        resolve(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), "com.android.settings");

        ActivityController<WhiteListActivity> controller = Robolectric.buildActivity(WhiteListActivity.class).setup();
        WhiteListActivity screen = controller.get();
        finishScan();
        // Only com.a and com.b remain; com.0 is dropped after its package lookup fails.
        assertEquals(2, screen.adapter.getItemCount());
        // The list is ordered by label, so Alpha (com.b) comes before Beta (com.a).
        assertEquals("Alpha", screen.appList.get(0).getName());
        assertEquals("{com.a=0, com.b=0}", rows());
        assertEquals("off", shortcut("com.n"));

        // Latest first: the hint is started over the settings screen.
        assertEquals(HintUsageAccessActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        // Returning to the screen while usage access is still not granted makes the screen finish.
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowSwitchPinsAndRemovesShortcut() throws Exception {
        install("com.a", "Alpha", true, CAMERA);
        WhiteListActivity screen = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        finishScan();
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Measuring and laying out the RecyclerView makes it bind its rows; without this,
        // findViewHolderForAdapterPosition returns null.
        screen.appListView.measure(480, 800);
        screen.appListView.layout(0, 0, 480, 800);
        WhitelistAdapter.AppViewHolder row =
                (WhitelistAdapter.AppViewHolder) screen.appListView.findViewHolderForAdapterPosition(0);

        // The first click pins a shortcut whose intent opens WhitelistAppCntrlActivity and stores
        // state 1.
        row.swShortcut.performClick();
        assertEquals("on", shortcut("com.a"));
        Intent open = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(WhitelistAppCntrlActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Alpha"));
        assertEquals("{com.a=1}", rows());

        // Later clicks switch the pinned shortcut between disabled and enabled rather than
        // removing it, and the row follows with 0 or 1.
        row.swShortcut.performClick();
        assertEquals("off", shortcut("com.a"));
        assertEquals("{com.a=0}", rows());
        row.swShortcut.performClick();
        assertEquals("on", shortcut("com.a"));
        assertEquals("{com.a=1}", rows());
    }

    @Test
    public void shortcutLaunchesAppAndRelocksWhenItLeaves() {
        // The user has used the main screen and runs a time schedule; the camera is blocked.
        Robolectric.buildActivity(CameraDisableActivity.class).setup();
        activateAdmin();
        policy().setCameraDisabled(admin(), true);
        writeState(0, "1");
        // State entry 1 is "3" here; the same value comes back below as the relock alarm's
        // oldState, after the service has set the entry to "0".
        writeState(1, "3");
        PrefsManager.get(app()).setMode(0);
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        // Two pending alarms, ids 100 and 101, which launching through the shortcut must cancel.
        for (int id = 100; id <= 101; id++)
            alarms.set(AlarmManager.RTC, 1L << 40, CameraBlockManager.getInstance().buildAlarmIntent(app(), id, id - 99, false));
        // With CAMERA granted, the shortcut activity launches the app instead of asking for the
        // permission first.
        shadowOf(app()).grantPermissions(CAMERA);
        install("com.a", "Alpha", true, CAMERA);

        WhitelistAppCntrlActivity launch = openShortcut();
        assertEquals("com.a", shadowOf(launch).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(launch.isFinishing());
        assertEquals(1, PrefsManager.get(app()).getLaunchCount());
        // The launch has cancelled both alarms and queued job 1000 for UseCameraNowService.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(new ComponentName(app(), UseCameraNowService.class),
                app().getSystemService(JobScheduler.class).getPendingJob(1000).getService());

        // Runs the service's work directly with the watched package and "ThisIsAnAlarm" set to
        // "NO"; after this the camera is enabled and state entry 1 reads "0".
        Robolectric.buildService(UseCameraNowService.class).create().get()
                .onHandleWork(new Intent().putExtra("whitelist_app_package", "com.a").putExtra("ThisIsAnAlarm", "NO"));
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);

        // The camera app over the watched app still counts as the watched app.
        long now = System.currentTimeMillis();
        UsageStatsManager usage = app().getSystemService(UsageStatsManager.class);
        shadowOf(usage).addEvent("com.launcher", now - 3, MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.a", now - 2, MOVE_TO_FOREGROUND);
        shadowOf(usage).addEvent("com.android.camera", now - 1, MOVE_TO_FOREGROUND);
        // Gives the app's main-looper checks 3 seconds to run; the newest event is the camera app
        // right after com.a, so no relock alarm is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // Once the launcher is in front, the watched app has left: a relock alarm to
        // TakePicAlarmReciever is set, carrying the saved state "3", and the watched package is
        // cleared.
        shadowOf(usage).addEvent("com.launcher", now, MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent relock = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TakePicAlarmReciever.class.getName(), relock.getComponent().getClassName());
        assertEquals("3", relock.getStringExtra("oldState"));
        assertEquals("", PrefsManager.get(app()).getAppToWatch());
    }

    @Test
    public void cameraPermissionIsAskedBeforeLaunch() {
        install("com.a", "Alpha", true, CAMERA);
        WhitelistAppCntrlActivity denied = openShortcut();
        // Without CAMERA granted, the activity requests the permission before starting anything.
        assertEquals(CAMERA, shadowOf(denied).getLastRequestedPermission().requestedPermissions[0]);
        // Takes one started activity off the queue, so the null check below sees only what the
        // denial starts.
        shadowOf(denied).getNextStartedActivity();
        denied.onRequestPermissionsResult(42, new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());
    }

    @Test
    public void appWithoutLaunchIntentLosesShortcutAndRow() {
        shadowOf(app()).grantPermissions(CAMERA);
        // Not launchable, so com.a has no launch intent.
        install("com.a", "Alpha", false, CAMERA);
        pin("com.a", "Alpha");
        WhitelistAppCntrlActivity launch = openShortcut();
        // A shortcut for an app with no launch intent starts nothing; it disables the shortcut and
        // deletes the row.
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(launch.isFinishing());
        assertEquals("off", shortcut("com.a"));
        assertEquals("{}", rows());
    }

    @Test
    public void uninstallRemovesShortcutAndRow() {
        install("com.a", "Alpha", false, CAMERA);
        pin("com.a", "Alpha");
        // A row for another package, which must survive the removal of com.a.
        row("com.b", "Beta", 0);
        // Robolectric registers manifest receivers without their data scheme: the receiver the
        // manifest names is run as the system would.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.a"));
        // get(0) throws if the manifest registers no receiver for this broadcast.
        ActivityInfo receiver = app().getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo;
        assertEquals(UninstallAppReceiver.class.getName(), receiver.name);
        new UninstallAppReceiver().onReceive(app(), removed);
        assertEquals("off", shortcut("com.a"));
        assertEquals("{com.b=0}", rows());
    }
}
