/*
 * Publishes video-call status by broadcasting "lte.trunk.action.UPDATE_ONGOING_TASK" intents that
 * require a receiver permission. Callers register one VideoNotifyData per video type.
 * sendNotification and updateNotification queue work on a single background thread, which picks a
 * display name, status text, pending intent and call type, then broadcasts. The last intent for
 * each video type is kept, so a later screenshot can be attached and the intent sent again. The
 * active call's sid is persisted through DataManager and deleted on hangup. On construction, any
 * sid left over is broadcast as hung up.
 */
package lte.trunk.tapp.video.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.contacts.Contact;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.video.CallInfo;

public class VideoNotifyProcess {
    /**
     * TAG
     */
    public static final String TAG = "VideoNotifyProcess";
    
    private final static String notifyCode = "99999500";

    /**
     * Storage key for the sid whose notification was last sent in a non-hangup state. Reading back
     * -1 means nothing is pending.
     */
    private final String lastSidUri = DataManager.getUriFor("storedata", "VIDEO_LAST_SID");

    static final String updatePermission = "lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK";
    
    /**
     * Keyed by videoType. A second registration for the same type replaces the first.
     */
    private Map<Integer,VideoNotifyData> map = new HashMap<Integer,VideoNotifyData>();
    
    /**
     * Last broadcast intent per videoType, reused by attachScreenshot. Each send overwrites the
     * entry, and hangup does not remove it.
     */
    private Map<Integer, Intent> intents = new HashMap<Integer, Intent>();
    
    private volatile static VideoNotifyProcess instance = null;
    
    /**
     * One worker thread, so notifications and screenshot updates run strictly in submission order
     * and never overlap.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    
    public VideoNotifyProcess(){
        init();
    }
    
    /**
     * data must be non-null. Its videoType is read only here, so changing the type later does not
     * move the entry.
     */
    public void addVideoNotifyData(VideoNotifyData data){
        
        map.put(data.getVideoType(), data);
    }

