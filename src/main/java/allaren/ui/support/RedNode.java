/*
 * Red node of a red-black tree whose key, value and children are fixed at construction.
 */
package allaren.ui.support;

public class RedNode<K, V> extends AbstractNode<K, V> {
    public RedNode(K key, V value) {

        // With no children given, both sides start as the shared empty node.
        super(key, value, Nodes.emptyNode(), Nodes.emptyNode());
    }

    public RedNode(K key, V value, Node<K,V> left, Node<K,V> right) {
        super(key, value, left, right);
    }

    @Override
    public boolean isRed() {
        return true;
    }

    @Override
    public Color getColor() {
        return Color.RED;
    }

    @Override
    public AbstractNode<K, V> copy(K key, V value, Node<K, V> left, Node<K, V> right) {
        // A null argument keeps this node's own field, so copy cannot set a field to null, and the
        // result is red whatever is passed.
        K newKey = key != null ? key : this.getKey();
        V newValue = value != null ? value : this.getValue();
        Node<K, V> newLeft = left != null ? left : this.left();
        Node<K, V> newRight = right != null ? right : this.right();
        return new RedNode<K, V>(newKey, newValue, newLeft, newRight);
    }

    @Override
    public int size() {
        // Counts recursively through both subtrees on each call, so the cost grows with subtree
        // size.
        return left().size() + 1 + right().size();
    }
}
