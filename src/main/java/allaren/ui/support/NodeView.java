/*
 * The constructor copies the children into a new HashSet, so later changes to the caller's
 * collection do not show here and duplicates collapse. Path does not override equals, so hasChild
 * matches by identity.
 */
package allaren.ui.support;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The set of child paths a node holds.
 */
public class NodeView {
    public final Set<Path> children;

    public NodeView(Collection<Path> children) {
        this.children = Collections.unmodifiableSet(new HashSet<Path>(children));
    }

    public boolean hasChild(Path child) {
        return children.contains(child);
    }
}
