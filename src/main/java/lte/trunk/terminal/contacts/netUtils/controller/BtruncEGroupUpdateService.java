/*
 * Keeps the btrunc group tables in step with two sources, rebuilds the btrunc cluster and
 * cluster-member tables from them, then broadcasts the resulting current cluster and group.
 * doWakefulWork reads the intent action and a boolean extra to decide whether to diff the NAS
 * group table into the btrunc group table (processNASGroups), and whether to merge the backup
 * group and cluster tables into the btrunc tables (processToBtruncEgroupAndEcluster). Status rows
 * read and written through the content resolver make a run stop early while another update is
 * marked in progress. Instance fields carry group numbers from one step to the next, so the group
 * step must run before the cluster step. Writes go out as ContentProviderOperation batches of at
 * most 480 operations, plus bulk inserts of at most 400 rows.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.bean.BtruncClusterMemberInfo;
import lte.trunk.terminal.contacts.bean.BtruncGroupBaseInfo;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterMembersInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Runs each intent through doWakefulWork. The list fields are refilled on every merge and shared
 * between the private steps instead of being passed as arguments.
 */
public class BtruncEGroupUpdateService extends IntentServiceWithWakeLock
{
    private static final String TAG = "BtruncEGroupUpdateService";
    private static final boolean DBG = false;

    /**
     * Values of the update-status columns: 1 means an update is in progress and makes
     * doWakefulWork return; 0 is written when a step finishes.
     */
    private static final int ECLUSTER_UPDATE_DONE = 0;
    private static final int ECLUSTER_UPDATING = 1;
    /**
     * Upper bound on the operations sent in one applyBatch call. Larger lists are cut into chunks
     * of this size, e.g. 1000 operations go out as 480, 480 and 40.
     */
    private static final int MAX_OPERATION_TIMES = 480;
    /**
     * Upper bound on the rows sent in one bulkInsert call by handlebulkInsert, e.g. 950 rows go
     * out as 400, 400 and 150.
     */
    private static final int MAX_CONTACTS_BULKINSET_TIMES = 400;

    /**
     * Used both as cursor column names in the cluster tables and as the extra keys of the
     * broadcast sent at the end of a merge.
     */
    private static final String CURRENTECLUSTER = "current_ecluster";
    private static final String CURRENTEGROUP = "current_egroup";
    /**
     * Country code, read once when the service is constructed. It is prefixed to stripped group
     * numbers in selections and stripped from full group numbers with String.replace.
     */
    private String cc = null;
    /**
     * Full group_number values of every btrunc group row, filled by
     * processBtruncGroupCursorToArraryList. An empty list after that call makes doWakefulWork
     * clear the btrunc cluster tables.
     */
    private ArrayList<String> btruncGroupArrayList;

    /**
     * The same group numbers as btruncGroupArrayList, in the same order, with the country code
     * removed; the backup tables are compared in this form.
     */
    private ArrayList<String> btruncGroupWhitoutCCArrayList;
    /**
     * Stripped btrunc group numbers that also appear in eGroupFromGroupDbArrayList; only these may
     * keep their backup-table cluster memberships.
     */
    private ArrayList<String> mGroupFromBtruncListExistEgroupDb;
    private ArrayList<String> mGroupFromBtruncListNotExistEgroupDb;
    /**
     * One member entry, with sort flag -1, for each group in mGroupFromBtruncListNotExistEgroupDb.
     * This list object is placed directly into the member map of the default cluster "0", so later
     * additions to that map entry also grow this field.
     */
    private ArrayList<ClusterMembersInfo> mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo;
    /**
     * group_number values read from the backup group table by processEgroupDBToBtruncGroupDB. It
     * is cleared and refilled only there, and processGroupDnForGroupDBAndBTRUNCGroupDBToArraryList
     * reads it afterwards.
     */
    private ArrayList<String> eGroupFromGroupDbArrayList = new ArrayList<String>();

    public BtruncEGroupUpdateService()
    {
        super("BtruncEGroupUpdateService");

        // cc is fixed for the lifetime of this service instance; a country code change is only
        // picked up by a new instance.
        cc = CommonUnit.getInstance().getCountryCode();
    }
    /**
     *
     * <p>Description: 处理原生分组更新或者UDC分组更新.<p>
     *
     * @param intent
     */
    @Override
    protected void doWakefulWork(Intent intent)
    {
        ECLog.i(TAG, "enter doWakefulWork()");

        if (null == intent)
        {
            ECLog.e(TAG, "enter onHandleIntent,but intent is null....");

            return;
        }

        // A null action makes both equals checks below false, so nothing is processed.
        String action = intent.getAction();
        
        boolean isUpdateDownAction = "lte.trunk.terminal.contacts.btruncEgroups.updateDone".equals(action);
        Boolean isUpdateDownFlag = intent.getBooleanExtra("btrunc_update_done", false);
        boolean isGroupStatusResetAction = "lte.trunk.action.BTRUNC_STATUS_RESET".equals(action);
        // The updateDone action is split by the btrunc_update_done extra: true means the NAS table
        // was updated, false means the backup table was. The reset action sets neither flag but
        // takes part in both phases below.
        boolean isFromNAS = isUpdateDownAction && isUpdateDownFlag;
        boolean isFromBackupTable = isUpdateDownAction && !isUpdateDownFlag;
        
        ECLog.i(TAG, "action is " + action + ", isFromNAS is " + isFromNAS + ", isFromBackupTable is " + isFromBackupTable 
                + ", isUpdateDownAction is " + isUpdateDownAction + ", isGroupStatusResetAction is " + isGroupStatusResetAction);
 
        // isNASGroupsChanged stays false unless processNASGroups actually ran and found a
        // difference; it later forces the merge and, for a reset, re-arms the UDC flag.
        boolean isNASGroupsChanged = false;
        boolean isNeedMergeGroups = false;
        // NAS phase: runs for updateDone with the extra set, or for a reset, and only when the
        // manager flag asks for it. Otherwise the method goes on to the UDC checks.
        if ( isFromNAS || isGroupStatusResetAction )
        {
            if ( !BtruncEgroupUpdateManager.isNeedUpdateFromNASTable() )
            {
                ECLog.i(TAG, "don't need process from nas table.");
            }
            else
            {
                // 判断btrunc组是否正在更新
                int status = getBtruncGroupUpdateStatus();
                // Status 1 makes the method return at once, so no UDC merge is tried in the same
                // call. A missing status row reads as -1 and lets the work go ahead.
                if (ECLUSTER_UPDATING == status)
                {
                    ECLog.i(TAG, "btrunc_group_update_status is 1,return");
                    return;
                }
                
                // 置为更新中，根据原生表更新btrunc表
                setBtruncEclusterUpdateStatus(ECLUSTER_UPDATING);
                // The status is set to 1 before the diff and back to 0 after it, which keeps a
                // second run from starting the NAS phase at the same time.
                isNASGroupsChanged = processNASGroups();
                // Runs on the btrunc group table right after the NAS diff and before the NAS flag
                // is cleared.
                EcontactFactory.getInstance().getGroupInfoDb().btruncGroupDeduplication(getContentResolver());
                // The NAS flag is cleared even when processNASGroups changed nothing, so the next
                // NAS-triggered run skips this phase until the flag is set again.
                BtruncEgroupUpdateManager.setNeedUpdateFromNASTable(false);
                setBtruncEclusterUpdateStatus(ECLUSTER_UPDATE_DONE);
            }
        }
        // A reset that changed the btrunc groups also asks for a UDC merge. For example, a reset
        // where NAS groups A and B became A and C sets the UDC flag here, so the check below
        // passes and isNeedMergeGroups becomes true.
        if ( isGroupStatusResetAction && isNASGroupsChanged )
        {
            ECLog.i(TAG, "trigger by group status reset, and nas group is changed, so need update from udc table.");
            if (!BtruncEgroupUpdateManager.isNeedUpdateFromUDCTable())
            {
                BtruncEgroupUpdateManager.setNeedUpdateFromUDCTable(true);
            }
        }
        // 更新UDC表
        if (isFromBackupTable || isGroupStatusResetAction)
        {
            // With the backup-table trigger or a reset, the method returns here when no UDC update
            // is pending. A reset that found no NAS change and has no pending UDC flag therefore
            // ends without a merge.
            if ( !BtruncEgroupUpdateManager.isNeedUpdateFromUDCTable() )
            {
                ECLog.i(TAG, "don't need update from udctable,return");
                return;
            }
            
            // 判断btrunc组是否正在更新
            int status = getBtruncGroupUpdateStatus();
            // Same status check as the NAS phase, now guarding the merge that follows.
            if ((ECLUSTER_UPDATING == status))
            {
                ECLog.i(TAG, "btrunc_group_update_status is 1,return");
                return;
            }
        }
        
        // 如果ecluster或者group正在更新，返回
        if (ECLUSTER_UPDATING == getGroupClusterUpdateStatus())
        {
            // A status of -1, as returned when no status row exists, does not stop the run.
            ECLog.i(TAG, "group cluster update_status is 1,return");
            return;
        }

        // 合并原生表和UDC表处理
        if (isFromBackupTable || isNASGroupsChanged || (isGroupStatusResetAction && BtruncEgroupUpdateManager.isNeedUpdateFromUDCTable()))
        {
            // A merge is needed when the backup table changed, when the NAS diff wrote anything,
            // or when a reset still has the UDC flag set. updateDone with the extra set and no NAS
            // change ends without a merge.
            isNeedMergeGroups = true;
        }
        ECLog.i(TAG, "isNeedMergeGroups is " + isNeedMergeGroups);
        // Only the two known actions may reach the merge; any other action has done nothing by
        // this point except the status reads.
        if ("lte.trunk.terminal.contacts.btruncEgroups.updateDone".equals(action) || "lte.trunk.action.BTRUNC_STATUS_RESET".equals(action))
        {
            if (isNeedMergeGroups)
            {
                // The status is 1 for the whole merge and the UDC flag is cleared before the work,
                // so a request arriving during the merge sets the flag again instead of being
                // lost.
                setBtruncEclusterUpdateStatus(ECLUSTER_UPDATING);
                BtruncEgroupUpdateManager.setNeedUpdateFromUDCTable(false);

                // This call must come first: it refills btruncGroupArrayList and
                // btruncGroupWhitoutCCArrayList, which the size check and every later merge step
                // read.
                processBtruncGroupCursorToArraryList();
                // No btrunc groups left: both btrunc cluster tables are emptied and the group and
                // cluster backup tables are not read at all.
                if(btruncGroupArrayList.size() == 0){
                	clearBtruncEclusterAndMemberDB();
                }else{
                processToBtruncEgroupAndEcluster();
                }

                // Reset to 0 before the broadcast, so receivers of the broadcast do not see the
                // update still marked as running.
                setBtruncEclusterUpdateStatus(ECLUSTER_UPDATE_DONE);
                
                // 发送完成更新广播
                sendBroadcast();
            }
        }

    }

