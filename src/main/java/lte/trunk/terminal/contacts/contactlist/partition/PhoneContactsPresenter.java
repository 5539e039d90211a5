/*
 * Reads phone contacts from the platform contacts provider and renders their names in the list.
 * The getters give the data URI and the column indexes that shared code such as CallInteraction
 * uses to read a cursor, and return -1 for columns this source lacks. bindContactName picks the
 * display name and highlights the current search query inside it, unless the query matched the
 * phone number.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class PhoneContactsPresenter extends ContactsPresenter {

    private static final String TAG = "PhoneContactsPresenter";
    /**
     * Platform Data table URI, returned by getPhoneNumberUri for phone number queries.
     */
    public static final String DATA_URI_STRING
        = ContactsContract.Data.CONTENT_URI.toString();
    private String mHeaderPrefix = "";
    /**
     * The header prefix is read once from resources; getListHeader appends the count to it.
     */
    public PhoneContactsPresenter(Context context) {
        mHeaderPrefix = context.getResources().getString(
            ResourceUtil.getStringId(context, "contactlist_delete_phone_contact_header"));
    }
    
    public String getPhoneNumberUri() {
        return DATA_URI_STRING;
    }
    public int getContactId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
    }
    public int getRawContactId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
    }
    public int getDataId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(ContactsContract.Data._ID));
    }
    public int getDataContactColIdx(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
    }
    
    public String getDataContactCol() {
        return ContactsContract.Data.CONTACT_ID;
    }
    
    public int getContactNameColIdx(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    }
    /**
     * This source has no note name, so -1 marks the column as absent.
     */
    public int getNoteNameColIdx(Cursor cursor) {
        return -1;
    }
    /**
     * The "company" column is looked up only on KITKAT and later; older versions get -1.
     */
    public int getOrganizationColIdx(Cursor cursor) {
    	int orgNameIndex = -1;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    	    orgNameIndex = cursor.getColumnIndex("company");
    	}
        return orgNameIndex;
    }
    public int getPhoneNumberTypeColIdx(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Data.DATA2);
    }
    public int getPhoneNumberColIdx(Cursor cursor) {
        return cursor.getColumnIndex(ContactsContract.Data.DATA1);
    }
    
    /**
     * Example: prefix "Phone contacts" and 12 gives "Phone contacts (12)".
     */
    public String getListHeader(int TotalContactsNum) {
        return mHeaderPrefix + " (" + TotalContactsNum + ")";
    }
    
    @Override
    public void bindContactName(TextView name, Cursor singleContactCursor, Context context) {
        bindContactName(name, singleContactCursor, context, null);
    }
    
    /**
     * The name comes from the display name column, or from the missing-name resource when that is
     * null or empty. With a non-empty query and no match in the number, the search bean is taken
     * from the array by the row's contact id. Its name is highlighted when present, otherwise
     * showName is highlighted. In every other case the plain name is set.
     */
    public void bindContactName(TextView name, Cursor singleContactCursor, Context context, SparseArray<SearchContactBean> mSearchContactsArray) {
        String showName = null;

        int colIdx = getContactNameColIdx(singleContactCursor);
        if (colIdx > -1) {
            showName = singleContactCursor.getString(colIdx);
        }
        if (showName == null || showName.isEmpty()) {
            showName = context.getResources().getString(
                ResourceUtil.getStringId(context, "contactlist_missing_name"));
        }

        ECLog.i(TAG, "showName = " + IoUtils.getConfusedText(showName));
        boolean setdone = false;
        if (getQueryString() != null && !getQueryString().equals(""))
        {
            SearchContactBean searchBean = null;
            String searchSource = null;
            boolean searchInNumber = false;
            int colNumberidx = getPhoneNumberColIdx(singleContactCursor);
            String number = "";
            if (colNumberidx > -1) {
                number = singleContactCursor.getString(colNumberidx);
            }

            // A missing number column or a null value counts as an empty number.
            if (number == null) {
                number = "";
            }
            
            // When the number matches, setdone stays false and the name is shown without
            // highlighting.
            searchInNumber = searchedInNumber(number, getQueryString());

            if (!searchInNumber) // 号码匹配则不匹配姓名
            {
                colIdx = getDataContactColIdx(singleContactCursor);
                if (colIdx > -1 && mSearchContactsArray != null)
                {
                    int contactId = singleContactCursor.getInt(colIdx);
                    searchBean = mSearchContactsArray.get(contactId);
                    if (searchBean != null)
                    {
                        searchSource = searchBean.getName();
                    }
                }
                
                if (searchBean != null && !TextUtils.isEmpty(searchSource))
                {
                    // A case-insensitive substring match, or a bean without match arrays, uses the
                    // prefix highlighter; otherwise matchIndex and matchFrom drive the search
                    // highlighter.
                    if (searchSource.toUpperCase().contains(getQueryString().toUpperCase())
                        || searchBean.matchIndex == null || searchBean.matchFrom == null) {
                        setPrefixHighlighter(context);
                        getPrefixHighlighter().setText(name, searchSource,
                            getQueryString().toCharArray());
                    } else {
                        setContactsSearchHighlighter(context);
                        getContactsSearchHighlighter().setText(name, searchSource,
                            getQueryString().toCharArray(), searchBean.matchIndex,
                            searchBean.matchFrom);
                    }

                    setdone = true;
                }
                else
                {
                    if (!TextUtils.isEmpty(showName))
                    {
                        setPrefixHighlighter(context);
                        getPrefixHighlighter().setText(name, showName,
                            getQueryString().toCharArray());
                        setdone = true;
                    }
                }
            }
        }

        // Covers an empty query, a match in the number and the case where no name was set.
        if (!setdone) {
            name.setText(showName);
        }

    }
}
