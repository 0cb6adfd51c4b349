/*
 * Base type for interpolators that can also report their current progress through
 * computeProgress().
 */
package allaren.ui.support;

import android.view.animation.Interpolator;

public abstract class AbstractProgressInterpolator implements Interpolator {
    public abstract float computeProgress();
}
