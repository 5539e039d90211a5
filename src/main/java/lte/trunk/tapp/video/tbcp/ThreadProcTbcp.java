/*
 * Carries floor-control packets between a media engine and the call logic. The constructor picks
 * an engine by call type and registers a callback with it. Incoming packets are parsed by the
 * TBCPHandler under a shared lock, and for two packet names they are turned into
 * IFloorControlListener calls by subtype. The send methods build request, release and ack packets
 * into the caller's buffer and pass them to the engine. setTBCPHandler must run before any packet
 * arrives or is sent, because the receive and send paths use the handler without a null check.
 */
package lte.trunk.tapp.video.tbcp;

import android.os.RemoteException;

import lte.trunk.ecomm.framework.common.tbcp.SessionIdInfo;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.IProxyMediaEngine;
import lte.trunk.tapp.sdk.media.MediaServiceProxy;
import lte.trunk.tapp.sdk.media.PocTBCPCallback;

public class ThreadProcTbcp {
    private final String TAG = "ThreadProcTbcp";

    /**
     * Static, so the callbacks of every instance parse under one lock, and a parse and the reads
     * of name and subtype that follow it cannot interleave with another parse.
     */
    private static final Object lock = new Object();

    private IFloorControlListener floorControlListener = null;

    /**
     * Holds the state of the last parsed packet, which the receive callback and dispatchTbcpEvent
     * read back.
     */
    private TBCPHandler tbcpHandler;

    private IProxyMediaEngine mediaEngine = null;

    /**
     * Kept so that setPocTBCPCallback can choose the same engine type again.
     */
    private int mCallType = -1;

    private PocTBCPCallback pocTbcpCallback = new PocTBCPCallback() {

        @Override
        public void onPocTBCP(byte[] rawData, int nSize) throws RemoteException {
            MyLog.i(TAG, "onPocTBCP Video, length:" + nSize);

            synchronized (lock) {
                // 解析报文
                tbcpHandler.parseResponse(rawData);
                // Name and subtype are read inside the lock right after parsing, so they belong to
                // this packet.
                int name = tbcpHandler.getName();
                int subType = tbcpHandler.getSubType();

                // 按报文名称（四字节ASCII）分模块处理协议报文
                switch (name) {
                    // By the log text, one name is ignored, two are dispatched, two are only
                    // logged with their subtype, and any other name is logged.
                    case 1296254285:
                        MyLog.i(TAG, "get ASCII_MCEM, do nothing");
                        return;
                    case 1296257108:
                    case 1349468977:
                        MyLog.i(TAG, "TBCPHandler.subType:" + subType);

                        // Without a registered listener the packet is parsed and then dropped.
                        if (null != floorControlListener) {
                            dispatchTbcpEvent(tbcpHandler);
                        }
                        break;
                    case 1296253776:
                    case 1296257091:
                        MyLog.i(TAG, "unknown ASCII_MCPC TBCPHandler.subType:" + subType);
                        break;
                    default:
                        MyLog.i(TAG, "onPocTBCP unknown ASCII, name:" + Utils.toSafeText("" + name));
                        break;
                }
            }
        }
    };

    public ThreadProcTbcp(int callType) {
        mCallType = callType;
        // The context comes from RuntimeEnv.appContext, and the engine type is chosen by the same
        // rule as in MediaProxy.
        MediaServiceProxy mMediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
        if (callType == 10) {
            mediaEngine = mMediaServiceProxy
                    .getEngineByType(2);
        } else {
            mediaEngine = mMediaServiceProxy
                    .getEngineByType(7);
        }
        // The callback is live from construction on, while tbcpHandler is only set later through
        // setTBCPHandler.
        mediaEngine.setPocTBCPCallback(pocTbcpCallback);
    }

    public void setTBCPHandler(TBCPHandler mTbcpHandler) {
        tbcpHandler = mTbcpHandler;
    }

    public void setPocTBCPCallback() {
        MyLog.i(TAG, "setPocTBCPCallback");
        // mediaEngine is already set by the constructor, so this branch runs only if it is null;
        // in either case the callback is registered again.
        if (mediaEngine == null) {
            MediaServiceProxy mMediaServiceProxy = new MediaServiceProxy(RuntimeEnv.appContext, null);
            if (mCallType == 10) {
                mediaEngine = mMediaServiceProxy
                        .getEngineByType(2);
            } else {
                mediaEngine = mMediaServiceProxy
                        .getEngineByType(7);
            }
        }
        mediaEngine.setPocTBCPCallback(pocTbcpCallback);
    }

    /**
     * Only logs; the callback is not removed from the engine and the handler is not cleared.
     */
    public void onDestroy() {
        MyLog.i(TAG, "onDestroy");
    }

    public void registFloorControlListener(IFloorControlListener listener) {

        // A later call replaces the listener; null stops dispatch because the callback checks for
        // it.
        floorControlListener = listener;
    }

    private void dispatchTbcpEvent(TBCPHandler tbcpHandler) {
        // Each known subtype maps to one listener method, and subtype 2 also passes the speaker's
        // number and name; unlisted values such as 10, 12 or 16 are ignored.
        switch (tbcpHandler.getSubType()) {
            case 0:
                floorControlListener.onReceiveTBRequest();
                break;

            case 1:
                floorControlListener.onReceiveTBGranted();
                break;

            case 2:
                floorControlListener.onReceiveTBTaken(tbcpHandler.getSpeechManNumber(), tbcpHandler.getSpeechManName());
                break;

            case 3:
                floorControlListener.onReceiveTBDeny();
                break;

            case 4:
                floorControlListener.onReceiveTBRelease();
                break;

            case 5:
                floorControlListener.onReceiveTBIdle();
                break;

            case 7:
                floorControlListener.onReceiveTBAck();
                break;

            case 9:
                floorControlListener.onReceiveTBQueued();
                break;

            case 15:
                floorControlListener.onReceiveTBConnect();
                break;

            case 11:
                floorControlListener.onReceiveTBDisconnect();
                break;

            case 18:
                floorControlListener.onReceiveTBTakenAck();
                break;

            case 6:
                floorControlListener.onReceiveTBRevoke();
                break;

            case 8:
                floorControlListener.onReceiveTBPosition();
                break;

            default:
                break;
        }
    }

    public void sendRequest(
            final byte[] request,
            long ssrc,
            String identity,
            int identifyType,
            SessionIdInfo sessionIdInfo) {
        // The handler writes the packet into the caller's buffer and returns its length, and only
        // that many bytes are sent.
        int nSize = tbcpHandler.createTBRequest(request, ssrc, identity, identifyType,
                sessionIdInfo);

        mediaEngine.sendPocTBCP(request, nSize);
    }

    public void sendRelease(final byte[] release, long ssrc, String identity) {
        // Same pattern as sendRequest: the packet is built into the given buffer and its returned
        // length is sent.
        int nSize = tbcpHandler.createTBRelease(release, ssrc, identity);

        mediaEngine.sendPocTBCP(release, nSize);
    }

    public void sendAck(final byte[] ack, long ssrc, String identity, int ack_reason) {
        // The ack reason is passed to the handler as given, and the resulting length decides how
        // much of the buffer is sent.
        int nSize = tbcpHandler.createTBAck(ack, ssrc, identity, ack_reason);
        mediaEngine.sendPocTBCP(ack, nSize);
    }
}
