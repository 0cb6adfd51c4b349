/*
 * Checks a permission in two stages: first the normal grant for the given pid and uid, then the
 * app op tied to that permission, if there is one. It returns PackageManager.PERMISSION_GRANTED,
 * PERMISSION_DENIED, or the androidx PERMISSION_DENIED_APP_OP code. checkOwnPermission applies the
 * check to the calling process and package.
 */
package allaren.ui.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {
    public static int checkPermissionOp(Context context,
                                        String permission,
                                        int pid,
                                        int uid,
                                        String packageName) {
        int permissionResult = context.checkPermission(permission, pid, uid);
        if (permissionResult == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = AppOpsManagerCompat.permissionToOp(permission);

        // Permissions with no app op are decided by the grant check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }

        // With no package given, the first package sharing the uid is used; a uid with no packages
        // is denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }

        // noteProxyOp records the op use for packageName rather than only querying its mode.
        int opMode = AppOpsManagerCompat.noteProxyOp(context, op, packageName);

        // -2: the permission is held but its app op is not allowed.
        if (opMode != AppOpsManagerCompat.MODE_ALLOWED) {
            return androidx.core.content.PermissionChecker.PERMISSION_DENIED_APP_OP;
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    public static int checkOwnPermission(Context context, String permission) {
        return checkPermissionOp(context, permission, Process.myPid(), Process.myUid(),
                context.getPackageName());
    }

}
