/*
 * Serves as the client-side entry point for SMS/MMS messaging. Many calls are forwarded through
 * SmsServiceProxy. For addressType values other than 0, many chat, search and delete operations
 * instead read and write the SmsmmsMetaData message, thread and download-log tables directly
 * through the ContentResolver. The constructor registers the first ISmsCallback, then builds the
 * binder listener and hands it to the proxy. Thread-change events raised locally after deletions
 * go through that same listener, which passes each EMessage to every registered callback. Two row
 * builders turn cursors into SmsmmsInfo and SmsmmsThreadInfo objects for the chat, search and
 * paging methods. The paging methods fetch rows before and after an anchor time with LIMIT clauses
 * and merge them newest first.
 */
package lte.trunk.tapp.sdk.sms;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Telephony;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.groupmem.GroupMemStatusFacade;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageListener;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.sms.db.ThreadDBChangeNotifier;
import lte.trunk.tapp.sdk.sms.utils.NumberProcessorManager;
import lte.trunk.tapp.sdk.sms.utils.ThreadInputModeManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sdk.utils.UserNumberUtil;

/**
 * Each instance keeps its own context, service proxy and callback list, so callbacks registered on
 * one instance never see messages delivered to another. The static helpers need only a Context and
 * can be called without an instance.
 */
public class SmsManager {

    public static final String GENERAL_PERMISSION_FOR_SMS = "lte.trunk.permission.GENERAL_PERMISSION_FOR_SMS";

    public static final String PERMISSION_RECEIVER_SMS_UNREAD = "lte.trunk.permission.RECEIVER_SMS_UNREAD";

    public static final String PERMISSION_NON_DISTURB = "lte.trunk.permission.NON_DISTURB";

    public static final String SVC_NAME = "smssvc";

    public static final String APP_SMS_MODULE_NAME = "smsmms";

    public static final int SENDSMSMMS_RESULTCODE_FAIL = 0;

    public static final int SENDSMSMMS_RESULTCODE_SUCC = 1;

    public static final int SENDSMSMMS_RESULTCODE_PARTSUCC = 2;

    public static final int SENDSMSMMS_RESULTCODE_FAIL_LOGIN = 441;

    public static final int SENDSMSMMS_LOCALENCRYPT_FAIL = 5;

    public static final int SENDSMSMMS_RESULTCODE_INSERT_DB_SUCC = -1;

    public static final String XMPP_AUTH_RESULTCODE_EXTRA = "AUTH_RESULTCODE";

    public static final String XMPP_AUTH_STATE_EXTRA = "AUTH_STATE";

    public static final String EXTRA_DATA_NAME_MSG_GROUP = "msg_group";

    public static final String ACTION_SMSMMS_RECEIVED = "lte.trunk.action.SMSMMS_RECEIVED";

    public static final String ACTION_SMS_UNREAD = "lte.trunk.action.SMS_UNREAD";

    public static final String ACTION_SMS_UNREAD_WITHDISTURB = "lte.trunk.action.SMS_UNREAD_WITHDISTURB";

    public static final String EXTRA_DATA_NAME_MSG_ADDRESSTYPE_WITHDISTURB = "msg_addresstype_withdisturb";

    public static final String EXTRA_DATA_NAME_MSG_NUM_WITHDISTURB = "msg_num_withdisturb";

    public static final String EXTRA_DATA_NAME_MSG_GROUP_WITHDISTURB = "msg_group_withdisturb";

    public static final String EXTRA_DATA_NAME_MSG_ADDRESSTYPE = "msg_addresstype";

    public static final String EXTRA_DATA_NAME_MSG_BODY = "msg_body";

    public static final String EXTRA_DATA_NAME_MSG_NAME = "msg_name";

    public static final String EXTRA_DATA_NAME_MSG_NUM = "msg_num";

    public static final String EXTRA_DATA_NAME_MSG_ID = "msg_id";

    public static final String EXTRA_DATA_NAME_MSG_UNREAD_COUNT = "msg_unread_count";

    public static final String EXTRA_DATA_NAME_MSG_UNREAD_EMG_COUNT = "msg_unread_emg_count";

    public static final String EXTRA_DATA_NAME_MSG_UNREAD_NUM_COUNT = "msg_unread_num_count";

    public static final String EXTRA_DATA_NAME_MSG_MSGTYPE = "msg_msgtype";

    public static final String EXTRA_DATA_NAME_MSG_DOWNLOADRESULT = "msg_downloadresult";

    public static final String SMS_PKG_NAME = "lte.trunk.tapp.telephony";

    public static final String SMS_TAG = "[SMS]";

    public static final int DOWNLOADATTACH_RESULTCODE_SUCC = 1;

    public static final int DOWNLOADATTACH_RESULTCODE_FAIL = 0;

    public static final int DOWNLOADATTACH_RESULTCODE_EXPIRE = 404;

    public static final int PUBMMS_LOAD_RESULTCODE_FINISH = 0;

    public static final boolean isReceiptAvailible = true;

    public static final int DECRYPT_RESULTCODE_SUCC = 1;

    public static final int DECRYPT_RESULTCODE_FAIL = 0;

    public static final int LOCALENCRYPT_RESULTCODE_SUCC = 3;

    public static final int LOCALENCRYPT_RESULTCODE_FAIL = 2;

    public static final int DECRYPT_TYPE = 0;

    public static final int LOCALDECRYPT_TYPE = 1;

    public static final int LOCALENCRYPT_TYPE = 2;

    public static final int ENCRYPT_TYPE = 3;

    // 第三方解密
    public static final int THIRDPARTY_DECRYPT_TYPE = 4;

    private static final boolean suportWideBand = false;

    /**
     * Module folder name with a trailing separator, for example "smsmms/" where File.separator is
     * "/", so callers can append a file name directly.
     */
    public static final String SMS_DIR = APP_SMS_MODULE_NAME + File.separator;

    private static final String TAG = "SmsManager";

    public static final String KPI_TAG = "SP_KPI";

    /**
     * Created once in the constructor and never replaced, so every delegating method below talks
     * to the same proxy and listener.
     */
    private SmsServiceProxy serviceProxy = null;

    /**
     * Receivers of every EMessage passed to OnMessageListener, kept in registration order.
     * addSmsCallback keeps entries distinct by equals, and getSmsCallbackList hands out this same
     * list object, not a copy.
     */
    List<ISmsCallback> smsCallbackList = new ArrayList<ISmsCallback>();

    /**
     * Created before the proxy in the constructor, so the proxy receives a non-null listener. The
     * thread-change listener also calls it directly to reach the callbacks.
     */
    OnMessageListener onMessageListener = null;

    private Context context;

    /**
     * Reassigned by initialThreadDBChangeNotifier on every notifyThread* call, so it always holds
     * the most recently built listener.
     */
    ThreadDBChangeNotifier.ThreadDBChangeListener threadDBChangeListener = null;

    public static final String CONTENT_CONV_PREFIX = "content://mms-sms/conversations";

    // default thread
    private static final int DEFAULTID = -1;

    public static final String CONTENT_SMS_CONVERSATIONS = "content://mms-sms/conversations?simple=true";

    public static final String CONTENT_MMS_PDU = "content://mms";

    public static final int CAMERA_UPLOAD_FAIL = 13;

    /**
     * Always returns false, because suportWideBand is a private compile-time constant with no
     * setter.
     */
    public static boolean isSuportWideBand() {
        return suportWideBand;
    }

    /**
     * A null context is only logged and still stored. Methods that need it check for null and
     * return early with null, false or -1. The callback is added before the proxy is created, so
     * it is already registered once the proxy holds the listener.
     */
    public SmsManager(Context context, ISmsCallback smsCallbak) {
        if (null == context) {
            MyLog.e(TAG, "args err. context= null");
        }
        this.context = context;
        this.addSmsCallback(smsCallbak);
        onMessageListener = new OnMessageListener();
        serviceProxy = new SmsServiceProxy(context, onMessageListener);
        this.initialThreadDBChangeNotifier();
    }

    /**
     * Builds a new anonymous listener, stores it in threadDBChangeListener and returns it. All
     * three events become an EMessage with id 4001 and description "TMO". The bundle key
     * CHANGE_TYPE tells them apart (0 update, 1 delete, 2 insert), and CHANGE_PRIV_KEYS carries
     * the thread ids. The message is delivered in-process through onMessageListener rather than
     * through the service.
     */
    private ThreadDBChangeNotifier.ThreadDBChangeListener initialThreadDBChangeNotifier() {
        threadDBChangeListener = new ThreadDBChangeNotifier.ThreadDBChangeListener() {

            @Override
            public void onThreadUpdate(List<Integer> threadIds) {
                Bundle bundle = new Bundle();
                bundle.putInt("CHANGE_TYPE", 0);
                // The ids are copied into an ArrayList because Bundle.putIntegerArrayList requires
                // that concrete type. Callers pass Arrays.asList(...), which is not an ArrayList,
                // so the list cannot be stored directly.
                ArrayList<Integer> threadArgs = new ArrayList<Integer>();
                threadArgs.addAll(threadIds);
                bundle.putIntegerArrayList("CHANGE_PRIV_KEYS", threadArgs);
                EMessage eMessage = new EMessage(4001, "TMO", bundle);
                MyLog.i(TAG, "notify thread update thread id is " + Arrays.toString(threadArgs.toArray()));
                callbackMessage(eMessage);

            }

            @Override
            public void onThreadDelete(List<Integer> threadIds) {
                Bundle bundle = new Bundle();
                bundle.putInt("CHANGE_TYPE", 1);
                ArrayList<Integer> threadArgs = new ArrayList<Integer>();
                threadArgs.addAll(threadIds);
                bundle.putIntegerArrayList("CHANGE_PRIV_KEYS", threadArgs);
                EMessage eMessage = new EMessage(4001, "TMO", bundle);
                MyLog.i(TAG, "notify thread delete thread id is " + Arrays.toString(threadArgs.toArray()));
                callbackMessage(eMessage);
            }

            @Override
            public void onThreadInsert(List<Integer> threadIds) {
                Bundle bundle = new Bundle();
                bundle.putInt("CHANGE_TYPE", 2);
                ArrayList<Integer> threadArgs = new ArrayList<Integer>();
                threadArgs.addAll(threadIds);
                bundle.putIntegerArrayList("CHANGE_PRIV_KEYS", threadArgs);
                EMessage eMessage = new EMessage(4001, "TMO", bundle);
                MyLog.i(TAG, "notify thread insert thread id is " + Arrays.toString(threadArgs.toArray()));
                callbackMessage(eMessage);
            }

            // Calls processMessage directly on the local stub, which passes the message to every
            // registered ISmsCallback on the calling thread. RemoteException is only declared by
            // the binder interface signature, and it is caught and logged here.
            private void callbackMessage(EMessage eMessage) {
                MyLog.i(TAG, "callback input message id " + eMessage.getMsgId()
                        + ", discription is " + eMessage.getDescription()
                        + ", Object is " + eMessage.getObj().toString() + ", SmsManager is "
                        + SmsManager.this);

                if (null != onMessageListener) {
                    try {
                        onMessageListener.processMessage(eMessage);
                    } catch (RemoteException e) {
                        MyLog.e(TAG, "remote exception , call back to notify ui failed");
                    }
                } else {
                    MyLog.e(TAG, "onMessageListener is null, can not notify ui");
                }
            }
        };

        return threadDBChangeListener;
    }

    /**
     * Builds a new listener on every call and fires its update event at once, so each update
     * reaches the callbacks as its own EMessage. It is called from updateThreadsByThread after a
     * thread row was rewritten.
     */
    private void notifyThreadUpdate(List<Integer> changedThreadId) {
        ThreadDBChangeNotifier.ThreadDBChangeListener listener = initialThreadDBChangeNotifier();
        if (null != listener) {

            listener.onThreadUpdate(changedThreadId);
        } else {
            MyLog.e(TAG, "threadDBChangeListener is null, can not notify thread update");
        }
    }

    /**
     * Same pattern as notifyThreadUpdate with CHANGE_TYPE 1. It is called once a thread's last
     * message is gone and its thread row was deleted.
     */
    private void notifyThreadDelete(List<Integer> changedThreadId) {
        ThreadDBChangeNotifier.ThreadDBChangeListener listener = initialThreadDBChangeNotifier();
        if (null != listener) {
            listener.onThreadDelete(changedThreadId);
        } else {
            MyLog.e(TAG, "threadDBChangeListener is null, can not notify thread update");
        }
    }

    /**
     * Same pattern with CHANGE_TYPE 2, for newly created thread rows.
     */
    private void notifyThreadInsert(List<Integer> changedThreadId) {
        ThreadDBChangeNotifier.ThreadDBChangeListener listener = initialThreadDBChangeNotifier();
        if (null != listener) {
            listener.onThreadInsert(changedThreadId);
        } else {
            MyLog.e(TAG, "threadDBChangeListener is null, can not notify thread update");
        }
    }

    /**
     * A null callback is only logged. A callback already in the list (by equals) is not added
     * again, so it receives each message once. The new entry goes to the end, after earlier ones
     * in delivery order.
     */
    public void addSmsCallback(ISmsCallback smsCallbak) {
        if (null != smsCallbak) {
            if (smsCallbackList.contains(smsCallbak)) {
                MyLog.i(TAG, "addSmsCallback,smsCallbak is already existed "
                        + "call back is " + smsCallbak + ", SmsManager is " + SmsManager.this);
                return;
            }
            this.smsCallbackList.add(smsCallbak);
        } else {
            MyLog.i(TAG, "addSmsCallback,smsCallbak = null");
        }
    }

    /**
     * Removes the first entry equal to the argument. Removing a callback that was never added
     * leaves the list unchanged, and the removal is still logged.
     */
    public void rmvSmsCallback(ISmsCallback smsCallbak) {
        if (null != smsCallbak) {
            this.smsCallbackList.remove(smsCallbak);
            MyLog.i(TAG, "remove smsCallbak  " + smsCallbak + ", SmsManager is " + SmsManager.this);

        } else {
            MyLog.i(TAG, "rmvSmsCallback,smsCallbak = null");
        }
    }

