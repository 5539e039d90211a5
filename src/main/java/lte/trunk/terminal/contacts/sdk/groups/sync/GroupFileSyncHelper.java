/*
 * Imports a group-sync file named by a content URI into the contacts provider's group,
 * group-property, cluster and cluster-member tables. handleGroupFileFromUrl runs the whole path:
 * it opens the URI through the ContentResolver, buffers the bytes and decodes them as UTF-8,
 * parses the JSON with Gson into a GroupFileSyncInfo, writes it, then deletes the source file.
 * saveGroupSyncInfo brackets the four table writes with an eCluster update-status flag: it sets it
 * to updating first and back to done last. Each table is emptied and then bulk-inserted, and the
 * Btrunc mode chosen through TDUtils picks which set of table URIs is used.
 */
package lte.trunk.terminal.contacts.sdk.groups.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.ClusterInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.ClusterMembers;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupFileSyncInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupInfo;
import lte.trunk.terminal.contacts.sdk.groups.sync.bean.GroupPropertyInfo;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.ContentProviderBulkInsertUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Instances hold nothing but the Context, so the same helper can run repeated imports; nothing
 * here guards against two imports running at once on the same tables.
 */
public class GroupFileSyncHelper {

    /**
     * Prefix for every log line written by this helper.
     */
    private static final String TAG = "GroupSync.GroupFileSyncHelper";

    /**
     * Charset used by readFromStream to turn the fully buffered bytes into the JSON string.
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Passed as the last argument of ContentProviderBulkInsertUtils.bulkInsertBatch by each of the
     * four table writers, so one value governs every insert here.
     */
    private static final int MAX_OPERATION_TIMES = 480;

    // the status of update db. 0 : ecluster updating done; 1 : ecluster updating
    private static final int ECLUSTER_UPDATE_DONE = 0;
    /**
     * beginSaveToDb writes this value before any table is cleared, and endSaveToDb writes
     * ECLUSTER_UPDATE_DONE after the fourth table has been written.
     */
    private static final int ECLUSTER_UPDATING = 1;

    /**
     * Checked for null at the start of each public entry point and each table writer; a null
     * context turns every step into a logged no-op.
     */
    private Context mContext;

    /**
     * The context is stored as given; with a null context handleGroupFileFromUrl returns false
     * without opening, writing or deleting anything.
     */
    public GroupFileSyncHelper(Context context) {
        mContext = context;
    }

    /**
     * Returns true only when the file was read, parsed into a non-null object and passed through
     * all four table writes without an exception. Any exception from opening, reading, parsing or
     * inserting is caught here, logged by message, and yields false. The source file is deleted
     * only on the path where no exception was thrown, so a failed read leaves it in place for
     * another attempt.
     */
    public boolean handleGroupFileFromUrl(String url) {

        long startTime = System.currentTimeMillis();

        boolean successful = false;
        // A null or empty url skips all work and leaves successful at false.
        if (TextUtils.isEmpty(url)) {
            ECLog.i(TAG, "handleGroupFileFromUrl, url is null or empty.");
        } else {
            if (null == mContext) {
                ECLog.i(TAG, "handleGroupFileFromUrl, mContext is null.");
            } else {
                // get group file input stream from url
                InputStream inputStream = null;
                // The steps must run in this order: the stream has to be fully read before
                // parsing, and the file is removed only after the data is in the tables.
                try {
                    // get file input stream
                    inputStream = openFileInputStream(mContext, url);
                    // get json from input stream
                    String json = readFromStream(inputStream);

                    // Logs the whole JSON payload after passing it through
                    // IoUtils.getConfusedText.
                    ECLog.i(TAG, "handleGroupFileFromUrl, json : " + IoUtils.getConfusedText(json));

                    // get group sync info from json
                    GroupFileSyncInfo info = formatFromJSON(json);

                    // save group sync info to db
                    successful = saveGroupSyncInfo(info);

                    // delete group file
                    deleteFile(mContext, url);
                } catch (Exception e) {
                    // Only the exception message is logged here, not the stack trace, and the
                    // method falls through to return false.
                    ECLog.e(TAG, "handleGroupFileFromUrl, exception : " + e.getMessage());
                } finally {
                    // close input stream
                    IoUtils.closeStream(inputStream);
                }
            }
        }

        // Elapsed wall-clock time in milliseconds, logged together with the result; for example
        // start 1000 and end 1250 log a cost of 250.
        long endTime = System.currentTimeMillis();
        ECLog.i(TAG, "handleGroupFileFromUrl, successful : " + IoUtils.getConfusedText(String.valueOf(successful))
                        + " , coast time : " + (endTime - startTime));

        return successful;
    }

