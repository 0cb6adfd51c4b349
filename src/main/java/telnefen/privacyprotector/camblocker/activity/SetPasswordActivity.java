/*
 * Password screen whose outcome is chosen in submit: set a first password, clear the stored one by
 * entering it, or, when opened with source "widget", confirm it and start ToggleWidgetService with
 * password_ok. The lines of encFile.txt are read once in onCreate, kept in encLines, and mirrored
 * into StateFileStore.encLines on every change.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import allaren.ui.support.BaseActivity;
import allaren.ui.support.StateFileStore;
import allaren.ui.support.ToastUtil;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

/**
 * Sets or removes the password in encFile.txt [0]. Opened with source "widget", it checks the
 * password and then runs the widget toggle that the password held back.
 */
public class SetPasswordActivity extends BaseActivity {

    /**
     * Value kept in line [0] while no password is set; hasPassword treats it the same as null.
     */
    public static final String NO_PASSWORD = "NoPasswordForMeToday";

    public EditText passwordField;
    public TextView messageText;
    public boolean fromWidget;
    public String[] encLines;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        passwordField = (EditText) findViewById(R.id.et_password);
        messageText = (TextView) findViewById(R.id.tv_password_message);
        // Any other source, or none, opens the set or remove flow.
        fromWidget = "widget".equals(getIntent().getStringExtra("source"));
        encLines = StateFileStore.getInstance().readEncLines(this, "encFile.txt");
        // The static copy is replaced so other readers see the same lines this screen works on.
        StateFileStore.encLines = encLines;

        // Title, hint and message all get one prompt: enter when opened from the widget, remove
        // when a password exists, otherwise set.
        int prompt = fromWidget ? R.string.password_enter
                : hasPassword() ? R.string.password_remove : R.string.password_set;
        getSupportActionBar().setTitle(prompt);
        passwordField.setHint(prompt);
        messageText.setText(prompt);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    public boolean hasPassword() {
        return encLines[0] != null && !encLines[0].equals(NO_PASSWORD);
    }

    public void submit() {
        String entry = passwordField.getText().toString();
        // Trace: with no password and not from the widget the entry is saved; from the widget with
        // no password it is always wrong; a match starts the toggle for the widget or removes the
        // password otherwise.
        if (entry.isEmpty()) {
            messageText.setText(R.string.password_empty);
        } else if (!hasPassword() && !fromWidget) {
            savePassword(entry);
            ToastUtil.showToast(this, getString(R.string.password_saved));
            finish();
        } else if (!hasPassword() || !entry.equals(encLines[0])) {
            messageText.setText(R.string.password_wrong);
        } else if (fromWidget) {
            Intent toggle = new Intent(this, ToggleWidgetService.class);
            toggle.putExtra("password_ok", true);
            // The toggle service starts only after a match, and finish closes this screen right
            // after.
            startService(toggle);
            finish();
        } else {
            savePassword(NO_PASSWORD);
            ToastUtil.showToast(this, getString(R.string.password_removed));
            finish();
        }
    }

    /**
     * Writes a copy of the current lines with a new [0]; [1] and [2] are kept.
     */
    public void savePassword(String password) {
        // Working on a clone means encLines and the static copy change only after writeEncLines
        // returns without throwing.
        String[] lines = encLines.clone();
        lines[0] = password;
        StateFileStore.getInstance().writeEncLines(this, lines);
        encLines = lines;
        StateFileStore.encLines = lines;
    }
}
