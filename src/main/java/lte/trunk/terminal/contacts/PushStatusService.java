/*
 * Wake-lock-backed intent service that hands each intent with a non-null action to the push status
 * client obtained from EcontactFactory. Null intents and intents without an action are logged and
 * dropped. Any exception thrown while processing is logged and not rethrown, so one failed message
 * does not stop the service.
 */
package lte.trunk.terminal.contacts;

import android.content.Intent;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

public class PushStatusService extends IntentServiceWithWakeLock {
  private static final String TAG = "PushStatusService";


  public PushStatusService() {
    super("PushStatusService");
  }

  @Override
  protected void doWakefulWork(Intent intent) {
    ECLog.i(TAG, "enter doWakefulWork()");
    if (intent == null) {
      ECLog.e(TAG, "enter onHandleIntent,but intent is null....");
      return;
    }

    String action = intent.getAction();
    ECLog.i(TAG, "receive action is: " + action);
    if (action == null) {
      ECLog.e(TAG, "intent with out action,quit");
      return;
    }
    try {
      EcontactFactory.getInstance().getPushStatusClient().processMessage(intent);
    } catch (Exception e) {
      ECLog.e(TAG, "---->>exception:", e);
    }
  }

}
