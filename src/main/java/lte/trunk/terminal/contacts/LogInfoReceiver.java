/*
 * Routes user logout and server-address-refresh broadcasts to the app's log services. On logout
 * the incoming intent itself is retargeted with setClass and started in turn: the 3GPP group log
 * and group members services in 3GPP mode, otherwise the plain group log service, and then the
 * econtacts log service. On an address refresh, a login is started again only when the broadcast
 * carries at least one new server address. The new login intent is built from the current user's
 * data fetched through SMManager and sent to the group log and econtacts log services.
 */
package lte.trunk.terminal.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMembersService3GPP;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.tms.api.sm.SMManager;

public class LogInfoReceiver extends BroadcastReceiver {
  private static final String TAG = "LogInfoReceiver";

  /**
   * Key of the bundle extra that carries the refreshed server addresses in an address-refresh
   * broadcast.
   */
  private static final String TAG_USER_ADDR_REFRESH = "changeIp";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (null == intent || TextUtils.isEmpty(intent.getAction())) {
      ECLog.e(TAG, "onReceive(), intent = " + intent);
      return;
    }
    String action = intent.getAction();
    ECLog.i(TAG, "receive action is: " + action);
    if (action == null) {
      ECLog.e(TAG, "intent with out action,quit");
      return;
    }
    if (action.equals("lte.trunk.action.USER_LOGOUT")) {
      if (TDUtils.is3GPPMode()) {
        this.startGroupLogService3GPP(context, intent);
        this.startGroupMembersService(context, intent);
      } else {
        this.startGroupLogService(context, intent);
      }
      this.startEcontactsLogService(context, intent);
    } else if (action.equals("lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH")) {
      // A refresh with no bundle, or with neither address set, is ignored, so no login is
      // repeated.
      if (isNeedToReLoginToUis(intent)) {
        startReLoginService(context);
      }
    } else {
      ECLog.i(TAG, "onReceive other");
    }
    ECLog.i(TAG, "onReceive end");
  }

  private void startEcontactsLogService(Context context, Intent intent) {
    intent.setClass(context, EcontactsLogService.class);
    context.startService(intent);
  }

  private void startGroupLogService(Context context, Intent intent) {
    intent.setClass(context, GroupLogService.class);
    context.startService(intent);
  }

  private void startGroupLogService3GPP(Context context, Intent intent) {
    intent.setClass(context, GroupLogService3GPP.class);
    context.startService(intent);
  }

  private void startGroupMembersService(Context context, Intent intent) {
    intent.setClass(context, GroupMembersService3GPP.class);
    context.startService(intent);
  }

  /**
   * 判断是否需要重新登录
   */
  private boolean isNeedToReLoginToUis(Intent intent) {
    // Returns true when the bundle has a group server address or an address book server address. A
    // missing bundle, or both addresses null, gives false. A BadParcelableException while reading
    // the extras is logged and also treated as false.
    try {
      Bundle bundle = intent.getBundleExtra(TAG_USER_ADDR_REFRESH);
      if (null == bundle) {
        return false;
      }
      String groupAddr = bundle.getString("user_group_server_address", null);
      String aCAddr = bundle.getString("address_book_server_address", null);
      if (null == groupAddr && null == aCAddr) {
        return false;
      }
      return true;
    } catch (BadParcelableException e) {
      ECLog.i(TAG, e.getMessage());
      return false;
    }
  }

  /**
   * 以当前用户信息重新发起登录
   */
  private void startReLoginService(Context context) {
    // loginMode stays 0 if getLoginStatus throws. userBundle stays null if either SMManager call
    // throws first, and the method then returns without starting anything.
    Bundle userBundle = null;
    int loginMode = 0;
    try {
      loginMode = SMManager.getDefaultManager().getLoginStatus();
      userBundle = SMManager.getDefaultManager().getUser();
    } catch (Exception e) {
      ECLog.e(TAG, e.getMessage());
    }
    if (null == userBundle) {
      ECLog.e(TAG, "TMO fail to get user info");
      return;
    }
    String userDN = userBundle.getString("userISDN");
    // The rebuilt intent carries only the user's ISDN and the login mode; nothing from the refresh
    // broadcast is passed on.
    Intent loginIntent = new Intent("lte.trunk.action.USER_LOGIN");
    loginIntent.putExtra("userISDN", userDN);
    loginIntent.putExtra("loginMode", loginMode);
    this.startGroupLogService(context, loginIntent);
    this.startEcontactsLogService(context, loginIntent);
  }

}
