package lte.trunk.tapp.poc.service;

import lte.trunk.ecomm.framework.common.tbcp.SessionIdInfo;

/**
 * Tbcp消息监听;
 */
public interface IFloorControlListener
{
    /**
     * 收到TBCP Connect;
     */
    void onReceiveTBConnect();

    /**
     * 收到TBCP Request;
     */
    void onReceiveTBRequest();

    /**
     * 收到TBCP Granted;
     * @param grantreceiverId grantReceiverId
     */
    void onReceiveTBGranted(int grantreceiverId);

    /**
     * 收到TBCP Taken包;
     * @param callersipUri callerSipUri
     * @param taken_group_id taken_group_id
     * @param grantPriority grantPriority
     */
    void onReceiveTBTaken(String callersipUri, String taken_group_id, int grantPriority);

    /**
     * 收到TBCP Idle包;
     */
    void onReceiveTBIdle();

    /**
     * 端侧处理incallack
     */
    void onReceiveTBTakenAck();

    /**
     * 收到TBCP Release;
     */
    void onReceiveTBRelease();

    /**
     * 发送TBCP Ack;
     * @param ackcode ackcode
     * @param tbcpInfo tbcpinfo
     */
    void onSendTBAck(int ackcode, SessionIdInfo tbcpInfo);

    /**
     * 收到TBCPDisconnect;
     */
    void onReceiveTBDisconnect();

    /**
     * 收到TBCPQueued;
     */
    void onReceiveTBQueued();

    /**
     * 收到TBCPDeny;
     */
    void onReceiveTBDeny();

    /**
     * 收到TBCPRevoke;
     */
    void onReceiveTBRevoke();

    /**
     * 收到TBCPPosition;
     */
    void onReceiveTBPosition();

    /**
     * 收到TBCPAck;
     */
    void onReceiveTBAck();
}
