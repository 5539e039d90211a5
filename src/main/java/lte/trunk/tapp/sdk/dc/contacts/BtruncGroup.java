/*
 * Supplies the overridden hooks of Group. It builds two content URIs from the public Authorities
 * field plus a path suffix. It also builds selection pairs that match a group number whether or
 * not the number carries a country code. Each selection method checks the number's format with
 * CCUtils and derives the missing variant, using the device's country code from SMManager when the
 * number lacks one. It then returns a two-placeholder OR clause on group_number with both variants
 * as arguments.
 */
package lte.trunk.tapp.sdk.dc.contacts;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.utils.CCUtils;

public class BtruncGroup extends Group{
	public static final String TAG = "BtruncGroup";
	public String Authorities =  "com.altania.egroups";
	public String groupSuffix = "btruncgroups";
	public String groupMemberSuffix = "groupsmembers";
	@Override
	protected Uri getGroupUri() {
		// The URI is rebuilt from the public fields on every call, so reassigning Authorities or
		// groupSuffix changes the target of every later query.
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + Authorities),
				groupSuffix);
		return uri;
	}
	@Override
	protected Uri getGroupMemberUri() {
		Uri uri = Uri.withAppendedPath(Uri.parse("content://" + Authorities),
				groupMemberSuffix);
		return uri;
	}
	
	@Override
	protected Pair<String, String[]> getGroupNumberSeletion(String groupNumber) {
		String group_number_withcc = groupNumber;//带国家码的group号
		String group_number_withoutcc = groupNumber;//不带国家码的group号
		boolean isCCformate = CCUtils.isCCFormate(groupNumber);
		// Only one variant is derived and the other keeps the input unchanged, so the arguments
		// always include the caller's number exactly as given.
		if (!isCCformate) {
			String cc = getLocalCC();
			group_number_withcc = CCUtils.contactCCodeAndNumber(cc,
					groupNumber);
		} else {
			group_number_withoutcc = CCUtils.getNumberWithoutCountryCode(
					groupNumber);
		}
		String group_number_selection = "group_number = ? or "
				+ "group_number" + " = ?";
		String[] group_nuber_selection_arg = new String[] { group_number_withcc,
				group_number_withoutcc };
		Pair<String, String[]> pair = new Pair<String, String[]>(group_number_selection,group_nuber_selection_arg);
		return pair;
		
		
	}
	
	@Override
	protected Pair<String, String[]> getGroupNumberSeletionForMember(String groupNumber) {
		String group_number_withcc = groupNumber;//带国家码的group号
		String group_number_withoutcc = groupNumber;//不带国家码的group号
		boolean isCCformate = CCUtils.isCCFormate(groupNumber);
		if (!isCCformate) {
			String cc = getLocalCC();
			group_number_withcc = CCUtils.contactCCodeAndNumber(cc,
					groupNumber);
		} else {
			group_number_withoutcc = CCUtils.getNumberWithoutCountryCode(
					groupNumber);
		}
		String group_number_selection = "group_number = ? or "
				+ "group_number" + " = ?";
		// The arguments are in the reverse order of getGroupNumberSeletion. Both placeholders test
		// the same column under OR, so the matched rows are the same.
		String[] group_nuber_selection_arg = new String[] { group_number_withoutcc,
				group_number_withcc };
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
		// An exception from SMManager is logged above and leaves cc null, so a failed lookup and a
		// null or empty code both end here and return an empty string, never null.
		if (TextUtils.isEmpty(cc)) {
			return "";
		} else {
			return cc;
		}
	}
	
	
}
