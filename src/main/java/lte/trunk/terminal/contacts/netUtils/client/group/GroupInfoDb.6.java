package lte.trunk.terminal.contacts.netUtils.client.group;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import lte.trunk.terminal.contacts.netUtils.client.DbUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.ContentProviderApplyBatchUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * 调度组及其成员的数据库操作类，对外接口
 *
 */
public class GroupInfoDb implements GroupInfoDbInterface
{
    /**
     * 群组表uri
     */
    private static final Uri mGroupUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groups");

    /**
     * 群组成员表uri
     */
    private static final Uri mGroupMembersUri = Uri.withAppendedPath(DbUtils.AUTHORITY_URI, "groupsmembers");
    
    /**
     * 获取扫描组呼开关能力
     * 
     * @return 开关打开返回true,其余情况返回false
     */
    @Override
    public boolean getServerCapForScanSwitchFromDb(ContentResolver contentResolver) {

        String scanSwitchCapability = null;
        String[] columns = new String[]{"gproperty_scanning_switch_capability"};
        Boolean result = false;
        Cursor cursor = null;
        try {
            
            cursor = contentResolver.query(EContactsContract.GroupsProperty.CONTENT_URI, columns, null, null, null);

            ECLog.i("GroupInfoDb", "getServerCapForScanSwitchFromDb ");
            if (null != cursor) {
                // Every row is read and result is overwritten each time, so the last row decides.
                // Only the exact string "1" counts as on. An empty cursor gives false.
                while (cursor.moveToNext()) {
                    ECLog.i("GroupInfoDb", "getServerCapForScanSwitchFromDb :  cursor.count = " + cursor.getCount());
                    scanSwitchCapability = cursor.getString(cursor.getColumnIndex("gproperty_scanning_switch_capability"));
                    if ("1".equals(scanSwitchCapability)) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure counts as "off". The finally block still closes the cursor.
            ECLog.e("GroupInfoDb", "exception caught in getServerCapForScanSwitchFromDb, is " + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return result;
    }

    /**
     * 更新扫描组呼开关
     */
    @Override
    public void updateScanGroupSwitchToDb(ContentResolver contentResolver) {
        String gpropertyValue = null;
        Cursor cursor = null;
        String[] columns = new String[] {"gproperty_value"};

        try {
            cursor = contentResolver.query(EContactsContract.GroupsProperty.CONTENT_URI, columns, null, null, null);
            ECLog.i("GroupInfoDb", "updateScanGroupSwitchToDb, getScanSwitchFromDb ");
            if (null != cursor) {
                // On an empty cursor the read below throws. The catch then leaves gpropertyValue
                // null, and no update is made.
                cursor.moveToFirst();  
                gpropertyValue = cursor.getString(cursor.getColumnIndex("gproperty_value"));
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "exception caught in getScanSwitchFromDb, is " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        ContentValues groupValues1 = new ContentValues();
        // A null or empty value skips the update. "OFF" is written back as "OFF", and any other
        // value becomes "ON".
        if (gpropertyValue != null && !"".equals(gpropertyValue)) {
            if ("OFF".equals(gpropertyValue)) {
                groupValues1.put("gproperty_value", "OFF");
            }else{
                groupValues1.put("gproperty_value", "ON");
            }
            // There is no selection, so every row of the property table receives the value.
            int result = contentResolver.update(EContactsContract.GroupsProperty.CONTENT_URI, groupValues1, null, null);
            ECLog.i("GroupInfoDb", "updateScanGroupSwitchToDb " + gpropertyValue + "result: " + result);
        }

    }

    /**
     * 保存动态组成员列表到数据库中
     */
    @Override
    public boolean saveGroupAndMemberListToDb(ContentResolver contentResolver, String dynamicGroupDN ,String dynamicGroupName, DynamicGroupMembers dynamicGroupMembers) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, dynamicGroupDN is: " + IoUtils.getConfusedText(dynamicGroupDN) + " , dynamicGroupName is: " + IoUtils.getConfusedText(dynamicGroupName));
        /**
         * 如果本地已经存在该调度组，先删除
         */
        deleteGroupByGroupDn(contentResolver, dynamicGroupDN);

        /**
         * 先存调度组信息
         */
        ContentValues groupValues = new ContentValues();
        groupValues.put("group_number", dynamicGroupDN);
        groupValues.put("group_name", dynamicGroupName);
        groupValues.put("group_owner", TDUtils.getLogOnUserDN());
        groupValues.put("group_type", 3);
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, set build new group type is 3" + ", group dn : " + IoUtils.getConfusedText(dynamicGroupDN));

        int group_id = 0;
        try{
            Uri contentUris = contentResolver.insert(mGroupUri, groupValues);
            /**
             * 获取groups表中新插入数据的ID
             */
            long group_idLong = ContentUris.parseId(contentUris);
            // The new row id is narrowed to int. A value of 0 stands for "no group row" in the
            // check below.
            group_id = (int)group_idLong;
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "saveGroupAndMemberListToDb, exception:", e);    
        }
        
        /**
         * 保存动态组信息到btrunc表中
         */
        if (TDUtils.isBtruncMode()) {
            // The btrunc table is written only in btrunc mode, using the same number and name as
            // the group row above.
            updateOrInsertBtruncDynamicGroup(contentResolver, dynamicGroupDN, dynamicGroupName);
        }

        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, group_id : " + IoUtils.getConfusedText(String.valueOf(group_id)));    
        
        ContentValues member_values = new ContentValues();
        ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoList = dynamicGroupMembers.getMemberInfoList();

        // A failed insert leaves group_id at 0, so no member rows are queued. The method still
        // returns true.
        if (null != memberInfoList && group_id > 0) {
            ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, memberInfoList size is: " + memberInfoList.size());
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoList) {
                // The same ContentValues is reused, and each member overwrites the same three keys
                // before its insert is built.
                member_values.put("group_id", group_id);
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("member_number", memberInfo.getUserDN());
                operations.add(ContentProviderOperation.newInsert(mGroupMembersUri).withValues(member_values).build());
            }
        }
        ECLog.i("GroupInfoDb", "saveGroupAndMemberListToDb, operations size is: " + operations.size());
        // The member inserts go through one batch call under the groups provider authority, after
        // the group row already exists.
        ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver, operations, 480);

        // Runs after the batch, so the group and member rows written above are in place first.
        btruncGroupDeduplication(contentResolver);
        
        return true;
    }

    /**
     * 根据组号码，删除Group
     */
    private void deleteGroupByGroupDn(ContentResolver contentResolver, String groupDn) {      
        int deleted = 0;
        // A null or empty number deletes nothing.
        if (TextUtils.isEmpty(groupDn)) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDn, groupDn is null or empty, return.");
            return;
        }

        try {
            deleted = contentResolver.delete(mGroupUri, "group_number = ?", new String[]{groupDn});
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDn, exception:", e);    
        }
        
        ECLog.i("GroupInfoDb", "deleteGroupByGroupDn, groupDn : " + IoUtils.getConfusedText(groupDn) + " , deleted = " + deleted);
    }    
    
    /**
     * 根据组号码，删除Btrunc组
     */
    private void deleteGroupByGroupDnInBtrunc(ContentResolver contentResolver, String groupDn) {    
        int deleted = 0;
        // A null or empty number deletes nothing from the btrunc table.
        if (TextUtils.isEmpty(groupDn)) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, groupDn is null or empty, return.");
            return;
        }
        String whereClause;
        String[] whereArgs;
        String contryCode = CountryCodeUtils.getCountryCode();
        if (!TextUtils.isEmpty(contryCode)) {
            String groupDnNoCCcode;
            String groupDnWithCCcode;
            // When a country code is set, both the bare and the prefixed number are matched. For
            // example, with code "12", both "12345" and "345" give the arguments "345" and
            // "12345".
            if (groupDn.startsWith(contryCode)) {
                groupDnNoCCcode = groupDn.substring(contryCode.length());
                groupDnWithCCcode = groupDn;
            } else {
                groupDnNoCCcode = groupDn;
                groupDnWithCCcode = contryCode + groupDn;
            }
            whereClause = "group_number = ?  or group_number = ? ";
            whereArgs = new String[] {groupDnNoCCcode, groupDnWithCCcode};     
        } else {
            whereClause = "group_number = ?";
            whereArgs = new String[]{groupDn};
        }
        try{
            ECLog.i("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, where : " + IoUtils.getConfusedText(whereClause) + " , args : " + IoUtils.getConfusedText(whereArgs));
            deleted = contentResolver.delete(EContactsContract.BtruncGroups.CONTENT_URI
                    ,whereClause
                    ,whereArgs);    
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, exception:", e);
        }
        ECLog.i("GroupInfoDb", "deleteGroupByGroupDnInBtrunc, groupDn : " + IoUtils.getConfusedText(groupDn) + " , deleted = " + deleted);
    }

