/*
 * Presents rows from the local phone data table: numbers come from dataset1, type codes from
 * dataset2, names from note_name or user_id, and each row's owning contact from econtact_id. The
 * header text depends on whether a logged-on user DN is present, and that is read once in the
 * constructor. Names are highlighted against the shared query string, using the search results in
 * the SparseArray keyed by econtact_id when a bean is found for the row.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class LocalContactsPresenter extends ContactsPresenter {
	public static final String DATA_URI_STRING = EContactsContract.Phone.CONTENT_URI.toString();
    private static final String TAG = "LocalContactsPresenter";
	/**
	 * Read once at construction, so the header does not follow a later log-on or log-off on this
	 * instance.
	 */
	private String mUserDN = "";
    private String mHeaderPrefix = "";

    public LocalContactsPresenter(Context context) {
        mUserDN = TDUtils.getLogOnUserDN();
        // Without a DN the header is the plain tab label; with one it is a format string that
        // getListHeader fills with the DN.
        if(TextUtils.isEmpty(mUserDN)) {
            mHeaderPrefix = context.getResources().getString(ResourceUtil.getStringId(context, "contactlist_pick_contact_tab_lcoal_contact"));
        } else {
            mHeaderPrefix = context.getResources().getString(ResourceUtil.getStringId(context, "contactlist_local_header_prefix"));
        }
	}

    @Override
    public String getPhoneNumberUri() {
        return DATA_URI_STRING;
    }

    @Override
    public int getContactId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    @Override
    public int getRawContactId(Cursor cursor) {
        // Rows here have a single id, so the raw contact id is the same _id value.
        return getContactId(cursor);
    }

    @Override
    public int getDataId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex("_id"));
    }

    @Override
    public int getDataContactColIdx(Cursor cursor) {
        return cursor.getColumnIndex("econtact_id");
    }

    @Override
    public String getDataContactCol() {
        return "econtact_id";
    }

    @Override
    public int getNoteNameColIdx(Cursor cursor) {
        return cursor.getColumnIndex("note_name");
    }

    @Override
    public int getContactNameColIdx(Cursor cursor) {
        return cursor.getColumnIndex("user_id");
    }

    @Override
    public int getOrganizationColIdx(Cursor cursor) {
        // Local rows carry no organization, so bindOrganization always hides that view.
        return -1;
    }

    @Override
    public int getPhoneNumberTypeColIdx(Cursor cursor) {
        return cursor.getColumnIndex("dataset2");
    }

    @Override
    public int getPhoneNumberColIdx(Cursor cursor) {
        return cursor.getColumnIndex("dataset1");
    }

    @Override
	public String getListHeader(int TotalContactsNum) {
		if(TextUtils.isEmpty(mUserDN)){
			return mHeaderPrefix;
		}else{
			return String.format(mHeaderPrefix, mUserDN)+"("+TotalContactsNum+")";
		}
	}

    public String getUserDN() {
        return mUserDN;
    }

    @Override
    public void bindContactName(TextView nameView, Cursor cursor, Context context) {
        // Without search results, names are highlighted only by the plain prefix match on the
        // shown name.
        bindContactName(nameView, cursor, context, null);
    }

    @Override
    public void bindContactName(TextView nameView, Cursor cursor, Context context,
            SparseArray<SearchContactBean> mSearchContactsArray) {
         // Name order: a non-empty note_name, then a non-empty user_id value, then the
         // missing-name string resource.
         String noteName = "";
        int noteNameIdx = getNoteNameColIdx(cursor);
        if (noteNameIdx > -1) {
            noteName = cursor.getString(noteNameIdx);
        }

        String contactName = "";
        if (!TextUtils.isEmpty(noteName)) {
            contactName = noteName;
        } else {
            int contactNameIdx = getContactNameColIdx(cursor);
            String name = "";
            if (contactNameIdx > -1) {
                name = cursor.getString(contactNameIdx);
            }
            if (!TextUtils.isEmpty(name)) {
                contactName = name;
            } else {
                contactName = context.getResources().getString(ResourceUtil.getStringId(context, "contactlist_missing_name"));
            }
        }
        ECLog.i(TAG, "noteName = " + IoUtils.getConfusedText(noteName) + ", showName = " + IoUtils.getConfusedText(contactName));

        boolean bIsSetedName = false;
        // Nothing is highlighted without a non-empty query; the plain name is set at the end.
        if (getQueryString() != null && !getQueryString().equals("")) {
            String contactNameSearched = null;
            SearchContactBean SearchInfo = null;

            int numberIdx = getPhoneNumberColIdx(cursor);
            String number = "";
            if (numberIdx > -1) {
                number = cursor.getString(numberIdx);
            }

            if(number == null) {
            number = "";
            }
            // If the number already contains the query, the name is left unhighlighted, so the
            // match is shown on the number line only.
            boolean isCollapsedNameString = searchedInNumber(number, getQueryString());

            if (!isCollapsedNameString) {
                int dataContactColIdx = getDataContactColIdx(cursor);
                // The search result is found by the row's econtact_id value, and needs both the
                // column and the array to exist.
                if (dataContactColIdx > -1 && mSearchContactsArray != null) {
                    int contactId = cursor.getInt(dataContactColIdx);
                    SearchInfo = mSearchContactsArray.get(contactId);
                    if (SearchInfo != null) {
                        contactNameSearched = SearchInfo.getName();
                    }
                }

                if (SearchInfo != null && !TextUtils.isEmpty(contactNameSearched)) {
                    // The bean's name, not contactName, is shown here. A direct substring match,
                    // or missing match positions, falls back to prefix highlighting; otherwise the
                    // stored matchIndex and matchFrom drive the search highlighter.
                    if (contactNameSearched.toUpperCase().contains(getQueryString().toUpperCase())
                            || SearchInfo.matchIndex == null || SearchInfo.matchFrom == null) {
                        setPrefixHighlighter(context);
                        getPrefixHighlighter().setText(nameView, contactNameSearched, getQueryString().toCharArray());
                        bIsSetedName = true;
                    } else {
                        setContactsSearchHighlighter(context);
                        getContactsSearchHighlighter().setText(nameView, contactNameSearched,
                                getQueryString().toCharArray(), SearchInfo.matchIndex, SearchInfo.matchFrom);
                        bIsSetedName = true;
                    }
                } else if (!TextUtils.isEmpty(contactName)) {
                setPrefixHighlighter(context);
                getPrefixHighlighter().setText(nameView, contactName, getQueryString().toCharArray());
                bIsSetedName = true;
            }
        }
        }

        // Covers no query, a query matched in the number, and an empty name with no search result.
        if (!bIsSetedName) {
            nameView.setText(contactName);
        }
    }
}
