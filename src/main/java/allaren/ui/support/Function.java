/*
 * A function of one Scope argument that returns any object.
 */
package allaren.ui.support;

public interface Function {
    Object apply(Scope context);
}
