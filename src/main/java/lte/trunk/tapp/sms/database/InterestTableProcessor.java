/*
 * Keeps a per-conversation disturb setting in an interest table through a ContentResolver. Each
 * row is keyed by the number without its country code plus a thread type, and the stripped country
 * code goes in a separate cc_code column. UpdateInterestTable looks up the row with getInterstInfo
 * and either inserts a new one or rewrites only the disturb column by _id when the value differs;
 * it then finds the matching thread id so thread observers hear of the change. Rows can be deleted
 * by address and type, or through the recipient and type read from thread rows. A second set of
 * checks reads group-scan provider data to decide whether a group is scannable, is the current
 * group, or is dynamic, picking URIs and number formats by platform mode.
 */
package lte.trunk.tapp.sms.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.contacts.ContactCompatibilityManagement;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.sms.db.ThreadDBChangeNotifier;
import lte.trunk.tapp.sdk.sms.utils.NumberProcessorManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sms.info.InterestInfo;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.utils.CCUtils;

/**
 * Holds only static helpers and no instance state besides the log tag; every cursor is closed in a
 * finally block by the method that opened it.
 */
public class InterestTableProcessor {
	private static final String TAG = "InterestTableProcessor";

	public static boolean UpdateInterestTable(String address, int threadType,
			int disturb, Context context) {
		// An empty or null address is rejected with false before any provider access, so nothing
		// is inserted or notified.
		if (TextUtils.isEmpty(address)) {
			MyLog.e(TAG, "args err: " + "address=" + null);
			return false;
		}
		MyLog.i(TAG, "address=" + Utils.toSafeText(address) + ",threadType= "
				+ threadType + ",disturb = " + disturb);
		// A null result means no row matched getInterstInfo's number, type and optional cc_code
		// rule, so a fresh row is inserted.
		InterestInfo oldInfo = getInterstInfo(address, threadType, context);
		// notifyDisturbanceChange compares the thread recipient with this stripped form, not with
		// the raw address.
		String addrWithoutCC = CCUtils.getNumberWithoutCountryCode(address);
		if (oldInfo == null) {
			return insertInterestInfo(address, threadType, disturb, context);
		} else {
			// An unchanged value returns true without writing and without notifying observers.
			if (oldInfo.getDisturb() == disturb) {
				MyLog.i(TAG, "disturb status is same,no need to update");
				return true;
			}
			// The update targets the row's _id, so its address and cc_code stay as stored.
			// Observers are notified whatever the update result is, and the return value reflects
			// only the update.
			boolean result = updateInterestDisturb(disturb, oldInfo.getId(),
					context);
			notifyDisturbanceChange(addrWithoutCC, threadType, context);
			return result;
		}

	}

	/**
	 * Splits the address into country code and bare number and stores them in separate columns, so
	 * the address column holds the number without its code.
	 */
	public static boolean insertInterestInfo(String address, int threadType,
			int disturb, Context context) {
		
	    String ccCode = CCUtils.getCCCodeFromAddress(address);
		String addr = CCUtils.getNumberWithoutCountryCode(address);
		ContentValues values = new ContentValues();
		values.put("address", addr);
		values.put("thread_type",
				threadType);
		values.put("disturb", disturb);
		values.put("cc_code", ccCode);
		ContentResolver resolver = context.getContentResolver();
		Uri uri = resolver.insert(
				SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, values);
		// The notification is sent before the insert result is checked, so it goes out even when
		// the insert fails.
		notifyDisturbanceChange(addr, threadType, context);
		boolean rslt = false;
		// A null Uri from insert counts as failure; any returned Uri counts as success.
		if (null != uri) {
			MyLog.i(TAG, "insert disturb sucss");
			rslt = true;
		} else {
			MyLog.e(TAG, "insert disturb fail");
		}
		return rslt;
	}

