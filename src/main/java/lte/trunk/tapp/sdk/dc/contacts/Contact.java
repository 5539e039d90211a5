/*
 * Wraps read-only queries against several contact content providers and turns their rows into
 * ContactItem, NameTypeItem and CallLogItem objects, or into single names, types and flags. Most
 * public methods first run a permission check through smPermissionProcess, then point the shared
 * myUri field at the provider table they need, query it through the shared resolver, and close
 * every cursor in a finally block. Multi-row contact data is folded into one ContactItem per
 * contact by reading a mimetype code and a data column on each row. Several list methods make a
 * second pass over native and enterprise contact tables to attach display names by contact id.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class Contact
{
    public static final String TAG = "Contact";

    /**
     * Row-level data table of the econtacts provider, where each row holds one field of one
     * contact, keyed by econtact_id and mimetype_id; queryAllNum reads it directly.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            Uri.parse("content://com.altania.econtacts"),
            "econtactsdata");

    public static final String ECONTACTSALL_AUTHORITY = "com.altania.econtacts";

    public static final String VIDEO_CALL = "104";
    public static final String VIDEO_MONITOR = "107";
    public static final String VIDEO_UPLOAD = "110";

    /**
     * Authority used to build the econtacts and econtactsdata URIs; changing it redirects
     * queryAllContacts, querySingleContact, isStarred and the constructor's default URI.
     */
    public String Authorities = ECONTACTSALL_AUTHORITY;
    /**
     * Set once in the constructor and used by every query method.
     */
    public ContentResolver resolver = null;
    /**
     * Working URI shared by all query methods; each method overwrites it before querying, so its
     * value reflects whichever method ran last.
     */
    public Uri myUri = null;
    /**
     * Holds the list built by the latest queryAllContacts call; it is replaced, not appended to,
     * on each call.
     */
    List<ContactItem> mlist = null;

    /**
     * RuntimeEnv.appContext must already be set before construction, since the resolver is taken
     * from it here.
     */
    public Contact(){
        resolver = RuntimeEnv.appContext.getContentResolver();
        myUri = Uri.withAppendedPath(
                Uri.parse("content://"+Authorities),
                "econtacts");
    }

    /**
     * Logs the calling method's name and hands the permission and name to
     * RuntimeEnv.checkPermission; the outcome of a failed check is decided there.
     */
    public void smPermissionProcess(String funcname,String PERMISSION)
    {
        MyLog.i("DC", "smPermissionProcess enterfuncname = " + funcname);
        RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext, PERMISSION, funcname);
    }

    /**
     * Builds one ContactItem per contact from the row-per-field data table and returns the list,
     * or null when the cursor is null or has no rows.
     */
    public List<ContactItem> queryAllContacts(){
        smPermissionProcess("queryAllContacts", "lte.trunk.permission.DATACENTER_MANAGER");
        myUri = Uri.withAppendedPath(
                Uri.parse("content://"+Authorities),
                "econtactsdata");

        // Sorting by bucket and sort key orders contacts for display; the grouping below only
        // compares each row with the previous one, so it needs all rows of one contact to be
        // adjacent.
        String sorder = "phonebook_bucket,sort_key";
        Cursor c = resolver.query(myUri, null, null, null, sorder);

        // Tracks the id of the contact being filled; -1 is replaced on the first row.
        int beforecontact_id = -1;
        int econtact_id = -1;
        int mimetype_id = 0;
        ContactItem mContactItem = null;
        if(c != null){
            // A new list is allocated on every call, so earlier results held by callers are not
            // changed.
            mlist = new ArrayList<ContactItem>();
            try {
                while(c.moveToNext()){
                    econtact_id = c.getInt(c.getColumnIndex("econtact_id"));
                    // The first row starts the first item without adding anything, because there
                    // is no previous contact to close.
                    if(c.isFirst()){
                        beforecontact_id = econtact_id;
                        mContactItem = new ContactItem();
                    }
                    
                    // rows are grouped by contact; a new id starts a new item
                    if(beforecontact_id != econtact_id && !c.isFirst()){
                        beforecontact_id = econtact_id;
                        mlist.add(mContactItem);
                        mContactItem = new ContactItem();
                    }
                    
                    // After the first row the item is always non-null, so the continue branch is
                    // not reached.
                    if(mContactItem != null){
                        mContactItem.setID(econtact_id);
                        mContactItem.setPhonebook_label(c.getString(c.getColumnIndex("phonebook_label")));
                    }else{
                        continue;
                    }
                    
                    // The mimetype code decides which ContactItem field the row's dataset1 value
                    // fills; when several rows share a code, the later row overwrites the earlier
                    // value.
                    mimetype_id = c.getInt(c.getColumnIndex("mimetype_id"));
                    if(mimetype_id == 1){
                        mContactItem.setUserid(c.getString(c.getColumnIndex("dataset1")));
                        mContactItem.setDisplay_name( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==2){
                        mContactItem.setUsertype(c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==3){
                        mContactItem.setName(c.getString(c.getColumnIndex("dataset1")));
                    }
                    // Phone rows are split further by the type code in dataset2: "2", "101" and
                    // "99" each map to a different phone field, and any other code is ignored.
                    if(mimetype_id ==4){
                        //NM in phone_type 
                        if("2".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))){
                            mContactItem.setPhoneforPUB(c.getString(c.getColumnIndex("dataset1")));
                        }
                        //TD in phone_type
                        if("101".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))){
                            mContactItem.setPhoneforTD(c.getString(c.getColumnIndex("dataset1")));
                        }
                        //PS in phone_type
                        if("99".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))){
                            mContactItem.setTelephone(c.getString(c.getColumnIndex("dataset1")));
                        }
                    }
                    if(mimetype_id ==5){
                        mContactItem.setEmail( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==6){
                        mContactItem.setDepartment( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==7){
                        mContactItem.setPostal_address_v2( c.getString(c.getColumnIndex("dataset1")));
                    }

                    // The last item is never closed by an id change, so it is added here and the
                    // method returns from inside the loop; the finally block still closes the
                    // cursor.
                    if(c.isLast()){
                        mlist.add(mContactItem);
                        return mlist;
                    }
                }
            } finally {
                  c.close();
            }
        }

        // Reached only when the cursor is null or empty, because a non-empty cursor always returns
        // on its last row.
        return null;
    }

    public String[] queryPhoneNumList(String mName,String mType){
        return null;
    }

    /**
     * for TMO and PUB
     */
    public String queryContactNameFormPhoneNUM(String phone_num,boolean isTmo){
        smPermissionProcess("queryContactNameFormPhoneNUM", "lte.trunk.permission.DATACENTER_MANAGER");
        if (TextUtils.isEmpty(phone_num)) {
            return null;
        }
        String name = null;
        if(isTmo){
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuptmo");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                        name = c.getString(c.getColumnIndex("name"));
                }
            } catch(Exception e) {
                MyLog.e("DC", "contacts not ready:" + e.getClass().getSimpleName());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else{
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuppub");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                        name = c.getString(c.getColumnIndex("name"));
                }
            } catch(Exception e) {
                MyLog.e("DC", "contacts not ready:" + e.getClass().getSimpleName());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return name;
    }

    /**
     * for TMO and PUB
     */
    public NameTypeItem queryContactNameAndTypeFormPhoneNUM(String phone_num,boolean isTmo){
        // The permission check is logged under the name of the String-returning lookup.
        smPermissionProcess("queryContactNameFormPhoneNUM", "lte.trunk.permission.DATACENTER_MANAGER");
        if (TextUtils.isEmpty(phone_num)) {
            return null;
        }
        NameTypeItem nameTypeItem = new NameTypeItem();
        if(isTmo){
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuptmo");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                    nameTypeItem.setName(c.getString(c.getColumnIndex("name")));
                    nameTypeItem.setType(c.getString(c.getColumnIndex("name_type")));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        } else{
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuppub");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                    nameTypeItem.setName(c.getString(c.getColumnIndex("name")));
                    nameTypeItem.setType(c.getString(c.getColumnIndex("name_type")));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return nameTypeItem;
    }

    /**
     * Just for sms
     */
    public String smsQueryContactNameFormPhoneNUM(String phone_num,boolean isTmo){
        //just querylookuptmoonly
        if(isTmo){
            return queryContactNameFormPhoneNUM(phone_num,"lookuptmoonly");
        }
        return queryContactNameFormPhoneNUM(phone_num,"lookuppub");
    }
    
    /**
     * just for sm to control sms
     * @param phone_num
     * @param queryType
     */
    public String queryContactNameFormPhoneNUM(String phone_num,String queryType){
        smPermissionProcess("queryContactNameFormPhoneNUM", "lte.trunk.permission.DATACENTER_MANAGER");
        if (TextUtils.isEmpty(phone_num)) {
            return null;
        }
        String name = null;
        if("lookuptmo".equals(queryType)){
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuptmo");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                        name = c.getString(c.getColumnIndex("name"));
                }
            
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }else if("lookuptmoonly".equals(queryType)){
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuptmoonly");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                        name = c.getString(c.getColumnIndex("name"));
                }
            
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }else if("lookuppub".equals(queryType)){
            myUri = Uri.withAppendedPath(
                    Uri.parse("content://com.altania.econtacts.lookup"),
                    "lookuppub");
            Cursor c = resolver.query(myUri,null, phone_num, null,null);
            try {
                if(c != null && c.moveToNext()){
                        name = c.getString(c.getColumnIndex("name"));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return name;
    }
    
    /**
     * for TMO
     */
    public ContactItem querySingleContact(String phone_num,boolean isTmo){
        smPermissionProcess("querySingleContact", "lte.trunk.permission.DATACENTER_MANAGER");
        if (TextUtils.isEmpty(phone_num)) {
            return null;
        }
        // Stays 0 when no phone row matches, so the second query then asks for econtact_id = 0.
        int econtactid = 0;
        myUri = Uri.withAppendedPath(Uri.parse("content://"+Authorities),
                "econtactsdata");
        // Matches any phone type, since dataset2 is not constrained.
        String selection = "mimetype_id = 4 and dataset1 = ?";
        String[] selectionArgs = new String[]{phone_num};
        String sorder = null;
        Cursor c1 = resolver.query(myUri, null, selection, selectionArgs, sorder);
        try{
            if(c1!= null && c1.moveToNext()){
                econtactid = c1.getInt(c1.getColumnIndex("econtact_id"));
            }
        }finally {
            if (c1 != null) {
                c1.close();
            }
        }
        String[] s = new String[]{""+econtactid};
        String sorder1 = null;

        Cursor c = resolver.query(myUri, null, "econtact_id = ?", s, sorder1);
        if(c != null){
            try {
                // Only the first row of the contact is read, so the returned item carries the ID
                // plus the one field set by that row's mimetype.
                if(c.moveToFirst()){
                    ContactItem mContactItem = null;
                    mContactItem = new ContactItem();
                       int econtact_id = c.getInt(c.getColumnIndex("econtact_id"));
                       mContactItem.setID(econtact_id);
                       
                    int mimetype_id = c.getInt(c.getColumnIndex("mimetype_id"));
                    if(mimetype_id == 1){
                        mContactItem.setUserid(c.getString(c.getColumnIndex("dataset1")));
                        mContactItem.setDisplay_name( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==2){
                        mContactItem.setUsertype(c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==3){
                        mContactItem.setName(c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==4){
                        if ("2".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))) {
                            mContactItem.setPhoneforPUB(c.getString(c.getColumnIndex("dataset1")));
                        }
                        if ("101".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))) {
                            mContactItem.setPhoneforTD(c.getString(c.getColumnIndex("dataset1")));
                        }
                        //PS in phone_type
                        if("99".equalsIgnoreCase(c.getString(c.getColumnIndex("dataset2")))){
                            mContactItem.setTelephone(c.getString(c.getColumnIndex("dataset1")));
                        }
                    }
                    if(mimetype_id ==5){
                        mContactItem.setEmail( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==6){
                        mContactItem.setDepartment( c.getString(c.getColumnIndex("dataset1")));
                    }
                    if(mimetype_id ==7){
                        mContactItem.setPostal_address_v2( c.getString(c.getColumnIndex("dataset1")));
                    }
                    return mContactItem;
                }
            } finally {
                if (c != null) {
                     c.close();
                }
            }
        }
        return null;
    }
    
    /**
     * Returns the most contacted numbers for one aggregate type, ordered by contact count; the
     * list is empty, never null, when the cursor is null or has no rows.
     */
    public List<CallLogItem> queryCommonContact(String type,int sortvalue)
    {
        smPermissionProcess("queryCommonContact", "lte.trunk.permission.DATACENTER_MANAGER");
        List<CallLogItem> mNameList = new ArrayList<CallLogItem>();

        Cursor c = null;
        Uri mUri = Uri.parse("content://com.altania.unicalls/unicalls/frequentnumber");
        String[] projections = new String[] { "number", "name", "contact_times" };
        String selection = "aggregate_type = ?";
        String[] selectionArgs = new String[] { type };
        // LIMIT 20 is appended to the order clause to cap the result at the 20 highest counts.
        String sortOrder = "contact_times DESC LIMIT 20 ";
        c = resolver.query(mUri, projections, selection, selectionArgs, sortOrder);

        if (c != null) {
            try {
                // moveToFirst followed by moveToPrevious leaves the cursor before the first row,
                // so the while loop below starts at row 0.
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext()) {
                    CallLogItem item = new CallLogItem();
                    String tempNumber = c.getString(c.getColumnIndex("number"));
                    // Numbers and names are masked by LogUtils.toSafeText before logging.
                    MyLog.i(TAG, "Contact--------number = " + LogUtils.toSafeText(tempNumber));
                    // Empty or null numbers leave the item's number unset but the item is still
                    // added.
                    if (tempNumber != null && tempNumber.length() > 0) {
                        item.setNumber(tempNumber);
                    }
                    String tempname = c.getString(c.getColumnIndex("name"));
                    MyLog.i(TAG, "Contact--------name = " + LogUtils.toSafeText(tempname));
                    if (tempname != null) {
                        item.setName(tempname);
                    }
                    mNameList.add(item);
                }
            } finally {
                c.close();
            }
        }
        return mNameList;
    }

	/**
     * Uni_type =0 native
     * Uni_type =1 enterprise
     */
    public List<ContactItem> queryAllTDPhoneNum(){
		smPermissionProcess("queryAllTDPhoneNum", "lte.trunk.permission.DATACENTER_MANAGER");
        myUri = Uri.parse("content://com.altania.unicontacts.data/data");
		String[] projections = new String[] { "contact_id", "data1"};
		String selection = "mimetype = ? AND data2 = ?";
		String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2",// selectionArgs[0]
				"101" }; // selectionArgs[1]

		int contactid = -1;
		Cursor c = resolver.query(myUri, projections, selection, selectionArgs, null);
		// Map contact id to display name for native contacts; array2 does the same for enterprise
		// contacts.
		SparseArray<String> array1 = new SparseArray<String>();
		SparseArray<String> array2 = new SparseArray<String>();
		if (c != null) {
			List<ContactItem> lTDPhoneNum = new ArrayList<ContactItem>();
			try {
				while (c.moveToNext()) {
					ContactItem mContactItem = new ContactItem();
					contactid = c.getInt(c.getColumnIndex("contact_id"));
					mContactItem.setID(contactid);
					mContactItem.setPhoneforTD(c.getString(c.getColumnIndex("data1")));
					
					int uni_type = c.getInt(c.getColumnIndex("uni_type"));
					mContactItem.setUni_type(uni_type);
					
					lTDPhoneNum.add(mContactItem);
				}
			
			
			// native contact display_name
			// enterprise contact display_name
			String[] prjcts = new String[] { "_id", "display_name" };
			Uri uri1 = Uri.parse("content://com.altania.unicontacts/unicontacts/native");
			Uri uri2 = Uri.parse("content://com.altania.unicontacts/unicontacts/enterprise");
			// Both name cursors are opened before either is read; each is closed in its own
			// finally block.
			Cursor c1 = resolver.query(uri1, prjcts, null, null, null);
			Cursor c2 = resolver.query(uri2, prjcts, null, null, null);
			if (c1 != null) {
				try {
					while (c1.moveToNext()) {
						int contactId = c1.getInt(c1.getColumnIndex("_id"));
						String name = c1.getString(c1.getColumnIndex("display_name"));
						array1.put(contactId, name);
					}
				} finally {
					c1.close();
				}
			}
			if(c2 != null) {
				try {
					while (c2.moveToNext()) {
						int contactId = c2.getInt(c2.getColumnIndex("_id"));
						String name = c2.getString(c2.getColumnIndex("display_name"));
						array2.put(contactId, name);
					}
				} finally {
					c2.close();
				}
			}
			
			// native contacts INFO
			// enterprise contacts INFO
			for(ContactItem cti : lTDPhoneNum)
			{
				// Items whose uni_type is neither 0 nor 1 get no names; an id missing from the map
				// yields null names, as SparseArray.get returns null for absent keys.
				if(cti.getUni_type() == 0)
				{
					int id = cti.getID();
					cti.setNative_name(array1.get(id));
					cti.setDisplay_name(array1.get(id));
				}
			}
			for(ContactItem cti : lTDPhoneNum)
			{
				if(cti.getUni_type() == 1)
				{
					int id = cti.getID();
					cti.setNative_name(array2.get(id));
					cti.setDisplay_name(array2.get(id));
				}
			}
        } finally{
        	   c.close();
           }
           return lTDPhoneNum;
       }
       return null;
    }
    
    /**
     * phone in TD
     */
    public List<ContactItem> queryAllNum(){
        // The permission check is logged under queryAllTDPhoneNum's name.
        smPermissionProcess("queryAllTDPhoneNum", "lte.trunk.permission.DATACENTER_MANAGER");
        String selection =  "mimetype IN (?) AND dataset2 = 101";
        String[] selectionArgs = new String[] {"vnd.android.cursor.item/phone_v2"};
        String[] projections = new String[] { "dataset1"};
        Cursor c = resolver.query(CONTENT_URI,null,selection,selectionArgs,null);
        if(c != null){
            List<ContactItem> TDPhoneNum = new ArrayList<ContactItem>();
            try {
                while(c.moveToNext()){
                   ContactItem mContactItem = new ContactItem();
                   mContactItem.setPhoneforTD(c.getString(c.getColumnIndex("dataset1")));
                   mContactItem.setName( c.getString(c.getColumnIndex("note_name")));
                   mContactItem.setDisplay_name( c.getString(c.getColumnIndex("user_id")));
                   TDPhoneNum.add(mContactItem);
                }
            } finally{
                   c.close();
               }
            return TDPhoneNum;
        }
        return null;
    }

	/**
     * pub only
     */
    public List<ContactItem> queryAllPubPhoneNum(){
		smPermissionProcess("queryAllPubPhoneNum", "lte.trunk.permission.DATACENTER_MANAGER");
        MyLog.i(TAG, "queryAllPubPhoneNum..................");
        myUri = Uri.parse("content://com.altania.unicontacts.data/data");
		String[] projections = new String[] { "contact_id", "data1", "data2"};
		String selection = "mimetype = ? AND data2 in (2,99)";
		String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2" }; // selectionArgs[0]

		int contactid = -1;
		Cursor c = resolver.query(myUri, projections, selection, selectionArgs, null);
		if (c != null) {
			List<ContactItem> lPubPhoneNum = new ArrayList<ContactItem>();
			try {
				while (c.moveToNext()) {
					ContactItem mContactItem = new ContactItem();
					contactid = c.getInt(c.getColumnIndex("contact_id"));
					mContactItem.setID(contactid);
					
					String data1 = c.getString(c.getColumnIndex("data1"));
					String data2 = c.getString(c.getColumnIndex("data2"));
					// Rows with an empty number are skipped and never reach the list.
					if (TextUtils.isEmpty(data1)) {
						continue;
					}
					if ("2".equalsIgnoreCase(data2)) {
						mContactItem.setPhoneforPUB(data1);
					} else if("99".equalsIgnoreCase(data2)) {
						mContactItem.setTelephone(data1);
					}
					
					int uni_type = c.getInt(c.getColumnIndex("uni_type"));
					mContactItem.setUni_type(uni_type);
					
					lPubPhoneNum.add(mContactItem);
				}
				
				// native contact display_name
				// enterprise contact display_name
				String[] prjcts = new String[] { "_id", "display_name" };
				Uri uri1 = Uri.parse("content://com.altania.unicontacts/unicontacts/native");
				Uri uri2 = Uri.parse("content://com.altania.unicontacts/unicontacts/enterprise");
				// contactId -> display_name
				SparseArray<String> array1 = new SparseArray<String>();
				SparseArray<String> array2 = new SparseArray<String>();
				Cursor c1 = resolver.query(uri1, prjcts, null, null, null);
				Cursor c2 = resolver.query(uri2, prjcts, null, null, null);
				if (c1 != null) {
					try {
						while (c1.moveToNext()) {
							int contactId = c1.getInt(c1.getColumnIndex("_id"));
							String name = c1.getString(c1.getColumnIndex("display_name"));
							array1.put(contactId, name);
						}
					} finally {
						c1.close();
					}
        }
				if (c2 != null) {
					try {
						while (c2.moveToNext()) {
							int contactId = c2.getInt(c2.getColumnIndex("_id"));
							String name = c2.getString(c2.getColumnIndex("display_name"));
							array2.put(contactId, name);
						}
					} finally {
						c2.close();
					}
				}
				
				// native contacts INFO
				// enterprise contacts INFO
				for(ContactItem cti : lPubPhoneNum)
				{
					if(cti.getUni_type() == 0)
					{
						int id = cti.getID();
						cti.setNative_name(array1.get(id));
						cti.setDisplay_name(array1.get(id));
					}
				}
				for(ContactItem cti : lPubPhoneNum)
				{
					if(cti.getUni_type() == 1)
					{
						int id = cti.getID();
						cti.setNative_name(array2.get(id));
						cti.setDisplay_name(array2.get(id));
					}
				}
			} finally {
				c.close();
			}
            // Logs only the list size, not its contents.
            MyLog.i(TAG, "**********" + lPubPhoneNum.size());
			return lPubPhoneNum;
		}
		return null;
	}
    
    /**
     * Returns the uni_type of the first phone row whose number matches exactly, or -1 for an empty
     * number or no match.
     */
    public int queryContactUnTypeByNum(String phone_num)
    {
        smPermissionProcess("queryContactUnTypeByNum", "lte.trunk.permission.DATACENTER_MANAGER");
        if (TextUtils.isEmpty(phone_num)) {
            MyLog.i(TAG, "-----queryContactUnTypeByNum phone_num is null");
            return -1;
        }
        myUri = Uri.parse("content://com.altania.unicontacts.data/data");
        String selection = "mimetype = ? AND data1 = ?";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2", // selectionArgs[0]
                phone_num };

        int untype = -1;
        Cursor c = resolver.query(myUri, null, selection, selectionArgs, null);
        try {
            if (c != null && c.moveToNext()) {
                untype = c.getInt(c.getColumnIndex("uni_type"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return untype;
    }
    
    /**
     * Two lookups: the number finds the econtact_id of a phone row with type 101, and that id
     * finds the contact's "starred" value in the econtacts table. Only a starred value of 1 yields
     * true; 0, any other value (which is logged), no match or a null cursor all yield false.
     */
    public boolean isStarred(String userNum){
        smPermissionProcess("isStarred", "lte.trunk.permission.DATACENTER_MANAGER");
        myUri = Uri.withAppendedPath(
                Uri.parse("content://"+Authorities),
                "econtactsdata");
        String sorder1 = null;
        String[] s = new String[]{userNum};
        //from num get contactid
        Cursor c1 = resolver.query(myUri, null, "mimetype_id = 4 and dataset2 = 101 and dataset1 = ?", s, sorder1);
        if(null != c1){
            try{
                // Resets the cursor to before the first row so moveToNext reads row 0.
                c1.moveToPosition(-1);
                if(c1.moveToNext()){
                    int econtact_id = c1.getInt(c1.getColumnIndex("econtact_id"));
                    String[] contactid = new String[]{""+econtact_id};
                    Uri uri = Uri.withAppendedPath(
                            Uri.parse("content://"+Authorities),
                            "econtacts");
                    // from contactid get starred status
                    Cursor c2 = resolver.query(uri, null, "_id = ?", contactid,sorder1);
                    if(null != c2){
                        try {
                            c2.moveToPosition(-1);
                            if(c2.moveToNext()){
                                int starredValue =  c2.getInt(c2.getColumnIndex("starred"));
                                if(0 == starredValue){
                                    return false;
                                }else if(1 == starredValue){
                                    return true;
                                }else{
                                    MyLog.e(TAG, "starred status is unknown");
                                }
                            }
                        } finally {
                            c2.close();
                        }
                    }
                }
            }finally {
                c1.close();
            }
        }
        return false;
    }
    
    /**
     * Reads type-101 phone rows from the econtacts data table, putting note_name in the native
     * name and user_id in the display name; returns null only if the cursor is null.
     */
    public List<ContactItem> queryAllSMSPhoneNum(){
        smPermissionProcess("queryAllSMSPhoneNum", "lte.trunk.permission.DATACENTER_MANAGER");
        MyLog.i(TAG, "queryAllSMSPhoneNum ...");
        myUri = Uri.withAppendedPath(
                Uri.parse("content://com.altania.econtacts"),
                "econtactsdata");
        // The projection lists exactly the four columns read below.
        String[] projections = new String[] { "econtact_id", "dataset1", "user_id", "note_name" };
        String selection = "mimetype = ? AND dataset2 = ?";
        String[] selectionArgs = new String[] { "vnd.android.cursor.item/phone_v2",// selectionArgs[0]
                "101" }; // selectionArgs[1]

        int contactid = -1;
        Cursor c = resolver.query(myUri, projections, selection, selectionArgs, null);
        SparseArray<String> array1 = new SparseArray<String>();
        if (c != null) {
            List<ContactItem> lTDPhoneNum = new ArrayList<ContactItem>();
            try {
                while (c.moveToNext()) {
                    ContactItem mContactItem = new ContactItem();
                    contactid = c.getInt(c.getColumnIndex("econtact_id"));
                    mContactItem.setID(contactid);
                    mContactItem.setPhoneforTD(c.getString(c.getColumnIndex("dataset1")));
                    mContactItem.setNative_name(c.getString(c.getColumnIndex("note_name")));
                    mContactItem.setDisplay_name(c.getString(c.getColumnIndex("user_id")));
                    lTDPhoneNum.add(mContactItem);
                }
            } finally {
                c.close();
            }
            return lTDPhoneNum;
        }
        return null;
    }
}
