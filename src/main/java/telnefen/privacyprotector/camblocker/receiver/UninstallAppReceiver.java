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

        new StringBuilder().append("").append(intent.getDataString());
        // The data string carries a "package:" prefix, which is stripped to leave the bare package
        // name.
        String fullPackageName = intent.getDataString().replace("package:", "");

        // Placeholder used when the package is not in the stored list. If several entries match,
        // the last one wins.
        String applicationName = "Aaaaaaaa";

        WhitelistDatabase pm = WhitelistDatabase.getInstance(context);
        List<WhitelistApp> appEntries = pm.getAllApps();

        for( WhitelistApp app : appEntries ) {
            if( app.getPackageName().equals( fullPackageName )) {
                applicationName = app.getName();
            }
        }

        // The whitelist shortcut is removed first, then the package is dropped from the stored app
        // list.
        CameraBlockManager.getInstance().removeWhitelistShortcut( context,fullPackageName, applicationName );

        WhitelistDatabase ps = WhitelistDatabase.getInstance(context);
        ps.deleteApp(fullPackageName);
    }
}
