/*
 * Tests the use-camera-now path. A launch activity or the re-lock alarm enqueues work for
 * UseCameraNowService. The work lifts the block, opens the still-image camera and schedules a
 * re-lock alarm. When that alarm fires, the work restores the old state line [1]. A custom
 * JobScheduler shadow records the enqueued intents, so the tests can read them or run them by
 * hand. A second shadow makes Camera.open fail. protectedIn and writeState(6, "1") set up the
 * protection and gate conditions the work checks.
 */
package telnefen.privacyprotector.camblocker;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.*;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.LnchUseCamServiceActivity;
import telnefen.privacyprotector.camblocker.activity.StartServiceActivity;
import telnefen.privacyprotector.camblocker.receiver.TakePicAlarmReciever;
import telnefen.privacyprotector.camblocker.receiver.TimeAlarmReceiver;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = UseCameraNowTest.RecordingJobScheduler.class)
public class UseCameraNowTest extends AppTestCase {

    /** Keeps the intents handed to JobScheduler.enqueue, which Robolectric drops. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the intents can be read after the enqueuing code returns; clearWork empties
         * the list before every test.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before the call is passed on, so enqueue still behaves as the
            // stock shadow does.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    /** Camera.open() throws like a camera held by another app. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    static final String[] CAMERA = {"android.permission.CAMERA"};

    @Before
    public void clearWork() {
        RecordingJobScheduler.work.clear();
    }

    private ScheduledAlarm alarm() {
        return shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private void handle(String alarm, String oldState) {
        // Runs the work directly. "ThisIsAnAlarm" is "NO" for the user's request and "YES" for the
        // re-lock alarm, and "originalAppState1" is the state line [1] to restore.
        Robolectric.buildService(UseCameraNowService.class).create().get().onHandleWork(new Intent(app(),
                UseCameraNowService.class).putExtra("ThisIsAnAlarm", alarm).putExtra("originalAppState1", oldState));
    }

    /** Protection on in state [1]; "0" is the temporary unlock the re-lock alarm expects. */
    private void protectedIn(String state) {
        activateAdmin();
        // The camera is blocked for any state except "0".
        policy().setCameraDisabled(admin(), !state.equals("0"));
        writeState(0, "1");
        writeState(1, state);
    }

    private Intent onlyWork() {
        // Exactly one work item is expected, aimed at UseCameraNowService.
        assertEquals(1, RecordingJobScheduler.work.size());
        Intent work = RecordingJobScheduler.work.get(0);
        assertEquals(new ComponentName(app(), UseCameraNowService.class), work.getComponent());
        return work;
    }

