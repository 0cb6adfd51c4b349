/*
 * Pairs a primary request with a thumbnail request and acts as one Request toward a parent
 * coordinator. Lifecycle calls such as begin, pause, clear and release go to both requests.
 * Running and cancelled state follow the primary alone. The thumbnail may set its image or report
 * status only while the primary has no resource, and only if the parent, when there is one, allows
 * it.
 */
package allaren.ui.support;

public class ThumbnailRequestCoordinator implements RequestCoordinator , Request{
    /**
     * Both fields are filled only by setRequests, which must run before begin, pause, clear,
     * release or any state query, since those use both requests directly.
     */
    public Request primaryRequest,thumbnailRequest;
    public RequestCoordinator parentCoordinator;

    public ThumbnailRequestCoordinator(RequestCoordinator parentCoordinator) {
        this.parentCoordinator = parentCoordinator;
    }

    @Override
    public boolean isAnyResourceSet() {
        // True if the parent reports a resource, or if either request here has one.
        return parentIsAnyResourceSet() || isResourceSet();
    }





    @Override
    public void release() {
        primaryRequest.release();
        thumbnailRequest.release();
    }


    @Override
    public void begin() {//safely begin loads
        // The thumbnail starts before the primary. A request already running is left alone, so a
        // second begin does not restart it.
        if(!thumbnailRequest.isRunning()){
            thumbnailRequest.begin();
        }
        if(!primaryRequest.isRunning()){
            primaryRequest.begin();
        }
    }

    /**
     * The primary request can always set the Resource; the thumbnail only while the primary has
     * none, so a full image is never replaced by its thumbnail.
     */
    @Override
    public boolean canSetImage(Request request) {
        return parentCanSetImage() && (request.equals(primaryRequest) || !primaryRequest.isResourceSet());
    }

    @Override
    public void clear() {
        //Stop both loads.
        thumbnailRequest.clear();
        primaryRequest.clear();
    }


    /**
     * Returns true if the parent coordinator reports that any resource is set.
     */
    public final boolean parentIsAnyResourceSet() {
        return parentCoordinator != null && parentCoordinator.isAnyResourceSet();
    }



    public final boolean parentCanSetImage() {
        // With no parent the answer is yes; otherwise the parent judges this coordinator as one
        // request.
        return parentCoordinator == null || parentCoordinator.canSetImage(this);
    }
    //allowed for the primary request, or while the primary request has no resource set
    @Override
    public boolean canNotifyStatusChanged(Request request) {
        return parentCanNotify() && (request.equals(primaryRequest) || !primaryRequest.isResourceSet());
    }

    public final boolean parentCanNotify() {
        return parentCoordinator == null || parentCoordinator.canNotifyStatusChanged(this);
    }

    @Override
    public void onRequestFailed(Request request) {
        // A thumbnail failure stops here. Only a primary failure reaches the parent, which is
        // passed this coordinator.
        if(request.equals(thumbnailRequest)) return;

        if (parentCoordinator != null) {
            parentCoordinator.onRequestFailed(this);
        }
        // After the primary fails, an unfinished thumbnail is cleared, while a completed one is
        // kept.
        if (!thumbnailRequest.isComplete()) {
            thumbnailRequest.clear();
        }
    }

    @Override
    public boolean isResourceSet() {
        return primaryRequest.isResourceSet() || thumbnailRequest.isResourceSet();
    }





    @Override
    public boolean isComplete() {
        // Complete as soon as either request finishes, so a finished thumbnail alone is enough.
        return primaryRequest.isComplete() || thumbnailRequest.isComplete();
    }

    @Override
    public boolean isCancelled() {
        return primaryRequest.isCancelled();
    }

    @Override
    public boolean isRunning() {
        // Thumbnail activity does not count: only the primary decides whether this pair is
        // running.
        return primaryRequest.isRunning();
    }







    @Override
    public void pause() {
        primaryRequest.pause();
        thumbnailRequest.pause();
    }

    public void setRequests(Request primaryRequest, Request thumbnailRequest) {
        this.primaryRequest = primaryRequest;
        this.thumbnailRequest = thumbnailRequest;
    }

}
