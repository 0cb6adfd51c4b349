/*
 * Reads the named column of the cursor's current row as an int; an unknown column name throws
 * IllegalArgumentException.
 */
package allaren.ui.support;

import android.database.Cursor;

public class IntegerColumnReader implements ColumnReader<Integer> {
    @Override
    public Integer read(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }
}
