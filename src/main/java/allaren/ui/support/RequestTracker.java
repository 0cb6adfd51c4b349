/*
 * Targets are kept in a LinkedHashSet, so each appears once, in insertion order; untrack removes
 * by Target equality.
 */
package allaren.ui.support;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the targets it tracks.
 */
public class RequestTracker {
    public final Set<Target> targets = new LinkedHashSet<Target>();

    /**
     * Stops tracking the target. Returns true if it was tracked.
     */
    public boolean untrack(Target target) {
        return targets.remove(target);
    }
}
