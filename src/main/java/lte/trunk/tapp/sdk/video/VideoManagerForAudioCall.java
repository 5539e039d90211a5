/*
 * Runs audio, half-duplex and related calls against a remote video service. Dialing, accepting,
 * refusing and hanging up go through VideoServiceProxy. Service events reach a binder listener and
 * are replayed on one handler thread, which drives ring tones, QoS bearers, media setup and the
 * app's IVideoCallback. The manager holds one active call in mExistCall and one pending incoming
 * ring in mExistIncomingRing. Both are read on the handler thread and changed by the public
 * methods. Camera queries, upload records, notifications and name lookups are passed straight to
 * the proxy.
 */
package lte.trunk.tapp.sdk.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.bodycamera.BodyCameraMsgListener;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.common.XmlParser.Video.VideoUserprofileParser;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.LinkStateChangedAdaptor;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IDeathRecipient;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.tdapi.TDPdpContextManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Each construction stores the new instance for getInstance, replacing any earlier one.
 */
public final class VideoManagerForAudioCall implements IVideoManager
{
    
    /**
     * Profile-level-id used for the H.264 fmtp line when no format is known or when the media
     * engine returns none for the format.
     */
    private final static String DEFAULT_PROFILE_LEVEL_ID = "42E00d";
    public static final String  SVC_NAME                 = "videosvc";
    
    /**
     * Bounds of the user priority accepted by videoCall's conversion; profile values outside 1..15
     * fall back to PRIORITY_DEFAULT.
     */
    public static final int     PRIORITY_MIN             = 1;
    public static final int     PRIORITY_MAX             = 15;
    
    public static final int     PRIORITY_DEFAULT         = 5;
    
    private static final String TAG                      = "VideoManagerForAudioCall";
    
    /**
     * Instance returned by getInstance; it is null until a constructor has run.
     */
    private static VideoManagerForAudioCall mVideoManager;
    
    private IVideoCallback                  mCallback    = null;
    
    private VideoServiceProxy               mServiceProxy   = null;
    
    /**
     * The single active call. It is set by videoCall, accept, dialHalfDuplexCall or setExistCall
     * and cleared by freeLocalRecourse or setExistCall(null). allocLocalRecourse refuses to build
     * a new call while this is non-null.
     */
    private CallInfo                        mExistCall       = null;
    
    /**
     * Incoming call whose ring is sounding. inComingCall records it when confirmMode is 0. It is
     * dropped on accept, on refuse, by beforeAccept, and by a close whose sid matches.
     */
    private CallInfoUi                      mExistIncomingRing = null;
    
    private Vibrator                        mVibrator        = null;
    
    /**
     * True while the outgoing ring plays through the media player from the remote SDP rather than
     * through the service, so that stopOutgoingRing knows which of the two to stop.
     */
    private boolean                         isSdpRingGoing   = false;
    
    private MediaManager                    mMediaManager   = null;
    
    private TDPdpContextManager mTdPdcpContextManager = null;
    
    private VideoMessageListener            mVideoMsgListener = null;
    
    /**
     * Config URIs for the per-resolution video bit rates, in kbit/s. getVideoBitRate reads them
     * and supplies its own defaults when a key is unset.
     */
    private final String                    uriQCIFBitRate   = DataManager
            .getUriFor("cm_tapp_config", "T1330");
    
    private final String                    uriCIFBitRate    = DataManager
            .getUriFor("cm_tapp_config", "T1331");
    
    private final String                    uriD1BitRate     = DataManager
            .getUriFor("cm_tapp_config", "T1332");
    
    private final String                    uri720PBitRate   = DataManager
            .getUriFor("cm_tapp_config", "T1333");
    
    private final String                    uri1080PBitRate  = DataManager
            .getUriFor("cm_tapp_config", "T1334");
    
    private final String                    uriVideoCallFormat = DataManager.getUriFor(
            "profile_user", "VideoResolution");

    /**
     * Serialises releaseResource against starting the SDP outgoing ring, so the player is not
     * started and released at the same time.
     */
    private Object mLockObject = new Object();
    
    /**
     * Binder listener for the service. processMessage turns each EMessage into an android Message
     * and posts it to a private HandlerThread. All callbacks and media work for service events
     * therefore run one at a time on that thread, not on binder threads.
     */
    private class VideoMessageListener extends IMessageListener.Stub
    {
        
        private HandlerThread mHandlerThd   = null;
        
        private Handler       mCallMsgHandler = null;
        
