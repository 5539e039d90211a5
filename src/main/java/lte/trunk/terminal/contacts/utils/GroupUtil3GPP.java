/*
 * Keeps a local store of groups, group members and clusters in line with data from the network,
 * and reads that store back for login and tag tracking. Most writers build a list of
 * ContentProviderOperation and pass it to ContentProviderApplyBatchUtils.applyBatch with
 * MAX_OPERATION_TIMES, under one of two authorities: one for group tables and one for cluster
 * tables. A few methods call update, insert or delete directly instead. Groups are matched by
 * their group number (DN) and clusters by their cluster DN, while member rows point to a group's
 * numeric id, which several methods report through a caller-supplied map from DN to id. Nested
 * classes hold XPath expressions, static server settings and a per-group tag record, and many
 * readers clear the caller's lists or maps before filling them.
 */
package lte.trunk.terminal.contacts.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import lte.trunk.terminal.contacts.egroup.groupmembers.GroupIncrementOperation;
import lte.trunk.terminal.contacts.egroup.list.EGroupUtils;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.group.ClusterInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupBasicInfo;
import lte.trunk.terminal.contacts.netUtils.client.group.GroupMembersInfo;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Its methods take the ContentResolver on each call and keep no per-instance fields, so any
 * instance behaves the same.
 */
public class GroupUtil3GPP {
	private final static String TAG = "GroupUtils3GPP";
	/**
	 * Compared with the dataset1 column, which writers here fill from the implicit-group flag. A
	 * row reading "1" is kept out of both lists built by
	 * getLastImplicitAffiliatedAndAffiliatedGroups.
	 */
	private static final String IMPLICIT_EGROUP = "1";
	private static final int ECLUSTER_UPDATING = 1;
	private static final int ECLUSTER_UPDATE_DONE = 0;
	/**
	 * Used as the string argument for the "scannable = ?" selection, so only rows whose stored
	 * scannable value matches "1" are read.
	 */
	private final static String SCANNABLE = "1"; 
	/**
	 * Compared with the string values read from the ban_scan_edit column, and also from the
	 * last_scannable column in getLastImplicitAffiliatedAndAffiliatedGroups.
	 */
	private final static String BAN_SCAN_EDIT = "1"; 

	/**
	 * Returns null, not an empty list, for null or empty input. StringTokenizer treats a run of
	 * commas as one separator and drops empty tokens, so "a,,b" gives [a, b] and ",," gives an
	 * empty list rather than null. Tokens are not trimmed, so "a, b" gives "a" and " b".
	 */
	public ArrayList<String> parseUserDnListString(String userDNListString) {
		ArrayList<String> userDNList = new ArrayList<String>();
		if (TextUtils.isEmpty(userDNListString)) { return null;}
		StringTokenizer s = new StringTokenizer(userDNListString, ",", false);
		while (s.hasMoreElements()) {
			userDNList.add(s.nextToken().toString());
		}
		return userDNList;
	}
	
	/**
	 * Adds to the caller's map, which is not cleared first. Each entry from
	 * processFailUserCauseToArrayList must hold at least one comma: the part before the first
	 * comma is the user DN and the part after it is the code. For example "tel:100,403" maps
	 * "tel:100" to "403". A later entry for the same DN overwrites an earlier one.
	 */
	public void getFailUserList(String failUserCause,HashMap<String, String> failUserMap) {
		if (TextUtils.isEmpty(failUserCause)) {
			ECLog.i(TAG, "no failUserCause.");
			return;
		}
		ArrayList<String> failUserCauseList = EGroupUtils.processFailUserCauseToArrayList(failUserCause);
		for(String s : failUserCauseList){
			String[] array = s.split(",");
			String userDn = array[0];
			String failCode = array[1];
			ECLog.i(TAG, "getFailUserList, userDn: " + IoUtils.getConfusedText(userDn)+ "   " + "failCode :"+ failCode);
			// Removing "tel:" before the emptiness test means a DN that is only the prefix, or is
			// empty, is skipped and never enters the map.
			if (!TextUtils.isEmpty(userDn)&&!TextUtils.isEmpty(userDn.replace("tel:", ""))) {
				failUserMap.put(userDn, failCode);
			}
		}
	}
	
	/**
	 * Reads the value stored under the "mcptt_id" key from the default SMManager and returns it
	 * unchanged.
	 */
	public String getUserRspValue() {
		String userRspValue = SMManager.getDefaultManager().getUserRspValue("mcptt_id");
		return userRspValue;
	}
	
	public String getLoginUserName() {
		String username = SMManager.getDefaultManager().getUserName();
		return  username;
	}
	
