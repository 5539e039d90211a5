/*
 * Builds Intents that open the contact editor to create or edit a contact, or a contact picker to
 * add a number to an existing contact. Each puts the number in the "phone" extra. The editor
 * intents also set contact_type: CONTACT_TYPE_PHONE for the terminal variants and
 * CONTACT_TYPE_USER for the user variants. The target package comes from IDevice.getTAppProperty
 * under "eContactsPackageId", with "lte.trunk.terminal.contacts" as the fallback. When
 * TDUtils.isTDTerminalAndSupportNativeContacts returns true, the terminal variants go to
 * "com.android.contacts" instead.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.td.TDUtils;

/**
 * PublicInterface Define the available interfaces for other application.
 */
public class PublicInterface {

    //  Create a new contact intent extra key for contact type.
    public static final String EXTRA_KEY_CONTACT_TYPE = "contact_type";

    //  Values for the contact type extra.
    public static final int CONTACT_TYPE_PHONE = 0;
    /**
     * Sent by getEditUserIntent and getNewUserIntent, while the terminal variants send
     * CONTACT_TYPE_PHONE.
     */
    public static final int CONTACT_TYPE_USER = 1;

    public static Intent getEditUserIntent(Context mContext, Uri contactUri, String phoneNumber) {
        // contactUri becomes the intent data, and the component is always ContactEditorActivity in
        // the configured package, whatever the terminal type.
        Intent intentEditUserContacts = new Intent(Intent.ACTION_EDIT, contactUri);
        intentEditUserContacts.putExtra("phone", phoneNumber);
        intentEditUserContacts.putExtra(EXTRA_KEY_CONTACT_TYPE, CONTACT_TYPE_USER);
        String packageName = IDevice.getTAppProperty(mContext,
                "eContactsPackageId", "lte.trunk.terminal.contacts");
        intentEditUserContacts.setClassName(packageName,
                "lte.trunk.terminal.contacts.edit.ContactEditorActivity");

        return intentEditUserContacts;
    }

    public static Intent getEditTerminalIntent(Context mContext, Uri contactUri, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_EDIT, contactUri);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra(EXTRA_KEY_CONTACT_TYPE, CONTACT_TYPE_PHONE);
        // setPackage only limits resolution to that package and leaves the system to pick the
        // activity for ACTION_EDIT, whereas the other branch names an explicit component.
        if (TDUtils.isTDTerminalAndSupportNativeContacts()) {
           String packageName = "com.android.contacts";
           intent.setPackage(packageName);
        } else {
           String packageName = IDevice.getTAppProperty(mContext,
                "eContactsPackageId", "lte.trunk.terminal.contacts");
           intent.setClassName(packageName,
              "lte.trunk.terminal.contacts.edit.ContactEditorActivity");
        }

        return intent;
    }


    public static Intent getNewTerminalIntent(Context mContext, String phoneNumber) {
        // Uses the contacts table URI as data with ACTION_INSERT, and chooses the package the same
        // way as getEditTerminalIntent.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra(EXTRA_KEY_CONTACT_TYPE, CONTACT_TYPE_PHONE);
        if (TDUtils.isTDTerminalAndSupportNativeContacts()) {
           String packageName = "com.android.contacts";
           intent.setPackage(packageName);
        } else {
           String packageName = IDevice.getTAppProperty(mContext,
                "eContactsPackageId", "lte.trunk.terminal.contacts");
           intent.setClassName(packageName,
               "lte.trunk.terminal.contacts.edit.ContactEditorActivity");
        }
        return intent;
    }

    public static Intent getNewUserIntent(Context mContext, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra(EXTRA_KEY_CONTACT_TYPE, CONTACT_TYPE_USER);
        String packageName = IDevice.getTAppProperty(mContext,
                "eContactsPackageId", "lte.trunk.terminal.contacts");
        intent.setClassName(packageName,
                "lte.trunk.terminal.contacts.edit.ContactEditorActivity");

        return intent;
    }

    /**
     * Get Intent for Add number to the exist contact.
     *
     * @return intent
     */
    public static Intent getAddToExitContactIntent(String number) {
        // No Context is passed in, so the property lookup uses RuntimeEnv.appContext. A MIME type
        // is set instead of data, and the pick activity is named explicitly.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.putExtra("phone", number);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String packageName = IDevice.getTAppProperty(RuntimeEnv.appContext,
                "eContactsPackageId", "lte.trunk.terminal.contacts");
        intent.setClassName(packageName, "lte.trunk.terminal.contacts."
                + "contactlist.ContactListPickActivity");
        return intent;
    }

}
