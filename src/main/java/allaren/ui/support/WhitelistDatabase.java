/*
 * Maps WhitelistApp objects to rows of the whitelist table keyed by package name. getInstance
 * hands out one shared instance bound to the application's AppDatabase, and each read or write
 * asks that helper for a readable or writable database at call time.
 */
package allaren.ui.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import telnefen.privacyprotector.camblocker.application.SimpleCameraDisableApp;

/**
 * Reads and writes the whitelist table of the application's AppDatabase.
 */
public class WhitelistDatabase {

    /**
     * Read and replaced only inside the synchronized getInstance, so the class lock guards it.
     */
    private static WhitelistDatabase instance;

    private final AppDatabase database;

    private WhitelistDatabase(AppDatabase database) {
        this.database = database;
    }

    /**
     * The cached instance is replaced when the application's database object is a different one,
     * as after a new Application has been created.
     */
    public static synchronized WhitelistDatabase getInstance(Context context) {
        // The cast throws ClassCastException unless the application object is a
        // SimpleCameraDisableApp.
        AppDatabase database = ((SimpleCameraDisableApp) context.getApplicationContext()).getDatabase();
        if (instance == null || instance.database != database) {
            instance = new WhitelistDatabase(database);
        }
        return instance;
    }

    public List<WhitelistApp> getAllApps() {
        List<WhitelistApp> apps = new ArrayList<WhitelistApp>();
        SQLiteDatabase db = database.getReadableDatabase();
        // The null selection, grouping and ordering arguments return every row, in whatever order
        // SQLite yields them.
        Cursor cursor = db.query(AppDatabase.TABLE_WHITELIST,
                new String[]{AppDatabase.COLUMN_NAME, AppDatabase.COLUMN_PACKAGE_NAME, AppDatabase.COLUMN_SHORTCUT_STATE},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                WhitelistApp app = new WhitelistApp();
                // Indices 0 to 2 follow the projection array above, so the two must change
                // together.
                app.setName(cursor.getString(0));
                app.setPackageName(cursor.getString(1));
                app.setShortcutState(cursor.getInt(2));
                apps.add(app);
            }
        } finally {
            // Closing in finally frees the cursor even when a read throws.
            cursor.close();
        }
        return apps;
    }

    /**
     * A package that is already stored keeps its row, so its saved shortcut state is not reset.
     */
    public void insertApp(WhitelistApp app) {
        ContentValues values = new ContentValues();
        values.put(AppDatabase.COLUMN_NAME, app.getName());
        values.put(AppDatabase.COLUMN_PACKAGE_NAME, app.getPackageName());
        values.put(AppDatabase.COLUMN_SHORTCUT_STATE, app.getShortcutState());
        // insertWithOnConflict returns -1 when the row is ignored; the result is not used, so the
        // caller cannot tell an insert from a skip.
        database.getWritableDatabase().insertWithOnConflict(AppDatabase.TABLE_WHITELIST, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Updates the name and shortcut state of the row with the app's package name.
     */
    public void updateApp(WhitelistApp app) {
        ContentValues values = new ContentValues();
        values.put(AppDatabase.COLUMN_NAME, app.getName());
        values.put(AppDatabase.COLUMN_SHORTCUT_STATE, app.getShortcutState());
        // The package name is bound as a ? argument; when no row matches, nothing changes and no
        // error is raised.
        database.getWritableDatabase().update(AppDatabase.TABLE_WHITELIST, values,
                AppDatabase.COLUMN_PACKAGE_NAME + " = ?", new String[]{app.getPackageName()});
    }

    public void deleteApp(String packageName) {
        // Deleting a package that is not stored removes nothing and raises no error.
        database.getWritableDatabase().delete(AppDatabase.TABLE_WHITELIST,
                AppDatabase.COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
    }
}
