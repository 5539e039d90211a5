package lte.trunk.tapp.sms.service;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.ISmsProcessorFacade;
import lte.trunk.tapp.sdk.sms.PubMmsLoadInfo;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sms.database.DownlogTableProcessor;
import lte.trunk.tapp.sms.database.InterestTableProcessor;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.info.DownLogInfo;
import lte.trunk.tapp.sms.info.InterestInfo;
import lte.trunk.tapp.sms.utils.ISmsmmsProcess;
import lte.trunk.tapp.sms.utils.ProcessorAdaptor;

/**
 * Binder stub of ISmsProcessorFacade, the message store of "smssvc". addressType 0 goes to the
 * public network processor (ProcessorAdaptor), any other value to the trunking store.
 */
public class SmsProcessorFacade extends ISmsProcessorFacade.Stub {

    private static final String TAG = "SmsProcessorFacade";

    private static final Uri SMSMMS_URI = SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI;

    private static final Uri THREAD_URI = SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI;

    /** Message types of the emergency location reports sent as messages. */
    private static final String EMG_GPS_TYPES = "type in ('0006','0106','0206')";

    private SmsService mService;

    public SmsProcessorFacade(SmsService service) {
        mService = service;
    }

    private ISmsmmsProcess pub() {
        return ProcessorAdaptor.getInstance(mService);
    }

    private static boolean isPub(int addressType) {
        return 0 == addressType;
    }

