package allaren.ui.support;

/**
 * A child key. Two paths are the same child only when they are the same object.
 */
public class Path {
}
