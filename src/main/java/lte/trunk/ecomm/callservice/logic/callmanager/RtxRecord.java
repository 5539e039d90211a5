package lte.trunk.ecomm.callservice.logic.callmanager;

import lte.trunk.ecomm.frmlib.commandinterface.container.Container;

/**
 * The video RTX values of the last own floor request, kept for the speaking configuration that
 * follows the grant, and cleared when the group call closes.
 */
public class RtxRecord {

    private static int sRtxSrcDes = 0;

    private static int sRtxSrcRes = 0;

    private static int sRtxTime = 0;

    /**
     * A null container or one without RTX values leaves the record as it is.
     */
    public static synchronized void updateRecordSrc(Container container) {
        if (container == null || !container.callReUploadMissPacketIndicate.hasValue()) {
            return;
        }
        sRtxSrcDes = container.callReUploadMissPacketIndicate.getsSrcDes();
        sRtxSrcRes = container.callReUploadMissPacketIndicate.getsSrcRes();
        sRtxTime = container.callReUploadMissPacketIndicate.getRtxTime();
    }

    public static synchronized void clearRtxSrc() {
        sRtxSrcDes = 0;
        sRtxSrcRes = 0;
        sRtxTime = 0;
    }

    public static synchronized int getRtxSrcDes() {
        return sRtxSrcDes;
    }

    public static synchronized int getRtxSrcRes() {
        return sRtxSrcRes;
    }

    public static synchronized int getRtxTime() {
        return sRtxTime;
    }
}
