/*
 * Reads and updates talk-group and group-member rows through a content provider. Group and member
 * numbers are converted to and from tel-URI form whenever ContactCompatibilityManagement reports
 * that format. Each public lookup first runs a permission check, builds a content URI from
 * Authorities plus a table suffix, queries with a bound group_number selection, maps the rows into
 * GroupItem and GroupMemBerItem objects, and closes the cursor in a finally block. Results pass
 * through the shared fields mGroupItem, mList and myUri, which the query methods overwrite.
 * Exceptions raised while querying are caught and logged, and the method then returns null, false,
 * -1, a partial list or whatever it had read.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.SwitchInfo;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Keeps one ContentResolver taken at construction and uses it for every lookup except the private
 * name lookup, which fetches its own resolver from RuntimeEnv.appContext.
 */
public class Group 
{
	public static final String TAG = "Group";
	
	/**
	 * Holds the last GroupItem built by a query method. The caller receives this same reference,
	 * so the next call replaces the field but not objects already handed out.
	 */
	public GroupItem mGroupItem = null;
	public GroupItem mActiveGroupItem;
	/**
	 * Holds the last list built by queryAllGroups, replaced with a new list on each call.
	 */
	public List<GroupItem> mList = null;
	/**
	 * Holds the last URI assigned by a query method. After queryAllGroups it points at the
	 * groupsproperty table, because the scan lookups run after the group query.
	 */
	public Uri myUri = null;
	
	/**
	 * Authority for both the groups and groupsmembers tables. getGroupUri and getGroupMemberUri
	 * read it on every call, so changing it redirects all later queries and the setActiveGroup
	 * batch.
	 */
	public String Authorities = "com.altania.egroups";
    public String groupSuffix = "groups";
    public String groupMemberSuffix = "groupsmembers";
    
    /**
     * Authority used only for the groupsproperty table read by the two scan lookups. It is read
     * separately from Authorities, so changing one does not move the other.
     */
    public String POC_SCANBLE_CAPABILITY_AUTHORITY = "com.altania.egroups";
    
	public ContentResolver resolver = null;
	private ContactCompatibilityManagement mContactCompatibilityManagement;
	/**
	 * Constructor
	 */
	public Group() 
	{
		// RuntimeEnv.appContext is dereferenced here, so it must be set before any Group is
		// constructed.
		resolver = RuntimeEnv.appContext.getContentResolver();
		mContactCompatibilityManagement = new ContactCompatibilityManagement();
	}
	
