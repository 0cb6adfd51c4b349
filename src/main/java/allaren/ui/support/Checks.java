/*
 * Static helper for null checks whose failure message names the scope; the private constructor
 * prevents instances.
 */
package allaren.ui.support;

public final class Checks {
    private Checks() {
    }

    /**
     * Throws NullPointerException when value is null. The scope only goes into the message.
     */
    public static void check(Object value, Scope scope) {
        if (value == null) {
            throw new NullPointerException("null value in scope " + scope);
        }
    }
}