        public VideoMessageListener()
        {
            // The thread must be started before its looper can back the Handler built below.
            mHandlerThd = new HandlerThread("VideoMessageListener");
            mHandlerThd.start();
            
            mCallMsgHandler = new Handler(mHandlerThd.getLooper(),
                    new Handler.Callback()
                    {
                        @Override
                        public boolean handleMessage(Message msg)
                        {
                            // The active call is read once per message. Every branch compares
                            // against this copy, so a call set or cleared by another thread
                            // partway through does not change the branch taken.
                            CallInfo curCallInfo = mExistCall;
                            if (null == msg)
                            {
                                MyLog.i(TAG, "handleMessage: ERR, msg is null");
                                return false;
                            }
                            // Returning true marks the message as handled. A null message, an
                            // unknown id or a rejected payload returns false, which lets the
                            // Handler fall through to its own handleMessage.
                            switch (msg.what)
                            {
                                // Ringing for an outgoing call, acted on only while a local call
                                // exists. playOutgoingRing picks an in-band ring from the remote
                                // SDP when audio codec, IP and ports are present; otherwise the
                                // service plays the ring.
                                case 1:
                                    if (null != curCallInfo)
                                    {
                                        CallInfo callInfo = (CallInfo) msg.obj;
                                        playOutgoingRing(callInfo);
                                        mCallback.onCallRinging(callInfo);
                                    }
                                    else
                                    {
                                        MyLog.i(
                                                TAG,
                                                "pass msg: MSG_CALL_RINGING");
                                    }
                                    break;
                                // Incoming call: always forwarded to the callback. The ring itself
                                // is started separately by inComingCall.
                                case 0:
                                    MyLog.i(
                                            TAG,
                                            "==&&handle msg: MSG_CALL_INCOMING");
                                    CallInfo tmpCallInfo = (CallInfo) msg.obj;
                                    mCallback.onCallInComing(tmpCallInfo);
                                    break;
                                // Remote side accepted: unmute, stop the ring chosen by the call's
                                // direction, open the QoS bearer for the negotiated ports, then
                                // configure recorder and player. A media setup failure is reported
                                // as close code 415, and the session is hung up with the same
                                // code.
                                case 2:
                                    if (null != curCallInfo)
                                    {
                                        CallInfo callInfo = (CallInfo) msg.obj;
                                        MyLog.i(TAG, 
                                                "handle msg: MSG_CALL_ACCEPTED");
                                        
                                        mMediaManager.setAudioMute(false);
                                        
                                        stopRing(callInfo.direction);
                                        
                                        if (mTdPdcpContextManager != null)
                                        {
                                            mTdPdcpContextManager
                                                    .openQOS(
                                                            callInfo.remoteIp,
                                                            callInfo.remoteAudioRtpPort,
                                                            callInfo.remoteVideoRtpPort,
                                                            callInfo.localAudioRtpPort,
                                                            callInfo.localVideoRtpPort,
                                                            callInfo.videoType,
                                                            callInfo.format);
                                            MyLog.i(TAG,
                                                    "MSG_CALL_ACCEPT openQOS success");
                                        }
                                        
                                        if (configMediaPara(callInfo, false))
                                        {
                                            mCallback.onCallAccepted(callInfo);
                                        }
                                        else
                                        {
                                            MyLog.e(
                                                    TAG,
                                                    "MSG_CALL_ACCEPT configMediaPara fail");
                                            mCallback
                                                    .onCallClose(
                                                            callInfo.sid,
                                                            415,
                                                            0);
                                            hangup(
                                                    callInfo.sid,
                                                    415);
                                        }
                                        
                                    }
                                    else
                                    {
                                        MyLog.i(
                                                TAG,
                                                "pass msg: MSG_CALL_ACCEPTED");
                                    }
                                    break;
                                // Same QoS and media setup as the accepted case, without unmuting
                                // or stopping a ring.
                                case 7:
                                    if (null != curCallInfo)
                                    {
                                        CallInfo callInfo = (CallInfo) msg.obj;
                                        MyLog.i(
                                                TAG,
                                                "handle msg: MSG_CALL_CONFIRMED");
                                        
                                        if (mTdPdcpContextManager != null)
                                        {
                                            mTdPdcpContextManager
                                                    .openQOS(
                                                            callInfo.remoteIp,
                                                            callInfo.remoteAudioRtpPort,
                                                            callInfo.remoteVideoRtpPort,
                                                            callInfo.localAudioRtpPort,
                                                            callInfo.localVideoRtpPort,
                                                            callInfo.videoType,
                                                            callInfo.format);
                                            MyLog.i(TAG,
                                                    "MSG_CALL_CONFIRMED openQOS success");
                                        }
                                        
                                        if (configMediaPara(callInfo, false))
                                        {
                                            mCallback.onCallConfirmed(callInfo);
                                        }
                                        else
                                        {
                                            MyLog.e(
                                                    TAG,
                                                    "MSG_CALL_CONFIRMED configMediaPara fail");
                                            mCallback
                                                    .onCallClose(
                                                            callInfo.sid,
                                                            415,
                                                            0);
                                            hangup(
                                                    callInfo.sid,
                                                    415);
                                        }
                                        
                                    }
                                    else
                                    {
                                        MyLog.i(
                                                TAG,
                                                "pass msg: MSG_CALL_CONFIRMED");
                                    }
                                    break;
                                // Only the call type reaches the callback; a payload that is not a
                                // CallInfo is ignored.
                                case 3:
                                {
                                    MyLog.i(
                                            TAG,
                                            "==&&handle msg: MSG_CALL_REFUSED");
                                    if (msg.obj instanceof CallInfo)
                                    {
                                        CallInfo callinfo = (CallInfo) msg.obj;
                                        int type = callinfo.videoType;
                                        MyLog.i(
                                                TAG,
                                                "------MSG_CALL_REFUSED vidoeType: "
                                                        + type);
                                        mCallback.onCallRefused(type);
                                    }
                                }
                                    break;
                                // Local resources are freed only when the closed sid is the active
                                // call, so closing another session leaves the active call intact.
                                // Type 11 sessions are closed silently, with no callback and no
                                // ring stop.
                                case 4:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(TAG, "handle msg: MSG_CALL_CLOSE");
                                    if (curCallInfo != null && curCallInfo.sid == tmpCallInfo.sid)
                                    {
                                        freeLocalRecourse();
                                    }
                                    
                                    // Non-11 closes report the reason with 0 as the third
                                    // argument. They stop the ring by sid, which also drops a
                                    // matching pending incoming ring.
                                    if (11 != tmpCallInfo.videoType)
                                    {
                                        MyLog.i(TAG,
                                                "where: VideoCallMessage.MSG_CALL_CLOSE, errorcode: "
                                                        + tmpCallInfo.reason + ", [486/busy, "
                                                        + "1017/response timed out,"
                                                        + "1018/limited permissions,"
                                                        + ", 1020/Network busy, 603/unreachable");
                                        mCallback.onCallClose(tmpCallInfo.sid,
                                                tmpCallInfo.reason,
                                                0);
                                        stopRing(tmpCallInfo.sid,
                                                tmpCallInfo.direction);
                                    }
                                    break;
                                // Offline differs from a normal close in two ways: it passes 1 as
                                // the third callback argument, and it stops the ring by direction
                                // only.
                                case 17:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(TAG,
                                            "handle msg: MSG_CALL_OFFLINE");
                                    stopRing(tmpCallInfo.direction);
                                    if (curCallInfo != null && curCallInfo.sid == tmpCallInfo.sid)
                                    {
                                        freeLocalRecourse();
                                    }
                                    mCallback.onCallClose(tmpCallInfo.sid,
                                            tmpCallInfo.reason,
                                            1);
                                    break;
                                // Always reports close code 1008, whatever reason the CallInfo
                                // carries.
                                case 21:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(TAG,
                                            "handle msg: MSG_TOKNE_REJECTED");
                                    stopRing(tmpCallInfo.direction);
                                    if (curCallInfo != null && curCallInfo.sid == tmpCallInfo.sid)
                                    {
                                        freeLocalRecourse();
                                    }
                                    mCallback.onCallClose(tmpCallInfo.sid,
                                            1008,
                                            0);
                                    break;
                                // Acted on only for a pending incoming ring with the same sid
                                // while no call is active. It is shown to the UI through
                                // onAudioHijacked.
                                case 23:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(TAG, "handle msg: MSG_GREY_ICON");
                                    if (mExistIncomingRing != null && mExistIncomingRing.sid == tmpCallInfo.sid)
                                    {
                                        if (curCallInfo == null)
                                            mCallback.onAudioHijacked();
                                    }
                                    else
                                        MyLog.i(TAG,
                                                "handle msg: MSG_AUDIO_GREY_ICON fail");
                                    break;
                                // Audio taken away. For the active call the audio is muted. For a
                                // pending incoming ring the ring tone stops, and the callback
                                // fires only when no call is active.
                                case 11:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(
                                            TAG,
                                            "handle msg: MSG_AUDIO_HIJACKED");
                                    if (curCallInfo != null && curCallInfo.sid == tmpCallInfo.sid)
                                    {
                                    	mMediaManager.setAudioMute(true);
                                        mCallback.onAudioHijacked();
                                    }
                                    else if (mExistIncomingRing != null && mExistIncomingRing.sid == tmpCallInfo.sid)
                                    {
                                        mServiceProxy.stopIncomingRing();
                                         if (curCallInfo == null)
                                            mCallback.onAudioHijacked();
                                    }
                                    else
                                        MyLog.i(TAG,
                                                "handle msg: MSG_AUDIO_HIJACKED fail");
                                    break;
                                // Audio granted back. The active call is unmuted. For a pending
                                // ring the tone is stopped and played again, so it sounds anew for
                                // that sid.
                                case 12:
                                    tmpCallInfo = (CallInfo) msg.obj;
                                    MyLog.i(
                                            TAG,
                                            "handle msg: MSG_AUDIO_GRANTED");
                                    if (curCallInfo != null && curCallInfo.sid == tmpCallInfo.sid)
                                    {
                                        MyLog.i(TAG, "curCallInfo.sid = " + curCallInfo.sid);
                                        mMediaManager.setAudioMute(false);
                                        mCallback.onAudioGranted();
                                    }
                                    else if (mExistIncomingRing != null && mExistIncomingRing.sid == tmpCallInfo.sid)
                                    {
                                      MyLog.i(TAG, "mExistIncomingRing.sid = " + mExistIncomingRing.sid);
                                      if (mServiceProxy != null) {
                                        mServiceProxy.stopIncomingRing();
                                        mServiceProxy.playIncomingRing(tmpCallInfo.sid);
                                      }
                                        mCallback.onAudioGranted();
                                    }
                                    else
                                        MyLog.i(TAG,
                                                "handle msg: MSG_AUDIO_GRANTED fail");
                                    break;
                                // The Bundle key "speakerState" carries a boolean; a null payload
                                // is ignored.
                                case 20 :
                                    MyLog.i(
                                            TAG,
                                            "==&&handle msg: MSG_SPEAKER_STATE_CHANGE");
                                    if (msg.obj != null)
                                    {
                                        Bundle data = (Bundle) msg.obj;
                                        boolean state = data.getBoolean("speakerState");
                                        MyLog.i(TAG,"==&&state="+state);
                                        mCallback.onSpeakerStateChanged(state);
                                    }
                                    break;
                                // The Bundle key "CallState" carries an int state passed through
                                // unchanged.
                                case 201 :
                                    MyLog.i(
                                            TAG,
                                            "==&&handle msg: MSG_CALL_STATE_CHANGE");
                                    if(msg.obj!=null)
                                    {
                                        Bundle data = (Bundle)msg.obj;
                                        int state = data.getInt("CallState");
                                        MyLog.i(TAG,"==&&state="+state);
                                        mCallback.onCallStateChanged(state);
                                    }
                                    break;
                                // Link timeout, posted by sendLinkStateChangedMsg for media event
                                // 0. Only type 4 or 10 calls are torn down: the ring is stopped,
                                // close is reported with 1000, then the call is hung up with code
                                // -1.
                                case 200 :
                                    if (null != curCallInfo)
                                    {
                                        if (curCallInfo.videoType == 4
                                                || curCallInfo.videoType == 10)
                                        {
                                            MyLog.i(
                                                    TAG,
                                                    "handle msg: MSG_LINK_TIMEOUT");
                                            stopRing(curCallInfo.direction);
                                            mCallback
                                                    .onCallClose(
                                                            curCallInfo.sid,
                                                            1000,
                                                            0);
                                            hangup(
                                                    curCallInfo.sid,
                                                    -1);
                                        }
                                        
                                    }
                                    else
                                    {
                                        MyLog.i(
                                                TAG,
                                                "handle msg: MSG_LINK_TIMEOUT fail");
                                    }
                                    break;
                                // Link pause passes the message id and its arg1 through unchanged
                                // for type 4 or 10 calls.
                                case 210 :
                                	if(null!=curCallInfo){
                                	    if (curCallInfo.videoType == 4
                                                || curCallInfo.videoType == 10)
                                        {
                                	                        MyLog.i(TAG, "handle msg: MSG_LINK_PAUSE");                  	    
                                	                        mCallback.onCallLinkStateChange(curCallInfo.sid, msg.what, msg.arg1);
                                        }
                                	}
                                	else
                                        MyLog.i(
                                                TAG,
                                                "handle msg: MSG_LINK_PAUSE fail");
                                    break;
                                // Resume, handled exactly like pause with id 211.
                                case 211 :
                                	if(null!=curCallInfo){
                                	    if (curCallInfo.videoType == 4
                                                || curCallInfo.videoType == 10)
                                        {
                                                  MyLog.i(TAG, "handle msg: MSG_LINK_RESUME");
                                                  mCallback.onCallLinkStateChange(curCallInfo.sid, msg.what, msg.arg1);
                                        }
                                	}
                                	else
                                        MyLog.i(
                                                TAG,
                                                "handle msg: MSG_LINK_RESUME fail");
                                    break;
                                // Cloud name result, read from the Bundle keys userNumber,
                                // userName and callSid; the number and name are logged through
                                // Utils.toSafeText.
                                case 33:
                                {
                                    Bundle data = (Bundle) msg.obj;
                                    String userNumber = data.getString("userNumber");
                                    String userName = data.getString("userName");
                                    int callSid = data.getInt("callSid");
                                    MyLog.i(TAG, "==&&handle msg: MAG_QUERY_CLOUD_NAME userName: "
                                            + Utils.toSafeText(userName)
                                            + ",userNumber: "
                                            + Utils.toSafeText(userNumber));
                                    mCallback.onQueryCloudNameSuccess(userNumber, userName, callSid);
                                    break;
                                }
                                case 34:
                                    mCallback.onRingtokenAllowed();
                                    break;
                                // Applies only to type 4 and to the active sid. A wrong type
                                // returns false; a sid mismatch only logs.
                                case 13:
                                {
                                    MyLog.i(TAG,
                                            "==&&handle msg: MSG_REMOTE_NUM_CHANGED");
                                    CallInfo callInfo = (CallInfo)msg.obj;
                                    if (callInfo.videoType != 4)
                                    {
                                        MyLog.e(TAG, "videoType error for MSG_REMOTE_NUM_CHANGED");
                                        return false;
                                    }
									if (null != curCallInfo && curCallInfo.sid == callInfo.sid) {
										MyLog.i(TAG, "onCallRemoteNumChanged callback");
										mCallback.onCallRemoteNumChanged(callInfo);
									} else {
										MyLog.e(TAG,
												 "handle MSG_REMOTE_NUM_CHANGED failed: no ExistcCall or sid unmatch");
									}
                                }
                                    break;
                                // Success is reported only for an active type 4 call with the same
                                // sid. Failure, handled by message 45 below, is only logged.
                                case 44:
                                    MyLog.i(TAG,
                                            "==&&handle msg: MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS");
									if (curCallInfo == null) {
										MyLog.e(TAG,
												"MSG_REQUEST_UPGRADE_TO_EMERGENCY_SUCCESS \uff0c  but curCallInfo is null , return");
										break;
									}
									tmpCallInfo = (CallInfo) msg.obj;
									if (tmpCallInfo.videoType == 4
											&& tmpCallInfo.sid == curCallInfo.sid) {
										mCallback.requestUpGradeToEmergencyResult(tmpCallInfo.sid, true);
									} else {
										MyLog.i(TAG,
												"video type is not AUDIO_CALL or sid is different from curCallInfo.sid");
									}
									break;
                                case 45:
                                    MyLog.i(TAG,
                                            "==&&handle msg: MSG_REQUEST_UPGRADE_TO_EMERGENCY_FAILURE");
                                    break;
                                // Upgrade applied to the active type 4 call, checked in order:
                                // active call, payload, type and sid, then callback. When the call
                                // carries a privacy id, the real remote number replaces remoteNum
                                // on this message's CallInfo, and a cloud name lookup is started
                                // for it.
                                case 46:
                                    MyLog.i(TAG,
                                            "==&&handle msg: MSG_UPGRADE_TO_EMERGENCY");
                                    if (curCallInfo == null) {
                                        MyLog.e(TAG,
                                                "MSG_UPGRADE_TO_EMERGENCY\uff0c existCallInfo is null");
                                        break;
									}
									tmpCallInfo = (CallInfo) msg.obj;
									if (tmpCallInfo == null) {
										MyLog.e(TAG, "MSG_UPGRADE_TO_EMERGENCY, callInfo is null");
										break;
									}
									if (tmpCallInfo.videoType == 4
											&& tmpCallInfo.sid == curCallInfo.sid) {
										IVideoCallback callback = mCallback;
										if (callback == null) {
											MyLog.e(TAG, "MSG_UPGRADE_TO_EMERGENCY, callback is null");
											break;
										}
										callback.upGradeToEmergency(tmpCallInfo.sid);
                                        if (tmpCallInfo.privacyId != null) {
                                            tmpCallInfo.remoteNum = tmpCallInfo.getRemoteNumReal();
                                            queryNameFromCloud(tmpCallInfo.remoteNum, tmpCallInfo.sid);
                                        }
                                    } else {
                                        MyLog.i(TAG,
                                                "video type is not AUDIO_CALL or sid is different from curCallInfo.sid");
                                    }
                                    break;
                                // The Bundle's call type must be 4, 10 or 11 and its sid must
                                // equal the active call's; otherwise only a log line is written.
                                case 50:
                                    if (null == msg.obj || !(msg.obj instanceof Bundle) || null == curCallInfo)
                                    {
                                        MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED error");
                                    }
                                    else
                                    {
                                        Bundle tmpBundle = (Bundle)msg.obj;
                                        int callType = tmpBundle.getInt("bundle_call_type");
                                        int sid = tmpBundle.getInt("bundle_call_sid");
                                        if (callType != 4
                                          && callType != 10
                                          && callType != 11)
                                        {
                                            MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED, videoType not match, callType: " + callType);
                                        }
                                        else if (sid != curCallInfo.getSid())
                                        {
                                            MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED sid error, sid: " + sid + ", curSid: " + curCallInfo.getSid());
                                        }
                                        else
                                        {
                                            MyLog.i(TAG, "handle msg: MSG_ENCRYPT_MODE_CHANGED");
                                            mCallback.onCallEncryptModeChanged(tmpBundle);
                                        }
                                    }
                                break;
                                // Reported only when the CallInfo sid matches the active call.
                                case 47:
                                    MyLog.i(TAG, "==&&handle msg: MSG_ENCRYPT_BACKTO_NORMALCALL");
                                    if (null == curCallInfo)
                                    {
                                        MyLog.i(TAG, "MSG_ENCRYPT_BACKTO_NORMALCALL curCallInfo is null");
                                    }
                                    else
                                    {
                                        if (null == msg.obj || !(msg.obj instanceof CallInfo))
                                        {
                                            MyLog.i(TAG, "MSG_ENCRYPT_BACKTO_NORMALCALL msg.obj error");
                                        }
                                        else
                                        {
                                            CallInfo callInfo = (CallInfo)msg.obj;
                                            if (callInfo.sid == curCallInfo.sid)
                                            {
                                                mCallback.encryptToNormalCall(callInfo.sid);
                                            }
                                            else
                                            {
                                                MyLog.i(TAG, "MSG_ENCRYPT_BACKTO_NORMALCALL sid not match");
                                            }
                                        }
                                    }
                                break;
                                // Ends the half-duplex call both locally and at the service.
                                case 48:
                                    MyLog.i(TAG, "==&&handle msg: MSG_ENCRYPT_END_DUPLEX_CALL");
                                    hangupHalfDuplexCall();

                                break;
								// A payload that is not a Bundle is rejected; a Bundle is passed
								// to the UI unchanged.
								case 49:
									MyLog.i(TAG, "==&&handle msg: MSG_UPDATE_TO_HALF_DUPLEX_CALL_UI");
									if (!(msg.obj instanceof Bundle)) {
										MyLog.e(TAG, "msg.obj instanceof Bundle is false");
										return false;
									}
									mCallback.updateHalfDuplexCallState((Bundle) msg.obj);
									break;
                                default:
                                    MyLog.e(TAG,
                                            "recevied unknown msg:" + msg);
                                    return false;
                                }
                            return true;               
                        }
                    });
        }     
        /**
         * Runs on a binder thread. The cast below serves as a type test. Bundle payloads throw on
         * it and are posted as they are, and null payloads are posted too. CallInfo payloads are
         * filtered by call type.
         */
        @Override
        public void processMessage(EMessage callMessage) throws RemoteException
        {
            Message msg = mCallMsgHandler.obtainMessage();
            msg.what = callMessage.getMsgId();
            msg.obj = callMessage.getObj();
            if (null != msg.obj)
            {
                CallInfo tempCallInfo = null;
                try
                {
                    tempCallInfo = (CallInfo) msg.obj;
                }
                catch (ClassCastException e)
                {
                    MyLog.e(
                            TAG,
                            "catch ClassCastException , in processMessage , donot need care , Message:"
                                    + msg.what);
                    mCallMsgHandler.sendMessage(msg);
                    return;
                }
                catch (Exception e)
                {
                    MyLog.e(
                            TAG,
                            "catch ClassCastException , in processMessage , donot need care , Message:"
                                    + msg.what);
                    mCallMsgHandler.sendMessage(msg);
                    return;
                }
                // only call types 4, 10 and 11 are handled by this manager
                if((null != tempCallInfo) && ((4 == tempCallInfo.videoType) || (10 == tempCallInfo.videoType)) 
                   || (11 == tempCallInfo.videoType))
                {
                	mCallMsgHandler.sendMessage(msg);
                }
                else
                {
                	MyLog.i(TAG, "tempCallInfo.videoType is not voip or half duplex, do nothing");
                }
               
            }
            else
            {
                mCallMsgHandler.sendMessage(msg);
            }
           
            return;
        }

