/*
 * Handles location messages that arrive already decoded as ELbsMsg through the IMessageCallBack
 * interface. processPacket queues each message on a background HandlerThread; processMessage then
 * dispatches on getMsgType: ack types set a timer and notify the facade, "0011" carries a server
 * error, and "0006" and "0019" go to the "Gis.Subscribe" reporter. processState stores the link
 * state in the static xmppState and posts to a main-looper handler, which re-subscribes on state 1
 * and switches the reporter off on states 0 and 3. prepareForLoginOut asks the same reporter to
 * act before logout.
 */
package lte.trunk.tapp.lbs.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.gismessage.receiver.IMessageCallBack;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.BatchElbsMsg;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;

public class LbsMessgerProcessor implements IMessageCallBack<ELbsMsg> {
    private static final String TAG = "LbsMessgerProcessor";
    private static final String GIS_ISDN = "ISDN";
    private static final String GIS_CFG = "GISCFG";
    private static final String GIS_DISTANCE = "GISRptDis";
    private static final String GIS_SWITCH = "GISRptSwt";
    private static final String GIS_EVENT = "GISEvt";
    private static final String GIS_PERIOD = "GISRptPrd";
    private LbsFacade mLbsFacade = null;
    private HandlerThread mProcessXMsgHThread;
    private Handler mProcessXMsgHandler;
    /**
     * Static and separate from LbsListener's own xmppState; it stays -1 until state 0, 1 or 3
     * arrives.
     */
    private static int xmppState = -1;

    private static final int WHAT_GIS_INIT = 1;
    private static final int WHAT_GIS_FINIT = 2;

    /**
     * Creates neither the facade reference nor the worker thread; only the other constructor sets
     * up what processPacket and processMessage rely on.
     */
    public LbsMessgerProcessor() {

    }

    public LbsMessgerProcessor(LbsFacade lbsFacade) {
        mLbsFacade = lbsFacade;
        mProcessXMsgHThread = new HandlerThread("processXmppMessage");
        mProcessXMsgHThread.start();
        // getLooper waits for the started thread's looper, so start() must come first.
        mProcessXMsgHandler = new ProcessXMsgHandler(mProcessXMsgHThread.getLooper());
    }


    /**
     * get xmpp state
     *
     * @return
     */
    public static int getXmppState() {
        return xmppState;
    }

    private void processMessage(ELbsMsg eLbsMsg) {
        MyLog.i(TAG, "receive LbsMsg:" + eLbsMsg.toString());

        String msgType = eLbsMsg.getMsgType();
        if (msgType.equals("17")
                || msgType.equals("18")) {
            MyLog.i(TAG, "is MSG_TYPE_ACK");
            // Here the ack key comes from the message timestamp rather than a packet ID, and the
            // same value is used for the alarm and for the ack.
            long packageId = Long.valueOf(eLbsMsg.getTimestamp());
            // 1、set timer for ack
            mLbsFacade.setAckAlarm(0,
                    "lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT",
                    packageId, packageId);
            mLbsFacade.dealSubscribeAck(1,
                    packageId, eLbsMsg, msgType);
        } else if ("0011"
                .equals(msgType)) {// //异常消息直接透传
            // A "0011" message carries its own error condition; only "not-allowed" is reported to
            // the facade with code 3 and the timestamp, and other conditions just log the return
            // code.
            String errCondition = eLbsMsg.getCondition();
            MyLog.e(TAG, "smackMsg.getType()=error: "
                    + Utils.toSafeText(eLbsMsg.getErrBody()));
            MyLog.e(TAG, "errcode: " + errCondition);
            if ("not-allowed".equals(errCondition)) {
                MyLog.i(TAG, "is MSG_TYPE_FAIL of not-allowed");
                mLbsFacade.dealSubscribeAck(3,
                        eLbsMsg.getTimestamp(),
                        null, null);
            } else {
                MyLog.i(TAG, "is MSG_TYPE_FAIL of lbsmsg  returnCode is " + eLbsMsg.getReturnCode());
            }
        } else if ("0006"
                .equals(msgType)) {
            // notify the gis subscribe reporter
            GisBaseReporter gisBaseReporter = GisReportManager.getInstance()
                    .GetReporterByType("Gis.Subscribe");
            ((GisGroupSubscribeReporter) gisBaseReporter).gisInfoProcess(eLbsMsg);
        } else if ("0019".equals(msgType)) {
            // A "0019" message is cast to BatchElbsMsg and passed to the reporter's batch path,
            // while "0006" takes the single-message path.
            GisBaseReporter gisBaseReporter = GisReportManager.getInstance()
                    .GetReporterByType("Gis.Subscribe");
            ((GisGroupSubscribeReporter) gisBaseReporter)
                    .batchGisInfoProcess((BatchElbsMsg) eLbsMsg);
        } else {
            // Every type other than "17", "18", "0011", "0006" and "0019" is only logged.
            MyLog.e(TAG, "other msg type");
        }
    }

    @Override
    public int processPacket(ELbsMsg lbsMsg) {
        Message msg = Message.obtain();
        msg.obj = lbsMsg;
        // Returns 0 as soon as the message is queued, before it is processed, so the result does
        // not reflect the outcome.
        mProcessXMsgHandler.sendMessage(msg);
        return 0;
    }

    @Override
    public int processState(int newState) {
        MyLog.i(TAG, "LBS onStateChange newState=" + newState);
        // State 1 triggers re-subscription, states 0 and 3 both switch the reporter off, and any
        // other state leaves xmppState unchanged and posts nothing.
        switch (newState) {
            case 1:
                xmppState = newState;
                mHandler.sendEmptyMessage(WHAT_GIS_INIT);
                break;
            case 0:
            case 3:
                xmppState = newState;
                mHandler.sendEmptyMessage(WHAT_GIS_FINIT);
                break;
        }
        return 0;
    }

    @Override
    public int prepareForLoginOut() {
        MyLog.i(TAG, "prepareForLoginOut");
        GisGroupSubscribeReporter reporter = (GisGroupSubscribeReporter) GisReportManager
                .getInstance().GetReporterByType(
                        "Gis.Subscribe");
        // Runs on the caller's thread rather than the worker or main handler, and returns the
        // reporter's result unchanged.
        return reporter.reportAfterLogout();
    }

    /**
     * This field initializer runs before the constructor body, so the main-looper handler exists
     * before any processState call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case WHAT_GIS_INIT:
                    if (mLbsFacade != null) {
                        try {
                            mLbsFacade
                                    .reSubscribeOnXmppConnect(MessageDataCenterAgent
                                            .getUsername());// 4.将登录用户的信息传给订阅上报模块：登录用户标识
                        } catch (RemoteException e) {
                            // A failed re-subscription is only printed and is not retried here.
                            e.printStackTrace();
                        }
                    }
                    break;
                case WHAT_GIS_FINIT:
                    MyLog.i(TAG, "set false when xmpp closed");
                    GisReportManager.getInstance().GetReporterByType(
                            "Gis.Subscribe").setSwitch(false);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private class ProcessXMsgHandler extends Handler {
        public ProcessXMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            ELbsMsg eLbsMsg = (ELbsMsg) msg.obj;
            // A message queued with a null object is logged and dropped rather than dispatched.
            if (null == eLbsMsg) {
                MyLog.e(TAG, "args err: message=null");
                return;
            }
            processMessage(eLbsMsg);
        }
    }


}
