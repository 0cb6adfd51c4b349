/*
 * Drives SetPasswordActivity through Robolectric and reads back the encrypted file it keeps. Line
 * [0] of that file holds the password or SetPasswordActivity.NO_PASSWORD, and line [2] is carried
 * through unchanged. Each test seeds the file with setPassword, opens the screen with open and
 * enters text with submit. It then checks encFile, the latest toast or the on-screen message. The
 * widget test calls ToggleTest.tapToggle, so it relies on that helper leaving the started
 * SetPasswordActivity intent in place.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.activity.CameraDisableActivity;
import telnefen.privacyprotector.camblocker.activity.SetPasswordActivity;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends AppTestCase {

    String[] encFile() {
        return StateFileStore.getInstance().readEncLines(app(), "encFile.txt");
    }

    /**
     * Writes the three lines the screen reads. The "0" and "5" fill lines [1] and [2], and
     * rightPasswordRemovesIt checks that the "5" survives removal.
     */
    void setPassword(String password) {
        StateFileStore.getInstance().writeEncLines(app(), new String[] {password, "0", "5"});
    }

    /**
     * A null intent opens the screen as a plain launch with no extras.
     * widgetPasswordDoesHeldBackToggle instead passes the intent that the toggle tap started.
     */
    Activity open(Intent intent) {
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    /**
     * The text and the click both go to the given screen, so one activity can take several
     * attempts in a row, as the widget test does.
     */
    void submit(Activity screen, String entry) {
        ((EditText) screen.findViewById(R.id.et_password)).setText(entry);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    void assertMessage(Activity screen, int text) {
        assertEquals(app().getString(text), ((TextView) screen.findViewById(R.id.tv_password_message)).getText().toString());
    }

    @Test
    public void mainScreenSetsPassword() {
        // With no password stored, the first entry sets it, shows the saved toast and finishes the
        // screen.
        Activity main = Robolectric.buildActivity(CameraDisableActivity.class).setup().get();
        main.findViewById(R.id.btn_password).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = open(next);
        submit(screen, "secret");

        assertEquals("secret", encFile()[0]);
        assertEquals(app().getString(R.string.password_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rightPasswordRemovesIt() {
        setPassword("secret");
        // A matching entry clears line [0] back to NO_PASSWORD, while line [2] keeps the "5"
        // written by setPassword.
        Activity screen = open(null);
        submit(screen, "secret");

        assertEquals(SetPasswordActivity.NO_PASSWORD, encFile()[0]);
        assertEquals("5", encFile()[2]);
        assertEquals(app().getString(R.string.password_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrWrongEntryChangesNothing() {
        Activity screen = open(null);
        // An empty entry is refused even when no password exists. The screen stays open and shows
        // a message instead of a toast.
        submit(screen, "");
        assertMessage(screen, R.string.password_empty);
        assertEquals(SetPasswordActivity.NO_PASSWORD, encFile()[0]);
        assertFalse(screen.isFinishing());

        setPassword("secret");
        screen = open(null);
        // A wrong guess leaves the stored password untouched and keeps the screen open.
        submit(screen, "guess");
        assertMessage(screen, R.string.password_wrong);
        assertEquals("secret", encFile()[0]);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void widgetPasswordDoesHeldBackToggle() {
        activateAdmin();
        writeState(0, "1");
        setPassword("secret");
        ToggleTest.tapToggle();
        // The password holds the toggle back and leaves a started SetPasswordActivity intent.
        // Opening the screen with that intent takes the widget path.
        Activity screen = open(shadowOf(app()).getNextStartedActivity());

        submit(screen, "guess");
        // A wrong guess starts no service, so the held-back toggle does not run.
        assertNull(shadowOf(app()).getNextStartedService());
        assertFalse(screen.isFinishing());

        submit(screen, "secret");
        Intent toggle = shadowOf(app()).getNextStartedService();
        assertEquals(ToggleWidgetService.class.getName(), toggle.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Robolectric only records the service start, so the service is built and its
        // onHandleIntent is run here.
        Robolectric.buildService(ToggleWidgetService.class, toggle).create().get().onHandleIntent(toggle);

        assertTrue(policy().getCameraDisabled(admin()));
        assertEquals("1", stateFile()[1]);
        // Unlike rightPasswordRemovesIt, a right entry on the widget path runs the toggle and
        // keeps the password.
        assertEquals("secret", encFile()[0]);
    }
}
