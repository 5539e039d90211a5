/*
 * Fallback ISmsmmsProcess whose operations do no work and return neutral results: null, false, 0
 * or -1, and the void methods do nothing. ProcessorAdaptor hands it out when the
 * PubSmsmmsProcessor cannot be obtained. Only checkPubPermission has logic, checking the
 * direct-boot state when SmsDeUtils.isSupportDe is set and then whether the app holds READ_SMS.
 * getInstance creates one shared object on first use, though the public constructor also allows
 * separate instances.
 */
package lte.trunk.tapp.sms.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.PubMmsLoadInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;

public class BaseProcessor implements ISmsmmsProcess {
    private static final String TAG = "SMS_PUB";
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static BaseProcessor instance;

    public static BaseProcessor getInstance() {
        if (instance == null) {
            instance = new BaseProcessor();
        }

        return instance;
    }

    /**
     * Only logs; the object has no fields to set up.
     */
    public BaseProcessor() {
        MyLog.i(TAG, "BaseProcessor");

    }

    /**
     * Sends nothing and returns -1, as removePICount and getPubThreadStatus also do here.
     */
    @Override
    public int sendPublicSmsmms(ESmsMsg eSmsMsg, PendingIntent sentIntent) {
        return -1;
    }

    @Override
    public Uri getUriByKey(int currentKye) {

        return null;
    }

    @Override
    public PendingIntent popBroadcastPI(int key) {

        return null;
    }

    @Override
    public int removePICount(int key) {

        return -1;
    }

    @Override
    public Uri savePubSms(ESmsMsg msg) {

        return null;
    }

    /**
     * Returns no cursor, so callers of this or queryThreadTable must handle null before reading
     * rows.
     */
    @Override
    public Cursor queryByUri(Uri strUri) {
        return null;
    }

    @Override
    public Cursor queryThreadTable(String[] mSubscriptionIdProjection, String str, String[] str2,
            String string) {

        return null;
    }

    @Override
    public boolean deleteMessageByThreadId(Integer[] idArr) {

        return false;
    }

    @Override
    public ArrayList<SmsmmsInfo> getSearchRslt(String strSearchTxt) {

        return null;
    }

    @Override
    public boolean updateSmsmmsStatus(Uri uri, int pubsmsStatusDraft) {

        return false;
    }

    @Override
    public boolean deleteSmsmms(Uri uri) {

        return false;
    }

    @Override
    public SmsmmsInfo getDraftMsg(int id) {

        return null;
    }

    @Override
    public SmsmmsInfo getDraftMsg(String address) {

        return null;
    }

    @Override
    public boolean hasDraftMsg(int id) {
        return false;
    }

    @Override
    public boolean hasDraftMsg(String address) {
        return false;
    }

    @Override
    public boolean deleteMessageRec(ArrayList<SmsmmsInfo> recList) {

        return false;
    }

    @Override
    public boolean saveDraftMsg(ESmsMsg smsMsg) {

        return false;
    }

    @Override
    public ArrayList<SmsmmsInfo> getChatSmsMsgs(String address) {
        return null;
    }

    @Override
    public ArrayList<SmsmmsInfo> getChatSmsMsgs(int threadId) {
        return null;
    }




    @Override
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(Context context) {
        return null;
    }



    @Override
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int listStartItem, int listEndItem,
            Context context) {
        return null;
    }

    /**
     * The unread list and the latest unread message come back null here, not empty, while the
     * count methods below report 0.
     */
    @Override
    public ArrayList<SmsmmsInfo> getUnreadSmsmms() {
        return null;
    }

    /**
     * Gets the latest unread smsmms.
     *
     * @return the latest unread smsmms
     */
    @Override
    public SmsmmsInfo getLatestUnreadSmsmms() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public int getUnreadCount(int threadId) {
        return 0;
    }

    @Override
    public int getAllCount(int threadId) {
        return 0;
    }

    /**
     * Returns false at the first failed check; true only if the direct-boot check passes or is
     * skipped and READ_SMS is granted.
     */
    @Override
    public boolean checkPubPermission() {
        // When the device supports this mode, SMS access is refused until the first locked boot
        // has completed; a ClassCastException from that check is logged as a missing service and
        // also yields false.
        if (SmsDeUtils.isSupportDe) {
            try {
                MyLog.i(TAG, "isFirstLockedBootCompleted" + SmsDeUtils.isFirstLockedBootCompleted());
                if (!SmsDeUtils.isFirstLockedBootCompleted()) {
                    return false;
                }
            } catch (ClassCastException e) {
                MyLog.i(TAG, "no smsservice found");
                return false;
            }
        }
        // The PackageManager is fetched on every call but read only in the pre-M branch.
        PackageManager pm = RuntimeEnv.appContext.getPackageManager();
        // From API 23 the check goes through Context.checkSelfPermission; older releases ask
        // PackageManager.checkPermission with this app's package name, and both branches accept
        // only PERMISSION_GRANTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (RuntimeEnv.appContext.checkSelfPermission(
                    android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG,
                        "Permission Denial: android.permission.READ_SMS ");
                return false;
            }

        } else {
            if (pm.checkPermission(android.Manifest.permission.READ_SMS,
                    RuntimeEnv.getPackageName())
                    != PackageManager.PERMISSION_GRANTED) {
                MyLog.e(TAG, "Permission Denial: android.permission.READ_SMS ");
                return false;
            }
        }
        return true;
    }

    @Override
    public SmsmmsInfo getSmsmmsInfo(int smsmmsTableRecId, boolean isMms) {
        return null;
    }

    /**
     * Neither setReadSms overload changes any record here.
     */
    @Override
    public void setReadSms(String address) {
    }

    @Override
    public void setReadSms(int id) {
    }

    /**
     * Does not download anything and never sends doneIntent.
     */
    @Override
    public void downloadMmsAttachment(int smsmmsTableRecId, PendingIntent doneIntent) {
    }

    @Override
    public int deleteDraft(int id) {
        return 0;
    }

    @Override
    public int deleteDraft(SmsmmsInfo smsmmsRow) {
        return 0;
    }

    @Override
    public boolean isDownloaded(int recId) {
        return false;
    }

    @Override
    public int getDownloadStatus(int recId) {
        return 0;
    }

    /**
     * Reports -1 for every thread id.
     */
    @Override
    public int getPubThreadStatus(int threadId) {
        return -1;
    }


    @Override
    public boolean hasHistoryChats(String to) {
        return false;
    }


    @Override
    public boolean hasPubSuccHistory(String to) {
        return false;
    }

    public PubMmsLoadInfo loadAttach(Uri messageUri, int tag) {
        return null;
    }

}
