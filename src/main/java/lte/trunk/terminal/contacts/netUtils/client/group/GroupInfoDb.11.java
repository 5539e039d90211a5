package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberSortkeyUtils;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo.MemberInfo;
import lte.trunk.terminal.contacts.td.TDUtils;

public class GroupInfoDb implements GroupInfoDbInterface
{
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");
    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");

    private static final Object groupMemberWaitObject = new Object();
    /**
     * Fills in the sort key of one pending member row. The counter is decremented even when the
     * row is null, so the waiting caller is always released once every task has run.
     */
    private static class GroupMemberSortkeyRunable implements Runnable
    {
        int index;
        ContentValues contentValues;
        AtomicInteger groupMemberTaskCount;

        public GroupMemberSortkeyRunable(int index, ContentValues contentValues, AtomicInteger taskCount)
        {
            this.index = index;
            this.contentValues = contentValues;
            this.groupMemberTaskCount = taskCount;
        }

        @Override
        public void run()
        {
            if (contentValues != null)
            {
                GroupMemberSortkeyUtils.updateMemberSortKey(contentValues);
            }

            // The decrement and notifyAll happen under the same lock the caller holds while it
            // checks the counter. This way the last notification cannot fall between the caller's
            // check and its wait().
            synchronized (groupMemberWaitObject)
            {
                if (groupMemberTaskCount.decrementAndGet() == 0)
                {
                    groupMemberWaitObject.notifyAll();
                }
            }
        }
    }

