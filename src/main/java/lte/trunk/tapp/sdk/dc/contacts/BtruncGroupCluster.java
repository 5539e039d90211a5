/*
 * Supplies GroupCluster's hooks for cluster data. It builds four content URIs across three
 * provider authorities: the cluster and member tables, update status and sync status. It also
 * builds a group_dn selection that matches a number with and without its country code, and an
 * update-status check. queryUpdatestatus reads two flags from the first row behind the status URI
 * through the inherited resolver and folds them into a single 0 or 1 result.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Arrays;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.utils.CCUtils;

public class BtruncGroupCluster extends GroupCluster {
	public static final String TAG = "GroupCluster";
	protected String mAuthority = "com.altania.ecluster";
	protected String clusterSuffix = "btruncecluster";
	protected String memberClusterSuffix = "btrunceclustermembers";
	
	protected String statusAuhority = "com.altania.ecluster.btrunc.status";
	protected String statusSuffix = "updatestatus";
	
	protected String syncStatusAuthority = "com.altania.ecluster.syncstatus";
	protected String syncSuffix = "btruncsyncstatus";

	@Override
	protected Uri getClusterUri() {
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority),
				clusterSuffix);
		return uri;
	}

	@Override
	protected Uri getClusterMemberUri() {
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + mAuthority),
				memberClusterSuffix);
		return uri;
	}
	
	@Override
	protected Uri getStatusUri() {
		// Status and sync status each use their own authority rather than mAuthority, so changing
		// mAuthority alone does not move them.
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + statusAuhority),
				statusSuffix);
		return uri;
	}
	
	@Override
	protected Uri getSyncStatusUri(){
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + syncStatusAuthority),
				syncSuffix);
		return uri;
	}

	@Override
	protected Pair<String, String[]> getGroupNumberSelection(String groupNumber) {
		String group_number_withcc = groupNumber;//带国家码的group号
		String group_number_withoutcc = groupNumber;//不带国家码的group号
		boolean isCCformate = CCUtils.isCCFormate(groupNumber);
		// The derivation is the same as in the group class, but the clause matches on group_dn
		// instead of group_number. Whichever variant is not derived keeps the input as given.
		if (!isCCformate) {
			String cc = getLocalCC();
			group_number_withcc = CCUtils.contactCCodeAndNumber(cc,
					groupNumber);
		} else {
			group_number_withoutcc = CCUtils.getNumberWithoutCountryCode(
					groupNumber);
		}
		String group_number_selection = "group_dn = ? or "
				+ "group_dn" + " = ?";
		String[] group_nuber_selection_arg = new String[] { group_number_withcc,
				group_number_withoutcc };
		Pair<String, String[]> pair = new Pair<String, String[]>(group_number_selection,group_nuber_selection_arg);
		return pair;
	}
	
	
	/**
	 * 获取本地国家码
	 */
	private String getLocalCC() {
		String cc = null;
		try {
			cc = SMManager.getDefaultManager().getBtruncCountryCode();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage());
		}
		MyLog.i(TAG, "getCountryCode,cc is " + cc);
		// Lookup exceptions are logged and swallowed, so callers get an empty string instead of an
		// error or null.
		if (TextUtils.isEmpty(cc)) {
			return "";
		} else {
			return cc;
		}
	}
	public static final String BTRUNC_UPDATE_STATUS_CLUSTER = "btrunc_cluster_update_status";
	public static final String BTRUNC_UPDATE_STATUS_GROUP = "btrunc_group_update_status";
	@Override
	public int queryUpdatestatus() {
		int updateStatusCluster = 0;//结束写库
		int updateStatusGroup = 0;//结束写库
		Cursor cu = null;
		Uri uri = getStatusUri();
		try {
			// Only the first row is read. A null or empty cursor, or any exception, leaves both
			// flags at their initial 0, which makes the method return 0.
			cu = resolver.query(uri, null, null, null, null);
			if (cu != null && cu.moveToFirst()) {
				updateStatusCluster = cu.getInt(cu
						.getColumnIndex(BTRUNC_UPDATE_STATUS_CLUSTER));
				updateStatusGroup = cu.getInt(cu
						.getColumnIndex(BTRUNC_UPDATE_STATUS_GROUP));
				
			} else {
				MyLog.e(TAG, "BtruncStatusOperator query cursor null!");
			}
		} catch (Exception e) {
			MyLog.e(TAG, Arrays.toString(e.getStackTrace()));
		} finally {
			if (cu != null) {
				cu.close();
			}
		}
		MyLog.i(TAG,
				"BtruncStatusOperator isDBUpdateEnd Cluster: "
						+ updateStatusCluster +", Group:"+updateStatusGroup);
		// The bitwise OR is zero only when both flags are 0. For example, cluster 0 and group 2
		// give 2, so 1 is returned; any nonzero flag, negative included, yields 1.
		if((updateStatusCluster |updateStatusGroup)==0){
			return 0;
		}else{
			return 1;
		}
	}
}
