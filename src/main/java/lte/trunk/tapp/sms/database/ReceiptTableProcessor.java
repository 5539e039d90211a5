/*
 * Stores and reads delivery receipts through the ContentResolver at
 * ReceiptTableMetaData.CONTENT_URI, with every operation keyed by packet id. Insert-or-update
 * first queries by packetid, then updates the matching rows or inserts a new row. The status
 * update and the delete act on all rows with that packet id. Both readers turn cursor rows into
 * ReceiptInfo objects through one private helper, which closes the cursor itself.
 */
package lte.trunk.tapp.sms.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData.ReceiptTableMetaData;
import lte.trunk.tapp.sms.info.ReceiptInfo;

public class ReceiptTableProcessor {
	private static final String TAG = "ReceiptTableProcessor";

	public static boolean insertOrUpdateReceiptTable(ReceiptInfo dInfo,
			Context context) {
		
		MyLog.i(TAG, "insertOrUpdateReceiptTable receiptinfo = "
				+ dInfo);
		// A null receipt is rejected before any resolver call. The log line above it only prints
		// the value.
		if (null == dInfo) {
			MyLog.e(TAG, "args err: ReceiptInfo=" + dInfo);
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("address", dInfo.getAddress());
		values.put("groupid", dInfo.getGroup());
		values.put("status", dInfo.getStatus());
		values.put("packetid", dInfo.getPacketId());

		ContentResolver resolver = context.getContentResolver();

		// The same selection drives both the existence check and the update, so the update
		// rewrites every row sharing this packet id, not only the first one found.
		String selection = "packetid=?";
		String[] selectionArgs = { String.valueOf(dInfo.getPacketId()) };

		Cursor cursor = null;
		try {
			cursor = resolver.query(ReceiptTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			// Only whether at least one row exists matters here; no row content is read. A null
			// cursor falls through to the insert branch.
			if (cursor != null && cursor.moveToNext()) {
				int ret = resolver.update(ReceiptTableMetaData.CONTENT_URI,
						values, selection, selectionArgs);
				if (ret > 0) {
					MyLog.i(TAG, "ReceiptInfo update succ");
					return true;
				} else {
					MyLog.e(TAG, "ReceiptInfo update fail");
					return false;
				}

			} else {
				Uri uri = resolver.insert(ReceiptTableMetaData.CONTENT_URI,
						values);
				if (uri != null) {
					MyLog.i(TAG, "ReceiptInfo insert succ");
					return true;
				} else {
					MyLog.e(TAG, "ReceiptInfo insert fail");
					return false;
				}
			}
		} finally {
			// Runs on every return inside the try block, so the cursor is closed whichever branch
			// was taken.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Writes only the status column. It returns false when no row has this packet id, as well as
	 * when the provider reports a negative count.
	 */
	public static boolean updateReceiptstatus(int newStatus, long packetid, Context context) {
		MyLog.i(TAG, "updateReceiptbyPacketId  packetId is "
				+ Utils.toSafeText(String.valueOf(packetid)) + " new status= " + newStatus);
		ContentValues values = new ContentValues();
		values.put("status", newStatus);

		ContentResolver resolver = context.getContentResolver();

		String selection = "packetid=?";
		String[] selectionArgs = { String.valueOf(packetid) };

		int ret = resolver.update(ReceiptTableMetaData.CONTENT_URI, values,
				selection, selectionArgs);
		if (ret > 0) {
			MyLog.i(TAG, "Receipt update status succ");
			return true;
		} else {
			MyLog.e(TAG, "Receipt update status fail");
			return false;
		}
	}

	/**
	 * Removes every row with this packet id. It returns false if none existed.
	 */
	public static boolean deleteReceiptbyPacketId(long packetid, Context context) {
		MyLog.i(TAG, "deleteReceiptbyPacketId  packetid is "
				+ Utils.toSafeText(String.valueOf(packetid)));
		ContentResolver resolver = context.getContentResolver();

		String selection = "packetid=?";
		String[] selectionArgs = { String.valueOf(packetid) };

		int ret = resolver.delete(ReceiptTableMetaData.CONTENT_URI, selection,
				selectionArgs);
		if (ret > 0) {
			MyLog.i(TAG, "Receipt delete succ");
			return true;
		} else {
			MyLog.e(TAG, "Receipt delete fail");
			return false;
		}
	}

	public static ReceiptInfo getReceiptInfo(long packetId, Context context) {
		ContentResolver resolver = context.getContentResolver();

		String selection = "packetid=?";
		String[] selectionArgs = { String.valueOf(packetId) };

		Cursor cursor = null;
		try {
			cursor = resolver.query(ReceiptTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			if (cursor != null) {
				// The helper closes the cursor before returning, so the finally block below closes
				// it a second time.
				ArrayList<ReceiptInfo> infoList = structReceiptInfoList(cursor);
				if (infoList != null && infoList.size() > 0) {
					// When several rows share the packet id, only the first in provider order is
					// returned, since no sort order is passed.
					return infoList.get(0);
				} else {
					return null;
				}
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns null only for a null cursor. Otherwise it returns a list that may be empty, and it
	 * always closes the cursor.
	 */
	private static ArrayList<ReceiptInfo> structReceiptInfoList(Cursor cursor) {
		ArrayList<ReceiptInfo> infoList = new ArrayList<ReceiptInfo>();

		if (cursor == null) {
			return null;
		}

		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String address = cursor.getString(cursor
						.getColumnIndex("address"));
				String group = cursor.getString(cursor
						.getColumnIndex("groupid"));
				long packetid = cursor.getLong(cursor
						.getColumnIndex("packetid"));
				int status = cursor.getInt(cursor
						.getColumnIndex("status"));

				ReceiptInfo dInfo = new ReceiptInfo(address, group, packetid, status);
				// The constructor takes no id, so the _id column is copied in afterwards.
				dInfo.setId(id);
				infoList.add(dInfo);
			}
		} finally {
			cursor.close();
		}

		return infoList;
	}

	public static ArrayList<ReceiptInfo> getSendFailedReceipts(Context context) {
		ArrayList<ReceiptInfo> infoList = null;
		ContentResolver resolver = context.getContentResolver();

		// Every row whose status is anything other than 1 matches. For example, rows with status 0
		// or 2 are returned.
		String selection = "status<>?";
		String[] selectionArgs = { String.valueOf(1) };

		Cursor cursor = null;
		try {
			cursor = resolver.query(ReceiptTableMetaData.CONTENT_URI, null,
					selection, selectionArgs, null);
			infoList = structReceiptInfoList(cursor);
		} catch (Exception e) {
			MyLog.i(TAG, "getSendFailedReceipts error");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return infoList;
	}
}