        /**
         * Maps media link events to handler ids, with extra in arg1. Event 0 becomes 200
         * (timeout); 210 and 211 keep their ids. Any other event is dropped without posting.
         */
        public void sendLinkStateChangedMsg(int linkStateEvent, int extra)
        {
            Message msg = mCallMsgHandler.obtainMessage();
            if (linkStateEvent == 0)
            {
                msg.what = 200;
                msg.arg1 = extra;
                mCallMsgHandler.sendMessage(msg);
            }
            else if (210 == linkStateEvent)
            {
                msg.what = 210;
                msg.arg1 = extra;
                mCallMsgHandler.sendMessage(msg);
            }
            else if (211 == linkStateEvent)
            {
                msg.what = 211;
                msg.arg1 = extra;
                mCallMsgHandler.sendMessage(msg);
            }
        }
        
        /**
         * Posts a body camera Bundle under id 300 to the same handler thread.
         */
        public void sendAmbaMsg(Bundle ambaMsg)
        {
            Message msg = mCallMsgHandler.obtainMessage();
            msg.what = 300;
            msg.obj = ambaMsg;
            mCallMsgHandler.sendMessage(msg);
        }
    }
    
    /**
     * The listener and its thread are built before the proxy that delivers to it. The adapter
     * fields passed to MediaManager are field initializers, so they already exist when this body
     * runs. The death recipient is linked last, once the proxy and callback are set.
     */
    public VideoManagerForAudioCall(Context context, IVideoCallback videoCallBack)
    {
        MyLog.i(TAG, "VideoManager");
        mVideoMsgListener = new VideoMessageListener();
        
        mServiceProxy = new VideoServiceProxy(context,
                (IMessageListener) mVideoMsgListener);
        mCallback = videoCallBack;
        
        // Media manager kind 3 serves this instance; allocLocalRecourse takes kinds 2 and 7 for
        // types 10 and 11.
        mMediaManager = MediaManager.getMediaManager(3);
        
        mMediaManager.setLinkStateChangedListener(listener);
        
        mMediaManager.setAmbaListener(mAmbaListener);
        
        mVideoManager = this;
        
        // The vibrator is kept only when the device reports vibration hardware; otherwise it is
        // set to null.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (null == mVibrator)
        {
            MyLog.e(TAG,
                    "VideoManager getSystemService VIBRATOR_SERVICE fail");
        }
        else if (false == mVibrator.hasVibrator())
        {
            MyLog.e(TAG, "VideoManager hasVibrator is false");
            mVibrator = null;
        }
        
        mTdPdcpContextManager = new TDPdpContextManager(context);
        if (mTdPdcpContextManager == null)
        {
            MyLog.e(TAG, "VideoManager new TDPdpContextManager fail");
        }
        
        mServiceProxy.linkToDeath(new VideoDeathRecipient());
    }
    
    /**
     * When the service process dies, the app is told through onVideoProcessDeath, provided a
     * callback is set; no local state is cleared here.
     */
    private class VideoDeathRecipient implements IDeathRecipient
    {
        @Override
        public void onDeath()
        {
            
            MyLog.i(TAG,
                    "VideoManagerForAudioCall------VideoDeathRecipient onDeath");
            if (null == mCallback)
            {
                MyLog.i(
                        TAG,
                        "VideoManagerForAudioCall------VideoDeathRecipient mCallback is null");
                return;
            }
            
            mCallback.onVideoProcessDeath();
        }
    }
    
    /**
     * Returns the most recently constructed instance, or null before any.
     */
    public static VideoManagerForAudioCall getInstance()
    {
        return mVideoManager;
    }
    
    /**
     * Ends local state for the active call. It resets MediaManager mute flags, closes the QoS
     * bearer, and clears mExistCall whatever its sid. Rings are not touched; callers stop them
     * separately.
     */
    private void freeLocalRecourse()
    {
        mMediaManager.resetMuteFlag();
        
        if (mTdPdcpContextManager != null)
        {
            mTdPdcpContextManager.closeQOS();
            MyLog.i(TAG, "freeLocalRecourse closeQOS");
        }
        
        mExistCall = null;
    }
    
    /**
     * Builds the CallInfo for a new call from the UI data and fresh local UDP ports. It returns
     * null for null input, while another call is active, when a call of a type other than 4, 10 or
     * 11 has no format, or when ports cannot be created.
     */
    private CallInfo allocLocalRecourse(CallInfoUi uiCallInfo)
    {
        if (null == uiCallInfo)
        {
            MyLog.e(TAG, "allocLocalRecourse uiCallInfo is null");
            return null;
        }
        
        if (null != mExistCall)
        {
            MyLog.e(TAG, "allocLocalRecourse mExistCall is not null");
            return null;
        }
        
        if (4 != uiCallInfo.videoType
            && 10 != uiCallInfo.videoType
            && 11 != uiCallInfo.videoType
            && null == uiCallInfo.format)
        {
            MyLog.e(TAG, "allocLocalRecourse format is null");
            return null;
        }
        
        MediaManager.MediaUdpPorts mediaPorts = null;
        // Ports come from a media manager chosen by type. Type 4 uses this instance's kind-3
        // manager, type 10 kind 2, type 11 kind 7. Every other type uses the kind-3 manager with
        // argument 2 instead of 1.
        if (4 == uiCallInfo.videoType)
        {
            mediaPorts = mMediaManager
                    .createMediaPorts(1);
        }
        else if(10 == uiCallInfo.videoType)
        {
            mediaPorts = MediaManager.getMediaManager(2)
                    .createMediaPorts(1);
           
        }
        else if (11 == uiCallInfo.videoType)
        {
        	mediaPorts = MediaManager.getMediaManager(7)
                  .createMediaPorts(1);
        }
        else
        {
            mediaPorts = mMediaManager
                    .createMediaPorts(2);
        }
        
        if (null == mediaPorts)
        {
            MyLog.e(TAG,
                    "allocLocalRecourse createMediaPorts fail");
            return null;
        }
        
        // The ports become the call's local address with a null IP. The video payload, fmtp, AVPF
        // flag and KDC encryption mode, key and request are copied from the UI object.
        CallInfo callInfo = new CallInfo(uiCallInfo);
        callInfo.setLocalAddress(null, mediaPorts.videoRtpPort,
                mediaPorts.videoRtcpPort, mediaPorts.audioRtpPort,
                mediaPorts.audioRtcpPort);
        callInfo.videoPayLoad = uiCallInfo.videoPayLoadUI;
        callInfo.fmtpVideo = uiCallInfo.fmtpVideoUI;
        callInfo.avpfEnableLocal = uiCallInfo.avpfEnableLocal;
        int encryptCallMode = uiCallInfo.getKdcEncryptCallMode();
        String encryptKey = uiCallInfo.getKdcEncryptKey();
        String encryptRequest = uiCallInfo.getKdcEncryptRequest();
        MyLog.i(TAG,
                "allocLocalRecourse createMediaPorts susscessed:"
                        + mediaPorts + ", encryptCallMode:" + encryptCallMode
                        + ", encryptKey:" + Utils.toSafeText(encryptKey) + ", encryptRequest:" + Utils.toSafeText(encryptRequest));
        callInfo.setKdcEncryptCallMode(encryptCallMode);
        callInfo.setKdcEncryptKey(encryptKey);
        callInfo.setKdcEncryptRequest(encryptRequest);
        return callInfo;
    }
    