	/**
	 * Returns true only when at least one row with this _id was changed.
	 */
	private static boolean updateInterestDisturb(int newStatus, int id,
			Context context) {
		ContentValues values = new ContentValues();
		values.put("disturb", newStatus);
		ContentResolver resolver = context.getContentResolver();
		String selection = "_id=?";
		String[] selectionArgs = new String[] { String.valueOf(id) };
		int updateRows = resolver.update(
				SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, values,
				selection, selectionArgs);
		boolean rslt = false;
		if (updateRows > 0) {
			MyLog.i(TAG, "interestT update downstatus succ");
			rslt = true;
		} else {
			MyLog.e(TAG, "interestT update downstatus fail");
		}
		return rslt;
	}
	
	/**
	 * Reads the cc_code of the first row matching the bare number and thread type. It returns an
	 * empty string when the cursor is null or no row matches. With a null sort order, which row
	 * counts as first is up to the provider.
	 */
	private static String getCcCodeFromDB(String address, int threadType,
			Context context)
	{
		String ccCode = "";
		String selection = "address=? and thread_type =? ";
		String addr = CCUtils.getNumberWithoutCountryCode(address);
		String[] selectionArgs = new String[] { addr,
				String.valueOf(threadType) };
		Cursor cursor = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			cursor = resolver.query(
					SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				   ccCode = cursor
						.getString(cursor
								.getColumnIndex("cc_code"));
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return ccCode;
	}

	public static InterestInfo getInterstInfo(String address, int threadType,
			Context context) {
		if (TextUtils.isEmpty(address)) {
			return null;
		}
		String selection;
		String[] selectionArgs;
		ContentResolver resolver = context.getContentResolver();

		//judge whether add cc_code in the selection.
		String cc_code_from_address = CCUtils.getCCCodeFromAddress(address);
		String cc_code_in_db = getCcCodeFromDB(address,threadType,context); 
		String addr = CCUtils.getNumberWithoutCountryCode(address);
		
		// The cc_code filter is added only when both the incoming address carries a code and the
		// stored row has one. In that case a row stored under a different code is not matched. If
		// either side lacks a code, matching is by number and type alone.
		if (!TextUtils.isEmpty(cc_code_from_address)
				&& !TextUtils.isEmpty(cc_code_in_db)) {
			selection = "address=? and thread_type =?  and cc_code=?";
			selectionArgs = new String[] { addr,
					String.valueOf(threadType),
					cc_code_from_address };
		} else {
			selection = "address=? and thread_type =? ";
			selectionArgs = new String[] { addr,
					String.valueOf(threadType) };
		}
	
		Cursor cursor = null;
		InterestInfo interestInfo = null;
		try {
			cursor = resolver.query(
					SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			// Only the first matching row is read. The InterestInfo gets the caller's original
			// address rather than the stored bare number.
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor
						.getInt(cursor
								.getColumnIndex("_id"));
				int disturb = cursor
						.getInt(cursor
								.getColumnIndex("disturb"));

				interestInfo = new InterestInfo();
				interestInfo.setId(id);
				interestInfo.setDisturb(disturb);
				interestInfo.setAddress(address);
				interestInfo.setThreadType(threadType);
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return interestInfo;
	}

	/**
	 * Uses the same selection rule as getInterstInfo and returns true when any row matches,
	 * whatever its disturb value.
	 */
	public static boolean hasNonDisturbSettingRecord(String address,
			int threadType, Context context) {
		boolean ret = false;
		if (TextUtils.isEmpty(address)) {
			return ret;
		}
		String selection;
		String[] selectionArgs;
		ContentResolver resolver = context.getContentResolver();
		//judge whether add cc_code in the selection.
		String cc_code_from_address = CCUtils.getCCCodeFromAddress(address);
		String cc_code_in_db = getCcCodeFromDB(address,threadType,context);
		String addr = CCUtils.getNumberWithoutCountryCode(address);
		if (!TextUtils.isEmpty(cc_code_from_address)
				&& !TextUtils.isEmpty(cc_code_in_db)) {
			selection = "address=? and thread_type =?  and cc_code=?";
			selectionArgs = new String[] {addr, String.valueOf(threadType),
					cc_code_from_address };
		} else {
			selection = "address=? and thread_type =? ";
			selectionArgs = new String[] {addr, String.valueOf(threadType) };
		}
		
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			// 找出一条disturbance纪录,就不需要循环浪费时间
			if (cursor != null && cursor.getCount() > 0) {
				ret = true;
			}
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		MyLog.i(TAG, "hasNonDisturbSettingRecord " + ret);
		return ret;
	}

	/**
	 * For each thread id, reads recipient and thread_type from the thread table, then removes
	 * interest rows with exactly that recipient string and type.
	 */
	public static boolean deleteInterestInfoByThreadId(Integer[] threads,
			Context context) {
		boolean rslt = false;
		String address = null;
		int threadType = 0;
		ContentResolver resolver = context.getContentResolver();
		for (Integer tid : threads) {
            // Null entries in the array are skipped without a query.
            if (tid == null) {
                continue;
            }
			String selection = "_id = ?";
			String[] selectionArgs = new String[] { String.valueOf(tid) };
			Cursor cursor = resolver
					.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI,
							null, selection, selectionArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						address = cursor.getString(cursor
								.getColumnIndex("recipient"));
						threadType = cursor.getInt(cursor
								.getColumnIndex("thread_type"));
						MyLog.i(TAG, "deleteInterestInfoByThreadId address:" + Utils.toSafeText(address)
								+ ", threadtype:" + threadType);
					}
				} finally {
					cursor.close();
				}
			}

			if (!TextUtils.isEmpty(address)) {
				deleteInterestInfo(address, threadType, context);
			}
		}

		
		return rslt;

	}
	
