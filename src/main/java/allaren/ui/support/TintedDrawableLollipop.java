/*
 * Applies the tint held in the TintDrawableState it shares with TintedDrawable by setting that
 * state's tintList and tintMode on the drawable field; the constructor only passes state and
 * resources up.
 */
package allaren.ui.support;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;

/**
 * On API 21 and later the tint list and mode are handed to the wrapped drawable's own tinting.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TintedDrawableLollipop extends TintedDrawable {

    public TintedDrawableLollipop(TintDrawableState state, Resources res) {
        super(state, res);
    }

    @Override
    public void applyTint() {
        // Both values are read from the shared state on each call, so a later change to the state
        // shows only when applyTint runs again.
        drawable.setTintList(state.tintList);
        drawable.setTintMode(state.tintMode);
    }
}