    /**
     * Direction 1 stops the outgoing ring and 0 the incoming ring; any other value only logs.
     */
    private void stopRing(int direction)
    {
        MyLog.i(TAG, "stopRing, the direction is " + direction);
        
        if (direction == 1)
        {
            stopOutgoingRing();
        }
        else if (direction == 0)
        {
            stopIncomingRing();
        }
        else
        {
            MyLog.e(TAG, "direction error!");
        }
    }
    
    /**
     * Sid-aware variant used on close. If the sid matches the pending incoming ring, that record
     * is dropped, and the incoming tone stops only for direction 0. Otherwise direction 1 stops
     * the outgoing ring. The branches exclude each other.
     */
    private void stopRing(int callSid, int direction)
    {
        MyLog.i(TAG, "stopRing callSid: " + callSid + ", direction: " + direction);
        if (mExistIncomingRing != null && mExistIncomingRing.sid == callSid)
        {
            MyLog.i(TAG, "stopRing mExistIncomingRing sid: " + mExistIncomingRing.sid);
            mExistIncomingRing = null;
            if (direction == 0)
                stopIncomingRing();
        }
        else if (direction == 1)
        {
            stopOutgoingRing();
        }
        else
        {
            MyLog.e(TAG, "stopRing callSid or direction error!");
        }
    }
    
    /**
     * A PTZ command is sent only while the active call has type 2, addressed to its remote number.
     * Otherwise it returns false and nothing is sent.
     */
    public boolean sendVideoSurveillancePTZ(int PTZCommand)
    {
        MyLog.i(TAG, "sendVideoSurveillancePTZ, command:" + PTZCommand);
        if(null != mExistCall  && mExistCall.videoType == 2){
            mServiceProxy.sendVideoSurveillancePTZ(mExistCall.remoteNum,PTZCommand);        
            return true;
        }else{
            return false;
        }
    }
    
    public String searchCamerasList(String condition, int offset, int loadcnt)
    {
        return mServiceProxy.searchCamerasList(condition, offset, loadcnt);
    }
    
    public CameraInfoReport getsearchedCamerasList()
    {
        return mServiceProxy.getsearchedCamerasList();
    }
    
    public String queryCameraInfo(String cameraDN)
    {
        MyLog.i(TAG, "queryCameraInfo");
        return mServiceProxy.queryCameraInfo(cameraDN);
    }
    
    public String queryCameraName(String cameraDN)
    {
        MyLog.i(TAG, "queryCameraInfo");
        return mServiceProxy.queryCameraName(cameraDN);
    }
    
    /**
     * Pages through the service with one random query id until it returns null, joining every
     * page. The id is nextInt(1073741822) plus 1073741823, so it lies in 1073741823..2147483644
     * and cannot overflow. The result is empty if the first call returns null.
     */
    public List<Bundle> queryCameraList(int father_id)
    {
        MyLog.i(TAG, "queryCameraList");
        SecureRandom random = new SecureRandom();
        int queryId = (random.nextInt(Integer.MAX_VALUE/2-1))+Integer.MAX_VALUE/2; 
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = null;
        listTemp = mServiceProxy.queryCameraListNodes(father_id,queryId);
        while(null != listTemp){
            MyLog.i(TAG, "queryCameraList, retrieve data from servcie, queryId" + queryId); 
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListNodes(father_id,queryId);
        }
        return listSum;
    }
    
    /**
     * Same paging scheme as queryCameraList, using the ExistNextNodes query.
     */
    public List<Bundle> queryCameraListExistNextNodes(int father_id)
    {
        MyLog.i(TAG, "queryCameraListExistNextNodes");
        SecureRandom random = new SecureRandom();
        int queryId = (random.nextInt(Integer.MAX_VALUE/2-1))+Integer.MAX_VALUE/2; 
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = null;
        
        listTemp = mServiceProxy.queryCameraListExistNextNodes(father_id,queryId);
        while(null != listTemp){
            MyLog.i(TAG, "queryCameraListExistNextNodes, retrieve data from servcie, queryId" + queryId); 
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListExistNextNodes(father_id,queryId);
        }
        MyLog.i(TAG, "queryCameraListExistNextNodes, listSum.size" + listSum.size()); 
        return listSum;
    }
    
    /**
     * A single call with no paging; the begin and end ids go to the service as given.
     */
    public List<Bundle> queryNodeCamera(String nodeId,int beginId, int endId)
    {
        MyLog.i(TAG, "queryNodeCamera");      
        return mServiceProxy.queryNodeCamera(nodeId,beginId,endId);
    }
    
    
    /**
     * Same paging scheme as queryCameraList, using the NoNextNodes query.
     */
    public List<Bundle> queryCameraListNoNextNodes(int father_id)
    {
        MyLog.i(TAG, "queryCameraListNoNextNodes");
        SecureRandom random = new SecureRandom();
        int queryId = (random.nextInt(Integer.MAX_VALUE/2-1))+Integer.MAX_VALUE/2; 
        List<Bundle> listSum = new ArrayList<Bundle>();
        List<Bundle> listTemp = null;
        
        listTemp = mServiceProxy.queryCameraListNoNextNodes(father_id,queryId);
        while(null != listTemp){
            MyLog.i(TAG, "queryCameraListNoNextNodes, retrieve data from servcie, queryId" + queryId); 
            listSum.addAll(listTemp);
            listTemp = mServiceProxy.queryCameraListNoNextNodes(father_id,queryId);
        }
        return listSum;
    }