    /**
     * <p>Description: 处理原生表分组更新结果.<p>
     * @return 原生组是否有改变，true:有改变；false：无改变。
     */
    private boolean processNASGroups()
    {
        // Returns true when the btrunc group table was emptied or when at least one operation was
        // applied. Batch failures are only logged and do not reset the result.
        boolean isNASGroupsChanged = false;
        ECLog.i(TAG, "processNASGroups begin.");
        
        // 1、获取原生表的所有组的数据
        HashMap<String, BtruncGroupBaseInfo> dataOfNASTable = getNasOrBtruncGroups(EContactsContract.BtruncGroups.NAS_GROUPS_CONTENT_URI);
        // An empty NAS table empties the btrunc group table and both btrunc cluster tables, and
        // always counts as a change.
        if ((null == dataOfNASTable) || (0 == dataOfNASTable.size()))
        {
            ECLog.i(TAG, "processNASGroups, dataOfNASTable is null or size is 0, call clearAllBtruncGroups.");
            clearAllBtruncGroups();
            
            // 触发原生分组表为空，ecluster和eclusterMembers都清空。
            clearBtruncEclusterAndMemberDB();
            
            isNASGroupsChanged = true;
            ECLog.i(TAG, "processNASGroups end. isNASGroupsChanged : " + isNASGroupsChanged);
            return isNASGroupsChanged;
        }
        
        // 2、获取btrunc主表的所有组，分别做比较1、2、3的处理
        // 1、初始化
        HashMap<String, BtruncGroupBaseInfo> dataNeedUpdate = new HashMap<String, BtruncGroupBaseInfo>();
        // Three-way diff keyed by group_number. Example: NAS {A, B, C}, btrunc {B, C, D}, where B
        // matches and C has another name. This gives insert {A}, update {C}, delete {D} and
        // unchanged {B}.
        HashMap<String, BtruncGroupBaseInfo> dataNeedInsert = new HashMap<String, BtruncGroupBaseInfo>();
        // Starts as a copy of the btrunc map; every number also found in the NAS map is removed
        // from it during the loop, so what remains exists only in the btrunc table.
        HashMap<String, BtruncGroupBaseInfo> dataNeedDelete = null;
        HashMap<String, BtruncGroupBaseInfo> dataNotChange = new HashMap<String, BtruncGroupBaseInfo>();
        
        // 2、根据group_number作为key获取树形的数据    
        HashMap<String, BtruncGroupBaseInfo> dataOfBtruncTable = getNasOrBtruncGroups(EContactsContract.BtruncGroups.CONTENT_URI);
        // 2.1 复制一份，为情况1准备数据
        dataNeedDelete = new HashMap<String, BtruncGroupBaseInfo>(dataOfBtruncTable);
        // getNasOrBtruncGroups always returns a map, so this branch is taken when the btrunc table
        // is empty; then every NAS group is inserted and nothing is deleted.
        if ((null == dataOfBtruncTable) || (0 == dataOfBtruncTable.size()))
        {
            dataNeedInsert = dataOfNASTable;
        }
        else
        {
            // 3、遍历原生分组表的数据，分别做比较1、2、3的处理
            for (Map.Entry<String, BtruncGroupBaseInfo> entry : dataOfNASTable.entrySet())
            {
                // Both maps are keyed by group_number, so the NAS and btrunc rows of one group are
                // matched on the full number, country code included.
                String nasNumber = entry.getKey();
                BtruncGroupBaseInfo nasInfo = entry.getValue();
                
                // getNasOrBtruncGroups never stores a null value, so nasInfo is never null when
                // the map comes from it; the check guards other callers.
                BtruncGroupBaseInfo btruncInfo = dataOfBtruncTable.get(nasNumber);
                // nas组信息为空时跳过
                if (null != nasInfo)
                {                    
                    // 3.1 在原生表中有，而btrunc表中没有的数据---插入
                    if (null == btruncInfo)
                    {
                        // The NAS row object goes into the insert map unchanged; only its number,
                        // name and cornet number are written, not its NAS _id.
                        dataNeedInsert.put(nasNumber, nasInfo);
                    }
                    else
                    {
                        // 3.2 有变更（名称和短号不一致）的数据---更新
                        // btrunc组名称和短号跟nas不一致，如果一致就不需要更新。 双方均为空的情况，属于一致的情况，不更新。
                        String nasName = nasInfo.getGroupName();
                        String nasGroupCornetNumber = nasInfo.getGroupCornetNumber();
                        String btruncName = btruncInfo.getGroupName();
                        String btruncGroupCornetNumber = btruncInfo.getGroupCornetNumber();
                        // getNasOrBtruncGroups turns null names and cornet numbers into "", so
                        // here a missing value on both sides compares equal as "" and an empty
                        // value on one side differs from a non-empty one.
                        if ((((null != btruncName) && btruncName.equals(nasName)) ||
                                ((null == btruncName) && (null == nasName))) &&
                            (((null != btruncGroupCornetNumber) && btruncGroupCornetNumber.equals(nasGroupCornetNumber)) ||
                                 ((null == btruncGroupCornetNumber) && (null == nasGroupCornetNumber))) )
                        {
                            //数据一致，不需要更新。
                            dataNotChange.put(nasNumber, btruncInfo);
                        }
                        else
                        {
                            // 数据不一致，需要更新。
                            // 更新btrunc表的组名称和短号字段。
                            btruncInfo.setGroupName(nasName);
                            btruncInfo.setGroupCornetNumber(nasGroupCornetNumber);
                            // The btrunc row object is changed in place and keeps its btrunc _id,
                            // which the update operation then uses as its selection. Matched
                            // numbers are removed from dataNeedDelete whether they changed or not.
                            dataNeedUpdate.put(nasNumber, btruncInfo);
                        }
                        
                        // 3.3 在原生表和btrunc表中都存在的数据
                        dataNeedDelete.remove(nasNumber);
                    }
                }
            }
        }
        ECLog.i(TAG, "processNASGroups, after comparing the data of nas and btrunc, dataNeedUpdate size : " + dataNeedUpdate.size() 
                + " , dataNeedInsert size : " + dataNeedInsert.size() + " , dataNeedDelete size : " + dataNeedDelete.size()
                + " , dataNotChange size : " + dataNotChange.size());

        
        // Deletes are appended first, then updates, then inserts; chunking keeps this order, so
        // deletes of a chunk run before the inserts of later chunks.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Reused buffer for one chunk: it is cleared and refilled with the first 480 entries taken
        // from operations before each batch.
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        // 3、删除1
        if (dataNeedDelete.size() > 0)
        {
            ArrayList<ContentProviderOperation> deleteOperations = getBtruncDeleteOperationListWhenProcessNAS(dataNeedDelete);
            operations.addAll(deleteOperations);
        }

        // 4、更新2
        if (dataNeedUpdate.size() > 0)
        {
            ArrayList<ContentProviderOperation> updateOperations = getBtruncUpdateOperationListWhenProcessNAS(dataNeedUpdate);
            operations.addAll(updateOperations);
        }

        // 5、插入3
        if (dataNeedInsert.size() > 0)
        {
            ArrayList<ContentProviderOperation> insertOperations = getBtruncInsertOperationListWhenProcessNAS(dataNeedInsert);
            operations.addAll(insertOperations);
        }

        // Any queued operation counts as a change, even if the batch later fails.
        if (operations.size() > 0)
        {
            isNASGroupsChanged = true;
            
            // Cuts the list 480 operations at a time from the front; e.g. 1000 operations give two
            // full batches here and 40 left for the final call.
            while (operations.size() > MAX_OPERATION_TIMES)
            {
                ECLog.i(TAG, "processNASGroups total operation size is larger than MAX_OPERATION_TIMES");
                maxOperations.clear();
                for (int i = 0; i < MAX_OPERATION_TIMES; i++)
                {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }
                // A failing chunk is logged and the loop moves on, so later chunks are still
                // applied and the earlier ones are not rolled back.
                try
                {
                    ECLog.i(TAG, "processNASGroups maxOperations size is: " + maxOperations.size());
                    getContentResolver().applyBatch("com.altania.egroups",
                            maxOperations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
            // Always true after the loop, so the remainder, between 1 and 480 operations, is sent
            // in one final batch.
            if (operations.size() <= MAX_OPERATION_TIMES)
            {
                try
                {                    
                    ECLog.i(TAG, "processNASGroups remain operation size is: " + operations.size());
                    getContentResolver().applyBatch("com.altania.egroups", operations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }
        else
        {
            ECLog.i(TAG, "processNASGroups, nas group compare btrunc group is not changed. ");
        }

        ECLog.i(TAG, "processNASGroups end. isNASGroupsChanged : " + isNASGroupsChanged);
        return isNASGroupsChanged;
    }

    /**
     * <p>Description: 获取处理全部原生组时，需要删除的分组操作.<p>
     * @param dataNeedDelete 需要删除分组信息
     * @return 删除分组所需操作对象列表
     */
    private ArrayList<ContentProviderOperation> getBtruncDeleteOperationListWhenProcessNAS(HashMap<String, BtruncGroupBaseInfo> dataNeedDelete)
    {
        // Builds one delete per btrunc row, selected by its btrunc _id; rows without a positive
        // _id are skipped.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ArrayList<String> logGroupNumberList = new ArrayList<String>();
        ArrayList<String> logGroupNameList = new ArrayList<String>();

        // Number and name lists collect the same groups as the operations and serve only the log
        // lines below.
        if (null != dataNeedDelete && dataNeedDelete.size() > 0)
        {
            for (Map.Entry<String, BtruncGroupBaseInfo> entry : dataNeedDelete.entrySet())
            {
                BtruncGroupBaseInfo btruncGroupBaseInfo = entry.getValue();
                if (null != btruncGroupBaseInfo && btruncGroupBaseInfo.getId() > 0)
                {
                    // Deleting by _id instead of group_number removes only the row that was read,
                    // even if other rows share the same number.
                    operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncGroups.CONTENT_URI).withSelection(
                            "_id = ?", new String[] {String.valueOf(btruncGroupBaseInfo.getId())}).build());

                    logGroupNumberList.add(btruncGroupBaseInfo.getGroupNumber());
                    logGroupNameList.add(btruncGroupBaseInfo.getGroupName());
                }
            }
        }
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: delete group operations size: " + operations.size());
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: delete group number: " + IoUtils.getConfusedText(logGroupNumberList));
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: delete group name: " + IoUtils.getConfusedText(logGroupNameList));

        return operations;
    }

    /**
     * <p>Description: 获取处理全部原生组时，需要更新的分组操作.<p>
     * @param dataNeedUpdate 需要更新分组信息
     * @return 更新分组信息所需操作对象列表
     */
    private ArrayList<ContentProviderOperation> getBtruncUpdateOperationListWhenProcessNAS(HashMap<String, BtruncGroupBaseInfo> dataNeedUpdate)
    {
        // Builds one update per changed btrunc row, writing the new name and cornet number taken
        // from the NAS table.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values;
        
        ArrayList<String> logGroupNumberList = new ArrayList<String>();
        ArrayList<String> logGroupNameList = new ArrayList<String>();

        if (null != dataNeedUpdate && dataNeedUpdate.size() > 0)
        {
            for (Map.Entry<String, BtruncGroupBaseInfo> entry : dataNeedUpdate.entrySet())
            {
                BtruncGroupBaseInfo btruncGroupBaseInfo = entry.getValue();
                // Entries come from the btrunc map, so the _id is the btrunc row id read by
                // getNasOrBtruncGroups; rows without a positive _id are skipped.
                if (null != btruncGroupBaseInfo && btruncGroupBaseInfo.getId() > 0)
                {
                    // 添加新数据
                    values = new ContentValues();
                    // group_number is written again with the value it already has, because the row
                    // was matched on that number.
                    values.put("group_number", btruncGroupBaseInfo.getGroupNumber());
                    values.put("group_name", btruncGroupBaseInfo.getGroupName());
                    values.put("group_cornet_number", btruncGroupBaseInfo.getGroupCornetNumber());

                    // 根据id更新
                    operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI).withValues(values)
                            .withSelection("_id = ?", new String[] {String.valueOf(btruncGroupBaseInfo.getId())}).build());

                    logGroupNumberList.add(btruncGroupBaseInfo.getGroupNumber());
                    logGroupNameList.add(btruncGroupBaseInfo.getGroupName());
                }
            }
        }
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: update group operations size: " + operations.size());
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: update group number: " + IoUtils.getConfusedText(logGroupNumberList));
        ECLog.i(TAG, "getBtruncDeleteOperationListWhenProcessNAS: update group name: " + IoUtils.getConfusedText(logGroupNameList));

        return operations;
    }

    /**
     * <p>Description: 获取处理全部原生组时，需要插入的分组操作.<p>
     * @param dataNeedInsert 需要插入的分组信息
     * @return 插入分组分组信息所需操作对象列表
     */
    private ArrayList<ContentProviderOperation> getBtruncInsertOperationListWhenProcessNAS(HashMap<String, BtruncGroupBaseInfo> dataNeedInsert)
    {
        // Builds one insert per NAS group missing from the btrunc table. Only number, name and
        // cornet number are set; any other column keeps its table default.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentValues values;
        ArrayList<String> logGroupNumberList = new ArrayList<String>();
        ArrayList<String> logGroupNameList = new ArrayList<String>();

        if (null != dataNeedInsert && dataNeedInsert.size() > 0)
        {
            for (Map.Entry<String, BtruncGroupBaseInfo> entry : dataNeedInsert.entrySet())
            {
                BtruncGroupBaseInfo btruncGroupBaseInfo = entry.getValue();
                // The _id checked here is the NAS row id, so a NAS row without a positive _id is
                // never copied into the btrunc table.
                if (null != btruncGroupBaseInfo && btruncGroupBaseInfo.getId() > 0)
                {
                    values = new ContentValues();
                    values.put("group_number", btruncGroupBaseInfo.getGroupNumber());
                    values.put("group_name", btruncGroupBaseInfo.getGroupName());
                    values.put("group_cornet_number", btruncGroupBaseInfo.getGroupCornetNumber());

                    // Inserts carry no _id, so the btrunc table assigns new ids.
                    operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncGroups.CONTENT_URI).withValues(values).build());

                    logGroupNumberList.add(btruncGroupBaseInfo.getGroupNumber());
                    logGroupNameList.add(btruncGroupBaseInfo.getGroupName());
                }
            }
        }
        ECLog.i(TAG, "getBtruncInsertOperationListWhenProcessNAS: insert group operations size: " + operations.size());
        ECLog.i(TAG, "getBtruncInsertOperationListWhenProcessNAS: insert group number: " + IoUtils.getConfusedText(logGroupNumberList));
        ECLog.i(TAG, "getBtruncInsertOperationListWhenProcessNAS: insert group name: " + IoUtils.getConfusedText(logGroupNameList));

        return operations;
    }

