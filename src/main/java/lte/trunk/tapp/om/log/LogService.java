/*
 * Runs an Android service that collects the app's log folder, zips it and uploads it over HTTP
 * when a matching push command arrives, then reports the outcome to a log server. Push callbacks,
 * broadcasts and timed retries are all turned into messages on mObserver, and most of the upload
 * state machine runs in ObserverHandler.handleMessage. The flow for a new upload is: push "Upload"
 * → parsePushMsg checks the token → handleUpload picks upload or user confirmation → upload zips
 * on a worker thread → createUpLoadLogTask starts the transfer → UploadListener replies to the
 * server. After a token is obtained, reUploadLog starts a 120 s query loop through
 * handleReqReUpLoadLog and handleRspReUpLoadLog, which resumes, restarts or drops the stored
 * transfer. Transfer and server task ids are persisted in the data center so a later service
 * instance can resume or reply.
 */
package lte.trunk.tapp.om.log;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lte.trunk.tapp.om.OmCommonUtils;
import lte.trunk.tapp.om.OmHttpPostMsg;
import lte.trunk.tapp.om.OmPushMsg;
import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.TransferInfo;
import lte.trunk.tapp.sdk.filex.TransferTaskInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.ILogService;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.tdapi.TDApi;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Bound clients reach this service only through LServiceBinder. Everything else is driven by
 * broadcasts from LogReceiver, push callbacks from TokenProcessCallBack and HTTP results routed by
 * HttpListener and UploadListener.
 */
public class LogService extends BaseService
{
    protected static final String TAG = "LS";

    /**
     * One permission guards both sides: broadcasts sent by this service require receivers to hold
     * it, and each LServiceBinder call checks the caller against it.
     */
    private static final String END_COPY_LOG_PERMISION = "lte.trunk.permission.TAPPLOG_MANAGER";

    private static final String ACTION_COPY_LOG = "lte.trunk.action.GET_TAPP_LOG";

    /**
     * Extra on ACTION_COPY_LOG that names the target zip path. A missing or empty value makes
     * copyLog2SD write tapp.zip under the one-key log path instead.
     */
    private static final String ACTION_COPY_LOG_FILE = "FileName";

    private static final String ACTION_END_COPY_LOG = "lte.trunk.action.END_TAPP_LOG_COPY";

    private static final String LOG_UPLOAD_DELETE = "lte.trunk.tapp.action.LOG_UPLOAD_DELETE";

    private static final String LOG_UPLOAD_CONFIRM = "lte.trunk.tapp.action.LOG_UPLOAD_CONFIRM";

    /**
     * Milliseconds (5 s) between login or push-service availability and the first token request,
     * applied through FIRST_REQUEST_TOKEN.
     */
    private static final long FIRST_REQUEST_TOKEN_DELAY_PERIOD = 5000;

    /**
     * The int constants below are Message.what codes for mObserver, except REUPLOAD_PERIOD and the
     * periods. ObserverHandler dispatches codes 1 to 9 and 11; any other code falls into its
     * default branch.
     */
    private static final int PUSH_NOTIFYMSG_HANDLERMSG = 1;

    private static final int HTTPS_UPLOAD_HANDLERMSG = 2;

    private static final int OBTAINTOKEN_HANDLERMSG = 3;

    private static final int RET_CODE_UPLOAD_FAILED = 11;

    private static final int POST_CRASH_INFO = 10;

    private static final int REPEAT_REQUEST_TOKEN = 4;

    /**
     * 900000 ms is 15 minutes; onTokenObtained waits this long before asking again when a token
     * arrives with an empty id.
     */
    private static final long REPEAT_REQUEST_TOKEN_PERIOD = 900000;

    private static final int FIRST_REQUEST_TOKEN = 5;

    private static final int RESUME_LOG_UPLOAD = 6;

    private static final int REQ_RE_UPLOAD_LOG = 7;

    private static final int PUSH_DELETELOG_HANDLERMSG = 8;

    private static final int RESUME_NEW_UPLOAD_LOG = 9;

    /**
     * In seconds; reUploadLog multiplies it by 1000, so each re-upload query is scheduled 120 ×
     * 1000 = 120000 ms after the last one.
     */
    private static final int REUPLOAD_PERIOD = 120;

    private LogReceiver mLogReceiver = null;

    private ObserverHandler mObserver = null;

    private HttpListener mHttpListener;

    private PushManager mPushManager = null;

    private OmPushMsg mPushMsg = null;

    private Token mToken = null;

    private LServiceBinder mBinder;

    /**
     * Set when a transfer starts (createUpLoadLogTask, RESUME_LOG_UPLOAD) and cleared by
     * UploadListener, by a compression failure and by handleDeleteLogTask. While true, upload,
     * parsePushMsg and handleReqReUpLoadLog refuse to start anything new.
     */
    private boolean mIsUploading = false;

    /**
     * Transfer id of the upload in progress. UploadListener compares each result against it and
     * treats any other id as a failed upload.
     */
    private String mUploadTaskId = null;

    /**
     * Path of the zip built by the worker thread in upload; delLogfile clears it only when the
     * file is actually deleted.
     */
    private String mUpLoadFile = null;

    /**
     * mReplayId, mReqReUploadLogId, mLogoutReplayId and mReportTaskId hold the ids returned by
     * mHttpSession.excuteTask; HttpListener.onResult compares against them to decide which handler
     * a response belongs to.
     */
    private String mReplayId = null;

    private String mReqReUploadLogId = null;

    private String mLogoutReplayId = null;

    private String mHeadValue = null;

    /**
     * Local transfer id that handleReqReUpLoadLog is asking the server about; handleRspReUpLoadLog
     * resumes it on an "Ongoing" answer without a new task.
     */
    private String mResumeLogTaskID = null;

    /**
     * Server task ids from accepted Upload pushes. upload aborts when the pending push's id is no
     * longer here; logout clears the list and handleDeleteLogTask or parsePushMsg remove single
     * ids.
     */
    private List<String> mTaskList = new ArrayList<String>();

    private Thread mZipLogThread;

    /**
     * True while the zip worker thread runs; reset by createUpLoadLogTask or by the thread itself
     * when the zip is missing.
     */
    private boolean mIsCompressLog = false;

    /**
     * Last parsed answer to a LogReq.jsp query. When mPushMsg is null, createUpLoadLogTask and
     * postLogZipReport take the upload URL and server task id from here.
     */
    private LogResumeRspMsg mLogResumeRspMsg = null;

    private HttpFileTransfer mHttpFileTransfer;

    private LogHttpSession mHttpSession;

    private String mReportTaskId = null;

    /**
     * Crash-posting bookkeeping: records whose POST failed, ids still awaiting a result, and the
     * record sent with each id so a failure can be kept for the rewrite.
     */
    private List<Map<String, String>> mTransFailCrashInfo = new ArrayList<Map<String, String>>();

    private List<String> mCrashTaskList = new ArrayList<String>();

    private Map<String, Map<String, String>> mTaskIdForCrashMap = new HashMap<String, Map<String, String>>();