    /**
     * Places an outgoing call. An emergency call replaces an active type 10 or 11 call, and an
     * active type 11 call is always replaced. Any other active call yields 1001. Then the EApp
     * version and local resources are checked, the format or priority is chosen by type, the fmtp
     * line is built, and the service is asked for a session id.
     */
    @Override
    public int videoCall(CallInfoUi uiCallInfo)
    {
        MyLog.i(TAG, "videoCall: " + uiCallInfo.toString());
        if (null != mExistCall)
        {
            if (1 == uiCallInfo.emergency
                && (10 == mExistCall.videoType || 11 == mExistCall.videoType))
            {
                MyLog.e(TAG,
                        "videoCall CALL_EMERGENT_MODE hangup mExistCall");
                hangup(mExistCall.sid);
            }
            else if (11 != mExistCall.videoType)
            {
                MyLog.i(
                        TAG,
                        "where: videoCall, errorcode: 1001, reason: mExistCall not null");
                return 1001;
            }
            else
            {
                MyLog.e(TAG,
                    "videoCall line 0 is ambient call and hangup ambient call!");
                hangup(mExistCall.sid);
            }
        }
        
        // A null version yields 1007. Versions at or below 210 reject type 4 calls with 1010.
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if(null==eappVersion)
        {
            MyLog.i(
                    TAG,
                    "where: videoCall, errorcode: 1007, reason: eappVersion is null");
            return 1007;
        }
        if(eappVersion.compareVersion(210)<=0)
        {
            if(uiCallInfo.videoType==4)
            {
                MyLog.i(
                        TAG,
                        "where: videoCall, errorcode: 1010, reason: BCC2.1 can not support voip");
                return 1010;
            }
        }
        
        mExistCall = allocLocalRecourse(uiCallInfo);
        if (null == mExistCall)
        {
            MyLog.i(
                    TAG,
                    "where: videoCall, errorcode: 1002, reason: allocLocalRecourse is null");
            return 1002;
        }
        // SRTP mode is 1 when the service reports SRTP enabled, else 0.
        int encryptCallMode = getEncryptCallMode();
        MyLog.i(TAG, "VideoManagerForAudioCall------videoCall encryptCallMode: " + encryptCallMode);
        mExistCall.setSrtpEncryptCallMode(encryptCallMode);
        
        
        // Camera type 2 is sent as 0.
        if (2 == mExistCall.cameraType)
        {
            mExistCall.cameraType = 0;
        }
        
        // Marks the call as outgoing; stopRing(direction) later relies on this 1 to stop the
        // outgoing ring.
        mExistCall.direction = 1;
        
        // Types 1 and 9 need at least one camera format recorded at runtime. With neither present,
        // resources are freed and 1019 is returned.
        if (1 == mExistCall.videoType || 9 == mExistCall.videoType)
        {
            String backFormat = null;
            String uriBackFormat = DataManager
                    .getUriFor("runtime",
                            "BACK_CAMERA_FORMAT");
            backFormat = DataManager.getDefaultManager().getString(
                    uriBackFormat, null);
            String frontFormat = null;
            String uriFrontFormat = DataManager
                    .getUriFor("runtime",
                            "FRONT_CAMERA_FORMAT");
            frontFormat = DataManager.getDefaultManager().getString(
                    uriFrontFormat, null);
            MyLog.i(TAG, "backformat:" + backFormat + ", frontFormat:"
                    + frontFormat);
            if (backFormat == null && frontFormat == null)
            {
                MyLog.i(
                        TAG,
                        "where: videoCall, errorcode: 1019, reason: backformat and frontformat is null");
                freeLocalRecourse();
                return 1019;
            }
            // The format depends on the EApp version. Exactly 210 or 300 gives CIF. 400 or later
            // uses the profile's VideoResolution: "0" gives D1/CIF, and "1", missing or other
            // values give CIF/D1. If no version branch matches, the format stays null and
            // getProfileLevelID uses its default.
            String dcVideoCallFormat = null;
            if(eappVersion.compareVersion(210)==0)
            {
                dcVideoCallFormat = "CIF";
                MyLog.i(TAG,"EApp version is 2.1, use CIF as format");
            }
            else if(eappVersion.compareVersion(300)==0)
            {
                dcVideoCallFormat = "CIF";
                MyLog.i(TAG,"EApp version is 3.0, use CIF as format");
            }
            else if(eappVersion.compareVersion(400)>=0)
            {
                Bundle tmpBundle = SMManager.getDefaultManager().getUserProfile();
                if (tmpBundle == null)
                {
                    MyLog.i(TAG, "userprofile is null");
                }
                else
                {
                    dcVideoCallFormat = tmpBundle.getString("VideoResolution");
                }
                if (dcVideoCallFormat == null)
                {
                    dcVideoCallFormat = "CIF/D1";
                    MyLog.i(TAG, "dcVideoCallFormat is null, use CIF/D1 as format");
                }
                else if (dcVideoCallFormat.equals("0"))
                {
                    dcVideoCallFormat = "D1/CIF";
                }
                else if (dcVideoCallFormat.equals("1"))
                {
                    dcVideoCallFormat = "CIF/D1";
                }
                else
                {
                    dcVideoCallFormat = "CIF/D1";
                    MyLog.i(TAG, "dcVideoCallFormat unknown, use CIF/D1 as format");
                }
                
                // T1211 set to 0 limits the EP820 to 720P/D1/CIF
                String uriVer = DataManager
                        .getUriFor("cm_tapp_config",
                                "T1211");
                
                // The switch defaults to 1 when unset, so the 720P list is used only when the key
                // is explicitly 0 on the matching model.
                int video720Switch = DataManager.getDefaultManager().getInt(
                        uriVer, 1);
                MyLog.i(TAG,"video720Switch : " + video720Switch); 
                if ( 0 == video720Switch &&
                     DeviceInfo.MODEL.equalsIgnoreCase("EP820") ) {
                    dcVideoCallFormat = "720P/D1/CIF";   
                    MyLog.i(TAG, "dcVideoCallFormat unknown, use 720P/D1/CIF as format");
                }
            }
            mExistCall.format = dcVideoCallFormat;
            MyLog.i(TAG, "video call mExistCall.format: "+mExistCall.format);
        }
        else if(4 == mExistCall.videoType)
        {
            // When isMcpttModeMoreThan510 is true, an empty priority gives PRIORITY_DEFAULT,
            // values in 1..15 are inverted below, and out-of-range values give the default.
            // Otherwise the profile's Userpriority is stored as parsed. A missing profile, key or
            // number gives PRIORITY_DEFAULT.
            if(VideoUserprofileParser.isMcpttModeMoreThan510())
            {
                String priority = VideoUserprofileParser.parserUserPriority();
                MyLog.i(TAG,"priority is: "+priority);
                if(TextUtils.isEmpty(priority)){
                    MyLog.i(TAG,"priority is null, return default priority");
                    mExistCall.priority = PRIORITY_DEFAULT;
                }else{
                    int pr = PRIORITY_DEFAULT;
                    try
                    {
                        pr = Integer.parseInt(priority);
                    }
                    catch(NumberFormatException e)
                    {
                        MyLog.e(TAG,"priority string is illegal");
                    }
                    if(pr<=0||pr>15){
                        MyLog.i(TAG,"priority out of range 1 -- 15");
                        mExistCall.priority = PRIORITY_DEFAULT;
                    }else{
                        // 0x10 - pr inverts the scale: 1 becomes 15, 3 becomes 13, 15 becomes 1.
                        // An unparsable string left pr at 5, so it ends as 11 here.
                        pr = 0x10-pr;
                        MyLog.i(TAG,"priority is converted to "+pr);
                        mExistCall.priority = pr;
                    }
                    
                }
            }
            else
            {
                Bundle tmpBundle = SMManager.getDefaultManager().getUserProfile();
                if(tmpBundle==null)
                {
                    MyLog.i(TAG, "userprofile is null");
                    mExistCall.priority = PRIORITY_DEFAULT;
                }
                else
                {
                    String priority = tmpBundle.getString("Userpriority");
                    if(priority==null)
                    {
                        MyLog.i(TAG, "getString(DCConstants.ProfileUser.KEY_USERPRIORITY) return null");
                        mExistCall.priority = PRIORITY_DEFAULT;
                    }else
                    {
                        try
                        {
                            mExistCall.priority = Integer.parseInt(priority);
                        }
                        catch(NumberFormatException e)
                        {
                            MyLog.e(TAG,"priority string is illegal");
                            mExistCall.priority = PRIORITY_DEFAULT;
                        }
                    }
                    MyLog.i(TAG, "priority is: "+priority);
                }
                
            }
        }
        else
        {
            // For other types the list of supported formats comes from a fixed list for type 2 and
            // from the camera capability otherwise. A missing capability frees resources and
            // returns 1003. doFormatString then puts the requested format first.
            String supportFmt = null;
            if (2 == mExistCall.videoType)
            {
                supportFmt = "1080P/720P/D1/CIF/QCIF";
            }
            else
            {
                supportFmt = CapabilityManager
                        .getCapabilityByCameraType(mExistCall.cameraType);
                if (null == supportFmt)
                {
                    MyLog.i(
                            TAG,
                            "where: videoCall, errorcode: 1003, reason: getCameraFormat is null");
                    freeLocalRecourse();
                    return 1003;
                }
            }
            
            MyLog.i(TAG, "videoCall supportFmt:" + supportFmt);
            
            mExistCall.format = doFormatString(mExistCall.format, supportFmt);
            
            MyLog.i(TAG, "videoCall mExistCall.format:" + mExistCall.format);
            
        }
        // The template's profile-level-id is replaced with the one for the first format in the
        // list; for example, "D1/CIF" looks up "D1".
        String profileLevId = getProfileLevelID(mExistCall.format);
        mExistCall.fmtpVideo = "profile-level-id=42e00d;packetization-mode=1;level-asymmetry-allowed=1"
                .replace("42e00d", profileLevId);
        
        // Only 1..10 are session ids. Any other value is an error code from the service, returned
        // after the local call is freed.
        int sid = mServiceProxy.videoCall(mExistCall);
        if ((sid >= 1)
                && (sid <= 10))
        {
            mExistCall.sid = sid;
        }
        else
        {
            freeLocalRecourse();
        }
        return sid;
    }
    
    @Override
    public int getSrtpEncryptMode()
    {
        return getEncryptCallMode();
    }
    
    /**
     * Takes the first entry of a slash-separated list ("D1/CIF" gives "D1"; a leading slash, as in
     * "/CIF", gives "CIF"). It then asks the media engine for that format's H.264
     * profile-level-id, using the default when format or result is null.
     */
    private String getProfileLevelID(String format)
    {
        String result = null;
        if (null == format)
        {
            return DEFAULT_PROFILE_LEVEL_ID;
        }
        int backslash = format.indexOf("/");
        
        if (backslash == 0)
        {
            format = format.substring(backslash + 1);
        }
        else if (backslash > 0)
        {
            format = format.substring(0, backslash);
        }
        result = mMediaManager.getProxyMediaEngine().getH264ProfileLevelId(
                format);
        MyLog.i(TAG, "profileLevId=" + result + ",format==" + format);
        if (null == result)
        {
            result = DEFAULT_PROFILE_LEVEL_ID;
        }
        return result;
    }

    /**
     * True only when the pending incoming ring had this sid and has been cleared.
     */
    @Override
    public boolean beforeAccept(int sid)
    {
        return clearExistIncomingRing(sid);
    }
    
    private boolean clearExistIncomingRing(int sid)
    {
        CallInfoUi existCall = getExistIncomingRing();
        if(existCall == null)
            return false;
        if (existCall.getSid() == sid)
        {
            setExistIncomingRing(null);
            return true;
        }
        return false;
    }

    /**
     * Answers an incoming call. It stops the incoming tone and drops the pending ring. A second
     * accept of the active sid returns 1000, and any other active call is hung up. Allocation
     * failure refuses the call with 486 and returns 1002. A 1014 reply from the service frees the
     * local call.
     */
    @Override
    public int accept(CallInfoUi uiCallInfo)
    {
        MyLog.i(TAG, "accept sid:" + uiCallInfo.sid);
        stopIncomingRing();
        if (mExistIncomingRing != null && mExistIncomingRing.sid == uiCallInfo.sid)
            mExistIncomingRing = null;
        if (null != mExistCall)
        {
            if(uiCallInfo.sid==mExistCall.sid)
            {
                MyLog.i(TAG, "repeatedly accept");
                return 1000;
            }
            else
            {
                hangup(mExistCall.sid);
            }
        }
        
        mExistCall = allocLocalRecourse(uiCallInfo);
        if (null == mExistCall)
        {
            MyLog.i(TAG,
                    "where: accept, errorcode: 1002, reason: llocLocalRecourse fail");
            refused(uiCallInfo.sid);
            return 1002;
        }
        
        MyLog.i(TAG, "accept sid:" + mExistCall.sid + ", format:" + mExistCall.format);
        int ret = mServiceProxy.accept(mExistCall);
        if (1014 == ret)
        {
            MyLog.e(TAG, "accept sid:" + uiCallInfo.sid + "error");
            freeLocalRecourse();
        }
        return ret;
    }
    
    @Override
    public int hangup(int sid)
    {
        return hangup(sid, -1);
    }
    
    /**
     * Stops both ring kinds and frees local state before asking the service. freeLocalRecourse
     * clears whichever call is active, independent of sid. The public hangup passes code -1.
     */
    private int hangup(int sid, int code)
    {
        MyLog.i(TAG, "hangup sid:" + sid + " code:" + code);
        stopOutgoingRing();
        stopIncomingRing();
        freeLocalRecourse();
        
        return mServiceProxy.hangup(sid, code);
    }
    
    /**
     * Refuses with code 486. Local resources are freed only when the sid is the active call.
     */
    @Override
    public int refused(int sid)
    {
        MyLog.i(TAG, "refused sid:" + sid);
        stopIncomingRing();
        if (mExistIncomingRing != null && sid == mExistIncomingRing.sid)
            mExistIncomingRing = null;
        if (mExistCall != null && sid == mExistCall.sid)
            freeLocalRecourse();
        return mServiceProxy.refused(sid, 486);
    }
    
    /**
     * Only confirmMode 0 records the pending ring and starts the tone. Every mode returns 0.
     */
    public int inComingCall(CallInfoUi callInfoUi)
    {
        MyLog.i(TAG, "inComingCall sid:" + callInfoUi.sid);
        if (0 == callInfoUi.confirmMode)
        {
            mExistIncomingRing = callInfoUi;
            mServiceProxy.playIncomingRing(callInfoUi.sid);
        }
        return 0;
    }
    
    public void terminateRing()
    {
        stopIncomingRing();
    }
    
    public boolean requestUpGradeToEmergency(int sid)
    {
        MyLog.i(TAG, "RequestUpGradeToEmergency, sid:" + sid);
        return mServiceProxy.requestUpGradeToEmergency(sid);
    }
    
    /**
     * Sids outside 1..10 are rejected locally without calling the service.
     */
    @Override
    public boolean checkSidIsValid(int sid)
    {
        if ((sid < 1)
                || (sid > 10))
        {
            MyLog.i(TAG, "checkSidIsValid sid:" + sid + " overflow");
            return false;
        }
        return mServiceProxy.checkSidIsValid(sid);
    }
    
    private void stopIncomingRing()
    {
        mServiceProxy.stopIncomingRing();
        MyLog.i(TAG, "stopIncomingRing");
    }
    
    /**
     * Runs under mLockObject so it cannot interleave with an SDP ring start. The recorder is muted
     * first. Sampling and preview stop only when isStopSampling is true; the media manager is then
     * stopped and released.
     */
    @Override
    public void releaseResource(boolean isStopSampling)
    {
        MyLog.i(TAG, "releaseResource isStopSampling\uff1a" + isStopSampling);
        synchronized (mLockObject)
        {
            mMediaManager.setRecorderMute(true);
            if (isStopSampling) {
                mMediaManager.getProxyMediaEngine().getProxyRecorder().stopSamplingVideo();
                mMediaManager.stopPreview();
            }
            mMediaManager.stop();
            mMediaManager.release();
            
        }
    }
    
