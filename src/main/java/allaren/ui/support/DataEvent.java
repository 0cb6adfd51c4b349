package allaren.ui.support;

/**
 * An event delivered to a target.
 */
public class DataEvent {
}
