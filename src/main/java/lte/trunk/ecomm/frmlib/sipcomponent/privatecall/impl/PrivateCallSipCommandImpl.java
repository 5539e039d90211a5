/*
 * Carries out private-call SIP commands. Each public command posts its work to sendHandler and
 * returns 0 at once, so outcomes arrive only through the Message, the timers or release
 * notifications. A successful dial records a mapping from the local call id to the SIP call id in
 * callIdAdapter. Later commands look that mapping up and skip the SIP action when it is missing.
 * Floor commands go through privateCallThreadProcTbcp with the local SSRC stored by setMediaTBCP.
 * Because everything runs on the same handler, a setMediaTBCP posted earlier takes effect before
 * any floor command posted after it.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.privatecall.impl;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.registrantlist.AsyncResult;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.CallAttribute;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.sipcomponent.bean.ThreeGppSipCmdData;
import lte.trunk.ecomm.frmlib.sipcomponent.impl.T3GppSipCommand;
import lte.trunk.ecomm.frmlib.sipcomponent.privatecall.AbsPrivateCallSipCommand;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.CallIdAdapter;
import lte.trunk.ecomm.frmlib.sipcomponent.utils.SipInfoConvert;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.tdapi.TDSMEManager;

public class PrivateCallSipCommandImpl extends AbsPrivateCallSipCommand {
    private static final String TAG = "PrivateCallSip";
    /**
     * Filled by init through loadData; getTUN reads from it.
     */
    private ThreeGppSipCmdData mDataIns = new ThreeGppSipCmdData();
    /**
     * Stays -1 until a posted setMediaTBCP runs; a floor request that runs before that sends -1 as
     * the SSRC.
     */
    private long mLocalSSrc = -1;

    public PrivateCallSipCommandImpl(Context mContext, T3GppSipCommand t3GppSipCommand, CallIdAdapter callIdAdapter) {
        super(mContext, t3GppSipCommand, callIdAdapter);
    }

    /**
     * The 0 return only means the work was queued; success or failure of the dial is reported
     * later.
     */
    public int dial(final String number, final int callType, final int callId, final int priority, final CallAttribute attr, final AudioDescription audioDescription, final VideoDescription videoDescription, final String besouce, final Container transMsg, final Message msg) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.dialOption(number, callType, callId, priority, attr, audioDescription, videoDescription, besouce, transMsg, msg);
            }
        });
        return 0;
    }

    private void dialOption(String number, int callType, int callId, int priority, CallAttribute attr, AudioDescription audioDescription, VideoDescription videoDescription, String besouce, Container transMsg, Message msg) {
        SipInfo sipInfo = new SipInfo();
        SipInfoConvert.convertParamToDialSipInfo(sipInfo, number, callType, priority, attr, audioDescription, videoDescription, transMsg);
        // Stopping first replaces any timer already running for this call before the 40000 timer
        // starts.
        stopTimer(callId);
        startTimer(40000, callId, -1);
        MyLog.i(TAG, "dial audioBdcp = " + sipInfo.audioBdcp);
        String sipCallId = this.sipManager.call(sipInfo);
        // An empty SIP id means the call was not placed. When a Message is supplied it is
        // completed with an exception, and no id mapping is stored.
        if (TextUtils.isEmpty(sipCallId)) {
            MyLog.i(TAG, "dial fail");
            if (msg != null) {
                AsyncResult.forMessage(msg, null, new Exception("sipId is null"));
                msg.sendToTarget();
                return;
            }
            return;
        }
        MyLog.i(TAG, "dial success");
        // Later accept, alert, hangup and refuse commands depend on this mapping to find the SIP
        // call.
        this.callIdAdapter.putCallIdAndSipId(sipCallId, callId);
    }

    public int accept(final int callId, final String number, final int callType, final int priority, final CallAttribute attr, final AudioDescription localAudio, final VideoDescription localVideo, final Container transMsg, final Message msg) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.acceptOption(callId, number, callType, priority, attr, localAudio, localVideo, transMsg, msg);
            }
        });
        return 0;
    }

    /**
     * Does nothing for a call id without a SIP mapping. Otherwise it restarts the call timer at
     * 15000 before accepting.
     */
    private void acceptOption(int callId, String number, int callType, int priority, CallAttribute attr, AudioDescription localAudio, VideoDescription localVideo, Container transMsg, Message msg) {
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        if (!TextUtils.isEmpty(sipId)) {
            stopTimer(callId);
            startTimer(15000, callId, -1);
            SipInfo sipInfo = new SipInfo();
            SipInfoConvert.convertParamToSipInfo(sipInfo, sipId, number, callType, priority, attr, localAudio, localVideo, transMsg);
            MyLog.i(TAG, "accept audioBdcp = " + sipInfo.audioBdcp);
            this.sipManager.accept(sipInfo);
        }
    }

    public int hangup(final int callId, final int cause, final Message msg) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.hangupOption(callId, cause, msg);
            }
        });
        return 0;
    }

    private void hangupOption(int callId, int cause, Message msg) {
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        // The timer is stopped and the release notified even when no SIP id is mapped, so local
        // teardown happens for unknown calls too.
        stopTimer(callId);
        if (!TextUtils.isEmpty(sipId)) {
            // The mapping is removed before the SIP hangup, so any later command for this call id
            // finds no SIP id and skips its SIP action.
            this.callIdAdapter.removeByCallId(callId);
            this.sipManager.hangupCall(sipId, cause);
        }
        notifyCallReleased(callId, cause);
    }

    public int refuse(final int callId, final int reason, final Message msg) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.refuseOption(callId, reason, msg);
            }
        });
        return 0;
    }

    /**
     * Mirrors hangupOption, but sends a refusal and passes the reason as the release cause.
     */
    private void refuseOption(int callId, int reason, Message msg) {
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        stopTimer(callId);
        if (!TextUtils.isEmpty(sipId)) {
            this.callIdAdapter.removeByCallId(callId);
            this.sipManager.refused(sipId, reason);
        }
        notifyCallReleased(callId, reason);
    }

    public int alerting(final int callId, final AudioDescription localAudio, final VideoDescription localVideo, final Message msg) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.alertOption(callId, localAudio, localVideo, msg);
            }
        });
        return 0;
    }

    private void alertOption(int callId, AudioDescription localAudio, VideoDescription localVideo, Message msg) {
        MyLog.i(TAG, "alert callId = " + callId);
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        if (!TextUtils.isEmpty(sipId)) {
            stopTimer(callId);
            // Unlike dial and accept, which pass -1, this timer gets 480 as its third argument.
            startTimer(65000, callId, 480);
            this.sipManager.ringing(sipId);
        }
    }

    public int floorRequest(final String groupId, final int callMode) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.floorRequestOption(groupId, callMode);
            }
        });
        return 0;
    }

    /**
     * mLocalSSrc is read here on the handler thread, so it reflects any setMediaTBCP queued ahead
     * of this request.
     */
    private void floorRequestOption(String groupId, int callMode) {
        this.privateCallThreadProcTbcp.sendRequest(this.mLocalSSrc, groupId, callMode);
    }

    public int floorRelease(final String groupId) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                // The SSRC is read when the runnable runs, not when floorRelease is called.
                PrivateCallSipCommandImpl.this.floorReleaseOption(groupId, PrivateCallSipCommandImpl.this.mLocalSSrc);
            }
        });
        return 0;
    }

    private void floorReleaseOption(String groupId, long localSSrc) {
        this.privateCallThreadProcTbcp.sendRelease(localSSrc, groupId);
    }

    public int setMediaTBCP(final IProxyMediaEngine mediaEngine, final long localSSrc) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                // Both the engine and the SSRC are set on the handler thread, which keeps them
                // ordered with the floor commands posted after this call.
                PrivateCallSipCommandImpl.this.privateCallThreadProcTbcp.setTBCPCallback(mediaEngine);
                PrivateCallSipCommandImpl.this.mLocalSSrc = localSSrc;
            }
        });
        return 0;
    }

    public int rraAbilityRequest(final int callId, final String besouce) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.rraAbilityRequestOption(callId, besouce);
            }
        });
        return 0;
    }

    private void rraAbilityRequestOption(int callId, String besouce) {
        MyLog.i(TAG, "rraAbilityRequest callId = " + callId);
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        if (!TextUtils.isEmpty(sipId)) {
            this.sipManager.RraAbilityRequest(sipId, besouce);
        }
    }

    public int requestUpGradeToEmergency(final int callId) {
        this.sendHandler.post(new Runnable() {
            public void run() {
                PrivateCallSipCommandImpl.this.requestUpGradeToEmergencyOption(callId);
            }
        });
        return 0;
    }

    /**
     * Only the SIP call id is filled in; every other SipInfo field is left at its default.
     */
    private void requestUpGradeToEmergencyOption(int callId) {
        MyLog.i(TAG, "requestUpGradeToEmergency callId = " + callId);
        String sipId = this.callIdAdapter.getSipIdByCallId(callId);
        if (!TextUtils.isEmpty(sipId)) {
            SipInfo sipInfo = new SipInfo();
            sipInfo.callId = sipId;
            this.sipManager.upgradeCallToEmergecy(sipInfo);
        }
    }

    public String getTUN() {
        return this.mDataIns.getTUN();
    }

    /**
     * Runs directly on the caller's thread, unlike the posted commands.
     */
    public boolean isSipAvailable() {
        return this.sipManager.isAvailable();
    }

    /**
     * Chooses which feature tags to register from the terminal type, a runtime flag, VoIP support
     * and the app version. For example, an enterprise terminal whose compareVersion(400) is below
     * 0 registers video and rra-ability only, whether or not it supports VoIP.
     */
    public void registerToSip() {
        Log.i(TAG, "registerToSip: register Video");
        VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
        // Without a version, nothing is registered or unregistered.
        if (mEAppVersion == null) {
            Log.i(TAG, "mEAppVersion is null");
            return;
        }
        if (!Ability.isEnterpriseTerminal()) {
            Log.i(TAG, "pub terminal, register Voip");
            String url = DataManager.getUriFor("runtime", "PTT_DEV");
            boolean result = DataManager.getDefaultManager().getBoolean(url, false);
            Log.i(TAG, "PrivateCallSip-------registerToSip pub terminal, isPttDev:" + result);
            // With the PTT_DEV runtime flag set, the voip tag is unregistered and only video is
            // registered; without it, voip and video are registered together.
            if (result) {
                this.sipManager.unregisterServer("+g.altania.voip");
                this.sipManager.registerServer("+g.altania.video");
            } else {
                this.sipManager.registerServer("+g.altania.voip;+g.altania.video");
            }
        } else if (TDSMEManager.isSupportVOIP() && mEAppVersion.compareVersion(400) >= 0) {
            Log.i(TAG, "tdTerminal support voip and eappVersion > 4.0, register sip");
            this.sipManager.registerServer("+g.altania.voip;+g.altania.video;+g.altania.rra-ability");
        } else if (TDSMEManager.isSupportVOIP() || mEAppVersion.compareVersion(400) < 0) {
            Log.i(TAG, "tdTerminal dosn't support voip or eappVersion < 4.0, only register video");
            this.sipManager.registerServer("+g.altania.video;+g.altania.rra-ability");
        } else {
            Log.i(TAG, "tdTerminal dosn't support voip or eappVersion > 4.0, unregister sip");
            this.sipManager.unregisterServer("+g.altania.voip");
            this.sipManager.registerServer("+g.altania.video;+g.altania.rra-ability");
        }
    }

    public void unregisterToSip() {
        // Only the voip and video tags are unregistered; rra-ability is not included.
        this.sipManager.unregisterServer("+g.altania.voip;+g.altania.video");
    }

    /**
     * Must run before getTUN returns loaded data.
     */
    public void init() {
        Log.i(TAG, "init VideoEngine");
        this.mDataIns.loadData();
    }

    public void reLoadData() {
    }

    public void releaseAllCallWhenOffline() {
    }
}
