/*
 * Makes four calls in a fixed order from one static method on the calling thread, so StateFile.txt
 * and encFile.txt are read from disk before initialize returns.
 */
package allaren.ui.support;

import android.app.Application;

/**
 * Runs first in the Application's onCreate: starts the remote config, loads
 * StateFileStore.stateLines, which receivers and CameraBlockManager read without loading them, and
 * sets CameraBlockManager's policy handles, which CameraDisableService reads without setting them.
 * It also writes encFile.txt's defaults when the file is missing, as UseCameraNowService reads the
 * re-lock delay from it only when it exists, and keeps its lines in StateFileStore.encLines, which
 * CameraDisableService's airplane branch reads without loading them.
 */
public class AppInitializer {

    public static void initialize(Application app) {
        RemoteDatabase.initialize(app);
        // When StateFile.txt does not exist, loadStateLines first creates it with sixteen "0"
        // lines.
        StateFileStore.getInstance().loadStateLines(app);
        StateFileStore.encLines = StateFileStore.getInstance().readEncLines(app, "encFile.txt");
        CameraBlockManager.getInstance().initPolicyManager(app);
    }
}
