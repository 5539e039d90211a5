/*
 * Exposes SMS/MMS chat queries and read-marking to remote callers through the generated
 * ITmoSmsProcessorFacade.Stub by forwarding each call to a static TmoSmsmmsProcessor method. The
 * SmsService given at construction is passed along as the last argument of every such call. No
 * other state is kept, so the methods can be called in any order.
 */
package lte.trunk.tapp.sms.service;

import java.util.List;

import lte.trunk.ecomm.api.message.ChatInfo;
import lte.trunk.ecomm.api.message.MessageInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;

public class TmoSmsProcessorFacade extends ITmoSmsProcessorFacade.Stub {

    private static final String TAG = "SmsProcessorFacade";

    /**
     * Set once in the constructor and passed unchanged to every TmoSmsmmsProcessor call.
     */
    private SmsService mService;

    public TmoSmsProcessorFacade(SmsService sevice) {
        mService = sevice;
    }

    public List<MessageInfo> getChatSmsMsgsByThread(int threadId) {
        List<MessageInfo> chatList = TmoSmsmmsProcessor.getChatSmsMsg(threadId, mService);
        return chatList;
    }

    public List<ChatInfo> getSmsmmsThreadInfoList() {
        List<ChatInfo> chatList = TmoSmsmmsProcessor.getMessageThreadInfoList(mService);
        return chatList;
    }

    public void setReadSmsByThreadId(int threadId) {
        TmoSmsmmsProcessor.setReadSms(threadId, mService);
    }

    /**
     * Only a type of exactly 1 becomes true for the processor's flag; 0, 2 or any other value
     * becomes false.
     */
    public void setReadSmsByThreadType(String target, int type) {
        TmoSmsmmsProcessor.setReadSms(target, type == 1, mService);
    }

    public MessageInfo getMessageInfo(int smsId) {
        // Ids of zero or below are logged and answered with null without reaching the processor,
        // so callers must handle a null result.
        if (smsId <= 0) {
            MyLog.e(TAG, "args err, smsId=" + smsId);
            return null;
        }
        MessageInfo info = TmoSmsmmsProcessor.getMessageInfo(smsId, mService);
        return info;
    }
    

}
