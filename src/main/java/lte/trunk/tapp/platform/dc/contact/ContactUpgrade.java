/*
 * Migrates contacts and call history from the old contacts.db SQLite file into the content
 * providers at com.altania.econtacts and com.altania.ecalls, one stage at a time, and then deletes
 * the file. smooth(progress) picks the stage that follows a stored progress value: UPGRADE_NULL
 * runs the contact-only import, UPGRADE_ONLY_TMO the import of contacts with public phones,
 * UPGRADE_TMO_PUB the call log import, and UPGRADE_CALL_LOG the file deletion. When a stage
 * completes, it calls setUpgadeProgress, which saves the new value in DataCenter under progressUri
 * and then calls smooth again, so the stages chain in that fixed order, each import on a new
 * thread. A failed save, or an import that returns no result, leaves progress at the last saved
 * value and stops the chain.
 */
package lte.trunk.tapp.platform.dc.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.dc.DataCenter;
import lte.trunk.tapp.sdk.dc.util.DCUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * contacts uprade
 *
 */
public class ContactUpgrade {

    /**
     * Stage values saved under progressUri and passed to smooth; each value from UPGRADE_ONLY_TMO
     * on marks the stage just finished, and smooth does nothing for UPGRADE_NO_NEED.
     */
    public static final int UPGRADE_NO_NEED = 4;

    public static final int UPGRADE_NULL = 5;

    public static final int UPGRADE_ONLY_TMO = 6;

    public static final int UPGRADE_TMO_PUB = 7;

    public static final int UPGRADE_CALL_LOG = 8;

    public static final int UPGRADE_SUCCESS = 9;

    public static final String DB_NAME = "contacts.db";

    public static final String CONTACT_AUTHORITIES = "com.altania.econtacts";

    /**
     * Base of the contact provider URIs; CONTACT_AUTHORITIES names the same authority for
     * applyBatch.
     */
    public static final Uri CONTACT_URI = Uri.parse("content://com.altania.econtacts");

    private static final String TAG = "TAPPContacts";

    private static final Uri ECONTACTS_URI = Uri.withAppendedPath(CONTACT_URI, "econtacts");

    private static final Uri ECONTACTS_DATA_URI = Uri.withAppendedPath(CONTACT_URI,
            "econtactsdata");

    private static final Uri CALL_URI = Uri.parse("content://com.altania.ecalls");

    private static final Uri ECALL_URI = Uri.withAppendedPath(CALL_URI, "calls");

    private static final String DATASET1 = "dataset1";

    private static final String DATASET2 = "dataset2";

    private static final String MIME_TYPE_ID = "mimetype_id";

    private static final String USER_ID = "user_id";

    /**
     * Contacts with no sys_contact_id joined to their data row; upgradeTMO reads columns 0 to 3 by
     * position, so the column order here must stay as is.
     */
    private static final String select_only_tmo = " SELECT display_name, phone1 AS phone, email1 AS email, organization, photo_id FROM contacts,data WHERE contacts.contact_id=data._id and contacts.sys_contact_id is null;";

    /**
     * Contacts joined to the phone_pub view that ContactsDatabaseHelper.onUpgrade creates, limited
     * to rows with phone1; upgradeTmoPub reads 0 to 3 as in select_only_tmo, 4 and 5 as the
     * highest-type phone and its type, and 6 as the lowest-type phone.
     */
    private static final String select_only_tmo_pub = " SELECT display_name, phone1, email1 AS email, organization,phone4, type4, phone5, type5,  photo_id FROM contacts,data,phone_pub WHERE contacts.contact_id=data._id and contacts.sys_contact_id=phone_pub.sys_contact_id1 and phone1 is not null;";

    /**
     * callogUpgrade reads these columns by position, so their order must match its getString and
     * getInt indexes.
     */
    private static final String select_call = "SELECT phone, display_name, type, call_type, is_read, ring_times, date, duration, photo_id FROM calls;";

    /**
     * Written to dataset2 of a phone data row to tag which source it came from: the contact's own
     * phone1, a public phone of type PHONE_TYPE_MOBILE, or the other public phone.
     */
    private static final String PHONE_TYPE_TMO = "101";

    private static final String PHONE_TYPE_PUB_MOBILE = "31";

    private static final String PHONE_TYPE_PUB_OTHER = "32";

    private static final String NATIVE_NAME = "native_name";

    /**
     * mimetype_id values written into econtactsdata rows for the user id (the display name),
     * email, organization and phone.
     */
    private final String MIMEYPE_ID_USER_ID = "1";

