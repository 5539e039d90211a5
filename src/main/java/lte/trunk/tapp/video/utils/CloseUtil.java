/*
 * Closes a Cursor or SQLiteDatabase when it is not null, and logs and swallows any exception from
 * close, so callers can close inside finally blocks without handling errors again.
 */
package lte.trunk.tapp.video.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import lte.trunk.tapp.sdk.log.MyLog;

public class CloseUtil {
    public static void close(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                MyLog.i("CloseUtil", "close Cursor exception");
            }
        }
    }

    public static void close(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                MyLog.i("CloseUtil", "close SQLiteDatabase exception");
            }
        }
    }
}