	/**
	 * The address is used as given, without stripping a country code, so it must already match the
	 * stored bare-number form. Returns true when at least one row was deleted.
	 */
	public static boolean deleteInterestInfo(String address,
			int threadType, Context context) {

		ContentResolver resolver = context.getContentResolver();
		String deleteWhere = "address = ? and thread_type = ? ";
		String[] deleteArgs = new String[] { address,
				String.valueOf(threadType) };

		int result = resolver.delete(
				SmsmmsMetaData.InterestTableMetaData.CONTENT_URI, deleteWhere,
				deleteArgs);

		boolean rslt = false;
		if (result > 0) {
			MyLog.i(TAG, "delete disturb sucss");
			rslt = true;
		} else {
			MyLog.e(TAG, "delete disturb fail");
		}

		return rslt;
	}
	
	/**
	 * Defaults to true. An empty address, a null cursor, or no matching group row all count as
	 * scannable. Only a scannable value of 1 gives true, and any other value gives false.
	 */
	public static boolean isScanGroup(String address, int threadType,
			Context context) {
		MyLog.i(TAG, "start isScanGroup " + System.currentTimeMillis() + " : " + Utils.toSafeText(address));
		Cursor cursor = null;
		boolean ret = true;
		if (TextUtils.isEmpty(address)) {
			return ret;
		}

		Uri queryUri;
		ContentResolver resolver = context.getContentResolver();

		String selections;
		String[] selectionArgs;
		String scannable;
		// In Btrunc mode a group number may be stored with or without the configured country code,
		// so both forms are queried with OR.
		if (PlatformOperator.isBtruncMode()) {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_BTRUNC;
			scannable = "scannable";
			selections = "group_dn = ? or group_dn = ? ";
			String addrWitoutCCCode = CCUtils
					.getNumberWithoutCountryCode(address);
			String addrWithCCCode = addCountryCodeToAddress(address);
			selectionArgs = new String[] { addrWitoutCCCode, addrWithCCCode };
		} else {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_3GPP_AND_WITTEN;
			scannable = "scannable";
			selections = "group_dn = ? ";
			// Other modes query a single form, prefixed with a tel URI when the contact layer
			// reports that format is supported.
			ContactCompatibilityManagement mContactCompatibilityManagement = new ContactCompatibilityManagement();
			boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement
					.isSuprotTelUriFormat();
			if (mIsSuprotTelUriFormat) {
				address = mContactCompatibilityManagement.addTelUri(address);
			}
			selectionArgs = new String[] { address };
		}

		try {
			int scan;
			// The permission check runs before the provider query.
			RuntimeEnv.checkPermission("SMS",
					RuntimeEnv.appContext,
					"lte.trunk.permission.DATACENTER_MANAGER",
					"queryAllGroupsByClusterId");
			cursor = resolver.query(queryUri, null, selections, selectionArgs,
					null);

			// Only the first matching group row is read, even when both OR forms match different
			// rows.
			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				scan = cursor
						.getInt(cursor.getColumnIndexOrThrow(scannable));
				if (1 == scan) {
					ret = true;
				} else {
					ret = false;
				}
				MyLog.i(TAG, "groupscan: " + scan + ", address:" + Utils.toSafeText(address));
			}
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}

