/*
 * Base for events that carry an EventType, a ListenPath and a Snapshot, all fixed at construction.
 */
package allaren.ui.support;

public abstract class Event {

  public static enum EventType {
    Overwrite, Merge, AckUserWrite, ListenComplete
  }

  public final EventType source;
  public final ListenPath path;
  public final Snapshot data;

  public Event(EventType source, ListenPath path, Snapshot data) {
    this.source = source;
    this.path = path;
    this.data = data;
  }

  /**
   * Each subclass decides what event, if any, applies to the given child Path.
   */
  public abstract Event filter(Path child);

  public Snapshot getData() {
    return this.data;
  }

  public ListenPath getPath() {
    return path;
  }

  /**
   * Gives the kind of event, which is stored in the field named source.
   */
  public EventType getType() {
    return source;
  }
}
