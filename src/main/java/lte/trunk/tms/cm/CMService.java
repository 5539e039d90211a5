/*
 * Runs the configuration-management service: it binds to itself so it can broadcast a ready
 * notice, gives a BinderAgentImpl to binds that use a start action, and keeps SIP subscriptions to
 * the MCPTT configuration documents alive. A PoC registration broadcast starts the first
 * subscribe. The listener's result then either arms a refresh alarm at 90% of the granted expiry
 * or schedules a backoff retry on the main-thread handler. Call ids of active subscriptions are
 * kept in the XCAPAgent singleton, where refresh and unsubscribe read them back. Login checks the
 * cached profile files, and logout unsubscribes, resets that shared state and cancels all pending
 * timers.
 */
package lte.trunk.tms.cm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.tapp.sdk.sip.SubscribeInfo;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.cmc.CmcExecutor;
import lte.trunk.tms.cm.cmc.SipSubscribe;
import lte.trunk.tms.cm.cmc.listener.SipStatusListener;
import lte.trunk.tms.cm.util.CmCommonUtils;
import lte.trunk.tms.cm.util.SpUtils;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.cm.xcap.XcapDiff;
import lte.trunk.tms.common.utils.DeviceHelper;
import lte.trunk.tms.common.utils.SensitiveInfo;
import lte.trunk.tms.common.xpath.XPathSelector;

public class CMService extends Service
{
    private static final String TAG = "TMS_CM";

    private static final String CMC_SIP_TAG = "CMCConfig";
    
    /**
     * Application context, set in onCreate and later used for preferences, alarms and SIP calls,
     * so those methods rely on onCreate having run.
     */
    private Context mContext;
    
    private CMRecevier mCmRecevier = null;
    
    private IBinder mBinder = null;

    private SipSubscribe sipSubscribe;

    private SipManager mSipManager;

    /**
     * Index into reRigistPeriod for the next retry; it is reset to 0 only when a subscribe
     * succeeds.
     */
    private int mRepeatCount = 0;

    /**
     * Broadcast action fired by the refresh alarm; CMRecevier turns it into a
     * SIP_REFRESH_SUBSCRIBE message.
     */
    private static final String SIP_SUBSCRIBE_REFRESH = "lte.trunk.action.SIP_SUBSCRIBE_REFRESH";

    /**
     * Length of the backoff cycle; retrySipsub wraps mRepeatCount with it, so it must not exceed
     * reRigistPeriod.length or the array index overflows.
     */
    private static final int MAX_REGIST_COUNT = 5; /** 最大重试次数 */

    /**
     * Milliseconds per minute, multiplied by a reRigistPeriod entry to get the retry delay.
     */
    private static final int SIP_REGISTER_DELAY = 60000; /** 重试时间 */

    /**
     * Result codes delivered to sipStatusListener.onSubscribeConfigFileResponse.
     */
    private static final int SIP_SUBSCRIBE_SUCCESS = 0;

    private static final int SIP_SUBSCRIBE_FAIL = 1;

    private static final int SIP_SUBSCRIBE_TIMEOUT = 2;

    /**
     * Message codes for mHandler: a delayed retry that opens a fresh subscription, and a refresh
     * of the current one.
     */
    private static final int SIP_TIMEOUT_SUBSCRIBE = 100;

    private static final int SIP_REFRESH_SUBSCRIBE = 101;

    /** 重试间隔，单位：分钟 */
    private static final int[] reRigistPeriod = new int[]
            {1, 2, 4, 8, 16};

    /**
     * Diff-processing mode set on every SubscribeInfo that buildSubcribeInfo builds.
     */
    private final String DIFF_PROCESS = "aggregate";