    /**
     * <br>
     * [功能简述] 创建服务的时候做一些初始化.<br>
     * [参数说明]
     * <br>
     * [功能详细描述]如果已登录，延时申请push token.
     *
     */
    @Override
    public void onCreate()
    {
        // BaseService setup must run first; the receiver, handler, HTTP session and file transfer
        // created below are used by every later callback.
        super.onCreate();

        MyLog.v(TAG, "onCreate()");

        // Only queried when the data center is up; otherwise the DATA_CENTER_AVAILABLE broadcast
        // handled in LogReceiver makes the same call later.
        if (DataManager.getDefaultManager().isAvailable())
        {
            // 获取Log日志上传状态
            OmCommonUtils.getLogUploadLock();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction(ACTION_COPY_LOG);
        mLogReceiver = new LogReceiver();
        // Registering with a broadcast permission means only senders holding that permission can
        // deliver these actions to LogReceiver.
        registerReceiver(mLogReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
        // The no-argument Handler binds to the looper of the thread running onCreate, so every
        // message code is handled on that thread.
        mObserver = new ObserverHandler();

        mHttpListener = new HttpListener();
        mHttpSession = new LogHttpSession(this);
        mHttpFileTransfer = new HttpFileTransfer(this, mHttpSession);

        // Login status 0 with an EAPP version of 400 or more schedules the token request here; a
        // version of exactly 300 waits for PUSH_SERVICE_AVAILABLE instead, and -1 from
        // getEappVerion schedules nothing.
        if (SMManager.getDefaultManager().getLoginStatus() == 0)
        {
            if (getEappVerion() >= 400)
            {
                // sdk4.0.0+,需要携带User-Agent
                mHeadValue = OmCommonUtils.getUserAgent();
                mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i(TAG, "onBind, Intent:" + intent.getAction());
        // The binder is created lazily and only for intents accepted by isStartIntent; other bind
        // intents get null until such an intent has arrived, after which the same binder is
        // returned.
        if (isStartIntent(intent))
        {
            if (mBinder == null)
            {
                mBinder = new LServiceBinder();
            }
        }
        return mBinder;
    }

    /**
     * Chooses one of three outcomes for an accepted push: upload at once, broadcast
     * LOG_UPLOAD_CONFIRM so a user answers through LServiceBinder.uploadSelection, or reply "19"
     * to the server.
     */
    private void handleUpload()
    {
        MyLog.i(TAG, "handleUpload()");
        // On TD terminals only the TD system lock decides. Elsewhere the dialog flag wins in both
        // branches: with the flag set the confirmation is always broadcast, and only without it
        // does the lock value 1 cause a "19" reply instead of an upload.
        if (DeviceInfo.isTDTerminal())
        {
            // TD平台上传日志
            if (TDApi.getSystemLogUploadLock(this))
            {
                upload();
            }
            else
            {
                reply2LogServer("19");
            }
        }
        else
        {
            // not TD平台上传日志
            if (OmCommonUtils.getLogUploadLock() == 1)
            {
                if (OmCommonUtils.getLogUploadDialogFlag())
                {

                    MyLog.i(TAG, "sendBroadcast");
                    sendBroadcast(new Intent(LOG_UPLOAD_CONFIRM), END_COPY_LOG_PERMISION);
                }
                else
                {
                    reply2LogServer("19");
                }
            }
            else
            {
                if (OmCommonUtils.getLogUploadDialogFlag())
                {
                    MyLog.i(TAG, "sendBroadcast");
                    sendBroadcast(new Intent(LOG_UPLOAD_CONFIRM), END_COPY_LOG_PERMISION);
                }
                else
                {
                    upload();
                }
            }
        }
    }

    /**
     * Created on first use and cached, so the "2002" callback is registered once per service
     * instance; every token and push callback then arrives in TokenProcessCallBack.
     */
    private PushManager getPushManager()
    {
        if (mPushManager == null)
        {
            mPushManager = new PushManager(this);
            mPushManager.addCallback("2002", new TokenProcessCallBack());
        }
        return mPushManager;
    }

    /**
     * Starts the zip-and-upload chain unless the pending push was withdrawn or work is already
     * under way; the actual transfer begins later in createUpLoadLogTask via
     * HTTPS_UPLOAD_HANDLERMSG.
     */
    private void upload()
    {
        MyLog.i(TAG, "upload()," + "mTaskList :" + mTaskList.toString());

        // The withdrawal check applies only to push-driven uploads; on the resume path mPushMsg is
        // null, so handleRspReUpLoadLog can call upload without the task being in mTaskList.
        if (null != mPushMsg)
        {
            if (!mTaskList.contains(mPushMsg.getTaskId()))
            {
                MyLog.i(TAG, "the task,id :" + mPushMsg.getTaskId() + "has been delete !, no need upload !");
                // 通知填单页面，停止上传
                sendBroadcast(new Intent(LOG_UPLOAD_DELETE), END_COPY_LOG_PERMISION);
                return;
            }
        }
        // Returning on either flag keeps at most one zip build and one transfer active through
        // this path; the caller gets no reply in that case.
        MyLog.i(TAG, "upload(), mIsCompressLog = " + mIsCompressLog + " ; mIsUploading = " + mIsUploading);
        // 已经在压缩日志
        if (mIsCompressLog)
        {
            return;
        }
        // 已经在传输文件
        if (mIsUploading)
        {
            return;
        }
        // The worker compresses the whole log folder into a zip named with a minute-resolution
        // timestamp, placed under the data path on TD terminals and the TApp path elsewhere, so
        // two builds in the same minute share one name.
        mZipLogThread = new Thread()
        {
            @Override
            public void run()
            {
                MyLog.i(TAG, "start compress log ...");
                mIsCompressLog = true;
                String folder = RuntimeEnv.getLogPath();
                String date =
                    new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
                String uploadName =
                    (DeviceInfo.isTDTerminal() ? RuntimeEnv.getDataAbsolutePath("") : RuntimeEnv
                        .getTAppAbsolutePath(""))
                        + "uploadlog" + date + ".zip";
                FileUtility.compress(folder, uploadName);
                File uploadFile = new File(uploadName);
                // A missing output file is the only failure test; the worker posts
                // RET_CODE_UPLOAD_FAILED, which the handler turns into a "17" reply, and clears
                // both flags.
                if (!uploadFile.exists())
                {
                    MyLog.w(TAG, "compress fail");
                    mObserver.sendEmptyMessage(RET_CODE_UPLOAD_FAILED);
                    mIsUploading = false;
                    mIsCompressLog = false;
                    return;
                }
                MyLog.i(TAG, "compress log complete !");
                // The path is stored before posting HTTPS_UPLOAD_HANDLERMSG because
                // createUpLoadLogTask reads mUpLoadFile on the handler thread.
                mUpLoadFile = uploadName;

                // 已经压缩好，开始上报
                mObserver.sendEmptyMessage(HTTPS_UPLOAD_HANDLERMSG);
            }
        };
        // The progress report is sent before the worker starts, so the server is told compression
        // began even if it then fails.
        postLogZipReport();
        mZipLogThread.start();
    }

    /**
     * Sends a status code to versionReq.jsp. The first argument is the code; an optional second
     * OmPushMsg overrides mPushMsg, which parsePushMsg uses to reject a push it has not adopted.
     */
    private void reply2LogServer(Object... para)
    {
        if (para == null)
        {
            return;
        }
        String strParam = (String)para[0];
        MyLog.i(TAG, "reply2LogServer,param=" + strParam);
        OmPushMsg pushMsg = null;
        // With exactly two arguments the given push is used; any other count falls back to the
        // current mPushMsg.
        if (para.length == 2)
        {
            pushMsg = (OmPushMsg)para[1];
        }
        else
        {
            pushMsg = mPushMsg;
        }
        String taskID = null;
        String tokenId = null;
        // Without a push (resume path or a fresh service instance), the server task id and token
        // id are read back from the values parsePushMsg persisted.
        if (pushMsg == null)
        {
            taskID = getUploadServerTask();
            tokenId = getUploadPushToken();
        }
        else
        {
            taskID = pushMsg.getTaskId();
            tokenId = pushMsg.getTokenId();
        }
        MyLog.i(TAG, "reply2LogServer,taskID=" + LogUtils.toSafeId(taskID));
        String serverUri = OmCommonUtils.getLogServerAddress();
        if (TextUtils.isEmpty(serverUri))
        {
            MyLog.w(TAG, "serverUri is null");
            return;
        }

        // No server address means no reply is sent and mReplayId keeps its previous value.
        String uri = serverUri.concat("/versionReq.jsp");
        OmHttpPostMsg myPostMsg = new OmHttpPostMsg(this, uri);
        myPostMsg.setPARAM(strParam);
        if (taskID != null)
        {
            myPostMsg.setTaskId(taskID);
        }
        if (tokenId != null)
        {
            myPostMsg.setTokenId(tokenId);
        }
        myPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2002"));

        HttpPostInfo info = myPostMsg.generatePostMsg(1);
        // Storing the id lets HttpListener clear the persisted re-upload task and mResumeLogTaskID
        // once this reply succeeds.
        mReplayId = mHttpSession.excuteTask(info, mHttpListener);
    }

    public static String getTAG()
    {
        return TAG;
    }

    @Override
    public void onDestroy()
    {
        // 退出到logout状态
        logout(null);
        // logout runs before the receiver and handler are torn down, so the unregister request is
        // still issued through the open session.
        if (mLogReceiver != null)
        {
            unregisterReceiver(mLogReceiver);
        }
        // Pending push, upload, token-obtained and delete messages are dropped; the other codes
        // are not removed here.
        if (mObserver != null)
        {
            mObserver.removeMessages(PUSH_NOTIFYMSG_HANDLERMSG);
            mObserver.removeMessages(HTTPS_UPLOAD_HANDLERMSG);
            mObserver.removeMessages(OBTAINTOKEN_HANDLERMSG);
            mObserver.removeMessages(PUSH_DELETELOG_HANDLERMSG);
        }
        MyLog.destory();
        super.onDestroy();
    }

    /**
     * Maps each registered broadcast to a token schedule, a logout, a lock refresh or a log copy.
     */
    private class LogReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();
            MyLog.i(TAG, "LogReceiver,receive action = " + action);
            if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equals(action))
            {
                // Only a version of exactly 300 uses the fixed User-Agent and schedules the token
                // here; versions of 400 and above schedule it on login or in onCreate.
                if (getEappVerion() == 300)
                {
                    mHeadValue = "UE/3.0(tAPP810)";
                    mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
                }
            }
            else if ("lte.trunk.action.tapp.USER_LOGIN".equals(action))
            {
                // A missing extra defaults to 1, so any login broadcast without loginMode 0 leads
                // to logout(null).
                int loginMode = intent.getIntExtra("loginMode", 1);
                MyLog.i(TAG, "login mode=" + loginMode);
                if (loginMode == 0)
                {
                    if (getEappVerion() >= 400)
                    {
                        // sdk4.0.0+,需要携带User-Agent
                        mHeadValue = OmCommonUtils.getUserAgent();
                        mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
                    }
                }
                else
                {
                    logout(null);
                }
            }
            else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
            {
                String kickOutType = intent.getStringExtra("kickOutType");
                // A kickOutType of "1" skips logout entirely; any other value, including none,
                // unregisters.
                if (!"1".equals(kickOutType))
                {
                    String userISDN = intent.getStringExtra("userISDN");
                    // An absent user number falls back to the stored TUN value, which may still be
                    // null and then leads to the unregister request without a user.
                    if (TextUtils.isEmpty(userISDN))
                    {
                        MyLog.i(TAG, "Loginout BroadcastReceiver userISDN is null");
                        String tunUri = DataManager.getUriFor("storedata", "KEY_TUN");
                        userISDN = DataManager.getDefaultManager().getString(tunUri, null);
                    }
                    logout(userISDN);
                }
            }
            else if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
            {
                OmCommonUtils.getLogUploadLock();
            }
            else if (ACTION_COPY_LOG.equals(action))
            {
                // The copy runs on its own thread and does not touch the upload flags, so it can
                // overlap an upload.
                String file = intent.getStringExtra(ACTION_COPY_LOG_FILE);
                copyLog2SD(file);
            }
        }
    }

    /**
     * Single dispatcher for push commands, upload steps, token events, resume requests and
     * compression failures.
     */
    @SuppressLint("HandlerLeak")
    private class ObserverHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 收到投递到CON端的push消息，上传所有日志文件
                case PUSH_NOTIFYMSG_HANDLERMSG:
                    // parsePushMsg both filters the push and adopts it as mPushMsg; handleUpload
                    // runs only when it returns true.
                    PushMsg pushMsg = (PushMsg)msg.obj;
                    if (parsePushMsg(pushMsg))
                    {
                        handleUpload();
                    }
                    break;
                case HTTPS_UPLOAD_HANDLERMSG:
                    createUpLoadLogTask();
                    break;
                // The token must reach the session before openSession, and the first re-upload
                // query is only scheduled once a token exists.
                case OBTAINTOKEN_HANDLERMSG:
                    mHttpSession.setToken(mToken);
                    mHttpSession.openSession();
                    reUploadLog();
                    break;
                case REPEAT_REQUEST_TOKEN:
                case FIRST_REQUEST_TOKEN:
                    requestToken();
                    break;
                // mUploadTaskId is set to the resumed id so UploadListener accepts its result, and
                // mIsUploading blocks new pushes while it runs.
                case RESUME_LOG_UPLOAD:
                    String taskID = (String)msg.obj;
                    MyLog.i(TAG, "RESUME_LOG_UPLOAD,taskID=" + LogUtils.toSafeId(taskID));
                    mUploadTaskId = taskID;
                    // A known local task is marked for break-resume and resumed from its stored
                    // info; an unknown id is handed to resume by id alone.
                    TransferTaskInfo reUploadTaskInfo = mHttpFileTransfer.queryTask(taskID);
                    if (reUploadTaskInfo != null)
                    {
                        TransferInfo transferInfo = reUploadTaskInfo.getTransInfo();
                        if (transferInfo != null)
                        {
                            transferInfo.setBreakResume(true);
                        }

                        mHttpFileTransfer.resume(reUploadTaskInfo, new UploadListener());
                    }
                    else
                    {
                        mHttpFileTransfer.resume(taskID, new UploadListener());
                    }
                    mIsUploading = true;
                    break;
                case REQ_RE_UPLOAD_LOG:
                    handleReqReUpLoadLog(msg);
                    break;
                case PUSH_DELETELOG_HANDLERMSG:
                    PushMsg pushMsg1 = (PushMsg)msg.obj;
                    if (isPushDeleteMsg(pushMsg1))
                    {
                        handleDeleteLogTask(pushMsg1);
                    }
                    break;

                // Posted by the zip worker when no zip was produced.
                case RET_CODE_UPLOAD_FAILED:
                    reply2LogServer("17");
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Returns the EAPP version code, or -1 when none is available, which fails both the 300 and
     * the 400 checks used to schedule token requests.
     */
    private int getEappVerion()
    {
        MyLog.i(TAG, "getEappVerion()");
        // 获取EAPP的版本号
        VersionUtil.ProductVersion Ver = VersionUtil.getEAppVersion();
        if (Ver == null)
        {
            return -1;
        }
        MyLog.i(TAG, "Ver=" + Ver);
        return Ver.versionCode;
    }

    /**
     * <br>
     * [功能简述] 请求push token.<br>
     * [功能详细描述]push服务未连接时不请求。
     *
     */
    private void requestToken()
    {
        // Nothing is rescheduled when the push service is not connected; for version 300 a later
        // PUSH_SERVICE_AVAILABLE broadcast schedules the request again.
        MyLog.i(TAG, "requestToken()");
        PushManager pushmanager = getPushManager();
        // The request is asynchronous: the token comes back through
        // TokenProcessCallBack.onTokenObtained.
        if (!pushmanager.isConnected())
        {
            return;
        }
        pushmanager.requestToken("2002");
    }

    /**
     * 删除整个crash文件夹
     *
     */
    private void delCrashfile()
    {
        boolean delfileRes = false;
        // Removes the whole crash folder under the log path; the result is only logged. Called
        // after a successful log upload.
        delfileRes = FileUtility.delFiles(RuntimeEnv.getLogPath() + "/crash");
        if (delfileRes)
        {
            MyLog.i(TAG, "delete crashFile succ");
        }
        else
        {
            MyLog.i(TAG, "delete crashFile fail");
        }
    }

    /**
     * Clearing mTaskList first makes any upload still waiting on an older push abort in upload.
     * The unregister request is answered through HttpListener, which then releases the token.
     */
    private void logout(String userISDN)
    {
        // logout状态跳转，清除保存的任务列表
        mTaskList.clear();
        // With a user number the unregister request is built for that user; otherwise the session
        // builds it without one.
        if (TextUtils.isEmpty(userISDN))
        {
            // 发送注销所有push消息的请求
            mLogoutReplayId = mHttpSession.excuteTask(mHttpSession.createUnregistRequest(), mHttpListener);
        }
        else
        {
            // 发送注销所有push消息的请求
            mLogoutReplayId =
                mHttpSession.excuteTask(mHttpSession.createUnregistRequest(userISDN), mHttpListener);
        }

        // The null check only logs; releasing the token happens in HttpListener after the
        // unregister reply.
        if (null == mToken)
        {
            MyLog.e(TAG, "Token is null");
            return;
        }
    }

    /**
     * Returns false and keeps mToken when the manager is absent, disconnected or the release call
     * returns non-zero. On success both the local and session tokens are cleared, so later pushes
     * fail the token match in parsePushMsg and isPushDeleteMsg.
     */
    private boolean releaseToken()
    {
        if (mPushManager == null)
        {
            MyLog.i(TAG, "push manager is null");
            return false;
        }

        if (!mPushManager.isConnected())
        {
            MyLog.i(TAG, "push service is not available");
            return false;
        }

        if (mPushManager.releaseToken(mToken) != 0)
        {
            MyLog.i(TAG, "releaseToken fail ");
            return false;
        }

        mToken = null;
        MyLog.i(TAG, "token set null");
        if (mHttpSession != null)
        {
            mHttpSession.setToken(null);
        }
        return true;
    }

    /**
     * Builds a zip of the log folder on a worker thread for a copy request and signals completion
     * with ACTION_END_COPY_LOG.
     */
    private void copyLog2SD(final String fileName)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                String folder = RuntimeEnv.getLogPath();
                // An empty name always writes tapp.zip under the one-key path without deleting or
                // creating directories first.
                if (TextUtils.isEmpty(fileName))
                {
                    final String uploadName = RuntimeEnv.getOnekeyLogPath() + File.separator + "tapp.zip";
                    MyLog.i(TAG, "onekeycopyLog2SD: compress file name=" + uploadName);
                    FileUtility.compress(folder, uploadName);
                }
                else
                {
                    MyLog.i(TAG, "otacopyLog: compress file name=" + fileName);
                    File file = new File(fileName);
                    // An existing file is deleted first, then the parent directory is created if
                    // needed.
                    if (file.exists())
                    {
                        FileUtility.delFiles(fileName);
                    }
                    File parent = file.getParentFile();
                    if (null != parent && !parent.exists())
                    {
                        // If the directory cannot be made the thread returns without sending the
                        // end broadcast.
                        boolean mkDirsResult = parent.mkdirs();
                        if (!mkDirsResult)
                        {
                            MyLog.e(TAG, "make dir fail");
                            return;
                        }
                    }

                    FileUtility.compress(folder, fileName);
                }
                // Both compress paths end here, whether or not compression produced a file.
                Intent intent = new Intent(ACTION_END_COPY_LOG);
                sendBroadcast(intent, END_COPY_LOG_PERMISION);
                MyLog.i(TAG, "send end log copy broadcast");
            }
        };
        thread.start();
    }

    /**
     * Posts an "uploadzip" progress report with data 0 to ueReport.jsp when compression starts;
     * the response is only logged in HttpListener.
     */
    private void postLogZipReport()
    {
        MyLog.i(TAG, "send log is compressing");
        String logHost = OmCommonUtils.getLogServerAddress();
        if (TextUtils.isEmpty(logHost))
        {
            MyLog.i(TAG, "logHost is null ");
            return;
        }
        String ueUri = logHost + "/ueReport.jsp";
        HttpPostInfo httpInfo = new HttpPostInfo();
        httpInfo.setUrl(ueUri);

        StringBuffer sb = new StringBuffer();

        String iMSI = DeviceInfo.getSubscriberId(this);
        String iMEI = DeviceInfo.getDeviceId(this);
        String uriTUSN = DataManager.getUriFor("storedata", "KEY_TUN");
        String tUSN = DataManager.getDefaultManager().getString(uriTUSN, null);
        String vERSION = VersionUtil.getAPKVersionNum();
        String deviceType = DeviceInfo.MODEL;
        // PARAM is sent as the fixed value 80.
        final int maxInteger = 80;
        sb.append("VERSION=" + "1.0")
            .append("&IMSI=" + iMSI)
            .append("&IMEI=" + iMEI)
            .append("&TUSN=" + tUSN)
            .append("&DEVTYPE=" + deviceType)
            .append("&SOFTVER=" + vERSION)
            .append("&PARAM=" + maxInteger)
            .append("&XML=")
            .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reports>")
            .append(
                "<report name=\"uploadzip\" appName=\"" + "TAPPLOG" + "\" type=\"progress\"" + " id=\"");
        // The report id comes from mPushMsg, else from mLogResumeRspMsg, else the literal text
        // null; a push with an empty task id leaves the id attribute empty.
        if (mPushMsg == null)
        {
            MyLog.i(TAG, "mPushMsg is null ");

            if (mLogResumeRspMsg != null)
            {
                if (!TextUtils.isEmpty(mLogResumeRspMsg.getTaskId()))
                {
                    sb.append(mLogResumeRspMsg.getTaskId());
                    MyLog.i(TAG, "postLogZipReport sb.append mLogResumeRspMsg.getTaskId()");
                }
                else
                {
                    MyLog.i(TAG, "ERR, mPushMsg is null and mLogResumeRspMsg.getTaskId is null ");
                    sb.append("null");
                }
            }
            else
            {
                MyLog.i(TAG, "ERR, mPushMsg and mLogResumeRspMsg is null ");
                sb.append("null");
            }
        }
        else
        {
            if (!TextUtils.isEmpty(mPushMsg.getTaskId()))
            {
                sb.append(mPushMsg.getTaskId());
            }
        }
        sb.append("\">");
        sb.append("<param name=\"data\" type=\"string\">")
            .append(0)
            .append("</param>")
            .append("</report>");
        sb.append("</reports>");
        httpInfo.setBody(sb.toString());
        // The id is kept so HttpListener can recognise this report's result.
        mReportTaskId = mHttpSession.excuteTask(httpInfo, mHttpListener);
    }

    /**
     * Lists full paths of regular files in the crash folder whose names start with "crashInfo"; a
     * missing folder gives an empty list.
     */
    private ArrayList<String> getAllCrashInfoFiles()
    {
        ArrayList<String> filesName = new ArrayList<String>();

        String fileDirPath = RuntimeEnv.getLogPath() + "/crash/";

        File fileDir = new File(fileDirPath);
        if (!fileDir.exists())
        {
            MyLog.i(TAG, "file Directory is not exists !");
            return filesName;
        }
        File[] fileList = fileDir.listFiles();
        for (File f : fileList)
        {
            String fileName = f.getName();
            if (f.isFile() && fileName.startsWith("crashInfo"))
            {
                MyLog.i(TAG, "file name is " + fileName);
                String filePath = fileDirPath + fileName;
                filesName.add(filePath);
            }
        }
        return filesName;
    }

    /**
     * Parses crash files into records of key=value pairs. A line starting with "TimeStamp" opens a
     * new record and the current one is added at end of file. Example: "TimeStamp=1", "LogInfo=a",
     * "b", "TimeStamp=2" gives a first record {TimeStamp=1, LogInfo=ab} before a new map starts.
     */
    private List<Map<String, String>> readCrashInfoFromFiles()
    {
        ArrayList<String> files = getAllCrashInfoFiles();
        List<Map<String, String>> infoList = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        if (files == null)
        {
            MyLog.i(TAG, "files is null !");
            return infoList;
        }
        BufferedReader bf = null;
        for (String path : files)
        {
            try
            {
                InputStream is = new FileInputStream(path);
                InputStreamReader isr = new InputStreamReader(is);
                bf = new BufferedReader(isr);
                String line = bf.readLine();
                String key = null;
                String value = null;
                while (line != null)
                {
                    // 只需要保存crash信息，不用去识别或者改变格式
                    if (line.contains("="))
                    {
                        // split keeps only the first two parts, so "k=a=b" stores "a"; "k=" has no
                        // second element, and the IndexOutOfBoundsException handler ends reading
                        // that file.
                        String[] keyValue = line.split("=");
                        key = keyValue[0];
                        value = keyValue[1];
                    }
                    else
                    {
                        // A line without "=" continues the previous value, so multi-line log text
                        // stays in one entry.
                        value = value + line;
                    }
                    if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)))
                    {
                        map.put(key, value);
                    }

                    line = bf.readLine();
                    // At end of file the current record is added; the continue simply ends the
                    // loop since line is null.
                    if (line == null)
                    {
                        infoList.add(map);
                        continue;
                    }
                    else if (line.startsWith("TimeStamp"))
                    {
                        // 开始读入另一条数据，前一条已经存入， 建新map
                        infoList.add(map);
                        map = null;
                        map = new HashMap<String, String>();
                    }
                }
                MyLog.i(TAG, "map num = " + infoList.size());
            }
            catch (FileNotFoundException e)
            {
                MyLog.e(TAG, "FileNotFoundException : " + e);
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "IOException : " + e);
            }
            catch (IndexOutOfBoundsException e)
            {
                MyLog.e(TAG, "IndexOutOfBoundsException : " + e);
            }
            finally
            {
                // Runs after each file so its reader is closed before the next path is opened.
                if (bf != null)
                {
                    try
                    {
                        bf.close();
                    }
                    catch (IOException e)
                    {
                        MyLog.i(TAG, "");
                    }
                }
            }
        }
        return infoList;
    }

    // 使用http post 将crash信息发送到服务器
    private void postCrashInfoToServer()
    {
        // Sends each crash record as its own POST and, once all results are in, rewrites
        // crashInfo.log with only the records that failed, so they are sent again on a later call.
        MyLog.i(TAG, "postCrashInfoToServer in");
        List<Map<String, String>> infoList = readCrashInfoFromFiles();
        if (infoList.size() == 0)
        {
            MyLog.i(TAG, "Crash Info is null , no need to post ! ");
            return;
        }
        // crash 单独上报，不需要做重复压缩日志，上报日志操作
        String logHost = OmCommonUtils.getLogCrashInfoServerAddress();
        // Crash posting uses its own server address, independent of the log upload server.
        if (TextUtils.isEmpty(logHost))
        {
            MyLog.i(TAG, "logHost is null ");
            return;
        }
        // Each POST carries an X-HTTP-Method-Override header with the value POST.
        String ueUri = logHost + "/ueominfo/1.0/crashinfo";
        MyLog.d(TAG, "ueUri : " + LogUtils.toSafeText(ueUri));

        for (Map<String, String> map : infoList)
        {
            HttpPostInfo httpInfo = new HttpPostInfo();
            httpInfo.setUrl(ueUri);
            String xmethod = "X-HTTP-Method-Override";
            String method = "POST";
            httpInfo.setHeadValue(xmethod, method);
            StringBuffer sb = new StringBuffer();
            sb.append("<TimeStamp>")
                .append(map.get("TimeStamp"))
                .append("</TimeStamp>")
                .append("<AppVersion>")
                .append(map.get("AppVersion"))
                .append("</AppVersion>")
                .append("<PlatformVersion>")
                .append(map.get("PlatformVersion"))
                .append("</PlatformVersion>")
                .append("<AndroidVersion>")
                .append(map.get("AndroidVersion"))
                .append("</AndroidVersion>")
                .append("<UeInfo>")
                .append(map.get("UeInfo"))
                .append("</UeInfo>")
                .append("<LogInfo>")
                .append(map.get("LogInfo"))
                .append("</LogInfo>");
            // Fields missing from a record appear as the text null because StringBuffer appends
            // null that way.
            httpInfo.setBody(sb.toString());
            // The anonymous listener matches results through mCrashTaskList rather than a single
            // id, since several crash posts are outstanding at once.
            String taskId = mHttpSession.excuteTask(httpInfo, new IHttpListener() {
                @Override
                public IBinder asBinder()
                {
                    return null;
                }

                @Override
                public void onResult(String taskID, HttpResponseInfo result) throws RemoteException
                {
                    if (mCrashTaskList.contains(taskID))
                    {
                        MyLog.i(TAG, "result from post crash info task ");
                        Map<String, String> map = mTaskIdForCrashMap.get(taskID);

                        String statusCode = null;
                        if (result != null)
                        {
                            statusCode = result.getStatusCode();
                        }
                        MyLog.i(TAG, "status code is " + statusCode + "  Ok(200)/Partial content(206)"
                            + "/Unauthorized(401)/No Find(404)/Others.");
                        // A 404 drops the record like a success; any other failure keeps it for
                        // rewriting.
                        if (!HttpUtil.isSuccess(result) && !"404".equals(statusCode))
                        {
                            mTransFailCrashInfo.add(map);
                        }
                        mCrashTaskList.remove(taskID);
                        // Only the result that empties the list deletes the file and writes back
                        // the failed records with "=" separators.
                        if (mCrashTaskList.size() == 0)
                        {
                            MyLog.i(TAG, "all tasks post crash info complete");
                            String destFilePath = RuntimeEnv.getLogPath() + "/crash/crashInfo.log";
                            boolean delResult = FileUtility.delFiles(destFilePath);
                            MyLog.i(TAG, delResult ? "delete crash info success !" : "delete crash info failed !");
                            if (mTransFailCrashInfo.size() > 0)
                            {
                                FileUtility.writeInfoToFile(mTransFailCrashInfo, destFilePath, "=");
                            }
                            else
                            {
                                MyLog.i(TAG, "no crash info need write into file");
                            }
                        }
                    }
                }

                @Override
                public void onProgress(String taskID, long downloadSize, long totalSize) throws RemoteException {
                }
            });
            // Each returned id is paired with its record so onResult can find what to keep on
            // failure.
            mCrashTaskList.add(taskId);
            mTaskIdForCrashMap.put(taskId, map);
        }
        MyLog.i(TAG, "the post crash info task num is : " + mCrashTaskList.size());
    }

    /**
     * Receives the transfer result for uploads started in createUpLoadLogTask or resumed by
     * RESUME_LOG_UPLOAD.
     */
    private class UploadListener implements ITransferListener
    {

        public UploadListener()
        {
            super();
        }

        @Override
        public void onProgress(String taskid, int progress)
        {
        }

        /**
         * mIsUploading is cleared before any check, so every result, matching or not, unblocks new
         * uploads.
         */
        @Override
        public void onResult(String taskid, Object result)
        {
            MyLog.i(TAG, "uploadListener, onResult()");
            mIsUploading = false;
            // An empty id or missing result is reported as "17" immediately, with no retry
            // scheduled.
            if (TextUtils.isEmpty(taskid) || result == null)
            {
                reply2LogServer("17");
                return;
            }
            if (taskid.equals(mUploadTaskId))
            {
                HttpResponseInfo httpResult = (HttpResponseInfo)result;
                String stateCode = httpResult.getStatusCode();
                MyLog.i(TAG, "stateCode=" + stateCode + "  Ok(200)/Partial content(206)" + "/Unauthorized(401)/No Find(404)/Others.");
                // Success deletes the crash folder and the zip, clears the persisted transfer id
                // and replies "00"; the order matters because reply2LogServer reads the persisted
                // server task and token when mPushMsg is null.
                if (HttpUtil.isSuccess(httpResult))
                {
                    MyLog.i(TAG, "upload success");
                    // 成功，则删除logTaskID
                    delCrashfile();
                    delLogfile();
                    setReUploadTask(null);
                    reply2LogServer("00");
                }
                else
                {
                    // A failed transfer is not reported; reUploadLog schedules the server query
                    // 120 s later, which resumes or replaces the task.
                    reUploadLog();
                }
            }
            else
            {
                // A result for any id other than mUploadTaskId is reported as "17".
                reply2LogServer("17");
            }
        }

    }

    /**
     * Returns false and keeps mUpLoadFile when deletion fails; delLogTask uses this to decide
     * whether a reply may be sent.
     */
    private boolean delLogfile()
    {
        boolean delfileRes = false;
        delfileRes = FileUtility.delFiles(mUpLoadFile);
        if (delfileRes)
        {
            MyLog.i(TAG, "delete logFile successful");
            mUpLoadFile = null;
        }
        else
        {
            MyLog.i(TAG, "delete logFile fail");
            return false;
        }
        return true;
    }

    /**
     * Persists the local transfer id in the data center so a later service instance can query and
     * resume it; null clears it.
     */
    private void setReUploadTask(String taskID)
    {
        String uriLogTaskID = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_TASKID");
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(uriLogTaskID, taskID);
    }

    private String getReUploadTaskID()
    {
        String uriLogTaskID = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_TASKID");
        DataManager dc = DataManager.getDefaultManager();
        String taskID = dc.getString(uriLogTaskID, null);
        return taskID;
    }

    /**
     * Persists the server task id of the accepted push; reply2LogServer falls back to it when no
     * push is held.
     */
    private void setUploadServerTask(String taskID)
    {
        String uriLogPushTaskID = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_SERVER_TASKID");
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(uriLogPushTaskID, taskID);
    }

    private String getUploadServerTask()
    {
        String uriLogPushTaskID = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_SERVER_TASKID");
        DataManager dc = DataManager.getDefaultManager();
        String taskID = dc.getString(uriLogPushTaskID, null);
        return taskID;
    }

    /**
     * Despite the parameter name, this stores the push token id; reply2LogServer reads it back
     * with getUploadPushToken.
     */
    private void setUploadPushToken(String taskID)
    {
        String uriPushToken = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_PUSH_TOKEN");
        DataManager dc = DataManager.getDefaultManager();
        dc.setString(uriPushToken, taskID);
    }

    private String getUploadPushToken()
    {
        String uriPushToken = DataManager.getUriFor("storedata", "KEY_LOG_UPLOAD_PUSH_TOKEN");
        DataManager dc = DataManager.getDefaultManager();
        String token = dc.getString(uriPushToken, null);
        return token;
    }

    /**
     * Removing pending REQ_RE_UPLOAD_LOG messages first keeps at most one queued query from this
     * method.
     */
    private void reUploadLog()
    {
        mObserver.removeMessages(REQ_RE_UPLOAD_LOG);
        String taskID = getReUploadTaskID();
        if (TextUtils.isEmpty(taskID))
        {
            MyLog.i(TAG, "no reupload task");
        }
        // 无本地任务时也发送，由handleReqReUpLoadLog向服务器查询新任务
        int time = REUPLOAD_PERIOD;
        MyLog.i(TAG, "period:" + time * 1000 + ",TaskID=" + LogUtils.toSafeId(taskID));
        // The message carries the persisted id even when it is null; handleReqReUpLoadLog then
        // asks the server for a new task instead of querying an old one.
        mObserver.sendMessageDelayed(mObserver.obtainMessage(REQ_RE_UPLOAD_LOG, taskID), time * 1000L);
    }

    // 创建日志上传任务
    private void createUpLoadLogTask()
    {
        // Runs on the handler thread after compression: the compression flag is cleared and the
        // upload flag set before the transfer starts.
        MyLog.i(TAG, "createUpLoadLogTask start()");
        mIsUploading = true;
        mIsCompressLog = false;
        HttpUploadTransInfo info = new HttpUploadTransInfo();
        info.setLocalPath(mUpLoadFile);
        info.setTagName(TAG);
        info.setType(1);
        // Break-resume is enabled from the start so an interrupted transfer can later be resumed
        // through RESUME_LOG_UPLOAD.
        info.setBreakResume(true);
        info.setUesr(false);
        // 携带header信息：User-Agent
        info.setHeadValue("User-Agent", mHeadValue);
        // The extra field carries the server task id, which later code reads back with
        // getTransInfo().getExtra() to match pushes and queries against this transfer.
        if (mPushMsg != null)
        {
            info.setServerUrl(mPushMsg.getUrl());
            info.setExtra(mPushMsg.getTaskId());
            MyLog.i(TAG, "createUpLoadLogTask ，mPushMsg.getTaskId()：" + LogUtils.toSafeId(mPushMsg.getTaskId()));
        }
        else if (mLogResumeRspMsg != null)
        {
            info.setServerUrl(mLogResumeRspMsg.getUrl());
            info.setExtra(mLogResumeRspMsg.getTaskId());
            MyLog.i(TAG, "createUpLoadLogTask ，mLogResumeRspMsg.getTaskId()：" + LogUtils.toSafeId(mLogResumeRspMsg.getTaskId()));
        }
        mUploadTaskId = mHttpFileTransfer.start(info, new UploadListener());
        // Persisting the transfer id immediately lets a query after a restart find and resume this
        // upload.
        setReUploadTask(mUploadTaskId);
        MyLog.i(TAG, "createUpLoadLogTask ，mUploadTaskId:" + LogUtils.toSafeId(mUploadTaskId) + ",serverTaskID:" + LogUtils.toSafeId(getReUploadTaskID()));
    }

    /**
     * Asks LogReq.jsp either for a new task (no local id, generatePostMsg(0)) or for the status of
     * the stored task's server id (generatePostMsg(1)).
     */
    private void handleReqReUpLoadLog(Message msg)
    {
        if (msg == null)
        {
            return;
        }
        // No query is sent while uploading, and nothing reschedules it here; the next query waits
        // for a later reUploadLog call.
        if (mIsUploading)
        {
            MyLog.i(TAG, "It's uploading, no need Resume LogTask");
            return;
        }
        String lastTaskID = (String)msg.obj;
        String serverUri = OmCommonUtils.getLogServerAddress();
        if (TextUtils.isEmpty(serverUri))
        {
            MyLog.w(TAG, "serverUri is null");
            return;
        }
        String uri = serverUri.concat("/LogReq.jsp");
        HttpPostInfo queryResumePostInfo = null;
        if (TextUtils.isEmpty(lastTaskID))
        {
            MyLog.i(TAG, "TaskID is null ! send request msg .");
            OmHttpPostMsg omPostMsg = new OmHttpPostMsg(this, uri);
            omPostMsg.setTaskId(null);
            omPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2002"));
            queryResumePostInfo = omPostMsg.generatePostMsg(0);
        }
        else
        {
            MyLog.i(TAG, "has TaskId ! send report msg .");
            // reupload Task ，查询远端任务状态
            mResumeLogTaskID = lastTaskID;
            MyLog.w(TAG, "Server upload task id:" + LogUtils.toSafeId(mResumeLogTaskID));
            TransferTaskInfo reTaskInfo = mHttpFileTransfer.queryTask(mResumeLogTaskID);
            TransferInfo reTransInfo = null;
            String serverTaskID = null;
            // If the transfer record or its info is gone the method returns without a request,
            // which ends the periodic query chain until another reUploadLog call.
            if (reTaskInfo == null)
            {
                MyLog.w(TAG, "no reUploadTaskInfo");
                return;
            }
            else
            {
                if (reTaskInfo.getTransInfo() == null)
                {
                    MyLog.w(TAG, "no TransInfo");
                    return;
                }
                else
                {
                    reTransInfo = reTaskInfo.getTransInfo();
                    // The server task id is taken from the transfer's extra field set in
                    // createUpLoadLogTask.
                    serverTaskID = reTransInfo.getExtra();
                    OmHttpPostMsg omPostMsg = new OmHttpPostMsg(this, uri);
                    omPostMsg.setTaskId(serverTaskID);
                    omPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2002"));
                    queryResumePostInfo = omPostMsg.generatePostMsg(1);
                }
            }
        }
        // A fresh HttpListener is used, but routing still depends on mReqReUploadLogId, so the
        // response reaches handleRspReUpLoadLog like the shared listener's would.
        mReqReUploadLogId = mHttpSession.excuteTask(queryResumePostInfo, new HttpListener());
    }

    /**
     * Acts on the server's answer to a LogReq.jsp query: drop the local task, start a new upload,
     * resume the old one, or retry later.
     */
    private void handleRspReUpLoadLog(HttpResponseInfo info)
    {
        if (info == null)
        {
            MyLog.i(TAG, "handleRspReUpLoadLog , info is null !");
            return;
        }
        boolean isSuccess = HttpUtil.isSuccess(info);
        String statusCode = info.getStatusCode();
        MyLog.i(TAG, "handleRspReUpLoadLog StatusCode:" + statusCode + "  Ok(200)/Partial content(206)" + "/Unauthorized(401)/No Find(404)/Others.");
        // A 404 cancels the stored transfer, deletes the zip and clears the persisted id without
        // retrying.
        if ("404".equals(statusCode))
        {
            MyLog.i(TAG, "404, Delete ResumeLogTaskID:" + LogUtils.toSafeId(mResumeLogTaskID));
            delLogTask(getReUploadTaskID(), false);
            setReUploadTask(null);
            return;
        }
        if (isSuccess && info.getBody() != null)
        {

            // 解析获得status
            mLogResumeRspMsg = new LogResumeRspMsg();
            mLogResumeRspMsg.parseResponse(new ByteArrayInputStream(info.getBody()
                .getBytes()));

            MyLog.i(TAG, "logResumeRspMsg:" + mLogResumeRspMsg);

            // Only the "Ongoing" status keeps work alive; every other parsed status drops the
            // local task below.
            if ("Ongoing".equals(mLogResumeRspMsg.getTaskStatus()))
            {

                String taskId = mLogResumeRspMsg.getTaskId();
                String url = mLogResumeRspMsg.getUrl();
                // mPushMsg is cleared so createUpLoadLogTask and postLogZipReport take URL and
                // task id from mLogResumeRspMsg, and upload skips the mTaskList check.
                mPushMsg = null;
                // 返回了taskId和url，表示服务器有新的任务。 删除原任务，启动新上传
                if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(url))
                {

                    MyLog.i(LogService.TAG,
                        "server has new task, delete old task :" + LogUtils.toSafeId(mResumeLogTaskID) + " , run new task(serverTaskId) : "
                            + LogUtils.toSafeId(taskId));

                    // 查询到新的TaskId。删除原任务及本地缓存，启动新任务上传
                    delLogTask(getReUploadTaskID(), false);
                    // The old transfer is cancelled and forgotten before the new server task id is
                    // persisted and a fresh zip is built.
                    setReUploadTask(null);
                    mResumeLogTaskID = null;
                    setUploadServerTask(taskId);

                    upload();
                }
                else
                {
                    // 无新任务，断点续传原任务
                    MyLog.i(TAG, "do reUpLoadLog , ResumeLogTaskID:" + LogUtils.toSafeId(mResumeLogTaskID));

                    // Without both a new task id and URL the old transfer is resumed through
                    // RESUME_LOG_UPLOAD.
                    mObserver.sendMessage(mObserver.obtainMessage(RESUME_LOG_UPLOAD, mResumeLogTaskID));
                }
            }
            else
            {
                // The server no longer knows the task, so the local transfer and zip are removed
                // without a reply.
                MyLog.i(TAG, "Delete ResumeLogTaskID:" + LogUtils.toSafeId(mResumeLogTaskID));
                // taskId已删除,删除本地的logtask
                delLogTask(getReUploadTaskID(), false);
                setReUploadTask(null);
                mResumeLogTaskID = null;
            }
        }
        else
        {
            // A failed query or empty body schedules another query 120 s later.
            reUploadLog();
        }
    }

    /**
     * Returns true only for a "LogFile" push addressed to this token while no upload runs; on the
     * way it cancels any unfinished earlier upload and persists the new push's task and token.
     */
    private boolean parsePushMsg(PushMsg pushMsg)
    {
        MyLog.i(TAG, "parsePushMsg()");
        if (pushMsg == null)
        {
            MyLog.i(TAG, "parsePushMsg() pushMsg is null");
            return false;
        }

        OmPushMsg omPushMsg = new OmPushMsg(pushMsg);
        String para = omPushMsg.getPara();

        if (!"LogFile".equals(para))
        {
            return false;
        }
        MyLog.i(TAG, "parsePushMsg(PushMsg pushMsg),mTaskList :" + mTaskList.toString());
        // The rejection replies with the incoming push so the server gets its own task and token,
        // not those of the running upload.
        if (mIsUploading)
        {
            MyLog.w(TAG, "uploading");
            // 正在上传状态，不管是否为已有任务，都拒绝
            reply2LogServer("17", omPushMsg);
            return false;
        }
        // The task id is added before the token checks, so it stays in the list even when the push
        // is later rejected.
        mTaskList.add(omPushMsg.getTaskId());
        // Clearing the query id makes a late LogReq response ignored, and the pending query is
        // removed so it cannot resume the old task.
        mReqReUploadLogId = null;
        mObserver.removeMessages(REQ_RE_UPLOAD_LOG);

        // 查本地是否有保存的taskId
        String logTaskID = getReUploadTaskID();
        TransferTaskInfo uploadTaskInfo = null;
        TransferInfo uploadTransInfo = null;
        String uploadTaskId = null;
        MyLog.w(TAG, "Server upload task id:" + LogUtils.toSafeId(logTaskID));
        // A new push always supersedes a stored transfer: its server task leaves mTaskList, the
        // transfer is cancelled, the zip deleted and the persisted id cleared.
        if (logTaskID != null)
        {
            MyLog.i(TAG, "upload-log not completed. delete: " + LogUtils.toSafeId(logTaskID));
            uploadTaskInfo = mHttpFileTransfer.queryTask(logTaskID);
            if (uploadTaskInfo != null && uploadTaskInfo.getTransInfo() != null)
            {
                uploadTransInfo = uploadTaskInfo.getTransInfo();
                uploadTaskId = uploadTransInfo.getExtra();
                removeTask(mTaskList, uploadTaskId);
            }
            // 启动新任务上传日志, 先删除原任务及本地缓存的logTaskId
            delLogTask(logTaskID, false);
            setReUploadTask(null);
        }

        // Without a token, or with a token id that differs from ours, the push is ignored after
        // the cleanup above.
        if (mToken == null)
        {
            return false;
        }
        else
        {
            String tokenId = omPushMsg.getTokenId();
            if (TextUtils.isEmpty(tokenId))
            {
                return false;
            }
            // 判断是否为自己的token，不是就不上传日志
            if (!tokenId.equals(mToken.getTokenID()))
            {
                return false;
            }
            // The push is adopted only after the token matches, so handleUpload and
            // reply2LogServer use this push from here on.
            mPushMsg = omPushMsg;

            // 待push通知完成，将serverTaskId和token存下来。
            setUploadServerTask(mPushMsg.getTaskId());
            setUploadPushToken(tokenId);
            MyLog.i(TAG, "It's my task!");
        }

        return true;

    }

    /**
     * Accepts a delete push only for "LogFile" and only when its token id equals the current
     * token's id; no token means false.
     */
    private boolean isPushDeleteMsg(PushMsg pushMsg)
    {
        MyLog.i(TAG, "isPushDeleteMsg()");
        if (pushMsg == null)
        {
            MyLog.i(TAG, "isPushDeleteMsg() pushMsg is null");
            return false;
        }

        OmPushMsg omPushMsg = new OmPushMsg(pushMsg);
        if (!"LogFile".equals(omPushMsg.getPara()))
        {
            return false;
        }
        MyLog.i(TAG, "omPushMsg.getPushMsgCmd()" + omPushMsg.getPushMsgCmd());
        if (mToken == null)
        {
            return false;
        }
        // An empty token id is rejected before comparing.
        String tokenId = omPushMsg.getTokenId();
        MyLog.i(TAG, "isPushDeleteMsg(),tokenId:" + LogUtils.toSafeId(tokenId) + ",mTokenId:"
            + LogUtils.toSafeId(mToken.getTokenID()));
        // 判断是否为自己的token
        return !TextUtils.isEmpty(tokenId) && tokenId.equals(mToken.getTokenID());
    }

    /**
     * Withdraws a server task: removes it from mTaskList and, if it is the task of the stored
     * transfer, cancels that transfer and clears its persisted state.
     */
    private void handleDeleteLogTask(PushMsg pushMsg)
    {
        if (pushMsg == null)
        {
            MyLog.i(TAG, "handleDeleteLogTask() pushMsg is null");
            return;
        }

        OmPushMsg omPushMsg = new OmPushMsg(pushMsg);
        MyLog.i(TAG, "handleLogDeleteTask,cmd: " + omPushMsg.getPushMsgCmd() + " taskId: "
            + LogUtils.toSafeId(omPushMsg.getTaskId()));
        String taskId = omPushMsg.getTaskId();
        // Removing the id makes a later upload call for this push abort with LOG_UPLOAD_DELETE.
        removeTask(mTaskList, taskId);
        MyLog.i(TAG, "handleDeleteLogTask(PushMsg pushMsg),mTaskList :" + mTaskList.toString());
        // A running compression is only logged; it continues and still posts
        // HTTPS_UPLOAD_HANDLERMSG when done.
        if (mZipLogThread != null && mZipLogThread.isAlive())
        {
            MyLog.i(TAG, "there is a compress log task !");
        }
        // The upload flag is cleared for any delete push, even one for another task.
        mIsUploading = false;
        if (mHttpFileTransfer == null)
        {
            MyLog.e(TAG, "mHttpFileTransfer is null !");
            return;
        }

        String localTaskId = getReUploadTaskID();
        MyLog.e(TAG, "localTaskId: " + LogUtils.toSafeId(localTaskId));
        if (TextUtils.isEmpty(localTaskId))
        {
            MyLog.e(TAG, "there is no task uploading,no need delete upload task ! ");
            return;
        }
        TransferTaskInfo uploadTaskInfo = mHttpFileTransfer.queryTask(localTaskId);
        if (uploadTaskInfo == null)
        {
            MyLog.i(TAG, "handleLogDeleteTask,uploadTaskInfo is null,not need delete upload task !");
            return;
        }
        if (uploadTaskInfo.getTransInfo() == null)
        {
            MyLog.i(TAG, "handleLogDeleteTask,uploadTaskInfo.getTransInfo() is null,not need delete upload task !");
            return;
        }
        // The stored transfer is cancelled only when its server task id, kept in the extra field,
        // equals the deleted task id.
        String uploadTaskId = uploadTaskInfo.getTransInfo().getExtra();
        MyLog.i(TAG, "handleLogDeleteTask,uploadTaskId: " + LogUtils.toSafeId(uploadTaskId));
        // 删除的是正在上传的任务，取消上传并清除本地缓存
        if (!TextUtils.isEmpty(taskId) && taskId.equals(uploadTaskId))
        {
            MyLog.i(TAG, "handleLogDeleteTask,localTaskId: " + LogUtils.toSafeId(localTaskId));
            // A "00" reply is sent only when the push asks for an ack with "Yes" and the zip was
            // actually deleted.
            delLogTask(localTaskId, "Yes".equals(pushMsg.getAck()));
            setReUploadTask(null);
            mIsUploading = false;
            mReqReUploadLogId = null;
            mObserver.removeMessages(REQ_RE_UPLOAD_LOG);
        }
    }

    /**
     * Removes every entry equal to id, since parsePushMsg can add the same task more than once; a
     * null list or empty id does nothing.
     */
    private void removeTask(List<String> list, String id)
    {
        if (list == null || TextUtils.isEmpty(id))
        {
            return;
        }
        Iterator<String> iterator = list.iterator();
        // The iterator's remove is used so entries can be dropped while walking the list.
        while (iterator.hasNext())
        {
            String item = iterator.next();
            if (item.equals(id))
            {
                iterator.remove();
                MyLog.i(TAG, " removeTask(List<String> list,String id),task has remove:" + id);
            }
        }
    }

    /**
     * Cancels a transfer and deletes the current zip; a "00" reply goes out only when needReply is
     * true and deletion succeeded. Callers other than handleDeleteLogTask pass false.
     */
    private void delLogTask(String taskId, boolean needReply)
    {
        if (TextUtils.isEmpty(taskId))
        {
            MyLog.i(TAG, "delLogTask faild,taskId is null");
            return;
        }
        if (mHttpFileTransfer != null)
        {
            // Cancel happens before deletion so the transfer stops reading the zip first.
            mHttpFileTransfer.cancel(taskId);
            if (delLogfile())
            {
                String replyPara = "00";
                if (needReply)
                {
                    reply2LogServer(replyPara);
                }
            }
        }
    }

    /**
     * <br>
     * [功能简述] 自定义一个token申请成功的回调类.<br>
     * [参数说明]
     * <br>
     * [功能详细描述]透传消息.
     *
     */
    public class TokenProcessCallBack extends PushCallback
    {

        /**
         * <br>
         * [功能简述] token申请成功的回调函数.<br>
         * [参数说明] token token返回的token参数.
         * [功能详细描述]若tokenID为空，则等待一段时间后重新申请。
         * 若获取成功，看是否有本地重传任务，若有，则继续重传。
         *
         * @param token token参数
         */
        @Override
        public void onTokenObtained(Token token)
        {
            // A null token is ignored without scheduling a retry.
            if (token == null)
            {
                return;
            }

            // An empty id schedules another request after 15 minutes through REPEAT_REQUEST_TOKEN.
            if (TextUtils.isEmpty(token.getTokenID()))
            {
                // 重新申请Token
                MyLog.e(TAG, "toeknid is null");
                mObserver.sendEmptyMessageDelayed(REPEAT_REQUEST_TOKEN, REPEAT_REQUEST_TOKEN_PERIOD);
                return;
            }

            // Only a token for app "2002" is stored; OBTAINTOKEN_HANDLERMSG then opens the session
            // and starts the re-upload query loop.
            if (token.getAppId().equalsIgnoreCase("2002"))
            {
                // 成功，则保存到本地及通知handler
                mToken = token;

                MyLog.i(TAG, "Has got Token");

                mObserver.sendEmptyMessage(OBTAINTOKEN_HANDLERMSG);
            }
        }

        /**
         * <br>
         * [功能简述] token释放的回调函数
         * [参数说明] returnInfo 回调函数的返回值
         * [功能详细描述] token释放的回调函数
         *
         * @param returnInfo token释放的回调函数
         */
        @Override
        public void onTokenReleased(ReturnInfo returnInfo)
        {
            MyLog.i(TAG, "Release Token");
        }

        /**
         * <br>
         * [功能简述] 透传消息的处理函数.<br>
         * [参数说明] pushMsg 透传信息.
         * [功能详细描述]接收push透传的消息.
         *
         * @param pushMsg 透传信息
         */
        @Override
        public void processMessage(PushMsg pushMsg)
        {
            // Forwards each push to mObserver so all state changes happen on the handler thread.
            MyLog.i(TAG, "processMessage()");
            if (pushMsg == null)
            {
                return;
            }

            OmPushMsg omPushMsg = new OmPushMsg(pushMsg);
            MyLog.i(TAG,
                "receive pushMsg, cmd: " + omPushMsg.getPushMsgCmd() + " taskId:" + omPushMsg.getTaskId() + " para:" + omPushMsg.getPara());

            Message msg = null;
            // "Delete" goes to the delete path; "Upload" and any unknown command go to the upload
            // path, where parsePushMsg still filters by para and token.
            if ("Delete".equals(omPushMsg.getPushMsgCmd()))
            {
                msg = mObserver.obtainMessage(PUSH_DELETELOG_HANDLERMSG, pushMsg);
            }
            else if ("Upload".equals(omPushMsg.getPushMsgCmd()))
            {
                // 调用对应模块接口
                msg = mObserver.obtainMessage(PUSH_NOTIFYMSG_HANDLERMSG, pushMsg);
            }
            else
            {
                MyLog.e(TAG, "unsupported cmd,please check it !");
                msg = mObserver.obtainMessage(PUSH_NOTIFYMSG_HANDLERMSG, pushMsg);
            }
            mObserver.sendMessage(msg);
        }
    }

    /**
     * Binder methods check the caller's permission before acting.
     */
    protected class LServiceBinder extends ILogService.Stub
    {

        @Override
        public int uploadSelection(boolean isAllow)
            throws RemoteException
        {
            // Answers the LOG_UPLOAD_CONFIRM broadcast: allowed starts upload, refused replies
            // "19"; the return value is 0 in both cases.
            RuntimeEnv.checkPermission(TAG, LogService.this, END_COPY_LOG_PERMISION, "uploadSelection");
            if (isAllow)
            {
                upload();
            }
            else
            {
                reply2LogServer("19");
            }
            return 0;
        }

        @Override
        public IMessageManager getMessageMgr()
            throws RemoteException
        {
            // Returns no message manager after the permission check.
            RuntimeEnv.checkPermission(TAG, LogService.this, END_COPY_LOG_PERMISION, "getMessageMgr");
            return null;
        }

    }

    @Override
    protected String getServiceName()
    {
        return "logsvc";
    }

    /**
     * Routes session responses by comparing the task id with the stored request ids; an id
     * matching none of them is ignored.
     */
    private class HttpListener implements IHttpListener
    {

        @Override
        public IBinder asBinder()
        {
            return null;
        }

        @Override
        public void onResult(String taskId, HttpResponseInfo info) throws RemoteException
        {
            MyLog.i(LogService.TAG, "replyListener onResult()");
            // Empty ids or missing responses are dropped without any state change.
            if (TextUtils.isEmpty(taskId) || info == null)
            {
                return;
            }

            if (taskId.equals(mReplayId))
            {
                boolean result = HttpUtil.isSuccess(info);
                if (result)
                {
                    MyLog.i(LogService.TAG, "Reply success");
                    // A successful status reply ends the stored task's life: the persisted
                    // transfer id and the resume id are cleared.
                    setReUploadTask(null);
                    mResumeLogTaskID = null;
                }
                else
                {
                    MyLog.i(LogService.TAG, "Reply fail");
                }
            }
            else if (taskId.equals(mLogoutReplayId))
            {
                // The token is released whether or not the unregister request succeeded.
                boolean result = HttpUtil.isSuccess(info);
                MyLog.i(LogService.TAG, result ? "Logout success" : "Logout fail");
                // logout发送成功之后,释放token
                releaseToken();
            }
            else if (taskId.equals(mReqReUploadLogId))
            {
                // Only the latest query id is matched, so responses to queries superseded by
                // parsePushMsg are ignored.
                handleRspReUpLoadLog(info);
            }
            else if (taskId.equals(mReportTaskId))
            {
                // The compression report's outcome is only logged; nothing is retried.
                boolean result = HttpUtil.isSuccess(info);
                MyLog.i(LogService.TAG, result ? "Report compress status success" : "Report compress status fail");
            }

        }

        @Override
        public void onProgress(String taskId, long downloadSize, long totalSize) throws RemoteException {
        }
    }



}
