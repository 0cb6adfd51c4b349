/*
 * Shows a usage-access hint screen that closes when the user taps its main view.
 */
package telnefen.privacyprotector.camblocker.activity;

import android.os.Bundle;
import android.view.View;

import allaren.ui.support.BaseActivity;

import telnefen.privacyprotector.camblocker.R;

public class HintUsageAccessActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_access);
        findViewById(R.id.rl_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A tap anywhere on this view ends the activity through onViewClick.
                HintUsageAccessActivity.this.onViewClick(view);
            }
        });
    }

    public void onViewClick(View view) {
        finish();
    }
}
