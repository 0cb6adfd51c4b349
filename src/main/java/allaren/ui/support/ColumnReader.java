/*
 * Callback for typed cursor reads; the cursor must already be on a row.
 */
package allaren.ui.support;

import android.database.Cursor;

/**
 * Reads one value of type T from the named column of the cursor's current row.
 */
public interface ColumnReader<T> {
    T read(Cursor cursor, String columnName);
}
