package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberSortkeyUtils;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.utils.ContentProviderApplyBatchUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class GroupInfoDb implements GroupInfoDbInterface {
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI,
            "groups");

    /**
     * Reads the update-status flag from the first row at the given URI. Returns 1 (update state)
     * when there are no rows, when the column is missing or when the query throws. Only the first
     * row is ever read.
     */
    private int getEclusterUpdateStatus(ContentResolver contentResolver, Uri uriOfUpdateStatus,
            String fieldOfUpdateStatus) {
        Cursor cursor = null;
        int updateStatus = 1; // 置为更新态
        try {
            // 查询库，取到更新状态标志位
            cursor = contentResolver.query(uriOfUpdateStatus, null, null, null, null);
            if (null == cursor || cursor.isClosed() || cursor.getCount() == 0) {
                ECLog.i("GroupInfoDb", "getEclusterUpdateStatus, cursor is null or is closed or count is 0.");
                return updateStatus;
            } else if (cursor.moveToFirst()) {
                // A missing column gives index -1, so getInt throws; the catch then leaves the
                // default of 1.
                updateStatus = cursor.getInt(cursor.getColumnIndex(fieldOfUpdateStatus));
                ECLog.i("GroupInfoDb", "getEclusterUpdateStatus, updatestatus = " + IoUtils.getConfusedText(String.valueOf(updateStatus)));
                return updateStatus;
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getEclusterUpdateStatus, exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return updateStatus;
    }

    @Override
    public ArrayList<String> getBanScanEditGroupList(ContentResolver contentResolver) {
        ArrayList<String> resultList = new ArrayList<>();
        String[] searchColumn = new String[]{GroupInfoDb.EgroupsColumns.GROUP_NUMBER};
        // Only groups whose ban_scan_edit flag is exactly 1 are returned.
        String ban_scan_edit = "ban_scan_edit = ?";
        String[] selectionArgs = new String[]{"1"};
        Cursor cursor = contentResolver.query(mGroupUri, searchColumn, ban_scan_edit, selectionArgs, null);
        // Callers always get a list, never null; no match yields an empty list.
        if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
            ECLog.e("GroupInfoDb", "getBanScanEditGroupList, " + "cursor is null or cursor is closed or count is 0.");
            return resultList;
        }

        try {
            // Steps back before the first row so the moveToNext loop also visits row 0.
            cursor.moveToFirst();
            cursor.moveToPrevious();

            while (cursor.moveToNext()) {
                String groupDN = cursor.getString(cursor.getColumnIndex(GroupInfoDb.EgroupsColumns.GROUP_NUMBER));
                resultList.add(groupDN);
            }
        } finally {
            cursor.close();
        }

        ECLog.e("GroupInfoDb", "getBanScanEditGroupList, " + "banScanEditGroupList : " + IoUtils.getConfusedText(resultList));
        return resultList;
    }

    /**
     * 去掉BtruncGroups表中重复的group_number
     */
    @Override
    public void btruncGroupDeduplication(ContentResolver resolver) {
        // Sorting by group_owner descending makes the first row seen per group_number the one with
        // the highest owner value. That row is kept and later rows with the same number are
        // deleted.
        Cursor cursor = resolver.query(EContactsContract.BtruncGroups.CONTENT_URI, null, null, null, "group_owner DESC ");
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (cursor != null && !cursor.isClosed()) {
                ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                        + "cursor count \uff1a" + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                cursor.moveToFirst();
                cursor.moveToPrevious();
                HashSet<String> groupNumberSet = new HashSet<>();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String groupNumber = cursor.getString(cursor.getColumnIndex("group_number"));
                    // A null group_number is also tracked by the HashSet, so every null row after
                    // the first is deleted too.
                    if (groupNumberSet.contains(groupNumber)) {
                        // Deletes go by _id, so only the duplicate row is removed and the kept row
                        // with the same number is untouched.
                        ops.add(ContentProviderOperation.newDelete(EContactsContract.BtruncGroups.CONTENT_URI).withSelection("_id = ?", new String[]{String.valueOf(id)}).build());
                        ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                                + "duplicate number : " + IoUtils.getConfusedText(groupNumber)
                                + " , id : " + IoUtils.getConfusedText(String.valueOf(id)));
                    } else {
                        groupNumberSet.add(groupNumber);
                    }
                }

                // The batch is applied only when at least one duplicate was found; an empty table
                // or one without duplicates issues no write.
                if (ops.size() > 0) {
                    ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", resolver, ops, 480);
                }

                ECLog.i("GroupInfoDb", "btruncGroupDeduplication, "
                        + "after duplicate number : " + IoUtils.getConfusedText(new ArrayList<>(groupNumberSet)));
            }

        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "btruncGroupDeduplication, exception:", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Recomputes one member's sort key, then counts down a counter shared by a batch of these
     * tasks. The last task to finish wakes whoever waits on groupMemberWaitObject.
     */
    private static class GroupMemberSortkeyRunable implements Runnable {
        int index;
        ContentValues contentValues;
        AtomicInteger groupMemberTaskCount;

        public GroupMemberSortkeyRunable(int index, ContentValues values, AtomicInteger countdownLatch) {
            this.index = index;
            this.contentValues = values;
            groupMemberTaskCount = countdownLatch;
        }

        @Override
        public void run() {
            // The count is decremented even when there are no values, so the counter still reaches
            // zero.
            if (contentValues != null) {
                GroupMemberSortkeyUtils.updateMemberSortKey(contentValues);
            }

            // Decrement and notify happen under the shared lock, so a waiter that checks the
            // counter under the same lock cannot miss the final notifyAll.
            synchronized (groupMemberWaitObject) {
                int value = groupMemberTaskCount.decrementAndGet();
                if (value == 0) {
                    groupMemberWaitObject.notifyAll();
                }
            }
        }
    }

    /**
     * One lock shared by all instances. Waiters and tasks must use this same object.
     */
    private static final Object groupMemberWaitObject = new Object();

    /**
     * Column names of the groups table. Constant names can differ from the stored name, as with
     * LAST_SCANNBLE for "last_scannable".
     */
    public class EgroupsColumns {
        public static final String SCANNABLE = "scannable";

        public static final String GROUP_NAME = "group_name";

        public static final String GROUP_TYPE = "group_type";

        public static final String LAST_SCANNBLE = "last_scannable";

        public static final String GROUP_NUMBER = "group_number";

        public static final String GROUP_VERSION = "group_version";

        public static final String GROUP_OWNER = "group_owner";

        public static final String RELEASE_SESSION_PERMISSION = "release_session_permission";

        public static final String GMETAG = "gmetag";

        public static final String GMETAG_VERSION = "gmetag_version";

        public static final String DATASET1 = "dataset1";

        public static final String DATASET2 = "dataset2";

        public static final String GROUP_MEMBER_OPID = "group_member_opid";

        public static final String GROUP_MEMBER_VERSION = "group_member_version";

        public static final String _ID = "_id";

        public static final String GROUP_OWNER_PERSON_ID = "group_owner_person_id";

        public static final String GROUP_OWNER_PERSON_NAME = "group_owner_person_name";

        public static final String SCANNABLE_DIRTY = "scannable_dirty";

        public static final String BAN_SCAN_EDIT = "ban_scan_edit";
    }

    public class EgroupsMembersColumns {
        public static final String GROUP_ID = "group_id";
        public static final String DATASET1 = "dataset1";
        public static final String DATASET2 = "dataset2";
        public static final String SORT_KEY = "sort_key";
        public static final String SORT_KEY_ALT = "sort_key_alt";
        public static final String USER_PRIORITY = "user_priority";
        public static final String PHONEBOOK_LABEL = "phonebook_label";
        public static final String PHONEBOOK_BUCKET = "phonebook_bucket";
        /**
         * Stored column is "member_userid" despite the constant's name.
         */
        public static final String MEMBER_USER_NAME = "member_userid";
        public static final String _ID = "_id";
        public static final String GROUP_MEMBER_PERSON_ID = "group_member_person_id";
        public static final String GROUP_MEMBER_PERSON_NAME = "group_member_person_name";
        public static final String MEMBER_NAME = "member_name";
        public static final String MEMBER_NUMBER = "member_number";

    }

    public class ClusterColumns {
        public static final String CLUSTER_MODFIY_ID = "ecluster_modify_id";

        public static final String ECLUSTER_SORT_FLAG = "ecluster_sort_flag";

        public static final String CLUSTER_NAME = "ecluster_name";

        public static final String CLUSTER_DN = "ecluster_dn";

        public static final String DATASET1 = "dataset1";

        public static final String _ID = "_id";

    }

    public class ClusterMembersColumns {
        public static final String CLUSTER_ID = "ecluster_id";

        public static final String GROUP_DN = "group_dn";

        public static final String CLUSTER_DN = "cluster_dn";

        public static final String CLUSTER_MEMBER_SORT_FLAG = "ecluster_member_sort_flag";

        public static final String _ID = "_id";
    }
}
