/*
 * Stores and reads enterprise contacts and the signed-in user's profile through several content
 * providers. These are an econtacts table whose fields live in per-field data rows keyed by mime
 * type ids, a profile table with its profiledata rows, a DC contacts table and the platform
 * contacts database. Lookups turn a userDn or public phone number into an econtact id and then
 * rebuild an EcontactInfo from that contact's data rows. Writes are gathered as
 * ContentProviderOperation lists and applied with applyBatch, large ones in batches of about 480
 * operations. Bulk loads build one ContentValues row per contact on a five-thread pool and then
 * bulk-insert them. The mime type name-to-id map is loaded once by doPreWork and cached on the
 * instance, so methods that use mMimeTypes call it first, directly or through an id lookup.
 */
package lte.trunk.terminal.contacts.netUtils.client.user;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.terminal.contacts.econtacts.EcontactsSortkeyUtil;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.utils.ContentProviderBulkInsertUtils;

public class UserInfoDb implements UserInfoDbInterface {
    /**
     * Gates only the operation-count log in saveEcontact; because it is a constant true, that log
     * line is always written.
     */
    private static final boolean DBG = true;

    /**
     * Tag passed to every ECLog call in this class.
     */
    private static final String TAG = "UserInfoDb";

    // operation size
    private static final int MAX_OPERATION_TIMES = 480;

    // 批量插入最大联系人数
    private static final int MAX_CONTACTS_BULKINSET_TIMES = 400;

    public static final String ECONTACT_VALUE_COLUMN = "dataset1";

    /**
     * Column names of the econtacts table behind ECONTACT_URI. The dataset1 column here is the one
     * moveEcontactsToUserDb sets to "ota" and that saveDefaultContacts tests for null when it
     * decides which contact rows to keep.
     */
    public class EcontactsColumnNames {
        public static final String _ID = "_id";

        public static final String STARRED = "starred";

        public static final String NATIVE_NAME = "native_name";

        public static final String DATASET1 = "dataset1";

        public static final String USER_ID = "user_id";

        public static final String DEPARTMENT = "department";
    }

    /**
     * Fixed mime type ids as strings. Of these, the shown code uses only NAME, in
     * getEcontactNoteNameFromDb; other lookups take ids from mMimeTypes, which comes from the
     * database, so the two sources agree only while the database assigns these same numbers. The
     * profile writer hard-codes "1", "2", "4", "5" and "6", which line up with USER_ID, USER_TYPE,
     * PHONE, EMAIL and DEPARTMENT here.
     */
    public interface MIMETYPES_ID {
        public static final String USER_ID = "1";
        public static final String USER_TYPE = "2";
        public static final String NAME = "3";
        public static final String PHONE = "4";
        public static final String EMAIL = "5";
        public static final String DEPARTMENT = "6";
        public static final String ADDRESS = "7";
        public static final String PHOTO = "8";
    }

    /**
     * Columns of the econtacts data table behind ECONTACT_DATA_URI: each row holds one field of
     * one contact, econtact_id links it to its econtacts row, mimetype_id names the field kind,
     * dataset1 holds the value and dataset2 a subtype. For phone rows the code treats subtype
     * "101" as userDn, "102" as fleet user number, "2" as mobile and "99" as fixed number.
     */
    public class EcontactsDataColumnNames {
        public static final String _ID = "_id";

        public static final String ECONTACT_ID = "econtact_id";

        public static final String MIMETYPE_ID = "mimetype_id";

        public static final String VERSION = "version";

        public static final String DATASET1 = "dataset1";

        public static final String DATASET2 = "dataset2";

        public static final String DATASET3 = "dataset3";
    }

    /**
     * Data column holding a phone row's subtype; getEcontactInfoByEcontactId reads it to route
     * dataset1 into userDn, mobile phone or fixed number.
     */
    public static final String PHONE_VALUE_TYPE = "dataset2";
    /**
     * Account type of the platform raw contacts that deleteExistEnterpriseContacts removes and
     * moveEcontactsToUserDb copies; both splice it into the selection as a quoted literal.
     */
    private static final String ENTERPRISE_ACCOUNT_TYPE = "com.android.td-tech.enterprise";
    /**
     * Starred value per platform CONTACT_ID, rebuilt on each moveEcontactsToUserDb call; it holds
     * the value from the first data row seen for that contact, or "0" when that row's starred
     * column is empty.
     */
    private HashMap<String, String> mEcontactsStarredStatus;
    /**
     * Field collector per platform CONTACT_ID for moveEcontactsToUserDb; it is cleared at the
     * start of each call and stays on the instance afterwards.
     */
    private HashMap<String, OtaContact> mEcontactsMap;

    /** mime type's name : id in database */
    private HashMap<String, Integer> mMimeTypes;

    /**
     * Fields gathered from the platform data rows of one contact. Phone rows with DATA2 "101",
     * "102" and "103" fill tmoNumber1, tmoNumber2 and tmoNumber3, DATA2 "2" fills pubNumber, the
     * structured name row fills contactName and the note row fills note; a later row of the same
     * kind overwrites an earlier one.
     */
    static class OtaContact {
        String contactName;

        String tmoNumber1;

        String tmoNumber2;

        String tmoNumber3;

        String pubNumber;

        String note;
    }

    /**
     * Snapshot of one kept local econtact, built by getEcontactsInfoMapInLocalDb and keyed there
     * by userDn: its row id, starred flag and note name. EcontactsSortkeyRunable reads it so an
     * incoming contact that matches a local one takes over that starred state and note name, and
     * the old row is deleted.
     */
    public class EcontactStatusInfo {
        private int econtactId;

        private boolean isStarred;

        private String noteName;

        public int getEcontactId() {
            return econtactId;
        }

        public void setEcontactId(int econtactId) {
            this.econtactId = econtactId;
        }

        public boolean isStarred() {
            return isStarred;
        }

        public void setStarred(boolean isStarred) {
            this.isStarred = isStarred;
        }

        public String getNoteName() {
            return noteName;
        }

        public void setNoteName(String noteName) {
            this.noteName = noteName;
        }

        @Override
        public String toString() {
            String result = "";
            result += "econtact id is: " + getEcontactId() + " and starred status is: " + isStarred()
                    + " and noteName is: " + getNoteName();
            return result;
        }
    }

    /**
     * Monitor shared by saveDefaultContacts and EcontactsSortkeyRunable. Workers append to the
     * shared bulk list and decrement the task counter while holding it, and the worker that brings
     * the counter to zero calls notifyAll to wake the waiting caller. Being static, it is shared
     * by every instance of this class.
     */
    private static final Object eContactsWaitObject = new Object();

    /**
     * Data rows of the econtacts provider, one row per field value, linked to their contact by
     * econtact_id.
     */
    private static final Uri ECONTACT_DATA_URI = Uri.withAppendedPath(DbUtils.ECONTACTSALL_AUTHORITY_URI,
            "econtactsdata");

    /**
     * Group member rows, read by getEcontactInfoByGroupMemberId for member_number and
     * member_userid.
     */
    private static final Uri EGROUP_MEMBERS_URI = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");

    /**
     * Profile table; the update path addresses its row as _id 1, and the readers expect exactly
     * one row.
     */
    private static final Uri mProfileUri = Uri.withAppendedPath(DbUtils.PROFILE_AUTHORITY_URI, "profile");

    private static final Uri mProfileDataUri = Uri.withAppendedPath(DbUtils.PROFILE_AUTHORITY_URI, "profiledata");

    /**
     * Contact rows of the econtacts provider; data rows refer to these through econtact_id.
     */
    private static final Uri ECONTACT_URI = Uri.withAppendedPath(DbUtils.ECONTACTSALL_AUTHORITY_URI, "econtacts");

    /**
     * Bulk-insert target in saveDefaultContacts. Each ContentValues sent here carries a whole
     * contact (userDn, phones, name, category, department, email, note name) together with the
     * mime type ids and sort keys, as built by EcontactsSortkeyRunable, instead of a single table
     * row.
     */
    private static final Uri ECONTACT_UNIFY_URI = Uri.withAppendedPath(DbUtils.ECONTACTSALL_AUTHORITY_URI,
            "econtactsunify");

    /**
     * Shared guard: rejects a null resolver and loads mMimeTypes through DbUtils.getUserMimeTypes
     * on first use. A successful load is cached for the life of the instance, so mime type changes
     * made later in the database are not picked up; a null load is tried again on the next call. A
     * false result makes every caller return its not-found value (-1, null or false).
     */
    private boolean doPreWork(ContentResolver contentResolver) {

        if (contentResolver == null) {
            ECLog.e(TAG, "doPreWork(), contentResolver == null!");
            return false;
        }

        if (mMimeTypes == null) {
            mMimeTypes = DbUtils.getUserMimeTypes(contentResolver);
        }
        if (mMimeTypes == null) {
            ECLog.e(TAG, "doPreWork(), cann't get mime types, return.");
            return false;
        }
        ECLog.i(TAG, "doPreWork(), mMimeTypes size is " + IoUtils.getConfusedText(String.valueOf(mMimeTypes.size())));

        return true;
    }

    /**
     * Finds the econtact owning a phone data row whose value equals phoneNumber exactly and whose
     * subtype is "2", "99" or "0". It returns that row's econtact_id, or -1 when the mime types
     * are unavailable, nothing matches or the query throws. The number is not normalised, so "123
     * 45" and "12345" are different keys.
     */
    @Override
    public int getEcontactIdByPubPhone(ContentResolver contentResolver, String phoneNumber) {

        int econtactId = -1;

        ECLog.i(TAG, "getEcontactIdByPubPhone, phoneNumber = " + IoUtils.getConfusedText(phoneNumber));

        if (false == doPreWork(contentResolver)) {
            return econtactId;
        }
        // The phone mime type id is bound into the selection, so without it no match is possible
        // and -1 is returned.
        if (!mMimeTypes.containsKey("vnd.android.cursor.item/phone_v2")) {
            ECLog.e(TAG, "getEcontactIdByPubPhone, phone doesn't exist in mime types.");
            return econtactId;
        }

        // Five placeholders filled in order from selectionArgs. For example, with phone id 4 and
        // number "555" the query matches mimetype_id 4, dataset1 "555" and dataset2 equal to 2, 99
        // or 0.
        String whereClause = String.format("(%s = ?) AND (%s = ?) AND (%s = ? OR %s = ? OR %s = ?)",
                EcontactsDataColumnNames.MIMETYPE_ID, EcontactsDataColumnNames.DATASET1,
                EcontactsDataColumnNames.DATASET2, EcontactsDataColumnNames.DATASET2, EcontactsDataColumnNames.DATASET2);

        String[] selectionArgs = new String[] {
                String.valueOf(mMimeTypes.get("vnd.android.cursor.item/phone_v2")), phoneNumber,
                "2", "99",
                "0"
        };
        Cursor cursor = null;

        try {
            // Only econtact_id is projected, since that is all this lookup returns.
            cursor = contentResolver.query(ECONTACT_DATA_URI, new String[] {
                    EcontactsDataColumnNames.ECONTACT_ID
            }, whereClause, selectionArgs, null);

            if (cursor != null) {
                int cursorCount = cursor.getCount();
                ECLog.i(TAG, "getEcontactIdByPubPhone, cursor = " + cursor + ", getCount() = "
                        + IoUtils.getConfusedText(String.valueOf(cursorCount)));
                // When several rows match, only the first in provider order is used; no sort order
                // is given.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    econtactId = cursor.getInt(cursor.getColumnIndex(EcontactsDataColumnNames.ECONTACT_ID));
                }
            } else {
                ECLog.i(TAG, "getEcontactIdByPubPhone, cursor is null");
            }

        } catch (RuntimeException e) {
            ECLog.e(TAG, "getEcontactIdByPubPhone(), query failed!!" + Arrays.toString(e.getStackTrace()));
            return econtactId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return econtactId;
    }

