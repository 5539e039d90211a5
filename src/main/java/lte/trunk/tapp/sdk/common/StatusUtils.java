/*
 * Builds the ongoing status notification for the current login state and posts it as a service's
 * foreground notification. showStatusNotify asks getUserStatusNotify for a fresh Notification.
 * That method reads the login state from SMManager once and fills a RemoteViews layout in two
 * passes: first logged out versus any other state, then online versus offline. The online status
 * text comes from the two DataManager readers, and every call rebuilds the whole notification from
 * the current state.
 */
package lte.trunk.tapp.sdk.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import lte.trunk.tapp.sdk.R;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sm.SMManager;

public class StatusUtils {

    public static String TAG = "NotifyManager";

    /**
     * Values compared with SMManager.getLoginStatus(). Any other value gets the non-logout views
     * of the first pass but none of the online or offline styling.
     */
    public static final int ONLINE = 0;

    public static final int OFFLINE = 1;

    public static final int LOGOUT = 2;
    
    /**
     * Id for startForeground, which must not be 0. Reusing this one id on every call replaces the
     * shown notification instead of adding another.
     */
    private static final int TAPP_NOTIFICATION_ID = -3569;
    
    private static final String ACTION_TO_LOGIN = "lte.trunk.tapp.desk.action.DESK_LOGIN";
    
    private static final String ACTION_TO_STATUS = "lte.trunk.tapp.desk.action.STATUS";
    
    private static final String ACTION_TO_ACCOUNT = "lte.trunk.tapp.desk.action.ACCOUNT";
    
    /**
     * Default returned when no position is stored. Like DEFAULT_STATUS_KEY (0xffff, i.e. 65535),
     * it makes the notification show the plain localized online text.
     */
    private static final int NO_STATUS_KEY = -1;
    
    private static final int DEFAULT_STATUS_KEY = 0xffff;
    
    /**
     * Reads the selected status position from the userdata store, or -1 when none is stored.
     */
    public static int getSelectStatusKeyFromDc(){
        String uri = DataManager.getUriFor("userdata",
                "USER_STATUS_SELECT_POSITION");
        DataManager dm = DataManager.getDefaultManager();
        int selectStatusKey = NO_STATUS_KEY;
        selectStatusKey = dm.getInt(uri, NO_STATUS_KEY);
        return selectStatusKey;
    }
    
    /**
     * Reads the status message stored alongside that position, or null when none is stored.
     */
    public static String getSelectStatusValueFromDc(){
        String uri = DataManager.getUriFor("userdata",
                "USER_STATUS_SELECT_MSG");
        DataManager dm = DataManager.getDefaultManager();
        String selectStatusValue = null;
        selectStatusValue = dm.getString(uri, null);
        return selectStatusValue;
    }