    /**
     * Bound to the main looper, so retry and refresh subscriptions run on the main thread no
     * matter who posts them.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
            case SIP_TIMEOUT_SUBSCRIBE:
                // Retry after backoff: a brand-new subscription with no previous call id.
                sipSubscribe(false, null);
                break;
            case SIP_REFRESH_SUBSCRIBE:

                // A refresh reuses the call id stored by the last subscribe and passes it with
                // isRefresh set to true.
                String oldCallId = XCAPAgent.getInstace().getSipCallId();
                sipSubscribe(true, oldCallId);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handed to SipSubscribe in onCreate; each subscribe result drives the retry and refresh cycle
     * from here.
     */
    private SipStatusListener sipStatusListener = new SipStatusListener()
    {

        @Override
        public void onSubscribeConfigFileResponse(String callId, int result,
                int expireInfo)
        {
            // Timeout and failure are handled alike, by scheduling the next backoff retry; any
            // other result code is ignored.
            if (result == SIP_SUBSCRIBE_TIMEOUT)
            {
                //重试 
                retrySipsub();
            }
            else if (result == SIP_SUBSCRIBE_SUCCESS)
            {
                // On success, drop any pending retry, replace the refresh alarm with one based on
                // the granted expiry in seconds, and restart the backoff at 1 minute.
                cancelRetryMessage();
                cancelSipSubscribeRefreshTimer();
                setSipSubscribeRefreshTimer(expireInfo);
                mRepeatCount = 0;
            }
            else if (result == SIP_SUBSCRIBE_FAIL)
            {
                retrySipsub();
            }
        }
    };

    /**
     * @see android.app.Service#onCreate() {@inheritDoc}.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        MyLog.i(TAG, "onCreate CMService");
        //注册广播
        mContext = this.getApplicationContext();
        RuntimeEnv.init(mContext);
        // Binds before the receivers are registered; the connection callback broadcasts CM_READY
        // once the binding to this same service connects.
        bindToMySelf();
        IntentFilter filter = new IntentFilter();
        mCmRecevier = new CMRecevier();
        filter.addAction("lte.trunk.action.ACTION_AAC_LOGIN_INFO");
        filter.addAction("lte.trunk.action.USER_LOGIN");
        filter.addAction("lte.trunk.action.USER_LOGOUT");
        filter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("lte.trunk.action.TOKEN_UPDATE");
        filter.addAction(SIP_SUBSCRIBE_REFRESH);
        // Each filter is registered with its own sender permission, so only senders holding that
        // permission reach the receiver for those actions.
        registerReceiver(mCmRecevier, filter, "lte.trunk.permission.SEND_TAPP_BROADCAST",
                null);
        //添加SM 登录的消息过滤
        IntentFilter dev_filter = new IntentFilter();
        dev_filter.addAction("lte.trunk.action.DEVICE_LOGIN_RESULT");
        registerReceiver(mCmRecevier, dev_filter,
                "lte.trunk.permission.READ_USER_STATE", null);

        // 注册接收eapp_registed广播action
        IntentFilter poc_filter = new IntentFilter();
        poc_filter.addAction("lte.trunk.tapp.action.EAPP_REGISTED");
        registerReceiver(mCmRecevier, poc_filter,
                "lte.trunk.permission.RECEIVE_TAPP_BROADCAST", null);

        //SIP SUBSCRIBE
        sipSubscribe = new SipSubscribe(mContext, sipStatusListener);
        mSipManager = new SipManager(mContext, sipSubscribe, CMC_SIP_TAG);
    }

    /**
     * @see android.app.Service#onDestroy() {@inheritDoc}.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // unregisterReceiver removes all three filter registrations of this one receiver at once.
        if (mCmRecevier != null)
        {
            unregisterReceiver(mCmRecevier);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see android.app.Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        IBinder ret = null;
        MyLog.i(TAG, "==== onBind, Intent " + intent.getAction());
        // Only the two start actions get the binder; binding with any other action, or a null
        // intent, yields null.
        if (isStartIntent(intent))
        {
            // Created once and reused for every later bind.
            if (null == mBinder)
            {
                MyLog.i(TAG, " onBind, bind CMServiceBinder");
                mBinder = new BinderAgentImpl(mContext);
            }
            ret = mBinder;
        }
        return ret;
    }

    private void sipUnSubscribe()
    {
        // Reads the stored call id before logout clears it; expires 0 makes
        // subscribeConfigFileMutilple send an unsubscribe.
        String oldCallId = XCAPAgent.getInstace().getSipCallId();
        subscribeConfigFileMutilple(mContext, true, oldCallId, 0);
    }

    private void sipSubscribe(boolean isRefresh, String oldCallId)
    {
        // Requested expiry for new and refreshed subscriptions; the granted value comes back
        // through sipStatusListener as expireInfo.
        int expires = Integer.MAX_VALUE;

        int netVer = CmCommonUtils.getNetworkVerion();
        MyLog.i(TAG, "SipSubcribe netVer = " + netVer);

        // Below network version 510 nothing is subscribed and no call id is stored; e.g. 500 skips
        // everything, 510 goes on.
        if (netVer >= 510)
        {
            String xml = XCAPAgent.getInstace().getUEProfile(mContext,
                    ProfileType.MCPTTUEINIT);

            // A non-empty MCPTT init profile means normal mode; otherwise subscribing happens only
            // in plug-test mode, and outside it nothing is sent.
            if (!TextUtils.isEmpty(xml))
            {
                String callId = subscribeConfigFileMutilple(mContext,
                        isRefresh, oldCallId, expires);
                // Stored even when null (missing URIs), so a later refresh or unsubscribe reads
                // whatever this attempt returned.
                XCAPAgent.getInstace().setSipCallId(callId);
                MyLog.i(TAG, "subscribeConfigFileMutilple 5.1");
            }
            else
            {
                MyLog.w(TAG, "is plugtest mode?");
                // 判断是否是PLUGTEST模式
                if (CmCommonUtils.isPlugTestMode(mContext))
                {
                    // 判断是通过Sip方式还是Http方式
                    if (CmCommonUtils.isPlugTestDirectMode(mContext))
                    {
                        MyLog.i(TAG, "is plugtest mode and direct mode");

                        // Direct mode opens three separate subscriptions, so their call ids are
                        // stored as a list instead of the single call id.
                        List<String> directCallIdList = subscribeConfigFileDirect(
                                mContext, isRefresh, oldCallId);
                        XCAPAgent.getInstace()
                                .setDirectCallIdList(directCallIdList);
                    }
                    else
                    {
                        MyLog.i(TAG, "is plugtest mode and mutilple mode");
                        // Non-direct plug-test mode uses the same single combined subscription as
                        // normal mode; subscribeConfigFileMutilple picks the plug-test profile
                        // itself.
                        String callId = subscribeConfigFileMutilple(mContext,
                                isRefresh, oldCallId, expires);
                        XCAPAgent.getInstace().setSipCallId(callId);
                    }
                }
            }
        }
    }

    /**
     * 取消重试
     */
    private void cancelRetryMessage()
    {
        MyLog.i(TAG, "cancelRetryMessage");
        mHandler.removeMessages(SIP_TIMEOUT_SUBSCRIBE);
    }