    /**
     * Stops any current outgoing ring first. Without an audio codec, a remote IP or positive audio
     * ports, the service plays a local ring. Otherwise the player is configured from the remote
     * SDP with isRing true and started, provided a call is still active.
     */
    private void playOutgoingRing(CallInfo callInfo)
    {
        stopOutgoingRing();
        
        if (callInfo == null)
        {
            MyLog.e(TAG, "callInfo is null , playOutgoingRing return");
            return;
        }
        
        if (callInfo.audioCodec == null || callInfo.remoteIp == null
            || callInfo.remoteAudioRtpPort <= 0
            || callInfo.remoteAudioRtcpPort <= 0)
        {
            MyLog.i(TAG, "playOutgoingRing mediaplayer");
            mServiceProxy.playOutgoingRing(callInfo.sid);
            return;
        }
        
        MyLog.i(TAG, "playOutgoingRing sdp");
        
        synchronized (mLockObject)
        {
            if (configMediaPara(callInfo, true))
            {
                if(mExistCall!=null)
                {
                    mMediaManager.startPlayer();
                    mMediaManager.setLinkAlivePeriodWithFlagsOff();
                    // Set only once the player has started, so stopOutgoingRing stops the media
                    // player rather than the service ring.
                    isSdpRingGoing = true;
                }
                else
                {
                    MyLog.i(TAG, "mExistCall is null, will not playOutgoingRing");
                }

            }
        }
    }
    
    private void stopOutgoingRing()
    {
        if (isSdpRingGoing)
        {
            MyLog.i(TAG, "stopOutgoingRing: stopOutgoingRing sdp");
            mMediaManager.stopRingPlayer();
            isSdpRingGoing = false;
            
        }
        else
        {
            mServiceProxy.stopOutgoingRing();
        }
    }
    
    /**
     * Recorder video is disabled for type 1 or 4 calls whose service-side video direction is
     * "sendonly", compared case-insensitively. A null call gives false.
     */
    private boolean disableMediaRecordVideo(CallInfo callInfo){
        if(null == callInfo)
            return false;
        MyLog.i(TAG, "disableMediaRecordVideo, callInfo.videodirection = " +
            callInfo.videodirection);
        if((1 == callInfo.videoType || 
            4 == callInfo.videoType)
            && "sendonly".equalsIgnoreCase(callInfo.videodirection))
            return true;
        return false;
    }
    
    /**
     * Audio counterpart of disableMediaRecordVideo, reading audiodirection.
     */
    private boolean disableMediaRecordAudio(CallInfo callInfo){
        if(null == callInfo)
            return false;
        MyLog.i(TAG, "disableMediaRecordAudio, callInfo.audiodirection = " +
            callInfo.audiodirection);
        if((1 == callInfo.videoType || 
            4 == callInfo.videoType)
            && "sendonly".equalsIgnoreCase(callInfo.audiodirection))
            return true;
        return false;
    }
    
    /**
     * Builds recorder parameters and writes the chosen remote address into the active call. Video
     * needs a codec plus positive RTP and RTCP ports; audio needs only a codec. Unused media keep
     * port -1. It fails on an unsupported AMR mode before the params are set, or with no active
     * call after they are set.
     */
    private boolean configMediaRecord(CallInfo callInfo)
    {
        MediaManager.RecordParams rcdParas = new MediaManager.RecordParams();
        int videoRtpPort = -1;
        int videoRtcpPort = -1;
        int audioRtpPort = -1;
        int audioRtcpPort = -1;
        
        if (callInfo.videoCodec != null && callInfo.remoteVideoRtpPort > 0
            && callInfo.remoteVideoRtcpPort > 0)
        {
            rcdParas.videoEncodeName = "H264";
            rcdParas.videoframeRate = 25;
            // The config value is in kbit/s, so CIF's default of 420 becomes 420000 bit/s.
            rcdParas.videoBitRate = getVideoBitRate(callInfo.format) * 1000;
            videoRtpPort = callInfo.remoteVideoRtpPort;
            videoRtcpPort = callInfo.remoteVideoRtcpPort;
            //AVPF begin.
            rcdParas.videoPayloadType=callInfo.videoPayLoad;
            rcdParas.timeRtxLocal = callInfo.timeRtxLocal;
            rcdParas.ssrcNormalLocal = callInfo.ssrcNormalLocal;
            rcdParas.ssrcRtxLocal = callInfo.ssrcRtxLocal;
            rcdParas.videoPayloadTypeRtx = callInfo.videoPayLoadRtx;
            rcdParas.avpfEnableLocal = callInfo.avpfEnableLocal;
            //AVPF end.
            if(disableMediaRecordVideo(mServiceProxy.getCallInfo(callInfo.sid))){
                MyLog.i(TAG, "configMediaRecord, video recvonly(the other party), "
                    + "config video neccessary");
                rcdParas.bDisableMediaRecorderVideo = true;
            }
        }
        
        if (callInfo.audioCodec != null)
        {
            rcdParas.audioEncodeName = callInfo.audioCodec;
            rcdParas.audioSource = 1;
            // AMR mode set 0 maps to 4750 and 7 to 12200 bit/s at 8 kHz. AMR-WB modes 0..8 map to
            // 6600..23850 bit/s at 16 kHz. Other modes fail; other codecs keep the default rates.
            if (callInfo.audioCodec.equals("AMR"))
            {
                MyLog.i(TAG, "audioCodec is AMR , audioModeSet:"
                    + callInfo.audioModeSet);
                rcdParas.audioSamplingRate = 8000;
                switch (callInfo.audioModeSet)
                {
                    case 0:
                        rcdParas.audioBitRate = 4750;
                        break;
                    case 7:
                        rcdParas.audioBitRate = 12200;
                        break;
                    default:
                        MyLog.e(TAG,
                                "configMediaRecord audioModeSet:"
                                        + callInfo.audioModeSet + " unsupport");
                        return false;
                }
            }
            else if (callInfo.audioCodec.equals("AMR-WB"))
            {
                MyLog.i(TAG, "audioCodec is AMR-WB , audioModeSet:"
                    + callInfo.audioModeSet);
                rcdParas.audioSamplingRate = 16000;
                switch (callInfo.audioModeSet)
                {
                    case 0:
                        rcdParas.audioBitRate = 6600;
                        break;
                    case 1:
                        rcdParas.audioBitRate = 8850;
                        break;
                    case 2:
                        rcdParas.audioBitRate = 12650;
                        break;
                    case 3:
                        rcdParas.audioBitRate = 14250;
                        break;
                    case 4:
                        rcdParas.audioBitRate = 15850;
                        break;
                    case 5:
                        rcdParas.audioBitRate = 18250;
                        break;
                    case 6:
                        rcdParas.audioBitRate = 19850;
                        break;
                    case 7:
                        rcdParas.audioBitRate = 23050;
                        break;
                    case 8:
                        rcdParas.audioBitRate = 23850;
                        break;
                    default:
                        MyLog.e(TAG,
                                "configMediaRecord audioModeSet:"
                                        + callInfo.audioModeSet + " unsupport");
                        return false;
                }
            }
            
            audioRtpPort = callInfo.remoteAudioRtpPort;
            audioRtcpPort = callInfo.remoteAudioRtcpPort;
            if(disableMediaRecordAudio(mServiceProxy.getCallInfo(callInfo.sid))){
                MyLog.i(TAG, "configMediaRecord, audio recvonly(the other party), "
                          + "config audio neccessary");
                rcdParas.bDisableMediaRecorderAudio = true;
            }
        }
        
        rcdParas.recordMode = 0;
        rcdParas.outputFormat = 0;
        rcdParas.outputFile = null;
        // Noise suppression is on, with policy 2, only for type 4. Watermarking applies only to
        // type 3 with EApp 400 or later. Audio mode is 3 for types 1 and 4, else 0.
        if(callInfo.videoType == 4)
        {
            
            rcdParas.audioNSStatus = true;
            rcdParas.audioNSPolicy = 2;
        }else{
            rcdParas.audioNSStatus = false;
            rcdParas.audioNSPolicy = -1;
        }
        if(callInfo.videoType == 3)
        {
            VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
            if(null == mEAppVersion)
            {
                MyLog.i(TAG, "eappversin is null");
                rcdParas.isWaterMark = false;
            }else
            {
                if(mEAppVersion.compareVersion(400)<0)
                {
                    MyLog.i(TAG, "EApp version < 4.0");
                    rcdParas.isWaterMark = false;
                }else
                {
                    MyLog.i(TAG, "EApp version >= 4.0");
                    rcdParas.isWaterMark = true;
                }
            }
        }else
        {
            rcdParas.isWaterMark = false;
        }
        
        if (callInfo.videoType == 1
            || callInfo.videoType == 4)
        {
            rcdParas.audioMode = 3;
        }
        else
        {
            rcdParas.audioMode = 0;
        }
        
        mMediaManager.setRecordParams(rcdParas);
        // The params are applied to MediaManager even with no active call; only the address step
        // below is skipped.
        if (null == mExistCall)
        {
            MyLog.i(TAG, "mExistCall is null");
            return false;
        }
       
        // configMediaPlayer runs after this in configMediaPara and overwrites these fields.
        mExistCall.remoteIp = callInfo.remoteIp;
        mExistCall.remoteVideoRtpPort = videoRtpPort;
        mExistCall.remoteVideoRtcpPort = videoRtcpPort;
        mExistCall.remoteAudioRtpPort = audioRtpPort;
        mExistCall.remoteAudioRtcpPort = audioRtcpPort;
        mMediaManager.setRemoteAddress(callInfo.remoteIp, videoRtpPort,
                videoRtcpPort, audioRtpPort, audioRtcpPort);
        
        return true;
    }
    
    /**
     * Player video is disabled for type 1 or 4 calls whose service-side video direction is
     * "recvonly"; it is never disabled during a ring.
     */
    private boolean disableMediaPlayerVideo(CallInfo callInfo, boolean isRing){
        if(null == callInfo)
            return false;
        MyLog.i(TAG, "disableMediaPlayerVideo, callInfo.videodirection = " +
            callInfo.videodirection + ", isRing = " + isRing);
        if(isRing)
            return false;
        if((1 == callInfo.videoType || 
            4 == callInfo.videoType)
            && "recvonly".equalsIgnoreCase(callInfo.videodirection))
            return true;
        return false;
    }
    
    /**
     * Audio counterpart of disableMediaPlayerVideo.
     */
    private boolean disableMediaPlayerAudio(CallInfo callInfo, boolean isRing){
        if(null == callInfo)
            return false;
        MyLog.i(TAG, "disableMediaPlayerAudio, callInfo.audiodirection = " +
            callInfo.audiodirection + ", isRing = " + isRing);
        if(isRing)
            return false;
        if((1 == callInfo.videoType || 
            4 == callInfo.videoType)
            && "recvonly".equalsIgnoreCase(callInfo.audiodirection))
            return true;
        return false;
    }
    
