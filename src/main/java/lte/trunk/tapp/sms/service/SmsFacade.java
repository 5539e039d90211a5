/*
 * Implements the AIDL service object for SMS/MMS. Callers hand in messages, which are validated,
 * split per recipient, stored, optionally encrypted and then sent through a router; MMS
 * attachments are uploaded over HTTP first. Send results come back later through PendingIntents
 * kept in a map keyed by each message's timestamp, which serves as its package ID, while
 * AlarmManager timers watch for missing ACKs. Download and upload progress flows from
 * file-transfer listeners into a download-log table and into Handler messages for the UI. Much of
 * the sending runs on a send executor and shares mutable state: the attachment-copied flag, the
 * task maps and the registered intents.
 */
package lte.trunk.tapp.sms.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.eccom.service.message.MessageSendException;
import lte.trunk.eccom.service.message.RouterManager;
import lte.trunk.eccom.service.message.SendResult;
import lte.trunk.eccom.service.message.xmpp.XmppMsgDataCenterAgent;
import lte.trunk.ecomm.api.message.Message;
import lte.trunk.ecomm.message.EMsg;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.ISmsFacade;
import lte.trunk.tapp.sdk.sms.ISmsProcessorFacade;
import lte.trunk.tapp.sdk.sms.ITmoSmsProcessorFacade;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsStringUtil;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.xmpp.XmppManager;
import lte.trunk.tapp.sdk.xmpp.packet.XmppMessage;
import lte.trunk.tapp.sms.database.DownlogTableProcessor;
import lte.trunk.tapp.sms.database.InterestTableProcessor;
import lte.trunk.tapp.sms.database.ReceiptTableProcessor;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.encrypt.EncryptHelper;
import lte.trunk.tapp.sms.info.DownLogInfo;
import lte.trunk.tapp.sms.info.ReceiptInfo;
import lte.trunk.tapp.sms.service.bean.DownloadAttachRequest;
import lte.trunk.tapp.sms.service.bean.UploadAttachRequest;
import lte.trunk.tapp.sms.utils.DateUitls;
import lte.trunk.tapp.sms.utils.ISmsmmsProcess;
import lte.trunk.tapp.sms.utils.ProcessorAdaptor;
import lte.trunk.tapp.sms.utils.StringUtils;

/**
 * Sms的核心类
 *
 */
public class SmsFacade extends ISmsFacade.Stub
{
    private static final String TAG = "SmsFacade";

    /**
     * Extra keys for the timer intents. setAckAlarm writes the package ID, send time and type
     * under these names so the timeout receiver can tell which message timed out.
     */
    public static final String EXTRA_DATA_NAME_TIME = "time";
    public static final String EXTRA_DATA_NAME_ADDRESS = "address";
    public static final String EXTRA_DATA_NAME_TYPE = "type";
    public static final String EXTRA_DATA_NAME_PACKAGEID = "packageid";
    public static final String TAG_RECV_PERF = "RECV SMS";
    public static final String TAG_SEND_PERF = "SEND SMS";
    public static final String TAG_TIME_DELAY_SHOW = "TIME DELAY SHOW";
    /**
     * Timer lengths in milliseconds: 60 seconds to wait for an ACK, and 10 seconds before the
     * single automatic resend that alarmToRepeatSend schedules.
     */
    public static final int TIMER_WAIT_ACK_OF_SMS = 60 * 1000;
    public static final int TIMER_WAIT_ACK_OF_SUBSMS = 60 * 1000;
    public static final int TIMER_DELAY_SEND_FIRST = 10 * 1000;

    /**
     * Broadcast actions for the resend alarm and the ACK timeouts. setAckAlarm compares the exact
     * action string to decide which extras the alarm intent gets and which value becomes its
     * request code.
     */
    public static final String ACTION_SEND_REPEAT = "com.smsmms.ACTION_SEND_REPEAT";
    public static final String ACTION_SEND_SUBSMS_TIMER_TIMEOUT = "lte.trunk.tapp.sms.ACION_SEND_SUBSMS_TIMER_TIMEOUT";
    public static final String ACTION_SEND_SMS_TIMER_TIMEOUT = "lte.trunk.tapp.sms.ACION_SEND_SMS_TIMER_TIMEOUT";
    public static final String ACTION_SEND_RECEIPT_TIMER_TIMEOUT = "lte.trunk.tapp.sms.ACION_SEND_RECEIPT_TIMER_TIMEOUT";
    public static final String ACTION_SEND_PIC_MMS_PIRESULT_ACTIOIN = "lte.trunk.tapp.action.sms.SEND_PIC_MMS_PIRESULT_ACTIOIN";

    public static final String EMERGENCY_STAT_BROADCAST_RECEIVER_PERMISSION = "lte.trunk.permission.TMO_EMERGENCY_STATE_CHANGED";
    public static final String ENCRYPT_MANAGER_BROADCAST_RECEIVER_PERMISSION = "lte.trunk.permission.ENCRYPT_MANAGER";
    public static final String SERVICE_STAT_ADDR = "android.encryptservice.SERVICE_STAT";

    /**
     * Result code that dealSendResultcode hands to the caller for status 6, while the message row
     * itself is stored with status 3.
     */
    public static final int SMSMMS_STATUS_CAMERA_UPLOAD_FAIL = 13;

    /**
     * Returns the connection ID last stored by setXmppConnectionId. The backing field is static,
     * so every instance sees the same value, and it stays null until a non-empty ID arrives.
     */
    public static String getXmppConnectionId()
    {
        return xmppConnectionId;
    }

    private static String xmppConnectionId = null;

    public static final String SMS_LOCALENCRYPT_ACTION = "lte.trunk.tapp.ui.sms.SMS_LOCALENCRYPT_ACTION";

    /**
     * Action of the per-message result broadcast that doSendOneMsgAfterSlice builds when the
     * caller gives no PendingIntent. The receive action below carries login error codes from
     * sendLoginErrorCode.
     */
    private static final String SMSMMS_SEND_ACTION = "lte.trunk.tapp.ui.sms.SMS_SEND_ACTIOIN";

    private static final String SMSMMS_RECEIVE_XMPP_ACTION = "lte.trunk.tapp.ui.sms.SMS_RECEIVE_XMPP_ACTION";

    public static final String SMS_DECRYPT_TYPE = "sms_decrypt_type";

    public static final String SMS_DECRYPT_ADDRESS = "sms_decrypt_address";

    /**
     * Action and extras of the decrypt-request broadcast handed to repeatDecrypt after an
     * encrypted MMS attachment finishes downloading. The address extra holds the group if one is
     * set, otherwise the peer address, and the type extra is always 1 here.
     */
    public static final String SMS_DECRYPT_ACTION = "lte.trunk.tapp.ui.sms.SMS_DECRYPT_ACTION";

    /**
     * 发送短信/彩信返回结果
     */
    public static final int SENDSMSMMS_RESULTCODE_FAIL = 0;

    /**
     * These codes are passed through sentIntent.send by dealSendResultcode. Its internal statuses
     * 1, 3, 4 and 5 map to SUCC, FAIL, PARTSUCC and LOCALENCRYPT_FAIL in that order.
     */
    public static final int SENDSMSMMS_RESULTCODE_SUCC = 1;

    public static final int SENDSMSMMS_RESULTCODE_PARTSUCC = 2;

    public static final int SENDSMSMMS_LOCALENCRYPT_FAIL = 5;

    /**
     * Extra key under which sendLoginErrorCode puts the login error code in its broadcast.
     */
    public static final String SENDSMSMMS_RESULTCODE_FAIL_LOGIN_EXTRA = "AUTH_RESULTCODE";

    /**
     * 下载失败
     */
    public static final int DOWNLOADATTACH_RESULTCODE_FAIL = 0;

    /**
     * 下载成功
     */
    public static final int DOWNLOADATTACH_RESULTCODE_SUCC = 1;

    /**
     * 下载内容过期
     */
    public static final int DOWNLOADATTACH_RESULTCODE_EXPIRE = 404;

    /**
     * 不存在历史投递成功的短信彩信记录
     */
    public static final int HAS_SUCC_HISTORY_NONE = -1;

    /**
     * 存在历史投递成功的公众短信彩信记录
     */
    public static final int HAS_SUCC_HISTORY_PUB = 0;

    /**
     * 存在历史投递成功的大区短信彩信记录
     */
    public static final int HAS_SUCC_HISTORY_TMO = 1;

    private static final String XMPP_USER_ID = "SmsMms";
    /**
     * Extra key of the per-message result broadcast. It carries the message timestamp, which is
     * also the package ID used for every later lookup of that message.
     */
    private static final String EXTRA_MSG_TIME_STAMP = "extra_msg_time_stamp";


    /** 车台抓拍上传图片短信号码 */
    public static final String NUMBER_CAMERA_UPLOAD = "99999500";

    /** 声明变量XmppSms,提供给UI使用 */
    public XmppManager xmppManager = null;

    /**
     * Shared HTTP manager. The constructor passes it to fileTransfer, which carries every
     * attachment upload and download in this class.
     */
    private HttpManager mHttpManager = null;

    private SmsService mService;

    private SmsDataCenterAgent dca;

    /**
     * Receives UI refresh messages with the record ID in the data bundle. The codes are 1016 with
     * download progress, 1017 with upload progress, 4007 for a status change, and 1019 from both
     * receipt handling and sendNasAckMsgForUi.
     */
    private Handler handler;

    /** HTTP文件传输接口 */
    private HttpFileTransfer fileTransfer;

    /**
     * Router that puts messages, ACKs, version queries and location messages on the wire. sendSms
     * reads its SendResult to choose between a delayed resend and an immediate failure report.
     */
    private RouterManager rm;

    /**
     * 存储跟包ID对应的PendingIntent，收到发送结果时回调。
     */
    private ConcurrentHashMap<Long, PendingIntent> sentIntentMap = new ConcurrentHashMap<Long, PendingIntent>();

    /**
     * Per-package counter of ACKs for multi-part messages. plusPlusMultiSmsAckCount only
     * increments keys that already exist, and dealSendResultcode removes the entry once a final
     * result is reported.
     */
    private HashMap<Long, Integer> multiSmsAckCountMap = new HashMap<Long, Integer>();

    /**
     * 存储taskid对应附件彩信实体类
     */
    private HashMap<String, DownloadAttachRequest> downloadIntentMap = new HashMap<String, DownloadAttachRequest>();

    /**
     * Callback for attachment and thumbnail downloads started or resumed here. A task ID is
     * resolved in one of two ways: through downloadIntentMap when the download was requested with
     * a DownloadAttachRequest, or else through the download-log table, which maps the task ID to a
     * message record.
     */
    private class MmsHttpDownloadListener implements ITransferListener
    {
        /**
         * Reports the final outcome of a task. It first records the result, and fires any caller
         * intent, through the matching dealDownloadResultcode overload. It then posts a 1016
         * message with progress -1 and DownloadResults true so the UI leaves its in-progress
         * state. Any exception, including a failed cast of obj, is logged and swallowed.
         */
        @Override
        public void onResult(String taskid, Object obj)
        {
            try
            {
                HttpResponseInfo response = (HttpResponseInfo) obj;
                DownloadAttachRequest request = downloadIntentMap.get(taskid);
                int smsmmsId = DownlogTableProcessor.getSmsmmsIdByTaskId(taskid, mService);
                SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsId, mService);
                // The attachment time serves as the package ID. It is used only for the KPI log
                // line and is -1 when the record cannot be found.
                long packageId = (smsmmsInfo != null) ? smsmmsInfo.getAttatch_time() : -1;
                String rst = null;
                if (null != response)
                {
                    // A null response leaves rst null, and each result handler then falls through
                    // to its failure branch.
                    rst = response.getStatusCode();
                }
                MyLog.i(
                    "SP_KPI",
                    "[SMS]AttachmentDownloadSuccess:packageId = "
                        + Utils.toSafeText(String.valueOf(packageId))
                        + " ,MmsHttpDownloadListener taskID="
                        + Utils.toSafeText(taskid) + ",result=" + rst);
                // The request map is checked first. The request-based overload also removes the
                // map entry and fires the caller's PendingIntent, while the log-based overload
                // only updates tables.
                if (request != null)
                {
                    //彩信会话详情页面下载附件时上报结果
                    dealDownloadResultcode(rst, taskid);
                }
                else if (smsmmsId >= 0)
                {
                    //接收新彩信下载附件时上报结果
                    dealDownloadResultcode(rst, smsmmsInfo);
                }

                int progress = -1;
                Bundle httpProgress = new Bundle();
                if (request != null)
                {
                    httpProgress.putInt("smsmmsId", request.getSmsmmsTableRecId());
                }
                else if (smsmmsId >= 0)
                {
                    httpProgress.putInt("smsmmsId", smsmmsId);
                }
                httpProgress.putInt("DownloadProgress", progress);
                httpProgress.putBoolean("DownloadResults", true);
                android.os.Message message = handler.obtainMessage(1016);
                message.setData(httpProgress);
                message.sendToTarget();
            }
            catch (Exception e)
            {
                MyLog.e(
                    TAG,
                    "MmsHttpDownloadListener onResult Exception : ",
                    e);
            }
        }