    @Override
    public boolean saveGroupMemberListIncrementToDb(ContentResolver contentResolver, ArrayList<GroupMembersInfo> grpMembersInfoList)
    {
        ArrayList<ContentProviderOperation> allOperation = new ArrayList<ContentProviderOperation>();
        ArrayList<ContentProviderOperation> opList = new ArrayList<ContentProviderOperation>();
        // 是否使用3gpp方式
        boolean is3GPPMode = TDUtils.is3GPPMode();
        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb");
        ContentValues member_values = new ContentValues();
        for (GroupMembersInfo grpMembersInfo : grpMembersInfoList)
        {
            int grpId = -1;
            if (grpMembersInfo != null)
            {
                Cursor cursor = null;
                ArrayList<String> arrayMemberNumberListFromLocalDb = new ArrayList<String>();
                ArrayList<String> arrayMemberNameListFromLocalDb = new ArrayList<String>();
                ArrayList<Integer> arrayMemberIdListFromLocalDb = new ArrayList<Integer>();
                // 此处HashSet用来记录已经查询过的成员id
                HashSet<Integer> setMemberIdListFromLocalDb = new HashSet<Integer>();

                try
                {
                    cursor = contentResolver.query(mGroupMembersUri, new String[] {"group_id", "_id", "member_userid", "member_number"},
                        "group_number = ?", new String[] {grpMembersInfo.getGroupDN()}, null);

                    if (cursor != null && cursor.getCount() != 0)
                    {
                        cursor.moveToFirst();
                        // Moves the cursor to before the first row so the loop's first
                        // moveToNext() reads row one.
                        cursor.moveToPrevious();

                        while (cursor.moveToNext())
                        {
                            String userDNFromLocalDb = cursor.getString(cursor.getColumnIndex("member_userid"));
                            String userDNForShowFromLocalDb = cursor.getString(cursor.getColumnIndex("member_number"));
                            int memberId = cursor.getInt(cursor.getColumnIndex("_id"));
                            // A member _id that has already been read is skipped. The three lists
                            // stay parallel, so index i refers to the same row in each.
                            if (setMemberIdListFromLocalDb.contains(memberId))
                            {
                                continue;
                            }
                            arrayMemberNumberListFromLocalDb.add(userDNForShowFromLocalDb);
                            arrayMemberNameListFromLocalDb.add(userDNFromLocalDb);
                            arrayMemberIdListFromLocalDb.add(memberId);
                            setMemberIdListFromLocalDb.add(memberId);
                            // The group id comes from the member rows. When the group has no
                            // members yet, it is looked up by the group number instead.
                            grpId = cursor.getInt(cursor.getColumnIndex("group_id"));

                        }
                    }
                    else
                    {
                        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, query member ,cann't get corresponding _id by groupNumber:"
                            + IoUtils.getConfusedText(grpMembersInfo.getGroupDN()));
                        grpId = getGroupIdByGroupDn(contentResolver, grpMembersInfo.getGroupDN());
                        ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, query group,grpId is " + grpId);

                    }
                }
                catch (Exception e)
                {
                    ECLog.e("GroupInfoDb", "saveGroupMemberListIncrementToDb, query failed!!" + Arrays.toString(e.getStackTrace()));
                    return false;
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }

                // 根据群组号码更新成员
                if (grpId == -1)
                {
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, grpId=-1, don't save members");
                    continue;
                }
                ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, begin " + "arrayMemberNumberListFromLocalDb size is "
                    + arrayMemberNumberListFromLocalDb.size() + " grpId is " + grpId);

                // getMemberInfoList 可能为 null
                if (!TextUtils.isEmpty(grpMembersInfo.getGroupDN()) && grpMembersInfo.getMemberInfoList() != null)
                {
                    ArrayList<MemberInfo> memberInfoUpdateList = new ArrayList<GroupMembersInfo.MemberInfo>();
                    ArrayList<MemberInfo> memberInfoInsertList = new ArrayList<GroupMembersInfo.MemberInfo>();
                    // 批量操作时，须先取ID，在按照ID进行操作
                    ArrayList<Integer> memberInfoDeleteIdList = new ArrayList<Integer>();
                    ArrayList<Integer> memberInfoUpdateIdList = new ArrayList<Integer>();
                    for (MemberInfo infoIncrement : grpMembersInfo.getMemberInfoList())
                    {
                        if (infoIncrement == null)
                        {
                            continue;
                        }

                        if (infoIncrement.getOpType() == null)
                        {
                            continue;
                        }

                        String infoUserDN = infoIncrement.getUserDN();
                        String infoUserName = infoIncrement.getUserName();
                        if (infoUserName == null)
                        {
                            infoUserName = "";
                        }
                        if (is3GPPMode)
                        {
                            if (TextUtils.isEmpty(infoUserDN))
                            {
                                ECLog.i("GroupInfoDb", "getUserDN isEmpty,infoUserName is " + IoUtils.getConfusedText(infoUserName));
                                continue;
                            }
                            // 0为增,1为改,2为删
                            if (infoIncrement.getOpType().equals("0"))
                            {
                                // An add for a number that already exists is dropped, so a
                                // repeated add never duplicates a row.
                                if (arrayMemberNumberListFromLocalDb.indexOf(infoUserDN) < 0)
                                    memberInfoInsertList.add(infoIncrement);
                            }
                            else if (infoIncrement.getOpType().equals("1"))
                            {
                                // Members are matched on member_number only. indexOf returns the
                                // first match.
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index < 0)
                                    continue;

                                memberInfoUpdateList.add(infoIncrement);
                                // memberInfoUpdateIdList stays parallel to memberInfoUpdateList
                                // and holds the local _id of each row to update.
                                memberInfoUpdateIdList.add(arrayMemberIdListFromLocalDb.get(index));
                            }
                            else if (infoIncrement.getOpType().equals("2"))
                            {
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index >= 0)
                                {
                                    Integer id = arrayMemberIdListFromLocalDb.get(index);
                                    if (id != null)
                                    {
                                        memberInfoDeleteIdList.add(id);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // In this mode add and change both act as an upsert keyed on the
                            // number. An existing row is updated only when its stored
                            // member_userid differs from the new user name.
                            if (infoIncrement.getOpType().equals("0") || infoIncrement.getOpType().equals("1"))
                            {
                                if (!TextUtils.isEmpty(infoUserDN))
                                {
                                    int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                    if (index >= 0)
                                    {
                                        if (!infoUserName.equals(arrayMemberNameListFromLocalDb.get(index)))
                                        {
                                            memberInfoUpdateList.add(infoIncrement);
                                            memberInfoUpdateIdList.add(arrayMemberIdListFromLocalDb.get(index));
                                        }
                                    }
                                    else
                                    {
                                        memberInfoInsertList.add(infoIncrement);
                                    }
                                }
                                else
                                {
                                    ECLog.i("GroupInfoDb", "getUserDN isEmpty,infoUserName is " + IoUtils.getConfusedText(infoUserName));
                                }
                            }
                            else if (infoIncrement.getOpType().equals("2"))
                            {
                                int index = arrayMemberNumberListFromLocalDb.indexOf(infoUserDN);
                                if (index >= 0)
                                {
                                    Integer id = arrayMemberIdListFromLocalDb.get(index);
                                    if (id != null)
                                    {
                                        memberInfoDeleteIdList.add(id);
                                    }
                                }
                                else
                                {
                                    ECLog.i("GroupInfoDb", "arrayMemberNumberListFromLocalDb not contains "
                                        + IoUtils.getConfusedText(infoUserDN));
                                }
                            }
                        }
                    }

                    // 删除成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, " + "delete size is " + memberInfoDeleteIdList.size());
                    for (Integer id : memberInfoDeleteIdList)
                    {
                        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newDelete(mGroupMembersUri)
                            .withSelection("(_id = ?)", new String[] {String.valueOf(id)}).build();
                        allOperation.add(contentProviderOperation);
                    }

                    // 更新成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, " + "update size is " + memberInfoUpdateList.size());
                    for (int i = 0; i < memberInfoUpdateList.size(); i++)
                    {
                        MemberInfo memberInfo = memberInfoUpdateList.get(i);
                        Integer id = memberInfoUpdateIdList.get(i);

                        // member_values is reused across iterations and cleared so fields of the
                        // previous member do not carry over.
                        member_values.clear();
                        if (is3GPPMode)
                        {
                            // In 3GPP mode an empty name or a null priority leaves the stored
                            // value unchanged. The other mode writes both as given, including
                            // null.
                            if (!TextUtils.isEmpty(memberInfo.getUserName()))
                            {
                                member_values.put("member_userid", memberInfo.getUserName());
                            }
                            if (memberInfo.getUserPriority() != null)
                            {
                                member_values.put("user_priority", memberInfo.getUserPriority());
                            }
                        }
                        else
                        {
                            member_values.put("member_userid", memberInfo.getUserName());
                            member_values.put("user_priority", memberInfo.getUserPriority());
                        }
                        member_values.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                        member_values.put("group_member_person_name", memberInfo.getGroupMemberPersonName());

                        ContentProviderOperation contentProviderOperation =
                            ContentProviderOperation.newUpdate(mGroupMembersUri).withValues(member_values)
                                .withSelection("(_id = ?)", new String[] {String.valueOf(id)}).build();
                        allOperation.add(contentProviderOperation);
                    }

                    // 添加新的成员
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb memberInfoInsertList size :" + memberInfoInsertList.size());
                    ArrayList<ContentValues> valuesSortKeyList = new ArrayList<ContentValues>();
                    for (int i = 0; i < memberInfoInsertList.size(); i++)
                    {
                        MemberInfo memberInfo = memberInfoInsertList.get(i);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("group_id", grpId);
                        contentValues.put("member_userid", memberInfo.getUserName());
                        contentValues.put("user_priority", memberInfo.getUserPriority());
                        contentValues.put("member_number", memberInfo.getUserDN());
                        contentValues.put("group_member_person_id", memberInfo.getGroupMemberPersonID());
                        contentValues.put("group_member_person_name", memberInfo.getGroupMemberPersonName());
                        valuesSortKeyList.add(contentValues);
                    }

                    // 多线程生成排序键，等待全部任务完成
                    ECLog.i("GroupInfoDb", "---> build sort key start,size is " + valuesSortKeyList.size() + " <---");
                    long timeBuildSortKeyBegin = System.currentTimeMillis();
                    // Sort keys are built on a pool of 5 threads. The caller blocks until the
                    // counter drops to 0, so every row has its sort key before it is inserted.
                    int bulkInsertTempCount = valuesSortKeyList.size();
                    if (bulkInsertTempCount > 0)
                    {
                        AtomicInteger groupMemberTaskCount = new AtomicInteger(bulkInsertTempCount);
                        ExecutorService groupMemberSortkeyThreadPool = Executors.newFixedThreadPool(5);
                        for (int i = 0; i < valuesSortKeyList.size(); i++)
                        {
                            groupMemberSortkeyThreadPool.execute(new GroupMemberSortkeyRunable(i, valuesSortKeyList.get(i), groupMemberTaskCount));
                        }
                        synchronized (groupMemberWaitObject)
                        {
                            while (groupMemberTaskCount.get() != 0)
                            {
                                try
                                {
                                    groupMemberWaitObject.wait();
                                }
                                catch (InterruptedException e)
                                {
                                    ECLog.e("GroupInfoDb", e.getMessage());
                                }
                            }
                        }
                        // Runs after all tasks have finished, so no queued work is dropped.
                        groupMemberSortkeyThreadPool.shutdown();
                    }
                    long timeBuildSortKeyEnd = System.currentTimeMillis();
                    ECLog.i("GroupInfoDb", "---> build sort key end,cost time:" + (timeBuildSortKeyEnd - timeBuildSortKeyBegin) + " <---");

                    // 每480条批量插入一次
                    long startTimeBulkInsert = System.currentTimeMillis();
                    ArrayList<ContentValues> bulkInsertList = new ArrayList<ContentValues>();
                    for (int i = 0; i < valuesSortKeyList.size(); i++)
                    {
                        bulkInsertList.add(valuesSortKeyList.get(i));
                        // Flushes every 480 rows and at the last row. For example, 1000 rows are
                        // inserted as 480, 480 and 40.
                        if (bulkInsertList.size() >= 480 || i == valuesSortKeyList.size() - 1)
                        {
                            try
                            {
                                ContentValues[] dataArr = new ContentValues[bulkInsertList.size()];
                                for (int j = 0; j < bulkInsertList.size(); j++)
                                {
                                    dataArr[j] = bulkInsertList.get(j);
                                }
                                contentResolver.bulkInsert(mGroupMembersUri, dataArr);
                                bulkInsertList.clear();
                            }
                            catch (Exception e)
                            {
                                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
                            }
                        }
                    }
                    long endTimeBulkInsert = System.currentTimeMillis();
                    long costTimeBulkInsert = endTimeBulkInsert - startTimeBulkInsert;
                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb,bulkInsert cost time:" + costTimeBulkInsert);

                }

                // The group's gmetag_version is stored only outside 3GPP mode. This happens even
                // when the member list is null or the group number is empty, as long as the group
                // id was found.
                if (!is3GPPMode)
                {
                    ContentValues update_values = new ContentValues();

                    update_values.put("gmetag_version", grpMembersInfo.getGMEtag());

                    ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb update group, udc return-> GMEtag:" + grpMembersInfo.getGMEtag());

                    ContentProviderOperation contentProviderOperation =
                        ContentProviderOperation.newUpdate(mGroupUri).withValues(update_values).withSelection("_id = ?", new String[] {String.valueOf(grpId)})
                            .build();
                    allOperation.add(contentProviderOperation);
                }
            }
            else
            {
                ECLog.i("GroupInfoDb", "saveGroupMemberListIncrementToDb, grpMembersInfo is null");
            }
        }
        // Sends the collected operations in chunks of 480, taking them from the front so their
        // order is kept. For example, 1000 operations go as 480, 480 and then 40 in the final
        // call. A failed chunk is logged and the rest are still sent.
        while (allOperation.size() > 480)
        {
            opList.clear();
            for (int i = 0; i < 480; i++)
            {
                ContentProviderOperation obj = allOperation.get(0);
                opList.add(obj);
                allOperation.remove(0);
            }
            try
            {
                contentResolver.applyBatch("com.altania.egroups", opList);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }
        // After the loop at most 480 operations remain, so this always runs, even with an empty
        // list.
        if (allOperation.size() <= 480)
        {
            try
            {
                contentResolver.applyBatch("com.altania.egroups", allOperation);
            }
            catch (RemoteException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
            catch (OperationApplicationException e)
            {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }
        }

        return true;
    }

}