    /**
     * <p>Description: 清空所有的btrunc组信息数据.<p>
     */
    private void clearAllBtruncGroups()
    {
        try
        {
            // Deletes every row of the btrunc group table. Any exception is logged and swallowed,
            // and processNASGroups still goes on to clear the cluster tables.
            int deleted = getContentResolver().delete(EContactsContract.BtruncGroups.CONTENT_URI, null, null);
            ECLog.i(TAG, "clearAllBtruncGroups, deleted = " + IoUtils.getConfusedText(String.valueOf(deleted)));
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "clearAllBtruncGroups, exception: " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * 获取原生或者btrunc主表的所有组
     * @param uri 表的URI，如果为EContactsContract.BtruncGroups.NAS_GROUPS_CONTENT_URI为原生表，
     * EContactsContract.BtruncGroups.CONTENT_URI为btrunc主表
     * @return 组信息，以group_number为key
     */
    private HashMap<String, BtruncGroupBaseInfo> getNasOrBtruncGroups(Uri uri)
    {
        // Always returns a map, never null. It is empty for a null or unknown URI, an empty or
        // closed cursor, or when the query throws.
        HashMap<String, BtruncGroupBaseInfo> data = new HashMap<String, BtruncGroupBaseInfo>();
        if (null == uri)
        {
            ECLog.i(TAG, "getNasOrBtruncGroups, uri is null, return.");
            return data;
        }

        // URIs are compared by their string form, so only the two exact group URIs are accepted.
        boolean uriIsBtrunc = EContactsContract.BtruncGroups.CONTENT_URI.toString().equals(uri.toString());
        boolean uriIsNas = EContactsContract.BtruncGroups.NAS_GROUPS_CONTENT_URI.toString().equals(uri.toString());
        ECLog.i(TAG, "getNasOrBtruncGroups, uriIsBtrunc:" + uriIsBtrunc + " , uriIsNas:" + uriIsNas + ".");
        // Any other URI returns an empty map; processNASGroups then treats a NAS read as empty and
        // clears every btrunc table.
        if (!uriIsBtrunc && !uriIsNas)
        {
            ECLog.i(TAG, "getNasOrBtruncGroups, uri is not btruncgroups or btrunc_nas_groups, return.");
            return data;
        }

        Cursor cursor = null;
        try
        {
            // All columns are queried; the loop reads only _id, group_number, group_name and
            // group_cornet_number.
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (null != cursor && !cursor.isClosed())
            {
                ECLog.i(TAG, "getNasOrBtruncGroups, cursor count is " + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                // moveToFirst followed by moveToPrevious leaves the cursor before the first row,
                // so the moveToNext loop also reads row one; on an empty cursor the loop simply
                // does not run.
                cursor.moveToFirst();
                cursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String number = cursor.getString(cursor.getColumnIndex("group_number"));
                    String name = cursor.getString(cursor.getColumnIndex("group_name"));
                    String groupCornetNumber = cursor.getString(cursor.getColumnIndex("group_cornet_number"));
                    
                    // Null names and cornet numbers become "", which lets processNASGroups compare
                    // both sides with equals.
                    if (null == name)
                    {
                        name = "";
                    }                    
                    if (null == groupCornetNumber)
                    {
                        groupCornetNumber = "";
                    }

                    // Rows with a null or empty group_number are left out, so they are never
                    // inserted, updated or deleted by the NAS diff.
                    if (!TextUtils.isEmpty(number))
                    {
                        BtruncGroupBaseInfo btruncGroupBaseInfo = new BtruncGroupBaseInfo();
                        btruncGroupBaseInfo.setGroupName(name);
                        btruncGroupBaseInfo.setGroupNumber(number);
                        btruncGroupBaseInfo.setGroupCornetNumber(groupCornetNumber);
                        btruncGroupBaseInfo.setId(id);

                        // group_number is the key; if two rows share a number, the later row
                        // replaces the earlier one in the map.
                        data.put(number, btruncGroupBaseInfo);
                    }
                    else
                    {
                        ECLog.i(TAG, "getNasOrBtruncGroups, number is null, name is " + IoUtils.getConfusedText(name));
                    }
                }
            }
            else
            {
                ECLog.i(TAG, "getNasOrBtruncGroups, cursor is null or closed.");
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a missing column, ends the read early; the rows collected so
            // far are still returned.
            ECLog.e(TAG, "getNasOrBtruncGroups, exception: " + Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        ECLog.i(TAG, "getNasOrBtruncGroups, data count is " + data.size());

        return data;
    }


    /**
     * 根据btrunc表中的数据，处理eGroup、Ecluster
     */
    private void processToBtruncEgroupAndEcluster()
    {
        // The group step must run before the cluster step: processEGroup fills
        // eGroupFromGroupDbArrayList, and the cluster step uses that list to decide which groups
        // keep their backup memberships.
        Cursor eclusterCursor = null;
        Cursor eGroupCursor = null;
        try
        {
            //step 1、Group处理
            eGroupCursor = getContentResolver().query(EContactsContract.Groups.CONTENT_URI, null, null, null, null);
            // 处理group数据           
            processEGroup(eGroupCursor);
            
            //step 2、Cluster处理
            eclusterCursor = getContentResolver().query(EContactsContract.ECluster.CONTENT_URI, null, null, null, null);
            
            //处理ecluster数据            
            processEclusterCursor(eclusterCursor);            
        }
        finally
        {
            // Both cursors are closed even if a step throws; the exception itself is not caught
            // here and reaches doWakefulWork.
            if (null != eGroupCursor)
            {
                eGroupCursor.close();
            }
            if(null != eclusterCursor)
            {
                eclusterCursor.close();
            }
        }
    }

    /**
     * <p>Description: 处理Ecluster表.<p>
     *
     * @param cursor ecluster表游标
     */
    private void processEclusterCursor(Cursor cursor)
    {

        //ecluster表中数据为空
        boolean isEmpty = (null == cursor || cursor.isClosed() || 0 == cursor.getCount());
        // Empty means a null, closed or zero-row cursor of the backup cluster table.
        ECLog.i(TAG,"processEclusterCursor, isEmpty is " + isEmpty);
        if (isEmpty)
        {
            // With no backup clusters, only the default cluster "0" is kept, and every btrunc
            // group becomes its member.
            String id = initBtruncEclusterDB();
            // 参数里的id对应默认ClusterID
            initBtruncEclusterMembersDB(id);
        }
        else
        {
            // Otherwise the btrunc cluster and member tables are rebuilt from the backup clusters
            // and their members.
            ECLog.i(TAG,"processEclusterCursor, cursor count is " + cursor.getCount());
            //根据备份表填入btruncecluster和btrunceclusterMember表
            structureBtruncEclusterDBAndBtruncEclusterMembersDB(cursor);
        }
    }

    /**
     * <p>Description: 处理group表.<p>
     *
     * @param cursor group表游标
     */
    private void processEGroup(Cursor cursor)
    {
        // Empty means a null, closed or zero-row cursor of the backup group table; in that case
        // eGroupFromGroupDbArrayList is not refilled here.
        boolean isEmpty = (null == cursor || cursor.isClosed() || 0 == cursor.getCount());
        ECLog.i(TAG,"processEGroup, isEmpty is " + isEmpty);
        if (isEmpty)
        {
            // 备份表group为空，更新所有BTrunc组数据为本地组
            initBtruncGroupDb(btruncGroupWhitoutCCArrayList);
        }
        else
        {
            //备份表group数据不为空
            ECLog.i(TAG,"processEGroup, backup table cursor count is " + cursor.getCount());
            
            // 把btrunc主表的数据分为两部分：1、存在于backup表；2、不存在于backup表。 用于后面分类处理。
            ArrayList<String> btruncGroupListNotInBackupTable = new ArrayList<String>();
            ArrayList<String> btruncGroupListInBackupTable = new ArrayList<String>();
            // Splits the stripped btrunc group numbers by whether the backup group table holds the
            // same number; this reads the cursor to its end.
            checkBtruncGroupListInBackupTable(btruncGroupWhitoutCCArrayList, cursor, btruncGroupListNotInBackupTable, btruncGroupListInBackupTable);
            ECLog.i(TAG, "processEGroup, checkBtruncGroupListInBackupTable called end, btruncGroupListNotInBackupTable size " 
                    + btruncGroupListNotInBackupTable.size() + ", btruncGroupListInBackupTable size " + btruncGroupListInBackupTable.size());
            
            // 第一步：在主表中有，backup表中没有的组，更新为本地组。
            initBtruncGroupDb(btruncGroupListNotInBackupTable);
            ECLog.i(TAG, "processEGroup, initBtruncGroupDb called");
            
            // 第二步：在主表中有，backup表中也有，以backup的数据为准更新。
            processEgroupDBToBtruncGroupDB(cursor, btruncGroupListInBackupTable);
            // processEgroupDBToBtruncGroupDB rewinds the cursor itself, so reading it a second
            // time after the split is fine.
            ECLog.i(TAG, "processEGroup, processEgroupDBToBtruncGroupDB called");
        }
    }

    /**
     * <p>Description: 初始化btrunc Ecluster数据.<p>
     *
     * @return 默认ecluster的id
     */
    private String initBtruncEclusterDB()
    {
        // Keeps only the default cluster (ecluster_dn "0") in the btrunc cluster table and returns
        // its _id as a string, or null when no default exists and the insert returns no URI.
        ArrayList<String> clusterUpdateList = new ArrayList<String>();
        ArrayList<String> clusterDeleteList = new ArrayList<String>();
        ArrayList<String> clusterIdUpdateList = new ArrayList<String>();
        ArrayList<String> clusterIdDeleteList = new ArrayList<String>();
        // These two hold values of the row being read in the loop; they are overwritten on each
        // row.
        Long eclusterIdFromBtruncEcluster = null;
        String eclusterDnFromBtruncEcluster = null;
        
        ContentValues elusterInfovalues = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        String defaulteclusterId = null;
        // Only ecluster_dn and _id are read; the other columns are reset by update operations
        // below.
        Cursor cursor = getContentResolver().query(EContactsContract.BtruncECluster.CONTENT_URI, 
                    new String[]{"ecluster_dn", "_id"}, null, null, null);
        if (null != cursor)
        {
            cursor.moveToFirst();
            cursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
            int dnIndex = cursor.getColumnIndex("ecluster_dn");
            int idIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext())
            {
                eclusterIdFromBtruncEcluster = cursor.getLong(idIndex);
                eclusterDnFromBtruncEcluster = cursor.getString(dnIndex);
                
                // A row whose dn is "0" is the default cluster. If several rows have this dn, all
                // are reset and the id of the last one read is returned.
                if ("0".equals(eclusterDnFromBtruncEcluster))
                {
                    defaulteclusterId = cursor.getString(cursor.getColumnIndex("_id"));
                    ECLog.i(TAG, "initBtruncEclusterDB defaulteclusterId is  " + defaulteclusterId);
                    clusterUpdateList.add(eclusterDnFromBtruncEcluster);
                    clusterIdUpdateList.add(String.valueOf(eclusterIdFromBtruncEcluster));
                }
                else
                {
                    // Every cluster that is not the default is deleted, because this path has no
                    // backup clusters to keep.
                    clusterDeleteList.add(eclusterDnFromBtruncEcluster); 
                    clusterIdDeleteList.add(String.valueOf(eclusterIdFromBtruncEcluster));
                }
            }
        }
        if (null != cursor)
        {
            cursor.close();
        }
        ECLog.i(TAG, "initBtruncEclusterDB,clusterUpdateList size is "+clusterUpdateList.size()+
                " clusterDeleteList size is "+clusterDeleteList.size());
        ECLog.i(TAG, "initBtruncEclusterDB,clusterIdUpdateList size is "+clusterIdUpdateList.size()+
                " clusterIdDeleteList size is "+clusterIdDeleteList.size());
        
        // Deletes are selected by _id, so each matches exactly the row that was read.
        for (String id : clusterIdDeleteList)
        {
            if(null != id){
                operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncECluster.CONTENT_URI)
                        .withSelection("_id = ?",
                                new String[]{String.valueOf(id)}).build());
            }
        }
        if(clusterDeleteList.size() > 0)
        {
        	ECLog.i(TAG, "initBtruncEclusterDB,delete cluterDn: "+IoUtils.getConfusedText(clusterDeleteList));
        }
        if(clusterIdDeleteList.size() > 0)
        {
        	ECLog.i(TAG, "initBtruncEclusterDB,delete cluterId: "+IoUtils.getConfusedText(clusterIdDeleteList));
        }
        
        // The default row gets name 0, dataset1 0 and modify id -1, the same values used when it
        // is inserted below.
        for (String updateClusterId : clusterIdUpdateList)
        {
            elusterInfovalues.clear();
            elusterInfovalues.put("ecluster_name", 0);
            elusterInfovalues.put("dataset1", 0);
            elusterInfovalues.put("ecluster_modify_id", -1);
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI).
                    withValues(elusterInfovalues).withSelection("_id = ?", new String[] {updateClusterId}).build());
        }
        if(clusterUpdateList.size() > 0)
        {
        	ECLog.i(TAG, "initBtruncEclusterDB,update cluterDn: "+IoUtils.getConfusedText(clusterUpdateList));
        }
        if(clusterIdUpdateList.size() > 0)
        {
        	ECLog.i(TAG, "initBtruncEclusterDB,update cluterId: "+IoUtils.getConfusedText(clusterIdUpdateList));
        }
        
        // Same 480-per-batch chunking as processNASGroups; failing chunks are logged and skipped.
        while (operations.size() > MAX_OPERATION_TIMES)
        {
            ECLog.i(TAG, "saveBtruncEclusterListToDb total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();
            for (int i = 0; i < MAX_OPERATION_TIMES; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try
            {
                ECLog.i(TAG, "saveBtruncEclusterListToDb maxOperations size is: " + maxOperations.size());
                getContentResolver().applyBatch("com.altania.ecluster",
                        maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        // Always reached with at most 480 operations, including zero when the table was empty.
        if (operations.size() <= MAX_OPERATION_TIMES)
        {
        	try
			{
        		ECLog.i(TAG, "saveBtruncEclusterListToDb remain operation size is: " + operations.size());
        		getContentResolver().applyBatch("com.altania.ecluster", operations);
			}
			catch (RemoteException e)
			{
				ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
			}
			catch (OperationApplicationException e)
			{
				ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
			}
        }
        
        // No default row was found, so one is inserted with dn and name 0, modify id -1 and
        // dataset1 0.
        if(clusterUpdateList.size() == 0){
        	elusterInfovalues.clear();
            elusterInfovalues.put("ecluster_dn", 0);
            elusterInfovalues.put("ecluster_name", 0);
            elusterInfovalues.put("ecluster_modify_id", -1);
            elusterInfovalues.put("dataset1", 0);
            //默认的无主cluster信息 写入BtruncEcluster数据库
            Uri uri = getContentResolver().insert(EContactsContract.BtruncECluster.CONTENT_URI, elusterInfovalues);
            if(null != uri)
            {
            	 // The new _id is taken as the last path segment of the returned URI; e.g. a URI
            	 // ending in "/5" gives "5".
            	 String[] uriArray = uri.toString().split("/");
             	int uriArrayLength = uriArray.length;
             	defaulteclusterId = uriArray[uriArrayLength - 1];
                 ECLog.i(TAG, "initBtruncEclusterDB insert,id is "+ defaulteclusterId+
                     " uri is "+IoUtils.getConfusedText(uri.toString()));
            }
            else
            {
            	ECLog.i(TAG, "initBtruncEclusterDB insert, uri is null");
            }
        }
        
        ECLog.i(TAG, "initBtruncEclusterDB end ");
        // Null only when no default row existed and the insert returned no URI;
        // initBtruncEclusterMembersDB then does nothing.
        return defaulteclusterId;
    }

    /**
     * <p>Description: 初始化btrunceclusterMembers表.<p>
     *
     * @param id 默认ecluster的id
     */
    private void initBtruncEclusterMembersDB(String id)
    {
        ECLog.i(TAG, "initBtruncEclusterMembersDB begin");
        
        // Makes every btrunc group a member of the default cluster whose _id is given, and removes
        // every other member row. A null or empty id leaves the member table untouched.
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        // A single ContentValues is reused for all update and insert operations; keys are put
        // again for each operation instead of clearing it.
        ContentValues values = new ContentValues();
        
        //初始化后 默认的,id为无主cluster插入Btrunceclustermember数据库
        if (!TextUtils.isEmpty(id))
        {
            //构造目标groupmember表的id
            int clusterId = Integer.valueOf(id);
            // The id must be numeric, since Integer.valueOf parses it just before this line.
            ECLog.i(TAG, "initBtruncEclusterMembersDB,clusterId is " + clusterId);
            ECLog.i(TAG ,"initBtruncEclusterMembersDB btruncGroupArrayList is  = " + IoUtils.getConfusedText(btruncGroupArrayList));
            // 删除ecluster_id不是clusterId的数据
            operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                    .withSelection("ecluster_id != ?",
                            new String[]{String.valueOf(clusterId)}).build());
            /***************所有的btrunc已存在的g更新到目标groupmemeber表中.*************************/
            
            // 以主表的group列表为主键，与btruncEclusterMembersColumns表做对比，要做如下处理：
            // 情况1：在主表和数据库都存在group，更新。
            // 情况2：在主表中有，数据库中没有的group，插入。
            // 情况3：在主表中没有，数据库中有的group，删除。
            ArrayList<String> groupDnListNeedInsert = new ArrayList<String>();
            // groupDnListNeedInsert starts as every btrunc group number, country code included;
            // each one already found in the member table is removed, so only missing ones remain.
            ArrayList<String> groupDnListNeedUpdate = new ArrayList<String>();
            
            ArrayList<String> idListNeedUpdate = new ArrayList<String>();
            ArrayList<String> idListNeedDelete = new ArrayList<String>();
            
            // 初始化插入列表，多退少补
            groupDnListNeedInsert.addAll(btruncGroupArrayList);
            
            // 从BtruncEClusterMembers表获取数据做比较
            Cursor cursorInDb = getBtruncEClusterMembersFromDb(
                    new String[] {"ecluster_dn", "ecluster_id", 
                        "group_dn", "_id"}, "ecluster_id = ?", 
                    new String[]{String.valueOf(clusterId)}, null);
            // The member query selects ecluster_id equal to the default id, so rows of other
            // clusters are handled only by the delete queued above.
            try
            {
                if (cursorInDb != null && !cursorInDb.isClosed() && cursorInDb.getCount() > 0)
                {
                    ECLog.i(TAG, "initBtruncEclusterMembersDB,cursorInDb count is " + cursorInDb.getCount());
                    
                    cursorInDb.moveToFirst();
                    cursorInDb.moveToPrevious(); // 光标后移一个，否则，首条记录无法获取
                    int indexOfClusterDn = cursorInDb.getColumnIndex("ecluster_dn");
                    int indexOfClusterId = cursorInDb.getColumnIndex("ecluster_id");
                    int indexOfGroupDn = cursorInDb.getColumnIndex("group_dn");
                    int indexOfId = cursorInDb.getColumnIndex("_id");
                    while (cursorInDb.moveToNext())
                    {
                        String clusterDnInDb = cursorInDb.getString(indexOfClusterDn);
                        int clusterIdInDb = cursorInDb.getInt(indexOfClusterId);
                        String groupDnInDb = cursorInDb.getString(indexOfGroupDn);
                        int _id = cursorInDb.getInt(indexOfId);
                        
                        // A row is kept when its group is still a btrunc group. Example: btrunc
                        // groups {G1, G2} and member rows G1 and G3 give keep G1, delete G3 and
                        // insert G2.
                        if (btruncGroupArrayList.contains(groupDnInDb) && (clusterIdInDb == clusterId))  // 情况1 在主表和数据库都存在group，更新。
                        {                         
                            if (!"0".equals(clusterDnInDb)) // 只更新非默认组
                            {
                                groupDnListNeedUpdate.add(groupDnInDb);
                                idListNeedUpdate.add(String.valueOf(_id));
                            }
                            // ArrayList.remove drops one occurrence, so a group stored twice in
                            // the member table is kept once here and its second row falls to
                            // delete.
                            groupDnListNeedInsert.remove(groupDnInDb);
                        }
                        else
                        {
                            // 情况3
                            idListNeedDelete.add(String.valueOf(_id));
                        }
                    }
                }
                else
                {
                    ECLog.i(TAG, "initBtruncEclusterMembersDB,cursorInDb is null or count is 0.");
                }
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "initBtruncEclusterMembersDB,exception:" + e.getMessage());
            }
            finally
            {
                if (null != cursorInDb)
                {
                    cursorInDb.close();
                }
            }
            
            // DB 与主表比较后，相应的OP准备完毕，下面更新相关OP到数据库
            ECLog.i(TAG, "initBtruncEclusterMembersDB,idListNeedDelete size is " + idListNeedDelete.size());
            // The lists are logged only when non-empty; the sizes are logged every time.
            if(idListNeedDelete.size() > 0)
            {
            	ECLog.i(TAG, "initBtruncEclusterMembersDB,idListNeedDelete is " + IoUtils.getConfusedText(idListNeedDelete));
            }
            ECLog.i(TAG, "initBtruncEclusterMembersDB,idListNeedUpdate size is " + idListNeedUpdate.size());
            if(groupDnListNeedUpdate.size() > 0)
            {
            	ECLog.i(TAG, "initBtruncEclusterMembersDB,groupDnListNeedUpdate is " + IoUtils.getConfusedText(groupDnListNeedUpdate));
            }
            ECLog.i(TAG, "initBtruncEclusterMembersDB,groupDnListNeedInsert size is " + groupDnListNeedInsert.size());
            if(groupDnListNeedInsert.size() > 0)
            {
            	ECLog.i(TAG, "initBtruncEclusterMembersDB,groupDnListNeedInsert is " + IoUtils.getConfusedText(groupDnListNeedInsert));
            }

            if ( idListNeedDelete.size() > 0 )
            {
                for (String _id : idListNeedDelete)
                {
                    operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                            .withSelection("_id = ?", new String[] {_id}).build());
                }
            }
            // Update rows get the default cluster id and cluster_dn "0"; they were found through
            // the ecluster_dn column, which differs from the cluster_dn written here.
            if ( idListNeedUpdate.size() > 0)
            {
                for (String _id : idListNeedUpdate)
                {
                    // The reused values object ends up with group_dn set after the first insert
                    // loop, but the updates are built before any insert, so they carry only the
                    // two cluster fields.
                    values.put("ecluster_id", clusterId);
                    values.put("cluster_dn", "0");
                    operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncEClusterMembers.CONTENT_URI).
                                    withValues(values).withSelection("_id = ?", new String[] {_id}).build());
                }
            }
            // New members take their group_dn from btruncGroupArrayList, so they are stored with
            // the country code.
            if ( groupDnListNeedInsert.size() > 0)
            {
                for (String grpDn : groupDnListNeedInsert)
                {
                    values.put("ecluster_id", clusterId);
                    values.put("cluster_dn", "0");
                    values.put("group_dn", grpDn);
                    operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI).
                                    withValues(values).build());
                }
            }
            
