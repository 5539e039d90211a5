/*
 * Handles MCPTT signalling on top of the generic SIP user agent. It builds and sends INVITE,
 * REGISTER, REFER, UPDATE, re-INVITE, MESSAGE, PUBLISH and SUBSCRIBE requests that carry the MCPTT
 * ICSI and feature tag, with multipart bodies assembled from XmlFactory fragments by
 * updateContentType and updateTailBoundary. Calls this class originates are tagged with call type
 * 100 after they are sent. hangup, ringing, accept and refused read that tag to choose between
 * MCPTT headers and the parent behaviour. Registration builds a capability flag string, signs the
 * request up front when a nonce is held, and answers later 401/407 challenges in
 * processAuthenticationResponse up to three times. Subscription dialogs are kept in fields and in
 * the shared subscriber maps so that refreshes reuse them, and identities come from the profile
 * XML or the login bundles depending on the eApp version check.
 */
package lte.trunk.tapp.platform.sip.ua.mcptt;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lte.trunk.tapp.platform.sip.SipEngine;
import lte.trunk.tapp.platform.sip.SipServiceData;
import lte.trunk.tapp.platform.sip.codecs.Codecs;
import lte.trunk.tapp.platform.sip.encrypt.KdcEncryptAdapter;
import lte.trunk.tapp.platform.sip.ua.Base64;
import lte.trunk.tapp.platform.sip.ua.ISipListener;
import lte.trunk.tapp.platform.sip.ua.StoreCall;
import lte.trunk.tapp.platform.sip.ua.UserAgent;
import lte.trunk.tapp.platform.sip.ua.UserAgentProfile;
import lte.trunk.tapp.platform.sip.ua.utils.AsciiToByteUtil;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tapp.sdk.sm.SMManager;
import lte.trunk.tapp.sip.sdp.AttributeField;
import lte.trunk.tapp.sip.sdp.MediaDescriptor;
import lte.trunk.tapp.sip.sdp.MediaField;
import lte.trunk.tapp.sip.sdp.SessionDescriptor;
import lte.trunk.tapp.sip.sip.address.NameAddress;
import lte.trunk.tapp.sip.sip.address.SipURL;
import lte.trunk.tapp.sip.sip.authentication.DigestAuthentication;
import lte.trunk.tapp.sip.sip.call.Call;
import lte.trunk.tapp.sip.sip.call.ExtendedCall;
import lte.trunk.tapp.sip.sip.dialog.SubscriberDialog;
import lte.trunk.tapp.sip.sip.header.AcceptContactHeader;
import lte.trunk.tapp.sip.sip.header.AcceptHeader;
import lte.trunk.tapp.sip.sip.header.AllowEventsHeader;
import lte.trunk.tapp.sip.sip.header.AuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.CSeqHeader;
import lte.trunk.tapp.sip.sip.header.CallIdHeader;
import lte.trunk.tapp.sip.sip.header.ContactHeader;
import lte.trunk.tapp.sip.sip.header.EventHeader;
import lte.trunk.tapp.sip.sip.header.ExpiresHeader;
import lte.trunk.tapp.sip.sip.header.Header;
import lte.trunk.tapp.sip.sip.header.MultipleHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthenticateHeader;
import lte.trunk.tapp.sip.sip.header.ProxyAuthorizationHeader;
import lte.trunk.tapp.sip.sip.header.RequestLine;
import lte.trunk.tapp.sip.sip.header.SessionExpiresHeader;
import lte.trunk.tapp.sip.sip.header.ViaHeader;
import lte.trunk.tapp.sip.sip.header.WwwAuthenticateHeader;
import lte.trunk.tapp.sip.sip.message.Message;
import lte.trunk.tapp.sip.sip.message.MessageFactory;
import lte.trunk.tapp.sip.sip.message.SipResponses;
import lte.trunk.tapp.sip.sip.provider.SipProvider;
import lte.trunk.tapp.sip.sip.provider.SipStack;
import lte.trunk.tapp.sip.sip.transaction.TransactionClient;
import lte.trunk.tms.api.cmc.CMManager;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.common.utils.MathHelper;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.xpath.XPathSelector;

/**
 * Fields used here but not declared in this class, such as flags, the TClientSFN* transaction
 * clients, their locks, the call-ID lists and mSubscriberDialogMap, come from UserAgent and are
 * shared with the parent's own logic.
 */
public class McpttUserAgent extends UserAgent
{
    
    private static final String TAG = "McpttUserAgent";
    
    /**
     * Refer type for group establishment, tested by refer, updateReferToHeader, getUri and
     * getReferSdp. Its negative value keeps it apart from the positive refer types 1, 2 and 3 that
     * the same methods also test.
     */
    private static final int TYPE_GROUP_ESTABLISH = -1;
    
    /**
     * Quoted form of the MCPTT service URN, used as a Contact and Accept-Contact parameter value.
     * The unquoted copy below is the form used for the P-Preferred-Service header value.
     */
    private static final String ICSI = "\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"";
    
    private static final String PREFERRED_SERVICE_VALUE = "urn:urn-7:3gpp-service.ims.icsi.mcptt";
    
    /**
     * Event header values for configuration (aggregate) and group (no-patching) subscriptions.
     * fileEventValue returns one of them from the requested diff-processing mode.
     */
    private static final String EVENT_VALUE_CMC = "xcap-diff;diff-processing=aggregate";
    
    /**
     * Event package for the affiliated-group subscription, also used as the Allow-Events value and
     * the PUBLISH event.
     */
    private static final String EVENT_VALUE_PRESENCE = "presence";
    
    private static final String EVENT_VALUE_GMC = "xcap-diff;diff-processing=no-patching";
    
    /**
     * Public identity used as From, as P-Preferred-Identity and for the MCPTT Contact. It is
     * written only through setImpu, and it stays null until that is called.
     */
    private String mImpu;
    
    /**
     * SIP digest secret, read from the user bundle by getSipPassWord when a registration with
     * positive expiry starts. It keeps its previous value if the bundle is missing, and it is used
     * only for 401 challenges.
     */
    private String mSipPassWord;
    
    /**
     * 预解析请求
     */
    private PreMessageFactory mPreMessageFactory = new PreMessageFactory(this);
    
    /**
     * Configuration-file subscription dialog, created on the first non-refresh subscribeConfigFile
     * and reused for every later refresh.
     */
    private SubscriberDialog mSubscriberCMCDialog = null;
    
    /**
     * Group-file subscription dialogs keyed by SubscribeInfo subscribe index, so several group
     * subscriptions can be refreshed on their own. An entry is removed when it is refreshed with
     * expires 0.
     */
    private HashMap<Integer, SubscriberDialog> mSubscriberGMCDialogList = new HashMap<>();
    
    /**
     * Affiliated-group presence subscription dialog, replaced on each new subscription and reused
     * by refreshes.
     */
    private SubscriberDialog mSubscriberAgDialog = null;
    
    public McpttUserAgent(SipServiceData param)
    {
        super(param);
    }
    
    /**
     * @param callInfo
     * @return
     * @see UserAgent#call(SipInfo)
     */
    public String call(SipInfo callInfo)
    {
        // Call types 1, 2, 3 and 9 are sent to UserAgent.call. Every other type builds an MCPTT
        // INVITE here; for example, callType 5 gets Answer-Mode Auto and a prearranged mcptt-info
        // body, and callType 4 gets Manual and a private body.
        MyLog.e(TAG, "call for McpttUserAgent callType: " + callInfo.callType);
        if ((callInfo.callType != 1 && callInfo.callType != 9) && (callInfo.callType != 3)
            && (callInfo.callType != 2))
        {
            ExtendedCall extendedCall = null;
            try
            {
                MyLog.i("SP_KPI", "[McpttUserAgent]call, new ExtendedCall outgoing");
                // The call object is registered through addCall before the request is built. A
                // null StoreCall means the call list refused it, and nothing is sent.
                extendedCall = new ExtendedCall(mSipProvider, mImpu, userProfile.mContactUrl,
                        userProfile.mUserName, userProfile.mRealm, "", mUaListener);
                StoreCall addCall = addCall(extendedCall);
                if (addCall == null)
                {
                    MyLog.e(TAG, "call addCall fail, size is:" + getCallListSize());
                    return null;
                }
                // Type 7 targets the pre-established-session PSI and all other types target the
                // originating-participant PSI. Both come from profile XML or the login bundle, and
                // an empty PSI aborts with null.
                String psi = 7 == callInfo.callType ? getPreEstablishedPSI() : getOrigPartPSI();
                if (TextUtils.isEmpty(psi))
                {
                    MyLog.e(TAG, "call psi is null, return");
                    return null;
                }
                NameAddress to_url = new NameAddress(psi);
                MyLog.e(TAG, "call callType: " + callInfo.callType);
                NameAddress from_url = new NameAddress(mImpu);
                // The Request-URI is the PSI address itself, so To and Request-URI name the same
                // server identity.
                SipURL request_uri = to_url.getAddr();
                NameAddress contact_url = getContactUrl();

                // The SDP offer is built once and used twice: it is handed to the factory and it
                // becomes the first part of the multipart body set below.
                String session_descriptor = getCallSdp(callInfo);

                // log
                MyLog.e(TAG,
                        "call for no_offer: " + userProfile.mNoOffer + ", mmtel: " + userProfile.mMmtel
                                + ", session_descriptor: "
                                + (session_descriptor != null
                                    ? session_descriptor.replaceAll(
                                            "(?<=\\d\\.)\\d{1,3}\\.\\d{1,3}(?=\\.\\d)", "***.***")
                                            .replaceAll("o=[0-9a-zA-Z]*", "o=****")
                                            .replaceAll("(mnc=)\\d+", "$1**")
                                            .replaceAll("(mcc=)\\d+", "$1**")
                                    : session_descriptor));

                // generate request sip INVITE message
                Message invite = MessageFactory.createInviteRequest(mSipProvider, request_uri,
                        to_url, from_url, contact_url, session_descriptor, ICSI,callInfo);
                // The factory's Accept header is dropped and the two MCPTT Accept-Contact headers
                // are added. Contact is replaced with one that carries the ICSI and +g.3gpp.mcptt
                // tag.
                invite.removeAcceptHeader();
                invite.addHeaders(getAcceptContactHeaders(ICSI), false);
                invite.setContactHeaders(getContactHeaders(contact_url, ICSI, "call"));

                // Answer-Mode is Manual only for type 4 and Auto only for types 5 and 10. Other
                // MCPTT types send no Answer-Mode header.
                if (callInfo.callType == 4)
                {
                    invite.setHeader(new Header("Answer-Mode", "Manual"));
                }
                else if (callInfo.callType == 5 || callInfo.callType == 10)
                {
                    invite.setHeader(new Header("Answer-Mode", "Auto"));
                }

                // emergency call
                if (callInfo.priority == 1)
                {
                    // A priority of 1 marks an emergency call. It adds this Resource-Priority
                    // header and also sets the emergency flag inside the mcptt-info XML built by
                    // getCallMsgBody.
                    invite.setHeader(new Header("Resource-Priority", "mcpttp.15"));
                }
                // The session timer headers are added only for type 7 calls whose SipInfo enables
                // timer updates. The interval and refresher come straight from SipInfo.
                if (7 == callInfo.callType && callInfo.isSupportTimerUpdate)
                {
                    invite.setHeader(new Header("Supported", "timer"));
                    invite.setHeader(new SessionExpiresHeader(callInfo.timeOfSessionUpdate,
                            callInfo.refresher));
                }
                // The content type from getBoundaryString(3) labels the multipart body.
                // getCallMsgBody puts the SDP first and then any mcptt-info, resource-list and KDC
                // parts.
                String type = getBoundaryString(3);
                String body = getCallMsgBody(callInfo, session_descriptor);
                invite.setBody(type, null, body);
                extendedCall.call(invite, true);

                // The call ID is tagged with type 100 only after the INVITE is handed to the call,
                // and only when it is not empty. Later per-call methods look for that tag, and an
                // untagged ID is still returned.
                String newCallId = extendedCall.getCallId();
                if (!TextUtils.isEmpty(newCallId))
                {
                    addCallIdAndType(newCallId, 100);
                }
                return newCallId;
            }
            catch (Exception e)
            {
                // Any exception while building or sending returns null. The ExtendedCall added
                // above is not removed on this path.
                MyLog.e(TAG, "call id is null: " + Arrays.toString(e.getStackTrace()));
                return null;
            }
        }
        else
        {
            return super.call(callInfo);
        }
    }
    
    /**
     * @param call
     * @param statusCode
     * @see UserAgent#hangup(Call, int)
     */
    protected void hangup(Call call, int statusCode)
    {
        // Calls not tagged 100 are hung up by the parent. Tagged calls send the MCPTT Contact and
        // Accept-Contact headers with the final status code.
        if (100 != (getCallTypeByCallId(call.getCallId())))
        {
            super.hangup(call, statusCode);
            return;
        }
        MultipleHeader contact = getContactHeaders(getContactUrl(), ICSI, "hangup");
        call.hangup(contact, getAcceptContactHeaders(ICSI), statusCode);
    }
    
    /**
     * 振铃
     * @param callid
     * @return
     * @see UserAgent#ringing(String)
     */
    public boolean ringing(String callid)
    {
    	// Same routing as hangup: only calls tagged 100 are handled here. An unknown call ID
    	// returns false without sending anything.
    	MyLog.i(TAG,"ringing");
        if (100 != (getCallTypeByCallId(callid)))
        {
            return super.ringing(callid);
        }
        
        Call call = getCall(callid);
        if (null == call)
        {
            MyLog.e(TAG, "ringing, cannot find call, callId:" + Utils.toSafeText(callid));
            return false;
        }
        
        // The first argument is null, and the MCPTT Contact and Accept-Contact headers go with the
        // ringing response.
        call.ring(null, getContactHeaders(getContactUrl(), ICSI, "ringing"), getAcceptContactHeaders(ICSI));
        return true;
    }

