/*
 * Reads and writes group, cluster, update-status and sync-status records through content
 * providers. At construction it picks one of two families of operators: the Btrunc family in
 * Btrunc or channel mode, and the plain family otherwise. The chosen operators are stored in
 * static fields, so the four getters and the inner operators' calls through mStatusOperator and
 * mGroupOperator reach the set installed by the most recent construction. Write paths build
 * ContentProviderOperation lists, usually led by a delete that clears the target table, and flush
 * them in batches of up to 500; the Btrunc writers wrap their work in update-status flags that
 * isDBUpdateEnd polls. Read paths map cursor rows onto Group and Cluster beans, log provider
 * exceptions and return empty or default results instead.
 */
package lte.trunk.ecomm.common.groupcall;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lte.trunk.ecomm.common.groupcall.api.ClusterOperatorInterface;
import lte.trunk.ecomm.common.groupcall.api.GroupOperatorInterface;
import lte.trunk.ecomm.common.groupcall.api.StatusOperatorInterface;
import lte.trunk.ecomm.common.groupcall.api.SyncOperatorInterface;
import lte.trunk.ecomm.common.groupcall.bean.Cluster;
import lte.trunk.ecomm.common.groupcall.bean.Group;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 群组数据库操作类<br>
 * 功能简述：<br>
 * 包含功能：<br>
 * 1.提供群组和集群数据增删改查的接口方法<br>
 * 2.提供查询群组状态和集群状态的接口<br>
 * 3.提供查询同步状态的接口<br>
 */
public class GroupDatabaseOperator {
    private static final String TAG = "GroupDatabaseOperator";

    /**
     * DEBUG is a compile-time true constant, so every log guarded by it is emitted; setting it to
     * false drops only those guarded logs and leaves the unguarded MyLog calls in place.
     */
    private static final boolean DEBUG = true;

    /*
     * Database info
     */
    public static final String CLUSTER = "ecluster";

    /**
     * Table path appended to the group authority by GroupOperator; the Btrunc group operator reads
     * BTRUNC_GROUPS and writes BTRUNC_NAS_GRUPS instead.
     */
    public static final String GROUPS = "egroups";

    /**
     * Member table of the plain ClusterOperator; the Btrunc cluster operator reads
     * BTRUNC_CLUSTERMEMEBRS, which it queries by view column names such as implicit_egroup.
     */
    public static final String CLUSTERMEMEBRS = "eclustermembers";

    /**
     * Key/value property table under the group authority; both group operators and
     * BtruncClusterOperator look up the row whose key is scanswitch in it.
     */
    public static final String PROPERTY_TABLE = "groupsproperty";

    /*
     * provider authority
     */
    public final static String AUTHORITY_ECONTACTS = "com.altania.econtacts";

    /**
     * Base URI of the contacts provider; only BtruncStatusOperator uses it, to read the
     * provider-ready status table.
     */
    public final static Uri AUTHORITY_ECONTACTS_URI = Uri
            .parse("content://" + AUTHORITY_ECONTACTS);

    /**
     * Authority passed to applyBatch for every group table write; the URIs of the batched
     * operations must belong to this same authority.
     */
    public final static String AUTHORITY_GROUP = "com.altania.egroups";

    public final static Uri AUTHORITY_GROUP_URI = Uri
            .parse("content://" + AUTHORITY_GROUP);

    // 集群
    public final static String AUTHORITY_CLUSTER = "com.altania.ecluster";

    /**
     * The status, Btrunc status and sync URIs below append a suffix to this authority string, so
     * they address separate authorities rather than paths under this one.
     */
    public final static Uri AUTHORITY_CLUSTER_URI = Uri
            .parse("content://" + AUTHORITY_CLUSTER);

    // 状态
    public final static Uri AUTHORITY_STATUS_URI = Uri
            .parse("content://" + AUTHORITY_CLUSTER + ".status");

    // BTRUNC 状态
    public final static Uri BTRUNC_AUTHORITY_STATUS_URI = Uri
            .parse("content://" + AUTHORITY_CLUSTER + ".btrunc.status");

    // 同步信息
    public final static Uri AUTHORITY_SYNC_URI = Uri
            .parse("content://" + AUTHORITY_CLUSTER + ".syncstatus");

    /**
     * _ID and CLUSTER_ID name the same column.
     */
    public static final String _ID = "_id";

    /**
     * Status table path appended to both status authorities; UPDATE_STATUS is the column the plain
     * StatusOperator reads from it.
     */
    public static final String UPDATESTATUS = "updatestatus";

    public static final String UPDATE_STATUS = "update_status";

    /**
     * Sync table path for SyncOperator; BtruncSyncOperator uses BTRUNC_SYNC_STATUS under the same
     * sync authority.
     */
    public static final String SYNC_STATUS = "syncstatus";

    /**
     * Cluster number column; ClusterOperator.queryMembersForCluster also filters the member table
     * by it, and VIEW_CLUSTER_DN and VIEW_CLUSTER_MEMBER_NUMBER carry the same name.
     */
    public static final String CLUSTER_NUMBER = "ecluster_dn";

    public static final String CLUSTER_NAME = "ecluster_name";

    /**
     * Both rebuildClusterMemberForPrev methods write the value 0 into this column for every member
     * row.
     */
    public static final String CLUSTER_MEMBER_NUMBER = "cluster_dn";

    /**
     * Group number column of the member tables and views, read back as the member's group number.
     */
    public static final String CLUSTER_GROUP_NUMBER = "group_dn";

    /**
     * Flag column where 1 marks the current cluster; readers treat every other value as not
     * current.
     */
    public static final String CURRENT_CLUSTER = "current_ecluster";

    /**
     * Holds a cluster's default group number; CURRENT_GROUP_FOR_SYNC has the same name, which is
     * why the Btrunc view readers compare this column with each row's group number to find the
     * current group.
     */
    public static final String CLUSTER_GROUP = "current_egroup";

    public static final String GROUP_NUMBER = "group_number";

    public static final String GROUP_NAME = "group_name";

    public static final String GROUP_TYPE = "group_type";

    public static final String GROUP_CORNET_NUMBER = "group_cornet_number";

    /**
     * Current group flag; setCurGroup writes it as the strings 0 and 1, and query reads it as an
     * int compared with 1.
     */
    public static final String GROUP_CURRENT = "current_group";

    /**
     * CLUSTER_ALL_INVISIABLE and INVISIABLE_GROUP name the same dataset1 column; a value of 1
     * makes the readers report the group as not visible, and updateGroupsIntoDB writes 0.
     */
    public static final String CLUSTER_ALL_INVISIABLE = "dataset1";

    /**
     * Short number of a group in the plain groups table; the Btrunc tables hold it in
     * GROUP_CORNET_NUMBER instead.
     */
    public static final String GROUP_SHORT_NUMBER = "dataset2";

    /**
     * Same column as CLUSTER_ALL_INVISIABLE; the plain write path uses this name, the read paths
     * the other.
     */
    public static final String INVISIABLE_GROUP = "dataset1";

    /**
     * Scan flag column; readers compare it with 1, while updateToScanGroup writes boolean values
     * into it.
     */
    public static final String SCANNABLE = "scannable";

    // id对应为表的id字段
    public static final String CLUSTER_ID = "_id";

    public static final String GROUP_ID = "group_id";

    // ecluster members table
    public static final String MEMBER_CLUSTER_ID = "ecluster_id";

    /**
     * Written as 0 only by ClusterOperator.rebuildClusterDataForPrev; the Btrunc rebuild leaves it
     * out.
     */
    public static final String CLUSTER_MODIFY_ID = "ecluster_modify_id";

    /**
     * Sort key of the Btrunc member view: queryGroupsWithClusterNum and queryAllGroupInView order
     * ascending by it, and queryAllCluster orders by it with the provider's default direction.
     */
    public static final String CLUSTER_MEMBER_SORT_FLAG = "ecluster_member_sort_flag";

    /**
     * Context of this instance; each inner operator object uses the mContext of the outer instance
     * that created it.
     */
    private Context mContext = null;

    /**
     * Column holding 1 when a group's scan setting may not be edited; the readers treat null and
     * any other value as editable.
     */
    public static final String BAN_SCAN_EDIT = "ban_scan_edit";

    public static final String GROUP_PROPERTY_KEY = "gproperty_key";

    public static final String GROUP_PROPERTY_VALUE = "gproperty_value";

    /**
     * The four operator fields are static and overwritten by every constructor call, so operators
     * fetched through any instance, and the inner calls through mStatusOperator and
     * mGroupOperator, belong to the latest construction.
     */
    private static ClusterOperatorInterface mClusterOperator = null;

    private static GroupOperatorInterface mGroupOperator = null;

    private static StatusOperatorInterface mStatusOperator = null;

    private static SyncOperatorInterface mSyncOperator = null;

    // broad cluster table
    public static final String BTRUNC_GROUPS = "btruncgroups";

    /**
     * Btrunc cluster table, the target of the Btrunc rebuild, current-flag and id lookup methods.
     */
    public static final String BTRUNC_CLUSTER = "btruncecluster";

    /**
     * Btrunc member table, also queried by view column names such as implicit_egroup,
     * current_egroup and group_name.
     */
    public static final String BTRUNC_CLUSTERMEMEBRS = "btrunceclustermembers";

    /**
     * Cluster id column of the Btrunc member table, filled from the _id argument of
     * BtruncClusterOperator.rebuildClusterMemberForPrev.
     */
    public static final String BTRUNC_CLUSTER_ID = "cluster_id";

    /**
     * Target table of BtruncGroupOperator.updateGroupsIntoDB; that operator's readers query
     * BTRUNC_GROUPS instead.
     */
    public static final String BTRUNC_NAS_GRUPS = "btrunc_nas_groups";

