/*
 * Takes a LifecycleCallback through start; what it does with the callback is left to
 * implementations.
 */
package allaren.ui.support;

public interface LifecycleListener {
    void start(LifecycleCallback callback);
}
