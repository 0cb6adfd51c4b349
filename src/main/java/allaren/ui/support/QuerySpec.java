package allaren.ui.support;

/**
 * Identifies the query a target listens to.
 */
public class QuerySpec {
}
