/*
 * Bridges the trunking call-control command interface to a private-call SIP implementation and
 * drives SIP registration from system broadcasts. Most call operations (dial, accept, hangup,
 * refuse, alerting, timers, upgrades) are forwarded unchanged to PrivateCallSipCommandImpl, and
 * floor control and media setup are forwarded only for certain call ids or call types. Group and
 * scan-list operations are stubs that return 0. An inner broadcast receiver reacts to data-center,
 * login, SIP-service and EAPP registration events, and most of these paths funnel into
 * tryRegisterSip. That method decides whether to register or unregister with SIP based on trunking
 * mode, service availability and whether call UI receivers are installed.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.BtruncFloorRequestInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.sipcomponent.Abstract3GppSipCommand;
import lte.trunk.ecomm.frmlib.sipcomponent.privatecall.impl.PrivateCallSipCommandImpl;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.log.MyLog;

public class T3GppSipCommand extends Abstract3GppSipCommand {

    private static final String TAG = "T3GppSipCommand";

    /**
     * Created and registered once in initReceiver, so its callbacks can start as soon as the
     * constructor reaches that call.
     */
    private ThreeGppSipReceiver mSipReceiver;

    /**
     * Shared by the command methods and the receiver callbacks; every delegated method
     * dereferences it, so it must be set before any of them run.
     */
    private PrivateCallSipCommandImpl mPrivateCallImpl = null;

    public T3GppSipCommand(Context context) {
        super(context);
        // Built before initReceiver and tryRegisterSip because both paths call into it, and a
        // broadcast delivered right after registration would otherwise hit a null field.
        mPrivateCallImpl = new PrivateCallSipCommandImpl(context, this, mCallIdAdapter);

        initReceiver();
        // Runs one registration attempt at construction, so that a SIP session comes up even when
        // every readiness broadcast was sent before this object existed.
        tryRegisterSip();
    }

    /**
     * Group, scan-list and BTRUNC floor-request operations are not supported here; each returns 0
     * or does nothing, without touching the private-call implementation.
     */
    @Override
    public int configScanGroupList(ArrayList<String> groups, Message msg)
    {
        return 0;
    }

    @Override
    public void queryScanGroupList(Message response)
    {

    }

    @Override
    public int joinGroup(String groupID, int joinType, Message msg) {
        return 0;
    }

    @Override
    public int floorRequest(int callType, CallAttribute attr,
            String grpNum, AudioDescription audioDescription,
            VideoDescription videoDescription, String e2eKey, int callId, Message msg) {
        // Only a callId other than -1 reaches the private-call floor request, always with the
        // fixed "MCPT" label and 0. With -1 nothing is sent, yet 0 is still returned, so callers
        // cannot tell the two cases apart from the result.
        if(callId!=-1)
        {
            mPrivateCallImpl.floorRequest("MCPT", 0);

        }

         return  0;
    }

    @Override
    public int floorRequest(BtruncFloorRequestInfo info) {

        return 0;
    }

    @Override
    public int floorRelease(String groupID, int cause, int callId, int callType,
            Message msg) {
        // Same gating as floorRequest: callId -1 skips the release, but the method still returns
        // 0.
        if(callId!=-1)
        {
            mPrivateCallImpl.floorRelease("MCPT");
        }

        return 0;
    }

    @Override
    public int closeGroup(String groupID, int cause, Message msg) {
         return 0;
    }

    @Override
    public void setMediaTBCP(IProxyMediaEngine mediaEngine,
            int callType, long localSSrc) {
        // Only call types 10 and 11 hand the media engine and local SSRC to the private-call
        // layer; any other type is silently ignored.
        if (callType == 10 || callType == 11) {
             mPrivateCallImpl.setMediaTBCP(mediaEngine,localSSrc);
         }
    }

    @Override
    public int dial(String number, int callType, int callId, int priority,
            CallAttribute attr, AudioDescription audioDescription,
            VideoDescription videoDescription, String e2eKey, Container transMsg, Message msg) {
        // Pure delegation: the return code and any reply through msg come from the private-call
        // implementation.
        return mPrivateCallImpl.dial(number, callType, callId, priority, attr, audioDescription, videoDescription, e2eKey, transMsg, msg);
    }

    @Override
    public int accept(int sid, String number, int callType, int priority,
            CallAttribute attr, AudioDescription audioDescription,
            VideoDescription videoDescription, Container transMsg, Message msg) {
        return mPrivateCallImpl.accept(sid, number, callType, priority, attr, audioDescription, videoDescription, transMsg, msg);
    }

    @Override
    public int hangup(int sid, int cause, Message msg) {
        return mPrivateCallImpl.hangup(sid, cause, msg);
    }

    @Override
    public int refuse(int sid, int cause, Message msg) {
        return mPrivateCallImpl.refuse(sid, cause, msg);
    }

    @Override
    public int alerting(int sid, AudioDescription audioDescription,
            VideoDescription videoDescription, Message msg) {
        return mPrivateCallImpl.alerting(sid, audioDescription, videoDescription, msg);
    }

    @Override
    public void stopTimer(int callId) {
        mPrivateCallImpl.stopTimer(callId);
    }

    @Override
    public int rraAbilityRequest(int callId, String format) {
        return mPrivateCallImpl.rraAbilityRequest(callId,format);
    }

    @Override
    public int requestUpGradeToEmergency(int callId) {
        return mPrivateCallImpl.requestUpGradeToEmergency(callId);
    }

    @Override
    public String getTUN() {
        return mPrivateCallImpl.getTUN();
    }

    /**
     * The permission argument means only senders holding that permission can deliver these
     * actions. The null handler makes onReceive run on the main thread.
     */
    private void initReceiver() {
        mSipReceiver = new ThreeGppSipReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        intentFilter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        intentFilter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        intentFilter.addAction("lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY");
        intentFilter.addAction("lte.trunk.tapp.action.EAPP_UNREGISTED");
        intentFilter.addAction("lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN");
        intentFilter.addAction("lte.trunk.tapp.action.EAPP_REGISTED");
        intentFilter.addAction("lte.trunk.tapp.action.MEDIA_SERVICE_READY");
        mContext.registerReceiver(mSipReceiver, intentFilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    /**
     * Null and empty lists both count as "no receiver".
     */
    private boolean isReceiverExit(List<ResolveInfo> receiverInfos) {
        if (receiverInfos != null && !receiverInfos.isEmpty()) {
            return true;
        }
        return false;

    }

    /**
     * The UI counts as alive when a video call incoming receiver exists, or when
     * receivers for both private call and video call state changes exist.
     */
    private boolean isUIAlive() {
        boolean isUIVideoCallAlive = false;
        Intent intent = new Intent("lte.trunk.tapp.action.VIDEO_CALL_INCOMING");
        // The same query flag is passed to all three lookups, so their results are comparable.
        List<ResolveInfo> receiverInfos = RuntimeEnv.appContext.getPackageManager()
                .queryBroadcastReceivers(intent, 64);
        Intent intentForPrivateCall = new Intent("lte.trunk.action.PRIVATE_CALL_STATE_CHANGED");
        List<ResolveInfo> receiverInfosForPrivateCall = RuntimeEnv.appContext
                .getPackageManager().queryBroadcastReceivers(intentForPrivateCall,
                        64);
        Intent intentForVideoCall = new Intent("lte.trunk.action.VIEDO_CALL_STATE_CHANGED");
        List<ResolveInfo> receiverInfosForVideoCall = RuntimeEnv.appContext.getPackageManager()
                .queryBroadcastReceivers(intentForVideoCall, 64);

        // Example: no incoming-video receiver, a private-call receiver present, no video-state
        // receiver gives false || (true && false), which is false.
        isUIVideoCallAlive = isReceiverExit(receiverInfos)
                || (isReceiverExit(receiverInfosForPrivateCall) && isReceiverExit(receiverInfosForVideoCall));
        return isUIVideoCallAlive;
    }

    /**
     * Order of checks matters. BTRUNC mode returns before anything else, so it neither registers
     * nor unregisters. SIP or data-center unavailability also returns without changing state. Only
     * a missing UI triggers unregisterToSip. Example: SIP available, data center available, no
     * matching receivers leads to an unregister.
     */
    private void tryRegisterSip() {
        MyLog.i(TAG, "tryRegisterSip");
        if (SmeUtils.isWorkInBtrunc()) {
            MyLog.i(TAG, "------return, is Btrunc trunking mode, do not sip register or unregister");
            return;
        }
        if (!mPrivateCallImpl.isSipAvailable()) {
            MyLog.i(TAG, "sip not avaliable");
            return;
        }
        if (!DataManager.getDefaultManager().isAvailable()) {
            MyLog.i(TAG, "Data Center not avaliable");
            return;
        }

        if (!isUIAlive()) {
            MyLog.i(TAG, "UI not avaliable");
            mPrivateCallImpl.unregisterToSip();
            return;
        }
        MyLog.i(TAG, "register to sip");
        mPrivateCallImpl.registerToSip();
    }

    /**
     * Counts unread call-log entries in four groups of type codes and broadcasts them as extras.
     * The first two groups are reported separately, and the last two are summed into callUnRead;
     * for example 2 and 3 unread give callUnRead = 5.
     */
    private void sendUnReadCallBroadCast() {
        Intent intent = new Intent("lte.trunk.tapp.action.UPDATE_MISSED_CALL");
        CallLog callLog = new CallLog();
        int uploadUnread = callLog
                .queryUnreadCalls("(type = 110 or type = 111 or type = 112)");
        int monitorUnread = callLog
                .queryUnreadCalls("(type = 107 or type = 108 or type = 109)");
        int callUnRead = callLog
                .queryUnreadCalls("(type = 104 or type = 105 or type = 106)")
                + callLog
                .queryUnreadCalls("(type = 113 or type = 114 or type = 115)");

        // Adds one intent flag before sending; the extras are attached to the same intent.
        intent.addFlags(16777216);

        intent.putExtra("uploadUnread", uploadUnread);
        intent.putExtra("monitorUnread", monitorUnread);
        intent.putExtra("callUnRead", callUnRead);

        Log.i(TAG, "sendUnReadCallBroadCast");
        // Only receivers holding the receive permission get the counts.
        RuntimeEnv.appContext.sendBroadcast(intent,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    private class ThreeGppSipReceiver extends BroadcastReceiver {
        /**
         * Per-receiver flag: the first DATA_CENTER_AVAILABLE runs init, and later ones only reload
         * data. Nothing in this class resets it, so init runs at most once per receiver.
         */
        private boolean mIsVideoEngineStarted;

        private static final String SIP_REGISTER_COMPLETED_VIDEO = "video";

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            Log.i(TAG, "ThreeGppSipReceiver get " + intentAction);

            // Each branch of this chain matches exactly one action; unmatched actions only produce
            // the log line above.
            if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(intentAction)) {
                if (!mIsVideoEngineStarted) {
                    mIsVideoEngineStarted = true;
                    mPrivateCallImpl.init();
                } else {
                    mPrivateCallImpl.reLoadData();
                }
                // Registration is retried after init or reload, because the data-center check in
                // tryRegisterSip can now pass.
                tryRegisterSip();
            } else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction)) {
                // Logout is only logged; it does not unregister or release calls.
                Log.i(TAG, "receive ACTION_USER_LOGOUT" + intentAction);
            } else if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction)) {
                onEventUserLogin(intent);
            } else if ("lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN".equals(intentAction)) {
                Log.i(TAG, "receive ACTION_SIP_RECEIVE_USER_LOGIN =" + intentAction);
                tryRegisterSip();
            } else if ("lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY".equals(intentAction)) {
                Log.i(TAG, "receive ACTION_SIP_REMOTE_SERVICE_READY");
                tryRegisterSip();
            } else if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(intentAction)) {
                Log.i(TAG, "receive ACTION_EAPP_REGISTED");
                String model = intent.getStringExtra("module");

                // Only the "video" module notifies SIP-registration listeners. A null or different
                // module is ignored, and the SRTP and RRA extras are read only for logging.
                if (model != null && model.equals(SIP_REGISTER_COMPLETED_VIDEO)) {
                    boolean supportSrtp = intent.getBooleanExtra(
                            "eappsupportsrtp", false);
                    Log.i(TAG, "receive ACTION_EAPP_REGISTED supportSrtp: " + supportSrtp);

                    boolean isSupportRRA = intent.getBooleanExtra(
                            "rraability", false);
                    Log.i(TAG, "receive ACTION_EAPP_REGISTED isSupportRRA: " + isSupportRRA);
                    // Listeners receive TRUE as the result with no exception; this receiver never
                    // sends a FALSE status.
                    mSipRegisterStatusRegistrants.notifyRegistrants(new AsyncResult(null,
                            Boolean.TRUE, null));
                }

            } else if ("lte.trunk.tapp.action.MEDIA_SERVICE_READY".equals(intentAction)) {
                // Logged only; media readiness does not trigger a registration attempt.
                Log.i(TAG, "receive ACTION_MEDIA_SERVICE_READY");
            }
        }

        private void onEventUserLogin(Intent intent) {
            // The unread-call broadcast is sent for every login intent, whatever its mode, before
            // the mode is checked.
            sendUnReadCallBroadCast();
            // loginMode: 1 = offline, 0 = success, 3 = default when absent
            if (intent.getIntExtra("loginMode",
                    3) == 1) {
                Log.i(TAG, "receive ACTION_USER_LOGIN, LOGIN_OFFLINE");
                // Offline login releases all calls instead of trying SIP registration.
                mPrivateCallImpl.releaseAllCallWhenOffline();
            } else if (intent.getIntExtra("loginMode",
                    3) == 0) {
                Log.i(TAG, "receive ACTION_USER_LOGIN and LOGIN_SUCCESS");
                // Any loginMode other than 1 or 0, including the missing-extra default of 3, does
                // nothing beyond the unread broadcast.
                tryRegisterSip();
            }
        }
    }
}
