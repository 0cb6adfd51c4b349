/*
 * Asks the runtime to collect garbage whenever this broadcast arrives; Runtime.gc is only a
 * request the VM may ignore.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GarbageCollectorAlarmReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GarbageCollector", "onReceive()");
        Runtime.getRuntime().gc();
    }

}