	/**
	 * Logs the caller's name, then passes it with the permission string to
	 * RuntimeEnv.checkPermission. The public lookups call this before touching the resolver.
	 */
	public void smPermissionProcess(String funcname, String PERMISSION)
	{
		MyLog.i("DC", "smPermissionProcess enterfuncname = " + funcname);
		RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext, PERMISSION, funcname);
	}
	protected Uri getGroupUri() 
	{
	   Uri result = Uri.withAppendedPath(
	           Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + Authorities), groupSuffix);
		   return result;
	}
	
	/**
	 * Same as getGroupUri but for the groupsmembers table, which the member lookups read.
	 */
	protected Uri getGroupMemberUri() 
	{
       Uri result = Uri.withAppendedPath(
               Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + Authorities), groupMemberSuffix);
	   return result;
	}
	
	/**
	 * Get current active group and all group default members.
	 * @return {GroupItem} the current active group 
	 */
	public GroupItem queryActiveGroup() 
    {
		this.smPermissionProcess("queryActiveGroup", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	if (resolver == null)
    	{
    		MyLog.e("DC", "resolver is null, return");
    		return null;
    	}
    	
        myUri = getGroupUri();
        Cursor c = null;
        try 
        {
        	 // Selects rows flagged current_group = 1. Only the first row is mapped, so if several
        	 // rows carry the flag, the first one the provider returns wins.
        	 c = resolver.query(myUri, null, "current_group = 1", null, null);
        	 if (c == null) {
        	 	return null;
        	 }
        	 // Created before the row check. When no group is active the caller gets an empty
        	 // GroupItem; null means a null cursor or an exception.
        	 mGroupItem = new GroupItem();    		
        	 if ( c.moveToFirst()) 
        	 {
        		  MyLog.i("DC", "has group");
        		  mGroupItem.setCurrentGroup(true);
        		  mGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
        		  
        		  // When the tel-URI format is supported, stored numbers carry it, so it is
        		  // stripped before the number reaches the caller; the lookups by number add it
        		  // back.
        		  if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        		  {
        			  mGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_number"))));
        		  }
        		  else
        		  {
        			  mGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_number")));
        		  }
        		  mGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
        		  mGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
        	}
        }
        catch(Exception e) 
        {
        	// Any exception from the query or the column reads returns null; finally still closes
        	// the cursor.
        	MyLog.e("DC", "contacts not ready. Exception: " + e.getClass().getName());
        	return null;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }
        return mGroupItem;
    }
	
	/**
	 * set one group from all groups to active.
	 * @param group_number the selected group. 
	 * @return the operation is OK or Not 
	 */
	public boolean setActiveGroup(final String group_number)
    {
		this.smPermissionProcess("setActiveGroup", "lte.trunk.permission.DATACENTER_MANAGER");
		
		// A null number returns false before any URI or batch is built.
		if (resolver == null || group_number == null)
		{
			MyLog.e(TAG, "setActiveGroup, resolver or group_number is null, return");
			return false;
		}		
    	
		// Converted to the stored form so the bound selection in the second operation matches rows
		// written with the tel-URI prefix.
		String realGroupNum = group_number;
		if (mContactCompatibilityManagement.isSuprotTelUriFormat())
		{
			realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
		}
		
        myUri = getGroupUri();
        
        boolean result = false;
        
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // The first operation clears the flag on every active row. It must precede the second so
        // that the newly chosen group is not cleared again.
        ops.add(ContentProviderOperation.newUpdate(myUri)
                                        .withSelection("current_group = 1", null)
                                        .withValue("current_group", 0).build());
        
        Pair<String, String[]> seletion = getGroupNumberSeletion(realGroupNum);
        
        // The second operation flags the rows whose group_number equals the converted number. If
        // none match, the batch still succeeds and no group is left active.
        ops.add(ContentProviderOperation.newUpdate(myUri)
        		                        .withSelection(seletion.first, seletion.second)
                                        .withValue("current_group", 1).build());
        try 
        {
        	 // Both operations go to the provider in one applyBatch call. The per-operation
        	 // results are only logged, so the update counts do not affect the return value.
        	 ContentProviderResult[] rs = resolver.applyBatch(Authorities, ops);
			 for (ContentProviderResult info : rs) 
			 {
				 MyLog.i("DC", info.toString());
			 }
			 // True means applyBatch returned without throwing, not that a row changed.
			 result = true;
		} 
        catch (RemoteException e) 
		{
        	MyLog.e("DC", "setActiveGroup applyBatch fail:", e);
		} 
        catch (OperationApplicationException e) 
		{
			MyLog.e("DC", "setActiveGroup applyBatch fail:", e);
		}
		catch (Exception e) 
		{
			MyLog.e("DC", ":", e);
		}

        return result;
    }

	/**
	 * Get all groups and all group default members.
	 * @return {List<GroupItem>} the list of all groups 
	 */
	public List<GroupItem> queryAllGroups() 
    {
		this.smPermissionProcess("queryAllGroups", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	if (resolver == null)
    	{
    		MyLog.e(TAG, "queryAllGroups, resolver is null, return");
    		return null;
    	}
    	
        myUri = getGroupUri();
        Cursor c = null;
        try 
        {
           	 c = resolver.query(myUri, null, null, null, null);
           	 if (c == null) {
           	 	return null;
           	 }
        
	       	 // A fresh list replaces mList on each call and is returned even when the table has no
	       	 // rows.
	       	 mList = new ArrayList<GroupItem>();
	       	 
	       	 /*
	       	  * read groups scanble data from database
	       	  */
	       	 boolean mScanbleCapability = queryGroupsScanblecapability();
	       	 // Capability and switch are each read from groupsproperty once, before the row loop,
	       	 // and apply to every group. These calls also repeat the permission check and reassign
	       	 // myUri.
	       	 boolean mScanbleSwtich = queryGroupsScanbleSwitch();
	       	 
	       	 MyLog.i("DC", 
	       			"public terminal query groups scanble data: mScanbleCapability = " 
	       			+ mScanbleCapability + ", mScanbleSwtich = " + mScanbleSwtich);
	       	 
	       	 // Read once here rather than once per row.
	       	 boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement.isSuprotTelUriFormat(); 
	       	 while (c.moveToNext())
	       	 {
	       		 // A new item per row keeps the list entries distinct; mGroupItem is left holding
	       		 // the last row's item.
	       		 mGroupItem = new GroupItem();
	       		 
	       		 
	       		 // Any nonzero value, not just 1, marks the group as current.
	       		 int currentGroup = c.getInt(c.getColumnIndex("current_group")); 
	       		 if(currentGroup == 0)
	       		 {
	       			 mGroupItem.setCurrentGroup(false);
	       		 }
	       		 else 
	       		 {
	       			 mGroupItem.setCurrentGroup(true);
	       		 }
	       		
	       		/*
	       		 * judge scanble capability
	       		 */
	       		int isScan = c.getInt(c.getColumnIndex("scannable"));
	       		// scannable is fetched before this branch, even when the capability is off.
	       		// Without the capability, every group reports scanning on and defaultGroupScan is
	       		// left unset.
	       		if (false == mScanbleCapability)
			    {
	       			mGroupItem.setGroupScan(true);
			    }
	       		else
	       		{
	       			// ban_scan_edit is read only when the capability is on.
	       			int banScanEdit = c.getInt(c.getColumnIndex("ban_scan_edit"));
	       			/*
		       		 * default group,and support scanble edit
		       		 */
	       			if (1 == isScan && 1 == banScanEdit)
	       			{
	       				// Default scan is set only when both scannable and ban_scan_edit are 1.
	       				// For example, scannable 1 with ban_scan_edit 0 gives false.
	       				MyLog.i("DC", "Group setDefaultGroupScan(true)");
		       			mGroupItem.setDefaultGroupScan(true);
	       			}
	       			else
	       			{
		       			mGroupItem.setDefaultGroupScan(false);
	       			}
	       			
	       			// With the capability on, scanning follows the row's scannable flag only while
	       			// the switch reads ON. For example, switch OFF with scannable 1 gives
	       			// groupScan false.
	       			if (true == mScanbleSwtich)
		       		{
		       			if (1 == isScan)
			       		{
			       			mGroupItem.setGroupScan(true);
			       			
			       		}
			       		else
			       		{
			       			mGroupItem.setGroupScan(false);
			       		}
		       		}
		       		else
		       		{
		       			mGroupItem.setGroupScan(false);
		       		}
	       		}
	       		
	       		 mGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
	       		 
	       		 if (mIsSuprotTelUriFormat)
	       		 {
	       			 mGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_number"))));
	       		 }
	       		 else
	       		 {
	       			 mGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_number")));
	       		 }
	       		 
	       		 mGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
	       		 // The id comes from _id here because these rows are from the groups table.
	       		 mGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
	       		 
	       		 mList.add(mGroupItem);
	       	 }
	       	
	       	 return mList;
           }
           catch(Exception e)
           {
        	   // An exception from the query, a column read or a scan lookup returns null and
        	   // discards any rows already collected.
        	   MyLog.e("DC", "contacts not ready. Exception: " + e.getClass().getName());
        	   return null;
           }
           finally
           {
        	   if (c != null)
        	   {
        		   c.close();
        	   }
           }
    }
	
	/**
	 * Get one group's all members.
	 * @param group_number the selected group. 
	 * @return all group members 
	 */
	public GroupItem queryGroupMember(final String group_number)
	{
		// Delegates with a null SwitchInfo, which never ends the row loop early.
		return queryGroupMember(null, group_number);
	}
	
	/**
	 * Get one group's all members.
	 * @param group_number the selected group. 
	 * @return all group members 
	 */
	public GroupItem queryGroupMember(SwitchInfo switchInfo, final String group_number)
    {
		this.smPermissionProcess("queryGroupMember", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	if (resolver == null || group_number == null)
    	{
    		MyLog.e(TAG, "queryGroupMember, group_number or resolver is null, return");
    		return null;
    	}
    	
        int nCol;
        
        boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement.isSuprotTelUriFormat();
        String realGroupNum = group_number;
        if (mIsSuprotTelUriFormat)
        {
        	realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
        }
        
        myUri = getGroupMemberUri();
        
        // The member table is filtered by group_number, so each row is one member carrying its
        // group's fields.
        Pair<String, String[]> seletion = getGroupNumberSeletionForMember(realGroupNum);
        
        String groupSelection = seletion.first;
        String[] selectionArgs = seletion.second;
        
        Cursor c = null;
        
        try
        {
            // Sorted by _id with no direction given, which SQL treats as ascending.
            c = resolver.query(myUri, null,
            	  groupSelection, selectionArgs, "_id");
            
            if(c == null)
            {
            	return null;
            }
            // Created after the null check. A group with no member rows yields an item with an
            // empty list and unset group fields.
            mGroupItem = new GroupItem();
            List<GroupMemBerItem> list = new ArrayList<GroupMemBerItem>();
        
            // The switch is tested once per row, after the cursor advances. Once
            // switchInfo.mSwitch reads false, the loop stops and the members read so far are
            // returned.
            while (c.moveToNext() && (switchInfo == null || switchInfo != null && switchInfo.mSwitch))
            {
        	    GroupMemBerItem mGroupMemBerItem  = new GroupMemBerItem();
        	    // Group fields are rewritten from every row, so the values kept are those of the
        	    // last member row read.
        	    nCol = c.getInt(c.getColumnIndex("current_group"));
        	    if (nCol == 0) 
        	    {
        		    mGroupItem.setCurrentGroup(false);
        	    }
        	    else 
        	    {
        		    mGroupItem.setCurrentGroup(true);
        	    }
        	    mGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
        	    
        	    if (mIsSuprotTelUriFormat)
        	    {
        	    	mGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_number"))));
        	    }
        	    else
        	    {
        	    	mGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_number")));
        	    }
        	    
        	    mGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
        	    // The row's own _id is the member id, so the group id comes from group_id instead.
        	    mGroupItem.setID(c.getInt(c.getColumnIndex("group_id")));
        		    
        	    mGroupMemBerItem.setGroupID(c.getInt(c.getColumnIndex("group_id")));
        	    mGroupMemBerItem.setID(c.getInt(c.getColumnIndex("_id")));
        	    // The note name is stored as read; queryGroupMemberName prefers it over the member
        	    // name when it is non-empty.
        	    mGroupMemBerItem.setGroupMemBerNoteName(c.getString(c.getColumnIndex("note_name")));
        	    String name;
        	    // If reading member_userid throws, the name falls back to member_name. A throw
        	    // from that second read reaches the outer catch, which returns null.
        	    try
        	    {
        	    	name = c.getString(c.getColumnIndex("member_userid"));
        	    }
        	    catch (Exception e) 
                {
        	    	MyLog.e(TAG, "", e);
        	    	name = c.getString(c.getColumnIndex("member_name"));
                }

        	    mGroupMemBerItem.setGroupMemBerName(name);
        	    
        	    if (mIsSuprotTelUriFormat)
        	    {
        	    	mGroupMemBerItem.setGroupMemBerNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("member_number"))));
        	    }
        	    else
        	    {
        	    	mGroupMemBerItem.setGroupMemBerNumber(c.getString(c.getColumnIndex("member_number")));
        	    }
        	    
        	    list.add(mGroupMemBerItem);
            }
            
            mGroupItem.setList(list);
            return mGroupItem;
        }
        catch(Exception e)
        {
        	MyLog.e("DC", "contacts not ready", e);
        	return null;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }
    }
	
	/**
	 * Get one single group message from the group number.
	 * @param group_number the selected group. 
	 * @return one single group message except its members 
	 */
	public GroupItem querySingleGroup(final String group_number)
    {
		this.smPermissionProcess("querySingleGroup", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	if (resolver == null || group_number == null)
    	{
    		MyLog.e(TAG, "querySingleGroup, group_number or resolver is null, return");
    		return null;
    	}
    	
    	boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement.isSuprotTelUriFormat();
    	String realGroupNum = group_number;
        if (mIsSuprotTelUriFormat)
        {
        	realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
        }
    	
        myUri = getGroupUri();
        
        // The number is bound as an argument rather than spliced into the SQL text.
        Pair<String, String[]> seletion = getGroupNumberSeletion(realGroupNum);
        
        String groupSelection = seletion.first;
        String[] selectionArgs = seletion.second;
        
        Cursor c = null;
        try
        {
            c = resolver.query(myUri, null, groupSelection, selectionArgs, null);
            
            if (c != null)
            {
	            // Only the first matching row is mapped. Unlike queryActiveGroup, no match falls
	            // through to the final return null, although mGroupItem has already been replaced
	            // by an empty item.
	            mGroupItem = new GroupItem();
	            if (c.moveToFirst()) 
	            {
	        	    int nCol = c.getInt(c.getColumnIndex("current_group"));
	        	  
	        	    if (nCol == 0) 
	        	    {
	        		    mGroupItem.setCurrentGroup(false);
	        	    }
	        	    else 
	        	    {
	        		    mGroupItem.setCurrentGroup(true);
	        	    }
	        	    mGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));

	        	    if (mIsSuprotTelUriFormat)
	        	    {
	        	    	mGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_number"))));
	        	    }
	        	    else
	        	    {
	        	    	mGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_number")));
	        	    }
	        	    
	        	    mGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
	        	    mGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
	
	        	    // Returning inside try still runs finally, so the cursor is closed.
	        	    return mGroupItem;
	        	}
            }
        }
        catch(Exception e)
        {
        	MyLog.e("DC", "contacts not ready", e);
        	return null;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }

        return null;
    }
	
	/**
	 * Get the group member notename from the group number and group member number.
	 * @param group_number the selected group. 
	 * @param num the member number  in the group. 
	 * @return the group member notename 
	 */
	public String queryGroupMemberName(final String group_number, String num)
    {
		this.smPermissionProcess("queryGroupMemberName", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	// The resolver is not checked here; queryGroupMember performs that check.
    	if (group_number == null || num == null)
    	{
    		MyLog.e(TAG, "queryGroupMemberName, group_number or num is null, return");
    		return null;
    	}
    	
    	boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement.isSuprotTelUriFormat();
    	String realGroupNum = group_number;
        if (mIsSuprotTelUriFormat)
        {
        	realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
        }

        // Loads every member of the group and searches them in memory rather than querying by
        // member number. A null cursor or a failed query makes this return null.
        GroupItem gi = queryGroupMember(realGroupNum);
		if(gi == null) 
        {
            return null;
        }
        
		List<GroupMemBerItem> list = gi.getList();

		// Numbers in the member list have the tel-URI form stripped, so the searched number is
		// stripped the same way before comparing.
		if (mIsSuprotTelUriFormat)
		{
			num = mContactCompatibilityManagement.removeTelUri(num);
		}
		
    	// Linear scan. The first member whose number equals num, ignoring case, decides the
    	// result; later duplicates are never reached.
    	for (GroupMemBerItem gmi : list) 
    	{
    		if (num.equalsIgnoreCase(gmi.getGroupMemBerNumber()))
    		{   
	    		// An empty or null note name falls back to the member name.
	    		if (!TextUtils.isEmpty(gmi.getGroupMemBerNoteName()))
	    		{		    
	    			return gmi.getGroupMemBerNoteName();
	    		}
	    		else 
	    		{
	    			return gmi.getGroupMemBerName();
	    		}
    		}
    	}
    	
    	// Reached when no number matches, including when the group has no members.
    	MyLog.e("Group", "Not find the num!");
        return null;
    }
	
	/**
	 * Get all member numbers in the group from the group number.
	 * @param grpnum the selected group. 
	 * @return all member numbers 
	 */
	public List<String> queryAllMemNumInGrp(final String grpnum)
    {
		this.smPermissionProcess("queryAllMemNameInGrp", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	if (resolver == null || grpnum == null)
    	{
    		MyLog.e("Group", "queryAllMemNumInGrp, resolver or grpnum is null, return");
    		return null;
    	}

    	boolean mIsSuprotTelUriFormat= mContactCompatibilityManagement.isSuprotTelUriFormat();
    	String realGroupNum = grpnum;
        if (mIsSuprotTelUriFormat)
        {
        	realGroupNum = mContactCompatibilityManagement.addTelUri(grpnum);
        }
        
    	// Allocated before the query, so a null cursor or a failed query returns an empty list.
    	// Only a null number or a null resolver returns null.
    	List<String> memList = new ArrayList<String>();
    	String num;
    	myUri = getGroupMemberUri();
    	
    	// Only member_number is projected, since nothing else is read.
    	String[] projections = 
    	{
            "member_number",
        };
    	
    	Pair<String, String[]> seletion = getGroupNumberSeletionForMember(realGroupNum);
        
        String selection = seletion.first;
        String[] selectionArg = seletion.second;
        
    	Cursor c = null;
        try
        {	
        	c = resolver.query(myUri, projections, selection, selectionArg, null);
			 if (c != null) {
				 // Adds one entry per row in the provider's order, keeping any duplicates.
				 while (c.moveToNext()) {
					
					 if (mIsSuprotTelUriFormat)
					 {
						 num = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("member_number")));
					 }
					 else
					 {
						 num = c.getString(c.getColumnIndex("member_number"));
					 }

					// Concatenating with "" turns a null column value into the text null, so the
					// list never holds a null element.
					String snum = "" + num;				
					memList.add(snum);
				}
        }
	
	} catch(Exception e) {
		// Rows read before the failure stay in the returned list.
		MyLog.e("DC", "contacts not ready", e);

	} finally {
		if(c != null) {
			c.close();	
		}
	}
	
	return memList;
   }
	
	/**
	 * Get Paged Group Member By Id.
	 * @param group_number the group number. 
	 * @param id the max id get on last page(asc)/the min id get on last page(desc)
	 * @param limit the limit of the entry number to get
	 * @param asc if true, in an ascendent order, otherwise descendent order.
	 * @return the group with its members within the limit range 
	 */
	public GroupItem queryPagedGroupMember(final String group_number, int id, int limit, boolean asc)
	{
	   this.smPermissionProcess("queryGroupMember", "lte.trunk.permission.DATACENTER_MANAGER");
	
	   if (resolver == null || group_number == null)
	   {
	       	MyLog.e(TAG, "queryPagedGroupMember, group_number or resolver is null, return");
	       	return null;
	   }
	
	   String strSuperior = null;
	   String strAscOrDes = null;
	   String realGroupNum = group_number;
	   
	   final boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement.isSuprotTelUriFormat();
       if (mIsSuprotTelUriFormat)
       {
           realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
       }
       
	   myUri = getGroupMemberUri();
	    
	   // Pages by id rather than offset. For example, asc true and id 40 add " and _id>40", while
	   // asc false and id 40 add " and _id<40". For a first ascending page, an id below every
	   // stored _id starts from the beginning.
	   strSuperior = asc ? (" and _id>" + id) : (" and _id<" + id);
       // The limit is appended to the sort-order text; for example, asc false with limit 20 gives
       // "_id DESC limit 20". It therefore applies only if the provider passes this text into its
       // SQL.
       strAscOrDes = asc ? "_id" + " ASC" + " limit " + limit : "_id" + " DESC" + " limit " + limit;    
	    
	   Pair<String, String[]> seletion = getGroupNumberSeletionForMember(realGroupNum);        
	   String selection = seletion.first;
	   String[] selectionArg = seletion.second;
	    
	   Cursor c = null;
	   try
	   {
	       // The selection is wrapped in parentheses before the id bound is appended, giving for
	       // example (group_number = ?) and _id<40.
	       c = resolver.query(myUri, null, "(" + selection + ")" + strSuperior, selectionArg, strAscOrDes);
	            
	       if(c == null)
	       {
		       return null;
	       }
	       mGroupItem = new GroupItem();
	       List<GroupMemBerItem> list = new ArrayList<GroupMemBerItem>();
	        
	       try
	       {
	            // As in queryGroupMember, the group fields are rewritten from each row, so the
	            // last row's values are kept.
	            while (c.moveToNext())
	            {
		            GroupMemBerItem mGroupMemBerItem  = new GroupMemBerItem();
		            int nCol = c.getInt(c.getColumnIndex("current_group"));
		            if (nCol == 0) 
		        	{
		        		mGroupItem.setCurrentGroup(false);
		        	}
	                else 
		            {
			            mGroupItem.setCurrentGroup(true);
		            }
		            mGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
		        	    
		            if (mIsSuprotTelUriFormat)
		            {
		        	    mGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_number"))));
		            }
		            else
		            {
		        	    mGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_number")));
		            }
		        	    
		            mGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
		            mGroupItem.setID(c.getInt(c.getColumnIndex("group_id")));
		        		    
		            mGroupMemBerItem.setGroupID(c.getInt(c.getColumnIndex("group_id")));
		            mGroupMemBerItem.setID(c.getInt(c.getColumnIndex("_id")));
		        	    
		            String name;
		        	try
		        	{
		        	    name = c.getString(c.getColumnIndex("member_userid"));
		        	}
		        	catch (Exception e) 
	                {
		        	    MyLog.e(TAG, "", e);
		        	    name = c.getString(c.getColumnIndex("member_name"));
	                }
		        	        	    
		        	mGroupMemBerItem.setGroupMemBerName(name);
	    		        
		        	if (mIsSuprotTelUriFormat)
	        	    {
	        	    	mGroupMemBerItem.setGroupMemBerNumber(mContactCompatibilityManagement.addTelUri(c.getString(c.getColumnIndex("member_number"))));
	        	    }
	        	    else
	        	    {
	        	    	mGroupMemBerItem.setGroupMemBerNumber(c.getString(c.getColumnIndex("member_number")));
	        	    }
		        	    
		        	list.add(mGroupMemBerItem);
	            }
	            
	            // The page is re-sorted ascending by member id whatever the query order. For
	            // example, a descending page with id 40 and limit 3 fetches 39, 38, 37 and returns
	            // 37, 38, 39. The next descending call should therefore pass the first element's
	            // id, and the next ascending call the last element's.
	            Collections.sort(list, new Comparator<GroupMemBerItem>()
	            {                
                    @Override
                    public int compare(GroupMemBerItem lhs, GroupMemBerItem rhs)
                    {
                        // Compares by relation rather than subtraction, so large or negative ids
                        // cannot overflow the result.
                        if (lhs.getID() == rhs.getID())
                        {
                            return 0;
                        }
                        return lhs.getID() > rhs.getID() ? 1 : -1;
                    }           
	            });
	        	        
	            mGroupItem.setList(list);
	            return mGroupItem;
	        }
            catch(Exception e)
	        {
	        	// The inner catch covers row mapping and sorting, the outer one covers the query.
	        	// Both return null, and finally closes the cursor either way.
	        	MyLog.e("DC", "contacts not ready", e);
	        	return null;
	        }
	    }
	    catch(Exception e)
	    {
	    	MyLog.e("DC", "contacts not ready", e);
	    	return null;
	    }
	    finally
	    {
	       	if (c != null)
	       	{
	       		c.close();
	       	}
	    }
    }
	
	/**
	 * Get one group's type through its group number.
	 * @param group_number the selected group. 
	 * @return the current group type 
	 */
	public int queryGroupsType(final String group_number)
	{
		int groupType;
		this.smPermissionProcess("queryGroupsType", "lte.trunk.permission.DATACENTER_MANAGER");	
    	
    	// -1 is returned for a null input, a null cursor, no matching row or an exception, so a
    	// stored group_type of -1 cannot be told apart from failure.
    	if (resolver == null || group_number == null)
    	{
    		MyLog.e(TAG, "queryGroupsType, group_number or resolver is null, return -1");
    		return -1;
    	}
    	
    	String realGroupNum = group_number;
    	if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
    		realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
        }
    	
        myUri = getGroupUri();
        
        Pair<String, String[]> seletion = getGroupNumberSeletion(realGroupNum);
        
        String groupSelection = seletion.first;
        String[] selectionArgs = seletion.second;
        
        Cursor c = null;
        try
        {
            c = resolver.query(myUri, null, groupSelection, selectionArgs, null);
            if (c != null)
            {
            	mGroupItem = new GroupItem();
            	// Only the first matching row's type is read.
            	if (c.moveToFirst())
            	{
            		groupType = c.getInt(c.getColumnIndex("group_type"));
            	    return groupType;
            	}
            }
            
            return -1;
        }
        catch(Exception e)
        {
        	MyLog.e("DC", "contacts not ready", e);
        	return -1;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }
    }

	/**
	 * Get public terminal is support  the group scanning capability.
	 * @return true: support groups scanble </p>
	 * 			false: don't support groups scanble
	 */
	public boolean queryGroupsScanblecapability()
    {
		this.smPermissionProcess("queryGroupsScanblecapability", "lte.trunk.permission.DATACENTER_MANAGER");
    	
    	if (resolver == null) 
    	{
    		MyLog.e("DC", "resolver is null, return false");
    		return false;
    	}
    	
    	// Points at the groupsproperty table under the scan authority; only its first row is read.
    	myUri = Uri.withAppendedPath(Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
    				+ POC_SCANBLE_CAPABILITY_AUTHORITY), "groupsproperty");

        Cursor c = null;
        try 
        {
        	c = resolver.query(myUri, null, null, null, null);
        	// A null cursor or an empty table falls through to false.
        	if (c != null && c.moveToFirst()) 
        	{
        		int mScanblecapability = c.getInt(c.getColumnIndex("gproperty_scanning_switch_capability"));

        		// Only the exact value 1 counts; 0 or any other value gives false.
        		if ( 1 == mScanblecapability ) 
        		{
        			return true;
        		}	
        	}
        } 
        catch (Exception e) 
        {
        	// Exceptions are logged and turn into false.
        	MyLog.e("DC", ":", e);
        } 
        finally 
        {
        	if (c != null) { 
        		c.close();
        	}
        } 
        return false;
    }
	
	/**
	 * Get public terminal is support  the group scanning.
	 * @return true: support groups scanble </p>
	 * 			false: don't support groups scanble
	 */
	public boolean queryGroupsScanbleSwitch()
    {
		this.smPermissionProcess("queryGroupsScanbleSwitch", "lte.trunk.permission.DATACENTER_MANAGER");
    	
    	if (resolver == null) 
    	{
    		MyLog.e("DC", "resolver is null, return false");
    		return false;
    	}
    	
    	myUri = Uri.withAppendedPath(Uri.parse(ContentResolver.SCHEME_CONTENT + "://"
				+ POC_SCANBLE_CAPABILITY_AUTHORITY), "groupsproperty");

        Cursor c = null;
        
        try
        {
        	c = resolver.query(myUri, null, null, null, null);
        	if (c != null && c.moveToFirst()) 
        	{
        		// gproperty_value is another column of the same first groupsproperty row that the
        		// capability lookup reads.
        		String mScanbleSwitch = c.getString(c.getColumnIndex("gproperty_value"));

        		// The match is exact and case-sensitive, so "on" gives false. A null value throws,
        		// the catch logs it and false is returned.
        		if (mScanbleSwitch.equals("ON")) 
        		{
        			return true;
        		}
        	} 
        	
        	return false;
        } 
        catch (Exception e) 
        {
        	MyLog.e("DC", ":", e);
        } 
        finally 
        {
        	if (c != null) 
        	{
        		c.close();
        	}
        }
        
        return false;
    }

	/**
	 * Whether a group is downloaded.
	 * @param group_number the group number.
	 * @return true: it is downloaded </p>
	 * 			false: it is not downloaded
	 */
	public boolean isGroupMemberDownloaded(final String group_number)
    {
		this.smPermissionProcess("isGroupMemberDownloaded", "lte.trunk.permission.DATACENTER_MANAGER");
		if (resolver == null || group_number == null)
		{
			MyLog.e("DC", "isGroupMemberDownloaded, resolver or group_number is null, return");
			return false;
		}
		
		String realGroupNum = group_number;
		if (mContactCompatibilityManagement.isSuprotTelUriFormat())
		{
			realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
		}
		
		myUri = getGroupUri();
		
		Pair<String, String[]> seletion = getGroupNumberSeletion(realGroupNum);
        
        String groupSelection = seletion.first;
        String[] selectionArgs = seletion.second;
        
        Cursor c = null;
        
        
        try
        {
        	c = resolver.query(myUri, null, groupSelection, selectionArgs, null);
        	if (c != null &&  c.moveToFirst())
        	{
        		// group_member_version of the first matching group row decides the result.
        		long ver = c.getLong(c.getColumnIndex("group_member_version"));
        		MyLog.i(TAG, "group " + LogUtils.toSafeText(realGroupNum) + ",download version: " + ver);	    	
        		// Both 0 and -1 mean not downloaded; any other value, for example 3, counts as
        		// downloaded.
        		if (ver == 0L || ver == -1L) 
        		{
        			return false;    		
        		}
        		
        		return true;
        	}
        	
        	// A null cursor or no matching group row also means not downloaded.
        	return false;
        }
        catch(Exception e)
        {
        	MyLog.e("DC", "query contacts failed. Exception: " + e.getClass().getName());
        	return false;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }
	}
	
	/**
	 * Get one group member name through its number.
	 * @param num the member terminal number. 
	 * @return the current group member name 
	 */
	public String queryGroupMemberNameByNum(final String num) 
	{
		this.smPermissionProcess("queryGroupMember", "lte.trunk.permission.DATACENTER_MANAGER");	
		String name = null;
		
		// A null or empty number is handed back unchanged rather than looked up.
		if (TextUtils.isEmpty(num)) 
		{
			MyLog.i(TAG, "queryGroupMemberNameByNum  name = null");
			return num;
		}

		// The field is copied into a local and read once for both the null check and the query.
		ContentResolver myResolver = resolver;
		if (myResolver == null)
		{
			MyLog.e("DC", "queryGroupMemberNameByNum resolver == null" );
			// Without a resolver, the number itself is returned as the fallback name.
			return num;
		}
        Uri uri = getGroupMemberUri();
        
        // The number is bound as given, with no tel-URI conversion, so it must match the stored
        // form exactly. The lookup spans every group.
        String[] project_selectionArgs = new String[]{num};
        Cursor c = null;
        
        try
		{
        	// Sorted by _id and only the first row is read, so a member present in several groups
        	// resolves to the row with the lowest _id.
        	c = myResolver.query(uri, null, "member_number = ?", project_selectionArgs,
        			"_id");
        	if (c != null && c.moveToNext())
        	{
        		MyLog.i(TAG, "queryGroupMemberNameByNum  count = " + c.getCount());
        		try
        		{
        			// Same fallback as the member lookups: if reading member_userid throws,
        			// member_name is used.
        			name = c.getString(c.getColumnIndex("member_userid"));
        		}
        		catch (Exception e)
				{
					MyLog.e(TAG, "", e);
					name = c.getString(c.getColumnIndex("member_name"));
				}
        		
        		MyLog.i(TAG, "queryGroupMemberNameByNum  name = " + LogUtils.toSafeText(name));
        	}
        	
        	// Null when no row matched.
        	return name;
		} catch(Exception e)
		{
			MyLog.e(TAG, "queryGroupMemberNameByNum error", e);
		} 
        finally
		{
			// Closing has its own try, so an error while closing is logged instead of replacing
			// the method's result.
			try 
			{
				if (c != null)
                {
				    c.close();
                }
			} 
			catch (Exception e) 
			{				
				MyLog.e(TAG, "queryGroupMemberNameByNum error close cursor error", e);
			}
		}
        
        // Reached only after the outer catch. name then holds whatever was read before the
        // exception, usually null.
        return name;
	}
	
	/**
	 * Get the group member notename from the group number and group member number.
	 * @param group_number the selected group. 
	 * @param member_number the member number  in the group. 
	 * @return the group member notename 
	 */
	public String getGroupMemberNoteName(final String group_number, String member_number)
	{
		// Reads the note_name column of the matching member row.
		return queryGroupMemberName(group_number, member_number, true);
	}
	
	/**
	 * Get the group member user id from the group number and group member number.
	 * @param group_number the selected group. 
	 * @param member_number the member number  in the group. 
	 * @return the group member user id 
	 */
	public String getGroupMemberName(final String group_number, String member_number)
	{
		// Reads member_userid only, with no fallback to member_name.
		return queryGroupMemberName(group_number, member_number, false);
	}
	
	/**
	 * Get the group member notename or user id from the group number and group member number.
	 * @param group_number the selected group. 
	 * @param member_number the member number  in the group. 
	 * @param isNotName true to read the notename, false to read the user id
	 * @return the group member notename or user id 
	 */
	private String queryGroupMemberName(final String group_number, String member_number, boolean isNotName)
	{
	    // Calls checkPermission directly, without the log line that smPermissionProcess writes.
	    RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext, "lte.trunk.permission.DATACENTER_MANAGER", "queryGroupMember");	

		MyLog.i(TAG, "getGroupMemberName group_number is " + LogUtils.toSafeText(group_number)
                     + ", member_number is " + LogUtils.toSafeText(member_number));
    	// This local resolver, and the local myUri below, shadow the fields, so this lookup leaves
    	// the shared state untouched.
    	ContentResolver resolver = RuntimeEnv.appContext.getContentResolver();
    	
        if (resolver == null || group_number == null)
        {
        	return null;
        }
        
        String realGroupNum = group_number;
        if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
        	realGroupNum = mContactCompatibilityManagement.addTelUri(group_number);
        }
        
        Uri myUri = getGroupMemberUri();
                
        Pair<String, String[]> seletionGroupNum = getGroupNumberSeletion(realGroupNum);
        Pair<String, String[]> seletionMemberNum = get3GppMemberString(member_number);
        
        // The parentheses keep the member clause's OR from binding across the AND. The text
        // becomes (group_number = ?) and (member_number = ? or member_number = ?).
        String seletion = "(" + seletionGroupNum.first + ")" + " and "
        		          + "(" + seletionMemberNum.first + ")";
        // Arguments are copied in the order their placeholders appear: the group number first,
        // then the two member forms, three in all.
        String[] seletionArgs = new String[seletionGroupNum.second.length
        								  + seletionMemberNum.second.length];
        String[] seletionGroupNumArgs = seletionGroupNum.second;
        String[] seletionMemberNumArgs = seletionMemberNum.second;
        for (int i=0; i<seletionGroupNumArgs.length; i++)
        {
        	seletionArgs[i] = seletionGroupNumArgs[i];
        }
        
        for (int i=0; i<seletionMemberNumArgs.length; i++)
        {
        	seletionArgs[seletionGroupNumArgs.length + i] = seletionMemberNumArgs[i];
        }
        
        Cursor c = null;
        try
        {
            c = resolver.query(myUri, null, seletion, seletionArgs, null);
            if (c == null)
            {
            	return null;
            }
            
            String _notename = null;
            // Only the first matching row is read; no match returns null.
            if (c.moveToNext() && c.getCount() > 0)
            {
            	if (isNotName) {
            		_notename = c.getString(c.getColumnIndex("note_name"));
            	}
            	else {
            		_notename = c.getString(c.getColumnIndex("member_userid"));
            	}
            }
            
            return _notename;
        }
        catch(Exception e)
        {
        	MyLog.e("DC", "contacts not ready", e);
        	return null;
        }
        finally
        {
        	if (c != null)
        	{
        		c.close();
        	}
        }
	}
	
	/**
	 * Get 3GPP member number selection paras.
	 * @param member number 
	 * @return the 3GPP member number para
	 */
	private Pair<String, String[]> get3GppMemberString(String groupMemberNumber)
	{
		// The member number is tried in two forms, so a row matches whether it was stored with or
		// without the tel-URI prefix. When the format is unsupported, the first form is the number
		// as given.
		String memberNumberWithTel = groupMemberNumber;
        if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
        	memberNumberWithTel = mContactCompatibilityManagement.addTelUri(groupMemberNumber);
        }
        
        String memberNumberWithoutTel = mContactCompatibilityManagement.removeTelUri(groupMemberNumber);
        
        String groupNumBerSelection = "member_number" + " = ? or"
        							+ " " + "member_number" + " = ?";
        String[] groupNumberSelectionArg = new String[] {memberNumberWithTel, memberNumberWithoutTel};
        
        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection, groupNumberSelectionArg);
    	return result;
	}
	
    /**
     * Get group selection paras.
     * @param inputGroupNumber 
     * @return the group number para
     */
    protected Pair<String, String[]> getGroupNumberSeletion(final String inputGroupNumber)
    {
    	// The number goes in as a bound argument and is never spliced into the SQL text.
    	String groupNumBerSelection = "group_number" + " = ?";
        String[] groupNumberSelectionArg = new String[] {inputGroupNumber};
        
        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection, groupNumberSelectionArg);
    	return result;
    }
    
    /**
     * Get group selection paras.
     * @param inputGroupNumber 
     * @return the group number para
     */
    protected Pair<String, String[]> getGroupNumberSeletionForMember(final String inputGroupNumber)
    {
    	// Produces the same clause as getGroupNumberSeletion; the member-table lookups call this
    	// one instead.
    	String groupNumBerForMemberSelection = "group_number" + " = ?";
        String[] groupNumberForMemberSelectionArg = new String[] {inputGroupNumber};
        
        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerForMemberSelection, groupNumberForMemberSelectionArg);
    	return result;
    }
}