    /**
     * SIP 订阅失败重试
     */
    private void retrySipsub()
    {
        MyLog.i(TAG, "retrySipsub mRepeatCount:" + mRepeatCount);

        // Wraps the index so the delays cycle through 1, 2, 4, 8 and 16 minutes and then start
        // again at 1; e.g. mRepeatCount 5 becomes 0, giving 60000 ms.
        mRepeatCount = mRepeatCount % MAX_REGIST_COUNT;
        // Only one retry is pending at a time; a newer failure replaces any retry already
        // scheduled.
        mHandler.removeMessages(SIP_TIMEOUT_SUBSCRIBE);

        // Delay in ms, e.g. index 3 gives 8 * 60000 = 480000 ms.
        mHandler.sendEmptyMessageDelayed(SIP_TIMEOUT_SUBSCRIBE,
                reRigistPeriod[mRepeatCount] * SIP_REGISTER_DELAY);
        mRepeatCount++;
    }

    private void checkProfile(Context context, String userISDN,
            ProfileType profileType, String AUID)
    {
        // Both parts form the preference key, so when either is empty there is nothing to check.
        if (TextUtils.isEmpty(AUID) || TextUtils.isEmpty(userISDN))
        {

            MyLog.i(TAG, "[checkProfile] AUID or userISDN is empty.");
            return;
        }
        String path = XCAPAgent.getInstace().getUEProfileXml(context,
                profileType);
        // Same key format that clearXCapDiffRecord writes, e.g. org.3gpp.mcptt.ue-config/123.
        String key = AUID + "/" + userISDN;

        // No known profile file, so the stored diff record is reset to an empty XcapDiff.
        if (TextUtils.isEmpty(path))
        {
            MyLog.i(TAG, "[checkProfile] path isEmpty, AUID = " + AUID);
            SpUtils.getInstance(mContext).putObject(key, new XcapDiff());
        }
        else
        {
            File file = new File(path);

            // A path to a missing file or to a directory leaves the record untouched; only an
            // existing empty file resets it.
            if (file.exists() && file.isFile())
            {
                long length = file.length(); // 取得文件内容长度(byte)

                if (length <= 0)
                {
                    // The empty file is deleted before the record is reset; the delete result is
                    // only logged.
                    boolean delete = file.delete();
                    MyLog.i(TAG, "[checkProfile] AUID = " + AUID
                            + ", file length <= 0, delete = " + delete);
                    SpUtils.getInstance(mContext).putObject(key, new XcapDiff());
                }
            }
        }
    }