    /**
     * Returns the live list. Changes made by the caller affect which callbacks OnMessageListener
     * reaches.
     */
    public List<ISmsCallback> getSmsCallbackList() {
        return smsCallbackList;
    }

    /**
     * 更新某会话下的短信为已读状态
     * 
     * @param threadId
     *            会话id
     * @param addressType
     */
    public void setReadSmsByThreadId(int threadId, int addressType) {
        // The context is needed only for the thread lookup. Without it nothing is marked read.
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return;
        }

        ContentResolver crl = context.getContentResolver();
        String where = "_id =? ";
        String selectionArgs[] = {
            String.valueOf(threadId)
        };
        Cursor threadCursor = null;
        try {
            // The thread row gives the recipient address and thread_type, and the service marks
            // messages read by those two values, not by thread id. If no row matches the id, no
            // service call is made.
            threadCursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, where,
                    selectionArgs, null);
            if (threadCursor != null && threadCursor.moveToNext()) {
                String address = threadCursor.getString(threadCursor.getColumnIndex("recipient"));
                int messageType = threadCursor.getInt(threadCursor.getColumnIndex("thread_type"));
                serviceProxy.setReadSmsByThreadType(address, messageType, addressType);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "sms", e);
        } finally {
            if (null != threadCursor) {
                threadCursor.close();
            }
        }

    }

    /**
     * A null or empty id array returns before any service call. Otherwise only the ids and
     * mAddressType go to the service.
     */
    public void setSeenSmsBySmsmmsID(int[] smsmmsid, String address, int mAddressType) {
        if (smsmmsid == null || smsmmsid.length == 0) {
            MyLog.i(TAG, "setSeenSmsBySmsmmsID smsmmsid is empty.");
            return;
        }
        serviceProxy.setSeenSmsBySmsmmsID(smsmmsid, mAddressType);
    }

    public void setSeenForReceiptSmsBySmsmmsID(int smsmmsid, String address, int mAddressType) {
        // Only negative ids are rejected. 0 is still forwarded to the service.
        if (smsmmsid < 0) {
            MyLog.i(TAG, "setSeenReceiptSmsBySmsmmsID smsmmsid invalid.");
            return;
        }
        serviceProxy.setSeenForReceiptSmsBySmsmmsID(smsmmsid, mAddressType);
    }

    /**
     * 发送消息
     * 
     * @param eSmsMsg
     * @return 发送成功与否
     *         0：发送失败
     *         -1：已插入DB，但不知是否发送成功
     *         1：全部发送成功
     */
    public int sendSmsMms(ESmsMsg eSmsMsg, int addressType,
            PendingIntent sentIntent) {
        if (null == eSmsMsg) {
            MyLog.e(TAG, "eSmsMsg=null");
            return -1;
        }
        MyLog.i(TAG, "sendSmsMms, addressType:" + addressType + ",eSmsMsg : " + eSmsMsg.toString());
        return serviceProxy.sendSmsMms(eSmsMsg, addressType, sentIntent);
    }

    /**
     * 加载消息中的附件
     * 
     * @param smsmmsTableRecId
     */
    public void downloadMmsAttachment(int smsmmsTableRecId, int addressType,
            PendingIntent doneIntent) {

        // Only forwards to the service. Completion is reported through doneIntent, not through a
        // return value.
        MyLog.i(TAG, "begin downloadMmsAttachment, addressType:" + addressType);
        serviceProxy.downloadMmsAttachment(smsmmsTableRecId, addressType, doneIntent);

    }

    /**
     * 由于手机下载、解密和本地解密等可能出现失败的情况，需要出现失败之后，重新进行重新解密、下载和解密等
     * 
     * @param smsmmsId
     * @param doneIntent
     */
    public void repeatDecrypt(int smsmmsId, PendingIntent doneIntent, int decryptType) {
        // Forwards the retry with the requested decryptType. Results arrive asynchronously through
        // doneIntent.
        MyLog.i(TAG, "begin restartDncrypt. smsmmsId = " + smsmmsId);
        serviceProxy.repeatDecrypt(smsmmsId, doneIntent, decryptType);
    }

    /**
     * 中止下载
     * 
     * @param smsmmsTableRecId
     */
    public void pauseDownload(int smsmmsTableRecId) {
        // The three download-control calls below act on one message row id and forward straight to
        // the service. They do no validation here.
        MyLog.i(TAG, "begin pauseDownload, smsmmsTableRecId : " + smsmmsTableRecId);
        serviceProxy.pauseDownload(smsmmsTableRecId);
    }

    /**
     * 继续下载
     * 
     * @param smsmmsTableRecId
     */
    public void resumeDownload(int smsmmsTableRecId) {
        MyLog.i(TAG, "begin resumeDownload, smsmmsTableRecId : " + smsmmsTableRecId);
        serviceProxy.resumeDownload(smsmmsTableRecId);
    }

    /**
     * 取消下载
     * 
     * @param smsmmsTableRecId
     */
    public void cancelDownload(int smsmmsTableRecId) {
        MyLog.i(TAG, "begin cancelDownload, smsmmsTableRecId : " + smsmmsTableRecId);
        serviceProxy.cancelDownload(smsmmsTableRecId);
    }

    /**
     * 从消息会话表中获取消息会话列表
     * 
     * @param selection
     * @param selectionArgs
     * @return
     */
    public static Cursor queryThreadTable(String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder, Context context) {
        // Returns the cursor from the thread table, or null without a context. The caller owns the
        // cursor and must close it.
        if (null == context) {
            MyLog.e(TAG, "arg err, context=null");
            return null;
        }
        ContentResolver crl = context.getContentResolver();
        return crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, projection, selection,
                selectionArgs, sortOrder);
    }

    /**
     * 从消息会话表中获取消息会话列表，包含免打扰设置
     * 
     * @param selection
     * @param selectionArgs
     * @return
     */
    public static Cursor queryThreadTableWithInterestDisturb(String[] projection, String selection,
                                                             String[] selectionArgs, String sortOrder, Context context) {
        if (null == context) {
            MyLog.e(TAG, "arg err, context=null");
            return null;
        }
        ContentResolver crl = context.getContentResolver();
        // When no projection is given, it selects all thread columns plus the disturb column
        // exposed by CONTENT_QUERY_ALL_URI. The caller can then read the do-not-disturb flag
        // together with each thread.
        if (projection == null) {
            projection = new String[] {
                    "threads.*",
                    "disturb"
            };
        }
        return crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_QUERY_ALL_URI, projection,
                selection, selectionArgs, sortOrder);
    }

    /**
     * 从消息会话表中获取公网消息会话列表
     * 
     * @param selection
     * @param selectionArgs
     * @return
     */
    public static Cursor queryThreadTableInPub(String[] projection, String selection,
                                               String[] selectionArgs, String sortOrder, Context context) {
        if (null == context) {
            MyLog.e(TAG, "arg err, context=null");
            return null;
        }
        ContentResolver crl = context.getContentResolver();

        String strUrl = CONTENT_SMS_CONVERSATIONS;
        Uri sUri = Uri.parse(strUrl);
        // A null or empty projection is replaced by a fixed column set from the system
        // conversations URI with simple=true. The six-argument query passes a null
        // CancellationSignal, so the query cannot be cancelled.
        if (projection == null || projection.length == 0) {
            projection = new String[] {
                    "_id", "recipient_ids", "date", "snippet",
                    "snippet_cs", "read", "error", "has_attachment"
            };
        }

        return crl.query(sUri, projection, selection, selectionArgs, sortOrder, null);
    }

    /**
     * Thread and public-network list reads are answered entirely by the service.
     */
    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoList(int addressType) {
        return serviceProxy.getSmsmmsThreadInfoList(addressType);
    }

    public List<SmsmmsThreadInfo> getSmsmmsThreadInfoListForPub(int listStartItem, int listEndItem) {
        return serviceProxy.getSmsmmsThreadInfoListForPub(listStartItem, listEndItem);
    }

    public boolean deleteMessageByThreadId(Integer[] threadIds, int addressType) {
        return serviceProxy.deleteMessageByThreadId(threadIds, addressType);
    }

    public List<SmsmmsInfo> getSearchRslt_Pub(String strSearchTxt) {
        return serviceProxy.getSearchRslt_Pub(strSearchTxt);
    }

    /**
     * 查询会话
     * 
     * @param strSearchTxt
     *            要搜索的字段的代表符
     * @return 会话中包含strSearchTxt的会话
     */
    public List<SmsmmsInfo> getSearchRslt_Tmo(String strSearchTxt) {
        // Plain search with no cancel switch and no result listener. It returns null for empty
        // text or a missing context, as getSearchResult_Tmo does.
        return getSearchResult_Tmo(null, strSearchTxt, null);
    }

    /**
     * 根据电话号码查询本号码所在会话的消息
     * 
     * @param context
     * @param querySwitchInfo
     * @param contactNumberList
     *            个人号码
     * @param groupNumberList
     *            群组号码
     * @return 号码所在会话的消息
     */
    public static ArrayList<SmsmmsInfo> getSearchResultFromNumber_Tmo(Context context,
            SmsManager smsManger, SmsQuerySwitchInfo querySwitchInfo, String[] contactNumberList, String[] groupNumberList) {
        ArrayList<String> searchList = new ArrayList<String>();
        Cursor cursor = null;
        // 去掉号码前缀
        NumberProcessorManager manager = NumberProcessorManager.getInstance();
        // Prefixes are stripped before the numbers are checked and joined, so the IN lists compare
        // against recipients stored without prefixes.
        contactNumberList = manager.rmvPrefixFromNumbers(contactNumberList);
        groupNumberList = manager.rmvPrefixFromNumbers(groupNumberList);
        String rowQuery = null;
        SmsStringUtil.checkNumbersFormat(contactNumberList);
        SmsStringUtil.checkNumbersFormat(groupNumberList);
        // The numbers are written into the SQL text rather than bound, so selectionArgs is left
        // empty.
        rowQuery = " ( thread_type = 0" +
                " and recipient in ( " + SmsStringUtil.getArrayString(contactNumberList) + " )) or " +
                "(thread_type = 1" +
                " and recipient in ( " + SmsStringUtil.getArrayString(groupNumberList) + " ))";


        String whereSelection = rowQuery;
        String[] selectionArgs = {};
        ContentResolver crl = context.getContentResolver();
        
        try {
            cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, whereSelection,
                    selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                int indexDate = cursor.getColumnIndex("date");
                if (cursor.moveToFirst()) {
                    // Collection stops early once querySwitchInfo.mSwitch turns false. This lets a
                    // caller end a long search between rows, and a null switch info reads every
                    // row.
                    do {
                        long date = cursor.getLong(indexDate);
                        searchList.add(date + "");
                    } while (cursor.moveToNext() && (querySwitchInfo == null || (querySwitchInfo != null && querySwitchInfo.mSwitch)));
                }
            }

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        // Each thread date is matched against attach_time. If no thread matched, the IN list is
        // built from an empty array.
        whereSelection =
                "attach_time in ( "
                        + SmsStringUtil.getArrayString(searchList.toArray()) + " )";

        String[] selectionArgs1 = {};
        ContentResolver crl1 = context.getContentResolver();
        Cursor cursor1 = crl1.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null,
                whereSelection, selectionArgs1,
                "time desc");
        ArrayList<SmsmmsInfo> infoList = null;
        try {
            // The instance method structSmsmmsInfoList is reached through the passed SmsManager,
            // because this method is static. It returns null when the second query finds nothing.
            infoList = smsManger.structSmsmmsInfoList(querySwitchInfo, cursor1);
        } finally {
            if (null != cursor1) {
                cursor1.close();
            }
        }
        return infoList;
    }

    public static ArrayList<SmsmmsInfo> getSearchResultFromContent_Tmo(Context context, SmsManager smsManger,
            SmsQuerySwitchInfo querySwitchInfo, String strSearchTxt, OnProcessSearchResultListener onProcessSearchResultListener) {
        // 转义搜索内容，防止SQL注入
        String likeString = SmsStringUtil.getSQLLikeString(strSearchTxt);
        String escapeTxt = SmsStringUtil.getSQLLikeEscapeString();
        // Selects messages whose body or subject matches. It leaves out status 0 (drafts), the
        // three listed type codes, any row with audioinfo above 0, and rows with encryptstatus
        // above 0, so ciphertext is not searched.
        String whereSelection =
                "status"
                        + "<>?  and " + "type"
                        + "!= ? and " + "type"
                        + "!= ? and " + "type"
                        + "!= ? and " + "audioinfo"
                        + "<= 0  and ( ( " + "body"
                        + " like ? "+escapeTxt+" or " + "subject"
                        + " like ? "+escapeTxt+" ) ";
        // Only when the local solution name is "3GPPOnly", rows with encryptstatus 8 are searched
        // as well. The closing parentheses differ between the branches because each one ends the
        // outer group that wraps the LIKE tests.
        if ("3GPPOnly".equals(PlatformOperator.getLocalSolutionName())) {

            whereSelection += " and (encryptstatus <= 0 or encryptstatus == 8 ))";
        } else {
            whereSelection += " and encryptstatus <= 0 ) ";
        }
        MyLog.i(TAG, "getSearchRslt_Tmo: whereSelection");
        // The order must match the placeholders: status, three excluded types, then the same
        // pattern twice for body and subject.
        String[] selectionArgs = {
                String.valueOf(0), // 需要排除草稿对应的会话
                "0002",
                "0003",
                "0X18",
                likeString,
                likeString
        };
        ContentResolver crl = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<SmsmmsInfo> infoList = null;
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, whereSelection,
                    selectionArgs, "time desc");
            // Results are ordered newest first by time, and the cursor is closed before the list
            // is handed to processSearchResult.
            infoList = smsManger.structSmsmmsInfoList(querySwitchInfo, cursor);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Called even when infoList is null. How the listener and switch handle that case is left
        // to SmsQuerySwitchInfo.
        SmsQuerySwitchInfo.processSearchResult(querySwitchInfo,
                infoList, onProcessSearchResultListener);
        return infoList;
    }

    /**
     * 查询会话
     * 
     * @param strSearchTxt
     *            要搜索的字段的代表符
     * @param querySwitchInfo
     *            //循环list是否需要截断
     * @return 会话中包含strSearchTxt的会话
     */
    public List<SmsmmsInfo> getSearchResult_Tmo(SmsQuerySwitchInfo querySwitchInfo, String strSearchTxt, OnProcessSearchResultListener onProcessSearchResultListener) {
        // An empty search text or a missing instance context returns null rather than an empty
        // list.
        if (TextUtils.isEmpty(strSearchTxt)) {
            MyLog.e(TAG, "args err. strSearchTxt is empty");
            return null;
        }

        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }
        ArrayList<SmsmmsInfo> infoList = new ArrayList<SmsmmsInfo>();
        // The content search uses RuntimeEnv.appContext, while the null check above is on
        // this.context. Number and group matches are then appended to the same list by
        // SmsStringUtil, after the content matches.
        ArrayList<SmsmmsInfo> infoListContext = getSearchResultFromContent_Tmo(RuntimeEnv.appContext, this, querySwitchInfo,
                strSearchTxt, onProcessSearchResultListener);

        if (null != infoListContext) {
            infoList.addAll(infoListContext);
        }
        SmsStringUtil.queryPhoneNumList(this, querySwitchInfo, strSearchTxt, 1, infoList, onProcessSearchResultListener);
        SmsStringUtil.queryGroupNumList(this, querySwitchInfo, strSearchTxt, infoList, onProcessSearchResultListener);

        return infoList;

    }

    /**
     * The draft, error-count and draft-deletion calls below are answered by the service only.
     */
    public SmsmmsInfo getDraftMsg(int threadId, int addressType) {
        return serviceProxy.getDraftMsg(threadId, addressType);
    }

    public SmsmmsInfo getDraftMsg(String address, int addressType) {
        return serviceProxy.getDraftMsg(address, addressType);
    }

    public boolean hasDraftMsg(int threadId, int addressType) {
        return serviceProxy.hasDraftMsg(threadId, addressType);
    }

    public boolean hasEncryptMsg(int threadId, int addressType) {
        return serviceProxy.hasEncryptMsg(threadId, addressType);
    }

    public int getErrorCount(int threadId, int addressType) {
        return serviceProxy.getErrorCount(threadId, addressType);
    }

    public boolean hasDraftMsg(String address, int addressType) {
        return serviceProxy.hasDraftMsg(address, addressType);
    }

    public int deleteDraft(SmsmmsInfo info, int addressType) {
        return serviceProxy.deleteDraft(info, addressType);
    }

    public int deleteDraft(int id) {
        return serviceProxy.deleteDraft(id);
    }

    /**
     * 根据一组SmsMmsInfo对象将SmsmmsTable中的对应记录删除，并同时会更新threads表，如果删除的是最后一条消息
     * 则删除对应的消息会话记录(在threads表中的记录)
     * 
     * @param infos
     * @return true,删除成功,false,删除失败
     */
    public boolean deleteMessageRec(ArrayList<SmsmmsInfo> infos, int addressType) {

        if (0 == addressType) {
            return serviceProxy.deleteMessageRec(infos, addressType);
        }
        if ((null == infos) || (infos.size() == 0)) {
            MyLog.e(TAG, "infos == null || infos.size() == 0");
            return false;
        }
        if (null == this.context) {
            return false;
        }

        ContentResolver resolver = this.context.getContentResolver();
        final int invalidId = 0;
        String groupName = null;
        int threadId = invalidId; // threads表的记录ID
        for (int i = 0; i < infos.size(); ++i) {
            if (null == infos.get(i)) {
                MyLog.e(TAG, "infos.get(" + i + ") in null.");
                continue;
            }
            int smsId = infos.get(i).getId();
            // An entry without a positive id was built before its row id was known. The row is
            // found again by attach_time and direction, and the id is written back so the delete
            // statement can use it.
            if (smsId <= 0) {
                // 已经经过一次插入DB操作，无smsId
                smsId = getSmsmmsIdByPackageId(infos.get(i).getAttatch_time(), infos.get(i)
                        .getDirection(), this.context);
                if (smsId > 0) {
                    infos.get(i).setId(smsId);
                }

            }

            if (TextUtils.isEmpty(groupName)) {
                groupName = infos.get(i).getGroup();
            }
            // Only the first positive thread id is kept, so this method assumes all entries belong
            // to one thread. Only that thread is refreshed afterwards.
            if (threadId <= 0) {
                threadId = infos.get(i).getThreadid();
                MyLog.i(TAG, "new ThreadId=" + threadId);
            }
            String attachStr = infos.get(i).getAttach();
            infos.get(i).getAttachThumb();
            int direction = infos.get(i).getDirection();
            // Direction 0 entries with an attachment also lose their download-log rows. Direction
            // 1 entries with an attachment only have their files deleted.
            if (!TextUtils.isEmpty(attachStr) && (direction == 0)) {

                MyLog.i(TAG, "attachContent " + Utils.toSafeText(attachStr));
                deleteSmsmmsAttachment(this.context, infos.get(i));
                deleteEldestDownlog(infos.get(i).getId(), this.context);
            } else if (!TextUtils.isEmpty(attachStr) && (1 == direction)) {
                MyLog.i(TAG, "delete sended attachContent " + Utils.toSafeText(attachStr));
                deleteSmsmmsAttachment(this.context, infos.get(i));
            }

        }

        // Builds "_id in (1,2,3)" from the entry ids. For example, entries with ids 1, 2 and 3
        // give exactly that text.
        StringBuilder deleteBuff = new StringBuilder("_id in (");
        for (int i = 0; i < infos.size(); ++i) {
            if (null == infos.get(i)) {
                MyLog.e(TAG, "infos.get(" + i + ")=" + String.valueOf(infos.get(i)));
                continue;
            }
            deleteBuff.append(infos.get(i)
                    .getId());
            if (i != (infos.size() - 1)) {
                deleteBuff.append(",");
            }
        }
        deleteBuff.append(")");
        String deleteArgs = deleteBuff.toString();
        deleteBuff.setLength(0);

        // delete from mms table
        int delResult = resolver.delete(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI_SINGLE,
                deleteArgs,
                null);
        // A zero delete count skips the thread refresh, so the thread row keeps its old snippet
        // and counts.
        if ((delResult > 0)) {
            if (updateThreadsByThread(threadId, this.context)) {
                MyLog.i(TAG, "dele, updateThreadsByThread(tid, context) succ");
                return true;
            }

        }

        return false;
    }

    /**
     * 根据消息id删除消息记录
     * 
     * @param id
     * @return true,删除成功,false,删除失败
     */
    public boolean deleteMessageRec(int id) {
        // Deleting by id is handled by the service, including any thread update it performs.
        return serviceProxy.deleteMessageRec(id);
    }

    /**
     * 更新草稿值
     */
    public boolean saveDraftMsg(ESmsMsg eSmsMsg, int addressType) {
        return serviceProxy.saveDraftMsg(eSmsMsg, addressType);
    }

    /**
     * 会话列表查看单聊会话
     * 
     * @param sAddress
     *            会话对方的地址
     * @return 会话中的消息集合
     */
    public List<SmsmmsInfo> getChatSmsMsgs(String sAddress, int addressType) {
        // For addressType 0 the service answers. Otherwise the thread is looked up by address
        // alone, without a thread type, and its non-draft messages are returned oldest first, or
        // null when there are none.
        if (0 == addressType) {
            return serviceProxy.getChatSmsMsgs(sAddress, addressType);
        }
        if ((TextUtils.isEmpty(sAddress))) {
            MyLog.e(TAG, "args err. TextUtils.isEmpty(address)");
            return null;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }
        // A thread lookup that finds nothing returns 0, and the query then runs with thread_id 0.
        int threadId = getThreadidInThreadTable(sAddress, this.context);
        MyLog.i(TAG, "getChatSmsMsgs threadId = " + threadId);

        // The message query binds thread id, excluded type "0002" and the draft status 0.
        String where = "thread_id=? and " +
                "type<>? and " +
                "status<>?";
        // 需要排除草稿对应的会话
        String[] whereArgs = {
                String.valueOf(threadId),
                "0002",
                String.valueOf(0)
        };

        ContentResolver crl = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time ");
            // structSmsmmsInfoList returns null for an empty cursor, and an empty result here also
            // becomes null. Callers get null, never an empty list.
            ArrayList<SmsmmsInfo> list = structSmsmmsInfoList(null, cursor);
            if ((null != list) && (list.size() > 0)) {
                return list;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    public List<SmsmmsInfo> getChatSmsMsgs(String sAddress, int threadType, int addressType) {
        if (0 == addressType) {
            return serviceProxy.getChatSmsMsgs(sAddress, addressType);
        }
        if ((TextUtils.isEmpty(sAddress))) {
            MyLog.e(TAG, "args err. TextUtils.isEmpty(address)");
            return null;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }
        // Same as the two-argument version, but the thread must match both recipient and
        // thread_type. This keeps apart a person and a group that share a number.
        int threadId = getThreadidInThreadTable(sAddress, threadType, this.context);
        MyLog.i(TAG, "getChatSmsMsgs threadId = " + threadId);

        String where = "thread_id=? and " +
                "type<>? and " +
                "status<>?";
        // 需要排除草稿对应的会话
        String[] whereArgs = {
                String.valueOf(threadId),
                "0002",
                String.valueOf(0)
        };

        ContentResolver crl = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time ");
            ArrayList<SmsmmsInfo> list = structSmsmmsInfoList(null, cursor);
            if ((null != list) && (list.size() > 0)) {
                return list;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    public SmsmmsInfo getSmsMsgItem(int smsId) {
        return serviceProxy.getSmsMsgItem(smsId);
    }

    public void updataEncryptstatusToLocalEnc() {
        serviceProxy.updataEncryptstatusToLocalEnc();
    }

    public void cleanChatSmsMsgsBuffer() {
        serviceProxy.cleanChatSmsMsgsBuffer();
    }

    public List<SmsmmsInfo> getChatSmsMsgs(int threadId, int addressType) {
        // For addressType 0 the service answers. Otherwise a negative id returns null. Id 0 is
        // still queried.
        if (0 == addressType) {
            return serviceProxy.getChatSmsMsgs(threadId, addressType);
        }
        if (threadId < 0) {
            MyLog.e(TAG, "args err. threadId=" + threadId);
            return null;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }

        String where = "thread_id=? and " +
                "type<>? and " +
                "status<>?";
        // 需要排除草稿对应的会话
        String[] whereArgs = {
                threadId + "",
                "0002",
                String.valueOf(0)
        };

        ContentResolver crl = context.getContentResolver();
        Cursor cursor = null;
        try {

            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time ");

            ArrayList<SmsmmsInfo> list = structSmsmmsInfoList(null, cursor);
            if ((null != list) && (list.size() > 0)) {

                return list;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null;
    }

    public SmsmmsInfo getNextUnreadVoiceMsgs(int id) {
        // Finds the message just after the given one that the user still has to hear. It takes the
        // anchor's thread and time, then returns the earliest later message in that thread that is
        // incoming (direction 0), has audioinfo above 0 and has seen other than 1. It returns null
        // if the anchor is missing or nothing qualifies.
        if (id == -1) {
            MyLog.e(TAG, "args err. id = -1");
            return null;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }
        String where = "_id =? ";
        String selectionArgs[] = {
            String.valueOf(id)
        };
        Cursor cursor = null;
        int threadId = -1;
        long time = -1;

        ContentResolver crl = context.getContentResolver();
        try {
            // The first query only supplies threadId and time. If it finds no row, the method
            // returns before the second query.
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    selectionArgs, null);
            ArrayList<SmsmmsInfo> list = structSmsmmsInfoList(null, cursor);
            if ((null != list) && (list.size() > 0)) {
                threadId = list.get(0).getThreadid();
                time = list.get(0).getTime();

            } else {
                return null;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        String where1;
        String[] selectionArgs1;

        where1 = "thread_id=? and " +
                "seen!=? and " +
                "time>? and " +
                "audioinfo >? " +
                " and direction" +
                " = ? ";
        selectionArgs1 = new String[] {
                String.valueOf(threadId),
                String.valueOf(1),
                String.valueOf(time),
                "0",
                String.valueOf(0)
        };

        try {
            // The sort order "time limit 0,1" appends a LIMIT to the ORDER BY text that the
            // provider passes to SQL, so at most one row, the earliest, is read.
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where1,
                    selectionArgs1, "time limit 0,1");
            ArrayList<SmsmmsInfo> list = structSmsmmsInfoList(null, cursor);
            if ((null != list) && (list.size() > 0)) {
                return list.get(0);
            } else {
                return null;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    public List<SmsmmsInfo> getUnreadSmsmms() {
        return serviceProxy.getUnreadSmsmms();
    }

    /**
     * 查询同一address未读的邮件
     * 
     * @param address
     * @param addressType
     * @return
     */
    public int getEmergenceGpsUnreadCount(String address, int addressType) {
        // The unread-count and read-marking calls in this group are answered only by the service,
        // which applies the address, group flag and addressType filters.
        return serviceProxy.getEmergenceGpsUnreadCount(address, addressType);
    }

    /**
     * 按条件，查询同一address未读的邮件通知
     * 
     * @param address
     * @param isGroup
     * @return
     */
    public int getUnreadCount(String address, boolean isGroup, int addressType) {
        return serviceProxy.getUnreadCount(address, isGroup, addressType);
    }

    public String getMsgTypeByThreadId(int threadId, int addressType) {
        return serviceProxy.getMsgTypeByThreadId(threadId, addressType);
    }

    public int getUnreadCount(int threadId, int addressType) {
        return serviceProxy.getUnreadCount(threadId, addressType);
    }

    /**
     * 查询未读的邮件，包括公网和TD
     * 
     * @return
     */
    public int getUnreadCount() {
        return serviceProxy.getUnreadCount();
    }

    /**
     * 查询未读的邮件，包括公网和TD
     * 
     * @return
     */
    public int getUnreadCountWithoutNonDisturb() {
        return serviceProxy.getUnreadCountWithoutNonDisturb();
    }

    /**
     * 查询未读的邮件，不包括免打扰
     * 
     * @return
     */
    public int getUnreadCountExludeNonDisturb(int addressType) {
        return serviceProxy.getUnreadCountExludeNonDisturb(addressType);
    }

    private boolean deleteDisturbInfo(String receipt, int threadType) {
        return serviceProxy.deleteDisturbInfo(receipt, threadType);
    }

    /**
     * 判断threadId对应的会话是否存在
     * 
     * @param threadId
     *            -会话Id
     * @return boolean - true 存在 false 不存在
     */
    public boolean isThreadIdExist(int threadId, int addressType) {
        // For addressType 0 this always returns false without querying. Otherwise it checks the
        // thread table through RuntimeEnv.appContext, and a query exception counts as not
        // existing.
        if (0 == addressType) {
            return false;
        }

        ContentResolver contentResolver = RuntimeEnv.appContext.getContentResolver();
        String selection = "_id =? ";
        String[] selectionArgs = {
            String.valueOf(threadId)
        };
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            }
        } catch (Exception e1) {
            MyLog.e(TAG, "query if the thread id exist", e1);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * 查询未读的邮件
     * 
     * @return
     */
    public int getUnreadCount(int addressType) {
        int rs = serviceProxy.getUnreadCount(addressType);
        MyLog.i(TAG, "getUnreadCount count = " + rs);
        return rs;
    }

    /**
     * 查询未读的紧急GPS消息数
     * 
     * @return
     */
    public int getEmergenceGpsUnreadCount() {
        return serviceProxy.getEmergenceGpsUnreadCount();
    }

    /**
     * 将消息置为已读状态
     * 
     * @param address
     */
    public void setReadSms(String address, boolean isGroup, int addressType) {
        // The read-marking variants differ only in how the messages are picked (address and group
        // flag, address and thread type, or explicit ids). All of them are carried out by the
        // service.
        serviceProxy.setReadSms(address, isGroup, addressType);
    }

    /**
     * 将消息置为已读状态
     * 
     * @param address
     */
    public void setReadSmsByThreadType(String address, int threadType, int addressType) {
        serviceProxy.setReadSmsByThreadType(address, threadType, addressType);
    }

    /**
     * 做是否已阅功能的消息处理
     * 
     * @param smsmmsid
     *            需要置为已读的消息
     */
    public void setReadSmsBySmsmmsID(Integer[] smsmmsid, String receipt, int addressType) {
        serviceProxy.setReadSmsBySmsmmsID(smsmmsid, receipt, addressType);
    }

    /**
     * 判断sAddress对应的会话是否有历史消息
     * 
     * @param sAddress
     *            会话地址
     * @return boolean - true 存在 false 不存在
     */
    public boolean hasHistoryChats(String sAddress, int addressType) {
        return serviceProxy.hasHistoryChats(sAddress, addressType);
    }

    /**
     * 判断sAddress对应的会话是否有历史消息
     * 
     * @param sAddress
     *            会话地址
     * @return boolean - true 存在 false 不存在
     */
    public boolean hasHistoryChats(String sAddress, int threadType, int addressType) {
        return serviceProxy.hasHistoryChats(sAddress, threadType, addressType);
    }

    /**
     * 判断threadId对应的会话是否有历史消息
     * 
     * @param threadId
     *            -会话Id
     * @return boolean - true 存在 false 不存在
     */
    public boolean hasHistoryChats(int threadId, int addressType) {
        // For addressType 0 the whole chat list is loaded from the service just to test whether it
        // is empty. Other types run a query and only read its row count.
        if (0 == addressType) {
            List<SmsmmsInfo> listSmsmmsInfo = getChatSmsMsgs(threadId, addressType);
            if (null != listSmsmmsInfo && listSmsmmsInfo.size() > 0) {
                return true;
            }
            return false;
        }
        if (threadId < 0) {
            MyLog.e(TAG, "args err. threadId=" + threadId);
            return false;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return false;
        }

        // History counts only non-draft messages whose type is not "0002", with the same filter as
        // getChatSmsMsgs. A thread that holds only a draft reports no history.
        String where = "thread_id=? and " +
                "type<>? and " +
                "status<>?";
        // 需要排除草稿对应的会话
        String[] whereArgs = {
                threadId + "",
                "0002",
                String.valueOf(0)
        };

        boolean mResult = false;
        ContentResolver crl = context.getContentResolver();

        Cursor cursor = null;
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time ");
            if (null == cursor) {
                return mResult;
            }
            if (cursor.getCount() > 0) {
                mResult = true;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "hasHistoryChats query cursor error " + e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return mResult;
    }

    /**
     * 查询消息指定的记录是否下载完毕
     * 
     * @param smsmmsTableRecId
     * @return
     */
    public boolean isDownloaded(int smsmmsTableRecId, int addressType) {
        // The download, upload, decrypt and attachment state calls below are answered only by the
        // service for the given row id.
        return serviceProxy.isDownloaded(smsmmsTableRecId, addressType);
    }

    /**
     * 查看发送结果以及断点续传 如果失败之后，进入“发送中...”的状态，而网络失败则进入“发送失败”状态
     */
    public int getUploadStatus(int smsmmsTableRecId) {
        return serviceProxy.getUploadStatus(smsmmsTableRecId);
    }

    /**
     * 查看下载结果以及断点续传 如果续传之后，进入“下载中...”的状态，而网络失败则进入“下载失败”状态
     * 
     * @param smsmmsTableRecId
     * @return
     */
    public int getDownloadStatus(int smsmmsTableRecId, int addressType) {
        return serviceProxy.getDownloadStatus(smsmmsTableRecId, addressType);
    }

    /**
     * 查看解密状态
     * 
     * @param smsmmsTableRecId
     * @return
     */
    public int getDecryptStatus(int smsmmsTableRecId, int addressType) {
        return serviceProxy.getDecryptStatus(smsmmsTableRecId, addressType);
    }

    /**
     * 查询消息指定记录的附件标识
     * 
     * @param smsmmsTableRecId
     * @return
     */
    public String getAttachment(int smsmmsTableRecId, int addressType) {
        return serviceProxy.getAttachment(smsmmsTableRecId, addressType);
    }

    /**
     * 查询消息指定记录的附件路径
     * 
     * @param smsmmsTableRecId
     * @return
     */
    public Uri getAttachmentUri(int smsmmsTableRecId, int addressType) {
        return serviceProxy.getAttachmentUri(smsmmsTableRecId, addressType);
    }

    public SmsmmsInfo getSmsmmsInfo(int msgId, boolean isPub, int addressType) {
        return serviceProxy.getSmsmmsInfo(msgId, isPub, addressType);
    }

    public String getPubRecipient(String recipient_ids) {
        return serviceProxy.getPubRecipient(recipient_ids);
    }

    public int getPubThreadStatus(int convesationId) {
        return serviceProxy.getPubThreadStatus(convesationId);
    }

    public int getHttpProgress(int id) {
        return serviceProxy.getHttpProgress(id);
    }

    public void load(SmsmmsInfo smsmmsInfo) {
        // A null message is logged and left alone. Messages flagged as public MMS notification
        // indications are skipped because they have no content yet to load.
        if (null == smsmmsInfo) {
            MyLog.e(TAG, " load error. smsmmsInfo is null");
            return;
        }
        if (smsmmsInfo.mIsPubMmsNotificationInd) {
            return;
        }
        // The service loads address, body and attachments from the message URI. They are copied
        // into the same object, and mIsPubMmsload is set only when loading returned data.
        PubMmsLoadInfo pubMmsLoadInfo =
                loadAttach(smsmmsInfo.mMessageUri, smsmmsInfo.getDirection());
        if (null != pubMmsLoadInfo) {
            smsmmsInfo.setAddress(pubMmsLoadInfo.mAddress);
            smsmmsInfo.setBody(pubMmsLoadInfo.mBody);
            smsmmsInfo.setAttachList(pubMmsLoadInfo.mAttachInfoList);
            smsmmsInfo.mIsPubMmsload = true;
        }
    }

    public PubMmsLoadInfo loadAttach(Uri messageUri, int direction) {
        return serviceProxy.loadAttach(messageUri, direction);
    }

    @TargetApi(19)
    public boolean isDefaultSmsEnabled(Context context) {
        // Before API 19 there is no default SMS app setting, so the app is treated as enabled. TD
        // terminals are treated as enabled at any API level.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        if (DeviceInfo.isTDTerminal()) {
            return true;
        }
        String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
        MyLog.i(TAG, "isDefaultSmsEnabled RuntimeEnv.frameworkPackageName=" + RuntimeEnv.frameworkPackageName + ",defaultSmsApplication=" + defaultSms);
        // Compares the framework package with the system default SMS package. A null default gives
        // false, because equals is called on the framework name.
        return RuntimeEnv.frameworkPackageName.equals(defaultSms);
    }

    public void setDefaultSmsEnabled(Context context) {
        if (null == context) {
            MyLog.e(TAG, "setDefaultSmsEnabled arg err,context is null");
            return;
        }

        // Create Intent object for starting the chooser
        MyLog.i(TAG, "setDefaultSmsEnabled,  RuntimeEnv.frameworkPackageName=" + RuntimeEnv.frameworkPackageName);
        // Opens the system prompt that asks the user to make the framework package the default SMS
        // app. The request is addressed to the settings package, and the "package" extra names the
        // app to be chosen.
        Intent mIntent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        mIntent.setPackage("com.android.settings");
        mIntent.putExtra("package", RuntimeEnv.frameworkPackageName);
        context.startActivity(mIntent);
    }

    /**
     * Turns every cursor row into a SmsmmsInfo and returns null for a null or empty cursor. Column
     * indexes are read once before the loop. Each address is rebuilt from cc_code and number. The
     * loop stops early when querySwitchInfo.mSwitch turns false, so a cancelled search returns
     * only the rows read so far.
     */
    private ArrayList<SmsmmsInfo> structSmsmmsInfoList(SmsQuerySwitchInfo querySwitchInfo, Cursor cursor) {
        if (null == cursor || cursor.getCount() == 0) {
            return null;
        }
        ArrayList<SmsmmsInfo> list = new ArrayList<SmsmmsInfo>();

        final int id_index = cursor.getColumnIndex("_id");
        final int threadid_index = cursor.getColumnIndex("thread_id");
        final int address_index = cursor.getColumnIndex("address");
        final int cc_index = cursor.getColumnIndex("cc_code");
        final int direction_index = cursor.getColumnIndex("direction");
        final int time_index = cursor.getColumnIndex("time");
        final int read_index = cursor.getColumnIndex("read");
        final int status_index = cursor.getColumnIndex("status");
        final int type_index = cursor.getColumnIndex("type");
        final int body_index = cursor.getColumnIndex("body");
        final int group_index = cursor.getColumnIndex("groupid");
        final int subject_index = cursor.getColumnIndex("subject");
        final int attach_index = cursor.getColumnIndex("attach");
        final int attachtime_index = cursor.getColumnIndex("attach_time");
        final int encryptstatus_index = cursor.getColumnIndex("encryptstatus");
        final int attachthumb_index = cursor.getColumnIndex("attachthumb");
        final int attachenc_index = cursor.getColumnIndex("attachenc");
        final int msgkey_index = cursor.getColumnIndex("msgkey");
        final int msgsize_index = cursor.getColumnIndex("msgsize");
        final int onlythumb_index = cursor.getColumnIndex("onlythumb");
        final int audioinfo_index = cursor.getColumnIndex("audioinfo");
        final int seen_index = cursor.getColumnIndex("seen");
        final int nastid_index = cursor.getColumnIndex("nas_tid");
        final int longitude_index = cursor.getColumnIndex("longitude");
        final int latitude_index = cursor.getColumnIndex("latitude");
        final int altitude_index = cursor.getColumnIndex("altitude");
        final int addrnote_index = cursor.getColumnIndex("addr_note");
        // The rows come out in the cursor's own order, so each caller's sort order decides the
        // list order.
        if (cursor.moveToFirst()) {
            do {
                final int id = cursor.getInt(id_index);
                final int threadid = cursor.getInt(threadid_index);
                final String address = cursor.getString(address_index);
                final String cccode = cursor.getString(cc_index);
                final int direction = cursor.getInt(direction_index);
                final long time = cursor.getLong(time_index);
                final int read = cursor.getInt(read_index);
                final int status = cursor.getInt(status_index);
                final String type = cursor.getString(type_index);
                final String body = cursor.getString(body_index);
                final String group = cursor.getString(group_index);
                final String subject = cursor.getString(subject_index);
                final String attach = cursor.getString(attach_index);
                final long attach_time = cursor.getLong(attachtime_index);
                final int encryptstatus = cursor.getInt(encryptstatus_index);
                final String attachthumb = cursor.getString(attachthumb_index);
                final String attachenc = cursor.getString(attachenc_index);
                final String msgkey = cursor.getString(msgkey_index);
                final int msgsize = cursor.getInt(msgsize_index);
                final int onlythumb = cursor.getInt(onlythumb_index);
                final long audioInfo = cursor.getLong(audioinfo_index);
                final int seen = cursor.getInt(seen_index);
                final int nasTid = cursor.getInt(nastid_index);
                final String longitude = cursor.getString(longitude_index);
                final String latitude = cursor.getString(latitude_index);
                final String altitude = cursor.getString(altitude_index);
                final String addrNote = cursor.getString(addrnote_index);

                SmsmmsInfo smsmmsInfo = new SmsmmsInfo();
                smsmmsInfo.setId(id);
                smsmmsInfo.setThreadid(threadid);
                String finalAddress = contactCCodeAndNumber(cccode, address);
                smsmmsInfo.setAddress(finalAddress);
                smsmmsInfo.setDirection(direction);
                smsmmsInfo.setTime(time);
                smsmmsInfo.setRead(read);
                smsmmsInfo.setStatus(status);
                smsmmsInfo.setType(type);
                smsmmsInfo.setBody(body);
                smsmmsInfo.setGroup(group);
                smsmmsInfo.setSubject(subject);
                smsmmsInfo.setEncryptstatus(encryptstatus);
                smsmmsInfo.setAttach(attach);
                smsmmsInfo.setAttachThumb(attachthumb);
                smsmmsInfo.setAttachEnc(attachenc);
                smsmmsInfo.setMsgKey(msgkey);
                smsmmsInfo.setMsgsize(msgsize);
                smsmmsInfo.setOnlyThumb(onlythumb);
                smsmmsInfo.setAudioinfo(audioInfo);
                smsmmsInfo.setSeen(seen);
                smsmmsInfo.setNasTid(nasTid);
                // Only rows with a non-empty attach value get an attachment entry, and each of
                // them triggers a service call for its download status with addressType 1.
                if (null != attach && !attach.isEmpty()) {
                    ArrayList<MmsAttachInfo> attachList = new ArrayList<MmsAttachInfo>();
                    smsmmsInfo.setDownloadStatus(getDownloadStatus(id, 1));
                    Uri uri = null;
                    if (attach.contains("content")) {
                        // content形式的附件为 "uri|..."，取'|'之前的部分
                        if (attach.contains("|")) {
                            int index = attach.indexOf("|");
                            // A '|' at the very start or end makes the whole call return null.
                            // Rows already read are dropped too, and the caller receives no list.
                            if (index <= 0 || index == attach.length() - 1) {
                                MyLog.e(TAG, "MMSInfo.load failed. attach start with 'content://' must include '|'  attach = "
                                        + Utils.toSafeText(attach));
                                return null;
                            }
                            String contentUri = attach.substring(0, index);
                            uri = Uri.parse(contentUri);
                        }
                    } else if (attach.startsWith("file://")) {
                        uri = Uri.parse(attach);
                    } else {
                        uri = Uri.fromFile(new File(attach));
                    }
                    attachList.add(new MmsAttachInfo(null, uri, null, null));
                    smsmmsInfo.setAttachList(attachList);
                }
                smsmmsInfo.setAttatch_time(attach_time);
                smsmmsInfo.setLocationShareGpsX(longitude);
                smsmmsInfo.setLocationShareGpsY(latitude);
                smsmmsInfo.setLocationShareAltitude(altitude);
                smsmmsInfo.setLocationShareAddressNote(addrNote);
                list.add(smsmmsInfo);
            } while (cursor.moveToNext() && (querySwitchInfo == null || querySwitchInfo.mSwitch));
        }
        return list;
    }

    /**
     * Finds a thread by recipient only. It returns -1 for a missing context or empty address, 0
     * when no thread matches, and otherwise the first matching _id.
     */
    private static int getThreadidInThreadTable(String address, Context context) {
        if (null == context) {
            MyLog.e(TAG, "getThreadidInThreadTable context = null");
            return -1;
        }
        if (TextUtils.isEmpty(address)) {
            MyLog.e(TAG, "args err. context= null or address is empty");
            return -1;
        }
        int tid = 0;
        ContentResolver crl = context.getContentResolver();
        String select = "recipient=?";
        // The WHERE text is shaped by UserNumberUtil from the full address, while the bound value
        // is the address without its country code. Thread rows store recipients without it, and
        // updateThreadsByThread writes them the same way.
        String selection = getThreadSelectionForCCAdrress(address, select);
        String addressNoCC = getNumberOffCountryCode(address);
        String[] selectionArgs = {
            addressNoCC
        };
        Cursor cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, selection,
                selectionArgs, null);
        try {
            if (null != cursor && cursor.moveToNext()) {
                tid = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tid;
    }

    /**
     * Like the private lookup, but it also binds thread_type. The return values are the same: -1
     * for bad input, 0 when no thread matches, otherwise the first _id.
     */
    public static int getThreadidInThreadTable(String address, int threadType, Context context) {
        if (null == context) {
            MyLog.e(TAG, "getThreadidInThreadTable context = null");
            return -1;
        }
        if (TextUtils.isEmpty(address)) {
            MyLog.e(TAG, "args err. context= null or address is empty");
            return -1;
        }
        int tid = 0;
        ContentResolver crl = context.getContentResolver();
        String select = "recipient=? and thread_type =? ";
        String selection = getThreadSelectionForCCAdrress(address, select);
        String addressNoCC = getNumberOffCountryCode(address);
        String[] selectionArgs = {
                addressNoCC, String.valueOf(threadType)
        };
        Cursor cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, selection,
                selectionArgs, null);
        try {
            if (null != cursor && cursor.moveToNext()) {
                tid = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tid;
    }

    /**
     * attach_time serves as the package id that, together with direction, identifies a row. It
     * returns the row id, 0 when nothing matches, or -1 without a context.
     */
    private static int getSmsmmsIdByPackageId(long packageId, int direction, Context context) {
        if (null == context) {
            MyLog.e(TAG, "getSmsmmsIdByPackageId context = null");
            return -1;
        }
        int id = 0;
        String[] projection = {
            "_id"
        };
        String selection = "attach_time=? and direction=?";
        String[] selectionArgs = {
                String.valueOf(packageId), "" + direction
        };
        Cursor cursor = context.getContentResolver().query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI,
                projection, selection, selectionArgs, null);
        if (null != cursor && cursor.moveToNext()) {
            id = cursor.getInt(0);
        }
        if (null != cursor) {
            cursor.close();
        }
        MyLog.i(TAG, "packageid=" + Utils.toSafeText(String.valueOf(packageId)) + ",direction=" + direction
                + ",id=" + id);
        return id;
    }

    /**
     * Deletes the thumbnail path, then the attachment path. After each one, the parent directory
     * is deleted too if it is left empty. Either path may be empty and is then skipped.
     */
    public static void deleteSmsmmsAttachment(Context context, SmsmmsInfo smsmmsInfo) {
        if (null == context) {
            MyLog.e(TAG, "deleteSmsmmsAttachment context = null");
            return;
        }
        if (null == smsmmsInfo) {
            MyLog.e(TAG, "args err. context= null or smsmmsInfo is null");
            return;
        }
        String attachThumbPath = smsmmsInfo.getAttachThumb();
        if (!TextUtils.isEmpty(attachThumbPath)) {
            File thumbFile = new File(attachThumbPath);
            String thumbParentFilePath = thumbFile.getParent();
            FileUtility.delFiles(attachThumbPath);
            // 父目录为空时一并删除
            if (!TextUtils.isEmpty(thumbParentFilePath) && SmsStringUtil.checkDirectoryEmpty(thumbParentFilePath)) {
                MyLog.i(TAG, "delete attachment thumb , thumb attachment parent dir is : "
                        + Utils.toSafeText(thumbParentFilePath));
                FileUtility.delFiles(thumbParentFilePath);
            }
            MyLog.i(TAG, "delete attachment thumb success , thumb attachment dir is : "
                    + Utils.toSafeText(attachThumbPath));
        }
        String attachPath = smsmmsInfo.getAttach();
        if (!TextUtils.isEmpty(attachPath)) {
            File attachDir = new File(attachPath);
            String parentFilePath = attachDir.getParent();
            FileUtility.delFiles(attachPath);
            if (!TextUtils.isEmpty(parentFilePath) && SmsStringUtil.checkDirectoryEmpty(parentFilePath)) {
                MyLog.i(TAG, "delete attachment , attachment parent dir is : " + Utils.toSafeText(parentFilePath));
                FileUtility.delFiles(parentFilePath);
            }
            MyLog.i(TAG, "delete attachment success , attachment dir is : "
                    + Utils.toSafeText(attachDir.getPath()));
        }
    }

    /**
     * Reads attach_time, the package id, for a row id. It returns -1 for a missing context or a
     * non-positive id, and 0 when the row is absent.
     */
    public static final long getPackageidInSmsmmsTable(int smsmmsid, Context context) {
        if (null == context) {
            MyLog.e(TAG, "getPackageidInSmsmmsTable context = null");
            return -1;
        }
        if (smsmmsid <= 0) {
            return -1;
        }
        long packageId = 0;
        ContentResolver crl = context.getContentResolver();
        String select = "_id=?";
        String[] selectionArgs = {
            "" + smsmmsid
        };
        Cursor cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, select,
                selectionArgs, null);
        try {
            if (null != cursor && cursor.moveToNext()) {
                packageId = cursor.getLong(cursor.getColumnIndex("attach_time"));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return packageId;
    }

    /**
     * Deletes every download-log row for the message. It returns true only when at least one row
     * was removed, so messages that were never downloaded give false.
     */
    public static boolean deleteEldestDownlog(int smsmmsId, Context context) {
        if (null == context) {
            MyLog.e(TAG, "deleteEldestDownlog context = null");
            return false;
        }
        if (smsmmsId <= 0) {
            MyLog.e(TAG, "smsmmsTableRecId=" + smsmmsId);
            return false;
        }
        String where = "smsmmsid=?";
        String[] selectionArgs = {
            String.valueOf(smsmmsId)
        };
        ContentResolver crl = context.getContentResolver();
        int rowDeleted = crl.delete(SmsmmsMetaData.DownlogTableMetaData.CONTENT_URI, where, selectionArgs);
        if (rowDeleted > 0) {
            MyLog.i(TAG, "row deleted,smsmmsid=" + smsmmsId);
            return true;
        }
        MyLog.w(TAG, "No row deleted!");
        return false;
    }

    /**
     * 根据会话中剩余的消息更新threads表，会话中已无消息时删除该会话记录
     */
    private boolean updateThreadsByThread(int threadId, Context context) {
        boolean rslt = false;
        if (null == context) {
            MyLog.e(TAG, "deleteEldestDownlog context = null");
            return false;
        }
        if (threadId <= 0) {
            MyLog.e(TAG, "arg err, threadId=" + threadId);
            return false;
        }
        String where = "_id=?";
        String[] selectionArgs = {
            String.valueOf(threadId)
        };
        Cursor smsmmsCursor = querySmsmmsByThreadId(threadId, context);
        try {
            if (null != smsmmsCursor && smsmmsCursor.moveToNext()) {
                // The thread date comes from the newest message's attach_time, not its time
                // column. Long.valueOf throws if the value is null or not numeric.
                long time = Long.valueOf(smsmmsCursor.getString(smsmmsCursor.getColumnIndex("attach_time")));
                int msgCount = smsmmsCursor.getCount();
                String recipient;
                String groupId = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("groupid"));
                // Group messages take the group id as the thread recipient, and personal messages
                // take the address.
                if (null != groupId && !groupId.isEmpty()) {
                    recipient = groupId;
                } else {
                    recipient = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("address"));
                }
                String cc_code = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("cc_code"));
                String type = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("type"));
                String subject = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("subject"));
                String body = smsmmsCursor.getString(smsmmsCursor.getColumnIndex("body"));
                int status = smsmmsCursor.getInt(smsmmsCursor.getColumnIndex("status"));
                int hasAttachment = 0;
                if (!TextUtils.isEmpty(smsmmsCursor.getString(smsmmsCursor.getColumnIndex("attach")))) {
                    hasAttachment = 1;
                }
                int unreadCount = 0;
                int draftCount = 0;
                // Worked example: 5 remaining rows, 1 with status 0 and 2 with read 0. That gives
                // message_count 4, and read is 0 because some rows are unread.
                do {
                    int tmpStatus = smsmmsCursor.getInt(smsmmsCursor.getColumnIndex("status"));
                    if (tmpStatus == 0) {
                        draftCount++;
                    }
                    int read = smsmmsCursor.getInt(smsmmsCursor.getColumnIndex("read"));
                    if (read == 0) {
                        unreadCount++;
                    }
                } while (smsmmsCursor.moveToNext());
                // 草稿不计入消息数
                msgCount -= draftCount;
                // The error column is recounted as the number of rows in the thread with status 3.
                int error = getErrorCount(threadId, context);
                ContentValues values = new ContentValues();
                values.put("date", time);
                values.put("message_count", msgCount);
                String receiptWithoutCC = getNumberOffCountryCode(recipient);
                MyLog.i(TAG, "input receipt is " + Utils.toSafeText(recipient)
                        + ", output receipt is " + Utils.toSafeText(receiptWithoutCC));
                values.put("recipient", receiptWithoutCC);
                if (!TextUtils.isEmpty(cc_code)) {
                    values.put("cc_code", cc_code);
                }
                MyLog.i(TAG, " updateThreadFromThread   recipient is " + Utils.toSafeText(recipient)
                        + " cc_code " + Utils.toSafeText(cc_code));
                // The snippet prefers the newest message's subject and uses its body only when the
                // subject is empty.
                if (!TextUtils.isEmpty(subject)) {
                    values.put("snippet", subject);
                } else {
                    values.put("snippet", body);
                }
                if (unreadCount > 0) {
                    values.put("read", 0);
                } else {
                    values.put("read", 1);
                }
                values.put("status", status);
                values.put("has_attachment", hasAttachment);
                values.put("type", type);
                values.put("error", error);
                // Listeners are told only when a row was actually updated, so a missing thread row
                // does not raise an event.
                int rowUpdated = context.getContentResolver().update(
                        SmsmmsMetaData.ThreadTableMetaData.INSERT_CONTENT_URI, values, where, selectionArgs);
                if (rowUpdated > 0) {
                    notifyThreadUpdate(Arrays.asList(threadId));
                    MyLog.i(TAG, "Threads DB table" + rowUpdated + "updated");
                    rslt = true;
                } else {
                    MyLog.e(TAG, "Threads DB table update failed");
                    rslt = false;
                }
            } else if (null != smsmmsCursor && smsmmsCursor.getCount() == 0) {
                // This branch runs only when the query returned a cursor with zero rows. The
                // thread's input-mode entry is dropped even if the delete removed nothing, and the
                // delete event fires only when a row was removed.
                int delRows = context.getContentResolver().delete(
                        SmsmmsMetaData.ThreadTableMetaData.INSERT_CONTENT_URI, where, selectionArgs);
                MyLog.i(TAG, "deleteMessageByThreadId: ThreadInputModeManager remove thread " + threadId);
                ThreadInputModeManager.getInstance().remove(threadId);
                if (delRows > 0) {
                    MyLog.i(TAG, "Threads DB table del row");
                    notifyThreadDelete(Arrays.asList(threadId));
                    rslt = true;
                }
            } else {
                MyLog.e(TAG, "smsmmsCursor=" + smsmmsCursor);
                rslt = false;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "updateThreadsByThread  failed with exception");
        } finally {
            if (null != smsmmsCursor) {
                smsmmsCursor.close();
            }
        }
        return rslt;
    }

    /**
     * Returns an open cursor of the thread's messages other than type "0002", newest first, or
     * null for bad input. The caller must close it.
     */
    private static Cursor querySmsmmsByThreadId(int threadId, Context context) {
        if (null == context) {
            MyLog.e(TAG, "querySmsmmsByThreadId context = null");
            return null;
        }
        if (threadId <= 0) {
            MyLog.e(TAG, "threadId= null");
            return null;
        }
        String where = "thread_id=? and type<>?";
        String[] selectionArgs = {
                String.valueOf(threadId), "0002"
        };
        ContentResolver crl = context.getContentResolver();
        Cursor smsmmsCursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                selectionArgs, "time desc");
        return smsmmsCursor;
    }

    /**
     * Returns true only if the newest row of type "0004" in the thread, with the given
     * attach_time, has audioinfo above 0. A zero date, a non-positive thread id or any query error
     * gives false.
     */
    public static boolean querySmsmmsByAttachTime(int threadId, long date, Context context) {
        if (null == context) {
            MyLog.e(TAG, "querySmsmmsByAttachTime context = null");
            return false;
        }
        if (date == 0 || threadId <= 0) {
            MyLog.e(TAG, "date = 0 or thread <= 0");
            return false;
        }
        boolean isVoiceMsg = false;
        Cursor smsmmsCursor = null;
        String where = "thread_id=? and type=? and attach_time=?";
        String[] selectionArgs = {
                String.valueOf(threadId), "0004", String.valueOf(date)
        };
        ContentResolver crl = context.getContentResolver();
        try {
            smsmmsCursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    selectionArgs, "time desc ");
            if (null != smsmmsCursor && smsmmsCursor.getCount() > 0) {
                long audioInfo = 0;
                if (smsmmsCursor.moveToFirst()) {
                    int audioIndex = smsmmsCursor.getColumnIndex("audioinfo");
                    audioInfo = smsmmsCursor.getLong(audioIndex);
                }
                if (audioInfo > 0) {
                    isVoiceMsg = true;
                } else {
                    isVoiceMsg = false;
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "exception=", e);
        } finally {
            if (null != smsmmsCursor) {
                smsmmsCursor.close();
            }
        }
        return isVoiceMsg;
    }

    /**
     * Walks the thread's rows and stops at the first non-empty attach value. An empty thread or
     * bad input gives false.
     */
    private static boolean hasAttachment(int threadId, Context context) {
        if (null == context) {
            MyLog.e(TAG, "hasAttachment context = null");
            return false;
        }
        if (threadId <= 0) {
            MyLog.e(TAG, "hasAttachment thread <= 0");
            return false;
        }
        ContentResolver crl = context.getContentResolver();
        String select = "thread_id=?";
        String[] selectionArgs = {
            String.valueOf(threadId)
        };
        Cursor cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, select,
                selectionArgs, null);
        try {
            while (null != cursor && cursor.moveToNext()) {
                String attach = cursor.getString(cursor.getColumnIndex("attach"));
                if (null != attach && !attach.isEmpty()) {
                    return true;
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    public void setAddressOfReceiver(String address) {
        serviceProxy.setAddressOfReceiver(address);
    }

    /**
     * Counts rows with status 3 in the thread. It returns 0 for bad input or a null cursor.
     */
    private static int getErrorCount(int threadId, Context context) {
        if (null == context) {
            MyLog.e(TAG, "getErrorCount context = null");
            return 0;
        }
        if (threadId <= 0) {
            MyLog.e(TAG, "getErrorCount thread <= 0");
            return 0;
        }
        int count = 0;
        ContentResolver crl = context.getContentResolver();
        String selection = "thread_id=? and status=3";
        String[] selectionArgs = {
            String.valueOf(threadId)
        };
        Cursor cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, selection,
                selectionArgs, null);
        try {
            if (null != cursor) {
                count = cursor.getCount();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return count;
    }

    public boolean isArmyCard() {
        return serviceProxy.isArmyCard();
    }

    public boolean isNarrowBandCard() {
        return serviceProxy.isNarrowBandCard();
    }

    public boolean isExistCard() {
        return serviceProxy.isExistCard();
    }

    public boolean checkIsLocalEnDecrypt() {
        return serviceProxy.checkIsLocalEnDecrypt();
    }

    public void setLocalDecryptThreadFlag(boolean isRun) {
        serviceProxy.setLocalDecryptThreadFlag(isRun);
    }

    public long getAttachSize(int smsTableId) {
        return serviceProxy.getAttachSize(smsTableId);
    }

    /**
     * Thin wrappers around UserNumberUtil, so the country-code rules live in one place. Thread
     * lookups strip the code, and row builders add it back.
     */
    private static String getNumberOffCountryCode(String inputNumber) {
        return UserNumberUtil.getNumberWithoutCountryCode(inputNumber);
    }

    private static String getCountryCodeFromFullNumber(String inputNumber) {
        return UserNumberUtil.getCCCodeFromAddress(inputNumber);
    }

    private static String contactCCodeAndNumber(String cc_code, String number) {
        return UserNumberUtil.contactCCodeAndNumber(cc_code, number);
    }

    private static String getThreadSelectionForCCAdrress(String address, String inputWhereString) {
        return UserNumberUtil.getThreadSelectionForCCAdrress(address, inputWhereString);
    }

    private static String[] getThreadSelectionArgsForCCAdrress(String address, int groupType) {
        return UserNumberUtil.getThreadSelectionArgsForCCAdrress(address, groupType);
    }

    public boolean checkIsDisturbOff(String receipt, int threadType) {

        // An empty recipient returns false without asking the service, which equals "not off" for
        // callers.
        if (TextUtils.isEmpty(receipt)) {
            MyLog.i(TAG, "checkIsDisturbOff   address is null");
            return false;
        }
        return serviceProxy.checkIsDisturbOff(receipt, threadType);
    }
    
    /**
     * 设置免打扰状态
     * @param receipt
     * @param isDisturbOff 免打扰开，对方来消息不提醒，直接入库
     * @return
     */
    public boolean setDisturbStatus(String receipt, int threadType, boolean isDisturbOff) {
        // An empty recipient returns false and changes nothing. Otherwise the service stores the
        // flag for that recipient and thread type.
        if (TextUtils.isEmpty(receipt)) {
            MyLog.i(TAG, "setDisturbStatus   address is null");
            return false;
        }
        return serviceProxy.setDisturbStatus(receipt, threadType, isDisturbOff);
    }

    /**
     * 根据threadid 分页获取，smsid到上限间的数据
     * 
     * @param threadid
     * @param smsid
     * @param pre_count
     * @param suffix_count
     * @return
     */
    public List<SmsmmsInfo> getChatSmsMsgs(int threadid, int smsid, int pre_count, int suffix_count, int addressType,
                                           boolean isPubmms) {
        // addressType 0 uses the in-memory window over the service's full chat list. Other types
        // use the two LIMIT queries of the four-argument overload.
        if (0 == addressType) {
            return getPubChatSmsMsgs(threadid, smsid, pre_count, suffix_count, isPubmms);
        }
        return getChatSmsMsgs(threadid, smsid, pre_count, suffix_count);
    }

    public List<SmsmmsInfo> getChatSmsMsgs(String address, int threadType, int smsid, int pre_count, int suffix_count, int addressType,
                                           boolean isPubmms) {
        // Same split as above, keyed by address and thread type instead of a thread id.
        if (0 == addressType) {
            return getPubChatSmsMsgs(address, threadType, smsid, pre_count, suffix_count, isPubmms);
        }
        return getChatSmsMsgs(address, threadType, smsid, pre_count, suffix_count);
    }

    /**
     * Returns a page of a thread's non-draft messages around an anchor message, newest first. Up
     * to pre_count rows older than the anchor's time come from one query, and up to suffix_count
     * rows at or after it come from another. Example: times 10 to 50, anchor at 30, pre 2, suffix
     * 2 gives 20 and 10, plus 30 and 40, sorted to 40, 30, 20, 10.
     */
    public List<SmsmmsInfo> getChatSmsMsgs(int threadid, int smsid, int pre_count,
                                           int suffix_count) {
        if (threadid < 0) {
            MyLog.i(TAG, "getChatSmsMsgs threadid invalid");
            return null;
        }
        Cursor cursor = null;
        long time = -1;
        List<SmsmmsInfo> list = new ArrayList<SmsmmsInfo>();
        List<SmsmmsInfo> list1 = new ArrayList<SmsmmsInfo>();

        // The anchor is looked up with addressType 1. If it is not found, time stays -1.
        SmsmmsInfo smsInfo = getSmsmmsInfo(smsid, false, 1);
        MyLog.i(TAG, "getChatSmsMsgs smsinfo" + smsInfo);
        if (null != smsInfo) {
            time = smsInfo.getTime();
        }
        String where = null;
        String[] whereArgs = null;
        if (pre_count > 0) {
            // Without an anchor time, the "older" page becomes the newest pre_count messages of
            // the whole thread.
            if (time < 0) {
                where = "thread_id=? and " +
                        "type<>? and " +
                        "status<>?";
                // 需要排除草稿对应的会话
                whereArgs = new String[] {
                        String.valueOf(threadid),
                        "0002",
                        String.valueOf(0)
                };
            } else {

                where = "thread_id=? and " +
                        "type<>? and " +
                        "status<>? and " +
                        "time <? ";
                whereArgs = new String[] {
                        String.valueOf(threadid),
                        "0002",
                        String.valueOf(0),
                        String.valueOf(time)
                };
            }

            ContentResolver crl = context.getContentResolver();

            try {
                cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                        whereArgs,
                        "time desc limit 0," + pre_count + " ");
                list1 = structSmsmmsInfoList(null, cursor);
            } catch (Exception e) {
                MyLog.e(TAG, "getPreChatSmsMsgs failed", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        List<SmsmmsInfo> list2 = new ArrayList<SmsmmsInfo>();
        // The suffix page needs a positive anchor time. With no anchor and pre_count 0, both pages
        // are empty and null is returned.
        if (time > 0) {
            where = "thread_id=? and " +
                    "type<>? and " +
                    "status<>? and " +
                    "time >=? ";
            whereArgs = new String[] {
                    String.valueOf(threadid),
                    "0002",
                    String.valueOf(0),
                    String.valueOf(time)
            };
            String sortOder = "time";
            // A negative suffix_count drops the LIMIT, so every message from the anchor onward is
            // returned. Zero gives "limit 0,0", which returns none.
            if (suffix_count >= 0) {
                sortOder += " limit 0," + suffix_count;
            }
            ContentResolver crl = context.getContentResolver();

            try {
                cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                        whereArgs, sortOder);
                list2 = structSmsmmsInfoList(null, cursor);
            } catch (Exception e) {
                MyLog.e(TAG, "getSuffixChatSmsMsgs failed", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        if ((null != list1) && (list1.size() > 0)) {
            MyLog.i(TAG, "getChatSmsMsgs preInfoList count = " + list1.size());
            list.addAll(list1); // 高(新)-->低(老)
        }
        if ((null != list2) && (list2.size() > 0)) {
            MyLog.i(TAG, "getChatSmsMsgs suffixInfoList count = " + list2.size());
            list.addAll(list2);
        }
        // Sorts descending by time, newest first. Equal times or null entries compare as 0 and
        // keep their merged order.
        Collections.sort(list, new Comparator<SmsmmsInfo>() {

            @Override
            public int compare(SmsmmsInfo smsmmsInfo1, SmsmmsInfo smsmmsInfo2) {
                long seq = 0;
                if (smsmmsInfo1 != null && smsmmsInfo2 != null
                        && smsmmsInfo1.getTime() != smsmmsInfo2.getTime()) {
                    if (smsmmsInfo1.getTime() < smsmmsInfo2.getTime()) {
                        seq = 1;
                    } else {
                        seq = -1;
                    }
                }
                return (int) seq;
            }
        });
        if (list.size() > 0) {
            return list;
        } else {
            return null;
        }

    }

    public List<SmsmmsInfo> getChatSmsMsgs(String address, int threadType, int smsid, int pre_count,
                                           int suffix_count) {
        if (TextUtils.isEmpty(address)) {
            MyLog.i(TAG, "getChatSmsMsgs by address ,address is null");
            return null;
        }
        // The lookup returns 0, not -1, for an unknown address, so only bad input stops here.
        int threadId = getThreadidInThreadTable(address, threadType, this.context);
        MyLog.i(TAG, "getChatSmsMsgs by address ,thread id is " + threadId);
        if (threadId < 0) {
            return null;
        }
        return getChatSmsMsgs(threadId, smsid, pre_count, suffix_count);
    }

    /**
     * 查询是否存在 smsid 之前的消息
     * 
     * @return
     */
    public boolean hasElderSmsinfo(int threadid, int smsid) {
        if (threadid < 0 || smsid < 0) {
            MyLog.i(TAG, "hasElderSmsinfo failed,id invalid");
            return false;
        }
        long time = -1;
        SmsmmsInfo smsInfo = null;
        smsInfo = getSmsmmsInfo(smsid, false, 1);
        MyLog.i(TAG, "hasElderSmsinfo info = " + smsInfo);
        if (null != smsInfo) {
            time = smsInfo.getTime();
        }
        Cursor cursor = null;
        ContentResolver crl = context.getContentResolver();
        try {
            String where = "thread_id=? and type"
                    + "<>? and status<>? and time"
                    + " <? ";
            String[] whereArgs = {
                    String.valueOf(threadid), "0002",
                    String.valueOf(0), String.valueOf(time)
            };

            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where, whereArgs, null);
            if (cursor.getCount() <= 0) {
                return false;
            }
            MyLog.e(TAG, "hasElderSmsinfo elder count= " + cursor.getCount());
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "hasElderSmsinfo failed", e);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Address form of the method above. The thread is found by recipient and thread type first,
     * and then the same older-message query runs.
     */
    public boolean hasElderSmsinfo(String address, int threadType, int smsid) {
        if (TextUtils.isEmpty(address)) {
            MyLog.i(TAG, "hasElderSmsinfo failed,address invalid");
            return false;
        }

        int threadid = getThreadidInThreadTable(address, threadType, this.context);
        MyLog.i(TAG, "hasElderSmsinfo threadid is " + threadid);
        if (threadid < 0 || smsid < 0) {
            return false;
        }
        long time = -1;
        SmsmmsInfo smsInfo = null;
        smsInfo = getSmsmmsInfo(smsid, false, 1);
        MyLog.i(TAG, "hasElderSmsinfo info = " + smsInfo);
        if (null != smsInfo) {
            time = smsInfo.getTime();
        }
        Cursor cursor = null;
        ContentResolver crl = context.getContentResolver();
        try {
            String where = "thread_id=? and type"
                    + "<>? and status<>? and time"
                    + " <? ";
            String[] whereArgs = {
                    String.valueOf(threadid), "0002",
                    String.valueOf(0), String.valueOf(time)
            };

            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where, whereArgs, null);
            if (cursor.getCount() <= 0) {
                return false;
            }
            MyLog.e(TAG, "hasElderSmsinfo elder count= " + cursor.getCount());
            return true;
        } catch (Exception e) {
            MyLog.e(TAG, "hasElderSmsinfo failed", e);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 根据threadid 分页获取，smsid到上限间的数据
     * 
     * @param threadid
     * @param smsid
     * @param pre_count
     * @param suffix_count
     * @return
     */
    public List<SmsmmsInfo> getPubChatSmsMsgs(int threadid, int smsid, int pre_count,
                                              int suffix_count, boolean isPubmms) {
        if (threadid < 0) {
            MyLog.i(TAG, "getPubChatSmsMsgs threadid is invalid");
            return null;
        }
        List<SmsmmsInfo> list = getChatSmsMsgs(threadid, 0);
        if ((null == list) || (list.isEmpty())) {
            MyLog.i(TAG, "getPubChatSmsMsgs list is empty");
            return null;
        }
        int listEnd = list.size() - 1;// 倒数
        MyLog.i(TAG, "getPubChatSmsMsgs list size" + list.size());
        List<SmsmmsInfo> preInfoList = new ArrayList<SmsmmsInfo>();
        // indexOf depends on SmsmmsInfo equality between the fetched anchor and the list entries.
        // If no entry matches, position is -1 and the window shifts toward the start.
        SmsmmsInfo smsmmsinfo = getSmsmmsInfo(smsid, isPubmms, 0);
        int position = listEnd;
        if (null != smsmmsinfo) {
            position = list.indexOf(smsmmsinfo);
        }
        int listStart = 0;// 起点
        MyLog.i(TAG, "getPubChatSmsMsgs position" + position + ",head = " + listStart
                + ",pre_count" + pre_count + ",suffix_count" + suffix_count);
        if (position - pre_count > 0) {
            listStart = position - pre_count;
        }
        // A negative suffix_count with a found anchor keeps everything up to the last item.
        if (position >= 0 && suffix_count < 0) {
            listEnd = list.size() - 1;
        } else if (position + suffix_count <= listEnd) {
            listEnd = position + suffix_count;
        }
        MyLog.i(TAG, "getPubChatSmsMsgs size =  " + preInfoList.size() + ",get  from" + listStart + " to " + listEnd);

        // When the clamped start passes the end, the loop adds nothing and an empty list is
        // returned, not null.
        for (int i = listStart; i <= listEnd && listStart <= listEnd; i++) {
            preInfoList.add(list.get(i));
        }
        return preInfoList;
    }

    /**
     * Same windowing as the thread-id version, but the full list comes from the service by
     * address. threadType is not used for public messages.
     */
    public List<SmsmmsInfo> getPubChatSmsMsgs(String address, int threadType, int smsid,
                                              int pre_count, int suffix_count, boolean isPubmms) {
        if (TextUtils.isEmpty(address)) {
            MyLog.i(TAG, "getPubChatSmsMsgs address is invalid");
            return null;
        }
        List<SmsmmsInfo> list = getChatSmsMsgs(address, 0);
        if ((null == list) || (list.isEmpty())) {
            MyLog.i(TAG, "getPubChatSmsMsgs chatlist is empty");
            return null;
        }
        int end = list.size() - 1;// 倒数
        List<SmsmmsInfo> preInfoList = new ArrayList<SmsmmsInfo>();
        SmsmmsInfo smsmmsinfo = getSmsmmsInfo(smsid, isPubmms, 0);
        int position = end;
        if (null != smsmmsinfo) {
            position = list.indexOf(smsmmsinfo);
        }
        int head = 0;
        if (position - pre_count > 0) {
            head = position - pre_count;
        }
        if (position >= 0 && suffix_count < 0) {
            end = list.size() - 1;
        } else if (position + suffix_count <= end) {
            end = position + suffix_count;
        }

        MyLog.i(TAG, "getPubChatSmsMsgs size =  " + preInfoList.size() + ",get  from" + head + " to " + end);

        for (int i = head; i <= end && head <= end; i++) {
            preInfoList.add(list.get(i));
        }
        return preInfoList;
    }

    /**
     * 查询是否存在 smsid 之前的消息
     * 
     * @return
     */
    public boolean hasElderSmsinfo(int threadid, int smsid, int addressType, boolean isPubmms) {
        // addressType 0 is answered by scanning the service's chat list in memory. Other types use
        // the SQL time query.
        MyLog.i(TAG, "hasElderSmsinfo by thread id is " + threadid
                + ",addressType = " + addressType + ",smsid = " + smsid);
        if (0 == addressType) {
            return hasPubElderSmsinfo(threadid, smsid, isPubmms);
        }
        return hasElderSmsinfo(threadid, smsid);
    }

    /**
     * Loads the whole public chat list from the service and returns true at the first entry whose
     * time is earlier than the anchor's. A missing anchor gives false.
     */
    private boolean hasPubElderSmsinfo(int threadid, int smsid, boolean isPubmms) {
        if (threadid < 0) {
            MyLog.i(TAG, "hasPubElderSmsinfo threadid is invalid");
            return false;
        }
        if (smsid < 0) {
            MyLog.i(TAG, "hasPubElderSmsinfo smsid is invalid");
            return false;
        }
        List<SmsmmsInfo> list = getChatSmsMsgs(threadid, 0);

        SmsmmsInfo smsmmsinfo = getSmsmmsInfo(smsid, isPubmms, 0);
        if (null == smsmmsinfo) {
            MyLog.i(TAG, "hasPubElderSmsinfo smsinfo is null");
            return false;
        }

        boolean hasPre = false;
        if (null != list && list.size() > 0) {
            for (SmsmmsInfo smsmmsInfo : list) {
                if (null != smsmmsInfo) {
                    if (smsmmsinfo.getTime() > smsmmsInfo.getTime()) {
                        MyLog.i(TAG, "hasPubElderSmsinfo : true ");
                        return true;
                    } else {
                        // 忽略不处理
                    }
                }
            }
        }
        return hasPre;
    }

    /**
     * Address form of the scan above, using the service's list for that address.
     */
    private boolean hasPubElderSmsinfo(String address, int smsid, boolean isPubmms) {
        if (TextUtils.isEmpty(address)) {
            MyLog.i(TAG, "hasPubElderSmsinfo address is invalid");
            return false;
        }
        if (smsid < 0) {
            MyLog.i(TAG, "hasPubElderSmsinfo smsid is invalid");
            return false;
        }
        List<SmsmmsInfo> list = getChatSmsMsgs(address, 0);

        SmsmmsInfo smsmmsinfo = getSmsmmsInfo(smsid, isPubmms, 0);
        if (null == smsmmsinfo) {
            MyLog.i(TAG, "hasPubElderSmsinfo smsinfo is null");
            return false;
        }

        boolean hasPre = false;
        if (null != list && list.size() > 0) {
            for (SmsmmsInfo smsmmsInfo : list) {
                if (null != smsmmsInfo) {
                    if (smsmmsinfo.getTime() > smsmmsInfo.getTime()) {
                        MyLog.i(TAG, "hasPubElderSmsinfo : true ");
                        return true;
                    } else {
                        // 忽略不处理
                    }
                }
            }
        }
        return hasPre;
    }

    public boolean hasElderSmsinfo(String address, int threadType, int smsid, int adressType,
                                   boolean isPubmms) {
        if (0 == adressType) {
            return hasPubElderSmsinfo(address, smsid, isPubmms);
        }
        return hasElderSmsinfo(address, threadType, smsid);
    }

    public SmsmmsInfo getOldestSmsinfo(int threadid, int addressType) {
        // For addressType 0, this returns the first unread entry in the service list's order. For
        // other types, it queries the earliest unread non-"0002" message of the thread.
        if (threadid < 0) {
            MyLog.i(TAG, "getOldestSmsinfo threadid is empty");
            return null;
        }
        if (0 == addressType) {
            List<SmsmmsInfo> list = getChatSmsMsgs(threadid, 0);

            SmsmmsInfo smsInfo = null;
            if ((null == list) || (list.isEmpty())) {
                MyLog.i(TAG, "getOldestSmsinfo chatlist is empty");
                return null;
            }
            for (SmsmmsInfo smsmmsInfo : list) {
                if (smsmmsInfo.getRead() == 0) {
                    return smsmmsInfo;
                }
            }
            return smsInfo;
        }
        String[] projection = new String[] {
                "_id", "thread_id",
                "address",
                "direction", "status",
                "read", "type",
                "subject", "body",
                "groupid", "attach",
                "attach_time", "time",
                "audioinfo",
                "seen",
                "longitude",
                "latitude",
                "altitude",
                "addr_note"
        };

        // read 0 together with "time limit 0,1" picks the earliest unread row, and "0002" types
        // are left out.
        String selection = "read=? and " +
                "(type<>?) and " +
                "thread_id = ? ";
        String[] selectionArgs = {
                String.valueOf(0),
                "0002",
                String.valueOf(threadid)
        };
        String sortOrder = "time limit 0,1";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        SmsmmsInfo smsmmsInfo = null;
        try {
            cursor = resolver.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, projection,
                    selection, selectionArgs, sortOrder);
            if (null != cursor) {
                if (cursor.moveToNext()) {
                    final int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    final int threadId =
                            cursor.getInt(cursor.getColumnIndex("thread_id"));
                    final String address =
                            cursor.getString(cursor.getColumnIndex("address"));
                    final int direction =
                            cursor.getInt(cursor.getColumnIndex("direction"));
                    final long time =
                            cursor.getLong(cursor.getColumnIndex("time"));
                    final int read =
                            cursor.getInt(cursor.getColumnIndex("read"));
                    final int status =
                            cursor.getInt(cursor.getColumnIndex("status"));
                    final String type =
                            cursor.getString(cursor.getColumnIndex("type"));
                    final String body =
                            cursor.getString(cursor.getColumnIndex("body"));
                    final String subject =
                            cursor.getString(cursor.getColumnIndex("subject"));
                    final String attach =
                            cursor.getString(cursor.getColumnIndex("attach"));
                    final long attach_time =
                            cursor.getLong(cursor.getColumnIndex("attach_time"));
                    final String group =
                            cursor.getString(cursor.getColumnIndex("groupid"));
                    final long audioInfo =
                            cursor.getLong(cursor.getColumnIndex("audioinfo"));
                    final int seen =
                            cursor.getInt(cursor.getColumnIndex("seen"));
                    final String longitude =
                            cursor.getString(cursor.getColumnIndex("longitude"));
                    final String latitude =
                            cursor.getString(cursor.getColumnIndex("latitude"));
                    final String altitude =
                            cursor.getString(cursor.getColumnIndex("altitude"));
                    final String addrNote =
                            cursor.getString(cursor.getColumnIndex("addr_note"));
                    smsmmsInfo = new SmsmmsInfo();
                    smsmmsInfo.setId(id);
                    smsmmsInfo.setThreadid(threadId);
                    // The address is used as stored, without the cc_code join that
                    // structSmsmmsInfoList applies, and encryption and attachment-thumb fields are
                    // not read.
                    smsmmsInfo.setAddress(address);
                    smsmmsInfo.setDirection(direction);
                    smsmmsInfo.setTime(time);
                    smsmmsInfo.setRead(read);
                    smsmmsInfo.setStatus(status);
                    smsmmsInfo.setType(type);
                    smsmmsInfo.setBody(body);
                    smsmmsInfo.setSubject(subject);
                    smsmmsInfo.setAttach(attach);
                    smsmmsInfo.setAttatch_time(attach_time);
                    smsmmsInfo.setGroup(group);
                    smsmmsInfo.setAudioinfo(audioInfo);
                    smsmmsInfo.setSeen(seen);
                    smsmmsInfo.setLocationShareGpsX(longitude);
                    smsmmsInfo.setLocationShareGpsY(latitude);
                    smsmmsInfo.setLocationShareAltitude(altitude);
                    smsmmsInfo.setLocationShareAddressNote(addrNote);

                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return smsmmsInfo;
    }

    /**
     * Public messages are scanned in memory as above. Other types resolve the thread by recipient
     * and type and reuse the thread-id version.
     */
    public SmsmmsInfo getOldestSmsinfo(String address, int threadType, int adressType) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        if (0 == adressType) {

            List<SmsmmsInfo> list = getChatSmsMsgs(address, 0);

            SmsmmsInfo smsInfo = null;
            if ((null == list) || (list.isEmpty())) {
                MyLog.i(TAG, "getOldestSmsinfo chatlist is empty");
                return null;
            }
            for (SmsmmsInfo smsmmsInfo : list) {
                if (smsmmsInfo.getRead() == 0) {
                    return smsmmsInfo;
                }
            }

            return smsInfo;
        }

        int threadid = getThreadidInThreadTable(address, threadType, this.context);
        MyLog.i(TAG, "getOldestSmsinfo by address ,thread id is " + threadid);
        if (threadid < 0) {
            return null;
        }
        return getOldestSmsinfo(threadid, adressType);
    }

    public int startQueryGroupMemStatus(String groupId, int pages) {
        MyLog.i(TAG, "startQueryGroupMemStatus ,groupid = " + Utils.toSafeText(groupId) + "pages = "
                + pages);
        // An empty group id or a non-positive page count returns -1 without reaching the facade.
        // Otherwise the facade's own result is returned.
        if (TextUtils.isEmpty(groupId) || pages <= 0) {
            MyLog.i(TAG, "startQueryGroupMemStatus fail,groupid or pages is empty");
            return -1;
        }

        return GroupMemStatusFacade.getInstatnce(this).startQueryGroupMemStatus(groupId, pages);
    }

    public ArrayList<SmsmmsInfo> getUnReadEmgList(int threadId) {
        // Returns the unread messages of type "0003" in the thread, oldest first. A negative id,
        // no context, no rows or a query exception all give null.
        ArrayList<SmsmmsInfo> undealedemglist = new ArrayList<SmsmmsInfo>();

        if (threadId < 0) {
            MyLog.e(TAG, "args err. threadId=" + threadId);
            return null;
        }
        if (null == this.context) {
            MyLog.e(TAG, "args err. context= null");
            return null;
        }

        String where = "thread_id=? and " +
                "type==? and " +
                "read==?";
        String[] whereArgs =
                {
                        String.valueOf(threadId), "0003",
                        String.valueOf(0)
                };

        ContentResolver crl = this.context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time ");
            undealedemglist = structSmsmmsInfoList(null, cursor);
        } catch (Exception e) {
            MyLog.e(TAG, "SmsManager getUnReadEmgList exception: ", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        if ((null == undealedemglist) || (undealedemglist.size() <= 0)) {
            return null;
        }
        return undealedemglist;
    }

    public boolean sendLbsMsg(ELbsMsg eLbsMsg, PendingIntent sentIntent) {
        // LBS messages are sent only by the service, and its boolean result is returned unchanged.
        return serviceProxy.sendLbsMsg(eLbsMsg, sentIntent);
    }

    public boolean hasElderThreadInfo(int threadId) {
        // True if any thread row has a date earlier than the anchor thread's date. Query errors
        // are logged and reported as false.
        MyLog.e(TAG, "query hasElderThreadInfo ?,thread  id = " + threadId);
        if (threadId < 0) {
            return false;
        }
        long time = -1;
        SmsmmsThreadInfo threadInfo = getThreadInfoById(threadId);
        if (null != threadInfo) {
            time = threadInfo.getTime();
        }
        Cursor cursor = null;
        ContentResolver crl = context.getContentResolver();
        try {
            String where = "date<? ";
            String[] whereArgs = null;
            if (time > 0) {
                whereArgs = new String[] {
                        String.valueOf(time)
                };
            }
            cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, where,
                    whereArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                MyLog.i(TAG, "hasElderThreadInfo ?  true");
                return true;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getThreadInfoById failed, cannot find thread  id = " + threadId);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        MyLog.i(TAG, "hasElderThreadInfo ?  false");
        return false;

    }

    /**
     * Thread-list counterpart of the message pager. It takes up to pre_count threads older than
     * the anchor (newest first) and up to suffix_count from the anchor onward (oldest first), then
     * merges them newest first. Example: dates 100 to 500, anchor 300, pre 1, suffix 2 gives 400,
     * 300, 200. It returns an empty list rather than null.
     */
    public List<SmsmmsThreadInfo> getThreadInfoList(int threadid, int pre_count, int suffix_count) {
        MyLog.i(TAG, "getSmsmmsThreadInfoList , thrad id = " + threadid
                + ",pre_count=" + pre_count + ",suffix_count" + suffix_count);
        Cursor cursor = null;
        List<SmsmmsThreadInfo> list = new ArrayList<SmsmmsThreadInfo>();
        long time = -1;
        // A threadid of -1 or below, or an unknown thread, leaves time at -1. The older page then
        // runs without a WHERE and gives the newest pre_count threads, and the suffix page is
        // skipped.
        if (threadid > -1) {
            SmsmmsThreadInfo smsInfo = getThreadInfoById(threadid);
            if (null != smsInfo) {
                time = smsInfo.getTime();
            }
        }
        String where = null;
        String[] whereArgs = null;

        List<SmsmmsThreadInfo> list1 = new ArrayList<SmsmmsThreadInfo>();
        if (pre_count > 0) {
            String sortOrder = "date desc limit 0," + pre_count;
            if (time > -1) {
                where = "date<? ";
                whereArgs = new String[] {
                        String.valueOf(time)
                };
            }

            ContentResolver crl = context.getContentResolver();
            try {
                cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, where,
                        whereArgs, sortOrder);
                list1 = structThreadInfoList(cursor);
            } catch (Exception e) {
                MyLog.e(TAG, "getSmsmmsThreadInfoList exception, query prelist fail ");
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        List<SmsmmsThreadInfo> list2 = new ArrayList<SmsmmsThreadInfo>();
        if (time > -1) {
            String sortOder = "date asc ";
            where = "date>=? ";
            whereArgs = new String[] {
                    String.valueOf(time)
            };
            // A negative suffix_count returns all threads from the anchor date onward.
            if (suffix_count >= 0) {
                sortOder = "date asc limit 0," + suffix_count;
            }
            ContentResolver crl = context.getContentResolver();

            try {
                cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, where,
                        whereArgs, sortOder);
                list2 = structThreadInfoList(cursor);
            } catch (Exception e) {
                MyLog.e(TAG, "getSmsmmsThreadInfoList exception, query prelist fail ");
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        if ((null != list1) && (list1.size() > 0)) {
            MyLog.i(TAG, "get getThreadInfoList prelist thread size = " + list1.size());
            list.addAll(list1); // 高(新)-->低(老)
        }
        if ((null != list2) && (list2.size() > 0)) {
            MyLog.i(TAG, "get getThreadInfoList suffixlist thread size = " + list2.size());
            list.addAll(list2);
        }
        // Orders threads by descending time, so the newest thread comes first. Equal times compare
        // as 0.
        Collections.sort(list, new Comparator<SmsmmsThreadInfo>() {

            @Override
            public int compare(SmsmmsThreadInfo smsmmsInfo1, SmsmmsThreadInfo smsmmsInfo2) {
                long seq = 0;
                long l1 = -1;
                long l2 = -1;
                if (null != smsmmsInfo1) {
                    l1 = smsmmsInfo1.getTime();
                }
                if (null != smsmmsInfo1) {
                    l2 = smsmmsInfo2.getTime();
                }
                if (l1 > l2) {
                    seq = -1;
                } else {
                    if (l1 == l2) {
                        seq = 0;
                    } else {
                        seq = 1;
                    }
                }
                return (int) seq;
            }
        });
        return list;
    }

    /**
     * Reads one thread row and builds it with structThreadInfoList, which repositions the cursor
     * itself. It returns null when the row is missing or the query fails.
     */
    private SmsmmsThreadInfo getThreadInfoById(int threadid) {
        MyLog.i(TAG, "getThreadInfoById ? threadid = " + threadid);
        Cursor cursor = null;
        ContentResolver crl = context.getContentResolver();
        String where = "_id=? ";
        String[] whereArgs = {
                String.valueOf(threadid)
        };
        SmsmmsThreadInfo smsInfo = null;
        try {
            cursor = crl.query(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI, null, where,
                    whereArgs, null);
            if (null != cursor && cursor.moveToFirst()) {
                List<SmsmmsThreadInfo> list = structThreadInfoList(cursor);
                if ((null != list) && (list.size() > 0)) {
                    smsInfo = list.get(0);
                    MyLog.i(TAG, "getThreadInfoById success, id = " + threadid);
                } else {
                    MyLog.e(TAG, "getThreadInfoById failed, cannot find threadid = " + threadid);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getThreadInfoById failed, cannot find threadid = " + threadid);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return smsInfo;
    }

    /**
     * Returns an empty list, not null, for a null or empty cursor. Each row costs one extra query
     * through getTmoGroupId to find the group id of the thread's newest message. The recipient is
     * rebuilt from cc_code and the stored number.
     */
    private List<SmsmmsThreadInfo> structThreadInfoList(Cursor cursor) {
        List<SmsmmsThreadInfo> list = new ArrayList<SmsmmsThreadInfo>();
        if (null == cursor || cursor.getCount() == 0) {
            return list;
        }

        final int id_index = cursor.getColumnIndex("_id");
        final int recipient_indext = cursor.getColumnIndex("recipient");
        final int cc_index = cursor.getColumnIndex("cc_code");
        final int dataIndex = cursor.getColumnIndex("date");
        final int snippet_index = cursor.getColumnIndex("snippet");
        final int recipienttype_index = cursor.getColumnIndex("recipient_type");
        final int status_index = cursor.getColumnIndex("status");
        final int read_index = cursor.getColumnIndex("read");
        final int type_index = cursor.getColumnIndex("type");
        final int error_index = cursor.getColumnIndex("error");
        final int hasatt_index = cursor.getColumnIndex("has_attachment");
        if (cursor.moveToFirst()) {
            do {
                final int _id = cursor.getInt(id_index);
                final long time = cursor.getLong(dataIndex);
                final String recipient = cursor.getString(recipient_indext);
                final String cccode = cursor.getString(cc_index);
                final int recipientreceipttype = cursor.getInt(recipienttype_index);
                final String snipppet = cursor.getString(snippet_index);
                final int read = cursor.getInt(read_index);
                final String type = cursor.getString(type_index);
                final int error = cursor.getInt(error_index);
                final int has_attachment = cursor.getInt(hasatt_index);
                final int status = cursor.getInt(status_index);
                String groupid = getTmoGroupId(context, _id);

                SmsmmsThreadInfo threadInfo = new SmsmmsThreadInfo();
                threadInfo.set_id(_id);
                
                String finalRecipient = contactCCodeAndNumber(cccode, recipient);
                threadInfo.setRecipient(finalRecipient);
                threadInfo.setTime(time);
                threadInfo.setRead(read);
                threadInfo.setStatus(status);
                threadInfo.setType(type);
                threadInfo.setRecipientType(recipientreceipttype);
                threadInfo.setHas_attachment(has_attachment);
                threadInfo.setError(error);
                threadInfo.setSnippet(snipppet);
                threadInfo.setGroupId(groupid);
                list.add(threadInfo);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * Returns the groupid of the thread's newest message by time. It returns null when the thread
     * is empty, the column is null, or the query fails.
     */
    private static String getTmoGroupId(Context context, int threadId) {
        String groupId = null;
        Cursor cursor = null;
        ContentResolver crl = context.getContentResolver();
        String where = "thread_id=?";
        String[] whereArgs = {
            String.valueOf(threadId)
        };
        try {
            cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                    whereArgs, "time desc");
            if (null != cursor && cursor.moveToNext()) {
                groupId = cursor.getString(cursor.getColumnIndex("groupid"));
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getTmoGroupId failed with exception");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return groupId;
    }

    /**
     * Checks the system MMS provider for a row with this _id. It returns false without a context
     * or on any query error.
     */
    public boolean isPubMmsExisted(String id) {
        boolean isEx = false;
        if (null != this.context) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(CONTENT_MMS_PDU);
                ContentResolver crl = context.getContentResolver();
                String where = "_id = ? ";
                String[] whereArgs = {
                    id
                };
                cursor = crl.query(uri, null, where, whereArgs, null);
                if (null != cursor && cursor.getCount() > 0) {
                    MyLog.i(TAG, "isPubMmsExisted count = " + cursor.getCount());
                    isEx = true;
                }
            } catch (Exception e) {
                MyLog.e(TAG, "isPubMmsExisted exception : " + e);

            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return isEx;
    }

    public int getSuffixCount(String address, int threadType, int smsId) {
        // Resolves the thread by recipient and type first. An unknown address gives thread 0,
        // which is still counted.
        int threadId = getThreadidInThreadTable(address, threadType, this.context);
        return getSuffixCount(threadId, smsId);
    }

    /**
     * Counts the thread's non-draft messages at or after the anchor's time, including the anchor
     * itself. Example: times 10 to 50 with the anchor at 30 gives 3. It returns 0 for a negative
     * thread or an anchor without a positive time.
     */
    public int getSuffixCount(int threadId, int smsId) {
        if (threadId < 0) {
            MyLog.i(TAG, "getChatSmsMsgs threadid invalid");
            return 0;
        }
        Cursor cursor = null;
        long time = -1;
        int listCount = 0;
        SmsmmsInfo smsInfo = getSmsmmsInfo(smsId, false, 1);
        MyLog.i(TAG, "getChatSmsMsgs smsinfo" + smsInfo);
        if (null != smsInfo) {
            time = smsInfo.getTime();
        }
        String where = null;
        String[] whereArgs = null;
        if (time > 0) {
            where = "thread_id=? and " +
                    "type<>? and " +
                    "status<>? and " +
                    "time >=? ";
            whereArgs = new String[] {
                    String.valueOf(threadId),
                    "0002",
                    String.valueOf(0),
                    String.valueOf(time)
            };
            String sortOder = "time";
            ContentResolver crl = context.getContentResolver();

            try {
                cursor = crl.query(SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, null, where,
                        whereArgs, sortOder);
                if (null != cursor) {
                    listCount = cursor.getCount();
                }
            } catch (Exception e) {
                MyLog.e(TAG, "getSuffixChatSmsMsgs failed", e);
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return listCount;
    }

    /**
     * 获取短信的包名
     * @return
     */
    public static String getSmsPackageName() {
        // TD terminals read the package from the TApp property, with SMS_PKG_NAME as the default.
        // Other terminals use the running app's own package.
        String packageName;
        if (DeviceInfo.isTDTerminal()) {
            packageName = IDevice.getTAppProperty(RuntimeEnv.appContext, "eTelephonyPackageId",
                            SMS_PKG_NAME);
        } else {
            packageName = RuntimeEnv.getPackageName();
        }
        return packageName;
    }

    /**
     * Binder stub that the service proxy receives. The local thread-change events reach the same
     * processMessage.
     */
    private final class OnMessageListener extends IMessageListener.Stub {

        @Override
        public void processMessage(EMessage eMessage) throws RemoteException {
            // Delivers to callbacks in registration order on the calling thread. A null entry is
            // logged and skipped, and an exception thrown by one callback stops the loop for the
            // rest.
            for (ISmsCallback smsCallback : smsCallbackList) {
                if (null != smsCallback) {
                    smsCallback.onMessage(eMessage);
                } else {
                    MyLog.e(TAG, "smsCallback=null");
                }
            }
        }
    }
}
