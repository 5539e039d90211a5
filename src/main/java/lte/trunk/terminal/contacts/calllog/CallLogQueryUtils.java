/*
 * Builds and runs content-resolver queries that return the call-log rows of one person, starting
 * from a single call-log entry or from a contact id. An entry's number and call type first go
 * through the e-contacts lookup provider. When a contact is found, its table code picks where its
 * numbers are read from: Android raw contact data, the e-contact phone table or the group member
 * table. Otherwise the call number itself, plus any alternate country-code form, is queried.
 * Number lists are split by type into TD numbers, matched only against the listed TD call types,
 * and other numbers, matched on number alone. The rows come back in a CallCursorWrapper whose code
 * 1, 2 or 3 tells which call store was queried, and the cursor inside is left open for the caller.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class CallLogQueryUtils {
    /**
     * Table positions reported by the contact lookup
     */
    public static final String ANDROIDDB_CONTACT_TBL = "2";

    /**
     * Table code for a contact in the e-contact table; queryCallsFromUnitTypeContacts,
     * queryCallsFromSharedCall and querySharedContactBySharedCallLog compare the lookup's "table"
     * column to it with equals.
     */
    public static final String ECONTACTDB_ECONTACT_TBL = "0";

    /**
     * Table code for a group-member row; only queryCallsFromUnitTypeContacts handles it, by
     * reading the group's member numbers.
     */
    public static final String ECONTACTDB_GRPMEMBERS_TBL = "1";

    private static final String ANDROIDDB = "0";

    /**
     * Voicemail type
     */
    public final static int VOICEMAIL_TYPE = 4;

    /**
     * TD number types
     */
    public static final int TYPE_TD_NUMBER1 = 101;
    /**
     * The TD type values are compared as decimal strings ("101", "102", "103") in isTmoNumber,
     * because number types are read from cursors as strings.
     */
    public static final int TYPE_TD_NUMBER2 = 102;
    public static final int TYPE_TD_CUSTOM = 103;
    public static final int TYPE_PRIVATE = 22;
    public static final int INVALID = -1;

    private static final String TAG = "ContactDetailCallLogQueryHandler";

    /**
     * Value holder for a contact id, a table code and a display name; fields are set once in the
     * package-private constructor and only read afterwards.
     */
    public static class UnitedContact {
        private int contactId;

        private String table;

        private String name;

        UnitedContact(int contactId, String table, String name) {
            this.contactId = contactId;
            this.table = table;
            this.name = name;
        }

        public int getContactId() {
            return contactId;
        }

        public String getContactTable() {
            return table;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Pairs a call-log cursor with a code for the store it came from: 1 for the e-contact call
     * table, 2 for the platform call log, 3 for the unified call-log URI. The wrapper never closes
     * the cursor, so whoever consumes it must.
     */
    public static class CallCursorWrapper {
        private final int INVALID = -1;

        private Cursor mCursor = null;

        /**
         * Stays -1 only if a caller passes -1; every query method in this class passes 1, 2 or 3.
         */
        private int mCursorType = INVALID;

        CallCursorWrapper(Cursor cursor, int cursorType) {
            this.mCursor = cursor;
            this.mCursorType = cursorType;
        }

        public Cursor getCursor() {
            return mCursor;
        }

        public int getCursorType() {
            return mCursorType;
        }

        public void setCursor(Cursor cursor) {
            mCursor = cursor;
        }

        public void setCursorType(int cursorType) {
            mCursorType = cursorType;
        }
    }

    /**
     * One number with its type string as read from a contact row; NumberType is null for group
     * members and is what isTmoNumber tests to choose TD or public matching.
     */
    public static class PhoneNumber {
        public String Number;

        public String NumberType;

        public PhoneNumber(String number, String numberType) {
            Number = number;
            NumberType = numberType;
        }
    }


    /**
     * Entry point for a user call-log entry: the number and type are resolved to a contact through
     * the lookup provider and that contact's numbers are queried; if no contact matches, the
     * entry's own number is queried. Returns null when either argument is null.
     */
    public static CallCursorWrapper queryCallsFromUserCall(String callNumber, String callType,
            ContentResolver cr) {
        if(callNumber == null || callType == null){
            return null;
        }

        // Null here means the lookup provider gave no cursor, and ContactCallInfo.EMPTY means it
        // gave one with no rows; both fall through to the number-only query below.
        ContactCallInfo info = queryUnitedContactCallInfoFromUserCall(callNumber, callType, cr);
        CallCursorWrapper matchCall;
        if(info == null || info == ContactCallInfo.EMPTY) {
            matchCall = queryUserCallsByCallNumber(callNumber,cr);
        } else {
            // May still yield null, for example when the table code is unknown or the contact has
            // no numbers.
            matchCall = queryCallsFromUnitTypeContacts(info.id, info.tblposition, cr);
        }
        return matchCall;
    }


    /**
     * Queries the unified call-log URI for one number and, if CountryCodeUtils yields an alternate
     * form, that form too, restricted to the listed call types in both cases. Returns null only
     * for a null number.
     */
    public static CallCursorWrapper queryUserCallsByCallNumber(String callNumber,ContentResolver cr) {
        if (callNumber == null)
            {
            return null;
            }

        // The same five columns are used by every call query in this class, so cursors from any
        // store share one layout for the caller.
        String[] projection = new String[]{
        CallLog.Calls._ID,
        CallLog.Calls.NUMBER,
        CallLog.Calls.TYPE,
        CallLog.Calls.DURATION,
        CallLog.Calls.DATE};

        // CallLog.Calls.DEFAULT_SORT_ORDER orders by date descending, newest call first.
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;

        String selection = CallLog.Calls.NUMBER + " = ?";

        // The type list mixes standard types (1, 2, 3, 5) with the TD types, so both kinds of
        // entries for the number are returned.
        selection = selection + " AND " + CallLog.Calls.TYPE
                + " IN (3, 1, 2, 101, 102, 103, 104, 105, 106, 113, 114, 115, 5, 116, 117, 119)";

        String[] selectionArgs = null;

        String userCountryCode = getCountryCode();
        String callNumberAlt = getPhoneAlt(callNumber,userCountryCode);

        // With an alternate, the clause becomes "number = ? AND type IN (...) OR number = ? AND
        // type IN (...)"; SQL binds AND tighter than OR, so each number keeps its own type filter,
        // and the arguments [callNumber, alternate] fill the placeholders in that order.
        if (!TextUtils.isEmpty(callNumberAlt)) {
            selectionArgs = new String[]{callNumber, callNumberAlt};
            selection += " OR " + CallLog.Calls.NUMBER + " = ?";
            selection = selection + " AND " + CallLog.Calls.TYPE
                    + " IN (3, 1, 2, 101, 102, 103, 104, 105, 106, 113, 114, 115, 5, 116, 117, 119)";
        } else {
            selectionArgs = new String[]{callNumber};
        }

        Uri uri = EContactsContract.UNIFIED_CALLOG_QUERY_AUTHORITY_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        // cursor type 3: unified calls
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 3);

        return cursorWrapper;
    }

   /**
    * Dispatches on the lookup's table code. Android contacts ("2") are first mapped to a raw
    * contact id. E-contacts ("0") are queried through the unified store. Group members ("1") are
    * queried through the e-contact call table. Any other code is logged and gives null.
    */
   public static CallCursorWrapper queryCallsFromUnitTypeContacts(int Id, String table, ContentResolver cr) {
       CallCursorWrapper cursorWrapper = null;
        if (table.equals(ANDROIDDB_CONTACT_TBL)) {
            ECLog.d(TAG, "ANDROIDDB_CONTACT_TBL");
            int contactId = Id;
            // Gives -1 when the contact id is 0 or has no row; the -1 makes every number lookup
            // downstream return null, so the wrapper ends up null.
            int rawContactId = getRawContactIdByContactId(contactId, cr);
            cursorWrapper = queryCallsFromSharedContact(rawContactId, cr);
        } else if (table.equals(ECONTACTDB_ECONTACT_TBL)) {
            ECLog.d(TAG, "ECONTACTDB_ECONTACT_TBL");
            int econtactId = Id;
            cursorWrapper = queryUserCallsFromUserContact(econtactId, cr);
        } else if (table.equals(ECONTACTDB_GRPMEMBERS_TBL)) {
            ECLog.d(TAG, "ECONTACTDB_GRPMEMBERS_TBL");
            int econtactId = Id;
            cursorWrapper = queryUserCallsFromGroup(econtactId, cr);
        } else {
            ECLog.d(TAG, "unknown contact type ");
        }
        return cursorWrapper;
    }

    /**
     * Query all the user call logs of one group with the id
     * @return the sorted user call logs of the group's members
     */
    private static CallCursorWrapper queryUserCallsFromGroup(int econtactId, ContentResolver cr) {
        ECLog.d(TAG, "queryUserCallsFromGroup");
        // -1 is the no-id sentinel; returning null here matches the null that a failed member
        // lookup would give.
        if (econtactId == -1) {
            return null;
        }

        // Null when the group has no rows, which makes the following call return null as well.
        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromGroup(econtactId, cr);
        CallCursorWrapper cursorWrapper = queryUserCallsByGroupMemberNumber(phoneNumbers, cr);
        return cursorWrapper;
    }

    /**
     * Query all the user call logs with the numbers
     * @param phoneNumbers {@link ArrayList<PhoneNumber>}
     * @return the sorted user call logs matching the numbers
     */
    private static CallCursorWrapper queryUserCallsByGroupMemberNumber(
            ArrayList<PhoneNumber> phoneNumbers,
            ContentResolver cr) {

        ECLog.d(TAG, "queryUserCallsByGroupMemberNumber");
        // A null or empty list gives a null wrapper rather than a cursor over nothing, so callers
        // must check for null.
        if (phoneNumbers == null || phoneNumbers.size() == 0)
            return null;

        int count = phoneNumbers.size();
        String[] selectionArgs = new String[count];
        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;

        String selection = CallLog.Calls.NUMBER + " = ?";
        // Only TD call types are matched here, so standard calls with the member numbers are not
        // returned.
        selection = selection + " AND " + CallLog.Calls.TYPE
                + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
        // One argument is filled from each member number in list order, and each is logged through
        // IoUtils.getConfusedText.
        for (int i = 0; i < count; i++) {
            selectionArgs[i] = phoneNumbers.get(i).Number;
            ECLog.d(TAG, "the selectionArgs[" + i + "] = " +
            IoUtils.getConfusedText(selectionArgs[i]));
        }
        ECLog.d(TAG, "selection = " + selection);
        // Goes to the e-contact call table, which is why the wrapper is typed 1.
        Cursor cursor = cr.query(EContactsContract.ECalls.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        // cursor type 1: user calls
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 1);

        return cursorWrapper;
    }

    /**
     * Query all numbers of the appointed group
     * @return all numbers of the group, or null if none were found
     */
    private static ArrayList<PhoneNumber> queryAllPhoneNumberFromGroup(int econtactId, ContentResolver cr) {
        ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
        ECLog.d(TAG, "queryAllPhoneNumberFromGroup");
        if (econtactId == -1) {
            return null;
        }

        // The group's own _id selects its rows in the GroupsMembers table; no projection is
        // passed, so all columns come back and member_number is found by name.
        String selection = "_id = ? ";
        String[] selectionArgs = {String.valueOf(econtactId)};

        ECLog.d(TAG, "selection = " + selection);
        Cursor cursor = null;
        try {
            cursor = cr.query(EContactsContract.GroupsMembers.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null);
            // A null cursor and zero rows both give null; the finally block still closes any
            // non-null cursor.
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.d(TAG, "cursor is null or count == 0");
                return null;
            }

            // moveToFirst followed by moveToPrevious leaves the cursor before row 0, so the while
            // loop's moveToNext visits the first row first and none is skipped.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws if the column is absent; the catch below logs it,
                // and the list built up to that point is returned.
                int indexofNumber = cursor.getColumnIndexOrThrow("member_number");
                String number = cursor.getString(indexofNumber);
                ECLog.d(TAG, "number = " + IoUtils.getConfusedText(number));
                // Group rows carry no type, so NumberType is null.
                PhoneNumber phoneNumber = new PhoneNumber(number, null);
                phoneNumbers.add(phoneNumber);
            }
        } catch (Exception e) {
            ECLog.e(TAG, "Exception caught in queryAllPhoneNumberFromGroup try block, is " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneNumbers;
    }


    /**
     * @param callNumber the number of call Log
     * @param callType the type of call Log
     * @return CallCursorWrapper holding the Cursor and its type
     */
    public static CallCursorWrapper queryCallsFromSharedCall(String callNumber, String callType,
            ContentResolver cr) {
        // Entry point for a shared call-log entry. A contact found by the lookup is queried by raw
        // contact id (Android contact) or by e-contact id; no contact means the call number itself
        // is queried. Returns null when either argument is null.
        if(callNumber == null || callType == null){
            return null;
        }
        CallCursorWrapper cursorWrapper = null ;
        // Null here covers both a null lookup cursor and a lookup with no rows, since
        // querySharedContactBySharedCallLog folds EMPTY into null.
        ContactCallInfo callInfo = querySharedContactBySharedCallLog(callNumber, callType, cr);
        if (callInfo == null) {
            cursorWrapper = querySharedCallsByCallNumber(callNumber,cr);
        } else {
            // Only table codes "2" and "0" are handled; a group-member match (code "1") or any
            // other code leaves the wrapper null.
            if (callInfo.tblposition.equals(ANDROIDDB_CONTACT_TBL)) {
                int rawContactId = callInfo.contactIdForQuery;
                cursorWrapper = queryCallsFromSharedContact(rawContactId,cr);
            } else if (callInfo.tblposition.equals(ECONTACTDB_ECONTACT_TBL)) {
                int eContactId = callInfo.contactIdForQuery;
                cursorWrapper = queryUnifiedCallsFromUserContact(eContactId,cr);
            }
        }

        return cursorWrapper;
    }


    /**
     * Query all the unified call logs with the id
     * @return cursor {@link CallCursorWrapper} containing the sorted call logs matching the id
     */
    public static CallCursorWrapper queryUnifiedCallsFromUserContact(int econtactId, ContentResolver cr) {
        // -1 means no e-contact. Otherwise the numbers come from the e-contact phone table, and
        // both user and shared logs of those numbers are read from the unified URI (type 3).
        if (econtactId == -1) {
            return null;
        }

        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromUserContact(econtactId, cr);
        CallCursorWrapper cursorWrapper = queryUniteCallsByPhoneNumbers(phoneNumbers, cr);
        return cursorWrapper;
    }

    /**
     * Query all the user call logs with the id
     * @return cursor {@link CallCursorWrapper} containing the sorted user call logs matching the id
     */
    public static CallCursorWrapper queryUserCallsFromUserContact(final int econtactId,
            ContentResolver cr) {
        // Same number lookup as queryUnifiedCallsFromUserContact and the same unified URI with
        // type 3; the difference is that queryUserCallsByPhoneNumbers binds TD numbers with their
        // spaces kept.
        if (econtactId == -1) {
            return null;
        }

        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromUserContact(econtactId, cr);
        CallCursorWrapper cursorWrapper = queryUserCallsByPhoneNumbers(phoneNumbers, cr);
        return cursorWrapper;
    }

    /**
     * Query the call logs of a shared contact with the raw contact id
     * @return cursor {@link CallCursorWrapper} containing the sorted call logs matching the id
     */
    public static CallCursorWrapper queryCallsFromSharedContact(int rawContactId, ContentResolver cr) {
        CallCursorWrapper cursorWrapper ;

        // TD terminals always read the unified store. Other terminals use the e-contact call table
        // when a user is logged in and the platform call log otherwise. The cursor type is
        // therefore 3, 1 or 2 respectively.
        if (BuildUtil.isTdTerminal()) {
            cursorWrapper = queryUniteCallsFromSharedContact(rawContactId,cr);
            String rawContactIdString = String.valueOf(rawContactId);
            ECLog.d(TAG,"queryCallsFromSharedContact isTdTerminal() rawContactId :"
                    + IoUtils.getConfusedText(rawContactIdString));
        } else {
            if (TDUtils.isUserLogin()) {
                ECLog.d(TAG, "queryUserCallsFromSharedContact");
                cursorWrapper = queryUserCallsFromSharedContact(rawContactId, cr);
            } else {
                ECLog.d(TAG, "querySharedCallsFromSharedContact");
                cursorWrapper = querySharedCallsFromSharedContact(rawContactId, cr);
            }
        }

        return cursorWrapper;
    }

    /**
     * Query both user and shared call logs of the numbers of a shared contact
     * @param rawContactId the raw contact id of the shared contact
     * @return cursor containing the sorted unified call logs
     */
    private static CallCursorWrapper queryUniteCallsFromSharedContact(int rawContactId, ContentResolver cr) {
        // A -1 raw contact id makes the number lookup return null, and the unified query then
        // returns null as well.
        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromSharedContact(rawContactId,cr);
        CallCursorWrapper cursorWrapper = queryUniteCallsByPhoneNumbers(phoneNumbers, cr);

        return cursorWrapper;
    }

    /**
     * @param phoneNumbers the numbers to look for
     * @param cr the ContentResolver of context
     * @return sorted user and shared call logs of the numbers
     */
    private static CallCursorWrapper queryUniteCallsByPhoneNumbers(
            ArrayList<PhoneNumber> phoneNumbers,
            ContentResolver cr) {
        // Splits the numbers into TD and public lists and builds one OR-joined clause for each.
        // The public clause and arguments are placed ahead of the TD ones, so placeholder order
        // matches argument order.
        ECLog.d(TAG, "queryUniteCallsByPhoneNumbers");
        if (phoneNumbers == null || phoneNumbers.size() == 0)
            return null;

        int count = phoneNumbers.size();

        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        // Each number's alternate form, when CountryCodeUtils gives one, goes into the same list
        // as the number and keeps its type, so one contact number can add two placeholders.
        ArrayList<PhoneNumber> TmoNumbers = new ArrayList<PhoneNumber>();
        ArrayList<PhoneNumber> PubNumbers = new ArrayList<PhoneNumber>();
        String userCountryCode = getCountryCode();

        for (int i = 0; i < count; i++) {
            PhoneNumber phone = phoneNumbers.get(i);
            PhoneNumber phoneAlt = getPhoneAlt(phone,userCountryCode);
            // NumberType must be non-null here because isTmoNumber calls equals on it;
            // group-member lists, whose types are null, are handled by a method that never reaches
            // this code.
            if (isTmoNumber(phone.NumberType)) {
                TmoNumbers.add(phone);
                if (phoneAlt != null) {
                    TmoNumbers.add(phoneAlt);
                }
            } else {
                PubNumbers.add(phone);
                if (phoneAlt != null) {
                    PubNumbers.add(phoneAlt);
                }
            }
        }


        // handle the public numbers
        int pubNumbersCount = PubNumbers.size();
        String selectionPubNumber = null;
        String[] selectionArgsPubNumber = new String[pubNumbersCount];
        if (pubNumbersCount > 0) {
            selectionPubNumber = CallLog.Calls.NUMBER + " = ?";
            // The loop starts at 1 because the first placeholder is already in place; three public
            // numbers give "number = ? OR number = ? OR number = ?".
            for (int i = 1; i < pubNumbersCount; i++) {
                selectionPubNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
            }
            ECLog.d(TAG, "selectionPubNumber = " + IoUtils.getConfusedText(selectionPubNumber));
            for (int i = 0; i < pubNumbersCount; i++) {
                // Spaces are stripped before binding, so a stored "123 456" is searched as
                // "123456".
                selectionArgsPubNumber[i] = PubNumbers.get(i).Number.replaceAll(" ", "");
                ECLog.d(TAG, "the selectionArgsPubNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsPubNumber[i]));
            }
        }


        int tmoNumbersCount = TmoNumbers.size();
        String selectionTmoNumber = null;
        String[] selectionArgsTmoNumber = new String[tmoNumbersCount];
        if (tmoNumbersCount > 0) {
            selectionTmoNumber = CallLog.Calls.NUMBER + " = ?";
            // Each TD placeholder is paired with the TD call-type filter. Two TD numbers give
            // "number = ? AND type IN (...) OR number = ? AND type IN (...)", and AND binding
            // tighter than OR keeps each filter with its number.
            selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                    + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            for (int i = 1; i < tmoNumbersCount; i++) {
                selectionTmoNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
                selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                        + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            }

            ECLog.d(TAG, "selectionTmoNumber = " + IoUtils.getConfusedText(selectionTmoNumber));

            // Reallocated with the same length, replacing the array created above before it is
            // filled.
            selectionArgsTmoNumber = new String[tmoNumbersCount];
            for (int i = 0; i < tmoNumbersCount; i++) {
                selectionArgsTmoNumber[i] = TmoNumbers.get(i).Number.replaceAll(" ", "");
                ECLog.d(TAG, "the selectionArgsTmoNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsTmoNumber[i]));
            }
        }

        // When both lists are non-empty, public arguments take slots 0 to pub-1 and TD arguments
        // the rest. With 2 public numbers and 1 TD number, selection is "number = ? OR number = ?
        // OR number = ? AND type IN (...)" and the arguments are [pub0, pub1, tmo0].
        int totalNumberCount = pubNumbersCount + tmoNumbersCount;
        String[] selectionArgs = new String[totalNumberCount];
        String selection = null;

        // The input list is non-empty, so at most one count is zero and the chosen selection is
        // never null.
        if (pubNumbersCount == 0) {
            selection = selectionTmoNumber;
            selectionArgs = selectionArgsTmoNumber;
        } else if (tmoNumbersCount == 0) {
            selection = selectionPubNumber;
            selectionArgs = selectionArgsPubNumber;
        } else {
            selection = selectionPubNumber + " OR " + selectionTmoNumber;
            for (int i = 0; i < pubNumbersCount; i++) {
                selectionArgs[i] = selectionArgsPubNumber[i];
            }
            // i walks the TD array while count2 walks the combined array, from pubNumbersCount up
            // to totalNumberCount.
            for (int i = 0, count2 = pubNumbersCount; count2 < totalNumberCount; i++, count2++) {
                selectionArgs[count2] = selectionArgsTmoNumber[i];
            }
        }

        // The unified URI returns both user and shared logs, hence cursor type 3.
        Uri uri = EContactsContract.UNIFIED_CALLOG_QUERY_AUTHORITY_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        ECLog.d(TAG, "projection :" + Arrays.toString(projection) + "selection " + selection);
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 3);

        return cursorWrapper;
    }
    /**
     * Query all the user call logs with the rawContactId
     * @return cursor {@link CallCursorWrapper } containing the sorted user call logs
     */
    public static CallCursorWrapper queryUserCallsFromSharedContact(int rawContactId, ContentResolver cr) {
        // There is no -1 check here; the number lookup returns null for -1, and so does the query
        // after it.
        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromSharedContact(rawContactId,cr);
        CallCursorWrapper cursorWrapper = queryUserCallsByPhoneNumbersWhenUserLogin(phoneNumbers, cr);
        return cursorWrapper;
    }

    /**
     * Query all the shared call logs with the rawContactId
     * @return cursor {@link CallCursorWrapper } containing the sorted shared call logs
     */
    public static CallCursorWrapper querySharedCallsFromSharedContact(int rawContactId, ContentResolver cr) {
        // -1 means the Android contact could not be resolved to a raw contact.
        if (rawContactId == -1) {
            return null;
        }

        ArrayList<PhoneNumber> phoneNumbers = queryAllPhoneNumberFromSharedContact(rawContactId,cr);
        CallCursorWrapper cursorWrapper = querySharedCallsByPhoneNumbers(phoneNumbers, cr);
        return cursorWrapper;
    }


    /**
     * Query all the phone numbers of a user contact
     * @return the numbers with their types, or null if none were found
     */
    public static ArrayList<PhoneNumber> queryAllPhoneNumberFromUserContact(Integer econtactId, ContentResolver cr) {

        // Rows are matched by e-contact id and mimetype_id 4; dataset1 is read as the number and
        // dataset2 as its type.
        ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
        ECLog.d(TAG, "queryAllPhoneNumberFromUserContact");
        // econtactId must not be null, because it is unboxed for this comparison.
        if (econtactId == -1) {
            return null;
        }
        String selection = "econtact_id = ?  AND mimetype_id =  ? ";

        String[] selectionArgs = {String.valueOf(econtactId), String.valueOf(4)};
        String[] projection = {"dataset1", "dataset2"};
        ECLog.d(TAG, "selection = " + selection);
        Cursor cursor = null;
        try {
            cursor = cr.query(EContactsContract.Phone.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            // A null cursor or no rows gives null, which makes every number query above return a
            // null wrapper.
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.d(TAG, "cursor is null or count == 0");
                return null;
            }

            // Positions the cursor before row 0 so that the loop's moveToNext starts at the first
            // row.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext()) {
                int indexofNumber = cursor.getColumnIndexOrThrow("dataset1");
                String number = cursor.getString(indexofNumber);

                int indexofNumberType = cursor.getColumnIndexOrThrow("dataset2");
                String numberType = cursor.getString(indexofNumberType);

                ECLog.d(TAG, "number = " + IoUtils.getConfusedText(number) + "numberType = " + numberType);
                PhoneNumber phoneNumber = new PhoneNumber(number, numberType);
                phoneNumbers.add(phoneNumber);
            }
        } catch (Exception e) {
            ECLog.e(TAG, "Exception caught in queryAllPhoneNumberFromUserContact try block, is " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // After a caught exception the list is still returned, holding the rows read before the
        // failure.
        return phoneNumbers;
    }

     /**
     * @param callNumber the number of call Log
     * @param cr the ContentResolver of context
     * @return the sorted call logs of callNumber
     */
    public static CallCursorWrapper querySharedCallsByCallNumber(String callNumber, ContentResolver cr) {
        // A null number gives null without any query.
        if (callNumber == null)
            return null;

        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};

        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;

        String selection = null;

        String[] selectionArgs = null;
        String userCountryCode = getCountryCode();
        // An alternate form from CountryCodeUtils adds a second OR-ed placeholder. No call-type
        // filter is applied, so every type of call for either form comes back.
        String callNumberAlt = getPhoneAlt(callNumber,userCountryCode);

        if (!TextUtils.isEmpty(callNumberAlt)) {
            selection = CallLog.Calls.NUMBER + " = ?" + "  OR " + CallLog.Calls.NUMBER + " = ?";
            selectionArgs = new String[]{callNumber, callNumberAlt};
        } else {
            selection = CallLog.Calls.NUMBER + " = ? ";
            selectionArgs = new String[]{callNumber};
        }
        // Unified store, returned as cursor type 3.
        Uri uri = EContactsContract.UNIFIED_CALLOG_QUERY_AUTHORITY_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);

        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 3);

        return cursorWrapper;
    }


    /**
     * @param phoneNumbers the numbers to look for
     * @param cr the ContentResolver of context
     * @return the sorted user call logs of the numbers
     */
    public static CallCursorWrapper queryUserCallsByPhoneNumbersWhenUserLogin(
            ArrayList<PhoneNumber> phoneNumbers,
            ContentResolver cr) {
        // Logged-in variant: it splits the numbers and builds the clause the same way as the
        // unified query, but it queries the e-contact call table and binds TD numbers without
        // stripping spaces.
        ECLog.d(TAG, "queryUserCallsByPhoneNumbersWhenUserLogin");
        if (phoneNumbers == null || phoneNumbers.size() == 0)
            return null;

        int count = phoneNumbers.size();

        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        ArrayList<PhoneNumber> TmoNumbers = new ArrayList<PhoneNumber>();
        ArrayList<PhoneNumber> PubNumbers = new ArrayList<PhoneNumber>();
        String userCountryCode = getCountryCode();

        for (int i = 0; i < count; i++) {
            PhoneNumber phone = phoneNumbers.get(i);
            PhoneNumber phoneAlt = getPhoneAlt(phone,userCountryCode);
            if (isTmoNumber(phone.NumberType)) {
                TmoNumbers.add(phone);
                if (phoneAlt != null) {
                    TmoNumbers.add(phoneAlt);
                }
            } else {
                PubNumbers.add(phone);
                if (phoneAlt != null) {
                    PubNumbers.add(phoneAlt);
                }
            }
        }

        int pubNumbersCount = PubNumbers.size();
        String selectionPubNumber = null;
        String[] selectionArgsPubNumber = new String[pubNumbersCount];
        if (pubNumbersCount > 0) {
            selectionPubNumber = CallLog.Calls.NUMBER + " = ?";
            for (int i = 1; i < pubNumbersCount; i++) {
                selectionPubNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
            }
            ECLog.d(TAG, "selectionPubNumber = " + IoUtils.getConfusedText(selectionPubNumber));
            for (int i = 0; i < pubNumbersCount; i++) {
                selectionArgsPubNumber[i] = PubNumbers.get(i).Number.replaceAll(" ", "");
                ECLog.d(TAG, "the selectionArgsPubNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsPubNumber[i]));
            }
        }


        int tmoNumbersCount = TmoNumbers.size();
        String selectionTmoNumber = null;
        String[] selectionArgsTmoNumber = new String[tmoNumbersCount];
        if (tmoNumbersCount > 0) {
            selectionTmoNumber = CallLog.Calls.NUMBER + " = ?";
            selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                    + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            for (int i = 1; i < tmoNumbersCount; i++) {
                selectionTmoNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
                selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                        + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            }

            ECLog.d(TAG, "selectionTmoNumber = " + IoUtils.getConfusedText(selectionTmoNumber));

            selectionArgsTmoNumber = new String[tmoNumbersCount];
            for (int i = 0; i < tmoNumbersCount; i++) {
                // TD numbers are bound as stored, spaces included, while public numbers above have
                // their spaces removed.
                selectionArgsTmoNumber[i] = TmoNumbers.get(i).Number;
                ECLog.d(TAG, "the selectionArgsTmoNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsTmoNumber[i]));
            }
        }

        int totalNumberCount = pubNumbersCount + tmoNumbersCount;
        String[] selectionArgs = new String[totalNumberCount];
        String selection = null;

        // The list is non-empty, so one of the two selections is always set.
        if (pubNumbersCount == 0) {
            selection = selectionTmoNumber;
            selectionArgs = selectionArgsTmoNumber;
        } else if (tmoNumbersCount == 0) {
            selection = selectionPubNumber;
            selectionArgs = selectionArgsPubNumber;
        } else {
            selection = selectionPubNumber + " OR " + selectionTmoNumber;
            for (int i = 0; i < pubNumbersCount; i++) {
                selectionArgs[i] = selectionArgsPubNumber[i];
            }
            for (int i = 0, count2 = pubNumbersCount; count2 < totalNumberCount; i++, count2++) {
                selectionArgs[count2] = selectionArgsTmoNumber[i];
            }
        }

        // E-contact call table, returned as cursor type 1.
        Uri uri = EContactsContract.ECalls.CONTENT_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 1);

        return cursorWrapper;
    }

    /**
     * @param phoneNumbers the ArrayList of phone numbers
     * @param cr the ContentResolver of context
     * @return the sorted unified call logs of the numbers
     */
    public static CallCursorWrapper queryUserCallsByPhoneNumbers(ArrayList<PhoneNumber> phoneNumbers,
            ContentResolver cr) {
        // Clause construction matches queryUniteCallsByPhoneNumbers against the unified URI,
        // except that TD numbers are bound as stored, with spaces kept.
        ECLog.d(TAG, "queryUserCallsByPhoneNumbers");
        if (phoneNumbers == null || phoneNumbers.size() == 0)
            return null;

        int count = phoneNumbers.size();
        ECLog.i(TAG, "phoneNumbers count is " + count);
        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        ArrayList<PhoneNumber> TmoNumbers = new ArrayList<PhoneNumber>();
        ArrayList<PhoneNumber> PubNumbers = new ArrayList<PhoneNumber>();
        String userCountryCode = getCountryCode();

        for (int i = 0; i < count; i++) {
            PhoneNumber phone = phoneNumbers.get(i);
            PhoneNumber phoneAlt = getPhoneAlt(phone,userCountryCode);
            if (isTmoNumber(phone.NumberType)) {
                TmoNumbers.add(phone);
                if (phoneAlt != null) {
                    TmoNumbers.add(phoneAlt);
                }
            } else {
                PubNumbers.add(phone);
                if (phoneAlt != null) {
                    PubNumbers.add(phoneAlt);
                }
            }
        }

        int pubNumbersCount = PubNumbers.size();
        String selectionPubNumber = null;
        String[] selectionArgsPubNumber = new String[pubNumbersCount];
        if (pubNumbersCount > 0) {
            selectionPubNumber = CallLog.Calls.NUMBER + " = ?";
            for (int i = 1; i < pubNumbersCount; i++) {
                selectionPubNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
            }
            ECLog.d(TAG, "selectionPubNumber = " + IoUtils.getConfusedText(selectionPubNumber));
            for (int i = 0; i < pubNumbersCount; i++) {
                // Only public numbers are stripped of spaces in this method.
                selectionArgsPubNumber[i] = PubNumbers.get(i).Number.replaceAll(" ", "");
                ECLog.d(TAG, "the selectionArgsPubNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsPubNumber[i]));
            }
        }


        int tmoNumbersCount = TmoNumbers.size();
        String selectionTmoNumber = null;
        String[] selectionArgsTmoNumber = new String[tmoNumbersCount];
        if (tmoNumbersCount > 0) {
            selectionTmoNumber = CallLog.Calls.NUMBER + " = ?";
            selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                    + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            for (int i = 1; i < tmoNumbersCount; i++) {
                selectionTmoNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
                selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                        + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            }

            ECLog.d(TAG, "selectionTmoNumber = " + IoUtils.getConfusedText(selectionTmoNumber));

            selectionArgsTmoNumber = new String[tmoNumbersCount];
            for (int i = 0; i < tmoNumbersCount; i++) {
                selectionArgsTmoNumber[i] = TmoNumbers.get(i).Number;
                ECLog.d(TAG, "the selectionArgsTmoNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsTmoNumber[i]));
            }
        }

        int totalNumberCount = pubNumbersCount + tmoNumbersCount;
        String[] selectionArgs = new String[totalNumberCount];
        String selection = null;

        if (pubNumbersCount == 0) {
            selection = selectionTmoNumber;
            selectionArgs = selectionArgsTmoNumber;
        } else if (tmoNumbersCount == 0) {
            selection = selectionPubNumber;
            selectionArgs = selectionArgsPubNumber;
        } else {
            selection = selectionPubNumber + " OR " + selectionTmoNumber;
            for (int i = 0; i < pubNumbersCount; i++) {
                selectionArgs[i] = selectionArgsPubNumber[i];
            }
            for (int i = 0, count2 = pubNumbersCount; count2 < totalNumberCount; i++, count2++) {
                selectionArgs[count2] = selectionArgsTmoNumber[i];
            }
        }

        // Selection and arguments are both passed through IoUtils.getConfusedText before logging.
        ECLog.d(TAG,"selection = " + IoUtils.getConfusedText(selection)
                + " ,selectionArgs = " + IoUtils.getConfusedText(selectionArgs));

        Uri uri = EContactsContract.UNIFIED_CALLOG_QUERY_AUTHORITY_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 3);

        return cursorWrapper;
    }

    /**
     * Look up the contact that owns a shared call log entry
     * @param callNumber callNumber from SharedCallLog
     * @param callType callType from SharedCallLog
     * @return the matching contact info, or null if none was found
     */
    public static ContactCallInfo querySharedContactBySharedCallLog(String callNumber,
            String callType, ContentResolver cr) {
        // Wraps the raw lookup and sets contactIdForQuery from the table code: the raw contact id
        // for Android contacts, and the e-contact id unchanged for e-contacts. For any other code
        // the field is left as ContactCallInfo set it.
        ContactCallInfo info = querySharedContactCallInfoBySharedCallLog(callNumber, callType, cr);

        // EMPTY is compared by reference, so only the shared EMPTY instance counts as no match.
        if (info != null && info != ContactCallInfo.EMPTY) {
            ECLog.d(TAG," info querySharedContactBySharedCallLog "+Arrays.toString(info.mCallTypes));
            ECLog.d(TAG, "the contact id = " + info.id);

            if (info.tblposition.equals(ANDROIDDB_CONTACT_TBL)) {
                // Gives -1 when the contact id is 0, has no row, or the query throws.
                info.contactIdForQuery = getRawContactIdByContactId(info.id,cr);
            } else if (info.tblposition.equals(ECONTACTDB_ECONTACT_TBL)) {
                info.contactIdForQuery = info.id;
            }

            return info;
        }
        ECLog.d(TAG," querySharedContactBySharedCallLog info is null");

        // A null lookup cursor and a lookup with no rows both end here as null.
        return null;
    }

    /**
     * Reads the number (DATA1) and type (DATA2) of each Data row with the given raw contact id and
     * mimetype_id 5. Returns null for -1, a null cursor or no rows; rawContactId must be non-null
     * since it is unboxed in the check.
     */
    public static ArrayList<PhoneNumber> queryAllPhoneNumberFromSharedContact(Integer rawContactId, ContentResolver cr) {
        ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
        if (rawContactId == -1) {
            return null;
        }
        String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ?  AND mimetype_id =  ? ";
        // Both values are bound as strings, so the raw contact id 42 becomes "42".
        String[] selectionArgs = {String.valueOf(rawContactId), String.valueOf(5)};
        String[] projection = {ContactsContract.Data.DATA1, ContactsContract.Data.DATA2};
        ECLog.d(TAG, "selection = " + selection + "selectionArgs " +
        IoUtils.getConfusedText(selectionArgs));

        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    null);
            if (cursor == null || cursor.getCount() == 0) {
                ECLog.d(TAG, "cursor is null or count == 0" + cursor);
                return null;
            }

            // Leaves the cursor before row 0, so the loop's first moveToNext reads the first row.
            cursor.moveToFirst();
            cursor.moveToPrevious();
            while (cursor.moveToNext()) {
                int indexofNumber = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
                String number = cursor.getString(indexofNumber);
                int indexofNumberType = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
                String numberType = cursor.getString(indexofNumberType);
                PhoneNumber phoneNumber = new PhoneNumber(number, numberType);
                phoneNumbers.add(phoneNumber);
                ECLog.d(TAG, "number = " + IoUtils.getConfusedText(number));
            }
        } catch (Exception e) {
            ECLog.e(TAG, "Exception caught in queryAllPhoneNumberFromSharedContact try block, is " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // After a caught exception, the rows read so far are still returned.
        return phoneNumbers;
    }

    /**
     * Queries the platform call log (cursor type 2) with the same public/TD clause layout as the
     * other number queries. Every number is bound as stored, with no space stripping.
     */
    public static CallCursorWrapper querySharedCallsByPhoneNumbers(
            ArrayList<PhoneNumber> phoneNumbers,
            ContentResolver cr) {
        ECLog.d(TAG, "querySharedCallsByPhoneNumbers");
        if (phoneNumbers == null || phoneNumbers.size() == 0)
            return null;

        int count = phoneNumbers.size();

        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.DATE};
        String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
        ArrayList<PhoneNumber> TmoNumbers = new ArrayList<PhoneNumber>();
        ArrayList<PhoneNumber> PubNumbers = new ArrayList<PhoneNumber>();
        String userCountryCode = getCountryCode();

        for (int i = 0; i < count; i++) {
            PhoneNumber phone = phoneNumbers.get(i);
            PhoneNumber phoneAlt = getPhoneAlt(phone,userCountryCode);
            if (isTmoNumber(phone.NumberType)) {
                TmoNumbers.add(phone);
                if (phoneAlt != null) {
                    TmoNumbers.add(phoneAlt);
                }
            } else {
                PubNumbers.add(phone);
                if (phoneAlt != null) {
                    PubNumbers.add(phoneAlt);
                }
            }
        }

        int pubNumbersCount = PubNumbers.size();
        String selectionPubNumber = null;
        String[] selectionArgsPubNumber = new String[pubNumbersCount];
        if (pubNumbersCount > 0) {
            selectionPubNumber = CallLog.Calls.NUMBER + " = ?";
            for (int i = 1; i < pubNumbersCount; i++) {
                selectionPubNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
            }
            ECLog.d(TAG, "selectionPubNumber = " + IoUtils.getConfusedText(selectionPubNumber));
            for (int i = 0; i < pubNumbersCount; i++) {
                // Unlike the unified and user queries, public numbers here keep their spaces.
                selectionArgsPubNumber[i] = PubNumbers.get(i).Number;
                ECLog.d(TAG, "the selectionArgsPubNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsPubNumber[i]));
            }
        }


        int tmoNumbersCount = TmoNumbers.size();
        String selectionTmoNumber = null;
        String[] selectionArgsTmoNumber = new String[tmoNumbersCount];
        if (tmoNumbersCount > 0) {
            selectionTmoNumber = CallLog.Calls.NUMBER + " = ?";
            selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                    + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            for (int i = 1; i < tmoNumbersCount; i++) {
                selectionTmoNumber += " OR " + CallLog.Calls.NUMBER + " = ?";
                selectionTmoNumber = selectionTmoNumber + " AND " + CallLog.Calls.TYPE
                        + " IN (101, 102, 103, 104, 105, 106, 113, 114, 115, 116, 117, 119)";
            }

            ECLog.d(TAG, "selectionTmoNumber = " + IoUtils.getConfusedText(selectionTmoNumber));

            selectionArgsTmoNumber = new String[tmoNumbersCount];
            for (int i = 0; i < tmoNumbersCount; i++) {
                selectionArgsTmoNumber[i] = TmoNumbers.get(i).Number;
                ECLog.d(TAG, "the selectionArgsTmoNumber[" + i + "] = " +
                IoUtils.getConfusedText(selectionArgsTmoNumber[i]));
            }
        }

        int totalNumberCount = pubNumbersCount + tmoNumbersCount;
        String[] selectionArgs = new String[totalNumberCount];
        String selection = null;

        if (pubNumbersCount == 0) {
            selection = selectionTmoNumber;
            selectionArgs = selectionArgsTmoNumber;
        } else if (tmoNumbersCount == 0) {
            selection = selectionPubNumber;
            selectionArgs = selectionArgsPubNumber;
        } else {
            selection = selectionPubNumber + " OR " + selectionTmoNumber;
            for (int i = 0; i < pubNumbersCount; i++) {
                selectionArgs[i] = selectionArgsPubNumber[i];
            }
            for (int i = 0, count2 = pubNumbersCount; count2 < totalNumberCount; i++, count2++) {
                selectionArgs[count2] = selectionArgsTmoNumber[i];
            }
        }

        // Platform call log, returned as cursor type 2.
        Uri uri = CallLog.Calls.CONTENT_URI;

        Cursor cursor = cr.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        // cursor type 2: shared calls
        CallCursorWrapper cursorWrapper = new CallCursorWrapper(cursor, 2);

        return cursorWrapper;
    }

    /**
     * @param type the number type
     * @return true if the number is a TMO number, otherwise false
     */
    public static boolean isTmoNumber(String type) {
        // Matches only the exact strings "101", "102" and "103"; every other type string,
        // including standard phone types, counts as public. type must be non-null.
        return type.equals(String.valueOf(TYPE_TD_NUMBER1))
                || type.equals(String.valueOf(TYPE_TD_NUMBER2))
                || type.equals(String.valueOf(TYPE_TD_CUSTOM));
    }


    /**
     * @param type the number type
     * @return true if the number is a public number, otherwise false
     */
    public static boolean isPubNumber(String type) {
        return !isTmoNumber(type);
    }

    /**
     * public type calllog
     */
    public static boolean isPubCallType(String callType) {
        // Standard outgoing (2), incoming (1) and missed (3) calls plus type 4 are public. Every
        // other value, for example 101, falls through the switch and gives false.
        boolean Ispub = false;
        // callType must be a decimal integer string, because Integer.valueOf throws
        // NumberFormatException otherwise and nothing on this path catches it.
        int type = Integer.valueOf(callType);
        switch (type) {
            // Outgoing call type
            case CallLog.Calls.OUTGOING_TYPE:
                // Incoming call type
            case CallLog.Calls.INCOMING_TYPE:
                // Missed call type
            case CallLog.Calls.MISSED_TYPE:
                // Voicemail call type
            case VOICEMAIL_TYPE:
                Ispub = true;
                break;
        }
        return Ispub;
    }

    /**
     * TMO type calllog
     */
    public static boolean isTmoCallType(String callType) {
        // Any call type outside 1 to 4 counts as TD, so the lookups below take the lookuptmo path
        // for it.
        return !isPubCallType(callType);
    }

    /**
     * Asks the e-contacts lookup provider for the contact owning callNumber, through the lookuptmo
     * path for TD call types and lookuppub otherwise, with the number passed where a selection
     * clause would go. Returns null if the provider gives no cursor, EMPTY if it gives no rows,
     * and otherwise a ContactCallInfo filled from the first row only.
     */
    public static ContactCallInfo queryUnitedContactCallInfoFromUserCall(String callNumber,
            String callType, ContentResolver cr) {
        ContactCallInfo info = null;
        boolean isTmoCall = isTmoCallType(callType);
        Cursor matchContact = null;

        if (isTmoCall) {
            matchContact = cr.query(Uri.withAppendedPath(
                    EContactsContract.ECONTACTS_LOOKUP_AUTHORITY_URI, "lookuptmo"), null,
                    callNumber, null, null);
        } else {
            matchContact = cr.query(Uri.withAppendedPath(
                    EContactsContract.ECONTACTS_LOOKUP_AUTHORITY_URI, "lookuppub"), null,
                    callNumber, null, null);
        }

        if (matchContact != null) {
            try {
                if (matchContact.moveToFirst()) {
                    info = new ContactCallInfo();

                    // getColumnIndex returns -1 for a missing column, so the provider must supply
                    // name, type, number, db, id and table; one index variable is reused for all
                    // six.
                    int nameIndex = matchContact.getColumnIndex("name");
                    info.name = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("type");
                    info.type = matchContact.getInt(nameIndex);

                    nameIndex = matchContact.getColumnIndex("number");
                    info.number = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("db");
                    info.dbposition = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("id");
                    info.id = matchContact.getInt(nameIndex);

                    nameIndex = matchContact.getColumnIndex("table");
                    info.tblposition = matchContact.getString(nameIndex);

                } else {
                    info = ContactCallInfo.EMPTY;
                }
            } finally {
                // The lookup cursor is closed whether or not a row was read; only the copied
                // values leave this method.
                matchContact.close();
                matchContact = null;
            }
        }

        return info;
    }


    /**
     * Same lookup and row extraction as queryUnitedContactCallInfoFromUserCall;
     * querySharedContactBySharedCallLog builds on it and fills contactIdForQuery.
     */
    public static ContactCallInfo querySharedContactCallInfoBySharedCallLog(String callNumber,
                                                                          String callType, ContentResolver cr) {
        ContactCallInfo info = null;
        boolean isTmoCall = isTmoCallType(callType);
        Cursor matchContact = null;

        if (isTmoCall) {
            matchContact = cr.query(Uri.withAppendedPath(
                    EContactsContract.ECONTACTS_LOOKUP_AUTHORITY_URI, "lookuptmo"), null,
                    callNumber, null, null);
        } else {
            matchContact = cr.query(Uri.withAppendedPath(
                    EContactsContract.ECONTACTS_LOOKUP_AUTHORITY_URI, "lookuppub"), null,
                    callNumber, null, null);
        }

        if (matchContact != null) {
            try {
                if (matchContact.moveToFirst()) {
                    info = new ContactCallInfo();

                    int nameIndex = matchContact.getColumnIndex("name");
                    info.name = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("type");
                    info.type = matchContact.getInt(nameIndex);

                    nameIndex = matchContact.getColumnIndex("number");
                    info.number = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("db");
                    info.dbposition = matchContact.getString(nameIndex);

                    nameIndex = matchContact.getColumnIndex("id");
                    info.id = matchContact.getInt(nameIndex);

                    nameIndex = matchContact.getColumnIndex("table");
                    info.tblposition = matchContact.getString(nameIndex);

                } else {
                    info = ContactCallInfo.EMPTY;
                }
            } finally {
                matchContact.close();
                matchContact = null;
            }
        }

        return info;
    }


    /**
     * Get the rawContactId of the specified contact
     * @param contactId the contactId which identifies the contact
     * @param cr the ContentResolver of context
     */
    public static int getRawContactIdByContactId(int contactId, ContentResolver cr) {
        // get rawContactId by contactId
        int rawContactId = -1;
        // Contact id 0 is treated as no contact and gives -1 without a query.
        if (contactId != 0) {
            Cursor cursor = null;
            try {
                // The id is written into the clause as a quoted literal rather than bound as a
                // selection argument.
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                        "_id = '" + contactId + "'",
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // NAME_RAW_CONTACT_ID is the raw contact that supplies the contact's display
                    // name, so a contact joined from several raw contacts yields just that one.
                    rawContactId = (cursor.getInt(cursor.getColumnIndex(
                            ContactsContract.Contacts.NAME_RAW_CONTACT_ID)));
                    return rawContactId;
                }
            }catch (Exception e) {
                ECLog.e(TAG, "Exception caught in getRawContactIdByContactId try block, is " + e.toString());
                // -1 is returned on exception and when no row exists, the same value that the
                // number lookups treat as no id.
                return -1;
            }
            finally {
            if (cursor != null)
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Called once per query method, and the code is reused for every number in that method's list.
     */
    private static String getCountryCode() {
        return CountryCodeUtils.getCountryCode();
    }

    /**
     * Wraps CountryCodeUtils.getPhoneAlt. A null or empty alternate gives null, so the caller adds
     * nothing. Otherwise the alternate keeps the original NumberType and therefore lands in the
     * same TD or public list.
     */
    private static PhoneNumber getPhoneAlt(PhoneNumber phone, String userCountryCode) {
        if (phone != null) {
            String phoneAlt = CountryCodeUtils.getPhoneAlt(phone.Number, userCountryCode);

            if (TextUtils.isEmpty(phoneAlt)) {
                return null;
            } else {
                return new PhoneNumber(phoneAlt, phone.NumberType);
            }
        }
        return null;
    }

    /**
     * String form used by the single-number queries, which treat an empty result as no alternate
     * through TextUtils.isEmpty.
     */
    private static String getPhoneAlt(String phoneNumber, String userCountryCode) {
        return CountryCodeUtils.getPhoneAlt(phoneNumber, userCountryCode);
    }

}
