/*
 * Computes width and height on each call from the bounds fields inherited from ViewNode.
 */
package allaren.ui.support;

/**
 * A node holding widgets. Its size is taken from its bounds.
 */
public class ContainerNode extends ViewNode {

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }
}
