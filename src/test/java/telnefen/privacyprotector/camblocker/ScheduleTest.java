/*
 * Tests the camera schedule from the main screen, from alarms, from boot and clock changes, and
 * from the fire-setting broadcast. noonToday fixes a zone, today's local midnight and today's
 * weekday number before each test. The helpers at and alarms turn expected times and scheduled
 * alarms into comparable values. setSchedule writes the time file the way the screen does. send
 * and idle run queued receivers on the main looper, so each check sees their effects. restoreZone
 * puts the default zone back after each test.
 */
package telnefen.privacyprotector.camblocker;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.receiver.TimeAlarmReceiver;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule reads the wall clock, so each test runs in a fixed-offset zone (no DST) where it is
 * now just past noon; enabled days are chosen relative to today, so any weekday works.
 */
public class ScheduleTest extends AppTestCase {
    /**
     * Milliseconds in a minute and in a day; all wall-clock arithmetic below uses these units.
     */
    private static final long MIN = 60000, DAY = 1440 * MIN;
    private TimeZone savedZone;
    private int today;
    private long midnight;

    @Before
    public void noonToday() {
        savedZone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Picks the offset that makes local time 12:00 at the current UTC minute, with seconds
        // dropped. For example, a UTC minute-of-day of 300 (05:00) gives 720 - 300 = 420 minutes,
        // or +7 h. A minute-of-day of 1000 gives -280 minutes. The result always lies between -719
        // and +720 minutes.
        long offset = (720 - now / MIN % 1440) * MIN;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "noon"));
        // Local midnight in epoch millis: shift to local time, round down to a whole day, then
        // shift back.
        midnight = (now + offset) / DAY * DAY - offset;
        // Numbers days 1 for Sunday to 7 for Saturday, as java.util.Calendar does. Epoch day 0
        // gives (0 + 4) % 7 + 1 = 5, which is Thursday.
        today = (int) (((now + offset) / DAY + 4) % 7) + 1; // day 0 of the epoch is a Thursday
        activateAdmin();
    }

    @After
    public void restoreZone() {
        // The default zone is global, so it is restored to keep later tests on the real zone.
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void scheduleFromScreenSetsTodaysStartAndEndAlarms() {
        CameraDisableActivity screen = Robolectric.buildActivity(CameraDisableActivity.class).setup().get();
        // Both times fall after the fixed noon, so today's window has not begun and the camera
        // must stay unblocked.
        pickTime(screen, R.id.btn_start_time, 13, 0);
        pickTime(screen, R.id.btn_end_time, 15, 30);
        screen.findViewById(R.id.sw_custom_time).performClick();
        // DAY_SWITCH_IDS is indexed from 0 for Sunday, hence today - 1.
        screen.findViewById(CameraDisableActivity.DAY_SWITCH_IDS[today - 1]).performClick();
        screen.findViewById(R.id.btn_schedule).performClick();
        idle();

        // The expected file holds the start and end text, then seven day flags in
        // Sunday-to-Saturday order, then four more lines. The first two of those equal the start
        // and end alarm request codes.
        List<String> file = new ArrayList<>(asList("01:00 pm", "03:30 pm"));
        for (int d = 1; d <= 7; d++) file.add(d == today ? "1" : "0");
        file.addAll(asList("100", "101", "1", "1"));
        assertEquals(file, asList(StateFileStore.getInstance().readTimeLines(app(), "TimeFile.txt")));
        assertEquals(0, prefs().getMode());
        assertEquals(0, prefs().getSelectedOption());
        // Start alarm (code 100, type 1) at 13:00 today and end alarm (code 101, type 2) at 15:30
        // today. For example, at(0, 13, 0) is midnight plus 780 minutes.
        assertEquals(asList("100:1@" + at(0, 13, 0), "101:2@" + at(0, 15, 30)), alarms());
        assertFalse(policy().getCameraDisabled(admin()));
    }

    @Test
    public void scheduleWithNoDayEnabledSetsNothingAndLiftsTheBlock() {
        // The block is set first, so scheduling with every day off can be seen to lift it while
        // setting no alarm.
        policy().setCameraDisabled(admin(), true);
        CameraDisableActivity screen = Robolectric.buildActivity(CameraDisableActivity.class).setup().get();
        screen.findViewById(R.id.btn_schedule).performClick();
        idle();
        assertEquals(asList(), alarms());
        assertFalse(policy().getCameraDisabled(admin()));
    }

    @Test
    public void startAlarmBlocksPostsBlockedNotificationAndSetsNextStart() {
        // Today and the day after tomorrow are enabled, so after today's start the next start is
        // two days on, at 10:00.
        setSchedule(true, "10:00 am", "03:00 pm", 0, 2);
        send(new Intent(app(), TimeAlarmReceiver.class).putExtra("type", 1));
        assertTrue(policy().getCameraDisabled(admin()));
        // State line [1] becomes "3" while the schedule holds the block.
        assertEquals("3", stateFile()[1]);
        assertEquals(asList("100:1@" + at(2, 10, 0)), alarms());

        // The start alarm also starts CameraDisableService. Running that service shows a
        // foreground notification reporting the camera as disabled.
        Intent started = shadowOf(app()).getNextStartedService();
        CameraDisableService service = Robolectric.buildService(CameraDisableService.class, started)
                .create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app().getString(R.string.notification_camera_disabled),
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(policy().getCameraDisabled(admin()));
    }

    @Test
    public void endAlarmUnblocksAndSetsNextEndAWeekOnWhenOnlyTodayIsEnabled() {
        // Only today is enabled, so the next end after today's 11:00 end is the same weekday a
        // week later, at(7, 11, 0).
        setSchedule(true, "09:00 am", "11:00 am", 0);
        policy().setCameraDisabled(admin(), true);
        send(new Intent(app(), TimeAlarmReceiver.class).putExtra("type", 2));
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals(asList("101:2@" + at(7, 11, 0)), alarms());

        // Applied after today's window with entry 6 set, both alarms also move a week on.
        writeState(6, "1");
        CameraBlockManager.getInstance().applyTimeSchedule(app(), 3);
        assertEquals(asList("100:1@" + at(7, 9, 0), "101:2@" + at(7, 11, 0)), alarms());
    }

    @Test
    public void bootAndClockChangeReapplyScheduleForScheduleOptionsOnly() {
        // customTime is off with a whole-day window, and today and yesterday are enabled. Selected
        // option 1 is not a schedule option, so the clock change sets no alarm.
        setSchedule(false, "00:00 am", "11:59 pm", 0, -1);
        prefs().setSelectedOption(1);
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(asList(), alarms());

        // Inside today's window: blocked now, ends tonight, starts again on yesterday's weekday.
        prefs().setSelectedOption(3);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(policy().getCameraDisabled(admin()));
        // at(6, 0, 0) is yesterday's weekday in the coming week. For example, if today is Monday,
        // Sunday is six days on.
        assertEquals(asList("100:1@" + at(6, 0, 0), "101:2@" + at(0, 23, 59)), alarms());

        // No day offsets are passed, but today and yesterday stay enabled in the file read back.
        // So option 0 reschedules today's 14:00 to 16:00 window.
        setSchedule(true, "02:00 pm", "04:00 pm");
        prefs().setSelectedOption(0);
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(asList("100:1@" + at(0, 14, 0), "101:2@" + at(0, 16, 0)), alarms());
    }

    @Test
    public void fireActionBlocksOrUnblocksOnlyWithADayEnabled() {
        prefs().setSelectedOption(0);
        // With no day enabled, the fire action blocks nothing.
        fire(true);
        assertFalse(policy().getCameraDisabled(admin()));

        setSchedule(true, "01:00 pm", "03:00 pm", 0);
        // Applying with today enabled and a 13:00 start leaves future alarms. fire(true) then
        // clears them, blocks the camera and switches the selected option to 1.
        CameraBlockManager.getInstance().applyTimeSchedule(app(), 3);
        fire(true);
        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals(asList(), alarms());
        assertEquals(1, prefs().getSelectedOption());
        fire(false);
        assertFalse(policy().getCameraDisabled(admin()));
    }

    private PrefsManager prefs() {
        return PrefsManager.get(app());
    }

    private void fire(boolean disable) {
        // Sends the fire-setting action with a boolean extra that chooses between block and
        // unblock.
        send(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("telnefen.privacyprotector.camblocker.extra.CAMERA_DISABLE", disable));
    }

    private void send(Intent broadcast) {
        // The broadcast is limited to the app's own package, and idle then runs the receivers
        // before the caller asserts.
        app().sendBroadcast(broadcast.setPackage(app().getPackageName()));
        idle();
    }

    /** Stores a schedule as the screen does. Days are offsets from today (-1 is yesterday). */
    private void setSchedule(boolean customTime, String start, String end, int... days) {
        // Starts from the stored lines, so day flags set earlier stay on; this method only adds
        // days.
        String[] lines = StateFileStore.getInstance().readTimeLines(app(), "TimeFile.txt");
        lines[0] = start;
        lines[1] = end;
        for (int d : days) lines[2 + (today - 1 + d + 7) % 7] = "1";
        StateFileStore.getInstance().writeTimeLines(app(), lines);
        // The same array is also assigned to the static StateFileStore.timeLines, not only written
        // to the file.
        StateFileStore.timeLines = lines;
        prefs().setCustomTimeEnabled(customTime);
    }

    private void pickTime(CameraDisableActivity screen, int button, int hour, int minute) {
        screen.findViewById(button).performClick();
        // The latest dialog is the picker the button just opened. Pressing its positive button
        // applies the chosen hour and minute.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private long at(int days, int hour, int minute) {
        // Local time as epoch millis. For example, at(7, 11, 0) is midnight + 7 days + 660
        // minutes. This is exact because the fixed zone has no DST.
        return midnight + days * DAY + (hour * 60 + minute) * MIN;
    }

    /** "requestCode:type@time" of each scheduled alarm, sorted. */
    private List<String> alarms() {
        List<String> list = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ShadowPendingIntent p = shadowOf(a.operation);
            // Each entry reads the request code and "type" extra from the alarm's PendingIntent,
            // so "100:1" is a start alarm and "101:2" an end alarm.
            list.add(p.getRequestCode() + ":" + p.getSavedIntent().getIntExtra("type", 0) + "@" + a.triggerAtTime);
        }
        // String order puts code 100 before 101, so comparisons do not depend on the order in
        // which alarms were set.
        list.sort(null);
        return list;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
