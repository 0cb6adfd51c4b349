/*
 * Listens for notification events and only logs them. Each lifecycle callback writes a debug line
 * under the "NotificationChanged" tag, and onNotificationPosted reads the posting package and the
 * notification extras without acting on them.
 */
package telnefen.privacyprotector.camblocker.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

public class NotificationService extends NotificationListenerService {






    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationChanged", "Bind called");
        // The system delivers notification callbacks through the binder the superclass returns, so
        // this override must pass it on.
        return super.onBind(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("NotificationChanged", "Configuration Changed");
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate() {

        super.onCreate();
        Log.d("NotificationChanged", "onCreate");
        Context context = getApplicationContext();

    }

    @Override
    public void onListenerConnected() {
        Log.d("NotificationChanged", "onListenerConnected Changed");
        super.onListenerConnected();
    }

    @Override
    public void onListenerDisconnected() {
        Log.d("NotificationChanged", "onListenerDisconnected Changed");
        super.onListenerDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.d("NotificationChanged", "onNotificationPosted");
        String packageName = sbn.getPackageName();
        // Notification.extras exists from API 19 (KITKAT), hence the guard.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Bundle extras = sbn.getNotification().extras;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        // Runs for every removal; the removed notification is not inspected.
        Log.d("NotificationChanged", "Notification was removed");
    }
}
