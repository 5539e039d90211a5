/*
 * Routes XMPP traffic between a connection manager and the rest of the messaging service. Outgoing
 * SMS, MMS, ack, version and GIS requests go straight to an XmppMessageSenderImpl, while the
 * anonymous XmppListener receives packets and connection-state changes. Incoming packets are
 * dispatched by runtime class to message, version or config handling, using a converter chosen
 * once from the type given to the constructor. State changes may trigger a reconnect, and a
 * Handler later resends whatever is still held in the connection manager's sent map.
 */
package lte.trunk.eccom.service.message.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.AbstractMap;
import java.util.Set;

import lte.trunk.eccom.service.message.IMessageReceiverCallback;
import lte.trunk.eccom.service.message.IMessageSender;
import lte.trunk.eccom.service.message.IRouterWraper;
import lte.trunk.eccom.service.message.SendResult;
import lte.trunk.eccom.service.message.bean.ErrorMsg;
import lte.trunk.eccom.service.message.bean.VersionMsg;
import lte.trunk.eccom.service.message.util.XmppMessageConverter;
import lte.trunk.eccom.service.message.util.XmppMessageConverterFactory;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.xmpp.XmppListener;
import lte.trunk.tapp.sdk.xmpp.packet.EappMoc;
import lte.trunk.tapp.sdk.xmpp.packet.VersionPacketPro;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sdk.xmpp.packet.XmppPacket;
import lte.trunk.tms.api.sm.SMManager;

public class XmppRouterImpl implements IRouterWraper {
    private static final String TAG = "XmppRouterImpl";

    /**
     * Created by the field initializer, so it already exists when the constructor hands it to
     * XmppConnectionManager; its callbacks read receiverCallback, converter and type, which the
     * constructor assigns later.
     */
    XmppListener tmoListener = new XmppListener() {
        @Override
        public void onReceive(XmppPacket smackPacket) {
            try {
                MyLog.w(TAG, "onReceive packet");

                // A null packet triggers a version send; every instanceof check below is false for
                // null, so nothing else runs for it.
                if (smackPacket == null) {
                    xmppMessageSender.sendVersion();
                }

                if (smackPacket != null) {
                    MyLog.w(TAG, "Receive smackPacket:" + smackPacket.getPacketID());
                }
                // Dispatch is by the packet's runtime class; a packet of any other class is only
                // logged.
                if (smackPacket instanceof XmppMessage) {
                    XmppMessage smsMsg = (XmppMessage) smackPacket;
                    processMessage(smsMsg);
                } else if (smackPacket instanceof VersionPacketPro) {
                    VersionPacketPro smsMsg = (VersionPacketPro) smackPacket;
                    // Version packets need the converter; without one the packet is logged and
                    // dropped.
                    if (converter == null) {
                        MyLog.e(TAG, "processMessage: converter is null , type is " + type);
                        return;
                    }
                    VersionMsg versionMsg = converter.getVersionMsgFromPacket(smsMsg);
                    receiverCallback.processVersionMsg(versionMsg);
                 } else if (smackPacket instanceof EappMoc) {
                    EappMoc eappAsmack = (EappMoc)smackPacket;
                    processReceiveStatusConfig(eappAsmack);
                    // Status config is handled for every EappMoc, but GIS config only when type is
                    // not 1, the mode the log calls btrunc.
                    if (type != 1) {
                        processReceiveGisConfig(eappAsmack);
                    } else {
                        MyLog.e(TAG, "btrunc mode gis config not received");
                    }
                }
            } catch (Exception e) {
                // Any exception from conversion or the callbacks, including a packet id that does
                // not parse as a long in processMessage, is logged here and that packet is
                // dropped.
                MyLog.e(TAG, "onReceive Exception : ", e);
            }


        }

        @Override
        public void onStateChange(int newState) {
            MyLog.i(TAG, "SMS onStateChange newState=" + newState);
            receiverCallback.processConnectionStatusChanged(newState);

            // In type 1, state 1 sends a status query, and processBtruncConnectionChange below
            // then records that same state as ready.
            if((newState == 1)
                    && (type == 1)) {
                processQueryStatusConfig();
                MyLog.i(TAG, "sms sendbroadcast availState,STATE_CODE_LOGIN_SUC");
            }

            if (type == 1) {
                processBtruncConnectionChange(newState);
            }

            // Reconnects when the state is 0, or when it is 2 and either the type is 1 or the
            // login status reads 0; for example, type 0 with state 2 and login status 1 does not
            // reconnect.
            if(newState == 0
                    || (newState == 2
                    && (type == 1 || SMManager.getDefaultManager().getLoginStatus() == 0))) {
                MyLog.i(TAG, "on state change reconect");
                xmppConnectionManager.connectAsyncIgnoreLogin();
                // resend the unacknowledged messages a while after reconnecting
                if(xmppConnectionManager.hasSendingSmg()){
                    // Removing any pending request first keeps only one resend queued and restarts
                    // its 10*1000 ms (10 second) delay on each reconnect.
                    if(myHandler.hasMessages(SEND_NOTIFY_UNSENT_MSG))
                        myHandler.removeMessages(SEND_NOTIFY_UNSENT_MSG);
                    myHandler.sendEmptyMessageDelayed(SEND_NOTIFY_UNSENT_MSG, 10*1000);
                }
            }
        }

        // Error codes reported by the connection are ignored.
        @Override
        public void onProcessError(int error) {

        }
    };

