/*
 * Base for the immutable types here. Subclasses give iterator, size and isPartialView, and
 * AbstractCollection builds toArray and its other read methods on top of those. contains is a
 * linear scan through Iterators.contains. asList goes through createAsList, which ImmutableList
 * overrides to return the list itself.
 */
package allaren.ui.support;

import java.io.Serializable;
import java.util.AbstractCollection;

import javax.annotation.Nullable;

/**
 * A collection that cannot be changed: add throws, and removing goes through an iterator whose
 * remove throws.
 */
public abstract class ImmutableCollection<E> extends AbstractCollection<E> implements Serializable {
    private static final long serialVersionUID = 0;

    @Override
    public abstract UnmodifiableIterator<E> iterator();

    @Override
    public boolean contains(@Nullable Object object) {
        return Iterators.contains(iterator(), object);
    }

    @Override
    public abstract int size();

    /**
     * True when this collection is a view over other data rather than its own copy.
     */
    public abstract boolean isPartialView();

    /**
     * The elements as a list, in iteration order.
     */
    public ImmutableList<E> asList() {
        return createAsList();
    }

    /**
     * Copies the current elements into a list backed by that copy.
     */
    public ImmutableList<E> createAsList() {
        // toArray takes one copy here, so get reads that array while size and contains still ask
        // this collection.
        final Object[] elements = toArray();
        return new ImmutableAsList<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public E get(int index) {
                return (E) elements[index];
            }

            @Override
            public ImmutableCollection<E> delegateCollection() {
                return ImmutableCollection.this;
            }
        };
    }

    /**
     * The object written in place of this one when serialized; by default this collection itself.
     */
    public Object writeReplace() {
        return this;
    }
}
