package lte.trunk.tapp.platform.sip;

import lte.trunk.tapp.sdk.server.IMessageListener;

/**
 * SIP operations. Register calls report success as a boolean, and the call-handling methods return
 * an int result.
 */
public interface ISipServiceListener {
    /**
     * 开启发送KEEP ALILVE数据包
     * 
     */
    void begintoSendOption(String netWorkStatus);

    /**
     * 注册服务
     * 
     * @param expires
     *            过期时间
     * @return true为注册成功 false为注册失败
     */
    boolean register(int expires);

    /**
     * 反注册服务
     * 
     * @return true为反注册成功 false为反注册失败
     */
    boolean unregister();

    /**
     * 注册服务
     * 
     * @return true为注册成功 false为注册失败
     */
    boolean registerService(IMessageListener callback, String serviceName);

    /**
     * 反注册服务
     */
    boolean unregisterService(String serviceName);

    /**
     * 忙呼叫
     */

    int busy(String callID);

    /**
     * 呼叫拒绝
     */
    int refused(String callID, int cause);

    /**
     * 对端挂机
     */
    int hangupCall(String callID, int cause);

}
