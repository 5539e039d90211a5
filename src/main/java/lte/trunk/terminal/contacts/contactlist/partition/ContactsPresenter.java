/*
 * Binds contact rows from a cursor into text views, while subclasses supply the column indexes,
 * the data URI and the list header for their source. A column index of -1 means the column is
 * absent, and the bind methods then hide or blank that field. When a query string is set, numbers
 * containing it are drawn through a prefix highlighter. Both highlighters are created lazily on
 * first use, and the query string is shared by every bind call on the instance.
 */
package lte.trunk.terminal.contacts.contactlist.partition;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.contactlist.SearchContactBean;
import lte.trunk.terminal.contacts.contactlist.publicinterface.ContactsInterface;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.ContactsSearchHighlighter;
import lte.trunk.terminal.contacts.utils.PrefixHighlighter;

public abstract class ContactsPresenter {
    private PrefixHighlighter mPrefixHighlighter;
    private ContactsSearchHighlighter mContactsSearchHighlighter;
    private String mQueryString;

    public abstract int getContactId(Cursor cursor);
    public abstract int getRawContactId(Cursor cursor);

    public abstract int getDataId(Cursor cursor);
    public abstract int getDataContactColIdx(Cursor cursor);
    public abstract String getDataContactCol();

    public abstract int getNoteNameColIdx(Cursor cursor);
    public abstract int getContactNameColIdx(Cursor cursor);
    public abstract int getOrganizationColIdx(Cursor cursor);

    public abstract int getPhoneNumberTypeColIdx(Cursor cursor);
    public abstract int getPhoneNumberColIdx(Cursor cursor);

    public abstract String getListHeader(int contactCount);

    public abstract String getPhoneNumberUri();

    public void bindOrganization(TextView orgnizationView, Cursor cursor) {
        int orgnizationIdx = getOrganizationColIdx(cursor);
        String orgName = null;
        // A missing column or an empty or null value hides the view, so rows without a company
        // take no space.
        if (orgnizationIdx > -1) {
            orgName = cursor.getString(orgnizationIdx);
        }

        if (orgName != null && !orgName.isEmpty()) {
            orgnizationView.setVisibility(View.VISIBLE);
            orgnizationView.setText(orgName);
        } else {
            orgnizationView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an optional type label plus the number. For example, with label "Mobile" and number
     * "123" and no query, the view shows "Mobile  123". With a query the label is passed only to
     * the highlighter, and a number that does not contain the query is shown bare.
     */
    public void bindPhoneNumber(TextView phoneNumberView, Cursor cursor, Context context) {
        String phoneNumber = "";
        // The phone type label is shown only on touch-screen builds and only when the subclass
        // exposes a type column.
        if (BuildUtil.isTouchScreen()) {
            int phoneTypeIdx = getPhoneNumberTypeColIdx(cursor);
            if (phoneTypeIdx > -1) {
                int type = cursor.getInt(phoneTypeIdx);

                phoneNumber += ContactsInterface.getPhoneType(context, type);
                phoneNumber += "  ";
            }
        }

        String number = "";
        int phoneIdx = getPhoneNumberColIdx(cursor);
        if (phoneIdx > -1) {
            number = cursor.getString(phoneIdx);
        }

        // A null number becomes empty so the contains check and the text setters get a string.
        if (number == null) {
            number = "";
        }

        if (!TextUtils.isEmpty(mQueryString)) {
            if (searchedInNumber(number, mQueryString)) {
                setPrefixHighlighter(context);
                getPrefixHighlighter().setText(phoneNumberView, number, mQueryString.toCharArray(), phoneNumber);
            } else {
                phoneNumberView.setText(number);
            }
        } else {
            // Reached only without a query, so the label prefix is always kept here.
            phoneNumber += number;
            phoneNumberView.setText(phoneNumber);
        }

        phoneNumberView.setVisibility(View.VISIBLE);
    }

    /**
     * Case-insensitive substring test, false if either side is null. An empty query matches any
     * non-null number.
     */
    public boolean searchedInNumber(String number, String queryString) {
        return  number != null && queryString != null
                && number.toUpperCase().contains(queryString.toUpperCase());
    }

    public abstract void  bindContactName(TextView textView, Cursor cursor, Context context,
            SparseArray<SearchContactBean> mSearchContactsArray);

    public abstract void  bindContactName(TextView textView, Cursor cursor, Context context);

    public void setQueryString(String queryString) {
        mQueryString = queryString;
    }

    public String getQueryString() {
        return mQueryString;
    }

    /**
     * Creates the highlighter once, in the theme colour looked up by resource name; later calls
     * keep the first instance and ignore the context. getPrefixHighlighter returns null until this
     * has run.
     */
    public void setPrefixHighlighter(Context context) {
        if (null == mPrefixHighlighter) {
            mPrefixHighlighter = new PrefixHighlighter(context.getResources().getColor(
                    ResourceUtil.getColorId(context, "people_app_theme_color")));
        }
    }

    public PrefixHighlighter getPrefixHighlighter() {
        return mPrefixHighlighter;
    }

    /**
     * Same lazy, create-once rule as setPrefixHighlighter, for the highlighter that uses match
     * positions.
     */
    public void setContactsSearchHighlighter(Context context) {
        if (null == mContactsSearchHighlighter) {
            mContactsSearchHighlighter = new ContactsSearchHighlighter(context, context.getResources()
                    .getColor(ResourceUtil.getColorId(context, "people_app_theme_color")));
        }
    }

    public ContactsSearchHighlighter getContactsSearchHighlighter() {
        return mContactsSearchHighlighter;
    }
}
