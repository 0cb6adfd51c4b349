/*
 * The only operation a node must supply is its entry count.
 */
package allaren.ui.support;

public interface Node<K, V> {
    /**
     * Number of entries in the tree rooted at this node.
     */
    int size();
}
