/*
 * Holds one key, one value and two child subtrees in final fields, with plain getters for each.
 * Subclasses decide the node's colour and build changed nodes through copy. size from Node is left
 * to subclasses, since this class does not implement it.
 */
package allaren.ui.support;

/**
 * A tree node holding one entry and its two subtrees. Nodes are not changed after construction;
 * copy makes a new one.
 */
public abstract class AbstractNode<K, V> implements Node<K, V> {
    public final K key;
    public final V value;
    public final Node<K, V> left;
    public final Node<K, V> right;

    public AbstractNode(K key, V value, Node<K, V> left, Node<K, V> right) {
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public Node<K, V> left() {
        return left;
    }

    public Node<K, V> right() {
        return right;
    }

    public abstract boolean isRed();

    public abstract Color getColor();

    public abstract AbstractNode<K, V> copy(K key, V value, Node<K, V> left, Node<K, V> right);
}
