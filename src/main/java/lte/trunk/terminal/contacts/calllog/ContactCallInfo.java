package lte.trunk.terminal.contacts.calllog;

import android.net.Uri;

/**
 * The contact found for a call log number: where it is stored (db, table, id) and how it shows.
 */
public class ContactCallInfo {

    /** the lookup ran and found no contact */
    public static final ContactCallInfo EMPTY = new ContactCallInfo();

    public int id;

    /** raw contact id (native) or econtact id (enterprise) used to query the calls */
    public int contactIdForQuery;

    public String name;

    public String number;

    public String formattedNumber;

    public String normalizedNumber;

    public int type;

    public String label;

    /** server side type of the contact */
    public String uniType;

    public long photoId;

    public Uri photoUri;

    public Uri lookupUri;

    public String mCachedLookUpUriString;

    /** the database the contact is in */
    public String dbposition;

    /** the table the contact is in */
    public String tblposition;

    public int[] mCallTypes;
}
