package allaren.ui.support;

/**
 * A change a target turns into a DataEvent.
 */
public class Change {
}
