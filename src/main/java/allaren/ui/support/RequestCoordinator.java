/*
 * A request asks it whether it may set an image or report status, and tells it when the request
 * fails.
 */
package allaren.ui.support;

public interface RequestCoordinator {
    boolean canSetImage(Request request);

    boolean canNotifyStatusChanged(Request request);

    boolean isAnyResourceSet();

    void onRequestFailed(Request request);
}
