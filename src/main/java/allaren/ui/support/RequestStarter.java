/*
 * Starts a lifecycle by calling the callback's onStart right away.
 */
package allaren.ui.support;

public  class RequestStarter implements LifecycleListener{
    @Override
    public void start(LifecycleCallback callback) {
        callback.onStart();
    }

}
