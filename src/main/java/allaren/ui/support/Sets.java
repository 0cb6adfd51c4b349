/*
 * Helpers that give Set equality and hashing by contents.
 */
package allaren.ui.support;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

public final class Sets {

    public static boolean equalsImpl(Set<?> set, @Nullable Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set<?> o = (Set<?>) object;

            try {
                // Equal sizes plus containsAll mean the sets are equal. A set that rejects null or
                // foreign element types may throw here, and that counts as unequal.
                return set.size() == o.size() && set.containsAll(o);
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    public static int hashCodeImpl(Set<?> s) {
        int hashCode = 0;
        for (Object o : s) {
            // Adds element hashes, with null counted as 0; int overflow wraps, and the double
            // complement leaves the sum unchanged. For example, {1, 2} gives 3.
            hashCode = ~~(hashCode + (o != null ? o.hashCode() : 0));
        }
        return hashCode;
    }


    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
}
