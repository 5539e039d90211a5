/*
 * Deletes contacts from the platform provider and from the app's econtacts provider, and turns
 * phone type codes into labels. Raw contact deletes pass CALLER_IS_SYNCADAPTER=true, which makes
 * the provider remove rows outright rather than mark them deleted. Each delete returns the row
 * count from the content resolver.
 */
package lte.trunk.terminal.contacts.contactlist.publicinterface;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class ContactsInterface {

	public final static String KEY_LAUNCH_MULTISELECT="com.huawei.community.action.MULTIPLE_PICK";
    public final static String KEY_GET_MAX_SELECT_COUNT_FOR_MMS="com.huawei.community.action.MAX_SELECT_COUNT";
    
	public static final int MAX_SELECT_COUNT_FOR_MMS = 100;
	
	/**
	 * Address type values stored under ADDRESS_TYPE_KEY; -1 means no type.
	 */
	public static final int ADDRESS_TYPE_NO_TYPE = -1;
    public static final int ADDRESS_TYPE_PUBLIC = 0;
    public static final int ADDRESS_TYPE_TMO = 1;
    public static final String ADDRESS_TYPE_KEY = "extra_address_type";
    
    /**
     * Matches on CONTACT_ID, so all raw contacts of each listed contact are deleted.
     */
    public static int deleteRawContacts(Context context, int[] rawContactId)
    {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                String.valueOf(true)).build();

        String selection = buildSelection(ContactsContract.RawContacts.CONTACT_ID, rawContactId);

        return context.getContentResolver().delete(uri, selection, null);
    }
    
    /**
     * Deletes a single raw contact by _ID with a bound argument.
     */
    public static int deleteRawContacts(Context context, int rawContactId)
    {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                String.valueOf(true)).build();

        String selection = ContactsContract.RawContacts._ID + "= ?";

        return context.getContentResolver().delete(uri, selection, new String[]
            { rawContactId + "" });
    }
    
    public static int deleteRawContact(Context context, int rawContactId)
    {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER,
                String.valueOf(true)).build();

        // The id is in the URI path, so no selection is needed.
        uri = ContentUris.withAppendedId(uri, rawContactId);

        return context.getContentResolver().delete(uri, null, null);
    }

    public static int deleteEContacts(Context context, int[] iDs) {
        Uri uri = Uri.parse(
            EContactsContract.ECONTACTSALL_AUTHORITY_URI.toString()
                + "/econtacts");

        // Removes econtacts rows whose _id is in the array.
        String selection = buildSelection("_id", iDs);

        return context.getContentResolver()
            .delete(uri, selection, null);
    }

    public static int deleteEContact(Context context, int id) {
        Uri uri = Uri.parse(
            EContactsContract.ECONTACTSALL_AUTHORITY_URI.toString()
                + "/econtacts");

        String selection = "_id= ?";

        return context.getContentResolver().delete(uri, selection,
            new String[] { id + "" });
    }

    public static int deleteEContactData(Context context, int id) {
        Uri uri = Uri.parse(
            EContactsContract.ECONTACTSALL_AUTHORITY_URI.toString()
                + "/econtactsdata");

        // Deletes every data row that belongs to the given econtact.
        String selection = "econtact_id= ?";

        return context.getContentResolver().delete(uri, selection,
            new String[] { id + "" });
    }

    /**
     * Example: "_id" and {3,7,9} give "_id IN (3,7,9)". The array needs at least one element,
     * since an empty one reads index -1 and throws.
     */
    private static String buildSelection(String tagName, int[] rawContactId)
    {
        String selection = tagName + " IN (";

        for (int i = 0; i < rawContactId.length - 1; i++)
        {
            selection += rawContactId[i] + ",";
        }

        selection += rawContactId[rawContactId.length - 1] + ")";

        return selection;
    }

    /**
     * Type 101 picks the long label on touch screens and the short one otherwise, 99 gives the
     * landline label, and other types use the platform label resource.
     */
    public static String getPhoneType(Context context, int type) {
        // 101 为TMO号码，99 为固话号码
        if (type == 101) {
            if (BuildUtil.isTouchScreen()) {
                return context.getResources().getString(
                    ResourceUtil.getStringId(context, "contactlist_pick_contact_TMO_number"));
            } else {
                return context.getResources().getString(
                    ResourceUtil.getStringId(context, "contactlist_pick_contact_TMO_number_short"));
            }
            
        } else if (type == 99) {
            return context.getResources().getString(
                ResourceUtil.getStringId(context, "contactlist_pick_contact_land_number"));
        }
        
        return context.getResources().getString(
            ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));
    }
}
