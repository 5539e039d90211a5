/*
 * Builds contact-list queries against the contacts provider URI. Each constructor sets a URI, a
 * projection, a selection and usually a sort order for its own use: the full list, a count of ids
 * only, a single account type, or a list of given ids. Account restrictions come from
 * buildAccountFilter as id-in-subquery clauses over view_raw_contacts. The public setters add
 * further conditions through appendSelection after construction, so they must be called after the
 * constructor has set its base selection.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class PhoneContactLoader extends AbstractContactLoader {
    private static final String TAG = "PhoneContactLoader";

    public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

    public static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";
    public static final String COMPANY = "company";
    public static final String[] DEFAULT_PROJECTION
            = new String[] {Contacts._ID,
                            Contacts.LOOKUP_KEY,
                            Contacts.DISPLAY_NAME,
                            Contacts.PHOTO_ID,
                            Contacts.STARRED,
                            NAME_RAW_CONTACT_ID,
                            COMPANY};

    /**
     * Same as DEFAULT_PROJECTION without the company column; the first constructor uses it on
     * non-TD terminals.
     */
    public static final String[] DEFAULT_PROJECTION_FOR_SDK_SMALLERTHAN_19
    = new String[] {Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.PHOTO_ID,
                    Contacts.STARRED,
                    NAME_RAW_CONTACT_ID};

    public PhoneContactLoader(Context context) {
        super(context);
        setUriWithAddressBookIndexQueryParameter(CONTENT_URI);
        // TD terminals get the projection with company and no account selection; other terminals
        // get the shorter projection and only contacts with a raw contact whose account type
        // contains "sim" or "phone".
        if (BuildUtil.isTdTerminal()) {
            setProjection(PhoneContactLoader.DEFAULT_PROJECTION);
        } else {
            setProjection(PhoneContactLoader.DEFAULT_PROJECTION_FOR_SDK_SMALLERTHAN_19);
            String selection = buildAccountFilter("sim",false,false) + " OR " +
                    buildAccountFilter("phone",false,false);
            setSelection(selection);
       }
        // Only this constructor and the id-list one add the address book index parameter to the
        // URI; the other two set the plain contacts URI.
        setSortOrder(Contacts.SORT_KEY_PRIMARY);
    }

    public void setFavourite() {
        appendSelection(Contacts.STARRED + "=1");
    }

    /**
     * With exactMatch true the exclude flag is ignored by buildAccountFilter, so this then keeps
     * the account type rather than excluding it.
     */
    public void setExcludeAccountFilter(String accountType, boolean exactMatch) {
        appendSelection(buildAccountFilter(accountType, true, exactMatch));
    }

    public void setAccountFilter(String accountType, boolean exactMatch) {
        appendSelection(buildAccountFilter(accountType, false, exactMatch));
    }

    /**
     * Produces a clause matching contacts that own at least one raw contact of the account type.
     * For example, ("sim", false, false) yields _id IN (SELECT DISTINCT contact_id FROM
     * view_raw_contacts WHERE account_type LIKE '%sim%').
     */
    private String buildAccountFilter(String accountType, boolean exclude, boolean exactMatch) {
        // Quotes in the account type are doubled so they stay inside the SQL literal
        String escapedAccountType = accountType == null ? null : accountType.replace("'", "''");
        String selection = RawContacts._ID;
        selection += " IN ";
        selection += "(";
        selection += "SELECT DISTINCT ";
        selection += RawContacts.CONTACT_ID;
        selection += " FROM view_raw_contacts WHERE ";
        selection += RawContacts.ACCOUNT_TYPE;
        // The exact branch always uses =, whatever the exclude flag; only the LIKE branch can be
        // negated.
        if (exactMatch) {
            selection += " = '";
            selection += escapedAccountType;
            selection += "')";
        } else {
            // With exclude set this becomes NOT LIKE, so contacts owning no raw contact of a
            // matching account type are kept.
            if (exclude) {
                selection += " NOT ";
            }
            selection += " LIKE '%";
            selection += escapedAccountType;
            selection += "%')";
        }
        ECLog.i(TAG, "selection is: " + selection);

        return selection;
    }

    /**
     * Count-only query: reads just _id, with no sort order and no index parameter, so the cursor's
     * row count is the contact count.
     */
    public PhoneContactLoader(Context context, boolean isContactsCountOnly) {
        super(context);
        setUri(Contacts.CONTENT_URI);

        String[] selectProjection = {Contacts._ID};
        setProjection(selectProjection);

        // The same sim-or-phone restriction as the main constructor on non-TD terminals; TD
        // terminals count every contact.
        if (!BuildUtil.isTdTerminal()) {
            String selection = buildAccountFilter("sim",false,false)
                    + " OR " + buildAccountFilter("phone",false,false);
            setSelection(selection);
        }
    }

    /**
     * Always uses DEFAULT_PROJECTION, company included, on every terminal type, and keeps only
     * contacts whose raw contacts have exactly this account type.
     */
    public PhoneContactLoader(Context context, String accountType) {
        super(context);
        setUri(Contacts.CONTENT_URI);
        setProjection(DEFAULT_PROJECTION);
        setSortOrder(Contacts.SORT_KEY_PRIMARY);
        setSelection(buildAccountFilter(accountType, false, true));
    }

    /**
     * Selects the listed contacts by name_raw_contact_id, then narrows them to account types
     * containing "phone".
     */
    public PhoneContactLoader(Context context, ArrayList<String> matchContactIdArray) {
        super(context);
        setUriWithAddressBookIndexQueryParameter(CONTENT_URI);
        setProjection(PhoneContactLoader.DEFAULT_PROJECTION);
        setSortOrder(Contacts.SORT_KEY_PRIMARY);
        setSelection(buildContactIdFilter(matchContactIdArray));

        String phoneSelection = buildAccountFilter("phone", false, false);
        appendSelection(phoneSelection);
    }

    /**
     * Joins the ids unquoted into an IN list; for example ["3", "7"] gives name_raw_contact_id IN
     * (3,7). The closing bracket is added only with the last element.
     */
    private String buildContactIdFilter(ArrayList<String> matchContactIdArray) {
        String contactIdArrayStr = "(";

        for (int i = 0; i < matchContactIdArray.size(); i++) {
            if (i < matchContactIdArray.size() - 1) {
                contactIdArrayStr = contactIdArrayStr + matchContactIdArray.get(i) + ",";
            } else {
                contactIdArrayStr = contactIdArrayStr + matchContactIdArray.get(i) + ")";
            }
        }

        String selection = NAME_RAW_CONTACT_ID;
        selection += " IN ";
        selection += contactIdArrayStr;

        ECLog.i(TAG, "selection is: " + IoUtils.getConfusedText(selection));
        return selection;
    }

    @Override
    protected void setUriWithAddressBookIndexQueryParameter(Uri uri) {
        // From API 21 the public Contacts.EXTRA_ADDRESS_BOOK_INDEX constant names the parameter;
        // earlier releases get the literal name address_book_index_extras. Both are set to "true".
        if (Build.VERSION.SDK_INT >= 21) {
            uri = uri.buildUpon()
                    .appendQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
        } else {
            uri = uri.buildUpon().appendQueryParameter("address_book_index_extras", "true")
                    .build();
        }
        setUri(uri);
    }
}