    /**
     * Writes the four lists in a fixed order: properties, groups, clusters, then cluster members.
     * Each writer clears its table before inserting, so this replaces the stored data rather than
     * merging with it. Returns false only for a null info; otherwise true once all four writers
     * return.
     */
    private boolean saveGroupSyncInfo(GroupFileSyncInfo info) {

        long startTime = System.currentTimeMillis();

        boolean successful = false;
        // A null info, which formatFromJSON returns on empty input, bad JSON or a missing Gson
        // class, leaves every table and the status flag untouched.
        if (null != info) {
            List<GroupInfo> groups = info.getGroups();
            List<GroupPropertyInfo> groupPropertys = info.getGroupPropertys();
            List<ClusterInfo> clusters = info.getClusters();
            List<ClusterMembers> clusterMembers = info.getClusterMembers();

            // Modify ecluster table: set flag for beginning sava ecluster to db
            beginSaveToDb();

            // save group property info to db
            saveGroupPropertysToDb(groupPropertys);
            // save group info to db
            saveGroupsToDb(groups);
            // save cluster info to db
            saveClustersToDb(clusters);
            // save cluster members info to db
            saveClusterMembersToDb(clusterMembers);

            // The writers report no result, so true here means only that none of them threw; a
            // writer that skipped its work because the resolver was null still counts.
            successful = true;

            // Modify ecluster table: set flag for ending sava ecluster to db
            endSaveToDb();
        }

        long endTime = System.currentTimeMillis();
        ECLog.e(TAG,
                "saveGroupSyncInfo, successful : " + IoUtils.getConfusedText(String.valueOf(successful))
                        + " , coast time : " + (endTime - startTime));

        return successful;
    }

