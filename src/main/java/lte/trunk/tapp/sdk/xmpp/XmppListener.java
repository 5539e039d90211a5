/*
 * Receives remote callbacks through the IXmppListener.Stub binder and hands each packet, state
 * code and error code to the matching on-method. Subclasses must implement onReceive and
 * onStateChange.
 */
package lte.trunk.tapp.sdk.xmpp;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;

/**
 * Xmpp消息和状态回调监听基类.<br>
 */
public abstract class XmppListener extends IXmppListener.Stub
{

    @Override
    public void processPacket(XmppPacket message) throws RemoteException
    {
        onReceive(message);
    }

    @Override
    public void processState(int state) throws RemoteException
    {
        onStateChange(state);
    }

    @Override
    public void processError(int error) throws RemoteException
    {
        // Error codes are dropped unless a subclass overrides onProcessError, whose default body
        // is empty.
        onProcessError(error);
    }

    /**
     * 收到XMPP消息.
     * 
     * @param message
     *            消息
     */
    public abstract void onReceive(XmppPacket message);

    /**
     * 状态回调.
     * 
     * @param state
     *            状态
     */
    public abstract void onStateChange(int state);

    /**
     * 捕获异常回调函数.
     * 
     * @param error
     *            错误码
     */
    public void onProcessError(int error)
    {

    }
}