    /**
     * Looks up the btrunc group id for a group number, trying the number with and without the
     * country code. Returns 0 when no row matches or the query fails.
     */
    private int getBtruncGroupIdByGroupDn(ContentResolver contentResolver, String groupDN) {
        ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, groupId:" + IoUtils.getConfusedText(groupDN));
        String whereClause;
        String[] whereArgs;
        String contryCode = CountryCodeUtils.getCountryCode();
        if (!TextUtils.isEmpty(contryCode)) {
            String groupDnNoCCcode;
            String groupDnWithCCcode;
            // Same two-form match as the delete. An empty country code falls through to a single
            // exact match on the given number.
            if (groupDN.startsWith(contryCode)) {
                groupDnNoCCcode = groupDN.substring(contryCode.length());
                groupDnWithCCcode = groupDN;
            } else {
                groupDnNoCCcode = groupDN;
                groupDnWithCCcode = contryCode + groupDN;
            }
            whereClause = "group_number = ?  or group_number = ? ";
            whereArgs = new String[] {groupDnNoCCcode, groupDnWithCCcode};     
        } else {
            whereClause = "group_number = ?";
            whereArgs = new String[]{groupDN};
        }
        Cursor cursor = contentResolver.query(EContactsContract.BtruncGroups.CONTENT_URI, new String[]{"_id"}
                , whereClause
                , whereArgs
                , null);
        // 0 means "not found". Callers treat only a positive id as an existing row.
        int groupId = 0;
        try{
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, cursor count:" + IoUtils.getConfusedText(String.valueOf(cursor.getCount())));
                cursor.moveToFirst();
                // The moveToFirst, moveToPrevious and moveToNext calls together leave the cursor
                // on the first row. Only the first matching row's id is read, even when both
                // country-code forms match.
                cursor.moveToPrevious();
                cursor.moveToNext();
                groupId = cursor.getInt(cursor.getColumnIndex("_id"));
            } else {
                ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, cursor is null or empty.");
            }
        } catch (Exception e) {
            ECLog.e("GroupInfoDb", "getBtruncGroupIdByGroupDn, exception:", e);    
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ECLog.i("GroupInfoDb", "getBtruncGroupIdByGroupDn, groupId:" + IoUtils.getConfusedText(String.valueOf(groupId)));
        return groupId;
    }