    /**
     * Queued behind pending notification work, so the screenshot is attached to the most recent
     * intent already sent for this type.
     */
    public void addVideoNotifyScreenshot(Bitmap screenshot, int mediaType) {
        final Bitmap tmp = screenshot;
        final int tmptype = mediaType;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                attachScreenshot(tmp, tmptype);
            }
        });
    }
    
    /**
     * Does nothing if no notification has been sent yet for this type or if the bitmap is null.
     * Otherwise it replaces the "screenshot" extra and resends the intent with all its earlier
     * extras unchanged.
     */
    private void attachScreenshot(Bitmap screenshot, int mediaType) {
        Intent intent = intents.get(mediaType);
        if (null != intent) {
            MyLog.i(TAG, "intent is not null");
            if (screenshot == null) {
                MyLog.i(TAG, "screenshot is null");
                return;
            }
            try {
                intent.removeExtra("screenshot");
                intent.putExtra("screenshot", screenshot);
                RuntimeEnv.appContext.sendBroadcast(intent, updatePermission);
            } catch (Exception e) {
                MyLog.e(TAG, "addVideoNotifyScreenshot exception ", e);
            }
        }
    }

    public VideoNotifyData getByVideoType(String videotype){
        return map.get(videotype);
    }
    
    /**
     * 启动时：get出上次保存的值，即通知与任务显示，清空该项
     */
    private void init(){
        MyLog.i(TAG, "VideoNotifyProcess init");
        // Reads the sid saved by an earlier non-hangup send, with -1 meaning nothing was left
        // over.
        int lastsid = DataManager.getDefaultManager().getInt(lastSidUri, -1);
        MyLog.i(TAG, "VideoNotifyProcess init " + lastsid);
        // Only a hangup broadcast is sent for the leftover sid. The stored value stays until a
        // later hangup send deletes it.
        if(lastsid!=-1){
            MyLog.i(TAG, "sendNotification clear ,callId=" + lastsid);
            Intent mStartCurrTaskIntent = new Intent();
            mStartCurrTaskIntent.setAction("lte.trunk.action.UPDATE_ONGOING_TASK");
            mStartCurrTaskIntent.putExtra("callId", lastsid);
            mStartCurrTaskIntent.putExtra("callState", SYSTEM_NOTICE_CALL_STATUS_HANGUP);
            RuntimeEnv.appContext.sendBroadcast(mStartCurrTaskIntent,
                    "lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK");
        }
    }
    
    // DCL
    public static VideoNotifyProcess getInstance() {
        // Double-checked locking. Because the field is volatile, threads that skip the lock still
        // see a fully built instance.
        if(instance == null) {
            synchronized (VideoNotifyProcess.class) {
                if(instance == null) {
                    instance = new VideoNotifyProcess();
                }
            }
        }
        return instance;
    }

    /**
     * Removes every registration. Until data is added again, later sends for any type log and
     * return without broadcasting.
     */
    public void clear() {
        synchronized (this) {
            if (map.size() > 0) {
                map.clear();
            }
        }
    }
    
    
    /**正常显示的名称*/
    public final static String DISPLAY_NAME = "display_name";
    
    /** 注意：呼出中为1，通话中为2，已挂断为3 */
    final static public int SYSTEM_NOTICE_CALL_STATUS_OUTGOING = 1;
    final static public int SYSTEM_NOTICE_CALL_STATUS_ONGOING = 2;
    final static public int SYSTEM_NOTICE_CALL_STATUS_HANGUP = 3;
    
    /**
     * 根据号码查询名称
     * @param context 该方法的context
     * @param phoneNumber 电话号码
     * @return 具体的名称，若没有查询到则返回电话号码
     */
    static public String queryContactsByNumber(Context context, String phoneNumber, int videoType) {    
        // 1. 优先根据电话簿查名称
        String callName = null;
        // The first contact lookup always uses flag true.
        callName = new Contact().queryContactNameFormPhoneNUM(phoneNumber, true);
        MyLog.i(TAG, "queryContactsByNumber isTmo true name: " + Utils.toSafeText(callName));
            // Only video type 4 gets a second lookup, with flag false, when the first finds no
            // name.
            if(callName == null && 4 == videoType){
                callName = new Contact().queryContactNameFormPhoneNUM(phoneNumber, false);
                MyLog.i(TAG, "queryContactsByNumber isTmo false name: " + Utils.toSafeText(callName));
            }
        if (null != callName) {
            return callName;
        }
        
        // Falls back to the number itself. For example, an unknown number is shown as that same
        // number.
        return phoneNumber;
    }

    /**
     * 发送视频通话status bar通知
     * @param call 呼叫信息
     * @param callState 呼叫状态随下面
     */
    public void sendNotification(final CallInfo call, final int callState,
            final String cloudName) {
        // Runs later on the executor, so the caller returns before the broadcast, and call fields
        // are read when the task runs.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postNotification(call, callState, cloudName);
            }
        });
    }

    private void postNotification(final CallInfo call, final int callState, final String cloudName) {
        MyLog.i(TAG, "sendNotification call.videoType :" + call.videoType+",cloudName: " + Utils.toSafeText(cloudName));
        // With no data registered for this type, nothing is broadcast and the stored sid is left
        // unchanged.
        VideoNotifyData data = map.get(call.videoType);
        if (data == null) {
            MyLog.i(TAG, "sendNotification data is null,send fail!");
            return;
        }
        long startTime = 0;
        // Boot-relative milliseconds taken when the task runs. updateNotification uses a start
        // time supplied by the caller instead.
        startTime = SystemClock.elapsedRealtime();
        String callName = "";
        // A non-empty cloud name wins. Otherwise the contacts lookup runs here on the worker
        // thread.
        if (TextUtils.isEmpty(cloudName)) {
            callName = queryContactsByNumber(RuntimeEnv.appContext, call.remoteNum, call.videoType);
        } else {
            callName = cloudName;
        }
        String callInfo = "";
        Intent mStartCurrTaskIntent = new Intent();
        // 呼入
        if (0 == call.direction) {
            /** 2为通话中 */
            if (SYSTEM_NOTICE_CALL_STATUS_ONGOING == callState) {
                // Direction 0 uses the incoming texts. For example, direction 0 with state 2 gives
                // the ongoing-in text.
                callInfo = data.getCallinfo_ongoing_in();
            } else {
                callInfo = data.getCallinfo_incoming();
            }
        } else if (SYSTEM_NOTICE_CALL_STATUS_ONGOING == callState) {
            // Any other direction uses the outgoing texts. For example, direction 1 with state 2
            // gives ongoing-out, and state 1 gives outgoing.
            callInfo = data.getCallinfo_ongoing_out();
        } else {
            callInfo = data.getCallinfo_outgoing();
        }
        // A hangup or any other state carries no pendingIntent extra.
        if (callState == SYSTEM_NOTICE_CALL_STATUS_ONGOING) {
            mStartCurrTaskIntent.putExtra("pendingIntent", data.getOngoing_pIntent());
        } else if (callState == SYSTEM_NOTICE_CALL_STATUS_OUTGOING) {
            mStartCurrTaskIntent.putExtra("pendingIntent", data.getOutgoing_pIntent());
        }
        MyLog.i(TAG, "sendNotification callName=" + Utils.toSafeText(callName) + ",callInfo=" + callInfo + ",iconid=" + data.getIconid() + ",state="
                + callState + ",callId=" + call.sid + ",className=" + data.getClassName() + ",startTime=" + startTime);

        // 视频类型映射为通知的呼叫类型
        int callType = -1;
        // Worked mapping: videoType 1 gives 3, 2 gives 5, 3 gives 4 and 4 gives 6. A registered
        // type outside 1 to 4 is sent with -1.
        switch (call.videoType) {
            case 1:
                callType = 3;
                break;
            case 2:
                callType = 5;
                break;
            case 3:
                callType = 4;
                break;
            case 4:
                callType = 6;
                break;
            default:
                MyLog.i(TAG, "type unknow:" + call.videoType);
                break;
        }

        mStartCurrTaskIntent.setAction("lte.trunk.action.UPDATE_ONGOING_TASK");
        mStartCurrTaskIntent.putExtra("callName", callName);
        mStartCurrTaskIntent.putExtra("callInfo", callInfo);
        mStartCurrTaskIntent.putExtra("callImgRes", data.getIconid());
        mStartCurrTaskIntent.putExtra("callState", callState);
        mStartCurrTaskIntent.putExtra("callId", call.sid);
        mStartCurrTaskIntent.putExtra("packageName", "lte.trunk.tapp");
        mStartCurrTaskIntent.putExtra("className", data.getClassName());
        mStartCurrTaskIntent.putExtra("startTime", startTime);
        mStartCurrTaskIntent.putExtra("callType", callType);

        // Only receivers holding the named permission get this broadcast.
        RuntimeEnv.appContext.sendBroadcast(mStartCurrTaskIntent,
                "lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK");
        // Kept after sending, so attachScreenshot can resend the same content with a screenshot
        // added.
        intents.put(call.videoType, mStartCurrTaskIntent);
        /** 发送通知的同时，保存用户的配置：用户打开智能手机时，进行通知的恢复与禁用 */
        if (callState != SYSTEM_NOTICE_CALL_STATUS_HANGUP) {
            // A non-hangup state stores this sid and replaces any earlier one. A hangup deletes
            // the key whichever sid it held, so the next startup sends no clear.
            DataManager.getDefaultManager().setInt(lastSidUri, call.sid);
            MyLog.i(TAG, "sendNotification save sid :" + call.sid);
        } else {
            DataManager.getDefaultManager().deleteValue(lastSidUri);
            MyLog.i(TAG, "sendNotification delete sid :" + call.sid);
        }
        MyLog.i(TAG, "sendNotification broadcast:lte.trunk.action.UPDATE_ONGOING_TASK");
    }

    /**
     * 发送视频通话status bar通知
     * @param call 呼叫信息
     * @param callState 呼叫状态随下面
     * @param startTime 通话开始时间
     */
    public void updateNotification(final CallInfo call, final int callState,
            final long startTime, final String cloudName) {
        // Same flow as sendNotification, except the caller supplies startTime, so a refreshed
        // notification can keep the call's original start time.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                postUpdateNotification(call, callState, startTime, cloudName);
            }
        });
    }

    private void postUpdateNotification(final CallInfo call, final int callState,
            final long startTime, final String cloudName) {
        MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged videoType: " + call.videoType + ",state: " + callState+",cloudName: " + Utils.toSafeText(cloudName));
        // The remaining steps repeat postNotification. Changes to extras, text choice or the type
        // mapping need the same edit in both.
        VideoNotifyData vdata = map.get(call.videoType);
        if (vdata == null) {
            MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged data is null,send fail!");
            return;
        }

        String callName = "";
        if (TextUtils.isEmpty(cloudName)) {
            callName = queryContactsByNumber(RuntimeEnv.appContext, call.remoteNum, call.videoType);
        } else {
            callName = cloudName;
        }

        String callInfo = "";
        Intent mStartCurrTaskIntent = new Intent();
        // 呼入
        if (0 == call.direction) {
            if (SYSTEM_NOTICE_CALL_STATUS_ONGOING == callState) {
                callInfo = vdata.getCallinfo_ongoing_in();
            } else {
                callInfo = vdata.getCallinfo_incoming();
            }
        } else if (SYSTEM_NOTICE_CALL_STATUS_ONGOING == callState) {
            callInfo = vdata.getCallinfo_ongoing_out();
        } else {
            callInfo = vdata.getCallinfo_outgoing();
        }
        if (callState == SYSTEM_NOTICE_CALL_STATUS_ONGOING) {
            mStartCurrTaskIntent.putExtra("pendingIntent", vdata.getOngoing_pIntent());
        } else if (callState == SYSTEM_NOTICE_CALL_STATUS_OUTGOING) {
            mStartCurrTaskIntent.putExtra("pendingIntent", vdata.getOutgoing_pIntent());
        }
        MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged callName=" + Utils.toSafeText(callName)
                + ",callInfo = " + callInfo
                + ",iconid = " + vdata.getIconid()
                + ",state = " + callState
                + ",callId = " + call.sid
                + ",className = " + vdata.getClassName()
                + ",startTime = " + startTime);

        // 视频类型映射为通知的呼叫类型
        int callType = -1;
        // Same videoType-to-callType mapping as in postNotification, for example 4 gives 6.
        switch (call.videoType) {
            case 1:
                callType = 3;
                break;
            case 2:
                callType = 5;
                break;
            case 3:
                callType = 4;
                break;
            case 4:
                callType = 6;
                break;
            default:
                MyLog.i(TAG, "type unknow:" + call.videoType);
                break;
        }

        mStartCurrTaskIntent.setAction("lte.trunk.action.UPDATE_ONGOING_TASK");
        mStartCurrTaskIntent.putExtra("callName", callName);
        mStartCurrTaskIntent.putExtra("callInfo", callInfo);
        mStartCurrTaskIntent.putExtra("callImgRes", vdata.getIconid());
        mStartCurrTaskIntent.putExtra("callState", callState);
        mStartCurrTaskIntent.putExtra("callId", call.sid);
        mStartCurrTaskIntent.putExtra("packageName", "lte.trunk.tapp");
        mStartCurrTaskIntent.putExtra("className", vdata.getClassName());
        mStartCurrTaskIntent.putExtra("startTime", startTime);
        mStartCurrTaskIntent.putExtra("callType", callType);


        RuntimeEnv.appContext.sendBroadcast(mStartCurrTaskIntent,
                "lte.trunk.permission.RECEIVER_UPDATE_ONGOING_TASK");
        // Replaces the stored intent for this type, so a later screenshot is attached to this
        // updated content.
        intents.put(call.videoType, mStartCurrTaskIntent);
        /** 发送通知的同时，保存用户的配置：用户打开智能手机时，进行通知的恢复与禁用 */
        if (callState != SYSTEM_NOTICE_CALL_STATUS_HANGUP) {
            DataManager.getDefaultManager().setInt(lastSidUri, call.sid);
            MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged save sid :" + call.sid);
        } else {
            DataManager.getDefaultManager().deleteValue(lastSidUri);
            MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged delete sid :" + call.sid);
        }
        MyLog.i(TAG, "VideoNotifyProcess-------updateNotificationWhenLocalChanged broadcast:lte.trunk.action.UPDATE_ONGOING_TASK");
    }

}
