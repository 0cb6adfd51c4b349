/*
 * Static argument check that throws without a message; the private constructor prevents instances.
 */
package allaren.ui.support;

public final class Preconditions {
    private Preconditions() {
    }

    /**
     * Throws IllegalArgumentException when expression is false.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
