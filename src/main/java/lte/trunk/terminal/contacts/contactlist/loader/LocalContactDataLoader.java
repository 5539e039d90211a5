/*
 * Loads phone-number data rows from the econtacts Phone provider, sorted by sort_key, with
 * address_book_index_extras=true added to the URI. Every constructor binds the phone_v2 mimetype
 * as the first selection argument. The two addressMode constructors filter on dataset2: mode 1
 * keeps rows whose dataset2 is 101, and any other mode drops them. One overload also limits rows
 * to a list of econtact ids. The no-mode overload keeps dataset2 = 101 rows but leaves out the
 * logged-on user's number.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class LocalContactDataLoader extends CursorLoader {

    private static final String TAG = "LocalContactDataLoader";

    /**
     * The same key strings as the _OLD keys in AbstractContactLoader; this class extends
     * CursorLoader directly.
     */
    public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES = "address_book_index_titles";
    public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS = "address_book_index_counts";
    public static final String ADDRESS_BOOK_INDEX_EXTRAS = "address_book_index_extras";

    public LocalContactDataLoader(Context context, int addressMode) {
        super(context);


        // The query parameter key is the same string as ADDRESS_BOOK_INDEX_EXTRAS.
        final Uri uri = EContactsContract.Phone.CONTENT_URI.buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);

        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);

        String selection = "mimetype IN (?)";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2" };
        // Mode 0 and any unknown mode, such as -1, both add dataset2 != 101; only mode 1 selects
        // dataset2 = 101. Rows with a NULL dataset2 fail both tests and never appear.
        switch (addressMode) {
        case 0:
            selection += " AND dataset2 != 101";
            break;
        case 1:
            selection += " AND dataset2 = 101";
            break;
        default:
            selection += " AND dataset2 != 101";
            break;
        }

        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    public LocalContactDataLoader(Context context, int addressMode, ArrayList<String> contactIdArray) {
        super(context);

        final Uri uri = EContactsContract.Phone.CONTENT_URI .buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);

        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);

        String selection = "mimetype IN (?)";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2" };
        switch (addressMode) {
        case 0:
            selection += " AND dataset2 != 101";
            break;
        case 1:
            selection += " AND dataset2 = 101";
            break;
        default:
            selection += " AND dataset2 != 101";
            break;
        }
        // The id list is spliced into the SQL text rather than bound, so selectionArgs still has
        // one entry for its one placeholder. For example, mode 1 with ids ["3","7"] gives mimetype
        // IN (?) AND dataset2 = 101 AND econtact_id IN (3,7).
        selection += (" AND " + buildContactIdFilter(contactIdArray));
        ECLog.i(TAG, "selection is: " + selection);
        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }

    /**
     * Builds econtact_id IN (...) by joining the ids with commas and closing the parenthesis after
     * the last one, so ["5"] gives econtact_id IN (5). The list must be non-null, and ids are
     * inserted as written, without quoting.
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
        String selection = "econtact_id";
        selection += " IN " + strs;

        return selection;
    }



    /**
     * Takes no addressMode. It keeps dataset2 = 101 rows whose is_local is NULL and whose dataset1
     * differs from the logged-on user's DN.
     */
    public LocalContactDataLoader(Context context) {
        super(context);


        final Uri uri = EContactsContract.Phone.CONTENT_URI.buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);

        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);

        String selection = "mimetype IN (?)";

        // Excludes the logged-on user's own number
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2", TDUtils.getLogOnUserDN() };
        // The two ? placeholders are bound in order: the mimetype first, then the DN from
        // TDUtils.getLogOnUserDN for dataset1 != ?.
        selection += " AND dataset2 = 101 AND dataset1 != ? AND is_local is NULL";

        setSelection(selection);
        setSelectionArgs(selectionArgs);
    }
}
