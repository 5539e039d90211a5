/*
 * Loads phone-number rows from the platform ContactsContract.Data table with a fixed projection,
 * sorted by sort_key, with address_book_index_extras=true on the URI. Both constructors keep only
 * the phone_v2 mimetype, bound as the sole selection argument, and filter on data2 by addressMode:
 * 1 keeps data2 = 101 and any other value drops it. The three-argument overload also limits rows
 * to the given contact ids.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class PhoneContactDataLoader extends CursorLoader {

    private static final String TAG = "PhoneContactDataLoader";

    public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES = "address_book_index_titles";
    public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS = "address_book_index_counts";
    public static final String ADDRESS_BOOK_INDEX_EXTRAS = "address_book_index_extras";


    /**
     * data2 is the same column the addressMode filter tests.
     */
    public static final String[] DEFAULT_PROJECTION = { "_id", "contact_id",
            "display_name", "is_primary", "lookup",
            "starred", "mimetype", "data1", "data2" };

    public PhoneContactDataLoader(Context context, int addressMode) {
        super(context);

        final Uri uri = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);

        setProjection(DEFAULT_PROJECTION);

        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);

        String selection = "mimetype IN (?)";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2" };

        // Mode 0 and any unknown value both give data2 != 101, so mode 2 yields mimetype IN (?)
        // AND data2 != 101. Rows with a NULL data2 match neither branch.
        switch (addressMode) {
        case 0:
            selection += " AND data2 != 101";
            break;
        case 1:
            selection += " AND data2 = 101";
            break;
        default:
            selection += " AND data2 != 101";
            break;
        }
        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    public PhoneContactDataLoader(Context context, int addressMode, ArrayList<String> contactIdArray) {
        super(context);

        final Uri uri = ContactsContract.Data.CONTENT_URI.buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);

        setProjection(DEFAULT_PROJECTION);

        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);

        String selection = "mimetype IN (?)";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2" };

        switch (addressMode) {
        case 0:
            selection += " AND data2 != 101";
            break;
        case 1:
            selection += " AND data2 = 101";
            break;
        default:
            selection += " AND data2 != 101";
            break;
        }

        // The ids are written into the SQL rather than bound, so selectionArgs keeps its single
        // mimetype entry.
        selection += (" AND " + buildContactIdFilter(contactIdArray));

        ECLog.i(TAG, "selection is: " + selection);
        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    /**
     * Joins the ids into contact_id IN (a,b,...), so ["4","9"] gives contact_id IN (4,9) and an
     * empty list gives contact_id IN (-1). The list must be non-null, and ids are inserted without
     * quoting.
     */
    private String buildContactIdFilter(ArrayList<String> contactIdArray) {
        String strs = "(";
        if (contactIdArray.size() == 0) {
            // An id that matches no contact
            strs = "(-1)";
        } else {
            for (int i = 0; i < contactIdArray.size(); i++) {
                if (i < contactIdArray.size() - 1) {

                    strs += (String) contactIdArray.get(i) + ",";
                } else {
                    strs += (String) contactIdArray.get(i) + ")";
                }

            }
        }
        String selection = "contact_id";
        selection += " IN " + strs;

        return selection;
    }
}
