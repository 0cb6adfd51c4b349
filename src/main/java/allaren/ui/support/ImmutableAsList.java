/*
 * Forwards size, contains and isPartialView to delegateCollection on every call, so a subclass
 * only supplies get and the collection it mirrors. Iteration comes from ImmutableList, which calls
 * get for each index from 0 up to size minus one.
 */
package allaren.ui.support;

import javax.annotation.Nullable;

/**
 * A list view of another immutable collection. Size, membership and partial-view state come
 * from that collection; subclasses give get.
 */
public abstract class ImmutableAsList<E> extends ImmutableList<E> {
    private static final long serialVersionUID = 0;

    public abstract ImmutableCollection<E> delegateCollection();

    @Override
    public int size() {
        return delegateCollection().size();
    }

    @Override
    public boolean contains(@Nullable Object object) {
        return delegateCollection().contains(object);
    }

    @Override
    public boolean isPartialView() {
        return delegateCollection().isPartialView();
    }
}