    /**
     * Builds player parameters. Unlike the recorder, audio here also needs positive remote RTP and
     * RTCP ports. Stream type 0 is used for live types 1 and 4 and for a type 4 ring; every other
     * case gets 3.
     */
    private boolean configMediaPlayer(CallInfo callInfo, boolean isRing)
    {
        int videoRtpPort = -1;
        int videoRtcpPort = -1;
        int audioRtpPort = -1;
        int audioRtcpPort = -1;
        
        MediaManager.PlayerParams playParas = new MediaManager.PlayerParams();
        
        if (callInfo.videoCodec != null && callInfo.remoteVideoRtpPort > 0
            && callInfo.remoteVideoRtcpPort > 0)
        {
            playParas.videoPyloadType = callInfo.videoPayLoad;
            playParas.videoDecorderName = callInfo.videoCodec;
            playParas.videoSamplingRate = callInfo.videoSampleRate;
            videoRtpPort = callInfo.remoteVideoRtpPort;
            videoRtcpPort = callInfo.remoteVideoRtcpPort;
            playParas.firStatus = callInfo.firStatus;
            playParas.avpfEnableRemote = callInfo.avpfEnableRemote;
            playParas.ssrcNormalRemote = callInfo.ssrcNormalRemote;
            playParas.ssrcRtxRemote = callInfo.ssrcRtxRemote;
            playParas.videoPayloadTypeRtx = callInfo.videoPayLoadRtx;
            playParas.timeRtxRemote = callInfo.timeRtxRemote;
            if(disableMediaPlayerVideo(mServiceProxy.getCallInfo(callInfo.sid),isRing)){
                MyLog.i(TAG, "configMediaPlayer, video recvonly(the other party), "
                    + "config video neccessary");
                playParas.bDisableMediaPlayerVideo = true;
            }
        }
        
        if (callInfo.audioCodec != null && callInfo.remoteAudioRtpPort > 0
            && callInfo.remoteAudioRtcpPort > 0)
        {
            playParas.audioPyloadType = callInfo.audioPayLoad;
            playParas.audioDecorderName = callInfo.audioCodec;
            playParas.audioSamplingRate = callInfo.audioSampleRate;
            audioRtpPort = callInfo.remoteAudioRtpPort;
            audioRtcpPort = callInfo.remoteAudioRtcpPort;
            if(disableMediaPlayerAudio(mServiceProxy.getCallInfo(callInfo.sid),isRing)){
                    MyLog.i(TAG, "configMediaPlayer, audio recvonly(the other party), "
                        + "config audio neccessary");
                    playParas.bDisableMediaPlayerAudio= true;
                }
        }
        
        if (isRing == false && (callInfo.videoType == 1
            || callInfo.videoType == 4))
        {
            playParas.streamType = 0;
        }
        else if (isRing == true
            && callInfo.videoType == 4)
        {
            playParas.streamType = 0;
        }
        else
        {
            playParas.streamType = 3;
        }
        
        // isProcessing is 0 for type 1 and 17 for type 2; other types keep the default.
        if (1 == callInfo.videoType)
        {
            playParas.isProcessing = 0;
        }
        else if (2 == callInfo.videoType)
        {
            playParas.isProcessing = 17;
        }
        // AGC is on for a live type 4 call except on TD terminals; setSpeakerStatus toggles it
        // afterwards.
        if (isRing == false && ((callInfo.videoType == 4)&&(!DeviceInfo.isTDTerminal())))
        {
            playParas.isAgcEnabled = true;
        }
        
        // Playback priority is 0 for live types 1 and 4 and 1 for live type 2. Rings and other
        // types keep the default.
        if ((isRing == false) && ((callInfo.videoType == 1)|| (callInfo.videoType == 4)))
        {
            MyLog.i(TAG, "VideoCall or AudioCall, set  PLAY_PRIORITY_REALTIME_FIRST");
            playParas.playPriority = 0;
        }
        else if ((isRing == false) && (callInfo.videoType == 2))
        {
            MyLog.i(TAG, "VideoMonintor, set PLAY_PRIORITY_FLUENCY_FIRST");
            playParas.playPriority = 1;
        }
        mMediaManager.setPlayerParams(playParas);
        
        if (null == mExistCall)
        {
            MyLog.i(TAG, "mExistCall is null");
            return false;
        }
        
        // These values replace those configMediaRecord wrote a moment earlier.
        mExistCall.remoteIp = callInfo.remoteIp;
        mExistCall.remoteVideoRtpPort = videoRtpPort;
        mExistCall.remoteVideoRtcpPort = videoRtcpPort;
        mExistCall.remoteAudioRtpPort = audioRtpPort;
        mExistCall.remoteAudioRtcpPort = audioRtcpPort;
        mMediaManager.setRemoteAddress(callInfo.remoteIp, videoRtpPort,
                videoRtcpPort, audioRtpPort, audioRtcpPort);
        
        return true;
    }

    /**
     * Prepares media for a call in order: NAT flags, SSRCs, recorder, then player. The NAT flags
     * are off when the version is unknown or at most 300; otherwise they come from the service and
     * NetworkManager. Called with isRing false on accept or confirm, and with true for an SDP
     * ring.
     */
    private boolean configMediaPara(CallInfo callInfo, boolean isRing)
    {
        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (null == eappVersion)
        {
            MyLog.i(TAG, "eappVersion is null !");
            mMediaManager.setNatFirstPacketSendFlag(false);
            mMediaManager.setNatHeartBeatFlag(false);
        }
        else if(eappVersion.compareVersion(300)<=0)
        {
            MyLog.i(TAG, "eappVersion <= 3.0 !");
            mMediaManager.setNatFirstPacketSendFlag(false);
            mMediaManager.setNatHeartBeatFlag(false);
        }
        else
        {
            MyLog.i(TAG, "eappVersion > 3.0 !");
            mMediaManager.setNatFirstPacketSendFlag(mServiceProxy.isNat());
            mMediaManager.setNatHeartBeatFlag(NetworkManager.isNAT());
        }
        
        // -1 means no SSRC was supplied; a random value in 0..Integer.MAX_VALUE-1 is used instead.
        if (callInfo.videoBdcp != -1L)
        {
            mMediaManager.setVideoSsrc(callInfo.videoBdcp);
        }
        else
        {
            SecureRandom mSecureRandom = new SecureRandom();
            mMediaManager.setVideoSsrc(mSecureRandom.nextInt(Integer.MAX_VALUE));
        }
        
        if (callInfo.audioBdcp != -1L)
        {
            mMediaManager.setAudioSsrc(callInfo.audioBdcp);
        }
        else
        {
            SecureRandom mSecureRandom = new SecureRandom();
            mMediaManager.setAudioSsrc(mSecureRandom.nextInt(Integer.MAX_VALUE));
        }
        
        MyLog.i(TAG, "configMediaPara, isRing:" + isRing + ", type:"
                + callInfo.videoType);
        boolean isNeed = isNeedRecorder(callInfo.videoType, isRing);
        if (isNeed)
        {
            MyLog.i(TAG, "configMediaPara sid: " + callInfo.sid
                + " configMediaRecord");
            if (!configMediaRecord(callInfo))
            {
                MyLog.e(
                        TAG,
                        "configMediaPara sid: " + callInfo.sid
                                + " configMediaRecord fail");
                return false;
            }
        }
        if (isNeedPlayer(callInfo.videoType, isRing))
        {
            MyLog.i(TAG, "configMediaPara sid: " + callInfo.sid
                + " configMediaPlayer");
            if (!configMediaPlayer(callInfo, isRing))
            {
                MyLog.e(TAG, "configMediaPara sid: " + callInfo.sid
                    + " configMediaPlayer fail");
                return false;
            }
        }
        MyLog.i(TAG, "configMediaPara success");
        return true;
    }
    
    /**
     * A ring never records. Live types 1, 3, 4 and 9 do.
     */
    private boolean isNeedRecorder(int videoType, boolean isRing)
    {
        boolean needRecord = false;
        if (isRing == true)
        {
            return false;
        }
        if (1 == videoType
            || 4 == videoType
            || 3 == videoType
            || 9 == videoType)
        {
            needRecord = true;
        }
        return needRecord;
    }
    
    /**
     * A ring always plays. Live types 1, 2, 4 and 9 do.
     */
    private boolean isNeedPlayer(int videoType, boolean isRing)
    {
        boolean needPlay = true;
        if (isRing == true)
        {
            return true;
        }
        if (1 == videoType
            || 2 == videoType
            || 4 == videoType
            || 9 == videoType)
        {
            needPlay = true;
        }
        else
        {
            needPlay = false;
        }
        return needPlay;
    }
    
    /**
     * Reorders a format list so that currentFmt leads. Entries after it in supportFmt follow in
     * order, and entries before it follow in reverse. For example, "D1" with
     * "1080P/720P/D1/CIF/QCIF" gives "D1/CIF/QCIF/720P/1080P". A format not in the list leads the
     * whole list reversed.
     */
    private String doFormatString(String currentFmt, String supportFmt)
    {
        boolean flag = false;
        StringBuffer fmtHead = new StringBuffer();
        StringBuffer fmtTail = new StringBuffer();
        fmtHead.append(currentFmt);
        String[] aSupportFmt = supportFmt.split("/");
        for (String fmt : aSupportFmt)
        {
            if (fmt.equals(currentFmt))
            {
                flag = true;
            }
            else
            {
                if (flag)
                {
                    fmtHead.append("/");
                    fmtHead.append(fmt);
                }
                else
                {
                    // Inserting at index 0 twice prepends "/fmt", which reverses the entries seen
                    // before the match.
                    fmtTail.insert(0, fmt).insert(0, "/");
                }
            }
        }
        return fmtHead.toString() + fmtTail.toString();
    }
    
    /**
     * Returns kbit/s from config for 1080P, 720P, D1, CIF or QCIF, with defaults of 4000, 2000,
     * 1000, 420 and 300. A null or other name gives -1.
     */
    private int getVideoBitRate(String format)
    {
        String uriTemp = null;
        int defaultValue = -1;
        if (null == format)
        {
            MyLog.e(TAG, "getVideoBitRate input format is null");
            return -1;
        }
        if ("1080P".equals(format))
        {
            uriTemp = uri1080PBitRate;
            defaultValue = 4000;
        }
        else if ("720P".equals(format))
        {
            uriTemp = uri720PBitRate;
            defaultValue = 2000;
        }
        else if ("D1".equals(format))
        {
            uriTemp = uriD1BitRate;
            defaultValue = 1000;
        }
        else if ("CIF".equals(format))
        {
            uriTemp = uriCIFBitRate;
            defaultValue = 420;
        }
        else if ("QCIF".equals(format))
        {
            uriTemp = uriQCIFBitRate;
            defaultValue = 300;
        }
        else
        {
            MyLog.e(TAG, "getVideoBitRate unknown format:" + format);
            return -1;
        }
        
        int value = DataManager.getDefaultManager().getInt(uriTemp,
          defaultValue);
        MyLog.i(TAG, "getVideoBitRate format:" + format + " value:" + value
            + "kbit/s");
        
        return value;
    }