    @Test
    public void grantedCameraEnqueuesUseCameraWork() {
        shadowOf(app()).grantPermissions(CAMERA);
        LnchUseCamServiceActivity activity = Robolectric.buildActivity(LnchUseCamServiceActivity.class).setup().get();
        // With the permission already granted, the activity enqueues "NO" work and finishes at
        // once.
        assertEquals("NO", onlyWork().getStringExtra("ThisIsAnAlarm"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedCameraIsAskedForAndRefusalOnlyFinishes() {
        shadowOf(app()).denyPermissions(CAMERA);
        LnchUseCamServiceActivity activity = Robolectric.buildActivity(LnchUseCamServiceActivity.class).setup().get();
        // Request code 42 is the code the results below are answered with.
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());

        // -1 is PERMISSION_DENIED: the activity finishes and nothing is enqueued.
        activity.onRequestPermissionsResult(42, CAMERA, new int[]{-1});
        assertTrue(activity.isFinishing());
        assertTrue(RecordingJobScheduler.work.isEmpty());

        // 0 is PERMISSION_GRANTED: the same activity then enqueues the "NO" work.
        activity.onRequestPermissionsResult(42, CAMERA, new int[]{0});
        assertEquals("NO", onlyWork().getStringExtra("ThisIsAnAlarm"));
    }

    @Test
    public void startServiceActivityHandsOldStateToTheAlarmPath() {
        Intent start = new Intent(app(), StartServiceActivity.class).putExtra("service", "use_cam")
                .putExtra("oldState", "2");
        assertTrue(Robolectric.buildActivity(StartServiceActivity.class, start).setup().get().isFinishing());
        Intent work = onlyWork();
        // "use_cam" with "oldState" goes to the alarm path as "YES" work, carrying the old state
        // as "originalAppState1".
        assertEquals("YES", work.getStringExtra("ThisIsAnAlarm"));
        assertEquals("2", work.getStringExtra("originalAppState1"));
    }

    @Test
    public void useCameraUnblocksOpensCameraAndTheAlarmRelocks() {
        protectedIn("1");
        // State line [6] "1" opens the gate; closedGateDoesNothing shows that without it nothing
        // happens.
        writeState(6, "1");
        // With serviceActive set to 1, the work stops CameraDisableService, which the first
        // assertion checks.
        CameraDisableService.serviceActive = 1;
        long before = System.currentTimeMillis();
        handle("NO", null);
        long after = System.currentTimeMillis();

        assertEquals(new ComponentName(app(), CameraDisableService.class), shadowOf(app()).getNextStoppedService().getComponent());
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app()).getNextStartedActivity().getAction());
        // encFile [2] is "1" minute unless the password screen changed it.
        ScheduledAlarm alarm = alarm();
        // The trigger time is 60000 ms after the call, bounded by clock readings taken just before
        // and after it.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);

        // The alarm fires: the receiver hands the old state on, and the service re-applies it.
        new TakePicAlarmReciever().onReceive(app(), shadowOf(alarm.operation).getSavedIntent());
        final List<String> messages = new ArrayList<>();
        // Registered before the work runs, so the state message it sends is caught; the idle below
        // delivers it.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("widget-change-camera-state"));
        // Firing the alarm enqueued exactly one work item, carrying the old state "1".
        Intent work = onlyWork();
        assertEquals("1", work.getStringExtra("originalAppState1"));
        Robolectric.buildService(UseCameraNowService.class).create().get().onHandleWork(work);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
        // One message, "1", reports the restored state.
        assertEquals("[1]", messages.toString());
    }

    @Test
    public void protectionOffOnlyOpensTheCamera() {
        // The gate is open but there is no admin or protection: the camera opens, no re-lock alarm
        // is set and the state stays "0".
        writeState(6, "1");
        handle("NO", null);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(alarm());
        assertEquals("0", stateFile()[1]);
    }

    @Test
    public void closedGateDoesNothing() {
        protectedIn("1");
        handle("NO", null);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNull(alarm());
        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraReschedulesTheRelock() {
        // The state is already the temporary "0" unlock, and the alarm path runs with old state
        // "1" while Camera.open throws.
        protectedIn("0");
        handle("YES", "1");
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
        // The re-lock is scheduled again with oldState "1", and the "Alarm" preference is marked
        // "active".
        assertEquals("1", shadowOf(alarm().operation).getSavedIntent().getStringExtra("oldState"));
        assertEquals("active", PreferenceManager.getDefaultSharedPreferences(app()).getString("Alarm", ""));
    }

    @Test
    public void cancelledAlarmDoesNothing() {
        protectedIn("0");
        // commit writes synchronously, so the preference is in place before the work reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Alarm", "cancel").commit();
        handle("YES", "1");
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
    }

    @Test
    public void applyStateTwoStartsTheDisableService() {
        protectedIn("0");
        // Restoring state "2" restarts the disable service through StartServiceActivity and writes
        // "2" to line [1].
        handle("YES", "2");
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartServiceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("dis_cam", started.getStringExtra("service"));
        assertEquals("2", stateFile()[1]);
    }

    @Test
    public void applyStateThreeAppliesTheSchedule() {
        protectedIn("0");
        String[] time = StateFileStore.getInstance().readTimeLines(app(), "TimeFile.txt");
        for (int i = 2; i <= 8; i++) time[i] = "1";
        StateFileStore.getInstance().writeTimeLines(app(), time);
        handle("YES", "3");
        // Every day from 00:00: the start has passed, so it is sent to TimeAlarmReceiver at once.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(sent -> sent.getIntExtra("type", 0) == 1
                && new ComponentName(app(), TimeAlarmReceiver.class).equals(sent.getComponent())));
        // State line [1] is restored to "3" once the schedule is applied.
        assertEquals("3", stateFile()[1]);
    }
}
