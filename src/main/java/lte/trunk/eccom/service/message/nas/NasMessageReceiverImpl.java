/*
 * Receives NAS-side ESmsMsg messages and fills in the base receiver's hooks for them. Every
 * supported message first has an ack built by NasMessageConverter and sent through SmsFacade. Type
 * 0X14 is treated as SMS/MMS and stored, never decrypted. Types 0010 and 0X17 with a NAS tid of 0
 * or more are acks: they are matched against sent messages, and the send result and a UI notice go
 * back through SmsFacade. Type 0X16 is a receipt, resolved to the ids of sent messages. Status,
 * error, version, connection and login events are accepted with no action.
 */
package lte.trunk.eccom.service.message.nas;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.eccom.service.message.MessageBaseReceiver;
import lte.trunk.eccom.service.message.bean.ErrorMsg;
import lte.trunk.eccom.service.message.bean.VersionMsg;
import lte.trunk.eccom.service.message.util.NasMessageConverter;
import lte.trunk.eccom.service.message.util.StatusConverterForNas;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.service.SmsFacade;

/**
 * Responsible to parse Receiving Nas messages
 *
 */
public class NasMessageReceiverImpl extends MessageBaseReceiver {

    private static final String TAG = "NasMessageReceiverImpl";

    public NasMessageReceiverImpl(Context context, SmsFacade smsFacade) {
        super(context, smsFacade);
    }

    @Override
    public void processMsg(ESmsMsg receivedMsg) {
        super.processMsg(receivedMsg);
    }

    @Override
    protected boolean checkTypeSupported(ESmsMsg receivedMsg) {
        return ESmsMsg.isLegalNasType(receivedMsg);
    }

    @Override
    protected boolean checkNeedToDecypt(ESmsMsg receivedMsg) {

        // Always false, so the base decryptMessage never runs for NAS messages.
        return false;
    }

