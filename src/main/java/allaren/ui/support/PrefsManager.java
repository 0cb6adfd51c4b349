/*
 * Each getter and setter reads or writes one key in the same private SharedPreferences file.
 * Setters use apply, so later gets see the change at once while the write to disk happens in the
 * background.
 */
package allaren.ui.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in the "camblocker_prefs" preferences file. Each get returns a new wrapper,
 * so no Context is kept in a static field.
 */
public class PrefsManager {

    private static final String PREFS_NAME = "camblocker_prefs";
    private static final String KEY_MODE = "block_mode";
    private static final String KEY_SELECTED_OPTION = "selected_option";
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_APP_TO_WATCH = "app_to_watch";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_CUSTOM_TIME = "custom_time_enabled";

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PrefsManager get(Context context) {
        return new PrefsManager(context);
    }

    /**
     * Stored block mode: 0 = time schedule, 1 = plain block, 2 = service.
     */
    public int getMode() {
        // Returns 1, plain block, when no mode has been stored.
        return prefs.getInt(KEY_MODE, 1);
    }

    public void setMode(int mode) {
        prefs.edit().putInt(KEY_MODE, mode).apply();
    }

    /**
     * Option chosen on the main screen, 0..5.
     */
    public int getSelectedOption() {
        // Returns 1 when no option has been stored.
        return prefs.getInt(KEY_SELECTED_OPTION, 1);
    }

    public void setSelectedOption(int option) {
        prefs.edit().putInt(KEY_SELECTED_OPTION, option).apply();
    }

    /**
     * "old" until setLastVersion has stored a version, "new" afterwards.
     */
    public String getLaunchMode() {
        // Only whether a value is stored matters: any stored version gives "new".
        return prefs.getString(KEY_LAST_VERSION, null) == null ? "old" : "new";
    }

    public void setLastVersion(String version) {
        // In SharedPreferences, passing null removes the key, which makes getLaunchMode return
        // "old" again.
        prefs.edit().putString(KEY_LAST_VERSION, version).apply();
    }

    /**
     * Package of the whitelisted app that was launched with the camera unlocked, or "".
     */
    public String getAppToWatch() {
        return prefs.getString(KEY_APP_TO_WATCH, "");
    }

    public void setAppToWatch(String packageName) {
        prefs.edit().putString(KEY_APP_TO_WATCH, packageName).apply();
    }

    public int getLaunchCount() {
        // Returns 0 until a count is stored; there is no increment method, so callers read the
        // count, add to it and set it.
        return prefs.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt(KEY_LAUNCH_COUNT, count).apply();
    }

    public boolean isCustomTimeEnabled() {
        return prefs.getBoolean(KEY_CUSTOM_TIME, false);
    }

    public void setCustomTimeEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_CUSTOM_TIME, enabled).apply();
    }
}