    /**
     * mStatus is read once, so both styling passes and the rl_left choice below see the same
     * state.
     */
    public static Notification getUserStatusNotify(){
        Context context = RuntimeEnv.frmContext;
        SMManager manager = SMManager.getDefaultManager();
        int mStatus = manager.getLoginStatus();
        
        //使用Builder实例化Notification
        Notification.Builder builder = new Notification.Builder(context);
        // ---------------------------- 配置前端自定义View ----------------------------------//
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_status);
        Intent clickIntent = new Intent();
        // First pass. Logged out shows the logout head and hides the number, status icon, arrow
        // and status text. Any other state shows the number, status icon and text, and fills the
        // name and number from SMManager; the arrow is left to the online branch.
        if(LOGOUT == mStatus) {
            mRemoteViews.setImageViewResource(R.id_2.img_head, R.drawable.statue_notify_logout);
            mRemoteViews.setTextViewText(R.id_2.tv_name, context.getString(R.string.user_status_not_login));
            mRemoteViews.setViewVisibility(R.id_2.tv_num, View.INVISIBLE);
            mRemoteViews.setViewVisibility(R.id_2.img_status, View.INVISIBLE);
            mRemoteViews.setViewVisibility(R.id_2.img_arrow, View.INVISIBLE);
            mRemoteViews.setViewVisibility(R.id_2.tv_status, View.INVISIBLE);
            clickIntent.setAction(ACTION_TO_LOGIN);
        } else {
            mRemoteViews.setViewVisibility(R.id_2.tv_num, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id_2.img_status, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id_2.tv_status, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id_2.tv_name, manager.getUserName());
            mRemoteViews.setTextViewText(R.id_2.tv_num, manager.getUserdn());
            clickIntent.setAction(ACTION_TO_ACCOUNT);
        }
      //左侧用户头像Image，用于登陆跳转帐号页面
        PendingIntent PendIntent_leftImg = PendingIntent.getActivity(context, 0, clickIntent, 0);
        // Both tap areas share one PendingIntent. It opens the login page when logged out and the
        // account page otherwise.
        mRemoteViews.setOnClickPendingIntent(R.id_2.img_head, PendIntent_leftImg);
        mRemoteViews.setOnClickPendingIntent(R.id_2.rl_center, PendIntent_leftImg);
        //显示不同用户在线的状态
        if(mStatus == ONLINE) {
            mRemoteViews.setImageViewResource(R.id_2.img_head, R.drawable.statue_notify_online);
            mRemoteViews.setImageViewResource(R.id_2.img_status, R.drawable.statu_notify_online);
            mRemoteViews.setViewVisibility(R.id_2.img_arrow, View.VISIBLE);
            mRemoteViews.setImageViewResource(R.id_2.img_arrow, R.drawable.statu_notify_arrow);
            String currStatus = null;
            // Example: a stored key of -1 or 65535 shows the localized online string. A key such
            // as 2 shows the stored message instead, which is null if none was saved.
            if (DEFAULT_STATUS_KEY == getSelectStatusKeyFromDc() || NO_STATUS_KEY == getSelectStatusKeyFromDc()){
                currStatus = context.getString(R.string.user_status_online);
            } else {
                currStatus = getSelectStatusValueFromDc();
            } 
            mRemoteViews.setTextViewText(R.id_2.tv_status, currStatus);
        } else if(mStatus == OFFLINE) {
            // Offline branch. LOGOUT matches neither this branch nor the online one, so its logout
            // head and hidden views from the first pass stay as set.
            mRemoteViews.setImageViewResource(R.id_2.img_head, R.drawable.statue_notify_offline);
            mRemoteViews.setImageViewResource(R.id_2.img_status, R.drawable.statu_notify_offline);
            mRemoteViews.setViewVisibility(R.id_2.img_arrow, View.INVISIBLE);
            mRemoteViews.setTextViewText(R.id_2.tv_status, context.getString(R.string.user_status_offline));
        }
        //跳转到用户状态页面
        Intent intent = new Intent();
        intent.setAction(ACTION_TO_STATUS);
        PendingIntent PendIntent_status = PendingIntent.getActivity(context, 0, intent, 0);
        // Only the online state links rl_left to the status page. Otherwise the PendingIntent just
        // obtained is cancelled, which also voids any matching one that an earlier online
        // notification handed out.
        if (ONLINE == mStatus) {
            mRemoteViews.setOnClickPendingIntent(R.id_2.rl_left, PendIntent_status);
        } else {
            if (null != PendIntent_status) {
                PendIntent_status.cancel();
            }
        }
        
        // ---------------------------- 给Builder配置相应的属性 ----------------------------------//
        builder.setContent(mRemoteViews)
        .setWhen(System.currentTimeMillis())
        .setPriority(Notification.PRIORITY_DEFAULT)
        //true：使notification不可被滑动删除
        .setOngoing(true)
        .setSmallIcon(R.drawable.icon_notif_small);
        Notification mNotify = builder.build();
        // This plain assignment replaces every flag that build() set with FLAG_ONGOING_EVENT
        // alone.
        mNotify.flags = Notification.FLAG_ONGOING_EVENT;
        return mNotify;
    }
    
    /**
     * A null service is only logged. Otherwise a freshly built notification is posted under the
     * fixed id.
     */
    public static void showStatusNotify(Service service) {
        if (service == null) {
            MyLog.i(TAG, "service is null");
            return;
        }
        MyLog.i(TAG, "update user status notify");
        service.startForeground(TAPP_NOTIFICATION_ID, StatusUtils.getUserStatusNotify());
    }
}
