package allaren.ui.support;

/**
 * The location an Event was raised for.
 */
public class ListenPath {
}
