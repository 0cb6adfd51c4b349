/*
 * Tests whether a motion event's source bits include every bit of the given source mask.
 */
package allaren.ui.support;

import android.view.MotionEvent;

public final class MotionEventSources {
    public static boolean isFromSource(MotionEvent event, int source) {
        if ((event.getSource() & source) == source) {
            return true;
        }
        return false;
    }
}
