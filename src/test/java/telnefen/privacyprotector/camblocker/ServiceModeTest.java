/*
 * Tests the service mode, in which CameraDisableService keeps a foreground notification and reacts
 * to airplane-mode and location changes. The helpers change the device settings, store a password
 * the way an earlier run would, and trigger app updates. runService takes the next recorded
 * service start and runs it as the system would. assertNotification then checks the notification
 * against the real policy state. A stored password changes the outcomes: the camera stays blocked,
 * the saved service state changes and a location prompt appears.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Application;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import allaren.ui.support.AppInitializer;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.activity.StartServiceActivity;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;

import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServiceModeTest extends AppTestCase {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PrefsManager prefs() {
        return PrefsManager.get(app());
    }

    /** Flips the network provider and back; the second change is the one left to run. */
    private void setLocation(boolean on) {
        ShadowLocationManager location = shadowOf(app().getSystemService(LocationManager.class));
        // Setting the opposite value first makes sure a real change is broadcast, even if the
        // provider already had the wanted value.
        location.setProviderEnabled(NETWORK_PROVIDER, !on);
        idle();
        shadowOf(app()).clearStartedServices();
        location.setProviderEnabled(NETWORK_PROVIDER, on);
        idle();
    }

    private void setAirplane(boolean on) {
        // The setting is written before the broadcast, so a reader of AIRPLANE_MODE_ON sees the
        // same value as the "state" extra.
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
        app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", on));
        idle();
    }

    /** Stored by an earlier run, and read as the app starts. */
    private void setPassword() {
        // The lines are the password "1234", then "0", then "1", in the layout PasswordTest uses.
        // initialize is run again so the app loads them.
        StateFileStore.getInstance().writeEncLines(app(), new String[]{"1234", "0", "1"});
        AppInitializer.initialize((Application) app());
    }

    private void sendUpdate() {
        app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();
    }

    /** Runs the service for the next start the app asked for, as the system would. */
    private ServiceController<CameraDisableService> runService(String starter) {
        // Fails unless the last recorded start is CameraDisableService with the expected starter,
        // for example "air_ch" or "PROVIDER_CHANGED".
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(CameraDisableService.class.getName(), started.getComponent().getClassName());
        assertEquals(starter, started.getStringExtra("starterApp"));
        // startCommand(0, 1) delivers the intent as the service's first start.
        return Robolectric.buildService(CameraDisableService.class, started).create().startCommand(0, 1);
    }

    private void assertNotification(ServiceController<CameraDisableService> service, boolean blocked) {
        // Text, icon, tap target and the real policy are checked together, so the notification and
        // the block cannot disagree unnoticed.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app().getString(blocked ? R.string.notification_camera_disabled
                : R.string.notification_camera_enabled), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(blocked ? R.drawable.off_icon : R.drawable.on_icon, n.getSmallIcon().getResId());
        assertEquals(CameraDisableActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(blocked, policy().getCameraDisabled(admin()));
    }

    private String[] savedState() {
        // The service's own saved state, read after destroy. The first line is "1" without a
        // password and "2" with one, as passwordKeepsCameraBlockedThroughAirplaneModeAndServiceEnd
        // shows.
        return CameraDisableService.readStateFile(app(), "ServiceStateFile.txt");
    }

    @Test
    public void serviceModeFromMainScreen() {
        // Location is turned on first and its service start is discarded, so the next recorded
        // start is the one the button causes.
        setLocation(true);
        shadowOf(app()).clearStartedServices();
        CameraDisableActivity screen = Robolectric.buildActivity(CameraDisableActivity.class).setup().get();
        // Without admin only the prompt opens.
        screen.findViewById(R.id.btn_service).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(screen).getNextStartedActivity().getAction());
        // Nothing else was started, and both the mode and state line [1] keep their earlier
        // values.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(1, prefs().getMode());
        assertEquals("0", stateFile()[1]);

        activateAdmin();
        screen.findViewById(R.id.btn_service).performClick();

        assertEquals(2, prefs().getMode());
        assertEquals(2, prefs().getSelectedOption());
        assertEquals("2", stateFile()[1]);
        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartServiceActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("dis_cam", start.getStringExtra("service"));
        // StartServiceActivity with "dis_cam" starts the service with starter "SIMPLE_ACTIVITY",
        // which runService checks.
        Robolectric.buildActivity(StartServiceActivity.class, start).setup();
        ServiceController<CameraDisableService> service = runService("SIMPLE_ACTIVITY");
        assertNotification(service, true);

        // Unblocking stops the service, and with a password set its end must not block again.
        setPassword();
        screen.findViewById(R.id.btn_unblock).performClick();
        assertEquals(CameraDisableService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // The service is destroyed here, as the system would do after the stop, so its end logic
        // runs with the password stored.
        service.destroy();
        assertEquals(1, prefs().getMode());
        assertFalse(policy().getCameraDisabled(admin()));
    }

    @Test
    public void airplaneAndLocationChangesActOnlyInServiceMode() {
        activateAdmin();
        policy().setCameraDisabled(admin(), true);
        // Outside mode 2 each change still starts the service, but it shows no foreground
        // notification and leaves the block in place.
        setAirplane(true);
        assertNull(shadowOf(runService("air_ch").get()).getLastForegroundNotification());
        setLocation(false);
        assertNull(shadowOf(runService("PROVIDER_CHANGED").get()).getLastForegroundNotification());
        assertTrue(policy().getCameraDisabled(admin()));

        // In mode 2, airplane mode on lifts the block and location on sets it again.
        prefs().setMode(2);
        setAirplane(true);
        assertNotification(runService("air_ch"), false);
        setAirplane(false);
        policy().setCameraDisabled(admin(), true);
        setLocation(true);
        assertNotification(runService("PROVIDER_CHANGED"), true);
    }

    @Test
    public void locationOffInServiceModeKeepsBlockAndAsksForLocationWhenPasswordSet() {
        activateAdmin();
        prefs().setMode(2);
        // A main screen is created before the location change; with a password set, an alert
        // dialog appears on it.
        Robolectric.buildActivity(CameraDisableActivity.class).setup();
        setLocation(false);
        // Without a password, location off in mode 2 lifts the block and shows no dialog.
        assertNotification(runService("PROVIDER_CHANGED"), false);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        setPassword();
        setLocation(false);
        // With a password the block stays through location off, and the dialog checked below is
        // showing.
        assertNotification(runService("PROVIDER_CHANGED"), true);
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void passwordKeepsCameraBlockedThroughAirplaneModeAndServiceEnd() {
        activateAdmin();
        setLocation(true);
        shadowOf(app()).clearStartedServices();
        prefs().setMode(2);
        setAirplane(true);
        // Without a password the service is destroyed at once, saves "1" and "0", and leaves the
        // camera unblocked.
        runService("air_ch").destroy();
        assertArrayEquals(new String[]{"1", "0"}, savedState());
        assertFalse(policy().getCameraDisabled(admin()));

        setPassword();
        setAirplane(true);
        ServiceController<CameraDisableService> service = runService("air_ch");
        assertNotification(service, true);
        setAirplane(false);
        // The airplane-off start is delivered to the same running service as its second start,
        // startId 2.
        service.get().onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        assertNotification(service, true);
        service.destroy();
        // With the password the saved first line is "2", and the block outlasts the service.
        assertArrayEquals(new String[]{"2", "0"}, savedState());
        assertTrue(policy().getCameraDisabled(admin()));
    }

    @Test
    public void bootRestoresServiceState() {
        activateAdmin();
        setLocation(true);
        shadowOf(app()).clearStartedServices();
        prefs().setSelectedOption(2);
        // Selected option 2 and a saved "2" make boot restart the service with starter
        // "BOOT_RECEIVER" and the camera blocked.
        CameraDisableService.writeStateFile(app(), new String[]{"2", "0"});
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNotification(runService("BOOT_RECEIVER"), true);
    }

    @Test
    public void appUpdateReplaysSavedState() {
        activateAdmin();
        // State line [1] decides what an update replays: "2" starts the service, "1" blocks
        // directly and "3" applies the schedule.
        writeState(1, "2");
        sendUpdate();
        assertReplayStartsService();

        writeState(1, "1");
        sendUpdate();
        assertTrue(policy().getCameraDisabled(admin()));

        // All days on: the schedule is applied and its alarm results stored.
        String[] time = StateFileStore.getInstance().readTimeLines(app(), "TimeFile.txt");
        for (int i = 2; i <= 8; i++) time[i] = "1";
        StateFileStore.getInstance().writeTimeLines(app(), time);
        writeState(1, "3");
        sendUpdate();
        time = StateFileStore.getInstance().readTimeLines(app(), "TimeFile.txt");
        assertEquals("1", time[11]);
        assertEquals("1", time[12]);
    }

    @Test
    public void oldLaunchModeReplaysServiceStateOnce() {
        writeState(1, "2");
        // Each onCreate call runs app start-up again. The first replays state line [1] "2" and
        // sets the launch mode to "new".
        app().onCreate();
        assertReplayStartsService();
        assertEquals("new", prefs().getLaunchMode());
        app().onCreate();
        // With the launch mode already "new", the second start replays nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private void assertReplayStartsService() {
        // Replay goes through StartServiceActivity with "dis_cam" and starter "BOOT_RECEIVER", the
        // same start a boot makes, and sets selected option 2.
        Intent start = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartServiceActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("dis_cam", start.getStringExtra("service"));
        assertEquals("BOOT_RECEIVER", start.getStringExtra("starterApp"));
        assertEquals(2, prefs().getSelectedOption());
    }
}
