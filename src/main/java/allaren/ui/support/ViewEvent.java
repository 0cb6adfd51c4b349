/*
 * Namespace class holding only the Type enum that targets are asked about in respondsTo.
 */
package allaren.ui.support;

public class ViewEvent {
    /**
     * Kinds of event a target can respond to.
     */
    public enum Type {
        VALUE, CHILD_ADDED, CHILD_CHANGED, CHILD_REMOVED, CHILD_MOVED
    }
}
