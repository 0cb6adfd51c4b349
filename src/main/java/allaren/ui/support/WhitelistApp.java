/*
 * Mutable bean for one whitelist row, filled field by field by WhitelistDatabase.getAllApps and
 * changed in place by WhitelistAdapter when a row's switch flips.
 */
package allaren.ui.support;

/**
 * One row of the whitelist table: an installed app that uses the camera, and whether its
 * launcher shortcut is pinned (shortcutState 1) or not (0).
 */
public class WhitelistApp {
    private String name;
    private String packageName;
    /**
     * Kept in the shortcut state column; the adapter shows exactly 1 as checked and every other
     * value as unchecked.
     */
    private int shortcutState;

    public WhitelistApp() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getShortcutState() {
        return shortcutState;
    }

    public void setShortcutState(int shortcutState) {
        this.shortcutState = shortcutState;
    }
}