    /**
     * Replaces every row of the group property table with one row per list element. The delete
     * runs before the empty-list check, so a null or empty list leaves the table empty rather than
     * unchanged. Rows are built as ContentValues keyed by literal column names and inserted in one
     * bulkInsertBatch call.
     */
    private void saveGroupPropertysToDb(List<GroupPropertyInfo> infoList) {

        if (null == mContext) {
            ECLog.e(TAG, "saveGroupPropertysToDb, mContext is null");
            return;
        }

        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "saveGroupPropertysToDb, mContext.getContentResolver() is null");
            return;
        }

        // delete all data in group property table
        Uri uri = EContactsContract.GroupsProperty.CONTENT_URI;

        // Passing null selection and args deletes all rows; a failure is caught and logged inside
        // deleteDataInDb and the insert still proceeds.
        deleteDataInDb(mContext.getContentResolver(), uri, null, null);

        // Empty input is a valid result: the file may carry no properties, and the table then
        // stays cleared.
        if ((null == infoList) || (0 >= infoList.size())) {
            ECLog.i(TAG, "saveGroupPropertysToDb, infoList is null or size is 0. ");
            return;
        }

        ECLog.i(TAG, "saveGroupPropertysToDb, infoList size : " + infoList.size());

        // save group property info to db
        GroupPropertyInfo info = null;
        // Declared outside the loop and reassigned for each element, so every field of a row comes
        // from the current element or is null.
        String gpropertyKey = null;
        String gpropertyValue = null;
        String gpropertyScanningSwitchCapability = null;
        String gpropertyDynamicgroupAuthCapability = null;
        String gpropertyPushopidCapability = null;
        String gpropertyGroupDeltaCapability = null;
        String gpropertyGroupMemberDeltaCapability = null;
        String gpropertyGetag = null;
        String gpropertyUisIp = null;
        String gpropertyCurrentGroupUploadCapability = null;

        String gpropertyKeyColumnName = null;
        String gpropertyValueColumnName = null;
        String gpropertyScanningSwitchCapabilityColumnName = null;
        String gpropertyDynamicgroupAuthCapabilityColumnName = null;
        String gpropertyPushopidCapabilityColumnName = null;
        String gpropertyGroupDeltaCapabilityColumnName = null;
        String gpropertyGroupMemberDeltaCapabilityColumnName = null;
        String gpropertyGetagColumnName = null;
        String gpropertyUisIpColumnName = null;
        String gpropertyCurrentGroupUploadCapabilityColumnName = null;

        // Literal column names, used both as ContentValues keys and as labels in the log line
        // below.
        gpropertyKeyColumnName = "gproperty_key";
        gpropertyValueColumnName = "gproperty_value";
        gpropertyScanningSwitchCapabilityColumnName = "gproperty_scanning_switch_capability";
        gpropertyDynamicgroupAuthCapabilityColumnName = "gproperty_dynamicgroup_auth_capability";
        gpropertyPushopidCapabilityColumnName = "gproperty_pushopid_capability";
        gpropertyGroupDeltaCapabilityColumnName = "gproperty_group_delta_capability";
        gpropertyGroupMemberDeltaCapabilityColumnName = "gproperty_group_member_delta_capability";
        gpropertyGetagColumnName = "gproperty_getag";
        gpropertyUisIpColumnName = "gproperty_uis_ip";
        gpropertyCurrentGroupUploadCapabilityColumnName = "gproperty_current_group_upload_capability";

        ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
        ContentValues contentValues = null;

        // A null element is not skipped: every column is set to null and a row of nulls is still
        // queued for insertion.
        for (GroupPropertyInfo infoIterator : infoList) {
            // get group property info
            info = infoIterator;

            // get content values
            gpropertyKey = (null != info) ? info.getGpropertyKey() : null;
            gpropertyValue = (null != info) ? info.getGpropertyValue() : null;
            gpropertyScanningSwitchCapability = (null != info) ? info.getGpropertyScanningSwitchCapability() : null;
            gpropertyDynamicgroupAuthCapability = (null != info) ? info.getGpropertyDynamicgroupAuthCapability() : null;
            gpropertyPushopidCapability = (null != info) ? info.getGpropertyPushopidCapability() : null;
            gpropertyGroupDeltaCapability = (null != info) ? info.getGpropertyGroupDeltaCapability() : null;
            gpropertyGroupMemberDeltaCapability =
                    (null != info) ? info.getGpropertyGroupMemberDeltaCapability() : null;
            gpropertyGetag = (null != info) ? info.getGpropertyGetag() : null;
            gpropertyUisIp = (null != info) ? info.getGpropertyUisIp() : null;
            gpropertyCurrentGroupUploadCapability =
                    (null != info) ? info.getGpropertyCurrentGroupUploadCapability() : null;

            ECLog.i(TAG, "saveGroupPropertysToDb, group property info, " + gpropertyKeyColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyKey) + " , "
                        + gpropertyValueColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyValue) + " , "
                        + gpropertyScanningSwitchCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyScanningSwitchCapability) + " , "
                        + gpropertyDynamicgroupAuthCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyDynamicgroupAuthCapability) + " , "
                        + gpropertyPushopidCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyPushopidCapability) + " , "
                        + gpropertyGroupDeltaCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyGroupDeltaCapability) + " , "
                        + gpropertyGroupMemberDeltaCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyGroupMemberDeltaCapability) + " , "
                        + gpropertyGetagColumnName + " : " + IoUtils.getConfusedText(gpropertyGetag) + " , "
                        + gpropertyUisIpColumnName + " : " + IoUtils.getConfusedText(gpropertyUisIp) + " , "
                        + gpropertyCurrentGroupUploadCapabilityColumnName + " : "
                        + IoUtils.getConfusedText(gpropertyCurrentGroupUploadCapability));

            // A new ContentValues per row is needed because the list keeps references; reusing one
            // object would make every queued row match the last element.
            contentValues = new ContentValues();
            contentValues.put(gpropertyKeyColumnName, gpropertyKey);
            contentValues.put(gpropertyValueColumnName, gpropertyValue);
            contentValues.put(gpropertyScanningSwitchCapabilityColumnName, gpropertyScanningSwitchCapability);
            contentValues.put(gpropertyDynamicgroupAuthCapabilityColumnName, gpropertyDynamicgroupAuthCapability);
            contentValues.put(gpropertyPushopidCapabilityColumnName, gpropertyPushopidCapability);
            contentValues.put(gpropertyGroupDeltaCapabilityColumnName, gpropertyGroupDeltaCapability);
            contentValues.put(gpropertyGroupMemberDeltaCapabilityColumnName, gpropertyGroupMemberDeltaCapability);
            contentValues.put(gpropertyGetagColumnName, gpropertyGetag);
            contentValues.put(gpropertyUisIpColumnName, gpropertyUisIp);
            contentValues.put(gpropertyCurrentGroupUploadCapabilityColumnName, gpropertyCurrentGroupUploadCapability);

            contentValueList.add(contentValues);
        }

        // The row count always equals the input list size, since null elements also produce rows.
        ECLog.i(TAG, "saveGroupPropertysToDb, contentValueList size : " + contentValueList.size());

        // batch insert
        ContentProviderBulkInsertUtils.bulkInsertBatch(uri, mContext.getContentResolver(), contentValueList,
                MAX_OPERATION_TIMES);
    }

    /**
     * Replaces the groups table, picked by Btrunc mode, with one row per GroupInfo. As with
     * properties, the table is cleared before the empty check, so an empty list wipes it. The _id
     * comes from the file, so stored ids match the file's ids instead of being assigned by the
     * database.
     */
    private void saveGroupsToDb(List<GroupInfo> infoList) {

        if (null == mContext) {
            ECLog.e(TAG, "saveGroupsToDb, mContext is null");
            return;
        }

        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "saveGroupsToDb, mContext.getContentResolver() is null");
            return;
        }

        // delete all data in groups table
        Uri uri;
        // TDUtils.isBtruncMode is queried again here and in each later writer, so all four writers
        // and the status flag follow the mode current at the time of each call.
        if (TDUtils.isBtruncMode()) {
            uri = EContactsContract.BtruncGroups.CONTENT_URI;
        } else {
            uri = EContactsContract.Groups.CONTENT_URI;
        }

        deleteDataInDb(mContext.getContentResolver(), uri, null, null);

        if ((null == infoList) || (0 >= infoList.size())) {
            ECLog.i(TAG, "saveGroupsToDb, infoList is null or size is 0. ");
            return;
        }

        ECLog.i(TAG, "saveGroupsToDb, infoList size : " + infoList.size());

        // save group info to db
        GroupInfo info = null;
        Integer id = null;
        String groupNumber = null;
        String groupName = null;
        Integer groupType = null;
        Boolean scannable = null;
        Boolean currentGroup = null;
        Integer dataset1 = null;
        String groupOwner = null;
        String banScanEdit = null;

        String idColumnName = null;
        String groupNumberColumnName = null;
        String groupNameColumnName = null;
        String groupTypeColumnName = null;
        String scannableColumnName = null;
        String currentGroupColumnName = null;
        String dataset1ColumnName = null;
        String groupOwnerColumnName = null;
        String banScanEditColumnName = null;

        // Both branches assign the same column names, so in this writer only the table URI differs
        // between modes.
        if (TDUtils.isBtruncMode()) {
            idColumnName = "_id";
            groupNumberColumnName = "group_number";
            groupNameColumnName = "group_name";
            groupTypeColumnName = "group_type";
            scannableColumnName = "scannable";
            currentGroupColumnName = "current_group";
            dataset1ColumnName = "dataset1";
            groupOwnerColumnName = "group_owner";
            banScanEditColumnName = "ban_scan_edit";
        } else {
            idColumnName = "_id";
            groupNumberColumnName = "group_number";
            groupNameColumnName = "group_name";
            groupTypeColumnName = "group_type";
            scannableColumnName = "scannable";
            currentGroupColumnName = "current_group";
            dataset1ColumnName = "dataset1";
            groupOwnerColumnName = "group_owner";
            banScanEditColumnName = "ban_scan_edit";
        }

        ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
        ContentValues contentValues = null;

        // Null elements produce a row whose columns are all null, the same as in the property
        // writer.
        for (GroupInfo infoIterator : infoList) {
            // get group info
            info = infoIterator;

            // get content values
            id = (null != info) ? info.getId() : null;
            groupNumber = (null != info) ? info.getGroupNumber() : null;
            groupName = (null != info) ? info.getGroupName() : null;
            groupType = (null != info) ? info.getGroupType() : null;
            scannable = (null != info) ? info.getScannable() : null;
            currentGroup = (null != info) ? info.getCurrentGroup() : null;
            dataset1 = (null != info) ? info.getDataset1() : null;
            groupOwner = (null != info) ? info.getGroupOwner() : null;
            banScanEdit = (null != info) ? info.getBanScanEdit() : null;

            ECLog.i(TAG, "saveGroupsToDb, group info, " + idColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(id)) + " , "
                        + groupNumberColumnName + " : "
                        + IoUtils.getConfusedText(groupNumber) + " , "
                        + groupNameColumnName + " : "
                        + IoUtils.getConfusedText(groupName) + " , "
                        + groupTypeColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(groupType)) + " , "
                        + scannableColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(scannable)) + " , "
                        + currentGroupColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(currentGroup)) + " , "
                        + dataset1ColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(dataset1)) + " , "
                        + groupOwnerColumnName + " : "
                        + IoUtils.getConfusedText(groupOwner) + " , "
                        + banScanEditColumnName + " : "
                        + IoUtils.getConfusedText(banScanEdit));

            contentValues = new ContentValues();
            // A null id is stored as an explicit null under _id instead of being left out of the
            // row.
            contentValues.put(idColumnName, id);
            contentValues.put(groupNumberColumnName, groupNumber);
            contentValues.put(groupNameColumnName, groupName);
            contentValues.put(groupTypeColumnName, groupType);
            // Booleans from the file are put as Boolean values; a missing value stays null rather
            // than defaulting to false.
            contentValues.put(scannableColumnName, scannable);
            contentValues.put(currentGroupColumnName, currentGroup);
            contentValues.put(dataset1ColumnName, dataset1);
            contentValues.put(groupOwnerColumnName, groupOwner);
            contentValues.put(banScanEditColumnName, banScanEdit);

            contentValueList.add(contentValues);
        }

        ECLog.i(TAG, "saveGroupsToDb, contentValueList size : " + contentValueList.size());

        // batch insert
        ContentProviderBulkInsertUtils.bulkInsertBatch(uri, mContext.getContentResolver(), contentValueList,
                MAX_OPERATION_TIMES);
    }

    /**
     * Replaces the eCluster table, picked by Btrunc mode, with one row per ClusterInfo. Clearing
     * happens first, so an empty or null list leaves the table empty. This table is the one whose
     * update status beginSaveToDb and endSaveToDb toggle around the whole import.
     */
    private void saveClustersToDb(List<ClusterInfo> infoList) {

        if (null == mContext) {
            ECLog.e(TAG, "saveClustersToDb, mContext is null");
            return;
        }

        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "saveClustersToDb, mContext.getContentResolver() is null");
            return;
        }

        // delete all data in ecluster table
        Uri uri;
        // The Btrunc and normal eCluster tables are separate URIs; only the one for the current
        // mode is cleared and refilled.
        if (TDUtils.isBtruncMode()) {
            uri = EContactsContract.BtruncECluster.CONTENT_URI;
        } else {
            uri = EContactsContract.ECluster.CONTENT_URI;
        }
        deleteDataInDb(mContext.getContentResolver(), uri, null, null);

        if ((null == infoList) || (0 >= infoList.size())) {
            ECLog.i(TAG, "saveClustersToDb, infoList is null or size is 0. ");
            return;
        }

        ECLog.i(TAG, "saveClustersToDb, infoList size : " + infoList.size());

        // save cluster info to db
        ClusterInfo info = null;

        Integer id = null;
        String eclusterDn = null;
        String eclusterName = null;
        String eclusterModifyId = null;
        String currentEgroup = null;
        Boolean currentEcluster = null;
        String eclusterSortFlag = null;
        String dataset1 = null;

        String idColumnName = null;
        String eclusterDnColumnName = null;
        String eclusterNameColumnName = null;
        String eclusterModifyIdColumnName = null;
        String currentEgroupColumnName = null;
        String currentEclusterColumnName = null;
        String eclusterSortFlagColumnName = null;
        String dataset1ColumnName = null;

        // Identical column names in both branches; only the URI chosen above depends on the mode.
        if (TDUtils.isBtruncMode()) {
            idColumnName = "_id";
            eclusterDnColumnName = "ecluster_dn";
            eclusterNameColumnName = "ecluster_name";
            eclusterModifyIdColumnName = "ecluster_modify_id";
            currentEgroupColumnName = "current_egroup";
            currentEclusterColumnName = "current_ecluster";
            eclusterSortFlagColumnName = "ecluster_sort_flag";
            dataset1ColumnName = "dataset1";
        } else {
            idColumnName = "_id";
            eclusterDnColumnName = "ecluster_dn";
            eclusterNameColumnName = "ecluster_name";
            eclusterModifyIdColumnName = "ecluster_modify_id";
            currentEgroupColumnName = "current_egroup";
            currentEclusterColumnName = "current_ecluster";
            eclusterSortFlagColumnName = "ecluster_sort_flag";
            dataset1ColumnName = "dataset1";
        }
        ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
        ContentValues contentValues = null;

        // Each element maps to exactly one row; for example a list of three clusters with one null
        // entry queues three rows, one of them all nulls.
        for (ClusterInfo infoIterator : infoList) {
            // get cluster info
            info = infoIterator;

            // get content values
            id = (null != info) ? info.getId() : null;
            eclusterDn = (null != info) ? info.getEclusterDn() : null;
            eclusterName = (null != info) ? info.getEclusterName() : null;
            eclusterModifyId = (null != info) ? info.getEclusterModifyId() : null;
            currentEgroup = (null != info) ? info.getCurrentEgroup() : null;
            currentEcluster = (null != info) ? info.getCurrentEcluster() : null;
            eclusterSortFlag = (null != info) ? info.getEclusterSortFlag() : null;
            dataset1 = (null != info) ? info.getDataset1() : null;

            ECLog.i(TAG, "saveClustersToDb, cluster info, " + idColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(id)) + " , "
                        + eclusterDnColumnName + " : "
                        + IoUtils.getConfusedText(eclusterDn) + " , "
                        + eclusterNameColumnName + " : "
                        + IoUtils.getConfusedText(eclusterName) + " , "
                        + eclusterModifyIdColumnName + " : "
                        + IoUtils.getConfusedText(eclusterModifyId) + " , "
                        + currentEgroupColumnName + " : "
                        + IoUtils.getConfusedText(currentEgroup) + " , "
                        + currentEclusterColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(currentEcluster)) + " , "
                        + eclusterSortFlagColumnName + " : "
                        + IoUtils.getConfusedText(eclusterSortFlag) + " , "
                        + dataset1ColumnName + " : "
                        + IoUtils.getConfusedText(dataset1));

            contentValues = new ContentValues();
            contentValues.put(idColumnName, id);
            contentValues.put(eclusterDnColumnName, eclusterDn);
            contentValues.put(eclusterNameColumnName, eclusterName);
            contentValues.put(eclusterModifyIdColumnName, eclusterModifyId);
            contentValues.put(currentEgroupColumnName, currentEgroup);
            // currentEcluster is a Boolean while the other columns here are Strings or an Integer,
            // so ContentValues keeps its type for the provider.
            contentValues.put(currentEclusterColumnName, currentEcluster);
            contentValues.put(eclusterSortFlagColumnName, eclusterSortFlag);
            contentValues.put(dataset1ColumnName, dataset1);

            contentValueList.add(contentValues);
        }

        ECLog.i(TAG, "saveClustersToDb, contentValueList size : " + contentValueList.size());

        // batch insert
        ContentProviderBulkInsertUtils.bulkInsertBatch(uri, mContext.getContentResolver(), contentValueList,
                MAX_OPERATION_TIMES);
    }

    /**
     * Replaces the eCluster member table, picked by Btrunc mode, with one row per ClusterMembers
     * entry. It runs last, after the eCluster table has been refilled, and like the others it
     * clears the table before checking for an empty list.
     */
    private void saveClusterMembersToDb(List<ClusterMembers> infoList) {

        if (null == mContext) {
            ECLog.e(TAG, "saveClusterMembersToDb, mContext is null");
            return;
        }

        if (null == mContext.getContentResolver()) {
            ECLog.e(TAG, "saveClusterMembersToDb, mContext.getContentResolver() is null");
            return;
        }

        // delete all data in ecluster members table
        Uri uri;
        if (TDUtils.isBtruncMode()) {
            uri = EContactsContract.BtruncEClusterMembers.CONTENT_URI;
        } else {
            uri = EContactsContract.EClusterMembers.CONTENT_URI;
        }
        deleteDataInDb(mContext.getContentResolver(), uri, null, null);

        if ((null == infoList) || (0 >= infoList.size())) {
            ECLog.i(TAG, "saveClusterMembersToDb, infoList is null or size is 0. ");
            return;
        }

        ECLog.i(TAG, "saveClusterMembersToDb, infoList size : " + infoList.size());

        // save cluster members info to db
        ClusterMembers info = null;

        Integer id = null;
        Integer eclusterId = null;
        String groupDn = null;
        String clusterDn = null;
        String eclusterMemberSortFlag = null;

        String idColumnName = null;
        String eclusterIdColumnName = null;
        String groupDnColumnName = null;
        String clusterDnColumnName = null;
        String eclusterMemberSortFlagColumnName = null;

        // Both branches set the same five column names; only the URI chosen above follows the
        // mode.
        if (TDUtils.isBtruncMode()) {
            idColumnName = "_id";
            eclusterIdColumnName = "ecluster_id";
            groupDnColumnName = "group_dn";
            clusterDnColumnName = "cluster_dn";
            eclusterMemberSortFlagColumnName = "ecluster_member_sort_flag";
        } else {
            idColumnName = "_id";
            eclusterIdColumnName = "ecluster_id";
            groupDnColumnName = "group_dn";
            clusterDnColumnName = "cluster_dn";
            eclusterMemberSortFlagColumnName = "ecluster_member_sort_flag";
        }

        ArrayList<ContentValues> contentValueList = new ArrayList<ContentValues>();
        ContentValues contentValues = null;

        // Null entries still produce a row of nulls, keeping the row count equal to the list size.
        for (ClusterMembers infoIterator : infoList) {
            // get cluster members info
            info = infoIterator;

            // get content values
            id = (null != info) ? info.getId() : null;
            eclusterId = (null != info) ? info.getEclusterId() : null;
            groupDn = (null != info) ? info.getGroupDn() : null;
            clusterDn = (null != info) ? info.getClusterDn() : null;
            eclusterMemberSortFlag = (null != info) ? info.getEclusterMemberSortFlag() : null;

            ECLog.i(TAG, "saveClusterMembersToDb, cluster member info, " + idColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(id)) + " , "
                        + eclusterIdColumnName + " : "
                        + IoUtils.getConfusedText(String.valueOf(eclusterId)) + " , "
                        + groupDnColumnName + " : "
                        + IoUtils.getConfusedText(groupDn) + " , "
                        + clusterDnColumnName + " : "
                        + IoUtils.getConfusedText(clusterDn) + " , "
                        + eclusterMemberSortFlagColumnName + " : "
                        + IoUtils.getConfusedText(eclusterMemberSortFlag));

            contentValues = new ContentValues();
            contentValues.put(idColumnName, id);
            // eclusterId is kept as an Integer, separate from the String clusterDn column.
            contentValues.put(eclusterIdColumnName, eclusterId);
            contentValues.put(groupDnColumnName, groupDn);
            contentValues.put(clusterDnColumnName, clusterDn);
            contentValues.put(eclusterMemberSortFlagColumnName, eclusterMemberSortFlag);

            contentValueList.add(contentValues);
        }

        ECLog.i(TAG, "saveClusterMembersToDb, contentValueList size : " + contentValueList.size());

        // batch insert
        ContentProviderBulkInsertUtils.bulkInsertBatch(uri, mContext.getContentResolver(), contentValueList,
                MAX_OPERATION_TIMES);
    }

    /**
     * Wraps ContentResolver.delete so that any failure is logged with its stack trace and
     * swallowed; callers get no signal and continue with their inserts. Every caller here passes
     * null where and args, which removes all rows of the given URI.
     */
    private void deleteDataInDb(ContentResolver contentResolver, Uri uri, String where, String[] args) {

        try {

            // The URI, selection and args are each passed through IoUtils.getConfusedText before
            // being logged.
            ECLog.i(TAG, "deleteDataInDb, uri : " + IoUtils.getConfusedText(uri.toString()) + " , where : "
                        + IoUtils.getConfusedText(where) + " , args : " + IoUtils.getConfusedText(args));

            // delete
            contentResolver.delete(uri, where, args);
        } catch (Exception e) {
            ECLog.e(TAG, "deleteDataInDb, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Same pattern as deleteDataInDb: calls ContentResolver.update, logs the stack trace of any
     * exception and discards both the exception and the updated-row count.
     */
    @SuppressWarnings("unused")
    private void updateDataInDb(ContentResolver contentResolver, Uri uri, ContentValues values, String where,
            String[] args) {

        try {
            // update
            contentResolver.update(uri, values, where, args);
        } catch (Exception e) {
            ECLog.e(TAG, "updateDataInDb, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    // get group sync info from json
    public GroupFileSyncInfo formatFromJSON(String json) {

        // Parses the JSON only when it is non-empty and the Gson class can be loaded; otherwise,
        // or when Gson throws on malformed input, the result is null. Lists absent from the JSON
        // stay null in the returned object, and the table writers treat null lists as empty.
        long startTime = System.currentTimeMillis();

        GroupFileSyncInfo info = null;

        // format json to object
        if ((!TextUtils.isEmpty(json)) && hasGsonClass()) {

            try {
                Gson gson = new Gson();
                // Gson fills fields by reflection from the JSON keys, so a key missing from the
                // payload leaves the matching list at its field default.
                info = gson.fromJson(json, GroupFileSyncInfo.class);
            } catch (Exception e) {
                ECLog.e(TAG, "formatFromJSON, exception : " + e.getMessage());
            }
        }

        long endTime = System.currentTimeMillis();
        String logCoastTime = "coast time : " + (endTime - startTime);

        // The counts are logged only; the method returns the object as parsed.
        if (null != info) {
            // for check
            int groupsCount = 0;
            int groupPropertysCount = 0;
            int clustersCount = 0;
            int clusterMembersCount = 0;

            // A null list counts as 0; for example a payload with three groups and no clusters key
            // logs groupsCount 3 and clustersCount 0.
            groupsCount = (null != info.getGroups()) ? info.getGroups().size() : groupsCount;
            groupPropertysCount =
                    (null != info.getGroupPropertys()) ? info.getGroupPropertys().size() : groupPropertysCount;
            clustersCount = (null != info.getClusters()) ? info.getClusters().size() : clustersCount;
            clusterMembersCount =
                    (null != info.getClusterMembers()) ? info.getClusterMembers().size() : clusterMembersCount;

            ECLog.i(TAG, "formatFromJSON, groupsCount : " + groupsCount + " , groupPropertysCount : "
                        + groupPropertysCount + " , clustersCount : " + clustersCount + " , clusterMembersCount : "
                        + clusterMembersCount + " , " + logCoastTime);
        } else {
            ECLog.e(TAG, "formatFromJSON, info is null , " + logCoastTime);
        }

        return info;
    }

    /**
     * Reads the whole stream into memory and decodes it as UTF-8. A null stream, which
     * openFileInputStream returns when it cannot open the URI, throws at once. The input stream is
     * closed here in all cases, and any read or decode error is rethrown as a new Exception
     * carrying only a fixed message, not the original cause.
     */
    public String readFromStream(InputStream inputStream) throws Exception {
        if (null == inputStream) {
            throw new Exception("inputStream is null.");
        }

        String ret = null;

        // Reads in 1024-byte chunks; for example a 2500-byte file arrives as 1024, 1024 and 452
        // bytes, then read returns -1 and totalSize is 2500.
        byte[] bcache = new byte[1024];
        int readSize = 0;
        int totalSize = 0;
        ByteArrayOutputStream infoStream = new ByteArrayOutputStream();

        try {
            // The loop stops on any return of 0 or less, so it ends at end of stream or on a read
            // that delivers no bytes.
            while ((readSize = inputStream.read(bcache)) > 0) {
                totalSize += readSize;
                infoStream.write(bcache, 0, readSize);
            }
        } catch (Exception e) {
            throw new Exception("read stream exception");
        } finally {
            // Runs on success and on failure, so the stream is always closed and the byte count
            // read so far is logged.
            IoUtils.closeStream(inputStream);
            ECLog.i(TAG, "readFromStream, totalSize : " + totalSize);
        }

        try {
            // Decoding happens once on the full buffer, so a multi-byte UTF-8 character split
            // across two 1024-byte chunks still decodes correctly.
            ret = infoStream.toString(ENCODING);
        } catch (Exception e) {
            throw new Exception("ByteArrayOutputStream toString exception.");
        } finally {
            // Closing a ByteArrayOutputStream has no effect on data already copied into the
            // returned string.
            infoStream.close();
        }

        return ret;
    }

    /**
     * Returns null rather than throwing when the context is null, the url is empty, or the
     * resolver cannot open the parsed URI. The caller relies on readFromStream to turn that null
     * into an exception.
     */
    private InputStream openFileInputStream(Context context, String url) {

        InputStream inputStream = null;

        if (null == context) {
            ECLog.i(TAG, "openFileInputStream, context is null.");
        } else if (TextUtils.isEmpty(url)) {
            ECLog.i(TAG, "openFileInputStream, url is null or empty.");
        } else {
            try {
                // The url string is parsed as a content URI, so any scheme the ContentResolver can
                // open is accepted.
                inputStream = context.getContentResolver().openInputStream(Uri.parse(url));

            } catch (Exception e) {
                // The exception is swallowed without its message or stack trace; only the null
                // return reaches the caller.
                ECLog.i(TAG, "openFileInputStream, exception.");
            }
        }
        return inputStream;
    }

    /**
     * Asks the ContentResolver to delete the source URI and returns whether the call returned a
     * value other than -1. Returns false without deleting for a null context or an empty url, and
     * false when the delete throws. handleGroupFileFromUrl ignores the returned value.
     */
    private boolean deleteFile(Context context, String url) {

        boolean result = false;
        if (null == context) {
            ECLog.i(TAG, "deleteFile, context is null.");
        } else if (TextUtils.isEmpty(url)) {
            ECLog.i(TAG, "deleteFile, url is null or empty.");
        } else {
            try {
                Uri uri = Uri.parse(url);
                ECLog.i(TAG, "deleteFile, uri : " + IoUtils.getConfusedText(uri.toString()));

                // Any return other than -1, including 0 rows deleted, is treated as success.
                result = (-1 == context.getContentResolver().delete(uri, null, null)) ? false : true;
            } catch (Exception e) {
                ECLog.i(TAG, "deleteFile, exception." + Arrays.toString(e.getStackTrace()));
            }
        }

        ECLog.i(TAG, "deleteFile, result : " + IoUtils.getConfusedText(String.valueOf(result)));

        return result;
    }

    /**
     * Checks at run time whether the Gson class can be loaded, so formatFromJSON can return null
     * instead of failing when it is missing.
     */
    private boolean hasGsonClass() {

        boolean hasCls = true;
        try {
            // Only ClassNotFoundException is caught; any other error from loading the class
            // propagates to the caller.
            Class.forName("com.google.gson.Gson");
        } catch (ClassNotFoundException cnfe) {
            hasCls = false;
        }

        ECLog.i(TAG, "hasGsonClass, hasCls : " + IoUtils.getConfusedText(String.valueOf(hasCls)));

        return hasCls;
    }

    // set flag for beginning sava ecluster to db
    private void beginSaveToDb() {
        // Must run before the first table is cleared so the flag reads updating for the whole time
        // the tables are being rewritten.
        ECLog.i(TAG, "beginSaveToDb");

        // The flag for the mode's own eCluster table is set; the other mode's flag is left
        // untouched.
        if (TDUtils.isBtruncMode()) {
            setBtruncDbUpdateStatus(ECLUSTER_UPDATING);
        } else {
            setDbUpdateStatus(ECLUSTER_UPDATING);
        }
    }

    // set flag for ending sava ecluster to db
    private void endSaveToDb() {
        // Runs only after all four writers have returned, and writes the done value into the same
        // mode's flag that beginSaveToDb set.
        ECLog.i(TAG, "endSaveToDb");

        if (TDUtils.isBtruncMode()) {
            setBtruncDbUpdateStatus(ECLUSTER_UPDATE_DONE);
        } else {
            setDbUpdateStatus(ECLUSTER_UPDATE_DONE);
        }

    }

    /**
     * Stores the status for the normal-mode eCluster table through the group-info database helper
     * from EcontactFactory. Any exception is logged with its stack trace and swallowed, so a
     * failed flag write does not stop the import.
     */
    private void setDbUpdateStatus(int status) {
        ECLog.i(TAG, "setDbUpdateStatus, status : " + status);

        try {
            // Uses mContext directly without a null check; with a null context the resulting
            // exception is caught below.
            EcontactFactory.getInstance().getGroupInfoDb()
                    .setEclusterUpdateStatus(mContext.getContentResolver(), status);
        } catch (Exception e) {
            ECLog.e(TAG, "setDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Btrunc counterpart of setDbUpdateStatus: same error handling, but it writes the Btrunc
     * eCluster update status.
     */
    private void setBtruncDbUpdateStatus(int status) {
        ECLog.i(TAG, "setBtruncDbUpdateStatus, status : " + status);

        try {
            // As in setDbUpdateStatus, a null mContext ends up in the catch block rather than
            // escaping.
            EcontactFactory.getInstance().getGroupInfoDb()
                    .setBtruncEclusterUpdateStatus(mContext.getContentResolver(), status);
        } catch (Exception e) {
            ECLog.e(TAG, "setBtruncDbUpdateStatus, exception : " + Arrays.toString(e.getStackTrace()));
        }
    }
}
