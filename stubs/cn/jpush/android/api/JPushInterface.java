// Stand-in for the JPush client SDK's cn.jpush.android.api.JPushInterface (no registry serves the
// Android client).
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * No push server is reachable and no app key is registered: init never yields a registration id,
 * no message or notification is ever delivered, so the broadcasts named below are never sent and
 * the alias, notification styles and quiet hours have nothing to apply to.
 */
public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
    }

    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
