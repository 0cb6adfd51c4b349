package telnefen.privacyprotector.camblocker.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.R;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;

/**
 * An activity that asks the user for the device admin permission needed by the
 * toggle widget and stores the result in the state file
 */
public class ToggleWidActivationActivity extends Activity {

    /**
     * Shared across instances and replaced by each read of the state file.
     */
    public static String[] stateValues = new String[16];

    public DevicePolicyManager devicePolicyManager;
    public ComponentName adminComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggle_widget_admin_activation);
        // Set here, so a result delivered to a recreated activity before onResume finds them.
        devicePolicyManager = (DevicePolicyManager) this
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, CameraDeviceAdminReceiver.class);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 20 is the request code passed in onResume. Other results only finish the activity.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                //READ TXT FILE, MARK THE WIDGET AND ADMIN AS ACTIVE AND DISABLE THE CAMERA
                stateValues = StateFileStore.getInstance()
                        .readStateLines(this, "StateFile.txt");
                // Indices 0 and 1 are the widget and admin flags, and the rest of the file is
                // written back unchanged.
                stateValues[0] = "1";
                stateValues[1] = "1";
                StateFileStore.getInstance()
                        .writeStateLines(this, stateValues);
                // The camera is disabled only after admin rights were granted, using the fields
                // set in onCreate.
                devicePolicyManager.setCameraDisabled(adminComponent, true);

                ToggleWidgetService.updateWidgets(this, true);
            } else {
                //READ TXT FILE AND MARK THE WIDGET AND ADMIN AS INACTIVE
                stateValues = StateFileStore.getInstance()
                        .readStateLines(this, "StateFile.txt");
                stateValues[0] = "0";
                stateValues[1] = "0";
                StateFileStore.getInstance()
                        .writeStateLines(this, stateValues);
            }
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                this.getString(R.string.device_admin_message));
        // Asked on every resume. Both result branches finish the activity, so the prompt does not
        // repeat.
        this.startActivityForResult(intent,
                20);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toggle_widget_admin_activation, menu);
        return true;
    }

}
