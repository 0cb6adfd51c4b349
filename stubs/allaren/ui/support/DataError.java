// Stand-in for the remote config database service: a failed read, written from this app's calls.
package allaren.ui.support;

public class DataError {

    private final String message;

    public DataError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DataError: " + message;
    }
}
