/*
 * Combines abstract query and event hooks with a cancel flag and a ready flag. setRequest ties the
 * target to at most one RequestTracker, but does not add it to that tracker's set. clearRequest
 * cancels the target and removes it from the tracker's set.
 */
package allaren.ui.support;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Target {
    public abstract Target copyFor(QuerySpec spec);

    public abstract DataEvent createEvent(Change change, QuerySpec spec);

    public abstract void fireCancelEvent(DatabaseError error);

    public abstract void fireEvent(DataEvent event);

    public abstract QuerySpec getQuerySpec();

    public abstract boolean isSameListener(Target other);

    public abstract boolean respondsTo(ViewEvent.Type type);

    /**
     * An AtomicBoolean, so the compare-and-set in clearRequest lets only one caller, even across
     * threads, run the detach step.
     */
    public AtomicBoolean cancelled;
    public boolean ready;
    public RequestTracker request;

    public Target(){
        this.cancelled = new AtomicBoolean(false);
        this.ready = false;
    }

    public boolean isResourceReady(){
        return this.ready;
    }

    public void setResourceReady(boolean ready){
        this.ready = ready;
    }

    public boolean isCancelled(){
        return this.cancelled.get();
    }

    public void setRequest(RequestTracker r){
        // A target takes one tracker, and only while it is not cancelled.
        Preconditions.checkArgument(!isCancelled());
        Preconditions.checkArgument(request == null);
        this.request = r;
    }

    /**
     * Cancellation is permanent. After this call isCancelled stays true and setRequest fails its
     * check.
     */
    public void clearRequest(){
        //only the first call detaches this target from its tracker
        if(cancelled.compareAndSet(false, true)){
            if(request != null){
                request.untrack(this);
                // Clearing the reference means the target no longer holds any tracker.
                request = null;

            }

        }
    }
}