    private static final String MIMEYPE_ID_EMAIL = "5";

    private static final String MIMEYPE_ID_DEPARTMENT = "6";

    private static final String MIMEYPE_ID_PHONE = "4";

    private static final String NUMBER = "number";

    private static final String TYPE = "type";

    private static final String DATE = "date";

    private static final String DURATION = "duration";

    private static final String RING_TIMES = "ring_times";

    private static final String IS_READ = "is_read";

    private static final String CALL_AUTHORITIES = "com.altania.ecalls";

    private static final String NAME = "name";

    private static final String PHOTO_ID = "photo_id";

    private static final String ECONTACT_ID = "econtact_id";

    /**
     * Values found in the old calls table: type is incoming, outgoing or missed, and call_type is
     * the call kind; getTdCallLogType maps each pair to a single new type.
     */
    private static final int CALL_TYPE_INCOMING = 1;

    private static final int CALL_TYPE_OUTGOING = 2;

    private static final int CALL_TYPE_MISSED = 3;

    private static final int CALL_AUDIO_CALL = 4;

    private static final int CALL_VIDEO_CALL = 1;

    private static final int CALL_VIDEO_MONITOR = 2;

    private static final int CALL_VIDEO_UPLOAD = 3;

    private Context mContext = null;

    private ContactsDatabaseHelper mDbHelper = null;

    /**
     * DataCenter key holding the stage reached as a decimal string, written by setUpgadeProgress
     * and read back by getUpgadeProgress.
     */
    private static final String progressUri = DCUtil.getUriFor("storedata",
            "CONTACT_UPGRADE_PROGRESS");

    /**
     * The helper does not open contacts.db here; each stage opens it when it asks for a database.
     */
    public ContactUpgrade(Context mContext) {
        this.mContext = mContext;
        mDbHelper = new ContactsDatabaseHelper(this.mContext);
        regDataChangedListener();
    }

    /**
     * if only contacts in tmo, import the contacts into the new provider
     */
    private void upgradeTMO() {

        MyLog.i(TAG, "update contacts only have tmo information in...");

        // Opening the database may run ContactsDatabaseHelper.onUpgrade first, which creates the
        // phone_pub view that the next stage queries.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(select_only_tmo, null);
        if (c == null) {
            MyLog.e(TAG, "upgradeTMO: c is null");
            db.close();
            return;
        }

        // An empty result still advances progress, and that save starts the next stage at once.
        if (c.getCount() == 0) {
            MyLog.i(TAG, "no contacts only have tmo information");
            boolean isSuc = setUpgadeProgress(UPGRADE_ONLY_TMO);
            if (isSuc) {
                MyLog.i(TAG, "progress UPGRADE_ONLY_TMO");
            } else {
                MyLog.e(TAG,
                        "progress still UPGRADE_NULL,contacts only have tmo information will repeat copy");
            }
            c.close();
            db.close();
            return;
        }
        MyLog.i(TAG, "contacts only have tmo information:"+c.getCount());
        MyLog.i(TAG, "column count is " + c.getColumnCount());

        // Each contact adds one contact insert followed by its data inserts, which refer back to
        // it, and operations are sent in batches.
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        while (c.moveToNext()) {
            ContentProviderResult[] result = null;

            // index is the position the contact insert will take in the list and the
            // back-reference for its data rows; e.g. with 3 operations already queued, the contact
            // goes at 3 and its phone row takes econtact_id from result 3.
            int index = operationsList.size();

            // Flushing only before a new contact keeps each contact and its data rows in one
            // batch; the list and index then restart at 0 so back-references point inside the new
            // batch. A failed intermediate batch is only logged.
            if (index > 200) {
                try {
                    result = mContext.getContentResolver().applyBatch(CONTACT_AUTHORITIES,
                            operationsList);
                } catch (RemoteException e) {
                    MyLog.e(TAG, "ocuur RemoteException: " + e.toString());
                } catch (OperationApplicationException e) {
                    MyLog.e(TAG, "ocuur OperationApplicationException: " + e.toString());
                }

                if (result != null) {
                    MyLog.i(TAG, "update contacts only have tmo information, result size is "
                            + result.length);
                } else {
                    MyLog.i(TAG, "update contacts only have tmo information fail");
                }
                operationsList.clear();
                index = operationsList.size();  //this should be 0
            }
            MyLog.i(TAG, "curor is ok" + index);

            String name = c.getString(0);
            // A row with no display name adds nothing, since both the contact row and its user id
            // row are built from the name.
            if(TextUtils.isEmpty(name)) {
                // display_name may be null
                // so check it
                MyLog.i(TAG, "name is null");
                continue;
            }

            // The display name is stored as both native_name and user_id.
            operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_URI)
                    .withValue(NATIVE_NAME, name).withValue(USER_ID, name).build());

