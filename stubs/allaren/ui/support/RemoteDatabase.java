// Stand-in for the remote config database service: it serves a local JSON file, written from this app's calls.
package allaren.ui.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The remote config. Its data is the JSON object in the file named by the system property
 * {@value #FILE_PROPERTY}, or else by the environment variable {@value #FILE_ENV}; the whole file is
 * the root. Each {@link Reference#addListener(DataListener)} answers once, on the main thread,
 * reading the file when the answer runs: onDataChange with the node at the reference's path, or
 * onError when no file is named, it cannot be read or parsed, or nothing is stored at the path.
 */
public final class RemoteDatabase {

    public static final String FILE_PROPERTY = "remote.config.file";
    public static final String FILE_ENV = "REMOTE_CONFIG_FILE";

    private static RemoteDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RemoteDatabase() {
    }

    /** Called once at app start, before {@link #getInstance()}. The context is not kept. */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("null Context");
        }
        instance = new RemoteDatabase();
    }

    public static synchronized RemoteDatabase getInstance() {
        if (instance == null) {
            throw new IllegalStateException("RemoteDatabase.initialize(Context) has not been called");
        }
        return instance;
    }

    public Reference getReference() {
        return new Reference(this, Collections.<String>emptyList());
    }

    /** A path in the data, from the root. */
    public static final class Reference {

        private final RemoteDatabase database;
        private final List<String> path;

        Reference(RemoteDatabase database, List<String> path) {
            this.database = database;
            this.path = path;
        }

        /** The child at a key, or at a "a/b" path below this one. */
        public Reference child(String pathString) {
            List<String> childPath = new ArrayList<>(path);
            for (String key : pathString.split("/")) {
                if (!key.isEmpty()) {
                    childPath.add(key);
                }
            }
            return new Reference(database, Collections.unmodifiableList(childPath));
        }

        public void addListener(final DataListener listener) {
            database.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    database.read(path, listener);
                }
            });
        }

        String pathString() {
            StringBuilder sb = new StringBuilder();
            for (String key : path) {
                sb.append('/').append(key);
            }
            return sb.length() == 0 ? "/" : sb.toString();
        }
    }

    private void read(List<String> path, DataListener listener) {
        String fileName = System.getProperty(FILE_PROPERTY);
        if (fileName == null || fileName.isEmpty()) {
            fileName = System.getenv(FILE_ENV);
        }
        if (fileName == null || fileName.isEmpty()) {
            listener.onError(new DataError("No config file: neither the system property "
                    + FILE_PROPERTY + " nor the environment variable " + FILE_ENV + " is set"));
            return;
        }
        Object value;
        try {
            value = new JSONTokener(readFile(new File(fileName))).nextValue();
        } catch (IOException e) {
            listener.onError(new DataError("Cannot read config file " + fileName + ": " + e));
            return;
        } catch (JSONException e) {
            listener.onError(new DataError("Config file " + fileName + " is not valid JSON: "
                    + e.getMessage()));
            return;
        }
        if (!(value instanceof JSONObject)) {
            listener.onError(new DataError("Config file " + fileName + " does not hold a JSON object"));
            return;
        }
        for (String childKey : path) {
            if (!(value instanceof JSONObject) || !((JSONObject) value).has(childKey)) {
                listener.onError(new DataError("No data at " + new Reference(this, path).pathString()
                        + " in " + fileName));
                return;
            }
            value = ((JSONObject) value).opt(childKey);
        }
        listener.onDataChange(new DataNode(value));
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
