/*
 * Callback contract through which SIP signalling events reach the business layer. It covers call
 * setup and teardown, OPTIONS, SFN group and listening status, announcement and location messages,
 * dialog subscriptions, call transfer, broadcast notifications and video control. Several events
 * have overloads with different argument sets, so an implementer must handle each overload
 * separately. getErrorCode and resetErrorCode let callers read and clear an error code that the
 * implementation keeps.
 */
package lte.trunk.tapp.platform.sip.ua;

import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;

/**
 * Sip消息监听器
 * 
 * 
 */
public interface ISipListener
{
    /**
     * 基本呼叫消息
     */
    // 收到被叫呼叫
    boolean onCallIncoming(SipInfo info, Sdpinfo sdpinfo);

    // 收被叫端临时响应，180，183，不包含SDP
    boolean onCallRinging(String callId, Sdpinfo sdpinfo);

    // 收到呼叫响应
    boolean onCallAccepted(SipTransInfo transInfo, Sdpinfo sdpInfo);

    // 收到ACK消息
    boolean onCallConfirmed(String callId);

    // 收到BYE消息
    boolean onCallClosing(String callId);

    /**
     * Overload of onCallClosing that also carries a reason text.
     */
    boolean onCallClosing(String callId, String reason);

    // 收到BYE响应消息
    boolean onCallClosed(String callId);

    // 发送CANCEl消息
    boolean onCallCanceling(String callId);

    // 呼叫出错
    boolean onCallRefused(String callId, int errorCode, String retryAfter);

    /**
     * Timeout for the given call, with no status code attached.
     */
    boolean onCallTimeOut(String callId);

    // OPTIONS
    boolean onOptionsSuccess(String callId);

    /**
     * Carries only the call id, while onOptionFailure takes a reason code and a retry-after text.
     */
    boolean onOptionTimeout(String callId);

    // SFN 集群成功
    void onSfnGroupSelectSuccess(String callId);

    // SFN 集群签约开启成功
    void onSfnListeningStatusSuccess(String callId);

    // SFN 集群签约开启失败
    void onSfnListeningStatusFailure(String callId);

    // SFN 集群签约开启超时
    void onSfnListeningStatusTimeout(String callId);

    // SFN 集群签约 ongoing
    void onSfnListeningStatusOngoing(String callId);

    // SFN 集群签约 msgcontrol
    void onSfnListeningStatusMsgControl(String callId);

    // SFN 集群上报位置超时
    void sfnReportLocationTimeout(String callId);

    // 业务消息
    boolean onMessageAnnouncementInfo(AnnouncementInfo info);

    // 位置上报相关配置消息
    void onMessageLocationConfig(LocationConfigInfo locationConfig);

    /**
     * Receives the whole transaction info rather than a call id, and returns nothing.
     */
    void onCallUpdateRequestAck(SipTransInfo transInfo);

    /**
     * 信令监听相关回调接口
     */
    boolean onDlgSubscriptionSuccess(String callId, int statusCode, int expires);

    /**
     * Takes a dialog identifier, whereas onDlgSubscriptionSuccess takes a call id with status and
     * expiry.
     */
    boolean onDlgSubscriptionFailure(String dialog, int statusCode);

    boolean onDlgSubscriptionTerminated(String dialog);

    boolean onDlgSubscribeTimeout(String dialog);

    /**
     * Transfer acceptance arrives as int flags plus the remote dialog and refer-to target strings.
     */
    boolean onCallTransferAccepted(int noNotify, int videoReverse, int makeBCall, int regroupCall,
            String retraiveRemoteDlg, String referTo);

    boolean onCallTransferRefused(int statusCode, int retryAfter);

    /**
     * Overload of onCallTransferRefused that adds a reason text.
     */
    boolean onCallTransferRefused(int statusCode, int retryAfter, String reason);

    boolean onDlgReferTimeout(int makeBCall);

    /**
     * Overload of onCallRefused with only a status code and no retry-after value.
     */
    boolean onCallRefused(String callID, int statusCode);

    boolean onCallException(String reason);

    boolean onDlgNotify(String event, String noTerm, String subSt);

    // 广播通知通用处理
    void onDlgNotifyGroupFile(SipInfo info);

    void onDlgNotifyConfigFile(SipInfo info);

    void onDlgNotifyAffiliatedGroup(AffiliatedGroupInfo info);

    void publishAffiliatedGroupReponse(String affiliatedGropId, int statusCode);

    boolean onOptionCallInfo(String callId, String bodyText);

    // 扩容CameraControlStatus
    boolean onCallResponseForInfo(String callId, int statusCode);

    // 扩容呼叫重入SDP
    void onCallModifying(SipInfo info);

    // 扩容呼叫重入SDP回调接口
    void onCallReInviteAccepted(SipInfo info);

    // 申请视频呼叫控制权发送SendPres 接口
    String sendPresCallUpdateRequest(SipInfo info);

    // option 信令错误回调接口
    boolean onOptionFailure(int reason, String retryAfter);

    /**
     * Read together with resetErrorCode, which clears the value this returns.
     */
    int getErrorCode();

    void resetErrorCode();

    // 视频自适应信息接口
    boolean onRraChangeIndication(String callId, String newResolution);

    /**
     * Flat-argument form of onCallIncoming, an alternative to the SipInfo and Sdpinfo form.
     */
    boolean onCallIncoming(String callId, String ipAddr, Sdpinfo sdpInfo, String bodyText,
            int scp, int callType, boolean isAnonymous, String baseCe, String registeredPlmn);

    /**
     * Flat-argument form of onCallAccepted that passes video codec, track and format details one
     * by one.
     */
    boolean onCallAccepted(String callid, Sdpinfo sdpinfo, String vCodec, int tracks, int scp,
            int audNo, int vidFs, String vidfmt, int vidSrate, int vidPpr, String arfcn);

    /**
     * Reports a new remote number for an existing call id.
     */
    boolean onCallRemoteNumberChanged(String callId, String number);

}