    private List<SmsmmsInfo> query(String where, String[] args, String order) {
        List<SmsmmsInfo> result = new ArrayList<SmsmmsInfo>();
        Cursor cursor = null;
        try {
            cursor = mService.getContentResolver().query(SMSMMS_URI, new String[] {"_id"}, where,
                    args, order);
            while (cursor != null && cursor.moveToNext()) {
                result.add(TmoSmsmmsProcessor.getSmsmmsInfo(cursor.getInt(0), mService));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private int count(Uri uri, String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = mService.getContentResolver().query(uri, new String[] {"_id"}, where, args,
                    null);
            return (cursor == null) ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Integer[] boxed(int[] values) {
        Integer[] result = new Integer[values == null ? 0 : values.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = values[i];
        }
        return result;
    }

    private int threadIdOf(String address, boolean isGroup) {
        return SmsManager.getThreadidInThreadTable(address, isGroup ? 1 : 0, mService);
    }

    /**
     * Deletes message rows (and the attachment files of each) and refreshes their threads.
     */
    private boolean deleteRows(List<SmsmmsInfo> infos) {
        int deleted = 0;
        List<Integer> threads = new ArrayList<Integer>();
        for (SmsmmsInfo info : infos) {
            if (info == null) {
                continue;
            }
            SmsManager.deleteSmsmmsAttachment(mService, info);
            DownlogTableProcessor.deleteDownlogbyId(info.getId(), mService);
            deleted += mService.getContentResolver().delete(SMSMMS_URI, "_id=?",
                    new String[] {String.valueOf(info.getId())});
            if (!threads.contains(info.getThreadid())) {
                threads.add(info.getThreadid());
            }
        }
        for (int tid : threads) {
            TmoSmsmmsProcessor.updateThread(tid, mService);
        }
        return deleted > 0;
    }

    @Override
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int addressType) {
        if (isPub(addressType)) {
            return pub().getSmsmmsThreadInfoList(mService);
        }
        List<SmsmmsThreadInfo> result = new ArrayList<SmsmmsThreadInfo>();
        Cursor cursor = null;
        try {
            cursor = mService.getContentResolver().query(THREAD_URI, null, null, null, "date desc");
            while (cursor != null && cursor.moveToNext()) {
                SmsmmsThreadInfo info = new SmsmmsThreadInfo();
                info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                info.setTime(cursor.getLong(cursor.getColumnIndex("date")));
                info.setMsgCount(cursor.getInt(cursor.getColumnIndex("message_count")));
                info.setRecipient(cursor.getString(cursor.getColumnIndex("recipient")));
                info.setRecipientType(cursor.getInt(cursor.getColumnIndex("recipient_type")));
                info.setSnippet(cursor.getString(cursor.getColumnIndex("snippet")));
                info.setSnippetCs(cursor.getInt(cursor.getColumnIndex("snippet_cs")));
                info.setRead(cursor.getInt(cursor.getColumnIndex("read")));
                info.setType(cursor.getString(cursor.getColumnIndex("type")));
                info.setError(cursor.getInt(cursor.getColumnIndex("error")));
                info.setHas_attachment(cursor.getInt(cursor.getColumnIndex("has_attachment")));
                info.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                if (1 == cursor.getInt(cursor.getColumnIndex("thread_type"))) {
                    info.setGroupId(info.getRecipient());
                }
                result.add(info);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoListForPub(int listStartItem, int listEndItem) {
        return pub().getSmsmmsThreadInfoList(listStartItem, listEndItem, mService);
    }

    @Override
    public boolean deleteMessageByThreadId(int[] threadIds, int addressType) {
        if (isPub(addressType)) {
            return pub().deleteMessageByThreadId(boxed(threadIds));
        }
        boolean deleted = false;
        for (int tid : threadIds == null ? new int[0] : threadIds) {
            deleted |= deleteRows(query("thread_id=?", new String[] {String.valueOf(tid)}, null));
            mService.getContentResolver().delete(THREAD_URI, "_id=?",
                    new String[] {String.valueOf(tid)});
        }
        return deleted;
    }

    @Override
    public List<SmsmmsInfo> getSearchRslt_Pub(String strSearchTxt) {
        return pub().getSearchRslt(strSearchTxt);
    }

    @Override
    public SmsmmsInfo getDraftMsgByThreadId(int threadId, int addressType) {
        if (isPub(addressType)) {
            return pub().getDraftMsg(threadId);
        }
        List<SmsmmsInfo> drafts = query("thread_id=? and status=0",
                new String[] {String.valueOf(threadId)}, "_id desc");
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    @Override
    public SmsmmsInfo getDraftMsgByAddress(String address, int addressType) {
        if (isPub(addressType)) {
            return pub().getDraftMsg(address);
        }
        return TmoSmsmmsProcessor.getDraftMsg(address, mService);
    }

    @Override
    public boolean hasDraftMsgByThreadId(int threadId, int addressType) {
        return isPub(addressType) ? pub().hasDraftMsg(threadId)
                : getDraftMsgByThreadId(threadId, addressType) != null;
    }

    @Override
    public boolean hasDraftMsgByAddress(String address, int addressType) {
        return isPub(addressType) ? pub().hasDraftMsg(address)
                : getDraftMsgByAddress(address, addressType) != null;
    }

    @Override
    public boolean hasEncryptMsg(int threadId, int addressType) {
        if (isPub(addressType)) {
            return false;
        }
        return count(SMSMMS_URI, "thread_id=? and type in ('0101','0104')",
                new String[] {String.valueOf(threadId)}) > 0;
    }

    @Override
    public int getErrorCount(int threadId, int addressType) {
        if (isPub(addressType)) {
            return 0;
        }
        return count(SMSMMS_URI, "thread_id=? and status=3", new String[] {String.valueOf(threadId)});
    }

    @Override
    public int deleteDraft(SmsmmsInfo info, int addressType) {
        return isPub(addressType) ? pub().deleteDraft(info)
                : TmoSmsmmsProcessor.deleteDraft(info, mService);
    }

    @Override
    public int deleteDraftById(int id) {
        return TmoSmsmmsProcessor.deleteDraft(TmoSmsmmsProcessor.getSmsmmsInfo(id, mService),
                mService);
    }

    @Override
    public boolean deleteMessageRec(List<SmsmmsInfo> infos, int addressType) {
        if (isPub(addressType)) {
            return pub().deleteMessageRec(infos == null ? null : new ArrayList<SmsmmsInfo>(infos));
        }
        List<SmsmmsInfo> rows = new ArrayList<SmsmmsInfo>();
        for (SmsmmsInfo info : infos == null ? new ArrayList<SmsmmsInfo>() : infos) {
            if (info != null) {
                rows.add(TmoSmsmmsProcessor.getSmsmmsInfo(info.getId(), mService));
            }
        }
        rows.remove(null);
        return deleteRows(rows);
    }

    @Override
    public boolean deleteMessageRecById(int id) {
        List<SmsmmsInfo> rows = new ArrayList<SmsmmsInfo>();
        SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(id, mService);
        if (info != null) {
            rows.add(info);
        }
        return deleteRows(rows);
    }

    /**
     * Keeps one draft (status 0) per peer: an earlier draft is replaced, an empty text only
     * removes it.
     */
    @Override
    public boolean saveDraftMsg(ESmsMsg eSmsMsg, int addressType) {
        if (isPub(addressType)) {
            return pub().saveDraftMsg(eSmsMsg);
        }
        if (eSmsMsg == null || TextUtils.isEmpty(eSmsMsg.getTo())) {
            MyLog.e(TAG, "saveDraftMsg, args err");
            return false;
        }
        SmsmmsInfo old = TmoSmsmmsProcessor.getDraftMsg(eSmsMsg.getTo(), mService);
        if (old != null) {
            TmoSmsmmsProcessor.deleteDraft(old, mService);
        }
        if (TextUtils.isEmpty(eSmsMsg.getMsgText())) {
            return true;
        }
        eSmsMsg.setDirection(1);
        SmsmmsInfo draft = TmoSmsmmsProcessor.structSmsmmsInfo(eSmsMsg);
        draft.setStatus(0);
        return TmoSmsmmsProcessor.insertSmsmms(draft, mService) > 0;
    }

    @Override
    public List<SmsmmsInfo> getChatSmsMsgsByAddress(String address, int addressType) {
        if (isPub(addressType)) {
            return pub().getChatSmsMsgs(address);
        }
        return getChatSmsMsgsByThreadId(threadIdOf(address, false), addressType);
    }

    @Override
    public List<SmsmmsInfo> getChatSmsMsgsByThreadId(int threadId, int addressType) {
        if (isPub(addressType)) {
            return pub().getChatSmsMsgs(threadId);
        }
        return query("thread_id=? and type<>? and status<>0",
                new String[] {String.valueOf(threadId), "0002"}, "time");
    }

    /**
     * Once local encryption is on, the plaintext rows (encryptstatus 8) wait for it (1).
     */
    @Override
    public void updataEncryptstatusToLocalEnc() {
        ContentValues values = new ContentValues();
        values.put("encryptstatus", 1);
        mService.getContentResolver().update(SMSMMS_URI, values, "encryptstatus=8", null);
    }

    @Override
    public List<SmsmmsInfo> getUnreadSmsmms() {
        return query("direction=0 and read=0", null, "time");
    }

    @Override
    public int getEmergenceGpsUnreadCount() {
        return count(SMSMMS_URI, "direction=0 and read=0 and " + EMG_GPS_TYPES, null);
    }

    @Override
    public int getEmergenceGpsUnreadCountByAddress(String address, int addressType) {
        if (isPub(addressType)) {
            return 0;
        }
        return count(SMSMMS_URI, "direction=0 and read=0 and thread_id=? and " + EMG_GPS_TYPES,
                new String[] {String.valueOf(threadIdOf(address, false))});
    }

    /** Unread messages of both networks. */
    @Override
    public int getUnreadCount() {
        return getUnreadCountByType(1) + pub().getUnreadCount();
    }

    @Override
    public int getUnreadCountByType(int addressType) {
        if (isPub(addressType)) {
            return pub().getUnreadCount();
        }
        return count(SMSMMS_URI, "direction=0 and read=0", null);
    }

    @Override
    public int getUnreadCountByThreadId(int threadId, int addressType) {
        if (isPub(addressType)) {
            return pub().getUnreadCount(threadId);
        }
        return count(SMSMMS_URI, "direction=0 and read=0 and thread_id=?",
                new String[] {String.valueOf(threadId)});
    }

    @Override
    public int getUnreadCountByAddress(String address, boolean isGroup, int addressType) {
        if (isPub(addressType)) {
            return 0;
        }
        return getUnreadCountByThreadId(threadIdOf(address, isGroup), addressType);
    }

    /** Unread messages of both networks, those of do-not-disturb threads left out. */
    @Override
    public int getUnreadCountWithoutNonDisturb() {
        return getUnreadCountExludeNonDisturb(1) + pub().getUnreadCount();
    }

    @Override
    public int getUnreadCountExludeNonDisturb(int addressType) {
        if (isPub(addressType)) {
            return pub().getUnreadCount();
        }
        return count(SmsmmsMetaData.SmsmmsTableMetaData.UNREAD_NONDISTURB_URI,
                "direction=0 and read=0 and (disturb is null or disturb<>?)",
                new String[] {String.valueOf(InterestInfo.DISTURB_OFF)});
    }

    @Override
    public String getMsgTypeByThreadId(int threadId, int addressType) {
        if (isPub(addressType)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mService.getContentResolver().query(THREAD_URI, new String[] {"type"},
                    "_id=?", new String[] {String.valueOf(threadId)}, null);
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean deleteDisturbInfo(String receipt, int threadType) {
        return InterestTableProcessor.deleteInterestInfo(receipt, threadType, mService);
    }

    @Override
    public boolean checkIsDisturbOff(String receipt, int threadType) {
        InterestInfo info = InterestTableProcessor.getInterstInfo(receipt, threadType, mService);
        return info != null && info.getDisturb() == InterestInfo.DISTURB_OFF;
    }

    @Override
    public boolean setDisturbStatus(String receipt, int threadType, boolean isDisturbOff) {
        return InterestTableProcessor.UpdateInterestTable(receipt, threadType,
                isDisturbOff ? InterestInfo.DISTURB_OFF : InterestInfo.DISTURB_ON, mService);
    }

    @Override
    public void setReadSms(String address, boolean isGroup, int addressType) {
        if (isPub(addressType)) {
            pub().setReadSms(address);
            return;
        }
        TmoSmsmmsProcessor.setReadSms(address, isGroup, mService);
    }

    @Override
    public void setReadSmsByThreadType(String address, int threadType, int addressType) {
        setReadSms(address, threadType == 1, addressType);
    }

    @Override
    public void setReadSmsBySmsmmsID(int[] smsmmsid, String receipt, int addressType) {
        if (isPub(addressType) || smsmmsid == null) {
            return;
        }
        List<Integer> threads = new ArrayList<Integer>();
        for (int id : smsmmsid) {
            ContentValues values = new ContentValues();
            values.put("read", 1);
            mService.getContentResolver().update(SMSMMS_URI, values, "_id=?",
                    new String[] {String.valueOf(id)});
            SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(id, mService);
            if (info != null && !threads.contains(info.getThreadid())) {
                threads.add(info.getThreadid());
            }
        }
        for (int tid : threads) {
            TmoSmsmmsProcessor.setReadSms(tid, mService);
        }
    }

    @Override
    public void setSeenSmsBySmsmmsID(int[] smsmmsid, int addressType) {
        if (isPub(addressType) || smsmmsid == null) {
            return;
        }
        for (int id : smsmmsid) {
            ContentValues values = new ContentValues();
            values.put("seen", 1);
            mService.getContentResolver().update(SMSMMS_URI, values, "_id=?",
                    new String[] {String.valueOf(id)});
        }
    }

    @Override
    public void setSeenForReceiptSmsBySmsmmsID(int smsmmsid, int addressType) {
        if (!isPub(addressType)) {
            TmoSmsmmsProcessor.setSeenForReceiptBySmsmmsID(smsmmsid, mService);
        }
    }

    @Override
    public boolean hasHistoryChats(String address, int addressType) {
        return isPub(addressType) ? pub().hasHistoryChats(address)
                : hasHistoryChatsByThreadType(address, 0, addressType);
    }

    @Override
    public boolean hasHistoryChatsByThreadType(String address, int threadType, int addressType) {
        if (isPub(addressType)) {
            return pub().hasHistoryChats(address);
        }
        int tid = threadIdOf(address, threadType == 1);
        return tid > 0 && count(SMSMMS_URI, "thread_id=? and status<>0",
                new String[] {String.valueOf(tid)}) > 0;
    }

    @Override
    public boolean isDownloaded(int smsmmsTableRecId, int addressType) {
        return isPub(addressType) ? pub().isDownloaded(smsmmsTableRecId)
                : getDownloadStatus(smsmmsTableRecId, addressType) == DownLogInfo.DOWNSTATUS_SUCC;
    }

    @Override
    public int getUploadStatus(int smsmmsTableRecId) {
        return TmoSmsmmsProcessor.getUploadStatus(smsmmsTableRecId, mService);
    }

    @Override
    public int getDownloadStatus(int smsmmsTableRecId, int addressType) {
        return isPub(addressType) ? pub().getDownloadStatus(smsmmsTableRecId)
                : TmoSmsmmsProcessor.getDownloadStatus(smsmmsTableRecId, mService);
    }

    @Override
    public int getDecryptStatus(int smsmmsTableRecId, int addressType) {
        return isPub(addressType) ? 0
                : TmoSmsmmsProcessor.getDecryptStatus(smsmmsTableRecId, mService);
    }

    @Override
    public String getAttachment(int smsmmsTableRecId, int addressType) {
        SmsmmsInfo info = getSmsmmsInfo(smsmmsTableRecId, isPub(addressType), addressType);
        return (info == null) ? null : info.getAttach();
    }

    @Override
    public Uri getAttachmentUri(int smsmmsTableRecId, int addressType) {
        String attach = getAttachment(smsmmsTableRecId, addressType);
        return TextUtils.isEmpty(attach) ? null : Uri.fromFile(new File(attach));
    }

    @Override
    public SmsmmsInfo getSmsmmsInfo(int msgId, boolean isPub, int addressType) {
        return isPub(addressType) ? pub().getSmsmmsInfo(msgId, isPub)
                : TmoSmsmmsProcessor.getSmsmmsInfo(msgId, mService);
    }

    @Override
    public String getPubRecipient(String recipient_ids) {
        return recipient_ids;
    }

    @Override
    public int getPubThreadStatus(int convesationId) {
        return pub().getPubThreadStatus(convesationId);
    }

    @Override
    public int getHttpProgress(int id) {
        return TmoSmsmmsProcessor.getHttpProgress(id, mService);
    }

    @Override
    public PubMmsLoadInfo loadAttach(Uri messageUri, int direction) {
        return pub().loadAttach(messageUri, direction);
    }

    @Override
    public void repeatDecrypt(int smsmmsId, PendingIntent doneIntent, int decryptType) {
        TmoSmsmmsProcessor.repeatDecrypt(smsmmsId, doneIntent, decryptType, mService);
    }
}
