package allaren.ui.support;

/**
 * The error a target is cancelled with.
 */
public class DatabaseError {
}
