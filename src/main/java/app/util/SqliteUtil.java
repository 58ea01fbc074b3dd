/*
 * Reads string values by key from the data table of a local jsb.sqlite database. getItemValue
 * opens the database through the nested SqliteHelper on first use, or again after it was closed,
 * and keeps it in a static field for later calls. Lookups use a bound query parameter. The helper
 * creates the key/value table when the database is first created.
 */
package app.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.analytics2.Logger2;

public class SqliteUtil {
    private static SQLiteDatabase database;

    /*
     * 功能: 查询jsb.sqlite中data表的内容
     */
    public static String getItemValue(Context context, String key) {
        String itemValue = null;
        // Empty or null keys return null without touching the database.
        if (TextUtils.isEmpty(key)) {
            Logger2.log("COM-SqliteUtil", "" + key);
            return null;
        }
        try {
            if (database == null || !database.isOpen()) {
                SQLiteOpenHelper sqliteHelper = new SqliteHelper(context);
                database = sqliteHelper.getWritableDatabase();
                if (database == null || !database.isOpen()) return null;
                Logger2.log("COM-SqliteUtil", "getItemValue, 成功打开数据库,mDatabase = " + database);
            }
            Cursor cursor = database.rawQuery("select value from data where key=?", new String[]{key});
            try {
                // Keeps the first non-null value: for rows NULL, "a", "b" it assigns null, then
                // "a", then breaks on the third row and returns "a".
                while (cursor.moveToNext()) {
                    if (itemValue != null) {
                        Logger2.log("COM-SqliteUtil", "这个key对应的value有多个,只取非空的第一个.");
                        break;
                    }
                    itemValue = cursor.getString(cursor.getColumnIndex("value"));
                }
            } catch (Throwable t) {
                // Closes the cursor on failure while keeping the original error; a failure during
                // close is attached as suppressed.
                try {
                    cursor.close();
                } catch (Throwable t1) {
                    t.addSuppressed(t1);
                }
                throw t;
            }
            cursor.close();
        } catch (Exception e) {
            Logger2.log("COM-SqliteUtil", "" + e.getMessage());
        }
        return itemValue;
    }

    private static class SqliteHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "jsb.sqlite";
        private static final int DATABASE_VERSION = 1;

        public SqliteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS data("
                    + "key TEXT PRIMARY KEY,"
                    + "value TEXT" + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger2.log("COM-SqliteUtil", "Upgrading database from version "
                    + oldVersion + ""
                    + newVersion + ", which will destroy all old data");
        }
    }
}
