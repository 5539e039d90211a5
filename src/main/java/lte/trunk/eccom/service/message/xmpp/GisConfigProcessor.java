/*
 * Applies GIS reporting settings pushed over XMPP to the local data store and acknowledges them.
 * processReceiveGisConfig picks out each GISCFG element of an incoming EappMoc, writes every item
 * through updateGisConfig, then calls sendResponseMsg. sendResponseMsg answers with a RESULT IQ
 * through the connection held by the shared XmppConnectionManager.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.XmppIQ;

public class GisConfigProcessor {
    private XmppConnectionManager xmppConnectionManager;

    private static final String TAG = "GisConfigProcessor";

    /**
     * These are the keys read from each item Bundle of a GISCFG element; all five must be present,
     * and the four numeric ones must parse as integers.
     */
    private static final String GIS_ISDN = "ISDN";

    private static final String GIS_SWITCH = "GISRptSwt";

    private static final String GIS_DISTANCE = "GISRptDis";

    private static final String GIS_PERIOD = "GISRptPrd";

    private static final String GIS_EVENT = "GISEvt";

    private static final String GIS_CFG = "GISCFG";

    private static final String STATE_MSG_CFG = "GISCFG";

    private static final String STATE_CODE = "StateCode";

    private static final String STATE_VALUE = "StateValue";

    public GisConfigProcessor(XmppConnectionManager xmppConnectionManager) {
        this.xmppConnectionManager = xmppConnectionManager;
    }

    public void processReceiveGisConfig(EappMoc eappMoc) {
        List<EappMoc.Moc> myMocs = eappMoc.getMocs();
        // If the packet carries several GISCFG elements, each one is written and acknowledged
        // separately, so the sender receives one reply per element.
        for (EappMoc.Moc myMoc : myMocs) {
            if (GIS_CFG.equals(myMoc.getName())) {

                MyLog.i(TAG, "receive a message for " + myMoc.getName() + " with xmmp service");
                List<Bundle> items = myMoc.getItems();

                // 更新GIS配置
                for (Bundle item : items) {
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // value, which aborts the loop before the reply is sent and leaves earlier
                    // items already written.
                    updateGisConfig(item.getString(GIS_ISDN), Integer.parseInt(item.getString(GIS_DISTANCE)),
                            Integer.parseInt(item.getString(GIS_SWITCH)), Integer.parseInt(item.getString(GIS_EVENT)),
                            Integer.parseInt(item.getString(GIS_PERIOD)));
                }

                // 返回回复的xmpp消息
                sendResponseMsg(eappMoc);
            }
        }
    }

    // 发送更改GIS配置信息的回复消息
    private void sendResponseMsg(EappMoc myEappMoc) {
        // The reply copies the request's packet ID and is addressed to its sender so the peer can
        // pair it with the request; no MOC element is added to it.
        EappMoc replyMoc = new EappMoc();
        replyMoc.setType(XmppIQ.Type.RESULT);
        replyMoc.setTo(myEappMoc.getFrom());
        replyMoc.setPacketID(myEappMoc.getPacketID());

        // A missing manager or an empty connection ID only logs and drops the reply; the
        // configuration already written stays in place.
        if (null == xmppConnectionManager) {
            MyLog.e(TAG, "send the result msg for status config, xmppConnectionManager is null, not send");
            return;
        }

        XmppManager mXmppMgr = xmppConnectionManager.getXmppManager();
        String mXmppConId = XmppConnectionManager.getXmppConnectionId();

        if (TextUtils.isEmpty(mXmppConId)) {
            MyLog.e(TAG, "send the qurey msg for status config, connectionID is null, not send");
            return;
        }

        if (mXmppMgr.sendMessage(mXmppConId, replyMoc)) {
            MyLog.i(TAG, "send the response msg to MDC successfully");
        }
        else {
            MyLog.w(TAG, "send the response msg to MDC failed");
        }
    }

    // 更新GIS配置信息
    private void updateGisConfig(String isdn, int distance, int gisswitch, int event, int period) {
        String uriGis = DataManager.getUriFor("mdcconfig", "GIS/");
        Bundle myBundle = new Bundle();
        myBundle.putString("GPSMSG_000", isdn);
        // Values are stored as strings after a parse and re-format, so a received 007 is stored as
        // 7 and +5 as 5.
        myBundle.putString("GPSMSG_004", Integer.toString(distance));
        myBundle.putString("GPSMSG_001", Integer.toString(gisswitch));
        myBundle.putString("GPSMSG_003", Integer.toString(event));
        myBundle.putString("GPSMSG_002", Integer.toString(period));
        MyLog.i(TAG, "distance is " + distance + "," + "gisswitch is " + gisswitch + "," + "event is " + event + ","
                + "period is" + period);
        // A write failure is only logged, so the caller still acknowledges the request even when
        // the store rejects the values.
        if (!DataManager.getDefaultManager().setValuesByPart(uriGis, myBundle, true)) {
            MyLog.e(TAG, "the value of Gis failed to write into DC!");
        }
    }
}
