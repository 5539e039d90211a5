/*
 * Reads and updates group clusters and their member groups through content providers, using the
 * app-wide content resolver taken at construction. Cluster rows live at the cluster URI and group
 * rows at the cluster-member URI, both under mAuthority; update status, sync status and scan
 * properties come from their own authorities. Each public method first runs the permission check,
 * then returns null, false or -1 if the resolver or an argument is null, and turns provider
 * exceptions into those same failure values. Group numbers may be stored with or without a tel
 * prefix, so lookups convert through ContactCompatibilityManagement and match both forms, and
 * values read back are converted again before being returned. Writers of the current cluster first
 * clear every current flag and then set it on the target number.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

public class GroupCluster
{
    public static final String TAG = "GroupCluster";
    
    /**
     * Authority for both the cluster and cluster-member URIs, and also the authority passed to
     * applyBatch, so every batch write in this class goes to this provider; the URI getters read
     * it on each call, so a subclass that changes it before a call changes where that call goes.
     */
    protected String mAuthority = "com.altania.ecluster";
    
    /**
     * Path appended to mAuthority by getClusterUri; the cluster table is where the current-cluster
     * flag and current group are kept.
     */
    protected String clusterSuffix = "ecluster";
    
    /**
     * Path appended to mAuthority by getClusterMemberUri; every group lookup, group-type query and
     * group listing reads rows from here.
     */
    protected String memberClusterSuffix = "eclustermembers";
    
    /**
     * Authority for the update-status URI, read only by queryUpdatestatus through getStatusUri.
     */
    protected String statusAuhority = "com.altania.ecluster.status";
    
    protected String statusSuffix = "updatestatus";
    
    /**
     * Authority for the sync-status URI, used by setSyncGroupAndCluster and querySynsRecordExist
     * through getSyncStatusUri.
     */
    protected String syncStatusAuthority = "com.altania.ecluster.syncstatus";
    
    protected String syncSuffix = "syncstatus";
    
    /**
     * Authority combined with the fixed path groupsproperty by the two scan-property queries; it
     * is public and not final, so callers can change it between calls.
     */
    public String POC_SCANBLE_CAPABILITY_AUTHORITY = "com.altania.egroups";
    
    /**
     * Public and mutable, so every method checks it for null before use instead of relying on the
     * constructor having succeeded.
     */
    public ContentResolver resolver = null;
    
    /**
     * Decides, through isSuprotTelUriFormat, whether group numbers are stored in tel form, and
     * supplies the addTelUri and removeTelUri conversions used on both the write and read paths.
     */
    private ContactCompatibilityManagement mContactCompatibilityManagement;
    
    public GroupCluster()
    {
        // RuntimeEnv.appContext must be set before this object is built; otherwise dereferencing
        // it throws here and no instance is created.
        resolver = RuntimeEnv.appContext.getContentResolver();
        mContactCompatibilityManagement = new ContactCompatibilityManagement();
    }
    
    /**
     * Shared entry check: logs the calling function name, then hands the name and the permission
     * string to RuntimeEnv.checkPermission; each public method calls it before touching the
     * resolver.
     */
    public void smPermissionProcess(String funcname, String PERMISSION)
    {
        MyLog.i("DC", "smPermissionProcess enterfuncname = " + funcname);
        RuntimeEnv.checkPermission("DC", RuntimeEnv.appContext, PERMISSION,
            funcname);
    }
    
    /**
     * 方法说明：
     * 返回Cluster的URI
     * 
     * @return Uri  
     */
    protected Uri getClusterUri()
    {
        return Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(mAuthority)
                .toString()), clusterSuffix);
    }
    
    /**
     * 方法说明：
     * 返回Cluster member的URI表示
     * 
     * @return Uri  
     */
    protected Uri getClusterMemberUri()
    {
        // Same construction as getClusterUri but with memberClusterSuffix, so both tables share
        // one authority and one applyBatch target.
        return Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(mAuthority)
                .toString()), memberClusterSuffix);
    }
    
    protected Uri getStatusUri()
    {
        // Uses statusAuhority rather than mAuthority, so this status table is served by a
        // different authority than the cluster tables.
        return Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(statusAuhority)
                .toString()), statusSuffix);
    }
    
    protected Uri getSyncStatusUri()
    {
        // Uses syncStatusAuthority with syncSuffix; the sync-status table stores the cluster and
        // group numbers written by setSyncGroupAndCluster.
        return Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(syncStatusAuthority)
                .toString()), syncSuffix);
    }
    
    /** 
     * <p>获取当前的组群集</p> 
     * @return GroupsClusterItem 当前有效的组群集信息。如果获取组群集信息失败，则返回null
     */
    public GroupsClusterItem queryActiveGroupCluster()
    {
        smPermissionProcess("queryActiveGroupCluster",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC", "resolver is null, return");
            return null;
        }
        
        Uri cluster_uri = getClusterUri();
        Cursor c = null;
        
        try
        {
            // Only rows flagged current and having dataset1 equal to 0 qualify; if several rows
            // match, only the first cursor row is read.
            c = resolver.query(cluster_uri,
                null,
                "current_ecluster = 1 AND dataset1 = 0", null, null);
            
            // A null cursor or an empty result falls through to the final return null, so callers
            // get the same answer for no current cluster and an unavailable provider.
            if ((c != null) && (c.moveToFirst()))
            {
                // The current flag is set to true without reading the column, because the
                // selection already required current_ecluster = 1.
                GroupsClusterItem groupsClusterItem = new GroupsClusterItem();
                MyLog.i("DC", "queryActiveGroupCluster has groupcluster");
                // is IndCurrentGroup On
                groupsClusterItem.setCurrentGroupsCluster(true);
                // set GroupCluster Name
                groupsClusterItem.setGroupsClusterName(c.getString(c.getColumnIndex("ecluster_name")));
                // set GroupCluster Number
                groupsClusterItem.setGroupsClusterNumber(c.getString(c.getColumnIndex("ecluster_dn")));
                // set current group
                if (mContactCompatibilityManagement.isSuprotTelUriFormat())
                {
                    // In tel mode current_egroup holds the addTelUri form written by
                    // setActiveGroup, so it is converted back with removeTelUri before reaching
                    // callers.
                    groupsClusterItem.setCurrentGroup(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup"))));
                }
                else
                {
                    groupsClusterItem.setCurrentGroup(c.getString(c.getColumnIndex("current_egroup")));
                }
                // The id comes from the cluster row's own _id, unlike queryClusterWithGroup, which
                // reads ecluster_id from a member row.
                groupsClusterItem.setID(c.getString(c.getColumnIndex("_id")));
                
                return groupsClusterItem;
            }
        }
        
        // 如果该查询出现异常，打印异常信息，并且返回null
        catch (Exception e)
        {
            // Any exception from the query or column reads ends in null; the finally block still
            // closes the cursor.
            MyLog.e("DC", "contacts not ready" + e.getClass().getName());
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
     * <p>设置当前有效的组群集</p> 
     * @param goupcluster_number 组群集号码
     * @return 成功返回true,不成功或者异常返回false
     */
    public boolean setActiveGroupCluster(String goupcluster_number)
    {
        smPermissionProcess("setActiveGroupCluster",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        // Copied to a local so the null check and the batch use the same resolver even if the
        // public field is reassigned meanwhile.
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null)
        {
            MyLog.e("DC",
                "setActiveGroupCluster, resolver or goupcluster_number is null, return false");
            return false;
        }
        boolean result = false;
        Uri cluster_uri = getClusterUri();
        // Two updates go into one batch: the first clears current_ecluster on every row that has
        // it set, the second sets it on rows whose ecluster_dn equals the argument. Reversing them
        // would clear the row that had just been set.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // 将组群集表的当前组群集置无效，实现唯一有效
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(cluster_uri)
            .withSelection("current_ecluster = 1", null)
            .withValue("current_ecluster", 0);
        operations.add(builder.build());
        // 将组群集号码对应的组有效
        String[] SelectionArg = new String[] { goupcluster_number };
        // No expected count is set, so if no row has this number the batch still succeeds after
        // the clear, leaving no cluster current while the method returns true.
        builder = ContentProviderOperation.newUpdate(cluster_uri)
            .withSelection("ecluster_dn = ?", SelectionArg)
            .withValue("current_ecluster", 1);
        operations.add(builder.build());
        try
        {
            // The batch is sent to mAuthority, which matches the authority inside cluster_uri as
            // long as both come from the same field.
            ContentProviderResult[] rs = resolver.applyBatch(mAuthority,
                operations);
            
            for (ContentProviderResult r : rs)
            {
                MyLog.i("DC", r.toString());
            }
            // Success means only that applyBatch returned without throwing; the per-operation
            // results, including their row counts, are logged and not inspected.
            result = true;
            
        }
        catch (RemoteException e)
        {
            MyLog.e("DC", "setActiveGroupCluster applyBatch fail:", e);
        }
        catch (OperationApplicationException e)
        {
            MyLog.e("DC", "setActiveGroupCluster applyBatch fail:", e);
        }
        catch (Exception e)
        {
            // Other runtime exceptions are logged and swallowed too, so every failure path returns
            // false instead of throwing to the caller.
            MyLog.e("DC", ":", e);
        }
        
        return result;
    }
    
    /** 
     * <p>获取所有的的组群集列表</p> 
     * @return List<GroupsClusterItem> 如果失败则返回null，成功则返回组群集信息列表
     */
    public List<GroupsClusterItem> queryAllGroupClusters()
    {
        smPermissionProcess("queryAllGroupCluster",
            "lte.trunk.permission.DATACENTER_MANAGER");
        if (resolver == null)
        {
            MyLog.e("DC", "resolver is null, return null");
            return null;
        }
        List<GroupsClusterItem> clustersVector = null;
        Uri cluster_uri = getClusterUri();
        Cursor c = null;
        try
        {
            // Unlike queryActiveGroupCluster, this reads every row with dataset1 = 0, current or
            // not.
            c = resolver.query(cluster_uri, null, "dataset1 = 0", null, null);
            // A null cursor yields null, while a cursor with no rows yields an empty list, so
            // callers can tell an unavailable provider from an empty table.
            if (c == null)
            {
                if (c != null)
                {
                    c.close();
                }
                return null;
            }
            clustersVector = new ArrayList<GroupsClusterItem>();
            // The tel-format setting is read once before the loop, so every row in one call is
            // converted the same way.
            boolean isSupportTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
            while (c.moveToNext())
            {
                GroupsClusterItem singleClusterItem = new GroupsClusterItem();
                // is current group clustor
                int result = c.getInt(c.getColumnIndex("current_ecluster"));
                // Any nonzero value counts as current here, whereas querySingleGroupCluster treats
                // only exactly 1 as current; for example a stored 2 reads as current in this list
                // but not in the single lookup.
                if (result == 0)
                {
                    singleClusterItem.setCurrentGroupsCluster(false);
                }
                else
                {
                    singleClusterItem.setCurrentGroupsCluster(true);
                }
                // set GroupCluster Name
                singleClusterItem.setGroupsClusterName(c.getString(c.getColumnIndex("ecluster_name")));
                // set GroupCluster Number
                singleClusterItem.setGroupsClusterNumber(c.getString(c.getColumnIndex("ecluster_dn")));
                
                if (isSupportTelUri)
                {
                    singleClusterItem.setCurrentGroup(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup"))));
                }
                else
                {
                    singleClusterItem.setCurrentGroup(c.getString(c.getColumnIndex("current_egroup")));
                }
                
                singleClusterItem.setID(c.getString(c.getColumnIndex("_id")));
                
                clustersVector.add(singleClusterItem);
            }
        }
        catch (Exception e)
        {
            // On failure the partly built list is discarded and null is returned; the finally
            // block runs after this close as well.
            MyLog.e("DC", "contacts not ready", e);
            if (c != null)
            {
                c.close();
            }
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return clustersVector;
    }
    
    /** 
     * <p>获取单个的的组群集信息</p> 
     * @param goupcluster_number 组群集号码
     * @return GroupsClusterItem 组群集信息。如果获取组群集信息失败，则返回null
     */
    public GroupsClusterItem querySingleGroupCluster(String goupcluster_number)
    {
        smPermissionProcess("querySingleGroupCluster",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null)
        {
            MyLog.e("DC",
                "querySingleGroupCluster, resolver or goupcluster_number is null, return false");
            return null;
        }
        
        Uri cluster_uri = getClusterUri();
        String[] SelectionArg = new String[] { goupcluster_number };
        
        Cursor c = null;
        
        try
        {
            // The number is bound as a selection argument rather than concatenated, so it needs no
            // quoting; only the first matching row is used.
            c = resolver.query(cluster_uri, null, "ecluster_dn = ?", SelectionArg,
                null);
            
            if ((c != null) && (c.moveToFirst()))
            {
                GroupsClusterItem groupsClusterItem = new GroupsClusterItem();
                MyLog.i("DC", "has groupcluster");
                // is IndCurrentGroup On or Off
                int result = c.getInt(c.getColumnIndex("current_ecluster"));
                
                // Only the exact value 1 marks the cluster current; 0 or any other stored value
                // reads as not current.
                if (1 == result)
                {
                    groupsClusterItem.setCurrentGroupsCluster(true);
                }
                else
                {
                    groupsClusterItem.setCurrentGroupsCluster(false);
                }
                
                // set GroupCluster Name
                groupsClusterItem.setGroupsClusterName(c.getString(c.getColumnIndex("ecluster_name")));
                // set GroupCluster Number
                groupsClusterItem.setGroupsClusterNumber(c.getString(c.getColumnIndex("ecluster_dn")));
                // set current group
                if (mContactCompatibilityManagement.isSuprotTelUriFormat())
                {
                    groupsClusterItem.setCurrentGroup(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup"))));
                }
                else
                {
                    groupsClusterItem.setCurrentGroup(c.getString(c.getColumnIndex("current_egroup")));
                }
                
                groupsClusterItem.setID(c.getString(c.getColumnIndex("_id")));
                
                return groupsClusterItem;
            }
        }
        // 如果该查询出现异常，打印异常信息，并且返回null
        catch (Exception e)
        {
            // Only the exception class name is logged; the stack trace is dropped and the caller
            // just gets null.
            MyLog.e("DC", "contacts not ready" + e.getClass().getName());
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
     * 根据组号码，获取组信息
     * 
     * @param group_number
     * @return
     */
    public GroupItem querySingleGroup(String group_number)
    {
        smPermissionProcess("querySingleGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || group_number == null)
        {
            MyLog.e("DC",
                "querySingleGroup, resolver or group_number is null, return false");
            return null;
        }
        
        // Group rows come from the member table, whose rows also carry cluster columns such as
        // current_egroup; a group that matches several rows is described by the first one only.
        Uri group_uri = getClusterMemberUri();
        
        String someGroupnumber = group_number;
        boolean isSupportTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
        // In tel mode the number is converted with addTelUri first, so it is in the same form that
        // setActiveGroup stores in current_egroup.
        if (isSupportTelUri)
        {
            someGroupnumber = mContactCompatibilityManagement.addTelUri(someGroupnumber);
        }
        
        // The selection matches both the converted number and its counterpart form, so member rows
        // stored either with or without the tel prefix are found.
        Pair<String, String[]> seletionPair = getGroupNumberSelection(someGroupnumber);
        String seletion = seletionPair.first;
        String[] seletionArg = seletionPair.second;
        
        Cursor c = null;
        
        try
        {
            
            c = resolver.query(group_uri, null, seletion, seletionArg, null);
            
            if ((c != null) && (c.moveToFirst()))
            {
                GroupItem singleGroupItem = new GroupItem();
                // is IndCurrentGroup On
                String currentGroup = c.getString(c.getColumnIndex("current_egroup"));
                
                // current_egroup from the same row is compared with the converted number, not the
                // raw argument, so with tel mode on a current group written by setActiveGroup
                // compares equal.
                singleGroupItem.setCurrentGroup(someGroupnumber.equals(currentGroup));
                
                // is invisiable
                int result = c.getInt(c.getColumnIndex("implicit_egroup"));
                // Only the exact value 1 marks the group invisible; queryActiveGroup(String)
                // returns null for such groups.
                if (result == 1)
                {
                    singleGroupItem.setInvisiable(true);
                }
                else
                {
                    singleGroupItem.setInvisiable(false);
                }
                
                // is session releasable
                try
                {
                    // getColumnIndexOrThrow is used so that a provider without this column raises
                    // IllegalArgumentException, caught just below; the item then keeps GroupItem's
                    // default releasable flag and the lookup still succeeds.
                    int sessionReleaseColumnIndex = c.getColumnIndexOrThrow("release_session_permission");
                    int sessionReleaseBit = c.getInt(sessionReleaseColumnIndex);
                    if (sessionReleaseBit == 1)
                    {
                        singleGroupItem.setSessionReleasable(true);
                    }
                    else
                    {
                        singleGroupItem.setSessionReleasable(false);
                    }
                }
                catch (IllegalArgumentException ex)
                {
                    MyLog.i("GroupCluster", "No SessionReleasable Column found");
                }
                
                // set Group Name
                singleGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
                
                if (isSupportTelUri)
                {
                    // The stored number is converted back with removeTelUri, so callers see the
                    // same form they passed in.
                    singleGroupItem.setGroupNumber(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_dn"))));
                }
                else
                {
                    singleGroupItem.setGroupNumber(c.getString(c.getColumnIndex("group_dn")));
                }
                
                // set Group Type
                singleGroupItem.setGroupType(c.getInt(c.getColumnIndex("scannable")));
                
                // groupItem setID
                singleGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
                
                return singleGroupItem;
            }
        }
        // 如果该查询出现异常，打印异常信息，并且返回null
        catch (Exception e)
        {
            // Unlike the column fallback above, any other exception aborts the whole lookup and
            // returns null.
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
     * 根据组群集号码，查询当前组信息
     * 
     * @param groupClusterNumber
     * @return
     */
    public GroupItem queryActiveGroup(String groupClusterNumber)
    {
        smPermissionProcess("queryActiveGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || groupClusterNumber == null)
        {
            MyLog.e("DC",
                "queryActiveGroup, resolver or groupClusterNumber is null, return false");
            return null;
        }
        
        Uri cluster_uri = getClusterUri();
        String[] SelectionArg = new String[] { groupClusterNumber };
        
        Cursor c = null;
        try
        {
            // Reads the cluster row by its number only to get current_egroup, then resolves that
            // group through querySingleGroup, which runs its own permission check and opens a
            // second cursor while this one is still open.
            c = resolver.query(cluster_uri, null, "ecluster_dn = ?", SelectionArg,
                null);
            if ((c == null) || !c.moveToFirst())
            {
                return null;
            }
            
            String groupnumber = c.getString(c.getColumnIndex("current_egroup"));
            // A cluster whose current group was cleared, for example by setClearCurrentGroup, ends
            // here with null.
            if (groupnumber == null)
            {
                return null;
            }
            
            // current_egroup is passed exactly as stored, without removeTelUri, so
            // querySingleGroup receives whatever form the cluster row holds.
            GroupItem groupItem = querySingleGroup(groupnumber);
            
            if (groupItem == null)
            {
                return null;
            }
            
            boolean invisiable = groupItem.getInvisiable();
            // Invisible groups are hidden from callers: the method returns null as if the cluster
            // had no active group.
            if (invisiable)
            {
                return null;
            }
            else
            {
                return groupItem;
            }
            
        }
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready" + e.getClass().getName());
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
     * 在组群集中，设置当前有效的组
     * 
     * @param goupcluster_number
     * @param group_number
     * @return
     */
    public boolean setActiveGroup(String goupcluster_number, String group_number)
    {
        smPermissionProcess("setActiveGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null
            || group_number == null)
        {
            MyLog.e("DC",
                "setActiveGroup, resolver or goupcluster_number or group_number is null, return false");
            return false;
        }
        
        boolean result = false;
        
        String someGroupnumber = group_number;
        // In tel mode the group number is stored in its addTelUri form; every reader of
        // current_egroup undoes this with removeTelUri.
        if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
            someGroupnumber = mContactCompatibilityManagement.addTelUri(someGroupnumber);
        }
        
        Uri cluster_uri = getClusterUri();
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder;
        
        // 将组群集表的当前组群集置无效，实现唯一有效
        builder = ContentProviderOperation.newUpdate(cluster_uri)
            .withSelection("current_ecluster = 1", null)
            .withValue("current_ecluster", 0);
        // First operation clears the current flag on all clusters, as in setActiveGroupCluster,
        // before the target is set.
        operations.add(builder.build());
        
        // 将组群集号码对应的组有效
        String[] SelectionArg = new String[] { goupcluster_number };
        // The target cluster's current flag and its current group are written by the same
        // operation, so both change together in one batch after the clear.
        builder = ContentProviderOperation.newUpdate(cluster_uri)
            .withSelection("ecluster_dn = ?", SelectionArg)
            .withValue("current_ecluster", 1)
            .withValue("current_egroup", someGroupnumber);
        operations.add(builder.build());
        try
        {
            ContentProviderResult[] rs = resolver.applyBatch(mAuthority,
                operations);
            for (ContentProviderResult r : rs)
            {
                MyLog.i("DC", r.toString());
            }
            // As in setActiveGroupCluster, true only means applyBatch did not throw; zero matching
            // rows still count as success.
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
     * 查询某组群集下的所有组
     * 
     * @param goupcluster_number
     * @return
     */
    public List<GroupItem> queryAllGroups(String goupcluster_number)
    {
        smPermissionProcess("queryAllGroups",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null)
        {
            MyLog.e("DC",
                "queryAllGroups, resolver or goupcluster_number is null, return false");
            return null;
        }
        
        List<GroupItem> groupsVector = null;
        Uri group_uri = getClusterMemberUri();
        
        String[] SelectionArg = new String[] { goupcluster_number };
        
        Cursor c = null;
        
        try
        {
            // Only visible groups (implicit_egroup = 0) of the given cluster number are returned,
            // ordered by ecluster_member_sort_flag.
            c = resolver.query(group_uri, null, "ecluster_dn = ? AND implicit_egroup = 0", SelectionArg,
                "ecluster_member_sort_flag");
            if (c == null)
            {
                if (c != null)
                {
                    c.close();
                }
                return null;
            }
            
            // Any open cursor produces a list, empty when the cluster has no visible groups.
            groupsVector = new ArrayList<GroupItem>();
            String tempGroupNumber = null;
            String activeGroupNumber = null;
            
            // Both scan settings are read once per call from the groups-property provider, each
            // opening its own cursor while this one is open, and they then apply to every row.
            boolean mScanbleCapability = queryGroupsScanblecapability();
            boolean mScanbleSwtich = queryGroupsScanbleSwitch();
            // 0xff is only a starting value; mScannable is read from each row, and mBanScanEdit is
            // read only when the capability is on.
            int mBanScanEdit = 0xff;
            int mScannable = 0xff;
            
            MyLog.i("DC", "private terminal query groups scanble data: mScanbleCapability = "
                + mScanbleCapability + ", mScanbleSwtich = " + mScanbleSwtich);
            
            boolean isSupprotTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
            
            while (c.moveToNext())
            {
                GroupItem singleGroupItem = new GroupItem();
                
                if (isSupprotTelUri)
                {
                    tempGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_dn")));
                }
                else
                {
                    tempGroupNumber = c.getString(c.getColumnIndex("group_dn"));
                }
                
                singleGroupItem.setGroupNumber(tempGroupNumber);
                // 获取CurrentGroup
                if (isSupprotTelUri)
                {
                    activeGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup")));
                }
                else
                {
                    activeGroupNumber = c.getString(c.getColumnIndex("current_egroup"));
                }
                
                // tempGroupNumber is the receiver of equals, so a null group number throws here;
                // the catch below then discards the whole list and returns null.
                if (tempGroupNumber.equals(activeGroupNumber))
                {
                    singleGroupItem.setCurrentGroup(true);
                }
                else
                {
                    singleGroupItem.setCurrentGroup(false);
                }
                
                // Without the capability every group is scannable and defaultGroupScan is left
                // unset. With it, defaultGroupScan needs ban_scan_edit = 1 and scannable = 1, and
                // groupScan needs the switch ON and scannable = 1; for example ban 1, scannable 1,
                // switch off gives default true and scan false.
                mScannable = c.getInt(c.getColumnIndex("scannable"));
                // 此添加判断进行修改，判断该新终端是否可以支持组属性设置
                if (mScanbleCapability)
                {
                    mBanScanEdit = c.getInt(c.getColumnIndex("ban_scan_edit"));
                    if ((1 == mBanScanEdit) && (1 == mScannable))
                    {
                        MyLog.i("DC", "GroupCluster setDefaultGroupScan(true)");
                        singleGroupItem.setDefaultGroupScan(true);
                    }
                    else
                    {
                        singleGroupItem.setDefaultGroupScan(false);
                    }
                    if (mScanbleSwtich)
                    {
                        if (1 == mScannable)
                        {
                            singleGroupItem.setGroupScan(true);
                        }
                        else
                        {
                            singleGroupItem.setGroupScan(false);
                        }
                    }
                    else
                    {
                        singleGroupItem.setGroupScan(false);
                    }
                }
                else
                {
                    singleGroupItem.setGroupScan(true);
                }
                // set Group Name
                singleGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
                // set Group Type
                singleGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
                // groupItem setID
                singleGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
                
                // Rows are added in cursor order, so the list keeps the provider's
                // ecluster_member_sort_flag ordering.
                groupsVector.add(singleGroupItem);
            }
            
        }
        
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready", e);
            if (c != null)
            {
                c.close();
            }
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return groupsVector;
        
    }
    
    /**
     * 根据组群集Id获取所有组
     * 
     * @param goupcluster_id
     * @return
     */
    public List<GroupItem> queryAllGroupsByClusterId(String goupcluster_id)
    {
        smPermissionProcess("queryAllGroupsByClusterId",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_id == null)
        {
            MyLog.e("DC",
                "queryAllGroupsByClusterId, resolver or goupcluster_id is null, return false");
            return null;
        }
        
        List<GroupItem> groupsVector = null;
        Uri group_uri = getClusterMemberUri();
        
        String[] SelectionArg = new String[] { goupcluster_id };
        
        Cursor c = null;
        
        try
        {
            // Same row mapping and scan rules as queryAllGroups(String), but rows are selected by
            // ecluster_id, the cluster's id rather than its number, with the same visibility
            // filter and sort order.
            c = resolver.query(group_uri,
                null,
                "ecluster_id = ? AND implicit_egroup = 0",
                SelectionArg,
                "ecluster_member_sort_flag");
            
            if (c == null)
            {
                if (c != null)
                {
                    c.close();
                }
                return null;
            }
            
            groupsVector = new ArrayList<GroupItem>();
            String tempGroupNumber = null;
            String activeGroupNumber = null;
            
            // As in the number-based variant, the two scan settings are read once and applied to
            // every row.
            boolean mScanbleCapability = queryGroupsScanblecapability();
            boolean mScanbleSwtich = queryGroupsScanbleSwitch();
            int mBanScanEdit = 0xff;
            int mScannable = 0xff;
            
            MyLog.i("DC", "private terminal query groups scanble data: mScanbleCapability = "
                + mScanbleCapability + ", mScanbleSwtich = " + mScanbleSwtich);
            
            boolean isSurportTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
            
            while (c.moveToNext())
            {
                GroupItem singleGroupItem = new GroupItem();
                
                if (isSurportTelUri)
                {
                    tempGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_dn")));
                }
                else
                {
                    tempGroupNumber = c.getString(c.getColumnIndex("group_dn"));
                }
                
                singleGroupItem.setGroupNumber(tempGroupNumber);
                // 获取CurrentGroup
                if (isSurportTelUri)
                {
                    activeGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup")));
                }
                else
                {
                    activeGroupNumber = c.getString(c.getColumnIndex("current_egroup"));
                }
                
                // A null group number throws here and, through the catch below, turns the whole
                // result into null.
                if (tempGroupNumber.equals(activeGroupNumber))
                {
                    singleGroupItem.setCurrentGroup(true);
                }
                else
                {
                    singleGroupItem.setCurrentGroup(false);
                }
                
                mScannable = c.getInt(c.getColumnIndex("scannable"));
                // 此添加判断进行修改，判断该新终端是否可以支持组属性设置
                if (mScanbleCapability)
                {
                    // ban_scan_edit is read only on the capability path, so providers without the
                    // capability need not have that column for this method.
                    mBanScanEdit = c.getInt(c.getColumnIndex("ban_scan_edit"));
                    if ((1 == mBanScanEdit) && (1 == mScannable))
                    {
                        MyLog.i("DC", "GroupCluster setDefaultGroupScan(true)");
                        singleGroupItem.setDefaultGroupScan(true);
                    }
                    else
                    {
                        singleGroupItem.setDefaultGroupScan(false);
                    }
                    if (mScanbleSwtich)
                    {
                        if (1 == mScannable)
                        {
                            singleGroupItem.setGroupScan(true);
                        }
                        else
                        {
                            singleGroupItem.setGroupScan(false);
                        }
                    }
                    else
                    {
                        singleGroupItem.setGroupScan(false);
                    }
                }
                else
                {
                    singleGroupItem.setGroupScan(true);
                }
                // set Group Name
                singleGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
                // set Group Type
                singleGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
                // groupItem setID
                singleGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
                
                groupsVector.add(singleGroupItem);
            }
            
        }
        catch (Exception e)
        {
            // Only the exception class name is logged here, unlike the number-based variant, which
            // logs the full exception.
            MyLog.e("DC", "contacts not ready" + e.getClass().getName());
            if (c != null)
            {
                c.close();
            }
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return groupsVector;
    }
    
    /**
     * 根据组号码，查询组群集信息
     * 
     * @param group_number
     * @param iscontainimplicit
     * @return
     */
    public GroupsClusterItem queryClusterWithGroup(String group_number,
        boolean iscontainimplicit)
    {
        smPermissionProcess("queryClusterWithGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || group_number == null)
        {
            MyLog.e("DC",
                "queryClusterWithGroup, resolver or group_number is null, return");
            return null;
        }
        
        Uri clustmem_uri = getClusterMemberUri();
        
        String someGroupnumber = group_number;
        // The tel setting is kept in a local because it is used twice: once to convert the input
        // and once to convert current_egroup back.
        boolean isSurportTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
        if (isSurportTelUri)
        {
            someGroupnumber = mContactCompatibilityManagement.addTelUri(someGroupnumber);
        }
        
        Pair<String, String[]> seletionPair = getGroupNumberSelection(someGroupnumber);
        String seletion = seletionPair.first;
        String[] seletionArg = seletionPair.second;
        
        Cursor c = null;
        GroupsClusterItem groupsClusterItem = null;
        
        try
        {
            // With iscontainimplicit true, implicit groups also count when locating the group's
            // cluster.
            if (iscontainimplicit)
            {
                c = resolver.query(clustmem_uri,
                    null,
                    seletion,
                    seletionArg,
                    null);
            }
            else
            {
                // The two-term OR selection is wrapped in parentheses before the AND is appended;
                // without them SQL precedence would read it as group_dn = ? OR (group_dn = ? AND
                // implicit_egroup = 0), letting an implicit row match through the first term.
                c = resolver.query(clustmem_uri, null, "(" + seletion + ") AND implicit_egroup = 0",
                    seletionArg, null);
            }
            // If the group belongs to several clusters, only the first matching member row
            // describes its cluster.
            if (c == null || !c.moveToFirst())
            {
                if (c != null)
                {
                    c.close();
                }
                return null;
            }
            
            MyLog.i("DC", "queryClusterWithGroup has groupcluster");
            groupsClusterItem = new GroupsClusterItem();
            // is current cluster true/false
            int result = c.getInt(c.getColumnIndex("current_ecluster"));
            // Any nonzero value counts as current, matching queryAllGroupClusters rather than
            // querySingleGroupCluster.
            if (0 == result)
            {
                groupsClusterItem.setCurrentGroupsCluster(false);
            }
            else
            {
                groupsClusterItem.setCurrentGroupsCluster(true);
            }
            
            if (isSurportTelUri)
            {
                groupsClusterItem.setCurrentGroup(mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup"))));
            }
            else
            {
                groupsClusterItem.setCurrentGroup(c.getString(c.getColumnIndex("current_egroup")));
            }
            
            groupsClusterItem.setGroupsClusterName(c.getString(c.getColumnIndex("ecluster_name")));
            
            // The id is then taken from ecluster_id because the row comes from the member table,
            // whose _id is what querySingleGroup uses as the group id, not the cluster's.
            groupsClusterItem.setGroupsClusterNumber(c.getString(c.getColumnIndex("ecluster_dn")));
            // set GroupCluster Id
            groupsClusterItem.setID(c.getString(c.getColumnIndex("ecluster_id")));
            
        }
        // 如果该查询出现异常，打印异常信息，并且返回null
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready" + e.getClass().getName());
            if (c != null)
            {
                c.close();
            }
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return groupsClusterItem;
        
    }
    
    /**
     * 查询当前有效组信息
     * 
     * @return
     */
    public GroupItem queryActiveGroup()
    {
        smPermissionProcess("queryActiveGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        MyLog.i("DC", "queryActiveGroup()");
        
        // Resolves in two steps, first the current cluster, then that cluster's current group by
        // its number; each step runs its own permission check and query, and null at either step
        // yields null.
        GroupsClusterItem currentCluster = queryActiveGroupCluster();
        
        if (currentCluster == null)
        {
            return null;
        }
        
        String mGroupClusterNumber = currentCluster.getGroupsClusterNumber();
        
        // This also returns null when the active group exists but is marked invisible, since
        // queryActiveGroup(String) filters those out.
        GroupItem result = queryActiveGroup(mGroupClusterNumber);
        
        return result;
    }
    
    /**
     * 组群集中当前组置为null
     * 
     * @param goupcluster_number
     * @return
     */
    public boolean setClearCurrentGroup(String goupcluster_number)
    {
        smPermissionProcess("setClearCurrentGroup",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null)
        {
            MyLog.e("DC",
                "setClearCurrentGroup, resolver or goupcluster_number is null, return false");
            return false;
        }
        
        boolean result = false;
        Uri cluster_uri = getClusterUri();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        
        // 将组群集号码对应的组置为空
        String[] SelectionArg = new String[] { goupcluster_number };
        // Only current_egroup is set to null; the cluster keeps its current_ecluster flag, so
        // queryActiveGroupCluster still finds it while queryActiveGroup then returns null.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(cluster_uri)
            .withSelection("ecluster_dn = ?", SelectionArg)
            .withValue("current_egroup", null);
        operations.add(builder.build());
        try
        {
            ContentProviderResult[] rs = resolver.applyBatch(mAuthority,
                operations);
            for (ContentProviderResult r : rs)
            {
                MyLog.i("DC", r.toString());
            }
            // Returns true even if no row had this number, since the update carries no expected
            // count.
            result = true;
            
        }
        catch (RemoteException e)
        {
            MyLog.e("DC", "setClearCurrentGroup applyBatch fail:", e);
        }
        catch (OperationApplicationException e)
        {
            MyLog.e("DC", "setClearCurrentGroup applyBatch fail:", e);
        }
        catch (Exception e)
        {
            MyLog.e("DC", ":", e);
        }
        
        return result;
    }
    
    /**
     * 查询通讯录的更新状态，查询失败时返回1
     * 
     * @return
     */
    public int queryUpdatestatus()
    {
        int updatestatus;
        
        smPermissionProcess("queryUpdatestatus",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC", "queryUpdatestatus, resolver is null, return");
            // 1 is the failure value on every path, whether resolver null, cursor null or empty,
            // or an exception, so a stored update_status of 1 cannot be told apart from a failed
            // query.
            return 1;
        }
        
        Uri status_uri = getStatusUri();
        
        Cursor c = null;
        
        try
        {
            // No selection is given; only the first row's update_status is read.
            c = resolver.query(status_uri, null, null, null, null);
            if (c == null || !c.moveToFirst())
            {
                if (c != null)
                {
                    c.close();
                }
                return 1;
            }
            updatestatus = c.getInt(c.getColumnIndex("update_status"));
            MyLog.e("DC", "the updatestatus = " + updatestatus);
        }
        
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready", e);
            if (c != null)
            {
                c.close();
            }
            
            return 1;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return updatestatus;
    }
    
    /**
     * 同步通讯录组群集和组
     * 
     * @param goupcluster_number
     * @param group_number
     * @return
     */
    public boolean setSyncGroupAndCluster(String goupcluster_number,
        String group_number)
    {
        smPermissionProcess("setSyncGroupAndCluster",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || goupcluster_number == null
            || group_number == null)
        {
            MyLog.e("DC",
                "setSyncGroupAndCluster, resolver or goupcluster_number or group_number is null, return false");
            return false;
        }
        
        boolean result;
        String someGroupnumber = group_number;
        boolean isSupporTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
        if (isSupporTelUri)
        {
            someGroupnumber = mContactCompatibilityManagement.addTelUri(someGroupnumber);
        }
        
        Uri syncstatus_uri = getSyncStatusUri();
        
        ContentValues values = new ContentValues();
        
        // In this table current_ecluster holds the cluster number itself, not the 0 or 1 flag it
        // holds in the cluster table.
        values.put("current_ecluster", goupcluster_number);
        values.put("current_egroup", someGroupnumber);
        
        try
        {
            // If any row exists, the values go through an update with no selection, which rewrites
            // every row; success then needs at least one affected row, so 0 rows updated returns
            // false. Otherwise a new row is inserted.
            if (querySynsRecordExist())
            {
                // 表中不是第一次存储数据，使用更新接口
                int rowStatus = resolver.update(syncstatus_uri,
                    values,
                    null,
                    null);
                if (1 <= rowStatus)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                // 新增数据
                resolver.insert(syncstatus_uri, values);
                result = true;
            }
        }
        
        catch (Exception e)
        {
            // Any exception from the existence check, update or insert returns false; no cursor is
            // held here, so there is nothing to close.
            MyLog.e("DC", "contacts not ready", e);
            
            return false;
        }
        
        return result;
    }
    
    /**
     * Reports whether the sync-status table has any row, by running an unfiltered query and
     * checking getCount; a null resolver, null cursor or exception all read as false, which sends
     * setSyncGroupAndCluster down the insert path.
     */
    private boolean querySynsRecordExist()
    {
        int counts;
        boolean result;
        
        smPermissionProcess("querySynsCordExist",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC", "querySynsRecordExist, resolver is null, return false");
            return false;
        }
        
        Uri syncstatus_uri = getSyncStatusUri();
        
        Cursor c = null;
        
        try
        {
            c = resolver.query(syncstatus_uri, null, null, null, null);
            if (null == c)
            {
                if (c != null)
                {
                    c.close();
                }
                return false;
            }
            counts = c.getCount();
            MyLog.e("DC", "the syncrecord counts = " + counts);
            // Any positive count means present; for example 2 rows give true, and
            // setSyncGroupAndCluster's update then rewrites both.
            if (0 < counts)
            {
                result = true;
            }
            else
            {
                MyLog.e("DC", "the syncrecord is null");
                result = false;
            }
        }
        
        catch (Exception e)
        {
            MyLog.e("DC", ":" + e.getClass().getName());
            if (c != null)
            {
                c.close();
            }
            
            return false;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        
        return result;
    }
    
    /**
     * 获取组的呼叫类型
     * 
     * @param group_number
     * @return
     */
    public int queryGroupsType(String group_number)
    {
        smPermissionProcess("queryGroupsType",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        ContentResolver resolver = this.resolver;
        if (resolver == null || group_number == null)
        {
            MyLog.e("DC", "queryGroupsType, resolver or or group_number is null, return -1");
            return -1;
        }
        
        String someGroupNumber = group_number;
        if (mContactCompatibilityManagement.isSuprotTelUriFormat())
        {
            someGroupNumber = mContactCompatibilityManagement.addTelUri(someGroupNumber);
        }
        
        // The type is group_type from the first member row matching either number form; -1 signals
        // null input, no match, a null cursor or an exception.
        Uri group_uri = getClusterMemberUri();// 从组群集成员表中查询
        Pair<String, String[]> seletionPair = getGroupNumberSelection(someGroupNumber);
        String seletion = seletionPair.first;
        String[] seletionArg = seletionPair.second;
        
        Cursor c = null;
        
        try
        {
            c = resolver.query(group_uri, null, seletion, seletionArg, null);
            if (c == null || !c.moveToFirst())
            {
                if (c != null)
                {
                    c.close();
                }
                return -1;
            }
            
            // Group Type
            int result = c.getInt(c.getColumnIndex("group_type"));
            return result;
            
        }
        // 如果该查询出现异常，打印异常信息，并且返回-1
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready", e);
            if (c != null)
            {
                c.close();
            }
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
    
    // 判断该终端是否可以支持组属性设置
    public boolean queryGroupsScanblecapability()
    {
        int mScanblecapability;
        smPermissionProcess("queryGroupsScanblecapability",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC",
                "queryGroupsScanblecapability, resolver is null, return false");
            return false;
        }
        
        // Both scan queries read the first row of the groupsproperty path under
        // POC_SCANBLE_CAPABILITY_AUTHORITY; this one looks only at its capability column.
        Uri cap_uri = Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(POC_SCANBLE_CAPABILITY_AUTHORITY)
                .toString()), "groupsproperty");
        
        Cursor c = null;
        
        try
        {
            c = resolver.query(cap_uri, null, null, null, null);
            if ((c != null) && (c.moveToFirst()))
            {
                mScanblecapability = c.getInt(c.getColumnIndex("gproperty_scanning_switch_capability"));
                
                // Only exactly 1 means capable; no row, any other value or an exception gives
                // false.
                if (1 == mScanblecapability)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        
        catch (Exception e)
        {
            MyLog.e("DC", ":", e);
            return false;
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
    
    // 查询组扫描开关是否打开
    public boolean queryGroupsScanbleSwitch()
    {
        String mScanbleSwtich;
        smPermissionProcess("queryGroupsScanbleSwitch",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC",
                "queryGroupsScanbleSwitch, resolver is null, return false");
            return false;
        }
        
        Uri cap_uri = Uri.withAppendedPath(
            Uri.parse(new StringBuilder().append("content://")
                .append(POC_SCANBLE_CAPABILITY_AUTHORITY)
                .toString()), "groupsproperty");
        
        Cursor c = null;
        
        try
        {
            c = resolver.query(cap_uri, null, null, null, null);
            
            if ((c != null) && (c.moveToFirst()))
            {
                // Reads the same first row as the capability query, but its gproperty_value
                // column.
                mScanbleSwtich = c.getString(c.getColumnIndex("gproperty_value"));
                
                // The comparison is case-sensitive against ON; a null value makes equals throw,
                // which the catch turns into false, as do no row and any other string.
                if (mScanbleSwtich.equals("ON"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            
        }
        
        catch (Exception e)
        {
            MyLog.e("DC", ":" + e.getClass().getName());
            
            return false;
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
    
    // 查询所有组群集下的所有组，按组号码去重
    public List<GroupItem> queryAllGroups()
    {
        smPermissionProcess("queryAllGroups",
            "lte.trunk.permission.DATACENTER_MANAGER");
        
        if (resolver == null)
        {
            MyLog.e("DC", "queryAllGroups, resolver is null, return false");
            return null;
        }
        
        List<GroupItem> groupsVector = null;
        Uri group_uri = getClusterMemberUri();
        
        Cursor c = null;
        
        try
        {
            // No selection at all: rows from every cluster, including implicit groups, sorted by
            // ecluster_member_sort_flag.
            c = resolver.query(group_uri,
                null,
                null,
                null,
                "ecluster_member_sort_flag");
            if (c == null)
            {
                if (c != null)
                {
                    c.close();
                }
                return null;
            }
            groupsVector = new ArrayList<GroupItem>();
            String tempGroupNumber;
            String activeGroupNumber;
            
            // Holds group numbers already emitted, in converted form; a group that appears in
            // several clusters is returned once, from the first row in sort order, so its
            // current-group flag reflects only that row's cluster.
            List<String> gListGroupNum = new ArrayList<String>();
            
            boolean mScanbleCapability = queryGroupsScanblecapability();
            boolean mScanbleSwtich = queryGroupsScanbleSwitch();
            
            // -1 is only a starting value; both columns are read from every row that is not
            // skipped as a duplicate.
            int mBanScanEdit = -1;
            int mScannable = -1;
            
            MyLog.i("DC", "private terminal query groups scanble data: mScanbleCapability = "
                + mScanbleCapability + ", mScanbleSwtich = " + mScanbleSwtich);
            
            boolean isSuprotTelUri = mContactCompatibilityManagement.isSuprotTelUriFormat();
            
            while (c.moveToNext())
            {
                
                if (isSuprotTelUri)
                {
                    tempGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("group_dn")));
                }
                else
                {
                    tempGroupNumber = c.getString(c.getColumnIndex("group_dn"));
                }
                
                // 判断组群号码是否已经添加，如果已经添加，则略过，如果未添加，则添加组群号
                if (gListGroupNum.contains(tempGroupNumber))
                {
                    continue;
                }
                else
                {
                    gListGroupNum.add(tempGroupNumber);
                    
                }
                
                GroupItem singleGroupItem = new GroupItem();
                
                singleGroupItem.setGroupNumber(tempGroupNumber);
                // 获取CurrentGroup
                if (isSuprotTelUri)
                {
                    activeGroupNumber = mContactCompatibilityManagement.removeTelUri(c.getString(c.getColumnIndex("current_egroup")));
                }
                else
                {
                    activeGroupNumber = c.getString(c.getColumnIndex("current_egroup"));
                }
                
                if (tempGroupNumber.equals(activeGroupNumber))
                {
                    singleGroupItem.setCurrentGroup(true);
                }
                else
                {
                    singleGroupItem.setCurrentGroup(false);
                }
                
                // Here ban_scan_edit is read for every row whatever the capability, so the member
                // table must have that column or the call fails and returns null.
                mBanScanEdit = c.getInt(c.getColumnIndex("ban_scan_edit"));
                mScannable = c.getInt(c.getColumnIndex("scannable"));
                
                // defaultGroupScan is always set in this method, even when the capability is off,
                // unlike the per-cluster queries.
                if ((1 == mBanScanEdit) && (1 == mScannable))
                {
                    singleGroupItem.setDefaultGroupScan(true);
                }
                else
                {
                    singleGroupItem.setDefaultGroupScan(false);
                }
                
                // Scan rules differ from the per-cluster queries: with the capability,
                // ban_scan_edit = 1 forces groupScan true whatever the switch says. Example:
                // capability on, ban 0, switch ON, scannable 1 gives true; the same with switch
                // off gives false; ban 1 with switch off gives true.
                if (!mScanbleCapability)
                {
                    singleGroupItem.setGroupScan(true);
                }
                else
                {
                    if (1 == mBanScanEdit)
                    {
                        singleGroupItem.setGroupScan(true);
                    }
                    else
                    {
                        if (true == mScanbleSwtich)
                        {
                            if (1 == mScannable)
                            {
                                singleGroupItem.setGroupScan(true);
                            }
                            else
                            {
                                singleGroupItem.setGroupScan(false);
                            }
                        }
                        else
                        {
                            singleGroupItem.setGroupScan(false);
                        }
                    }
                }
                
                // set Group Name
                singleGroupItem.setGroupName(c.getString(c.getColumnIndex("group_name")));
                // set Group Type
                singleGroupItem.setGroupType(c.getInt(c.getColumnIndex("group_type")));
                // groupItem setID
                singleGroupItem.setID(c.getInt(c.getColumnIndex("_id")));
                
                // Only the first row per number reaches this point, so the list has at most one
                // item per converted group number.
                groupsVector.add(singleGroupItem);
            }
            
        }
        catch (Exception e)
        {
            MyLog.e("DC", "contacts not ready", e);
            if (c != null)
            {
                c.close();
            }
            return null;
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return groupsVector;
    }
    
    /**
     * <p>根据输入的groupnumber，生成同时匹配原号码和tel格式转换后号码的查询条件</p>
     * 如果输入为tel格式，则返回当前输入号码和去掉tel前缀的号码
     * 否则返回当前输入号码和加上tel前缀的号码
     * @param inputGroupNumber
     * @return
     */
    protected Pair<String, String[]> getGroupNumberSelection(String inputGroupNumber)
    {
        // Callers in this class check for null before calling, so the null branch, which skips
        // conversion and binds the input unchanged, is reached only through subclasses.
        String wrappedGroupNumber = inputGroupNumber;
        if (inputGroupNumber != null)
        {
            // The prefix test is the literal tel: and is case-sensitive; for example input tel:123
            // is paired with the result of removeTelUri, while input 123 is paired with the result
            // of addTelUri.
            if (inputGroupNumber.startsWith("tel:"))
            {
                wrappedGroupNumber = mContactCompatibilityManagement.removeTelUri(inputGroupNumber);
            }
            else
            {
                wrappedGroupNumber = mContactCompatibilityManagement.addTelUri(inputGroupNumber);
            }
        }
        
        // The two arguments fill the two placeholders in order; any caller that appends further
        // conditions must wrap this string in parentheses, as queryClusterWithGroup does.
        String groupNumBerSelection = "group_dn = ? OR group_dn = ?";
        String[] groupNumberSelectionArg = new String[] { inputGroupNumber,
            wrappedGroupNumber };
        
        // Returned as a Pair so the selection string and its arguments always travel together and
        // cannot get out of step.
        Pair<String, String[]> result = new Pair<String, String[]>(groupNumBerSelection,
            groupNumberSelectionArg);
        return result;
    }
    
}
