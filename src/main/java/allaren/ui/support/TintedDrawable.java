/*
 * The constructor builds the inner drawable from state.wrappedState, using the given Resources
 * when they are not null, and tints it once. Each later state change passes the new state set down
 * and reapplies the tint. Drawing, bounds, alpha, colour filter, size and opacity all forward to
 * the inner drawable, and do nothing or return defaults when there is none.
 */
package allaren.ui.support;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a new drawable from the state's wrapped state, tinted with the state's tint list and
 * mode. The tint is applied as a colour filter for the current drawable state.
 */
public class TintedDrawable extends Drawable {
    /**
     * SRC_IN paints the tint colour wherever the inner drawable has alpha, keeping that alpha.
     */
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    public final TintDrawableState state;
    public final Drawable drawable;

    public TintedDrawable(TintDrawableState state, Resources res) {
        this.state = state;
        if (state.hasWrappedState()) {
            drawable = res != null ? state.wrappedState.newDrawable(res) : state.wrappedState.newDrawable();
        } else {
            drawable = null;
        }
        if (drawable != null) {
            // applyTint requires a non-null inner drawable, so it is skipped when there is none.
            applyTint();
        }
    }

    /**
     * Sets the wrapped drawable's colour filter to the tint colour for the current state, or
     * clears it when there is no tint list or mode.
     */
    public void applyTint() {
        ColorStateList tint = state.tintList;
        PorterDuff.Mode mode = state.tintMode;
        if (tint != null && mode != null) {
            // getState is this wrapper's own state set, and a state with no colour in the list
            // falls back to its default. Example: a list with red for pressed and blue as default
            // gives red while pressed and blue otherwise.
            int color = tint.getColorForState(getState(), tint.getDefaultColor());
            drawable.setColorFilter(new PorterDuffColorFilter(color, mode));
        } else {
            // Clearing here also removes any filter set through setColorFilter.
            drawable.clearColorFilter();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful when either the tint or the inner drawable can change with state, so the view
        // passes state changes on.
        return (state.tintList != null && state.tintList.isStateful())
                || (drawable != null && drawable.isStateful());
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        if (drawable == null) {
            return false;
        }
        boolean changed = drawable.setState(stateSet);
        // Reapplying after setState replaces any filter set through setColorFilter with the tint
        // filter, or clears it when there is no tint.
        applyTint();
        // Returns true for a stateful tint even when the inner drawable reports no change, so the
        // view redraws with the new tint colour.
        return changed || (state.tintList != null && state.tintList.isStateful());
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for having no intrinsic size.
        return drawable != null ? drawable.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable != null ? drawable.getIntrinsicHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // With nothing to draw, the wrapper reports itself as fully transparent.
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
