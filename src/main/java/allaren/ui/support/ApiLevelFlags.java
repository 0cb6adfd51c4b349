/*
 * Holds one constant, computed once on class load: whether the device runs API 27 (O_MR1) or
 * later.
 */
package allaren.ui.support;

import android.os.Build;

public interface ApiLevelFlags {
    boolean hasApi27 = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1);
}
