/*
 * Base for read-only iterators: subclasses supply hasNext and next, and the final remove cannot be
 * overridden.
 */
package allaren.ui.support;

import java.util.Iterator;

/**
 * An iterator whose remove always throws UnsupportedOperationException.
 */
public abstract class UnmodifiableIterator<E> implements Iterator<E> {
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