    /**
     * Resolves a userDn to its econtact id through the phone data row of subtype "101" whose
     * is_local column is null, returning -1 when nothing matches or the query fails. saveEcontact,
     * deleteEcontact, updateEcontactStarred, getEcontactStarredStatus and moveEcontactsToUserDb go
     * through this lookup, and its doPreWork call is what loads mMimeTypes before saveEcontact
     * uses the map.
     */
    @Override
    public int getEcontactIdByUserDn(ContentResolver contentResolver, String userDn) {
        int econtactId = -1;
        ECLog.i(TAG, "getEcontactIdByUserDn, userDn = " + IoUtils.getConfusedText(userDn));
        if (false == doPreWork(contentResolver)) {
            return econtactId;
        }

        if (!mMimeTypes.containsKey("vnd.android.cursor.item/phone_v2")) {
            ECLog.e(TAG, "getEcontactIdByUserDn, phone doesn't exist in mime types.");
            return econtactId;
        }

        // Bound in order: phone mime type id, the userDn value, then the fixed subtype "101".
        String[] selectionArgs = new String[] {
                String.valueOf(mMimeTypes.get("vnd.android.cursor.item/phone_v2")), userDn, "101"
        };
        Cursor cursor = null;

        try {
            // The is_local IS NULL test is part of the match, so a row with any is_local value is
            // never returned.
            cursor = contentResolver.query(ECONTACT_DATA_URI, new String[] {
                    EcontactsDataColumnNames.ECONTACT_ID
            }, EcontactsDataColumnNames.MIMETYPE_ID + " = ? AND " + EcontactsDataColumnNames.DATASET1 + " = ? AND "
                    + EcontactsDataColumnNames.DATASET2 + " = ? AND is_local IS NULL", selectionArgs, null);

            if (cursor != null) {
                int cursorCount = cursor.getCount();
                ECLog.i(TAG, "getEcontactIdByUserDn, cursor = " + cursor + ", getCount() = "
                        + IoUtils.getConfusedText(String.valueOf(cursorCount)));
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    econtactId = cursor.getInt(cursor.getColumnIndex(EcontactsDataColumnNames.ECONTACT_ID));
                }
            } else {
                ECLog.i(TAG, "getEcontactIdByUserDn, cursor is null");
            }

        } catch (RuntimeException e) {
            ECLog.e(TAG, "getEcontactIdByUserDn(), query failed!!" + e.getMessage());
            return econtactId;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return econtactId;
    }

    /**
     * Two-step lookup: public number to econtact id, then id to a filled EcontactInfo. The result
     * is null when either step finds nothing.
     */
    @Override
    public EcontactInfo getEcontactInfoByPubPhone(ContentResolver contentResolver, String phoneNumber) {

        ECLog.i(TAG, "getEcontactInfoByPubPhone(), phoneNumber = " + IoUtils.getConfusedText(phoneNumber));

        if (false == doPreWork(contentResolver)) {
            return null;
        }

        int econtactId = getEcontactIdByPubPhone(contentResolver, phoneNumber);

        if (-1 == econtactId) {
            ECLog.e(TAG, "getEcontactInfoByPubPhone, cann't get econtactId for phoneNumber:"
                    + IoUtils.getConfusedText(phoneNumber));
            return null;
        }

        return getEcontactInfoByEcontactId(contentResolver, econtactId);
    }

    /**
     * The same two-step lookup as getEcontactInfoByPubPhone, keyed by userDn instead of a public
     * number.
     */
    @Override
    public EcontactInfo getEcontactInfoByUserDn(ContentResolver contentResolver, String userDn) {

        ECLog.i(TAG, "getEcontactInfoByUserDn(), userDn = " + IoUtils.getConfusedText(String.valueOf(userDn)));

        if (false == doPreWork(contentResolver)) {
            return null;
        }

        int econtactId = getEcontactIdByUserDn(contentResolver, userDn);

        if (-1 == econtactId) {
            ECLog.e(TAG, "getEcontactInfoByUserDn, cann't get econtactId for userDn:"
                    + IoUtils.getConfusedText(String.valueOf(userDn)));
            return null;
        }

        return getEcontactInfoByEcontactId(contentResolver, econtactId);
    }

