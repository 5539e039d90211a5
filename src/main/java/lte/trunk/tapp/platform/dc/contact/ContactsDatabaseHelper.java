/*
 * Opens the old contacts.db at version 2 so ContactUpgrade can read it. No tables are ever created
 * here, and a version 1 file is upgraded by retagging type 2 phones and adding the phone_pub view
 * that ContactUpgrade's public-phone query joins on.
 */
package lte.trunk.tapp.platform.dc.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import lte.trunk.tapp.sdk.log.MyLog;

public class ContactsDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 2;

    private static final String DB_NAME = "contacts.db";

    /**
     * Phone type written in place of type 2 by the 1 to 2 upgrade, and checked by ContactUpgrade
     * to recognise a public mobile number.
     */
    public static final int PHONE_TYPE_MOBILE = 22;

    private static final String TAG = "TAPPContacts";

    public interface Tables {
        //contact
        public static final String DATA = "data";
        public static final String CONTACTS = "contacts";
        public static final String ACCOUNTS = "accounts";
        public static final String PHONES = "phones";
        public static final String SYSNAMES = "sysnames";
        public static final String PHOTOS = "photos";
        //call log
        public static final String CALLS = "calls";
    }

    public ContactsDatabaseHelper(Context context) {
        this(context, DB_NAME, null, VERSION);
        MyLog.i(TAG, "ContactsDatabaseHelper constructor....");
    }

    public ContactsDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyLog.i(TAG, "ContactsDatabaseHelper onUpgrade....");
        if(oldVersion == 1 && newVersion == 2){
            // Rows with type 2 become PHONE_TYPE_MOBILE inside one transaction.
            db.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("type", PHONE_TYPE_MOBILE);
            db.update("phones", cv, "type=2", null);

            db.setTransactionSuccessful();
            db.endTransaction();

            // For each sys_contact_id, pairs the phone of highest type (phone4, type4) with the
            // phone of lowest type (phone5, type5); SQLite takes a bare column from the row that
            // holds the max or min. E.g. phone A with type 22 and phone B with type 5 give phone4
            // A and phone5 B, and a single phone fills both.
            String createViewSql = "CREATE VIEW phone_pub AS " +
                    "SELECT sys_contact_id1,phone4,type4,phone5,type5 " +
                    " FROM ((SELECT sys_contact_id AS sys_contact_id1,phone AS phone4,max(type) AS type4 FROM phones group by sys_contact_id1) AS A1)," +
                    "((SELECT sys_contact_id AS sys_contact_id2,phone AS phone5,min(type) AS type5 FROM phones group by sys_contact_id2) AS A2) " +
                    "WHERE sys_contact_id1 = sys_contact_id2;";

            db.execSQL(createViewSql);
        }
        MyLog.i(TAG, "ContactsDatabaseHelper onUpgrade finish");
    }

}
