package allaren.ui.support;

/**
 * All fields are final, so a state never changes after construction.
 */
public class ViewState {

  /**
   * The current view.
   */
  public final ViewCache view;

  /**
   * Whether this state is visible.
   */
  public final boolean visible;

  /**
   * Whether this state is complete.
   */
  public final boolean complete;

  /**
   * Initializes a view.
   *
   * @param view    The current view.
   * @param visible Whether this state is visible.
   * @param complete Whether this state is complete.
   */
  public ViewState(ViewCache view, boolean visible, boolean complete) {
    this.view = view;
    this.visible = visible;
    this.complete = complete;
  }

  /**
   * Retrieves the current view.
   *
   * @return The current view.
   */
  public ViewCache getView() {
    return this.view;
  }

  /**
   * Retrieves the current node view.
   *
   * @return The current node view.
   */
  public NodeView getNode() {
    // Requires a non-null view.
    return this.view.getNode();
  }

  /**
   * @return True if the state is complete.
   */
  public boolean isComplete() {
    return complete;
  }

  /**
   * @return True if the state is visible.
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Checks whether data for the given child is available: either the state is visible and
   * not complete, or the current node has the child.
   *
   * @param childKey Child path.
   * @return True if data for the child is available.
   */
  public boolean contains(Path childKey) {
    // A state that is visible but incomplete counts as holding every child. Only otherwise is the
    // node asked. Example: visible true and complete false give true for any key.
    boolean validComplete = isVisible() && !isComplete();
    return validComplete || this.view.getNode().hasChild(childKey);
  }

  /**
   * Checks whether data for the given {@code Snapshot} is available. An empty one is checked
   * against this state alone, otherwise its front child is checked with {@link #contains(Path)}.
   *
   * @param query Query
   * @return True if data is available.
   */
  public boolean isEligible(Snapshot query) {
    // An empty query cannot reach contains, because getFront is only read when the query is
    // non-empty.
    return query.isEmpty() ? isVisible() && !isComplete() : contains(query.getFront());
  }
}
