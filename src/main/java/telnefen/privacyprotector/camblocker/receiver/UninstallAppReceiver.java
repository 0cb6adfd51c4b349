/*
 * On a package-removal broadcast, takes the package name from the data URI, e.g.
 * "package:com.example" becomes "com.example", finds its whitelist name, removes its shortcut and
 * deletes the whitelist entry.
 */
package telnefen.privacyprotector.camblocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import allaren.ui.support.WhitelistApp;
import allaren.ui.support.WhitelistDatabase;
import allaren.ui.support.CameraBlockManager;

public class UninstallAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String fullPackageName = intent.getDataString().replace("package:", "");

        // Passed as the name when no whitelist entry matches; with duplicate entries the last
        // match wins.
        String applicationName = "Aaaaaaaa";

        List<WhitelistApp> appEntries = WhitelistDatabase.getInstance(context).getAllApps();

        for( WhitelistApp app : appEntries ) {
            if( app.getPackageName().equals( fullPackageName )) {
                applicationName = app.getName();
            }
        }

        CameraBlockManager.getInstance().removeWhitelistShortcut( context,fullPackageName, applicationName );

        WhitelistDatabase.getInstance(context).deleteApp(fullPackageName);
    }
}