    /**
     * Returns -1 when the remote call throws.
     */
    public int getCallState() 
    {
        MyLog.i(TAG,"getCallState"); 
        int callState=-1;
        try
        {
            callState=mServiceProxy.getCallState();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "", e);
        }
        return callState;
    }
    
    /**
     * Returns -1 on a remote failure, the same fallback as getCallState.
     */
    public int getEmergencyVoipCallState()
    {
        MyLog.i(TAG,"getCallState"); 
        int callState=-1;
        try
        {
            callState=mServiceProxy.getEmergencyVoipCallState();
        }
        catch (RemoteException e)
        {
            MyLog.e(TAG, "", e);
        }
        return callState;
    }
    
    public void setNotifyType(List<Bundle> notifytypes)
    {
        if(null!=notifytypes){
            mServiceProxy.setNotifyType(notifytypes); 
        }
        else
        {
            MyLog.i(TAG,"notifytypes is null");
        }
        
    } 

    public void updateNotificationWhenLocalChanged()
    {
        mServiceProxy.updateNotificationWhenLocalChanged();
    }

    public void setNotifyScreenshot(Bitmap screenshot,int type)
    {
        if(null!=screenshot){
            mServiceProxy.setNotifyScreenshot(screenshot,type); 
        }
        else
        {
            MyLog.i(TAG,"screenshot is null");
        }
    }
    
    public String uploadVideoFile(String filePath, byte[] image)
    {
        MyLog.i(TAG, "uploadVideoFiles");
        return mServiceProxy.uploadVideoFile(filePath,image);

    }
    
  
    public void refreshVideoUploadProgress()
    {
        MyLog.i(TAG, "refreshVideoUploadProgress");
        mServiceProxy.refreshVideoUploadProgress();
    }
   
    
    public List<Bundle> queryUploadRecordByStatus(int status)
    {
        MyLog.i(TAG, "qeuryUploadRecordByStatus,status:" + status);
        List<Bundle> list = null;
        list = mServiceProxy.queryUploadRecordByStatus(status);
        return list;
    }
    
    public boolean deleteUploadRecordByTaskID(String taskid)
    {
        MyLog.i(TAG, "deleteVideoUploadTask, taskId:" + taskid);
        boolean result = false;
        result = mServiceProxy.deleteUploadRecordByTaskID(taskid);
        MyLog.i(TAG, "result is " + result);
        return result;
    }
    
    public boolean cancelUploadRecordByTaskID(String taskid)
    {
    	MyLog.i(TAG, "cancelUploadRecordByTaskID ,taskId:" + taskid);
    	boolean result = false;
    	result = mServiceProxy.cancelUploadRecordByTaskID(taskid);
    	MyLog.i(TAG, "result is " + result);
    	return result;
    }
    
    /**
     * The whole list goes to the proxy's list overload in one call.
     */
    public boolean deleteMuitiUploadRecordByTaskID(List<String> list)
    {
        MyLog.i(TAG, "deleteMultiVideoUploadTask");
        boolean result = false;
        result = mServiceProxy.deleteUploadRecordByTaskID(list);
        MyLog.i(TAG, "result is " + result);
        return result;
    }
    
    /**
     * Outside TD terminals, AGC is turned off while the speaker is on and back on otherwise,
     * before the service is told.
     */
    public void setSpeakerStatus(boolean isSpeakerOn)
    {
        MyLog.i(TAG, "setSpeakerStatus , " + isSpeakerOn);
        if(!DeviceInfo.isTDTerminal()){
            if(isSpeakerOn)
                mMediaManager.setAgcEnabled(false);
            else
                mMediaManager.setAgcEnabled(true);
        }
        mServiceProxy.setSpeakerStatus(isSpeakerOn);
    }
    
    public boolean checkAudioCallPermission(int type)
    {
        MyLog.i(TAG,"checkAudioCallPermission type:"+type);
        return mServiceProxy.checkAudioCallPermission(type);
    }
    
    /**
     * Dials a type 10 call. An active type 11 call is hung up. An active type 10 call to the same
     * number becomes a press, and any other active call gives 1001. It needs a known EApp version
     * plus MCPTT mode on a TD terminal, else 1007; allocation failure gives 1002.
     */
    public int dialHalfDuplexCall(String number)
    {
        MyLog.i(TAG, "dialHalfDuplexCall and number = " + Utils.toSafeText(number));
        CallInfo curExistCall = getExistCall();
        if (null != curExistCall)
        {
            int videoType = curExistCall.getVideoType();
            if (11 == videoType)
            {
                MyLog.e(TAG, "videoCall line 0 is ambient call and hangup");
                hangup(curExistCall.getSid()); 
            }
            else
            {
                // TextUtils.equals also treats two null numbers as equal.
                if (10 == videoType && TextUtils.equals(curExistCall.getRemoteNum(), number))
                {
                    MyLog.i(TAG, "half duplex call dials the same number");
                    return dialHalfDuplexPress();
                }
                MyLog.e(TAG, "videoCall line 0 is not null");
                return 1001;
            }
            
        }
        CallInfoUi uiCallInfo = new CallInfoUi(number,
                10, -1, null, 1, 0,
                0);

        VersionUtil.ProductVersion eappVersion = VersionUtil.getEAppVersion();
        if (null == eappVersion)
        {
            MyLog.i(TAG, "eappVersion is null !");
            return 1007;
        }
        if (isMCPTTMode()
            && DeviceInfo.isTDTerminal())
        {
            setExistCall(allocLocalRecourse(uiCallInfo));
            CallInfo callInfo = getExistCall();
            if (null == callInfo)
            {
                MyLog.e(TAG, "videoCall allocLocalRecourse is null");
                return 1002;
            }
            
            int encryptCallMode = getEncryptCallMode();
            MyLog.i(TAG, "VideoManagerForAudioCall------dialHalfDuplexCall encryptCallMode: " + encryptCallMode);
            callInfo.setDirection(1);

            if (10 == callInfo.getVideoType())
            {
                String priority = null;
                // With isMcpttModeMoreThan510, the priority is 16 minus the parsed value, default
                // 11; a missing priority yields 5 and "3" yields 13. Otherwise the profile's
                // Userpriority is parsed with default 5 and not inverted.
                if (VideoUserprofileParser.isMcpttModeMoreThan510())
                {
                    priority = VideoUserprofileParser.parserUserPriority();
                    MyLog.i(TAG, "priority is: " + priority);
                    callInfo.setPriority(16
                            - parseInt(priority, 11));
                    MyLog.i(TAG, "set priority is converted to: " + callInfo.getPriority());
                }
                else
                {
                    Bundle tmpBundle = SMManager.getDefaultManager().getUserProfile();
                    if (null == tmpBundle)
                    {
                        MyLog.i(TAG, "userprofile is null");
                    }
                    else
                    {
                        priority = tmpBundle.getString("Userpriority");
                        MyLog.i(TAG, "priority is: " + priority);
                    }
                    callInfo.setPriority(parseInt(
                            priority, 5));
                    MyLog.i(TAG, "set priority is: " + callInfo.getPriority());
                }
            }
            
            // Same sid rule as videoCall: a value in 1..10 is stored on the call; any other value
            // frees it and is returned.
            int sid = mServiceProxy.videoCall(callInfo);
            if ((sid >= 1)
                && (sid <= 10))
            {
                callInfo.setSid(sid);
            }
            else
            {
                freeLocalRecourse();
            }
            return sid;
        }
        else
        {
            MyLog.i(TAG, "is not mcptt mode, do not support half duplex call!");
            return 1007;
        }
    }

    @Override
    public int dialHalfDuplexRelease()
    {
        MyLog.i(TAG, "dialHalfDuplexRelease");
        return mServiceProxy.dialHalfDuplexRelease();
    }

    @Override
    public int dialHalfDuplexPress()
    {
        MyLog.i(TAG, "dialHalfDuplexPress");
        return mServiceProxy.dialHalfDuplexPress();
    }
    
    /**
     * Frees local state before telling the service; handler message 48 also comes here.
     */
    public void hangupHalfDuplexCall()
    {
        MyLog.i(TAG, "hangupHalfDuplexCall");
        freeLocalRecourse();
        mServiceProxy.hangupHalfDuplexCall();
    }
    
    public boolean isMCPTTMode(){
        return mServiceProxy.isMCPTTMode();
    }

    public void queryNameFromCloud(String number,int callSid)
    {
        MyLog.i(TAG, "VideoManagerForAudioCall------queryNameFromCloud number: "
                + Utils.toSafeText(number) + ",callSid: " + callSid);
        mServiceProxy.queryNameFromCloud(number, callSid);
    }
    
    public void refreshNameToSession(String number, String name)
    {
        MyLog.i(TAG, "refreshNameToSession number: " + Utils.toSafeId(number)
                + ", name: " + Utils.toSafeId(name));
        mServiceProxy.refreshNameToSession(number, name);
    }

    /**
     * Returns 1 when the service has SRTP enabled, else 0; videoCall stores it on outgoing calls.
     */
    public int getEncryptCallMode()
    {
        boolean isSupportSrtp = mServiceProxy.isSrtpEncryptEnable();
        MyLog.i(TAG, "VideoManagerForAudioCall------getSupportSrtpMode isSupportSrtp: " + isSupportSrtp);
        if (isSupportSrtp)
        {
            return 1;
        }
        return 0;
    }

    public void setHalfDuplexCallPlayerMute(boolean mute)
    {
        mServiceProxy.setHalfDuplexCallPlayerMute(mute);
    }
    public boolean isBluetoothConnected(){
        boolean bluetoothConnected = mServiceProxy.isBluetoothConnected();
        MyLog.i(TAG, "VideoManagerForAudioCall------isBluetoothConnected bluetoothConnected: " + bluetoothConnected);
        return bluetoothConnected;
      
    }

    /**
     * Releases the session with the given reason.
     */
    public void releaseSession(int sid, int reason) {
        MyLog.i(TAG, "releaseSession sid: " + sid + ", reason: " + reason);
        mServiceProxy.releaseSession(sid, reason);
    }
    
    /**
     * Field initializers run before the constructor body, so both adapters exist when registered
     * there. They hand events to mVideoMsgListener, which moves processing onto its thread.
     */
    private LinkStateChangedAdaptor listener = new LinkStateChangedAdaptor()
    {
        @Override
        public void onLinkStateChanged(int linkStateEvent, int extra) throws RemoteException
        {
            MyLog.i(TAG, "onLinkStateChanged be called by Media");
            mVideoMsgListener.sendLinkStateChangedMsg(linkStateEvent, extra);
        }
    };
    
    private BodyCameraMsgListener mAmbaListener = new BodyCameraMsgListener()
    {
        @Override
        public void onMsg(Bundle msg) throws RemoteException
        {
            MyLog.i(TAG, "amba onMsg");
            mVideoMsgListener.sendAmbaMsg(msg);
        }
    };
    
    /**
     * Not synchronised; the handler thread reads mExistCall once per message.
     */
    public void setExistCall(CallInfo existCall)
    {
        mExistCall = existCall;
    }
    
    public CallInfo getExistCall()
    {
        return mExistCall;
    }
    
    /**
     * Null or non-numeric input returns defaultValue; for example, parseInt("x", 5) returns 5.
     */
    public static int parseInt(String str, int defaultValue)
    {
        if (str == null)
        {
            MyLog.e(TAG, "parseInt error: str is null");
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(str);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "parseInt error: str = " + str + ", defaultValue = " + defaultValue);
            return defaultValue;
        }
    }
    
    /**
     * clearExistIncomingRing drops a pending ring by setting null here.
     */
    public void setExistIncomingRing(CallInfoUi existIncomingRing)
    {
        mExistIncomingRing = existIncomingRing;
    }
    
    public CallInfoUi getExistIncomingRing()
    {
        return mExistIncomingRing;
    }
}
