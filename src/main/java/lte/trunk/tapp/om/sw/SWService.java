/*
 * Keeps packages up to date from an upgrade server through a bound service. After login it obtains
 * a push token for app id "2000", registers an HTTP session with it, and posts a version query
 * when registration, a push message or a client call triggers one. A YES answer leads to
 * downloading an APK list file into the SW data directory, which SWApkList parses. Client calls on
 * SWServiceBinder then download, verify by SHA digest and install the listed APKs, while listeners
 * broadcast progress and results and post reports back to the server. Pending task ids, the token,
 * download progress and completion flags are shared fields that decide which step may run next.
 */
package lte.trunk.tapp.om.sw;

import android.util.SparseArray;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lte.trunk.content.pm.PackageManagerEx;
import lte.trunk.tapp.om.NewThemeUtils;
import lte.trunk.tapp.om.common.OmAppRegMsg;
import lte.trunk.tapp.om.common.OmCommonUtils;
import lte.trunk.tapp.om.common.OmConstants;
import lte.trunk.tapp.om.common.OmHttpPostMsg;
import lte.trunk.tapp.om.common.OmHttpRspMsg;
import lte.trunk.tapp.om.common.OmPushMsg;
import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.filex.ITransferListener;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpFileTransfer;
import lte.trunk.tapp.sdk.https.HttpSession;
import lte.trunk.tapp.sdk.https.IHttpListener;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.https.task.HttpRequestInfo;
import lte.trunk.tapp.sdk.https.task.HttpResponseInfo;
import lte.trunk.tapp.sdk.https.task.HttpUtil;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.sw.ISWService;
import lte.trunk.tapp.sdk.sw.SWManager;
import lte.trunk.tms.api.push.PushCallback;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * SW 车台升级服务
 * 1、接入servers(version)-----根据收到的push消息确定是否要去更新最新的信息
 * 2、下载版本信息，将版本信息提供给E应用 ---------只要E商店通过bind来获取升级信息，每个apk都会存在一个状态，下载，安装等等，可以根据status进行相应的操作
 * 3、通过bind的方式，启动下载，下载完毕之后会有广播通知e应用，进行报告，安装和删除等操作
 */
public class SWService extends BaseService
{
    /**
     * Delay in milliseconds between a successful registration whose server capability mentions
     * TappCustRes and the theme query it triggers.
     */
    private static final int QUERY_THEME_DELAY_TIME = 500;
    /**
     * Sentinel returned by getApkListUri when the server answers NO; it is compared with equals,
     * so it must never equal a real list URI.
     */
    private static final String URI_NO_TASK = "NO TASK";

    private final String TAG = "SWService";
    /**
     * Directory that holds APKList.xml, its temporary copy and every downloaded APK; getFullName
     * joins file names onto it.
     */
    private static final String SW_PATH = RuntimeEnv.getDataAbsolutePath("SW");
    /** 第一次请求推送token /请求推送token超时时间 */
    private static final int FIRST_REQUEST_TOKEN = 5;
    /**
     * FIRST_REQUEST_TOKEN messages are delayed by 5 s after a login, a token update or push
     * service availability before a token is requested.
     */
    private static final long FIRST_REQUEST_TOKEN_DELAY_PERIOD = 5 * 1000L;

    /** 再次申请推送标记 */
    static private final int REPEAT_REQUEST_TOKEN = 4;
    /**
     * When a token arrives with an empty id, another token request is scheduled after 15 minutes.
     */
    static private final long REPEAT_REQUEST_TOKEN_PERIOD = 15 * 60 * 1000L;
    /**
     * Wait before retrying an APK download that ended with status 503.
     */
    private static long REPEAT_DOWNLOAD_PERIOD = 15 * 60 * 1000L;
    private static final String APKLIST_FILENAME = "APKList.xml";
    /**
     * The list is first downloaded under this name and is only copied over APKList.xml when its
     * digest differs and it parses.
     */
    private static final String APKLIST_TMPNAME = "~APKList.xml";
    private static final String TAGNAME = "APKLIST";
    private static final String VER_NUM = "VerNum";
    private static final String RESPONSE_YES = "YES";
    private static final String RESPONSE_NO = "NO";
    /**
     * Lifetime of the SW_QUEST_OVERTIME alarm, 60 s; when it fires, the pending query and list
     * download ids are cleared so a new query can start.
     */
    private static final int TIMER_OUT = 60 * 1000;
    /**注册http session的状态**/
    private static Boolean REGIST_DOC_SESSION = false;

    // 周期重试下载APK的消息
    private static final int WHAT_PERIOD_DOWNLOAD_APK = 1;
    private int REPEAT_EDOWNLOAD_COUNT = 0;

    /** 查询升级信息还是下载升级信息 -- 由网络升级服务下发的版本信息中获取*/
    private String mDownloadUri = null;

    /** PushService返回的业务令牌 */
    private PushManager mPushManager;
    /**
     * Push token held after onTokenObtained accepts it; registration, unregistration and PUSH
     * queries need it, and logout or a token release set it back to null.
     */
    private Token mToken = null;

    /** SW 后台下载管理控制*/
    private HttpFileTransfer mSWFileTransfer;
    /**
     * Listener for the APK list download started on mSWFileTransfer; APK, help and theme downloads
     * use the binder's own transfer and listener instead.
     */
    private SWTransferListener mSWTransferListener;

    /** APKlist http session */
    private SWHttpSession mSWHttpSession;

    /** 上报UE正在upgradation的task id */
    private String mPushTaskId = null;
    /** 车台升级主动摸你轮询版本升级信息的task id */
    private String mPullQueryTaskId = null;
    /** 下载完成后http post方式上报UE车台升级结果的task id */
    private String mReportTaskId = null;
    private String mReportDownloadingTaskId = null;
    private String mReportProgressTaskId = null;

    /**
     * Download progress in percent sent to the server by postUeReport; the progress listeners
     * write it, and downloadTapp and a remote delete reset it.
     */
    private int mDownloadProgress = 0;
    /**
     * True whenever no APK download is running; downloadTapp sets it false, and a result, a start
     * failure, a NO answer or a remote delete set it back, which also ends SendUeReportsThread.
     */
    private boolean mDownloadComplete = true;

    /** APKList 版本升级信息的task id */
    private String mApkListTaskId = null;
    private String mQueryNewThemeTaskId = null;
    /**
     * Task ids of the last theme query and theme download; FileTransferListener compares incoming
     * ids with mDownloadNewThemeTask.
     */
    private String mDownloadNewThemeTask = null;

    /**
     * Origin of a version query. PUSH queries add the push task id and token id to the request,
     * and USER queries are the only ones whose NEW_ECOMM broadcast carries showdialog false.
     */
    private enum QueryType
    {
        PUSH, PULL, USER
    };

    /**
     * Type of the most recent query actually sent; postQueryMsg sets it just before posting.
     */
    private QueryType mQueryType = QueryType.PULL;
    private Context mContext;

    private SWServiceReceiver mSWServiceReceiver;
    private IBinder mBinder = null;
    private AlarmManager mAlarmManager = null;
    /**
     * Pending intent of the last query timeout alarm. Request code 0 and the same action make
     * later getBroadcast calls return a matching intent, so cancel removes the running alarm.
     */
    private PendingIntent pIntent = null;
    private ObserverHandler mObserver = null;
    private DataManager mDataManager;

    private IHttpListener mHttpPostListener;
    /**
     * Set on a mode-0 login; the registration response consumes it to post exactly one PULL query.
     */
    private boolean mNeedPullQuery = false;

    /**
     * Task id of the unregistration request sent on logout; HttpPostListener matches it only to
     * log success or failure.
     */
    private String mLogoutReplayId = null;
    /**
     * State of the help document flow: the zip name and local path chosen in downloadNewHelpDoc,
     * and the ids of the query and download tasks, so listeners can recognise their results.
     */
    private String helpDocFileName = null;
    private String localHelpDocZipPath = null;
    private String queryHelDocTaskId;
    private String downloadDocTask;
    /**
     * Volatile flags read across binder and push callback threads. isDeleteDownload is true while
     * a remote delete runs and makes downloadTapp and installTapp refuse; isInstalling makes push
     * Delete commands be ignored.
     */
    private volatile boolean isDeleteDownload = false;
    private volatile boolean isInstalling = false;
    /**
     * Capability string from the last registration response, returned unchanged by getServerCap;
     * it is empty until a response arrives.
     */
    private String serverCap = "";

    /**
     * Only intents accepted by isStartIntent get a binder. The first such bind creates
     * SWServiceBinder and later binds return the same instance, so its list and transfers are
     * shared by all clients.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i("SW", "onBind action=" + intent.getAction());
        if (isStartIntent(intent))
        {
            if (mBinder == null)
            {
                mBinder = new SWServiceBinder();
                ((SWServiceBinder) mBinder).init();
            }
            return mBinder;
        }
        return null;
    }

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected String getServiceName()
    {
        return "swsvc";
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        MyLog.i("SW", "onCreate");

        mContext = this;
        mObserver = new ObserverHandler();
        mHttpPostListener = new HttpPostListener();
        mSWTransferListener = new SWTransferListener();

        // Order matters: the HTTP session must exist before mSWFileTransfer, which is built on it,
        // and before any binder, whose transfer reuses the same session.
        mSWHttpSession = new SWHttpSession(this);
        mSWFileTransfer = new HttpFileTransfer(this, mSWHttpSession);
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        mSWServiceReceiver = new SWServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");

        // Login, logout, push and token actions are listened to only when the device has the
        // upgrade feature; without it the service still reacts to data center availability but
        // never obtains a token or registers.
        if (DalDevice.getInstance().hasFeature("tapp.platform.support.indUpgrade"))
        {
            filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
            filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
            filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
            filter.addAction("lte.trunk.action.PUSH_SERVICE_UNAVAILABLE");
            filter.addAction("lte.trunk.tapp.action.SW_QUEST_OVERTIME");
            filter.addAction("lte.trunk.action.TOKEN_UPDATE");
        }
        else
        {
            MyLog.i("SW", "sw not support this device");
        }
        // Only broadcasts from senders that hold this permission are delivered to the receiver.
        registerReceiver(mSWServiceReceiver, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        if(mDataManager == null)
        {
            mDataManager = DataManager.getDefaultManager();
        }
        // If the data center is not ready yet, version parsing waits for the DATA_CENTER_AVAILABLE
        // broadcast instead.
        if (mDataManager.isAvailable())
        {
            getApkVersion();
        }
    }

    @Override
    public void onDestroy()
    {
        MyLog.i("SW", "onDestroy");
        // Drops the shared binder, so a bind after the service is created again builds a fresh
        // one, then unregisters the receiver registered in onCreate.
        if (mBinder != null)
        {
            ((SWServiceBinder) mBinder).deInit();
            mBinder = null;
        }
        unregisterReceiver(mSWServiceReceiver);
        super.onDestroy();
    }

    /**
     * Handles both token request messages alike. A token for app id "2000" is requested only if
     * the push manager is connected; otherwise the message is dropped without being rescheduled.
     * The answer arrives in PushServiceCallback.onTokenObtained.
     */
    private class ObserverHandler extends Handler
    {
        @Override
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case FIRST_REQUEST_TOKEN:
                case REPEAT_REQUEST_TOKEN:
                    PushManager pushManager = getPushManager();
                    if (pushManager.isConnected())
                    {
                        pushManager.requestToken("2000");
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(message);
        }
    }

    /**
     * Creates the push manager lazily on first use and registers the callback at that moment only,
     * so every later call returns the same manager with one callback.
     */
    private PushManager getPushManager()
    {
        if (mPushManager == null)
        {
            mPushManager = new PushManager(this);
            mPushManager.addCallback("2000", new PushServiceCallback());
        }
        return mPushManager;
    }