    /**
     * Resets the diff records of the three MCPTT documents for one user, using the same
     * AUID/userISDN keys that checkProfile uses.
     */
    private void clearXCapDiffRecord(String userISDN)
    {
        if (TextUtils.isEmpty(userISDN))
        {
            MyLog.i(TAG, "[clearXCapDiffRecord] userISDN is empty.");
            return;
        }
        String userProfile = "org.3gpp.mcptt.user-profile" + "/"
                + userISDN;
        SpUtils.getInstance(mContext).putObject(userProfile, new XcapDiff());
        String ueConfig = "org.3gpp.mcptt.ue-config" + "/"
                + userISDN;
        SpUtils.getInstance(mContext).putObject(ueConfig, new XcapDiff());
        String serviceConfig = "org.3gpp.mcptt.service-config" + "/"
                + userISDN;
        SpUtils.getInstance(mContext).putObject(serviceConfig, new XcapDiff());
    }

    // 订阅多个配置文件，expires为0时表示取消订阅
    private String subscribeConfigFileMutilple(Context context,
            boolean isRefresh, String oldCallId, int expires)
    {
        // Builds one SUBSCRIBE covering all three documents and returns its call id, or null when
        // the profile lacks either URI.
        String xml = null;
        // Plug-test mode reads its own init profile; otherwise the MCPTT UE init profile supplies
        // both URIs.
        if (CmCommonUtils.isPlugTestMode(context))
        {
            xml = XCAPAgent.getInstace().getUEProfile(context,
                    ProfileType.PLUGTESTINIT);
            MyLog.i(TAG, "subscribeConfigFileMutilple : isPlugTestMode");
        }
        else
        {
            xml = XCAPAgent.getInstace().getUEProfile(context,
                    ProfileType.MCPTTUEINIT);
        }

        // The SUBSCRIBE target comes from CMS-URI, and the XCAP root from CMS-XCAP-root-URI.
        XPathSelector uriSelector = new XPathSelector("//CMS-URI/text()");
        List<String> configInfo = new ArrayList<String>();
        String targetUrl = uriSelector.select(xml);

        XPathSelector xcapRootUriSelect = new XPathSelector(
                "//CMS-XCAP-root-URI/text()");
        String xcapRootUri = xcapRootUriSelect.select(xml);

        // Both URIs are required even in plug-test mode, where the root URI is not used in the
        // entries; if either is missing, null is returned without any SIP call.
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(xcapRootUri) )
        {

            MyLog.i(TAG,
                    "subscribeConfigFileMutilple targetUrl or xcapRootUri is empty");
            return null;
        }

        String ueConfigSubscribe = null;
        String userProfileSubscribe = null;
        String serviceProfileSubscribe = null;

        // Plug-test entries put the CMS URI into document paths, e.g. target A gives
        // uri="org.3gpp.mcptt.ue-config/users/A/index"; the service config is always the global
        // document.
        if (CmCommonUtils.isPlugTestMode(context))
        {
            ueConfigSubscribe = String.format(
                    "uri=\"org.3gpp.mcptt.ue-config/users/%s/index\"", targetUrl.trim());
            userProfileSubscribe = String.format(
                    "uri=\"org.3gpp.mcptt.user-profile/users/%s/user-profile.xml\"", targetUrl.trim());
            serviceProfileSubscribe = "uri=\"org.3gpp.mcptt.service-config/global/service-config.xml\"";
        }
        else
        {
            // SUBSCRIBE的request-uri和<target>相同，in the XML body指定auid的值，
            // outside the URI指定XCAP Root URI
            ueConfigSubscribe = String.format(
                    "uri=\"%s\" auid=\"org.3gpp.mcptt.ue-config\"", xcapRootUri.trim());
            // In normal mode each entry is the trimmed root URI plus its AUID; only the AUID
            // differs between the three.
            userProfileSubscribe = String.format(
                    "uri=\"%s\" auid=\"org.3gpp.mcptt.user-profile\"", xcapRootUri.trim());
            serviceProfileSubscribe = String.format(
                    "uri=\"%s\" auid=\"org.3gpp.mcptt.service-config\"", xcapRootUri.trim());
        }

