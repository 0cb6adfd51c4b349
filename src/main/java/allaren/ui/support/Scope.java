package allaren.ui.support;

/**
 * The context a Function is applied in.
 */
public class Scope {
}
