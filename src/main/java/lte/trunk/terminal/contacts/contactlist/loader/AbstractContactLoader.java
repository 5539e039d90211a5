/*
 * Base CursorLoader for contact lists. It keeps paired old and new key names for the address book
 * index extras and lets subclasses build their query URI. A subclass sets the URI through
 * setUriWithAddressBookIndexQueryParameter and may then narrow the query with appendSelection.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

public abstract class AbstractContactLoader extends CursorLoader {
    /**
     * The title, count and extras keys each come in a short _OLD form and an
     * android.provider.extra _NEW form.
     */
    public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES_OLD = "address_book_index_titles";
    public static final String EXTRA_ADDRESS_BOOK_INDEX_TITLES_NEW = "android.provider.extra.ADDRESS_BOOK_INDEX_TITLES";
    public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS_NEW = "android.provider.extra.ADDRESS_BOOK_INDEX_COUNTS";
    public static final String EXTRA_ADDRESS_BOOK_INDEX_COUNTS_OLD = "address_book_index_counts";
    public static final String ADDRESS_BOOK_INDEX_EXTRAS_NEW = "android.provider.extra.ADDRESS_BOOK_INDEX";
    public static final String ADDRESS_BOOK_INDEX_EXTRAS_OLD = "address_book_index_extras";

    public AbstractContactLoader(Context context) {
        super(context);
    }

    /**
     * The one implementation shown, LocalContactLoader, adds address_book_index_extras=true to uri
     * and then passes the result to setUri.
     */
    protected abstract void setUriWithAddressBookIndexQueryParameter(
            Uri uri);

    /**
     * ANDs selection onto any existing selection, wrapping both in parentheses so that an OR
     * inside either keeps its meaning. For example, a base of a=1 OR b=2 plus starred=1 gives (a=1
     * OR b=2) AND (starred=1). With no base selection the new text is used as is. Selection
     * arguments are not touched, so any placeholders in the appended text must line up with the
     * arguments already set.
     */
    protected void appendSelection(String selection) {
        final String baseSelection = getSelection();
        String newSelection;
        if (baseSelection == null) {
            setSelection(selection);
        } else {
            newSelection = "(" + baseSelection + ") AND (" + selection + ")";
            setSelection(newSelection);
        }
    }
}