        // The order is fixed: ue-config, user-profile, service-config.
        configInfo.add(ueConfigSubscribe);
        configInfo.add(userProfileSubscribe);
        configInfo.add(serviceProfileSubscribe);

        String callId;
        // expires 0 marks an unsubscribe; both branches send the same SubscribeInfo and differ
        // only in the log text.
        if (expires == 0)
        {
            MyLog.w(TAG, "unSubscribeConfigFileMutilple configInfo = "
                    + configInfo.toString());
            callId = mSipManager.subscribeConfigFile(buildSubcribeInfo(
                    configInfo, expires, targetUrl, null, isRefresh,
                    oldCallId));
        }
        else
        {
            MyLog.w(TAG, "subscribeConfigFileMutilple configInfo = "
                    + configInfo.toString());
            callId = mSipManager.subscribeConfigFile(buildSubcribeInfo(
                    configInfo, expires, targetUrl, null, isRefresh,
                    oldCallId));
        }
        return callId;
    }

    /**
     * Packs one subscribe request; the callers here always pass bundle as null, and configInfo is
     * null for the direct subscriptions.
     */
    private SubscribeInfo buildSubcribeInfo(List<String> configInfo,
            int expires, String urlTarget, Bundle bundle, boolean isRefresh,
            String oldCallId)
    {
        SubscribeInfo subscribeInfo = new SubscribeInfo();
        subscribeInfo.setConfigInfo(configInfo);
        subscribeInfo.setExpires(expires);
        subscribeInfo.setUrlTarget(urlTarget);
        subscribeInfo.setBundle(bundle);
        subscribeInfo.setRefresh(isRefresh);
        subscribeInfo.setCallId(oldCallId);
        subscribeInfo.setDiffProcessing(DIFF_PROCESS);
        return subscribeInfo;
    }

    /**
     * Direct plug-test variant: one subscription per document, with the document's AUID in the
     * target instead of a config list. Returns the three call ids, or null when the root URI is
     * missing.
     */
    private List<String> subscribeConfigFileDirect(Context context,
            boolean isRefresh, String oldCallId)
    {
        List<String> directCallIdList = new ArrayList<String>();
        String xml = XCAPAgent.getInstace().getUEProfile(context,
                ProfileType.PLUGTESTINIT);

        XPathSelector targetUrlSelector = new XPathSelector(
                "//CMS-XCAP-root-URI/text()");
        String uri = targetUrlSelector.select(xml);

        if (TextUtils.isEmpty(uri))
        {
            MyLog.e(TAG, "subscribeConfigFileDriect uri is empty");
            return null;
        }

        // e.g. root URI R gives sip:R auid=org.3gpp.mcptt.ue-config.
        String ue_config_url = String.format("sip:%s auid=org.3gpp.mcptt.ue-config",
                uri.trim());
        String user_profile_url = String.format(
                "sip:%s auid=org.3gpp.mcptt.user-profile", uri.trim());
        String service_profile_url = String.format(
                "sip:%s auid=org.3gpp.mcptt.service-config", uri.trim());

        // Same fixed expiry as sipSubscribe; all three requests share the one old call id passed
        // in.
        int expires = Integer.MAX_VALUE;

        String ue_config_callid = mSipManager
                .subscribeConfigFile(buildSubcribeInfo(null, expires,
                        ue_config_url, null, isRefresh, oldCallId));
        MyLog.e(TAG, "[ue_config_url] = " + ue_config_url + "ue_config_callid = "
                + ue_config_callid);
        String user_profile_callid = mSipManager
                .subscribeConfigFile(buildSubcribeInfo(null, expires,
                        user_profile_url, null, isRefresh, oldCallId));
        MyLog.e(TAG, "[user_profile_url] = " + user_profile_url + "user_profile_callid = " + user_profile_callid);
        String service_profile_callid = mSipManager
                .subscribeConfigFile(buildSubcribeInfo(null, expires,
                        service_profile_url, null, isRefresh, oldCallId));
        MyLog.e(TAG, "[service_profile_url] = " + service_profile_url + "service_profile_callid = "
                + service_profile_callid);

        // The list order matches the subscribe order: ue-config, user-profile, service-config.
        directCallIdList.add(ue_config_callid);
        directCallIdList.add(user_profile_callid);
        directCallIdList.add(service_profile_callid);

        return directCallIdList;
    }

    /**
     * 根据action解析服务组件，返回指向该组件、带启动action的Intent
     */
    private Intent getServiceIntent(Context context, String action_service,
            String action_start_service)
    {
        // Returns null when the action is empty or no service resolves for it; bindToMySelf checks
        // for that null.
        if (TextUtils.isEmpty(action_service))
        {
            MyLog.e(TAG, "Cann't find service, ACTION_SERVICE is empty!");
            return null;
        }
        ComponentName component;
        Intent intent = new Intent(action_service);
        // The resolve result is used only for the package and class name of the matched service.
        ResolveInfo info = context.getPackageManager().resolveService(intent,
                PackageManager.GET_RESOLVED_FILTER);
        if (info == null)
        {
            MyLog.e(TAG, "Cann't find service by intent:" + intent);
            return null;
        }
        component = new ComponentName(info.serviceInfo.packageName,
                info.serviceInfo.name);
        MyLog.i(TAG, "service info:" + component);
        // The resolved component is reached with the start action, which onBind accepts, rather
        // than with the lookup action.
        Intent intent_start_service = new Intent(action_start_service);
        intent_start_service.setComponent(component);
        return intent_start_service;
    }

    private void bindToMySelf()
    {
        String action_start;
        // The start action must be one that isStartIntent accepts; otherwise onBind returns null
        // and CM_READY is never sent.
        if (DeviceHelper.isTDTerminal())
        {
            action_start = "lte.trunk.tmscore.action.START_SERVICE";
        }
        else
        {
            action_start = "lte.trunk.tapp.action.START_SERVICE";
        }
        Intent intent = getServiceIntent(this.getApplicationContext(),
                "lte.trunk.action.CMC_SERVICE", action_start);

        MyLog.i(TAG, "bind to myself:" + intent);
        if (intent == null)
        {
            MyLog.e(TAG, "bind to myself, intent is null.");
            return;
        }
        // BIND_AUTO_CREATE creates the service as needed for this self-binding; a failed bind is
        // only logged.
        if (!bindService(intent, mConnection, Context.BIND_AUTO_CREATE))
        {
            MyLog.e(TAG, "bind to myself failed");
            return;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            MyLog.i(TAG, "TMS CMService Disconnected ,name=" + name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Sent on each connect, so a reconnect repeats the ready broadcast; only holders of
            // the CONFIG_MANAGER permission receive it.
            Intent notify = new Intent("lte.trunk.action.CM_READY");

            // 连接成功后广播CM就绪
            notify.addFlags(16777216);
            sendBroadcast(notify, "lte.trunk.permission.CONFIG_MANAGER");
            MyLog.i(TAG, "TMS CMService Connected.");
        }
    };

    /**
     * Accepts both start actions, whichever one bindToMySelf chose for this device type.
     */
    private boolean isStartIntent(Intent intent)
    {
        if (null == intent)
        {
            MyLog.e(TAG, "Service intent is null");
            return false;
        }

        if (("lte.trunk.tapp.action.START_SERVICE").equals(intent.getAction())
                || "lte.trunk.tmscore.action.START_SERVICE"
                        .equals(intent.getAction()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /***************************************
     * 参数说明： 设置定时器： expires: 这个expires就是去新的单位：秒
     * 
     **************************************/
    private void setSipSubscribeRefreshTimer(int expires)
    {
        MyLog.i(TAG, "setSipSubscribeRefreshTimer");
        Intent intent = new Intent(SIP_SUBSCRIBE_REFRESH);
        // Request code 0 and the bare action make this the same PendingIntent that
        // cancelSipSubscribeRefreshTimer builds, so the cancel matches it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        // Fires at 90% of the expiry so renewal comes before it lapses; e.g. 3600 s gives 3600 *
        // 1000 * 0.9 = 3240000 ms. The 1000L keeps the product in long range.
        long interval = (long) (expires * 1000L * 0.9);
        // Exact alarms are used where available so the refresh is not deferred; from M they also
        // fire while the device is idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval,
                    pendingIntent);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval,
                    pendingIntent);
        }
        else
        {
            // Before KitKat a repeating alarm at the same interval is used instead of a single
            // one.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval,
                    pendingIntent);
        }

    }

    private void cancelSipSubscribeRefreshTimer()
    {
        MyLog.i(TAG, "cancelSipSubscribeRefreshTimer");
        Intent intent = new Intent(SIP_SUBSCRIBE_REFRESH);
        PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, 0,
                intent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager am = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        // Removes a pending refresh alarm so the one set next does not run alongside it.
        am.cancel(pendIntent);
    }

    /**
     * 
     * <登录、登出、注册及订阅刷新广播接收器>
     */
    private class CMRecevier extends BroadcastReceiver
    {

        /**
         * 
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         *      android.content.Intent)
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = null;

            if (intent == null)
            {
                MyLog.e(TAG, "CMRecevier intent == null.");
                return;
            }

            action = intent.getAction();
            if (TextUtils.isEmpty(action))
            {
                MyLog.e(TAG, "CMRecevier action is empty.");
                return;
            }

            MyLog.i(TAG, "receive an intent " + action);
            // Login checks the three cached MCPTT profile files for this user; a missing or empty
            // one resets its diff record.
            if ("lte.trunk.action.USER_LOGIN".equals(action))
            {

                String userISDN = intent.getStringExtra("userISDN");

                checkProfile(context, userISDN, ProfileType.MCPTTUE,
                        "org.3gpp.mcptt.ue-config");

                checkProfile(context, userISDN, ProfileType.MCPTTUSER,
                        "org.3gpp.mcptt.user-profile");

                checkProfile(context, userISDN, ProfileType.MCPTTSERVICE,
                        "org.3gpp.mcptt.service-config");
            }
            else if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(action))
            {

                String module = intent
                        .getStringExtra("module");

                MyLog.i(TAG, "ACTION_EAPP_REGISTED module = " + module);

                // Only a PoC module registration starts the first subscription; other modules are
                // ignored.
                if ("poc".equals(module))
                {
                    // POC 注册建立后进行订阅
                    sipSubscribe(false, null);
                }
            }
            else if ("lte.trunk.action.DEVICE_LOGIN_RESULT".equals(action))
            {

                // The value is only logged; nothing else is done for this action.
                String InitUECfgServer = SMManager.getDefaultManager()
                        .getDeviceRspValue("InitUECfgServer");

                MyLog.e(TAG, "[InitUECfgServer] = " + SensitiveInfo
                        .toSafeText(InitUECfgServer));

            }
            else if ("lte.trunk.action.USER_LOGOUT".equals(action))
            {
                String userISDN = intent.getStringExtra("userISDN");
                boolean isClearData = intent.getBooleanExtra("clearData", false);
                MyLog.i(TAG, "[userISDN] = " + SensitiveInfo.toSafeText(userISDN) + ", [clearData] = "
                        + isClearData);
                // Diff records are wiped only when the sender asks for clearData.
                if (isClearData)
                {
                    clearXCapDiffRecord(userISDN);
                }
                CmcExecutor.getInstance().clearTask();
                sipSubscribe.onUserLogout();

                // Must run before setSipCallId("") below, since it reads the stored call id to
                // unsubscribe.
                sipUnSubscribe();

                // Resets the shared subscription state so the next login starts with no call ids.
                XCAPAgent.getInstace().setSipCallId("");
                XCAPAgent.getInstace().setDirectCallIdList(null);
                XCAPAgent.getInstace().setUserInit(true);
                XCAPAgent.getInstace().setDocCap("");
                // Stops a pending retry and the refresh alarm so nothing resubscribes after
                // logout.
                cancelRetryMessage();
                cancelSipSubscribeRefreshTimer();
            }
            else if (SIP_SUBSCRIBE_REFRESH.equals(action))
            {

                // Removing first collapses repeated refresh broadcasts into a single pending
                // refresh.
                mHandler.removeMessages(SIP_REFRESH_SUBSCRIBE);
                mHandler.sendEmptyMessage(SIP_REFRESH_SUBSCRIBE);
            }

        }

    }

}
