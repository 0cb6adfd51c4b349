/*
 * The constructor copies the given list, so later changes to the caller's list do not reach
 * children. The copy is wrapped so it cannot be changed through this object, and duplicate paths
 * are kept.
 */
package allaren.ui.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of child paths; the first one is the front.
 */
public class Snapshot {
    public final List<Path> children;

    public Snapshot(List<Path> children) {
        this.children = Collections.unmodifiableList(new ArrayList<Path>(children));
    }

    public boolean isEmpty() {
        return children.isEmpty();
    }

    /**
     * Returns the first child, or null when there is none.
     */
    public Path getFront() {
        return children.isEmpty() ? null : children.get(0);
    }
}
