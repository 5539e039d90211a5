/*
 * Looks up caller details for a number through two routes: a content provider queried under its
 * "lookuptmo" or "lookuppub" path with the number passed as the selection string, and a
 * phone-lookup route that normalizes the number, queries a lookup URI and fills a ContactCallInfo
 * from fixed column positions. A null result means no cursor came back. The shared
 * ContactCallInfo.EMPTY instance means no row matched, and callers test for it by identity.
 * lookupNumber turns EMPTY into a fresh entry that holds only the raw and formatted number.
 */
package lte.trunk.terminal.contacts.calllog;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class ContactInfoSearchHelper {
	private final Context mContext;
    private final String mCurrentCountryIsoString;


    /**
     * 构造函数
     */
    public ContactInfoSearchHelper(Context context,String currentCountryIso) {
    	this.mContext = context;
    	this.mCurrentCountryIsoString =  currentCountryIso;
    }
	
    /**
     * 从数据库查询Tmo网呼联系人信息
     */
	public ContactCallInfo queryContactsForTmoCall(String number) {
	    ContactCallInfo contactCallInfo = null;
		Uri ECONTACTS_LOOKUP_AUTHORITY_URI = Uri.parse("content://com.altania.econtacts.lookup");
		// The number goes in as the selection string, and a null projection asks for every column
		// the provider exposes.
		Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(ECONTACTS_LOOKUP_AUTHORITY_URI,"lookuptmo"), null, number, null, null);
		// On this path an empty or closed cursor yields null, not EMPTY, so callers must handle
		// both null and EMPTY.
		if (cursor == null || cursor.getCount() <= 0 || cursor.isClosed()) {
			if (cursor != null) {
				cursor.close();
			}
			return contactCallInfo;
		} else {
			try {
				if (cursor.moveToFirst()) {
					contactCallInfo = new ContactCallInfo();
					// Columns are looked up by name. A column missing from the provider gives
					// index -1, and the read then fails.
					contactCallInfo.name = cursor.getString(cursor.getColumnIndex("name"));
					contactCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
					contactCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
					contactCallInfo.dbposition = cursor.getString(cursor.getColumnIndex("db"));
					contactCallInfo.id = cursor.getInt(cursor.getColumnIndex("id"));

				} else {
					contactCallInfo = ContactCallInfo.EMPTY;
				}
			} finally {
				cursor.close();
			}
			return contactCallInfo;
        }
	}
	
    /**
     *  从数据库查询公网号码信息
     */
	public ContactCallInfo queryContactsForPubCall(String number) {
	    ContactCallInfo contactCallInfo = null;
		Uri ECONTACTS_LOOKUP_AUTHORITY_URI = Uri.parse("content://com.altania.econtacts.lookup");
		// Unlike the Tmo path, only a missing cursor yields null here; a cursor with no rows
		// yields EMPTY. This path also reads the "table" column into tblposition.
		Cursor cursor = mContext.getContentResolver().query(Uri.withAppendedPath(ECONTACTS_LOOKUP_AUTHORITY_URI,"lookuppub"), null, number, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					contactCallInfo = new ContactCallInfo();
					contactCallInfo.name = cursor.getString(cursor.getColumnIndex("name"));
					contactCallInfo.type = cursor.getInt(cursor.getColumnIndex("type"));
					contactCallInfo.number = cursor.getString(cursor.getColumnIndex("number"));
					contactCallInfo.dbposition = cursor.getString(cursor.getColumnIndex("db"));
					contactCallInfo.id = cursor.getInt(cursor.getColumnIndex("id"));
					contactCallInfo.tblposition = cursor.getString(cursor.getColumnIndex("table"));
				} else {
					contactCallInfo = ContactCallInfo.EMPTY;
				}
			} finally {
				cursor.close();
			}
        } else {
            contactCallInfo = null;
        }
		return contactCallInfo;
	}
	
    /**
     * 通过给定的号码查询电话簿联系人信息
     */
	public ContactCallInfo lookupNumber(String number, String countryIso,boolean isPubCall) {
        ContactCallInfo callInfo;
        callInfo = queryContactInfoForPhoneNumber(number,countryIso,isPubCall);
        
        // A null result from the query passes through unchanged.
        if (callInfo == null) {
        	callInfo = null;
        } else if (callInfo == ContactCallInfo.EMPTY) {
        	// A new object is built so that the shared EMPTY instance is never written to. The
        	// caller still gets the number it asked about.
        	callInfo = new ContactCallInfo();
            callInfo.number = number;
            callInfo.formattedNumber = formatPhoneNumber(number, null, countryIso);
        }
        return callInfo;
    }
	
	/**
	 * 格式化电话号码
	 */
    private String formatPhoneNumber(String number, String normalizedNumber, String countryIso) {
        // Null or empty input returns "" without calling the platform formatter.
        if (TextUtils.isEmpty(number)) {
            return "";
        }

        if (TextUtils.isEmpty(countryIso)) {
            countryIso = mCurrentCountryIsoString;
        }
        return PhoneNumberUtils.formatNumber(number);
    }
    
   /**
     *通过电话号号码查询联系人信息
     */
    private ContactCallInfo queryContactInfoForPhoneNumber(String numberString, String countryIso,boolean isPubCall) {
        ContactCallInfo callInfo = null;

        String normalizedNumber = NumberUtils.normalizeNumber(numberString);

        // Uri.encode escapes reserved characters such as '+' to "%2B" but keeps '#' literal,
        // because it is passed as an allowed character.
        normalizedNumber = Uri.encode(normalizedNumber, "#");

        // If nothing is left after normalizing, null is returned and no query is made.
        if (TextUtils.isEmpty(normalizedNumber)) {
            return null;
        }
        final Uri uri = QueryUtil.getPhoneLookupUri(normalizedNumber);

        callInfo = lookupContactFromUri(uri);

        // This identity check stops the formatted number being written into the shared EMPTY
        // instance.
        if (callInfo != null && callInfo != ContactCallInfo.EMPTY) {
            callInfo.formattedNumber = formatPhoneNumber(numberString, null, countryIso);
        }
        return callInfo;
    }
    
    /**
     *从URI中获取联系人信息
     */
    private ContactCallInfo lookupContactFromUri(Uri uri) {
        ContactCallInfo entry = null;
        // The reads below use column positions, so they depend on the order of
        // QueryUtil._PROJECTION: 0 id, 1 name, 2 type, 3 label, 4 number, 5 normalized number, 6
        // photo id, 7 lookup key, 8 photo URI.
        final Cursor c = mContext.getContentResolver().query(uri, QueryUtil._PROJECTION, null,
                null, null);
        if (c == null) {
            return null;
        }
        try {
            if (c.moveToFirst()) {
            	entry = new ContactCallInfo();
                final long contactId = c.getLong(0);
                final String lookupKey = c.getString(7);
                // The contact id and lookup key together form the lookup URI for the contact.
                entry.lookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
                entry.name = c.getString(1);
                entry.type = c.getInt(2);
                entry.label = c.getString(3);
                entry.number = c.getString(4);
                entry.normalizedNumber = c.getString(5);
                entry.photoId = c.getLong(6);
                entry.photoUri = UriUtils.parseUriOrNull(c.getString(8));
                
                // This is left null here; queryContactInfoForPhoneNumber fills it in from the
                // number the caller passed.
                entry.formattedNumber = null;
                // Builds the contact's content URI from its id, e.g. id 42 gives
                // Contacts.CONTENT_URI followed by "/42".
                entry.mCachedLookUpUriString = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId).toString();
            } else {
            	// A cursor with no rows yields the shared EMPTY marker, not null, so callers can
            	// tell "no match" apart from "no cursor".
            	entry = ContactCallInfo.EMPTY;
            }
        } finally {
            c.close();
        }
        return entry;
    }
}
