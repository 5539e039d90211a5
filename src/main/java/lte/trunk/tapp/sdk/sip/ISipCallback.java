package lte.trunk.tapp.sdk.sip;

import android.os.Bundle;

/**
 * Receiver for SIP call, subscription, OPTIONS, transfer, announcement, location and file
 * notification events. Boolean methods return true once the implementer has consumed the event and
 * false when it has not. Void methods give no such signal. The closing, canceling, timeout,
 * confirmed and exception events carry only the call ID, so an implementer must find its own call
 * state by that ID. The other events carry a SipInfo or a dedicated payload: AnnouncementInfo,
 * LocationConfigInfo, AffiliatedGroupInfo or a Bundle. The subscribe responses pass reason and
 * expires as plain ints; the publish response has no expires. Every method is abstract, so a new
 * one must also be added to BaseSipProxy and to each class that implements this interface
 * directly.
 */
public interface ISipCallback
{
    /**
     * 有呼叫到来
     * 
     * @param _sipInfo
     *            呼叫信息
     * @return true-已处理；false-未处理
     */
    boolean onCallIncoming( final SipInfo _sipInfo );

    /**
     * 呼叫被拒绝
     * 
     * @param _sipInfo
     *            呼叫信息
     * @return true-已处理；false-未处理
     */
    boolean onCallRefused( final SipInfo _sipInfo );

    /**
     * 呼叫振铃
     * 
     * @param _sipInfo
     *            呼叫信息
     * @return true-已处理；false-未处理
     */
    boolean onCallRinging( final SipInfo _sipInfo );

    /**
     * 呼叫接收
     * 
     * @param _sipInfo
     *            呼叫信息
     * @return true-已处理；false-未处理
     */
    boolean onCallAccepted( final SipInfo _sipInfo );

    /**
     * 呼叫正在释放
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallClosing( final String _callId );

    /**
     * 呼叫正在释放, 带释放原因
     * 
     * @param _callId
     *            呼叫ID
     * @param Reason
     *            释放原因
     * @return true-已处理；false-未处理
     */
    boolean onCallClosingWithReason( final String _callId, final String Reason );

    /**
     * 呼叫已释放
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallClosed( final String _callId );

    /**
     * 呼叫正在取消
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallCanceling( final String _callId );

    /**
     * 呼叫超时没有回应
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallTimeOut( final String _callId );

    /**
     * 呼叫已建立
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallConfirmed( final String _callId );

    /**
     * 呼叫发生异常
     * 
     * @param _callId
     *            呼叫ID
     * @return true-已处理；false-未处理
     */
    boolean onCallException( final String _callId );

    /**
     * 呼叫远端号码（用户）发生变化
     * 
     * @param sipInfo
     *            通话信息
     * @return true-已处理，false-未处理
     */
    boolean onCallRemoteNumberChanged( final SipInfo sipInfo );

    /**
     * 订阅成功
     * 
     * @param _sipInfo
     *            订阅信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgSubscriptionSuccess( final SipInfo _sipInfo );

    /**
     * 订阅失败
     * 
     * @param _sipInfo
     *            订阅信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgSubscriptionFailure( final SipInfo _sipInfo );

    /**
     * 订阅超时
     * 
     * @param _sipInfo
     *            订阅信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgSubscribeTimeout( final SipInfo _sipInfo );

    /**
     * 订阅终端
     * 
     * @param _sipInfo
     *            订阅信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgSubscriptionTerminated( final SipInfo _sipInfo );

    /**
     * 订阅通知
     * 
     * @param _sipInfo
     *            订阅信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgNotify( final SipInfo _sipInfo );

    /**
     * 收到options携带sdp消息
     * 
     * @param _sipInfo
     *            options信息
     * @return true-已处理；false-未处理
     */
    boolean onOptionCallInfo( final SipInfo _sipInfo );

    /**
     * options消息超时
     * 
     * @param _sipInfo
     *            options信息
     * @return true-已处理；false-未处理
     */
    boolean onOptionTimeout( final SipInfo _sipInfo );

    /**
     * options消息失败
     * 
     * @param _sipInfo
     *            options信息
     * @return true-已处理；false-未处理
     */
    boolean onOptionFailure( final SipInfo _sipInfo );

    /**
     * 呼叫转移接受通知回调
     * 
     * @param sipInfo
     *            信息
     * @return true-已处理，false-未处理
     */
    boolean onCallTransferAccepted( final SipInfo sipInfo );

