/*
 * Shared constant state for tinted drawables: it holds the wrapped drawable's state, the tint list
 * and mode, and the changing-configuration flags. It creates TintedDrawableLollipop instances on
 * Lollipop and later, and TintedDrawable instances before that.
 */
package allaren.ui.support;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class TintDrawableState extends Drawable.ConstantState {
    public int changingFlags;
    public Drawable.ConstantState wrappedState;
    public ColorStateList tintList = null;
    public PorterDuff.Mode tintMode = TintedDrawable.DEFAULT_TINT_MODE;

    /**
     * Copy constructor; the fields are copied by reference, so the wrapped state and tint list are
     * shared with orig. A null orig leaves the defaults.
     */
    public TintDrawableState(TintDrawableState orig) {
        if (orig != null) {
            changingFlags = orig.changingFlags;
            wrappedState = orig.wrappedState;
            tintList = orig.tintList;
            tintMode = orig.tintMode;
        }
    }

    public boolean hasWrappedState() {
        return wrappedState != null;
    }

    @Override
    public Drawable newDrawable() {
        return newDrawable(null);
    }

    @Override
    public Drawable newDrawable(Resources res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new TintedDrawableLollipop(this, res);
        } else {
            return new TintedDrawable(this, res);
        }
    }

    /**
     * Combines this state's own flags with the wrapped state's, so a configuration change that
     * affects either one is reported.
     */
    @Override
    public int getChangingConfigurations() {
        return changingFlags |
                (wrappedState != null ? wrappedState.getChangingConfigurations() : 0);
    }
}