    /**
     * These two names equal CURRENT_CLUSTER and CLUSTER_GROUP; they are the columns of the sync
     * tables and the current-group column of the Btrunc views.
     */
    public static final String CURRENT_CLUSTER_FOR_SYNC = "current_ecluster";

    public static final String CURRENT_GROUP_FOR_SYNC = "current_egroup";

    /*
     * btrunc table name
     */
    public static final String BTRUNC_CONTACTS_PROVIDER_STATUS = "providerstatus";

    /**
     * Sync table for BtruncSyncOperator, under the same sync authority as SyncOperator's table.
     */
    public static final String BTRUNC_SYNC_STATUS = "btruncsyncstatus";

    /**
     * Flag columns of the Btrunc status table that are set while an update runs; isDBUpdateEnd
     * reads only the cluster one.
     */
    public static final String BTRUNC_UPDATE_STATUS_CLUSTER = "btrunc_cluster_update_status";

    public static final String BTRUNC_UPDATE_STATUS_GROUP = "btrunc_group_update_status";

    /*
     * btrunc cluster member view columns
     */
    public static final String VIEW_BAN_SCAN_EDIT = "ban_scan_edit";

    /**
     * VIEW_ constants name columns of the Btrunc cluster member view; several share a name with
     * table constants, so either constant selects the same column.
     */
    public static final String VIEW_CLUSTER_DN = "ecluster_dn";

    public static final String VIEW_CLUSTER_ID = "cluster_id";

    /**
     * Same column name as VIEW_CLUSTER_DN.
     */
    public static final String VIEW_CLUSTER_MEMBER_NUMBER = "ecluster_dn";

    public static final String VIEW_CLUSTER_NAME = "ecluster_name";

    public static final String VIEW_CURRENT_ECLUSTER = "current_ecluster";

    public static final String VIEW_CURRENT_GROUP = "current_egroup";

    public static final String VIEW_GROUP_CORNET_NUMBER = "group_cornet_number";

    public static final String VIEW_GROUP_DN = "group_dn";

    public static final String VIEW_GROUP_NAME = "group_name";

    public static final String VIEW_GROUP_TYPE = "group_type";

    /**
     * Implicit group flag of the Btrunc view: 1 marks an implicit group, which readers report as
     * not visible, and queryGroupsWithClusterNum keeps only rows where it is 0.
     */
    public static final String VIEW_IMPLICIT_EGROUP = "implicit_egroup";

    public static final String VIEW_SCANNABLE = "scannable";

    /**
     * Static cache of the current visible group last found by getCurGroupInAllGroups, shared by
     * every instance.
     */
    private static Group mCurGroup;

    /**
     * Static current cluster, read and written only under the class lock by getCurCluster and
     * setCurCluster.
     */
    private static Cluster mCurCluster;

    /**
     * Each call checks the mode and builds a new operator set that replaces the static fields for
     * every instance. Operators fetched earlier keep their own outer instance's Context, but their
     * calls through mStatusOperator and mGroupOperator then reach the new set.
     */
    public GroupDatabaseOperator(Context context) {
        mContext = context;
        // The Btrunc family is chosen when PlatformOperator.isBtruncModeInTdDevice or
        // isChannelMode returns true; every other case gets the plain family.
        if (PlatformOperator.isBtruncModeInTdDevice()
                || PlatformOperator.isChannelMode()) {
            MyLog.i(TAG, "GroupDatabaseOperator is Btrunc Mode");
            mClusterOperator = new BtruncClusterOperator();
            mGroupOperator = new BtruncGroupOperator();
            mStatusOperator = new BtruncStatusOperator();
            mSyncOperator = new BtruncSyncOperator();
        } else {
            MyLog.i(TAG, "GroupDatabaseOperator is witen Mode");
            mClusterOperator = new ClusterOperator();
            mGroupOperator = new GroupOperator();
            mStatusOperator = new StatusOperator();
            mSyncOperator = new SyncOperator();
        }
    }

    /**
     * 获取群组操作器通用接口
     */
    public GroupOperatorInterface getGroupOperator() {
        // Returns the static field, so the operator may have been created by a later
        // GroupDatabaseOperator than this one.
        return mGroupOperator;
    }

    /**
     * 获取集群操作器通用接口
     */
    public ClusterOperatorInterface getClusterOperator() {
        return mClusterOperator;
    }

    /**
     * 获取状态查询操作器通用接口
     */
    public StatusOperatorInterface getStatusOperator() {
        return mStatusOperator;
    }

    /**
     * 获取同步查询操作器通用接口
     */
    public SyncOperatorInterface getSyncOperator() {
        return mSyncOperator;
    }

    /**
     * Scans in list order and stops at the first group that is both current and visible, caching
     * it in mCurGroup. If none qualifies the cache is left unchanged, so the result is the group
     * cached by an earlier call, or null if there was none. A null list returns null without
     * touching the cache. Example: [A current but hidden, B current and visible, C current and
     * visible] returns B.
     */
    public Group getCurGroupInAllGroups(List<Group> mGroupList) {

        if (mGroupList == null) {
            return null;
        }
        Iterator<Group> groupsIterator = mGroupList.iterator();
        while (groupsIterator.hasNext()) {
            Group g = groupsIterator.next();
            if (g.isCurrentGroup() && g.isVisiable()) {
                mCurGroup = g;
                break;
            }
        }
        return mCurGroup;
    }

    public Cluster getCurCluster() {
        // Locks the class object, the same monitor setCurCluster uses, so readers and writers of
        // mCurCluster do not interleave.
        synchronized (GroupDatabaseOperator.class) {
            return mCurCluster;
        }
    }

    public void setCurCluster(Cluster refCluster) {
        // Stores the reference under the class lock; the Cluster itself is shared, not copied, so
        // later changes to that object are seen by every reader.
        synchronized (GroupDatabaseOperator.class) {
            mCurCluster = refCluster;
        }
    }

    /**
     * Group table operator
     */
    public class GroupOperator implements GroupOperatorInterface {
        /**
         * Plain groups table; every row read and write of this operator goes here, while the scan
         * switch lookup uses propertyUri.
         */
        private Uri uri = Uri.withAppendedPath(AUTHORITY_GROUP_URI, GROUPS);

        private Uri propertyUri = Uri.withAppendedPath(AUTHORITY_GROUP_URI,
                PROPERTY_TABLE);

