/*
 * Hands an alarm to UseCameraNowService as queued work: the new intent marks itself with
 * "ThisIsAnAlarm" set to "YES" and carries the incoming "oldState" extra, null when absent, under
 * "originalAppState1".
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

public class TakePicAlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("::WidgetError", "#12 Alarm Reciever was called");

        Intent myIntent = new Intent(context, UseCameraNowService.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.putExtra("ThisIsAnAlarm", "YES");
        String oldState = intent.getStringExtra("oldState");
        myIntent.putExtra("originalAppState1", oldState);
        UseCameraNowService.enqueue(context, myIntent);
    }
}