    /**
     * @param callinfo
     * @return
     * @see UserAgent#accept(SipInfo)
     */
    public boolean accept(SipInfo callinfo)
    {
        // Untagged calls go to the parent accept. For MCPTT calls a missing StoreCall or inner
        // call is reported through onCallException before false is returned.
        if (100 != (getCallTypeByCallId(callinfo.callId)))
        {
            return super.accept(callinfo);
        }
    	
    	StoreCall callInfo = getStoreCall(callinfo.callId);
    	if(callInfo == null || callInfo.mCall == null)
    	{
    		MyLog.e(TAG, "accept, cannot find storeCall or mCall:" + Utils.toSafeText(callinfo.callId));
    		if (mUaListener != null)
            {
    			mUaListener.onCallException(callinfo.callId);
            }
    		return false;
    	}
        boolean rtpMode = getRtpOverTcp();
        MyLog.i(TAG, "rtpMode:" + rtpMode);
        // Both AMR mode-set arrays hold only the single mode the caller chose. For example,
        // audioModeSet 2 answers with {2} for WB and NB, while getCallSdp offers full lists when
        // calling out.
        int[] AMRWBModeSet = {callinfo.audioModeSet};
        int[] AMRNBModeSet = {callinfo.audioModeSet};
        String local_sdp = initSessionDescriptor(rtpMode,
                                    Codecs.getCodec(callinfo.audioCodec),
                                    AMRWBModeSet,
                                    AMRNBModeSet,
                                    callinfo);
        // Passing "accept" makes getContactHeaders add the isfocus parameter, which the other
        // responses do not carry.
        callInfo.mCall.accept(local_sdp, getContactHeaders(getContactUrl(), ICSI, "accept"),
        		getAcceptContactHeaders(ICSI));
        // Sets the stored state to 1 after the answer is sent.
        callInfo.mState = 1;
        return true;
    }
    
    /**
     * 拒绝
     * @param callid
     * @param statusCode
     * @return
     * @see UserAgent#refused(String, int)
     */
    public boolean refused(String callid, int statusCode)
    {
    	// A status code of -1 sends busy; any other code is refused with that code and
    	// SipResponses' reason phrase. In both cases the call is then removed through
    	// removeAndCheckcall.
    	MyLog.i(TAG,"refused");
        if (100 != (getCallTypeByCallId(callid)))
        {
            return super.refused(callid, statusCode);
        }
    	
        Call call = getCall(callid);
        if (null == call)
        {
            MyLog.e(TAG, "refused(), cannot find call, callId:" + Utils.toSafeText(callid));
            return false;
        }
        if (-1 == statusCode)
        {
            call.busy(getContactHeaders(getContactUrl(), ICSI, "busy"), getAcceptContactHeaders(ICSI));
        }
        else
        {   
            call.refuse(statusCode, SipResponses.reasonOf(statusCode), getContactHeaders(
                    getContactUrl(), ICSI, "refuse"), getAcceptContactHeaders(ICSI));
        }
        removeAndCheckcall(call, false);
        return true;
    }
    
    /**
     * Cleared at the start of every register call and set only in the non-MCPTT flag branch when
     * video is present. While it is set, processAuthenticationResponse records videoRegisterId
     * from the challenged request.
     */
    private boolean shouldSetVideoRegisterId = false;

    /**
     * Holds "CallID:CSeq" of the last re-sent REGISTER while the video flag was set; for example,
     * Call-ID abc and CSeq 2 give "abc:2". It is read through the package-private getter below.
     */
    private String videoRegisterId = null;

    String getVideoRegisterId()
    {
        return videoRegisterId;
    }

    /**
     * 发起注册，time 小于等于 0 时注销
     * @param time
     * @param isProtocolBT
     * @param preId
     * @param preCSeq
     * @param imsRegState
     * @return
     * @see UserAgent#register(int, boolean, String, Long, int)
     */
    public boolean register(int time, boolean isProtocolBT, String preId, Long preCSeq,
            int imsRegState)
    {
        // Expiry zero or below means unregistering; isProtocolBT with preId and preCSeq reuses an
        // earlier Call-ID and CSeq, and imsRegState 1 on unregister adds a switch-off Call-Info.
        // It returns false on every precondition failure and true once the transaction is started.
        MyLog.i(TAG, "==##toregistering expireTime = " + time + ";isPeriodRegiste = " + isProtocolBT
                + ";registerCallId = " + Utils.toSafeText(preId) + ";registerCseq = " + preCSeq);
        // The provider restarts before any check, so even a registration that later returns false
        // has restarted it.
        restartSipProvide();
        // 将设置视频标志置为默认值
        shouldSetVideoRegisterId = false;
        // 注册消息中不携带VoIP标志
        if (flags.contains("+g.altania.voip"))
        {
            // The VoIP tag is removed from the flag set before the capability string is built, so
            // REGISTER never advertises it.
            removeTypes("+g.altania.voip");
        }
        // The capability string depends on the flag set. For example, flags with only
        // +g.3gpp.mcptt and +g.altania.video give
        // "+g.altania.video;+g.altania.fir;+g.3gpp.mcptt;+g.altania.ISDNExpanding;+g.altania.SIPQCI;+g.altania.dynamicscan".
        String pocflag;
        if (flags.contains("+g.3gpp.mcptt"))
        {
            pocflag = "+g.altania.video;+g.altania.fir;+g.3gpp.mcptt;+g.altania.ISDNExpanding";
            if (flags.contains("+g.altania.rra-ability"))
            {
                pocflag = pocflag + ";+g.altania.rra-ability";
            }
            // Without video the string restarts from the short MCPTT form, so a rra-ability tag
            // appended just above is dropped. The multicast, SIPQCI, srtp, e2ee and dynamicscan
            // tags appended after this test are still added.
            if (!flags.contains("+g.altania.video"))
            {
                MyLog.i(TAG, "registering not include VIDEO");
                pocflag = "+g.3gpp.mcptt;+g.altania.ISDNExpanding";
            }
            if (flags.contains("+g.poc.multicast"))
            {
                pocflag = pocflag + ";+g.poc.multicast";
            }
            pocflag = pocflag + ";+g.altania.SIPQCI";
            if (flags.contains("+g.altania.srtp"))
            {
                pocflag = pocflag + ";+g.altania.srtp";
            }
            if (flags.contains("+g.altania.e2ee"))
            {
                pocflag = pocflag + ";+g.altania.e2ee";
                pocflag = pocflag + ";+g.altania.e2efallback";
            }
            pocflag = pocflag + ";+g.altania.dynamicscan";
        }
        else
        {
            // Without the MCPTT flag, registering goes ahead only when video is present. In that
            // case the video register ID is tracked; otherwise pocflag becomes null and the method
            // returns false below.
            pocflag = "+g.3gpp.mcptt;+g.altania.video;+g.altania.fir";
            if (flags.contains("+g.altania.srtp"))
            {
                pocflag = pocflag + ";+g.altania.srtp";
            }
            if (flags.contains("+g.altania.e2ee"))
            {
                pocflag = pocflag + ";+g.altania.e2ee";
                pocflag = pocflag + ";+g.altania.e2efallback";
            }
            if (flags.contains("+g.altania.rra-ability"))
            {
                pocflag = pocflag + ";+g.altania.rra-ability";
            }
            pocflag = pocflag + ";+g.altania.SIPQCI";
            if (!flags.contains("+g.altania.video"))
            {
                MyLog.i(TAG, "registering not include VIDEO");
                pocflag = null;
            }
            else
            {
                shouldSetVideoRegisterId = true;
            }
        }

        if (pocflag == null)
        {
            MyLog.w(TAG, "==##to registering but flags is zero");
            return false;
        }

        MyLog.i(TAG, "==##toregistering pocflag = " + pocflag);
        // Realm resolution and both local IP sources must succeed before the attempt counter or
        // server settings are touched.
        if (!checkRealmIp())
        {
            MyLog.e(TAG, "==##register checkRealmIp fail,can not get ip from dns");
            return false;
        }
        if (TextUtils.isEmpty(mLocalIp) || TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "==##register, mLocalIP is empty?:" + TextUtils.isEmpty(mLocalIp)
                    + "; getLocalIp() is empty?:" + TextUtils.isEmpty(mDataIns.getLocalIp())
                    + ", stop reigister");
            return false;
        }
        // Resetting the counter gives each register call three fresh challenge retries in
        // processAuthenticationResponse.
        mRegAttempts = 0;
        // Registering refreshes the SIP password and the SIP core server. Unregistering instead
        // refreshes the video server address and URLs and re-applies the SIP core. Both paths then
        // must pass checkSipCore.
        if (time > 0)
        {
            MyLog.i(TAG, "==##Registering begin , (it expires in 3600 secs).");
            getSipPassWord();
            if (!updateSipCoreServer())
            {
                MyLog.e(TAG,
                        "==##Registering begin, updateSipCoreServer failed,stop Registering");
                return false;
            }
        }
        else
        {
            updateVidoServerAddr();
            updateURL();
            if (!setSipCore())
            {
                MyLog.e(TAG, "==##startUnRegister, setSipCore failed,stop unregistering");
                return false;
            }
            if (TextUtils.isEmpty(mDataIns.getLocalIp()))
            {
                MyLog.e(TAG, "==##startUnRegister, LocalIp is null,stop unregistering");
                return false;
            }
            MyLog.i(TAG, "==##Unregistering begin");

        }
        if (!checkSipCore())
        {
            MyLog.i(TAG, "==##register checkSipCore fail");
            return false;
        }

