// Stand-in for the remote config database service: the listener of a read, written from this app's calls.
package allaren.ui.support;

/**
 * Told, on the main thread, the data at a {@link RemoteDatabase.Reference} or why it could not be read.
 */
public interface DataListener {

    void onDataChange(DataNode node);

    void onError(DataError error);
}
