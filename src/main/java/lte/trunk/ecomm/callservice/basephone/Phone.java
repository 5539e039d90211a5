/*
 * Fronts the call service: group-call operations go to the GroupCallTracker, private-call
 * operations (dial, accept, hangup, half-duplex floor, state listeners) go to the
 * PrivateCallTracker, and scan-group configuration goes straight to the command interface. Return
 * codes come back unchanged from whichever component handled the request. Constructing an instance
 * also registers a receiver that clears both trackers' sessions when airplane mode turns on, or
 * only group sessions when the in-process groups-null broadcast arrives. The trackers passed in
 * must therefore be usable as soon as the constructor runs.
 */
package lte.trunk.ecomm.callservice.basephone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.bean.FloorRequest;
import lte.trunk.ecomm.common.utils.AirModeUtils;
import lte.trunk.ecomm.frmlib.commandinterface.ICommandInterface;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Extends Handler so the instance can serve as the scheduler for the system airplane-mode
 * receiver; onReceive for that broadcast therefore runs on this handler's looper.
 */
public class Phone extends Handler {
    private static final String TAG = "Phone";

    protected static final int EVENT_MAX = 100;

    /**
     * Both trackers are set once in the constructor and never replaced; the broadcast receiver
     * dereferences them, so neither may be null.
     */
    private PrivateCallTracker mPct;
    private GroupCallTracker mGct;

    private ICommandInterface mCi;

