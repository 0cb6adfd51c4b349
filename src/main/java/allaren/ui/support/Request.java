/*
 * Lifecycle of one load request: begin, pause, clear and release, plus status queries.
 */
package allaren.ui.support;

public interface Request {
    void begin();

    void pause();

    void clear();

    void release();

    boolean isRunning();

    boolean isComplete();

    boolean isResourceSet();

    boolean isCancelled();
}