            // Chunked in batches of 480 like the other writers; the first batch starts with the
            // delete of foreign-cluster rows queued first.
            while (operations.size() > MAX_OPERATION_TIMES)
            {
                maxOperations.clear();
                for (int i = 0; i < MAX_OPERATION_TIMES; i++)
                {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }
                try
                {
                    ECLog.i(TAG, "initBtruncEclusterMembersDB maxOperations size is: " + maxOperations.size());
                    getContentResolver().applyBatch("com.altania.ecluster",
                            maxOperations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
            // The remainder always holds at least the delete of rows from other clusters, so this
            // batch is never empty.
            if (operations.size() <= MAX_OPERATION_TIMES)
            {
                ECLog.i(TAG, "initBtruncEclusterMembersDB operations size is: " + operations.size());
                try
                {
                    getContentResolver().applyBatch("com.altania.ecluster", operations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
            
            ECLog.i(TAG, "initBtruncEclusterMembersDB end");
        }
        else
        {
            ECLog.i(TAG, "initBtruncEclusterMembersDB id is null return");
        }
    }

    /** 从backgroudTable表中，过滤掉不需要的公共网络组，并建立REF相关extra数据
     * <p>Description: 建立btrunceCluster表与btrunceClusterMember表数据.<p>
     *
     * @param eclusterCursor ecluster表游标
     */
    private void structureBtruncEclusterDBAndBtruncEclusterMembersDB(Cursor eclusterCursor)
    {
        ECLog.i(TAG, "structureBtruncEclusterDBAndBtruncEclusterMembersDB begin ");
        // Builds ClusterInfo objects from the backup cluster cursor, groups backup member rows by
        // cluster dn, picks the members that still match btrunc groups, and writes the clusters
        // first and the members second.
        ArrayList<ClusterInfo> eclusterInfoArrayList = new ArrayList<ClusterInfo>();
        HashMap<String, ClusterInfo> eclusterInfoHashmap = new HashMap<String, ClusterInfo>();
        HashMap<String, ArrayList<ClusterMembersInfo>> eclusterMemberHashmap = new HashMap<String, ArrayList<ClusterMembersInfo>>();
        // Set when the backup cluster table itself holds a cluster with dn "0"; a default built
        // below does not set it.
        boolean isExistDefaultEcluster = false;
        ArrayList<String> btruncEclusterDnArrayList = new ArrayList<String>();
        // When false, current cluster and current group are neither read from the backup rows nor
        // written to new btrunc clusters.
        boolean isNeedMvCurGrpToBtruncDb;

        // 将主表的组按是否存在于backup表分到不同的列表中
        processGroupDnForGroupDBAndBTRUNCGroupDBToArraryList();

        //step6: 判断是否需要更新当前组
        isNeedMvCurGrpToBtruncDb = EcontactFactory.getInstance().getGroupInfoDb().isNeedMvCurGrpToBtruncDbInfo(getContentResolver());
        // Comes from the group info DB; the flag is read once before the loop and applies to every
        // cluster.
        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,isNeedMvCurGrpToBtruncDb is "+ isNeedMvCurGrpToBtruncDb);
        
        // Each backup cluster row is read in full; whether it gets any members is decided later.
        if(null != eclusterCursor)
        {
            ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB, eclusterCursor count: "+eclusterCursor.getCount());
            //eclusterCursor光标后移一位
            eclusterCursor.moveToFirst();
            eclusterCursor.moveToPrevious();
            while (eclusterCursor.moveToNext())
            {
                ClusterInfo clusterInfo = new ClusterInfo();

                //step1: 提取cluster的cluster_dn、name、implicit
                String elusterDn = eclusterCursor.getString(eclusterCursor.getColumnIndex("ecluster_dn"));
                String elusterName = eclusterCursor.getString(eclusterCursor.getColumnIndex("ecluster_name"));
                // dataset1 holds the implicit flag as an int; any non-zero value is taken as true.
                int isImplicitEcluster = eclusterCursor.getInt(eclusterCursor.getColumnIndex("dataset1"));

                //step2: 通过判断是否需要更新当前组标志，获取当前组及当前组归属的cluster
                if(isNeedMvCurGrpToBtruncDb)
                {
                    // Read only when the current group is to be moved; the values reach the table
                    // only for clusters that are inserted, not for ones that are updated.
                    int currentEcluster = eclusterCursor.getInt(eclusterCursor.getColumnIndex(CURRENTECLUSTER));
                    String currentGroup = eclusterCursor.getString(eclusterCursor.getColumnIndex(CURRENTEGROUP));
                    clusterInfo.setCurrentGroup(currentGroup);
                    clusterInfo.setCurrentEcluster(currentEcluster);
                }

                //step3: 提取cluster的modifyId、sortFlag
                long modfiyId = eclusterCursor.getInt(eclusterCursor.getColumnIndex("ecluster_modify_id"));
                long sortFlag = eclusterCursor.getInt(eclusterCursor.getColumnIndex("ecluster_sort_flag"));

                //step4: 设置clusterInfo数组
                clusterInfo.setClusterDN(elusterDn);
                clusterInfo.setClusterName(elusterName);
                clusterInfo.setImplicit(isImplicitEcluster != 0);
                clusterInfo.setModfiyId(modfiyId);
                clusterInfo.setSortFlag(sortFlag);
                eclusterInfoArrayList.add(clusterInfo);

                //step5: 设置clusterInfo的hashmap，key为cluster_dn
                eclusterInfoHashmap.put(elusterDn,clusterInfo);
                // Records that the backup table already has the default cluster, which changes how
                // its members are chosen below.
                if("0".equals(elusterDn))
                {
                    isExistDefaultEcluster = true;
                }

                ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,clusterInfo  is " + clusterInfo);
            }
        }
        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,eclusterInfoHashmap size is "  + 
        		eclusterInfoHashmap.size());

        // Only group_dn, ecluster_dn and the sort flag of each backup member are read; members are
        // grouped into lists keyed by ecluster_dn.
        Cursor eclusterMembersCursor = getContentResolver().query(EContactsContract.EClusterMembers.CONTENT_URI,new String[]{"group_dn",
                "ecluster_dn","ecluster_member_sort_flag"},null,null,null);
        if(null != eclusterMembersCursor && eclusterMembersCursor.getCount() > 0)
        {
            ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,eclusterMembersCursor count is "+eclusterMembersCursor.getCount());
            eclusterMembersCursor.moveToFirst();
            eclusterMembersCursor.moveToPrevious();
            while (eclusterMembersCursor.moveToNext())
            {
              //step1: 获取clustermember数据，其中elusterDn做为field
                String elusterDn = eclusterMembersCursor.getString(eclusterMembersCursor.getColumnIndex("ecluster_dn"));
                String elusterMemeberDn = eclusterMembersCursor.getString(eclusterMembersCursor.getColumnIndex(("group_dn")));
                long sortFlag = eclusterMembersCursor.getLong(eclusterMembersCursor.getColumnIndex("ecluster_member_sort_flag"));
                //step2: 提取cluster建立hashMap数组
                if(eclusterMemberHashmap.containsKey(elusterDn))
                {
                    // Appended to the cluster's existing list; the else branch creates the list on
                    // the first member of a cluster.
                    ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                    clusterMembersInfo.setGroupDN(elusterMemeberDn);
                    clusterMembersInfo.setGroupSortFlag(sortFlag);
                    eclusterMemberHashmap.get(elusterDn).add(clusterMembersInfo);
                }
                else
                {
                    ArrayList<ClusterMembersInfo> eclusterMemberInfolist = new ArrayList<ClusterMembersInfo>();
                    ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                    clusterMembersInfo.setGroupDN(elusterMemeberDn);
                    clusterMembersInfo.setGroupSortFlag(sortFlag);
                    eclusterMemberInfolist.add(clusterMembersInfo);
                    eclusterMemberHashmap.put(elusterDn,eclusterMemberInfolist);
                }

            }
            ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,eclusterhashmap size is "+eclusterMemberHashmap.size());
        }
        else
        {
            ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,eclusterMembersCursor is null or count is 0.");
        }

        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,isExistDefaultEcluster is "+isExistDefaultEcluster);
        if(null != eclusterMembersCursor)
        {
            eclusterMembersCursor.close();
        }

        // Final member lists per cluster dn. Only clusters that get an entry here are written to
        // the btrunc cluster table; every other btrunc cluster is deleted.
        HashMap<String, ArrayList<ClusterMembersInfo>> btruncEclusterMembersHashmap = new HashMap<String, ArrayList<ClusterMembersInfo>>();
        //step1: 如果默认ecluster不存在且有不在backup表中的组，构建默认ecluster，其成员为这些组
        //step2: 如果默认ecluster存在，其成员为不在backup表中的组加上backup表中仍存在于主表的成员
        //step3: 非默认ecluster，其成员为backup表中仍存在于主表的成员

        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,mGroupFromBtruncListNotExistEgroupDb is " + mGroupFromBtruncListNotExistEgroupDb.size());
        // Example: btrunc groups {100, 200, 300}, backup groups {100, 200}, backup cluster "7"
        // with members {100, 400} and no default. Then 300 goes to a new default "0" with sort
        // flag -1, cluster "7" keeps 100, and 400 is dropped.
        if(!isExistDefaultEcluster && mGroupFromBtruncListNotExistEgroupDb.size() > 0)
        {
            ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,build DefaultEcluster");
            ClusterInfo defaultClusterInfo = new ClusterInfo();
            defaultClusterInfo.setClusterDN("0");
            defaultClusterInfo.setClusterName("0");
            defaultClusterInfo.setImplicit(false);
            eclusterInfoHashmap.put("0",defaultClusterInfo);
            // The default built here holds only the groups missing from the backup group table;
            // its name is "0" and its modify id and sort flag are never set.
            btruncEclusterMembersHashmap.put(defaultClusterInfo.getClusterDN(),mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo);
        }

        // Visits only clusters read from the backup table, so a default built above is not
        // revisited.
        for(ClusterInfo clusterInfo : eclusterInfoArrayList)
        {
            ArrayList<ClusterMembersInfo> clustermemberInfolist = new ArrayList<ClusterMembersInfo>();

            //step2: 默认ecluster已存在
            if("0".equals(clusterInfo.getClusterDN()) && isExistDefaultEcluster)
            {
                if(mGroupFromBtruncListNotExistEgroupDb.size() > 0)
                {
                    // The field list itself becomes this cluster's member list, and matching
                    // backup members of "0" are appended to it.
                    btruncEclusterMembersHashmap.put(clusterInfo.getClusterDN(),mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo);
                    if(eclusterMemberHashmap.get(clusterInfo.getClusterDN()) != null)
                    {
                        //遍历已存在的默认Ecluster对应的所有clusterMember集合
                        for(ClusterMembersInfo emi : eclusterMemberHashmap.get(clusterInfo.getClusterDN()))
                        {
                            //判断emi的groupDn是否在集合mGroupFromBtruncListExistEgroupDb中
                            if(mGroupFromBtruncListExistEgroupDb.contains(emi.getGroupDN()))
                            {
                                // Appends to the list stored just above, which is the same object
                                // as the
                                // mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo
                                // field.
                                btruncEclusterMembersHashmap.get(clusterInfo.getClusterDN()).add(emi);
                            }
                        }
                    }
                }
                else
                {
                    // With no new groups, the existing default keeps only its backup members that
                    // still match btrunc groups; if none remain, it gets no entry and is later
                    // deleted.
                    if(eclusterMemberHashmap.get(clusterInfo.getClusterDN()) != null)
                    {
                        //遍历已存在的默认Ecluster对应的所有clusterMember集合
                        for(ClusterMembersInfo emi : eclusterMemberHashmap.get(clusterInfo.getClusterDN()))
                        {
                            //判断emi的groupDn是否在集合mGroupFromBtruncListExistEgroupDb中
                            if(mGroupFromBtruncListExistEgroupDb.contains(emi.getGroupDN()))
                            {
                                clustermemberInfolist.add(emi);
                            }
                            else
                            {
                                ECLog.i(TAG, "structureBtruncEclusterDBAndBtruncEclusterMembersDB, GrpDn[" 
                                		+ IoUtils.getConfusedText(emi.getGroupDN())
                                        + "] exist in backup table but not exist in btrunc table, don't add");
                            }
                        }
                        // A default cluster left with no members is not added, so
                        // saveBtruncEclusterListToDb deletes or skips it.
                        if(clustermemberInfolist.size() > 0){
                            btruncEclusterMembersHashmap.put(clusterInfo.getClusterDN(),clustermemberInfolist);
                        }
                    }
                }
            }
            //step3: 非默认ecluster 如果对应的【ArrayList<ClusterMembersInfo>】存在，判断恢复分组与mGroupFromBtruncListExistEgroupDb相互约束
            if(!"0".equals(clusterInfo.getClusterDN()))
            {
                // A non-default cluster gets an entry only once at least one of its members
                // survives; a cluster whose members all vanished is dropped.
                if(eclusterMemberHashmap.get(clusterInfo.getClusterDN()) != null)
                {
                    //遍历非默认Ecluster对应的所有clusterMember集合
                    for(ClusterMembersInfo emi : eclusterMemberHashmap.get(clusterInfo.getClusterDN()))
                    {
                        //判断emi的groupDn是否在集合mGroupFromBtruncListExistEgroupDb中
                        if(mGroupFromBtruncListExistEgroupDb.contains(emi.getGroupDN()))
                        {
                            clustermemberInfolist.add(emi);
                            // put is repeated for each surviving member with the same list object,
                            // so the map ends with one complete list per cluster.
                            btruncEclusterMembersHashmap.put(clusterInfo.getClusterDN(),clustermemberInfolist);
                        }
                    }
                }
            }
        }
        // 提取所有的cluster的cluster_dn 存入btruncEclusterDnArrayList中
        for(Map.Entry<String, ArrayList<ClusterMembersInfo>> entry : btruncEclusterMembersHashmap.entrySet())
        {
            // The dn list passed on is the key set of the member map, so every dn in it has a
            // ClusterInfo in eclusterInfoHashmap.
            String eclusterDn = entry.getKey();
            btruncEclusterDnArrayList.add(eclusterDn);            
        }
        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,btruncEclusterMembershashmap size is "+btruncEclusterMembersHashmap.size());
        ECLog.i(TAG,"structureBtruncEclusterDBAndBtruncEclusterMembersDB,the btruncEclusterDnArrayList is " + IoUtils.getConfusedText(btruncEclusterDnArrayList)); 
        
        // Clusters are saved before members because saveBtruncEclusterMembersListToDb looks up
        // each cluster's new _id from the btrunc cluster table.
        saveBtruncEclusterListToDb(btruncEclusterDnArrayList, eclusterInfoHashmap, isNeedMvCurGrpToBtruncDb);
        // Members without a cluster dn get their map key as dn there; the default members built
        // here have none set.
        saveBtruncEclusterMembersListToDb(btruncEclusterMembersHashmap);
    }

    /**
     * <p>Description: 将主表的组按是否存在于backup表分类.<p>
     */
    private void processGroupDnForGroupDBAndBTRUNCGroupDBToArraryList()
    {
        // Splits the stripped btrunc group numbers by whether eGroupFromGroupDbArrayList holds the
        // same number, and builds one default-cluster member entry with sort flag -1 for each
        // number it does not hold.
        ECLog.i(TAG,"processGroupDnForGroupDBAndBTRUNCGroupDB begin eGroupFromGroupDbArrayList size is "+eGroupFromGroupDbArrayList.size());
        
        // 主表的组与backup表的组对比，分别放入存在和不存在的列表。
        if(null == mGroupFromBtruncListExistEgroupDb){
            mGroupFromBtruncListExistEgroupDb = new ArrayList<String>();
        } else {
            mGroupFromBtruncListExistEgroupDb.clear();
        }
        if(null == mGroupFromBtruncListNotExistEgroupDb){
            mGroupFromBtruncListNotExistEgroupDb = new ArrayList<String>();
        } else {
            mGroupFromBtruncListNotExistEgroupDb.clear();
        }
        if(null == mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo){
            mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo = new ArrayList<ClusterMembersInfo>();
        } else {
            mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo.clear();
        }
        
        // All three lists are cleared above, so each call starts from scratch; order follows
        // btruncGroupWhitoutCCArrayList.
        for(String bGrouDn : btruncGroupWhitoutCCArrayList){
            // When the backup group list is empty or null, every btrunc group is treated as not
            // being in the backup table.
            if((null != eGroupFromGroupDbArrayList) && (eGroupFromGroupDbArrayList.size() > 0) )
            {
                if(eGroupFromGroupDbArrayList.contains(bGrouDn))
                {
                    mGroupFromBtruncListExistEgroupDb.add(bGrouDn);
                } else {
                    mGroupFromBtruncListNotExistEgroupDb.add(bGrouDn);
                    ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                    clusterMembersInfo.setGroupSortFlag(-1L);
                    clusterMembersInfo.setGroupDN(bGrouDn);
                    mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo.add(clusterMembersInfo);
                }
            }
            else
            {
                // Same handling as a number that is not found, applied to every number when there
                // is no backup list to check.
                mGroupFromBtruncListNotExistEgroupDb.add(bGrouDn);
                ClusterMembersInfo clusterMembersInfo = new ClusterMembersInfo();
                clusterMembersInfo.setGroupSortFlag(-1L);
                clusterMembersInfo.setGroupDN(bGrouDn);
                mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo.add(clusterMembersInfo);
            }
        }

        ECLog.i(TAG,"processGroupDnForGroupDBAndBTRUNCGroupDB begin mGroupFromBtruncListNotExistEgroupDb size is " + 
        		mGroupFromBtruncListNotExistEgroupDb.size() + " mGroupFromBtruncListNotExistEgroupDb size is "  + 
        		mGroupFromBtruncListNotExistEgroupDb.size());
        ECLog.i(TAG,"processGroupDnForGroupDBAndBTRUNCGroupDB begin mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo size is "  + 
        				mGroupFromBtruncListNotExistEgroupDbConvertEclusterMemberInfo.size());
    }

    /** 设置btrunc中的wb数据(btruncGroupWhitoutCCArrayList)，在group中的group_type为1
     * <p>Description: 初始化btrunc组数据.<p>
     *
     * @param btruncGroupWhitoutCCArrayList 不带国家码的组号列表
     */
    private void initBtruncGroupDb(ArrayList<String> btruncGroupWhitoutCCArrayList)
    {
        // Marks each listed group as group_type 1 with dataset1 0. The parameter hides the field
        // of the same name, and callers pass either the whole field or a subset of it.
        ECLog.i(TAG, "initBtruncGroupDb,groupDn begin ");
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ContentValues grpInfovalues = new ContentValues();
        
        //表中存在的bgroup数据，更新isImplicit和grouptype，在group中均为本地组
        for (String groupDn : btruncGroupWhitoutCCArrayList)
        {
            // The values are cleared and refilled for each group before they go into the
            // operation.
            grpInfovalues.clear();
            grpInfovalues.put("group_type", 1);
            grpInfovalues.put("dataset1", 0);
            // Rows are selected by the full number, cc plus the stripped number; a number with no
            // matching row updates nothing.
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                    .withValues(grpInfovalues).withSelection(
                            "group_number = ?", new String[]{cc + groupDn}).build());
            
            ECLog.i(TAG, "initBtruncGroupDb: update group: " + IoUtils.getConfusedText(groupDn));
        }
        
        // Chunked in batches of 480 like the other writers; an empty list still ends in one
        // applyBatch call with no operations.
        while (operations.size() > MAX_OPERATION_TIMES)
        {
            ECLog.i(TAG, "initBtruncGroupDb total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();
            for (int i = 0; i < MAX_OPERATION_TIMES; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try
            {
                ECLog.i(TAG, "initBtruncGroupDb maxOperations size is: " + maxOperations.size());
                getContentResolver().applyBatch("com.altania.egroups",
                        maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        if (operations.size() <= MAX_OPERATION_TIMES)
        {
            try
            {
                ECLog.i(TAG, "initBtruncGroupDb remain operation size is: " + operations.size());
                getContentResolver().applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        ECLog.i(TAG, "initBtruncGroupDb,groupDn end ");
    }

    /** 设置btrunc中存在的wb数据
     * <p>Description: 以backup表的组属性更新btrunc主表中同时存在的组.<p>
     *
     * @param eGroupCursor backup表group游标
     * @param btruncGroupListInBackupTable 同时存在于backup表的主表组
     */
    private void processEgroupDBToBtruncGroupDB(Cursor eGroupCursor, ArrayList<String> btruncGroupListInBackupTable)
    {
        // 记录backup表来源组的信息
        ArrayList<GroupBasicInfo> arrayList = new ArrayList<GroupBasicInfo>();
        // 记录backup表来源组
        eGroupFromGroupDbArrayList.clear();
        // Rewinds the cursor, which checkBtruncGroupListInBackupTable has already read to the end;
        // without this the loop would read no rows.
        eGroupCursor.moveToFirst();
        eGroupCursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
        // Every backup row is recorded, including groups not in the btrunc table, because
        // eGroupFromGroupDbArrayList must hold every backup group for the member split later.
        while (eGroupCursor.moveToNext())
        {
            GroupBasicInfo groupBasicInfo = new GroupBasicInfo();
            String grpNumber = eGroupCursor.getString(eGroupCursor.getColumnIndex("group_number"));
            int grpType = eGroupCursor.getInt(eGroupCursor.getColumnIndex("group_type"));
            int isBanEdit = eGroupCursor.getInt(eGroupCursor.getColumnIndex("ban_scan_edit"));
            String grpOwner = eGroupCursor.getString(eGroupCursor.getColumnIndex("group_owner"));
            int scannable = eGroupCursor.getInt(eGroupCursor.getColumnIndex("scannable"));
            int isImplicitGroup = eGroupCursor.getInt(eGroupCursor.getColumnIndex("dataset1"));
            int group_version = eGroupCursor.getInt(eGroupCursor.getColumnIndex("group_version"));
            int group_member_version = eGroupCursor.getInt(eGroupCursor.getColumnIndex("group_member_version"));

            groupBasicInfo.setGroupDN(grpNumber);
            groupBasicInfo.setGroupType(grpType);
            groupBasicInfo.setIsBanScanEdit(isBanEdit);
            groupBasicInfo.setGroupOwner(grpOwner);
            groupBasicInfo.setIsImplicitgroup(isImplicitGroup);
            groupBasicInfo.setScannable(scannable);
            groupBasicInfo.setGroupAttrUpdateId(group_version);
            groupBasicInfo.setGroupMemberUpdateId(group_member_version);

            arrayList.add(groupBasicInfo);
            
            // This fills the list that processGroupDnForGroupDBAndBTRUNCGroupDBToArraryList reads
            // later in the same merge.
            eGroupFromGroupDbArrayList.add(grpNumber);
        }
        
        ECLog.i(TAG, "processEgroupDBToBtruncGroupDB, arrayList size  is " + arrayList.size() + " , eGroupFromGroupDbArrayList size is " + eGroupFromGroupDbArrayList.size());
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ContentValues grpInfovalues = new ContentValues();
        
        ArrayList<String> logGroupNumberList = new ArrayList<String>();
        // Every backup group number is logged, but only groups that also exist in the btrunc table
        // get an update.
        for ( GroupBasicInfo groupInfo : arrayList)
        {
        	logGroupNumberList.add(groupInfo.getGroupDN());
            // 如果btrunc表存在该group_dn数据
            if ( btruncGroupListInBackupTable.contains(groupInfo.getGroupDN()) )
            {
                // group_type, implicit flag, scannable, owner, ban flag and both version numbers
                // are copied from the backup row; name and cornet number stay as they are.
                grpInfovalues.clear();
                grpInfovalues.put("group_type", groupInfo.getGroupType());
                grpInfovalues.put("dataset1", groupInfo.getIsImplicitgroup());
                grpInfovalues.put("scannable", groupInfo.getScannable());
                grpInfovalues.put("group_owner", groupInfo.getGroupOwner());
                grpInfovalues.put("ban_scan_edit", groupInfo.getIsBanScanEdit());
                grpInfovalues.put("group_version", groupInfo.getGroupAttrUpdateId());
                grpInfovalues.put("group_member_version", groupInfo.getGroupMemberUpdateId());

                // Selected by cc plus the stripped backup number, so the backup table holds
                // numbers without the country code.
                operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncGroups.CONTENT_URI)
                        .withValues(grpInfovalues).withSelection(
                                "group_number = ?",
                                new String[]{cc + groupInfo.getGroupDN()}).build());
            }
        }
        if(logGroupNumberList.size() > 0)
        {
            ECLog.i(TAG, " processEgroupDBToBtruncGroupDB, update groups : " + IoUtils.getConfusedText(logGroupNumberList));
        }
        // Chunked in batches of 480 like the other writers; failures are logged and the next chunk
        // is still sent.
        while (operations.size() > MAX_OPERATION_TIMES)
        {
            ECLog.i(TAG, "processEgroupDBToBtruncGroupDB total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();
            for (int i = 0; i < MAX_OPERATION_TIMES; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try
            {
                ECLog.i(TAG, "processEgroupDBToBtruncGroupDB maxOperations size is: " + maxOperations.size());
                getContentResolver().applyBatch("com.altania.egroups",
                        maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        if (operations.size() <= MAX_OPERATION_TIMES)
        {
            try
            {
                ECLog.i(TAG, "processEgroupDBToBtruncGroupDB remain operation size is: " + operations.size());
                getContentResolver().applyBatch("com.altania.egroups", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }

    /**
     * <p>Description: 处理btruncgroup表键值对到数组中.<p>
     */
    private void processBtruncGroupCursorToArraryList()
    {
        // Fills the two group-number lists from the btrunc group table; both are emptied first, so
        // a null or empty cursor leaves them empty instead of stale.
        Cursor btruncGroupCursor = null;
        // The lists are created on first use and reused afterwards, so other steps always see a
        // non-null list after this call.
        if (btruncGroupArrayList == null)
        {
            btruncGroupArrayList = new ArrayList<String>();
        }
        else
        {
            btruncGroupArrayList.clear();
        }
        if (btruncGroupWhitoutCCArrayList == null)
        {
            btruncGroupWhitoutCCArrayList = new ArrayList<String>();
        }
        else
        {
            btruncGroupWhitoutCCArrayList.clear();
        }
        try
        {
            //查询btruncgroup表
            btruncGroupCursor = getContentResolver().query(EContactsContract.BtruncGroups.CONTENT_URI, null, null, null, null);
            
            // 无数据
            if (null == btruncGroupCursor)
            {
                // The early returns still pass through the finally block below, which closes the
                // cursor when there is one.
                ECLog.i(TAG, "processBtruncGroupCursorToArraryList,btruncGroupCursor is null return");
                return;
            }
            else if (0 == btruncGroupCursor.getCount())
            {
                // Zero rows leave both lists empty, and doWakefulWork then clears the btrunc
                // cluster tables.
                ECLog.i(TAG, "processBtruncGroupCursorToArraryList,btruncGroupCursor count is 0  return");
                return;
            }
            // 有数据
            btruncGroupCursor.moveToFirst();
            // Positions the cursor before the first row so the moveToNext loop starts with row
            // one.
            btruncGroupCursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
            int numberIndex = btruncGroupCursor.getColumnIndex("group_number");
            
            
            ArrayList<String> logGroupNumberList = new ArrayList<String>();
            ArrayList<String> logGroupNumberNoCCList = new ArrayList<String>();
            while (btruncGroupCursor.moveToNext())
            {
                // Both lists get one entry per row, so index i in one matches index i in the
                // other.
                String btruncgroupDn = btruncGroupCursor.getString(numberIndex);
                //去除国家码后的组号存入btruncGroupWhitoutCCArrayList中
                btruncGroupArrayList.add(btruncgroupDn);
                // String.replace removes every occurrence of cc; e.g. with cc "460", "4601234"
                // becomes "1234".
                String btruncgroupDnNoCC = btruncgroupDn.replace(cc, "");
                btruncGroupWhitoutCCArrayList.add(btruncgroupDnNoCC);
                
                logGroupNumberList.add(btruncgroupDn);
                logGroupNumberNoCCList.add(btruncgroupDnNoCC);
            }
            
            ECLog.i(TAG, "processBtruncGroupCursorToArraryList, btruncgroupDn size: " + logGroupNumberList.size());
            ECLog.i(TAG, "processBtruncGroupCursorToArraryList, btruncgroupDn: " + IoUtils.getConfusedText(logGroupNumberList));
            ECLog.i(TAG, "processBtruncGroupCursorToArraryList, btruncgroupDnNoCC: " + IoUtils.getConfusedText(logGroupNumberNoCCList));
            
        }
        finally
        {
            // The cursor is closed on every path, including the early returns.
            if (null != btruncGroupCursor)
            {
                btruncGroupCursor.close();
            }
        }
        ECLog.i(TAG,"processBtruncGroupCursorToArraryList, btruncGrouparrayList size is " + btruncGroupArrayList.size());
    }

    /**
     * <p>Description: 保存btrunc客户化信息到集群表中.<p>
     *
     * @param hashMap btrunc客户化信息
     */
    private void saveBtruncEclusterMembersListToDb(HashMap<String, ArrayList<ClusterMembersInfo>> hashMap)
    {
        // Syncs the btrunc member table with the chosen members, matching on cluster dn and
        // stripped group number. Matches are updated when the stored number lacks the cc prefix or
        // the sort flag differs, missing members are inserted and unmatched rows deleted.
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb begin ecluster = " + hashMap.size());
        
        // Maps cluster dn to the btrunc cluster _id; it must be read after the clusters were saved
        // so newly inserted clusters have ids.
        HashMap<String, Integer> eClusterMap = new HashMap<String, Integer>();
        Cursor cursor = null;
        try
        {
            // The cursor is closed in finally, but an exception from the query is not caught and
            // reaches the caller.
            cursor = getContentResolver().query(EContactsContract.BtruncECluster.CONTENT_URI,
                    new String[] { "_id", "ecluster_dn" }, null, null, null);

            if ((null != cursor) && (cursor.getCount() > 0))
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        int clusterId = cursor.getInt(cursor
                                .getColumnIndex("_id"));
                        String clusterDn = cursor.getString(cursor
                                .getColumnIndex("ecluster_dn"));
                        eClusterMap.put(clusterDn, clusterId);
                    } while (cursor.moveToNext());
                }
            }
            else
            {
                ECLog.i(TAG, "saveBtruncEclusterMembersListToDb: cursor is 0 or null ,cann't get cluster_id ");
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentValues> bulkInsertList = new ArrayList<ContentValues>();

        // Flattens all member lists into one; the member objects are shared with the map and get
        // their cluster dn filled in place.
        ArrayList<ClusterMembersInfo> clusterMemberList = new ArrayList<ClusterMembersInfo>();
        for (Map.Entry<String, ArrayList<ClusterMembersInfo>> entry : hashMap.entrySet()) {
            String dn = entry.getKey();
            ArrayList<ClusterMembersInfo> eclusterMemberInfoArrayList = entry.getValue();
            // A cluster dn mapped to a null list contributes no members.
            if(eclusterMemberInfoArrayList != null){
                clusterMemberList.addAll(eclusterMemberInfoArrayList);
                for(ClusterMembersInfo clusterMembersInfo : eclusterMemberInfoArrayList){
                	//未填cluster dn的成员，用所属cluster的dn填值
                   if(clusterMembersInfo != null && TextUtils.isEmpty(clusterMembersInfo.getClusterDN())){
                	   // Members built for the default cluster carry no dn until here, where they
                	   // get the key of their map entry.
                	   clusterMembersInfo.setClusterDN(dn);
                   }
                }
            }
        }

        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb, clusterMemberList size is " + clusterMemberList.size());
        
        // 分三类，以主表的group_dn为主键
        // 情况1、存在于主表和数据库，比较数据，更新。
        // 情况2、存在于主表，而数据库没有，插入
        // 情况3、存在于数据库，而主表没有，删除
        ArrayList<ClusterMembersInfo> dataNeedInsert = new ArrayList<ClusterMembersInfo>();
        ArrayList<BtruncClusterMemberInfo> dataNeedUpdate = new ArrayList<BtruncClusterMemberInfo>();
        ArrayList<BtruncClusterMemberInfo> dataNotChange = new ArrayList<BtruncClusterMemberInfo>();
        
        // 记录数据库中的数据
        HashMap<String, ArrayList<BtruncClusterMemberInfo>> dataInDb = getBtruncEClusterMembersInDbTable();
        // Starts as every row read from the table; each row matched to a wanted member is removed,
        // so what remains is deleted.
        ArrayList<BtruncClusterMemberInfo> dataNeedDelete = new ArrayList<BtruncClusterMemberInfo>();
        // An empty table means every member is inserted and nothing is compared or deleted.
        if ((null == dataInDb) || (0 == dataInDb.size()))
        {
            ECLog.i(TAG, "saveBtruncEclusterMembersListToDb, dataInDb is null or empty.");
            dataNeedInsert = clusterMemberList;
        }
        else
        {
            ECLog.i(TAG, "saveBtruncEclusterMembersListToDb, dataInDb size : " + dataInDb.size());
            
            // 复制一份给删除列表
            for ( Map.Entry<String, ArrayList<BtruncClusterMemberInfo>> entry : dataInDb.entrySet())
            {
                // Copies the DB rows of every cluster, so rows of clusters no longer present are
                // also deleted.
                ArrayList<BtruncClusterMemberInfo> list = entry.getValue();
                if ( null != list)
                {
                    dataNeedDelete.addAll(list);
                }
            }
            
            // 比较数据，分到三个列表中。（这里比较费时）
            for ( ClusterMembersInfo clusterMembersInfo : clusterMemberList)
            {
                // Null entries in the member list are skipped and neither inserted nor compared.
                if(null != clusterMembersInfo)
                {
                    String clusterDN = clusterMembersInfo.getClusterDN();
                    String groupDN = clusterMembersInfo.getGroupDN();
                    
                    // 只针对同一个eclusterdn的数据进行比较。
                    ArrayList<BtruncClusterMemberInfo> btruncClusterMemberListInDb = dataInDb.get(clusterDN);
                    // ClusterInfo的排序号，以备更新（如果需要）
                    Long sortFlag = clusterMembersInfo.getGroupSortFlag();
                    // Only DB rows with the same cluster dn are searched; a cluster absent from
                    // the table sends all its members to insert.
                    if ( null != btruncClusterMemberListInDb)
                    {                        
                        boolean isNeedInsert = true;
                        for (BtruncClusterMemberInfo btruncClusterMemberInfoInDb : btruncClusterMemberListInDb)
                        {
                            if ( null != btruncClusterMemberInfoInDb)
                            {
                                String groupDnInDb = btruncClusterMemberInfoInDb.getGroupDN();
                                String groupDnInDbNoCC = groupDnInDb;
                                
                                // main_table与DB的数据格式不一样，需回归到一致，才能进行比较（一个是dn_with_cc, 另一个是dn_without_cc）
                                if (null != groupDnInDb && !TextUtils.isEmpty(cc))
                                {
                                     // DB numbers carry the country code and wanted numbers do
                                     // not, so cc is stripped from the DB value before comparing;
                                     // with an empty cc the value is compared as stored.
                                     groupDnInDbNoCC = groupDnInDb.replace(cc, "");
                                }
                                
                                // 比较group_dn和cluster_dn，两个字段都相等时深入判断，然后处理
                                if ( ( null != groupDN ) && groupDN.equals(groupDnInDbNoCC) && (null != clusterDN) && clusterDN.equals(btruncClusterMemberInfoInDb.getClusterDN()) )
                                {
                                    // Example: wanted {cluster 7, group 1234, sort 3}, DB row
                                    // {cluster 7, group 4601234, sort 2} gives an update to sort
                                    // 3; a DB row with group 1234 and no prefix is updated so it
                                    // gets the prefix.
                                    boolean isNeedUpdate = false;
                                    // A stored number without the cc prefix is rewritten even when
                                    // the sort flag matches.
                                    if(!TextUtils.isEmpty(cc) && !groupDnInDb.startsWith(cc))
                                    {
                                        // 需要更新
                                        isNeedUpdate = true;
                                    }
                                    else
                                    {
                                        // 判断sort flag是否相等。不相等是更新
                                        if ((null != sortFlag)
                                                && sortFlag.equals(btruncClusterMemberInfoInDb.getGroupSortFlag())) // 当equals为true时，不更新。
                                        {
                                            // 不需要更新
                                            dataNotChange.add(btruncClusterMemberInfoInDb);
                                        }
                                        else
                                        {
                                            // 需要更新
                                            isNeedUpdate = true;
                                        }
                                    }
                                    
                                    // The update copies the DB row's id, cluster id, cluster dn
                                    // and group number, and takes only the sort flag from the
                                    // wanted member.
                                    if (isNeedUpdate)
                                    {
                                        // 需要更新
                                        BtruncClusterMemberInfo updateInfo = new BtruncClusterMemberInfo();
                                        updateInfo.setId(btruncClusterMemberInfoInDb.getId());
                                        updateInfo.setGroupSortFlag(sortFlag);
                                        updateInfo.setClusterId(btruncClusterMemberInfoInDb.getClusterId());
                                        updateInfo.setClusterDN(btruncClusterMemberInfoInDb.getClusterDN());
                                        updateInfo.setGroupDN(btruncClusterMemberInfoInDb.getGroupDN());
                                        
                                        dataNeedUpdate.add(updateInfo);
                                    }
                                    
                                    // 如果找到了，就不需要搜索了，搜索下一个
                                    isNeedInsert = false;
                                    // 删除列表里的数据也是已找到了
                                    dataNeedDelete.remove(btruncClusterMemberInfoInDb);
                                    
                                    // Only the first matching DB row is taken; a duplicate DB row
                                    // for the same member stays in dataNeedDelete and is deleted.
                                    break;
                                }
                            }
                        }
                        // No DB row in this cluster matched the group, so it is inserted.
                        if (isNeedInsert)
                        {
                            dataNeedInsert.add(clusterMembersInfo);
                        }
                    }
                    // 情况2，在数据库中未找到相应的cluster
                    else
                    {
                    	// 不比较了，直接将btrunc主表内数据放入dataNeedInsert
                    	dataNeedInsert.add(clusterMembersInfo);
                    }
                }
            }
        }
        
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb,dataNeedDelete size is " + dataNeedDelete.size());
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb,dataNeedUpdate size is " + dataNeedUpdate.size());
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb,dataNeedInsert size is " + dataNeedInsert.size());
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb,dataNotChange size is " + dataNotChange.size());



        // Deletes go first in the operation list and so run before the updates and inserts of the
        // same batch.
        if ( dataNeedDelete.size() > 0 )
        {
            // 删除
            for (BtruncClusterMemberInfo info : dataNeedDelete)
            {
                 operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                         .withSelection("_id = ?",
                                 new String[]{String.valueOf(info.getId())}).build());
            }
        }
        // Updates rewrite cluster id, cluster dn, group number with the cc prefix, and sort flag
        // of each row selected by _id.
        if(dataNeedUpdate.size() > 0)
        {
            // 更新
            for (BtruncClusterMemberInfo info : dataNeedUpdate)
            {
                ContentValues memberValues = new ContentValues();
                String eclusterDn = info.getClusterDN();
                String groupDnInDbNoCC = info.getGroupDN();
                if (!TextUtils.isEmpty(cc))
                {
                    groupDnInDbNoCC = info.getGroupDN().replace(cc, "");
                }
                // The cluster id is looked up by dn from the table read at the start; a dn without
                // a cluster row gives a null value.
                memberValues.put("ecluster_id", eClusterMap.get(eclusterDn));
                memberValues.put("cluster_dn", eclusterDn);
                // Stripping and re-adding cc makes the stored number carry the prefix; e.g. "1234"
                // and "4601234" both become "4601234" with cc "460".
                memberValues.put("group_dn", cc + groupDnInDbNoCC);
                memberValues.put("ecluster_member_sort_flag", info.getGroupSortFlag());
                
                operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                        .withValues(memberValues).withSelection("_id = ?",
                                new String[]{String.valueOf(info.getId())}).build());
            }
        }
        // Inserts store cc plus the stripped group number and the member's sort flag, e.g. -1 for
        // the default members.
        if(dataNeedInsert.size() > 0)
        {
            // 插入
            for (ClusterMembersInfo eclusterMemberInfo : dataNeedInsert)
            {
                ContentValues memberValues = new ContentValues();
                String eclusterDn = eclusterMemberInfo.getClusterDN();

                // The id is resolved from the saved clusters, so a cluster inserted by
                // saveBtruncEclusterListToDb is found here.
                memberValues.put("ecluster_id", eClusterMap.get(eclusterDn));
                memberValues.put("cluster_dn", eclusterDn);
                memberValues.put("group_dn", cc + eclusterMemberInfo.getGroupDN());
                memberValues.put("ecluster_member_sort_flag", eclusterMemberInfo.getGroupSortFlag());

                // Inserts are added as operations only while the list holds fewer than 480; all
                // later inserts go to bulk insert. E.g. 300 deletes, 100 updates and 200 inserts
                // give 80 insert operations and 120 bulk rows.
                if (operations.size() < MAX_OPERATION_TIMES)
                {
                    operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI)
                            .withValues(memberValues).build());
                }
                else
                {
                    // operations容量不足的情况，就bulkinsert
                    bulkInsertList.add(memberValues);
                }
            }
        }
        
        // Same 480-per-batch chunking as the other writers; the list can still exceed 480 when
        // deletes and updates alone pass that limit.
        if (operations.size() > 0)
        {
            while (operations.size() > MAX_OPERATION_TIMES)
            {
                maxOperations.clear();
                for (int i = 0; i < MAX_OPERATION_TIMES; i++)
                {
                    maxOperations.add(operations.get(0));
                    operations.remove(0);
                }
                try
                {
                    ECLog.i(TAG, "saveBtruncEclusterMembersListToDb maxOperations size is: " + maxOperations.size());
                    getContentResolver().applyBatch("com.altania.ecluster",
                            maxOperations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
            if (operations.size() <= MAX_OPERATION_TIMES)
            {
                ECLog.i(TAG, "saveBtruncEclusterMembersListToDb, operations size : " + operations.size());
                try
                {
                    getContentResolver().applyBatch("com.altania.ecluster", operations);
                }
                catch (RemoteException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
                catch (OperationApplicationException e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                }
            }
        }
        
        // The bulk rows are written after all batches, in chunks of 400; the result is only
        // logged.
        if (bulkInsertList.size() > 0)
        {
            boolean bulkInsertResult = handlebulkInsert(EContactsContract.BtruncEClusterMembers.CONTENT_URI, getContentResolver(), bulkInsertList);
            ECLog.i(TAG, "saveBtruncEclusterMembersListToDb, bulkInsertResult : " + bulkInsertResult);
        }
        
        ECLog.i(TAG, "saveBtruncEclusterMembersListToDb end");
    }

    /**
     * 从btrunceClusterMember表读入结构化数据
     * @return 返回btrunceClusterMember表读出的数据，构造成cluster-->BtruncClusterMemberInfo的map
     */
    private HashMap<String, ArrayList<BtruncClusterMemberInfo>> getBtruncEClusterMembersInDbTable()
    {
        // Reads every member row through the query-table URI and groups them into lists keyed by
        // cluster_dn. Rows with an empty cluster_dn are skipped, and any exception returns the
        // rows read so far.
        HashMap<String, ArrayList<BtruncClusterMemberInfo>> data = new HashMap<String, ArrayList<BtruncClusterMemberInfo>>();
        Cursor cursor = null;
        try
        {
            // No selection is given, so rows of every cluster are read.
            cursor = getBtruncEClusterMembersFromDbTable(
                    new String[] {"cluster_dn", "ecluster_id",
                        "group_dn", "ecluster_member_sort_flag", "_id"}, null, null, null);
            if (null != cursor && !cursor.isClosed())
            {
                ECLog.i(TAG, "getBtruncEClusterMembersInDbTable, cursor count is " + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                cursor.moveToFirst();
                cursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
                int indexOfClusterDn = cursor.getColumnIndex("cluster_dn");
                int indexOfClusterId = cursor.getColumnIndex("ecluster_id");
                int indexOfGroupDn = cursor.getColumnIndex("group_dn");
                int indexOfSortFlag = cursor.getColumnIndex("ecluster_member_sort_flag");
                int indexOfId = cursor.getColumnIndex("_id");
                while (cursor.moveToNext())
                {
                    String clusterDnInDb = cursor.getString(indexOfClusterDn);
                    int clusterIdInDb = cursor.getInt(indexOfClusterId);
                    String groupDnInDb = cursor.getString(indexOfGroupDn);
                    long sortFlagInDb = cursor.getLong(indexOfSortFlag);
                    int _id = cursor.getInt(indexOfId);
                    
                    // Rows without a cluster dn are logged and left out, so they are never
                    // compared, updated or deleted by the save.
                    if (!TextUtils.isEmpty(clusterDnInDb))
                    {
                        // The list for a cluster is created on its first row and stored back by
                        // the put below; later rows append to the same list.
                        ArrayList<BtruncClusterMemberInfo> list = data.get(clusterDnInDb);
                        if (null == list)
                        {
                            list = new ArrayList<BtruncClusterMemberInfo>();
                        }
                        
                        BtruncClusterMemberInfo clusterMembersInfo = new BtruncClusterMemberInfo();
                        clusterMembersInfo.setGroupDN(groupDnInDb);
                        clusterMembersInfo.setGroupSortFlag(sortFlagInDb);
                        clusterMembersInfo.setClusterDN(clusterDnInDb);
                        clusterMembersInfo.setClusterId(clusterIdInDb);
                        clusterMembersInfo.setId(_id);
                        
                        list.add(clusterMembersInfo);
                        
                        // put is repeated on every row with the same list object, which is
                        // harmless and keeps the first-row case simple.
                        data.put(clusterDnInDb, list);
                    }
                    else
                    {
                        ECLog.i(TAG, "getBtruncEClusterMembersInDbTable, clusterDnInDb is null, groupDnInDb is " + IoUtils.getConfusedText(groupDnInDb));
                    }
                }
            }
            else
            {
                ECLog.i(TAG, "getBtruncEClusterMembersInDbTable, cursor is null or closed.");
            }
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "getBtruncEClusterMembersInDbTable, exception: " + Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        
        ECLog.i(TAG, "getBtruncEClusterMembersInDbTable, cluster map size is " + data.size());
        return data;
    }
    
    /**
     * Queries the member table through its CONTENT_URI; used by initBtruncEclusterMembersDB.
     */
    private Cursor getBtruncEClusterMembersFromDb(String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Uri uri = EContactsContract.BtruncEClusterMembers.CONTENT_URI;
        return getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
    
    /**
     * Same query as getBtruncEClusterMembersFromDb but through CONTENT_URI_QUERY_TABLE; used by
     * getBtruncEClusterMembersInDbTable.
     */
    private Cursor getBtruncEClusterMembersFromDbTable(String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Uri uri = EContactsContract.BtruncEClusterMembers.CONTENT_URI_QUERY_TABLE;
        return getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
        

    /**
     * Sends the rows in bulkInsert chunks of at most 400 and returns true when every chunk was
     * sent. A null or empty list returns true at once.
     */
    private boolean handlebulkInsert(Uri uri, ContentResolver resolver, ArrayList<ContentValues> bulkInsertList)
    {
        if ((null == bulkInsertList) || (0 == bulkInsertList.size()))
        {
            ECLog.i(TAG, "bulkInsertList is null or size is 0"); 
            return true;
        }

        ArrayList<ContentValues> maxBulkInsertList = new ArrayList<ContentValues>();
        // Rows are added one by one, and a chunk is sent when it reaches 400 rows or when the last
        // row has been added.
        for (int i = 0; i < bulkInsertList.size(); i++)
        {
            maxBulkInsertList.add(bulkInsertList.get(i));
            // E.g. 950 rows: sent at i = 399 and i = 799 with 400 each, then at i = 949 with the
            // last 150.
            if (maxBulkInsertList.size() >= MAX_CONTACTS_BULKINSET_TIMES || (i == bulkInsertList.size() - 1))
            {
                try
                {
                    ContentValues[] dataArr = new ContentValues[maxBulkInsertList.size()];
                    for (int j = 0; j < maxBulkInsertList.size(); j++)
                    {
                        dataArr[j] = maxBulkInsertList.get(j);
                    }
                    ECLog.i(TAG, "handlebulkInsert start ");
                    int modifyCount = resolver.bulkInsert(uri, dataArr);
                    ECLog.i(TAG, "handlebulkInsert end modifyCount :" + modifyCount);
                    maxBulkInsertList.clear();
                }
                catch (Exception e)
                {
                    ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    // The first failing chunk ends the method with false; rows of later chunks are
                    // never sent, while earlier chunks stay written.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * <p>Description: 保存btrunc客户化信息到集群.<p>
     *
     * @param bArraryList btruncECluster列表信息
     * @param eclusterInfoHashmap 客户化的ECluster Info哈希信息
     * @param isNeedMvCurGrpToBtruncDb  是否需要改变当前组到主表
     */
    private void saveBtruncEclusterListToDb(ArrayList<String> bArraryList,
            HashMap<String, ClusterInfo> eclusterInfoHashmap, boolean isNeedMvCurGrpToBtruncDb)
    {
        ECLog.i(TAG, "saveBtruncEclusterListToDb begin ");

        // Makes the btrunc cluster table match the given dn list: existing dns are updated from
        // their ClusterInfo, dns not in the list are deleted, and the rest are inserted. The list
        // passed in is changed, keeping only the inserted dns.
        ContentValues elusterInfovalues = new ContentValues();
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> maxOperations = new ArrayList<ContentProviderOperation>();

        // Holds every dn now in the btrunc cluster table, read before any change is made.
        ArrayList<String> clusterDnListFromLocalBtruncEcluster = new ArrayList<String>();
        ArrayList<String> clusterUpdateList = new ArrayList<String>();
        ArrayList<String> clusterDeleteList = new ArrayList<String>();
        //第一步获取所有的bEclusterdn添加到list中
        Cursor cursor = getContentResolver().query(EContactsContract.BtruncECluster.CONTENT_URI,
                new String[]{"ecluster_dn"}, null, null, null);
        // A null cursor leaves the local list empty, so every dn in bArraryList is inserted and
        // nothing is deleted.
        if (null != cursor)
        {
            cursor.moveToFirst();
            cursor.moveToPrevious(); //光标后移一个，否则，首条记录无法获取
            String eclusterDnFromBtruncEcluster = null;
            
            ArrayList<String> logClusterNumberList = new ArrayList<String>();
            while (cursor.moveToNext())
            {
                eclusterDnFromBtruncEcluster = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                
                logClusterNumberList.add(eclusterDnFromBtruncEcluster);
                clusterDnListFromLocalBtruncEcluster.add(eclusterDnFromBtruncEcluster);
            }
            
            ECLog.i(TAG, "saveBtruncEclusterListToDb,clusterDnListFromLocalBtruncEcluster size is "+ logClusterNumberList.size());
            ECLog.i(TAG, "saveBtruncEclusterListToDb,clusterDnListFromLocalBtruncEcluster is "+ IoUtils.getConfusedText(logClusterNumberList));
        }
        if (null != cursor)
        {
            cursor.close();
        }

        //组织更新和删除列表
        if (clusterDnListFromLocalBtruncEcluster.size() > 0)
        {
            // For each stored dn, the wanted list is searched; a match goes to update and is
            // removed from bArraryList.
            boolean isExisted = false;
            for (String clusterdn : clusterDnListFromLocalBtruncEcluster)
            {
                // The removal inside this loop is followed at once by break, so the iteration
                // never continues over the changed list.
                for (String bcluster : bArraryList)
                {
                    if (clusterdn.equals(bcluster))
                    {
                        isExisted = true;//存在BtruncEcluster数据库
                        clusterUpdateList.add(bcluster);
                        // 已经更新的，从bArraryList中删除，bArraryList中剩下是新增项目
                        bArraryList.remove(bcluster);
                        // E.g. stored {0, 7, 9} with wanted {0, 7, 12}: 0 and 7 are updated, 9 is
                        // deleted, and bArraryList is left with {12} to insert.
                        break;
                    }
                }
                // isExisted is reset after every stored dn, so each dn is judged only by its own
                // search.
                if (!isExisted)
                {
                    //不存在于btruncEcluster中 删除
                    clusterDeleteList.add(clusterdn);
                }
                //每循环一次复位一次
                isExisted = false;
            }
        }
        ECLog.i(TAG, "saveBtruncEclusterListToDb,bArraryList size is "+bArraryList.size()+
                " clusterUpdateList size is "+clusterUpdateList.size()+
                " clusterDeleteList size is "+clusterDeleteList.size());

        //删除所有cluster_dn在clusterDeleteList中的
        for (String s : clusterDeleteList)
        {
            // Deletes are selected by dn, so every stored row with that dn is removed.
            operations.add(ContentProviderOperation.newDelete(EContactsContract.BtruncECluster.CONTENT_URI)
                    .withSelection("ecluster_dn = ?", new String[]{s}).build());
            ECLog.i(TAG, "saveBtruncEclusterListToDb: delete cluterDn: " + IoUtils.getConfusedText(s));
        }

        // 更新所有cluster_dn在clusterUpdateList中的
        for (String updateClusterDn : clusterUpdateList)
        {
            // Updates rewrite name, implicit flag, modify id and sort flag; current cluster and
            // current group are left as stored.
            elusterInfovalues.clear();
            elusterInfovalues.put("ecluster_dn", updateClusterDn);
            // Every dn here came from the member map, whose keys all have a ClusterInfo in
            // eclusterInfoHashmap.
            elusterInfovalues.put("ecluster_name", eclusterInfoHashmap.get(updateClusterDn).getClusterName());
            elusterInfovalues.put("dataset1", eclusterInfoHashmap.get(updateClusterDn).isImplicit());
            elusterInfovalues.put("ecluster_modify_id", eclusterInfoHashmap.get(updateClusterDn).getModfiyId());
            elusterInfovalues.put("ecluster_sort_flag", eclusterInfoHashmap.get(updateClusterDn).getSortFlag());
            operations.add(ContentProviderOperation.newUpdate(EContactsContract.BtruncECluster.CONTENT_URI).
                    withValues(elusterInfovalues).withSelection(
                            "ecluster_dn = ?", new String[]{updateClusterDn}).build());
            ECLog.i(TAG, "saveBtruncEclusterListToDb, update cluster: "+IoUtils.getConfusedText(updateClusterDn));
        }

        // 剔除clusterUpdateList后，bArraryList中剩下的数据（新增项目）
        for (String bEclusterDn : bArraryList)
        {
        	ECLog.i(TAG, "saveBtruncEclusterListToDb, insert,the bEclusterDn is " + IoUtils.getConfusedText(bEclusterDn));
            // Only the dns left in bArraryList reach here, so each is a cluster the btrunc table
            // does not yet hold.
            elusterInfovalues.clear();
            elusterInfovalues.put("ecluster_dn", bEclusterDn);
            elusterInfovalues.put("ecluster_name", eclusterInfoHashmap.get(bEclusterDn).getClusterName());
            elusterInfovalues.put("dataset1", eclusterInfoHashmap.get(bEclusterDn).isImplicit());
            elusterInfovalues.put("ecluster_modify_id", eclusterInfoHashmap.get(bEclusterDn).getModfiyId());
            elusterInfovalues.put("ecluster_sort_flag", eclusterInfoHashmap.get(bEclusterDn).getSortFlag());
            // New clusters take their current-group data from the backup row only when the move
            // flag is set.
            if(isNeedMvCurGrpToBtruncDb)
            {
                String currentGrp = eclusterInfoHashmap.get(bEclusterDn).getCurrentGroup();
                // The current group is stored only when it is still a btrunc group, compared in
                // the stripped form; the current-cluster value is stored either way.
                if(btruncGroupWhitoutCCArrayList.contains(currentGrp))
                {
                    ECLog.i(TAG, "saveBtruncEclusterListToDb,need insert current group.");
                    elusterInfovalues.put(CURRENTEGROUP, currentGrp);
                }
                // current_ecluster is what sendBroadcast later filters on with current_ecluster=1.
                elusterInfovalues.put(CURRENTECLUSTER, eclusterInfoHashmap.get(bEclusterDn).getCurrentEcluster());
            }
            operations.add(ContentProviderOperation.newInsert(EContactsContract.BtruncECluster.CONTENT_URI).
                    withValues(elusterInfovalues).build());
        }
        
        // Chunked in batches of 480; deletes come first, then updates, then inserts, and that
        // order carries over across batches.
        while (operations.size() > MAX_OPERATION_TIMES)
        {
            ECLog.i(TAG, "saveBtruncEclusterListToDb total operation size is larger than MAX_OPERATION_TIMES");
            maxOperations.clear();
            for (int i = 0; i < MAX_OPERATION_TIMES; i++)
            {
                maxOperations.add(operations.get(0));
                operations.remove(0);
            }
            try
            {
                ECLog.i(TAG, "saveBtruncEclusterListToDb maxOperations size is: " + maxOperations.size());
                getContentResolver().applyBatch("com.altania.ecluster",
                        maxOperations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        if (operations.size() <= MAX_OPERATION_TIMES)
        {
            try
            {
                ECLog.i(TAG, "saveBtruncEclusterListToDb remain operation size is: " + operations.size());
                getContentResolver().applyBatch("com.altania.ecluster", operations);
            }
            catch (RemoteException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
        }
        ECLog.i(TAG, "saveBtruncEclusterListToDb end ");
    }

    /**
     * <p>Description: 删除btrunc客户化信息.<p>
     */
    private void clearBtruncEclusterAndMemberDB()
    {
        //清空表btruncecluster表里的数据
        int eclusterdelete = getContentResolver().delete(EContactsContract.BtruncECluster.CONTENT_URI, null, null);
        // Both deletes run with no selection and no exception handling, so a failure reaches
        // doWakefulWork and the status reset after it is skipped.
        ECLog.i(TAG, "deleteBtruncEclusterAndMemberDB, eclusterdelete is " + eclusterdelete);
        
        // 清空btrunceclusterMember表里的数据
        int eclusterMembersdelete = getContentResolver().delete(EContactsContract.BtruncEClusterMembers.CONTENT_URI, null, null);
        ECLog.i(TAG, "deleteBtruncEclusterAndMemberDB, eclusterMembersdelete is " + eclusterMembersdelete);
    }

    /**
     * <p>Description: 设置btrunc组更新状态.<p>
     *
     * @param updatestatus 更新状态
     */
    private void setBtruncEclusterUpdateStatus(int updatestatus)
    {
        // Writes the given value into btrunc_cluster_update_status through the updatestatus path;
        // the returned count is only logged.
        ContentValues status_value = new ContentValues();
        status_value.put("btrunc_cluster_update_status", updatestatus);
        // The path is appended to the status authority URI; the provider decides which row the
        // update hits.
        Uri uri = Uri.withAppendedPath(EContactsContract.BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI,"updatestatus");
        int modified = getContentResolver().update(uri, status_value, null, null);
        ECLog.i(TAG,"setBtruncEclusterUpdateStatus,modified num is: " + modified);
    }

    /**
     * <p>Description: 获取组聚类更新状态.<p>
     *
     * @return 组聚类更新状态
     */
    private int getGroupClusterUpdateStatus()
    {
        // Returns update_status from the first row of the status URI, or -1 when there is no
        // cursor or no row.
        int updateStatus = -1;
        Cursor cursor = null;

        try
        {
            cursor = getContentResolver().query(EContactsContract.ECLUSTER_UPDATE_STATUS_URI, null, null, null, null);

            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    // Only the first row is read; any further rows are ignored.
                    updateStatus = cursor.getInt(cursor.getColumnIndex("update_status"));
                }
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        ECLog.i(TAG, "getGroupClusterUpdateStatus, updateStatus is " + updateStatus);

        return updateStatus;
    }

    /**
     * <p>Description: 获取btrunc组更新状态.<p>
     *
     * @return btrunc组更新状态
     */
    private int getBtruncGroupUpdateStatus()
    {
        // Returns btrunc_group_update_status from the first row, or -1 when there is no cursor or
        // no row; -1 never equals ECLUSTER_UPDATING, so callers go on.
        int updateStatus = -1;
        Cursor cursor = null;
        try
        {
            cursor = getContentResolver().
                    query(EContactsContract.BtruncEClusterUpdateStatus.CONTENT_URI, null, null,
                            null, null);

            if (null != cursor)
            {
                if (cursor.moveToFirst())
                {
                    updateStatus = cursor.getInt(cursor
                            .getColumnIndex("btrunc_group_update_status"));
                }
            }
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }

        ECLog.i(TAG, "getBtruncGroupUpdateStatus, updateStatus is " + updateStatus);
        return updateStatus;
    }
    /**
     * Reads the first btrunc cluster with current_ecluster=1 and broadcasts its dn and current
     * group; both extras are null when no cluster is marked current.
     */
    private void sendBroadcast()
    {
        String currentEclusterDn = null;
        String currentGroupDn = null;
        Cursor cursor = null;
        
        try
        {
            // Only ecluster_dn and the current group column are needed for the broadcast.
            cursor = getContentResolver().query(EContactsContract.BtruncECluster.CONTENT_URI, new String[] { "ecluster_dn",
                    CURRENTEGROUP }, "current_ecluster=1", null, null);

			// If several clusters are marked current, only the first row returned is used.
			if ((null != cursor) && cursor.moveToFirst())
			{
				currentEclusterDn = cursor.getString(cursor
						.getColumnIndex("ecluster_dn"));
				currentGroupDn = cursor.getString(cursor
						.getColumnIndex(CURRENTEGROUP));
			}
        }
        finally
        {
            if (null != cursor)
            {
                cursor.close();
            }
        }
        ECLog.i(TAG, "sendBroadcast,currentEclusterDn is " + 
        		IoUtils.getConfusedText(currentEclusterDn)+ " currentGroupDn is " + IoUtils.getConfusedText(currentGroupDn));
        
        //发送新的组聚类信息到tapp
        Intent statusIntent = new Intent("lte.trunk.terminal.contacts.action.BTRUNC_ECLUSTER_UPDATED");
        // The extra keys are the same strings as the column names, current_ecluster and
        // current_egroup.
        statusIntent.putExtra(CURRENTECLUSTER, currentEclusterDn);
        statusIntent.putExtra(CURRENTEGROUP, currentGroupDn);
        // This is the inherited Context.sendBroadcast with a receiver permission, so only
        // receivers holding that permission get the intent.
        sendBroadcast(statusIntent,"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        ECLog.i(TAG, "sendBroadcast success!");
    }
    
    /**
     * 判断当前btrunc组是否存在于backup表，不存在则加入到btruncGroupListNotInBackupTable列表，否则，加入到btruncGroupListInBackupTable列表
     * @param btruncGroupListWithoutCC
     * @param groupCursorInBackupTable
     * @param btruncGroupListNotInBackupTable
     * @param btruncGroupListInBackupTable
     */
    private void checkBtruncGroupListInBackupTable(ArrayList<String> btruncGroupListWithoutCC, 
            Cursor groupCursorInBackupTable, ArrayList<String> btruncGroupListNotInBackupTable,
            ArrayList<String> btruncGroupListInBackupTable)
    {
        // Collects the backup group numbers and splits the stripped btrunc numbers into found and
        // not found. Both output lists are appended to, not cleared.
        ArrayList<String> groupListInBackupTable = new ArrayList<String>(); 
        // An empty or null cursor leaves the backup list empty, so every btrunc group lands in the
        // not-found list.
        if ( null != groupCursorInBackupTable && groupCursorInBackupTable.getCount() > 0 )
        {
            // The cursor is rewound before reading and left after its last row, so later readers
            // must rewind it again.
            groupCursorInBackupTable.moveToFirst();
            groupCursorInBackupTable.moveToPrevious();
            while(groupCursorInBackupTable.moveToNext())
            {
                String groupInBackupTable = null;
                try
                {
                    groupInBackupTable = groupCursorInBackupTable.getString(groupCursorInBackupTable.getColumnIndex("group_number"));
                }
                catch (Exception e)
                {
                    ECLog.e("checkBtruncGroupListInBackupTable exception:" + Arrays.toString(e.getStackTrace()));
                }
                
                // A null number, or one that could not be read, is skipped instead of stopping the
                // loop.
                if ( null != groupInBackupTable )
                {
                    groupListInBackupTable.add(groupInBackupTable);
                }
            }
        }
        
        // A null or empty btrunc list leaves both output lists unchanged.
        if ( null != btruncGroupListWithoutCC && btruncGroupListWithoutCC.size() > 0)
        {
            for (String groupWithoutCC : btruncGroupListWithoutCC)
            {
                // Matching is on the exact stripped number as the backup table stores it; e.g.
                // "1234" matches a backup row "1234" but not "4601234".
                if (groupListInBackupTable.contains(groupWithoutCC))
                {
                    btruncGroupListInBackupTable.add(groupWithoutCC);
                }
                else
                {
                    btruncGroupListNotInBackupTable.add(groupWithoutCC);
                }
            }
        }
    }
}
