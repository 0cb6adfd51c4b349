/*
 * Single-method callback that a LifecycleListener receives in start.
 */
package allaren.ui.support;

public interface LifecycleCallback {
    void onStart();
}
