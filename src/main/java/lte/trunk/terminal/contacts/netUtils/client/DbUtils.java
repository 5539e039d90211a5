package lte.trunk.terminal.contacts.netUtils.client;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Description: DbUtils, provide the interface for the database link
 */
public class DbUtils {

	/**
	 * DbUtils
	 */
	private static final String TAG = "DbUtils";
	
	/**
	 * mimetypes of the contact data
	 */
	public static class MIME_TYPES {

		/** name */
		public static final String NAME = "vnd.android.cursor.item/name";

		/** phone */
		public static final String PHONE = "vnd.android.cursor.item/phone_v2";

		/** email */
		public static final String EMAIL = "vnd.android.cursor.item/email_v2";

		/** photo */
		public static final String PHOTO = "vnd.android.cursor.item/photo";

		/** address */
		public static final String ADDRESS = "vnd.android.cursor.item/postal-address_v2";

		/** department */
		public static final String DEPARTMENT = "vnd.android.cursor.item/department";

		/** note */
		public static final String NOTE = "vnd.android.cursor.item/note";

		/** user_id */
		public static final String USER_ID = "vnd.android.cursor.item/userid";

		/** user type */
		public static final String USER_TYPE = "vnd.android.cursor.item/usertype";

	}

    /**
     * unknown number type
     */
    public static final String UNKNOWN_NUMBER_TYPE = "0";
    /**
     * custom numbers
     */
    public static final String CUSTOM_PHONE_VALUE_TYPE = "0";

    /**
     * TMO_hotline numbers
     */
    public static final String TMO_PHONE_VALUE_TYPE = "101";

    /**
     * TMO_Cornet Sero numbers
     */
    public static final String TMO_CORNET_PHONE_VALUE_TYPE = "102";

    /**
     * LAND_LINE numbers
     */
    public static final String LANDLINE_PHONE_VALUE_TYPE = "99";

    /**
     * Pub_phone numbers
     */
    public static final String PUB_PHONE_VALUE_TYPE = "2";

    /**
     * AUTHORITY
     */
    public static final String AUTHORITY = "com.altania.egroups";

    /**
     * ANDROIDDB
     */
    public static final int ANDROIDDB = 0;

    /**
     * ECONTACTSALL_AUTHORITY
     */
    public static final String ECONTACTSALL_AUTHORITY = "com.altania.econtacts";

    /** EcontactsDc. */
    public static final String ECONTACTS_DC_AUTHORITY = "com.altania.econtacts.dc";

    /** EcontactsDc URI . */
    public static final Uri ECONTACTS_DC_AUTHORITY_URI = Uri.parse("content://"
            + ECONTACTS_DC_AUTHORITY);

    /**
     * CALLS_AUTHORITY
     */
    public static final String CALLS_AUTHORITY = "com.altania.ecalls";

    /**
     * PROFILE_AUTHORITY
     */
    public static final String PROFILE_AUTHORITY = "com.altania.eprofile";

    /** ECONTACTS LOOKUP AUTHORITY */
    public static final String ECONTACTS_LOOKUP_AUTHORITY = "com.altania.econtacts.lookup";

    /** ECONTACTS LOOKUP AUTHORITY_URI */
    public static final Uri ECONTACTS_LOOKUP_AUTHORITY_URI = Uri.parse("content://"
            + ECONTACTS_LOOKUP_AUTHORITY);

    /** ECONTACTS PROFILE AUTHORITY_URI */
    public static final Uri PROFILE_AUTHORITY_URI = Uri.parse("content://"
            + PROFILE_AUTHORITY);

    /** USER GROUP AUTHORITY_URI */
    public static final Uri AUTHORITY_URI = Uri.parse("content://"
            + AUTHORITY);

    /** ECONTACTS AUTHORITY_URI */
    public static final Uri ECONTACTSALL_AUTHORITY_URI = Uri.parse("content://"
            + ECONTACTSALL_AUTHORITY);

    /** ECONTACTS CALLLOG AUTHORITY_URI */
    public static final Uri ECONTACTSCALLLOG_AUTHORITY_URI = Uri.parse("content://"
            + CALLS_AUTHORITY);

	/**
	 * get userProfile mimetypes from profile
	 * 
	 * @param resolver
	 *            : ContentResolver is from the context, object = null forbidden
	 * @return the list of userProfile mimetypes in the database
	 */
	public static HashMap<String, Integer> getUserMimeTypes(ContentResolver resolver) {
		// Maps each mimetype string to its _id from the profile provider. Returns null, not an
		// empty map, when the cursor is null, has no rows, or the query throws, so callers must
		// check for null.
		Cursor cursor = null;
		HashMap<String, Integer> mimeTypes = new HashMap<String, Integer>();

		try {
			Uri uri = Uri.withAppendedPath(PROFILE_AUTHORITY_URI, "mimetypes");
			final String selection = null;
			final String[] selectionArgs = null;
			final String sortOrder = null;
			cursor = resolver.query(uri, null, selection, selectionArgs, sortOrder);

			// Returning inside the try still runs the finally block, so the cursor is closed on
			// this path too.
			if (null == cursor || 0 == cursor.getCount()) {
				ECLog.e(TAG, "get mimetype table data error!");
				return null;
			}

			while (cursor.moveToNext()) {
				// Needs both "mimetype" and "_id" columns. If two rows share a mimetype, the later
				// row's _id overwrites the earlier one.
				mimeTypes.put(cursor.getString(cursor.getColumnIndex("mimetype")),
						cursor.getInt(cursor.getColumnIndex("_id")));
			}
		} catch (Exception ex) {
			// Logs the stack trace frames rather than the exception message.
			ECLog.e(TAG, "getMimeTypes(), failed info:"
					+ Arrays.toString(ex.getStackTrace()));
			return null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return mimeTypes;
	}

	/**
	 * get sharedMimetypes from provided with system
	 * 
	 * @param resolver
	 *            : ContentResolver is from the context, object = null forbidden
	 * @return the list of sharedMimetypes in the database
	 */
	public static HashMap<String, Integer> getSharedMimeTypes(ContentResolver resolver) {
		// Same contract as getUserMimeTypes: returns null on a null or empty cursor or on any
		// exception, otherwise a mimetype-to-_id map.
		Cursor cursor = null;
		HashMap<String, Integer> mimeTypes = new HashMap<String, Integer>();
		try {
			final String selection = null;
			final String[] selectionArgs = null;
			final String sortOrder = null;
			// Queries the root contacts authority URI itself, with no path appended, unlike the
			// profile query above.
			cursor = resolver.query(ContactsContract.AUTHORITY_URI, null, selection,
					selectionArgs, sortOrder);

			if (null == cursor || 0 == cursor.getCount()) {
				ECLog.e(TAG, "get mimetype table data error!");
				return null;
			}

			while (cursor.moveToNext()) {
				mimeTypes.put(cursor.getString(cursor.getColumnIndex("mimetype")),
						cursor.getInt(cursor.getColumnIndex("_id")));
			}
		} catch (Exception e) {
			// Only the exception message is logged here; it can be null for some exceptions.
			ECLog.e(TAG, "getMimeTypes(), failed info:" + e.getMessage());
			return null;
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return mimeTypes;
	}


}