    Context mContext;
    XmppConnectionManager xmppConnectionManager;
    IMessageReceiverCallback receiverCallback;
    IMessageSender<XmppPacket> xmppMessageSender;
    XmppMessageConverter converter;
    /**
     * Mode value from the constructor; it selects the converter and enables the type-1 branches in
     * the listener.
     */
    int type = 0;
    StatusConfigProcessor statusConfigProcessor;
    GisConfigProcessor gisConfigProcessor;
    /**
     * Built with no Looper argument, so it is bound to the looper of the thread that constructs
     * the router, and the delayed resend runs there.
     */
    MyHandler myHandler;
    private static final int SEND_NOTIFY_UNSENT_MSG = 1001;
    private class MyHandler extends Handler {
        public MyHandler() {
        }
        @Override
        public void handleMessage(Message msg) {
            // Resends each message still held in sentMap, looked up by its id, then empties the
            // map through clearSentMsg once the loop has finished.
            if(msg.what == SEND_NOTIFY_UNSENT_MSG) {
                Set<Long> msgIds = ((AbstractMap) xmppConnectionManager.sentMap).keySet();

                if(msgIds == null) return;
                for(long id : msgIds) {
                    MyLog.i(TAG, "resend msg id" + id);
                    xmppMessageSender.sendMessage(xmppConnectionManager.sentMap.get(id));
                }
                xmppConnectionManager.clearSentMsg();
            }
        }
    }
    /**
     * The connection manager gets the listener and the type first; the sender and both config
     * processors share that same manager, and the converter comes from the factory by type and may
     * be null, which the receive paths check.
     */
    public XmppRouterImpl(Context context, IMessageReceiverCallback msgReceiverCallback,
            int myType) {

        this.mContext = context;
        this.receiverCallback = msgReceiverCallback;
        xmppConnectionManager = new XmppConnectionManager(context, tmoListener,myType);
        xmppMessageSender = new XmppMessageSenderImpl(context, xmppConnectionManager,myType);
        this.type = myType;
        converter = XmppMessageConverterFactory.getXmppMessageConvertor(type);
        statusConfigProcessor = new StatusConfigProcessor(xmppConnectionManager);
        gisConfigProcessor = new GisConfigProcessor(xmppConnectionManager);
        myHandler = new MyHandler();
    }

    private void processReceiveGisConfig(EappMoc eappMoc) {
        if (gisConfigProcessor == null) {
            MyLog.e(TAG, "processGisConfig failed , gisConfigProcessor is null" );
            return;
        } else if (eappMoc == null) {
            MyLog.e(TAG, "processGisConfig failed , eappMoc is null" );
            return;
        }
        gisConfigProcessor.processReceiveGisConfig(eappMoc);
    }