    /**
     * Dispatches the registered broadcasts. The token path runs in three steps: request the token,
     * register the session in onTokenObtained, then query from the registration response.
     */
    private class SWServiceReceiver extends BroadcastReceiver
    {
        private boolean isFirstLogin = true;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            MyLog.i("SW", "action=" + action);
            if ("lte.trunk.action.tapp.USER_LOGIN".equals(action))
            {
                // A missing extra counts as mode 1, which is handled like a logout; only mode 0
                // starts the token, registration and query chain.
                int mode = intent.getIntExtra("loginMode", 1);
                MyLog.i("SW", "Login mode=" + mode);
                handleLogin();

                // handleLogin has already run for every mode at this point; non-zero modes then
                // unregister and pause downloads through handleLogout.
                if (mode != 0)
                {
                    handleLogout(null);
                    return;
                }
                else
                {
                    mNeedPullQuery = true;
                    //先更新Token，然后再注册，最后查询
                    int eappVersion = getEappVersion();
                    MyLog.i("SW", "EApp version=" + eappVersion);
                    // EApp versions below 400 stop here, including -1 when the version cannot be
                    // read. Version 300 instead gets its token after PUSH_SERVICE_AVAILABLE.
                    if (eappVersion < 400)
                    {
                        return;
                    }
                    mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
                }
            }
            else if ("lte.trunk.tapp.action.SW_QUEST_OVERTIME".equalsIgnoreCase(action))
            {
                // Fired by the 60 s alarm from postQueryMsg or from the list download start.
                // Clearing both ids lifts the guards in postQueryMsg and downloadApkList even if
                // the outstanding task never answered.
                mPullQueryTaskId = null;
                mApkListTaskId = null;
                MyLog.i("SW", "Clear mPullQueryTaskId and mApkListTaskId");
            }
            else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
            {
                String kickOutType = intent.getStringExtra("kickOutType");
                String userDN = intent.getStringExtra("userISDN");
                // kickOutType为1时本终端不做下线处理
                if ("1".equals(kickOutType))
                {
                    return;
                }

                handleLogout(userDN);
            }
            else if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
            {
                // Refreshes the manager and stores the version, now that the data center can be
                // written.
                mDataManager = DataManager.getDefaultManager();
                getApkVersion();
            }
            else if ("lte.trunk.action.TOKEN_UPDATE".equals(action))
            {
                MyLog.i("SW", "receive update token");
                //先更新Token，然后再注册，最后查询
                int eappVersion = getEappVersion();
                MyLog.i("SW", "EApp version=" + eappVersion);
                if (eappVersion < 400)
                {
                    return;
                }
                mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);

            }
            else if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equals(action))
            {
                int eappVersion = getEappVersion();
                // Only EApp 300 requests its token on push service availability; later versions
                // wait for a login or TOKEN_UPDATE.
                if (eappVersion != 300)
                {
                    return;
                }
                mObserver.sendEmptyMessageDelayed(FIRST_REQUEST_TOKEN, FIRST_REQUEST_TOKEN_DELAY_PERIOD);
            }
        }

        private void handleLogout(String userDN)
        {
            MyLog.i("SW", "handleLogout()");
            // With no token, nothing is sent and no download is touched.
            if (mToken == null)
            {
                return;
            }

            // The unregistration request must be built before mToken is cleared, because
            // swDeRegister returns null without a token.
            mLogoutReplayId = mSWHttpSession.excuteTask(mSWHttpSession.createUnregistRequest(userDN), mHttpPostListener);
            getPushManager().releaseToken(mToken);
            mToken = null;

            SWServiceBinder swBinder = ((SWServiceBinder) mBinder);
            List<ContentValues> list = swBinder.mSwApkList.queryApkList(true);
            // For each list entry, a filestatus of 0 gets a failed SW_DOWNLOAD_RESULT broadcast.
            // Any entry with a task id has that transfer paused and keeps the id, so
            // continueDownload can resume it later.
            for (ContentValues cv : list)
            {
                if (cv == null)
                {
                    continue;
                }
                Integer i = cv.getAsInteger("filestatus");
                if (i != null && i == 0)
                {
                    MyLog.i("SW", "logout remove notifycation");
                    Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_RESULT");
                    intent.addFlags(16777216);
                    intent.putExtra("result", false);
                    intent.putExtra("package", cv.getAsString("packagename"));
                    mContext.sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
                }

                String taskId = cv.getAsString("task_id");
                if (TextUtils.isEmpty(taskId))
                {
                    continue;
                }
                MyLog.i("SW", "taskId=" + Utils.toSafeId(taskId));
                swBinder.mFileTransfer.pause(taskId);
            }
        }

        /**
         * Runs once per receiver instance. It pauses every transfer tagged SW on the binder's
         * transfer, reloads the last saved APKList.xml and broadcasts NEW_UPDATE when that file
         * parses. It relies on the binder having been created by an earlier bind.
         */
        private void handleLogin()
        {
            if (!isFirstLogin)
            {
                return;
            }

            isFirstLogin = false;
            MyLog.i("SW", "First time login");
            SWServiceBinder swServiceBinder = (SWServiceBinder) mBinder;
            swServiceBinder.mFileTransfer.pauseDefaultAll("SW");
            String filename = getFullName(APKLIST_FILENAME);
            if (swServiceBinder.updateApkList(filename))
            {
                Intent intent = new Intent("lte.trunk.tapp.action.NEW_UPDATE");
                sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
            }
        }
    }

    /**
     * Persistent SW_FLAG in the data center, false when never written; true means the
     * no-new-version report has already been answered with status 200.
     */
    private boolean getSWReportFlag()
    {
        MyLog.i("SW", "getSWReportFlag()");
        String uriFlag = DataManager.getUriFor("storedata", "SW_FLAG");
        return mDataManager.getBoolean(uriFlag, false);
    }

    private void setSWReportFlag(boolean flag)
    {
        MyLog.i("SW", "setSWReportFlag() flag = " + flag);
        String uriFlag = DataManager.getUriFor("storedata", "SW_FLAG");
        mDataManager.setBoolean(uriFlag, flag);
    }

    /**
     * Sends the no-new-version report at most once, until the flag is cleared again when a list
     * with new versions arrives. Before sending, it empties the SW directory, so stale APKs and
     * list files are removed even when no host is configured.
     */
    private void postReportMsg()
    {
        boolean flag = getSWReportFlag();
        MyLog.i("SW", "postReportMsg() flag=" + flag);
        if (flag)
        {
            return;
        }

        FileUtility.delFiles(RuntimeEnv.getDataAbsolutePath("SW"));

        String swUri = getReportUri();
        if (TextUtils.isEmpty(swUri))
        {
            return;
        }

        OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(this, swUri);
        omHttpPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2000"));
        omHttpPostMsg.setPARAM("00");
        HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(1);

        // The task id lets HttpPostListener set SW_FLAG when the answer has status 200.
        mReportTaskId = mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
    }

    /**
     * Posts a download state report with the given PARAM to downloadfinishReq.jsp; callers pass 80
     * when downloads start and 00 on success. Nothing is sent when no server address is set.
     */
    private void sendDownloadingReport(String param)
    {
        MyLog.i("SW", "enter sendDownloadingReport: param = " + param);
        String swHost = OmCommonUtils.getSWServerAddress();
        if (TextUtils.isEmpty(swHost))
        {
            MyLog.e("SW", "swHost is null.");
            return;
        }
        String downloadUri = swHost.concat("/downloadfinishReq.jsp");
        OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(this, downloadUri);
        omHttpPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2000"));
        omHttpPostMsg.setPARAM(param);

        HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(1);

        mReportDownloadingTaskId = mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
        MyLog.i("SW", "after send sendDownloadingReport http post.");
    }

    /* 上报ue进度*/
    private void postUeReport()
    {
        MyLog.i("SW", "enter postUeReport");

        String swHost = OmCommonUtils.getSWServerAddress();
        if (TextUtils.isEmpty(swHost))
        {
            MyLog.e("SW", "swHost is null.");
            return;
        }
        String uRL = swHost.concat("/TR069Web/ueReport.jsp");
        // The body is a form string that carries an XML report. Values are appended unescaped, and
        // a null IMSI, IMEI or TUSN appears as the text null. With no push task id, the report id
        // attribute is left empty.
        HttpPostInfo httpInfo = new HttpPostInfo();
        httpInfo.setUrl(uRL);

        StringBuffer sb = new StringBuffer();
        String iMSI = DeviceInfo.getSubscriberId(this);
        String iMEI = DeviceInfo.getDeviceId(this);
        String uriTUSN = DataManager.getUriFor("storedata", "KEY_TUN");
        String tUSN = DataManager.getDefaultManager().getString(uriTUSN, null);
        String vERSION = SWManager.getAPKVersionName();
        String deviceType = DeviceInfo.MODEL;

        sb.append("VERSION=1.0");
        sb.append("&IMSI=");
        sb.append(iMSI);
        sb.append("&IMEI=");
        sb.append(iMEI);
        sb.append("&TUSN=");
        sb.append(tUSN);
        sb.append("&DEVTYPE=");
        sb.append(deviceType);
        sb.append("&SOFTVER=");
        sb.append(vERSION);
        sb.append("&PARAM=80");
        sb.append("&XML=");
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reports>");
        sb.append("<report name=\"download\" appName=\"TAPPSW\" type=\"progress\" id=\"");

        if (!TextUtils.isEmpty(mPushTaskId))
        {
            sb.append(mPushTaskId);
        }
        sb.append("\">");
        sb.append("<param name=\"data\" type=\"string\">");
        // Sends mDownloadProgress unchanged, for example 35 after onProgressTD averaged a sum of
        // 70 over two APKs.
        sb.append(mDownloadProgress);
        sb.append("</param>");
        sb.append("</report>");
        sb.append("</reports>");

        httpInfo.setBody(sb.toString());

        mReportProgressTaskId = mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
        MyLog.i("SW", "after send postUeReport http post.");

    }

    /**
     * Posts a progress report, sleeps 10 s, and stops once mDownloadComplete is true. It therefore
     * reports at least once, and its last report may be up to 10 s older than the completion. An
     * interrupt during the sleep ends the loop through the catch.
     */
    private class SendUeReportsThread extends Thread
    {
        public SendUeReportsThread()
        {
            MyLog.i("SW", "SendUeReportsThread()");
        }

        @Override
        public void run()
        {
            MyLog.i("SW", " enter SendUeReportsThread run()");
            try
            {
                while (true)
                {
                    MyLog.i("SW", " SendUeReportsThread mDownloadProgress = " + mDownloadProgress);
                    postUeReport();
                    Thread.sleep(10000);
                    if (mDownloadComplete)
                    {
                        MyLog.i("SW", " SendUeReportsThread complete. mDownloadProgress = " + mDownloadProgress);
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                MyLog.e("SW", "SendUeReportsThread error Exception ", e);
            }
        }
    }

    private void sendUeReport()
    {
        MyLog.i("SW", "enter sendUeReport");
        //Get DOWNLOAD_PROGRESS_SWITCH from CDM
        String uriDownloadProgress = DataManager.getUriFor("cm_tapp_config", "T1011");
        // Reads config key T1011 with default "0"; only the value "1" skips the periodic reports,
        // and any other value starts a new reporting thread.
        String DownloadProgress = mDataManager.getString(uriDownloadProgress,"0");
        if ("1".equals(DownloadProgress))
        {
            MyLog.i("SW","REPORT_DOWNLOAD_PROGRESS switch off");
            return;
        }
        else
        {
            SendUeReportsThread fdt = new SendUeReportsThread();
            fdt.start();
        }
    }

    /**
     * Posts one version query and arms the timeout alarm. It returns without sending when the
     * login status is not 0, a query or list download is still pending, or no URI or body can be
     * built. At most one query and one list download therefore run at a time.
     */
    private void postQueryMsg(QueryType queryType)
    {
        MyLog.i("SW", "postQueryMsg() type=" + queryType);
        //如果用户没有在线，就返回不予下载消息
        SMManager smManager = SMManager.getDefaultManager();
        int loginMode = smManager.getLoginStatus();
        if (loginMode != 0)
        {
            MyLog.i("SW", "user not online");
            return;
        }

        if (!TextUtils.isEmpty(mPullQueryTaskId))
        {
            MyLog.i("SW", "Already query");
            return;
        }

        if (!TextUtils.isEmpty(mApkListTaskId))
        {
            MyLog.i("SW", "Already download");
            return;
        }

        String swUri = getVersionUri();
        if (TextUtils.isEmpty(swUri))
        {
            return;
        }

        OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(this, swUri);
        MyLog.i("SWService", Utils.toSafeException(swUri));
        omHttpPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2000"));
        // Only PUSH queries carry the push task id and token id; mToken was non-null when
        // processMessage extracted the push task id.
        if (queryType == QueryType.PUSH)
        {
            omHttpPostMsg.setTaskId(mPushTaskId);
            omHttpPostMsg.setTokenId(mToken.getTokenID());
        }

        HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(0);
        if (httpInfo == null)
        {
            return;
        }
        // Style=Dir is appended to the generated body; the help document query adds the same
        // suffix.
        httpInfo.setBody(httpInfo.getBody() + "&Style=Dir");
        mQueryType = queryType;
        mPullQueryTaskId = mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
        Intent intent = new Intent("lte.trunk.tapp.action.SW_QUEST_OVERTIME");
        // Request code 0 and the same action make getBroadcast return a matching pending intent,
        // so cancel removes any earlier timeout before the new one is set 60 s ahead. The
        // elapsed-realtime wakeup alarm wakes the device to fire.
        pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        mAlarmManager.cancel(pIntent);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIMER_OUT, pIntent);
        MyLog.i("SW", "Query taskId=" + Utils.toSafeText(mPullQueryTaskId));
    }

    private class PushServiceCallback extends PushCallback
    {
        //通知token申请是否成功
        @Override
        public void onTokenObtained(Token token)
        {
            if (token == null)
            {
                return;
            }

            MyLog.i("SW", "onTokenObtained()");
            // An empty token id schedules another request after 15 minutes, and a token for
            // another app id is ignored. Only an accepted token is stored and opens the session,
            // which starts registration.
            if (TextUtils.isEmpty(token.getTokenID()))
            {
                MyLog.e("SW", "sw tokenid is null");
                mObserver.sendEmptyMessageDelayed(REPEAT_REQUEST_TOKEN, REPEAT_REQUEST_TOKEN_PERIOD);
                return;
            }
            String appId = token.getAppId();
            String tokenId = token.getTokenID();
            if ((!"2000".equalsIgnoreCase(appId)) || TextUtils.isEmpty(tokenId))
            {
                return;
            }
            mToken = token;
            mSWHttpSession.openSession();
        }

        //通知token释放结果
        @Override
        public void onTokenReleased(ReturnInfo returninfo)
        {
            MyLog.i("SW", "onTokenReleased()");
            mToken = null;
        }

        //接收到push消息
        @Override
        public void processMessage(PushMsg pushMsg)
        {
            // taskId is null unless a token is held and the message's token id equals it, so
            // messages for other tokens are dropped. A Delete command is ignored while installTapp
            // runs; any other command with a task id triggers a PUSH query.
            String taskId = getTaskIdFromPushMsg(pushMsg);
            OmPushMsg msg = new OmPushMsg(pushMsg);
            MyLog.i("SW", "Receive push message id=" + Utils.toSafeId(taskId) + " cmd:" + msg.getPushMsgCmd());
            if (!TextUtils.isEmpty(taskId))
            {
                if ("Delete".equals(msg.getPushMsgCmd()))
                {
                    if (isInstalling)
                    {
                        return;
                    }
                    handlePushDeleteVersionFile(msg);
                    return;
                }

                mPushTaskId = taskId;
                postQueryMsg(QueryType.PUSH);
            }
        }

        /**
         * Both the held token and the message must be present, and the message's token id must be
         * non-empty and equal to the held one; otherwise null is returned.
         */
        private String getTaskIdFromPushMsg(PushMsg msg)
        {
            if (mToken == null || msg == null)
            {
                MyLog.w("SW", "mToken or PushMsg is null.");
                return null;
            }

            OmPushMsg pushMsg = new OmPushMsg(msg);
            String tokenId = pushMsg.getTokenId();

            if (TextUtils.isEmpty(tokenId) || !tokenId.equals(mToken.getTokenID()))
            {
                MyLog.w("SW", "Not SW push message tokenId");
                return null;
            }

            return pushMsg.getTaskId();
        }

    }

    /**
     * Handles only the result of the APK list download; results for other task ids pass through
     * with no action.
     */
    class SWTransferListener implements ITransferListener
    {

        @Override
        public void onResult(String taskId, Object result)
        {
            MyLog.i("SW", "SWTransferListener onResult:" + Utils.toSafeId(taskId));
            if (!TextUtils.isEmpty(taskId) && result != null)
            {
                HttpResponseInfo info = (HttpResponseInfo) result;
                //APKLIST下载成功后判断是否需要通知用户升级
                if (taskId.equals(mApkListTaskId))
                {
                    String status = info.getStatusCode();
                    // The id is cleared before any check, so a failed or bad list never blocks the
                    // next query. Only status 206 counts as success; any other status cancels the
                    // task.
                    String apkListTaskId = mApkListTaskId;
                    mApkListTaskId = null;
                    MyLog.i("SW", "status=" + status + " (206:success)");
                    if (!"206".equals(status))
                    {
                        mSWFileTransfer.cancel(apkListTaskId);
                        return;
                    }

                    SWServiceBinder swServiceBinder = (SWServiceBinder) mBinder;
                    if (swServiceBinder == null)
                    {
                        return;
                    }

                    String tmpname = getFullName(APKLIST_TMPNAME);
                    String filename = getFullName(APKLIST_FILENAME);
                    File tmpFile = new File(tmpname);
                    File apkFile = new File(filename);
                    // A null digest of the temporary file ends the handling early, leaving the
                    // temporary file in place and sending no NEW_ECOMM.
                    String s1 = OmCommonUtils.sha2Check(tmpFile);

                    if(s1 == null)
                    {
                        MyLog.i("SW", "Digest is empty");
                        return;
                    }
                    // The base URI from the YES answer is persisted only now, and only when
                    // non-empty, so downloadApk keeps using the previous base until a list
                    // arrives.
                    setDownloadUri(mDownloadUri);
                    // The saved list is replaced only when its digest differs from the new file
                    // and the new file parses; an identical list causes no NEW_UPDATE and keeps
                    // the report flag.
                    if (!OmCommonUtils.isSHA2ResultRight(apkFile, s1))
                    {
                        if (swServiceBinder.updateApkList(tmpname))
                        {
                            FileUtility.copyFile(tmpFile, apkFile);
                            Intent intent = new Intent("lte.trunk.tapp.action.NEW_UPDATE");
                            sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
                            SWServiceBinder mSWServiceBinder = (SWServiceBinder) mBinder;
                            if (mSWServiceBinder.mSwApkList.getNewVersionCount() > 0)
                            {
                                // New versions clear SW_FLAG, so postReportMsg may send the
                                // no-new-version report again later.
                                setSWReportFlag(false);
                            }
                        }
                    }

                    Intent intent = new Intent("lte.trunk.tapp.action.NEW_ECOMM");
                    // NEW_ECOMM goes out whether or not the list changed; showdialog is false only
                    // for a user query.
                    boolean showdialog = (mQueryType != QueryType.USER);
                    intent.putExtra("showdialog", showdialog);
                    intent.addFlags(16777216);
                    sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
                    tmpFile.delete();
                    return;
                }
            }
            else
            {
                MyLog.e("SW", "taskId or result is null");
            }
        }

        @Override
        public void onProgress(String taskid, int progress)
        {
            return;
        }
    }

    /**
     * Routes HTTP post results by task id: version query, help document query, report and logout.
     */
    private class HttpPostListener extends IHttpListener.Stub
    {
        @Override
        public void onResult(String taskID, HttpResponseInfo response) throws RemoteException
        {
            MyLog.i("SW", "HttpPostListener onResult:" + Utils.toSafeId(taskID));
            if (TextUtils.isEmpty(taskID))
            {
                return;
            }

            // The pull id is cleared before the null check, so a new query is allowed even when
            // the response is null.
            boolean isPull = taskID.equals(mPullQueryTaskId);
            if (isPull)
            {
                MyLog.i("SW", "mPullQueryTaskId=" + Utils.toSafeId(mPullQueryTaskId));
                mPullQueryTaskId = null;

                SWServiceBinder swBinder = (SWServiceBinder) mBinder;
                // When the current list holds no new versions, the no-new-version report is posted
                // before the response is examined, so it is sent even for a failed query.
                if (swBinder.mSwApkList.getNewVersionCount() == 0)
                {
                    postReportMsg();
                }
            }
            if (response == null)
            {
                return;
            }
            MyLog.i("SWService", "haveNewHelpDoc_Listener");
            String stateCode = response.getStatusCode();
            // The help document query answers ACTION_HAVE_NEW_DOC with the URL only for status 200
            // and an IsNewVer of yes in any case. An empty body, any other answer or any other
            // status falls back to ACTION_LOAD_LOCAL_DOC.
            if(taskID.equals(queryHelDocTaskId))
            {
                if ("200".equals(stateCode))
                {
                    String response_body = response.getBody();
                    if (!TextUtils.isEmpty(response_body))
                    {
                        //解析响应消息体
                        OmHttpRspMsg omHttpRspMsg = new OmHttpRspMsg(response_body);
                        String isNewVer = omHttpRspMsg.getIsNewVer();
                        if (!TextUtils.isEmpty(isNewVer))
                        {
                            isNewVer = isNewVer.trim();
                        }

                        if ("yes".equalsIgnoreCase(isNewVer))
                        {
                            MyLog.i("SWService", "haveNewHelpDoc_Listener_haveDocInUdc");
                            String helpDocUrl = omHttpRspMsg.getVerUrl();
                            Intent intent = new Intent("lte.trunk.tapp.action.ACTION_HAVE_NEW_DOC");
                            intent.putExtra("helpDocUrl", helpDocUrl);
                            RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                        }
                        else  //响应消息不为yes，使用本地文档
                        {
                            MyLog.i("SWService", "haveNewHelpDoc_Listener_noDocInUdc");
                            Intent intent = new Intent("lte.trunk.tapp.action.ACTION_LOAD_LOCAL_DOC");
                            RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                        }
                    }
                    else  //响应消息为空，服务器没有帮助文档
                    {
                        MyLog.i("SWService", "haveNewHelpDoc_Listener_noDocInUdc");
                        Intent intent = new Intent("lte.trunk.tapp.action.ACTION_LOAD_LOCAL_DOC");
                        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    }
                }
                else
                {
                    //服务器异常使用本地文档
                    MyLog.i("SWService", "haveNewHelpDoc_Listener_noDocInUdc");
                    Intent intent = new Intent("lte.trunk.tapp.action.ACTION_LOAD_LOCAL_DOC");
                    RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                }
            }
            if (isPull)
            {
                // A NO answer clears the list and the list download id. A YES answer with a URL
                // starts the list download and re-arms the 60 s timeout. A null URI, from an empty
                // body or an unexpected answer, does nothing.
                String uri = getApkListUri(response.getBody());
                if (URI_NO_TASK.equals(uri))
                {
                    handleNoTask();
                   mApkListTaskId = null;
                }
                else if(!TextUtils.isEmpty(uri))
                {
                    String taskId = downloadApkList(uri);
                    if (!TextUtils.isEmpty(taskId))
                    {
                        mApkListTaskId = taskId;
                        Intent intent = new Intent("lte.trunk.tapp.action.SW_QUEST_OVERTIME");
                        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        mAlarmManager.cancel(pIntent);
                        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIMER_OUT, pIntent);
                    }
                }
                MyLog.i("SW", "downloadApkList taskId=" + Utils.toSafeId(mApkListTaskId));
            }
            else if (taskID.equals(mReportTaskId))
            {
                MyLog.i("SW", "mReportTaskId");
                // Only a 200 answer marks the report as sent; otherwise postReportMsg tries again
                // after the next query that finds no new versions.
                if ("200".equals(stateCode))
                {
                    setSWReportFlag(true);
                }
            }
            else if (taskID.equals(mLogoutReplayId))
            {
                MyLog.i("SW", HttpUtil.isSuccess(response) ? "Logout success" : "Logout fail");
            }
        }

        @Override
        public void onProgress(String arg0, long arg1, long arg2) throws RemoteException
        {
        }

    }

    /**
     * ApkList xml文件升级信息的查询
     */
    private String getApkListUri(String response)
    {
        MyLog.i("SW", "getApkListUri()");
        if (TextUtils.isEmpty(response))
        {
            return null;
        }

        // Parses IsNewVer and VerUrl from the body. IsNewVer is trimmed and compared ignoring
        // case: NO gives URI_NO_TASK, YES gives the list URL, and anything else, or YES with an
        // empty URL, gives null.
        OmHttpRspMsg omHttpRspMsg = new OmHttpRspMsg(response);
        String isNewVer = omHttpRspMsg.getIsNewVer();
        if (!TextUtils.isEmpty(isNewVer))
        {
            isNewVer = isNewVer.trim();
        }

        if (RESPONSE_NO.equalsIgnoreCase(isNewVer))
        {
            //没有任务下发
            return URI_NO_TASK;
        }
        else if (RESPONSE_YES.equalsIgnoreCase(isNewVer))
        {
            //读取下载地址
            String uri = omHttpRspMsg.getVerUrl();
            if (TextUtils.isEmpty(uri))
            {
                return null;
            }

            // The trimmed base is kept in mDownloadUri and the list name is appended directly, so
            // the base must end with a separator: "base/ " becomes "base/APKList.xml".
            uri = uri.trim();
            mDownloadUri = uri;
            return uri + APKLIST_FILENAME;
        }

        return null;
    }

    /**
     * 没有任务升级应该如何做
     */
    private void handleNoTask()
    {
        MyLog.i("SW", "handleNoTask()");

        // Clears the in-memory list and cancels the UI side of an unfinished download by
        // broadcasting SW_DOWNLOAD_DELETE. It then announces the empty list and deletes the saved
        // APKList.xml, so the next login reloads nothing.
        SWServiceBinder swBinder = (SWServiceBinder) mBinder;

        swBinder.mSwApkList.clearApkList();

        if (!mDownloadComplete)
        {
            mDownloadComplete = true;
            MyLog.i("SW", "down load is not completed.Delete!");
            String pkg = RuntimeEnv.getPackageName();
            // TD terminals report under a fixed package name; other devices report under this
            // app's own package.
            if (DeviceInfo.isTDTerminal())
            {
                pkg = "lte.trunk.tapp.ecomm";
            }
            Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_DELETE");
            intent.addFlags(16777216);
            intent.putExtra("package", pkg);
            sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
        }

        Intent intent = new Intent("lte.trunk.tapp.action.NEW_UPDATE");
        sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");

        intent = new Intent("lte.trunk.tapp.action.NEW_ECOMM");
        intent.putExtra("showdialog", (mQueryType == QueryType.USER)? false : true);

        intent.addFlags(16777216);
        sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");

        String fileName = getFullName(APKLIST_FILENAME);
        FileUtility.delFiles(fileName);
    }

    /**
     * Starts the APK list download into the temporary file and returns its task id. It returns
     * null when a list download is pending, the URI is empty, the SW directory cannot be created
     * or the old temporary file cannot be deleted.
     */
    private String downloadApkList(String uri)
    {
        MyLog.i("SW", "downloadApkList() original taskId=" + Utils.toSafeId(mApkListTaskId));

        if (!TextUtils.isEmpty(mApkListTaskId))
        {
            MyLog.i("SW", "Already downloading");
            return null;
        }

        if(TextUtils.isEmpty(uri))
        {
            return null;
        }

        File swDir = new File(SW_PATH);
        if (swDir.exists() == false)
        {
            if (swDir.mkdir() == false)
            {
                MyLog.e("SW", "mkdir failed");
                return null;
            }
        }
        // Read and execute permission for every user is set on the directory on each call,
        // matching the permissions set on APK files before installing.
        swDir.setReadable(true, false);
        swDir.setExecutable(true, false);
        String tmpname = getFullName(APKLIST_TMPNAME);
        File file = new File(tmpname);
        if (file.exists())
        {
            if (!file.delete())
            {
                MyLog.i("SW", "delete failed");
                return null;
            }
        }

        HttpDownloadTransInfo info = new HttpDownloadTransInfo();
        info.setType(0);
        info.setTagName(TAGNAME);
        info.setServerUrl(uri);
        info.setLocalPath(tmpname);
        info.setUesr(false);

        info.setHeadValue("User-Agent", OmCommonUtils.getUserAgent());
        //通过文件管理来下载ApkList,不用再自己创建HTTP Session
        return mSWFileTransfer.start(info, mSWTransferListener);
    }

    /**
     * Reads VerNum from the raw resource version_desc and stores it as VERSION_NUM. A missing
     * resource (id 0) leaves the stored value unchanged, while a parse that finds nothing stores
     * null. The stored value is the current version used by isFirstLoginAfterUpdate and the
     * install methods.
     */
    private void getApkVersion()
    {
        int resid = ResourceUtil.getRawId(this, "version_desc");
        if (resid == 0)
        {
            return;
        }

        InputStream is = null;
        String version;

        try
        {
            is = getResources().openRawResource(resid);
            String uri = DataManager.getUriFor("storedata", "VERSION_NUM");
            version = parseVersion(is);
            mDataManager.setString(uri, version);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    MyLog.e("SW", "", e);
                }
            }
        }

        MyLog.i("SW", "version=" + version);
    }

    /**
     * Walks start tags until the first VerNum and returns its text; null is returned at end of
     * document or on any parse or IO error.
     */
    private String parseVersion(InputStream inputStream)
    {
        MyLog.i("SW", "parse version_desc");
        XmlPullParserFactory xmlPullFactory;
        try
        {
            xmlPullFactory = XmlPullParserFactory.newInstance();
            xmlPullFactory.setNamespaceAware(true);
            XmlPullParser xmlParser = xmlPullFactory.newPullParser();
            xmlParser.setInput(inputStream, "UTF-8");

            int eventType = xmlParser.getEventType();

            // Check for documents end
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    String element = xmlParser.getName();
                    if (VER_NUM.equals(element))
                    {
                        return xmlParser.nextText();
                    }
                }

                eventType = xmlParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            MyLog.e("SW", "", e);
        }
        catch (IOException e)
        {
            MyLog.e("SW", "", e);
        }

        return null;
    }

    /**
     * Handles a remote Delete whose para is VersionFile. isDeleteDownload makes downloadTapp and
     * installTapp refuse while it runs, and the pending query is forgotten and a pending list
     * download cancelled.
     */
    private void handlePushDeleteVersionFile(OmPushMsg pushMsg)
    {
        String paraName = pushMsg.getPara();
        if (!"VersionFile".equals(paraName))
        {
            MyLog.w("SW", "Not SW push message ,para is not VersionFile");
            return;
        }

        isDeleteDownload = true;
        mPullQueryTaskId = null;
        if (mApkListTaskId != null)
        {
            String apkListtaskId = mApkListTaskId;
            mApkListTaskId = null;
            mSWFileTransfer.cancel(apkListtaskId);
        }
        SWServiceBinder swBinder = ((SWServiceBinder) mBinder);
        // Downloaded APK files are deleted only when no download is running; during a download
        // only the list and the list files are removed, and the flags are reset below.
        if (mDownloadComplete)
        {
            List<ContentValues> tappDownloadList = swBinder.mSwApkList.getTAppDownloadList();
            for (ContentValues values : tappDownloadList)
            {
                String fullName = getFullName(values.getAsString("filename"));
                File apkFile = new File(fullName);
                if (apkFile.exists())
                {
                    apkFile.delete();
                }
            }
        }
        swBinder.mSwApkList.clearApkList();
        String fileName = getFullName(APKLIST_FILENAME);
        FileUtility.delFiles(fileName);
        String tmpFileName = getFullName(APKLIST_TMPNAME);
        FileUtility.delFiles(tmpFileName);

        String pkg = RuntimeEnv.getPackageName();
        if (DeviceInfo.isTDTerminal())
        {
            pkg = "lte.trunk.tapp.ecomm";
        }
        Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_DELETE");
        intent.putExtra("package", pkg);
        intent.addFlags(16777216);
        mContext.sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");

        // Resetting completion and progress lets the next downloadTapp start from 0.
        // isDeleteDownload is cleared last, so downloads stay blocked until all cleanup is done.
        mDownloadComplete = true;
        mDownloadProgress = 0;
        isDeleteDownload = false;
    }

    /**
     * True when every entry passes isAPKDownloaded; an empty list also gives true, which is why
     * downloadTapp rejects empty lists first.
     */
    private boolean isTAppDownloaded(List<ContentValues> list)
    {
        for (ContentValues cv : list)
        {
            if (!isAPKDownloaded(cv))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * An APK counts as downloaded only when its file exists under the SW directory and the quick
     * SHA check against a non-empty digest passes.
     */
    private boolean isAPKDownloaded(ContentValues cv)
    {
        String fullName = getFullName(cv.getAsString("filename"));
        String digest = cv.getAsString("digest");
        File apkFile = new File(fullName);
        if (!apkFile.exists())
        {
            MyLog.i("SW",
                    "isTAppDownloaded() fullName=" + Utils.toSafeText(fullName) + " false for not exists,digest=" + Utils.toSafeText(digest));
            return false;
        }

        if (TextUtils.isEmpty(digest) || (!OmCommonUtils.isSHA2ResultRightQuickly(apkFile, digest)))
        {
            MyLog.i("SW",
                    "isTAppDownloaded() fullName=" + Utils.toSafeText(fullName) + " false for digest,digest=" + Utils.toSafeText(digest));
            return false;
        }

        MyLog.i("SW", "isTAppDownloaded() fullName=" + Utils.toSafeText(fullName) + " true");
        return true;
    }

    /**
     * Remote interface used by clients. It owns a second HttpFileTransfer on the same session,
     * used for APK, help and theme downloads, plus the SWApkList built on it. mTAppDownloadList is
     * the snapshot from the last downloadTapp or installTapp, and the progress and result
     * listeners iterate it.
     */
    public class SWServiceBinder extends ISWService.Stub
    {
        private HttpFileTransfer mFileTransfer;
        private FileTransferListener mFileTransferListener;
        public SWApkList mSwApkList;
        private List<ContentValues> mTAppDownloadList;
        public Runnable r;

        public SWServiceBinder()
        {
            mTAppDownloadList = new ArrayList<ContentValues>();
            mFileTransfer = new HttpFileTransfer(mContext, mSWHttpSession);
            mFileTransferListener = new FileTransferListener();
            mSwApkList = new SWApkList(mContext, mFileTransfer);
        }
        void init()
        {

        }

        void deInit()
        {

        }
        //升级 -> 查询 -> E应用
        @Override
        public int queryTapp()
            throws RemoteException
        {
            MyLog.i("SW", "queryTapp()");
            REGIST_DOC_SESSION = false;
            // Always returns 1, even when postQueryMsg sent nothing because of its guards.
            postQueryMsg(QueryType.USER);
            return 1;
        }

        /**
         * Returns 2 during a remote delete or with an empty list. It returns 1 when every APK is
         * already verified or every missing one was started, and 0 when a download could not be
         * started.
         */
        @Override
        public int downloadTapp()
            throws RemoteException
        {
            MyLog.i("SW", "downloadTapp()");
            REGIST_DOC_SESSION = false;
            if(isDeleteDownload)
            {
                MyLog.e("SW", "download tapp has not finish!");
                return 2;
            }
            // The new snapshot replaces the previous one, so later progress and results are
            // matched against this list.
            mTAppDownloadList = mSwApkList.getTAppDownloadList();
            if (mTAppDownloadList.isEmpty())
            {
                MyLog.e("SW", "No TApp to download.");
                return 2;
            }

            if (isTAppDownloaded(mTAppDownloadList))
            {
                MyLog.i("SW", "TApp has already downloaded");
                String pkg = "lte.trunk.tapp.ecomm";
                sendResult(true, pkg);
                return 1;
            }

            // 异常情况(进度不是100，但是mDownloadComplete却等于true)需要重置mDownloadProgress，否则发给TMS的进度不对
            MyLog.i("SW"," mDownloadComplete is "+ mDownloadComplete + " ; mDownloadProgress = "+mDownloadProgress);
            // A finished state with progress 100 or 0 restarts at 0; a finished state with another
            // value, such as 45, keeps 45 as the starting progress.
            if (mDownloadComplete && (mDownloadProgress == 100 || mDownloadProgress == 0))
            {
                mDownloadProgress = 0;
            }

            mDownloadComplete = false;

            // Progress reporting and the 80 report start before the downloads. Verified APKs are
            // skipped, and downloadApk resumes a task that already has a task id.
            sendUeReport();
            sendDownloadingReport("80");
            for (int i = 0; i < mTAppDownloadList.size(); i++)
            {
                ContentValues cv = mTAppDownloadList.get(i);
                if (isAPKDownloaded(cv))
                {
                    continue;
                }

                String taskId = downloadApk(cv.getAsString("packagename"));
                if (TextUtils.isEmpty(taskId))
                {
                    //下载失败
                    MyLog.e("SW", "download failed.");
                    // On the first start failure, completion is set back to true, which ends the
                    // report thread; APKs started before it keep running.
                    mDownloadComplete = true;
                    return 0;
                }
            }

            return 1;
        }
        /*上报拒绝升级*/
        @Override
        public void sendRejectReport() throws RemoteException
        {
            MyLog.i("SW", "enter sendRejectReport.");
            REGIST_DOC_SESSION = false;
            // Posts PARAM 18 to versionReq.jsp. The task id is not kept, so the reply reaches
            // HttpPostListener without a matching branch.
            String swHost = OmCommonUtils.getSWServerAddress();
            if (TextUtils.isEmpty(swHost))
            {
                MyLog.e("SW", "swHost is null.");
                return;
            }
            String RejectUri = swHost.concat("/versionReq.jsp");
            OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(SWService.this, RejectUri);
            MyLog.i("SW", "sendRejectReport RejectUri = " + Utils.toSafeException(RejectUri));
            omHttpPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2000"));
            omHttpPostMsg.setPARAM("18");

            HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(1);
            MyLog.i("SW", "sendRejectReport msg body = " + Utils.toSafeException(httpInfo.getBody()));
            mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
            MyLog.i("SW", "after sendRejectReport http post.");

        }

        /**
         * Posts the given error code as PARAM to versionReq.jsp; an empty code or a missing host
         * sends nothing. onResultPub uses code 15 for a failed download.
         */
        @Override
        public void sendErrorReport(String errCode)
        {
            MyLog.i("SW", "enter sendErrorReport: errCode = " + errCode);
            if (TextUtils.isEmpty(errCode))
            {
                return;
            }
            REGIST_DOC_SESSION = false;
            String swHost = OmCommonUtils.getSWServerAddress();
            if (TextUtils.isEmpty(swHost))
            {
                MyLog.e("SW", "swHost is null.");
                return;
            }
            String errorUri = swHost.concat("/versionReq.jsp");
            OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(SWService.this, errorUri);
            MyLog.i("SW", "sendErrorReport RejectUri = " + Utils.toSafeException(errorUri));
            omHttpPostMsg.setAppName(OmCommonUtils.APPID_NAME_MAP.get("2000"));
            omHttpPostMsg.setPARAM(errCode);

            HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(1);
            MyLog.i("SW", "sendErrorReport msg body = " + omHttpPostMsg.toString());

            mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
            MyLog.i("SW", "after sendErrorReport http post.");
        }


        /**
         * Installs every APK in the list and returns the result of the last one only. isInstalling
         * stays true for the whole loop, so push Delete commands are ignored meanwhile.
         */
        @Override
        public boolean installTapp()
            throws RemoteException
        {
            boolean install = false;
            REGIST_DOC_SESSION = false;
            MyLog.i("SW", "installTapp()");
            if(isDeleteDownload)
            {
                MyLog.e("SW", "tapp has been delete by ota !,no need install");
                return false;
            }
            isInstalling = true;
            mTAppDownloadList = mSwApkList.getTAppDownloadList();

            //lte.trunk.tapp开头的包排在后面安装
            if (mTAppDownloadList.size() > 1)
            {
                // The comparator decides from the left-hand entry alone: it returns 1 when that
                // entry's package name starts with the prefix, and -1 otherwise, including for an
                // empty name.
                Collections.sort(mTAppDownloadList, new Comparator<ContentValues>()
                {
                    @Override
                    public int compare(ContentValues lhs, ContentValues rhs)
                    {
                        String packageName = lhs.getAsString("packagename");
                        if(!TextUtils.isEmpty(packageName))
                        {
                            if(packageName.startsWith("lte.trunk.tapp"))
                            {
                                return 1;
                            }
                        }
                        return -1;
                    }
                });
            }
            for (int i = 0; i < mTAppDownloadList.size(); i++)
            {
                ContentValues cv = mTAppDownloadList.get(i);
                // TD terminals install silently through PackageManagerEx; other devices open the
                // system installer for each file.
                if (DeviceInfo.isTDTerminal())
                {
                    install = installInBackground(cv.getAsString("packagename"));
                }
                else
                {
                    install = installApk(cv.getAsString("packagename"));
                }
            }
            isInstalling = false;
            return install;
        }

        @Override
        public List<ContentValues> queryApkList(boolean update)
            throws RemoteException
        {
            REGIST_DOC_SESSION = false;
            return mSwApkList.queryApkList(update);
        }

        @Override
        public ContentValues addLocalApk(String pkg)
            throws RemoteException
        {
            // An empty package returns null without touching REGIST_DOC_SESSION.
            if (TextUtils.isEmpty(pkg))
            {
                return null;
            }
            REGIST_DOC_SESSION = false;
            return mSwApkList.addLocalApk(pkg);
        }

        public int getNewVersionCount()
            throws RemoteException
        {
            REGIST_DOC_SESSION = false;
            return mSwApkList.getNewVersionCount();
        }

        /**
         * Scans the in-memory list and returns true at the first entry flagged remote that
         * SWApkList reports as newer; null and non-remote entries are skipped.
         */
        @Override
        public boolean hasNewVersion(String pkg)
            throws RemoteException
        {
            REGIST_DOC_SESSION = false;
            for (ContentValues cv : mSwApkList.mApkList)
            {
                if (cv == null)
                {
                    continue;
                }

                Boolean isRemote = cv.getAsBoolean("remote");
                if (isRemote != null && isRemote)
                {
                    if (mSwApkList.hasNewVersion(cv))
                    {
                        MyLog.i("SW", "hasNewVersion = true");
                        return true;
                    }
                }
            }
            MyLog.i("SW", "hasNewVersion = false");
            return false;
        }

        /**
         * Checks every entry of the current download list. Null entries and empty file names are
         * skipped. A missing file or a failed quick digest check gives false, and an empty list
         * also gives false.
         */
        @Override
        public boolean isApkDownloaded(String pkg)
            throws RemoteException
        {
            REGIST_DOC_SESSION = false;
            if (mSwApkList.getTAppDownloadList().size() <= 0)
            {
                MyLog.i("SW", "isApkDownloaded =  false for empty");
                return false;
            }
            for (ContentValues cv : mSwApkList.getTAppDownloadList())
            {
                if (cv == null)
                {
                    continue;
                }

                String fileName = cv.getAsString("filename");
                MyLog.i("SW", "filename=" + fileName);
                if (TextUtils.isEmpty(fileName))
                {
                    continue;
                }

                String fullname = getFullName(fileName);
                File f = new File(fullname);
                if (!f.exists())
                {
                    MyLog.i("SW", "isApkDownloaded = false for not exist");
                    return false;
                }

                String digest = cv.getAsString("digest");
                if (TextUtils.isEmpty(digest) || (!OmCommonUtils.isSHA2ResultRightQuickly(f, digest)))
                {
                    MyLog.i("SW", "isApkDownloaded = false for sha check");
                    return false;
                }
            }

            MyLog.i("SW", "isApkDownloaded = true");
            return true;
        }

        /**
         * Needs the stored base download URI and a list entry with a file name; otherwise it
         * returns null. An existing task id is resumed instead of starting again. A new download
         * fetches base plus file name into the SW directory, and its id is stored in the entry so
         * pause, cancel and progress lookups can find it.
         */
        public String downloadApk(String pkg)
            throws RemoteException
        {
            MyLog.i("SW", "downloadApk() pkg=" + pkg);
            REGIST_DOC_SESSION = false;

            ContentValues cv = mSwApkList.getContentValues(pkg);
            String downloadUri = getDownloadUri();

            if (TextUtils.isEmpty(downloadUri) || (cv == null))
            {
                return null;
            }
            String fileName = cv.getAsString("filename");
            MyLog.i("SW", fileName);
            if (TextUtils.isEmpty(fileName))
            {
                return null;
            }
            String continueDownloadId = continueDownload(pkg);
            if (continueDownloadId != null)
            {
                return continueDownloadId;
            }

            HttpDownloadTransInfo info = new HttpDownloadTransInfo();
            info.setType(0);
            info.setTagName("SW");
            info.setServerUrl(downloadUri + fileName);//下载地址

            String fullName = getFullName(fileName);
            info.setLocalPath(fullName);//本地保存地址

            //修改检测上报URL的用户代理头域
            info.setHeadValue("User-Agent", OmCommonUtils.getUserAgent());
            info.setClose(true);
            info.setUesr(false);
            String taskId = mFileTransfer.start(info, mFileTransferListener);
            MyLog.i("SW", "downloadApk pkg=" + pkg + "  taskId=" + Utils.toSafeId(taskId));
            cv.put("task_id", taskId);
            return taskId;
        }

        /**
         * Resumes the task recorded in the entry and returns its id, or null when there is no
         * entry or no id; the id is returned whatever the outcome of resume.
         */
        private String continueDownload(String pkg)
        {
            MyLog.i("SW", "continueDownload() pkg=" + pkg);
            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return null;
            }
            String taskId = cv.getAsString("task_id");
            MyLog.i("SW", "continueDownload pkg=" + pkg + "  taskId=" + Utils.toSafeId(taskId));
            if (TextUtils.isEmpty(taskId))
            {
                return null;
            }
            mFileTransfer.resume(taskId, mFileTransferListener);
            return taskId;
        }

        /**
         * Returns 0 when the recorded task was cancelled, and 1 for an empty package, no entry or
         * no task id. The task id stays in the entry.
         */
        @Override
        public int cancelDownload(String pkg)
            throws RemoteException
        {
            MyLog.i("SW", "cancelDownload() pkg=" + pkg);
            if (TextUtils.isEmpty(pkg))
            {
                return 1;
            }
            REGIST_DOC_SESSION = false;
            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return 1;
            }

            String taskId = cv.getAsString("task_id");
            MyLog.i("SW", "taskId=" + Utils.toSafeId(taskId));
            if (TextUtils.isEmpty(taskId))
            {
                return 1;
            }
            mFileTransfer.cancel(taskId);
            return 0;
        }

        /**
         * Same return rules as cancelDownload; a paused task keeps its id, so resumeDownload or
         * continueDownload can pick it up.
         */
        @Override
        public int pauseDownload(String pkg)
            throws RemoteException
        {
            MyLog.i("SW", "pauseDownload() pkg=" + pkg);
            if (TextUtils.isEmpty(pkg))
            {
                return 1;
            }

            REGIST_DOC_SESSION = false;
            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return 1;
            }

            String taskId = cv.getAsString("task_id");
            MyLog.i("SW", "pauseDownload() taskId=" + Utils.toSafeId(taskId));
            if (TextUtils.isEmpty(taskId))
            {
                return 1;
            }
            mFileTransfer.pause(taskId);
            return 0;
        }

        /**
         * Besides a task id, the entry must have a file name; otherwise 1 is returned.
         */
        @Override
        public int resumeDownload(String pkg)
            throws RemoteException
        {

            MyLog.i("SW", "resumeDownload() pkg=" + pkg);
            if (TextUtils.isEmpty(pkg))
            {
                return 1;
            }
            REGIST_DOC_SESSION = false;
            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return 1;
            }
            String taskId = cv.getAsString("task_id");
            MyLog.i("SW", "resumeDownload() taskId=" + Utils.toSafeId(taskId));
            if (TextUtils.isEmpty(taskId))
            {
                return 1;
            }
            String fileName = cv.getAsString("filename");
            MyLog.i("SW", fileName);
            if (TextUtils.isEmpty(fileName))
            {
                return 1;
            }
            mFileTransfer.resume(taskId, mFileTransferListener);
            return 0;
        }

        /**
         * Returns SW_OLD_VER, the version stored by installApk or installInBackground just before
         * installing; null when never written.
         */
        @Override
        public String getOldVer()
            throws RemoteException
        {
            MyLog.i("SW", "getOldVer");
            REGIST_DOC_SESSION = false;
            String uriOldver = DataManager.getUriFor("storedata", "SW_OLD_VER");
            return DataManager.getDefaultManager().getString(uriOldver, null);
        }

        /**
         * flag is true when SW_UPGRADE_ALREADY is stored false, or when VERSION_NUM and SW_OLD_VER
         * both exist and differ. In that case SW_UPGRADE_ALREADY is written false, the answer is
         * true if KEY_UPDATE_VER is absent or differs from the current version, and KEY_UPDATE_VER
         * becomes the current version. Example: ver B, old A and user A give true and store user
         * B; the next call gives false because user now equals B.
         */
        @Override
        public boolean isFirstLoginAfterUpdate()
            throws RemoteException
        {
            /**判断是否为升级后第一次登录**/
            REGIST_DOC_SESSION = false;
            String uriFlag = DataManager.getUriFor("storedata", "SW_UPGRADE_ALREADY");
            boolean flag = !mDataManager.getBoolean(uriFlag, true);
            MyLog.i("SW", "isFirstLoginAfterUpdate flag = " + flag);
            String uriVer = DataManager.getUriFor("storedata", "VERSION_NUM");
            String ver = mDataManager.getString(uriVer, null);
            MyLog.i("SW", "isFirstLoginAfterUpdate ver = " + ver);
            String oldVer = getOldVer();
            MyLog.i("SW", "isFirstLoginAfterUpdate oldVer = " + oldVer);
            if (oldVer != null && ver != null)
            {
                if (!ver.equals(oldVer))
                {
                    flag = true;
                }
            }
            MyLog.i("SW", "flag = " + flag);
            boolean ret = false;
            if (flag)
            {
                mDataManager.setBoolean(uriFlag, false);
                String uriUserVer = DataManager.getUriFor("userdata", "KEY_UPDATE_VER");
                String userver = mDataManager.getString(uriUserVer, null);
                MyLog.i("SW", "isFirstLoginAfterUpdate userver = " + userver);
                if (userver != null && ver != null)
                {
                    if (!ver.equals(userver))
                    {
                        ret = true;
                    }
                }
                else if (userver == null)
                {
                    ret = true;
                }
                mDataManager.setString(uriUserVer, ver);
            }
            MyLog.i("SW", "isFirstLoginAfterUpdate ret = " + ret);
            return ret;
        }

        /**
         * Returns true once the installer activity is started, not when installation finishes; it
         * returns false if there is no entry, no file name or no file. The current version is
         * saved as SW_OLD_VER first, so isFirstLoginAfterUpdate can detect the change later.
         */
        public boolean installApk(String pkg)
            throws RemoteException
        {
            MyLog.i("SW", "installApk() pkg=" + pkg);
            REGIST_DOC_SESSION = false;
            /**从本地数据库获取对应APK的信息**/
            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return false;
            }

            String fileName = cv.getAsString("filename");
            MyLog.i("SW", fileName);
            if (TextUtils.isEmpty(fileName))
            {
                return false;
            }

            String fullname = getFullName(fileName);
            File apkFile = new File(fullname);
            if (!apkFile.exists())
            {
                return false;
            }
            MyLog.i("SW", fullname);
            //修改安装包的读写权限
            apkFile.setExecutable(true, false);
            apkFile.setReadable(true, false);

            String uriVer = DataManager.getUriFor("storedata", "VERSION_NUM");
            String ver = mDataManager.getString(uriVer, null);
            String uriOldver = DataManager.getUriFor("storedata", "SW_OLD_VER");
            mDataManager.setString(uriOldver, ver);

            MyLog.i("SW", "installApk before ACTION_VIEW");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(getApkUri(apkFile), "application/vnd.android.package-archive");

            mContext.startActivity(intent);

            return true;
        }

        /**
         * From API 24 a file URI handed to another app raises an exception, so the platform file
         * provider authority is used; older versions pass the plain file URI.
         */
        private Uri getApkUri(File apkFile)
        {
            Uri fileUri;
            if (Build.VERSION.SDK_INT >= 24)
            {
                fileUri = FileProvider.getUriForFile(mContext, "lte.trunk.tapp.platform.fileProvider", apkFile);
            }
            else
            {
                fileUri = Uri.fromFile(apkFile);
            }
            return fileUri;
        }

        /**
         * Same checks as installApk. It then verifies the extended install permission, installs
         * silently through PackageManagerEx and returns that call's result.
         */
        public boolean installInBackground(String pkg)
            throws RemoteException
        {
            MyLog.i("SW", "installInBackground() pkg=" + pkg);
            if (TextUtils.isEmpty(pkg))
            {
                return false;
            }

            ContentValues cv = mSwApkList.getContentValues(pkg);
            if (cv == null)
            {
                return false;
            }

            String fileName = cv.getAsString("filename");
            MyLog.i("SW", fileName);
            if (TextUtils.isEmpty(fileName))
            {
                return false;
            }

            String fullname = getFullName(fileName);
            File apkFile = new File(fullname);
            if (!apkFile.exists())
            {
                MyLog.w("SW", "File is not exist.");
                return false;
            }

            MyLog.i("SW", fullname);
            //修改安装包的读写权限
            apkFile.setExecutable(true, false);
            apkFile.setReadable(true, false);

            String uriVer = DataManager.getUriFor("storedata", "VERSION_NUM");
            String ver = mDataManager.getString(uriVer, null);
            String uriOldver = DataManager.getUriFor("storedata", "SW_OLD_VER");
            mDataManager.setString(uriOldver, ver);

            RuntimeEnv.checkPermission("SW", RuntimeEnv.appContext, "lte.trunk.permission.INSTALL_PACKAGE_EXT", "installPackageExt");
            PackageManagerEx pm = new PackageManagerEx(mContext);
            boolean ret = pm.installPackageExt(fullname, false);
            MyLog.i("SW", ret ? "install succ" : "install fail");
            return ret;
        }

        @Override
        public IMessageManager getMessageMgr()
            throws RemoteException
        {
            return null;
        }

        /**
         * Sends a help document version query for the given software version, with app name
         * TAPPHELP and file type HELP. Setting REGIST_DOC_SESSION keeps a registration during this
         * flow from also starting a pull query. The answer is handled by the queryHelDocTaskId
         * branch of HttpPostListener.
         */
        @Override
        public void haveNewHelpDoc(String softver) throws RemoteException
        {
            MyLog.i("SWService", "haveNewHelpDoc1");
            if(TextUtils.isEmpty(softver))
            {
                return;
            }
            REGIST_DOC_SESSION = true;
            String swUri = getVersionUri();
            if (TextUtils.isEmpty(swUri))
            {
                return;
            }
            OmHttpPostMsg omHttpPostMsg = new OmHttpPostMsg(SWService.this, swUri);
            omHttpPostMsg.setAppName("TAPPHELP");
            omHttpPostMsg.setSOFTVER(softver);
            omHttpPostMsg.setFILETYPE("HELP");

            HttpPostInfo httpInfo = omHttpPostMsg.generatePostMsg(0);
            if (httpInfo == null)
            {
                return;
            }
            MyLog.i("SWService", "haveNewHelpDoc2");
            httpInfo.setBody(httpInfo.getBody() + "&Style=Dir");
            queryHelDocTaskId = mSWHttpSession.excuteTask(httpInfo, mHttpPostListener);
        }

        @Override
        public void downloadNewHelpDoc(String donwloadUrl) throws RemoteException
        {
            MyLog.i("SWService", "downloadNewHelpDoc1");
            REGIST_DOC_SESSION = true;
            HttpDownloadTransInfo info = new HttpDownloadTransInfo();
            info.setType(0);

            info.setTagName("SW");
            info.setServerUrl(donwloadUrl);//下载地址
            // The file name is the last path segment of the URL; a URL without a separator leaves
            // helpDocFileName at its earlier value, which may be null.
            String[] splits = donwloadUrl.split("/");

            if (splits != null && splits.length > 1)
            {
                helpDocFileName = splits[splits.length - 1];
            }
            else
            {
                MyLog.i("SWService", "helpDocName =" + null);
            }
            File basePath = SWService.this.getExternalFilesDir(null);
            try
            {
                if (basePath != null)
                {
                    localHelpDocZipPath = basePath.getCanonicalPath() + File.separator + helpDocFileName;
                }
                else
                {
                    localHelpDocZipPath = SWService.this.getFilesDir().getCanonicalPath() + File.separator + helpDocFileName;
                }
                // The canonical path must stay inside the chosen directory. A URL ending in /..
                // gives the name .., whose canonical path is the parent directory, so it is
                // rejected and nothing is downloaded. An IOException only logs, and the download
                // proceeds with whatever path was set.
                File docDir = (basePath != null) ? basePath : SWService.this.getFilesDir();
                String docDirPath = docDir.getCanonicalPath() + File.separator;
                if (!new File(localHelpDocZipPath).getCanonicalPath().startsWith(docDirPath))
                {
                    MyLog.e("SWService", "help doc path is out of doc dir");
                    localHelpDocZipPath = null;
                    return;
                }
            }
            catch (IOException e)
            {
                MyLog.i("SWService", "get help doc path fail");
            }
            MyLog.i("SWService", "downloadNewHelpDoc_localHelpDocZipPath=" + localHelpDocZipPath);
            info.setLocalPath(localHelpDocZipPath);//本地保存地址
            info.setHeadValue("User-Agent", OmCommonUtils.getUserAgent());
            downloadDocTask = mFileTransfer.start(info, mFileTransferListener);
        }

        /**
         * Uses its own listener instead of HttpPostListener. A null response broadcasts
         * NO_NEW_THEME with queryOvertime true; otherwise NO_NEW_THEME or HAVE_NEW_THEME with the
         * download URL is sent. Each broadcast carries the caller's query type.
         */
        @Override
        public void queryNewTheme(final int themeQueryType) throws RemoteException
        {
            MyLog.i("SWService", "queryNewTheme in , type : " + themeQueryType);
            String swUri = getVersionUri();
            if (TextUtils.isEmpty(swUri))
            {
                MyLog.i("SWService","swUri is null");
                return;
            }
            HttpPostInfo httpQueryInfo = NewThemeUtils.createThemeQueryMsg(mContext, swUri);
            if (httpQueryInfo == null)
            {
                MyLog.i("SWService", "queryNewTheme ，httpQueryInfo is null !");
                return;
            }
            mQueryNewThemeTaskId = mSWHttpSession.excuteTask(httpQueryInfo, new HttpPostListener()
            {
                @Override
                public void onResult(String taskID,HttpResponseInfo info)throws RemoteException
                {
                    MyLog.i("SWService", "the result of taskId : " + Utils.toSafeId(taskID));
                    String downloadUrl;
                    Intent intent = new Intent();
                    if (info == null)
                    {
                        intent.setAction("lte.trunk.tapp.action.NO_NEW_THEME");
                        intent.addFlags(16777216);
                        intent.putExtra("queryType", themeQueryType);
                        intent.putExtra("queryOvertime", true);
                        sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                        return;
                    }
                    downloadUrl = NewThemeUtils.handleThemeQueryRspMsg(info);
                    if (downloadUrl == null)
                    {
                        intent.setAction("lte.trunk.tapp.action.NO_NEW_THEME");
                        intent.addFlags(16777216);
                        intent.putExtra("queryType", themeQueryType);
                    }
                    else
                    {
                        intent.setAction("lte.trunk.tapp.action.HAVE_NEW_THEME");
                        intent.addFlags(16777216);
                        intent.putExtra("queryType", themeQueryType);
                        intent.putExtra("ThemeDownloadUrl", downloadUrl);
                    }
                    sendBroadcast(intent,"lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                }
            });
            MyLog.i("SWService", "queryNewTheme ，mQueryNewThemeTaskId = " + Utils.toSafeId(mQueryNewThemeTaskId));
        }

        /**
         * Downloads to the path NewThemeUtils derives from the URL; FileTransferListener
         * recognises the result through mDownloadNewThemeTask.
         */
        @Override
        public void downloadNewTheme(String url) throws RemoteException
        {
            MyLog.i("SWService", "downloadNewTheme in ");
            if (TextUtils.isEmpty(url))
            {
                MyLog.i("SWService", "downloadNewTheme url is null ! ");
                return;
            }
            HttpDownloadTransInfo info = new HttpDownloadTransInfo();
            info.setType(0);

            info.setTagName("SW");
            info.setServerUrl(url);//下载地址
            info.setLocalPath(NewThemeUtils.getLocalThemePath(url));
            info.setHeadValue("User-Agent", OmCommonUtils.getUserAgent());
            mDownloadNewThemeTask = mFileTransfer.start(info, mFileTransferListener);
            MyLog.i("SWService", "queryNewTheme ，mDownloadNewThemeTask = " + mDownloadNewThemeTask);
        }

        @Override
        public String getServerCap() throws RemoteException
        {
            MyLog.i("SW","getServerCap = "+ serverCap);
            return serverCap;
        }

        boolean updateApkList(String filepath)
        {
            return mSwApkList.updateApkList(filepath);
        }

        /**
         * Base URI persisted by setDownloadUri after a list download; null until then.
         */
        private String getDownloadUri()
        {
            String uri = DataManager.getUriFor("storedata", "KEY_DOWNLOAD_URI");
            return mDataManager.getString(uri, null);
        }

        /**
         * Marks the download finished, which also ends SendUeReportsThread, and posts one final
         * progress report; success also posts the 00 report. The result broadcast is skipped for
         * an empty package.
         */
        private void sendResult(boolean isSucc, String pkg)
        {
            MyLog.i("SW", "enter sendResult. isSucc=" + isSucc);
            mDownloadComplete = true;
            //下载完毕后，上报一下进度
            postUeReport();

            if (isSucc)
            {
                sendDownloadingReport("00");
            }

            if (TextUtils.isEmpty(pkg))
            {
                return;
            }

            Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_RESULT");
            intent.addFlags(16777216);
            intent.putExtra("package", pkg);
            intent.putExtra("result", isSucc);

            mContext.sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
        }


        /**
         * Receives results and progress of every download on the binder's transfer and routes them
         * by task id: help document first, then theme, then APK handling split by terminal type.
         */
        class FileTransferListener implements ITransferListener
        {
            private int lastProgress;
            /**
             * Retry handler for APK downloads: message WHAT_PERIOD_DOWNLOAD_APK calls downloadTapp
             * again through SWManager after the delay chosen in onResultPub.
             */
            private Handler handPeriodTryDownloadApk = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == WHAT_PERIOD_DOWNLOAD_APK)
                    {
                        MyLog.i("SWService","download apk again !");
                        SWManager smManager = SWManager.getInstance();
                        smManager.downloadTapp();
                    }
                }
            };

            @Override
            public void onResult(String taskId, Object result)
            {
                /* 处理help文档下载结果*/
                if(taskId.equals(downloadDocTask))
                {
                    HttpResponseInfo info  = (HttpResponseInfo)result;
                    String stateCode = info.getStatusCode();
                    MyLog.i("SWService", "stateCode=" + stateCode);
                    if(HttpUtil.isSuccess(info))
                    {
                        // The zip is unpacked only when external storage is available; otherwise
                        // no broadcast is sent, even though the download succeeded.
                        if (SWService.this.getExternalFilesDir(null) != null)
                        {
                            String path = (SWService.this).getExternalFilesDir(null).getAbsolutePath();
                            FileUtility.upZipFile(localHelpDocZipPath, path);
                            Intent intent = new Intent("lte.trunk.tapp.action.ACTION_DOC_DOWNLOAD_SUCCESS");
                            RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                        }
                    }
                    else
                    {
                        Intent intent  = new Intent("lte.trunk.tapp.action.ACTION_LOAD_LOCAL_DOC");
                        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    }
                    return;
                }

                // Theme results are passed on without returning, so they also reach onResultTD or
                // onResultPub below.
                if(taskId.equals(mDownloadNewThemeTask))
                {
                    NewThemeUtils.handleThemeDownLoadResult(taskId,result);
                }


                if (DeviceInfo.isTDTerminal())
                {
                    onResultTD(taskId, result);
                }
                else
                {
                    onResultPub(taskId, result);
                }
            }

            @Override
            public void onProgress(String taskId, int progress)
            {
                // Help document progress is only logged; all other progress goes to the handler
                // for the terminal type.
                if(taskId.equals(downloadDocTask))
                {
                    MyLog.i("SWService", "FileTransferListener_progress_" + progress);
                    return;
                }
                if (DeviceInfo.isTDTerminal())
                {
                    onProgressTD(taskId, progress);
                }
                else
                {
                    onProgressPub(taskId, progress);
                }
            }

            /**
             * Only progress of tasks recorded in a list entry with a package name is used; it is
             * stored as mDownloadProgress and broadcast per task.
             */
            private void onProgressPub(String taskId, int progress)
            {
                ContentValues cv = mSwApkList.getContentValuesByTaskId(taskId);
                if (cv == null)
                {
                    return;
                }
                String pkg = cv.getAsString("packagename");
                if (TextUtils.isEmpty(pkg))
                {
                    return;
                }
                mDownloadProgress = progress;
                Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_PROGRESS");
                intent.addFlags(16777216);
                intent.putExtra("taskid", taskId);
                intent.putExtra("package", pkg);
                intent.putExtra("progress", progress);
                mContext.sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
            }

            /**
             * Sums the stored progress of all entries, replaces the matching task's share with the
             * new value and broadcasts the average. Example with two APKs stored at 40 and unset:
             * progress 30 for the second gives 40 + 0 + (30 - 0) = 70, which is saved as
             * lastProgress, and 70 / 2 = 35 is broadcast.
             */
            private void onProgressTD(String taskId, int progress)
            {
                boolean isTApp = false;
                int totalProgress = 0;
                ContentValues cv;
                for (int i = 0; i < mTAppDownloadList.size(); i++)
                {
                    cv = mTAppDownloadList.get(i);
                    Integer p = cv.getAsInteger("progress");
                    if (p != null)
                    {
                        totalProgress += p;
                    }
                    else
                    {
                        p = 0;
                    }

                    if (taskId.equals(cv.getAsString("task_id")))
                    {
                        cv.put("progress", progress);
                        totalProgress = totalProgress + (progress - p);
                        isTApp = true;
                    }
                }

                if (isTApp)
                {
                    // 总进度变化不足列表大小时不上报
                    int delta = totalProgress - lastProgress;
                    // Example with two APKs and lastProgress 70: a new sum of 71 (delta 1) is not
                    // reported, 72 is, and any falling sum is reported.
                    if (delta < 0 || delta >= mTAppDownloadList.size())
                    {
                        lastProgress = totalProgress;
                        totalProgress = totalProgress / mTAppDownloadList.size();
                        mDownloadProgress = totalProgress;

                        Intent intent = new Intent("lte.trunk.tapp.action.SW_DOWNLOAD_PROGRESS");
                        intent.addFlags(16777216);
                        intent.putExtra("package", "lte.trunk.tapp.ecomm");
                        intent.putExtra("progress", totalProgress);
                        mContext.sendBroadcast(intent, "lte.trunk.permission.SOFTWARE_MANAGER");
                    }
                }
            }

            /**
             * Judges one finished APK task. On HTTP success, every APK of the list is checked for
             * an existing file and a full SHA match; a mismatch deletes that file and clears the
             * list. Success sends the 00 report and the result. Status 503 retries after 15
             * minutes and status 1 after 15 s, both marking the download finished; any other
             * failure sends error report 15 and a failed result.
             */
            private void onResultPub(String taskId, Object result)
            {
                MyLog.i("SW", "onResultPub:" + Utils.toSafeId(taskId));
                //先处理mTAppDownloadList中的下载结果，待全部下载完成后（包括失败）发表成功消息给UI
                if (TextUtils.isEmpty(taskId) || result == null)
                {
                    MyLog.e("SW", "taskId or result is null");
                    return;
                }

                ContentValues cv = mSwApkList.getContentValuesByTaskId(taskId);
                if (cv == null)
                {
                    return;
                }
                String pkg = cv.getAsString("packagename");
                if (TextUtils.isEmpty(pkg))
                {
                    return;
                }

                // stateCode is kept for the retry choice below, even when the transfer succeeded.
                HttpResponseInfo info = (HttpResponseInfo) result;
                String stateCode = info.getStatusCode();
                MyLog.i("SW", "stateCode=" + stateCode);

                boolean isSuccess = true;
                if (!HttpUtil.isSuccess(info))
                {
                    MyLog.i("SW","Download finished  mTAppDownloadList.size() = "+mTAppDownloadList.size());
                    isSuccess = false;
                }
                else
                {
                    for (int i = 0; i < mTAppDownloadList.size(); i++)
                    {
                        ContentValues cvs = mTAppDownloadList.get(i);
                        ContentValues cvapklist = mSwApkList.getContentValues(cvs.getAsString("packagename"));
                        if (cvapklist == null)
                        {
                            isSuccess = false;
                            break;
                        }
                        else
                        {
                            String fileName = cvapklist.getAsString("filename");
                            if (TextUtils.isEmpty(fileName))
                            {
                                isSuccess = false;
                                break;
                            }

                            String fullname = getFullName(fileName);
                            File apkFile = new File(fullname);
                            if (!apkFile.exists())
                            {
                                MyLog.e("SW", "File is not exist.");
                                isSuccess = false;
                                break;
                            }

                            // The digest comes from the snapshot entry, while the file name comes
                            // from the live list entry for the same package.
                            String digest = cvs.getAsString("digest");
                            if (TextUtils.isEmpty(digest) || (!OmCommonUtils.isSHA2ResultRight(apkFile, digest)))
                            {
                                MyLog.e("SW", "File digest error:" + fileName);
                                apkFile.delete();
                                SWServiceBinder swBinder = ((SWServiceBinder) mBinder);
                                swBinder.mSwApkList.clearApkList();
                                isSuccess = false;
                                break;
                            }
                        }
                    }
                }

                if (isSuccess)
                {
                    sendDownloadingReport("00");
                    sendResult(true, pkg);
                }
                else if("503".equals(stateCode))
                {
                    MyLog.i("SWService","return the 503 code , try to download after 15min again !");
                    mDownloadComplete = true;
                    handPeriodTryDownloadApk.sendEmptyMessageDelayed(WHAT_PERIOD_DOWNLOAD_APK, REPEAT_DOWNLOAD_PERIOD);
                }
                else if("1".equals(stateCode))
                {
                    MyLog.i("SWService","return the 1 code , try to download after 15s again !");
                    mDownloadComplete = true;
                    handPeriodTryDownloadApk.sendEmptyMessageDelayed(WHAT_PERIOD_DOWNLOAD_APK, 15 * 1000);
                }
                else
                {
                    sendErrorReport("15");
                    sendResult(false, pkg);
                }
            }

            /**
             * Returns 0 while any entry's filestatus is not 2. It returns 1 when an entry has no
             * list record, no file name, no file or a bad digest; a bad digest also deletes the
             * file and clears the list. It returns 2 when all files are present and verified.
             */
            private int isTAppDownloadFinished()
            {
                for (int i = 0; i < mTAppDownloadList.size(); i++)
                {
                    ContentValues cv = mTAppDownloadList.get(i);
                    Integer status = cv.getAsInteger("filestatus");
                    if (null == status || status != 2)
                    {
                        return 0;
                    }
                }

                for (int i = 0; i < mTAppDownloadList.size(); i++)
                {
                    ContentValues cv = mTAppDownloadList.get(i);
                    Integer status = cv.getAsInteger("filestatus");
                    ContentValues cvapklist = mSwApkList.getContentValues(cv.getAsString("packagename"));
                    if (cvapklist == null)
                    {
                        return 1;
                    }
                    else
                    {
                        String fileName = cvapklist.getAsString("filename");
                        if (TextUtils.isEmpty(fileName))
                        {
                            return 1;
                        }

                        String fullname = getFullName(fileName);
                        File apkFile = new File(fullname);
                        if (!apkFile.exists())
                        {
                            MyLog.e("SW", "File is not exist.");
                            return 1;
                        }

                        String digest = cv.getAsString("digest");
                        if (TextUtils.isEmpty(digest) || (!OmCommonUtils.isSHA2ResultRight(apkFile, digest)))
                        {
                            MyLog.e("SW", "File digest error:" + fileName);
                            apkFile.delete();
                            SWServiceBinder swBinder = ((SWServiceBinder) mBinder);
                            swBinder.mSwApkList.clearApkList();
                            return 1;
                        }
                    }
                }
                return 2;
            }

            /**
             * TD terminals report one result for the whole list under a fixed package. A null id
             * or result, or a failed transfer for a listed task, fails at once. A success marks
             * that entry's filestatus 2 and reports only once isTAppDownloadFinished says all are
             * done, so earlier completions stay silent.
             */
            private void onResultTD(String taskId, Object result)
            {
                MyLog.i("SW", "onResultTD:" + Utils.toSafeId(taskId));

                String pkg = "lte.trunk.tapp.ecomm";

                //先处理mTAppDownloadList中的下载结果，待全部下载完成后（包括失败）发表成功消息给UI
                if (TextUtils.isEmpty(taskId) || result == null)
                {
                    MyLog.e("SW", "taskId or result is null");
                    sendResult(false, pkg);
                    return;
                }

                HttpResponseInfo info = (HttpResponseInfo) result;
                String stateCode = info.getStatusCode();
                MyLog.i("SW", "stateCode=" + stateCode);

                boolean isSuccess = false;
                if (HttpUtil.isSuccess(info))
                {
                    MyLog.i("SW","Download success");
                    isSuccess = true;
                }
                MyLog.i("SW","mTAppDownloadList.size()="+mTAppDownloadList.size());
                for (int i = 0; i < mTAppDownloadList.size(); i++)
                {
                    ContentValues cv = mTAppDownloadList.get(i);
                    if (!taskId.equals(cv.getAsString("task_id")))
                    {
                        continue;
                    }

                    if (!isSuccess)
                    {
                        sendResult(false, pkg);
                    }
                    else
                    {
                        cv.put("filestatus", 2);

                        // isTAppDownloadFinished can be evaluated twice, so a successful check
                        // hashes every file again; a 0 result sends nothing.
                        if (1 == isTAppDownloadFinished())
                        {
                            MyLog.e("SW", "onResultTD: TApp download failed.");
                            sendResult(false, pkg);
                        }
                        else if (2 == isTAppDownloadFinished())
                        {
                            MyLog.i("SW", "onResultTD: TApp download success.");
                            sendDownloadingReport("00");
                            sendResult(true, pkg);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Session with the upgrade server. Registration and unregistration bodies are built from the
     * push token and the user number, and the registration reply yields the session id. Handler
     * messages drive re-registration, the pull query and the theme query.
     */
    class SWHttpSession extends HttpSession
    {
        private static final String HEAD_SET_COOKIE = "Set-Cookie";
        private final int mRegWhat = 1;
        private final int WHAT_PULL_REQ = 2;
        private final int WHAT_QUERY_THEME = 3;
        private int mReRegistCount = 0;
        private Context mContext = null;

        public SWHttpSession(Context context)
        {
            super(context);
            mContext = context;
        }

        @Override
        protected HttpRequestInfo createRegistRequest()
        {
            //同时需要获取该session下用户号码
            return swRegister();
        }

        @Override
        protected HttpRequestInfo createUnregistRequest()
        {
            // Resets the re-registration backoff and unregisters the current user.
            mReRegistCount = 0;
            return swDeRegister(null);
        }

        @Override
        protected HttpRequestInfo createUnregistRequest(Object obj)
        {
            String userDN = null;
            if (obj instanceof String)
            {
                userDN = (String) obj;
            }
            MyLog.i("SWService", "swDeRegister in userDN=" + Utils.toSafeText(userDN));
            return swDeRegister(userDN);
        }

        /**
         * Retries registration only while the user is online and an IP address is active; in
         * either failure case the backoff count restarts at 0.
         */
        private void repeatRegister()
        {
            SMManager smManager = SMManager.getDefaultManager();

            if (smManager.getLoginStatus() != 0)
            {
                MyLog.i("SW", "user is not online, cancel repeat regist");
                mReRegistCount = 0;
                return;
            }

            String ip = NetworkManager.getActiveIp(mContext);
            if (TextUtils.isEmpty(ip))
            {
                MyLog.e("SW", "Network error, register failed!");
                mReRegistCount = 0;
            }
            else
            {
                MyLog.w("SW", "repeat Register");
                openSession();
            }
        }

        /**
         * mRegWhat removes duplicate pending messages and re-registers. WHAT_PULL_REQ posts the
         * PULL query at most once per login because it clears mNeedPullQuery. WHAT_QUERY_THEME
         * queries themes with type 0.
         */
        private Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg == null)
                {
                    return;
                }

                switch (msg.what)
                {
                    case mRegWhat:
                        removeMessages(mRegWhat);
                        repeatRegister();
                        break;

                    case WHAT_PULL_REQ:
                        if (mNeedPullQuery)
                        {
                            mNeedPullQuery = false;
                            postQueryMsg(QueryType.PULL);
                        }
                        break;
                    case WHAT_QUERY_THEME:
                        SWManager.getInstance().queryNewTheme(0);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Returns the session id, or null when registration failed. A null response, an empty body
         * or an unreadable reason code schedules repeatRegister with a growing delay; other
         * non-zero codes return null without a retry.
         */
        @Override
        protected String onRegistRespons(HttpResponseInfo httpInfo)
        {
            MyLog.i("SW", "onRegistRespons()");
            if (httpInfo == null)
            {
                MyLog.e("SW", "httpInfo is null");
                // The count is capped at 7 before it indexes reRrgistPeriod, so after many
                // failures the delay stays at element 7: a count of 9 becomes 7, waits
                // reRrgistPeriod[7] seconds and then becomes 8.
                if (mReRegistCount > 7)
                {
                    mReRegistCount = 7;
                }
                handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
                mReRegistCount++;
                return null;
            }

            String body = httpInfo.getBody();
            if (TextUtils.isEmpty(body))
            {
                MyLog.e("SW", "body is null");
                if (mReRegistCount > 7)
                {
                    mReRegistCount = 7;
                }
                handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
                mReRegistCount++;
                return null;
            }

            String sessionId = null;
            int ret = parseRegRspMsg(body);
            SparseArray<String> m = OmCommonUtils.parseAppRegRspMsg(body);
            // serverCap is taken from element 1 of the parsed reply before the reason code is
            // checked, so a failed registration can still change it.
            serverCap = (String)m.get(1);
            MyLog.i("SWService",serverCap);
            if (ret == -1)
            {
                MyLog.e("SW", "reasonCode error");
                if (mReRegistCount > 7)
                {
                    mReRegistCount = 7;
                }
                handler.sendEmptyMessageDelayed(mRegWhat, OmConstants.reRrgistPeriod[mReRegistCount] * 1000);
                mReRegistCount++;
                return null;
            }

            if (ret == 0)
            {
                // EApp 300 gets the fixed id NO_SESSION_ID; other versions take the Set-Cookie
                // header value, which is null when there are no headers or no such header.
                if (getEappVersion() == 300)
                {
                    sessionId = "NO_SESSION_ID";
                }
                else
                {
                    Map<String, String> header = httpInfo.getHead();
                    if (header != null)
                    {
                        sessionId = header.get(HEAD_SET_COOKIE);
                    }
                }
                MyLog.i("SW", "serverCap_" + serverCap);
                if(!REGIST_DOC_SESSION)
                {
                    MyLog.i("SW", "NO_REGIST_DOC_SESSION");
                    handler.sendEmptyMessage(WHAT_PULL_REQ);
                }
                else
                {
                    MyLog.i("SW", "REGIST_DOC_SESSION");
                }
                // A capability containing TappCustRes schedules a theme query 500 ms later.
                if(!TextUtils.isEmpty(serverCap)&& serverCap.contains("TappCustRes"))
                {
                    MyLog.i("SW", "serverCap contains TappCustRes !");
                    handler.sendEmptyMessageDelayed(WHAT_QUERY_THEME, QUERY_THEME_DELAY_TIME);
                }
            }
            MyLog.i("SW", "sessionId=" + Utils.toSafeId(sessionId));
            return sessionId;
        }

        /**
         * Re-registration is requested only for status 200 with a non-empty body that
         * isSessionOverdue accepts; EApp 300, null responses and other statuses never trigger it.
         */
        @Override
        protected boolean isNeedRegist(HttpResponseInfo httpInfo)
        {
            MyLog.i("SW", "isNeedRegist()");
            if (getEappVersion() == 300)
            {
                return false;
            }

            if (httpInfo == null)
            {
                MyLog.w("SW", "httpInfo is null");
                return false;
            }

            String status = httpInfo.getStatusCode();
            MyLog.i("SW", "status code=" + status);
            if (!"200".equals(status))
            {
                return false;
            }

            String body = httpInfo.getBody();
            if (TextUtils.isEmpty(body))
            {
                return false;
            }

            return OmCommonUtils.isSessionOverdue(body);
        }

        /**
         * Returns null, so no registration is sent, when the host, the token or the user number is
         * missing; the user number is read fresh on each call.
         */
        private HttpPostInfo swRegister()
        {
            MyLog.i("SW", "swRegister()");
            String swHost = OmCommonUtils.getSWServerAddress();
            if (TextUtils.isEmpty(swHost))
            {
                MyLog.e("SW", "swHost is null.");
                return null;
            }
            String swUri = swHost.concat("/register.jsp");

            if (mToken == null)
            {
                MyLog.e("SW", "Token is null");
                return null;
            }

            String tun = getTun();
            if (TextUtils.isEmpty(tun))
            {
                MyLog.e("SW", "TUN is null");
                return null;
            }

            OmAppRegMsg omAppRegMsg = new OmAppRegMsg(mContext, swUri);
            omAppRegMsg.setAPPID("2000");
            omAppRegMsg.setTOKEN(mToken.getTokenID());
            //每次获取最新的TUSN
            omAppRegMsg.setTUSN(tun);
            return omAppRegMsg.genAppRegMsg();
        }

        /**
         * A null tun falls back to the current user number; logout passes the userISDN extra from
         * its broadcast instead.
         */
        private HttpPostInfo swDeRegister(String tun)
        {
            MyLog.i("SW", "swDeRegister()");
            String swHost = OmCommonUtils.getSWServerAddress();
            if (TextUtils.isEmpty(swHost))
            {
                MyLog.e("SW", "swHost is null.");
                return null;
            }
            String swUri = swHost.concat("/register.jsp");

            if (mToken == null)
            {
                MyLog.e("SW", "Token is null");
                return null;
            }

            if (tun == null)
            {
                tun = getTun();
            }
            if (TextUtils.isEmpty(tun))
            {
                MyLog.e("SW", "TUN is null");
                return null;
            }

            OmAppRegMsg omAppRegMsg = new OmAppRegMsg(mContext, swUri);
            omAppRegMsg.setAPPID("2000");
            omAppRegMsg.setTOKEN(mToken.getTokenID());
            //每次获取最新的TUSN
            omAppRegMsg.setTUSN(tun);
            return omAppRegMsg.genAppDeRegMsg();
        }

        private String getTun()
        {
            SMManager smManager = SMManager.getDefaultManager();
            if (smManager == null)
            {
                MyLog.e("SW", "smManager is null");
                return null;
            }

            return smManager.getUserdn();
        }

        /**
         * Maps reason code 0 to success and codes 1 to 8 to themselves; code 8 also reports an
         * overdue device token to SMManager. An empty or unknown code gives -1, the only value
         * onRegistRespons retries on.
         */
        private int parseRegRspMsg(String body)
        {
            MyLog.i("SW", "parseRegRspMsg()");
            SparseArray<String> m = OmCommonUtils.parseAppRegRspMsg(body);
            String reasonCode = (String) m.get(0);
            if (TextUtils.isEmpty(reasonCode))
            {
                return -1;
            }

            int retcode = Integer.parseInt(reasonCode);
            MyLog.i("SW", "reasonCode=" + reasonCode);
            if (0 == retcode)
            {
                MyLog.i("SW", "register to swserver successfully");
                return 0;
            }
            else if (8 == retcode)
            {
                MyLog.w("SW", "AAS token is overdue!");
                SMManager smManager = SMManager.getDefaultManager();
                if (smManager != null)
                {
                    smManager.sendDeviceTokenOverdue();
                }
                return 8;
            }
            else if (1 == retcode)
            {
                MyLog.e("SW", "register to swserver:APPID error!");
                return 1;
            }
            else if (2 == retcode)
            {
                MyLog.e("SW", "register to swserver:Token error!");
                return 2;
            }
            else if (3 == retcode)
            {
                MyLog.e("SW", "register to swserver:IMSI or IMEI error!");
                return 3;
            }
            else if (4 == retcode)
            {
                MyLog.e("SW", "register to swserver:Tusn error!");
                return 4;
            }
            else if (5 == retcode)
            {
                MyLog.e("SW", "register to swserver:Version error!");
                return 5;
            }
            else if (6 == retcode)
            {
                MyLog.e("SW", "register to swserver:Repeat register!");
                return 6;
            }
            else if (7 == retcode)
            {
                MyLog.e("SW", "register to swserver:Token overflow!");
                return 7;
            }
            else
            {
                MyLog.e("SW", "register to swserver: parseRegRspMsg() failed. body = " + body);
                return -1;
            }
        }
    }

    /**
     * EApp 300 uses the TR069Web path; every other version, including an unknown one (-1), uses
     * the plain versionReq.jsp.
     */
    private String getVersionUri()
    {
        String swHost = OmCommonUtils.getSWServerAddress();
        if (TextUtils.isEmpty(swHost))
        {
            MyLog.e("SW", "swHost is null.");
            return null;
        }

        String swUri = null;
        if (getEappVersion() == 300)
        {
            swUri = swHost.concat("/TR069Web/versionReq.jsp");
        }
        else
        {
            swUri = swHost.concat("/versionReq.jsp");
        }
        return swUri;
    }

    private String getReportUri()
    {
        String swHost = OmCommonUtils.getSWServerAddress();
        if (TextUtils.isEmpty(swHost))
        {
            MyLog.e("SW", "swHost is null.");
            return null;
        }

        String swUri = null;
        swUri = swHost.concat("/versionReq.jsp");
        return swUri;
    }

    /**
     * Empty or null values leave the stored base untouched.
     */
    private void setDownloadUri(String downloadUri)
    {
        String uri = DataManager.getUriFor("storedata", "KEY_DOWNLOAD_URI");
        if (!TextUtils.isEmpty(downloadUri))
        {
            mDataManager.setString(uri, downloadUri);
        }
    }

    /**
     * Returns -1 when the EApp version cannot be read, which fails every check for at least 400 or
     * for exactly 300.
     */
    private int getEappVersion()
    {
        VersionUtil.ProductVersion verion = VersionUtil.getEAppVersion();
        if (verion == null)
        {
            return -1;
        }

        return verion.versionCode;
    }

    /**
     * Joins a name onto SW_PATH with the platform separator; a null name yields a path ending in
     * null, since StringBuilder appends null as text.
     */
    public static String getFullName(String filename)
    {
        StringBuilder sb = new StringBuilder(SW_PATH);
        sb.append(File.separator);
        sb.append(filename);
        return sb.toString();
    }
}
