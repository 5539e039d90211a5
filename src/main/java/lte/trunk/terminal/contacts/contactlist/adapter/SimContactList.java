/*
 * Holds the ids of raw contacts whose account type contains "sim". setCursor fills it from a
 * raw-contacts cursor, and callers query it with contains.
 */
package lte.trunk.terminal.contacts.contactlist.adapter;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.HashSet;

public class SimContactList extends HashSet<Integer> {
    
    private static final String SIM_SUFFIX = "sim";
    private static final long serialVersionUID = 3649561681661899599L;
    
    public void setCursor(Cursor simcursor) {
        // Clears first, so a null or closed cursor leaves the set empty.
        clear();
        if ((simcursor == null) || (simcursor.isClosed())) {
            return;
        }
        simcursor.moveToFirst();
        // Stepping back before the first row lets the loop's moveToNext visit every row, the first
        // included.
        simcursor.moveToPrevious();
        while (simcursor.moveToNext()) {
            //如果rawcontact是sim卡上的联系人将其id保存到set中，方便之后查找是否是sim卡的联系人
            if (isSimRawContact(simcursor)) {
                add(simcursor.getInt(simcursor.getColumnIndex(BaseColumns._ID)));
            }
        }
    }

    private boolean isSimRawContact(Cursor simcursor) {
        String type = simcursor.getString(simcursor
                .getColumnIndex(RawContacts.ACCOUNT_TYPE));
        // A null or empty account type counts as not SIM.
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.contains(SIM_SUFFIX);
    }
    
}
