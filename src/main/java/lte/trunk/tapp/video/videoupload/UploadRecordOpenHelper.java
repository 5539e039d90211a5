/*
 * Creates and opens the SQLite database behind UploadRecordDB at schema version 1 and builds the
 * uploadrecord table on first open. UploadRecordDB passes a full file path as the database name
 * and calls isValidTable before it marks itself ready.
 */
package lte.trunk.tapp.video.videoupload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import lte.trunk.tapp.sdk.log.MyLog;

public class UploadRecordOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "UploadRecorderDB";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file to decide between calling
     * onCreate and onUpgrade.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_NAME = "uploadrecord";

    public UploadRecordOpenHelper(Context context, String dbPath) {
        this(context, dbPath, null, DB_VERSION);
    }

    public UploadRecordOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                  int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrements, but posttaskid and uploadtaskid have no unique constraint, so
        // several rows may share one id.
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS " + "uploadrecord" + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + "posttaskid Text," + " uploadtaskid Text," + " filepath Text," + " uploadtime INTEGER," + " filesize INTEGER," + " status INTEGER," + " image BLOB," + " userdn Text" + ");";

        db.execSQL(sqlCreateTable);
        MyLog.i(TAG, "table " + "uploadrecord" + " created.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isValidTable(String tableName) {
        // Only the exact string uploadrecord passes; the isEmpty check rejects null and empty
        // names before equals runs.
        if ((!TextUtils.isEmpty(tableName)) && (tableName.equals("uploadrecord"))) {
            return true;
        }
        MyLog.e(TAG, "Invalid tablename");
        return false;
    }

}
