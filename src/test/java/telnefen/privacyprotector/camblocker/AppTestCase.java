/*
 * Serves as the base of the app's Robolectric tests: it gives short access to the Application, the
 * device admin component, the DevicePolicyManager and the app's line-based state file. After each
 * test it returns every static the app's classes keep, and the ad SDK test switches, to their
 * first values. Without that, a value set in one test would leak into the next test, which gets a
 * fresh Application.
 */
package telnefen.privacyprotector.camblocker;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import androidx.core.app.JobIntentService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;

import allaren.ui.support.AdState;
import allaren.ui.support.CameraBlockManager;
import allaren.ui.support.RemoteDatabase;
import allaren.ui.support.StateFileStore;

import telnefen.privacyprotector.camblocker.receiver.BootReceiver;
import telnefen.privacyprotector.camblocker.receiver.CameraDeviceAdminReceiver;
import telnefen.privacyprotector.camblocker.services.CameraDisableService;
import telnefen.privacyprotector.camblocker.services.ToggleWidgetService;
import telnefen.privacyprotector.camblocker.services.UseCameraNowService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps its state in statics, which outlive Robolectric's per-test Application; they are
 * put back to their first values after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public ComponentName admin() {
        return new ComponentName(app(), CameraDeviceAdminReceiver.class);
    }

    public DevicePolicyManager policy() {
        return app().getSystemService(DevicePolicyManager.class);
    }

    public void activateAdmin() {
        // Makes the shadow DevicePolicyManager treat CameraDeviceAdminReceiver as an active admin,
        // which policy calls made with admin() need.
        shadowOf(policy()).setActiveAdmin(admin());
    }

    public String[] stateFile() {
        // Returns the lines of StateFile.txt as the store reads them for this Application.
        return StateFileStore.getInstance().readStateLines(app(), "StateFile.txt");
    }

    /**
     * The index must lie within the array that stateFile() returns. The in-memory copy is replaced
     * as well, so code that reads StateFileStore.stateLines sees the new value without reading the
     * file again.
     */
    public void writeState(int index, String value) {
        String[] lines = stateFile();
        lines[index] = value;
        StateFileStore.getInstance().writeStateLines(app(), lines);
        StateFileStore.stateLines = lines;
    }

    @After
    public void resetStatics() {
        CameraBlockManager.instanceRef = null;
        // The array sizes here set how many state, time and enc lines the app's code finds on a
        // fresh start.
        StateFileStore.stateLines = new String[16];
        StateFileStore.timeLines = new String[13];
        StateFileStore.encLines = new String[3];
        CameraDisableService.running = false;
        CameraDisableService.disableState = 0;
        CameraDisableService.serviceActive = 0;
        CameraDisableService.stateValues = new String[2];
        ToggleWidgetService.passwordValues = new String[3];
        // The running detection is stopped before its reference is dropped, so it cannot keep
        // working into the next test.
        if (UseCameraNowService.mTaskDetection != null) UseCameraNowService.mTaskDetection.stop();
        UseCameraNowService.mTaskDetection = null;
        UseCameraNowService.lastState = null;
        UseCameraNowService.encState = new String[3];
        UseCameraNowService.appState = new String[16];
        BootReceiver.bootCompleted = false;
        AdState.showAds = false;
        AdState.watchCount = 0;
        MobileAds.setLoadsFailForTesting(false);
        AudienceNetworkAds.setLoadsFailForTesting(false);
        RewardedAd.setRewardsGrantedForTesting(false);
        System.clearProperty(RemoteDatabase.FILE_PROPERTY);
        // JobIntentService keeps each service's enqueuer, with the JobScheduler of its Application.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }
}
