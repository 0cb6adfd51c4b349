/*
 * Holds one NodeView, exposed both as the public final field node and through getNode.
 */
package allaren.ui.support;

public class ViewCache {
    public final NodeView node;

    public ViewCache(NodeView node) {
        this.node = node;
    }

    public NodeView getNode() {
        return node;
    }
}
