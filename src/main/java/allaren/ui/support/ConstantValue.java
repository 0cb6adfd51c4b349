/*
 * Wraps a fixed value as a Function: apply passes the value and scope to Checks.check, then
 * returns the value unchanged.
 */
package allaren.ui.support;

public final class ConstantValue implements Function {
    public final Object value;

    public ConstantValue(Object value) {
        this.value = value;
    }

    public static Function of(Object value) {
        return new ConstantValue(value);
    }

    @Override
    public Object apply(Scope context) {
       Checks.check(value, context);
       return value;
    }
}
