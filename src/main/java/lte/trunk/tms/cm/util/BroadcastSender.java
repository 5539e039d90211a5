/*
 * Chooses and sends the user-profile broadcast once a configuration document has been handled.
 * sendBroadcast reads the user-init flag on the XCAPAgent singleton. When the flag is set, the
 * INITIALIZED broadcast goes out whether or not the document was downloaded. When it is clear,
 * only a downloaded document triggers the UPDATE broadcast, and otherwise nothing is sent. Both
 * senders limit receivers to the CM permission and clear the init flag afterwards, so later
 * sendBroadcast calls send UPDATE or nothing until something sets the flag again.
 */
package lte.trunk.tms.cm.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.cm.xcap.XCAPAgent;

/*
*   工具类，实现 sendBroadcast(Context context, String cap, boolean isDownloaded)
    根据系统的判断，判断是否需要发送 USER_PROFILE_INITIALIZED  USER_PROFILE_UPDATE 广播

*/
public class BroadcastSender {
    private static final String TAG = "TMS_CM";
    private static final String ACTION_USER_PROFILE_UPDATE = "lte.trunk.action.USER_PROFILE_UPDATE";
    private static final String EXTRA_DOC_CAP = "doc_cap";
    private static final String PERMISSION_CM = "lte.trunk.permission.CM_SERVICE";
    private static final String ACTION_USER_PROFILE_INITIALIZED = "lte.trunk.action.USER_PROFILE_INITIALIZED";

    public static void sendBroadcast(Context context, String cap, boolean isDownloaded) {
        if (isDownloaded) {
            if (XCAPAgent.getInstace().isUserInit()) {
                MyLog.i(TAG, "User login sendBroadcast : lte.trunk.action.USER_PROFILE_INITIALIZED");
                sendUserProfileInitBroadcast(context, cap);
            } else {
                sendUpdateBroadcast(context, cap);

            }
        } else {
            if (XCAPAgent.getInstace().isUserInit()) {
                MyLog.i(TAG, "sendBroadcast : lte.trunk.action.USER_PROFILE_INITIALIZED");
                sendUserProfileInitBroadcast(context, cap);
            } else {
                MyLog.i(TAG, "sendBroadcast no");
            }
        }
    }

    public static void sendUserProfileInitBroadcast(Context context, String cap) {

        Intent intent = new Intent(ACTION_USER_PROFILE_INITIALIZED);
        // 0x01000000: also deliver to receivers registered in the manifest of background apps
        intent.addFlags(16777216);
        // The cap extra is added here only when it is non-empty, whereas the UPDATE path always
        // puts it, even when it is null.
        if (!TextUtils.isEmpty(cap)) {
            intent.putExtra(EXTRA_DOC_CAP, cap);
        }
        MyLog.i(TAG, "cap:" + cap);
        context.sendBroadcast(intent, PERMISSION_CM);
        // Clearing the flag here makes the next sendBroadcast take the update path or send
        // nothing.
        XCAPAgent.getInstace().setUserInit(false);


    }

    public static void sendUpdateBroadcast(Context context, String cap) {
        MyLog.i(TAG, "sendBroadcast : lte.trunk.action.USER_PROFILE_UPDATE");
        Intent intent = new Intent(ACTION_USER_PROFILE_UPDATE);
        // 0x01000000: also deliver to receivers registered in the manifest of background apps
        intent.addFlags(16777216);
        intent.putExtra(EXTRA_DOC_CAP, cap);
        MyLog.i(TAG, "cap:" + cap);
        context.sendBroadcast(intent, PERMISSION_CM);
        XCAPAgent.getInstace().setUserInit(false);
    }
}