    /**
     * 呼叫转移拒绝通知回调
     * 
     * @param sipInfo
     *            信息
     * @return true-已处理，false-未处理
     */
    boolean onCallTransferRefused( final SipInfo sipInfo );

    /**
     * 广播消息 INVITE
     * 
     * @param announceMentInfo
     *            广播消息
     * @return true-已处理，false-未处理
     */
    boolean onMessageAnnouncementInfo( final AnnouncementInfo announceMentInfo );

    /**
     * 呼叫转移下的 refer订阅超时
     * 
     * @param sipinfo
     *            信息
     * @return true-已处理；false-未处理
     */
    boolean onDlgReferTimeout( final SipInfo sipinfo );

    /**
     * INFO收到 200OK
     *
     * @param sipinfo
     *            信息
     * @return true-已处理；false-未处理
     */

    boolean onCallResponseForInfo( final SipInfo sipinfo );

    /**
     * 收到SIP_RC_RESULT_KEY_RRA_INDICATION状态
     * 
     * @param sipinfo
     *            信息
     * @return true-已处理；false-未处理
     */
    boolean onRraChangeIndication( final SipInfo sipinfo );

    /**
     * UE定位下报定时器超时
     * 
     * @param sipInfo
     *            信息
     */
    void sfnReportLocationTimeout( final SipInfo sipInfo );

    /**
     * UE参与某场景下持续定位超时
     *
     * @param sipInfo
     *            信息
     */
    void onSfnListeningStatusTimeout( final SipInfo sipInfo );

    // 持续定位指令/UE参与场景success
    void onSfnListeningStatusSuccess( final SipInfo sipInfo );

    // 持续定位指令/UE参与场景failed
    void onSfnListeningStatusFailure( final SipInfo sipInfo );

    // 持续定位指令/UE参与场景ongoing
    void onSfnListeningStatusOngoing( final SipInfo sipInfo );

    // 控制消息，上报群组状态
    void onSfnListeningStatusMsgControl( final SipInfo sipInfo );

    // UE场景选组success
    void onSfnGroupSelectSuccess( final SipInfo sipInfo );

    /**
     * 会议音视频更新信令下返回200ok(UPDATE 200ok)
     * 
     * @param sipInfo
     *            信息
     */
    void onCallUpdateRequestAck( final SipInfo sipInfo );

    /**
     * 启动能力
     * 
     * @param setAbilityBundle
     *            参数信息
     * @return true-已处理；false-未处理
     */
    boolean onSetAbility( Bundle setAbilityBundle );

    /**
     * 呼叫REINVITE接收
     * 
     * @param sipInfo
     *            呼叫信息
     */
    void onCallReInviteAccepted( SipInfo sipInfo );

    /**
     * options消息成功
     * 
     * @param sipInfo
     *            options信息
     */
    void onOptionSuccess( SipInfo sipInfo );

    /**
     * 呼叫正在修改呼叫类型
     * 
     * @param sipInfo
     *            呼叫信息
     */
    void onCallModifying( SipInfo sipInfo );

    /**
     * 收到个位置上报配置消息
     *
     * @param locationConfigInfo
     *            位置上报配置消息体
     */
    void onMessageLocationConfig( final LocationConfigInfo locationConfigInfo );

    /**
     * 收到通知群组消息
     *
     * @param groupInfo
     *            单兵群组消息体
     */
    void onDlgNotifyAffiliatedGroup( final AffiliatedGroupInfo groupInfo );

    /**
     * 收到通知配置文件消息
     *
     * @param sipInfo
     *
     */
    void onDlgNotifyConfigFile( final SipInfo sipInfo );

    /**
     * 收到通知群组文件消息
     *
     * @param sipInfo
     *
     */
    void onDlgNotifyGroupFile( final SipInfo sipInfo );

    /**
     * 回复订阅群组消息
     */
    void onSubscribeAffiliatedGroupResponse( String callId, int reason, int expires );

    /**
     * 回复订阅配置文件消息
     */
    void onSubscribeConfigFileResponse( String callId, int reason, int expires );

    /**
     * 回复订阅群组文件消息
     */
    void onSubscribeGroupFileResponse( String callId, int reason, int expires );

    /**
     * 回复发布群组消息
     */
    void onPublishAffiliatedGroupResponse( String callId, int reason );

}