    /**
     * Updates the btrunc row found for the number, or inserts one when the lookup returns 0. The
     * stored number always carries the country code when one is set.
     */
    private void updateOrInsertBtruncDynamicGroup(ContentResolver contentResolver
            , String dynamicGroupDN
            , String dynamicGroupName) {
        String contryCode = CountryCodeUtils.getCountryCode();
        /*
        *判断本地btrunc groups表中是否存在该群组
        */
        int groupId = getBtruncGroupIdByGroupDn(contentResolver, dynamicGroupDN);

        String groupDnWithCC;
        // With code "12", "345" is stored as "12345", and "12345" is stored unchanged.
        if (!TextUtils.isEmpty(contryCode) && !dynamicGroupDN.startsWith(contryCode)) {
            groupDnWithCC = contryCode +  dynamicGroupDN;
        } else {
            groupDnWithCC = dynamicGroupDN;
        }

        Uri btruncGroupUri = EContactsContract.BtruncGroups.CONTENT_URI;
        ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, groupId:" + IoUtils.getConfusedText(String.valueOf(groupId)));
        // A positive id means a matching row exists, so it is updated in place. Otherwise a new
        // row is inserted.
        if (groupId > 0) {
            ContentValues groupValues = new ContentValues();
            groupValues.put("group_number", groupDnWithCC);
            groupValues.put("group_name", dynamicGroupName);
            groupValues.put("group_owner", TDUtils.getLogOnUserDN());
            groupValues.put("group_type", 3);
            ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, update dynamic group, btrunc group dn : " + IoUtils.getConfusedText(groupDnWithCC));
            try{
                contentResolver.update(btruncGroupUri, groupValues, "_id = ?",new String[]{String.valueOf(groupId)});
            } catch (Exception e) {
                ECLog.e("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, exception:", e);
            }
        } else {
            ContentValues groupValues = new ContentValues();
            groupValues.put("group_number", groupDnWithCC);
            groupValues.put("group_name", dynamicGroupName);
            groupValues.put("group_owner", TDUtils.getLogOnUserDN());
            groupValues.put("group_type", 3);
            ECLog.i("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, insert dynamic group, btrunc group dn : " + IoUtils.getConfusedText(groupDnWithCC));
            try{
                contentResolver.insert(btruncGroupUri, groupValues);
            }catch (Exception e) {
                ECLog.e("GroupInfoDb", "updateOrInsertBtruncDynamicGroup, exception:", e);
            }

        }
    }

