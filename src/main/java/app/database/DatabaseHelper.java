/*
 * Keeps a record of saved files in one SQLite table, keyed by file path. Rows are looked up,
 * listed, deleted and renamed through the paths column.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLS table: one row per saved file, with its post link and thumbnail path.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Database file name and schema version 1; onCreate runs only when the file does not yet
        // exist.
        super(context, "downloads.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table has no key or unique constraint, so nothing at this level stops two rows from
        // sharing a path.
        db.execSQL("CREATE TABLE URLS (paths TEXT, POST_URL TEXT, thumbnail_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean containsPath(String path) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM URLS WHERE paths = ?", new String[]{path});
        // moveToFirst is true only when the query matched at least one row.
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public List<InstaItem> getAllItems() {
        List<InstaItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT paths, POST_URL, thumbnail_path FROM URLS", null);
        while (cursor.moveToNext()) {
            // The column order follows the SELECT: path, post link, thumbnail.
            items.add(new InstaItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    public void deleteItem(String path) {
        // Matches by path, so every row with that path is removed.
        getWritableDatabase().delete("URLS", "paths = ?", new String[]{path});
    }

    public void updatePath(InstaItem item, String newPath) {
        ContentValues values = new ContentValues();
        values.put("paths", newPath);
        // The row is found by the item's current path; item.path itself is not changed here.
        getWritableDatabase().update("URLS", values, "paths = ?", new String[]{item.path});
    }
}