        /**
         * Replaces the whole plain groups table with the given list. The batch starts with a
         * delete of all rows followed by one insert per group, flushed every 500 operations.
         * Returns -1 only when the last applyBatch throws, otherwise 0.
         */
        public int updateGroupsIntoDB(List<Group> groups) {
            if (DEBUG)
                MyLog.i(TAG, "updateGroupsIntoDB");
            // A null list is treated as empty, so the batch holds only the delete and the table
            // ends up cleared.
            if (null == groups) {
                groups = new ArrayList<Group>();
            }
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(uri).build());
            ContentValues cv = null;
            for (Group group : groups) {
                cv = new ContentValues();
                // Group numbers are not checked for duplicates; two equal numbers become two rows.
                cv.put(GROUP_NUMBER, group.getGroupNumber());
                cv.put(GROUP_NAME, group.getGroupName());
                cv.put(GROUP_TYPE, group.getGroupType());
                cv.put(GROUP_SHORT_NUMBER, group.getGroupShortNumber());
                // New rows start visible and not scannable, so scan flags must be set again
                // afterwards through updateToScanGroup.
                cv.put(INVISIABLE_GROUP, 0);
                cv.put(SCANNABLE, 0);
                cpos.add(ContentProviderOperation.newInsert(uri).withValues(cv)
                        .build());
                // Flushes at 500 operations; the first flush also carries the leading delete.
                // Example with 1200 groups: the delete plus 499 inserts flush at 500, the next 500
                // inserts flush, and the remaining 201 go in the final batch. A failure in an
                // intermediate flush is only logged and the loop continues with the next groups.
                if (cpos.size() >= 500) {
                    try {
                        mContext.getContentResolver().applyBatch(AUTHORITY_GROUP,
                                cpos);
                    } catch (Exception e) {
                        MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                    // Cleared whether or not the flush succeeded, so operations of a failed flush
                    // are not retried.
                    cpos.clear();
                }
            }
            try {
                // Only this final batch decides the result: -1 when it throws, 0 otherwise, even
                // if an earlier flush failed.
                mContext.getContentResolver().applyBatch(AUTHORITY_GROUP, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return -1;
            }
            return 0;
        }

        /**
         * Makes groupId the only current group in the plain table, wrapped in the group update
         * flag of the static status operator.
         */
        public void setCurGroup(String groupId) {
            if (DEBUG)
                MyLog.i(TAG,
                        "GroupOperator setCurGroup groupId="
                                + SecurityUtils.toSafeText(groupId));
            ContentValues cv = new ContentValues();
            // Goes through the static mStatusOperator; in the plain family that is StatusOperator,
            // whose setters return without doing anything.
            mStatusOperator.setUpdateGroupStatus(true);
            try {
                // The flag is first cleared on every row by the null selection, then set on the
                // rows matching groupId, so only matching rows remain current; an empty or null
                // groupId leaves no current group at all.
                cv.put(GROUP_CURRENT, "0");
                mContext.getContentResolver().update(uri, cv, null, null);
                if (!TextUtils.isEmpty(groupId)) {
                    cv.put(GROUP_CURRENT, "1");
                    mContext.getContentResolver().update(uri, cv,
                            GROUP_NUMBER + "=?", new String[] {groupId});
                }
            } catch (Exception e) {
                MyLog.e(TAG, "GroupOperator setCurGroup Exception :", e);
            }
            // Reached after an exception too, because the catch above does not return.
            mStatusOperator.setUpdateGroupStatus(false);
        }

        /**
         * Maps every plain group row onto a Group, in provider order, with scan and current flags
         * true only for the value 1.
         */
        public List<Group> query() {
            ArrayList<Group> groups = new ArrayList<Group>();
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Group group = new Group();
                        group.setGroupNumber(cursor.getString(cursor
                                .getColumnIndex(GROUP_NUMBER)));
                        group.setGroupName(cursor.getString(cursor
                                .getColumnIndex(GROUP_NAME)));
                        group.setIsGroupScan(cursor.getInt(cursor
                                .getColumnIndex(SCANNABLE)) == 1);
                        group.setGroupType(cursor.getInt(cursor
                                .getColumnIndex(GROUP_TYPE)));
                        group.setIsCurrentGroup(cursor.getInt(cursor
                                .getColumnIndex(GROUP_CURRENT)) == 1);
                        // The invisible column is inverted: 1 gives isVisiable false, any other
                        // value true.
                        group.setIsVisiable(!(cursor.getInt(cursor
                                .getColumnIndex(CLUSTER_ALL_INVISIABLE)) == 1));
                        group.setGroupShortNumber(cursor.getString(cursor
                                .getColumnIndex(GROUP_SHORT_NUMBER)));
                        if (DEBUG)
                            MyLog.i(TAG,
                                    "GroupOperator groupId:"
                                            + SecurityUtils.toSafeText(cursor
                                                    .getString(cursor
                                                            .getColumnIndex(GROUP_NUMBER)))
                                            + ", name: "
                                            + SecurityUtils.toSafeText(cursor
                                                    .getString(cursor
                                                            .getColumnIndex(GROUP_NAME)))
                                            + ", scannable: "
                                            + group.isGroupScan()
                                            + ", isInvisiable: "
                                            + group.isVisiable()
                                            + ", isCurrent: "
                                            + group.isCurrentGroup());
                        groups.add(group);
                    }
                } else {
                    MyLog.e(TAG, "GroupOperator query cursor is null !!!!!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return groups;
        }

        /**
         * Builds on the static mGroupOperator's query rather than this object's and casts the
         * result to ArrayList, which both query methods in this class return. Returns the numbers
         * of scannable groups in query order, or an empty list.
         */
        public List<String> queryScanGroups() {
            ArrayList<Group> groups = (ArrayList<Group>) mGroupOperator.query();
            List<String> scanLists = new ArrayList<String>();
            for (Group item : groups) {
                if (item.isGroupScan()) {
                    scanLists.add(item.getGroupNumber());
                }
            }
            if (DEBUG)
                MyLog.i(TAG,
                        "ScanOperator queryScanGroups,length "
                                + scanLists.size());
            return scanLists;
        }

        /**
         * Resets the scan flag on every row, then sets it on each listed number that exists in the
         * current group list; numbers not present are skipped without an update. Each listed
         * number is updated once per occurrence in the list, because the inner loop stops at its
         * first match. The list is iterated without a null check, so callers pass an empty list to
         * clear all flags.
         */
        public void updateToScanGroup(List<String> scanGroupDnList) {
            ArrayList<Group> groups = null;
            try {
                groups = (ArrayList<Group>) mGroupOperator.query();
            } catch (Exception e) {
                MyLog.e(TAG, "ScanOperator updateToScanGroup Exception :", e);
            }
            if (null != groups) {
                ContentValues cv = new ContentValues();
                cv.put(SCANNABLE, false);
                // Clearing every row first means groups left out of scanGroupDnList end up
                // unscannable.
                mContext.getContentResolver().update(uri, cv, null, null);
                cv.put(SCANNABLE, true);
                for (String gdn : scanGroupDnList) {
                    for (Group g : groups) {
                        // Matching is by exact string equality of the group number.
                        if (g.getGroupNumber().equals(gdn)) {
                            String[] mSelectionArgs = { String
                                    .valueOf(gdn) };
                            int mRowsUpdated = mContext.getContentResolver()
                                    .update(uri, cv, GROUP_NUMBER + "=?",
                                            mSelectionArgs);
                            if (mRowsUpdated == 0) {
                                MyLog.e(TAG, "ScanOperator update null");
                            }
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Returns true for every group number in the plain family.
         */
        public boolean isVisiableGroup(String groupDn) {
            return true;
        }

        /**
         * Reads the scanswitch row of the property table and reports true when its value is
         * exactly ON. When several rows match, the last one decides; no row, a null cursor or an
         * exception gives false.
         */
        public boolean isAllScanGroups() {
            boolean scanState = false;
            final String KEY = GROUP_PROPERTY_KEY;
            final String VALUE = GROUP_PROPERTY_VALUE;
            String[] s = new String[] {"scanswitch"};
            final String SCANSWITCH_VALUE_ON = "ON";
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(propertyUri,
                        null, KEY + "=?", s, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String isScan = cursor.getString(cursor
                                .getColumnIndex(VALUE));
                        scanState = SCANSWITCH_VALUE_ON.equals(isScan);
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return scanState;
        }

        /**
         * In the plain family this and isScanEditable always return false; only the Btrunc
         * operator reads per-group scan state.
         */
        public boolean isScanGroup(String groupDn) {
            MyLog.i(TAG, "ScanOperator isScanGroup with groupDn,do nothing");
            return false;
        }

        public boolean isScanEditable(String groupDn) {
            return false;
        }
    }

    /**
     * Cluster operator
     */
    public class ClusterOperator implements ClusterOperatorInterface {
        /**
         * Cluster and member tables of the plain family; both URIs are public fields.
         */
        public Uri clusterUri = Uri.withAppendedPath(AUTHORITY_CLUSTER_URI,
                CLUSTER);

        public Uri clusterMemberUri = Uri.withAppendedPath(AUTHORITY_CLUSTER_URI,
                CLUSTERMEMEBRS);

        /**
         * Reads every plain cluster row and, for each one, runs a separate member query through
         * queryMembersForCluster, so N clusters cost N+1 provider queries. A null default group
         * column leaves the Cluster's current group at whatever the bean starts with. Failures are
         * logged and the clusters built so far are returned.
         */
        @Override
        public List<Cluster> query() {
            ArrayList<Cluster> clusters = new ArrayList<Cluster>();
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(clusterUri, null,
                        null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Cluster cluster = new Cluster();
                        String clusterNumber = cursor.getString(cursor
                                .getColumnIndex(CLUSTER_NUMBER));
                        String defaultGroupString = cursor.getString(cursor
                                .getColumnIndex(CLUSTER_GROUP));
                        cluster.setClusterNum(clusterNumber);
                        cluster.setClusterName(cursor.getString(cursor
                                .getColumnIndex(CLUSTER_NAME)));
                        int flag = cursor.getInt(cursor
                                .getColumnIndex(CURRENT_CLUSTER));
                        boolean isCurrent = (flag == 1) ? true : false;
                        cluster.setIsCurrentCluster(isCurrent);
                        if (defaultGroupString != null) {
                            cluster.setCurrentGroup(defaultGroupString);
                        }
                        cluster.setClusterGroups(queryMembersForCluster(cluster
                                .getClusterNum()));
                        clusters.add(cluster);
                    }
                } else {
                    MyLog.e(TAG, "ClusterOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return clusters;
        }

        /**
         * Returns null for every input in the plain family, while the Btrunc version returns a
         * list.
         */
        @Override
        public List<Cluster> getClusterByGroupNum(String group_number,
                boolean iscontainimplicit) {
            return null;
        }

        /**
         * Always a new empty list in the plain family.
         */
        @Override
        public ArrayList<Group> queryGroupsWithClusterNum(String clusterNumber) {
            ArrayList<Group> groups = new ArrayList<Group>();
            return groups;
        }

        /**
         * True only for a list of exactly one cluster whose number is "0", the number
         * rebuildClusterDataForPrev gives the default cluster. Example: [0] gives true, while [0,
         * 5] or [5] gives false. The list is read without a null check.
         */
        @Override
        public boolean isOnlyDefaultCluster(List<Cluster> mClusterList) {
            if (mClusterList.size() == 1) {
                String clusterId = mClusterList.get(0).getClusterNum();
                if ("0".equals(clusterId)) {
                    return true;
                } else
                    return false;
            } else
                return false;
        }

        /**
         * Projects only the group number column, which is why index 0 is read below. A null cursor
         * or an exception yields the groups collected so far, possibly none.
         */
        @Override
        public ArrayList<String> queryMembersForCluster(String clusterNumber) {
            Cursor memberCursor = null;
            ArrayList<String> groups = new ArrayList<String>();
            String[] projection = new String[] {CLUSTER_GROUP_NUMBER};
            try {
                memberCursor = mContext.getContentResolver().query(clusterMemberUri,
                        projection, CLUSTER_NUMBER + " = ?",
                        new String[] {clusterNumber}, null);
                if (memberCursor != null) {
                    while (memberCursor.moveToNext()) {
                        String groupIdString = memberCursor.getString(0);
                        if (DEBUG)
                            MyLog.i(TAG, "ClusterOperator query group: ");
                        groups.add(groupIdString);
                    }
                } else {
                    MyLog.e(TAG, "ClusterOperator query memberCursor null, clusterId: "
                            + "");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (memberCursor != null) {
                    memberCursor.close();
                }
            }
            return groups;
        }

        /**
         * Replaces the whole cluster table with one default cluster numbered 0, named default
         * ecluster, marked current and visible. The delete and the insert travel in a single
         * applyBatch call, and false is returned only when that call throws. An empty
         * currentGroupString leaves the default group column unset; a null one is not equal to the
         * empty string and is put as null.
         */
        @Override
        public boolean rebuildClusterDataForPrev(String currentGroupString) {
            if (DEBUG)
                MyLog.i(TAG, "rebuildClusterDataForPrev");
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(clusterUri).build());
            // insert default cluster
            ContentValues cv = new ContentValues();
            cv.put(CLUSTER_NUMBER, "0");
            cv.put(CLUSTER_NAME, "default ecluster");
            cv.put(CLUSTER_MODIFY_ID, "0");
            cv.put(CURRENT_CLUSTER, 1);
            cv.put(CLUSTER_ALL_INVISIABLE, 0);
            if (!"".equals(currentGroupString)) {
                cv.put(CLUSTER_GROUP, currentGroupString);
            }
            cpos.add(ContentProviderOperation.newInsert(clusterUri).withValues(cv)
                    .build());
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_CLUSTER, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }

        /**
         * Clears the member table and inserts one row per group id, each tied to cluster row _id
         * with member number 0. The delete travels in the first flush and the same 500-operation
         * flushing as updateGroupsIntoDB applies; only a failing final batch returns false.
         */
        @Override
        public boolean rebuildClusterMemberForPrev(int _id, List<String> groupIds) {
            if (DEBUG)
                MyLog.i(TAG, "rebuildClusterMemberForPrev");
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            ContentValues cv_member;
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(clusterMemberUri).build());
            for (String id : groupIds) {
                cv_member = new ContentValues();
                cv_member.put(MEMBER_CLUSTER_ID, _id);
                cv_member.put(CLUSTER_MEMBER_NUMBER, "0");
                // String concatenation turns a null id into the text null rather than a SQL null.
                cv_member.put(CLUSTER_GROUP_NUMBER, "" + id);
                cpos.add(ContentProviderOperation.newInsert(clusterMemberUri)
                        .withValues(cv_member).build());
                if (cpos.size() >= 500) {
                    try {
                        mContext.getContentResolver().applyBatch(
                                AUTHORITY_CLUSTER, cpos);
                    } catch (Exception e) {
                        MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                    cpos.clear();
                }
            }
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_CLUSTER, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }

        /**
         * Sets the default group and the current flag on the rows with this cluster number. It
         * returns true whenever the update does not throw, even when no row matched. Together with
         * clearCurrentCluster(clusterId), which clears the flag on every other cluster, only this
         * cluster is left current.
         */
        @Override
        public boolean updateCurrentClusterAndDefaultGroup(String clusterId,
                String groupId) {
            ContentValues cv = new ContentValues();
            // A null groupId is stored as the text null because of the concatenation.
            cv.put(CLUSTER_GROUP, "" + groupId);
            cv.put(CURRENT_CLUSTER, 1);
            mContext.getContentResolver().update(clusterUri, cv,
                    CLUSTER_NUMBER + "=?", new String[] {clusterId});
            return true;
        }

        /**
         * Clears the current flag on every cluster whose number differs from clusterId, leaving
         * that cluster's own flag untouched; returns true whenever the update does not throw.
         */
        @Override
        public boolean clearCurrentCluster(String clusterId) {
            ContentValues cv = new ContentValues();
            cv.put(CURRENT_CLUSTER, 0);
            mContext.getContentResolver().update(clusterUri, cv,
                    CLUSTER_NUMBER + "!=?", new String[] {clusterId});
            return true;
        }

        /**
         * Returns the _id of the last row with this cluster number, or -1 when none matches, the
         * cursor is null or the query throws.
         */
        @Override
        public int getClusterId(String clusterDN) {
            Cursor cursor = null;
            int _id = -1;
            String[] projection = new String[] {CLUSTER_ID};
            try {
                cursor = mContext.getContentResolver().query(clusterUri,
                        projection, CLUSTER_NUMBER + "=?",
                        new String[] {clusterDN}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        _id = cursor.getInt(cursor
                                .getColumnIndex(CLUSTER_ID));
                    }
                } else {
                    MyLog.e(TAG, "ClusterOperator query_id cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return _id;
        }

        /**
         * Only logs in the plain family; the passed cluster and group keep their values.
         */
        @Override
        public void queryClusterView(final String clusterDn,
                final String groupDn, Cluster cluster, Group group) {
            MyLog.i("DC", "queryClusterView do nothing");
        }

        /**
         * The remaining plain cluster methods return fixed results: false for the scan switch and
         * the implicit check, and new empty collections for the view queries.
         */
        @Override
        public boolean queryScanSwitchisOn() {
            return false;
        }

        @Override
        public boolean queryGroupIsImplictByNum(String groupNumber) {
            return false;
        }

        @Override
        public List<Group> queryAllGroupInView() {
            return new ArrayList<Group>();
        }

        @Override
        public HashMap<String, Cluster> queryAllCluster() {
            return new HashMap<String, Cluster>();
        }
    }

    /**
     * 数据库数据更新状态类
     */
    public class StatusOperator implements StatusOperatorInterface {
        /**
         * Status row under the plain status authority; only isDBUpdateEnd reads it.
         */
        private Uri uri = Uri.withAppendedPath(AUTHORITY_STATUS_URI,
                UPDATESTATUS);

        /**
         * Readiness is always reported here, and the two update-status setters below do nothing,
         * so plain-family writers that call them leave no record.
         */
        public boolean isContactsProviderReady(String UserDn) {
            return true;
        }

        public void setUpdateClusterStatus(boolean isClusterInUpdating) {
            return;
        }

        public void setUpdateGroupStatus(boolean isGroupInUpdating) {
            return;
        }

        /**
         * Reads UPDATE_STATUS from the first status row and reports the update as finished when it
         * is 0. A missing row, a null cursor or an exception leaves the default 0, so those cases
         * report true as well.
         */
        @Override
        public boolean isDBUpdateEnd() {
            int updateStatus = 0;
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                // moveToFirst also fails on an empty cursor, so only a real first row changes
                // updateStatus.
                if (cursor != null && cursor.moveToFirst()) {
                    updateStatus = cursor.getInt(cursor
                            .getColumnIndex(UPDATE_STATUS));
                    if (DEBUG)
                        MyLog.i(TAG, "StatusOperator isDBUpdateEnd updateStatus: "
                                + updateStatus);
                } else {
                    MyLog.e(TAG, "StatusOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return (updateStatus == 0);
        }
    }

    /**
     * 广播同步数据状态类
     */
    public class SyncOperator implements SyncOperatorInterface {
        /**
         * Sync table under the sync authority, expected to hold a single record.
         */
        private Uri uri = Uri.withAppendedPath(AUTHORITY_SYNC_URI, SYNC_STATUS);

        /**
         * Upserts the sync record: when checkSyncRecordExist finds any row, every row is updated
         * with the given cluster and group, otherwise one row is inserted. The check and the write
         * are separate provider calls. Exceptions are logged only.
         */
        @Override
        public void updateSyncStatus(String currentCluster, String currentGroup) {
            ContentValues cv = new ContentValues();
            cv.put(CURRENT_CLUSTER_FOR_SYNC, currentCluster);
            cv.put(CURRENT_GROUP_FOR_SYNC, currentGroup);
            try {
                if (checkSyncRecordExist()) {
                    mContext.getContentResolver().update(uri, cv, null, null);
                } else {
                    mContext.getContentResolver().insert(uri, cv);
                }
            } catch (Exception e) {
                MyLog.e(TAG, "SyncOperator updateSyncStatus Exception :", e);
            }
        }

        /**
         * Returns a two-element array with the cluster number at index 0 and the group number at
         * index 1, read from the first sync row; both stay null when there is no row or the query
         * fails.
         */
        @Override
        public String[] queryCurrentClusterAndGroup() {
            String[] currentClusterAndGroup = new String[2];
            Cursor cursor = null;
            String currentCluster;
            String currentGroup;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    currentCluster = cursor.getString(cursor
                            .getColumnIndex(CURRENT_CLUSTER_FOR_SYNC));
                    currentGroup = cursor.getString(cursor
                            .getColumnIndex(CURRENT_GROUP_FOR_SYNC));
                    currentClusterAndGroup[0] = currentCluster;
                    currentClusterAndGroup[1] = currentGroup;
                } else {
                    MyLog.e(TAG, "SyncOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return currentClusterAndGroup;
        }

        /**
         * True when the sync query returns at least one row; a null cursor or an exception gives
         * false, which makes updateSyncStatus insert.
         */
        private boolean checkSyncRecordExist() {
            boolean result = false;
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (DEBUG)
                        MyLog.i(TAG,
                                "SyncOperator checkSyncRecordExist cursor count: "
                                        + count);
                    if (count > 0) {
                        result = true;
                    }
                } else {
                    MyLog.e(TAG,
                            "SyncOperator checkSyncRecordExist cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Group operator for Btrunc and channel mode. Its bulk write goes to the NAS groups table
     * while its readers query BTRUNC_GROUPS, and it records progress through the static status
     * operator, which in this mode is BtruncStatusOperator and writes real flags.
     */
    public class BtruncGroupOperator implements GroupOperatorInterface {
        private Uri uri = Uri.withAppendedPath(AUTHORITY_GROUP_URI, BTRUNC_GROUPS);

        private Uri nasGroupUri = Uri.withAppendedPath(AUTHORITY_GROUP_URI, BTRUNC_NAS_GRUPS);

        private Uri propertyUri = Uri.withAppendedPath(AUTHORITY_GROUP_URI, PROPERTY_TABLE);

        /**
         * Unlike the plain version, a null list returns -1 without touching any table. The update
         * flags are raised before the work and lowered on both exits of the final batch, and only
         * a successful final batch sends the update-done broadcast.
         */
        @Override
        public int updateGroupsIntoDB(List<Group> groups) {
            if (null == groups) {
                return -1;
            }
            MyLog.i(TAG, "updateGroupsIntoDB to nas table,groups.size=" + groups.size());
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            // Raising both flags marks the data as being updated;
            // BtruncStatusOperator.isDBUpdateEnd reports false while the cluster flag stays set.
            mStatusOperator.setUpdateGroupStatus(true);
            mStatusOperator.setUpdateClusterStatus(true);
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(nasGroupUri).build());
            try {
                // The delete is applied on its own before any insert; if it throws, the inserts
                // still run on top of the old rows.
                mContext.getContentResolver().applyBatch(AUTHORITY_GROUP, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            cpos.clear();
            ContentValues cv = null;
            for (Group group : groups) {
                cv = new ContentValues();
                cv.put(GROUP_NUMBER, group.getGroupNumber());
                cv.put(GROUP_NAME, group.getGroupName());
                cv.put(GROUP_CORNET_NUMBER, group.getGroupShortNumber());
                cpos.add(ContentProviderOperation.newInsert(nasGroupUri).withValues(cv)
                        .build());
                // Same 500-operation flushing as the plain writer, but counting inserts only
                // because the delete was already applied: 1200 groups flush at 500 and at 1000 and
                // send the last 200 in the final batch.
                if (cpos.size() >= 500) {
                    try {
                        mContext.getContentResolver().applyBatch(AUTHORITY_GROUP,
                                cpos);
                    } catch (Exception e) {
                        MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                    cpos.clear();
                }
            }
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_GROUP, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                // Flags are lowered before returning -1, so isDBUpdateEnd can report true again
                // after a failed write.
                mStatusOperator.setUpdateGroupStatus(false);
                mStatusOperator.setUpdateClusterStatus(false);
                return -1;
            }
            mStatusOperator.setUpdateGroupStatus(false);
            mStatusOperator.setUpdateClusterStatus(false);

            // The broadcast goes out after the flags are lowered, so receivers that then poll
            // isDBUpdateEnd see the update as finished.
            notifyDBGroupsUpdateDone();
            return 0;
        }

        /**
         * Same two-step reset as the plain setCurGroup, against BTRUNC_GROUPS, wrapped in the
         * group update flag, which in this family is a real provider write.
         */
        @Override
        public void setCurGroup(String groupId) {
            MyLog.i(TAG,
                    "BtruncGroupOperator setCurGroup groupId="
                            + SecurityUtils.toSafeText(groupId));
            ContentValues cv = new ContentValues();
            mStatusOperator.setUpdateGroupStatus(true);
            try {
                cv.put(GROUP_CURRENT, "0");
                mContext.getContentResolver().update(uri, cv, null, null);
                if (!TextUtils.isEmpty(groupId)) {
                    cv.put(GROUP_CURRENT, "1");
                    mContext.getContentResolver().update(uri, cv,
                            GROUP_NUMBER + "=?", new String[] {groupId});
                }
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncGroupOperator setCurGroup Exception :", e);
            }
            mStatusOperator.setUpdateGroupStatus(false);
        }

        /**
         * Maps BTRUNC_GROUPS rows onto Group beans, taking the short number from the cornet column
         * and the scan-edit permission from BAN_SCAN_EDIT. Failures yield the groups read so far.
         */
        @Override
        public List<Group> query() {
            ArrayList<Group> groups = new ArrayList<Group>();
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        Group group = new Group();
                        group.setGroupNumber(cursor.getString(cursor.getColumnIndex(GROUP_NUMBER)));
                        group.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                        group.setGroupShortNumber(cursor.getString(cursor
                                .getColumnIndex(GROUP_CORNET_NUMBER)));
                        group.setGroupType(cursor.getInt(cursor
                                .getColumnIndex(GROUP_TYPE)));
                        group.setIsCurrentGroup(cursor.getInt(cursor
                                .getColumnIndex(GROUP_CURRENT)) == 1);
                        group.setIsGroupScan(cursor.getInt(cursor
                                .getColumnIndex(SCANNABLE)) == 1);
                        group.setIsVisiable(!(cursor.getInt(cursor
                                .getColumnIndex(CLUSTER_ALL_INVISIABLE)) == 1));
                        String isBanScanEditable = cursor.getString(cursor
                                .getColumnIndex(BAN_SCAN_EDIT));
                        // Only the text 1 forbids editing; null and any other value allow it.
                        group.setIsScanEditable(!"1".equals(isBanScanEditable));
                        groups.add(group);
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (DEBUG)
                MyLog.i(TAG,
                        "BtruncGroupOperator.query groups.size():"
                                + groups.size());
            return groups;
        }

        /**
         * Unlike the plain version, invisible groups are included alongside scannable ones.
         * Example: a visible scannable group, a hidden unscannable one and a visible unscannable
         * one give the numbers of the first two. A failed query leaves the list empty.
         */
        @Override
        public List<String> queryScanGroups() {
            ArrayList<Group> groups = null;
            List<String> scanLists = new ArrayList<String>();
            try {
                groups = (ArrayList<Group>) mGroupOperator.query();
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncScanOperator queryScanGroups Exception:", e);
            }
            if (null != groups) {
                for (Group item : groups) {
                    if (item.isGroupScan() || !item.isVisiable()) {
                        scanLists.add(item.getGroupNumber());
                    }
                }
                MyLog.i(TAG,
                        "BtruncScanOperator queryScanGroups,length="
                                + scanLists.size());
            }
            return scanLists;
        }

        /**
         * Same reset-then-set sequence as the plain updateToScanGroup, wrapped in the group update
         * flag so readers can see the scan flags are being rewritten.
         */
        @Override
        public void updateToScanGroup(List<String> scanGroupDnList) {
            ArrayList<Group> groups = null;
            try {
                groups = (ArrayList<Group>) mGroupOperator.query();
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncScanOperator updateToScanGroup Exception :", e);
            }
            if (null != groups) {
                ContentValues cv = new ContentValues();
                cv.put(SCANNABLE, false);
                mStatusOperator.setUpdateGroupStatus(true);
                // Resetting every row before setting the listed ones makes the resulting scan set
                // equal to the listed numbers present in the table.
                mContext.getContentResolver().update(uri, cv, null, null);
                cv.put(SCANNABLE, true);
                for (String gdn : scanGroupDnList) {
                    for (Group g : groups) {
                        if (g.getGroupNumber().equals(gdn)) {
                            String[] mSelectionArgs = { String
                                    .valueOf(gdn) };
                            int mRowsUpdated = mContext.getContentResolver()
                                    .update(uri, cv, GROUP_NUMBER + "=?",
                                            mSelectionArgs);
                            if (mRowsUpdated == 0) {
                                MyLog.e(TAG, "BtruncScanOperator update null");
                            }
                            break;
                        }
                    }
                }
                mStatusOperator.setUpdateGroupStatus(false);
            }
        }

        /**
         * Reports visibility from the invisible column of the matching rows, with the last row
         * deciding; an unknown group number, a null cursor or an exception gives false.
         */
        @Override
        public boolean isVisiableGroup(String groupDn) {
            Cursor cursor = null;
            boolean visiableState = false;
            String[] selectionArgs = { groupDn };
            try {
                cursor = mContext.getContentResolver().query(uri, null,
                        GROUP_NUMBER + "=? ", selectionArgs, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        visiableState = !(cursor.getInt(cursor
                                .getColumnIndex(CLUSTER_ALL_INVISIABLE)) == 1);
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return visiableState;
        }

        /**
         * Reads only the first scanswitch row and returns true only when its value is exactly ON;
         * no row or a failure gives false.
         */
        @Override
        public boolean isAllScanGroups() {
            Cursor cursor = null;
            boolean scanState = false;
            String[] selectionArgs = new String[] {"scanswitch"};
            try {
                cursor = mContext.getContentResolver().query(propertyUri, null,
                        GROUP_PROPERTY_KEY + "=?", selectionArgs, null);
                // On a fresh cursor moveToNext moves to the first row, so later matching rows are
                // ignored.
                if (cursor != null && cursor.moveToNext()) {
                    String isScan = cursor.getString(cursor.getColumnIndex(
                            GROUP_PROPERTY_VALUE));
                    scanState = "ON".equals(isScan);
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return scanState;
        }

        /**
         * True when the last row for this group number has scannable equal to 1; false when no row
         * matches or the query fails.
         */
        @Override
        public boolean isScanGroup(String groupDn) {
            Cursor cursor = null;
            boolean scanState = false;
            String[] selectionArgs = new String[] {groupDn};
            try {
                cursor = mContext.getContentResolver().query(uri, null,
                        GROUP_NUMBER + "=? ", selectionArgs, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        scanState = cursor.getInt(cursor.getColumnIndex(SCANNABLE)) == 1;
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return scanState;
        }

        /**
         * A matching row whose BAN_SCAN_EDIT is null or anything but 1 gives true, but with no
         * matching row the result stays false. Example: value 0 or null gives true, value 1 gives
         * false.
         */
        @Override
        public boolean isScanEditable(String groupDn) {
            Cursor cursor = null;
            boolean isScanEditable = false;
            String[] selectionArgs = new String[] {groupDn};
            try {
                cursor = mContext.getContentResolver().query(uri, null,
                        GROUP_NUMBER + "=?", selectionArgs, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String isBanScanEditableStr = cursor.getString(cursor
                                .getColumnIndex(BAN_SCAN_EDIT));
                        isScanEditable = (null == isBanScanEditableStr)
                                || !"1".equals(isBanScanEditableStr);
                        MyLog.d(TAG,
                                "BtruncScanOperator isScanEditable("
                                        + SecurityUtils.toSafeText(groupDn)
                                        + ")=" + isScanEditable);
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isScanEditable;
        }
    }

    /**
     * Cluster operator for Btrunc and channel mode. Most reads come from the Btrunc member view,
     * where each row pairs a cluster with one of its groups, while writes target the Btrunc
     * cluster and member tables; the scan switch is read from the group property table.
     */
    public class BtruncClusterOperator implements ClusterOperatorInterface {

        private Uri clusterUri = Uri.withAppendedPath(AUTHORITY_CLUSTER_URI,
                BTRUNC_CLUSTER);

        private Uri clusterMemberUri = Uri.withAppendedPath(AUTHORITY_CLUSTER_URI,
                BTRUNC_CLUSTERMEMEBRS);

        private Uri groupPropertyUri = Uri.withAppendedPath(AUTHORITY_GROUP_URI,
                PROPERTY_TABLE);

        /**
         * Returns the clusters built by queryAllCluster in HashMap iteration order, which does not
         * follow the view's sort order.
         */
        @Override
        public List<Cluster> query() {
            ArrayList<Cluster> clusters = new ArrayList<Cluster>();

            HashMap<String, Cluster> stringClusterHashMap = queryAllCluster();
            Iterator<Map.Entry<String, Cluster>> entryIterator = stringClusterHashMap.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Cluster> entry = entryIterator.next();
                Cluster cluster = entry.getValue();
                clusters.add(cluster);
            }

            MyLog.i(TAG, "stringClusterHashMap size=" + stringClusterHashMap.size() + ", clusters.size=" + clusters.size());
            return clusters;
        }

        /**
         * Same rule as the plain version: true only for exactly one cluster whose number is 0.
         */
        @Override
        public boolean isOnlyDefaultCluster(List<Cluster> mClusterList) {
            if (mClusterList.size() == 1) {
                String clusterId = mClusterList.get(0).getClusterNum();
                if ("0".equals(clusterId)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Filters the view by cluster number and reads the group column by name; a null cursor or
         * an exception yields the groups collected so far.
         */
        @Override
        public ArrayList<String> queryMembersForCluster(String clusterNumber) {
            Cursor memberCursor = null;
            ArrayList<String> groups = new ArrayList<String>();
            String[] projection = new String[] {CLUSTER_GROUP_NUMBER};
            try {
                memberCursor = mContext.getContentResolver().query(clusterMemberUri,
                        projection, VIEW_CLUSTER_DN + " = ?",
                        new String[] {clusterNumber}, null);
                if (memberCursor != null) {
                    while (memberCursor.moveToNext()) {
                        String groupIdString = memberCursor.getString(memberCursor
                                .getColumnIndex(CLUSTER_GROUP_NUMBER));
                        groups.add(groupIdString);
                    }
                    if (DEBUG)
                        MyLog.i(TAG, "ClusterOperator query group size: "
                                + groups.size());
                } else {
                    MyLog.e(TAG, "ClusterOperator query memberCursor null, clusterId: "
                            + "");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (memberCursor != null) {
                    memberCursor.close();
                }
            }
            return groups;
        }

        /**
         * Returns null for a null cluster number, otherwise the explicit groups of that cluster
         * ordered by sort flag, since the implicit_egroup = 0 condition drops implicit ones. A
         * group counts as current when its number equals the current_egroup column of its own row.
         */
        @Override
        public ArrayList<Group> queryGroupsWithClusterNum(String clusterNumber) {
            if (null == clusterNumber) {
                return null;
            }
            ArrayList<Group> groups = new ArrayList<Group>();
            Cursor cursor = null;
            try {
                // Rows come from the member view, so each carries group data such as name, type
                // and scan flags alongside the cluster columns.
                cursor = mContext.getContentResolver().query(clusterMemberUri, null,
                        VIEW_CLUSTER_DN + "=? AND "
                                + VIEW_IMPLICIT_EGROUP + " = 0",
                        new String[] {clusterNumber},
                        CLUSTER_MEMBER_SORT_FLAG + " ASC");
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        Group retGroup = new Group();
                        String groupNum = cursor.getString(cursor
                                .getColumnIndex(CLUSTER_GROUP_NUMBER));
                        String currentNum = cursor.getString(cursor
                                .getColumnIndex(CURRENT_GROUP_FOR_SYNC));
                        retGroup.setGroupNumber(groupNum);
                        // The null check keeps a row without a group number from counting as
                        // current.
                        retGroup.setIsCurrentGroup(((groupNum != null)
                                && groupNum.equals(currentNum)));
                        retGroup.setGroupName(cursor.getString(cursor
                                .getColumnIndex(GROUP_NAME)));
                        retGroup.setIsGroupScan(cursor.getInt(cursor
                                .getColumnIndex(SCANNABLE)) == 1);
                        String implictNum = cursor.getString(cursor
                                .getColumnIndex(VIEW_IMPLICIT_EGROUP));
                        retGroup.setIsVisiable(!"1".equals(implictNum));
                        String isBanScanEditable = cursor.getString(cursor
                                .getColumnIndex(BAN_SCAN_EDIT));
                        retGroup.setIsScanEditable(!"1".equals(isBanScanEditable));
                        retGroup.setGroupType(cursor.getInt(cursor
                                .getColumnIndex(GROUP_TYPE)));
                        MyLog.i(TAG, ">>+ group:" + retGroup.toString());
                        groups.add(retGroup);
                    }
                }
            } catch (Exception ex) {
                MyLog.e(TAG, Arrays.toString(ex.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (DEBUG)
                MyLog.i(TAG,
                        "BtruncClusterOperator queryGroupsWithClusterNum("
                                + SecurityUtils.toSafeText(clusterNumber)
                                + "), groups.size()=" + groups.size());
            return groups;
        }

        /**
         * Builds the same single default cluster as the plain rebuild, without the modify id and
         * invisible columns.
         */
        @Override
        public boolean rebuildClusterDataForPrev(String currentGroupString) {
            if (DEBUG)
                MyLog.i(TAG, "rebuildClusterDataForPrev");
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(clusterUri).build());
            // insert default cluster
            ContentValues cv = new ContentValues();
            cv.put(CLUSTER_NUMBER, "0");
            cv.put(CLUSTER_NAME, "default ecluster");
            cv.put(CURRENT_CLUSTER, 1);
            if (!"".equals(currentGroupString)) {
                cv.put(CLUSTER_GROUP, currentGroupString);
            }
            cpos.add(ContentProviderOperation.newInsert(clusterUri).withValues(cv)
                    .build());
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_CLUSTER, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }

        /**
         * Unlike the plain version, the delete is applied in its own batch and its failure is only
         * logged. Inserts then flush every 500, so 1200 ids flush at 500 and 1000 and leave 200
         * for the final batch, whose failure alone returns false.
         */
        @Override
        public boolean rebuildClusterMemberForPrev(int _id, List<String> groupIds) {
            if (DEBUG)
                MyLog.i(TAG, "rebuildClusterMemberForPrev");
            ArrayList<ContentProviderOperation> cpos = new ArrayList<ContentProviderOperation>();
            ContentValues cv_member;
            // add delete operation in operation
            cpos.add(ContentProviderOperation.newDelete(clusterMemberUri).build());
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_CLUSTER, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            }
            cpos.clear();
            for (String id : groupIds) {
                cv_member = new ContentValues();
                // Member rows link to their cluster through cluster_id here, not ecluster_id as in
                // the plain table.
                cv_member.put(BTRUNC_CLUSTER_ID, _id);
                cv_member.put(CLUSTER_MEMBER_NUMBER, "0");
                cv_member.put(CLUSTER_GROUP_NUMBER, "" + id);
                cpos.add(ContentProviderOperation.newInsert(clusterMemberUri)
                        .withValues(cv_member).build());
                if (cpos.size() >= 500) {
                    try {
                        mContext.getContentResolver().applyBatch(
                                AUTHORITY_CLUSTER, cpos);
                    } catch (Exception e) {
                        MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                    }
                    cpos.clear();
                }
            }
            try {
                mContext.getContentResolver().applyBatch(AUTHORITY_CLUSTER, cpos);
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
                return false;
            }
            return true;
        }

        /**
         * Sets the default group and current flag on the matching cluster; returns false when no
         * row has this number or the update throws, unlike the plain version.
         */
        @Override
        public boolean updateCurrentClusterAndDefaultGroup(String clusterId,
                String groupId) {
            ContentValues cv = new ContentValues();
            boolean ret = true;
            cv.put(CLUSTER_GROUP, "" + groupId);
            cv.put(CURRENT_CLUSTER, 1);
            MyLog.i(TAG, "updateCurrentClusterAndDefaultGroup，clusterId="
                    + SecurityUtils.toSafeText(clusterId) + ", groupId="
                    + SecurityUtils.toSafeText(groupId));
            try {
                int currentRows = mContext.getContentResolver().update(clusterUri, cv,
                        CLUSTER_NUMBER + "=?", new String[] {clusterId});
                if (currentRows == 0) {
                    MyLog.e(TAG, "BtruncClusterOperator updateCurrentClusterAndDefaultGroup update false");
                    ret = false;
                }
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncClusterOperator,updateCurrentClusterAndDefaultGroup Exception:" + e);
                ret = false;
            }
            return ret;
        }

        /**
         * Clears the flag on all other clusters and returns false when none was updated. Example:
         * with only cluster 0 in the table, clearCurrentCluster("0") matches zero rows and returns
         * false although the table is already in the wanted state.
         */
        @Override
        public boolean clearCurrentCluster(String clusterId) {
            ContentValues cv = new ContentValues();
            boolean ret = true;
            cv.put(CURRENT_CLUSTER, 0);
            try {
                int currentRows = mContext.getContentResolver().update(clusterUri, cv,
                        CLUSTER_NUMBER + "!=?", new String[] {clusterId});
                if (currentRows == 0) {
                    MyLog.e(TAG, "BtruncClusterOperator clearCurrentCluster update false");
                    ret = false;
                }
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncClusterOperator,clearCurrentCluster Exception:" + e);
                ret = false;
            }
            return ret;
        }

        /**
         * Same lookup as the plain version against the Btrunc cluster table: the last match wins,
         * -1 when none matches.
         */
        @Override
        public int getClusterId(String clusterDN) {
            Cursor cursor = null;
            int _id = -1;
            String[] projection = new String[] {CLUSTER_ID};
            try {
                cursor = mContext.getContentResolver().query(clusterUri,
                        projection, CLUSTER_NUMBER + "=?",
                        new String[] {clusterDN}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        _id = cursor.getInt(cursor
                                .getColumnIndex(CLUSTER_ID));
                    }
                } else {
                    MyLog.e(TAG, "ClusterOperator query_id cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return _id;
        }

        /**
         * Fetches the view row that pairs clusterDn with groupDn and builds a Group and a Cluster
         * from its first row. Both are local objects that are only logged; the passed cluster and
         * group keep their values.
         */
        @Override
        public void queryClusterView(final String clusterDn,
                final String groupDn, Cluster cluster, Group group) {
            Cursor cursor = null;
            try {
                // Bound in order: clusterDn to the cluster column, groupDn to the group column.
                String[] s = new String[] {clusterDn, groupDn};
                cursor = mContext.getContentResolver().query(clusterMemberUri,
                        null, VIEW_CLUSTER_DN + " = ? AND "
                                + CLUSTER_GROUP_NUMBER + " = ?", s, null);
                // Only the first matching row is read; an empty result is logged with the same
                // message as a null cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    Group g = new Group();
                    g.setGroupNumber(cursor.getString(cursor
                            .getColumnIndex(CLUSTER_GROUP_NUMBER)));
                    g.setGroupName(cursor.getString(cursor
                            .getColumnIndex(GROUP_NAME)));
                    g.setGroupShortNumber(cursor.getString(cursor
                            .getColumnIndex(GROUP_CORNET_NUMBER)));
                    g.setIsGroupScan(cursor.getInt(cursor
                            .getColumnIndex(SCANNABLE)) == 1);
                    String isBanScanEditable = cursor.getString(cursor
                            .getColumnIndex(BAN_SCAN_EDIT));
                    g.setIsScanEditable(!"1".equals(isBanScanEditable));
                    g.setIsCurrentGroup(cursor.getInt(cursor
                            .getColumnIndex(CLUSTER_GROUP)) == 1);
                    String implictNum = cursor.getString(cursor.getColumnIndex(VIEW_IMPLICIT_EGROUP));
                    g.setIsVisiable(!"1".equals(implictNum));
                    g.setGroupType(cursor.getInt(cursor
                            .getColumnIndex(GROUP_TYPE)));

                    final Cluster c = new Cluster();
                    c.setClusterNum(cursor.getString(cursor.getColumnIndex(CLUSTER_NUMBER)));
                    c.setClusterName(cursor.getString(cursor.getColumnIndex(CLUSTER_NAME)));
                    c.setIsCurrentCluster(cursor.getInt(cursor.getColumnIndex(CURRENT_CLUSTER)) == 1);

                    MyLog.i(TAG, "BtruncClusterOperator queryClusterView group:" + g.toString());
                    MyLog.i(TAG, "BtruncClusterOperator queryClusterView cluster:" + c.toString());
                } else {
                    MyLog.e("DC", "query cursor is null !!!!!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Scans every scanswitch row and stops at the first whose value is ON, so any matching row
         * can make the result true, unlike the group operators' isAllScanGroups.
         */
        @Override
        public boolean queryScanSwitchisOn() {
            Cursor cursor = null;
            boolean isOn = false;
            final String KEY = "gproperty_key";
            final String VALUE = "gproperty_value";
            String[] s = new String[] {"scanswitch"};
            final String SCANSWITCH_VALUE_ON = "ON";
            try {
                cursor = mContext.getContentResolver().query(groupPropertyUri,
                        null, KEY + "= ?", s, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor
                                .getColumnIndex(VALUE));
                        if (SCANSWITCH_VALUE_ON.equals(result)) {
                            isOn = true;
                            break;
                        }
                    }
                } else {
                    MyLog.e(TAG, "ClusterOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isOn;
        }

        /**
         * True when any membership row of this group number has implicit_egroup equal to 1, so a
         * group implicit in one cluster counts as implicit even if explicit in another. Null input
         * gives false without a query.
         */
        @Override
        public boolean queryGroupIsImplictByNum(String groupNumber) {
            if (null == groupNumber) {
                return false;
            }
            MyLog.i(TAG, " queryGroupIsImplictByNum, groupNumber= "
                    + SecurityUtils.toSafeText(groupNumber));
            Cursor cursor = null;
            boolean isImplict = false;
            String[] projection = new String[] {VIEW_IMPLICIT_EGROUP};
            try {
                // The projection holds only the implicit column; the loop stops at the first 1
                // found.
                cursor = mContext.getContentResolver().query(clusterMemberUri,
                        projection, CLUSTER_GROUP_NUMBER + " = ? ",
                        new String[] {groupNumber}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String implictNum = cursor.getString(cursor.getColumnIndex(VIEW_IMPLICIT_EGROUP));
                        if (null != implictNum && implictNum.equals("1")) {
                            isImplict = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isImplict;
        }

        /**
         * Returns one Group per view row, ordered ascending by sort flag and not merged, so a
         * group belonging to two clusters appears twice. BAN_SCAN_EDIT null counts as editable,
         * and current means the row's group number equals its current_egroup column.
         */
        @Override
        public List<Group> queryAllGroupInView() {
            MyLog.i(TAG, "BtruncClusterOperator.queryAllGroupInView() ");
            ArrayList<Group> group = new ArrayList<Group>();
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(clusterMemberUri, null, null, null, CLUSTER_MEMBER_SORT_FLAG + " ASC");
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        Group retGroup = new Group();
                        String groupNum = cursor.getString(cursor.getColumnIndex(CLUSTER_GROUP_NUMBER));
                        String currentNum = cursor.getString(cursor.getColumnIndex(CURRENT_GROUP_FOR_SYNC));
                        retGroup.setGroupNumber(groupNum);
                        retGroup.setIsCurrentGroup(((groupNum != null) && groupNum.equals(currentNum)));
                        retGroup.setGroupName(cursor.getString(cursor.getColumnIndex(GROUP_NAME)));
                        retGroup.setGroupShortNumber(cursor.getString(cursor.getColumnIndex(GROUP_CORNET_NUMBER)));
                        retGroup.setIsGroupScan(cursor.getInt(cursor.getColumnIndex(SCANNABLE)) == 1);
                        String isBanScanEditable = cursor.getString(cursor.getColumnIndex(BAN_SCAN_EDIT));
                        retGroup.setIsScanEditable((null == isBanScanEditable) || !isBanScanEditable.equals("1"));
                        String implictNum = cursor.getString(cursor.getColumnIndex(VIEW_IMPLICIT_EGROUP));
                        retGroup.setIsVisiable(!"1".equals(implictNum));
                        retGroup.setGroupType(cursor.getInt(cursor.getColumnIndex(GROUP_TYPE)));
                        MyLog.i(TAG, ">>+ group:" + retGroup.toString());
                        group.add(retGroup);
                    }
                } else {
                    MyLog.e(TAG, "BtruncClusterOperator query cursor null!");
                }
            } catch (Exception ex) {
                MyLog.e(TAG, Arrays.toString(ex.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return group;
        }

        /**
         * Folds the view rows into one Cluster per cluster number. Each row appends its group to
         * that cluster's list in sort-flag order, while name, current flag and default group are
         * overwritten by every row, so the last row of a cluster decides them. Example: rows
         * (c1,g1), (c1,g2), (c2,g3) give c1 with [g1, g2] and c2 with [g3].
         */
        @Override
        public HashMap<String, Cluster> queryAllCluster() {
            MyLog.i(TAG, "btrunc queryAllCluster() ");
            HashMap<String, Cluster> clusterMap = new HashMap<String, Cluster>();
            Cursor clusterCursor = null;
            try {
                // The projection lists only the columns the fold below reads.
                String[] projection =
                        new String[] {CLUSTER_GROUP_NUMBER,
                                VIEW_CLUSTER_DN, CLUSTER_NAME,
                                CURRENT_CLUSTER, CLUSTER_GROUP,
                        };
                clusterCursor =
                        mContext.getContentResolver().query(clusterMemberUri,
                                projection, null, null,
                                CLUSTER_MEMBER_SORT_FLAG);
                if (clusterCursor != null) {
                    while (clusterCursor.moveToNext()) {
                        String groupDn = clusterCursor.getString(clusterCursor
                                .getColumnIndex(CLUSTER_GROUP_NUMBER));
                        String clusterDn =
                                clusterCursor.getString(clusterCursor
                                        .getColumnIndex(VIEW_CLUSTER_DN));
                        String clusterName =
                                clusterCursor.getString(clusterCursor
                                        .getColumnIndex(CLUSTER_NAME));
                        String currentGroup =
                                clusterCursor.getString(clusterCursor
                                        .getColumnIndex(CLUSTER_GROUP));
                        int clusterFlag =
                                clusterCursor.getInt(clusterCursor
                                        .getColumnIndex(CURRENT_CLUSTER));
                        boolean currentCluster = (clusterFlag == 1);

                        Cluster cluster = clusterMap.get(clusterDn);
                        // A new Cluster is created for the first row of each cluster number and
                        // reused for its later rows.
                        if (cluster == null) {
                            cluster = new Cluster();
                        }
                        cluster.setClusterNum(clusterDn);
                        cluster.setClusterName(clusterName);
                        cluster.setIsCurrentCluster(currentCluster);
                        if (currentGroup != null) {
                            cluster.setCurrentGroup(currentGroup);
                        }
                        List<String> clusterGroups =
                                cluster.getClusterGroups();
                        // The null check covers a Cluster whose group list has not been set yet;
                        // the list is stored back after each append.
                        if (clusterGroups == null) {
                            clusterGroups = new ArrayList<String>();
                        }
                        // A row with a null group number still appends null to the list.
                        clusterGroups.add(groupDn);
                        cluster.setClusterGroups(clusterGroups);
                        clusterMap.put(clusterDn, cluster);
                    }
                    MyLog.i(TAG, "btrunc queryAllCluster over");
                    MyLog.i(TAG, "cluster map size=" + clusterMap.size()
                            + "    ");
                } else {
                    MyLog.i(TAG, "queryAllCluster have not a cluster");
                }
            } catch (Exception e) {
                // Exceptions are logged without their stack trace and the partly filled map is
                // returned.
                MyLog.i(TAG,
                        "queryAllCluster happened an ------- Exception! ");
            } finally {
                // Closing is wrapped in its own try so a failing close cannot throw out of the
                // finally block.
                try {
                    if (clusterCursor != null) {
                        clusterCursor.close();
                    }
                } catch (Exception e) {
                    MyLog.i(TAG, "queryAllCluster close cursor happened an ------- Exception! ");
                }
            }
            return clusterMap;
        }

        /**
         * Returns one Cluster per membership row of this group, holding name, number and current
         * flag only; its group list is not filled. A null group number returns null rather than an
         * empty list.
         */
        @Override
        public List<Cluster> getClusterByGroupNum(String groupNumber,
                boolean iscontainimplicit) {
            if (null == groupNumber) {
                MyLog.i("DC", "groupNumber == null");
                return null;
            }
            MyLog.i("DC", " getClusterByGroupNum , groupNumber = "
                    + SecurityUtils.toSafeText(groupNumber));
            Cursor cursor = null;
            String[] s = new String[] {groupNumber};
            ArrayList<Cluster> clusters = new ArrayList<Cluster>();
            try {
                cursor = mContext.getContentResolver().query(clusterMemberUri, null,
                        CLUSTER_GROUP_NUMBER + " = ?", s, null);
                if (null != cursor) {
                    while (cursor.moveToNext()) {
                        Cluster cluster = new Cluster();
                        String clusterName = cursor.getString(cursor
                                .getColumnIndex(CLUSTER_NAME));
                        MyLog.i(TAG, " clusterName:" + SecurityUtils.toSafeText(clusterName));
                        cluster.setClusterName(clusterName);
                        String clusterNumber = cursor.getString(cursor
                                .getColumnIndex(VIEW_CLUSTER_DN));
                        MyLog.i(TAG, " clusterNum:" + SecurityUtils.toSafeText(clusterNumber));
                        cluster.setClusterNum(clusterNumber);
                        String curentcluster = cursor.getString(cursor
                                .getColumnIndex(CURRENT_CLUSTER));
                        MyLog.i(TAG, " curentcluster :" + SecurityUtils.toSafeText(curentcluster));
                        // The flag is read as a string here, so only the exact text 1 marks the
                        // cluster current.
                        if ("1".equals(curentcluster)) {
                            cluster.setIsCurrentCluster(true);
                        } else {
                            cluster.setIsCurrentCluster(false);
                        }
                        clusters.add(cluster);
                    }
                } else {
                    MyLog.e(TAG, "  getClusterByGroupNum null");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return clusters;
        }
    }

    /**
     * Status operator for Btrunc and channel mode: keeps the cluster and group update flags in the
     * Btrunc status table and checks contacts provider readiness.
     */
    public class BtruncStatusOperator implements StatusOperatorInterface {
        private Uri providerUri = Uri.withAppendedPath(
                AUTHORITY_ECONTACTS_URI, BTRUNC_CONTACTS_PROVIDER_STATUS);

        private Uri uri = Uri.withAppendedPath(BTRUNC_AUTHORITY_STATUS_URI,
                UPDATESTATUS);

        /**
         * An empty user number becomes null so no selection is applied; otherwise the user number
         * itself is passed as the selection clause. The provider is ready only when the first
         * row's status column is 1; no row or any failure gives false.
         */
        @Override
        public boolean isContactsProviderReady(String UserDn) {
            Cursor c = null;
            if (TextUtils.isEmpty(UserDn)) {
                UserDn = null;
            }
            boolean ready = false;
            try {
                c = mContext.getContentResolver().query(providerUri, null, UserDn,
                        null, null);
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c
                            .getColumnIndex("status"));
                    ready = (1 == status);
                }
            } catch (Exception ex) {
                MyLog.e(TAG, Arrays.toString(ex.getStackTrace()));
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return ready;
        }

        /**
         * Only the cluster update flag is consulted, and 0 or a missing row means finished.
         * BtruncGroupOperator.updateGroupsIntoDB raises this flag, but setCurGroup and
         * updateToScanGroup raise only the group flag, so they never make this return false.
         */
        @Override
        public boolean isDBUpdateEnd() {
            Cursor cursor = null;
            int updateStatusCluster = 0;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    updateStatusCluster = cursor.getInt(cursor
                            .getColumnIndex(BTRUNC_UPDATE_STATUS_CLUSTER));
                } else {
                    MyLog.e(TAG, "BtruncStatusOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            MyLog.i(TAG, "BtruncStatusOperator isDBUpdateEnd Cluster: "
                    + updateStatusCluster);
            return ((0 == updateStatusCluster));
        }

        /**
         * Writes the flag into every row of the status table; zero updated rows is only logged, so
         * without a status row the flag is never recorded.
         */
        @Override
        public void setUpdateClusterStatus(boolean isClusterInUpdating) {
            MyLog.i(TAG, "BtruncClusterOperator setUpdateClusterStatus="
                    + isClusterInUpdating);
            ContentValues cv = new ContentValues();
            // The boolean is stored as the flag value; isDBUpdateEnd treats a stored 0 as
            // finished.
            cv.put(BTRUNC_UPDATE_STATUS_CLUSTER, isClusterInUpdating);
            Cursor cursor = null;
            try {
                int currentRows = mContext.getContentResolver().update(uri, cv, null,
                        null);
                if (currentRows == 0) {
                    MyLog.e(TAG, "BtruncClusterOperator setUpdateClusterStatus update false");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Same as setUpdateClusterStatus for the group flag column, which isDBUpdateEnd does not
         * read.
         */
        @Override
        public void setUpdateGroupStatus(boolean isGroupInUpdating) {
            MyLog.d(TAG, "setUpdateStatus setUpdateGroupStatus=" + isGroupInUpdating);
            ContentValues cv = new ContentValues();
            cv.put(BTRUNC_UPDATE_STATUS_GROUP, isGroupInUpdating);
            try {
                int currentRows = mContext.getContentResolver().update(uri, cv, null,
                        null);
                if (currentRows == 0) {
                    MyLog.e(TAG, "BtruncClusterOperator setUpdateGroupStatus update false");
                }
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncClusterOperator,setUpdateGroupStatus Exception:" + e);
            }
        }
    }

    /**
     * Same upsert and read logic as SyncOperator, against the Btrunc sync table under the same
     * sync authority.
     */
    public class BtruncSyncOperator implements SyncOperatorInterface {
        private Uri uri = Uri.withAppendedPath(AUTHORITY_SYNC_URI, BTRUNC_SYNC_STATUS);

        @Override
        public void updateSyncStatus(String currentCluster, String currentGroup) {
            ContentValues cv = new ContentValues();
            cv.put(CURRENT_CLUSTER_FOR_SYNC, currentCluster);
            cv.put(CURRENT_GROUP_FOR_SYNC, currentGroup);
            try {
                if (checkSyncRecordExist()) {
                    mContext.getContentResolver().update(uri, cv, null, null);
                } else {
                    mContext.getContentResolver().insert(uri, cv);
                }
            } catch (Exception e) {
                MyLog.e(TAG, "BtruncSyncOperator updateSyncStatus Exception :", e);
            }
        }

        /**
         * Index 0 holds the cluster number and index 1 the group number; both stay null when no
         * row is found or the query fails.
         */
        @Override
        public String[] queryCurrentClusterAndGroup() {
            String[] currentClusterAndGroup = new String[2];
            Cursor cursor = null;
            String currentCluster;
            String currentGroup;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    currentCluster = cursor.getString(cursor
                            .getColumnIndex(CURRENT_CLUSTER_FOR_SYNC));
                    currentGroup = cursor.getString(cursor
                            .getColumnIndex(CURRENT_GROUP_FOR_SYNC));
                    currentClusterAndGroup[0] = currentCluster;
                    currentClusterAndGroup[1] = currentGroup;
                } else {
                    MyLog.e(TAG, "BtruncSyncOperator query cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return currentClusterAndGroup;
        }

        /**
         * Any row counts as existing; a null cursor or a failure gives false and leads
         * updateSyncStatus to insert.
         */
        private boolean checkSyncRecordExist() {
            boolean result = false;
            Cursor cursor = null;
            try {
                cursor = mContext.getContentResolver().query(uri, null, null,
                        null, null);
                if (cursor != null) {
                    int count = cursor.getCount();
                    MyLog.i(TAG, "BtruncSyncOperator checkSyncRecordExist cursor count: " + count);
                    if (count > 0) {
                        result = true;
                    }
                } else {
                    MyLog.e(TAG,
                            "BtruncSyncOperator checkSyncRecordExist cursor null!");
                }
            } catch (Exception e) {
                MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }
    }

    /**
     * Broadcasts the Btrunc groups update-done action with a receiver permission, so only
     * receivers holding that permission get it. BtruncGroupOperator.updateGroupsIntoDB calls it
     * after a successful write, once the update flags are lowered.
     */
    @SuppressLint("WrongConstant")
    public void notifyDBGroupsUpdateDone() {
        if (DEBUG) {
            MyLog.i(TAG, "notifyDBGroupsUpdateDone");
        }

        Intent intent = new Intent("lte.trunk.terminal.contacts.btruncEgroups.updateDone");
        // include stopped packages
        intent.addFlags(0x01000000);
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }
}