    /**
     * Renames the group with this number. Returns true only when exactly one row changed, so zero
     * or several matching rows give false.
     */
    @Override
    public boolean updateGroupNameToDb(ContentResolver contentResolver, String dynamicGroupDN, String dynamicGroupName) {

        ContentValues groupNameValues = new ContentValues();

        groupNameValues.put("group_name", dynamicGroupName);
        int ret = contentResolver.update(EContactsContract.Groups.CONTENT_URI, groupNameValues, "group_number = ? ",
                new String[] {dynamicGroupDN});
        if (ret == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Merges downloaded members into a group that already has member rows. Known numbers get their
     * user id updated, and new numbers are inserted under the group's id.
     */
    @Override
    public boolean addMemberListToDb(ContentResolver contentResolver, DynamicGroupMembers dynamicGroupMembers) {

            ECLog.i("GroupInfoDb",
                    "addMemberListToDb, dynamicGroupMembers.getGroupDN() is "
                            + IoUtils.getConfusedText(dynamicGroupMembers.getGroupDN())
                            + " dynamicGroupMembers.getMemberInfoList().size() is "
                            + dynamicGroupMembers.getMemberInfoList().size());
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            Cursor c = null;
            int group_id = -1;
            ArrayList<String> memberInLocalDb = new ArrayList<String>();
            try{
                // 从数据库中获取成员userDN和groupid
                c = contentResolver.query(mGroupMembersUri,
                        new String[] {"group_id", "member_number"},
                        "group_number = ?",
                        new String[] {dynamicGroupMembers.getGroupDN() },
                        null);
                String memberDN = null;
                // If the group has no member rows yet, nothing is written and false is returned. A
                // query failure also returns false.
                if (c != null && c.getCount() != 0) {
                    c.moveToFirst();
                    // moveToPrevious steps back before the first row, so the while loop below
                    // visits every row, the first one included.
                    c.moveToPrevious();
                    while (c.moveToNext()) {
                        // group_id is overwritten on each row, so the value from the last row is
                        // the one used for the inserts below.
                        group_id = c.getInt(c.getColumnIndex("group_id"));
                        memberDN = c.getString(c.getColumnIndex("member_number"));
                        memberInLocalDb.add(memberDN);
                        ECLog.i("GroupInfoDb", "addMemberListToDb, MemberInLocalDb: " + IoUtils.getConfusedText(memberDN)+ " group_id is: " + group_id);
                    }
                } else {
                    ECLog.i("GroupInfoDb", "cann't get member_number and group_id by groupDN:" + IoUtils.getConfusedText(dynamicGroupMembers.getGroupDN()));
                    return false;
                }
            }catch(Exception e){
                ECLog.e("GroupInfoDb", "addDynamicGroupMemberListToDb, query memberDN and group_id failed!!" + Arrays.toString(e.getStackTrace()));
                return false;
            }finally{
                if(c != null){
                    c.close();
                }
            }

            ECLog.i("GroupInfoDb", "addMemberListToDb, memberInLocalDb.size() is: " + memberInLocalDb.size());
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListFromUDC = dynamicGroupMembers.getMemberInfoList();
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListForSave = new ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo>();
            ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo> memberInfoListForUpdate = new ArrayList<DynamicGroupMembers.DynamicGroupMemberInfo>();
            // 对从UDC中下载的成员和本地成员逐一比对，以决定是放到保存集合还是放到更新集合，以save 或者 update
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListFromUDC) {
                ECLog.i("GroupInfoDb", "addMemberListToDb, MemberDN is " + IoUtils.getConfusedText(memberInfo.getUserDN()));
                Boolean isExisted = false;
                for (String userDNinDb : memberInLocalDb) {
                    // The match is an exact string comparison on the member number, with no
                    // country-code variant.
                    if (userDNinDb.equals(memberInfo.getUserDN())) {
                        ECLog.i("GroupInfoDb", "addMemberListToDb, repeated userDN is " + IoUtils.getConfusedText(userDNinDb));
                        isExisted = true;
                        memberInfoListForUpdate.add(memberInfo);
                        break;
                    }
                }
                if (!isExisted) {
                    memberInfoListForSave.add(memberInfo);
                }
            }

            ECLog.i("GroupInfoDb", "addMemberListToDb, need insert list size is: " + memberInfoListForSave.size()
                    +" need update list size is: "+memberInfoListForUpdate.size());
            ContentValues member_values = new ContentValues();
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListForUpdate) {
                member_values.put("member_userid", memberInfo.getUserName());
                // The selection matches member_number alone, not group_id, so every member row
                // with that number gets the new user id.
                operations.add(ContentProviderOperation
                        .newUpdate(mGroupMembersUri)
                        .withValues(member_values)
                        .withSelection("member_number = ?",
                                new String[] { memberInfo.getUserDN() }).build());
            }
            // Cleared so the insert values start from an empty set rather than the update's
            // values.
            member_values.clear();
            for (DynamicGroupMembers.DynamicGroupMemberInfo memberInfo : memberInfoListForSave) {
                member_values.put("group_id", group_id);
                member_values.put("member_userid", memberInfo.getUserName());
                member_values.put("member_number", memberInfo.getUserDN());
                operations.add(ContentProviderOperation.newInsert(mGroupMembersUri).withValues(member_values).build());
            }

            try {
                // Failures of the batch are only logged. The method returns true whether or not
                // the batch applied.
                contentResolver.applyBatch("com.altania.egroups", operations);
            } catch (RemoteException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            } catch (OperationApplicationException e) {
                ECLog.e("GroupInfoDb", Arrays.toString(e.getStackTrace()));
            }

        return true;
    }

}
