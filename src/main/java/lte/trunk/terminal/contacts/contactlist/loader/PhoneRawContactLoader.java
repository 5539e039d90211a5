/*
 * Loads every raw contact row through a CursorLoader, reading id, account type, account name and
 * primary display name; with no selection or sort order set, rows arrive in provider order.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.content.CursorLoader;

public class PhoneRawContactLoader extends CursorLoader {

    public static final String[] DEFAULT_PROJECTION = new String[] { RawContacts._ID,
            RawContacts.ACCOUNT_TYPE, RawContacts.ACCOUNT_NAME, RawContacts.DISPLAY_NAME_PRIMARY };

    public PhoneRawContactLoader(Context context) {
        super(context);
        setUri(RawContacts.CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
    }
}
