package lte.trunk.terminal.contacts.calllog;

import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

/**
 * call query util
 *
 */
public class QueryUtil {

    // Query projection list
    public static final String[] _PROJECTION = new String[] { "_id", "display_name", "type", "label", "number",
            "normalized_number", "photo_id", "lookup", "photo_uri"};


    /**
     * query projection column index
     *
     */// Column position with respect to _PROJECTION
    public static final int PERSON_ID = 0;
    /**
     * These indices must follow the column order of _PROJECTION; reordering either breaks cursor
     * reads.
     */
    public static final int NAME = 1;
    public static final int PHONE_TYPE = 2;
    public static final int LABEL = 3;
    public static final int MATCHED_NUMBER = 4;
    public static final int NORMALIZED_NUMBER = 5;
    public static final int PHOTO_ID = 6;
    public static final int LOOKUP_KEY = 7;
    public static final int PHOTO_URI = 8;

    /**
     * Filter codes for the call list. They are not the calltype values used in IntentProvider.
     */
    public static final int CALL_TYPE_ALL = 0;
    public static final int CALL_TYPE_MISSED_CALLS = 1;
    public static final int CALL_TYPE_OUTGOING_CALLS = 2;
    public static final int CALL_TYPE_INCOMING_CALLS = 3;
    public static final int CALL_TYPE_REJECTED_CALLS = 4;
    public static final int CALL_TYPE_TMO_CALLS = 5;
    public static final int CALL_TYPE_PUB_CALLS = 6;

    /**
     * choose the call log uri by terminal type and login state
     */
    public static Uri getCallsContentUri() {
        // TD terminals use the online provider when logged in and the system call log otherwise.
        // Other terminals always use the ecalls provider.
        Uri callContentUri = null;
        if (BuildUtil.isTdTerminal())
        {
            if (TDUtils.isUserLogin())
            {
                callContentUri = getOnlineCallsContentUri();
            }
            else
            {
                callContentUri = getOffLineCallsContentUri();
            }
        }
        else
        {
            callContentUri = getECommCallsContentUri();
        }
        return callContentUri;
    }


    /**
     * query online call log
     *
     */
    public static Uri getOnlineCallsContentUri() {

        Uri ONLINECALLS_URI = Uri.parse("content://com.altania.ecalls");

        return Uri.withAppendedPath(ONLINECALLS_URI, "calls");
    }


    /**
     * query normal call log
     *
     */
    public static Uri getECommCallsContentUri() {

        // Resolves to the same calls URI as getOnlineCallsContentUri.
        Uri ONLINECALLS_URI = Uri.parse("content://com.altania.ecalls");

        return Uri.withAppendedPath(ONLINECALLS_URI, "calls");
    }


    /**
     * query normal call log
     *
     */
    public static Uri getOffLineCallsContentUri() {

        return CallLog.Calls.CONTENT_URI;
    }


    /**
     * query phone lookup in contacts
     *
     * @param number
     *            number
     * @return uri
     */
    public static Uri getPhoneLookupUri(String number) {

        return getPhoneLookupUri(number, null, null);
    }


    /**
     * query phone lookup in contacts
     *
     * @param number
     *            number
     * @param queryParameterName
     *            query key
     * @param queryParameterValue
     *            query value
     * @return uri
     */
    public static Uri getPhoneLookupUri(String number, String queryParameterName, String queryParameterValue) {

        // The number is added as one path segment, which Uri.Builder encodes. A null number gives
        // the bare filter URI.
        Uri.Builder builder = ContactsContract.PhoneLookup.CONTENT_FILTER_URI.buildUpon();
        if (number != null)
        {
            builder.appendPath(number);
        }
        // A query parameter is added only when its name is non-null.
        if (queryParameterName != null)
        {
            builder.appendQueryParameter(queryParameterName, queryParameterValue);
        }
        return builder.build();
    }

    /**
     * True when the contacts app (the running package) is a system app.
     */
    public static boolean isSystemAppForContacts() {
        Context context = RuntimeEnv.appContext;
        return context != null && TDUtils.isSystemApplication(context, context.getPackageName());
    }
}
