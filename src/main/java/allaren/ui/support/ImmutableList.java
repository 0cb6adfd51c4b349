/*
 * Builds the iterator from get and size, so a subclass only supplies those two; a list also serves
 * as its own asList.
 */
package allaren.ui.support;

import java.util.NoSuchElementException;

/**
 * An immutable collection with indexed access. Iteration goes from index 0 to size() - 1.
 */
public abstract class ImmutableList<E> extends ImmutableCollection<E> {
    private static final long serialVersionUID = 0;

    public abstract E get(int index);

    @Override
    public UnmodifiableIterator<E> iterator() {
        return new UnmodifiableIterator<E>() {
            // The cursor starts at 0, and size() is read again on every hasNext call rather than
            // once.
            private int index;

            @Override
            public boolean hasNext() {
                return index < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The index moves on only after hasNext has confirmed the element exists, so a
                // failed next leaves the cursor where it was.
                return get(index++);
            }
        };
    }

    /**
     * A list is its own list view.
     */
    @Override
    public ImmutableList<E> createAsList() {
        return this;
    }
}
