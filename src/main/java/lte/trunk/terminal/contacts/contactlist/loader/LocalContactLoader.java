/*
 * Loads econtacts rows from the ECONTACTSALL authority, sorted by sort_key. Each constructor sets
 * its URI through setUriWithAddressBookIndexQueryParameter, which adds
 * address_book_index_extras=true first. The constructors pick the filter: none, a list of contact
 * _id values, or dataset1 = 'new' when the action is ACTION_INSERT_OR_EDIT. setFavourite can then
 * narrow any of these to starred contacts through appendSelection.
 */
package lte.trunk.terminal.contacts.contactlist.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class LocalContactLoader extends AbstractContactLoader {

    private static final String TAG = "LocalContactLoader";
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            EContactsContract.ECONTACTSALL_AUTHORITY_URI, "econtacts");

    public LocalContactLoader(Context context) {
        super(context);
        setUriWithAddressBookIndexQueryParameter(CONTENT_URI);
        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);
    }

    /**
     * ANDs starred=1 onto the current selection, turning _id IN (1,2) into (_id IN (1,2)) AND
     * (starred=1). It has effect only on loads run after the call.
     */
    public void setFavourite(){
        appendSelection(
                "starred=1"
        );
    }

    /**
     * The selection comes only from the id list, and no arguments are bound.
     */
    public LocalContactLoader(Context context, ArrayList<String> contactIdArray) {
        super(context);
        setUriWithAddressBookIndexQueryParameter(CONTENT_URI);
        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);
        setSelection(buildContactIdFilter(contactIdArray));
    }

    /**
     * Joins the ids the same way as the data loaders but on _id, so ["2","8"] gives _id IN (2,8)
     * and an empty list gives _id IN (-1). The list must be non-null. The logged text goes through
     * IoUtils.getConfusedText.
     */
    private String buildContactIdFilter(ArrayList<String> contactIdArray) {
        String strs = "(";
        if (contactIdArray.size() == 0) {
            // An id that matches no contact
            strs = "(-1)";
        } else {
            for(int i=0; i < contactIdArray.size(); i++){
                if(i < contactIdArray.size()-1){

                    strs += (String)contactIdArray.get(i) + ",";
                }else{
                    strs += (String)contactIdArray.get(i) + ")";
                }

            }
        }
        String selection = "_id";
        selection += (" IN " + strs);
        ECLog.i(TAG, "selection is: " + IoUtils.getConfusedText(selection));
        return selection;
    }

    /**
     * A null, empty or any other action leaves the query unfiltered.
     */
    public LocalContactLoader(Context context, String action) {
        super(context);
        setUriWithAddressBookIndexQueryParameter(CONTENT_URI);
        if(!TextUtils.isEmpty(action)){
        	if(Intent.ACTION_INSERT_OR_EDIT.equals(action)){
        		setSelection("dataset1 = ?");
                setSelectionArgs(new String[]{"new"});
        	} 
        }
        // Sort AZ order
        final String sortOrder = "sort_key";
        setSortOrder(sortOrder);
    }

    /**
     * Appends the parameter to the given URI and installs the result with setUri.
     */
    @Override
    protected void setUriWithAddressBookIndexQueryParameter(Uri uri) {
    	uri = uri.buildUpon()
                .appendQueryParameter("address_book_index_extras", "true")
                .build();
        setUri(uri);
    }
}