		MyLog.i(TAG, "end isScanGroup " + System.currentTimeMillis() + " : " + Utils.toSafeText(address) + ", cursor=" + cursor);

		return ret;
	}

    /**
     * Prefixes the Btrunc country code unless no code is configured or the address is already in
     * CC format. For example, code "44" and address "5001" give "445001".
     */
    private static String addCountryCodeToAddress(String address) {
        String ccCode = SMManager.getDefaultManager().getBtruncCountryCode();

        if (TextUtils.isEmpty(ccCode)) {
            return address;
        }

        // An address already in CC format is returned unchanged, so the code is never prefixed
        // twice.
        if (CCUtils.isCCFormate(address)) {
            return address;
        }

        return ccCode + address;

    }

	/**
	 * Defaults to false. Reads current_egroup from the first row flagged current_ecluster = 1,
	 * strips tel URI and country code from both that value and the address, and compares the
	 * results for equality.
	 */
	public static boolean isCurrentGroup(String address, int threadType,
			Context context) {
		MyLog.i(TAG, "start isCurrentGroup " + System.currentTimeMillis());

		boolean ret = false;
		Cursor cursor = null;

		if (TextUtils.isEmpty(address)) {
			return ret;
		}

		Uri queryUri;
		String currentGroupTag;
		ContentResolver resolver = context.getContentResolver();

		if (PlatformOperator.isBtruncMode()) {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_BTRUNC_CURRENT_GROUP;
			currentGroupTag = "current_egroup";
		} else {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_3GPP_AND_WITTEN_CURRENT_GROUP;
			currentGroupTag = "current_egroup";
		}

		String selection = "current_ecluster = ? ";
		String[] selectionArgs = new String[] { "1" };

		try {
			RuntimeEnv.checkPermission("SMS",
					RuntimeEnv.appContext,
					"lte.trunk.permission.DATACENTER_MANAGER",
					"queryAllGroupsByClusterId");
			cursor = resolver.query(queryUri, null, selection, selectionArgs,
					null);

			if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
				NumberProcessorManager numberProcessorManager = NumberProcessorManager
						.getInstance();
				String currentGroupNumber = cursor
						.getString(cursor
								.getColumnIndexOrThrow(currentGroupTag));
				currentGroupNumber = numberProcessorManager
						.rmvTelUriAndCountryCode(currentGroupNumber);

				String addr = numberProcessorManager
						.rmvTelUriAndCountryCode(address);
				// An empty current-group number never matches, even if the stripped address is
				// also empty.
				if (!TextUtils.isEmpty(currentGroupNumber)
						&& currentGroupNumber.equals(addr)) {
					ret = true;
				} else {
					ret = false;
				}
				MyLog.i(TAG, "currentgroup: " + Utils.toSafeText(currentGroupNumber)
						+ ", query_address: " + Utils.toSafeText(address));
			}
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}

		MyLog.i(TAG, "end isCurrentGroup " + System.currentTimeMillis());

		return ret;
	}
	
	/**
	 * Uses the same lookup as isScanGroup but reads group_type. It defaults to true for an empty
	 * address or when no row is found, and gives true only for type 3.
	 */
	public static boolean isDynamicGroup(String address, int threadType,
			Context context) {
		MyLog.i(TAG, "start isDynamicGroup " + System.currentTimeMillis() + " : " + Utils.toSafeText(address));
		Cursor cursor = null;
		boolean ret = true;
		if (TextUtils.isEmpty(address)) {
			return ret;
		}

		Uri queryUri;
		ContentResolver resolver = context.getContentResolver();

		String selections;
		String[] selectionArgs;
		String grouptype;
		if (PlatformOperator.isBtruncMode()) {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_BTRUNC;
			grouptype = "group_type";
			selections = "group_dn = ? or group_dn = ? ";
			String addrWitoutCCCode = CCUtils
					.getNumberWithoutCountryCode(address);
			String addrWithCCCode = addCountryCodeToAddress(address);
			selectionArgs = new String[] { addrWitoutCCCode, addrWithCCCode };
		} else {
			queryUri = SmsmmsMetaData.GroupScanMetaData.CONTENT_URI_3GPP_AND_WITTEN;
			grouptype = "group_type";
			selections = "group_dn = ? ";
			ContactCompatibilityManagement mContactCompatibilityManagement = new ContactCompatibilityManagement();
			boolean mIsSuprotTelUriFormat = mContactCompatibilityManagement
					.isSuprotTelUriFormat();
			if (mIsSuprotTelUriFormat) {
				address = mContactCompatibilityManagement.addTelUri(address);
			}
			selectionArgs = new String[] { address };
		}

		try {
			int type;
			RuntimeEnv.checkPermission("SMS",
					RuntimeEnv.appContext,
					"lte.trunk.permission.DATACENTER_MANAGER",
					"queryAllGroupsByClusterId");
			cursor = resolver.query(queryUri, null, selections, selectionArgs,
					null);

			if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
				type = cursor.getInt(cursor.getColumnIndexOrThrow(grouptype));
				if (3 == type) { // dynamic group
					ret = true;
				} else {
					ret = false;
				}
				MyLog.i(TAG, "isDynamicGroup: " + type + ",address:" + Utils.toSafeText(address));
			}
		} finally {

			if (null != cursor) {
				cursor.close();
			}
		}

		MyLog.i(TAG, "end isDynamicGroup " + System.currentTimeMillis() + " : " + Utils.toSafeText(address) + ", cursor=" + cursor);

		return ret;
	}

  /**
   * Nothing is sent when the lookup returns -1, meaning no thread row has this recipient and type.
   */
  private static void notifyDisturbanceChange(String address, int threadType, Context context) {
        int threadId = getThreadIdForAddressAndThreadType(context, address, threadType);
        if (threadId != -1) {
            ThreadDBChangeNotifier.getInstance().notifyThreadUpdate(Arrays.asList(new Integer[]{threadId}));
        }
    }

  /**
   * Returns the _id of the first thread row whose recipient and thread_type equal the arguments.
   * It returns -1 when none matches, and any exception from the query or cursor is logged and also
   * yields -1.
   */
  private static int getThreadIdForAddressAndThreadType(Context context,String address, int threadType) {
      int resultThreadId = -1;
      String[] projection = { "_id" };
      String selection = "recipient=? and thread_type=?";
      String[] selectionArgs = new String[] { address,
              String.valueOf(threadType) };

      Cursor insertCursor = null;
      try {
          insertCursor = context.getContentResolver().query(
                  SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, projection, selection,
                  selectionArgs, null);
          if (insertCursor.moveToFirst()) {
              resultThreadId = insertCursor.getInt(insertCursor
                      .getColumnIndex("_id"));
          }
          MyLog.w(TAG, "insert Thread OK, insertedTid =" + resultThreadId);
      } catch (Exception e) {
          MyLog.e(TAG, "operate cursor exception", e);
      } finally {
          if (insertCursor != null) {
              insertCursor.close();
          }
      }

      return resultThreadId;
  }

}
