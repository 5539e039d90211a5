package lte.trunk.tapp.sdk.sms;

import android.app.PendingIntent;
import android.net.Uri;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.PubMmsLoadInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;

/**
 * Message store of "smssvc": the queries and updates SmsServiceProxy makes. addressType 0 is the
 * public network store, any other value the trunking store (smsmms.db).
 */
interface ISmsProcessorFacade
{
    List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int addressType);

    List<SmsmmsThreadInfo> getSmsmmsThreadInfoListForPub(int listStartItem, int listEndItem);

    boolean deleteMessageByThreadId(in int[] threadIds, int addressType);

    List<SmsmmsInfo> getSearchRslt_Pub(String strSearchTxt);

    SmsmmsInfo getDraftMsgByThreadId(int threadId, int addressType);

    SmsmmsInfo getDraftMsgByAddress(String address, int addressType);

    boolean hasDraftMsgByThreadId(int threadId, int addressType);

    boolean hasDraftMsgByAddress(String address, int addressType);

    boolean hasEncryptMsg(int threadId, int addressType);

    int getErrorCount(int threadId, int addressType);

    int deleteDraft(in SmsmmsInfo info, int addressType);

    int deleteDraftById(int id);

    boolean deleteMessageRec(in List<SmsmmsInfo> infos, int addressType);

    boolean deleteMessageRecById(int id);

    boolean saveDraftMsg(in ESmsMsg eSmsMsg, int addressType);

    List<SmsmmsInfo> getChatSmsMsgsByAddress(String address, int addressType);

    List<SmsmmsInfo> getChatSmsMsgsByThreadId(int threadId, int addressType);

    void updataEncryptstatusToLocalEnc();

    List<SmsmmsInfo> getUnreadSmsmms();

    int getEmergenceGpsUnreadCount();

    int getEmergenceGpsUnreadCountByAddress(String address, int addressType);

    int getUnreadCount();

    int getUnreadCountByType(int addressType);

    int getUnreadCountByThreadId(int threadId, int addressType);

    int getUnreadCountByAddress(String address, boolean isGroup, int addressType);

    int getUnreadCountWithoutNonDisturb();

    int getUnreadCountExludeNonDisturb(int addressType);

    String getMsgTypeByThreadId(int threadId, int addressType);

    boolean deleteDisturbInfo(String receipt, int threadType);

    boolean checkIsDisturbOff(String receipt, int threadType);

    boolean setDisturbStatus(String receipt, int threadType, boolean isDisturbOff);

    void setReadSms(String address, boolean isGroup, int addressType);

    void setReadSmsByThreadType(String address, int threadType, int addressType);

    void setReadSmsBySmsmmsID(in int[] smsmmsid, String receipt, int addressType);

    void setSeenSmsBySmsmmsID(in int[] smsmmsid, int addressType);

    void setSeenForReceiptSmsBySmsmmsID(int smsmmsid, int addressType);

    boolean hasHistoryChats(String address, int addressType);

    boolean hasHistoryChatsByThreadType(String address, int threadType, int addressType);

    boolean isDownloaded(int smsmmsTableRecId, int addressType);

    int getUploadStatus(int smsmmsTableRecId);

    int getDownloadStatus(int smsmmsTableRecId, int addressType);

    int getDecryptStatus(int smsmmsTableRecId, int addressType);

    String getAttachment(int smsmmsTableRecId, int addressType);

    Uri getAttachmentUri(int smsmmsTableRecId, int addressType);

    SmsmmsInfo getSmsmmsInfo(int msgId, boolean isPub, int addressType);

    String getPubRecipient(String recipient_ids);

    int getPubThreadStatus(int convesationId);

    int getHttpProgress(int id);

    PubMmsLoadInfo loadAttach(in Uri messageUri, int direction);

    void repeatDecrypt(int smsmmsId, in PendingIntent doneIntent, int decryptType);
}
