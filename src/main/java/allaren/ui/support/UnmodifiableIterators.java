/*
 * Static helper that adapts an iterator of map entries into a read-only iterator of their values,
 * reading from the entry iterator lazily.
 */
package allaren.ui.support;

import java.util.Iterator;
import java.util.Map;

public final class UnmodifiableIterators {
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private UnmodifiableIterators() {
    }

    /**
     * Returns an iterator over the values of the given entries, in the same order. Its remove
     * throws UnsupportedOperationException.
     */
    public static <V> UnmodifiableIterator<V> wrap(final Iterator<? extends Map.Entry<?, V>> entries) {
        return new UnmodifiableIterator<V>() {
            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            public V next() {
                // Each call advances the shared entry iterator, so the source should not be
                // advanced elsewhere meanwhile; its exception on exhaustion passes straight
                // through.
                return entries.next().getValue();
            }
        };
    }
}
