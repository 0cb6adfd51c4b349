/*
 * Tests the one-tap camera toggle. Each tap goes from TransparentWidtActivity to
 * ToggleWidgetService, and tapToggle runs that service's onHandleIntent, as the system would. Each
 * test seeds admin status, policy and state lines, taps once, then checks the policy, state line
 * [1], pending alarms and the dynamic shortcut icon. Without admin the tap opens an activation
 * screen, which answerActivation drives to either answer. With a password stored the tap is held
 * back for SetPasswordActivity. tapToggle is static so PasswordTest can reuse it.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.SetPasswordActivity;
import telnefen.privacyprotector.camblocker.activity.ToggleWidActivationActivity;
import telnefen.privacyprotector.camblocker.activity.TransparentWidtActivity;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ToggleTest extends AppTestCase {

    /** TransparentWidtActivity starts ToggleWidgetService, run here as Android would. */
    public static void tapToggle() {
        Robolectric.buildActivity(TransparentWidtActivity.class).setup();
        // The application comes from RuntimeEnvironment because this static helper has no test
        // instance.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ToggleWidgetService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ToggleWidgetService.class, started).create().get().onHandleIntent(started);
    }

    int shortcutIcon() {
        // Expects exactly one dynamic shortcut, "toggle", opening TransparentWidtActivity. Its
        // icon is on_icon while unblocked and off_icon while blocked.
        List<ShortcutInfo> shortcuts = app().getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("toggle", shortcuts.get(0).getId());
        assertEquals(TransparentWidtActivity.class.getName(), shortcuts.get(0).getIntent().getComponent().getClassName());
        return shortcuts.get(0).getIcon().getResId();
    }

    @Test
    public void appStartRegistersToggleShortcut() {
        assertEquals(R.drawable.on_icon, shortcutIcon());
    }

    @Test
    public void toggleBlocksAndCancelsSchedule() {
        activateAdmin();
        writeState(0, "1");
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        for (int type = 1; type <= 2; type++)
            alarms.set(AlarmManager.RTC_WAKEUP, 1L << 50, CameraBlockManager.getInstance().buildAlarmIntent(app(), 99 + type, type, false));
        tapToggle();

        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
        // Blocking through the toggle cancels both schedule alarms.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(R.drawable.off_icon, shortcutIcon());
    }

    @Test
    public void toggleUnblocks() {
        activateAdmin();
        // Blocked with state line [1] "1", one tap unblocks, writes "0" and sets the icon back to
        // on_icon.
        policy().setCameraDisabled(admin(), true);
        writeState(0, "1");
        writeState(1, "1");
        tapToggle();

        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
        assertEquals(R.drawable.on_icon, shortcutIcon());
    }

    @Test
    public void serviceStateBlocksOnlyWhileServiceAllows() {
        activateAdmin();
        policy().setCameraDisabled(admin(), true);
        writeState(0, "1");
        writeState(1, "2");
        // Before disableState is set, a tap on a blocked camera with state "2" unblocks it and
        // writes "0".
        tapToggle();
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);

        writeState(1, "2");
        // With disableState set to 1, the next tap blocks and writes "1".
        CameraDisableService.disableState = 1;
        tapToggle();
        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
    }

    Activity answerActivation(boolean accept) {
        // None of the calling tests activate admin before the tap, so it opens
        // ToggleWidActivationActivity.
        tapToggle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ToggleWidActivationActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ToggleWidActivationActivity.class, next).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // Request code 20 is the code activationAcceptedBlocks later passes to onActivityResult
        // directly.
        assertEquals(20, request.requestCode);
        // Admin is activated before the result is delivered, as it would be once the user accepts.
        if (accept) activateAdmin();
        shadowOf(screen).receiveResult(request.intent, accept ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        // The activation screen finishes whether the prompt was accepted or refused.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void activationAcceptedBlocks() {
        answerActivation(true);
        assertEquals("1", stateFile()[0]);
        assertEquals("1", stateFile()[1]);
        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals(R.drawable.off_icon, shortcutIcon());

        // Recreated while the prompt was open: the result arrives before onResume.
        policy().setCameraDisabled(admin(), false);
        // The activity is created and started but not resumed, and RESULT_OK for code 20 still
        // blocks.
        Robolectric.buildActivity(ToggleWidActivationActivity.class).create().start().get()
                .onActivityResult(20, Activity.RESULT_OK, null);
        assertTrue(policy().getCameraDisabled(admin()));
    }

    @Test
    public void activationRefusedMarksInactive() {
        writeState(1, "1");
        answerActivation(false);
        // Refusal sets both state lines [0] and [1] to "0", even though [1] was "1" before.
        assertEquals("0", stateFile()[0]);
        assertEquals("0", stateFile()[1]);
    }

    @Test
    public void passwordHoldsToggleBack() {
        activateAdmin();
        writeState(0, "1");
        StateFileStore.getInstance().writeEncLines(app(), new String[] {"secret", "0", "1"});
        tapToggle();

        // The tap is held back: SetPasswordActivity opens with source "widget", and neither the
        // policy nor state line [1] changes.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("widget", next.getStringExtra("source"));
        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
    }
}
