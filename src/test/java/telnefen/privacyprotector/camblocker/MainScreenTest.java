/*
 * Drives the main camera screen and the device admin receiver. It clicks the screen's buttons and
 * sends admin and local broadcasts, then checks the shadow DevicePolicyManager, the state file
 * lines, PrefsManager, toasts, dialogs and the activities that were started. Each action is
 * followed by idling the main looper, so posted refreshes have run before the status text, which
 * has the form "Camera: X\nMode: Y", is read.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import allaren.ui.support.PrefsManager;

import telnefen.privacyprotector.camblocker.activity.AdsFreeActivity;
import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.activity.LnchUseCamServiceActivity;
import telnefen.privacyprotector.camblocker.activity.SetPasswordActivity;
import telnefen.privacyprotector.camblocker.activity.WhiteListActivity;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    private CameraDisableActivity open() {
        return Robolectric.buildActivity(CameraDisableActivity.class).setup().get();
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
    }

    /** The system tells the admin receiver of a change the way DevicePolicyManager does. */
    private void adminBroadcast(String action) {
        // Setting the component to the admin receiver delivers the broadcast to that receiver
        // only, as the system does.
        app().sendBroadcast(new Intent(action).setComponent(admin()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockNowBlocksCameraAndStoresMode() {
        activateAdmin();
        writeState(1, "2");
        PrefsManager.get(app()).setMode(2);
        PrefsManager.get(app()).setSelectedOption(2);
        CameraDisableActivity screen = open();
        assertEquals("Camera: allowed\nMode: service", status(screen));

        click(screen, R.id.btn_block);

        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
        assertEquals(1, PrefsManager.get(app()).getMode());
        assertEquals(1, PrefsManager.get(app()).getSelectedOption());
        assertEquals("Camera: blocked\nMode: blocked", status(screen));
    }

    @Test
    public void blockWithoutAdminOpensPromptAndRefreshesOnResult() {
        CameraDisableActivity screen = open();
        click(screen, R.id.btn_block);

        // With no active admin, blocking asks for admin rights with request code 10 instead of
        // changing the camera policy.
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
        assertEquals(10, prompt.requestCode);
        assertFalse(policy().getCameraDisabled(null));
        assertEquals("0", stateFile()[1]);

        // The user accepts, and the camera policy changes while the prompt is in front.
        activateAdmin();
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        policy().setCameraDisabled(admin(), true);
        // Delivering the result makes the screen read the policy again, so its status text shows
        // the camera as blocked although it never blocked the camera itself.
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        assertEquals("Camera: blocked\nMode: off", status(screen));
    }

    @Test
    public void unblockFreesCamera() {
        activateAdmin();
        CameraDisableActivity screen = open();
        click(screen, R.id.btn_block);

        click(screen, R.id.btn_unblock);

        assertFalse(policy().getCameraDisabled(admin()));
        assertEquals("0", stateFile()[1]);
        assertEquals("Camera: allowed\nMode: off", status(screen));
    }

    @Test
    public void adminEnabledMarksAdminActive() {
        writeState(1, "1");
        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);

        assertEquals("1", stateFile()[0]);
        assertEquals("0", stateFile()[1]);
        assertEquals(app().getString(R.string.device_admin_enabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminDisabledClearsStateAndStopsService() {
        // The service is created first, so that the receiver has a running service to stop and its
        // stop is recorded.
        Robolectric.buildService(CameraDisableService.class).create();
        writeState(0, "1");
        writeState(1, "2");

        adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);

        assertEquals("0", stateFile()[0]);
        assertEquals("0", stateFile()[1]);
        assertEquals(app().getString(R.string.device_admin_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraDisableService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        CameraDisableActivity screen = open();
        int[] buttons = {R.id.btn_whitelist, R.id.btn_ads_free, R.id.btn_password, R.id.btn_use_camera};
        Class<?>[] screens = {WhiteListActivity.class, AdsFreeActivity.class, SetPasswordActivity.class,
                LnchUseCamServiceActivity.class};
        // Each click is matched against the next activity started, so the buttons must start their
        // screens in the order of the two arrays.
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serviceBroadcastsRefreshTheScreen() {
        activateAdmin();
        CameraDisableActivity screen = open();
        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(app());
        String[] actions = {"camera_state_change", "camera_widget_state_change", "camera_update_by_loc",
                "widget-change-camera-state"};
        for (String action : actions) {
            // The policy is flipped before each broadcast, so the status can only match it if that
            // action made the screen refresh.
            policy().setCameraDisabled(admin(), !policy().getCameraDisabled(admin()));
            bus.sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(action, policy().getCameraDisabled(admin()), status(screen).startsWith("Camera: blocked"));
        }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        // A camera_update_by_loc broadcast with location_provider false makes the screen show a
        // dialog, which none of the refresh broadcasts above did.
        bus.sendBroadcast(new Intent("camera_update_by_loc").putExtra("location_provider", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        bus.sendBroadcast(new Intent("finish_view"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
