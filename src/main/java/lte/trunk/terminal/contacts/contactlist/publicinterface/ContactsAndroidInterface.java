/*
 * Starts platform contacts screens for inserting and viewing, and builds contact URIs from a
 * cursor row. Intents go through TDUtils, which picks the app that starts them.
 */
package lte.trunk.terminal.contacts.contactlist.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;

public class ContactsAndroidInterface {
    
    private static final String TAG = "ContactsAndroidInterface";
    public static final String SEL_URI_LIST = "SelItemData_KeyValue";
    
    /**
     * Opens the insert screen with name and email prefilled.
     */
    public static void insertContact(Context context, String name, String email) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        
        TDUtils.startActivityForSystemAppOrTApp(context, intent);
    }
    
    public static void viewContact(Context context, Uri contactUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        ECLog.i(TAG, "viewContact intent = " + Intent.ACTION_VIEW);
        ECLog.i(TAG, "viewContact contactUri = " + contactUri);
        // Logs whether an activity resolves, for diagnosis only; the start below runs anyway.
        ECLog.i(TAG, "viewContact resolveActivity? = " + intent.resolveActivity(context.getPackageManager()));
        
        TDUtils.startActivityForSystemAppOrTApp(context, intent);
    }
    
    /**
     * Moves the cursor to the row and joins its _ID and LOOKUP_KEY into a lookup URI, so the
     * cursor needs both columns.
     */
    public static Uri getContactLookupUri(Context context, Cursor cursor, int position) {
    	cursor.moveToPosition(position);
        int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        final long contactId = cursor.getLong(idColumn);
        int lookupColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        final String lookupKey = cursor.getString(lookupColumn);
        
        Uri uri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);

        return uri;
    }
    
    /**
     * Builds the lookup URI from LOOKUP_KEY only, then appends the data directory, giving
     * CONTENT_LOOKUP_URI/<key>/data.
     */
    public static Uri getContactDataLookupUri(Context context, Cursor cursor, int position) {
    	cursor.moveToPosition(position);

        int lookupColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        final String lookupKey = cursor.getString(lookupColumn);
        
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        
        uri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        
        return uri;
    }
    
}
