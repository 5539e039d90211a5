package lte.trunk.tapp.poc.agent;

import lte.trunk.tapp.sdk.sip.AnnouncementInfo;
import lte.trunk.tapp.sdk.sip.LocationConfigInfo;
import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.video.CallInfo;

/**
 * 联结模块向SIP发送消息的监听器。
 */
public interface ISipListener {

    /**
     * 呼叫挂断回调
     * 
     * @param cause 挂断原因值
     * @param hungupType 挂断类型
     */
    void onCallClose(String cause, int hungupType);

    /**
     * 呼叫挂断回调
     * 
     * @param dialog dialog
     */
    void onCallClose(SipInfo dialog);

    /**
     * 呼叫confirmed回调函数
     * 
     * @param teamid teamid
     */
    void onCallConfirmed(String teamid);

    /**
     * 网络层力挂
     */
    void onPreEstablishReset();

    /**
     * SIP协议栈INVITE发送超时后，底层调用告知联结
     * 
     * @param callId callId
     */
    void onCallTimeout(String callId);

    /**
     * SFN组播组选择成功
     * 
     * @param callInfo callInfo
     */
    void onSfnGroupSelectSuccess(CallInfo callInfo);

    /**
     * SFN组播组选择来呼鉴权
     * 
     * @param callInfo callInfo
     */
    void onSfnListeningStatusSuccess(CallInfo callInfo);

    /**
     * SFN组播组选择来呼鉴权
     * 
     * @param callInfo callInfo
     */
    void onSfnListeningStatusOngoing(CallInfo callInfo);

    /**
     * SFN组播组选择来呼鉴权
     * 
     * @param callInfo callInfo
     */
    void onSfnListeningStatusTimeout(CallInfo callInfo);

    /**
     * SFN组播组选择来呼鉴权
     * 
     * @param callInfo callInfo
     */
    void onSfnListeningStatusFailure(CallInfo callInfo);

    /**
     * SFN组播组选择来呼鉴权
     * 
     * @param callInfo callInfo
     */
    void onSfnListeningStatusMsgControl(CallInfo callInfo);

    /**
     * MU上报地理位置超时信息处理
     * 
     * @param callInfo callInfo
     */
    void sfnReportLocationTimeout(CallInfo callInfo);

    /**
     * onCallAccepted
     * 
     * @param invite invite
     */
    void onCallAccepted(CallInfo invite);

    /**
     * 通知消息回调
     * 
     * @param info 通知消息
     */
    void onMessageAnnouncementInfo(AnnouncementInfo info);

    /**
     * Returns a boolean, as onCallIncoming does, so implementations must decide the result rather
     * than only observe.
     */
    boolean onCallResponseForInfo(CallInfo callInfo);

    boolean onCallIncoming(CallInfo callInfo);

    void onCallUpdateRequestAck(CallInfo callInfo);

    /**
     * This name is overloaded: this variant takes a reason and a response code, and the one below
     * takes a SipInfo. Implementations must handle both.
     */
    void onCallTransferRefused(int reason, int responseCode);

    /**
     * 路由限制消息
     * 
     * @param info
     */
    void onCallTransferRefused(SipInfo info);

    /**
     * 转接成功回调函数
     * 
     * @param syncMessage 转接成功的消息
     */
    void onCallTransferAccepted(CallInfo syncMessage);

    /**
     * Reports only a reason code, with no call or dialog information, so the caller must already
     * know which refer timed out.
     */
    void onDlgReferTimeout(int reason);

    /**
     * Unlike most callbacks here, this one takes location configuration rather than CallInfo or
     * SipInfo.
     */
    void onMessageLocationConfig(LocationConfigInfo info);

    /**
     * option info回调接口
     * 
     * @param info dialog信息
     */
    void onOptionSuccess(SipInfo info);

    /**
     * option info超时
     * 
     * @param info info传输错误
     */
    void onOptionTimeout(SipInfo info);

    /**
     * option info至后台失败
     * 
     * @param info info传输错误
     */
    void onOptionFailure(SipInfo info);
}
