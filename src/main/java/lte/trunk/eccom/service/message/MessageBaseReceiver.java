/*
 * Base for receivers that take incoming ESmsMsg objects and route them by type. processMsg drops
 * unsupported types, runs an ack hook for the rest, then hands the message to the first matching
 * handler: SMS/MMS, ack, receipt, status, or a catch-all. SMS/MMS handling stores the message
 * through SmsFacade and, only when storage yields an id, may decrypt it and then broadcasts a
 * new-message notice. Receipts are resolved to sent-message ids and passed to SmsFacade one by
 * one. Subclasses supply the type predicates and the receipt target ids.
 */
package lte.trunk.eccom.service.message;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.encrypt.EncryptHelper;
import lte.trunk.tapp.sms.service.SmsBroadcast;
import lte.trunk.tapp.sms.service.SmsFacade;

public abstract class MessageBaseReceiver implements IMessageReceiverCallback {

    private static final String TAG = "MessageBaseReceiver";
    protected Context mContext;
    protected SmsFacade mSmsFacade;

    public MessageBaseReceiver(Context context, SmsFacade smsFacade) {
        mSmsFacade = smsFacade;
        // Keeps the application context rather than the caller's, so the receiver does not hold on
        // to a shorter-lived context.
        mContext = context.getApplicationContext();
    }

    @Override
    public void processMsg(ESmsMsg receivedMsg) {
        // The ack hook runs before dispatch, so every supported message gets it, including ones
        // that end in processReceiveOther. The predicates are tried in this order and the first
        // one that returns true wins.
        if (!checkTypeSupported(receivedMsg)) {
            MyLog.e(TAG, "error type ");
            return;
        }
        sendAckForReceiveMsg(receivedMsg);
        if (checkSmsMmsType(receivedMsg)) {
            processReceiveSmsMmms(receivedMsg);
        } else if (checkAckType(receivedMsg)) {
            processReceiveAck(receivedMsg);
        } else if (checkReceipType(receivedMsg)) {
            processReceiveReceiptMsg(receivedMsg);
        } else if (checkStatusType(receivedMsg)) {
            processReceiveStatus(receivedMsg);
        } else {
            processReceiveOther(receivedMsg);
        }
    }

    /**
     * Checks whether the type of the received message is supported.
     *
     * @param receivedMsg , input parameter for ESMS
     */
    protected abstract boolean checkTypeSupported(ESmsMsg receivedMsg);

    protected abstract boolean checkNeedToStorage(ESmsMsg receivedMsg);

    protected abstract boolean checkNeedToDecypt(ESmsMsg receivedMsg);

    protected abstract boolean checkSmsMmsType(ESmsMsg eSmsMsg);

    protected abstract boolean checkReceipType(ESmsMsg eSmsMsg);

    protected abstract boolean checkAckType(ESmsMsg eSmsMsg);

    protected abstract boolean checkStatusType(ESmsMsg eSmsMsg);

    protected void processReceiveSmsMmms(ESmsMsg eSmsMsg) {
        // -1 means not stored. It stays -1 when storage is skipped, so messages that go to
        // noStorageProcess are never decrypted or announced. Example: startStorage returns 12, so
        // decryption may run for id 12 and a broadcast follows; a return of -1 stops here.
        int smsId = -1;
        if (checkNeedToStorage(eSmsMsg)) {
            smsId = storageMessage(eSmsMsg);
        } else {
            noStorageProcess(eSmsMsg);
        }

        if (smsId > -1) {
            if (checkNeedToDecypt(eSmsMsg)) {
                decryptMessage(eSmsMsg, smsId);
            }

            // The notice looks up the stored row by the message timestamp as a string, not by
            // smsId.
            notifyNewMessageComing(String.valueOf(eSmsMsg.getTimestamp()));
        }
    }

    private int storageMessage(ESmsMsg eSmsMsg) {
        int smsId = mSmsFacade.startStorage(eSmsMsg);

        return smsId;
    }

    private void decryptMessage(ESmsMsg eSmsMsg, int smsId) {
        // Decryption only happens on TD terminals; elsewhere the stored row is left as it is. On a
        // TD terminal the row's encrypt status is set to 3 before any decryption starts, and IO or
        // interrupt failures are only logged.
        if (!DeviceInfo.isTDTerminal()) {
            return;
        }
        MyLog.i(TAG, "Start decrypt!");
        try {

            EncryptHelper eh = EncryptHelper.getInstance(mContext);
            SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.getSmsmmsInfo(smsId, mContext);

            TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(3, smsId,
                    mContext);

            if ("0104".equals(eSmsMsg.getMsgType()) && !TextUtils.isEmpty(eSmsMsg
                    .getAttach())) {
                //暂时不处理
            } else {
                eh.processEncryptOrDecrypt(smsmmsInfo, null, null,
                        0, mContext);
            }
        } catch (IOException e) {
            MyLog.e(TAG, "decrypt IOException", e);
        } catch (InterruptedException e) {
            MyLog.e(TAG, "decrypt InterruptedException", e);
        }
    }

    private void notifyNewMessageComing(String messageId) {
        SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(messageId, 0, RuntimeEnv.appContext);
        SmsBroadcast.sendNewSmsmmsBroadcast(info, 1, RuntimeEnv.appContext);
    }

    protected void sendAckForReceiveMsg(ESmsMsg eSmsMsg) {

    }

    protected void processReceiveAck(ESmsMsg eSmsMsg) {

    }

    protected abstract void processReceiveStatus(ESmsMsg eSmsMsg);

    protected void processReceiveReceiptMsg(ESmsMsg eSmsMsg) {
        // A null or empty list does nothing. Null and non-positive ids are skipped, so [0, 7,
        // null, 3] reaches SmsFacade as 7 and then 3.
        List<Integer> targetIds = getReceiptTargetIds(eSmsMsg);
        if (targetIds != null && !targetIds.isEmpty()) {
            for (Integer i : targetIds) {
                if (i != null && i > 0) {
                    mSmsFacade.processReceiveReceiptMsg(i);
                }
            }
        }
    }

    protected abstract void processReceiveOther(ESmsMsg eSmsMsg);

    protected abstract List<Integer> getReceiptTargetIds(ESmsMsg eSmsMsg);

    protected void noStorageProcess(ESmsMsg eSmsMsg) {

    }

}
