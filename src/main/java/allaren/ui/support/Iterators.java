/*
 * Static iterator helper with no instances; contains uses up the iterator as far as the match, or
 * entirely when there is no match.
 */
package allaren.ui.support;

import java.util.Iterator;

import javax.annotation.Nullable;

public final class Iterators {
    private Iterators() {
    }

    /**
     * Advances the iterator until an element equal to the given one is found. A null element
     * matches only null elements.
     */
    public static boolean contains(Iterator<?> iterator, @Nullable Object element) {
        while (iterator.hasNext()) {
            Object next = iterator.next();
            // Testing for null first means equals is never called on a null element.
            if (element == null ? next == null : element.equals(next)) {
                return true;
            }
        }
        return false;
    }
}
