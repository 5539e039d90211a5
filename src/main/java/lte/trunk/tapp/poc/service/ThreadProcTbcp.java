/*
 * Bridges TBCP floor-control and group signalling between the POC media engine and listeners in
 * the service. Incoming TBCP bytes arrive through the callback registered on the media engine and
 * are parsed by a shared TBCPHandler under a static lock. They are then routed by message name
 * either to the SFN message listener or to the floor-control listener, which may also be asked to
 * send an acknowledgement. Outgoing requests, releases and acks are built by the same handler into
 * a caller-supplied buffer and sent through the media engine. setTBCPHandler and the listeners
 * must be in place before messages arrive or sends are made.
 */
package lte.trunk.tapp.poc.service;

import android.os.RemoteException;

import lte.trunk.ecomm.framework.common.tbcp.MapGroupInfo;
import lte.trunk.ecomm.framework.common.tbcp.SessionIdInfo;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.PocTBCPCallback;

/**
 * 处理Tbcp相关逻辑
 * 
 */

public class ThreadProcTbcp
{
    private final String TAG = "ThreadProcTbcp";

    /**
     * 媒体引擎
     */
    private IProxyMediaEngine mediaEngine = null;

    /**
     * 与自制集群服务器消息回调监听器
     */
    private ITbcpSFNMsgListener sfnMsgListener = null;

    /**
     * TBCP相关工具类
     */
    private TBCPHandler tbcpHandler;

    /**
     * 发送给媒体引擎tbcp消息全局锁
     */
    private final static Object lock = new Object();
    
    private IFloorControlListener floorControlListener = null;

    /**
     * 获取媒体引擎并注册TBCP消息回调
     */
    public ThreadProcTbcp()
    {
        // The callback field is initialized before this constructor body runs, so the registration
        // below never passes a null callback.
        MediaServiceProxy mMediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
        mediaEngine = mMediaServiceProxy.getPocEngine();
        mediaEngine.setPocTBCPCallback(pocTbcpCallback);
    }

    protected void setTBCPHandler(TBCPHandler TBCPHandler)
    {
        tbcpHandler = TBCPHandler;
    }

    public void setPocTBCPCallback()
    {
        MyLog.i(TAG, "setPocTBCPCallback");
        // Obtains a new engine only when none is held, then registers the callback again, so this
        // can be called repeatedly to restore the registration.
        if (null == mediaEngine)
        {
            MediaServiceProxy mMediaServiceProxy = new MediaServiceProxy(
                    RuntimeEnv.appContext, null);
            mediaEngine = mMediaServiceProxy.getPocEngine();
        }
        mediaEngine.setPocTBCPCallback(pocTbcpCallback);
    }

    /**
     * Only logs; the callback stays registered on the media engine.
     */
    public void onDestroy()
    {
        MyLog.i(TAG, "onDestroy");

    }

    /**
     * 媒体引擎TBCP消息回调
     */
    private PocTBCPCallback pocTbcpCallback = new PocTBCPCallback()
    {


        @Override
        public void onPocTBCP(byte[] tbcpData, int  tbcpDataLen) throws RemoteException
        {
            MyLog.i(TAG, "onPocTBCP, length:" + tbcpDataLen);
            // The lock is static, so parsing and SFN listener registration are serialized across
            // every instance, and parseResponse and the getters that read its results cannot
            // interleave with another message.
            synchronized (lock)
            {
                tbcpHandler.parseResponse(tbcpData);
                int name = tbcpHandler.getName();
                int subTypeOriginal = tbcpHandler.getSubType();
                // The low four bits give the message subtype; bit 0x10 of the original value flags
                // whether an ack is wanted.
                int subType = subTypeOriginal & 0xF;
                MapGroupInfo mapGroupInfo = tbcpHandler.getMapGroupInfo();
                // This initial value is overwritten only in the floor-control case, and that case
                // is the only place it is read.
                boolean isNeedAck =  true; 
                switch (name)
                {
                    // Both names are handled alike: subtype 0 goes to rcvTbcpMap and 1 to
                    // rcvTbcpUnMap, and sfnMsgListener must already be registered.
                    case 1296253776:
                    case 1296256323:
                        if (0 == subType)
                        {
                            sfnMsgListener.rcvTbcpMap(mapGroupInfo);
                        }
                        else if (1 == subType)
                        {
                            sfnMsgListener.rcvTbcpUnMap(mapGroupInfo);
                        }
                        else
                        {
                            MyLog.i(TAG, "unkown ASCII_MCEM TBCPHandler.subType:" + subType);
                        }
                        break;
                    case 1296254285:

                        MyLog.i(TAG, "get ASCII_MCEM, do nothing");
                        break;

                    case 1296258116:
                        sfnMsgListener.rcvTbcpGroupStatus(mapGroupInfo);
                        break;

                    case 1296257091:
                        if (0 == subType)
                        {
                            sfnMsgListener.rcvTbcpConnect(mapGroupInfo);
                        }
                        else if (1 == subType)
                        {
                            sfnMsgListener.rcvTbcpDisConnect(mapGroupInfo);
                        }
                        else
                        {
                            MyLog.i(TAG, "unkown ASCII_MCPC TBCPHandler.subType:" + subType);
                        }
                        break;
                    // Without a floor-control listener these messages are only logged and no ack
                    // is sent. For example, an original subtype of 0x11 gives subtype 1 with the
                    // ack bit set, so onSendTBAck(1, session) runs before dispatch calls
                    // onReceiveTBGranted; 0x04 gives subtype 4, no ack, and onReceiveTBRelease.
                    case 1296257108:
                    case 1349468977:
                        if (floorControlListener != null) {
                            //为true则需要回复tbcpAck给服务器，为false不需要ack
                            
							//将subTypeOriginal的第五位判断是否为1，为1则需要回复Ack。为0则不需要回复Ack
                            isNeedAck = (subTypeOriginal & 0x10) > 0;
                            if (isNeedAck) {
                                floorControlListener.onSendTBAck(subType,
                                    tbcpHandler.getSessionIdInfo());
                            }
                            dispatchTbcpEvent(tbcpHandler);
                        }
                            MyLog.i(TAG, "RTCPHandler.subType:" + subType);
                            break;
                    default:
                        break;
                }
            }
        }

    };

