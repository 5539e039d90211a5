/*
 * Reads a contact's phone numbers through a ContactsPresenter and places calls by radio mode.
 * getPhoneTypeList queries the presenter's data URI for phone rows and maps each phone type to its
 * number. call chooses which action PhoneNumberInteraction performs from the radio mode and the
 * phone type.
 */
package lte.trunk.terminal.contacts.contactlist.publicinterface;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.LinkedHashMap;

import lte.trunk.terminal.contacts.contactlist.partition.ContactsPresenter;
import lte.trunk.terminal.contacts.interactions.PhoneNumberInteraction;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.radiomode.RadioModeManager;

public class CallInteraction {
	
	private static final String TAG = "CallInteraction";

    /**
     * Selects phone MIME rows whose presenter contact column equals the given id. Types map to
     * numbers in row order; a repeated type keeps its first position but takes the later number.
     * Errors are logged and the partial map is returned; the cursor is closed in finally.
     */
    public static LinkedHashMap<Integer, String> getPhoneTypeList(Context context,
        ContactsPresenter presenter, int rawContactId) {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

        Uri uri = Uri.parse(presenter.getPhoneNumberUri());
        String where = Phone.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";
            
        where += " AND " + presenter.getDataContactCol() + "=" + rawContactId;

        Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
        try
        {
            if (cursor != null)
            {
                // Moves before the first row so the loop's first moveToNext lands on row 0.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext())
                {
                    int phoneType = cursor.getInt(presenter.getPhoneNumberTypeColIdx(cursor));
                    String phoneNumber = cursor.getString(presenter
                        .getPhoneNumberColIdx(cursor));
                    map.put(phoneType, phoneNumber);
                    
                }
            }
        }
        catch (Exception e) {
            ECLog.e(TAG, "getPhoneTypeList catch exception: " + e.toString());
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return map;
    }

    public static void call(Context context, int phoneType, String phoneNumbe) {
        ECLog.i(TAG, "call type = " + phoneType + ", "
            + IoUtils.getConfusedText(phoneNumbe));
        // Mode 8 uses action 1 for any type but 101, which uses action 4. Modes 1 and 2 always use
        // action 4. Any other mode places no call.
        int radioMode =  RadioModeManager.getInstance().getRadioMode();
        ECLog.i(TAG, "radioMode----------------" + radioMode);
        if (radioMode == 8) {
            // 101 为TMO号码类型
            if (phoneType != 101) {
                PhoneNumberInteraction.performAction(context, phoneNumbe, 1, null, 0);
            } else {
                PhoneNumberInteraction.performAction(context, phoneNumbe, 4, null, 0);
            }
        }
        else if ((radioMode == 1) || (radioMode == 2)) {
            PhoneNumberInteraction.performAction(context, phoneNumbe, 4, null, 0);
        }

    }

}
