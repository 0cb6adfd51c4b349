/*
 * Main screen: onCreate wires ten buttons to onClick, loads the schedule switches and times from
 * TimeFile.txt through StateFileStore, and registers stateReceiver with LocalBroadcastManager
 * until onDestroy. Each mode action calls CameraBlockManager, cancels schedule alarms, stores the
 * mode in PrefsManager and then refreshes the status text from the device policy and
 * StateFileStore's state lines. Picked times stay in fields until startSchedule writes them back
 * to the file together with the seven day flags.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import allaren.ui.support.BaseActivity;
import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.PrefsManager;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.R;

import java.util.Locale;

/**
 * Main screen: shows the camera state and mode, and switches between plain block, unblock,
 * service mode and the weekly time schedule kept in TimeFile.txt.
 */
public class CameraDisableActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sunday to Saturday, in the same order as daySwitches and TimeFile lines [2] to [8].
     */
    public static final int[] DAY_SWITCH_IDS = {R.id.sw_sunday, R.id.sw_monday, R.id.sw_tuesday,
            R.id.sw_wednesday, R.id.sw_thursday, R.id.sw_friday, R.id.sw_saturday};

    public TextView statusText;
    public Switch[] daySwitches = new Switch[7];
    public Switch customTimeSwitch;
    public Button startTimeButton, endTimeButton;
    /**
     * Times picked on this screen, "hh:mm am|pm"; written to TimeFile [0] and [1] by startSchedule.
     */
    public String startTime, endTime;

    /**
     * Every action it listens to ends in a status refresh except finish_view.
     */
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_view".equals(intent.getAction())) {
                // The return skips updateStatus, so a closing screen is not refreshed.
                finish();
                return;
            }
            // Only a present and false extra means the location provider is off.
            if ("camera_update_by_loc".equals(intent.getAction()) && intent.hasExtra("location_provider")
                    && !intent.getBooleanExtra("location_provider", true)) {
                CameraBlockManager.getInstance().showLocationDialog(CameraDisableActivity.this);
            }
            updateStatus();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_disable);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);

        statusText = (TextView) findViewById(R.id.tv_status);
        customTimeSwitch = (Switch) findViewById(R.id.sw_custom_time);
        startTimeButton = (Button) findViewById(R.id.btn_start_time);
        endTimeButton = (Button) findViewById(R.id.btn_end_time);

        // Each id must exist in the layout, or findViewById returns null and setOnClickListener
        // throws.
        int[] buttonIds = {R.id.btn_block, R.id.btn_unblock, R.id.btn_service, R.id.btn_schedule,
                R.id.btn_start_time, R.id.btn_end_time, R.id.btn_whitelist, R.id.btn_ads_free,
                R.id.btn_password, R.id.btn_use_camera};
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        // The schedule views start from the stored values.
        String[] time = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");
        // Lines up to [8] are read here and cancelScheduleAlarms reads [9] and [10], so the
        // returned array needs at least eleven entries.
        for (int i = 0; i < daySwitches.length; i++) {
            daySwitches[i] = (Switch) findViewById(DAY_SWITCH_IDS[i]);
            // Only the string "1" checks a day; any other value, null included, leaves it off.
            daySwitches[i].setChecked("1".equals(time[i + 2]));
        }
        // The custom-time flag comes from PrefsManager, not from the file.
        customTimeSwitch.setChecked(PrefsManager.get(this).isCustomTimeEnabled());
        startTime = time[0];
        endTime = time[1];
        showTimes();

        IntentFilter filter = new IntentFilter("camera_state_change");
        filter.addAction("camera_widget_state_change");
        filter.addAction("camera_update_by_loc");
        filter.addAction("widget-change-camera-state");
        filter.addAction("finish_view");
        // Local registration means only broadcasts sent through LocalBroadcastManager in this
        // process arrive; onDestroy unregisters the same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, which also covers policy changes made elsewhere
        // that send no broadcast here.
        updateStatus();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver stops
        // holding this activity once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the device-admin prompt opened by CameraBlockManager.
        if (requestCode == 10)
            updateStatus();
    }

    @Override
    public void onClick(View v) {
        // Ids outside this chain fall through with no action.
        int id = v.getId();
        if (id == R.id.btn_block) {
            blockNow();
        } else if (id == R.id.btn_unblock) {
            unblock();
        } else if (id == R.id.btn_service) {
            startServiceMode();
        } else if (id == R.id.btn_schedule) {
            startSchedule();
        } else if (id == R.id.btn_start_time) {
            pickTime(true);
        } else if (id == R.id.btn_end_time) {
            pickTime(false);
        } else if (id == R.id.btn_whitelist) {
            startActivity(new Intent(this, WhiteListActivity.class));
        } else if (id == R.id.btn_ads_free) {
            startActivity(new Intent(this, AdsFreeActivity.class));
        } else if (id == R.id.btn_password) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        } else if (id == R.id.btn_use_camera) {
            startActivity(new Intent(this, LnchUseCamServiceActivity.class));
        }
    }

    /**
     * The text joins two separate sources that can disagree: whether the policy really disables
     * the camera, and the mode recorded in state line [1].
     */
    public void updateStatus() {
        CameraBlockManager cbm = CameraBlockManager.getInstance();
        cbm.initPolicyManager(this);
        // A null admin asks whether any admin keeps the camera off, which needs no active admin.
        boolean blocked = cbm.getPolicyManager().getCameraDisabled(null);

        // StateFileStore.stateLines is read only after loadStateLines has been called with this
        // context.
        StateFileStore.getInstance().loadStateLines(this);
        String state = StateFileStore.stateLines[1];
        int mode;
        // Example: "1" shows blocked, "2" service and "3" schedule; anything else, null included,
        // shows off.
        if ("1".equals(state))
            mode = R.string.mode_blocked;
        else if ("2".equals(state))
            mode = R.string.mode_service;
        else if ("3".equals(state))
            mode = R.string.mode_schedule;
        else
            mode = R.string.mode_off;

        // status_format receives two arguments in order: the blocked or allowed text, then the
        // mode text.
        statusText.setText(getString(R.string.status_format,
                getString(blocked ? R.string.status_blocked : R.string.status_allowed), getString(mode)));
    }

    public void blockNow() {
        CameraBlockManager cbm = CameraBlockManager.getInstance();
        // The "1" passed here is the state value updateStatus maps to blocked, just as
        // startServiceMode passes "2".
        cbm.enableCameraBlock(this, false, "1");
        cancelScheduleAlarms();
        // enableCameraBlock has cleared CameraDisableService.serviceActive, so the service stops
        // without touching the policy.
        cbm.stopCameraBlocking(this);
        storeMode(1);
        updateStatus();
    }

    public void unblock() {
        CameraBlockManager cbm = CameraBlockManager.getInstance();
        // Same order as blockNow: change the policy, cancel alarms, stop the service, store the
        // mode, refresh.
        cbm.disableCameraBlock(this, false);
        cancelScheduleAlarms();
        cbm.stopCameraBlocking(this);
        storeMode(1);
        updateStatus();
    }

    public void startServiceMode() {
        // Without device admin only the prompt opens: no mode is stored and no service starts.
        if (!CameraBlockManager.getInstance().enableCameraBlock(this, false, "2")) return;
        // A pending schedule alarm would otherwise change the block behind the service.
        cancelScheduleAlarms();
        storeMode(2);
        // The service reads the policy set above and keeps it.
        Intent intent = new Intent(this, StartServiceActivity.class);
        // The extras name the job, the starter and the screen state; LocationProviderReceiver
        // sends the same screen_state and starterApp keys with its own starter.
        intent.putExtra("service", "dis_cam");
        intent.putExtra("starterApp", "SIMPLE_ACTIVITY");
        intent.putExtra("screen_state", "on");
        startActivity(intent);
        updateStatus();
    }

    public void startSchedule() {
        // Starting from the stored lines keeps those from [9] on, which this method does not set
        // and cancelScheduleAlarms parses as integers.
        String[] time = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");
        time[0] = startTime;
        time[1] = endTime;
        for (int i = 0; i < daySwitches.length; i++) {
            time[i + 2] = daySwitches[i].isChecked() ? "1" : "0";
        }
        StateFileStore.getInstance().writeTimeLines(this, time);
        // The static copy gets the same array just written, so readers of StateFileStore.timeLines
        // see the new schedule without reading the file.
        StateFileStore.timeLines = time;
        PrefsManager.get(this).setCustomTimeEnabled(customTimeSwitch.isChecked());
        storeMode(0);
        // Called only after the file, the static copy and the custom-time flag hold the new
        // schedule.
        CameraBlockManager.getInstance().applyTimeSchedule(this, 3);
        updateStatus();
    }

    public void cancelScheduleAlarms() {
        String[] time = StateFileStore.getInstance().readTimeLines(this, "TimeFile.txt");
        // parseInt throws NumberFormatException if line [9] or [10] is not a decimal integer.
        CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(time[9]), 1, false);
        CameraBlockManager.getInstance().cancelAlarm(this, Integer.parseInt(time[10]), 2, false);
    }

    public void storeMode(int mode) {
        PrefsManager prefs = PrefsManager.get(this);
        // Mode and selected option always receive the same value.
        prefs.setMode(mode);
        prefs.setSelectedOption(mode);
    }

    public void pickTime(final boolean start) {
        // "hh:mm am|pm" back to the picker's 24-hour values.
        String[] parts = (start ? startTime : endTime).split("[: ]");
        // Example: "07:05 pm" splits on the colon and the space into "07", "05" and "pm", giving
        // hour 7 + 12 = 19 and minute 5.
        int hour = Integer.parseInt(parts[0]) + (parts[2].equalsIgnoreCase("pm") ? 12 : 0);
        int minute = Integer.parseInt(parts[1]);
        // The final false shows a 12-hour picker, while onTimeSet still receives hourOfDay from 0
        // to 23.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only the chosen field and its button change; nothing is saved until
                // startSchedule writes the file.
                if (start)
                    startTime = formatTime(hourOfDay, minute);
                else
                    endTime = formatTime(hourOfDay, minute);
                showTimes();
            }
        }, hour, minute, false).show();
    }

    public void showTimes() {
        startTimeButton.setText(getString(R.string.start_time_format, startTime));
        endTimeButton.setText(getString(R.string.end_time_format, endTime));
    }

    /**
     * Example: (19, 5) gives "07:05 pm", (0, 0) gives "00:00 am" and (12, 0) gives "00:00 pm".
     */
    public static String formatTime(int hourOfDay, int minute) {
        // Locale.US keeps the digits and the am/pm text fixed, so pickTime can split the string
        // back.
        return String.format(Locale.US, "%02d:%02d %s", hourOfDay % 12, minute, hourOfDay < 12 ? "am" : "pm");
    }
}
