/*
 * Starts screens of this app and of other packages through explicit intents, with no state of its
 * own. The delete screen is shared: one extra picks phone or local contacts, and an optional extra
 * names a contact to preselect.
 */
package lte.trunk.terminal.contacts.contactlist.publicinterface;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;

public class AppInterface {

    private static final String TAG = "AppInterface";
	
	/**
	 * Extra keys and type values written into the delete screen's intent; the type picks phone (0)
	 * or local (1) contacts.
	 */
	public final static String INTENT_DELETE_CONTACT_TYPE = "intent.deletecontact.type";
	public final static String INTENT_DELETE_CONTACT_PRESELECT_ID = "intent.selected.id";
	public final static int INTENT_DELETE_PHONE_CONTACT = 0;
	public final static int INTENT_DELETE_LOCAL_CONTACT = 1;
	
	public static void startLogInActivity(Context context) {
		
		Intent intent = new Intent();
		// Explicit component in another package; if it is not installed, the failure is only
		// logged.
		intent.setClassName("lte.trunk.tmscore", "lte.trunk.tms.ui.auth.account.UserEntryActivity");

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ECLog.e(TAG, "UserEntryActivity Not Found!");
		}
	}
	
	public static void startPhoneContactList(Context context) {
	    Intent intent = new Intent();
        String className = "lte.trunk.terminal.contacts.contactlist.PhoneContactListActivity";

        intent.setClassName(context, className);
        // On vehicle terminals the action is also set to the class name. No catch here, so a
        // missing activity throws to the caller.
        if (BuildUtil.isVehicleTerminal())
        {
            intent.setAction(className);
        }
        context.startActivity(intent);
	}
	
    public static void startDeleteLocalContactActivity(Context context) {
        startDeleteLocalContactActivity(context, -1);
    }
    
    /**
     * A preSelectedId of -1 means no preselection, and the id extra is then left out.
     */
    public static void startDeleteLocalContactActivity(Context context, int preSelectedId) {
        Intent intent = new Intent();
        String className = "lte.trunk.terminal.contacts.contactlist.DeleteContactActivity";

        intent.setClassName(context, className);
        intent.putExtra(INTENT_DELETE_CONTACT_TYPE, INTENT_DELETE_LOCAL_CONTACT);
        if (preSelectedId != -1) {
            intent.putExtra(INTENT_DELETE_CONTACT_PRESELECT_ID, preSelectedId);
        }
        context.startActivity(intent);
    }
    
    public static void startDeletePhoneContactActivity(Context context) {
        startDeletePhoneContactActivity(context, -1);
    }
    
    /**
     * Same as the local variant but with the phone contact type; -1 again omits the preselection
     * extra.
     */
    public static void startDeletePhoneContactActivity(Context context, int preSelectedId) {
        Intent intent = new Intent();
        String className = "lte.trunk.terminal.contacts.contactlist.DeleteContactActivity";

        intent.setClassName(context, className);
        intent.putExtra(INTENT_DELETE_CONTACT_TYPE, INTENT_DELETE_PHONE_CONTACT);
        if (preSelectedId != -1) {
            intent.putExtra(INTENT_DELETE_CONTACT_PRESELECT_ID, preSelectedId);
        }
        context.startActivity(intent);
    }
    
    public static void startEditScanListActivity(Context context) {
        Intent intent = new Intent();

        String className = 
            "lte.trunk.terminal.contacts.egroup.scanlist.EditScanListActivity";

        intent.setClassName(context, className);

        context.startActivity(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ECLog.i(TAG, "started activity " + className + ".class");
    }

    public static void startEditEclusterScanListActivity(Context context) {
        Intent intent = new Intent();

        String className = 
            "lte.trunk.terminal.contacts.egroup.scanlist.EditEclusterScanListActivity";

        intent.setClassName(context, className);

        context.startActivity(intent);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ECLog.i(TAG, "started activity " + className + ".class");
    }

    /**
     * Returns null and logs when the class cannot be loaded.
     */
    private static Class<?> reflectClass(String className) {
        Class<?> activity;
        try {
            activity = Class.forName(className);
        } catch (ClassNotFoundException e) {
            ECLog.i(TAG, "reflectClass [" + className + "] not found exception!");

            return null;
        }
        return activity;
    }
    
    /**
     * Views the platform contacts list through TDUtils; a missing activity is logged rather than
     * thrown.
     */
    public static void startRawPhoneContactList(Context context) {
        try
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            TDUtils.startActivityForMatchedSystemApplication(context, intent);
        }
        catch (ActivityNotFoundException e) {
            ECLog.e(TAG, "startRawPhoneContactList, HwContacts PeopleActivity Not Found!");
        }
    }
}
