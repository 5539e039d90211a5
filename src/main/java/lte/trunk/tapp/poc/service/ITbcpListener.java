/*
 * Callback contract through which the floor-control state machine reports TBCP outcomes such as
 * grant, idle, taken, deny and revoke, plus request or release failures and an initial-state
 * timeout.
 */
package lte.trunk.tapp.poc.service;

public interface ITbcpListener
{
    /**
     * 状态机TBCP相关消息通知;
     * @param grantType grantType
     */
    void rcvTbcpGranted(int grantType);

    void rcvTbcpIdle();

    void rcvTbcpTaken(String crelayId, int slotnum);

    void rcvTbcpRevoke();

    void rcvTbcpRelease();

    void rcvTbcpDeny();

    void tbcpRequestFail();

    void tbcpReleaseFail();

    void tbcpRequestByRefer();

    void initStateTimeout();
}
