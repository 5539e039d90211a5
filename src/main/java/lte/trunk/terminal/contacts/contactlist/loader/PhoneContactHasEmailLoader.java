/*
 * Narrows the phone contact query to contacts whose has_email column is 1: the constructor lets
 * the parent build its selection first, then joins this condition with AND, so any account filter
 * already set still applies.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;

public class PhoneContactHasEmailLoader extends PhoneContactLoader
{
    private static final String TAG = "PhoneContactHasEmailLoader";

    public PhoneContactHasEmailLoader(Context context) {
        super(context);
        appendSelection();
    }

    private void appendSelection() {
        String selection = getSelection();
        final String EMAIL_SELECTION = "has_email=1";
        if (selection == null) {
            selection = EMAIL_SELECTION;
        }
        else {
            selection = selection + " and " + EMAIL_SELECTION;
        }
        setSelection(selection);
        ECLog.i(TAG, "appendSelection " + EMAIL_SELECTION);
    }
}
