/*
 * Contract for SMS/MMS handling: saving, querying and deleting messages, threads and drafts,
 * unread and total counts, read marking, MMS attachment download and status, sending with a
 * PendingIntent, and a permission check. ProcessorAdaptor supplies the implementation, choosing
 * PubSmsmmsProcessor when it can be loaded and otherwise BaseProcessor. With BaseProcessor every
 * method returns null, false, 0 or -1 or does nothing, so callers must handle those results.
 * Several operations come in pairs keyed either by a numeric id or by a string address or target.
 */
package lte.trunk.tapp.sms.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.PubMmsLoadInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;

public interface ISmsmmsProcess {

    Uri savePubSms(ESmsMsg msg);

    Cursor queryByUri(Uri strUri);

    Cursor queryThreadTable(String[] mSubscriptionIdProjection, String str, String[] str2,
            String string);

    boolean deleteMessageByThreadId(Integer[] idArr);

    ArrayList<SmsmmsInfo> getSearchRslt(String strSearchTxt);

    boolean updateSmsmmsStatus(Uri uri, int pubsmsStatusDraft);

    boolean deleteSmsmms(Uri uri);

    SmsmmsInfo getDraftMsg(int id);

    SmsmmsInfo getDraftMsg(String to);

    boolean hasDraftMsg(int threadId);

    boolean hasDraftMsg(String target);

    boolean deleteMessageRec(ArrayList<SmsmmsInfo> recList);

    boolean saveDraftMsg(ESmsMsg smsMsg);

    ArrayList<SmsmmsInfo> getChatSmsMsgs(String address);

    ArrayList<SmsmmsInfo> getChatSmsMsgs(int threadId);

    /**
     * The Context is passed per call instead of being held by the implementation.
     */
    List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(Context context);

    List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int listStartItem, int listEndItem,
            Context context);

    Uri getUriByKey(int currentKye);

    ArrayList<SmsmmsInfo> getUnreadSmsmms();

    SmsmmsInfo getLatestUnreadSmsmms();

    int getUnreadCount();

    int getUnreadCount(int threadId);

    int getAllCount(int threadId);

    PendingIntent popBroadcastPI(int key);

    int removePICount(int key);

    /**
     * In BaseProcessor this is the only method with logic: it checks the direct-boot state and the
     * READ_SMS permission.
     */
    boolean checkPubPermission();

    SmsmmsInfo getSmsmmsInfo(int smsmmsTableRecId, boolean isMms);

    void setReadSms(String address);

    void setReadSms(int id);

    void downloadMmsAttachment(int recId, PendingIntent PendingIntent);

    int deleteDraft(SmsmmsInfo sms);

    int deleteDraft(int id);

    boolean isDownloaded(int recId);

    int getDownloadStatus(int recId);

    int getPubThreadStatus(int threadId);

    /**
     * BaseProcessor returns -1 here without sending anything.
     */
    int sendPublicSmsmms(ESmsMsg message, PendingIntent pendingIntent);

    boolean hasHistoryChats(String target);

    boolean hasPubSuccHistory(String target);

    /**
     * BaseProcessor returns null for every uri and tag.
     */
    PubMmsLoadInfo loadAttach(Uri uri, int tag);
}