        // To and From both use the temporary IMPU "sip:" plus the IMPI, while Contact is built
        // from the IMSI, the local IP and the profile port.
        String mTImpu = this.getTImpu();
        NameAddress regTo = new NameAddress(mTImpu);
        NameAddress regFrom = new NameAddress(mTImpu);
        NameAddress regContact = new NameAddress(getContactUriForRegister());
        mEAppVersion = VersionUtil.getEAppVersion();
        if (mEAppVersion != null)
        {
            MyLog.i(TAG, "==##toregistering eappver = " + mEAppVersion.versionCode);
        }
        // 如果eapp版本号低于400 不携带能力标志
        if (null != mEAppVersion && (mEAppVersion.compareVersion(400) < 0))
        {
            // This clearing differs from the earlier null check: for an eApp version below 400
            // registration continues, only without capability flags.
            pocflag = null;
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "==##startRegister, LocalIp is null,stop registering");
            return false;
        }
        Message register = MessageFactory.createRegisterRequest(mSipProvider, regTo, regFrom,
                regContact, userProfile.mQvalue, "\"urn:urn-7:3gpp-service.ims.icsi.mcptt\"",
                null, pocflag);
        // A missing access token or client ID is replaced by a fixed literal, so the mcptt-info
        // register body is still built and the request still goes out.
        String mAccessToken = SMManager.getDefaultManager().getUserAASToken();
        String mcpttClientId = getMcpttClientId();

        MyLog.i(TAG, "==##toregistering mAccessToken = " + Utils.toSafeText(mAccessToken)
                + "mcpttClientId = " + Utils.toSafeText(mcpttClientId));
        if (mAccessToken == null)
        {
            mAccessToken = "accessToken";
        }
        if (mcpttClientId == null)
        {
            mcpttClientId = "mcpttClientId";
        }
        String registerXmlInfo = getRegisterMsgBody(mAccessToken, mcpttClientId);
        // The Expires header carries time as given, so 0 or a negative value asks the server to
        // remove the binding.
        register.setExpiresHeader(new ExpiresHeader(String.valueOf(time)));
        register.setBody("application/vnd.3gpp.mcptt-info+xml", null, registerXmlInfo);

        // Reusing the earlier Call-ID, suffixed with the Via address, and CSeq continues the same
        // registration sequence. For example, preId "r1" and Via host H give Call-ID "r1@H". This
        // applies only when preCSeq is positive.
        if (isProtocolBT && null != preId && 0 < preCSeq)
        {
            String callId = preId + "@" + mSipProvider.getViaAddr();
            register.setCallIdHeader(new CallIdHeader(callId));
            register.setCSeqHeader(new CSeqHeader(preCSeq.longValue(), "REGISTER"));
        }

        // 关机注销时，增加call-info header
        if (time <= 0 && imsRegState == 1)
        {
            // Builds Call-Info as "<tel:" plus the user name plus ">;cause=switchoff", sent only
            // when unregistering with imsRegState 1.
            String callinfo = updateMcpttInCallInfo("cause=switchoff");
            register.addHeader(new Header("Call-Info", callinfo), false);
        }

        // When a nonce from an earlier exchange is held, a digest Authorization header is computed
        // up front from the user name, realm, nonce, request URI and current qop. This lets the
        // server accept the request without a fresh challenge.
        if (mNextNonce != null)
        {
            AuthorizationHeader authorizationHeader = new AuthorizationHeader("Digest");
            authorizationHeader.addUsernameParameter(userProfile.mUserName);
            authorizationHeader.addRealmParameter(userProfile.mRealm);
            authorizationHeader.addNonceParameter(mNextNonce);
            RequestLine requestLine = register.getRequestLines();
            if (requestLine != null)
            {
                authorizationHeader.addUriParameter(requestLine.getAddress().toString());
            }
            authorizationHeader.addQopParameter(qop);
            String response = new DigestAuthentication("REGISTER", authorizationHeader, null, "")
                    .getResponse();
            authorizationHeader.addResponseParameter(response);
            register.setAuthorizationHeader(authorizationHeader);
        }
        if (TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "==##startRegister, LocalIp is null,stop registering");
            return false;
        }

        // Any running registration transaction is ended first, so only one REGISTER transaction is
        // active.
        registerTerminate();

        mRegTrans = new TransactionClient(mSipProvider, register, mUaListener, 30000);
        mRegTrans.requestForRegister();

        return true;
    }
    
    /**
     * Each call re-sends the challenged request at most three times per register call, because
     * mRegAttempts is reset there. It returns false once the limit is reached or when the status
     * is neither 401 nor 407.
     */
    public boolean processAuthenticationResponse(TransactionClient transaction, Message message,
            int statusCode)
    {
        if (mRegAttempts < 3)
        {
            mRegAttempts++;
            Message request = transaction.getRequestMsg();
            // The CSeq must increase and the Via branch must change so the server treats the
            // re-sent request as a new transaction of the same dialog.
            if (request.hasCSeqHeader())
                request.setCSeqHeader(request.getCSeqHeader().incSequenceNumber());
            ViaHeader via = request.getViaHeader();
            if (via != null)
            {
                String newbranch = SipProvider.pickBranch();
                via.setBranchParam(newbranch);
                // The alias parameter is set only when the default transport is not UDP. The Via
                // is removed and re-added so the changed header replaces the old one.
                if (!SipStack.DEFAULT_TRANSPORT_PROTOCOLS[0].equals("udp"))
                    via.setAlias();
                request.removeViaHeader();
                request.addViaHeader(via);
            }
            
            // video call add 
            if (shouldSetVideoRegisterId && request.hasCSeqHeader() && request.hasCallIdHeader())
            {
                // The ID is taken after the CSeq increment, so it names the authenticated re-send
                // and not the original REGISTER.
                videoRegisterId = request.getCallIdHeader().getCallId() + ":"
                        + request.getCSeqHeader().getSequenceNumber();
            }
            // The re-send uses request() and not requestForRegister(), and it replaces mRegTrans
            // so later terminations act on this transaction.
            if (handleAuthentication(statusCode, message, request))
            {
                mRegTrans = new TransactionClient(mSipProvider, request, mUaListener,
                        30000);
                mRegTrans.request();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Status 407 answers with Proxy-Authorization and 401 with Authorization. Any other code
     * returns false, so no retry happens.
     */
    private boolean handleAuthentication(int statusCode, Message message, Message request)
    {
        
        switch (statusCode)
        {
            case 407:
                return this.gainReqWithProxyAuthorizationheader(message, request);
            case 401:
                return this.gainReqWithWwwAuthorizationheader(message, request);
            default:
                return false;
        }
    }
    
    /**
     * Needs a Proxy-Authenticate header with a non-empty realm. A new realm is stored in the
     * profile and the URLs are rebuilt before signing; qop is "auth" when the server offered
     * options and null otherwise.
     */
    private boolean gainReqWithProxyAuthorizationheader(Message message, Message request)
    {
        if (!message.hasProxyAuthenticateHeader()
            || (message.getProxyAuthenticateHeader().getRealmParameter().length() <= 0))
            return false;
        else
        {
            String realm = message.getProxyAuthenticateHeader().getRealmParameter();
            if ((realm != null) && !realm.equals(userProfile.mRealm))
            {
                userProfile.mRealm = realm;
                this.updateURL();
            }
            ProxyAuthenticateHeader proxyAH = message.getProxyAuthenticateHeader();
            String qop_options = proxyAH.getQopOptionsParameter();
            MyLog.i(TAG, "==generateRequestWithProxyAuthorizationheader: qop-options: " + qop_options);
            qop = (qop_options != null ? "auth" : null);
            RequestLine requestLine = request.getRequestLines();
            if (requestLine != null)
            {
                // Proxy credentials use the profile user name and the request's own method and
                // URI, so the digest matches the request being re-sent.
                ProxyAuthorizationHeader authorizationHeader = new DigestAuthentication(
                        request.getTransactionSipMethod(),
                        requestLine.getAddress().toString(),
                        proxyAH,
                        qop,
                        null,
                        userProfile.mUserName,
                        "").getProxyAuthorizationHeader();
                request.setProxyAuthorizationHeader(authorizationHeader);
                return true;
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Same checks and realm update as the proxy case, but this digest uses the IMPI as user name
     * and mSipPassWord as secret. It is built through getMcpttAuthorizationHeader.
     */
    private boolean gainReqWithWwwAuthorizationheader(Message message, Message request)
    {
        
        if (!message.hasWwwAuthenticateHeader()
            || (message.getWwwAuthenticateHeader().getRealmParameter().length() <= 0))
            return false;
        else
        {
            String realm = message.getWwwAuthenticateHeader().getRealmParameter();
            if ((realm != null) && !realm.equals(userProfile.mRealm))
            {
                userProfile.mRealm = realm;
                this.updateURL();
            }
            WwwAuthenticateHeader wwwAH = message.getWwwAuthenticateHeader();
            String qop_options = wwwAH.getQopOptionsParameter();
            MyLog.i(TAG,
                    "==generateRequestWithWwwAuthorizationheader: qop-options: " + qop_options
                            + ",and Token is:" + Utils.toSafeText(userProfile.mPassWord));
            qop = (qop_options != null ? "auth" : null);
            MyLog.i(TAG, "generateRequestWithWwwAuthorizationheader impi: "
                    + Utils.toSafeText(this.getImpi()) + "; sippassword is empty? "
                    + TextUtils.isEmpty(mSipPassWord));
            RequestLine requestLine = request.getRequestLines();
            if (requestLine != null)
            {
                AuthorizationHeader authorizationHeader = new DigestAuthentication(
                        request.getTransactionSipMethod(),
                        requestLine.getAddress().toString(),
                        wwwAH,
                        qop,
                        null,
                        this.getImpi(),
                        mSipPassWord).getMcpttAuthorizationHeader();
                request.setAuthorizationHeader(authorizationHeader);
                return true;
                
            }
            else
            {
                return false;
            }
        }
    }
    
    /**
     * Sends a MESSAGE to the options URL with a multipart group-selection body. The Call-ID is
     * recorded under its lock so the response can be matched, and any earlier selection
     * transaction is ended so only the latest request is pending.
     */
    public void handleGroupSelectionChange(SipInfo param)
    {
    	MyLog.i(TAG, "handleGroupSelectionChange");
        if (!checkRealmIp())
        {
            MyLog.e(TAG, "handleGroupSelectionChange checkRealmIp fail");
            return;
        }
        
        NameAddress targetUrl = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress regFrom = new NameAddress(mImpu);
        String type = getBoundaryString(3);
        String msgBody  = getGroupSelectionChangeMsgBody(param);
        Message req = MessageFactory.createMessageRequest(mSipProvider, targetUrl, regFrom, null,
                type, msgBody);     
        // Unlike call requests, only the ICSI Accept-Contact header is set here, with require and
        // explicit.
        AcceptContactHeader acceptHeaderIcsi = new AcceptContactHeader(ICSI);
        acceptHeaderIcsi.setParameter("require;explicit", null);
        req.setAcceptContactHeader(acceptHeaderIcsi);
        Header header = req.getHeader("Call-ID");
        if (header != null)
        {   
            
            synchronized (mGroupSelectCallIdLock)
            {
                mSfnGroupSelectCallIdList.add(header.getHeaderValue());
            }
            
        }
        
        
        synchronized(TClientSFNSeletionGroupLock)
        {
            if(TClientSFNSeletionGroup != null)
            {
                MyLog.i(TAG, "TClientSFN is not null ,Terminate last sfnReportListeningStatus");
                TClientSFNSeletionGroup.terminate();
                TClientSFNSeletionGroup = null;
            }
            TClientSFNSeletionGroup = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            TClientSFNSeletionGroup.request();
        }
        
        MyLog.i(TAG, "handleGroupSelectionChange success");
    }
    
    /**
     * 上报MCPTT用户MBMS接收状态
     * @param isListening
     * @param sessionId
     * @param isApplicationTmgiChanged
     * @param tmgiList
     * @return
     */
    public boolean sfnReportListeningStatus(boolean isListening, String sessionId,
            boolean isApplicationTmgiChanged, List<String> tmgiList)
    {
    	// The session ID is logged with its middle three UUID groups masked; a session ID in
    	// another format is logged unchanged.
    	MyLog.i(TAG,"sfnReportListeningStatus mcpttId: " + Utils.toSafeText(userProfile.mUserName)
    	                    + " isListening: " + isListening + " sessionId: " 
    	                    + (sessionId == null ? null 
    	                                    : sessionId.replaceAll("([0-9a-fA-F]{8})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{4})-([0-9a-fA-F]{12})", "$1-****-****-****-$5"))
    	                    + " isApplication: " + isApplicationTmgiChanged);
    	// Requires a resolvable realm and a local IP; otherwise it returns false before any
    	// message is built.
    	if (!checkRealmIp())
        {
            MyLog.e(TAG, "sfnReportListeningStatus checkRealmIp fail");
            return false;
        }
    	if (TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "sfnReportListeningStatus, LocalIp is null");
            return false;
        }
        
        NameAddress targetUrl = new NameAddress(userProfile.mOptionsToUrl);
        NameAddress regFrom = new NameAddress(mImpu);
        String type = getBoundaryString(3);
        // The body pairs the user's MCPTT ID with the MBMS usage info (listening flag, session,
        // TMGI list) in two multipart sections.
        String msgBody  = getListeningStatusMsgBody(getMcpttIdByUserDN(userProfile.mUserName), isListening
                , sessionId, isApplicationTmgiChanged, tmgiList);
        Message req = MessageFactory.createMessageRequest(mSipProvider, targetUrl, regFrom, null,
                type, msgBody);     
        // The Call-ID is recorded and the listener is told the report is in progress inside the
        // same lock, so both see the same ID before the request is sent.
        Header header = req.getHeader("Call-ID");
        if (header != null)
        {   
            
            synchronized (mListeningStatusLock)
            {
                mSfnListeningStatusCallIdList.add(header.getHeaderValue());
                mUaListener.getmSipListener().onSfnListeningStatusOngoing(header.getHeaderValue());
            }
            
        }
        // A previous listening-status transaction is ended, so only the newest report is awaiting
        // a response.
        synchronized(TClientSFNListeningStatusLock)
        {
            if(TClientSFNListeningStatus != null)
            {
                MyLog.i(TAG, "TClientSFNListeningStatus is not null ,Terminate last sfnReportListeningStatus");
                TClientSFNListeningStatus.terminate();
                TClientSFNListeningStatus = null;
            }
            TClientSFNListeningStatus = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            TClientSFNListeningStatus.request();
        }
        
        MyLog.i(TAG, "sfnReportListeningStatus success");
        return true;
    }
    
    /**
     * Returns the mcptt-info part and the mbms-usage-info part joined by CRLF, closed by
     * updateTailBoundary.
     */
    private String getListeningStatusMsgBody(String mcpttId, boolean isListening
            , String sessionId, boolean isApplicationTmgiChanged, List<String> tmgiList)
    {
        
        String mcpttInfo = XmlFactory.createListeningStatusMcpttInfoXml(mcpttId);
        mcpttInfo = updateContentType(mcpttInfo, 2, "vnd.3gpp.mcptt-info");
        
        String listenStatusInfo = XmlFactory.domCreatMcpttMbmsUsageInfoXml(isListening, sessionId, 
                isApplicationTmgiChanged, tmgiList);
        listenStatusInfo = updateContentType(listenStatusInfo, 2,
                "vnd.3gpp.mcptt-mbms-usage-info");
        
        String msgBody = mcpttInfo + "\r\n" + listenStatusInfo;
        msgBody = updateTailBoundary(msgBody);
        return msgBody;
    }
    
    
    /**
     * 上报位置信息
     * 
     * @param mSaidLists
     * @param groupId
     * @param locationConfig
     * @return
     */
    
    public boolean sfnReportLocation(List<String> mSaidLists, String groupId,LocationConfigInfo locationConfig)
    {   
        //5.0版本调用原来的方法
        if(!mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            // For eApp versions not above 5.1.0 the parent implementation is used and
            // locationConfig is passed through unchecked.
            MyLog.i(TAG, "sfnReportLocation, eappversion <510 do not suport, invoke super sfnReportLocation method");
            return super.sfnReportLocation(mSaidLists, groupId,locationConfig);
        }
        //下面是5.1的接口，在原有的基础上添加了locationConfig参数
        MyLog.i(TAG, "5.1 report location infomation");
        //校验参数
        if(null == locationConfig)
        {
            // In the 5.1 path a null locationConfig returns false without touching the network or
            // the timeout callback.
            MyLog.i(TAG, "report location infomation locationConfig is null");
            return false;
        }
        
        if (!checkRealmIp())
        {
            MyLog.e(TAG, "sfnReportLocation checkRealmIp fail");
            return false;
        }
        if(TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "begintoSendOptionforPoc, LocalIp is null,stop SendOption");
            return false;
        }

        // The report goes to the originating-participant PSI. Without one, SipEngine gets a
        // timeout with an empty call ID so the caller is not left waiting.
        String psi = getOrigPartPSI();
        if (TextUtils.isEmpty(psi))
        {
            SipEngine.getInstance().sfnReportLocationTimeout("");
            MyLog.e(TAG, "sfnReportLocation psi is null, return");
            return false;
        }
        NameAddress to_url = new NameAddress(psi);
        NameAddress from_url = new NameAddress(mImpu);
        // The location body is a single XML document with its own content type, not a multipart
        // body, and the group DN is turned into a tel: URI.
        String type = "application/vnd.3gpp.mcptt-location-info+xml";
        String msgBody = XmlFactory.createLocationMcpttInfoXml(mSaidLists, locationConfig, getMcpttGroupIdByGroupDN(groupId));

        Message req = MessageFactory.createMessageRequest(mSipProvider, to_url, from_url, null,
                type, msgBody);
        // Both MCPTT Accept-Contact headers and P-Preferred-Service are added so the request is
        // routed to the MCPTT service.
        req.addHeaders(getAcceptContactHeaders(ICSI), false);
        req.setHeader(new Header("P-Preferred-Service", PREFERRED_SERVICE_VALUE));

        // The Call-ID is kept in mSfnLocationCallIdList so the response or timeout can be tied to
        // this report.
        Header header = req.getHeader("Call-ID");
        if (header != null)
        {   
            mSfnLocationCallIdList.add(header.getHeaderValue());
        }
        
        // Any earlier location transaction is ended before the new one starts, so only the latest
        // report stays pending.
        synchronized(TClientSFNLocationLock)
        {
            if(TClientSFNLocation != null)
            {
                MyLog.i(TAG, "TClientSFNLocation is not null ,Terminate last sfnReportLocation");
                TClientSFNLocation.terminate();
                TClientSFNLocation = null;
            }
            TClientSFNLocation = new TransactionClient(mSipProvider, req, mUaListener, 30000);
            TClientSFNLocation.request();
        }
        MyLog.i(TAG, "report location infomation success");
        return true;
    }
    
      /**
       * The SDP part always comes first. Type 5 adds prearranged mcptt-info naming the group;
       * types 4 and 10 add private mcptt-info plus a resource list naming the callee; other types
       * add neither. For example, type 4 without KDC gives SDP, mcptt-info and resource-lists.
       */
      private String getCallMsgBody(SipInfo info, String session_descriptor)
      {
          StringBuffer body = new StringBuffer();
          String mcpttInfo = "";
          String resourceListInfo = "";
    
          boolean isEmegency;
          if (info.priority == 1)
          {
              isEmegency = true;
          }
          else
          {
              isEmegency = false;
          }
    
          // updateContentType with kind 1 wraps the SDP as a body part, and kind 2 below wraps XML
          // parts with the given subtype.
          String sdpInfo = updateContentType(session_descriptor, 1, null);
          body.append(sdpInfo);
          String mcpttClientId = getMcpttClientId(); 
          if (mcpttClientId == null)
          {
              mcpttClientId = "mcpttClientId";
          }
          MyLog.i(TAG, "getCallMsgBody mcpttClientId = " + Utils.toSafeText(mcpttClientId));
    
          if (info.callType == 5)
          {
              mcpttInfo = XmlFactory.createOnDemandCallMcpttInfoXml("prearranged",
                      getMcpttGroupIdByGroupDN(info.remoteNum), mcpttClientId, isEmegency);
          }
          else if (info.callType == 4 || info.callType == 10)
          {
              mcpttInfo = XmlFactory.createAudioOrVideoCallMcpttInfoXml("private", isEmegency);
              resourceListInfo = XmlFactory.createEntryListResourceListXml(getMcpttIdByUserDN(info.remoteNum),"to");
          }
          if (!TextUtils.isEmpty(mcpttInfo))
          {
              mcpttInfo = updateContentType(mcpttInfo, 2,
                      "vnd.3gpp.mcptt-info");
              body.append("\r\n");
              body.append(mcpttInfo);
          }
          if (!TextUtils.isEmpty(resourceListInfo))// target mcptt ID
          {
              resourceListInfo = updateContentType(resourceListInfo, 2,
                      "resource-lists");
              body.append("\r\n");
              body.append(resourceListInfo);
          }
          //KDC encrypt key
          if(info.isKdcEncryptCall() == 1)
          {
              // For KDC calls the requested key becomes a base64 "cmmsg=" part. If the key is
              // empty or encoding fails, the part is skipped and only logged, and the INVITE still
              // goes out.
              String kdcEncyptKey = info.getKdcKeyRequst();
              String encryptStr = createBase64EncryptStr(kdcEncyptKey);
              
              if (!TextUtils.isEmpty(encryptStr))
              {
                  
                  encryptStr = updateContentType(encryptStr, 5, null);
                  body.append("\r\n");
                  body.append(encryptStr);
                  body.append("\r\n");
              }
              else 
              {
                  MyLog.i(TAG, "KDC getCallMsgBody kdcEncyptKey is error");
              }
          }
          
          // updateTailBoundary adds the closing boundary, so it must run after all parts are
          // appended.
          String msgBody = body.toString();
          msgBody = updateTailBoundary(msgBody);
          return msgBody;
      }
     
    /**
     * Builds mcptt-info with the selected group as a tel: URI and a group-selection-change-request
     * type, then a resource list naming the user's own MCPTT ID. An empty XML result leaves that
     * part out.
     */
    private String getGroupSelectionChangeMsgBody(SipInfo param)
    {
        StringBuffer body = new StringBuffer();
        String mcpttInfo = XmlFactory.createGroupSelectionChangeMcpttInfoXml(getMcpttGroupIdByGroupDN(param.remoteNum),
                "group-selection-change-request");

        if (!TextUtils.isEmpty(mcpttInfo))
        {
            mcpttInfo = updateContentType(mcpttInfo, 2, "vnd.3gpp.mcptt-info");
            body.append(mcpttInfo);
        }
        
        String resourceListInfo = XmlFactory.createEntryListResourceListXml(getMcpttIdByUserDN(userProfile.mUserName), "to");
        if (!TextUtils.isEmpty(resourceListInfo))// target user
        {
            
            resourceListInfo = updateContentType(resourceListInfo, 2,
                    "resource-lists");
            body.append("\r\n");
            body.append(resourceListInfo);
        }
       
        String msgBody = updateTailBoundary(body.toString());
        return msgBody;
    }
    
    
    /**
     * Returns a single Contact with the ICSI and +g.3gpp.mcptt tag. The method string matters only
     * when it is "accept", which adds isfocus; other values are used for the caller's purpose
     * alone.
     */
    private MultipleHeader getContactHeaders(NameAddress contact_url, String icsi, String method)
    {
        MultipleHeader contacts = new MultipleHeader("Contact");
        ContactHeader contactHeader = new ContactHeader(contact_url, null, icsi, null);
        contactHeader.setParameter("+g.3gpp.mcptt", null);
        if ("accept".equals(method))
        {
            contactHeader.setParameter("isfocus", null);
        }
        contacts.addBottom(contactHeader);
        return contacts;
    }
    
    /**
     * Builds a Contact with the MCPTT feature tag only, without the ICSI parameter.
     */
    private MultipleHeader getUpdateContactHeaders(NameAddress contact_url)
    {
        MultipleHeader contacts = new MultipleHeader("Contact");
        ContactHeader contactHeader = new ContactHeader(contact_url);
        contactHeader.setParameter("+g.3gpp.mcptt", null);
        contacts.addBottom(contactHeader);
        return contacts;
    }
    
    /**
     * A new vector is built on each call: first a bare +g.3gpp.mcptt Accept-Contact, then one for
     * the given ICSI, both require and explicit.
     */
    public Vector<Header> getAcceptContactHeaders(String icsi)
    {
        Vector<Header> acceptContacts = new Vector<Header>();
        AcceptContactHeader acceptHeaderFirst = new AcceptContactHeader();
        acceptHeaderFirst.setParameter("+g.3gpp.mcptt;require;explicit", null);
        AcceptContactHeader acceptHeaderIcsi = new AcceptContactHeader(icsi);
        acceptHeaderIcsi.setParameter("require;explicit", null);
        acceptContacts.add(acceptHeaderFirst);
        acceptContacts.add(acceptHeaderIcsi);
        return acceptContacts;
    }
    
    /**
     * Falls back from mImpu to the profile From URL. A configured contact that already contains
     * "sip:" is parsed as is; otherwise it is the user part of a SIP URL at the Via address and
     * host port; with no contact the From address is used.
     */
    private NameAddress getContactUrl()
    {
        NameAddress from_url;
        if (TextUtils.isEmpty(mImpu))
        {
            MyLog.e(TAG, "getContactUrl mImpu null, to use from_url of userprofile");
            from_url = new NameAddress(userProfile.mFromUrl);
        }
        else
        {
            from_url = new NameAddress(mImpu);
        }
        String contact = userProfile.mContactUrl;
        NameAddress contact_url = (contact != null) ? (contact.contains("sip:") 
                         ? new NameAddress(contact) : new NameAddress(new SipURL(contact,
                mSipProvider.getViaAddr(), mSipProvider.getHostPort())))
                : from_url;
        
        return contact_url;
        
    }
    
    private NameAddress getMcpttContactUrl()
    {
        if (!TextUtils.isEmpty(mImpu))
        {
            int index1 = mImpu.indexOf(":");
            int index2 = mImpu.indexOf("@");
            if (index1 > -1 && index2 > -1)
            {
                NameAddress contact_url = new NameAddress(
                        mImpu.substring(index1 + 1, index2 + 1) + mDataIns.getLocalIp() + ":"
                                + userProfile.mPort);
                return contact_url;
            }
        }
        String contact = userProfile.mContactUrl;
        if (TextUtils.isEmpty(contact))
        {
            NameAddress contact_url = new NameAddress(userProfile.mFromUrl);
            return contact_url;
        }
        NameAddress contact_url = contact.contains("sip:") ? new NameAddress(contact)
                : new NameAddress(new SipURL(contact, mSipProvider.getViaAddr(),
                        mSipProvider.getHostPort()));
        
        return contact_url;
    }
    
    /**
     * Replaces the listener with an MCPTT-aware wrapper around the given one, and addAllListenCall
     * re-attaches the existing calls.
     */
    public void addSipListen(ISipListener in)
    {
        mUaListener = new McpttUserAgentListener(in, this, this.userProfile);
        addAllListenCall();
    }
    
    /**
     * The outgoing offer lists all AMR-WB modes 8 down to 0 and AMR-NB modes 7 and 0. RTP over TCP
     * adds setup and connection attributes. Types 5 and 10 add an MCPTT application media line;
     * audio is added only when a local audio port is set.
     */
    private String getCallSdp(SipInfo info)
    {
        MyLog.e(TAG, "getCallSdp callType: " + info.callType);
        boolean rtpMode = getRtpOverTcp();
        MyLog.i(TAG, "rtpMode:" + rtpMode);
        int[] AMRWBModeSet = {8, 7, 6, 5, 4, 3, 2, 1, 0};
        int[] AMRNBModeSet = {7, 0};
        SessionDescriptor sdp = new SessionDescriptor(userProfile.mFromUrl,
                mSipProvider.getViaAddr());
        if (rtpMode)
        {
            sdp.addAttribute(new AttributeField("setup", " active"));
            sdp.addAttribute(new AttributeField("connection", " new"));
        }

        if (info.callType == 5 || info.callType == 10)
        {
            Vector<AttributeField> afvec = new Vector<AttributeField>();
            afvec.add(new AttributeField("fmtp", String.format(Locale.US, "%s %s;%s", "MCPTT",
                    "mc_granted", "mc_implicit_request")));
            // The floor-control media uses the port after the audio RTP port, so audio port 20000
            // gives an MCPTT line on port 20001.
            int port = info.localAudioRtpPort + 1;
            MediaDescriptor md = new MediaDescriptor(
                    new MediaField("application", port, 0, "udp", "MCPTT"),
                    null,
                    null,
                    afvec);
            sdp.addMediaDescriptor(md);
        }
        String strLocalSession = sdp.toString();
        
        if (info.localAudioRtpPort > 0)
        {
             strLocalSession = super.addMediaDescriptorForAudio(rtpMode,
                    strLocalSession,
                    "audio",
                    info,
                    null,
                    AMRWBModeSet,
                    AMRNBModeSet);
        }
       
        return strLocalSession;
    }
    
    /**
     * @param callinfo
     * @param type
     * @return
     * @see UserAgent#refer(SipInfo, int)
     */
    public int refer(SipInfo callinfo, int type)
    {
        // 1.检查StoreCall
        StoreCall callInfo = getStoreCall(callinfo.callId);
        // Returns -1 when the stored call is invalid or the eApp version is unsupported; otherwise
        // it returns the value from ExtendedCall.transfer cast to int.
        if (!isStoreCallValid(callInfo))
        {
            return -1;
        }
        
        // 2.检查eapp的版本号是否支持
        if (!isEappVersionSupported())
        {
            return -1;
        }
        
        // The prebuilt group-establish REFER from preConstructGpEsReferMessage is used only for
        // non-emergency group establishment when the factory says it matches this call. Emergency
        // requests always build a fresh REFER.
        if ((TYPE_GROUP_ESTABLISH == type && callinfo.priority != 1)&&mPreMessageFactory != null && mPreMessageFactory.isPreGpEsReferMessageConstruct(callinfo, type))
        {
            // 3.1 使用预构造的组建立refer消息
            String urlTarget = mPreMessageFactory.getPreGpEsReferMessage().getUrlTarget();
            Vector<Header> vecAcceptHeaders = mPreMessageFactory.getPreGpEsReferMessage().getVecAcceptHeaders();
            String contentId = mPreMessageFactory.getPreGpEsReferMessage().getContentId();
            String contentType = mPreMessageFactory.getPreGpEsReferMessage().getContentType();
            Header resourcePriorityHeader = mPreMessageFactory.getPreGpEsReferMessage().getResourcePriorityHeader();
            String body = mPreMessageFactory.getPreGpEsReferMessage().getbody();
            MyLog.i(TAG,"Pre Refer Group Establish Message =" + Utils.toSafeText(body));
            // 发送refer请求
            return (int)((ExtendedCall)callInfo.mCall).transfer(urlTarget, contentType, contentId, body, vecAcceptHeaders, resourcePriorityHeader);
        }
        else
        {   // 3.构造refer消息
            // 获取refer to header
            String urlTarget = updateReferToHeader(callinfo.mMcpttSessionID, type);
        
            // 获取accept设置
            Vector<Header> vecAcceptHeaders = getAcceptContactHeaders(ICSI);
            // Type 2 sends Refer-To "<session>;method=BYE" with no body or content headers.
            if (type == 2)
            {
                // refer type==2时，不需要传递body，直接发送refer请求
                return (int)((ExtendedCall)callInfo.mCall).transfer(urlTarget, null, null, null, vecAcceptHeaders, null);
            }
            else
            {
                // 获取Content-ID
                String contentId;
                // Group establishment uses the pre-established PSI, without its first four
                // characters, as Content-ID, and every other type uses the MCPTT session ID.
                if (type == TYPE_GROUP_ESTABLISH)
                {
                    contentId = getExampleUrl();
                }
                else
                {
                    contentId = callinfo.mMcpttSessionID;
                }
                // 获取Content-Type
                String contentType = getContentTypeStringForRefer(2);
                // 获取Resource-Priority 头域
                boolean isEmergency = false;
                Header resourcePriorityHeader = null;
                // Priority 1 adds the emergency Resource-Priority header to the REFER and marks
                // the embedded mcptt-info as emergency.
                if (callinfo.priority == 1)
                {
                    isEmergency = true;
                    resourcePriorityHeader = new Header("Resource-Priority", "mcpttp.15");
                }
                
                // 4.获取refer请求body
                String body = getReferMessageBody(callinfo, type, isEmergency, vecAcceptHeaders, callinfo.mMcpttSessionID);
                
                // 5.发送refer请求
                return (int)((ExtendedCall)callInfo.mCall).transfer(urlTarget, contentType, contentId, body, vecAcceptHeaders, resourcePriorityHeader);
            }
        }
    }
    
    /** 
     * 预构造组建立的refer消息
     * @param callinfo
     * @param type
     * @return
     * @see UserAgent#preConstructGpEsReferMessage(SipInfo, int)
     */
	public boolean preConstructGpEsReferMessage(SipInfo callinfo, int type)
	{
	    // Asks the factory to prebuild the group-establish REFER so refer can later send it
	    // without building the body. It returns false only when no factory exists.
	    MyLog.i(TAG, "preConstructReferMessage in UA");
	    
	    if (null != mPreMessageFactory)
	    {
	        mPreMessageFactory.constructPreGpEsReferMessage(callinfo, type);
	        return true;
	    }
	    return false;
	}
    
	/**
	 * Sends an UPDATE on a valid stored call with the MCPTT Accept-Contact headers and returns its
	 * call ID. It returns an empty string, not null, when the call or eApp version check fails.
	 */
	public String sendPresCallUpdateRequest(SipInfo callinfo)
	{
		StoreCall callInfo = getStoreCall(callinfo.callId);
		MyLog.i(TAG,"update callId: " + Utils.toSafeText(callinfo.callId));
		if (!isStoreCallValid(callInfo))
		{
			return "";
		}
		else
		{
			if (!isEappVersionSupported())
			{
				return "";
			}
			Vector<Header> vecAcceptContactHeaders = getAcceptContactHeaders(ICSI);
			((ExtendedCall) callInfo.mCall).update(vecAcceptContactHeaders, callinfo);
			return callInfo.mCall.getCallId();
		}
		
	}
    
    
    /**
     * 发起用户关联组列表订阅
     */
    public String subscribeAffiliatedGroup(SubscribeInfo mSubscribeInfo)
    {
        
        // A null SubscribeInfo or an eApp version not above 5.1.0 returns null. The body is
        // request-URI mcptt-info naming the user's MCPTT ID, or a fixed literal when none is
        // found.
        if(null == mSubscribeInfo)
        {
            MyLog.i(TAG,"subscribeAffiliatedGroup, mSubscribeInfo is null, return");
            return null;
        }
        MyLog.i(TAG,"subscribeAffiliatedGroup, expires = " + mSubscribeInfo.getExpires()
                        + "; isRefresh = " + mSubscribeInfo.isRefresh()
                        + "; callId = " + Utils.toSafeText(mSubscribeInfo.getCallId()));
        // 检查 5.1
        if (!mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            MyLog.i(TAG, "subscribeAffiliatedGroup, eappversion do not suport, return null");
            return null;
        }
        
        String mcpttId = getMcpttIdByUserDN(userProfile.mUserName);
        if (mcpttId == null)
        {
            mcpttId = "mcpttId";
        }
        String subscribeXmlInfo = XmlFactory.createRequestUriMcpttInfoXml(mcpttId);
        
        try
        {
            // 刷新已存在的订阅
            if (mSubscribeInfo.isRefresh() && null != mSubscriberAgDialog)
            {
                // refresh结束当前订阅
                if (0 == mSubscribeInfo.getExpires())
                {
                    // A refresh with expires 0 ends the subscription, so its call ID is removed
                    // from both maps and later NOTIFYs are no longer matched to this dialog.
                    MyLog.i(TAG, "refresh SubscribeAffiliatedGroup, expires = 0, discard the notify message");
                    mSubscriberDialogMap.remove(mSubscribeInfo.getCallId());
                    mSubscriberDialogType.remove(mSubscribeInfo.getCallId());
                }
                // Refresh reuses the existing dialog: its pending transaction is ended and a
                // refresh with the new expiry is sent. The same call ID is returned, and the field
                // keeps the dialog even after expires 0.
                mSubscriberAgDialog.terminateSubscribeTransaction();
                mSubscriberAgDialog.refreshSubscribeAffiliatedGroup(subscribeXmlInfo, mSubscribeInfo.getExpires(), mImpu);
                MyLog.i(TAG, "refresh SubscribeAffiliatedGroup: done");
                return mSubscriberAgDialog.getCallID();
            }
            // 新发起订阅
            MyLog.i(TAG, "first SubscribeAffiliatedGroup");
           
            // A new subscription needs the originating-participant PSI; it creates a fresh dialog
            // that replaces the field.
            String psi = getOrigPartPSI();
            if (TextUtils.isEmpty(psi))
            {
                MyLog.e(TAG, "subscribeAffiliatedGroup psi is null, return");
                return null;
            }
            NameAddress to_url = new NameAddress(psi);
            NameAddress from_url = new NameAddress(mImpu);
            
            SipURL request_uri = to_url.getAddr();
            NameAddress contact_url = getMcpttContactUrl();
            mSubscriberAgDialog = new SubscriberDialog(mSipProvider, userProfile.mUserName,
                    EVENT_VALUE_PRESENCE, null, mUaListener);
            Message subscribeMessage = mSubscriberAgDialog.createSubscribeMessage(to_url, from_url,
                    request_uri, contact_url, mSubscribeInfo.getExpires());
            subscribeMessage.setHeader(new Header("P-Preferred-Service", PREFERRED_SERVICE_VALUE));
            subscribeMessage.setHeader(new Header("P-Preferred-Identity", "<" + mImpu + ">"));
            subscribeMessage.setAllowEventsHd(new AllowEventsHeader("presence"));
            subscribeMessage.setHeader(new Header("Accept-Encoding", "GZIP"));
            subscribeMessage.setBody("application/vnd.3gpp.mcptt-info+xml", null, subscribeXmlInfo);
            
            mSubscriberAgDialog.subscribe(subscribeMessage);
            MyLog.i(TAG, "subscribeAffiliatedGroup: done");
            // The dialog is stored in both shared maps under its call ID with a type label, so
            // incoming NOTIFYs can find the dialog and its kind.
            if (mSubscriberAgDialog.getCallID() != null)
            {
                // 在map中添加订阅
                mSubscriberDialogMap.put(mSubscriberAgDialog.getCallID(), mSubscriberAgDialog);
                mSubscriberDialogType.put(mSubscriberAgDialog.getCallID(),
                        "subscribeAffiliatedGroup");
            }
            
            return mSubscriberAgDialog.getCallID();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "call id is null: " + e);
            return null;
        }
    }
    
    /**
     * 发起用户关联组列表上报
     */
    public String publishAffiliatedGroup(AffiliatedGroupInfo groupInfo)
    {
        // Checks eApp support, realm, local IP and a non-null group map in that order, returning
        // null on the first failure. It then publishes the user's affiliated groups to the
        // originating-participant PSI.
        MyLog.i(TAG, "publishAffiliatedGroup");
        if (!mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            MyLog.i(TAG, "publishAffiliatedGroup, eappversion do not suport, return false");
            return null;
        }
        
        if(!checkRealmIp())
        {
            MyLog.e(TAG,"publishAffiliatedGroup checkRealmIp fail");
            return null;
        }
        if(TextUtils.isEmpty(mDataIns.getLocalIp()))
        {
            MyLog.e(TAG, "publishAffiliatedGroup, LocalIp is null,stop");
            return null;
        }
        if(null == groupInfo || null == groupInfo.getmAffiliatedGroup())
        {
            MyLog.e(TAG, "publishAffiliatedGroup, groupInfo is null,stop");
            return null;
        }
        for (String groupNum : groupInfo.getmAffiliatedGroup().keySet())
        {  
            MyLog.i(TAG, "publishAffiliatedGroup groupNum = " + Utils.toSafeText(groupNum));
        }

        // The body is built while callId is still empty, so the XML gets "" while the method
        // returns the PUBLISH request's own Call-ID.
        String callId = "";
        
        String psi = getOrigPartPSI();
        if (TextUtils.isEmpty(psi))
        {
            MyLog.e(TAG, "publishAffiliatedGroup psi is null, return");
            return null;
        }
        NameAddress to_url = new NameAddress(psi);
        String mImpu = this.mImpu;
        NameAddress from_url = new NameAddress(mImpu);

        SipURL request_uri = to_url.getAddr();
        NameAddress contact_url = getMcpttContactUrl();
        String mcpttId = getMcpttIdByUserDN(userProfile.mUserName);
        if (mcpttId == null)
        {
            mcpttId = "mcpttId";
        }

        String mcpttClientId = getMcpttClientId();
        if (mcpttClientId == null)
        {
            mcpttClientId = "mcpttClientId";
        }
        // Missing MCPTT ID or client ID are replaced by fixed literals, so the body is still
        // built.
        String publicXmlInfobody = getPublishMsgBody(groupInfo,mcpttClientId,mcpttId,callId);

        Message publish = MessageFactory.createRequest(mSipProvider, "PUBLISH",
                request_uri, to_url, from_url, contact_url, null);
        if (publish.getCallIdHeader() != null)
        {
            callId = publish.getCallIdHeader().getCallId();
        }
        publish.setEventHd(new EventHeader("presence", null));
        
        // xml body
        String type = getBoundaryString(3);
        publish.setBody(type, null, publicXmlInfobody);
        // An earlier PUBLISH transaction is ended before the new one is sent, so only one is
        // pending.
        synchronized (TClientSFNPublishLock)
        {
            if (TClientSFNPublish != null)
            {
                MyLog.i(TAG,
                        "TClientSFNLocation is not null ,Terminate last sfnReportLocation");
                TClientSFNPublish.terminate();
                TClientSFNPublish = null;
            }
            TClientSFNPublish = new TransactionClient(mSipProvider, publish, mUaListener,
                    30000);
            TClientSFNPublish.request();
        }
        MyLog.i(TAG, "publishAffiliatedGroup: done, callid = " + Utils.toSafeText(callId));
        
        return callId;
    }
    
    /**
     * The request-URI mcptt-info part and the pidf affiliation part are concatenated directly and
     * then closed with the tail boundary.
     */
    private String getPublishMsgBody(AffiliatedGroupInfo groupInfo,String mcpttClientId,String mcpttId,String callId)
    {
        String requestUriMcpttInfoXml = XmlFactory.createRequestUriMcpttInfoXml(mcpttId);
        requestUriMcpttInfoXml = updateContentType(requestUriMcpttInfoXml, 2,
                "vnd.3gpp.mcptt-info");

        String affiliationGroupXmlInfo = XmlFactory.createAffiliationGroupMcpttInfoXml(groupInfo,mcpttClientId,callId);
        affiliationGroupXmlInfo = updateContentType(affiliationGroupXmlInfo, 2,
                "pidf");
        String publicXmlInfo = requestUriMcpttInfoXml + affiliationGroupXmlInfo;
        // update tail
        publicXmlInfo = updateTailBoundary(publicXmlInfo);
        return publicXmlInfo;
    }
    
    /**
     * 发起配置文件的订阅
     */
    public String subscribeConfigFile(SubscribeInfo mSubscribeInfo)
    {
        // A null SubscribeInfo or an eApp version not above 5.1.0 returns null. An empty mImpu is
        // filled first from the impu element of the UE init configuration, or from a literal when
        // that is empty.
        if(null == mSubscribeInfo)
        {
            MyLog.i(TAG,"subscribeConfigFile, mSubscribeInfo is null, return");
            return null;
        }
        MyLog.i(
                TAG,
                "subscribeConfigFile expires:"
                        + mSubscribeInfo.getExpires()
                        + ";urlTarget:"
                        + mSubscribeInfo
                                .getUrlTarget()
                                .replaceAll("[0-9]*@", "****@")
                                .replaceAll("(mcc)\\d+", "$1**")
                                .replaceAll("(mnc)\\d+", "$1**")
                        + "; isRefresh = " + mSubscribeInfo.isRefresh() + "; callId = "
                        + Utils.toSafeText(mSubscribeInfo.getCallId()));
        // 检查 5.1
        if (!mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            MyLog.i(TAG, "subscribeConfigFile, eappversion do not suport, return null");
            return null;
        }
        
        if (TextUtils.isEmpty(mImpu))
        {
            // 从OM平台获取impu
            String xml = CMManager.getDefaultManager().getUEInitConfigXml();
            XPathSelector uriSelector = new XPathSelector("//impu/text()");
            String ipmu = uriSelector.select(xml);
            if (TextUtils.isEmpty(ipmu))
            {
                setImpu("imputestvalue");
            }
            else
            {
                setImpu(ipmu);
            }
            
        }
        if (null != mSubscribeInfo.getConfigInfo())
        {
            MyLog.i(TAG, "subscribeConfigFile configInfo:"
                    + Utils.toSafeText(mSubscribeInfo.getConfigInfo().toString()));
        }
        String mAccessToken = SMManager.getDefaultManager().getUserAASToken();
        MyLog.i(TAG, "==##subscribeConfigFile mAccessToken = " + Utils.toSafeText(mAccessToken));
        if (mAccessToken == null)
        {
            mAccessToken = "accessToken";
        }
        // The restart flag is set only for a first subscription with index 1. For example, index 1
        // and not refresh gives true, while any refresh or index 2 gives false.
        boolean isRestart = false;
        if (mSubscribeInfo.isRefresh() || 1 != mSubscribeInfo.getSubscribeIndex())
        {
            isRestart = false;
        }
        else
        {
            isRestart = true;
        }
        String msgBody = getCMCMsgBody(mAccessToken, mSubscribeInfo.getConfigInfo(), isRestart);
        String type = getBoundaryString(3);
        NameAddress contact_url = getMcpttContactUrl();
        // 发起订阅
        try
        {
            // 刷新已存在的订阅
            if (mSubscribeInfo.isRefresh() && null != mSubscriberCMCDialog)
            {
                // refresh结束当前订阅
                if (0 == mSubscribeInfo.getExpires())
                {
                    // Same expires-0 handling as the affiliated-group refresh: the call ID leaves
                    // both maps before the final refresh is sent.
                    MyLog.i(TAG, "refresh subscribeConfigFile, expires = 0, discard the notify message");
                    mSubscriberDialogMap.remove(mSubscribeInfo.getCallId());
                    mSubscriberDialogType.remove(mSubscribeInfo.getCallId());
                }
                // The pending transaction is ended first so the refresh does not overlap it. The
                // refresh carries a freshly built body, content type, IMPU and contact.
                mSubscriberCMCDialog.terminateSubscribeTransaction();
                mSubscriberCMCDialog.refreshSubscribeConfigFile(msgBody,
                        mSubscribeInfo.getExpires(),
                        type,
                        mImpu,
                        contact_url);
                MyLog.i(TAG, "refresh subscribeConfigFile: done");
                return mSubscriberCMCDialog.getCallID();
            }
            // 新发起订阅
            MyLog.i(TAG, "first subscribeConfigFile");
            // The URL target from SubscribeInfo is both To and Request-URI. The Event value
            // follows its diff-processing mode and falls back to aggregate.
            NameAddress to_url = new NameAddress(mSubscribeInfo.getUrlTarget());
            NameAddress from_url = new NameAddress(mImpu);
    
            SipURL request_uri = to_url.getAddr();
            mSubscriberCMCDialog = new SubscriberDialog(mSipProvider, userProfile.mUserName,
            fileEventValue(mSubscribeInfo.getDiffProcessing(), EVENT_VALUE_CMC), null, mUaListener);
            Message subscribeMessage = mSubscriberCMCDialog.createSubscribeMessage(to_url,
                    from_url,
                    request_uri,
                    contact_url,
                    mSubscribeInfo.getExpires());
            subscribeMessage.setHeader(new Header("P-Preferred-Service", PREFERRED_SERVICE_VALUE));
            subscribeMessage.setHeader(new Header("P-Preferred-Identity", "<" + mImpu + ">"));
            subscribeMessage.setHeader(new Header("Privacy", "none"));
            // Unlike the affiliated-group subscription, this one sets Privacy none, asks for
            // xcap-diff XML and uses a Contact carrying the ICSI as icsi-ref.
            subscribeMessage.setAcceptHeader(new AcceptHeader("application/xcap-diff+xml"));
            subscribeMessage.setContactHeader(new ContactHeader(contact_url, "+g.3gpp.icsi-ref",
                    ICSI));
            subscribeMessage.setHeader(new Header("Accept-Encoding", "GZIP"));
            subscribeMessage.setBody(type, null, msgBody);
        
            mSubscriberCMCDialog.subscribe(subscribeMessage);
            // The dialog is added to the shared maps only when it has a call ID; a null ID is
            // still returned to the caller.
            if (mSubscriberCMCDialog.getCallID() != null)
            {
                // 在map中添加订阅
                mSubscriberDialogMap.put(mSubscriberCMCDialog.getCallID(), mSubscriberCMCDialog);
                mSubscriberDialogType.put(mSubscriberCMCDialog.getCallID(), "subscribeConfigFile");
            }
        
            MyLog.i(TAG, "subscribeConfigFile: done");
            return mSubscriberCMCDialog.getCallID();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "call id is null: " + e);
            return null;
        }
    }
    
    /**
     * 发起群组动态订阅
     */
    public String subscribeGroupFile(SubscribeInfo mSubscribeInfo)
    {
        if (null == mSubscribeInfo)
        {
            MyLog.i(TAG, "subscribeGroupFile, mSubscribeInfo is null, return");
            return null;
        }
        // The target is masked for logging only; the original value is used later for the request.
        String target = mSubscribeInfo.getUrlTarget();
        if (target != null)
            target = target.replaceAll("[0-9]*@", "****@")
                    .replaceAll("(mcc)\\d+", "$1**")
                    .replaceAll("(mnc)\\d+", "$1**");
        MyLog.i(TAG,
                "subscribeGroupFile expires:"
                        + mSubscribeInfo.getExpires()
                        + ";urlTarget:"
                        + target
                       
                        + "; isRefresh = " + mSubscribeInfo.isRefresh() + "; callId = "
                        + Utils.toSafeText(mSubscribeInfo.getCallId()) + "; index = "
                        + mSubscribeInfo.getSubscribeIndex());
        // 检查 5.1
        if (!mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            MyLog.i(TAG, "subscribeGroupFile, eappversion do not suport, return null");
            return null;
        }
        
        if (null != mSubscribeInfo.getGroupFileInfo())
        {
            MyLog.i(TAG, "subscribeGroupFile groupInfo:"
                    + Utils.toSafeText(mSubscribeInfo.getGroupFileInfo().toString()));
        }
        // Like subscribeConfigFile, an empty IMPU is filled from the UE init configuration, or
        // from a literal fallback, before it is used as From and P-Preferred-Identity.
        if (TextUtils.isEmpty(mImpu))
        {
            // 若未设置impu，则从OM平台获取impu
            String xml = CMManager.getDefaultManager().getUEInitConfigXml();
            XPathSelector uriSelector = new XPathSelector("//impu/text()");
            String ipmu = uriSelector.select(xml);
            if (TextUtils.isEmpty(ipmu))
            {
                setImpu("imputestvalue");
            }
            else
            {
                setImpu(ipmu);
            }
        }
        String mAccessToken = SMManager.getDefaultManager().getUserAASToken();
        MyLog.i(TAG, "==##subscribeGroupFile mAccessToken = " + Utils.toSafeText(mAccessToken));
        if (mAccessToken == null)
        {
            mAccessToken = "accessToken";
        }
        
        // As in subscribeConfigFile, only a first non-refresh subscription with index 1 asks for
        // restart.
        boolean isRestart = false;
        if (mSubscribeInfo.isRefresh() || 1 != mSubscribeInfo.getSubscribeIndex())
        {
            isRestart = false;
        }
        else
        {
            isRestart = true;
        }
        // The body pairs access-token mcptt-info with the requested group list in a resource-lists
        // part.
        String msgBody = getGMCMsgBody(mAccessToken,
                mSubscribeInfo.getGroupFileInfo(),
                isRestart);
        String type = getBoundaryString(3);
        NameAddress contact_url = getMcpttContactUrl();
        // 发起订阅
        SubscriberDialog mSubscriberGMCDialog = mSubscriberGMCDialogList.get(mSubscribeInfo
                .getSubscribeIndex());
        // The dialog for this subscribe index is looked up first; a refresh for an index with no
        // dialog falls through and creates a new subscription.
        try
        {
            // 刷新已存在的订阅
            if (mSubscribeInfo.isRefresh() && null != mSubscriberGMCDialog)
            {
                // refresh结束当前订阅
                if (0 == mSubscribeInfo.getExpires())
                {
                    MyLog.i(TAG, "refresh subscribeGroupFile, expires = 0, discard the notify message");
                    mSubscriberDialogMap.remove(mSubscribeInfo.getCallId());
                    mSubscriberDialogType.remove(mSubscribeInfo.getCallId());
                    // With expires 0 the index entry is dropped together with the map entries, so
                    // a later subscribe for this index starts fresh.
                    mSubscriberGMCDialogList.remove(Integer.valueOf(mSubscribeInfo.getSubscribeIndex()));
                }
                // The pending transaction is ended before the refresh is sent, so the two do not
                // overlap.
                mSubscriberGMCDialog.terminateSubscribeTransaction();
                mSubscriberGMCDialog.refreshSubscribeGroupFile(msgBody,
                        mSubscribeInfo.getExpires(),
                        type,
                        mImpu,
                        contact_url);
                // refresh 0 后需要从map中删除
                if (0 != mSubscribeInfo.getExpires())
                {
                    // A non-zero refresh keeps the dialog stored under its index.
                    mSubscriberGMCDialogList.put(mSubscribeInfo.getSubscribeIndex(),
                            mSubscriberGMCDialog);
                }
                MyLog.i(TAG, "refresh subscribeGroupFile: done");
                return mSubscriberGMCDialog.getCallID();
            }
            // 新发起订阅
            MyLog.i(TAG, "first subscribeGroupFile");
            NameAddress to_url = new NameAddress(mSubscribeInfo.getUrlTarget());
            NameAddress from_url = new NameAddress(mImpu);
            
            SipURL request_uri = to_url.getAddr();
            // The Event value follows the diff-processing mode and defaults to no-patching, and
            // the headers match the configuration subscription.
            mSubscriberGMCDialog = new SubscriberDialog(mSipProvider, userProfile.mUserName,
            fileEventValue(mSubscribeInfo.getDiffProcessing(), EVENT_VALUE_GMC), null, mUaListener);
            Message subscribeMessage = mSubscriberGMCDialog.createSubscribeMessage(to_url,
                    from_url,
                    request_uri,
                    contact_url,
                    mSubscribeInfo.getExpires());
            subscribeMessage.setHeader(new Header("P-Preferred-Service", PREFERRED_SERVICE_VALUE));
            subscribeMessage.setHeader(new Header("P-Preferred-Identity", "<" + mImpu + ">"));
            subscribeMessage.setHeader(new Header("Privacy", "none"));
            subscribeMessage.setAcceptHeader(new AcceptHeader("application/xcap-diff+xml"));
            subscribeMessage.setContactHeader(new ContactHeader(contact_url, "+g.3gpp.icsi-ref",
                    ICSI));
            subscribeMessage.setHeader(new Header("Accept-Encoding", "GZIP"));
            subscribeMessage.setBody(type, null, msgBody);
        
            mSubscriberGMCDialog.subscribe(subscribeMessage);
            if (mSubscriberGMCDialog.getCallID() != null)
            {
                // 在map中添加订阅
                mSubscriberDialogMap.put(mSubscriberGMCDialog.getCallID(), mSubscriberGMCDialog);
                mSubscriberDialogType.put(mSubscriberGMCDialog.getCallID(), "subscribeGroupFile");
            }
            // The new dialog is stored under its subscribe index even when its call ID is null, so
            // a later refresh for that index finds it.
            mSubscriberGMCDialogList.put(mSubscribeInfo.getSubscribeIndex(), mSubscriberGMCDialog);
            MyLog.i(TAG, "subscribeConfigFile: done");
            return mSubscriberGMCDialog.getCallID();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "call id is null: " + e);
            return null;
        }
    }
    
    /**
     * Builds access-token and restart mcptt-info, then the configuration list as resource-lists.
     * Each non-empty part is preceded by CRLF, and the body is closed with the tail boundary.
     */
    private String getCMCMsgBody(String accToken, List<String> configInfo, boolean isRestart)
    {
        StringBuffer body = new StringBuffer();

        String accTokenXmlInfo = XmlFactory.creatMcpttAccessTokenAndRestartInfoXml(accToken,
               isRestart);
        if (!TextUtils.isEmpty(accTokenXmlInfo))
        {
            accTokenXmlInfo = updateContentType(accTokenXmlInfo,
                    2,
                    "vnd.3gpp.mcptt-info");
            body.append("\r\n");
            body.append(accTokenXmlInfo);
        }
        
        String cmcXmlInfo = XmlFactory.creatMcpttCMCInfoXml(configInfo);
        if (!TextUtils.isEmpty(cmcXmlInfo))
        {
            cmcXmlInfo = updateContentType(cmcXmlInfo, 2, "resource-lists");
            body.append("\r\n");
            body.append(cmcXmlInfo);
        }
        
        String msgBody = body.toString();
        msgBody = updateTailBoundary(msgBody);
        return msgBody;
    }
    
    /**
     * Same layout as getCMCMsgBody, but the resource list holds the group-file entries from
     * XmlFactory.creatMcpttGMCInfoXml.
     */
    private String getGMCMsgBody(String accToken, List<String> groupFileInfo, boolean isRestart)
    {
        StringBuffer body = new StringBuffer();

        String accTokenXmlInfo = XmlFactory.creatMcpttAccessTokenAndRestartInfoXml(accToken,
                isRestart);
        if (!TextUtils.isEmpty(accTokenXmlInfo))
        {
            accTokenXmlInfo = updateContentType(accTokenXmlInfo,
            		2,
                    "vnd.3gpp.mcptt-info");
            body.append("\r\n");
            body.append(accTokenXmlInfo);
        }
        
        String gmcXmlInfo = XmlFactory.creatMcpttGMCInfoXml(groupFileInfo);
        if (!TextUtils.isEmpty(gmcXmlInfo))
        {
            gmcXmlInfo = updateContentType(gmcXmlInfo, 2, "resource-lists");
            body.append("\r\n");
            body.append(gmcXmlInfo);
        }
       
        String msgBody = updateTailBoundary(body.toString());
        return msgBody;
    }
    
    
    /**
     * Group establishment points at getExampleUrl, and every other type at the session ID. Type 2
     * wraps it as a BYE target; for example, session "s1" gives "<s1>;method=BYE".
     */
    String  updateReferToHeader(String sessionId, int type)
    {
        String mUrl;
        if (type == TYPE_GROUP_ESTABLISH)
        {
            mUrl = getExampleUrl();
        }
        else
        {
            mUrl = sessionId;
        }
        
        if (type == 2)
        {
            mUrl = "<" + mUrl + ">;method=BYE";
        }
        MyLog.i(TAG, "updateReferToHeader type = " + type);
        return mUrl;
    }
    
    /**
     * 构造refer消息的body
     * @param Info 呼叫信息
     * @param referType refer类型
     * @return refer消息的body
     */
    String getReferMessageBody(SipInfo Info , int referType, boolean isEmergency,
            Vector<Header> acceptHeader, String sessionId)
    {   
        // The whole REFER body is a resource list with a single "to" entry whose URI, from getUri,
        // carries the embedded INVITE body and headers.
        StringBuffer msgBody = new StringBuffer();
        String resourceListInfo = XmlFactory.createEntryListResourceListXml(getUri(Info,
                referType,
                isEmergency,
                acceptHeader,
                sessionId),
                "to");
        if (!TextUtils.isEmpty(resourceListInfo))
        {
            msgBody.append(resourceListInfo);
        }
        return msgBody.toString();
    }
    
    /**
     * The URI starts with the pre-established PSI for group establishment, or the session ID for
     * types 1 and 3, followed by "?body=". Then come mcptt-info, a blank line, the SDP, an
     * optional KDC part, the closing boundary and "&"-joined header parameters; for other types
     * the URI prefix is left empty.
     */
    @SuppressWarnings("deprecation")
    private String getUri(SipInfo info, int referType, boolean isEmergency, Vector<Header> acceptHeader, String sessionId)
    {
        // Answer-Mode is always Auto in the embedded headers, whatever the refer type.
        String answerMod = "Auto";
        StringBuffer uriSb = new StringBuffer();
        String uri;
        if (referType == TYPE_GROUP_ESTABLISH)
        {
            uri = getPreEstablishedPSI();
            uriSb.append(uri);
            uriSb.append("?body=");
        }
        else if (referType == 1 || referType == 3)
        {
            uri = sessionId;
            uriSb.append(uri);
            uriSb.append("?body=");
        }
        

        // The embedded mcptt-info always uses the prearranged session type and names the group
        // from info.remoteNum as a tel: URI.
        String sessionType = "prearranged";

        // MCPTT-INFO
        String mcpttClientId = getMcpttClientId();
        if (mcpttClientId == null)
        {
            mcpttClientId = "mcpttClientId";
        }
        MyLog.i(TAG, "getReferMessageBody mcpttClientId = " + Utils.toSafeText(mcpttClientId));
        String mcpttInfoStr = XmlFactory.createMcpttReferMcpttInfoXml(referType,
                sessionType,
                getMcpttGroupIdByGroupDN(info.remoteNum),
                mcpttClientId,
                isEmergency);
        if (!TextUtils.isEmpty(mcpttInfoStr))
        {
            mcpttInfoStr = updateContentType(mcpttInfoStr,
            		2,
                    "vnd.3gpp.mcptt-info");
            uriSb.append(mcpttInfoStr);
        }
        // The blank line separates the mcptt-info part from the SDP part that follows.
        uriSb.append("\r\n" + "\r\n");

        // getReferSdp is given the refer type, so group establishment and type 3 get the implicit
        // floor-request fmtp.
        String sdp = getReferSdp(referType);
        sdp = updateContentType(sdp, 1, null);
        uriSb.append(sdp);

        // KDC encrypt key
        if (info.isKdcEncryptCall() == 1 && (referType == TYPE_GROUP_ESTABLISH || referType == 3))
        {
            // KDC parts go only into group establishment and type 3 REFERs. Type 3 sends the fixed
            // "cmmsg=e2ee" marker, and group establishment sends the encoded key request.
            String encryptStr;
            if (referType == 3)
            {
                encryptStr = "cmmsg=e2ee";
            }
            else
            {
                String kdcEncyptKey = info.getKdcKeyRequst();
                encryptStr = createBase64EncryptStr(kdcEncyptKey);
            }
            if (!TextUtils.isEmpty(encryptStr))
            {

                encryptStr = updateContentType(encryptStr,
                		5, null);
                uriSb.append(encryptStr);
            }
            else
            {
                MyLog.i(TAG, "KDC getUri kdcEncyptKey is error");
            }
        }
        
        // The closing boundary is written literally here instead of through updateTailBoundary. It
        // must come before the "&Answer-Mode", "&Content-Type" and Accept-Contact parameters.
        StringBuilder moreStr = new StringBuilder("\r\n" + "\r\n"); // boundary
        moreStr.append("--3gpp_boundary--" + "\r\n");
        moreStr.append("&" + "Answer-Mode=");// header
        moreStr.append(answerMod);
        moreStr.append("\r\n");
        moreStr.append("&" + "Content-Type=");
        moreStr.append(getContentTypeStringForRefer(3));
        moreStr.append("\r\n");
        // Each Accept-Contact header is appended in its string form, prefixed with "&", in the
        // order getAcceptContactHeaders produced them.
        for (int i = 0; i < acceptHeader.size(); i++)
        {
            moreStr.append("&");
            moreStr.append(acceptHeader.elementAt(i).toString());
        }
        uriSb.append(moreStr.toString());


        return uriSb.toString();
    }
    
    /**
     * Converts the key string to bytes with AsciiStringToHex, base64-encodes them and prefixes
     * "cmmsg=". It returns null for an empty key or a null encode result, which callers treat as
     * skipping the KDC part.
     */
    private String createBase64EncryptStr(String kdcEncyptKey)
    {
        if (TextUtils.isEmpty(kdcEncyptKey))
        {
            MyLog.i(TAG, "KDC createBase64EncryptStr kdcEncyptKey is null");
            return null;
        }
        
        byte[] kdcHexByte = AsciiToByteUtil.AsciiStringToHex(kdcEncyptKey);
        byte[] encode = Base64.encode(kdcHexByte);
        if (encode != null)
        {
            String encryptStr = new String(encode);
            return "cmmsg=" + encryptStr;
        }
        else
        {
            MyLog.i(TAG, "KDC createBase64EncryptStr encode fail");
            return null;
        }
    }
    
    /**
     * Builds a REFER SDP with one MCPTT application media line on a fixed port and no audio.
     */
    private String getReferSdp(int mccModeSet)
    {
        SessionDescriptor sdp = new SessionDescriptor(userProfile.mFromUrl,
                mSipProvider.getViaAddr());
        
        int port = 20007;
        Vector<AttributeField> afvec = new Vector<AttributeField>();
        // 组建立及会话重建时，fmtp中添加mc_granted和mc_implicit_request
        if (TYPE_GROUP_ESTABLISH == mccModeSet || 3 == mccModeSet)
        {
            // Group establishment and type 3 add mc_granted and mc_implicit_request to the fmtp;
            // all other types get a bare MCPTT fmtp.
            afvec.add(new AttributeField("fmtp", "MCPTT" + " mc_granted; mc_implicit_request"));
        }
        else
        {
            afvec.add(new AttributeField("fmtp",  "MCPTT"));
        }
        
        MediaField media = new MediaField("application", port, 0, "udp", "MCPTT");
        
        sdp.addMedia(media, afvec);
        
        return sdp.toString();
    }
    
    
    /**
     * Builds the REGISTER body (access token and client ID) through XmlFactory.
     */
    private String getRegisterMsgBody(String accessToken, String mcpttClientId)
    {
        return XmlFactory.domCreatMcpttRegisterInfoXml(accessToken, mcpttClientId);
    }
    
    
    /**
     * 获取原始回话补充业务标识
     * 
     * @return
     */
    private String getOrigPartPSI()
    {
        // On eApp versions above 5.1.0 the PSI is parsed from the MCPTT UE profile XML and
        // returned as is. Older versions read OrigPartPSI from the login bundle and append "@" and
        // the IMS domain from getSipCore, returning null only when the bundle is missing.
        String source;
        if (mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            // OM配置的MCPTT客户端关键通信参数
            String xml = CMManager.getDefaultManager().getUEProfile(ProfileType.MCPTTUE);
            String OrigPartPSISource = XmlParser.parseOrigPsi(xml);
            MyLog.i(TAG,
                    "getOrigPartPSI XmlParser origPartPSIValue: "
                            + Utils.toSafeText(OrigPartPSISource));
            return OrigPartPSISource;

        }
        else
        {
            Bundle login = SMManager.getDefaultManager().getUserLoginInfo();
            if (login == null)
            {
                MyLog.i(TAG, "getOrigPartPSI bundleLoginInfo null");
                return null;
            }
            source = login.getString("OrigPartPSI", null);
            
            MyLog.i(TAG, "getOrigPartPSI origPartPSIValue: " + Utils.toSafeText(source));
            return source + "@" + getSipCore();
        }
    }
    
    /**
     * 获取预先建立回话补充业务标识
     * 
     * @return
     */
    private String getPreEstablishedPSI()
    {
        // Same two sources as getOrigPartPSI, using the pre-established-session PSI entry in each.
        String source;
        if (mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {

            String xml = CMManager.getDefaultManager().getUEProfile(ProfileType.MCPTTUE);
            String PreEstablishedSessionPSISource = XmlParser
                    .parsePreestablishedPSI(xml);
            MyLog.i(TAG,
                    "getPreEstablishedPSI 5.1 preEstablishedSessionPSIValue: "
                            + (PreEstablishedSessionPSISource == null ? null
                                    : PreEstablishedSessionPSISource
                                    .replaceAll("[0-9]*@", "****@")
                                    .replaceAll("(mnc)\\d+", "$1**")
                                    .replaceAll("(mcc)\\d+", "$1**")));
            return PreEstablishedSessionPSISource;
        }
        else
        {
            Bundle login = SMManager.getDefaultManager().getUserLoginInfo();
            if (login == null)
            {
                MyLog.i(TAG, "getPreEstablishedPSI bundleLoginInfo null");
                return null;
            }
            source = login.getString("PreEstablishedSessionPSI", null);
            return source + "@" + getSipCore();
        }
    }
    
    /**
     * Drops the first four characters, the length of a "sip:" prefix; for example, "sip:p1@host"
     * gives "p1@host". A fixed literal is used when no PSI exists.
     */
    String getExampleUrl()
    {
        String psi = getPreEstablishedPSI();
        if (TextUtils.isEmpty(psi))
        {
            psi = "g8QyvQSQ0rBgy7tg8gt45@example.com";
        }
        else
        {
            psi = psi.substring(4);
        }
        
        return psi;
    }
    
    /**
     * Above 5.1.0 the client ID is generated by MathHelper from the app context; below it is read
     * from SMManager, which may return null.
     */
    private String getMcpttClientId()
    {
        String mcpttClientId;
        if (mSipCompatibilityManagement.isEappVersionBiggerThan510())
        {
            mcpttClientId = MathHelper.generateMcpttClientID(RuntimeEnv.appContext);
        }
        else
        {
            mcpttClientId = SMManager.getDefaultManager().getMcpttClientId();
        }
        
        MyLog.i(TAG, "getMcpttClientId mcpttClientId: " + Utils.toSafeText(mcpttClientId));
        return mcpttClientId;
    }
    
    /**
     * Reads sip_password from the user bundle into mSipPassWord. A missing bundle leaves the field
     * unchanged, and a missing key sets it to null.
     */
    private void getSipPassWord()
    {

        Bundle bundleUser = SMManager.getDefaultManager().getUser();
        if (bundleUser == null)
        {
            MyLog.i(TAG, "getSipPassWord bundleUser null");
            return;
        }
        mSipPassWord = bundleUser.getString("sip_password", null);
        MyLog.i(TAG, "getSipPassWord is empty:" + TextUtils.isEmpty(mSipPassWord));
        
    }
    
    private String getSipCore()
    {
        String mnc = DeviceInfo.getLteMnc(RuntimeEnv.appContext);
        // The MNC is left-padded with zeros to three digits as the IMS domain format needs. For
        // example, "5" gives "005" and the domain "ims.mnc005.mcc" plus MCC plus
        // ".3gppnetwork.org".
        if (mnc != null && mnc.length() < 3)
        {
            int addLen = 3 - mnc.length();
            StringBuilder mncBuilder = new StringBuilder(mnc);
            for (int i = 0 ; i < addLen; i++)
            {
                mncBuilder.insert(0, "0");
            }
            mnc = mncBuilder.toString();
        }
        String mcc = DeviceInfo.getLteMcc(RuntimeEnv.appContext);

        String sipcore = "ims" + ".mnc" + mnc + ".mcc" + mcc + ".3gppnetwork.org";
        return sipcore;
    }
    
    /**
     * 从imsi中获取
     * 
     * @return
     */
    private String getImpiFromImsi()
    {
        // Forms the IMPI as IMSI@ the IMS domain built by getSipCore.
        String imsi = DeviceInfo.getSubscriberId(RuntimeEnv.appContext);
        String impi = imsi + "@" + getSipCore();
        if (!TextUtils.isEmpty(impi))
        {
            MyLog.i(TAG, "getImpiFromImsi impi: "
                    + impi.replaceAll("[0-9]*@", "****@").replaceAll("(mcc)\\d+", "$1**")
                            .replaceAll("(mnc)\\d+", "$1**"));
        }
        else
        {
            MyLog.i(TAG, "getImpiFromImsi impi is null");
        }
        return impi;
    }
    
    /**
     * 从om获取IMPI值
     * 
     * @return
     */
    private String getImpiFromOm()
    {
        // 通过通用接口获取
        String impi = SMManager.getDefaultManager().getUserRspValue("IMPI");
        // Reads the IMPI from the OM user parameters; the result may be null or empty.
        if (!TextUtils.isEmpty(impi))
        {
            MyLog.i(TAG, "getImpiFromOm impi: "
                    + impi.replaceAll("[0-9]*@", "****@").replaceAll("(mcc)\\d+", "$1**")
                            .replaceAll("(mnc)\\d+", "$1**"));
        }
        else
        {
            MyLog.i(TAG, "getImpiFromOm impi is null");
        }
        return impi;
    }
    
    /**
     * 获取IMPI值
     * 
     * @return
     */
    private String getImpi()
    {
        // The OM value wins whenever it is non-null, even when it is empty; only null falls back
        // to the IMSI-derived IMPI.
        String TempImpi = getImpiFromOm();
        if (null != TempImpi)
        {
            return TempImpi;
        }
        return getImpiFromImsi();
    }
    
    /**
     * 获取tImpu
     * 
     * @return
     */
    private String getTImpu()
    {
        
        // Builds the temporary IMPU by prefixing "sip:" to the IMPI; it is used as To and From in
        // REGISTER.
        String tImpu = "sip:" + getImpi();
        if (!TextUtils.isEmpty(tImpu))
        {
            MyLog.i(TAG, "getTImpu tImpu: "
                    + tImpu.replaceAll("[0-9]*@", "****@").replaceAll("(mnc)\\d+", "$1**")
                            .replaceAll("(mcc)\\d+", "$1**"));
        }
        else
        {
            MyLog.i(TAG, "getTImpu tImpu is null");
        }
        return tImpu;
    }
    
    private String getContactUriForRegister()
    {
        // The register Contact uses the IMSI as user part and the current local IP and profile
        // port as host and port.
        String imsi = DeviceInfo.getSubscriberId(RuntimeEnv.appContext);
        String contact = imsi + "@" + mDataIns.getLocalIp() + ":" + userProfile.mPort + ";transport="
                + userProfile.mPort;
        return contact;
    }
    
    /**
     * Adds a "tel:" prefix unless the value is empty or already has one; for example, "2001" gives
     * "tel:2001" and "tel:2001" stays as is.
     */
    private String getMcpttGroupIdByGroupDN(String groupDN)
    {
        MyLog.i(TAG,"getMcpttGroupIdByGroupDN groupDN=" + Utils.toSafeText(groupDN));
        if(!TextUtils.isEmpty(groupDN) && !groupDN.startsWith("tel:"))
        {
            groupDN = "tel:" + groupDN;
            MyLog.i(TAG,"getMcpttGroupIdByGroupDN add tel groupDN=" + Utils.toSafeText(groupDN));
        }
        return groupDN;
    }
    
    
    /**
     * Stores the IMPU and logs it masked. An empty value is still stored, and later calls then
     * fall back in getContactUrl and the subscribe methods.
     */
    public void setImpu(String impu)
    {
        
        if (!TextUtils.isEmpty(impu))
        {
            MyLog.i(TAG, "setImpu impu: "
                    + impu.replaceAll("[0-9]*@", "****@").replaceAll("(mnc)\\d+", "$1**")
                            .replaceAll("(mcc)\\d+", "$1**"));
        }
        else
        {
            MyLog.i(TAG, "setImpu impu is null");
        }
        mImpu = impu;
    }
    

    /**
     * Wraps the user name as a tel URI in angle brackets and appends the given parameters after a
     * semicolon.
     */
    private String updateMcpttInCallInfo(String callinfo)
    {
        String callinfoValue = "<tel:" + userProfile.mUserName + ">;" + callinfo;
        return callinfoValue;
    }
    
    public boolean openQos()
    {
        // QoS is requested only on TD terminals with LTE connected; otherwise it returns false
        // without touching the PDP context manager.
        if (!DeviceInfo.isTDTerminal() || !NetHelper.isLTENetworkConnected(RuntimeEnv.appContext))
        {
            MyLog.i(TAG, "Terminal is not TD or lte network connected,needn't to openQos");
            return false;
        }
        //open
        Bundle bundleUser = SMManager.getDefaultManager().getUserLoginInfo();
        // The login bundle's SIPCoreServer value, in host:port form, gives the QoS target; missing
        // or empty values return false.
        if(bundleUser == null)
        {
            MyLog.i(TAG,"PdpContextManager: getSipCoreServer bundleUser is null");
            return false;
        }
        
        String SipCoreAddr = bundleUser.getString("SIPCoreServer", null);
        
        if (TextUtils.isEmpty(SipCoreAddr))
        {
            MyLog.i(TAG, "PdpContextManager: getSipCoreServer SipCoreAddr is null");
            return false;
        }
        
        // 解析SIPcore服务器地址和端口
        String SipCoreHostAddr = SipCoreAddr.substring(0, SipCoreAddr.indexOf(":"));
        String SipCorePortAddr = SipCoreAddr.substring((SipCoreAddr.indexOf(":") + 1));
        
        if(TextUtils.isEmpty(SipCoreHostAddr) || TextUtils.isEmpty(SipCorePortAddr))
        {
            MyLog.i(TAG,"PdpContextManager: getSipCoreServer SipCoreHostAddr or SipCorePortAddr is null");
            return false;
        }
        MyLog.i(TAG,"PdpContextManager: getSipCoreServer SipCoreHostAddr = " 
                + Utils.toSafeText(SipCoreHostAddr) 
                + "sipCorePortAddr = " + Utils.toSafeText(SipCorePortAddr));
        String mProtoMod;
        // With the SRTP switch on, protocol mode "1" is sent and the port is raised by one, so
        // 5060 becomes 5061. A port that is not a number stays unchanged and the mode is still
        // "1".
        boolean tempSipSupportTSL = getSrtpEncryptSwitch();
        if (tempSipSupportTSL)
        {
            mProtoMod = "1";
            int tempSipCorePortAddr;
            try
            {
                tempSipCorePortAddr = Integer.parseInt(SipCorePortAddr);
                tempSipCorePortAddr = tempSipCorePortAddr + 1;
                SipCorePortAddr = String.valueOf(tempSipCorePortAddr);
            }
            catch (NumberFormatException e)
            {
                MyLog.i(TAG, "PdpContextManager: Can not convet SipCorePort to Integer!");
            }
        }
        else
        {
            mProtoMod = "0";
        }
        
        MyLog.i(TAG,"PdpContextManager: getSipCoreServer mProtoMod = " + mProtoMod);
        
        // The last argument is a fixed value passed with the host, port and protocol mode to the
        // platform QoS call; true is returned without checking its result.
        mPdpContextManager.openQoSUsePlatformInterFace(SipCoreHostAddr, SipCorePortAddr, mProtoMod, 0x45);
        return true;
    }
    
    /**
     * Always returns true; the platform close call's result is not checked.
     */
    public boolean closeQos()
    {
        //close
        mPdpContextManager.closeQosUsePlatformInterFace();
        return true;
    }
    
    // 获取pdp是否已激活
    public boolean getPdpEstablishFlag()
    {
        return mPdpContextManager.getPdpEstablishFlag();
    }

    // 呼叫升级为紧急呼叫接口
    @Override
    public void upgradeCallToEmergecy(SipInfo callInfo)
    {
        // Turns an existing call into an emergency call by sending a re-INVITE built from its
        // current local body plus emergency mcptt-info. It returns quietly on a null SipInfo, an
        // invalid stored call or an unsupported eApp version.
        MyLog.i(TAG, "upgradeCallToEmergecy");
        // 1.检查 SipInfo
        if (null == callInfo)
        {
            MyLog.i(TAG, "upgradeCallToEmergecy sipInfo is null, return");
            return;
        }
        // 2.检查StoreCall
        StoreCall callInfo1 = getStoreCall(callInfo.callId);
        
        // isStoreCallValid is checked before mCall is read below.
        if (!isStoreCallValid(callInfo1))
        {
            return;
        }
        // 3.检查eapp的版本号是否支持
        if (!isEappVersionSupported())
        {
            return;
        }
        // 4. 使用原Invite的本地SDP
        String oldBody = callInfo1.mCall.getLocalSessionDescriptor();
        MyLog.i(TAG, "upgradeGroupToEmergecy oldBody = " + Utils.toSafeText(oldBody));
        String newBody ;
        // 5. 根据sipinfo 构造一个ReInvite message body
        if (!TextUtils.isEmpty(callInfo.remoteNum))
        {
            // 构造ReInvite body
            newBody = getReInviteMsgBody(oldBody, getMcpttGroupIdByGroupDN(callInfo.remoteNum));
        }
        else
        {
            // 构造ReInvite body
            newBody = getReInviteMsgBody(oldBody, callInfo.remoteNum);
        }
        
        // A non-empty remote number is sent as a tel: group ID and gives a prearranged session; an
        // empty or null one is passed through and gives a private session.
        MyLog.i(TAG, "upgradeGroupToEmergecy newBody = " + Utils.toSafeText(newBody));

        // 6. 调用 mCall的 modify方法
        String contentType = getBoundaryString(3);
        // The content type from getBoundaryString(3) labels the multipart re-INVITE body passed to
        // modify.
        callInfo1.mCall.modify(null, newBody, 1,contentType);
    }

    private String getReInviteMsgBody(String oldSdp, String concernedRecipientUri)
    {
        String newBody;
        // If the old body already has mcptt-info containing emergency-ind and "true", it is resent
        // unchanged so a second upgrade does not nest parts.
        if(!TextUtils.isEmpty(oldSdp)&&oldSdp.contains("vnd.3gpp.mcptt-info")&&oldSdp.contains("emergency-ind")&&oldSdp.contains("true"))
        {
            MyLog.i("XmlFactory","upgrade call use old body");           
            return oldSdp;
        }
        
        // Otherwise the old descriptor is wrapped as the first part and emergency mcptt-info is
        // appended after CRLF, then the tail boundary closes the body.
        StringBuffer body = new StringBuffer();
        // sdp
        String sdpInfo = updateContentType(oldSdp, 1, null);
        body.append(sdpInfo);
        
        // The session type is private unless a recipient URI is given, in which case it is
        // prearranged.
        String sessionType = "private";
        if (!TextUtils.isEmpty(concernedRecipientUri))
        {
            sessionType = "prearranged";
        }
        MyLog.i("XmlFactory","upgrade call sessionType="+sessionType);
        // mcptt-info
        String mcpttInfo = XmlFactory.createReinviteCallMcpttInfoXml(sessionType, concernedRecipientUri);
        MyLog.i("XmlFactory","upgrade call groupId="+Utils.toSafeText(concernedRecipientUri));
        if (!TextUtils.isEmpty(mcpttInfo))
        {
            mcpttInfo = updateContentType(mcpttInfo, 2,
                    "vnd.3gpp.mcptt-info");
            body.append("\r\n");
            body.append(mcpttInfo);
        }
        newBody = body.toString();
        newBody = updateTailBoundary(newBody);
        return newBody;
    }
    
    /**
     * "aggregate" and "no-patching" map to the configuration and group event values; any other
     * value, including null, gives the caller's default.
     */
    private String fileEventValue(String value, String defaultValue)
    {
        MyLog.i(TAG, "mSubscribeInfo.getDiffProcessing() = " + value);
        if ("aggregate".equals(value))
        {
            return EVENT_VALUE_CMC;
        }
        if ("no-patching".equals(value))
        {
            return EVENT_VALUE_GMC;
        }
        return defaultValue;
    }
    
    /**
     * The result is the encryption info, a semicolon, and the cell ID. For example, KDC available
     * and user u1 give "<witen:u1>;e2ee=active;" followed by the cell ID string.
     */
    @Override
	public String getCallInfo() {
		boolean isKdcAvailable = KdcEncryptAdapter.getInstance().isAvailable();
		 String callInfo = getEncryptInfo(isKdcAvailable);
         MyLog.i(TAG, "KDC options resend isKdcAvailable="+isKdcAvailable);
         String cellId = getCallInfoCellId();
         return  callInfo+ ";" + cellId;
	}
    
    /**
     * Uses this agent's own profile and ignores no input; the KDC flag only chooses between active
     * and inactive.
     */
    @Override
	public String getEncryptInfo(boolean kdcIsAvailable) {
    	return updateEncryptInCallInfo(kdcIsAvailable, userProfile);
    }
    
    /**
     * A null profile gives an empty user name, so the value becomes "<witen:>;e2ee=inactive" when
     * KDC is unavailable.
     */
    @Override
	protected String updateEncryptInCallInfo(boolean kdcIsAvailable, UserAgentProfile userProfile) {
		String ret = convertEncryptInfo(kdcIsAvailable);
		String userName = "";
		if(userProfile != null)
			userName = userProfile.mUserName;
		String callinfoValue = "<witen:" + userName + ">;" + ret;
		return callinfoValue;
	}
	
	/**
	 * Maps the KDC flag to "e2ee=active" or "e2ee=inactive".
	 */
	private String convertEncryptInfo(boolean kdcIsAvailable) {
		String value;
		 if(kdcIsAvailable) {
			 value = "active";
		 } else {
			 value = "inactive";
		 }
		return "e2ee=" + value;
	}
}
