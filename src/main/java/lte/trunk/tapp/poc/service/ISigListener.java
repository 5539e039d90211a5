package lte.trunk.tapp.poc.service;

import lte.trunk.tapp.sdk.sip.SipInfo;
import lte.trunk.tapp.sdk.video.CallInfo;

/**
 * Signalling callbacks for calls. The three onCallClose overloads are told apart only by their
 * parameter types: (int, int), (SipInfo, int) and (String, int, int).
 */
public interface ISigListener
{

    /**
     * 状态机超时事件处理
     * @param timeoutEventId 超时事件类型
     */
    void localTimeOut(int timeoutEventId);

    /**
     * 收到sip invite消息上报
     * @param info 呼叫信息
     */
    boolean onCallIncoming(CallInfo info);

    /**
     * 收到invite对端取消处理
     * @param cause
     * @param callMode
     */
    void onCallClose(int cause, int callMode);

    /**
     * 收到ack消息上报
     * @param info 呼叫信息
     */
    boolean onCallAccept(CallInfo info);

    /**
     * 收到bye消息上报
     * @param sipinfo sip消息信息
     * @param callType
     */
    void onCallClose(SipInfo sipinfo, int callType);

    /**
     * cancel消息通知
     * @param cancelId
     * @param cause
     * @param callType
     */
    void onCallClose(String cancelId, int cause, int callType);

}