    @Override
    protected boolean checkNeedToStorage(ESmsMsg receivedMsg) {
        // Matches checkSmsMmsType exactly, so every message that reaches processReceiveSmsMmms is
        // stored and noStorageProcess is never reached from there.
        if (receivedMsg.getMsgType().equals("0X14")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkSmsMmsType(ESmsMsg eSmsMsg) {
        if (eSmsMsg.getMsgType().equals("0X14")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkReceipType(ESmsMsg eSmsMsg) {
        if (eSmsMsg.getMsgType().equals("0X16")) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean checkAckType(ESmsMsg eSmsMsg) {
        int tid = eSmsMsg.getNasTid();
        String msgType = eSmsMsg.getMsgType();
        // A negative tid rules the message out as an ack even for type 0010 or 0X17. Such a
        // message then also fails the receipt and status checks and lands in the empty
        // processReceiveOther.
        if (tid < 0) {
            return false;
        } else {
            return msgType.equals("0010") ||
                    msgType.equals("0X17");
        }
    }

    @Override
    protected boolean checkStatusType(ESmsMsg eSmsMsg) {
        if (eSmsMsg.getMsgType().equals("0X15")) {
            return true;
        }
        return false;
    }

    @Override
    protected void processReceiveSmsMmms(ESmsMsg eSmsMsg) {
        super.processReceiveSmsMmms(eSmsMsg);
    }

    @Override
    protected void sendAckForReceiveMsg(ESmsMsg eSmsMsg) {
        // The second argument is passed as 0. When the converter returns null, nothing is sent and
        // only the log line shows it.
        ESmsMsg ack = NasMessageConverter.getAckEsmsMsgForReceiveMessage(eSmsMsg, 0);

        MyLog.i(TAG, "sendAck:ack message is " + ack);
        if (ack != null) {
            mSmsFacade.sendAck(ack);
        }

    }

    @Override
    protected void processReceiveAck(ESmsMsg eSmsMsg) {
        // Type 0010 is checked again for a tid of 0 or more and goes to the plain ack path; 0X17
        // goes to the status-ack path, which checks the tid itself.
        if (eSmsMsg.getMsgType().equals("0010") && eSmsMsg.getNasTid() >= 0) {
            processReceiveNasAck(eSmsMsg);
        } else if (eSmsMsg.getMsgType().equals("0X17")) {
            processReceiveNasStatusAck(eSmsMsg);
        }
    }

    private void processReceiveNasAck(ESmsMsg nasMessage) {

        MyLog.i(TAG, "is MSG_TYPE_ACK receive ack is " + nasMessage);
        int transationId = nasMessage.getNasTid();
        int ackCause = nasMessage.getCauseCode();
        // The plain ack path passes isStatusAck as false to the status converter.
        // processReceiveNasStatusAck differs only in passing true and in the lookup it uses.
        boolean isStatusAck = false;
        Log.i(TAG, "processReceiveAck: receive ack is " + nasMessage);
        if (transationId >= 0) {
            List<SmsmmsInfo> infos = TmoSmsmmsProcessor.getSendNasMessagesByTidForAck(nasMessage, mContext);
            // Each matched sent row gets its own result. A non-empty group marks the row as a
            // group message, and the cause code, ack kind and group flag map to a status. That
            // status is applied by the row's attach time, and then the UI is told about the row's
            // id. Null rows are skipped.
            if (infos != null && !infos.isEmpty()) {
                for (SmsmmsInfo info : infos) {
                    MyLog.i(TAG, "processReceiveAck: get belonge message is "
                            + info);
                    Log.i(TAG, "processReceiveAck: get belonge message is "
                            + info);
                    if (info == null) {
                        MyLog.e(TAG, "info == null");
                        continue;
                    }

                    boolean isGroup = false;

                    if (!TextUtils.isEmpty(info.getGroup())) {
                        isGroup = true;
                    } else {
                        MyLog.i(TAG, "info.getGroup() is empty");
                    }

                    long packageId = info.getAttatch_time();


                    int resultStatus = StatusConverterForNas.getSendStatusCode(ackCause, isStatusAck, isGroup);
                    MyLog.i(TAG, "processReceiveAck: resultStatus is " + resultStatus);
                    Log.i(TAG, "processReceiveAck: get belonge message is "
                            + info);
                    mSmsFacade.dealSendResultcode(resultStatus, packageId);

                    mSmsFacade.sendNasAckMsgForUi(info.getId());

                }
            } else {
                MyLog.e(TAG, "infos is null or infos is empty ");
            }
        } else {
            MyLog.e(TAG, "transationId < 0 ");
        }
    }

    private void processReceiveNasStatusAck(ESmsMsg nasMessage) {
        MyLog.i(TAG, "is MSG_TYPE_ACK receive ack is " + nasMessage);
        int ackCause = nasMessage.getCauseCode();
        boolean isStatusAck = true;
        int nasTid = nasMessage.getNasTid();
        if (nasTid >= 0) {
            // Rows are found with the status-ack lookup; the steps for each row match
            // processReceiveNasAck.
            List<SmsmmsInfo> infos = TmoSmsmmsProcessor.getSendNasMessagesByTidForStatusAck(nasMessage, mContext);
            if (infos != null && !infos.isEmpty()) {
                for (SmsmmsInfo info : infos) {
                    if (info == null) {
                        MyLog.e(TAG, "info == null");
                        continue;
                    }

                    boolean isGroup = false;

                    if (!TextUtils.isEmpty(info.getGroup())) {
                        isGroup = true;
                    } else {
                        MyLog.i(TAG, "info.getGroup() is empty");
                    }

                    long packageId = info.getAttatch_time();

                    int resultStatus = StatusConverterForNas.getSendStatusCode(ackCause, isStatusAck, isGroup);
                    MyLog.i(TAG, "processReceiveAck: resultStatus is " + resultStatus);
                    mSmsFacade.dealSendResultcode(resultStatus, packageId);

                    mSmsFacade.sendNasAckMsgForUi(info.getId());
                }
            } else {
                MyLog.e(TAG, "infos is null or infos is empty");
            }

        } else {
            MyLog.e(TAG, "nasTid < 0");
        }
    }

    @Override
    protected void processReceiveReceiptMsg(ESmsMsg eSmsMsg) {
        super.processReceiveReceiptMsg(eSmsMsg);
    }

    @Override
    protected List<Integer> getReceiptTargetIds(ESmsMsg eSmsMsg) {
        // Never returns null: when no sent rows match, the list is empty, which the base class
        // treats as nothing to do. The ids are returned unfiltered, and the base class drops ids
        // of 0 or less.
        int transactionId = eSmsMsg.getNasTid();
        MyLog.i(TAG, "dealReceiptMsg received receipt nas msg tid " + transactionId);
        List<Integer> smsIds = new ArrayList<>();
        List<SmsmmsInfo> msgs = TmoSmsmmsProcessor.getSendNasMessagesByTidForReceipt(eSmsMsg, mContext);
        if (msgs != null && !msgs.isEmpty()) {
            for (SmsmmsInfo msg : msgs) {
                smsIds.add(msg.getId());
            }
        }
        MyLog.i(TAG, "getReceiptTargetIds result smsId is " + Arrays.toString(smsIds.toArray()));
        return smsIds;
    }

    @Override
    public void processErrorMsg(ErrorMsg msg) {

    }

    @Override
    public void processVersionMsg(VersionMsg msg) {

    }

    @Override
    public void processConnectionStatusChanged(int connected) {

    }

    @Override
    public void ProcessLoginError(int errorCode) {

    }

    @Override
    protected void noStorageProcess(ESmsMsg eSmsMsg) {

    }

    /**
     * Left empty, so unmatched types are acked and then dropped.
     */
    @Override
    protected void processReceiveOther(ESmsMsg eSmsMsg) {

    }

    /**
     * Left empty, so a received 0X15 is acked but otherwise ignored.
     */
    @Override
    protected void processReceiveStatus(ESmsMsg eSmsMsg) {

    }

}