	/**
	 * The type values are plain strings, and updateGroupMembersInDb compares only with the dynamic
	 * add and remove-member tags. Any other type, such as these two, ends with an empty operation
	 * list handed to applyBatch.
	 */
	public static final String TYPE_GROUP_DOWNLOAD = "groupinfo";
	public static final String TYPE_GROUP_UPDATE = "groupinfoupdate";
	/**
	 * Compares the group's stored member DNs with the member list supplied. For the add type it
	 * inserts each supplied member not yet stored; for the remove-member type it deletes each
	 * stored member missing from the supplied list. Example: stored [A, B] and supplied [B, C]
	 * inserts C for add and deletes A for remove-member. The group id is taken from the member
	 * rows themselves, so a group with no stored members, or a failed query, returns before any
	 * write.
	 */
	public void updateGroupMembersInDb(ContentResolver contentResolver,GroupMembersInfo groupMembersInfo, String type) {
		ECLog.i(TAG,
				"updateGroupMembersInDb, dynamicGroupMembers.getGroupDN() is "
						+ IoUtils.getConfusedText(groupMembersInfo.getGroupDN())
						+ " updateGroupMembersInDb.getMemberInfoList().size() is "
						+ groupMembersInfo.getMemberInfoList().size()
						+ " type: " + type);
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		String[] projection = { "group_id",
				"member_number", };
		Cursor c = null;
		String deleteSelection = "group_number = ?";
		String[] deleteSelectionArgs = new String[] { groupMembersInfo.getGroupDN() };
		// Overwritten by every row read. All rows share one group number, so the last row's id is
		// the one used for inserts and deletes.
		int group_id = -1;
		ArrayList<String> memberInLocalDb = new ArrayList<String>();

		// Collect the members stored locally for this group; the group id comes from the same rows
		try {
			c = contentResolver.query(EContactsContract.GroupsMembers.CONTENT_URI, projection,deleteSelection, deleteSelectionArgs, null);
			// A group whose member table is empty cannot supply its id here, so even an add for it
			// is dropped.
			if (c == null || c.getCount() == 0) {
				ECLog.i(TAG, "cannot get member_number and group_id by groupDN:" + 
                        groupMembersInfo.getGroupDN());
				return;
			}
			// moveToFirst followed by moveToPrevious puts the cursor before the first row, so the
			// while loop's moveToNext also visits row one.
			c.moveToFirst();
			c.moveToPrevious();
			while (c.moveToNext()) {
				group_id = c.getInt(c.getColumnIndex("group_id"));
				String memberDN = c.getString(c.getColumnIndex("member_number"));
				memberInLocalDb.add(memberDN);
				ECLog.i(TAG, "updateGroupMembersInDb, MemberInLocalDb: "+ IoUtils.getConfusedText(memberDN) +" group_id is: "+group_id);
			}
		} catch (Exception e) {
			ECLog.e(TAG, "updateGroupMembersInDb, query memberDN and group_id failed!!" +Arrays.toString(e.getStackTrace()));
			return;
		} finally {
            if (c != null) {
                c.close();
            }
        }
		ECLog.i(TAG, "updateGroupMembersInDb, memberInLocalDb.size() is: " + memberInLocalDb.size());

		ArrayList<GroupMembersInfo.MemberInfo> memberInfoListFromUDC = groupMembersInfo.getMemberInfoList();
		ArrayList<GroupMembersInfo.MemberInfo> memberInfoListForSave = new ArrayList<GroupMembersInfo.MemberInfo>();
		ArrayList<String> memberInfoListForDelete = new ArrayList<String>();

		// A linear scan of the stored DNs for each supplied member. Exact string equality is used,
		// so "tel:1" and "1" count as different members.
		if (GroupUtil3GPP.TYPE_DYNAMIC_GROUP_ADD.equals(type)) {
			for (GroupMembersInfo.MemberInfo memberInfo : memberInfoListFromUDC) {
				Boolean isExisted = false;
				for (String userDnInDb:memberInLocalDb) {
					if (userDnInDb.equals(memberInfo.getUserDN())) {
						isExisted = true;
						break;
					}
				}
				if (!isExisted) {
					ECLog.i(TAG,"updateGroupMembersInDb, need save user is "
											+ IoUtils.getConfusedText(memberInfo.getUserDN()));
					memberInfoListForSave.add(memberInfo);
				}
			}
		}
		// Here the supplied list acts as the membership that remains: any stored DN not found in
		// it is queued for deletion.
		if (GroupUtil3GPP.TYPE_DYNAMIC_GROUP_REMOVE_MEMBER.equals(type)) {
			for (String userDnInDb:memberInLocalDb) {
				Boolean isExisted = false;
				for (GroupMembersInfo.MemberInfo memberInfo : memberInfoListFromUDC) {
					if (userDnInDb.equals(memberInfo.getUserDN())){
					    isExisted=true;
					    break;
					}
			}
				if (!isExisted) {
					ECLog.i(TAG,"updateGroupMembersInDb, need delete user is: "
									+ IoUtils.getConfusedText(userDnInDb));
					memberInfoListForDelete.add(userDnInDb);
				}
			}
		}
		ECLog.i(TAG, "updateGroupMembersInDb, need insert list size is: "
				+ memberInfoListForSave.size() + " need delete list size is: "
				+ memberInfoListForDelete.size());

		// Deletes are queued before inserts and run in that order within the batch.
		if (memberInfoListForDelete.size() > 0) {
			for (String memberNumber : memberInfoListForDelete) {
				// Matching on both group_id and member_number removes the member from this group
				// only; rows for the same DN in other groups stay.
				operations.add(ContentProviderOperation
                                .newDelete(EContactsContract.GroupsMembers.CONTENT_URI)
                                .withSelection("group_id = ? AND member_number = ?",
                                        new String[] { String.valueOf(group_id), memberNumber }).build());
			}
		}

		// One ContentValues is reused; each loop pass overwrites the same three keys before
		// building its insert.
		ContentValues member_values = new ContentValues();
		if (memberInfoListForSave.size() > 0) {
			for (GroupMembersInfo.MemberInfo memberInfo : memberInfoListForSave) {
				member_values.put("group_id", group_id);
				member_values.put("member_userid", memberInfo.getUserName());
				member_values.put("member_number",memberInfo.getUserDN());
				operations.add(ContentProviderOperation.newInsert(EContactsContract.GroupsMembers.CONTENT_URI).withValues(member_values).build());
			}
		}
		try {
			ECLog.i(TAG, "updateGroupMembersInDb operation size is: " + operations.size());
			// Failures are logged and swallowed, so the caller gets no sign that the member rows
			// were not changed.
			ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver,
                    operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "updateGroupMembersInDb, exception :" + Arrays.toString(e.getStackTrace()));
		}
		return;
	}

	/**
	 * Tags for dynamic group events; of these, only the add and remove-member tags are compared in
	 * this class.
	 */
	public static final String TYPE_DYNAMIC_GROUP_BUILD = "dynamicbuild";
	public static final String TYPE_DYNAMIC_GROUP_ADD = "dynamicadd";
	public static final String TYPE_DYNAMIC_GROUP_QUIT = "dynamicquit";
	public static final String TYPE_DYNAMIC_GROUP_REMOVE_MEMBER = "dynamicremovemember";
	public static final String TYPE_DYNAMIC_GROUP_NAME = "dynamicname";
	public static final String TYPE_DYNAMIC_GROUP_DELETE_GROUP = "dynamicdeletegroup";
	/**
	 * Replaces the group row and then adds its members. Any row with the same DN is deleted first,
	 * and a fresh row is inserted, so the group gets a new _id instead of keeping the old one.
	 * Every supplied member is then inserted against that new id, and the DN-to-id pair is put
	 * into the caller's map. A null cursor from the first query stops the method before any write.
	 */
	public void saveDynamicGroupAndMemberToDb(ContentResolver contentResolver,GroupBasicInfo groupBasicInfo,GroupMembersInfo groupMembersInfo, 
			HashMap<String, Integer> groupNumber_IdMap) {
		ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
		String[] projection = { "group_number" };
		Cursor c = contentResolver.query(
				EContactsContract.Groups.CONTENT_URI,
				projection,
				"group_number = ?",
				new String[] {groupBasicInfo.getGroupDN()}, 
				null);
		if (c == null) {
			ECLog.e(TAG, "fail to query group in local db");
			return;
		}
		try {
			// A count above zero means the DN is already stored; deleting it here stops the insert
			// below from adding a second row for the same DN.
			if (c.getCount() > 0) {
				int delete =contentResolver.delete(EContactsContract.Groups.CONTENT_URI,
						"group_number = ?",
						new String[] { groupBasicInfo.getGroupDN()});
				ECLog.i(TAG, "dynamicGroupDN is existed in localDB"
								+ ", delete: "
								+ IoUtils.getConfusedText(groupBasicInfo.getGroupDN())
								+ " delete is " + delete);
			} else {
				ECLog.i(TAG,
						"No repeated GroupDN, "
								+ "c.getCount() is " + c.getCount());
			}
		} finally {
			c.close();
		}
		ContentValues groupValues = new ContentValues();
		groupValues.put("group_number",
				groupBasicInfo.getGroupDN());
		groupValues.put("group_name",
				groupBasicInfo.getGroupName());
		groupValues.put("group_owner",
				groupBasicInfo.getGroupOwner());
		groupValues.put("group_type",
				groupBasicInfo.getGroupType());
		groupValues.put("ban_scan_edit",
				groupBasicInfo.getIsBanScanEdit());
		// Only a scannable value of exactly 1 stores true; 0, 2 or any other number stores false.
		groupValues.put("scannable",
				groupBasicInfo.getScannable() == 1 ? true : false);
		// dataset1 holds the implicit-group flag that getLastImplicitAffiliatedAndAffiliatedGroups
		// later compares with "1".
		groupValues.put("dataset1",
				groupBasicInfo.getIsImplicitgroup());
		Uri contentUris = contentResolver.insert(
				EContactsContract.Groups.CONTENT_URI, groupValues);
		// parseId reads the numeric last path segment of the Uri returned by insert. That id
		// becomes the group_id of every member row and the value stored in the map.
		int group_id = (int) ContentUris.parseId(contentUris);
		ContentValues member_values = new ContentValues();
		ArrayList<GroupMembersInfo.MemberInfo> memberInfoList = groupMembersInfo
				.getMemberInfoList();
		ECLog.i(TAG, "saveGroupAndMemberListToDb memberInfoList size is: "
				+ memberInfoList.size());
		for (GroupMembersInfo.MemberInfo memberInfo : memberInfoList) {
			member_values.put("group_id", group_id);
			member_values.put("member_userid",memberInfo.getUserName());
			member_values.put("member_number",memberInfo.getUserDN());
			operations.add(ContentProviderOperation.newInsert(
							EContactsContract.GroupsMembers.CONTENT_URI)
							.withValues(member_values).build());
		}

		try {
			ECLog.i(TAG, "saveGroupAndMemberListToDb operation size is: "
					+ operations.size());
            ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver,
                    operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG,
					"saveGroupAndMemberListToDb, exception :"
							+ Arrays.toString(e.getStackTrace()));
		}

		// Runs even if the member batch threw, so the map may name a group whose members were not
		// written.
		groupNumber_IdMap.put(groupBasicInfo.getGroupDN(), group_id);
	}
	
	/**
	 * Clears affiliatedGroupsList and fills it with the scannable groups whose ban_scan_edit is
	 * not "1", as read before this method's own updates. Scannable groups with ban_scan_edit "1"
	 * form the stored implicit set. Each stored implicit group missing from the new list loses its
	 * flags, and each group in the new list is flagged. Example: stored {G1, G2} and new {G2, G3}:
	 * G1 gets ban_scan_edit "0" and scannable and last_scannable false, while G2 and G3 get
	 * ban_scan_edit 1 and scannable true.
	 */
	public void saveImplicitAffiliatedGroupListToDb(ContentResolver contentResolver, ArrayList<String> implicitAffiliatedGroupsList,
			ArrayList<String> affiliatedGroupsList) {
		ECLog.i(TAG, "saveImplicitAffiliatedGroupListToDb, implicitAffiliatedGroupsList.size: " + implicitAffiliatedGroupsList.size());
		affiliatedGroupsList.clear();
		Cursor c = null;
		ArrayList<String> implicitAffiliatedGroupsInDb = new ArrayList<String>();
		try {
			c = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "group_number", "ban_scan_edit" },
					"scannable = ?",
					new String[] {SCANNABLE}, null);
			// A null cursor or a failed read leaves the stored set empty, so no flags are cleared,
			// but the groups in the new list are still flagged below.
			if (c == null) {
				ECLog.e(TAG, "saveImplicitAffiliatedGroupListToDb, c is null.");
			} else if (c.getCount() > 0) {
				c.moveToFirst();
				c.moveToPrevious();
				while (c.moveToNext()) {
					String groupDn = c.getString(c
							.getColumnIndex("group_number"));
					String banScanEdit = c.getString(c
							.getColumnIndex("ban_scan_edit"));
					if (BAN_SCAN_EDIT.equals(banScanEdit)) {
						implicitAffiliatedGroupsInDb.add(groupDn);
						ECLog.i(TAG, "implicitAffiliatedGroupsInDb, Group: " + IoUtils.getConfusedText(groupDn));
					} else {
						affiliatedGroupsList.add(groupDn);
						ECLog.i(TAG, "affiliatedGroupsInDb, Group: " + IoUtils.getConfusedText(groupDn));
					}
				}
			} else {
				ECLog.i(TAG, "no implicitAffiliatedGroupsInDb.");
			}
		} catch (Exception e) {
			ECLog.e(TAG, "saveImplicitAffiliatedGroupListToDb, get implicitAffiliatedGroupsInDb failed!!" + Arrays.toString(e.getStackTrace()));
		} finally {
            if (c != null) {
                c.close();
            }
        }

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		// A group in both lists is never cleared, so the clear and set operations cannot act on
		// the same group.
		if (implicitAffiliatedGroupsInDb.size() > 0) {
			ContentValues clearImplicitAffiliatedGroupsValues = new ContentValues();
			for (String groupDN : implicitAffiliatedGroupsInDb) {
				// clear out implicit from egroup
				if (!implicitAffiliatedGroupsList.contains(groupDN)) {
					clearImplicitAffiliatedGroupsValues.clear();
					clearImplicitAffiliatedGroupsValues.put("ban_scan_edit", "0");
					clearImplicitAffiliatedGroupsValues.put("scannable", false);
					clearImplicitAffiliatedGroupsValues.put("last_scannable", false);
					operations.add(ContentProviderOperation.newUpdate(EContactsContract.Groups.CONTENT_URI)
							.withValues(clearImplicitAffiliatedGroupsValues)
							.withSelection("group_number = ?", new String[] { groupDN }).build());
				}
			}
		}

		// An update whose DN has no group row matches nothing, so a DN in the new list that is not
		// stored is skipped without error.
		if (implicitAffiliatedGroupsList.size() > 0) {
			ContentValues writeImplicitAffiliatedGroupsValues = new ContentValues();
			for (String implicitAffiliatedGroup : implicitAffiliatedGroupsList) {
				ECLog.i(TAG, "implicitAffiliatedGroup = " + IoUtils.getConfusedText(implicitAffiliatedGroup));
				writeImplicitAffiliatedGroupsValues.clear();
				writeImplicitAffiliatedGroupsValues.put("ban_scan_edit", 1);
				writeImplicitAffiliatedGroupsValues.put("scannable", true);
				operations.add(ContentProviderOperation.newUpdate(EContactsContract.Groups.CONTENT_URI)
						.withValues(writeImplicitAffiliatedGroupsValues)
						.withSelection("group_number = ?", new String[] { implicitAffiliatedGroup })
						.build());
			}
		}
		try {
			ECLog.i(TAG, "saveImplicitAffiliatedGroupListToDb operation size is: " + operations.size());
            ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver, operations,
                    MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "saveImplicitAffiliatedGroupListToDb, exception :"
					+ Arrays.toString(e.getStackTrace()));
		}
	}
	
	/**
	 * The caller has already sorted clusters into the three lists, and none may be null.
	 * Operations are queued as updates, then inserts, then deletes, and dataset1 is written as "1"
	 * for implicit clusters and "0" otherwise. If every list is empty, the method returns without
	 * calling applyBatch.
	 */
	public void updateGroupClusterToDb(ContentResolver contentResolver, ArrayList<ClusterInfo> needInsertList,
			ArrayList<ClusterInfo> needDeleteList, ArrayList<ClusterInfo> needUpdateList) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		ContentValues grpclustervalues = new ContentValues();
		if (needUpdateList.size() > 0) {
			for (ClusterInfo cluster : needUpdateList) {
				grpclustervalues.clear();
				grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
				grpclustervalues.put("ecluster_name", cluster.getClusterName());
				grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
				grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());
				if (cluster.isImplicit()) {
					grpclustervalues.put("dataset1", "1");
				} else {
					grpclustervalues.put("dataset1", "0");
				}
				operations.add(ContentProviderOperation.newUpdate(EContactsContract.ECluster.CONTENT_URI)
						.withValues(grpclustervalues)
						.withSelection("ecluster_dn = ?", new String[] { cluster.getClusterDN() }).build());
				ECLog.i(TAG, "updateGroupClusterToDb, update cluster : " + cluster.toString());
				// Only the update path removes member rows: a cluster that is implicit after the
				// update has its rows in the cluster-member table deleted. Inserted implicit
				// clusters do not touch that table.
				if (cluster.isImplicit()) {
					ECLog.i(TAG,"updateGroupClusterToDb, cluster is implicit. delete this cluster members. cluster : "
                            + IoUtils.getConfusedText(cluster.getClusterDN()));
					operations.add(ContentProviderOperation.newDelete(EContactsContract.EClusterMembers.CONTENT_URI)
                                .withSelection("cluster_dn = ?", new String[] { cluster.getClusterDN() }).build());
				}
			}
		}

		if (needInsertList.size() > 0) {
			for (ClusterInfo cluster : needInsertList) {
				grpclustervalues.clear();
				grpclustervalues.put("ecluster_dn", cluster.getClusterDN());
				grpclustervalues.put("ecluster_name", cluster.getClusterName());
				grpclustervalues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
				grpclustervalues.put("ecluster_sort_flag", cluster.getSortFlag());
				if (cluster.isImplicit()) {
					grpclustervalues.put("dataset1", "1");
				} else {
					grpclustervalues.put("dataset1", "0");
				}
				operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI).withValues(grpclustervalues)
						.build());
				ECLog.i(TAG, "updateGroupClusterToDb, insert cluster : " + cluster.toString());
			}
		}

		if (needDeleteList.size() > 0) {
			for (ClusterInfo cluster : needDeleteList) {
				operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
						.withSelection("ecluster_dn = ?", new String[] { cluster.getClusterDN() }).build());
				ECLog.i(TAG, "updateGroupClusterToDb, delete cluster : " + cluster.toString());
			}
		}

		// Skipping the batch here means an empty set of changes makes no provider call at all.
		if (operations.size() == 0) {
			ECLog.i(TAG, "no need to update cluster in db.");
			return;
		}

		try {
			ECLog.i(TAG, "updateGroupClusterToDb operation size is: " + operations.size());
			ContentProviderApplyBatchUtils.applyBatch("com.altania.ecluster", contentResolver, operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "updateGroupClusterToDb, exception :" + Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Writes only group_name, matching rows by DN. A DN with no row changes nothing, and a null or
	 * empty list returns before any work.
	 */
	public void updateGroupName(ContentResolver contentResolver, ArrayList<GroupBasicInfo> updateGroupList) {
		if (updateGroupList == null || updateGroupList.size() <= 0) {
			ECLog.i(TAG, "updateGroupName, updateGroupList is null or empty, return.");
			return;
		}

		ContentValues nameValues = new ContentValues();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (GroupBasicInfo group : updateGroupList) {
			nameValues.clear();
			nameValues.put("group_name", group.getGroupName());
			operations.add(ContentProviderOperation
					.newUpdate(EContactsContract.Groups.CONTENT_URI)
					.withValues(nameValues)
					.withSelection("group_number = ?", new String[] { group.getGroupDN() }).build());
		}

		try {
			ECLog.i(TAG, "updateGroupName operation size is: " + operations.size());
            ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver,
                    operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "updateGroupName, exception :" + Arrays.toString(e.getStackTrace()));
		}
	}

	/**
	 * Like updateGroupName, but also writes the implicit flag into dataset1 and the group type.
	 * Logged values pass through getConfusedText.
	 */
	public void updateFullBroadcastGroupInfo(ContentResolver contentResolver, ArrayList<GroupBasicInfo> updateGroupList) {
		if (updateGroupList == null || updateGroupList.size() <= 0) {
			ECLog.i(TAG, "updateFullBroadcastGroupInfo, updateGroupList is null or empty, return.");
			return;
		}

		ContentValues nameValues = new ContentValues();
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (GroupBasicInfo group : updateGroupList) {
			nameValues.clear();
			nameValues.put("group_name", group.getGroupName());
			nameValues.put("dataset1", group.getIsImplicitgroup());
			nameValues.put("group_type", group.getGroupType());
			operations.add(ContentProviderOperation.newUpdate(EContactsContract.Groups.CONTENT_URI).withValues(nameValues)
					.withSelection("group_number = ?", new String[] { group.getGroupDN() }).build());
			ECLog.i(TAG, "updateFullBroadcastGroupInfo, GroupDn : " + IoUtils.getConfusedText(group.getGroupDN())
					+ " , GroupName : " + IoUtils.getConfusedText(group.getGroupName()) + " , GroupType : "
					+ IoUtils.getConfusedText(String.valueOf(group.getGroupType())) + " , IsImplicitGroup: "
					+ IoUtils.getConfusedText(String.valueOf(group.getIsImplicitgroup())));
		}

		try {
			ECLog.i(TAG, "updateFullBroadcastGroupInfo, operation size is: " + operations.size());
            ContentProviderApplyBatchUtils.applyBatch("com.altania.egroups", contentResolver,
                    operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "updateFullBroadcastGroupInfo, exception :" + Arrays.toString(e.getStackTrace()));
		}
	}
	
	/**
	 * Inserts one new row per group without first checking for stored rows with the same DN.
	 * scannable is set true exactly when the ban-scan-edit flag is 1. After the batch, the
	 * caller's map is rebuilt from the whole group table, so it lists every stored group, not only
	 * those passed in.
	 */
	public void saveDefaultGroups(ContentResolver contentResolver,ArrayList<GroupBasicInfo> groupBasicInfoList,HashMap<String, Integer> groupNumber_IdMap) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues groupValues = new ContentValues();
		for (GroupBasicInfo groupBasicInfo : groupBasicInfoList) {
			groupValues.clear();
			groupValues.put("group_number", groupBasicInfo.getGroupDN());
			groupValues.put("group_name", groupBasicInfo.getGroupName());
			groupValues.put("group_type", groupBasicInfo.getGroupType());
			groupValues.put("group_owner", groupBasicInfo.getGroupOwner());
			groupValues.put("ban_scan_edit", groupBasicInfo.getIsBanScanEdit());
			groupValues.put("dataset1", groupBasicInfo.getIsImplicitgroup());
			// Ties scannable to ban_scan_edit: 1 gives scannable true, and any other value, such
			// as 0, gives false.
			if(groupBasicInfo.getIsBanScanEdit()==1){
				groupValues.put("scannable", true);
			}else{
				groupValues.put("scannable", false);
			}
			groupValues.put("group_priority", groupBasicInfo.getGroupPriority());
		    groupValues.put("allow_MCPTT_emergency_call", groupBasicInfo.getAllowMCPTTEmergencyCall());
		    groupValues.put("on_network_allow_getting_member_list", groupBasicInfo.getAllowGettingMemberList());
			groupValues.put("owner", groupBasicInfo.getGroupDepartment());
			groupValues.put("protect_media", groupBasicInfo.getProtectMedia());
			groupValues.put("protect_floor_control_signalling", groupBasicInfo.getProtectFloorControlSignalling());
		    groupValues.put("supported_service_MCPTT", groupBasicInfo.getSupportedServiceMCPPT());
		    groupValues.put("supported_service_MCDATA", groupBasicInfo.getSupportedServiceMCDATA());
		    groupValues.put("supported_service_MCVIDEO", groupBasicInfo.getSupportedServiceMCVIDEO());
			operations.add(ContentProviderOperation.newInsert(EContactsContract.Groups.CONTENT_URI)
						.withValues(groupValues).build());
		}
		ECLog.i(TAG, "saveDefaultGroups, operations size : " + operations.size());
	    // Called through the wrapper with no try/catch, unlike the other batch calls in this
	    // class, so anything applyBatch throws reaches the caller and the map refresh below is
	    // skipped.
	    handleContentProviderOperations(contentResolver, "com.altania.egroups", operations);
	    getGroupIdMapInDb(contentResolver, groupNumber_IdMap);
	}
	
	/**
	 * Clears the caller's map, then maps each group number to its _id. An empty table, a null
	 * cursor or an early exception leaves it empty, and a failure mid-read leaves the pairs read
	 * so far. If two rows share a number, the later row wins.
	 */
	public void getGroupIdMapInDb(ContentResolver contentResolver,HashMap<String, Integer> hashMap) {
		hashMap.clear();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "_id", "group_number" },
					null, null, null);
			if (cursor == null || cursor.getCount() == 0) {
				ECLog.i(TAG, "getGroupIdMapInDb, cursor == null: "+ (cursor == null));
				return;
			}
			cursor.moveToFirst();
			cursor.moveToPrevious();
			while (cursor.moveToNext()) {
				String groupNumber = cursor.getString(cursor.getColumnIndex("group_number")); 
				int groupId = cursor.getInt(cursor.getColumnIndex("_id"));
				hashMap.put(groupNumber, groupId);
			}
			ECLog.i(TAG, "getGroupIdMapInDb, hashMap.size(): "
							+ hashMap.size());
		} catch (Exception e) {
			ECLog.e(TAG, "getGroupIdMapInDb failed! " + Arrays.toString(e.getStackTrace()));
			return;
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Logs the operation count and passes the list straight to applyBatch. It does no empty check
	 * and no exception handling.
	 */
	public void handleContentProviderOperations(ContentResolver contentResolver, String authority,
            ArrayList<ContentProviderOperation> operations) {
        ECLog.i(TAG, "handleContentProviderOperations operation size :" + operations.size());
        ContentProviderApplyBatchUtils.applyBatch(authority, contentResolver, operations,
                MAX_OPERATION_TIMES);
    }
	
	/**
	 * Reconciles the stored clusters with the supplied list by cluster DN. A stored DN also in the
	 * list is updated, a stored DN not in it is deleted, and each supplied cluster left unmatched
	 * is inserted. Example: stored {C1, C2} and supplied {C2, C3} gives delete C1, update C2,
	 * insert C3, queued in that order. On update, the stored current_egroup is carried over after
	 * the check against groupDNList below.
	 */
	public void saveClusterInfoListToDb(ContentResolver contentResolver,ArrayList<ClusterInfo> clustersInfoList,ArrayList<String> groupDNList) {
		ECLog.i(TAG, "saveClusterInfoListToDb, clusterCount = " + clustersInfoList.size());
		ArrayList<ClusterInfo> clusterListFromUdc = new ArrayList<ClusterInfo>();
		ArrayList<ClusterInfo> clusterUpdate = new ArrayList<ClusterInfo>();
		ArrayList<String> clusterDelete = new ArrayList<String>();
		ArrayList<String> clusterInLocalDb = new ArrayList<String>();
		// Acts as a flag for each stored DN: it is set on a match and reset to false after the
		// check below, so the next stored DN starts clean.
		boolean isExisted = false;
		clusterUpdate.clear();
		clusterDelete.clear();
		clusterInLocalDb.clear();
		clusterListFromUdc.clear();
		// Working on a copy keeps the caller's list intact while matched clusters are removed from
		// it.
		clusterListFromUdc.addAll(clustersInfoList);
		HashMap<String, String> clusterDn_currentEGroup_map = new HashMap<String, String>();
		String[] projection = {"ecluster_dn", "current_egroup"};
		Cursor c = contentResolver.query(EContactsContract.ECluster.CONTENT_URI, projection, null, null, null);
		if (c == null) {
			ECLog.e(TAG, "fail to query cluster list in local db");
			return;
		}
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					String clusterDN = c.getString(c.getColumnIndex("ecluster_dn"));
					clusterInLocalDb.add(clusterDN);
					String currentEGroup = c.getString(c.getColumnIndex("current_egroup"));
					// A current group without the "tel:" prefix is kept only if that group is still known
					if (!TextUtils.isEmpty(currentEGroup) && !currentEGroup.contains("tel:")) {
						currentEGroup = "tel:" + currentEGroup;
						if (!groupDNList.contains(currentEGroup)) {
							currentEGroup = null;
						}
					}
					clusterDn_currentEGroup_map.put(clusterDN, currentEGroup);
				} while (c.moveToNext());
			}
		} finally {
			c.close();
		}
		if (clusterInLocalDb.size() > 0) {
			for (String clusterdn:clusterInLocalDb) {
				for (ClusterInfo cluster : clusterListFromUdc) {
						if (clusterdn.equals(cluster.getClusterDN())) {
							isExisted = true;
							clusterUpdate.add(cluster);
							// Removing while a for-each loop runs is safe here only because break
							// follows at once, so the iterator is never advanced after the change.
							// Whatever remains in the copy becomes the insert list.
							clusterListFromUdc.remove(cluster);
							break;
						}
					}
				if (!isExisted) {
					clusterDelete.add(clusterdn);
				} else {
					isExisted = false;
				}
			}
		}
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentValues clusterInfoValues = new ContentValues();
		for (String s : clusterDelete) {
			operations.add(ContentProviderOperation.newDelete(EContactsContract.ECluster.CONTENT_URI)
					.withSelection("ecluster_dn = ?", new String[] { s }).build());
			ECLog.i(TAG,"saveClusterInfoListToDb: delete cluster: " + IoUtils.getConfusedText(s));
		}
		for (ClusterInfo cluster : clusterUpdate) {
			clusterInfoValues.clear();
			clusterInfoValues.put("ecluster_dn", cluster.getClusterDN());
			clusterInfoValues.put("ecluster_name", cluster.getClusterName());
			clusterInfoValues.put("ecluster_modify_id", Long.valueOf(cluster.getModfiyId()));
			clusterInfoValues.put("ecluster_sort_flag", cluster.getSortFlag());
			// Only updated clusters write current_egroup, using the value saved in the map.
			// Inserted clusters leave the column to the provider's default.
			clusterInfoValues.put("current_egroup", clusterDn_currentEGroup_map.get(cluster.getClusterDN()));
			if (cluster.isImplicit()) {
				clusterInfoValues.put("dataset1",
						"1");
			} else {
				clusterInfoValues.put("dataset1",
						"0");
			}
			operations.add(ContentProviderOperation.newUpdate(
                            EContactsContract.ECluster.CONTENT_URI).withValues(clusterInfoValues)
					.withSelection("ecluster_dn = ?",
                            new String[] { cluster.getClusterDN() }).build());
			ECLog.i(TAG,"saveClusterInfoListToDb: update cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
		}
		for (ClusterInfo cluster : clusterListFromUdc) {
			clusterInfoValues.clear();
			clusterInfoValues.put("ecluster_dn", cluster.getClusterDN());
			clusterInfoValues.put("ecluster_name", cluster.getClusterName());
			clusterInfoValues.put("ecluster_modify_id", String.valueOf(cluster.getModfiyId()));
			clusterInfoValues.put("ecluster_sort_flag", cluster.getSortFlag());
			if (cluster.isImplicit()) {
				clusterInfoValues.put("dataset1",
						"1");
			} else {
				clusterInfoValues.put("dataset1",
						"0");
			}
			operations.add(ContentProviderOperation.newInsert(EContactsContract.ECluster.CONTENT_URI)
                    .withValues(clusterInfoValues).build());
			ECLog.i(TAG,"saveClusterInfoListToDb: insert cluster: " + IoUtils.getConfusedText(cluster.getClusterDN()));
			
		}
		try {
			ECLog.i(TAG, "saveClusterInfoListToDb, operations size :"+ operations.size());
			ContentProviderApplyBatchUtils.applyBatch("com.altania.ecluster",
					contentResolver, operations, MAX_OPERATION_TIMES);
		} catch (Exception e) {
			ECLog.e(TAG, "saveClusterInfoListToDb, exception :"
					+ Arrays.toString(e.getStackTrace()));
		}
	}
	
	/**
	 * Deletes every cluster row whose ecluster_dn differs from "0" and logs the count returned. A
	 * row with DN "0" is kept.
	 */
	public void clearClusterAndClusterMembersDB(ContentResolver contentResolver) {
		int deleted = contentResolver.delete(EContactsContract.ECluster.CONTENT_URI,
                "ecluster_dn != ?", new String[] { "0" });
		ECLog.i(TAG,
				"clearClusterAndClusterMembersDB" + ", deleted ecluster count is: " + deleted);
	}
	
	/**
	 * The literal selection "_id != -1" needs no arguments and matches every group row whose id is
	 * not -1.
	 */
	public void clearGroupAndGroupMembersDB(ContentResolver contentResolver) {
		int deleted = contentResolver.delete(EContactsContract.Groups.CONTENT_URI,
                "_id != -1", null);
		ECLog.i(TAG, "clearGroupAndGroupMembersDB" + ", deleted egroup count is: " + deleted);
	}
	
	/**
	 * Record for one group's document: its URI, previous and new tags, processing type, URL, name
	 * and type. Both database readers below set previousTag and newTag to the same stored etag.
	 */
	public static class GroupDocInfo {
		private String groupUri = null;
		private String previousTag = null;
		private String newTag = null;
		private String processType = null;
		private String DocUrl = null;
		private String groupName = null;
		private int groupType = 0;

		public String getNewTag() {
			return newTag;
		}

		public void setNewTag(String newTag) {
			this.newTag = newTag;
		}

		public String getPreviousTag() {
			return previousTag;
		}

		public void setPreviousTag(String previousTag) {
			this.previousTag = previousTag;
		}

		public String getProcessType() {
			return processType;
		}

		public void setProcessType(String processType) {
			this.processType = processType;
		}

		public String getGroupUri() {
			return groupUri;
		}

		public void setGroupUri(String groupUri) {
			this.groupUri = groupUri;
		}

		public String getDocUrl() {
			return DocUrl;
		}

		public void setDocUrl(String docUrl) {
			this.DocUrl = docUrl;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getGroupName() {
			return groupName;
		}

		public int getGroupType() {
			return groupType;
		}

		public void setGroupType(int groupType) {
			this.groupType = groupType;
		}
	}
	
	/**
	 * Clears both outputs, then adds one GroupDocInfo per stored group, including groups with no
	 * etag, and maps each group number to its _id. The four parallel lists are used only to build
	 * the log lines. On an exception, both outputs keep whatever was read before it.
	 */
	public void getGroupInfoFromDbWhenLogin(ContentResolver contentResolver,ArrayList<GroupDocInfo> groupDocList,HashMap<String, Integer> groupNumber_IdMap) {
		groupDocList.clear();
        groupNumber_IdMap.clear();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "_id", "group_number",
							"group_type", "group_name",
							"group_etag"},
                    null, null, null);
			if (null == cursor || cursor.getCount() == 0) {
				ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, cursor == null: "
								+ (null == cursor));
				return;
			}
			cursor.moveToFirst();
			cursor.moveToPrevious();
			List<String> groupUriList = new ArrayList<String>();
			List<String> groupNameList = new ArrayList<String>();
			List<String> groupEtagList = new ArrayList<String>();
			List<String> groupTypeList = new ArrayList<String>();
			while (cursor.moveToNext()) {
				int groupId = cursor.getInt(cursor.getColumnIndex("_id"));
				String groupUri = cursor.getString(cursor.getColumnIndex("group_number"));
				String groupETag = cursor.getString(cursor.getColumnIndex("group_etag"));
				int groupType = cursor.getInt(cursor.getColumnIndex("group_type"));
				String groupName = cursor.getString(cursor.getColumnIndex("group_name"));
				groupNumber_IdMap.put(groupUri, groupId);
				GroupDocInfo groupDocInfo = new GroupDocInfo();
				groupDocInfo.setGroupUri(groupUri);
				groupDocInfo.setPreviousTag(groupETag);
				groupDocInfo.setNewTag(groupETag);
				groupDocInfo.setGroupType(groupType);
				groupDocInfo.setGroupName(groupName);
				groupDocList.add(groupDocInfo);
				groupUriList.add(groupUri);
				groupNameList.add(groupName);
				groupEtagList.add(groupETag);
				groupTypeList.add(String.valueOf(groupType));
			}
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupUriList size : "
					+ groupUriList.size() + " , groupUriList : " + IoUtils.getConfusedText(groupUriList));
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupNameList size : "
					+ groupNameList.size() + " , groupNameList : " + IoUtils.getConfusedText(groupNameList));
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupEtagList size : "
					+ groupEtagList.size() + " , groupEtagList : " + IoUtils.getConfusedText(groupEtagList));
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupTypeList size : "
					+ groupTypeList.size() + " , groupTypeList : " + IoUtils.getConfusedText(groupTypeList));
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupDocList.size(): "
					+ groupDocList.size() + " groupNumber_IdMap.size(): "
					+ groupNumber_IdMap.size());
		} catch (Exception e) {
			ECLog.e(TAG, "getGroupInfoFromDbWhenLogin failed! " + Arrays.toString(e.getStackTrace()));
			return;
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Unlike getGroupInfoFromDbWhenLogin, this one skips groups whose etag is null or empty, so
	 * only groups with a stored tag get an entry. The map is not touched.
	 */
	public void getGroupDocListFromDb(ContentResolver contentResolver,
			ArrayList<GroupDocInfo> groupDocList) {
		groupDocList.clear();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "group_number", "group_etag" }, null,
                    null, null);
			if (null == cursor || cursor.getCount() == 0) {
				ECLog.i(TAG, "getGroupDocListFromDb, cursor == null: " + (null == cursor));
				return;
			}
			cursor.moveToFirst();
			cursor.moveToPrevious();
			while (cursor.moveToNext()) {
				String groupUri = cursor.getString(cursor.getColumnIndex("group_number"));
				String groupETag = cursor.getString(cursor
						.getColumnIndex("group_etag"));
				ECLog.i(TAG, "getGroupDocListFromDb, groupUri: " + IoUtils.getConfusedText(groupUri) + " groupETag: "
						+ groupETag);
				if (!TextUtils.isEmpty(groupETag)) {
					GroupDocInfo groupDocInfo = new GroupDocInfo();
					groupDocInfo.setGroupUri(groupUri);
					groupDocInfo.setPreviousTag(groupETag);
					groupDocInfo.setNewTag(groupETag);
					groupDocList.add(groupDocInfo);
				}

			}
			ECLog.i(TAG, "getGroupInfoFromDbWhenLogin, groupDocList.size(): " + groupDocList.size());
		} catch (Exception e) {
			ECLog.e(TAG,
					"getGroupInfoFromDbWhenLogin failed! "
							+ Arrays.toString(e.getStackTrace()));
			return;
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Updates the stored row for this DN with all of its attributes, the etag and a member version
	 * of 1. If no row has the DN, nothing is inserted. The members are then written by the group
	 * info database's saveGroupMemberListToDb, with the member operation id set to 1, and its
	 * result is returned. The looked-up group id is only logged.
	 */
	public boolean saveGroupInfoAndMembers(ContentResolver contentResolver, GroupBasicInfo groupBasicInfo,
			GroupMembersInfo groupMembersInfo) {
		ECLog.i(TAG, "saveGroupInfoAndMembers :"+groupMembersInfo.getMemberInfoList().size());
		int groupId = getGroupIdByGroupDn(contentResolver, groupBasicInfo.getGroupDN());
		ECLog.i(TAG, "saveGroupInfoAndMembers group id : " + groupId);
		ContentValues groupValues = new ContentValues();
		groupValues.put("group_number", groupBasicInfo.getGroupDN());
		groupValues.put("group_name", groupBasicInfo.getGroupName());
		groupValues.put("group_type", groupBasicInfo.getGroupType());
		groupValues.put("dataset1", groupBasicInfo.getIsImplicitgroup());
		groupValues.put("group_owner", groupBasicInfo.getGroupOwner());
		groupValues.put("group_priority", groupBasicInfo.getGroupPriority());
	    groupValues.put("allow_MCPTT_emergency_call", groupBasicInfo.getAllowMCPTTEmergencyCall());
	    groupValues.put("on_network_allow_getting_member_list", groupBasicInfo.getAllowGettingMemberList());
		groupValues.put("owner", groupBasicInfo.getGroupDepartment());
		groupValues.put("protect_media", groupBasicInfo.getProtectMedia());
		groupValues.put("protect_floor_control_signalling", groupBasicInfo.getProtectFloorControlSignalling());
		groupValues.put("supported_service_MCPTT", groupBasicInfo.getSupportedServiceMCPPT());
	    groupValues.put("supported_service_MCDATA", groupBasicInfo.getSupportedServiceMCDATA());
	    groupValues.put("supported_service_MCVIDEO", groupBasicInfo.getSupportedServiceMCVIDEO());
		groupValues.put("group_etag", groupBasicInfo.getGroupETag());
		groupValues.put("group_member_version", 1);
		contentResolver.update(EContactsContract.Groups.CONTENT_URI, groupValues,"group_number = ?", new String[] {groupBasicInfo.getGroupDN()});
		ArrayList<GroupMembersInfo> groupMembersInfosList = new ArrayList<GroupMembersInfo>();
		groupMembersInfo.setGroupMemberOPId(1);
		groupMembersInfosList.add(groupMembersInfo);
		return  EcontactFactory.getInstance().getGroupInfoDb().saveGroupMemberListToDb(contentResolver, groupMembersInfosList, false);
	}

	/**
	 * Returns the _id of the one row with this DN. It returns -1 when no row matches, when more
	 * than one matches, when the cursor is null, or on any exception, so a duplicated DN gives -1
	 * rather than one of the ids.
	 */
	public int getGroupIdByGroupDn(ContentResolver contentResolver, String groupDn) {
		ECLog.i(TAG, "getGroupIdByGroupDn groudn:" + IoUtils.getConfusedText(groupDn));
		Cursor cursor = null;
		try {
			int groupId = -1;
			cursor = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "_id", "group_etag" },
					"group_number = ?", new String[] { groupDn }, null);
			if ((null == cursor || cursor.getCount() != 1)) {
				ECLog.i(TAG, "getGroupIdByGroupDn, cursor == null: "+ (null == cursor) + " or cursor count !=1");
				return -1;
			}
			cursor.moveToFirst();
			cursor.moveToPrevious();
			while (cursor.moveToNext()) {
				groupId = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			ECLog.i(TAG, "getGroupIdByGroupDn group ID:" + groupId);
			return groupId;
		} catch (Exception e) {
			ECLog.e(TAG, "getGroupIdByGroupDn failed! " + Arrays.toString(e.getStackTrace()));
			return -1;
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Writes the operation's etag into every row with its DN. A null etag is written as given,
	 * while a null operation or an empty DN returns without writing.
	 */
	public void updateGroupEtag(ContentResolver contentResolver, GroupIncrementOperation groupIncrementOperation) {
		if (groupIncrementOperation == null) {
			ECLog.i(TAG, "updateGroupEtag groupIncrementOperation is null");
			return;
		}
		String groupDn = groupIncrementOperation.getGroupDN();
		if (TextUtils.isEmpty(groupDn)) {
			ECLog.i(TAG, "updateGroupEtag groupDN is empty");
			return;
		}
		String etag = groupIncrementOperation.getEtag();
		ECLog.i(TAG, "updateGroupEtag groupdn:" + IoUtils.getConfusedText(groupDn) + " etag :" + etag);
		ContentValues values = new ContentValues();
		values.put("group_etag", etag);
		contentResolver.update(EContactsContract.Groups.CONTENT_URI, values,
                "group_number = ?", new String[] { groupDn });
	}
	
	/**
	 * Applies the caller's values to the rows with this DN. It returns early on a null resolver,
	 * an empty DN, or null or empty values.
	 */
	public void updateGroupInfo(ContentResolver contentResolver, String groupDn, ContentValues groupValues) {
		if (contentResolver == null) {
			ECLog.i(TAG, "updateGroupInfo contentResolver is null");
			return;
		}
		if (TextUtils.isEmpty(groupDn)) {
			ECLog.i(TAG, "updateGroupInfo groupDn is null");
			return;
		}
		if (groupValues == null || groupValues.size() == 0) {
			ECLog.i(TAG, "updateGroupInfo no group values");
			return;
		}
		ECLog.i(TAG, "updateGroupInfo groupValues size:" + groupValues.size());
		contentResolver.update(EContactsContract.Groups.CONTENT_URI, groupValues,
                "group_number = ?", new String[] { groupDn });
	}
	
	/**
	 * Clears both lists and reads only scannable groups. A group goes to affiliatedGroups when
	 * ban_scan_edit is not "1" and it is not implicit. It goes to lastAffiliatedImplicitGroups
	 * when ban_scan_edit and last_scannable are both "1" and it is not implicit. An implicit group
	 * (dataset1 "1") joins neither list, nor does one with ban_scan_edit "1" and last_scannable
	 * other than "1".
	 */
	public void getLastImplicitAffiliatedAndAffiliatedGroups(ContentResolver contentResolver,
			ArrayList<String> lastAffiliatedImplicitGroups, ArrayList<String> affiliatedGroups) {
		Cursor cursor = null;
		lastAffiliatedImplicitGroups.clear();
		affiliatedGroups.clear();
		try {
			String selection = "scannable = ?";
			cursor = contentResolver.query(EContactsContract.Groups.CONTENT_URI,
					new String[] { "group_number", "ban_scan_edit",
							"dataset1", "last_scannable" }, selection,
                    new String[] { SCANNABLE }, null);
			if (null == cursor || cursor.getCount() <= 0) {
				ECLog.i(TAG, "getLastScannableImplicitAffiliatedGroups cursot is no data");
				return;
			}
			ECLog.i(TAG, "getLastImplicitAffiliatedAndAffiliatedGroups cursor count:"
							+ cursor.getCount());
			// The do-while can read the first row directly because the count was checked to be
			// above zero.
			cursor.moveToFirst();
			do {
				String groupDn = cursor.getString(cursor.getColumnIndex("group_number"));
				String banScanEidt = cursor.getString(cursor.getColumnIndex("ban_scan_edit"));
				String isImplicitGroup = cursor.getString(cursor.getColumnIndex("dataset1"));
				String lastScannable = cursor.getString(cursor.getColumnIndex("last_scannable"));
				if (!BAN_SCAN_EDIT.equals(banScanEidt) && !IMPLICIT_EGROUP.equals(isImplicitGroup)) {
					ECLog.i(TAG, "getLastImplicitAffiliatedAndAffiliatedGroups affiliatedGroups groupDn:" + IoUtils.getConfusedText(groupDn));
					affiliatedGroups.add(groupDn);
				}
				if (BAN_SCAN_EDIT.equals(banScanEidt)
						&& !IMPLICIT_EGROUP.equals(isImplicitGroup) 
						&& BAN_SCAN_EDIT.equals(lastScannable)) {
					ECLog.i(TAG, "getLastImplicitAffiliatedAndAffiliatedGroups lastAffiliatedImplicitGroups groupDn:" + IoUtils.getConfusedText(groupDn));
					lastAffiliatedImplicitGroups.add(groupDn);
				}
			} while (cursor.moveToNext());
		} catch (Exception e) {
			ECLog.e(TAG, "getLastScannableImplicitAffiliatedGroups Exception :" + e.toString());
		} finally {
            if (cursor != null) {
                cursor.close();
            }
        }
	}
	
	/**
	 * Settings held in public static fields and shared across the process. clearGmsUrlInfo resets
	 * every field to null except partOfGroupUrl, which keeps its fixed path.
	 */
	public static class GmsUrlInfo {
		private static final String TAG = "GmsUrlInfo";
		public static String gms = null;
		public static String gms_uri = null;
		public static String gms_http_proxy = null;
		public static String groupCreationXUI = null;
		public static String partOfGroupUrl = "/org.openmobilealliance.groups/users/";
		public static String isPlugTestMode = null;
		public static String isDirectMode = null;

		public static void clearGmsUrlInfo() {
			ECLog.i(TAG, "clearGmsUrlInfo.");
			gms = null;
			gms_uri = null;
			gms_http_proxy = null;
			groupCreationXUI = null;
			isPlugTestMode = null;
			isDirectMode = null;
		}
		
		/**
		 * True only for the exact lowercase string "true"; null, "TRUE" or "1" give false.
		 */
		public static boolean isPlugTestMode() {
			if ("true".equals(isPlugTestMode)) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Same rule as isPlugTestMode: only the exact string "true" counts.
		 */
		public static boolean isDirectMode() {
			if ("true".equals(isDirectMode)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * XPath expressions for group documents and their change documents. The "*:" prefix matches an
	 * element or attribute in any namespace, which needs an XPath 2.0 or later engine.
	 */
	public static class GroupDocParse {
		/**
		 * Unlike ROOTPATH, this path is relative and starts from an xcap-diff element, not from
		 * anywhere in the document.
		 */
		public static final String ROOTPATH_WITH_ROOT = "xcap-diff//*:document";
		public static final String ROOTPATH = "//*:document";
		public static final String NEW_ETAG = "//*:document/@new-etag";
		public static final String PREVIOUS_ETAG = "//*:document/@previous-etag";
		public static final String URL = "//*:document/@sel";
		public static final String XCAPROOT = "//*:xcap-diff/@xcap-root";
		public static final String REPLACE = "//*:replace";
		public static final String ADD = "//*:add";
		public static final String REMOVE = "//*:remove";
		/**
		 * UPDATE_GROUPNAME and UPDATE_MEMBERNAME hold the same expression, so a replace node's
		 * display name is read the same way for a group and for a member.
		 */
		public static final String UPDATE_GROUPNAME = "//*:replace/*:display-name/text()";
		public static final String UPDATE_GROUPINFO_SEL = "/group/list-service";
		public static final String UPDATE_ON_NETWORK_GROUP_PRIORITY = "//*:replace/*:on-network-group-priority/text()";
		public static final String MEMBER_REPLACE_URI = "//*:replace/@sel";
		public static final String UPDATE_MEMBERNAME = "//*:replace/*:display-name/text()";
		public static final String MEMBER_ADD_URI = "//*:add/*:entry/@uri";
		public static final String ADD_MEMBERNAME = "//*:add/*:entry/*:display-name/text()";
		public static final String MEMBER_REMOVE_URI = "//*:remove/@sel";
		public static final String MEMBER_ROOTPATH = "//*:group/*:list-service/*:list/*:entry";
		public static final String MEMBERN_UMBER = "//*:entry/@uri";
		public static final String ADD_MEMBERPRIORITY = "//*:entry/*:user-priority/text()";
		public static final String UPDATE_MEMBERPRIORITY = "//*:replace/*:user-priority/text()";
		public static final String DIFF = "diff:";
	}
	
	/**
	 * XPath expressions for the user profile document. The entry-level paths start with "//", so
	 * they search the whole node they are evaluated against.
	 */
	public static class UserProfileDocParse {
		public static final String ALLOW_GROUP_CREATION = "//*:DynamicGroupCreationAuth/text()";
		public static final String IMPLICITAFFILIATIONS_ROOTPATH = "//*:ImplicitAffiliations/*:entry";
		public static final String IMPLICITAFFILIATEDGROUP_URI = "//*:entry/*:uri-entry/text()";
		public static final String GROUP_ROOTPATH = "//*:MCPTTGroupInfo/*:entry";
		public static final String GROUP_URI = "//*:uri-entry/text()";
		public static final String GROUP_NAME = "//*:display-name/text()";
		public static final String GROUP_TYPE = "//*:group-type/text()";
		public static final String DEPARTMENT = "//*:MissionCriticalOrganization/text()"; 
		/**
		 * Each constant below is paired with a child element of a cluster entry, and the relation
		 * constants do the same for cluster-member entries.
		 */
		public static final String CLUSTERINFO_ROOTPATH = "//*:groupCategory/*:cl/*:groupCategoryBaseInfo";
		public static final String CLUSTERNAME = "//*:n/text()";
		public static final String CLUSTERDN = "//*:d/text()";
		public static final String CLUSTER_MODIFYID = "//*:m/text()";
		public static final String CLUSTER_SORTFLAG = "//*:s/text()";
		public static final String CLUSTER_MEMBER_ROOTPATH = "//*:groupCategory/*:cg/*:groupCategoryRelation";
		public static final String CLUSTER_MEMBER_GROUPDN = "//*:g/text()";
		public static final String CLUSTER_MEMBER_CLUSTERDN = "//*:c/text()";
		public static final String CLUSTER_MEMBER_SORTFLAG = "//*:s/text()";
	}

	/**
	 * XPath expressions that read the text of single elements from a configuration document, with
	 * any namespace allowed.
	 */
	public static class InitDocParse {
		public static final String GMS = "//*:gms/text()";
		public static final String GMS_URI = "//*:GMS-URI/text()";
		public static final String GMS_HTTP_PROXY = "//*:gms-http-proxy/text()";
		public static final String GROUP_CREATION_XUI = "//*:group-creation-XUI/text()";
		public static final String USE_DIRECT_MODE = "//*:use-direct-mode/text()";
		public static final String USE_THIRD_PARTY_IDMS = "//*:use-third-party-idms/text()";
	}
	
	/**
	 * XPath expressions that read the alternative value and the error text from a dynamic-group
	 * response.
	 */
	public static class DynamicGroupResponseParse {
		public static final String ALT_VALUE = "//*:alt-value/text()";
		public static final String ERROR = "//*:extension/*:error/text()";
	}

    public static final int GROUP_MEMBER_DOWNLOADFAIL_RETRY_TIMES = 3;
    /**
     * Passed as the last argument of every applyBatch call in this class, both directly and
     * through handleContentProviderOperations.
     */
    public static final int MAX_OPERATION_TIMES = 480;
}
