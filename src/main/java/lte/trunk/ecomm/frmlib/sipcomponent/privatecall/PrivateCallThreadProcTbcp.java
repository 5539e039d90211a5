/*
 * Receives floor-control packets from a media engine callback, parses them with a TBCPHandler and
 * turns the floor subtypes into calls on a registered IFloorControlListener. It also builds
 * request, release and ack packets with the same handler and sends them through the media engine,
 * reusing one zeroed 2000-byte buffer. setTBCPCallback must store a media engine before any send
 * method runs, because the send methods call it without a check. Only MCPT and PoC1 packets reach
 * the listener; the other known names are only logged.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.privatecall;

import android.os.RemoteException;

import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.framework.common.tbcp.TBCPHandler;
import lte.trunk.ecomm.media.api.IProxyMediaEngine;
import lte.trunk.ecomm.media.api.listener.PocTBCPCallback;
import lte.trunk.tapp.sdk.log.MyLog;

public class PrivateCallThreadProcTbcp {
    /**
     * The lock is static, so parsing is serialized across every instance, not just within one.
     */
    private static final Object headerAnalysisLock = new Object();
    private final String TAG = "PrivateCallThreadProcTbcp";
    private IFloorControlListener mFloorControlListener = null;
    private IProxyMediaEngine mMediaEngine = null;
    /**
     * Scratch buffer shared by all three send methods; each send clears it and then builds its
     * packet into it.
     */
    private byte[] mSendBuffer = new byte[2000];
    private PocTBCPCallback mTBCPCallback = new PocTBCPCallback() {
        public void onPocTBCP(byte[] data, int len) throws RemoteException {
            MyLog.i("PrivateCallThreadProcTbcp", "onPocTBCP Video, length:" + len);
            synchronized (PrivateCallThreadProcTbcp.headerAnalysisLock) {
                // parseResponse has to run before getName and getSubType, since both read state
                // left by the last parse; holding the lock keeps the parse and these reads
                // together.
                PrivateCallThreadProcTbcp.this.mTBCPHandler.parseResponse(data);
                int header = PrivateCallThreadProcTbcp.this.mTBCPHandler.getName();
                int subType = PrivateCallThreadProcTbcp.this.mTBCPHandler.getSubType();
                // Header names are four ASCII characters packed into an int
                switch (header) {
                    case 1296253776: /* "MCCP" */
                        // Subtypes 0 and 1 pass silently and any other value is only logged; no
                        // listener event is raised for this header.
                        if (!(subType == 0 || 1 == subType)) {
                            MyLog.i("PrivateCallThreadProcTbcp", "unkown ASCII_MCCP TBCPHandler.subType:" + subType);
                        }
                        break;
                    case 1296254285: /* "MCEM" */
                        MyLog.i("PrivateCallThreadProcTbcp", "get ASCII_MCEM, do nothing");
                        break;
                    case 1296257091: /* "MCPC" */
                        if (!(subType == 0 || 1 == subType)) {
                            MyLog.i("PrivateCallThreadProcTbcp", "unkown ASCII_MCPC TBCPHandler.subType:" + subType);
                        }
                        break;
                    case 1296257108: /* "MCPT" */
                    // Both header names share the dispatch path; events fire only when a listener
                    // is registered, but the subtype is logged either way.
                    case 1349468977: /* "PoC1" */
                        if (PrivateCallThreadProcTbcp.this.mFloorControlListener != null) {
                            PrivateCallThreadProcTbcp.this.controlType(PrivateCallThreadProcTbcp.this.mTBCPHandler);
                        }
                        MyLog.i("PrivateCallThreadProcTbcp", "TBCPHandler.subType:" + subType);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private TBCPHandler mTBCPHandler;

    /**
     * The handler mode is fixed at construction from the platform: 2 in 3GPP solution mode, 1
     * otherwise.
     */
    public PrivateCallThreadProcTbcp() {
        if (PlatformOperator.is3GPPSolutionMode()) {
            this.mTBCPHandler = new TBCPHandler(2);
        } else {
            this.mTBCPHandler = new TBCPHandler(1);
        }
    }

    /**
     * The engine is stored even when null, but the callback is registered only on a non-null
     * engine; the return value is always 0.
     */
    public int setTBCPCallback(IProxyMediaEngine mediaEngine) {
        MyLog.i("PrivateCallThreadProcTbcp", "setPocTBCPCallback");
        this.mMediaEngine = mediaEngine;
        if (mediaEngine != null) {
            mediaEngine.setPocTBCPCallback(this.mTBCPCallback);
        }
        return 0;
    }

    public void onDestroy() {
        MyLog.i("PrivateCallThreadProcTbcp", "onDestroy");
    }

    /**
     * Replaces any earlier listener; passing null stops dispatch, since the callback checks for
     * null before calling controlType.
     */
    public void registFloorControlListener(IFloorControlListener listener) {
        this.mFloorControlListener = listener;
    }

    /**
     * Maps the parsed subtype to one listener method. For example, subtype 2 calls
     * onReceiveTBTaken with the speaker number and name read from the same handler. Subtypes 10,
     * 12 to 14, 16, 17 and any value above 18 are ignored.
     */
    private void controlType(TBCPHandler data) {
        switch (data.getSubType()) {
            case 0:
                this.mFloorControlListener.onReceiveTBRequest();
                return;
            case 1:
                this.mFloorControlListener.onReceiveTBGranted();
                return;
            case 2:
                this.mFloorControlListener.onReceiveTBTaken(data.getSpeechManNumber(), data.getSpeechManName());
                return;
            case 3:
                this.mFloorControlListener.onReceiveTBDeny();
                return;
            case 4:
                this.mFloorControlListener.onReceiveTBRelease();
                return;
            case 5:
                this.mFloorControlListener.onReceiveTBIdle();
                return;
            case 6:
                this.mFloorControlListener.onReceiveTBRevoke();
                return;
            case 7:
                this.mFloorControlListener.onReceiveTBAck();
                return;
            case 8:
                this.mFloorControlListener.onReceiveTBPosition();
                return;
            case 9:
                this.mFloorControlListener.onReceiveTBQueued();
                return;
            case 11:
                this.mFloorControlListener.onReceiveTBDisconnect();
                return;
            case 15:
                this.mFloorControlListener.onReceiveTBConnect();
                return;
            case 18:
                this.mFloorControlListener.onReceiveTBTakenAck();
                return;
            default:
                return;
        }
    }

    /**
     * createTBRequest writes the packet into the cleared buffer and returns an int, which is
     * passed with the buffer to sendPocTBCP.
     */
    public void sendRequest(long uSsrc, String sMcId, int iCallMode) {
        MyLog.i("PrivateCallThreadProcTbcp", "sendRequest: ssrc = " + uSsrc);
        clearBuffer();
        this.mMediaEngine.sendPocTBCP(this.mSendBuffer, this.mTBCPHandler.createTBRequest(this.mSendBuffer, uSsrc, sMcId, iCallMode));
    }

    public void sendRelease(long uSsrc, String sMcId) {
        MyLog.i("PrivateCallThreadProcTbcp", "sendRelease: ssrc = " + uSsrc);
        clearBuffer();
        this.mMediaEngine.sendPocTBCP(this.mSendBuffer, this.mTBCPHandler.createTBRelease(this.mSendBuffer, uSsrc, sMcId));
    }

    /**
     * Works like sendRequest but builds an ack packet, and it does not log.
     */
    public void sendAck(long uSsrc, String sMcId, int iCallMode) {
        clearBuffer();
        this.mMediaEngine.sendPocTBCP(this.mSendBuffer, this.mTBCPHandler.createTBAck(this.mSendBuffer, uSsrc, sMcId, iCallMode));
    }

    /**
     * Zero-fills the whole buffer so bytes from a longer earlier packet do not remain after a
     * shorter new one.
     */
    private void clearBuffer() {
        int iLength = this.mSendBuffer.length;
        for (int i = 0; i < iLength; i++) {
            this.mSendBuffer[i] = (byte) 0;
        }
    }
}