    /**
     * 注册sfn消息监听器
     * 
     * @param listenr
     *            ITbcpSFNMsgListener
     */
    public void registerSfnMsgListener(ITbcpSFNMsgListener listenr)
    {
        synchronized (lock)
        {
            sfnMsgListener = listenr;
        }
    }
    
    /**
     * 注册IFloorControlListener回调监听
     * 
     * @param listener
     *            IFloorControlListener
     */
    
    public void registFloorControlListener(IFloorControlListener listener)
    {
        floorControlListener = listener;
    }
    
    /**
     * Recomputes the same low four bits the callback used; because it runs inside the callback's
     * lock, the handler still holds the message being processed. Subtypes 12 to 14 reach no
     * listener method.
     */
    private void dispatchTbcpEvent(TBCPHandler tbcpHandler)
    {

        switch (tbcpHandler.getSubType() & 0xF)
        {
            case 0:
                floorControlListener.onReceiveTBRequest();
                break;
            case 1:
                floorControlListener.onReceiveTBGranted(tbcpHandler.getCallType());
                break;
            case 4:
                MyLog.i(TAG,"----onReceiveTBRelease----");
                floorControlListener.onReceiveTBRelease();
                break;
            case 11:
                floorControlListener.onReceiveTBDisconnect();
                break;
            case 15:
                floorControlListener.onReceiveTBConnect();
                break;
            case 2:
                floorControlListener.onReceiveTBTaken(tbcpHandler.getSpeechManNumber(),
                        tbcpHandler.getSpeechManName(), tbcpHandler.getCallType());
                break;
            case 3:
                floorControlListener.onReceiveTBDeny();
                break;
            case 5:
                floorControlListener.onReceiveTBIdle();
                break;
            case 6:  
                MyLog.i(TAG,"----onReceiveTBRevoke----");
                floorControlListener.onReceiveTBRevoke();
                break;
            case 9:
                floorControlListener.onReceiveTBQueued();
                break;
            case 8:
                floorControlListener.onReceiveTBPosition();
                break;
            case 7:
            // Subtypes 7 and 10 both report a generic ack, then fall through to the default break.
            case 10:
                floorControlListener.onReceiveTBAck();
            default:
                break;
        }

    }
    
    /**
     * 发送发言请求

     */
    
    public void sendRequest(byte[] data, long userId,String userAlias,int callType,SessionIdInfo sessioinIdInfo) {
        
        // The handler writes the TBCP message into the caller's buffer and returns its length,
        // which is passed to the engine with that buffer; setTBCPHandler must have been called
        // first.
        int len = tbcpHandler.createTBRequest(data, userId,userAlias, callType, sessioinIdInfo);
        mediaEngine.sendPocTBCP(data,len);
    }
    
    public void sendRelease(byte[] data, long userId,String userAlias,boolean isNeedAck,SessionIdInfo sessioinIdInfo) {
        int len = tbcpHandler.createTBRelease(data, userId, userAlias,isNeedAck, sessioinIdInfo);
        mediaEngine.sendPocTBCP(data, len); 
    }
    
    public void sendTBAck(byte[] data, long ssrc,String groupAlias,int ackType,SessionIdInfo sessionIdInfo)
    {
        int len = tbcpHandler.createTBAck(data, ssrc, groupAlias, ackType, sessionIdInfo);
        mediaEngine.sendPocTBCP(data, len); 
    }
}