            operationsList
                    .add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                            .withValueBackReference(ECONTACT_ID, index)
                            .withValue(MIME_TYPE_ID,
                                    MIMEYPE_ID_USER_ID).withValue(
                                    DATASET1, name).build());

            String phone = c.getString(1);
            if (!TextUtils.isEmpty(phone)) {
                operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                        .withValueBackReference(ECONTACT_ID, index)
                        .withValue(
                                MIME_TYPE_ID,
                                MIMEYPE_ID_PHONE)
                        .withValue(DATASET1, phone).withValue(
                                DATASET2,
                                PHONE_TYPE_TMO)
                        .build());
            }

            String email = c.getString(2);
            if (!TextUtils.isEmpty(email)) {

                operationsList
                        .add(ContentProviderOperation.newInsert(
                                ECONTACTS_DATA_URI)
                                .withValueBackReference(ECONTACT_ID, index)
                                .withValue(
                                        MIME_TYPE_ID,
                                        MIMEYPE_ID_EMAIL)
                                .withValue(DATASET1, email).build());
            }

            String orgnization = c.getString(3);
            if (!TextUtils.isEmpty(orgnization)) {

                operationsList
                        .add(ContentProviderOperation.newInsert(
                                ECONTACTS_DATA_URI)
                                .withValueBackReference(ECONTACT_ID, index)
                                .withValue(
                                        MIME_TYPE_ID,
                                        MIMEYPE_ID_DEPARTMENT).withValue(
                                        DATASET1, orgnization)
                                .build());
            }
        }

        // Progress advances only when this final batch returns results; if no operation is pending
        // here, progress is left unchanged.
        if (operationsList.size() > 0) {
            ContentProviderResult[] result = null;
            try {
                result = mContext.getContentResolver().applyBatch(CONTACT_AUTHORITIES,
                        operationsList);
                if (result != null) {
                    MyLog.i(TAG, "update contacts only have tmo information success, result size is "
                            + result.length);
                    boolean isSuc = setUpgadeProgress(UPGRADE_ONLY_TMO);
                    if (isSuc) {
                        MyLog.i(TAG, "progress UPGRADE_ONLY_TMO");
                    } else {
                        MyLog.e(TAG,
                                "progress still UPGRADE_NULL,contacts only have tmo information will repeat copy");
                    }
                } else {
                    MyLog.i(TAG, "update contacts only have tmo information fail");
                }
            } catch (RemoteException e) {
                MyLog.e(TAG, "ocuur RemoteException: " + e.toString());
            } catch (OperationApplicationException e) {
                MyLog.e(TAG, "ocuur OperationApplicationException: " + e.toString());
            }
        }

        c.close();
        db.close();
    }

    /**
     * if contacts have tmo and public information, import them into the new provider
     */
    private void upgradeTmoPub() {

        MyLog.i(TAG, "update contacts have tmo and public informations in...");

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Same flow and batching as upgradeTMO, reading select_only_tmo_pub and adding one or two
        // public phone rows per contact from the phone_pub columns.
        Cursor c = db.rawQuery(select_only_tmo_pub, null);
        if (c == null) {
            MyLog.e(TAG, "upgradeTmoPub: c is null");
            db.close();
            return;
        }
        if (c.getCount() == 0) {
            MyLog.i(TAG, "no contacts have tmo and public informations");
            boolean isSuc = setUpgadeProgress(UPGRADE_TMO_PUB);
            if (isSuc) {
                MyLog.i(TAG, "progress UPGRADE_TMO_PUB");
            } else {
                MyLog.e(TAG,
                        "progress still UPGRADE_ONLY_TMO,contacts have tmo and public informations will repeat copy");
            }
            c.close();
            db.close();
            return;
        }

        MyLog.i(TAG, "contacts have tmo and public informations:" + c.getCount());
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();

        while (c.moveToNext()) {
            ContentProviderResult[] result = null;
            // index is the position of this contact's insert and the back-reference for its data
            // rows, reset to 0 after a flush above 200 operations.
            int index = operationsList.size();

            if (index > 200) {
                try {
                    result = mContext.getContentResolver().applyBatch(CONTACT_AUTHORITIES,
                            operationsList);
                    if (result != null) {
                        MyLog.i(TAG,
                                "update contacts have tmo and public informations, results size is "
                                        + result.length);
                    } else {
                        MyLog.w(TAG,
                                "update contacts have tmo and public informations fail");
                    }
                } catch (RemoteException e) {
                    MyLog.e(TAG, "ocuur RemoteException: " + e.toString());

                } catch (OperationApplicationException e) {
                    MyLog.e(TAG, "ocuur OperationApplicationException: " + e.toString());
                }

                operationsList.clear();
                index = operationsList.size();
            }

            String name = c.getString(0);
            if(TextUtils.isEmpty(name)) {
                // display_name may be null
                // so check it
                continue;
            }
            operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_URI)
                    .withValue(NATIVE_NAME, name).withValue(USER_ID, name).build());

            operationsList
                    .add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                            .withValueBackReference(ECONTACT_ID, index)
                            .withValue(MIME_TYPE_ID,
                                    MIMEYPE_ID_USER_ID).withValue(
                                    DATASET1, name).build());

            String phone = c.getString(1);
            if (!TextUtils.isEmpty(phone)) {
                operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                        .withValueBackReference(ECONTACT_ID, index)
                        .withValue(
                                MIME_TYPE_ID,
                                MIMEYPE_ID_PHONE)
                        .withValue(DATASET1, phone).withValue(
                                DATASET2,
                                PHONE_TYPE_TMO)
                        .build());
            }

            String email = c.getString(2);
            if (!TextUtils.isEmpty(email)) {

                operationsList
                        .add(ContentProviderOperation.newInsert(
                                ECONTACTS_DATA_URI)
                                .withValueBackReference(ECONTACT_ID, index)
                                .withValue(
                                        MIME_TYPE_ID,
                                        MIMEYPE_ID_EMAIL)
                                .withValue(DATASET1, email).build());
            }

            String orgnization = c.getString(3);
            if (!TextUtils.isEmpty(orgnization)) {

                operationsList
                        .add(ContentProviderOperation.newInsert(
                                ECONTACTS_DATA_URI)
                                .withValueBackReference(ECONTACT_ID, index)
                                .withValue(
                                        MIME_TYPE_ID,
                                        MIMEYPE_ID_DEPARTMENT).withValue(
                                        DATASET1, orgnization)
                                .build());
            }

            // phone1 and type1 here are the phone_pub columns phone4 and type4, the contact's
            // phone with the highest type; it is added as the public mobile only when that type is
            // PHONE_TYPE_MOBILE.
            String phone1 = c.getString(4);
            int type1 = c.getInt(5);
            if (type1 == ContactsDatabaseHelper.PHONE_TYPE_MOBILE) {
                operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                        .withValueBackReference(ECONTACT_ID, index)
                        .withValue(
                                MIME_TYPE_ID,
                                MIMEYPE_ID_PHONE).withValue(
                                DATASET1, phone1).withValue(DATASET2,
                                PHONE_TYPE_PUB_MOBILE)
                        .build());
            }

            // phone2 is phone5, the phone with the lowest type; it is skipped only when it repeats
            // the number just added as mobile, otherwise it becomes the other public phone. E.g. a
            // single phone of type 22 gives one mobile row, while a single phone of type 5 gives
            // one other row.
            String phone2 = c.getString(6);
            if (phone1.equals(phone2)
                    && type1 == ContactsDatabaseHelper.PHONE_TYPE_MOBILE) {
                continue;
            } else {
                operationsList.add(ContentProviderOperation.newInsert(ECONTACTS_DATA_URI)
                        .withValueBackReference(ECONTACT_ID, index)
                        .withValue(
                                MIME_TYPE_ID,
                                MIMEYPE_ID_PHONE).withValue(
                                DATASET1, phone2).withValue(DATASET2,
                                PHONE_TYPE_PUB_OTHER).build());
            }
        }

        // As in upgradeTMO, only the final batch's result decides whether progress moves to
        // UPGRADE_TMO_PUB.
        if (operationsList.size() > 0) {
            ContentProviderResult[] result = null;
            try {
                result = mContext.getContentResolver().applyBatch(CONTACT_AUTHORITIES,
                        operationsList);
                if (result != null) {
                    MyLog.i(TAG,
                            "update contacts have tmo and public informations success, results size is "
                                    + result.length);
                    boolean isSuc = setUpgadeProgress(UPGRADE_TMO_PUB);
                    if (isSuc) {
                        MyLog.i(TAG, "progress UPGRADE_TMO_PUB");
                    } else {
                        MyLog.e(TAG,
                                "progress still UPGRADE_ONLY_TMO,contacts have tmo and public informations will repeat copy");
                    }
                } else {
                    MyLog.i(TAG, "update contacts have tmo and public informations fail");
                }
            } catch (RemoteException e) {
                MyLog.e(TAG, "ocuur RemoteException: " + e.toString());

            } catch (OperationApplicationException e) {
                MyLog.e(TAG, "ocuur OperationApplicationException: " + e.toString());
            }
        }
        c.close();
        db.close();
    }

    /**
     * import call log
     */

    private void callogUpgrade() {

        MyLog.i(TAG, "update call log in...");
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.rawQuery(select_call, null);
        if (c == null) {
            MyLog.e(TAG, "callUpgrade: c is null");
            db.close();
            return;
        }

        if (c.getCount() == 0) {
            MyLog.i(TAG, "no call log data");
            boolean isSuc = setUpgadeProgress(UPGRADE_CALL_LOG);
            if (isSuc) {
                MyLog.i(TAG, "progress UPGRADE_CALL_LOG,progress is UPGRADE_CALL_LOG");
            } else {
                MyLog.e(TAG, "progress still UPGRADE_TMO_PUB,call log will repeat copy");
            }
            c.close();
            db.close();
            return;
        }
        MyLog.i(TAG, "update call log:"+c.getCount());

        // One ContentValues per row; all of them go to the provider in a single bulkInsert call.
        ContentValues values[] = new ContentValues[c.getCount()];

        // Columns by position in select_call: 0 phone, 1 display_name, 2 type, 3 call_type, 4
        // is_read, 5 ring_times, 6 date, 7 duration, 8 photo_id.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            values[i] = new ContentValues();
            values[i].put(NUMBER, c.getString(0));
            values[i].put(NAME, c.getString(1));
            values[i].put(DATE, c
                    .getInt(6));
            values[i].put(DURATION, c.getInt(7));
            values[i].put(IS_READ, c.getInt(4));
            values[i].put(RING_TIMES, c.getInt(5));
            values[i].put(PHOTO_ID, c.getInt(8));
            int logType = c.getInt(2);
            // call_type is read as text and parsed, then combined with type; e.g. call_type 4 with
            // type 2 gives 102.
            int call_type = Integer.parseInt(c.getString(3));
            values[i].put(TYPE, getTdCallLogType(logType, call_type));
        }

        int ret = mContext.getContentResolver().bulkInsert(ECALL_URI, values);
        // bulkInsert returns the number of rows inserted; progress moves to UPGRADE_CALL_LOG only
        // if at least one was, and that save runs deleteDB on this same thread.
        if(ret > 0){
            boolean isSuc = setUpgadeProgress(UPGRADE_CALL_LOG);
            if (isSuc) {
                MyLog.i(TAG, "progress UPGRADE_CALL_LOG,progress is UPGRADE_CALL_LOG");
            } else {
                MyLog.e(TAG, "progress still UPGRADE_TMO_PUB,call log will repeat copy");
            }
        }else{
            MyLog.i(TAG, "calllog create null");
        }

        c.close();
        db.close();
    }

    /**
     * delete old db file
     */
    private void deleteDB() {

        // The old file is deleted by its canonical path; only a successful delete records
        // UPGRADE_SUCCESS, whose smooth call just logs the end of the upgrade.
        File f = mContext.getDatabasePath(DB_NAME);
        try {
            String path = f.getCanonicalPath();
            boolean isSuc = FileUtility.delFiles(path);
            if (isSuc) {
                isSuc = setUpgadeProgress(UPGRADE_SUCCESS);
                if (isSuc) {
                    MyLog.i(TAG, "pub terminal upgrade success");
                } else {
                    MyLog.i(TAG, "pub terminal will repeat upgrade");
                }
            } else {
                MyLog.i(TAG, "pub terminal db delete fail");
            }
        } catch (IOException e) {
            MyLog.i(TAG, "getCanonicalPath occur an exception:" + e.toString());
        }

    }

    /**
     * get new call log type
     * @param type old db's type
     * @param call_type old db's call_type
     * @return new call log type
     */
    private int getTdCallLogType(int type, int call_type) {
        // call_type selects a block of three codes (audio 101, video call 104, monitor 107, upload
        // 110) and type adds 0, 1 or 2 for incoming, outgoing or missed; e.g. monitor with missed
        // gives 109. Any other pair returns -1.
        int td_type = -1;
        switch (call_type) {
            case CALL_AUDIO_CALL:
                if (type == CALL_TYPE_INCOMING) {
                    td_type = 101;
                } else if (type == CALL_TYPE_OUTGOING) {
                    td_type = 102;
                } else if (type == CALL_TYPE_MISSED) {
                    td_type = 103;
                }
                break;
            case CALL_VIDEO_CALL:
                if (type == CALL_TYPE_INCOMING) {
                    td_type = 104;
                } else if (type == CALL_TYPE_OUTGOING) {
                    td_type = 105;
                } else if (type == CALL_TYPE_MISSED) {
                    td_type = 106;
                }
                break;
            case CALL_VIDEO_MONITOR:
                if (type == CALL_TYPE_INCOMING) {
                    td_type = 107;
                } else if (type == CALL_TYPE_OUTGOING) {
                    td_type = 108;
                } else if (type == CALL_TYPE_MISSED) {
                    td_type = 109;
                }
                break;
            case CALL_VIDEO_UPLOAD:
                if (type == CALL_TYPE_INCOMING) {
                    td_type = 110;
                } else if (type == CALL_TYPE_OUTGOING) {
                    td_type = 111;
                } else if (type == CALL_TYPE_MISSED) {
                    td_type = 112;
                }
                break;
        }
        return td_type;
    }

    /**
     * Starts the stage that follows the given progress value. The three imports each run on a new
     * thread, UPGRADE_CALL_LOG deletes the file on the caller's thread, and a value not listed
     * does nothing. Each stage comes back here through setUpgadeProgress.
     */
    public void smooth(int progress) {
        switch (progress){
            case UPGRADE_NULL:
                TmoUpgradeThread tmoThread = new TmoUpgradeThread();
                tmoThread.start();
                break;
            case UPGRADE_ONLY_TMO:
                TmoPubUpgradeThread tmoPubThread = new TmoPubUpgradeThread();
                tmoPubThread.start();
                break;
            case UPGRADE_TMO_PUB:
                CallLogUpgradeThread callThread = new CallLogUpgradeThread();
                callThread.start();
                break;
            case UPGRADE_CALL_LOG:
                deleteDB();
                break;
            case UPGRADE_SUCCESS:
                MyLog.i(TAG, "upgrade finish");
                break;
        }
    }

    private void regDataChangedListener() {
    }

    /**
     * 是否有过TAPP联系人更新
     * @return 更新状态
     */
    private int getUpgadeProgress(){
        String value = null;
        // Stays UPGRADE_NULL when no value is stored, when the value is not a number, or when
        // DataCenter throws RemoteException, so each of these reads as not started.
        int reslut = UPGRADE_NULL;
        try {
            value = DataCenter.getDC(mContext).getValue(progressUri);
            if (value != null) {
                reslut = Integer.parseInt(value);
            }
        } catch (NumberFormatException e) {
            MyLog.e(TAG, e.getMessage());
        } catch (RemoteException e) {
            MyLog.e(TAG, e.getMessage());
        }
        return reslut;
    }

    /**
     * 设置TAPP联系人更新状态
     * @param progress 更新状态
     * @return 是否成功
     */
    private boolean setUpgadeProgress(int progress){

        boolean isSuc = false;
        try {
            isSuc = DataCenter.getDC(mContext).setValue(progressUri,
                    String.valueOf(progress));
            // Returns true only when DataCenter accepts the value and it is not UPGRADE_NULL, and
            // in that case runs smooth first to launch the next stage, so a stage must save
            // progress only once its own work is done.
            if(isSuc && UPGRADE_NULL != progress){
                smooth(progress);
                return true;
            }
        } catch (RemoteException e) {
            MyLog.e(TAG, e.getMessage());
        }

        return false;
    }

    /**
     * Runs upgradeTMO off the caller's thread; smooth starts it for UPGRADE_NULL.
     */
    class TmoUpgradeThread extends Thread{
        @Override
        public void run(){
            upgradeTMO();
        }
    }

    /**
     * Runs upgradeTmoPub on its own thread; smooth starts it for UPGRADE_ONLY_TMO.
     */
    class TmoPubUpgradeThread extends Thread{
        @Override
        public void run(){
            upgradeTmoPub();
        }
    }

    /**
     * Runs callogUpgrade on its own thread; smooth starts it for UPGRADE_TMO_PUB.
     */
    class CallLogUpgradeThread extends Thread{
        @Override
        public void run(){
            callogUpgrade();
        }
    }
}
