package lte.trunk.tms.push.xmpp;

/**
 * <功能：Xmpp连接状态/报文监听>
 */
public abstract class XmppListener {

    /**
     * xmpp状态变化
     * 
     * @param state
     */
    public abstract void onStateChange(int state);

    /**
     * 接收onReceive
     * 
     * @param packet
     */
    public abstract void onReceive(XmppPacket packet);

};