    /**
     * Reads one group member row by _id and fills only userDn from member_number and userName from
     * member_userid; every other field keeps the EcontactInfo default. It returns null when the
     * phone mime type is unknown, no row matches or the query throws. The mime type check only
     * gates the call, because the query itself binds no mime type id.
     */
    @Override
    public EcontactInfo getEcontactInfoByGroupMemberId(ContentResolver contentResolver, int Id) {

        ECLog.i(TAG, "getEcontactInfoByGroupId(), GroupMemberId = " + Id);

        if (false == doPreWork(contentResolver)) {
            return null;
        }

        if (!mMimeTypes.containsKey("vnd.android.cursor.item/phone_v2")) {
            ECLog.e(TAG, "getEcontactInfoByGroupId, phone doesn't exist in mime types.");
            return null;
        }

        EcontactInfo econtactInfo = new EcontactInfo();

        String[] selectionArgs = new String[] {
            String.valueOf(Id)
        };
        Cursor cursor = null;

        String sortOrder = null;

        try {
            // All columns are requested and no sort order is given.
            cursor = contentResolver.query(EGROUP_MEMBERS_URI, null, "_id = ?", selectionArgs, sortOrder);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.e(TAG, "getEcontactInfoByGroupMemberId, cursor is null or count == 0.");
                return null;
            }

            // The selection is on _id, so one row is expected; if several came back, the last
            // row's values would be the ones kept.
            while (cursor.moveToNext()) {
                econtactInfo.setUserDn(cursor.getString(cursor.getColumnIndex("member_number")));
                econtactInfo.setUserName(cursor.getString(cursor.getColumnIndex("member_userid")));
            }

        } catch (Exception e) {
            ECLog.e(TAG, "getEcontactInfoByGroupMemberId, query failed!!" + Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ECLog.i(TAG, "getEcontactInfoByGroupMemberId(), econtactInfo = " + econtactInfo);
        return econtactInfo;
    }

    /**
     * Rebuilds an EcontactInfo from every data row of one econtact. Each row's mimetype_id is
     * compared with the ids in mMimeTypes to pick a setter, and phone rows are further split by
     * their dataset2 subtype. Rows of other mime types, and phone subtypes other than "101", "2"
     * and "99", are ignored. It returns null when the contact has no data rows or the query or row
     * handling throws.
     */
    @Override
    public EcontactInfo getEcontactInfoByEcontactId(ContentResolver contentResolver, int econtactId) {

        ECLog.i(TAG, "getEcontactInfoByEcontactId(), econtactId = " + econtactId);

        if (false == doPreWork(contentResolver)) {
            return null;
        }

        if (!mMimeTypes.containsKey("vnd.android.cursor.item/phone_v2")) {
            ECLog.e(TAG, "getEcontactInfoByEcontactId, phone doesn't exist in mime types.");
            return null;
        }

        EcontactInfo econtactInfo = new EcontactInfo();

        String[] selectionArgs = new String[] {
            String.valueOf(econtactId)
        };
        Cursor cursor = null;

        String sortOrder = null;

        try {
            // All columns are requested because phone rows also need dataset2 for their subtype.
            cursor = contentResolver.query(ECONTACT_DATA_URI, null, "econtact_id = ?", selectionArgs, sortOrder);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.e(TAG, "getEcontactInfoByEcontactId, cursor is null or count == 0.");
                return null;
            }

            while (cursor.moveToNext()) {

                int mimeType = cursor.getInt(cursor.getColumnIndex(EcontactsDataColumnNames.MIMETYPE_ID));
                String dataValue = cursor.getString(cursor.getColumnIndex(EcontactsDataColumnNames.DATASET1));
                ECLog.i(TAG, "getEcontactInfoByEcontactId(), mimeType:" + mimeType + ", dataValue: "
                        + IoUtils.getConfusedText(dataValue));

                if (mimeType == mMimeTypes.get("vnd.android.cursor.item/userid")) {
                    econtactInfo.setUserName(dataValue);
                } else if (mimeType == mMimeTypes.get("vnd.android.cursor.item/usertype")) {
                    // A non-numeric user type value is logged and leaves the category unset; the
                    // loop then goes on to the next row.
                    try {
                        econtactInfo.setUserCategory(Integer.parseInt(dataValue));
                    } catch (NumberFormatException e) {
                        ECLog.e(TAG, "getEcontactInfoByEcontactId NumberFormatException:" + e.toString());
                    }
                } else if (mimeType == mMimeTypes.get("vnd.android.cursor.item/email_v2")) {
                    econtactInfo.setEmail(dataValue);
                } else if (mimeType == mMimeTypes.get("vnd.android.cursor.item/department")) {
                    econtactInfo.setDepartment(dataValue);
                } else if (mimeType == mMimeTypes.get("vnd.android.cursor.item/phone_v2")) {
                    // Phone subtype routing: "101" fills userDn, "2" mobile phone and "99" fixed
                    // number. For example, a row with value "555" and subtype "99" sets
                    // fixedNumber to "555". A later row of the same subtype overwrites an earlier
                    // one.
                    String phoneType = cursor.getString(cursor.getColumnIndex(PHONE_VALUE_TYPE));

                    if (phoneType.equals("101")) {
                        econtactInfo.setUserDn(dataValue);
                    } else if (phoneType.equals("2")) {
                        econtactInfo.setMobilePhone(dataValue);
                    } else if (phoneType.equals("99")) {
                        econtactInfo.setFixedNumber(dataValue);
                    }
                }
            }

        } catch (Exception e) {
            ECLog.e(TAG, "getEcontactInfoByEcontactId, query failed!!" + Arrays.toString(e.getStackTrace()));
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ECLog.i(TAG, "getEcontactInfoByEcontactId(), econtactInfo = " + econtactInfo);
        return econtactInfo;
    }

    /**
     * Writes the user's profile as one profile row plus seven profiledata rows (name, type,
     * department, mobile, fixed number, userDn, email) in one applyBatch. With no profile row yet
     * they are inserted; with exactly one they are updated in place; with any other count the
     * batch is empty and nothing changes. The dirty flag is written as "0" in both branches, and
     * failures are only logged. The profile cursor stays open until the batch is done and is
     * closed in the finally block.
     */
    @Override
    public void saveUserProfileToDb(ContentResolver contentResolver, EcontactInfo econtactInfo) {
        if (contentResolver == null) {
            ECLog.e(TAG, "saveUserProfileToDb: get content resolver failed");
            return;
        }

        Cursor c = contentResolver.query(mProfileUri, null, null, null, null);
        if (c == null) {
            ECLog.e(TAG, "saveUserProfileToDb: query profile fail");
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues profileValues = new ContentValues();
        ContentValues profileDataValues = new ContentValues();
        if (c.getCount() == 0) {
            ECLog.i(TAG, "saveUserProfileToDb: user first login, insert the profile and profiledata");
        } else if (c.getCount() == 1) {
            ECLog.i(TAG, "saveUserProfileToDb: user already has a profile, update the profile and profiledata");
        }

        if (c.getCount() == 0) {
            // profile table
            profileValues.clear();
            // userDn and category are stored as strings on the profile row as well as in data
            // rows; getUserProfileFromDb reads userDn back from this row.
            profileValues.put(EprofileColumns.USER_ID, String.valueOf(econtactInfo.getUserDn()));
            profileValues.put(EprofileColumns.USER_TYPE, String.valueOf(econtactInfo.getUserCategory()));
            profileValues.put(EprofileColumns.DIRTY, "0");
            operations.add(ContentProviderOperation.newInsert(mProfileUri).withValues(profileValues).build());

            // profile data table, insert user name
            profileDataValues.clear();
            // Each data row links to profile id 1, which relies on the insert above getting _id 1,
            // the same id the update branch selects. The mime ids used below are "1" name, "2"
            // type, "6" department, "4" phone and "5" email.
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "1");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserName());
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert user type
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "2");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserCategory());
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert department
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "6");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getDepartment());
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert mobile number
            profileDataValues.clear();
            // The three phone rows share mime id "4" and differ by dataset2: "2" mobile, "99"
            // fixed and "101" userDn, the same subtypes the econtacts data rows use.
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getMobilePhone());
            profileDataValues.put(EprofileDataColumns.DATASET2, "2");
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert fixed number
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getFixedNumber());
            profileDataValues.put(EprofileDataColumns.DATASET2, "99");
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert user dn
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserDn());
            profileDataValues.put(EprofileDataColumns.DATASET2, "101");
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());

            // profile data table, insert email
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "5");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getEmail());
            operations.add(ContentProviderOperation.newInsert(mProfileDataUri).withValues(profileDataValues).build());
        } else if (c.getCount() == 1) {
            profileValues.clear();
            profileValues.put(EprofileColumns.USER_ID, String.valueOf(econtactInfo.getUserDn()));
            profileValues.put(EprofileColumns.USER_TYPE, String.valueOf(econtactInfo.getUserCategory()));
            profileValues.put(EprofileColumns.DIRTY, "0");
            // Update branch: the profile row is addressed as _id 1 and data rows by mimetype_id
            // or, for phones, by dataset2 alone. These selections span the whole profiledata
            // table, so they hit the intended rows only while a single profile exists.
            operations.add(ContentProviderOperation.newUpdate(mProfileUri).withValues(profileValues)
                    .withSelection("_id = ?", new String[] {
                        "1"
                    }).build());

            // update user name
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "1");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserName());
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("mimetype_id = ?", new String[] {
                        "1"
                    }).build());

            // update user type
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "2");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserCategory());
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("mimetype_id = ?", new String[] {
                        "2"
                    }).build());

            // update department
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "6");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getDepartment());
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("mimetype_id = ?", new String[] {
                        "6"
                    }).build());

            // update mobile phone
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getMobilePhone());
            profileDataValues.put(EprofileDataColumns.DATASET2, "2");
            // Phones are selected by subtype because all three share mime id "4"; this one updates
            // the row whose dataset2 is "2".
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("dataset2 = ?", new String[] {
                        "2"
                    }).build());

            // update fixed phone
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getFixedNumber());
            profileDataValues.put(EprofileDataColumns.DATASET2, "99");
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("dataset2 = ?", new String[] {
                        "99"
                    }).build());

            // update trunk number
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "4");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getUserDn());
            profileDataValues.put(EprofileDataColumns.DATASET2, "101");
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("dataset2 = ?", new String[] {
                        "101"
                    }).build());

            // update email
            profileDataValues.clear();
            profileDataValues.put(EprofileDataColumns.PROFILE_ID, 1);
            profileDataValues.put(EprofileDataColumns.MIMETYPE_ID, "5");
            profileDataValues.put(EprofileDataColumns.DATASET1, econtactInfo.getEmail());
            operations.add(ContentProviderOperation.newUpdate(mProfileDataUri).withValues(profileDataValues)
                    .withSelection("mimetype_id = ?", new String[] {
                        "5"
                    }).build());
        }

        // Every queued operation goes to the profile provider's authority in one call; an error is
        // logged and not reported to the caller.
        try {
            contentResolver.applyBatch("com.altania.eprofile", operations);
        } catch (RemoteException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        } finally {
            c.close();
        }
    }

    /**
     * Returns true when any profile row has dirty "1", and false when none has or the query
     * returns null. Every write of dirty in this class sets it to "0".
     */
    @Override
    public boolean getUserProfileDirtyFlagFromDb(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(mProfileUri, null, "dirty = ?", new String[] {
            "1"
        }, null);
        if (cursor == null) {
            return false;
        }

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }

    /**
     * Reads the profile back in two queries: userDn from the single profile row, then email,
     * mobile and fixed number from profiledata rows of mime id 4 or 5. It returns null unless
     * there is exactly one profile row and exactly four such data rows, the number
     * saveUserProfileToDb writes (three phone rows plus email). User name, category and department
     * are left unset, and the userDn phone row (subtype "101") is read but not mapped.
     */
    @Override
    public EcontactInfo getUserProfileFromDb(ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(mProfileUri, null, null, null, null);

        String userDN = "";
        String mobilePhone = null;
        String fixedPhone = null;
        String email = null;

        EcontactInfo eContactInfo = new EcontactInfo();
        if (cursor != null && cursor.getCount() == 1) {
            try {
                while (cursor.moveToNext()) {
                    userDN = cursor.getString(cursor.getColumnIndex(EprofileColumns.USER_ID));
                    cursor.getString(cursor.getColumnIndex(EprofileColumns.NATIVE_NAME));
                }
            } finally {
                cursor.close();
            }
        } else {
            ECLog.e(TAG, "getUserProfileFromDb: fail to get profile info from db");
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        String[] projection = new String[] {
                EprofileDataColumns.DATASET1, EprofileDataColumns.DATASET2, EprofileDataColumns.MIMETYPE_ID
        };
        // Mime ids are written into the selection instead of being bound; 4 covers the three phone
        // rows and 5 the email row.
        String selection = "mimetype_id = 4 or mimetype_id = 5";
        Cursor c = contentResolver.query(mProfileDataUri, projection, selection, null, null);

        if (c != null && c.getCount() == 4) {
            try {
                while (c.moveToNext()) {
                    String mimeType = c.getString(c.getColumnIndex(EprofileDataColumns.MIMETYPE_ID));
                    if ("5".equals(mimeType)) {
                        email = c.getString(c.getColumnIndex(EprofileDataColumns.DATASET1));
                    }

                    if ("4".equals(mimeType)) {
                        String phoneType = c.getString(c.getColumnIndex(EprofileDataColumns.DATASET2));
                        if ("2".equals(phoneType)) {
                            mobilePhone = c.getString(c.getColumnIndex(EprofileDataColumns.DATASET1));
                        } else if ("99".equals(phoneType)) {
                            fixedPhone = c.getString(c.getColumnIndex(EprofileDataColumns.DATASET1));
                        }
                    }
                }
            } finally {
                c.close();
            }
        } else {
            ECLog.e(TAG, "getUserProfileFromDb: fail to get profiledata info from db");
            if (c != null) {
                c.close();
            }
            return null;
        }

        eContactInfo.setEmail(email);
        eContactInfo.setFixedNumber(fixedPhone);
        eContactInfo.setMobilePhone(mobilePhone);
        eContactInfo.setUserDn(userDN);
        return eContactInfo;
    }

    /**
     * Sets dirty to "0" on every profile row, since no selection is given.
     */
    @Override
    public void clearProfileDirtyFlagInDb(ContentResolver contentResolver) {
        ContentValues profileValues = new ContentValues();
        profileValues.put(EprofileColumns.DIRTY, "0");
        contentResolver.update(mProfileUri, profileValues, null, null);
    }

    /**
     * Deletes the econtact found for userDn: the econtacts row by _id and all of its data rows by
     * econtact_id, sent in one applyBatch call. Nothing is done when the userDn has no econtact
     * (-1). Provider errors are logged and swallowed.
     */
    @Override
    public void deleteEcontact(ContentResolver contentResolver, String userDn) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        int contactId;
        try {
            contactId = getEcontactIdByUserDn(contentResolver, userDn);
            ECLog.i(TAG, "deleteEcontact() userDn = " + IoUtils.getConfusedText(String.valueOf(userDn))
                    + ", contactId = " + contactId);
            if (-1 != contactId) {
                operations.add(ContentProviderOperation.newDelete(ECONTACT_URI)
                        .withSelection(EcontactsColumnNames._ID + " = ?", new String[] {
                            Integer.toString(contactId)
                        }).build());
                operations.add(ContentProviderOperation.newDelete(ECONTACT_DATA_URI)
                        .withSelection(EcontactsDataColumnNames.ECONTACT_ID + " = ?", new String[] {
                            Integer.toString(contactId)
                        }).build());
                contentResolver.applyBatch("com.altania.econtacts", operations);
            }
        } catch (RemoteException e) {
            ECLog.e(TAG, "deleteEcontact() failed,failed info" + Arrays.toString(e.getStackTrace()));
        } catch (OperationApplicationException e) {
            ECLog.e(TAG, "deleteEcontact() failed,failed info" + Arrays.toString(e.getStackTrace()));
        }

    }

    /**
     * Queues an insert of one data row bound directly to an existing econtact id, for rewriting a
     * known contact. The row is skipped when dataset1 is null, but an empty string is still
     * written; dataset2 is written only when non-null. The caller's values object is cleared and
     * refilled as a scratch buffer.
     */
    public void addEcontactDataItemWithContactId(ArrayList<ContentProviderOperation> operations, ContentValues values,
            int backReferenceId, int mimeType, String dataset1, String dataset2, int contactId) {
        if (dataset1 == null) {
            ECLog.i(TAG, "addEcontactDataItemWithContactId(), mimeType = " + IoUtils.getConfusedText(String.valueOf(mimeType))
                    + ", dataset1 is null, return.");
            return;
        }
        values.clear();
        values.put(EcontactsDataColumnNames.ECONTACT_ID, contactId);
        values.put(EcontactsDataColumnNames.MIMETYPE_ID, Integer.toString(mimeType));
        values.put(EcontactsDataColumnNames.DATASET1, dataset1);
        if (dataset2 != null)
            values.put(EcontactsDataColumnNames.DATASET2, dataset2);
        operations.add(ContentProviderOperation.newInsert(ECONTACT_DATA_URI).withValues(values).build());
    }

    /**
     * Queues a data row insert for a contact inserted earlier in the same batch:
     * withValueBackReference sets econtact_id to the id produced by the operation at index
     * backReferenceId; for example, with index 0 it takes the _id from operations[0]. Unlike
     * addEcontactDataItemWithContactId, it skips empty strings as well as null. The contact insert
     * and its data rows must go into the same applyBatch, or the index points at the wrong
     * operation.
     */
    public void addEcontactDataItem(ArrayList<ContentProviderOperation> operations, ContentValues values,
            int backReferenceId, int mimeType, String dataset1, String dataset2) {
        if (TextUtils.isEmpty(dataset1)) {
            ECLog.i(TAG, "addEcontactDataItem(), mimeType = " + mimeType + ", dataset1 is null, return.");
            return;
        }
        values.clear();
        values.put(EcontactsDataColumnNames.MIMETYPE_ID, Integer.toString(mimeType));
        values.put(EcontactsDataColumnNames.DATASET1, dataset1);
        if (dataset2 != null)
            values.put(EcontactsDataColumnNames.DATASET2, dataset2);
        operations.add(ContentProviderOperation.newInsert(ECONTACT_DATA_URI)
                .withValueBackReference(EcontactsDataColumnNames.ECONTACT_ID, backReferenceId).withValues(values)
                .build());
    }

    /**
     * Upserts one econtact from eContactInfo. If its userDn already has an econtact, the contact
     * row is updated, all its data rows are deleted and rewritten against the known id, and an
     * existing note name is added back. Otherwise a new contact row is inserted and its data rows
     * are linked by back reference. The starred flag is read before the rewrite and written back
     * on both paths. The result is true when applyBatch returns a result array, and false on null
     * input or any exception.
     */
    @Override
    public boolean saveEcontact(ContentResolver contentResolver, EcontactInfo eContactInfo) {
        ECLog.i(TAG, "saveEcontact, eContactInfo = " + eContactInfo);

        if (eContactInfo == null) {
            return false;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Cursor econtactsCursor = null;
        try {
            // This lookup also runs doPreWork, which fills mMimeTypes before the get calls below;
            // if the map could not be loaded, those calls throw and the catch returns false.
            int contactId = getEcontactIdByUserDn(contentResolver, eContactInfo.getUserDn());
            boolean isStarred = getEcontactStarredStatus(contentResolver, eContactInfo.getUserDn());

            String isStarredConfusedText = isStarred ? "yes" : "no";

            ECLog.i(TAG, "saveEcontact() userDn = " + IoUtils.getConfusedText(String.valueOf(eContactInfo.getUserDn()))
                    + ", contactId = " + contactId + ", isStarred = " + isStarredConfusedText);

            if (-1 != contactId) {
                // Read now, before the batch deletes every data row of this contact, and queued
                // again further down as a name-type row.
                String noteName = getEcontactNoteNameFromDb(contentResolver, contactId);
                ContentValues values = new ContentValues();
                values.put(EcontactsColumnNames.USER_ID, eContactInfo.getUserName());
                if (eContactInfo.getDepartment() != null)
                    values.put(EcontactsColumnNames.DEPARTMENT, eContactInfo.getDepartment());
                if (isStarred) {
                    values.put(EcontactsColumnNames.STARRED, "1");
                } else {
                    values.put(EcontactsColumnNames.STARRED, "0");
                }
                // Batch order: update the contact row, delete its data rows, then insert the new
                // ones; a delete placed after the inserts would remove them again.
                operations.add(ContentProviderOperation.newUpdate(ECONTACT_URI).withValues(values)
                        .withSelection(EcontactsColumnNames._ID + " = ?", new String[] {
                            Integer.toString(contactId)
                        }).build());

                // delete all data before insert new one
                operations.add(ContentProviderOperation.newDelete(ECONTACT_DATA_URI)
                        .withSelection(EcontactsDataColumnNames.ECONTACT_ID + " = ?", new String[] {
                            Integer.toString(contactId)
                        }).build());

                // Phone rows by subtype: "101" userDn, "102" fleet user number, "2" mobile and
                // "99" fixed number; a null value queues no row.
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getUserDn(),
                        "101", contactId);
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getFleetUserNumber(),
                        "102", contactId);
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getMobilePhone(),
                        "2", contactId);
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getFixedNumber(),
                        "99", contactId);

                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/userid"), eContactInfo.getUserName(), null, contactId);
                // Integer.toString never yields null, so the user type row is queued on every
                // save.
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/usertype"), Integer.toString(eContactInfo.getUserCategory()),
                        null, contactId);
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/department"), eContactInfo.getDepartment(), null, contactId);
                addEcontactDataItemWithContactId(operations, values, 0,
                        mMimeTypes.get("vnd.android.cursor.item/email_v2"), eContactInfo.getEmail(), null, contactId);

                if (!TextUtils.isEmpty(noteName)) {
                    addEcontactDataItemWithContactId(operations, values, 0, mMimeTypes
                            .get("vnd.android.cursor.item/name"), noteName, null, contactId);
                }

            } else {
                // Position of the contact insert in this new list, so 0 here; every data row below
                // back-references it to get the new econtact id.
                int firstIndex = operations.size();
                ECLog.i(TAG, "firstIndex = " + firstIndex);
                ContentValues values = new ContentValues();
                values.put(EcontactsColumnNames.USER_ID, eContactInfo.getUserName());
                if (eContactInfo.getDepartment() != null)
                    values.put(EcontactsColumnNames.DEPARTMENT, eContactInfo.getDepartment());
                if (isStarred) {
                    values.put(EcontactsColumnNames.STARRED, "1");
                } else {
                    values.put(EcontactsColumnNames.STARRED, "0");
                }
                operations.add(ContentProviderOperation.newInsert(ECONTACT_URI).withValues(values).build());

                // Same phone subtypes as the update path; here empty values are skipped too, and
                // no note name row is written for a new contact.
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getUserDn(), "101");
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getFleetUserNumber(),
                        "102");
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getMobilePhone(),
                        "2");
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/phone_v2"), eContactInfo.getFixedNumber(),
                        "99");

                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/userid"), eContactInfo.getUserName(), null);
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/usertype"), Integer.toString(eContactInfo.getUserCategory()),
                        null);
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/department"), eContactInfo.getDepartment(), null);
                addEcontactDataItem(operations, values, firstIndex,
                        mMimeTypes.get("vnd.android.cursor.item/email_v2"), eContactInfo.getEmail(), null);
            }

            if (DBG) {
                ECLog.i(TAG, "operation size is: " + operations.size());
            }

            // Sent to the econtacts authority; any non-null result array counts as success, and
            // its length is not checked.
            ContentProviderResult[] r = contentResolver.applyBatch("com.altania.econtacts", operations);

            if (r != null) {
                return true;
            } else {
                ECLog.i(TAG, "saveEcontact result is null");
            }

        } catch (Exception e) {
            ECLog.e(TAG, "addEcontact failed,failed info" + Arrays.toString(e.getStackTrace()));
        } finally {
            if (econtactsCursor != null)
                econtactsCursor.close();
        }

        return false;
    }

    /**
     * Replaces the server-provided econtacts in bulk. Contacts whose dataset1 or note_name is set
     * are kept and every other econtact row is deleted. The kept contacts are then indexed by
     * userDn so that an incoming entry with the same userDn takes over their starred flag and note
     * name. Incoming contacts become one ContentValues row each on a five-thread pool, and the
     * caller blocks until all are built. Next, the queued deletes of the matched old rows run in
     * 480-operation batches, and finally the new rows are bulk-inserted through the unify URI.
     */
    @Override
    public boolean saveDefaultContacts(ContentResolver contentResolver, ArrayList<EcontactInfo> contactInfoList) {
        if (contentResolver == null || contactInfoList == null) {
            ECLog.e(TAG, "saveDefaultContacts: get content resolver failed or contactInfoList is null. "
                    + "ContactInfo=" + contactInfoList);
            return false;
        }
        if (false == doPreWork(contentResolver)) {
            return false;
        }

        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final ArrayList<ContentValues> bulkInsertList = new ArrayList<ContentValues>();

        int memberCount = contactInfoList.size();
        ECLog.i(TAG, "saveDefaultEcontact, memberCount = " + memberCount);

        /** retain the user saved contacts, delete all others */
        String selection = "dataset1 is not null or note_name is not null";
        // Rows with dataset1 set include the "ota" rows written by moveEcontactsToUserDb, and rows
        // with note_name carry a user-given name; their ids form the NOT IN list used below.
        Cursor cursorNeedkeep = contentResolver.query(ECONTACT_URI, new String[] {
            EcontactsColumnNames._ID
        }, selection, null, null);

        ArrayList<Integer> idList = new ArrayList<Integer>();

        if (cursorNeedkeep != null && cursorNeedkeep.moveToFirst()) {
            try {
                ECLog.i(TAG, "cursorNeedkeep count is :" + cursorNeedkeep.getCount());
                do {
                    int _id = cursorNeedkeep.getInt(cursorNeedkeep.getColumnIndex
                            (EcontactsColumnNames._ID));
                    idList.add(_id);
                } while (cursorNeedkeep.moveToNext());
            } finally {
                cursorNeedkeep.close();
            }
        }

        ECLog.i(TAG, "start delete idList size:" + idList.size());
        // Deletes econtact rows whose _id is not in idList; for example, ids [3, 7] give "_id not
        // in (3,7)". With an empty idList, buildSelectArgs returns null and a null selection is
        // passed to the provider. This call targets ECONTACT_URI only.
        contentResolver.delete(ECONTACT_URI, buildSelectArgs(EcontactsColumnNames._ID, idList), null);

        ECLog.i(TAG, "end delete ");

        // Built after the purge, so it covers only the kept contacts; each userDn maps to that
        // contact's id, starred flag and note name.
        ConcurrentHashMap<String, EcontactStatusInfo> eContactsInfoMap = getEcontactsInfoMapInLocalDb(contentResolver);

        if (contactInfoList.size() > 0) {
            // Starts at the number of tasks, and each worker decrements it once; zero means every
            // row has been appended to bulkInsertList.
            final AtomicInteger eContactsTaskCount = new AtomicInteger(contactInfoList.size());
            // Rows are appended as workers finish, so bulkInsertList order follows completion and
            // not the order of contactInfoList.
            ExecutorService eContactsSortkeyThreadPool = Executors.newFixedThreadPool(5);// 暂取5

            for (int i = 0; i < contactInfoList.size(); i++) {
                EcontactInfo eContactInfo = contactInfoList.get(i);

                // null when no kept local contact has this userDn; the worker then adds the
                // contact as unstarred, without a note name and without a delete.
                EcontactStatusInfo info = eContactsInfoMap.get(eContactInfo.getUserDn());

                eContactsSortkeyThreadPool.execute(new EcontactsSortkeyRunable(eContactInfo, bulkInsertList,
                        eContactsTaskCount, info, operations, mMimeTypes));

            }

            // The counter is checked again after each wakeup, so a spurious wakeup does not end
            // the wait. Because workers decrement inside this monitor, the last notifyAll cannot
            // fall between the check and wait(). An interrupt is logged and the wait goes on.
            synchronized (eContactsWaitObject) {
                while (eContactsTaskCount.get() != 0) {
                    try {
                        eContactsWaitObject.wait();
                    } catch (InterruptedException e) {
                        ECLog.e(TAG, e.getMessage());
                    }
                }
            }

            // Called only after every task has finished; a new pool is created on each call.
            eContactsSortkeyThreadPool.shutdown();
        }

        ECLog.i(TAG, "deleteContact start :" + operations.size());
        // Deletes queued by workers for matched old contacts run before the bulk insert; with no
        // matches the list is empty and handleOperations returns true.
        if (!handleOperations(contentResolver, operations)) {
            return false;
        }
        ECLog.i(TAG, "deleteContact end");
        ECLog.i(TAG, "start save contects :" + bulkInsertList.size());
        // Sent to the unify URI through the bulk helper with the 400-row limit; a failure there
        // makes the whole call return false, even though the purge and deletes above have already
        // been applied.
        if (!handleBulkInsert(ECONTACT_UNIFY_URI, contentResolver, bulkInsertList)) {
            return false;
        }
        ECLog.i(TAG, "end save contects");
        return true;
    }

    /**
     * Builds a NOT IN clause from integer ids, e.g. key "_id" with [3, 7, 9] gives "_id not in
     * (3,7,9)" and [5] gives "_id not in (5)". The ids are joined into the string instead of being
     * bound as arguments. Null or empty input returns null.
     */
    public String buildSelectArgs(String key, ArrayList<Integer> ids) {

        if (ids == null || ids.size() == 0) {
            return null;
        }

        int i = 0;
        String modifyIds = key + " not in (";

        // Every id except the last is followed by a comma, and the last one closes the
        // parenthesis, so no trailing comma is left.
        for (i = 0; i < ids.size() - 1; i++) {
            modifyIds += String.valueOf(ids.get(i)) + ",";
        }
        modifyIds += String.valueOf(ids.get(ids.size() - 1)) + ")";

        return modifyIds;
    }

    /**
     * Applies operations in consecutive batches of at most 480 and stops at the first failure. A
     * batch fails when applyBatch throws, returns null or returns a different number of results
     * than operations sent. For example, 1000 operations run as 480, 480 and 40; if the second
     * batch fails, the first stays applied and false is returned. Null or empty input returns
     * true.
     */
    private boolean handleOperations(ContentResolver contentResolver,
            ArrayList<ContentProviderOperation> operations) {
        if (operations == null || operations.size() == 0) {
            ECLog.i(TAG, "operations is null or size is 0");
            return true;
        }
        final ArrayList<ContentProviderOperation> maxOperation = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < operations.size(); i++) {
            maxOperation.add(operations.get(i));
            // The size test flushes a full batch, and the last-index test flushes whatever remains
            // at the end.
            if (maxOperation.size() >= MAX_OPERATION_TIMES || i == operations.size() - 1) {
                try {
                    ContentProviderResult[] results = contentResolver.applyBatch("com.altania.econtacts",
                            maxOperation);
                    if (results == null) {
                        ECLog.i(TAG, "results is null");
                        return false;
                    }
                    if (results.length != maxOperation.size()) {
                        ECLog.i(TAG, "results.length is: " + results.length + " operations.size() is: "
                                + maxOperation.size());
                        return false;
                    }
                    // Cleared only after success, so the next batch starts empty.
                    maxOperation.clear();
                } catch (RemoteException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    return false;
                } catch (OperationApplicationException e) {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Hands the list to ContentProviderBulkInsertUtils.bulkInsertBatch with the 400-row limit and
     * logs the outcome.
     */
    private boolean handleBulkInsert(Uri uri,ContentResolver contentResolver,
            ArrayList<ContentValues> bulkInsertList) {
        boolean result = ContentProviderBulkInsertUtils.bulkInsertBatch(uri, contentResolver, bulkInsertList, MAX_CONTACTS_BULKINSET_TIMES);
        ECLog.i(TAG, "handleBulkInsert, result : " + result);
        return result;
    }

    /**
     * Sets the starred column of the econtact found for userDn and returns true only when exactly
     * one row changed. An unknown userDn yields id -1, which is still used as the _id argument.
     */
    @Override
    public boolean updateEcontactStarred(ContentResolver contentResolver, String userDn, boolean isStarred) {

        int contactId = getEcontactIdByUserDn(contentResolver, userDn);

        ContentValues values = new ContentValues(1);
        values.put(EcontactsColumnNames.STARRED, Boolean.valueOf(isStarred));

        int num = contentResolver
                .update(ECONTACT_URI, values, EcontactsColumnNames._ID + " = ?", new String[] {
                    Integer.toString(contactId)
                });

        boolean updateSuccess = false;
        if (num == 1) {
            updateSuccess = true;
        }
        return updateSuccess;
    }

    /**
     * Looks up the econtact id for userDn, then reads that row's starred column; the result is
     * true only when the value is exactly 1. It returns false when no row matches, including for
     * the -1 id of an unknown userDn, and when reading throws.
     */
    @Override
    public boolean getEcontactStarredStatus(ContentResolver contentResolver, String userDn) {
        int contactId = getEcontactIdByUserDn(contentResolver, userDn);

        Cursor c = contentResolver.query(ECONTACT_URI, new String[] {
            EcontactsColumnNames.STARRED
        }, EcontactsColumnNames._ID + " = ?", new String[] {
            Integer.toString(contactId)
        }, null);

        boolean isStarred = false;
        if (c == null || c.getCount() == 0) {
            if (c != null)
                c.close();
            return isStarred;
        }

        try {
            c.moveToFirst();
            int starredValue = c.getInt(c.getColumnIndex(EcontactsColumnNames.STARRED));
            if (starredValue == 1) {
                isStarred = true;
            } else {
                isStarred = false;
            }
        } catch (RuntimeException e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            isStarred = false;
        } finally {
            if (c != null)
                c.close();
        }
        return isStarred;

    }

    /**
     * The same starred read as getEcontactStarredStatus, but keyed directly by econtact id, with
     * no userDn lookup.
     */
    @Override
    public boolean getEcontactStarredStatusByContactId(ContentResolver contentResolver, int contactId) {
        Cursor c = contentResolver.query(ECONTACT_URI, new String[] {
            EcontactsColumnNames.STARRED
        }, EcontactsColumnNames._ID + " = ?", new String[] {
            Integer.toString(contactId)
        }, null);

        boolean isStarred = false;
        if (c == null || c.getCount() == 0) {
            if (c != null)
                c.close();
            return isStarred;
        }

        try {
            c.moveToFirst();
            int starredValue = c.getInt(c.getColumnIndex(EcontactsColumnNames.STARRED));
            if (starredValue == 1) {
                isStarred = true;
            } else {
                isStarred = false;
            }
        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            isStarred = false;
        } finally {
            if (c != null)
                c.close();
        }
        return isStarred;

    }

    /**
     * Returns dataset1 of the first data row of this contact whose mimetype_id is
     * MIMETYPES_ID.NAME ("3"), or null when there is none or reading fails. saveEcontact writes
     * that value back using the id mMimeTypes gives for the name type, so the read and the write
     * reach the same row only while the database also assigns 3 to that type.
     */
    private String getEcontactNoteNameFromDb(ContentResolver contentResolver, int contactId) {
        Cursor c = contentResolver.query(ECONTACT_DATA_URI, null, EcontactsDataColumnNames.ECONTACT_ID
                + " = ? AND " + EcontactsDataColumnNames.MIMETYPE_ID + " = ?", new String[] {
                Integer.toString(contactId),
                MIMETYPES_ID.NAME
        }, null);

        String noteName = null;

        if (c == null || c.getCount() == 0) {
            if (c != null)
                c.close();
            return noteName;
        }

        try {
            c.moveToFirst();
            noteName = c.getString(c.getColumnIndex(EcontactsDataColumnNames.DATASET1));
        } catch (Exception e) {
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            noteName = null;
        } finally {
            if (c != null)
                c.close();
        }
        return noteName;
    }

    /**
     * Delete the original econtacts added by ota in android contacts db
     */
    @Override
    public void deleteExistEnterpriseContacts(ContentResolver contentResolver) {
        ECLog.i(TAG, "deleteExistEnterpriseContacts");

        // With CALLER_IS_SYNCADAPTER set to true, the platform contacts provider removes raw
        // contacts outright instead of only marking them deleted.
        Uri rawUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                "true").build();

        // Removes every raw contact of the enterprise account type in one call; the result count
        // is not used.
        contentResolver.delete(rawUri, RawContacts.ACCOUNT_TYPE + "='" + ENTERPRISE_ACCOUNT_TYPE + "'", null);
    }

    /**
     * Move enterprise contacts from the android contacts db into the econtacts db.
     */
    @Override
    public boolean moveEcontactsToUserDb(ContentResolver contentResolver) {
        // The platform Data view exposes raw contact columns such as ACCOUNT_TYPE and STARRED, so
        // one query returns each data row together with its account type and starred flag.
        Uri dataUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter(
                ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        String[] projection = new String[] {
                Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.CONTACT_ID, RawContacts.STARRED
        };
        Cursor cursor = contentResolver.query(dataUri, projection, RawContacts.ACCOUNT_TYPE + "='"
                + ENTERPRISE_ACCOUNT_TYPE + "'", null, null);

        // false also covers the case where the platform holds no enterprise rows, so there is
        // nothing to move.
        if (cursor == null || cursor.getCount() == 0) {
            ECLog.i(TAG, "moveEcontactsToUserDb: no econtact in android db.");
            if (cursor != null)
                cursor.close();
            return false;
        } else {
            if (false == doPreWork(contentResolver)) {
                ECLog.e(TAG, "get mimetype failed.");
                return false;
            }
            // Both maps are instance fields reused across calls and cleared here, so contacts from
            // an earlier call are not carried over.
            if (mEcontactsMap == null) {
                mEcontactsMap = new HashMap<String, OtaContact>();
            } else {
                mEcontactsMap.clear();
            }
            if (mEcontactsStarredStatus == null) {
                mEcontactsStarredStatus = new HashMap<String, String>();
            } else {
                mEcontactsStarredStatus.clear();
            }

            cursor.moveToFirst();
            ArrayList<String> contactIdArray = new ArrayList<String>();
            contactIdArray.clear();
            OtaContact contact = null;
            String contactId;
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // First pass: groups data rows by CONTACT_ID into OtaContact objects, and
            // contactIdArray records each id once, in first-seen order, for the second pass.
            do {
                contactId = cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID));
                String mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                String data2 = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.STARRED));
                // Starred comes from the first row seen for a contact; a null or empty value is
                // stored as "0".
                if (!mEcontactsStarredStatus.containsKey(contactId)) {
                    if (TextUtils.isEmpty(starred)) {
                        mEcontactsStarredStatus.put(contactId, "0");
                    } else {
                        mEcontactsStarredStatus.put(contactId, starred);
                    }
                }
                // Both branches fill fields the same way; the else branch also creates the object
                // and records the id. Phone rows with a DATA2 other than "101", "2", "102" or
                // "103" are dropped.
                if (mEcontactsMap.containsKey(contactId)) {
                    contact = mEcontactsMap.get(contactId);
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.contactName = data1;
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if ("101".equals(data2)) {
                            contact.tmoNumber1 = data1;
                        } else if ("2".equals(data2)) {
                            contact.pubNumber = data1;
                        } else if ("102".equals(data2)) {
                            contact.tmoNumber2 = data1;
                        } else if ("103".equals(data2)) {
                            contact.tmoNumber3 = data1;
                        }
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.note = data1;
                    }
                } else {
                    contact = new OtaContact();
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.contactName = data1;
                    } else if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        if ("101".equals(data2)) {
                            contact.tmoNumber1 = data1;
                        } else if ("2".equals(data2)) {
                            contact.pubNumber = data1;
                        } else if ("102".equals(data2)) {
                            contact.tmoNumber2 = data1;
                        } else if ("103".equals(data2)) {
                            contact.tmoNumber3 = data1;
                        }
                    } else if (Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.note = data1;
                    }
                    contactIdArray.add(contactId);
                }
                mEcontactsMap.put(contactId, contact);
            } while (cursor.moveToNext());
            if (cursor != null)
                cursor.close();

            // Second pass: one new econtact per platform contact, skipping any contact whose
            // chosen number already exists locally as a userDn.
            for (String id : contactIdArray) {
                OtaContact ota = mEcontactsMap.get(id);
                String contactStarredStatus = mEcontactsStarredStatus.get(id);
                if (ota != null) {
                    ECLog.i(TAG, "econtacts in android db: " + IoUtils.getConfusedText(ota.tmoNumber1) + " "
                            + IoUtils.getConfusedText(ota.tmoNumber2) + " " + IoUtils.getConfusedText(ota.tmoNumber3) + " "
                            + IoUtils.getConfusedText(ota.contactName) + " " + IoUtils.getConfusedText(ota.note));

                    // The userDn is the first non-empty of tmoNumber1, tmoNumber2 and tmoNumber3,
                    // reduced to its digits. For example, an empty tmoNumber1 and a tmoNumber2 of
                    // "12-34" give "1234". A number without digits ends up as "".
                    String number = "";
                    if (!TextUtils.isEmpty(ota.tmoNumber1)) {
                        number = getCorrectNumber(ota.tmoNumber1);
                        ECLog.i(TAG, "number is: " + IoUtils.getConfusedText(number));
                        if (TextUtils.isEmpty(number)) {
                            number = "";
                        }
                    } else if (!TextUtils.isEmpty(ota.tmoNumber2)) {
                        number = getCorrectNumber(ota.tmoNumber2);
                        ECLog.i(TAG, "number is: " + IoUtils.getConfusedText(number));
                        if (TextUtils.isEmpty(number)) {
                            number = "";
                        }
                    } else if (!TextUtils.isEmpty(ota.tmoNumber3)) {
                        number = getCorrectNumber(ota.tmoNumber3);
                        ECLog.i(TAG, "number is: " + IoUtils.getConfusedText(number));
                        if (TextUtils.isEmpty(number)) {
                            number = "";
                        }
                    }

                    // The existence check goes through the UserInfoDb returned by EcontactFactory,
                    // not through this object; an empty number is looked up as an empty userDn.
                    int econtactId = EcontactFactory.getInstance().getUserInfoDb()
                            .getEcontactIdByUserDn(contentResolver, number);

                    ECLog.i(TAG, "moveEcontactsToUserDb() userDn = " + IoUtils.getConfusedText(number) + ", econtactId = "
                            + econtactId);
                    if (-1 != econtactId) {
                        ECLog.i(TAG, "moveEcontactsToUserDb : altania db already has this userDn, so no need to add this econtact.");
                        continue;
                    }

                    int firstIndex = operations.size();
                    ContentValues values = new ContentValues();

                    // The display id falls back from the name to the number and then to the
                    // literal "no name"; for example, no name and number "1234" give "1234".
                    String userId;
                    if (!TextUtils.isEmpty(ota.contactName)) {
                        userId = ota.contactName;
                    } else if (!TextUtils.isEmpty(number)) {
                        userId = number;
                    } else {
                        userId = "no name";
                    }
                    values.put(EcontactsColumnNames.USER_ID, userId);
                    values.put(EcontactsColumnNames.STARRED, contactStarredStatus);
                    // A contact without a usable number is marked with dataset1 "ota" on its
                    // econtact row; saveDefaultContacts keeps rows whose dataset1 is not null, so
                    // these rows survive its purge.
                    if (TextUtils.isEmpty(number)) {
                        values.put("dataset1", "ota");
                    }
                    operations.add(ContentProviderOperation.newInsert(ECONTACT_URI).withValues(values).build());

                    // The chosen number becomes the userDn phone row (subtype "101"). tmoNumber2,
                    // tmoNumber3 and pubNumber become subtype "2" rows, the first two only when
                    // their raw text differs from the digits-only number; a tmoNumber2 of "12-34"
                    // chosen as "1234" is therefore still added.
                    if (!TextUtils.isEmpty(number)) {
                        addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                                .get("vnd.android.cursor.item/phone_v2"), number, "101");
                    }
                    if (!TextUtils.isEmpty(ota.tmoNumber2) && !ota.tmoNumber2.equals(String.valueOf(number))) {
                        addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                                .get("vnd.android.cursor.item/phone_v2"), ota.tmoNumber2, "2");
                    }
                    if (!TextUtils.isEmpty(ota.tmoNumber3) && !ota.tmoNumber3.equals(String.valueOf(number))) {
                        addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                                .get("vnd.android.cursor.item/phone_v2"), ota.tmoNumber3, "2");
                    }
                    if (!TextUtils.isEmpty(ota.pubNumber)) {
                        addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                                .get("vnd.android.cursor.item/phone_v2"), ota.pubNumber, "2");
                    }
                    if (!TextUtils.isEmpty(ota.note)) {
                        addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                                .get("vnd.android.cursor.item/note"), ota.note, null);
                    }
                    // userId is never empty, so the user id row is queued for every contact that
                    // gets this far.
                    addEcontactDataItem(operations, values, firstIndex, mMimeTypes
                            .get("vnd.android.cursor.item/userid"), userId, null);

                    // The batch is flushed only after a whole contact has been queued, so
                    // firstIndex back references never cross batches. A contact adds at most seven
                    // operations, so a flushed batch holds at most 486, six more than 480.
                    if (operations.size() < MAX_OPERATION_TIMES) {
                        continue;
                    }
                    try {
                        ECLog.e(TAG,"moveEcontactsToUserDb: save econtacts, save max operations, operation size is " + operations.size());
                        ContentProviderResult[] results = contentResolver.applyBatch("com.altania.econtacts", operations);

                        if (results == null) {
                            ECLog.i(TAG, "results is null");
                            return false;
                        }
                        if (results.length != operations.size()) {
                            ECLog.i(TAG, "results.length is: " + results.length + " operations.size() is: "
                                    + operations.size());
                            return false;
                        }
                    } catch (Exception e) {
                        ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                        return false;
                    } finally {
                        // Cleared in finally so the next contact starts a new batch and its
                        // firstIndex counts from 0 again.
                        operations.clear();
                    }

                }
            }

            // Flushes the operations left after the loop, with the same null and length checks as
            // the batches inside it.
            try {
                ECLog.i(TAG,"moveEcontactsToUserDb: save econtacts remain operation size is: " + operations.size());
                ContentProviderResult[] results = contentResolver.applyBatch("com.altania.econtacts", operations);

                if (results == null) {
                    ECLog.i(TAG, "results is null");
                    return false;
                }
                if (results.length != operations.size()) {
                    ECLog.i(TAG, "results.length is: " + results.length + " operations.size() is: " + operations.size());
                    return false;
                }
            } catch (Exception e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }
    }

    /**
     * Keeps only the ASCII digits 0 to 9, in order; for example, "+1 (23) 4-5" gives "12345" and
     * input without digits gives "". s must be non-null, and callers test it with
     * TextUtils.isEmpty first.
     */
    private String getCorrectNumber(String s) {
        String result = "";
        for (int i = 0; i < s.length(); i++) {
            char ar = s.substring(i, i + 1).charAt(0);
            if (ar < '0' || ar > '9') {
                continue;
            }
            result += ar;
        }
        return result;
    }

    /**
     * Worker for saveDefaultContacts: turns one incoming EcontactInfo into a ContentValues row for
     * the unify URI, takes the starred flag and note name from a matched local contact, and queues
     * a delete of that old contact.
     */
    private static class EcontactsSortkeyRunable implements Runnable {
        EcontactInfo eContactInfo;
        ArrayList<ContentValues> bulkInsertList;
        AtomicInteger eContactsTaskCount;
        EcontactStatusInfo info;
        HashMap<String, Integer> mimeTypes;
        ArrayList<ContentProviderOperation> operations;

        public EcontactsSortkeyRunable(EcontactInfo eContactInfo,
                ArrayList<ContentValues> bulkInsertList,
                AtomicInteger eContactsTaskCount,
                EcontactStatusInfo info,
                ArrayList<ContentProviderOperation> operations,
                HashMap<String, Integer> mMimeTypes) {
            this.eContactInfo = eContactInfo;
            this.bulkInsertList = bulkInsertList;
            this.eContactsTaskCount = eContactsTaskCount;
            this.info = info;
            this.operations = operations;
            this.mimeTypes = mMimeTypes;
        }

        @Override
        public void run() {

            int contactId = -1;
            boolean isStarred = false;
            String noteName = null;

            if (null != info) {
                contactId = info.getEcontactId();
                isStarred = info.isStarred();
                noteName = info.getNoteName();
            }

            // A matched local contact is deleted so the new row replaces it; with info null,
            // contactId stays -1 and no delete is queued. These deletes are added to the shared
            // operations list from several pool threads.
            if (-1 != contactId) {
                operations.add(ContentProviderOperation.newDelete(ECONTACT_URI).withSelection(
                        EcontactsColumnNames._ID + " = ?", new String[] {
                            Integer.toString(contactId)
                        }).build());
            }

            ContentValues values = new ContentValues();
            values.put(EcontactsColumnNames.USER_ID, eContactInfo.getUserName());

            if (eContactInfo.getDepartment() != null)
                values.put(EcontactsColumnNames.DEPARTMENT, eContactInfo.getDepartment());

            if (isStarred) {
                values.put(EcontactsColumnNames.STARRED, "1");
            } else {
                values.put(EcontactsColumnNames.STARRED, "0");
            }

            // A note name is carried only when non-empty; an empty value stays out of this put.
            if ((noteName != null) && (!TextUtils.isEmpty(noteName))) {
                values.put("note_name", noteName);
            }

            values.put("user_dn", eContactInfo.getUserDn());

            // Values go in as they are, null included; the keys that follow pair each field with
            // the id its mime type has in mimeTypes.
            values.put("mobile_phone", eContactInfo.getMobilePhone());
            values.put("fixed_number", eContactInfo.getFixedNumber());

            // mime type names map to their ids for the unify insert
            values.put("vnd.android.cursor.item/phone_v2",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/phone_v2")));

            values.put("fleet_user_number", eContactInfo.getFleetUserNumber());
            values.put("user_name", eContactInfo.getUserName());
            values.put("vnd.android.cursor.item/userid",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/userid")));
            values.put("user_category", Integer.toString(eContactInfo.getUserCategory()));
            values.put("vnd.android.cursor.item/usertype",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/usertype")));
            values.put(EcontactsColumnNames.DEPARTMENT, eContactInfo.getDepartment());
            values.put("vnd.android.cursor.item/department",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/department")));
            values.put("email", eContactInfo.getEmail());
            values.put("vnd.android.cursor.item/email_v2",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/email_v2")));

            values.put("note_name", noteName);
            values.put("vnd.android.cursor.item/name",
                    Integer.toString(mimeTypes.get("vnd.android.cursor.item/name")));
            // Sort keys are added to the same ContentValues by EcontactsSortkeyUtil before the row
            // is handed to the shared list.
            EcontactsSortkeyUtil.getSortKeyValues(values);
            EcontactsSortkeyUtil.getNameSortKeyValue(values);

            // The append and the decrement happen under the shared monitor, so bulkInsertList, a
            // plain ArrayList, is changed only while the monitor is held, and the waiting caller
            // sees the final count before notifyAll.
            synchronized (eContactsWaitObject) {
                bulkInsertList.add(values);
                final int cnt = eContactsTaskCount.decrementAndGet();
                if (cnt == 0) {
                    eContactsWaitObject.notifyAll();
                }
            }
        }
    }

    /**
     * Maps each local userDn to its econtact's id, starred flag and note name, using two queries:
     * userDn phone rows (subtype "101", is_local null) give userDn to id, then all econtacts rows
     * give id to starred flag and note_name. Rows are matched with a linear indexOf, so the cost
     * grows with the product of the two row counts. It returns an empty map when either query is
     * null or empty, and null when a query throws.
     */
    public ConcurrentHashMap<String, EcontactStatusInfo> getEcontactsInfoMapInLocalDb(ContentResolver contentResolver) {

        Cursor cursorForEcontactId = null, cursorForStarredAndNoteName = null;
        ArrayList<String> userDnInLocalDb = new ArrayList<String>();
        ArrayList<Integer> econtactIdInLocalDb = new ArrayList<Integer>();
        ConcurrentHashMap<String, EcontactStatusInfo> eContactsInfoMap = new ConcurrentHashMap<String, EcontactStatusInfo>();
        String selectionForEcontactId = EcontactsDataColumnNames.DATASET2 + " = ? AND is_local IS NULL";

        try {
            cursorForEcontactId = contentResolver.query(ECONTACT_DATA_URI, new String[] {
                    EcontactsDataColumnNames.ECONTACT_ID, EcontactsDataColumnNames.DATASET1
            }, selectionForEcontactId, new String[] {
                "101"
            }, null);

            if (cursorForEcontactId == null) {
                ECLog.i(TAG, "getEcontactsInfoMap: query for econtact id failed");
                return eContactsInfoMap;
            } else if (cursorForEcontactId.getCount() == 0) {
                ECLog.i(TAG, "getEcontactsInfoMap: query for econtact id failed");
                return eContactsInfoMap;
            } else {
                ECLog.i(TAG, "cursorForEcontactId size:" + cursorForEcontactId.getCount());
                if (cursorForEcontactId.moveToFirst()) {
                    do {
                        int econtactId = cursorForEcontactId.getInt(cursorForEcontactId
                                .getColumnIndex(EcontactsDataColumnNames.ECONTACT_ID));
                        String userDn = cursorForEcontactId.getString(cursorForEcontactId
                                .getColumnIndex(EcontactsDataColumnNames.DATASET1));
                        // Rows with an empty userDn or an id of 0 or less are skipped.
                        if ((!TextUtils.isEmpty(userDn)) && (econtactId > 0)) {
                            econtactIdInLocalDb.add(econtactId);
                            userDnInLocalDb.add(userDn);
                        }

                    } while (cursorForEcontactId.moveToNext());
                }
            }

            cursorForStarredAndNoteName = contentResolver.query(ECONTACT_URI, new String[] {
                    EcontactsColumnNames._ID, EcontactsColumnNames.STARRED, "note_name"
            }, null, null, null);

            if (cursorForStarredAndNoteName == null) {
                ECLog.i(TAG, "getEcontactsInfoMap: query for starred and notename failed");
                return eContactsInfoMap;
            } else if (cursorForStarredAndNoteName.getCount() == 0) {
                ECLog.i(TAG, "getEcontactsInfoMap: query for starred and notename failed");
                return eContactsInfoMap;
            } else {
                ECLog.i(TAG, "cursorForStarredAndNoteName size:" + cursorForStarredAndNoteName.getCount());
                if (cursorForStarredAndNoteName.moveToFirst()) {
                    do {
                        int econtactId = cursorForStarredAndNoteName.getInt(cursorForStarredAndNoteName
                                .getColumnIndex(EcontactsColumnNames._ID));
                        String noteName = cursorForStarredAndNoteName.getString(cursorForStarredAndNoteName
                                .getColumnIndex("note_name"));
                        int i = cursorForStarredAndNoteName.getInt(cursorForStarredAndNoteName
                                .getColumnIndex(EcontactsColumnNames.STARRED));
                        // Starred is true only when the column holds exactly 1.
                        boolean isStarred = true;
                        if (i != 1)
                            isStarred = false;
                        // indexOf finds the first match, so when one econtact id has several
                        // userDn rows only the first userDn gets an entry. For example, ids [5, 8]
                        // with userDns ["100", "200"] put the econtacts row with _id 8 under
                        // "200".
                        int index = econtactIdInLocalDb.indexOf(econtactId);
                        if (index >= 0) {
                            EcontactStatusInfo econtactStatusInfo = new EcontactStatusInfo();
                            econtactStatusInfo.setEcontactId(econtactId);
                            econtactStatusInfo.setNoteName(noteName);
                            econtactStatusInfo.setStarred(isStarred);
                            eContactsInfoMap.put(userDnInLocalDb.get(index), econtactStatusInfo);
                        }

                    } while (cursorForStarredAndNoteName.moveToNext());
                }
            }
        } catch (RuntimeException e) {
            ECLog.e(TAG, "getEcontactsInfoMap: query econtactId exception", e);
            return null;
        } finally {
            if (cursorForEcontactId != null) {
                cursorForEcontactId.close();
            }
            if (cursorForStarredAndNoteName != null) {
                cursorForStarredAndNoteName.close();
            }

        }

        return eContactsInfoMap;
    }

    /**
     * Column names of the profile table behind mProfileUri.
     */
    public interface EprofileColumns {
        public static final String _ID = "_id";

        public static final String USER_ID = "userid";

        public static final String DIRTY = "dirty";

        public static final String USER_TYPE = "usertype";

        public static final String NATIVE_NAME = "native_name";

        public static final String DATASET1 = "dataset1";

        public static final String DATASET2 = "dataset2";
    }

    /**
     * Columns of profiledata rows: profile_id links to the profile row, mimetype_id names the
     * field, dataset1 holds the value and dataset2 the phone subtype; the higher dataset columns
     * are not read or written in this class.
     */
    public interface EprofileDataColumns {
        public static final String _ID = "_id";

        public static final String PROFILE_ID = "profile_id";

        public static final String MIMETYPE_ID = "mimetype_id";

        public static final String IS_READ_ONLY = "is_read_only";

        public static final String DATASET1 = "dataset1";

        public static final String DATASET2 = "dataset2";

        public static final String DATASET3 = "dataset3";

        public static final String DATASET4 = "dataset4";

        public static final String DATASET5 = "dataset5";

        public static final String DATASET6 = "dataset6";

        public static final String DATASET7 = "dataset7";

        public static final String DATASET8 = "dataset8";

        public static final String DATASET9 = "dataset9";

        public static final String DATASET10 = "dataset10";

        public static final String DATASET11 = "dataset11";

        public static final String DATASET12 = "dataset12";

        public static final String DATASET13 = "dataset13";

        public static final String DATASET14 = "dataset14";

        public static final String DATASET15 = "dataset15";
    }

    /**
     * Syncs the DC contacts table with contactInfoList, matched by userDn. A null or empty list
     * clears the table. Otherwise, entries missing from the table or differing from their stored
     * copy are inserted, unchanged stored rows are kept, and every other stored row, including the
     * old copy of a changed entry, is deleted. Deletes run first, in batches of 480 whose errors
     * are only logged; inserts are then built on a five-thread pool and bulk-inserted. Only a
     * failed bulk insert returns false.
     */
    @Override
    public boolean saveDCContacts(ContentResolver contentResolver, ArrayList<EContactsDCInfo> contactInfoList) {
        if (contentResolver == null) {
            ECLog.e(TAG, "saveDCContacts: get content resolver failed, return.");
            return false;
        }

        // An empty sync is treated as removing every DC contact, and true is returned whether or
        // not the delete succeeded.
        if (contactInfoList == null || contactInfoList.size() == 0) {
            ECLog.i(TAG, "saveDCContacts, contactInfoList is null or size is 0, call clearAllDCContacts.");
            clearAllDCContacts(contentResolver);
            return true;
        }

        ECLog.i(TAG, "saveDCContacts, contactInfoList size = "
                + IoUtils.getConfusedText(String.valueOf(contactInfoList.size())));
        // compare the received contacts with the local ones: insert new or changed, delete the rest
        ArrayList<EContactsDCInfo> dataNeedInsert = new ArrayList<EContactsDCInfo>();
        ArrayList<EContactsDCInfo> dataNotChange = new ArrayList<EContactsDCInfo>();
        // userDn -> contact in db
        HashMap<String, EContactsDCInfo> dataInDb = getDCContactsInDb(contentResolver);
        // Starts as a copy of every stored row; each unchanged match is removed, so what remains
        // is the set to delete. getDCContactsInDb always returns a map, never null.
        HashMap<String, EContactsDCInfo> dataNeedDelete = new HashMap<String, EContactsDCInfo>(dataInDb);
        if (dataInDb != null && dataInDb.size() != 0) {
            for (EContactsDCInfo econtactInfoInUDC : contactInfoList) {
                if (econtactInfoInUDC != null) {
                    final String userDnInUDC = econtactInfoInUDC.getUserDn();
                    EContactsDCInfo econtactInfoInDb = dataInDb.get(userDnInUDC);
                    if (econtactInfoInDb == null) { // econtactInfoInUDC is not in db, insert it
                        dataNeedInsert.add(econtactInfoInUDC);
                    } else {
                        // A changed entry is queued for insert but left in dataNeedDelete, so its
                        // stored row is deleted and replaced. For example, stored "100" with email
                        // a and incoming "100" with email b give one delete and one insert.
                        if (!checkDCContactIsChanged(econtactInfoInDb, econtactInfoInUDC)) {
                            dataNotChange.add(econtactInfoInDb);
                            dataNeedDelete.remove(userDnInUDC);
                        } else {
                            dataNeedInsert.add(econtactInfoInUDC);
                        }
                    }
                }
            }
        } else {
            // With nothing stored, the whole incoming list is inserted and nothing is deleted.
            dataNeedInsert = contactInfoList;
        }
        ECLog.i(TAG, "saveDCContacts,  dataNeedInsert size : " + dataNeedInsert.size() + " , dataNeedDelete size : "
                + dataNeedDelete.size() + " , dataNotChange size : " + dataNotChange.size());

        final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        final ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        // Deletes go by the stored row _id, built in getDeleteOperationListForDCContacts.
        if (dataNeedDelete.size() > 0) {
            ArrayList<ContentProviderOperation> deleteOperations = getDeleteOperationListForDCContacts(dataNeedDelete);
            operations.addAll(deleteOperations);
        }

        // Moves 480 operations at a time from the front of the list; for example, 1000 deletes run
        // as 480 and 480 here, then 40 below. A failed batch is logged and the loop goes on.
        while (operations.size() > MAX_OPERATION_TIMES) {
            ECLog.i(TAG, "saveDCContacts total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();
            for (int i = 0; i < MAX_OPERATION_TIMES; i++) {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try {
                ECLog.i(TAG, "saveDCContacts maxOperations size is: " + maxOperations.size());
                contentResolver.applyBatch("com.altania.econtacts.dc", maxOperations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        if (operations.size() <= MAX_OPERATION_TIMES) {
            try {
                ECLog.i(TAG, "saveDCContacts remain operation size is: " + operations.size());
                contentResolver.applyBatch("com.altania.econtacts.dc", operations);
            } catch (RemoteException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }

        // Same fan-out and wait as saveDefaultContacts, but with DCEcontactsSortkeyRunable and its
        // own monitor eContactsDCWaitObject.
        final ArrayList<ContentValues> bulkInsertList = new ArrayList<ContentValues>();
        if (dataNeedInsert.size() > 0) {
            final AtomicInteger eContactsTaskCount = new AtomicInteger(dataNeedInsert.size());
            ExecutorService mSortkeyThreadPool = Executors.newFixedThreadPool(5);// 暂取5

            for (int i = 0; i < dataNeedInsert.size(); i++) {
                EContactsDCInfo mDCEcontactInfo = dataNeedInsert.get(i);
                mSortkeyThreadPool.execute(new DCEcontactsSortkeyRunable(mDCEcontactInfo, bulkInsertList,
                        eContactsTaskCount));
            }

            synchronized (eContactsDCWaitObject) {
                while (eContactsTaskCount.get() != 0) {
                    try {
                        eContactsDCWaitObject.wait();
                    } catch (InterruptedException e) {
                        ECLog.e(TAG, "saveDCContacts exception : " + e.getMessage());
                    }
                }
            }
            mSortkeyThreadPool.shutdown();
        }

        ECLog.i(TAG, "saveDCContacts, start save contacts_dc, count is " + bulkInsertList.size());
        // Bulk-inserted into the DC contacts URI with the 400-row limit; the deletes above have
        // already been applied whatever this returns.
        if (!handleBulkInsert(mDCContactsUri, contentResolver, bulkInsertList)) {
            return false;
        }
        ECLog.i(TAG, "saveDCContacts, start save contacts_dc");

        return true;
    }

    /**
     * DC contacts table, read, deleted from and bulk-inserted into by the DC sync methods.
     */
    private static final Uri mDCContactsUri = Uri.withAppendedPath(DbUtils.ECONTACTS_DC_AUTHORITY_URI, "contacts");

    /**
     * Monitor for the DC worker handshake, separate from eContactsWaitObject, so notifyAll from
     * one flow reaches only waiters on that flow.
     */
    private static final Object eContactsDCWaitObject = new Object();

    /**
     * Worker for saveDCContacts: copies the eight fields of one EContactsDCInfo into a
     * ContentValues row, adds the DC sort keys, then appends the row and decrements the shared
     * counter under eContactsDCWaitObject, calling notifyAll when the counter reaches zero.
     */
    private static class DCEcontactsSortkeyRunable implements Runnable {

        EContactsDCInfo mDCEcontactInfo;

        ArrayList<ContentValues> bulkInsertList;

        AtomicInteger eContactsTaskCount;

        public DCEcontactsSortkeyRunable(EContactsDCInfo eContactInfo, ArrayList<ContentValues> bulkInsertList,
                AtomicInteger eContactsTaskCount) {
            this.mDCEcontactInfo = eContactInfo;
            this.bulkInsertList = bulkInsertList;
            this.eContactsTaskCount = eContactsTaskCount;
        }

        @Override
        public void run() {
            ContentValues values = new ContentValues();

            values.put("user_name", mDCEcontactInfo.getUserName());
            values.put("user_dn", mDCEcontactInfo.getUserDn());
            values.put("user_category", mDCEcontactInfo.getUserCategory());
            values.put("department", mDCEcontactInfo.getDepartment());
            values.put("email", mDCEcontactInfo.getEmail());
            values.put("fixed_number", mDCEcontactInfo.getFixedNumber());
            values.put("fleet_user_number", mDCEcontactInfo.getFleetUserNumber());
            values.put("mobile_phone", mDCEcontactInfo.getMobilePhone());
            EcontactsSortkeyUtil.getDCContactsSortKeyValues(values);

            synchronized (eContactsDCWaitObject) {
                bulkInsertList.add(values);
                final int cnt = eContactsTaskCount.decrementAndGet();
                if (cnt == 0) {
                    eContactsDCWaitObject.notifyAll();
                }
            }
        }
    }

    /***
     * 判断新的ECONTACT与数据库中的值是否一致
     */
    private boolean checkDCContactIsChanged(EContactsDCInfo oldDCInfo, EContactsDCInfo newDCInfo) {
        // Null-aware, field-by-field comparison of userDn, name, department, email, fixed number,
        // fleet user number, mobile phone and category; the result is true when any of them
        // differs. Two nulls count as equal, and a null against any value, even "", counts as
        // changed. Both arguments null give false, exactly one null gives true. The stored row id
        // is not compared.
        boolean isChanged = false;
        if (oldDCInfo == null && newDCInfo == null) {
            isChanged = false;
        } else if (oldDCInfo == null || newDCInfo == null) {
            isChanged = true;
        } else {
            // Each test means: if the old value is non-null, compare it with equals; otherwise it
            // changed only when the new value is non-null. All eight tests run even after one has
            // found a change.
            if ((oldDCInfo.getUserDn() != null) ? (!oldDCInfo.getUserDn().equals(newDCInfo.getUserDn()))
                    : (newDCInfo.getUserDn() != null)) {
                isChanged = true;
            }

            if ((oldDCInfo.getUserName() != null) ? (!oldDCInfo.getUserName().equals(newDCInfo.getUserName()))
                    : (newDCInfo.getUserName() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getDepartment() != null) ? (!oldDCInfo.getDepartment().equals(newDCInfo.getDepartment()))
                    : (newDCInfo.getDepartment() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getEmail() != null) ? (!oldDCInfo.getEmail().equals(newDCInfo.getEmail()))
                    : (newDCInfo.getEmail() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getFixedNumber() != null) ? (!oldDCInfo.getFixedNumber().equals(newDCInfo.getFixedNumber()))
                    : (newDCInfo.getFixedNumber() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getFleetUserNumber() != null) ? (!oldDCInfo.getFleetUserNumber().equals(newDCInfo
                    .getFleetUserNumber()))
                    : (newDCInfo.getFleetUserNumber() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getMobilePhone() != null) ? (!oldDCInfo.getMobilePhone().equals(newDCInfo.getMobilePhone()))
                    : (newDCInfo.getMobilePhone() != null)) {
                isChanged = true;
            }
            if ((oldDCInfo.getUserCategory() != null) ? (!oldDCInfo.getUserCategory().equals
                    (newDCInfo.getUserCategory()))
                    : (newDCInfo.getUserCategory() != null)) {
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Builds one delete by _id for each stored contact; null entries and entries whose id is 0 or
     * less are skipped. The two side lists only collect userDns and names for the log lines.
     */
    private ArrayList<ContentProviderOperation> getDeleteOperationListForDCContacts(HashMap<String, EContactsDCInfo> dataNeedDelete) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<String> logGroupNumberList = new ArrayList<String>();// 用来debug的
        ArrayList<String> logGroupNameList = new ArrayList<String>();// 用来debug的
        if (dataNeedDelete != null && dataNeedDelete.size() > 0) {
            Iterator<Map.Entry<String, EContactsDCInfo>> dcContactsData = dataNeedDelete.entrySet().iterator();
            EContactsDCInfo econtactInfo = null;
            while (dcContactsData.hasNext()) {
                Map.Entry<String, EContactsDCInfo> entry = dcContactsData.next();
                econtactInfo = entry.getValue();
                if (econtactInfo != null && econtactInfo.getId() > 0) {
                    operations.add(ContentProviderOperation.newDelete(mDCContactsUri).
                            withSelection("_id = ?", new String[] {
                                String.valueOf(econtactInfo.getId())
                            }).build());
                    logGroupNumberList.add(econtactInfo.getUserDn());
                    logGroupNameList.add(econtactInfo.getUserName());
                }
            }
        }
        ECLog.i(TAG, "getDeleteOperationListForDCContacts: delete DCContacts operations size: " + operations.size());
        ECLog.i(TAG, "getDeleteOperationListForDCContacts: delete DCContacts number: "
                + IoUtils.getConfusedText(logGroupNumberList));
        ECLog.i(TAG, "getDeleteOperationListForDCContacts: delete DCContacts name: "
                + IoUtils.getConfusedText(logGroupNameList));
        return operations;
    }

    /**
     * 清空该数据表
     */
    private void clearAllDCContacts(ContentResolver contentResolver) {
        // A null selection removes every row of the DC table; any exception is only logged, so the
        // caller cannot tell whether the delete worked.
        try {
            int deleted = contentResolver.delete(mDCContactsUri, null, null);
            ECLog.i(TAG, "clearAllDCContacts, deleted = " + IoUtils.getConfusedText(String.valueOf(deleted)));
        } catch (Exception e) {
            ECLog.e(TAG, "clearAllDCContacts, exception: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * 获取存放于本地econtacts中DC表的数据
     */
    private HashMap<String, EContactsDCInfo> getDCContactsInDb(ContentResolver contentResolver) {
        // Loads every DC contacts row into a map keyed by user_dn; for a duplicate user_dn the
        // later row wins, and a null user name becomes "". Errors are logged, and the rows read so
        // far are returned, so the result is never null.
        HashMap<String, EContactsDCInfo> data = new HashMap<String, EContactsDCInfo>();

        if (null == mDCContactsUri) {
            ECLog.i(TAG, "getDCContactsInDb, uri is null, return.");
            return data;
        }

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(mDCContactsUri, null, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                ECLog.i(TAG, "getDCContactsInDb, cursor count is "
                        + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                // moveToFirst followed by moveToPrevious leaves the cursor before the first row,
                // so the while loop visits every row, the first one included; on an empty cursor
                // the loop body does not run.
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("user_dn"));
                    String name = cursor.getString(cursor.getColumnIndex("user_name"));
                    String userCategory = cursor.getString(cursor.getColumnIndex("user_category"));
                    String department = cursor.getString(cursor.getColumnIndex("department"));
                    String mobilePhone = cursor.getString(cursor.getColumnIndex("mobile_phone"));
                    String fixedNumber = cursor.getString(cursor.getColumnIndex("fixed_number"));
                    String email = cursor.getString(cursor.getColumnIndex("email"));
                    String fleetUserNumber = cursor.getString(cursor.getColumnIndex("fleet_user_number"));

                    if (name == null) {
                        name = "";
                    }

                    // contacts without a userDn are skipped
                    if (!TextUtils.isEmpty(number)) {
                        EContactsDCInfo econtactInfo = new EContactsDCInfo();
                        econtactInfo.setUserName(name);
                        econtactInfo.setUserDn(number);
                        econtactInfo.setId(id);
                        econtactInfo.setUserCategory(userCategory);
                        econtactInfo.setDepartment(department);
                        econtactInfo.setMobilePhone(mobilePhone);
                        econtactInfo.setFixedNumber(fixedNumber);
                        econtactInfo.setEmail(email);
                        econtactInfo.setFleetUserNumber(fleetUserNumber);
                        // Keyed by user_dn, the key saveDCContacts uses to match incoming entries.
                        data.put(number, econtactInfo);
                    } else {
                        ECLog.i(TAG, "getDCContactsInDb, number is null, name is " + IoUtils.getConfusedText(name));
                    }
                }
            } else {
                ECLog.i(TAG, "getDCContactsInDb, cursor is null or closed.");
            }
        } catch (Exception e) {
            ECLog.e(TAG, "getDCContactsInDb, exception: " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ECLog.i(TAG, "getDCContactsInDb, data count is " + data.size());
        return data;
    }
}