    public Phone(GroupCallTracker gct, PrivateCallTracker pct, ICommandInterface commandInterface) {
        mGct = gct;
        mPct = pct;
        mCi = commandInterface;

        // mBroadcastReceiver has a field initializer, which Java runs before the constructor body,
        // so it is already non-null when it is registered here.
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The permission argument limits delivery to senders that hold that permission, and
        // passing this handler makes onReceive run on its looper instead of the main thread.
        RuntimeEnv.appContext.registerReceiver(mBroadcastReceiver, intentFilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", this);
        // 注册本进程broadcast
        IntentFilter localIntentFilter = new IntentFilter("lte.trunk.action.GROUPS_NULL");
        // LocalBroadcastManager delivers only broadcasts sent inside this process, on the main
        // thread; the same receiver object serves both registrations and tells them apart by
        // action.
        LocalBroadcastManager.getInstance(RuntimeEnv.appContext).registerReceiver(
                mBroadcastReceiver, localIntentFilter);
    }
    public int joinGroup(String clusterID, String groupID, boolean isEmergency, boolean isUserOp) {
        return mGct.joinGroup(clusterID, groupID, isEmergency, isUserOp);
    }

    public int closeGroup(int reason) {
        return mGct.closeGroup(reason);
    }

    public int configScanGroupList(ArrayList<String> groupList, Message result) {
        return mCi.configScanGroupList(groupList, result);
    }

    public GroupCallSession getGroupCallSession() {
        return mGct.getGroupCallSession();
    }

    public int getSelectionStatus() {
        return mGct.getSelectionStatus();
    }

    public PrivateCallSession findSessionByCallType(int callType) {
        return mPct.findSessionByCallType(callType);
    }

    public int floorRequest(FloorRequest request) {
        return mGct.floorRequest(request);
    }

    public int floorRelease(int type, int cause) {
        return mGct.floorRelease(type, cause);
    }

    /**
     * Half-duplex floor requests are private-call operations, so unlike floorRequest they go to
     * the private tracker and name the session by sid.
     */
    public int floorRequestForHalf(int sid, int type, CallAttribute callAttribute, String e2eKey) {
        return mPct.floorRequest(sid, type, callAttribute, e2eKey);
    }

    public int floorReleaseForHalf(int sid, int type, int cause) {
        return mPct.floorRelease(sid, type, cause);
    }

    public int alerting(int callId, IpParam localAudioParam, IpParam localVideoParam) {
        return mPct.alerting(callId, localAudioParam, localVideoParam);
    }

    /**
     * Convenience form with priority 15, no attribute, media params or op code, and a fresh empty
     * Container; dial(number, 4) becomes dial(number, 4, 15, null, null, null, null, new
     * Container()).
     */
    public int dial(String callNumber, int callType) {
        return dial(callNumber, callType, 15, null, null, null, null,
                new Container());
    }

    public int dial(String callNumber, int callType, int priority, CallAttribute attr, IpParam localAudioParam, IpParam localVideoParam, String opCode, Container container) {
        return mPct.dial(callNumber, callType, priority, attr, localAudioParam, localVideoParam, opCode, container);
    }

    public int accept(int callId, Container container) {
        return mPct.accept(callId, container);
    }

    /**
     * The plain hangup always passes cause 0.
     */
    public int hangup(int callId) {
        return hangup(callId, 0);
    }

    public int hangup(int callId, int cause) {
        return mPct.hangup(callId, cause);
    }

    public void sendDTMFKey(String key) {
        mPct.sendDTMFKey(key);
    }

    public void setMediaTBCP(IProxyMediaEngine proxyMediaEngine, int callType, long localSSrc) {
    }


    public void setUSBConnected(boolean isUSBConnected) {
    }

    public void setSupportH265(boolean isSupportH265){
        MyLog.i(TAG, "  setSupportH265: " + isSupportH265);
        mPct.setSupportH265(isSupportH265);
    }

    public int rraAbilityRequest(int callId, String rraId) {
        return 0;
    }

    public int requestUpGradeToEmergency(int callId) {
        return 0;
    }

    public String getTUN() {
        return "";
    }

    public int refuse(int callId, int reason) {
        return mPct.refuse(callId, reason);
    }

    public void registForGroupCallStateChanged(Handler h, int what, Object obj) {
        mGct.registForGroupCallStateChanged(h, what, obj);
    }

    public void unregistForGroupCallStateChanged(Handler h) {
        mGct.unregistForGroupCallStateChanged(h);
    }

    public void registForPrivateCallStateChanged(Handler h, int what, Object obj) {
        mPct.registForPrivateCallStateChanged(h, what, obj);
    }

    public void unregistForPrivateCallStateChanged(Handler h) {
        mPct.unregistForPrivateCallStateChanged(h);
    }

    public void registForNewCall(Handler h, int what, Object obj) {
        mPct.registForNewCall(h, what, obj);
    }

    public void unregistForNewCall(Handler h) {
        mPct.unregistForNewCall(h);
    }

    public void registForCallEnd(Handler h, int what, Object obj) {
        mPct.registForCallEnd(h, what, obj);
    }

    public void unregistForCallEnd(Handler h) {
        mPct.unregistForCallEnd(h);
    }

    public void registForBreakCallIndMsg(Handler h, int what, Object obj) {
        mPct.registForBreakCallIndMsg(h, what, obj);
    }

    public void registForTalkerTimeOutIndMsg(Handler h, int what, Object obj) {
        mGct.registForTalkerTimeOutIndMsg(h, what, obj);
    }

    public void registForGroupCallFailMsg(Handler h, int what, Object obj) {
        mGct.registForGroupCallFailMsg(h, what, obj);
    }

    public void registForCallFailMsg(Handler h, int what, Object obj) {
        mPct.registForCallFailMsg(h, what, obj);
    }

    public void hangupGroupCallListing(String SubscribeXdn){

    }

    public void setLocalAudioPort(int rtpPort) {

    }

    /**
     * Clears private sessions before group sessions, the same order the airplane-mode branch uses.
     */
    public void cleanPhoneSession() {
        mPct.notifyClearAllSession();
        mGct.notifyClearAllSession();
    }

    public void setCapability(boolean isSupportPtt, boolean isSupportPtp, boolean isSupportHalfDup) {

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver handles both registered actions; any other action falls through without
            // effect.
            if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction())) {
                // The intent's extras are not read; the current mode comes from AirModeUtils, so
                // only switching on clears sessions, and switching off just logs.
                if (AirModeUtils.isAirPlaneMode()) {
                    MyLog.i(TAG, "BroadcastReceiver airplane mode on");
                    mPct.notifyClearAllSession();
                    mGct.notifyClearAllSession();
                } else {
                    MyLog.i(TAG, "BroadcastReceiver airplane mode off");
                }
            } else if ("lte.trunk.action.GROUPS_NULL".equals(intent.getAction())) {
                // The groups-null action clears group sessions only; private calls are left as
                // they are.
                MyLog.i(TAG, "BroadcastReceiver btrunc groups null");
                mGct.notifyClearAllSession();
            }
        }
    };
}
