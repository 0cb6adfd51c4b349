/*
 * Static helpers that let null stand in for equality and hashing; hashAll hashes the array's
 * elements in order.
 */
package allaren.ui.support;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;

public final class Objects {
    @CheckReturnValue
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // True for the same reference, including two nulls; otherwise a non-null a decides through
        // equals.
        return a == b  || (a != null && a.equals(b));
    }
    public  static int hashAll(@Nullable Object... objects){
        return java.util.Arrays.hashCode(objects);
    }


}
