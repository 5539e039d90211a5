/*
 * Counts unread missed calls and writes the total as the launcher badge on the dialer activity. An
 * unlock broadcast writes the badge at once. A badge-change or login broadcast writes it only if
 * the user is already unlocked, since in direct boot the call databases cannot be read. The count
 * adds rows from the offline call log and, only while a user is logged in, rows from the ECalls
 * provider, using the same selection for both. Both static helpers can be called outside the
 * service.
 */
package lte.trunk.terminal.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.terminal.contacts.calllog.QueryUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * 负责写桌面图标的服务
 */
public class WriteMissedCallService extends IntentServiceWithWakeLock {
  private static final String TAG = "WriteMissedCallService";

  public static final String ACTION_USER_UNLOCKED = "android.intent.action.USER_UNLOCKED";
  public static final String ACTION_CHANGE_MISSED_CALL_BADGE = "lte.trunk.action.ACTION_CHANGE_MISSED_CALL_BADGE";

  public WriteMissedCallService() {
    super("WriteMissedCallService");
  }

  @Override
  protected void doWakefulWork(Intent intent) {
    String action = intent.getAction();
    ECLog.i(TAG, "receive action is: " + action);

    // USER_UNLOCKED already means storage is unlocked, so no UserManager check is needed here.
    if (ACTION_USER_UNLOCKED.equals(action)) {
      int number = getMissedCallCount(this);
      ECLog.i(TAG, "writeBadge, the number of missed call is: " + number);
      writeBadge(this, number);
    } else if (ACTION_CHANGE_MISSED_CALL_BADGE.equals(action)
        || "lte.trunk.action.USER_LOGIN".equals(action)) {
      // 判断用户是否已解锁，解锁后才可以执行写桌面逻辑
      UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
      // If the user service is unavailable or the user is still locked, the badge is left
      // unchanged.
      if (userManager != null && userManager.isUserUnlocked()) {
        int number = getMissedCallCount(this);
        ECLog.i(TAG, "writeBadge, the number of missed call is: " + number);
        writeBadge(this, number);
      } else {
        ECLog.i(TAG, "direct boot user locked, cannot write database.");
      }
    } else {
      ECLog.i(TAG, "action not match, return");
    }
  }

  /**
   * 写桌面角标
   */
  public static void writeBadge(Context context, int count) {
    // Puts the package name (a TApp property, defaulting to this app's package), the dialer
    // activity class and the count into a bundle, then calls change_badge on the launcher badge
    // provider. Any failure, including a missing provider, is logged and swallowed, so the caller
    // never sees it.
    try {
      Bundle bundle = new Bundle();
      String packageName = IDevice.getTAppProperty(context, "eContactsPackageId",
          "lte.trunk.terminal.contacts");
      bundle.putString("package",
          packageName);
      bundle.putString("class",
          "lte.trunk.terminal.contacts.DialtactsActivity");
      bundle.putInt("badgenumber", count);
      context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
          "change_badge", null, bundle);
    } catch (Exception e) {
      ECLog.e(TAG, "writeBadge, exception ", e);
    }
  }

  /**
   * 从call log数据库中统计未接来电数量
   */
  public static int getMissedCallCount(Context context) {
    int count = 0;

    // 按来电类型筛选未读的记录
    Uri callsUri = QueryUtil.getOffLineCallsContentUri();
    String[] projection = new String[]{
        "_id", "type"
    };
    // Builds "type IN (103, 106, 115, 3) AND is_read=0". The same string is reused for the second
    // query, so both providers must have type and is_read columns.
    String selection = "";
    selection += "type IN (";
    selection += "103, ";
    selection += "106, ";
    selection += "115, ";
    selection += "3";
    selection += ")";
    selection += " AND ";
    selection += "is_read=0";

    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(callsUri, projection, selection, null, null);
      if (cursor != null) {
        // The count is the number of rows returned. If the query fails or returns no cursor, count
        // stays 0 and the second query still runs.
        count = cursor.getCount();
        if (count > 0) {
          ECLog.i(TAG, "getMissedCallCount, native missed call count is greater than 0.");
        }
        else {
          ECLog.i(TAG, "getMissedCallCount, native missed call count is 0.");
        }
      }
    } catch (Exception e) {
      ECLog.e(TAG, "getMissedCallCount, query native missed calllog, Exception: " + e.toString());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (TDUtils.isUserLogin()) {
      // 用户登录时才去查询数据库，否则数据库文件不存在会报错
      Uri uri = EContactsContract.ECalls.CONTENT_URI;
      projection = new String[]{
          "_id", "type"
      };

      cursor = null;
      try {
        cursor = context.getContentResolver().query(uri, projection, selection, null, null);
        if (cursor != null) {
          int tdCount = cursor.getCount();
          // The two totals are summed; for example, 2 offline rows plus 3 ECalls rows gives a
          // badge of 5.
          count += tdCount;
          if (tdCount > 0) {
            ECLog.i(TAG, "getMissedCallCount, td missed call count is greater than 0.");
          }
          else {
            ECLog.i(TAG, "getMissedCallCount, td missed call count is 0.");
          }
        }
      } catch (Exception e) {
        ECLog.e(TAG, "getMissedCallCount, query td missed calllog, Exception: " + e.toString());
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }

    // The count is passed through getConfusedText before logging, so the log does not show the
    // plain value.
    ECLog.i(TAG,
        "getMissedCallCount, count = " + IoUtils.getConfusedText(String.valueOf(count)));
    return count;
  }
}
