/*
 * Holds one shared empty node, cast to any key and value types; the unchecked cast is harmless
 * because the node stores no keys or values.
 */
package allaren.ui.support;

public final class Nodes {
    private static final Node<Object, Object> EMPTY = new Node<Object, Object>() {
        @Override
        public int size() {
            return 0;
        }
    };

    private Nodes() {
    }

    /**
     * The shared empty node. It has no entries, so its size is 0.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Node<K, V> emptyNode() {
        return (Node<K, V>) EMPTY;
    }
}