    private void processMessage(XmppMessage smsMsg) {
        String perfSwitchUri = DataManager.getUriFor("cm_tapp_config",
                "T1404");
        // Config value T1404 is read with a default of 0, and only when it is 0 is the second,
        // RECV SMS log line written.
        int switch_ = DataManager.getDefaultManager().getInt(perfSwitchUri, 0);
        MyLog.i("SP_KPI", "[SMS]receiveMessage: to=" + Utils.toSafeText(smsMsg.getTo())
                + ",from=" + Utils.toSafeText(smsMsg.getFrom()) + ",id=" + smsMsg.getPacketID()
                + ",type=" + smsMsg.getType() + ",body=" + Utils.toSafeText(smsMsg.getBody())
                + ",msgType=" + smsMsg.getProperty("MsgType"));

        if (switch_ == 0) {
            MyLog.i("RECV SMS", "messageXML: to=" + Utils.toSafeText(smsMsg.getTo())
                    + ",from=" + Utils.toSafeText(smsMsg.getFrom()) + ",id=" + smsMsg.getPacketID()
                    + ",type=" + smsMsg.getType() + ",body=" + Utils.toSafeText(smsMsg.getBody())
                    + ",msgType=" + smsMsg.getProperty("MsgType"));
        }

        if (converter == null) {
            MyLog.e(TAG, "processMessage: converter is null , type is " + type);
            return;
        }
        // The packet id must parse as a long, and it is passed to popSentMsg before the error
        // check, so error replies and normal messages both go through it.
        long sendPackageId = Long.valueOf(smsMsg.getPacketID());
        xmppConnectionManager.popSentMsg(sendPackageId);
        // Error-type packets become an ErrorMsg and stop here; all others are converted to an
        // ESmsMsg with 0 as the second argument.
        if (smsMsg.getType() == XmppMessage.Type.error) {
            ErrorMsg errorMsg = converter.getErrorMsgFromPacket(smsMsg);
            receiverCallback.processErrorMsg(errorMsg);
            return;
        }
        ESmsMsg eSmsMsg = converter.getSmsMsgFromAsmack(smsMsg, 0);
        receiverCallback.processMsg(eSmsMsg);
    }

    /**
     * Each send method delegates directly to the sender and returns its result unchanged.
     */
    @Override
    public SendResult sendSms(ESmsMsg inputMsg) {
        return xmppMessageSender.sendSms(inputMsg);
    }

    @Override
    public SendResult sendMms(ESmsMsg inputMsg) {
        return xmppMessageSender.sendMms(inputMsg);
    }


    @Override
    public void sendAck(ESmsMsg inputMsg) {
        xmppMessageSender.sendAck(inputMsg);
    }


    @Override
    public void sendVersion() {
        xmppMessageSender.sendVersion();
    }

    @Override
    public SendResult sendGis(ELbsMsg inputLbsMsg){
        return xmppMessageSender.sendGis(inputLbsMsg);
    }

    private void processReceiveStatusConfig(EappMoc eappMoc) {
        if (statusConfigProcessor == null) {
            MyLog.e(TAG, "processStatusConfig failed , statusConfigProcessor is null" );
            return;
        } else if (eappMoc == null) {
            MyLog.e(TAG, "processStatusConfig failed , eappMoc is null" );
            return;
        }
        statusConfigProcessor.processReceiveStatusConfig(eappMoc);
    }

    private void processQueryStatusConfig() {
        if (statusConfigProcessor == null) {
            MyLog.e(TAG, "processStatusConfig failed , statusConfigProcessor is null" );
            return;
        }
        statusConfigProcessor.sendStatusQueryMessage();
    }

    /**
     * Only state 1 is stored as true; any other state, such as 0 or 2, stores false under runtime
     * SMS_AUTHEN_STATUS.
     */
    private void processBtruncConnectionChange(int connectState) {
        if (connectState == 1) {
            saveStateToDC(true);
        } else {
            saveStateToDC(false);
        }
    }

    private void saveStateToDC(boolean isBtruncReady) {
        MyLog.i(TAG, "xmpp connected =" + isBtruncReady);
        String uri = DataManager.getUriFor("runtime",
                "SMS_AUTHEN_STATUS");
        DataManager.getDefaultManager().setBoolean(uri, isBtruncReady);
    }
}