        /**
         * Progress is throttled to multiples of ten (0, 10 … 100), so a report of 37 is dropped
         * and one of 40 goes on. A value equal to the progress already stored for the record is
         * also dropped, which avoids duplicate UI messages. Otherwise the listener posts a 1016
         * message with DownloadResults false and writes the new progress to the download log.
         */
        @Override
        public void onProgress(String taskid, int progress)
        {
            if(progress%10==0)
            {
                MyLog.i(TAG,
                    "MmsHttpDownloadListener taskID="
                        + Utils.toSafeText(taskid) + ",progress=" + progress);
                DownloadAttachRequest request = downloadIntentMap.get(taskid);
                int smsmmsId = DownlogTableProcessor.getSmsmmsIdByTaskId(taskid, mService);
                Bundle httpProgress = new Bundle();
                if (request != null)
                {
                    // A request with a negative record ID cannot be tied to a row, so nothing is
                    // posted or stored for it.
                    if(request.getSmsmmsTableRecId()<0)
                    {
                        MyLog.w(TAG, "MmsHttpDownloadListener request.getSmsmmsTableRecId()= -1,wrong id");
                        return;
                    }
                    httpProgress.putInt("smsmmsId", request.getSmsmmsTableRecId());

                    httpProgress.putInt("DownloadProgress", progress);
                    int old_progress = TmoSmsmmsProcessor.getHttpProgress(request.getSmsmmsTableRecId(), mService);
                    if(old_progress == progress)
                    {
                        MyLog.i(TAG, "MmsHttpDownloadListener progress is same as before");
                        return;
                    }

                    httpProgress.putBoolean("DownloadResults", false);
                    android.os.Message message = handler.obtainMessage(1016);
                    message.setData(httpProgress);
                    message.sendToTarget();
                    DownlogTableProcessor.updateDownlogProgress(progress,
                        request.getSmsmmsTableRecId(),mService);
                }
                else if (smsmmsId >= 0)
                {
                    // Same steps for tasks found only through the download log.
                    httpProgress.putInt("smsmmsId", smsmmsId);
                    httpProgress.putInt("DownloadProgress", progress);
                    int old_progress = TmoSmsmmsProcessor.getHttpProgress(smsmmsId, mService);
                    if(old_progress == progress)
                    {
                        MyLog.i(TAG, "MmsHttpDownloadListener progress is same as before");
                        return;
                    }

                    httpProgress.putBoolean("DownloadResults", false);
                    android.os.Message message = handler.obtainMessage(1016);
                    message.setData(httpProgress);
                    message.sendToTarget();
                    DownlogTableProcessor
                        .updateDownlogProgress(progress, smsmmsId, mService);
                }
            }
        }
    }

    /** 彩信传输任务集合 */
    private HashMap<String, UploadAttachRequest> mmsHttpUplodeTaskMap = new HashMap<String, UploadAttachRequest>();
    /** 地址类型未知时按大区发送的消息，大区发送失败后再按公众消息发送 */
    private HashMap<PendingIntent, ESmsMsg> unknownAddtypeEsmsMap = new HashMap<PendingIntent, ESmsMsg>();

    private Bundle httpProgress = new Bundle();

    /**
     * Keys stored by putDecryptKey, indexed by package ID. Null values are never stored.
     */
    private HashMap<Long, byte []> decryptKeyMap = new HashMap<Long, byte[]>();

    /**
     * Address set through setAddressOfReceiver. In sendOneMsg, messages whose To equals it skip
     * storage and local encryption, and they are marked as third-party receivers before transport
     * encryption.
     */
    private String addressOfReceiver = "";

    /**
     * Lock object for startStorage, so that the saved-check and the insert run as one step for
     * concurrent sends.
     */
    private Boolean startStorageFlag = false;

    /**
     * sendTmoSmsMms sets this to true after its MMS attachment branch has run, so sendOneMsg does
     * not copy the files a second time. sendOneMsg reads and clears the flag under the object
     * lock.
     */
    private volatile boolean isCopyed;
    /**
     * 上传执行结果监听类
     */

    private class MmsHttpUploadeListener implements ITransferListener
    {
        /**
         * Completes an attachment upload. Removing the request from mmsHttpUplodeTaskMap means a
         * second result for the same task takes the fallback branch. On success the task is
         * cancelled in fileTransfer, the upload status becomes 1 and the message itself is sent
         * with its clear data. On failure the send is reported with status 3, which
         * dealSendResultcode turns into SENDSMSMMS_RESULTCODE_FAIL, and the upload status becomes
         * -1. Both outcomes post a 1017 message with UploadResults true.
         */
        @Override
        public void onResult(String taskid, Object object)
        {
            try
            {
                HttpResponseInfo info = (HttpResponseInfo) object;
                String statucode = null;
                if (null != info)
                {
                    statucode = info.getStatusCode();
                }

                MyLog.i(
                    TAG,
                    "MmsHttpUploadeListener taskID="
                        + Utils.toSafeText(taskid) + ",result=" + statucode
                        + ",Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Expectation failed(417)/Others. " );
                UploadAttachRequest uploadRequest = mmsHttpUplodeTaskMap.remove(taskid);
                // Without a live request or message there is nothing to send, so the task is
                // looked up in the download log instead. A row still at progress 0 is cancelled
                // through cancelDownload, which also reports that message as failed.
                if(uploadRequest == null || mmsHttpUplodeTaskMap.get(taskid) != null || uploadRequest.getMsg() == null)
                {

                    int mSmsmmsId = DownlogTableProcessor.getSmsmmsIdByTaskId(
                        taskid, mService);
                    DownLogInfo mDownLogInfo = DownlogTableProcessor.getDownlogInfo(
                        mSmsmmsId, mService);
                    if(mDownLogInfo==null )
                    {
                        MyLog.e(
                            TAG,
                            "mDownLogInfo is null");
                        return;
                    }
                    MyLog.i(
                        TAG,
                        "msg is null, mSmsmmsId=" + mSmsmmsId + ";mDownLogInfo=" + mDownLogInfo.toString());
                    if(mDownLogInfo.getProgress()==0)
                    {
                        cancelDownload(mSmsmmsId);
                        MyLog.e(
                            TAG,
                            "msg is null, cancel download!");

                    }
                    else
                    {
                        MyLog.e(
                            TAG,
                            "msg is null");
                    }
                    return;
                }

                // The row ID is needed for the download-log and UI updates below. The package ID
                // is the message timestamp.
                int SmsmmsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(
                    uploadRequest.getMsg().getTimestamp(), 1, mService);
                if (HttpUtil.isSuccess(info))
                {
                    MyLog.i(
                        "SP_KPI",
                        "[SMS]AttachmentUploadSuccess: PackageId ="
                        + Utils.toSafeText(String.valueOf(uploadRequest
                            .getMsg().getTimestamp())));

                    fileTransfer.cancel(taskid);
                    DownlogTableProcessor.updateDownlogUpstatus(1, SmsmmsId, mService);
                    if (uploadRequest.getMsg() != null)
                    {
                        // 附件上传成功后发送消息
                        sendSms(uploadRequest.getMsg(), uploadRequest.getClearData());
                    }
                }
                else
                {
                    MyLog.i(
                        "SP_KPI",
                        "[SMS]AttachmentUploadFailed PackageId ="
                        + Utils.toSafeText(String.valueOf(uploadRequest
                            .getMsg().getTimestamp())));
                    fileTransfer.cancel(taskid);
                    MyLog.e("SmsFacade", "mms attach uplode fail");
                    if (uploadRequest.getMsg() != null)
                    {
                        // Only TD terminals keep the in-memory cache that getSmsMsgItem reads, so
                        // the cached copy's status is set to 3 there as well.
                        if (DeviceInfo.isTDTerminal())
                        {
                            SmsmmsInfo eInfo = getSmsMsgItem(SmsmmsId);
                            if (eInfo != null)
                            {
                                eInfo.setStatus(3);
                            }
                        }

                        dealSendResultcode(3,
                            uploadRequest.getMsg().getTimestamp());
                        DownlogTableProcessor.updateDownlogUpstatus(-1,SmsmmsId, mService);
                    }
                }
                Bundle httpProgress = new Bundle();
                httpProgress.putInt("smsmmsId", SmsmmsId);

                httpProgress.putInt("UploadProgress", -1);
                httpProgress.putBoolean("UploadResults", true);
                android.os.Message message = handler.obtainMessage(1017);
                message.setData(httpProgress);
                message.sendToTarget();
            }
            catch (Exception e)
            {
                MyLog.e(
                    TAG,
                    "MmsHttpUploadeListener onResult Exception : ", e);
            }
        }

        /**
         * Unlike downloads, a progress of 0 is skipped here. Only 10, 20 … 100 reach the UI and
         * the log, and only when the value differs from the stored one. Tasks without a request
         * entry are looked up in the download log and produce no UI message.
         */
        @Override
        public void onProgress(String taskid, int progress)
        {
            UploadAttachRequest uploadRequest = mmsHttpUplodeTaskMap.get(taskid);
            if (uploadRequest == null)
            {
                int mSmsmmsId = DownlogTableProcessor.getSmsmmsIdByTaskId(
                    taskid, mService);
                if(mSmsmmsId<0)
                {
                    cancelDownload(mSmsmmsId);
                    MyLog.e(
                        TAG,
                        "msg is null, cancel download，"
                            + " mSmsmmsId=" + mSmsmmsId + ";process=" + progress);
                }
                MyLog.i(TAG, "MmsHttpUploadeListener uploadRequest is null.");
                return;
            }
            int SmsmmsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(
                uploadRequest.getMsg().getTimestamp(), 1, mService);

            if (progress > 0 && progress % 10 == 0)
            {
                MyLog.i(TAG,
                    "MmsHttpUploadeListener taskID="
                        + Utils.toSafeText(taskid) + ",progress=" + progress);
                Bundle httpProgress = new Bundle();
                httpProgress.putInt("smsmmsId", SmsmmsId);
                int old_progress = TmoSmsmmsProcessor.getHttpProgress(SmsmmsId, mService);
                if(old_progress == progress)
                {
                    MyLog.i(TAG, "MmsHttpUploadListener progress is same as before");
                    return;
                }
                httpProgress.putInt("UploadProgress", progress);

                httpProgress.putBoolean("UploadResults", false);
                android.os.Message message = handler.obtainMessage(1017);
                message.setData(httpProgress);
                message.sendToTarget();
                DownlogTableProcessor
                    .updateDownlogProgress(progress, SmsmmsId, mService);
            }
        }
    }

    /**
     * Wires the collaborators. RouterManager.getInstance receives this object, and fileTransfer is
     * built on the same HttpManager that mHttpManager holds. Nothing is sent until a caller
     * invokes one of the send methods.
     */
    public SmsFacade(SmsService smsService, SmsDataCenterAgent dca,
    Handler handler)
    {
        mService = smsService;
        xmppManager = new XmppManager(smsService);
        mHttpManager = HttpManager.getDefault(mService);
        this.dca = dca;
        this.handler = handler;
        this.fileTransfer = new HttpFileTransfer(smsService, mHttpManager);
        this.rm = RouterManager.getInstance(this, mService);
    }

    /**
     * Part of the AIDL interface; this implementation reports an empty user name.
     */
    @Override
    public String getUser() throws RemoteException
    {

        return "";
    }

    @Override
    public void connectAsync()
    {
    }

    @Override
    public boolean disconnect()
    {
        return false;
    }

    /**
     * Converts the service's message-manager binder into the interface type with the standard
     * asInterface call, which yields a local object or a proxy.
     */
    @Override
    public IMessageManager getMessageMgr() throws RemoteException
    {
        IBinder ib = mService.getMsgMgrBinder();
        return IMessageManager.Stub.asInterface(ib);
    }

    @Override
    public ISmsProcessorFacade getSmsProcessorFacade()
        throws RemoteException
    {
        IBinder ib = mService.getSmsProcessorFacade();
        return ISmsProcessorFacade.Stub.asInterface(ib);
    }

    @Override
    public IBinder getTmoSmsProcessorFacade()
        throws RemoteException
    {
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "getTmoSmsProcessorFacade");
        // ITmoSmsProcessorFacade is hand-written, so the AIDL interface hands its binder over.
        return mService.getTmoSmsProcessorFacade();
    }

    /**
     * Tries the trunking path first. The message is recorded under its sentIntent before sending.
     * If dealSendResultcode later pops that same intent with a FAIL result, it resends the message
     * through the public processor instead of reporting the failure.
     */
    @Override
    public int sendForUnknownAddresstype(ESmsMsg eSmsMsg, PendingIntent sentIntent)
    {
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "sendForUnknownAddresstype");
        if (null == eSmsMsg)
        {
            MyLog.e(TAG, "arg err,esmsMsg=null");
            return -1;
        }
        //先按大区消息发送，大区发送失败时再按公众消息发送
        unknownAddtypeEsmsMap.put(sentIntent, eSmsMsg);
        int Result = sendTmoSmsMms(eSmsMsg, sentIntent);
        return Result;
    }

    /**
     * 发送短信彩信，大区接口，发送结果通过sentIntent异步返回
     *
     * @param eSmsMsg
     * @param sentIntent
     * @return
     */
    public int sendTmoSmsMms(ESmsMsg eSmsMsg, PendingIntent sentIntent)
    {
        // Validates and prepares a trunking message, then passes each recipient to
        // doSendOneMsgAfterSlice, which queues the real work on the send executor. The return
        // value is therefore produced before any sending happens; the outcome arrives through
        // sentIntent. The caller must hold the SMSMMS permission.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "sendTmoSmsMms");
        int result = -1;

        if (eSmsMsg == null)
        {
            MyLog.e(TAG, "arg err, eSmsMsg=" + eSmsMsg);
            return result;
        }
        MyLog.i(TAG_TIME_DELAY_SHOW, "sendSmsMms, arg eSmsMsg="
            + eSmsMsg.toString());

        // Only these ten type codes are accepted, and anything else returns -1. This includes the
        // location types 0106 and 0206, which sendOneMsg derives from 0006 by itself.
        if (!"0001".equals(eSmsMsg.getMsgType())
            && !"0003".equals(eSmsMsg.getMsgType())
            && !"0101".equals(eSmsMsg.getMsgType())
            && !"0002".equals(eSmsMsg.getMsgType())
            && !"0004".equals(eSmsMsg.getMsgType())
            && !"0104".equals(eSmsMsg.getMsgType())
            && !"0006".equals(eSmsMsg.getMsgType())
            && !"0010".equals(eSmsMsg.getMsgType())
            && !"0X14".equals(eSmsMsg.getMsgType())
            && !"0X18".equals(eSmsMsg.getMsgType()))
        {
            MyLog.e(TAG, "msg type err");
            return result;
        }

        if (TextUtils.isEmpty(eSmsMsg.getTo()))
        {
            MyLog.e(TAG, "to is empty!");
            return result;
        }
        // A missing sender is filled with the logged-in user name from SmsDataCenterAgent.
        if (TextUtils.isEmpty(eSmsMsg.getFrom()))
        {
            eSmsMsg.setFrom(SmsDataCenterAgent.getUsername());
        }
        // Reset on every call. It becomes true only after the MMS attachment branch below has run,
        // which tells sendOneMsg not to copy again.
        isCopyed = false;
        if (!"0006".equals(eSmsMsg.getMsgType())
            && !"0010".equals(eSmsMsg.getMsgType()))
        {
            // For MMS types 0004 and 0104, the attachment and thumbnail are copied into a per-user
            // local directory named after the timestamp before any upload. If a copy throws, the
            // path becomes null. sendOneMsg then treats the attachment as absent, because it
            // uploads only a non-empty attachment.
            if ("0004".equals(eSmsMsg.getMsgType())
                || "0104".equals(eSmsMsg.getMsgType()))
            {
                String attach = eSmsMsg.getAttach();
                String attachTumb = eSmsMsg.getAttachThumb();
                String newPath = null;
                if(!TextUtils.isEmpty(attach))
                {
                    try
                    {
                        String userName = SmsDataCenterAgent.getUsername();
                        newPath = StringUtils.copyFileToLocalDirZoon(eSmsMsg.getAttach(), userName,
                            "lte_sms",
                            String.valueOf(eSmsMsg.getTimestamp()));
                    }
                    catch (Exception e)
                    {
                        MyLog.e(TAG, "sendTmoSmsMms Exception: ",e);
                    }

                    eSmsMsg.setAttach(newPath);
                    MyLog.i(TAG, "getAttach msg = " + Utils.toSafeText(eSmsMsg.getAttach()));
                }
                //图片附件拷贝到本地目录上传存储-缩略图
                if (!TextUtils.isEmpty(attachTumb))
                {
                    // The thumbnail is copied separately only when its path differs from the
                    // attachment's. When both paths are the same, the thumbnail takes newPath,
                    // which is the attachment copy's path, or null when no attachment copy was
                    // made, so one file serves both.
                    if(attach != null && !attach.equals(attachTumb) )
                    {
                        newPath = null;
                        try
                        {
                            String userName = SmsDataCenterAgent.getUsername();
                            newPath = StringUtils.copyFileToLocalDirZoon(eSmsMsg.getAttachThumb(), userName,
                                "lte_sms",
                                String.valueOf(eSmsMsg.getTimestamp()));
                        }
                        catch (Exception e)
                        {
                            MyLog.e(TAG, "sendTmoSmsMms Exception: ",e);
                        }

                        eSmsMsg.setAttachThumb(newPath);
                        MyLog.i(TAG, "getAttachThumb msg = " + Utils.toSafeText(eSmsMsg.getAttachThumb()));
                    }
                    else//如果缩略图路径和源文件路径一样，则不单独拷贝缩略图
                    {
                        eSmsMsg.setAttachThumb(newPath);
                    }
                }

                // For a resent message, the files at the original paths are deleted after the copy
                // attempts. A throwaway SmsmmsInfo carries just the two paths to
                // deleteSmsmmsAttachment.
                if(eSmsMsg.isResendMsg() && (!TextUtils.isEmpty(attach) || !TextUtils.isEmpty(attachTumb)) )
                {
                    SmsmmsInfo oldInfo = new SmsmmsInfo();
                    oldInfo.setAttach(attach);
                    oldInfo.setAttachThumb(attachTumb);
                    SmsManager.deleteSmsmmsAttachment(mService, oldInfo);
                }
                isCopyed = true;
            }
        }

        //解析群组和单独消息,分别发送.
        if (eSmsMsg.getTo().contains(";"))
        {
            String[] address = eSmsMsg.getTo().split(";");
            String person = address[0];
            String groups = "";
            if (address.length > 1)
            {
                groups = address[1];
                MyLog.i(TAG, "grouplist : "
                    + Utils.toSafeText(groups));
            }

            List<String> plist = new ArrayList<String>();
            if (!TextUtils.isEmpty(person))
            {
                plist = Arrays.asList(person.split(","));
            }
            List<String> glist = new ArrayList<String>();
            if (!TextUtils.isEmpty(groups))
            {
                glist = Arrays.asList(groups.split(","));
            }
            for (String to : plist)
            {
                try
                {
                    if (!TextUtils.isEmpty(to))
                    {
                        // Each copy is cloned and passed on with a null sentIntent, so
                        // doSendOneMsgAfterSlice decides for each copy whether to stamp a new
                        // timestamp and build a result broadcast. A clone failure drops only that
                        // one recipient.
                        ESmsMsg msgToSend = (ESmsMsg) eSmsMsg.clone();
                        msgToSend.setTo(to);
                        msgToSend.setMsgGroup(null);
                        doSendOneMsgAfterSlice(msgToSend, null);
                    }
                }
                catch (CloneNotSupportedException e)
                {
                	MyLog.e(TAG, "clone msgToSend failed with CloneNotSupportedException ");
                }
            }
            for (String to : glist)
            {
                try
                {
                    if (!TextUtils.isEmpty(to))
                    {
                        ESmsMsg msgToSend = (ESmsMsg) eSmsMsg.clone();
                        msgToSend.setTo(to);
                        msgToSend.setMsgGroup(to);  // 群发短信时，将组名称复制进组字段。
                        doSendOneMsgAfterSlice(msgToSend, null);
                    }
                }
                catch (CloneNotSupportedException e)
                {
                	MyLog.e(TAG, "CloneNotSupportedException when clone msgToSend", e);
                }
            }
        }
        else
        {
            // A single address keeps the caller's sentIntent and the caller's object.
            doSendOneMsgAfterSlice(eSmsMsg, sentIntent);
        }
        return result;
    }

    private void deleteOldAttachment(ESmsMsg eSmsMsg)
    {
        SmsmmsInfo info= new SmsmmsInfo();
        info.setAttach(eSmsMsg.getAttach());
        info.setAttachThumb(eSmsMsg.getAttachThumb());
        SmsManager.deleteSmsmmsAttachment(mService, info);
    }

    private boolean isHatOrShoeInThai(String strVoiceText)
    {
        byte[] byte_ThaiChar = strVoiceText.getBytes();
        if (3 != byte_ThaiChar.length)
        {
            return false;
        }
        if (byte_ThaiChar[0] != (byte) 0xE0)
        {
            return false;
        }

        if ((byte_ThaiChar[1] == (byte) 0xB8)
            && ((byte_ThaiChar[2] == (byte) 0xB1) || (((byte_ThaiChar[2] >= (byte) 0xB3) && (byte_ThaiChar[2] <= (byte) 0xBA)))))
        {
            return true;
        }

        if ((byte_ThaiChar[1] == (byte) 0xB9)
            && ((byte_ThaiChar[2] >= (byte) 0x87) && (byte_ThaiChar[2] <= (byte) 0x8E)))
        {
            return true;
        }
        return false;
    }

    /**
     * Broadcasts a login error code, under SENDSMSMMS_RESULTCODE_FAIL_LOGIN_EXTRA, to holders of
     * the receiver permission named here. The intent is not limited to a package.
     */
    public void sendLoginErrorCode(int errorCode)
    {
        Intent intent = new Intent();
        intent.setAction(SMSMMS_RECEIVE_XMPP_ACTION);
        intent.putExtra(SENDSMSMMS_RESULTCODE_FAIL_LOGIN_EXTRA, errorCode);

        intent.addFlags(16777216);
        mService.sendBroadcast(intent, "lte.trunk.permission.RECEIVER_SMS_UNREAD");
        MyLog.i("SmsFacade", "sms sendbroadcast errorCode:" + errorCode);

    }

    /**
     * Moves the send onto SmsSendExecutor so callers return at once. For a first send of an
     * ordinary type with no caller intent, it first stamps the message with the current time,
     * which becomes the package ID for every later lookup. It then creates a result broadcast for
     * the SMS app's package that carries that timestamp. Types 0006, 0010, 0002 and 0013, and
     * resends, keep their timestamp and may run with a null intent.
     */
    private void doSendOneMsgAfterSlice(final ESmsMsg eSmsMsg,
        final PendingIntent sentIntent)
    {
        // 调用方未传sentIntent时，为新发送的消息构造一个发送结果通知
        if (null == sentIntent
            && !"0006".equals(eSmsMsg.getMsgType())
            && !"0010".equals(eSmsMsg.getMsgType())
            && !"0002".equals(eSmsMsg.getMsgType())
            && !"0013".equals(eSmsMsg.getMsgType())
            && 0 == eSmsMsg.sendedCount)
        {
            eSmsMsg.setTimestamp(System.currentTimeMillis());// milliseconds
            Intent itSend = new Intent(SMSMMS_SEND_ACTION);

            String packageName = SmsManager.getSmsPackageName();
            itSend.setPackage(packageName);

            StringBuffer stringBuffer = new StringBuffer(
                "Send TimeStamp = ------------");
            itSend.putExtra(EXTRA_MSG_TIME_STAMP, eSmsMsg.getTimestamp());
            stringBuffer.append(eSmsMsg.getTimestamp());

            itSend.addFlags(16777216);

            // The request code is the timestamp cut to an int, i.e. its low 32 bits read as a
            // signed value; 1,700,000,000,000 becomes -807,049,216. With flags 0, an existing
            // matching PendingIntent is returned as it is.
            final PendingIntent newIntent = PendingIntent.getBroadcast(
                RuntimeEnv.appContext,
                (int) eSmsMsg.getTimestamp(),
                itSend,
                0);

            MyLog.i("[SMS]",
                "SEND_TIME_STAMP:---" + Utils.toSafeText(String.valueOf(eSmsMsg.getTimestamp())));

            SmsSendExecutor.getInstance().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    sendOneMsg(eSmsMsg, newIntent);
                }
            });
        }
        else
        {
            SmsSendExecutor.getInstance().execute(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendOneMsg(eSmsMsg, sentIntent);
                    }
                });
        }

    }

    /**
     * 实际发送短信的入口，该接口是大区增量的接口
     *
     * @param eSmsMsg
     * @param sentIntent
     */
    public void sendOneMsg(ESmsMsg eSmsMsg, PendingIntent sentIntent)
    {
        // Runs on the send executor and takes one message through a fixed order: draft cleanup,
        // attachment copy, type downgrade, storage, intent registration, location type choice,
        // local encryption, transport encryption, and finally sendSms or an attachment upload.
        // Storage comes before both encryption steps because they look the stored row up by
        // timestamp. A message with a positive audio-info value keeps any draft it has.
        if (eSmsMsg.getAudioinfo() <= 0)
        {
            // 若是正常文本短信，检查是否有草稿存在，有则删除。
            SmsmmsInfo data = TmoSmsmmsProcessor.getDraftMsg(
                eSmsMsg.getTo(), mService);
            MyLog.i(TAG, "person draft : " + data);
            if (data != null)
            {
                TmoSmsmmsProcessor.deleteDraft(data, mService);
                MyLog.i(TAG, "delete the existed draft");
            }
        }

        // Types 0006 and 0010 skip the copy, downgrade and storage steps entirely and go straight
        // to intent registration.
        if ((!"0006".equals(eSmsMsg.getMsgType()))
            && (!"0010".equals(eSmsMsg.getMsgType())))
        {
            // Reading and clearing isCopyed happen under the object lock. The copy itself repeats
            // the sendTmoSmsMms logic for MMS messages whose flag is false.
            synchronized (this)
            {
                if(!isCopyed )
                {
                    if ("0004".equals(eSmsMsg.getMsgType())
                        || "0104".equals(eSmsMsg.getMsgType()))
                    {
                        String attach = eSmsMsg.getAttach();
                        String attachTumb = eSmsMsg.getAttachThumb();
                        String newPath = null;
                        if(!TextUtils.isEmpty(attach))
                        {
                            try
                            {
                                String userName = SmsDataCenterAgent.getUsername();
                                newPath = StringUtils.copyFileToLocalDirZoon(eSmsMsg.getAttach(), userName,
                                    "lte_sms",
                                    String.valueOf(eSmsMsg.getTimestamp()));
                            }
                            catch (Exception e)
                            {
                                MyLog.e(TAG, "sendTmoSmsMms Exception: ",e);
                            }

                            eSmsMsg.setAttach(newPath);
                            MyLog.i(TAG, "getAttach msg = " + Utils.toSafeText(eSmsMsg.getAttach()));
                        }

                        // 图片附件拷贝到本地目录上传存储-缩略图
                        if (!TextUtils.isEmpty(attachTumb))
                        {
                            if(attach != null && !attach.equals(attachTumb))
                            {
                                newPath = null;
                                try
                                {
                                    String userName = SmsDataCenterAgent.getUsername();
                                    newPath = StringUtils.copyFileToLocalDirZoon(eSmsMsg.getAttachThumb(), userName,
                                        "lte_sms",
                                        String.valueOf(eSmsMsg.getTimestamp()));
                                }
                                catch (Exception e)
                                {
                                    MyLog.e(TAG, "sendTmoSmsMms Exception: ",e);
                                }

                                eSmsMsg.setAttachThumb(newPath);
                                MyLog.i(TAG, "getAttachThumb msg = " + Utils.toSafeText(eSmsMsg.getAttachThumb()));
                            }
                            else
                            {
                                eSmsMsg.setAttachThumb(newPath);
                            }
                        }
                    }
                }

                isCopyed = false;

            }
            // Encrypted types fall back to their plain types when the matching encryption switch
            // is off: 0101 becomes 0001 and 0104 becomes 0004. Group messages are then checked
            // against the group switches.
            if ("0101".equals(eSmsMsg.getMsgType()))
            {
                // 未开启短信加密时，按普通短信发送
                if (!EncryptHelper.isSmsEncEnable())
                {
                    eSmsMsg.setMsgType("0001");
                }
            }
            else if ("0104".equals(eSmsMsg.getMsgType()))
            {
                // 未开启彩信加密时，按普通彩信发送
                if (!EncryptHelper.isMmsEncEnable())
                {
                    eSmsMsg.setMsgType("0004");
                }
            }

            // 群消息按群加密配置项处理
            if (!TextUtils.isEmpty(eSmsMsg.getMsgGroup()))
            {
                if ("0104".equals(eSmsMsg.getMsgType())
                    && !EncryptHelper.isGroupSmsEncEnable())
                {
                    eSmsMsg.setMsgType("0004");
                }
                else if ("0101".equals(eSmsMsg
                    .getMsgType()) && !EncryptHelper.isGroupMmsEncEnable())
                {
                    eSmsMsg.setMsgType("0001");
                }
            }

            // Storage is skipped for the third-party receiver address. startStorage returns a
            // negative value on a failed insert, and also for an already saved message whose
            // direction is not 1. A negative result ends the send only on the first attempt, where
            // the caller gets SENDSMSMMS_RESULTCODE_FAIL; a later attempt (sendedCount above 0)
            // carries on.
            if (!eSmsMsg.getTo().equals(addressOfReceiver)
            	&& (startStorage(eSmsMsg) < 0))
            {
                MyLog.e(TAG, "start storage failed");

                if (0 == eSmsMsg.sendedCount)
                {
                    if (null != sentIntent)
                    {
                        try
                        {
                            sentIntent
                                .send(SENDSMSMMS_RESULTCODE_FAIL);
                        }
                        catch (PendingIntent.CanceledException e)
                        {
                            MyLog.e(TAG, "CanceledException", e);
                        }
                    }

                    return;
                }
            }
            // Once storage has passed, the caller's intent is fired at once with code -1. After
            // the registration below, dealSendResultcode fires the same intent again with the
            // final result.
            if (null != sentIntent)
            {
                try
                {
                    sentIntent
                        .send(-1);
                }
                catch (PendingIntent.CanceledException e)
                {
                    MyLog.e(TAG, "CanceledException", e);
                }
            }

        }

        // Registering under the timestamp lets dealSendResultcode, ACK handling and timeouts find
        // this intent. The entry is removed the first time a result is reported.
        if (null != sentIntent)
        {
        	sentIntentMap.put(eSmsMsg.getTimestamp(), sentIntent);
        }

        // 开启定位加密时，根据定位信息是否有效区分加密类型
        if ("0006".equals(eSmsMsg.getMsgType()) && EncryptHelper.isGisEncEnable())
        {
            // With location encryption on, a 0006 message becomes 0106 when its text parses into a
            // GpsInfo whose result ID is 0, and 0206 otherwise, including when parsing fails. Both
            // types then go through transport encryption below.
            GpsInfo gpsInfo = GpsInfo.convertGpsInfo(eSmsMsg.getMsgText(), null);
            if (gpsInfo != null && gpsInfo.getResult_id() == 0)
            {
                eSmsMsg.setMsgType("0106");
            }
            else
            {
                eSmsMsg.setMsgType("0206");
            }
        }

        // Holds the plaintext record of an encrypted SMS or MMS so it can be cached after sending.
        // It stays null unless local encryption succeeds.
        SmsmmsInfo clearData = null;
        if ((!eSmsMsg.getTo().equals(addressOfReceiver)) &&
        	("0101".equals(eSmsMsg.getMsgType())
                || "0104".equals(eSmsMsg.getMsgType())))
        {
            MyLog.i(TAG, "need no localEncrypt!");
            // Local encryption works on the stored row found by timestamp. If the encryption
            // service is not ready, or processEncryptOrDecrypt returns false, the send stops with
            // SENDSMSMMS_LOCALENCRYPT_FAIL. An IOException or an interruption is only logged, and
            // the send goes on with clearData still null.
            if (EncryptHelper.isLocalEncEnable())
            {
                MyLog.i(TAG, "Start localEncrypt!");
                EncryptHelper eh = EncryptHelper
                    .getInstance(mService);
                if (!EncryptHelper.checkIsEncrypt())
                {
                    dealSendResultcode(
                        SENDSMSMMS_LOCALENCRYPT_FAIL,
                        eSmsMsg.getTimestamp());
                    return;
                }
                try
                {
                    SmsmmsInfo info = TmoSmsmmsProcessor
                        .getSmsmmsInfo(String.valueOf(eSmsMsg
                            .getTimestamp()),
                            1, mService);
                    boolean result = eh.
                        processEncryptOrDecrypt(info,
                            null, null, 2, mService);
                    if (result == false)
                    {
                        dealSendResultcode(
                            SENDSMSMMS_LOCALENCRYPT_FAIL,
                            eSmsMsg.getTimestamp());
                        return;
                    }
                    clearData = TmoSmsmmsProcessor.structSmsmmsInfo(eSmsMsg);
                    clearData.setId(info.getId());
                    clearData.setThreadid(info.getThreadid());
                    // Encrypt status 8 is set on the cached plaintext copy. sendSms writes 8 to
                    // the row as well once clearData has been cached.
                    clearData.setEncryptstatus(8);
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "localEncrypt IOException", e);
                }
                catch (InterruptedException e)
                {
                    MyLog.e(TAG, "localEncrypt InterruptedException", e);
                }
            }
        }
        // 若短信标识为加密短信，加密，构造短信内容协议头消息体
        if ("0101".equals(eSmsMsg.getMsgType())
            || "0104".equals(eSmsMsg.getMsgType())
            || "0106".equals(eSmsMsg.getMsgType())
            || "0206".equals(eSmsMsg.getMsgType())
            || "0103".equals(eSmsMsg.getMsgType()))
        {
            // Transport encryption applies to 0101, 0104, 0106, 0206 and 0103. If the encryption
            // service is unavailable, the send fails with status 3. A false result stops ordinary
            // sends: the row's encrypt status becomes 8 when local encryption is off, any TD cache
            // entry is marked 3, and status 3 is reported. For the third-party receiver address,
            // the message is sent anyway.
            MyLog.i(TAG, "Start Encrypt!");
            EncryptHelper eh = EncryptHelper.getInstance(mService);

            if(!EncryptHelper.checkIsEncrypt())
            {
                dealSendResultcode(3,
                    eSmsMsg.getTimestamp());
                return ;
            }
            try
            {
                if(eSmsMsg.getTo().equals(addressOfReceiver))
                {
                    eSmsMsg.setIsThirdPartyReceiver(true);
                }
                boolean result = eh.processEncryptOrDecrypt(null, eSmsMsg, null,
                    3, mService);

                if (result == false && !eSmsMsg.isThirdPartyReceiver())
                {
                    SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor
                            .getSmsmmsInfo(String.valueOf(eSmsMsg.getTimestamp()), 1 , mService);

                    if (smsmmsInfo == null)
                    {
                        MyLog.e(TAG,"sendTmoSmsMms: smsmmsInfo is null");
                        return;
                    }

                    //未开启本地加密时，加密状态更新为8
                    if(!EncryptHelper.isLocalEncEnable())
                    {
                        TmoSmsmmsProcessor
                        .updateSmsmmsEncryptstatus(8, eSmsMsg.getTimestamp(), mService);
                    }
                    SmsmmsInfo eInfo = getSmsMsgItem(smsmmsInfo.getId());
                    if (eInfo != null)
                    {
                        eInfo.setStatus(3);
                    }
                    dealSendResultcode(
                        3,
                        eSmsMsg.getTimestamp());
                    return;
                }
                // On success, the row's encrypt status becomes 6 when local encryption is on and 8
                // when it is off.
                if (EncryptHelper.isLocalEncEnable())
                {
                    TmoSmsmmsProcessor
                        .updateSmsmmsEncryptstatus(6, eSmsMsg.getTimestamp(), mService);
                }
                else
                {
                    TmoSmsmmsProcessor
                            .updateSmsmmsEncryptstatus(8, eSmsMsg.getTimestamp(), mService);
                }
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "Encrypt IOException", e);
            }
            catch (InterruptedException e)
            {
                MyLog.e(TAG, "Encrypt InterruptedException", e);
            }
        }

        // Dispatch. The listed types go straight to sendSms. The MMS types upload a non-empty
        // attachment first and are sent later from the upload listener; without an attachment they
        // are sent directly. Types in neither list, such as 0013, are not sent from here.
        if ("0001".equals(eSmsMsg.getMsgType())
            || "0003".equals(eSmsMsg.getMsgType())
            || "0101".equals(eSmsMsg.getMsgType())
            || "0002".equals(eSmsMsg.getMsgType())
            || "0006".equals(eSmsMsg.getMsgType())
            || "0010".equals(eSmsMsg.getMsgType())
            || "0106".equals(eSmsMsg.getMsgType())
            || "0206".equals(eSmsMsg.getMsgType())
            || "0103".equals(eSmsMsg.getMsgType())
            || "0X14".equals(eSmsMsg.getMsgType())
            || "0X18".equals(eSmsMsg.getMsgType()))
        {
            sendSms(eSmsMsg, clearData);
        }
        else if ("0004".equals(eSmsMsg.getMsgType())
            || "0104".equals(eSmsMsg.getMsgType()))
        {
            String attch = eSmsMsg.getAttach();

            // 带附件的彩信先上传附件，上传成功后再发送
            if (!TextUtils.isEmpty(attch))
            {
                uploadeMms(eSmsMsg, clearData);
            }
            else
            {
                sendSms(eSmsMsg, clearData);
            }
        }
    }

    /**
     * ACKs bypass storage and timers and go directly to the router.
     */
    public void sendAck(ESmsMsg eSmsMsg)
    {
        rm.sendAck(eSmsMsg);
    }

    /**
     * Records an outgoing receipt in the receipt table with status 2, keyed by sender, group and
     * the receipt's packet ID. A null message or a negative timestamp is refused and returns
     * false.
     */
    public boolean storageReceiptMessage(ESmsMsg eSmsMsg)
    {
    	if(eSmsMsg != null && eSmsMsg.getTimestamp() >= 0)
    	{
	    	ReceiptInfo rinfo = new ReceiptInfo(eSmsMsg.getFrom(), eSmsMsg.getMsgGroup(), eSmsMsg.getTimestamp(), 2);
	    	return ReceiptTableProcessor.insertOrUpdateReceiptTable(rinfo, mService);
    	}
    	return false;
    }

    /**
     * For each row the receipt table reports as failed, rebuilds a 0013 receipt, records it again
     * to refresh the row, and sends it. sendSms arms a receipt ACK timer because the type is 0013.
     */
    public void resendReceipt()
    {
        ArrayList<ReceiptInfo> rinfolist = ReceiptTableProcessor.getSendFailedReceipts(mService);
        if(rinfolist!= null && rinfolist.size() > 0)
        {
	        for(ReceiptInfo r : rinfolist)
	        {
	        	ESmsMsg eMsg = new ESmsMsg();
	            eMsg.setFrom(r.getAddress());
	            eMsg.setMsgGroup(r.getGroup());
	            eMsg.setMsgType("0013");
	            eMsg.setTimestamp(r.getPacketId());
	            //更新表记录
	            storageReceiptMessage(eMsg);
	            //向xmpp发送消息
	            sendSms(eMsg, null);
	        }
        }
    }


    public void sendSmackMessage(final Object eSmsMsg)
    {
    }


    /**
     * 查询大区版本
     */
    public void querySdsVersion()
    {
        rm.sendVersionMessage();
    }

    /**
     * Arms an ACK timeout alarm when timerLength is positive and cancels it otherwise. Cancelling
     * works because AlarmManager.cancel matches PendingIntents by action, package and request
     * code, not by extras, so callers only need to repeat the action and the value that became the
     * request code. Subpart timers use the send time as the request code, while message and
     * receipt timers use the package ID. Any other action builds nothing and is only logged.
     */
    public void setAckAlarm(int timerLength,String timerIntentAction,long packageId,long sendTime,String msgType){
        MyLog.i(TAG,
                "AlarmTimer, timelength="
                    + timerLength +",timerIntentAction="+timerIntentAction+ ",packageId="
                    + Utils.toSafeText(String.valueOf(packageId)) + ",sendTime=" + sendTime+",sendtype="+msgType);

        PendingIntent pendingIntent = null;

        if (ACTION_SEND_SUBSMS_TIMER_TIMEOUT.equals(timerIntentAction))
        {
            Intent intent = new Intent(timerIntentAction);
            String packageName = SmsManager.getSmsPackageName();
            intent.setPackage(packageName);
            intent.putExtra(EXTRA_DATA_NAME_PACKAGEID, packageId);
            pendingIntent = PendingIntent.getBroadcast(mService, (int)sendTime, intent, 0);

        }
        else if (ACTION_SEND_SMS_TIMER_TIMEOUT.equals(timerIntentAction)||
            ACTION_SEND_RECEIPT_TIMER_TIMEOUT.equals(timerIntentAction))
        {
            Intent intent = new Intent(timerIntentAction);
            String packageName = SmsManager.getSmsPackageName();
            intent.setPackage(packageName);
            intent.putExtra(EXTRA_DATA_NAME_PACKAGEID, packageId);

            intent.putExtra(EXTRA_DATA_NAME_TIME, sendTime);
            if("0013".equals(msgType))
            {
                //回执重发标记
                intent.putExtra(EXTRA_DATA_NAME_TYPE,msgType);
            }
            pendingIntent = PendingIntent.getBroadcast(mService, (int)packageId, intent, 0);
        }

        if(null != pendingIntent)
        {
            AlarmManager am = (AlarmManager) mService.getSystemService(
                Context.ALARM_SERVICE);
            if(timerLength>0)
            {
                // An elapsed-realtime wakeup alarm is not affected by wall-clock changes and fires
                // even while the device sleeps.
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,SystemClock.elapsedRealtime()+timerLength,pendingIntent);
                MyLog.i(TAG,
                    "start AlarmTimer, timelength="
                        + timerLength +",timerIntentAction="+timerIntentAction+ ",packageId="
                        + Utils.toSafeText(String.valueOf(packageId)) + ",sendTime=" + sendTime);
            }
            else
            {
                am.cancel(pendingIntent);
                MyLog.i(TAG,
                    "cancel AlarmTimer, timerIntentAction="+timerIntentAction+ ",packageId="
                        + Utils.toSafeText(String.valueOf(packageId)) + ",sendTime=" + sendTime);
            }
        }
        else
        {
            MyLog.i(TAG, "setAckAlarm, pendingIntent is null");
        }
    }

    /**
     * 多片短信ACK消息接收动作
     *
     * @param resultCode
     * @param phoneNumber
     * @param packageId
     */
    public void updateSendResultOfSubsmsmms(int resultCode, String phoneNumber, long packageId)
    {
    	// Applies one part's ACK to the subpart rows and receives an aggregate status. Only 1, 3
    	// and 4 are passed on to dealSendResultcode; other values are ignored here.
    	if(SmsDataCenterAgent.isEappVer2x())
        {
            //2.x不修改数据库
            return;
        }
    	int status = TmoSmsmmsProcessor.updateSubsmsmmsStatus(resultCode, phoneNumber, packageId, mService);

        switch (status)
        {
            case 1:
            case 3:
            case 4:
                dealSendResultcode(status, packageId);
                break;
            default:
                break;
        }
    }

    /**
     * 根据ACK中的错误码，找出需要通知调用模块的发送状态，由于目前协议定义无法就ERROR CODE 完全匹配，因此有些可能会不正
     * 确。
     *
     * @param status
     * @param packageId
     */
    public void dealSendResultcode(int status, long packageId)
    {
        dealSendResultcode(status, packageId, null);
    }

    /**
     * The place where a send ends. It accepts statuses 1 and 3 to 9 and maps them to a caller
     * result code. It then cancels the message's ACK timer and pops the registered intent. The
     * intent is either fired or, for an unknown-address message that failed, handed to the public
     * path with a resend. Finally it drops the ACK counter and writes the status to the row.
     * Status 6 reports SMSMMS_STATUS_CAMERA_UPLOAD_FAIL but is stored as 3; 7 and 8 report
     * success; 9 keeps the result code -1.
     */
    public void dealSendResultcode(int status, long packageId, String callee)
    {
        if ((status != 1)
            && (status != 3)
            && (status != 5)
            && (status != 4)
            && (status != 6)
            && (status != 7)
            && (status != 8)
            && (status != 9))
        {
            MyLog.e(TAG, "arg err: status=" + status);
            return;
        }
        MyLog.i(TAG, "dealSendResultcode, args: status=" + status
            + ",packageId=" + Utils.toSafeText(String.valueOf(packageId)) + ",callee="
            + Utils.toSafeText(callee));
        int resultCode = -1;
        if (status == 1)
        {
            resultCode = SENDSMSMMS_RESULTCODE_SUCC;

            String uriSupportReceipt = DataManager.getUriFor(
                    "userdata", "KEY_CAPABILITY_RECEIPT");
            boolean capbilityReceipt = DataManager.getDefaultManager().getBoolean(
                    uriSupportReceipt, false);
            MyLog.i(TAG, "capbilityReceipt   is " + capbilityReceipt);
            // When the receipt capability is on, a success also writes seen status 10 and row
            // status 8 through TmoSmsmmsProcessor.
            if (capbilityReceipt)
            {
            	TmoSmsmmsProcessor.updateSmsmmsSeenStatus(packageId, 10, mService, callee);
                TmoSmsmmsProcessor.updateSmsmmsStatus(Long.valueOf(packageId), 8, mService, callee);
            }
        }
        else if (status == 3)
        {
            resultCode = SENDSMSMMS_RESULTCODE_FAIL;
        }
        else if (status == 4)
        {
            resultCode = SENDSMSMMS_RESULTCODE_PARTSUCC;
        }
        else if (status == 5)
        {
            resultCode = SENDSMSMMS_LOCALENCRYPT_FAIL;
        }
        else if (status == 6)
        {
            resultCode = SMSMMS_STATUS_CAMERA_UPLOAD_FAIL;
            status = 3;
        }
        else if(status == 8 || status == 7)
        {
            resultCode = SENDSMSMMS_RESULTCODE_SUCC;
            MyLog.i(TAG, " dealSendResultcode: status is " + status + "return resultcode is " + resultCode);
        }
        // The stored send time only fills the cancel call. A message timer's request code is the
        // package ID, so this cancel matches the alarm that startAckListening armed.
        long time = TmoSmsmmsProcessor.getSendTime(packageId, mService, callee);

        // 收到结果后取消定时器
        setAckAlarm(0, ACTION_SEND_SMS_TIMER_TIMEOUT, packageId,time, null);

        PendingIntent sentIntent = popSentPendingIntent(packageId);
        // The unknown-address map is keyed by the popped intent, so only a message that
        // sendForUnknownAddresstype registered under that same intent is found. On FAIL it is
        // resent by the public processor with the same intent, and nothing is fired here.
        ESmsMsg eSmsMsg = unknownAddtypeEsmsMap.remove(sentIntent);
        //地址类型未知的消息按大区发送失败后，改按公众消息发送
        if (null != eSmsMsg && resultCode == SENDSMSMMS_RESULTCODE_FAIL)
        {
            ISmsmmsProcess pubsmsProcessor = ProcessorAdaptor.getInstance(mService);
            pubsmsProcessor.sendPublicSmsmms(eSmsMsg, sentIntent);
        }
        else if (null != sentIntent)
        {
            try
            {
            	MyLog.i(TAG, "send PendingIntent, packageId="
            		+ Utils.toSafeText(String.valueOf(packageId)));
                // After firing the intent, the UI gets a status-changed message for the row found
                // by package ID.
                sentIntent.send(resultCode);
                int smsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(packageId, 1, mService, callee);
                sendSmsStatusChangedMsgForUi(smsId);
                MyLog.i(TAG, "sendSmsStatusChangedMsgForUi, packageId="
                        + Utils.toSafeText(String.valueOf(packageId)) + ", smsId = " + smsId);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledException", e);
            }
        }
        else
        {
            MyLog.e(TAG, "pop PendingIntent=null");
        }

        // The status write happens last and for every accepted status, including after a fallback
        // resend.
        popMultiSmsAckCountMap(packageId);
        TmoSmsmmsProcessor.updateSmsmmsStatus(Long.valueOf(packageId), status,
        			mService, callee);
    }

    /**
     * Finishes a download that was started with a DownloadAttachRequest, removing it from
     * downloadIntentMap so a second result for the task is ignored. HTTP 200 or 206 counts as
     * success: the download status becomes 1 and the record's attachment path is set to the
     * request's local file. For type 0104 the record also gets encrypt status 3 and is queued for
     * decryption. 404 reports DOWNLOADATTACH_RESULTCODE_EXPIRE and keeps the log row with status
     * -1. 417 reports the same code but deletes the log row. Anything else, null included, reports
     * failure.
     */
    private void dealDownloadResultcode(String statecode, String taskId)
    {
        MyLog.i(TAG_TIME_DELAY_SHOW, "dealDownloadResultcode, args: statecode=" + statecode
                +",taskId="+Utils.toSafeText(taskId));
        DownloadAttachRequest request = downloadIntentMap.remove(taskId);
        if(request==null)
        {
            MyLog.e(TAG, "downloadIntentMap.remove("
                    + Utils.toSafeText(taskId)+")=null");
            return;
        }

        PendingIntent pendingIntent = request.getDonePendingIntent();
        int smsmmsid = request.getSmsmmsTableRecId();
        String fileLongName = request.getFileLongName();
        boolean isDownloadSucc = false;
        int ret = DOWNLOADATTACH_RESULTCODE_FAIL;
        if ("200".equalsIgnoreCase(statecode) || "206".equalsIgnoreCase(statecode))
        {
            isDownloadSucc = true;
        }
        if(isDownloadSucc)
        {
            ret = DOWNLOADATTACH_RESULTCODE_SUCC;
            DownlogTableProcessor.updateDownlogDownstatus(1, smsmmsid, mService);
            TmoSmsmmsProcessor.updateSmsmmsAttach(fileLongName, smsmmsid, mService);
            // 收到彩信下载结果的通知后，根据smsmmsid，来得到整条短信的info，info中包含了整条
            // 短信所有的信息。
            SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsid, mService);
            if (smsmmsInfo == null)
            {
                MyLog.i(TAG, "dealDownloadResultcode info is null.");
                return;
            }
            MyLog.i(TAG, "smsmmsInfo.getType() = "+smsmmsInfo.getType());
            if("0104".equals(smsmmsInfo.getType()))
            {
                MyLog.i(TAG, " begin repeatDecrypt");
                // 彩信下载成功，进行解密操作
                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(3, smsmmsid, mService);
                Intent itDecrypt = new Intent(SMS_DECRYPT_ACTION);
                String packageName = SmsManager.getSmsPackageName();
                itDecrypt.setPackage(packageName);
                String Address = smsmmsInfo.getGroup();
                if(TextUtils.isEmpty(Address))
                {
                    Address = smsmmsInfo.getAddress();
                }
                itDecrypt.putExtra(SMS_DECRYPT_ADDRESS, Address);
                itDecrypt.putExtra(SMS_DECRYPT_TYPE, 1);
                // 构建出PendingIntent的实例。
                PendingIntent pd = PendingIntent.getBroadcast(mService, 0, itDecrypt, 0);
                MyLog.i(TAG, "PendingIntent ："+pd);
                TmoSmsmmsProcessor.repeatDecrypt(smsmmsid, pd, 0, mService);
            }
        }
        else if ("404".equalsIgnoreCase(statecode))
        {
            ret = DOWNLOADATTACH_RESULTCODE_EXPIRE;
            DownlogTableProcessor.updateDownlogDownstatus(-1,smsmmsid,mService);
        }
        else if ("417".equalsIgnoreCase(statecode))
        {
            ret = DOWNLOADATTACH_RESULTCODE_EXPIRE;
            DownlogTableProcessor.deleteDownlogbyId(smsmmsid, mService);
        }
        else
        {
            ret = DOWNLOADATTACH_RESULTCODE_FAIL;
            DownlogTableProcessor.updateDownlogDownstatus(-1, smsmmsid, mService);
        }
        if (pendingIntent != null)
        {
            try
            {
            	MyLog.i(TAG, "dealDownloadResultcode send pendingintent");
                pendingIntent.send(ret);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }else
        {
            MyLog.e(TAG, "download pendingintent=" + pendingIntent);
        }
    }

    /**
     * Counterpart for downloads found only through the download log, which have no caller intent.
     * The local path is rebuilt from the user name, the stored attachment name and the attachment
     * time. Success is handled as in the request-based overload, 417 deletes the log row, and
     * every other code, 404 included, sets download status -1.
     */
    private void dealDownloadResultcode(String statecode, SmsmmsInfo smsmmsInfo)
    {
        if(smsmmsInfo == null)
        {
            return;
        }
        MyLog.i(TAG_TIME_DELAY_SHOW, "dealDownloadResultcode, args: statecode=" + statecode +
            "SmsmmsId = "+smsmmsInfo.getId()+",Ok(200)/Partial content(206)/Unauthorized(401)/No Find(404)/Expectation failed(417)/Others. " );
        String userName = SmsDataCenterAgent.getUsername();
        int smsmmsid = smsmmsInfo.getId();
        String fileName = smsmmsInfo.getAttach();
        String fileLongName = null;
        try
        {
            fileLongName = SmsStringUtil
                .getAttachDownloadPathFile(userName, fileName, String.valueOf(smsmmsInfo.getAttatch_time()));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "dealDownloadResultcode fileLongName Exception :", e);
        }

        boolean isDownloadSucc = false;
        if ("200".equalsIgnoreCase(statecode) || "206".equalsIgnoreCase(statecode))
        {
            isDownloadSucc = true;
        }
        if(isDownloadSucc)
        {
            DownlogTableProcessor.updateDownlogDownstatus(1, smsmmsid, mService);
            TmoSmsmmsProcessor.updateSmsmmsAttach(fileLongName, smsmmsid, mService);
            MyLog.i(TAG, "smsmmsInfo.getType() = "+smsmmsInfo.getType());
            if("0104".equals(smsmmsInfo.getType()))
            {
                MyLog.i(TAG, " begin repeatDecrypt");
                // 彩信下载成功，进行解密操作
                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(3, smsmmsid, mService);
                Intent itDecrypt = new Intent(SMS_DECRYPT_ACTION);
                String packageName = SmsManager.getSmsPackageName();
                itDecrypt.setPackage(packageName);
                String Address = smsmmsInfo.getGroup();
                if(TextUtils.isEmpty(Address))
                {
                    Address = smsmmsInfo.getAddress();
                }
                itDecrypt.putExtra(SMS_DECRYPT_ADDRESS, Address);
                itDecrypt.putExtra(SMS_DECRYPT_TYPE, 1);
                // 构建出PendingIntent的实例。
                PendingIntent pd = PendingIntent.getBroadcast(mService, 0, itDecrypt, 0);
                MyLog.i(TAG, "PendingIntent ："+pd);
                TmoSmsmmsProcessor.repeatDecrypt(smsmmsid, pd, 0, mService);
            }
        }
        else if ("417".equalsIgnoreCase(statecode))
        {
            DownlogTableProcessor.deleteDownlogbyId(smsmmsid, mService);
        }
        else
        {
            DownlogTableProcessor.updateDownlogDownstatus(-1,smsmmsid,mService);
        }
    }

    /**
     * 初始化等待上传或下载的附件失败,通过pending_intent，直接回执失败
     * @param smsmmsid
     * @param pendingIntent
     */
    private void dealDownloadFail(int smsmmsid, PendingIntent pendingIntent)
    {
        // Used when a download cannot even start. The download status becomes -1, and the caller
        // receives SENDSMSMMS_RESULTCODE_FAIL, which has the same value, 0, as
        // DOWNLOADATTACH_RESULTCODE_FAIL.
        int resultCode = SENDSMSMMS_RESULTCODE_FAIL;
        DownlogTableProcessor.updateDownlogDownstatus(-1,smsmmsid, mService);
        if (pendingIntent != null)
        {
            try
            {
                MyLog.i(TAG, "dealDownloadResultcode send pendingintent");
                pendingIntent.send(resultCode);
            }
            catch (PendingIntent.CanceledException e)
            {
                MyLog.e(TAG, "CanceledExceptio ", e);
            }
        }
        else
        {
            MyLog.e(TAG, "download pendingintent=" + pendingIntent);
        }
    }

    /**
     * Schedules one delayed resend through an ACTION_SEND_REPEAT broadcast to the SMS app's
     * package. Only the first attempt (sendedCount 1) gets the 10-second delay; later failures
     * schedule nothing. FLAG_UPDATE_CURRENT replaces the extras of an existing alarm with the same
     * request code, which is the timestamp cut to an int. Location messages (0006) also carry
     * their destination, text and extended GPS info.
     */
    private void alarmToRepeatSend(final ESmsMsg eSmsMsg)
    {
        if(null == eSmsMsg)
        {
            MyLog.e(TAG, "msgToSendd=null");
            return;
        }
        MyLog.i(TAG, "msgID="
            + Utils.toSafeText(String.valueOf(eSmsMsg.getTimestamp()))
            + ",has_sended_times:" + eSmsMsg.sendedCount);

        int delayTime = 0;
        // 仅首次发送失败时定时重发

        if (eSmsMsg.sendedCount == 1)
        {
            delayTime = TIMER_DELAY_SEND_FIRST;
        }
        if(delayTime>0)
        {
            MyLog.i(TAG, "AlarmManager, timelength="+delayTime +"ms");
            AlarmManager am = (AlarmManager) mService.getSystemService(
                Context.ALARM_SERVICE);
            Intent intent = new Intent(ACTION_SEND_REPEAT);

            String packageName = SmsManager.getSmsPackageName();
            intent.setPackage(packageName);
            intent.putExtra("msgId", eSmsMsg.getTimestamp());
            intent.putExtra("msgType", eSmsMsg.getMsgType()); // 消息类型
            if("0006".equals(eSmsMsg.getMsgType()))
            {
                intent.putExtra("to", eSmsMsg.getTo());
                intent.putExtra("msgText", eSmsMsg.getMsgText());
                // 定位报文扩展信息字段gpsExtendInfo
                intent.putExtra("gpsExtendInfo", eSmsMsg.getGpsExtendInfo());
            }
            PendingIntent pIntent = PendingIntent.getBroadcast(mService, (int)eSmsMsg.getTimestamp(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delayTime,
                pIntent);
        }
    }

    /**
     * 根据包ID，获取相应的PendingIntent，同时从Map中删除此条数据。
     *
     * @param key
     * @return
     */
    public PendingIntent popSentPendingIntent(long key)
    {
        // Returns null when no intent is registered or it was already popped; dealSendResultcode
        // logs that case.
        PendingIntent pIntent = sentIntentMap.remove(key);
        return pIntent;
    }

    public int popMultiSmsAckCountMap(long packageId)
    {
        // Returns the removed count, or 0 when the package had none.
        Integer value = multiSmsAckCountMap.remove(packageId);
        if (null == value)
        {
            value = 0;
        }
        return value;
    }

    public int plusPlusMultiSmsAckCount(long packageId)
    {
        // Increments and returns the count only for a package already in the map. An unknown
        // package gets 0, and no entry is created.
        Integer ackCount = multiSmsAckCountMap.get(packageId);
        if (null != ackCount)
        {
            ++ackCount;
            multiSmsAckCountMap.put(packageId, ackCount);
            return ackCount;
        }
        else
        {
            return 0;
        }
    }

    /**
     * 下载彩信附件
     *
     * @param smsmmsTableRecId
     * @param doneIntent
     */
    public void downloadTmoMmsAttachment(int smsmmsTableRecId, PendingIntent doneIntent)
    {

        // Starts or resumes the attachment download for one stored message. A row in the download
        // log means a download was started before: its task is resumed with a new listener, the
        // caller's intent is attached to a new request, and the status becomes 2. A row without a
        // task ID ends the call with no callback. Otherwise a new HTTP download is started and
        // logged.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "downloadTmoMmsAttachment");
        MyLog.i(TAG_TIME_DELAY_SHOW, "downloadMmsAttachment: "
            + smsmmsTableRecId);

        SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsTableRecId, mService);
        if (info == null || info.getAttach() == null)
        {
            MyLog.i(TAG, "info or info.getAttach is null");
            return;
        }

        //下载时若找到了下载日志纪录，则直接按照日志记录信息继续下载
        DownLogInfo downLogInfo = DownlogTableProcessor.getDownlogInfo(smsmmsTableRecId, mService);
        if(downLogInfo!= null)
        {
            String saveFile = null;
            try
            {
                saveFile = SmsStringUtil.getAttachDownloadPathFile(SmsDataCenterAgent.getUsername(),
                    downLogInfo.getFilename(),String.valueOf(info.getAttatch_time()));
            }
            catch (Exception e)
            {
                MyLog.e(TAG, "downloadTmoMmsAttachment saveFile Exception :", e);
            }
            if(downLogInfo.getTaskid() != null)
            {
                // 启动下载任务
                fileTransfer.resume(downLogInfo.getTaskid(), new MmsHttpDownloadListener());

                // 请求参数实例
                DownloadAttachRequest request = new DownloadAttachRequest(smsmmsTableRecId,
                        doneIntent, saveFile, null);
                downloadIntentMap.put(downLogInfo.getTaskid(), request);
                DownlogTableProcessor.updateDownlogDownstatus(2,smsmmsTableRecId,mService);
            }
            return;
        }

        long packageId = info.getAttatch_time();

        MyLog.i("SP_KPI", "[SMS]AttachmentDownloadStart: packageId"
            + Utils.toSafeText(String.valueOf(info.getAttatch_time())));

        String recipient = info.getAddress();
        String attach = info.getAttach();

        String fileName = null;
        // Only the last path segment goes to the server, so 'dir/pic.jpg' gives 'pic.jpg'. A
        // leading slash gives index 0, which fails the ind > 0 test, so '/pic.jpg' is used whole.
        int ind = attach.lastIndexOf('/');
        if (ind > 0)
        {
            fileName = attach.substring(ind + 1);
        }
        else
        {
            fileName = attach;
        }

        // processFileName shapes the local file name, while the URL uses the unprocessed name.
        String attachFilename = SmsStringUtil.processFileName(fileName);

        String url = getMmsDownloadUrl(recipient, packageId, fileName);
        String userName = SmsDataCenterAgent.getUsername();
        String saveFile = null;
        try
        {
            saveFile = SmsStringUtil.getAttachDownloadPathFile(userName, attachFilename, String.valueOf(info.getAttatch_time()));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "downloadTmoMmsAttachment saveFile Exception :", e);
        }
        MyLog.i(TAG, "save to local="
            + Utils.toSafeText(saveFile));
        // A missing URL (no host, or an unsupported version) or a missing save path fails the
        // request at once through dealDownloadFail.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveFile))
        {
            MyLog.e(TAG, "save to local="
                + Utils.toSafeText(saveFile));
            //初始化下载错误
            dealDownloadFail(smsmmsTableRecId,doneIntent);
            return;
        }

        HttpDownloadTransInfo downinfo = new HttpDownloadTransInfo();
        downinfo.setLocalPath(saveFile);
        downinfo.setServerUrl(url);
        downinfo.setType(0);
        downinfo.setTagName("SMS");
        // 加入终端UA标识
        downinfo.setHeadValue("User-Agent","UE/4.0(tAPP810)");

        // 请求参数实例
        String taskId = fileTransfer.start(downinfo, new MmsHttpDownloadListener());
        // The request is registered only for a real task ID, but the log row is written either way
        // with the task ID as returned. An empty ID then reports failure; a valid one sets status
        // 2.
        if (!TextUtils.isEmpty(taskId))
        {
            DownloadAttachRequest request =
                    new DownloadAttachRequest(smsmmsTableRecId, doneIntent, saveFile, null);
            downloadIntentMap.put(taskId, request);
        }

        DownLogInfo dInfo = new DownLogInfo();
        dInfo.setDownPath(url);
        dInfo.setFilename(attachFilename);
        dInfo.setThreadid(info.getThreadid());
        dInfo.setSmsmmsid(info.getId());
        dInfo.setProgress(0);
        dInfo.setDownstatus(0);
        dInfo.setTaskid(taskId);
        DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo, mService);

        //获取到taskID为空时，显示下载失败
        if (TextUtils.isEmpty(taskId))
        {
            MyLog.e(TAG, "taskId is empty, taskid="
                + Utils.toSafeText(taskId));
            dealDownloadFail(smsmmsTableRecId, doneIntent);
        }
        //将smsId对应的下载状态更新为等待下载（会影响对应的彩信是否显示”重新下载“按钮）
        else
        {
           DownlogTableProcessor.updateDownlogDownstatus(2,smsmmsTableRecId,mService);
        }
    }

    /**
     * 下载附件缩略图信息
     *
     * @param smsmmsTableRecId
     */
    public void downloadTmoMmsAttachThumb(int smsmmsTableRecId)
    {

        // Downloads the thumbnail of a stored MMS with no caller callback. When the attachment and
        // thumbnail are the same file, a log row with status 2 and no task ID is written first.
        // That row is what downloadTmoMmsAttachment and the pause, resume and cancel methods look
        // up. The request stores the thumbnail name as its fourth argument.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "downloadTmoMmsAttachThumb");
        MyLog.i(TAG_TIME_DELAY_SHOW, "downloadTmoMmsAttachThumb: " + smsmmsTableRecId);

        SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsTableRecId, mService);

        if (info == null)
        {
            MyLog.i(TAG, "downloadTmoMmsAttachThumb info is null");
            return;
        }

        String recipient = info.getAddress();
        long packageId = info.getAttatch_time();
        String url = null;
        String attachThumbSaveFile = null;

        String attachThumb = info.getAttachThumb();
        if (TextUtils.isEmpty(attachThumb))
        {
            MyLog.i(TAG, "downloadTmoMmsAttachThumb attachThumb is null");
            return;
        }

        String userName = SmsDataCenterAgent.getUsername();
        String fileName = null;
        int ind = attachThumb.lastIndexOf('/');
        if (ind > 0)
        {
            fileName = attachThumb.substring(ind + 1);
        }
        else
        {
            fileName = attachThumb;
        }

        String attachThumbFilename = SmsStringUtil.processFileName(fileName);

        url = getMmsDownloadUrl(recipient, packageId, fileName);

        MyLog.i(TAG, "downloadTmoMmsAttachThumb thumbUrl = " + Utils.toSafeText(url));
        try
        {
            attachThumbSaveFile = SmsStringUtil.getAttachDownloadPathFile(userName,
                attachThumbFilename,String.valueOf(packageId));
            MyLog.i(TAG, "downloadTmoMmsAttachThumb attachThumbSaveFile = " + Utils.toSafeText(attachThumbSaveFile));
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "downloadTmoMmsAttachThumb attachThumbSaveFile Exception :", e);
        }
        MyLog.i(TAG, "downloadTmoMmsAttachThumb save to local="
            + Utils.toSafeText(attachThumbSaveFile));

        /**
         * attach和attachThumb是同一个文件时，写入下载日志
         */
        if(info.getAttach()!=null && info.getAttach().equals(info.getAttachThumb()))
        {
            DownLogInfo dInfo = new DownLogInfo();
            dInfo.setDownPath(url);
            dInfo.setFilename(attachThumbSaveFile);
            dInfo.setThreadid(info.getThreadid());
            dInfo.setSmsmmsid(info.getId());
            dInfo.setProgress(0);
            dInfo.setDownstatus(2);
            DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo, mService);
        }

        //下载缩略图不通过broadcastreceiver
        HttpDownloadTransInfo downinfo = new HttpDownloadTransInfo();
        downinfo.setLocalPath(attachThumbSaveFile);
        downinfo.setServerUrl(url);
        downinfo.setType(0);
        downinfo.setTagName("SMS");
        // 加入终端UA标识
        downinfo.setHeadValue("User-Agent","UE/4.0(tAPP810)");

        String taskId = fileTransfer.start(downinfo, new MmsHttpDownloadListener());
        if (TextUtils.isEmpty(taskId))
        {
            MyLog.e(TAG, "taskId is empty, taskid="
                + Utils.toSafeText(taskId));
        }
        else //保存每个不同文件对应的taskID，缩略图和原图是不一样的
        {
            DownloadAttachRequest request = new DownloadAttachRequest(smsmmsTableRecId,
                null, attachThumbSaveFile, attachThumb);
            downloadIntentMap.put(taskId, request);
            MyLog.i(TAG, "downloadTmoMmsAttachThumb downloadIntentMap put taskId = " + Utils.toSafeText(taskId));
        }
    }

    /**
     * 上传彩信附件，上传成功后发送彩信
     *
     * @param eSmsMsg
     * @param clearData
     */
    private void uploadeMms(ESmsMsg eSmsMsg, SmsmmsInfo clearData)
    {
        // Starts the HTTP upload of an MMS attachment. The message itself is sent later by
        // MmsHttpUploadeListener once the upload succeeds. For 0104 the encrypted attachment from
        // getEncAttach is uploaded, otherwise the plain one. The task is tracked in
        // mmsHttpUplodeTaskMap with the message, plus its plaintext record for 0104 only. An empty
        // task ID reports status 3 and sets upload status -1; a valid one sets upload status 2.
        if (null == mHttpManager)
        {
            mHttpManager = HttpManager.getDefault(mService);
        }

        long packageId = eSmsMsg.getTimestamp();
        int SmsmmsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(
            packageId, 1, mService);

        String url = getMmsUplodeUrl(packageId);
        MyLog.i(TAG,
            "upload url = " + Utils.toSafeText(url));
        if (null == url)
        {
            MyLog.e(TAG, "uploadeMms, url=null");
        }
        // 创建上传对象实例
        HttpUploadTransInfo info = new HttpUploadTransInfo();

        if ("0104".equals(eSmsMsg.getMsgType()))
        {
            // 添加上传附件文件部分
            getMmsUplodeMultiparts(info, packageId, eSmsMsg.getEncAttach());
        }
        else
        {
            // 添加上传附件文件部分
            getMmsUplodeMultiparts(info, packageId, eSmsMsg.getAttach());
        }

        // 添加上传参数及地址
        info.setServerUrl(url);
        info.setHeadValue("charset", "UTF-8");
        info.setHeadValue("User-Agent", "UE/4.0(tAPP810)");
        info.setType(1);
        info.setTagName("SMS");

        // 开启上传任务（非阻塞方法）,返回taskId
        String taskID = fileTransfer.start(info, new MmsHttpUploadeListener());
        if (!TextUtils.isEmpty(taskID))
        {
            // 将对象添加至任务集合

            UploadAttachRequest uploadRequest = new UploadAttachRequest(
                eSmsMsg, eSmsMsg.getAttach(), eSmsMsg.getAttachThumb());

            if (clearData != null
                && "0104".equals(eSmsMsg.getMsgType()))
            {
                uploadRequest.setClearData(clearData);
            }

            mmsHttpUplodeTaskMap.put(taskID, uploadRequest);
            MyLog.i(TAG, "mms attach upload add task, taskId="
                + Utils.toSafeText(taskID));
        }

        /**
         * 附件上传任务记录到下载日志表中。
         */
        SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.getSmsmmsInfo(
            String.valueOf(packageId), 1,  mService);
        DownLogInfo dInfo = new DownLogInfo();
        if(smsmmsInfo != null)
        {
            dInfo.setSmsmmsid(smsmmsInfo.getId());
            dInfo.setTaskid(taskID);
            DownlogTableProcessor.
                insertAndUpdateDownlogTable(dInfo, mService);
        }

        //获取到taskID为空时，显示上传失败
        if (TextUtils.isEmpty(taskID))
        {
            MyLog.e(TAG, "mms attach upload fail: get taskID empty");
            dealSendResultcode(
                3,
                eSmsMsg.getTimestamp());
            DownlogTableProcessor.updateDownlogUpstatus(-1, SmsmmsId, mService);
        }
        //附件上传过程中，要更新对应记录的上传状态为正在上传状态
        else
        {
            MyLog.i("SP_KPI", "[SMS]AttachmentUploadStart: packageId="
                + Utils.toSafeText(String.valueOf(packageId)));

            DownlogTableProcessor.updateDownlogUpstatus(2, SmsmmsId, mService);
        }
    }

    /**
     * getMmsUplodeUrl
     *
     * @param packageId
     * @return 上传地址
     */
    private String getMmsUplodeUrl(long packageId)
    {
        // Uploads use the base host with no package ID, so on version 4 and above the configured
        // MMS server address is used. On 2.x the path comes from SmsStringUtil.getUploadPath_2; on
        // 3.x and above it is the host plus 'attachment'; any other version yields null.
        String uplodeUrl = null;
        String hostUrl = getHostUrl(null);
        if(TextUtils.isEmpty(hostUrl))
        {
            MyLog.e(TAG, "hostUrl is empty:hosturl=" + Utils.toSafeText(hostUrl));
            return null;
        }
        if (SmsDataCenterAgent.isEappVer2x())
        {
            uplodeUrl = SmsStringUtil.getUploadPath_2(hostUrl, SmsDataCenterAgent.getUsername(),
                packageId);
        }
        //是否支持 3.0
        else if (SmsDataCenterAgent.isEappVerGT3())
        {
            uplodeUrl =  hostUrl + "attachment";
        }
        else
        {
            MyLog.e(TAG, "eAPP NOT 3.0&2.1, eappversion=" + SmsDataCenterAgent
                .getEappVersion());
        }
        return uplodeUrl;
    }

    /**
     * getMmsDownloadUrl
     *
     * @param recipient
     * @param packagedId
     * @param attach
     * @return 下载地址
     */
    private String getMmsDownloadUrl(String recipient, long packagedId, String attach)
    {
        // Builds the download URL for the server version. On 2.x it is host + 'upload/' +
        // recipient + '/' + date + '/' + packageId + '/' + name, where the date comes from
        // DateUitls.convertDate(packageId). On 3.x and above it is host + 'attachment?userid=' +
        // recipient + '&msgid=' + packageId + '&file=' + name. Any percent sign in the encoded
        // name becomes an underscore, so an encoded 'a%20b' is sent as 'a_20b'.
        if(TextUtils.isEmpty(recipient)||TextUtils.isEmpty(attach))
        {
            MyLog.e(TAG, "args err, recipient="
                + Utils.toSafeText(recipient)
                + ",attach=" + Utils.toSafeText(attach));
            return null;
        }
        String downUrl = null;

        String hostUrl = getHostUrl(String.valueOf(packagedId));
        String encodingAttach = SmsStringUtil.encodingAttachment(attach);
        encodingAttach = encodingAttach.replace("%", "_");

        MyLog.i(TAG, "attach ---"
            + Utils.toSafeText(attach)
            + ",encodingAttach="
            + Utils.toSafeText(encodingAttach));
        //是否支持 2.1
        if (SmsDataCenterAgent.isEappVer2x())
        {
            downUrl = hostUrl+"upload/"+ recipient +
                "/" + DateUitls.convertDate(packagedId) + "/" + packagedId + "/" + encodingAttach;
        }
        //是否支持 3.0
        else if (SmsDataCenterAgent.isEappVerGT3())
        {
            downUrl = hostUrl+"attachment?userid="
                +recipient +"&msgid="+packagedId + "&file=" + encodingAttach;
        }
        else
        {
            MyLog.e(TAG, "eAPP NOT 3.0+&2.1, eappversion=" + SmsDataCenterAgent
                .getEappVersion());
        }
        MyLog.i(TAG, "hostUrl -- "
            + Utils.toSafeText(hostUrl) + ",packageId="
            + Utils.toSafeText(String.valueOf(packagedId))
            + ",encodingAttach -- "
            + Utils.toSafeText(encodingAttach));
        return downUrl;
    }

    /**
     * 设置上传任务的文件及参数部分
     *
     * @param info
     * @param packageId
     * @param path
     * @return HashMap<String,String>
     */
    private HashMap<String, String> getMmsUplodeMultiparts(
    HttpUploadTransInfo info, long packageId, String path)
    {
        // Fills the upload description in place; the callers here ignore the returned map. A
        // missing file returns null early and leaves info without a local path. On 3.x and above,
        // text parts userid, msgid and date are added, with msgid and date both set to the package
        // ID as text.
        HashMap<String, String> uplodeMultipartMap = new HashMap<String, String>();

        String userid = SmsDataCenterAgent.getUsername();
        String msgid = String.valueOf(packageId);

        String date = String.valueOf(packageId);
        String filePath = path;
        File file = new File(filePath);
        MyLog.i(TAG, "attach filePath -- "
            + Utils.toSafeText(filePath));
        if (!file.exists())
        {
            MyLog.e(TAG, "file not exit . filePath="
                + Utils.toSafeText(filePath));
            return null;
        }
        MyLog.i(TAG, "totalSize -- "
            + file.length() + ",filename=" + Utils.toSafeText(file
            .getName()));

        if (SmsDataCenterAgent.isEappVer2x())
        {
            info.setLocalPath(filePath);
        }
        else if (SmsDataCenterAgent.isEappVerGT3())
        {
            info.setLocalPath(filePath);
            // 添加相应各参数文本部分
            info.addText("userid", userid);
            info.addText("msgid", msgid);
            info.addText("date", date);
        }
        MyLog.i(TAG, "upload multiparts = " + Utils.toSafeText(uplodeMultipartMap.toString()));
        return uplodeMultipartMap;

    }

    /**
     * make up host url
     *
     * @param packageId
     * @return String
     */
    private String getHostUrl(String packageId)
    {

        // Builds a base URL that ends in '/'. On 2.x it is http on port 9090 of the XMPP host; on
        // 3.x it is https on port 9091 of that host. On 4.x and above it is https to the server
        // recorded in the message row for packageId when there is one, otherwise to the MMS server
        // that ServerAddressHelper returns when passed 9091. An empty XMPP host returns null
        // before any version check.
        String xmppHost = XmppMsgDataCenterAgent.getXmppHostIp();
        if (TextUtils.isEmpty(xmppHost))
        {
            MyLog.e(TAG, "xmppHost is empty: "
                + Utils.toSafeText(xmppHost));
            return null;
        }

        StringBuffer hostUrl = null;
        if (SmsDataCenterAgent.isEappVer2x())
        {
            hostUrl = new StringBuffer().append("http://")
                .append(xmppHost)
                .append(":9090/");
        }
        else if (SmsDataCenterAgent.isEappVerGT3())
        {
        	if(SmsDataCenterAgent.isEappVerGT4())
        	{
        		SmsmmsInfo info = null;
        		if(!TextUtils.isEmpty(packageId))
        		{
        			info = TmoSmsmmsProcessor.getSmsmmsInfo(
                        packageId, 0, mService);
        		}

                String mmsHost = null;
                int mmsPort = 80;
                // 优先使用消息中记录的服务器地址
        		if (info != null && !TextUtils.isEmpty(info.getSdsIp()))
        		{
        			// The stored address has the form 'host:port', so 'mms-host:8443' gives host
        			// 'mms-host' and port 8443.
        			mmsHost = info.getSdsIp().substring(0, info.getSdsIp().indexOf(":"));
        			mmsPort = Integer.valueOf(info.getSdsIp().substring(info.getSdsIp().indexOf(":")+1));
        		}
        		else
        		{
        			ServerAddress serverAddress = ServerAddressHelper.getServerAddr(
        					ServerAddressHelper.ServerType.MmsServer, 9091);
        			if (null == serverAddress)
        			{
        				MyLog.e(TAG, "mmsHostPort, serverAddress=null");
        				return null;
        			}
        			mmsHost = serverAddress.getHostname();
        			mmsPort = serverAddress.getPort();
        		}
        		hostUrl = new StringBuffer().append("https://")
                        .append(mmsHost)
                        .append(":" + String.valueOf(mmsPort) + "/");

        		MyLog.i(TAG, " getHostUrl hostUrl = " + Utils.toSafeText(hostUrl.toString()));
        	}
        	else
        	{
        		hostUrl = new StringBuffer().append("https://")
                        .append(xmppHost)
                        .append(":9091/");
        	}
        }
        else
        {

            MyLog.e(TAG, "eAPP NOT 3.0+&2.1, eappversion=" + SmsDataCenterAgent
                .getEappVersion());

        }

        if (hostUrl != null)
        {
            return hostUrl.toString();
        }
        return null;
    }

    private boolean isBtruncMode()
    {
        boolean mIsBTrunc = true;
        return mIsBTrunc;
    }

    /**
     * as btrunc model, it got data from btrunc
     *
     * @return ServerAddress
     */
    private ServerAddress getBtruncModeServerAddress()
    {
        final String uri = DataManager.getUriFor("runtime", "MMSS_SERVER");
        String svrinfo = DataManager.getDefaultManager().getString(uri, null);
        MyLog.i(TAG, " MMS SERVER URI is " + svrinfo);
        if (TextUtils.isEmpty(svrinfo) || "null".equalsIgnoreCase(svrinfo))
        {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            return null;
        }
        if (!svrinfo.contains(":"))
        {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            return null;
        }
        String hostname = svrinfo.substring(0, svrinfo.indexOf(":"));
        String portStr = svrinfo.substring(svrinfo.indexOf(":") + 1);
        try
        {
            int port = Integer.parseInt(portStr);
            return new ServerAddress(hostname, port);
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "getServerAddrV4 exception,portStr="
                + Utils.toSafeText(portStr), e);
        }
        return null;
    }

    /**
     * 向大区发送短信
     *
     * @param msgToSend
     * @param clearData
     */
    public void sendSms(ESmsMsg msgToSend, SmsmmsInfo clearData)
    {
        // Sends one prepared message through the router. The ACK timer is armed and sendedCount
        // raised before sending, so a first attempt has count 1. If the router fails on that first
        // attempt with error code 1, one delayed resend is scheduled; every other failure is
        // reported as status 3 at once. Afterwards the encrypted attachment file of a 0104 message
        // is deleted. For 0101 or 0104 with clearData, the plaintext goes into the TD cache and
        // the row's encrypt status becomes 8.
        if (null == msgToSend)
        {
            MyLog.e(TAG, "msgToSend=null.");
            return;
        }
        MyLog.i(TAG, "msgToSend: " + msgToSend.toString());
        startAckListening(msgToSend);
        msgToSend.sendedCount++;

        SendResult sr = rm.sendSmsMessage(msgToSend);
        if(!sr.isSuccess())
        {
            MessageSendException exception = (MessageSendException)sr.getResult();
            if(msgToSend.sendedCount==1)
            {
                // 首次发送因错误码1失败时定时重发
                if(null!= exception && exception.getErrorCode()== 1)
                {
                    alarmToRepeatSend(msgToSend);
                }
                else
                {
                    dealSendResultcode(
                        3,
                        msgToSend.getTimestamp());
                }
            }
            else
            {
                dealSendResultcode(
                    3,
                    msgToSend.getTimestamp());
            }

        }

        //如果是加密彩信，且带加密附件，删除加密附件
        if ("0104".equals(msgToSend.getMsgType())
            && !TextUtils.isEmpty(msgToSend.getEncAttach()))
        {
            FileUtility.delFiles(msgToSend.getEncAttach());
        }

        //如果是加密彩信或者加密短信，则将明文数据添加入缓存
        if ("0104".equals(msgToSend.getMsgType())
            || "0101".equals(msgToSend.getMsgType()))
        {
            if (null != clearData)
            {
                addChatSmsMsgsBuffer(clearData);
                MyLog.i(TAG, "add clearDate to cache after send");

                TmoSmsmmsProcessor.updateSmsmmsEncryptstatus(8, msgToSend.getTimestamp(), mService);
            }
        }

    }

    /**
     * 启动ACK定时器，等待此消息的ACK。
     *
     * @param msgToSend
     */
    private void startAckListening(ESmsMsg msgToSend)
    {

        //以下类型的消息需要等待ACK
        if (("0001".equals(msgToSend.getMsgType()))
            || ("0003".equals(msgToSend.getMsgType()))
            || ("0101".equals(msgToSend.getMsgType()))
            || ("0002".equals(msgToSend.getMsgType()))
            || ("0004".equals(msgToSend.getMsgType()))
            || ("0104".equals(msgToSend.getMsgType()))
            || ("0X14".equalsIgnoreCase(msgToSend.getMsgType()))
            || ("0X15".equalsIgnoreCase(msgToSend.getMsgType()))
            || ("0103".equals(msgToSend.getMsgType()))
            || ("0X18".equals(msgToSend.getMsgType())))
        {
            // Types that expect an ACK arm a 60-second timer with ACTION_SEND_SMS_TIMER_TIMEOUT,
            // whose request code is the timestamp; 0X14 and 0X15 are matched ignoring case, the
            // rest exactly. Receipts (0013) use the receipt timeout action, which
            // dealReceiptSendResultcode cancels. Other types, such as 0006, 0010 and 0X16, get no
            // timer.
            MyLog.i(TAG,
                "start AlarmTimer, length="
                    + TIMER_WAIT_ACK_OF_SMS + "*"
                    + Utils.toSafeText(String.valueOf(msgToSend.getTimestamp())));
            setAckAlarm(TIMER_WAIT_ACK_OF_SMS, ACTION_SEND_SMS_TIMER_TIMEOUT,
                msgToSend.getTimestamp(), msgToSend.getCurentTime(),
                msgToSend.getMsgType());
        }
        //投递回执ACK也需要等待
        else if("0013".equals(msgToSend.getMsgType()))
        {
            MyLog.i(TAG,
                "start AlarmTimer, length="
                + TIMER_WAIT_ACK_OF_SMS + "*"
                + Utils.toSafeText(String.valueOf(msgToSend.getTimestamp())));
            setAckAlarm(TIMER_WAIT_ACK_OF_SMS, ACTION_SEND_RECEIPT_TIMER_TIMEOUT,
                msgToSend.getTimestamp(),msgToSend.getCurentTime(),msgToSend.getMsgType());
        }
        //其余类型不需要等待ACK
    }

    private void sendSmsStatusChangedMsgForUi(int smsId)
    {
        // Posts a 4007 message with the record ID so the UI refreshes that one message's status.
        MyLog.i(TAG, "sendSmsStatusChangedMsgForUi:" + smsId);
        //发送消息刷新界面显示
        Bundle receipt_bundle = new Bundle();
        receipt_bundle.putInt("smsId", smsId);
        android.os.Message msg = handler.obtainMessage(4007);
        msg.setData(receipt_bundle);
        msg.sendToTarget();
    }

    public void sendNasAckMsgForUi(int smsId)
    {
        // Posts a 1019 message with the record ID, the same code that processReceiveReceiptMsg
        // uses.
        MyLog.i("ZY", "sendNasAckMsgForUi:" + smsId);
        //发送消息刷新界面显示
        Bundle receipt_bundle = new Bundle();
        receipt_bundle.putInt("smsId", smsId);

        android.os.Message msg = handler.obtainMessage(1019);
        msg.setData(receipt_bundle);
        msg.sendToTarget();
    }

    @Override
    public boolean sendLbsMsg(ELbsMsg eLbsMsg, PendingIntent sentIntent) throws RemoteException
    {
        // Accepts only type 0015 with a destination and fills a missing sender from the logged-in
        // user. The message goes straight to the router with no storage, timer or result
        // broadcast. True means it was handed over, not that it was delivered.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "sendTmoSmsMms");
        boolean result = false;
        if (eLbsMsg == null)
        {
            MyLog.e(TAG, "arg err, eLbsMsg=" + eLbsMsg);
            return result;
        }
        MyLog.i(TAG_TIME_DELAY_SHOW, "sendLbsMsg, arg lbsMsg="
            + eLbsMsg.toString());
        if (!"0015".equals(eLbsMsg.getMsgType()))
        {
            MyLog.e(TAG, "msg type err");
            return result;
        }
        if (TextUtils.isEmpty(eLbsMsg.getTo()))
        {
            MyLog.e(TAG, "to is empty!");
            return result;
        }
        if (TextUtils.isEmpty(eLbsMsg.getFrom()))
        {
            eLbsMsg.setFrom(SmsDataCenterAgent.getUsername());
        }
        if (rm != null)
        {
            MyLog.i(TAG, "routerManager send gis message");
            rm.sendGisMessage(eLbsMsg);
            return true;
        }
        return false;
    }


    public void sendEmergencySms()
    {
        // Sends a fixed 0002 message with text '0' to the address 'statusServer' through
        // sendTmoSmsMms with no result intent. Because doSendOneMsgAfterSlice excludes 0002, no
        // new timestamp or result broadcast is created for it.
        MyLog.i(TAG,"sendEmergencySms in");
        // 发送紧急呼叫状态短信
        String to = "statusServer";
        String from = null;
        String msgType = "0002";
        String msgText = "0";
        byte[] encBytes = null;
        String subject = null;
        byte[] encSubject = null;
        String attach = null;
        int direction = 1;
        ESmsMsg eSmsMsg = new ESmsMsg(to, from, msgType, msgText, encBytes, subject, encSubject,
            attach, direction);
        Intent itSend = new Intent("lte.trunk.tapp.sms.SMS_SEND_EMERGENCYSMS");
        itSend.putExtra(EXTRA_DATA_NAME_PACKAGEID, eSmsMsg.getTimestamp());
        itSend.putExtra("code", "0");

        sendTmoSmsMms(eSmsMsg, null);
    }

    public void dealReceiptMsg(XmppMessage message)
    {
        // Handles an incoming read receipt only when user data enables the receipt capability. The
        // XMPP packet ID must parse as a decimal long that equals the package ID of a stored
        // message; otherwise nothing changes.
        String uriSupportReceipt = DataManager.getUriFor(
            "userdata", "KEY_CAPABILITY_RECEIPT");
        boolean capbilityReceipt = DataManager.getDefaultManager().getBoolean(
            uriSupportReceipt, false);
        if(capbilityReceipt) //支持回执，取packetId对应的smsmmsid，设置为已读回执成功
        {
            long packetId = -1;
            try
            {
                packetId = Long.parseLong(message.getPacketID());
            }
            catch (NumberFormatException ex)
            {
                MyLog.i(TAG,"dealReceiptMsg  error 1");
                return;
            }
            MyLog.i(TAG,"dealReceiptMsg  1 packetId" + Utils.toSafeText(message.getPacketID()));
            int smsId = TmoSmsmmsProcessor.getSmsmmsIdByPackageId(packetId, 1, mService);
            MyLog.i(TAG,"dealReceiptMsg  1 smsId" + smsId);
            if(smsId > -1)
                processReceiveReceiptMsg(smsId);
        }
        else
        {
            MyLog.i(TAG, "dealReceiptMsg error : receipt msg not support");
        }
    }

    public void processReceiveReceiptMsg(int smsId)
    {
    	// Marks the record as seen and sets status 9, then cancels its message ACK timer. The
    	// package ID is passed twice because that timer's request code is the package ID, while
    	// the send-time argument only fills an extra and the log. A package ID of 0 or less skips
    	// the cancel. Finally the UI gets a 1019 message.
    	MyLog.i(TAG, "processReceiveReceiptMsg sms id is " + smsId);
        TmoSmsmmsProcessor.setSeenForReceiptBySmsmmsID(smsId, mService);
        TmoSmsmmsProcessor.updateSmsmmsStatusBySmsId(smsId,
                9, mService);
        // 回执成功后，取消对应短信的定时器
        long packetId = TmoSmsmmsProcessor.getPackageidInSmsmmsTable(smsId, mService);
        if(packetId > 0)
        {
            MyLog.i(TAG, "receive receipt msg belonged packId is " + packetId);
            setAckAlarm(0, ACTION_SEND_SMS_TIMER_TIMEOUT, packetId,
                    packetId, "0013");
        }
        Bundle receipt_bundle = new Bundle();
        receipt_bundle.putInt("smsId", smsId);
        android.os.Message msg = handler
                .obtainMessage(1019);
        msg.setData(receipt_bundle);
        msg.sendToTarget();
    }

    public void dealReceiptSendResultcode(int status, long packageId)
    {
    	// Handles the result of a sent receipt. Negative package IDs are ignored. Status 3 marks
    	// the receipt row 3, status 1 deletes the row, and other statuses leave it. In every case
    	// that reaches the end, the receipt ACK timer is cancelled.
    	MyLog.i(TAG, "dealReceiptSendResultcode status = " + status
                +",packegeId="
                +Utils.toSafeText(String.valueOf(packageId)));
    	if(packageId <= -1)
    	{
    		return;
    	}
    	if (status == 3)
        {
    		ReceiptTableProcessor.updateReceiptstatus(3, packageId, mService);
        }else if(status == 1)
        {
        	MyLog.i(TAG,"resend ReceiptSend success delete failed record");
			ReceiptTableProcessor.deleteReceiptbyPacketId(packageId, mService);
        }
        setAckAlarm(0, ACTION_SEND_RECEIPT_TIMER_TIMEOUT, packageId,packageId,
            "0013");
    }
    /**
     *  发送短信彩信，根据地址类型选择发送方式
     *  {@inheritDoc}
     *
     */
    @Override
    public int sendSmsMms(ESmsMsg eSmsMsg, int addressType,
                          PendingIntent sentIntent)
    {
        // The address type picks the path: 2 tries trunking and falls back to public on failure, 0
        // goes to the public processor from ProcessorAdaptor, and any other value goes to
        // sendTmoSmsMms. The two trunking paths check the SMSMMS permission themselves.
        MyLog.i("SP_KPI", "[SMS]SendClicked: " + eSmsMsg);
        int Result;
        if(2 == addressType)
        {
            Result = sendForUnknownAddresstype(eSmsMsg, sentIntent);
        }
        else if (0 == addressType)
        {
            ISmsmmsProcess pubsmsProcessor = ProcessorAdaptor.getInstance(mService);
            Result = pubsmsProcessor.sendPublicSmsmms(eSmsMsg, sentIntent);
        }
        else
        {
            Result = sendTmoSmsMms(eSmsMsg, sentIntent);
        }
        return Result;
    }

    @Override
    public int sendMessageTmo(Message eMsg, int addressType, PendingIntent sentIntent) {
        // Same dispatch, after copying the API Message into an ESmsMsg field by field. A null
        // input stays null, and the two trunking paths reject it with -1.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "sendSmsMmsTmo");
        ESmsMsg eSmsMsg = null;
        if (null != eMsg) {
            eSmsMsg = new ESmsMsg(eMsg.getTo(), eMsg.getFrom(), eMsg.getMsgType(), eMsg.getMsgText(), eMsg.getEncBytes(),
                    eMsg.getMsgGroup(), eMsg.getSubject(), eMsg.getEncSubject(), eMsg.getAttach(), eMsg.getDirection());
            MyLog.i("SP_KPI", "[SMS]SendClicked: " + eSmsMsg);
        } else {
            MyLog.i("SP_KPI", "[SMS]SendClicked is null");
        }

        int Result;
        if (2 == addressType) {
            Result = sendForUnknownAddresstype(eSmsMsg, sentIntent);
        } else if (0 == addressType) {
            Result = ProcessorAdaptor.getInstance(mService).sendPublicSmsmms(eSmsMsg, sentIntent);
        } else {
            Result = sendTmoSmsMms(eSmsMsg, sentIntent);
        }
        return Result;
    }

    @Override
    public int sendSmsMmsTmo(EMsg eMsg, int addressType, PendingIntent sentIntent)
    {
        // Works the same way as sendMessageTmo but takes an EMsg.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "sendSmsMmsTmo");
        ESmsMsg eSmsMsg = null;
        if (null != eMsg)
        {
            eSmsMsg = new ESmsMsg(eMsg.getTo(), eMsg.getFrom(), eMsg.getMsgType(), eMsg
                .getMsgText(), eMsg.getEncBytes(), eMsg.getMsgGroup(),
                eMsg.getSubject(), eMsg.getEncSubject(), eMsg.getAttach(), eMsg.getDirection());
            MyLog.i("SP_KPI", "[SMS]SendClicked: " + eSmsMsg);
        }
        else
        {
            MyLog.i("SP_KPI", "[SMS]SendClicked is null");
        }
        int Result;

        if(2 == addressType)
        {
            Result = sendForUnknownAddresstype(eSmsMsg, sentIntent);
        }
        else if (0 == addressType)
        {
            Result = ProcessorAdaptor.getInstance(mService).sendPublicSmsmms(eSmsMsg, sentIntent);
        }
        else
        {
            Result = sendTmoSmsMms(eSmsMsg, sentIntent);
        }
        return Result;
    }

    @Override
    public void downloadMmsAttachment(int smsmmsTableRecId, int addressType,
                                      PendingIntent doneIntent)
    {
        // Address type 0 downloads through the public processor; any other value uses
        // downloadTmoMmsAttachment.
        if(0 == addressType)
        {
            ISmsmmsProcess pubsmsProcessor = ProcessorAdaptor.getInstance(mService);
            pubsmsProcessor.downloadMmsAttachment(smsmmsTableRecId, doneIntent);
        }
        else
        {
            downloadTmoMmsAttachment(smsmmsTableRecId, doneIntent);
        }
    }

    public void setXmppConnectionId(String connectionId)
    {
        // Empty or null IDs are ignored, so the last non-empty ID stays in the static field.
        if (!TextUtils.isEmpty(connectionId))
        {
            xmppConnectionId = connectionId;
        }
    }

    public void putDecryptKey(long packageId, byte [] decryptKey)
    {
        // Stores one key per package ID, replacing any earlier key for that ID; null keys are
        // dropped.
        if(decryptKey != null)
        {
            this.decryptKeyMap.put(packageId, decryptKey);
        }
    }

    @SuppressLint("NewApi")
    public int startStorage(ESmsMsg eSmsMsg)
    {
        // Saves a message once. If it is already in the database, only its send time and status
        // are refreshed; the saved ID is returned for direction 1 and -1 otherwise, which
        // sendOneMsg treats as a storage failure. A new group message also gets a non-disturb
        // record for its group when none exists. isDisturbOff is 0 for dynamic, scan or current
        // groups and 1 for any other group. The return value is the new row ID from saveESmsMsg.
        int Result = -1;
        if(null == eSmsMsg)
        {
            MyLog.i(TAG, "startStorage msg = null");
            return Result;
        }
        MyLog.i(TAG_TIME_DELAY_SHOW, "startStorage attach --  "+ Utils.toSafeText(eSmsMsg.getAttach()));

        //防止保存消息出现冲突
        synchronized(startStorageFlag)
        {
            //已保存过的消息只更新发送时间状态
            int SavedId = TmoSmsmmsProcessor.hasSavedInDb(eSmsMsg, mService);
            if (SavedId >= 0)
            {
                TmoSmsmmsProcessor.uptateSendTimeStatus(eSmsMsg, mService);
                if(1 !=eSmsMsg.getDirection())
                {
                    SavedId = -1;
                }
                MyLog.e(
                    TAG,
                    "startstorage, Has Saved before. packageid="
                        + Utils.toSafeText(String.valueOf(eSmsMsg
                        .getTimestamp())));
                return SavedId;
            }
            SmsmmsInfo info = TmoSmsmmsProcessor.structSmsmmsInfo(eSmsMsg);
            if(info!=null)
            {
                String group = info.getGroup();
                //在保存消息时，设置对应会话的非扰信息
                if (!TextUtils.isEmpty(group))
                {
                    int threadType = 1;
                    if (!InterestTableProcessor
                            .hasNonDisturbSettingRecord(group, threadType, mService))
                    {
                        //不是动态组、扫描组及当前组会话时，isDisturbOff为true
                        boolean isDisturbOff = (InterestTableProcessor
                        .isDynamicGroup(group, threadType, mService)
                        || InterestTableProcessor
                                .isScanGroup(group, threadType, mService)
                        || InterestTableProcessor
                        .isCurrentGroup(group, threadType, mService)) ? false : true;
                        MyLog.i(TAG, "insert non disturb db , isDisturbOff:  " + isDisturbOff);

                        InterestTableProcessor.insertInterestInfo(group,
                            threadType,
                            isDisturbOff ? 1 : 0,
                            mService);
                    }
                }
            }

            Result = TmoSmsmmsProcessor.saveESmsMsg(eSmsMsg, mService);
            MyLog.i(
                TAG_TIME_DELAY_SHOW,
                "startstorage, id="
                    + Utils.toSafeText(String.valueOf(eSmsMsg.getTimestamp()))
                    + ",insertSmsId=" + Result);
            return Result;
        }
    }

    public boolean sendReceiptMsg(SmsmmsInfo message)
    {
        // Sends a receipt for a stored one-to-one message; group messages and any direction other
        // than 0 are refused. Types 0001, 0003, 0101, 0004, 0104 and 0X18 produce a recorded 0013
        // receipt to the sender with the original package ID. 0X14 produces an unrecorded 0X16
        // reply that carries the NasTid and gets no ACK timer. Other types return false.
        if(null != message && TextUtils.isEmpty(message.getGroup()))
        {
            MyLog.i(TAG, "sendReceiptMsg: " + message.toString());
            if(0 != message.getDirection())
            {
                MyLog.e(TAG, "sendReciptMessage is not support send direction");
                return false;
            }
            String msgType = message.getType();
            if ("0001".equals(msgType)
                || "0003".equals(msgType)
                || "0101".equals(msgType)
                || "0004".equals(msgType)
                || "0104".equals(msgType)
                || "0X18".equals(msgType))
            {
                ESmsMsg eMsg = new ESmsMsg();
                eMsg.setFrom(message.getAddress());
                eMsg.setMsgType("0013");
                eMsg.setTimestamp(message.getAttatch_time());
                eMsg.setDirection(1);
                //更新表记录
                storageReceiptMessage(eMsg);
                //向xmpp发送消息
                sendSms(eMsg, null);
                return true;
            }
            else if("0X14".equals(msgType))
            {
                ESmsMsg eSmsMsg = new ESmsMsg();
                eSmsMsg.setTo(message.getAddress());
                eSmsMsg.setNasTid(message.getNasTid());
                eSmsMsg.setMsgType("0X16");
                eSmsMsg.setTimestamp(message.getAttatch_time());
                eSmsMsg.setDirection(1);
                sendSms(eSmsMsg, null);
                return true;
            }
            else
            {
                MyLog.i(TAG, "no need to send receipt");
                return false;
            }
        }
        else
        {
            MyLog.e(TAG, "msgToRecipt  = null.");
            return false;
        }
    }

    @Override
    public void pauseDownload(int smsmmsTableRecId)
    {
        // Pauses the transfer task recorded in the download log and sets download status 3. A
        // record without a log row or task ID is left alone.
        DownLogInfo downLogInfo = DownlogTableProcessor.getDownlogInfo(smsmmsTableRecId, mService);
        if (downLogInfo == null)
        {
            MyLog.i(TAG, "pauseDownload downLogInfo is null.");
            return;
        }
        String taskid = downLogInfo.getTaskid();
        if (TextUtils.isEmpty(taskid))
        {
            MyLog.i(TAG, "pauseDownload taskid is null.");
            return;
        }

        fileTransfer.pause(taskid);
        DownlogTableProcessor.updateDownlogDownstatus(3, smsmmsTableRecId, mService);
    }

    @Override
    public void resumeDownload(int smsmmsTableRecId)
    {
        // Resumes the task with a new MmsHttpDownloadListener and sets status 2. Unlike
        // downloadTmoMmsAttachment, it registers no request, so the result takes the download-log
        // path.
        DownLogInfo downLogInfo = DownlogTableProcessor.getDownlogInfo(smsmmsTableRecId, mService);
        if (downLogInfo == null)
        {
            MyLog.i(TAG, "resumeDownload downLogInfo is null.");
            return;
        }

        String taskid = downLogInfo.getTaskid();
        if (TextUtils.isEmpty(taskid))
        {
            MyLog.i(TAG, "resumeDownload taskid is null.");
            return;
        }

        MmsHttpDownloadListener mHttpDownloadListener = new MmsHttpDownloadListener();

        fileTransfer.resume(taskid, mHttpDownloadListener);
        DownlogTableProcessor.updateDownlogDownstatus(2, smsmmsTableRecId, mService);
    }

    @Override
    public void cancelDownload(int smsmmsTableRecId)
    {
        // Cancels the task behind a record and also handles it as a failed upload. The upload
        // request is dropped, the message is reported as failed (status 3), and the upload status
        // becomes -1. The upload listener also calls this for tasks it cannot match to a request.
        DownLogInfo downLogInfo = DownlogTableProcessor.getDownlogInfo(smsmmsTableRecId, mService);
        if (downLogInfo == null)
        {
            MyLog.i(TAG, "cancelDownload downLogInfo is null.");
            return;
        }
        String taskid = downLogInfo.getTaskid();
        if (TextUtils.isEmpty(taskid))
        {
            MyLog.i(TAG, "cancelDownload taskid is null.");
            return;
        }

        fileTransfer.cancel(taskid);
        mmsHttpUplodeTaskMap.remove(taskid);
        SmsmmsInfo smsmmsInfo = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsTableRecId,mService);
        if(smsmmsInfo!=null)
        {
            dealSendResultcode(
                3,
                smsmmsInfo.getAttatch_time());
        }
        DownlogTableProcessor
            .updateDownlogUpstatus(-1, smsmmsTableRecId, mService);
    }

    @Override
    public void cleanChatSmsMsgsBuffer()
    {
        // 如果不是TD项目，本地加密不生效
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }

        EncryptHelper.getInstance(mService).cleanChatSmsMsgsBuffer();
    }

    public void addChatSmsMsgsBuffer(SmsmmsInfo clearData)
    {
        // 如果不是TD项目，本地加密不生效
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }

        EncryptHelper.getInstance(mService).addChatSmsMsgsBuffer(clearData);
    }

    @Override
    public SmsmmsInfo getSmsMsgItem(int msgId)
    {
        // 如果不是TD项目，本地加密不生效
        if (!DeviceInfo.isTDTerminal())
        {
            return null;
        }

        // Looks up the cached plaintext copy by record ID. The result is null when the copy is not
        // cached.
        HashMap<Integer, SmsmmsInfo> encSmsmmsInfoMap = EncryptHelper.getInstance(
            mService).getEncSmsmmsInfoMap();
        SmsmmsInfo info = encSmsmmsInfoMap.get(msgId);
        return info;
    }

    @Override
    public boolean isArmyCard()
    {
        return EncryptHelper.isArmyCard();
    }

    @Override
    public boolean isNarrowBandCard()
    {
        return EncryptHelper.isNarrowBandCard();
    }

    @Override
    public boolean isExistCard()
    {
        return EncryptHelper.isExistCard();
    }

    @Override
    public boolean checkIsLocalEnDecrypt()
    {
        // 如果不是TD项目，本地加密不生效
        if (!DeviceInfo.isTDTerminal())
        {
            return false;
        }

        return EncryptHelper.checkIsLocalEnDecrypt();
    }

    @Override
    public void setLocalDecryptThreadFlag(boolean isRun)
    {
        // Requires the SMSMMS permission before passing the flag to EncryptHelper.
        RuntimeEnv.checkPermission(TAG, mService,
            "lte.trunk.permission.SMSMMS", "setLocalDecryptThreadFlag");

        // 如果不是TD项目，本地加密不生效
        if (!DeviceInfo.isTDTerminal())
        {
            return;
        }

        EncryptHelper.getInstance(mService).setLocalDecryptThreadFlag(isRun);
    }

    @Override
    public void setAddressOfReceiver(String address)
    {
        // After this call, sendOneMsg treats messages to this address as third-party. They get no
        // storage and no local encryption, and a transport-encryption failure does not stop the
        // send.
        RuntimeEnv.checkPermission(TAG, mService,
                "lte.trunk.permission.SMSMMS", "setAddressOfReceiver");
        this.addressOfReceiver = address;
    }

    public String getAddressOfReceiver()
    {
        return addressOfReceiver;
    }

    /**
     * 暂停正在下载的会话
     * @param context
     */
    public void pauseHttpDownloading(Context context)
    {
        // Pauses every record the download log lists as downloading, in list order. A null entry
        // ends the loop and leaves the later entries running.
        List<Integer> list = DownlogTableProcessor.queryDownloading(context);

        if(list!=null && list.size()>0){
            for(int i=0;i<list.size();i++)
            {
                if(list.get(i) == null)
                {
                    return;
                }
                this.pauseDownload(list.get(i));
            }
        }
    }


    /**
     * 通过网络判断获取彩信附件的大小
     * @param smsmmsTableRecId
     * @return long
     */
    @Override
    public long getAttachSize(int smsmmsTableRecId)
    {
        // Asks the download server for the attachment's size with a GET request, using a 10-second
        // connect timeout and a 15-second read timeout. The size is the Content-Length of a 200
        // response, which HttpURLConnection reports as -1 when the header is absent. Any other
        // status, a missing record or attachment, a null URL or an I/O error gives -1. The
        // connection is closed in the finally block.
        SmsmmsInfo info = TmoSmsmmsProcessor.getSmsmmsInfo(smsmmsTableRecId, mService);
        MyLog.i(TAG, "info1 smsmmsTableRecId is"+smsmmsTableRecId );
        if (info == null || info.getAttach() == null)
        {
            MyLog.i(TAG, "info or info.getAttach is null");
            return -1;
        }

        HttpURLConnection urlcon = null;

        long fileLength = -1;
        int responseCode = -1;
        URL url;

        String recipient = info.getAddress();
        long packageId = info.getAttatch_time();
        String attach = info.getAttach();
        int ind = attach.lastIndexOf('/');
        String fileName = null;
        if (ind > 0)
        {
            fileName = attach.substring(ind + 1);
        }
        else
        {
            fileName = attach;
        }
        String downloadUrl = getMmsDownloadUrl(recipient, packageId, fileName);

        try
        {
            url = new URL(downloadUrl);
            urlcon = (HttpURLConnection) url.openConnection();

            urlcon.setConnectTimeout(10 * 1000);
            urlcon.setReadTimeout(15 * 1000);
            urlcon.setRequestMethod("GET");

            urlcon.setRequestProperty(
                "Accept",
                "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            urlcon.setRequestProperty("Accept-Language", "zh-CN");
            urlcon.setRequestProperty("Referer", downloadUrl);
            urlcon.setRequestProperty("Charset", "UTF-8");

            urlcon.setRequestProperty("User-Agent",
                "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            urlcon.setRequestProperty("Connection", "Keep-Alive");
            urlcon.setRequestProperty("Size", "Ture");

            MyLog.d(TAG, "start http connect");
            urlcon.connect();
            MyLog.d(TAG, "start http getResponseCode");
            responseCode = urlcon.getResponseCode();
            if(responseCode == 200)
                  fileLength = urlcon.getContentLength();

            MyLog.i(TAG, "responseCode=" + responseCode);
            MyLog.i(TAG, "attach size of smsid [" + smsmmsTableRecId + "] is : "+fileLength);

        }
        catch (Exception e)
        {
            MyLog.e(TAG, "HttpURLConnection error :" + e);
            fileLength = -1;
        }finally{
            if(urlcon !=null)
                urlcon.disconnect();
        }
        return fileLength;
    }

}
