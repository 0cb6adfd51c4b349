/*
 * Opens the app's SQLite file through SQLiteOpenHelper and makes sure the whitelist table exists,
 * with a display name and an integer shortcut state for each app. The same CREATE TABLE IF NOT
 * EXISTS statement runs on create, on upgrade and from createTables, so running it again does no
 * harm.
 */
package allaren.ui.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database. It holds one table, the whitelist of camera apps.
 */
public class AppDatabase extends SQLiteOpenHelper {

    static final String TABLE_WHITELIST = "whitelist";
    static final String COLUMN_NAME = "name";
    static final String COLUMN_PACKAGE_NAME = "package_name";
    static final String COLUMN_SHORTCUT_STATE = "shortcut_state";

    private static final int VERSION = 1;
    private static final String CREATE_WHITELIST = "CREATE TABLE IF NOT EXISTS " + TABLE_WHITELIST + " ("
            + COLUMN_NAME + " TEXT, "
            + COLUMN_PACKAGE_NAME + " TEXT PRIMARY KEY, "
            + COLUMN_SHORTCUT_STATE + " INTEGER)";

    private AppDatabase(Context context, String name) {
        super(context, name, null, VERSION);
    }

    /**
     * Passing the application context keeps the helper from holding on to an activity.
     */
    public static AppDatabase open(Context context, String name) {
        return new AppDatabase(context.getApplicationContext(), name);
    }

    public void createTables() {
        getWritableDatabase().execSQL(CREATE_WHITELIST);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_WHITELIST);
    }

    /**
     * There is only one schema version; the table is created if it is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(CREATE_WHITELIST);
    }
}
