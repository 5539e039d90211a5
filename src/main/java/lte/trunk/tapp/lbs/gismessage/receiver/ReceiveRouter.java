/*
 * Base class for a message-transport router. It keeps the connection id and an authentication
 * state that several threads share, and leaves sending, connecting and disconnecting to
 * subclasses.
 */
package lte.trunk.tapp.lbs.gismessage.receiver;

import android.content.Intent;

import lte.trunk.tapp.sdk.lbs.ELbsMsg;

public abstract class ReceiveRouter
{
    /*
     * connectionId
     */
    volatile String connectionId;
    /*
     * 判断xmpp鉴权状态
     */
    volatile int state = -1;
    /**
     * 是否已经从鉴权成功跳转重新连接
     */
    boolean connectFromAuth = false;
    
    /** 连接可用于收发 */
    public static final int LINK_AVAILABLE = 1;
    
    /**
     * The volatile fields make a write from one thread visible to readers on other threads without
     * locking.
     */
    public String getConnectionId()
    {
        return connectionId;
    }
    
    public void setConnectionId(String connectionId)
    {
        this.connectionId = connectionId;
    }
    
    /**
     * The field starts at -1, so this returns -1 until setState runs; the value 1 is named
     * LINK_AVAILABLE.
     */
    public int getState()
    {
        return state;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public abstract int sendMsg(ELbsMsg msg, Intent intent);
    
    public abstract void connectAsync();
    
    public abstract void connectAsyncSucess();
    
    public abstract void resetConnectUserinfo(String tun, String pwd);
    
    public abstract void resetConnectionId();
    
    public abstract boolean disconnect();
    
    /**
     * 是否已经从鉴权成功跳转重新连接
     */
    public boolean isConnectFromAuth()
    {
        return connectFromAuth;
    }
}
