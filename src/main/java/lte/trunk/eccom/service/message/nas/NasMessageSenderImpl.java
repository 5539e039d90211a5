/*
 * Sends ESmsMsg messages over NAS. Each message is converted to a NasMessage, and for PDU types 2
 * and 0 its transaction id is recorded on the stored row. The message is then turned into a PDU
 * string by NasParser and handed to TransportManager. A negative transport code makes the result
 * unsuccessful.
 */
package lte.trunk.eccom.service.message.nas;

import android.content.Context;

import lte.trunk.eccom.service.message.IMessageSender;
import lte.trunk.eccom.service.message.MessageSendException;
import lte.trunk.eccom.service.message.SendResult;
import lte.trunk.eccom.service.message.util.NasMessageConverter;
import lte.trunk.ecomm.common.transport.NasMessage;
import lte.trunk.ecomm.common.transport.TransportManager;
import lte.trunk.ecomm.common.transport.nasparser.NasParser;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;

public class NasMessageSenderImpl implements IMessageSender<NasMessage> {

    private static final String TAG = "NasMessageSenderImpl";

    Context mContext;

    TransportManager transportManager;

    public NasMessageSenderImpl(Context mContext, TransportManager transportManager) {
        this.mContext = mContext;
        this.transportManager = transportManager;
    }

    @Override
    public SendResult sendSms(ESmsMsg inputMsg) {
        SendResult result;

        // prepareToSend runs before the null check and only logs on null. A null conversion then
        // yields a failed result whose payload is a MessageSendException with
        // MESSAGE_NULL_POINTER.
        NasMessage msg = convert(inputMsg);

        prepareToSend(msg);
        if (msg != null) {
            result = sendMessage(msg);
        } else {
            result = new SendResult<>(false, new MessageSendException(MessageSendException.MESSAGE_NULL_POINTER));
        }

        return result;
    }

    @Override
    public NasMessage convert(ESmsMsg inputMsg) {
        NasMessage result;

        // Types 0010 and 0X17 take the ack conversion; any other type is built as a single
        // message.
        if (inputMsg.getMsgType().equals("0010") || inputMsg.getMsgType().equals("0X17")) {
            result = NasMessageConverter.convertAckToNasPacket(inputMsg);
        } else
            result = NasMessageConverter.getSingleMessage(mContext, inputMsg);

        return result;
    }

    private void updateNasTid(NasMessage nasMessage, long packId) {
        // PDU types 2 and 0 both store the tid against packId. Any other type leaves the row
        // unchanged, so a type 1 message records nothing.
        if (nasMessage.getPduType() == 2) {
            TmoSmsmmsProcessor.updateSmsmmsNasTid(packId, nasMessage.getTransactionIdentifier(), mContext);
        } else if (nasMessage.getPduType() == 0) {
            TmoSmsmmsProcessor.updateSmsmmsNasTid(packId, nasMessage.getTransactionIdentifier(), mContext);
        }
    }

    @Override
    public SendResult sendMms(ESmsMsg inputMsg) {
        return sendSms(inputMsg);
    }

    @Override
    public void sendVersion() {
        // nothing needed to be send
    }

    @Override
    public void sendAck(ESmsMsg inputMsg) {
        NasMessage ackmsg = convert(inputMsg);
        // Acks skip prepareToSend, so no tid is recorded for them. A null conversion is dropped
        // silently, and the send result is discarded.
        if (ackmsg != null)
            sendMessage(ackmsg);

    }

    @Override
    public SendResult sendGis(ELbsMsg inputLbsMsg) {
        // Returns null rather than a SendResult, so callers must check for null.
        return null;
    }

    @Override
    public SendResult sendMessage(NasMessage msg) {
        SendResult result;
        MyLog.i(TAG, "NAS msg to send is " + msg);
        String nasPduString = NasParser.parseMessageToString(msg);
        MyLog.i(TAG, "NAS msg pdu string to send is " + Utils.toSafeText(nasPduString));
        int sendcode = transportManager.send(nasPduString);

        // Only the sign matters: any code of 0 or more counts as success, and neither result
        // carries a payload.
        if (sendcode < 0)
            result = new SendResult<>(false);
        else
            result = new SendResult<>(true);
        return result;
    }

    @Override
    public void prepareToSend(NasMessage msg) {
        if (msg == null) {
            MyLog.e(TAG, " msg is null");
            return;
        }

        // The message timestamp is used as the row key. The update runs before sendMessage, so the
        // row already holds the tid when this message goes out.
        if (msg.getPduType() == 2) {
            updateNasTid(msg, msg.getTimeStamp());
        } else if (msg.getPduType() == 0) {
            updateNasTid(msg, msg.getTimeStamp());
        }
    }

}
