/*
 * Runs the video call service: it sets up the video engine, keeps SIP registration, the call
 * database and the push token in step with login and platform broadcasts, and exposes the engine
 * to clients through a binder. The constructor only queues life-service listeners. Their
 * onBeforeCreate callbacks build and register three broadcast receivers, and their onDestroy
 * callbacks unregister them. onCreate initializes the engine, creates the database when already
 * logged in, and attaches the SME, headset and user-profile observers before the base class runs.
 * VideoServiceBinder checks arguments and usually the VIDEO_MANAGER permission, then delegates
 * each call to the VideoEngine singleton. H.265 support reaches the engine only after both the SIP
 * and media readiness flags have been set.
 */
package lte.trunk.tapp.video.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;
import java.util.Set;

import lte.trunk.common.ability.TappAbility;
import lte.trunk.content.power.PowerManagerEx;
import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.dc.contacts.CallLog;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sdk.tdapi.TDSMEManager;
import lte.trunk.tapp.sdk.utils.TApp3GppSelectUtils;
import lte.trunk.tapp.sdk.utils.TappSmeUtils;
import lte.trunk.tapp.sdk.video.CallInfo;
import lte.trunk.tapp.sdk.video.CameraInfoReport;
import lte.trunk.tapp.sdk.video.IVideoService;
import lte.trunk.tapp.sdk.video.VideoConfigureDataManger;
import lte.trunk.tapp.video.bluetooth.VideoBluetoothManager;
import lte.trunk.terminal.SME.SMEManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * Service shell around the VideoEngine singleton: broadcast receivers, the data observer and the
 * SME listener all end in engine calls, and the binder methods forward client requests to that
 * same singleton.
 */
public final class VideoService extends BaseLifeService
{
    /**
     * Created on the first onBind that carries a start intent, then returned to every later
     * qualifying bind.
     */
    private IBinder binder = null;

    /**
     * Set by initVideoEngine and cleared by onDestroy. The DATA_CENTER_AVAILABLE branch reads it
     * to choose between first-time initialization and a data reload.
     */
    private boolean engineInitialized = false;

    /**
     * Stays null until the event listener's onBeforeCreate builds it, so the matching onDestroy
     * unregisters it only when it exists.
     */
    private BroadcastReceiver eventReceiver = null;

    private BroadcastReceiver packageReceiver = null;

    /**
     * Built only on enterprise terminals, so it stays null elsewhere and its onDestroy unregister
     * is skipped.
     */
    private BroadcastReceiver powerReportReceiver = null;

    /**
     * Kept in a field so the anonymous listener passed to TDSMEManager stays referenced for the
     * service's lifetime.
     */
    private TDSMEManager.SMECallTypeStateListener callTypeStateListener = null;

    /**
     * One-shot latch for sendEmergencyBootBroadcast. It is set only after the broadcast actually
     * goes out.
     */
    private boolean registeredBroadcastSent = false;

    /**
     * HEVC decoder capability from the media side. updateH265Support forwards it only once both
     * readiness flags below are true.
     */
    private boolean supportH265 = false;

    /**
     * Set from isSipAvailable in onServiceReady, or to true by SIP_REMOTE_SERVICE_READY. It is one
     * of the two gates in updateH265Support.
     */
    private boolean sipServerFinished = false;

    /**
     * Set from isMediaAvailable in onServiceReady, or to true by MEDIA_SERVICE_READY. It is the
     * other gate in updateH265Support.
     */
    private boolean mediaServerFinished = false;

    /**
     * Registered with DataManager in registerUserProfileObserver and notified on changes to the
     * RecorderConnectionAuthor key.
     */
    private DataObserver profileDataObserver = null;

    /**
     * Starts at "-1", which differs from the "0" default read in onDataChanged. The first matching
     * notification therefore always counts as a change and sends the USB broadcast.
     */
    private String lastUsbCameraPermission = "-1";

    private String initialPermission = "0";

    /**
     * Only adds listeners here. The receivers are built when the base class fires onBeforeCreate
     * and removed when it fires onDestroy, so their registration follows the service lifecycle and
     * not object construction.
     */
    public VideoService()
    {
        registerEventReceiver();
        registerPackageReceiver();
        registerPowerReportReceiver();
    }

    /**
     * Public entry for other components to push an EMessage through the base class's message
     * channel.
     */
    public void sendMsgToUI(EMessage msg)
    {
        sendMsg(msg);
    }

    @Override
    public void onCreate()
    {
        // Order matters: the capability manager and engine are set up before createDB, the SME
        // listener or the SIP decision use VideoEngine, and super.onCreate runs only after these
        // are in place.
        MyLog.i("BaseLifeService", "onCreate, this " + this.toString());

        // Called only for its side effect. The returned instance is dropped here and destroyed
        // again in onDestroy.
        CapabilityManagerImpl.getDefault();
        initVideoEngine();

        //判断当前是否已经登录,如果已经登录,创建数据库,如果没有登录,数据库会在之后登录时创建
        if(0 == SMManager.getDefaultManager().getLoginStatus())
        {
            MyLog.i("BaseLifeService", "user already logins, create db");
            // The not-logged-in case is covered later by the USER_LOGIN receiver, which clears and
            // creates the database for login modes 0 and 1.
            VideoEngine.getInstance().createDB();
        }
        else
        {
            MyLog.i("BaseLifeService", "user has not logined, do not create db");
        }

        if (TappAbility.isEnterpriseTerminal())
        {
            MyLog.i("BaseLifeService", "is TDTerminal, add callTypeStateListener");
            // Acts only outside MCPTT mode. When support turns on it registers to SIP only if the
            // eApp version compares at 400 or above; for example, a compare result of -1 or a null
            // version does nothing. When support turns off it unregisters VoIP regardless of
            // version.
            callTypeStateListener = new TDSMEManager.SMECallTypeStateListener()
            {
                @Override
                public void onCurrentSupportCallTypeChanged(
                        final boolean isSupport)
                {
                    MyLog.i("BaseLifeService", "onCurrentSupportCallTypeChanged, isSupport:"
                            + isSupport);
                    if (!VideoEngine.getInstance().isMCPTTMode())
                    {
                        if (isSupport)
                        {
                            VersionUtil.ProductVersion mEAppVersion = VersionUtil.getEAppVersion();
                            MyLog.i("BaseLifeService", "onCurrentSupportCallTypeChanged mEAppVersion: "
                                    + mEAppVersion);
                            if (mEAppVersion == null)
                            {
                                MyLog.i("BaseLifeService", "mEAppVersion is null");
                            }
                            else if (mEAppVersion.compareVersion(400) >= 0)
                            {
                                MyLog.i("BaseLifeService", "onCurrentSupportCallTypeChanged registerToSip");
                                VideoEngine.getInstance().registerToSip();
                            }
                        }
                        else
                        {
                            VideoEngine.getInstance().unregisterVoip();
                        }
                    }
                }
            };
            // Registration is limited to enterprise terminals, so elsewhere callTypeStateListener
            // remains null.
            TDSMEManager.listenSMEPtpCallState(callTypeStateListener);
        }
        MyLog.i("BaseLifeService", "BaseLifeService-----onCreate observeHeadsetConnStatChange");
        VideoBluetoothManager.getBluetoothManager().observeHeadsetConnStatChange(this);
        // Starts watching the profile key before super.onCreate, so permission changes made during
        // startup are already observed.
        registerUserProfileObserver();

        super.onCreate();

        // If the data center is already up, the SIP decision runs now. Otherwise the
        // DATA_CENTER_AVAILABLE broadcast triggers it later.
        if (DataManager.getDefaultManager().isAvailable())
        {
            MyLog.d("BaseLifeService", "get DataManager is available");
            registerToSipIfNeeded();
        }
        VideoConfigureDataManger.getInstance().init();
    }

    /**
     * Builds the observer for the recorder-authorization key in profile_user. Both URIs come from
     * the same table and key, so one change notification satisfies both uri.contains checks below.
     */
    private void registerUserProfileObserver()
    {
        MyLog.i("BaseLifeService", "initUserProfileDataObserver");
        final String uriUSBCameraPermission = DataManager.getUriFor(
                "profile_user",
                "RecorderConnectionAuthor");
        final String uriWifiAmbaPermission = DataManager.getUriFor(
                "profile_user",
                "RecorderConnectionAuthor");
        // The returned manager is unused; only getUriFor's result is kept.
        DataManager.getDefaultManager();
        final String uriProfileUser = DataManager.getUriFor("profile_user");
        profileDataObserver = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
                // Reads the whole profile_user part on every notification. A null bundle drops the
                // event without touching lastUsbCameraPermission.
                Bundle bundle = DataManager.getDefaultManager()
                        .getValuesByPart(uriProfileUser);
                if (bundle == null) {
                    MyLog.i("BaseLifeService", "onDataChanged, bundle is null");
                    return;
                }
                // Broadcasts only on a value change. For example, last "-1" and new "0" sends and
                // stores "0"; a later "0" sends nothing; a later "1" sends again. The stored value
                // is updated in every case.
                if (uri.contains(uriUSBCameraPermission))
                {
                    String usbCameraPermission = bundle.getString(
                            "RecorderConnectionAuthor", "0");
                    if (!usbCameraPermission.equals(lastUsbCameraPermission))
                    {
                        MyLog.i("BaseLifeService", "onDataChanged, usbCameraPermission change:"
                                + usbCameraPermission);
                        sendUsbChangeBroadcast();
                    }
                    lastUsbCameraPermission = usbCameraPermission;
                }

                // Needs isEappVersionThan50 to be true and forwards only a "0" value. A "1" value
                // produces no Amba broadcast from this path.
                if (uri.contains(uriWifiAmbaPermission) && VideoEngine.getInstance().isEappVersionThan50()) {
                    String wifiAmbaPermission = bundle.getString("RecorderConnectionAuthor", "0");
                    if("0".equals(wifiAmbaPermission)) {
                        MyLog.i("BaseLifeService", "onDataChanged, wifiAmbaPermission change:" + wifiAmbaPermission);
                        sendWifiAmbaChangeBroadcast(wifiAmbaPermission);
                    }
                }
            }
        };
        profileDataObserver.addUri(uriUSBCameraPermission);
        profileDataObserver.addUri(uriWifiAmbaPermission);
        // Registered once per onCreate. No removal of this observer appears in onDestroy.
        DataManager.getDefaultManager().addDataObserver(profileDataObserver);
    }

    /**
     * Implicit broadcast with no extras. Only receivers holding the RECEIVE_TAPP_BROADCAST
     * permission get it.
     */
    private void sendUsbChangeBroadcast()
    {
        Intent intent = new Intent();
        intent.setAction("lte.trunk.terminal.intent.action.extcamera.capability.report");
        MyLog.i("BaseLifeService", "sendUSBChangeBroadcast");
        sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    /**
     * Explicit broadcast to the Amba receiver class in the telephony package. The package id comes
     * from the TApp property, with "lte.trunk.tapp.telephony" as fallback.
     */
    private void sendWifiAmbaChangeBroadcast(String permission) {
        String telephonyPackageName = IDevice.getTAppProperty(this,
                "eTelephonyPackageId", "lte.trunk.tapp.telephony");
        Intent intent = new Intent();
        intent.addFlags(16777216);
        intent.setAction("lte.trunk.tapp.action.VIDEO_AMBA_AUTHOR_CHANGE_ACTION");
        intent.setComponent(new ComponentName(telephonyPackageName,
                "lte.trunk.tapp.ui.video.receiver.AmbaAuthorChangeReceiver"));
        // "1" maps to extra 1 and "0" maps to extra 0. Null or any other string sends the intent
        // with no state extra.
        if (permission != null && permission.equals("1")) {
            intent.putExtra("lte.trunk.tapp.action.VIDEO_AMBA_AUTHOR_STATE", 1);
        } else if (permission != null && permission.equals("0")) {
            intent.putExtra("lte.trunk.tapp.action.VIDEO_AMBA_AUTHOR_STATE", 0);
        }
        MyLog.i("BaseLifeService", "sendWifiAmbaChangeBroadcast");
        sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    /**
     * Pushes the stored recorder authorization to the telephony side after login, when no change
     * notification may arrive. It returns early when isEappVersionThan50 is false or the profile
     * bundle is null. A missing key reads as "0", so it still sends.
     */
    private void syncAmbaStateAuthor() {
        if(!VideoEngine.getInstance().isEappVersionThan50()) {
            MyLog.i("BaseLifeService", "setAmbaStateAuthor, eappVersion is small than 5.0");
            return;
        }
        DataManager.getDefaultManager();
        final String uriProfileUser = DataManager.getUriFor("profile_user");
        Bundle bundle = DataManager.getDefaultManager().getValuesByPart(uriProfileUser);
        if (bundle == null) {
            MyLog.i("BaseLifeService", "setAmbaStateAuthor, bundle is null");
            return;
        }
        String wifiAmbaPermission = bundle.getString("RecorderConnectionAuthor", "0");
        MyLog.i("BaseLifeService", "setAmbaStateAuthor, wifiAmbaPermission:" + wifiAmbaPermission);

        if("0".equalsIgnoreCase(wifiAmbaPermission)) {
            sendWifiAmbaChangeBroadcast(wifiAmbaPermission);
        }
    }

    /**
     * Returns -1 when no version is available. That makes both the ">= 400" login check and the
     * "== 300" push-service check fail.
     */
    private int getEappVersionCode()
    {
        MyLog.i("BaseLifeService", "getEappVerion()");

        VersionUtil.ProductVersion Ver = VersionUtil.getEAppVersion();
        if (Ver == null)
        {
            return -1;
        }
        MyLog.i("BaseLifeService", "Ver=" + Ver);
        return Ver.versionCode;
    }

    /**
     * Idempotent while engineInitialized is true. setVideoService runs before getInstance, so the
     * service reference is stored before the singleton is fetched here.
     */
    private void initVideoEngine()
    {
        if (engineInitialized)
        {
            return;
        }
        engineInitialized = true;

        VideoEngine.setVideoService(VideoService.this);
        VideoEngine.getInstance();
    }

    /**
     * True when an incoming-call receiver exists, or when both PTT-state and video-state receivers
     * exist. For example, no incoming receivers plus PTT receivers but no video receivers gives
     * false, and registerToSipIfNeeded then unregisters from SIP.
     */
    private boolean hasCallReceivers()
    {
        Intent abroad = new Intent("lte.trunk.tapp.action.VIDEO_CALL_INCOMING");
        List<ResolveInfo> abroadReceivers = RuntimeEnv.appContext.getPackageManager()
                .queryBroadcastReceivers(abroad,
                        64);
        Intent pttcall = new Intent("lte.trunk.action.PRIVATE_CALL_STATE_CHANGED");
        List<ResolveInfo> pttReceivers = RuntimeEnv.appContext.getPackageManager()
                .queryBroadcastReceivers(pttcall,
                        64);
        Intent videocall = new Intent("lte.trunk.action.VIEDO_CALL_STATE_CHANGED");
        List<ResolveInfo> videoReceivers = RuntimeEnv.appContext.getPackageManager()
                .queryBroadcastReceivers(videocall,
                        64);
        return hasReceivers(abroadReceivers)
                || (hasReceivers(pttReceivers) && hasReceivers(videoReceivers));
    }

    /**
     * A null or empty list counts as no receivers.
     */
    private boolean hasReceivers(List<ResolveInfo> receiverInfos)
    {
        if (receiverInfos == null)
        {
            return false;
        }
        return !receiverInfos.isEmpty();
    }

    /**
     * Central SIP decision, called from onCreate, DATA_CENTER_AVAILABLE, SIP_RECEIVE_USER_LOGIN,
     * SIP_REMOTE_SERVICE_READY and every package change. Btrunc mode, a new 3GPP phone,
     * unavailable SIP or an unavailable data center each return without changing the current
     * registration.
     */
    private void registerToSipIfNeeded()
    {
        if (TappSmeUtils.isWorkInBtrunc() || TApp3GppSelectUtils.isNew3GppPhone())
        {
            MyLog.i("BaseLifeService", "------return, is Btrunc trunking mode, do not sip register or unregister");
            return;
        }

        // register to sip common mode and normal mode or unregister to sip
        // common mode
        MyLog.i("BaseLifeService", "------setRegisterFlag");
        if (!VideoEngine.getInstance().isSipAvailable())
        {
            MyLog.i("BaseLifeService", "sip not avaliable");
            return;
        }
        if (!DataManager.getDefaultManager().isAvailable())
        {
            MyLog.i("BaseLifeService", "Data Center not avaliable");
            return;
        }
        // Without UI receivers for call broadcasts the service actively unregisters. Otherwise the
        // MCPTT flag picks between the normal and MCPTT registration calls.
        if (!hasCallReceivers())
        {
            MyLog.i("BaseLifeService", "UI not avaliable");
            VideoEngine.getInstance().unregisterToSip();
        }
        else if (!(VideoEngine.getInstance().isMCPTTMode()))
        { 
            MyLog.i("BaseLifeService", "register to sip not mcptt mode");
            VideoEngine.getInstance().registerToSip();
        }
        else
        {
            MyLog.i("BaseLifeService", "register to sip mcptt mode");
            VideoEngine.getInstance().registerToSipMcptt();
        }
    }

    /**
     * Clears engineInitialized so that a DATA_CENTER_AVAILABLE arriving after re-creation runs
     * initVideoEngine again instead of reLoadData. super.onDestroy runs last, after the engine
     * teardown.
     */
    @Override
    public void onDestroy()
    {
        MyLog.i("BaseLifeService", "onDestroy");
        VideoEngine.getInstance().releasePushToken();
        CapabilityManagerImpl.getDefault().destory();
        engineInitialized = false;
        VideoEngine.getInstance().videoServiceDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        MyLog.i("BaseLifeService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        MyLog.i("BaseLifeService", "onBind, Intent " + intent.getAction());

        // Only intents accepted by isStartIntent receive the shared binder. Any other bind gets
        // null.
        if (isStartIntent(intent))
        {
            if (binder == null)
            {
                binder = new VideoServiceBinder();
            }
            return binder;
        }
        return null;
    }

    /**
     * Announces readiness, then snapshots SIP and media availability, since their readiness
     * broadcasts may have arrived before this point. For example, SIP true and media false leaves
     * supportH265 false and updateH265Support does nothing until MEDIA_SERVICE_READY arrives.
     */
    @Override
    protected void onServiceReady()
    {
        MyLog.i("BaseLifeService", "Video Servic ready"
                + ",send broadcast:"
                + "lte.trunk.tapp.action.VIDEO_REMOTE_SERVICE_READY");
        Intent i = new Intent("lte.trunk.tapp.action.VIDEO_REMOTE_SERVICE_READY");
        i.addFlags(16777216);
        sendBroadcast(i, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

        sipServerFinished = VideoEngine.getInstance().isSipAvailable();
        mediaServerFinished = VideoEngine.getInstance().isMediaAvailable();
        MyLog.i("BaseLifeService", "mIsSipServerFinish : " + sipServerFinished + ", mIsMediaServerFinish : " + mediaServerFinished);
        // When both flags are false, updateH265Support would have no effect, so skipping it
        // changes nothing. The HEVC codec query runs only when the media side is available.
        if (sipServerFinished || mediaServerFinished) {
            if (mediaServerFinished) {
                supportH265 = VideoEngine.getInstance().getCodecCapabilityByFormat(2, false, MediaFormat.MIMETYPE_VIDEO_HEVC);
                MyLog.i("BaseLifeService", "mIsSupportH265 : " + supportH265);
            }
            updateH265Support();
        }
    }

    /**
     * The client id is ignored; the engine is told only that a client went down.
     */
    @Override
    public void onClientDown(int cid)
    {
        VideoEngine.getInstance().onClientDown();
    }

    @Override
    protected String getServiceName()
    {
        // Name this service is known by in the base class's service handling.
        return "videosvc";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Moves the service to the foreground before delegating, on every start command.
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Sends the boot-time emergency PTP call broadcast at most once. It requires an enterprise
     * terminal, an emergency boot not yet handled by SMEManager, and VoIP support. Any failed
     * check returns without setting the latch, so the next video EAPP_REGISTED retries.
     */
    private void sendEmergencyBootBroadcast()
    {
        if (registeredBroadcastSent)
        {
            MyLog.i("BaseLifeService", "registed is send broadcast");
            return;
        }

        if (!TappAbility.isEnterpriseTerminal())
        {
            MyLog.i("BaseLifeService", "ACTION_EAPP_REGISTED is not TDTerminal return");
            return;
        }

        PowerManagerEx mPowerManagerEx;
        mPowerManagerEx = new PowerManagerEx(getApplicationContext());
        if (!mPowerManagerEx.isEmergencyBoot())
        {
            MyLog.i("BaseLifeService", "is not EmergencyBoot ");
            return;
        }
        // 是否处理过紧急模式，true or false
        if (SMEManager.getDefault().isEmergencyBootHandled())
        {
            MyLog.i("BaseLifeService", " isEmergencyBootHandled =true");
            return;
        }

        if (!TDSMEManager.isSupportVOIP())
        {
            MyLog.i("BaseLifeService", "current donot support voip , return");
            return;
        }

        Intent intent = new Intent();
        intent.setAction("lte.trunk.tapp.bootStartEmergencyPtpCall");
        intent.addFlags(16777216);
        getApplicationContext().sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        registeredBroadcastSent = true;
    }

    /**
     * The receiver built here handles login, data-center, SIP, push, eApp-registration and media
     * events. It is registered with the SEND_TAPP_BROADCAST sender permission, so only senders
     * holding it are delivered.
     */
    private void registerEventReceiver()
    {
        addLifeServiceListener(new DefLifeServiceListener()
        {
            @Override
            public void onBeforeCreate()
            {
                MyLog.i("BaseLifeService", "----onBeforeCreate , intMyReceiver ");

                eventReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        MyLog.i("BaseLifeService", "==##receive " + action);

                        // Initializes the engine on the first data-center signal and reloads
                        // engine data on later ones. In both cases it re-runs the SIP decision and
                        // refreshes the MCPTT mode; the return value is discarded.
                        if ("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE".equals(action))
                        {
                            if (!engineInitialized)
                            {
                                initVideoEngine();
                            }
                            else
                            {
                                VideoEngine.getInstance().reLoadData();
                            }
                            registerToSipIfNeeded();
                            VideoEngine.getInstance().getIsMcPTTMode();
                        }
                        else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_USER_LOGOUT" + action);
                            // Logout order: calls are released before the database is cleared, and
                            // then the push token is dropped.
                            VideoEngine.getInstance().releaseAllCall();
                            VideoEngine.getInstance().clearDB();
                            VideoEngine.getInstance().releasePushToken();
                        }
                        else if ("lte.trunk.action.tapp.USER_LOGIN".equals(action))
                        {
                            // The unread broadcast goes out first for every login. loginMode is
                            // read with default 3 for the database branches, so a missing extra
                            // matches neither 1 nor 0. Mode 1 releases calls for offline use and
                            // rebuilds the database. Mode 0 rebuilds it and syncs the Amba state.
                            sendUnReadCallBroadCast();
                            if (intent.getIntExtra("loginMode", 3)
                                    == 1)
                            {
                                MyLog.i("BaseLifeService", "receive ACTION_USER_LOGIN, LOGIN_OFFLINE");
                                VideoEngine.getInstance().releaseAllCallWhenOffline();
                                VideoEngine.getInstance().clearDB();
                                VideoEngine.getInstance().createDB();
                            }
                            else if (intent.getIntExtra("loginMode", 3)
                                    == 0)
                            {
                                MyLog.i("BaseLifeService", "receive ACTION_USER_LOGIN and LOGIN_SUCCESS =" + action);
                                VideoEngine.getInstance().clearDB();
                                VideoEngine.getInstance().createDB();
                                syncAmbaStateAuthor();
                            }
                            VideoEngine.getInstance().getIsMcPTTMode();
                            // Read again with default 1, so a missing extra falls to the else
                            // branch and releases the push token. Only mode 0 reaches the
                            // push-token request and the user-DN check.
                            int loginMode = intent.getIntExtra("loginMode", 1);
                            MyLog.i("BaseLifeService", "login mode=" + loginMode);
                            if (loginMode == 0)
                            {
                                // On login, only version codes of 400 and above request a token. A
                                // version of exactly 300 requests one instead on
                                // PUSH_SERVICE_AVAILABLE, so for example 350 requests it on
                                // neither path.
                                if (getEappVersionCode() >= 400)
                                {
                                    VideoEngine.getInstance().requestPushToken();
                                }
                                String userDn = SMManager.getDefaultManager()
                                        .getUserdn();
                                String userDnBefore = VideoEngine.getInstance().getUserDn();
                                MyLog.i("BaseLifeService", "new dn = " + Utils.toSafeText(userDn)
                                        + ", old dn = " + Utils.toSafeText(userDnBefore));
                                // DN comparison ignores case, so "Abc" and "abc" count as the same
                                // user and keep the node table. Different non-null DNs store the
                                // new one and clear the node table. If either DN is null, the new
                                // value is stored as-is, which may be null.
                                if (userDnBefore != null && userDn != null)
                                {
                                    if (userDnBefore.equalsIgnoreCase(userDn))
                                    {
                                        MyLog.i("BaseLifeService", "userDn is same ");
                                    }
                                    else
                                    {
                                        MyLog.i("BaseLifeService", "userDn is not same ");
                                        VideoEngine.getInstance().setUserDn(userDn);
                                        VideoEngine.getInstance().clearNewNodeTable();
                                    }
                                }
                                else
                                {
                                    VideoEngine.getInstance().setUserDn(userDn);
                                }
                                syncAmbaStateAuthor();
                            }
                            else
                            {
                                VideoEngine.getInstance().releasePushToken();
                            }
                        }
                        else if ("lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN".equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_SIP_RECEIVE_USER_LOGIN =" + action);
                            registerToSipIfNeeded();
                        }
                        else if ("lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY".equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_SIP_REMOTE_SERVICE_READY");
                            // Runs the SIP decision now that the remote SIP service is up, then
                            // marks SIP ready so H.265 support can be forwarded once media is also
                            // ready.
                            registerToSipIfNeeded();
                            sipServerFinished = true;
                            updateH265Support();
                        }
                        else if ("lte.trunk.action.PUSH_SERVICE_AVAILABLE".equals(action))
                        {
                            if (getEappVersionCode() == 300)
                            {
                                VideoEngine.getInstance().requestPushToken();
                            }
                        }
                        else if ("lte.trunk.tapp.action.EAPP_REGISTED".equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_EAPP_REGISTED");
                            String module = intent.getStringExtra("module");
                            // Only registrations for the "video" module are handled. Missing SRTP
                            // or RRA extras default to false and overwrite the engine's earlier
                            // values before the emergency-boot check.
                            if(module != null && module.equals("video"))
                            {
                                boolean supportSrtp = intent.getBooleanExtra("eappsupportsrtp", false);
                                MyLog.i("BaseLifeService", "receive ACTION_EAPP_REGISTED supportSrtp: " + supportSrtp);
                                VideoEngine.getInstance().setSupportSrtp(supportSrtp);
                                boolean isSupportRRA = intent.getBooleanExtra("rraability", false);
                                MyLog.i("BaseLifeService", "receive ACTION_EAPP_REGISTED isSupportRRA: " + isSupportRRA);
                                VideoEngine.getInstance().setIsSupportRRA(isSupportRRA);
                                sendEmergencyBootBroadcast();
                            }
                        }
                        else if ("lte.trunk.tapp.action.MEDIA_SERVICE_READY".equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_MEDIA_SERVICE_READY");
                            // Queries HEVC capability with the same arguments as onServiceReady,
                            // so whichever path runs last sets supportH265.
                            supportH265 = VideoEngine.getInstance().getCodecCapabilityByFormat(2, false, MediaFormat.MIMETYPE_VIDEO_HEVC);
                            MyLog.i("BaseLifeService", "isSupportH265 : " + supportH265);
                            mediaServerFinished = true;
                            updateH265Support();
                        }
                    }
                };

                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
                myIntentFilter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
                myIntentFilter.addAction("lte.trunk.action.tapp.USER_LOGIN");
                // register to sip and get sip state from remote sip service.
                myIntentFilter.addAction("lte.trunk.tapp.action.SIP_REMOTE_SERVICE_READY");
                myIntentFilter.addAction("lte.trunk.tapp.action.EAPP_UNREGISTED");
                myIntentFilter.addAction("lte.trunk.tapp.action.SIP_RECEIVE_USER_LOGIN");
                myIntentFilter.addAction("lte.trunk.action.PUSH_SERVICE_AVAILABLE");
                myIntentFilter.addAction("lte.trunk.tapp.action.EAPP_REGISTED");
                //VideoMediaService available Broadcast
                myIntentFilter.addAction("lte.trunk.tapp.action.MEDIA_SERVICE_READY");
                // Uses the four-argument registerReceiver, so the permission is required of the
                // sender. A null handler means delivery on the main thread.
                registerReceiver(eventReceiver, myIntentFilter,
                        "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
            }

            // Unregisters only when onBeforeCreate built the receiver, which avoids an unregister
            // for a receiver that was never registered.
            @Override
            public void onDestroy()
            {
                if (eventReceiver != null)
                {
                    unregisterReceiver(eventReceiver);
                }
            }
        });
    }

    /**
     * Both readiness flags must be true. For example, media ready with SIP not ready leaves the
     * engine's H.265 setting untouched until SIP_REMOTE_SERVICE_READY.
     */
    private void updateH265Support() {
        if (mediaServerFinished && sipServerFinished) {
            VideoEngine.getInstance().setIsSupportH265(supportH265);
        }
    }

    /**
     * Any package add, remove or replace can change which receivers exist, and hasCallReceivers
     * depends on that. So this receiver re-runs the SIP decision for all three actions; the if
     * blocks only log.
     */
    private void registerPackageReceiver()
    {
        addLifeServiceListener(new DefLifeServiceListener()
        {
            @Override
            public void onBeforeCreate()
            {
                packageReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        MyLog.i("BaseLifeService", "==##receive " + action);

                        if (Intent.ACTION_PACKAGE_ADDED.equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_PACKAGE_ADDED");
                        }
                        if (Intent.ACTION_PACKAGE_REMOVED.equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_PACKAGE_REMOVED");
                        }
                        if (Intent.ACTION_PACKAGE_REPLACED.equals(action))
                        {
                            MyLog.i("BaseLifeService", "receive ACTION_PACKAGE_REPLACED");
                        }

                        registerToSipIfNeeded();
                    }
                };
                IntentFilter myPackageIntentFilter = new IntentFilter();
                myPackageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                myPackageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                myPackageIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a package: data URI, and without this scheme the filter
                // would not match them.
                myPackageIntentFilter.addDataScheme("package");

                // Registered without a sender permission, unlike the other two receivers.
                registerReceiver(packageReceiver, myPackageIntentFilter);
            }

            @Override
            public void onDestroy()
            {
                if (packageReceiver != null)
                {
                    unregisterReceiver(packageReceiver);
                }
            }
        });
    }

    private void registerPowerReportReceiver()
    {
        addLifeServiceListener(new DefLifeServiceListener()
        {
            @Override
            public void onBeforeCreate()
            {

                // Only enterprise terminals register. On POWERREPORT_STARTED the engine
                // re-registers with the power manager, and the sender must hold
                // POWERREPORT_MANAGER.
                if (TappAbility.isEnterpriseTerminal())
                {
                    MyLog.i("BaseLifeService", "is TDTerminal, add powerManagerReceiver listener");
                    powerReportReceiver = new BroadcastReceiver()
                    {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            MyLog.i("BaseLifeService", "receiver POWERREPORT_STARTED broadcast");
                            VideoEngine.getInstance().registerToPowerManager();
                        }
                    };
                    IntentFilter powerManagerReceiver = new IntentFilter();
                    powerManagerReceiver.addAction("lte.trunk.terminal.POWERREPORT_STARTED");
                    registerReceiver(powerReportReceiver, powerManagerReceiver,
                            "lte.trunk.permission.POWERREPORT_MANAGER", null);
                }
            }

            @Override
            public void onDestroy()
            {
                if (powerReportReceiver != null)
                {
                    unregisterReceiver(powerReportReceiver);
                }
            }
        });
    }

    /**
     * Counts unread call-log entries in three groups by type and broadcasts them to the UI. The
     * call count is the sum of two type ranges. If a query throws, counts assigned before it keep
     * their values and the rest stay 0; for example, upload 2 then a monitor failure sends 2, 0,
     * 0. The broadcast is sent either way.
     */
    public void sendUnReadCallBroadCast()
    {
        Intent intent = new Intent("lte.trunk.tapp.action.UPDATE_MISSED_CALL");

        int nUploadUnread = 0;
        int nMonitorUnread = 0;
        int nCallUnRead = 0;

        CallLog callLog = new CallLog();
        try
        {
            nUploadUnread = callLog.queryUnreadCalls("(type = 110 or type = 111 or type = 112)");
            nMonitorUnread = callLog.queryUnreadCalls("(type = 107 or type = 108 or type = 109)");
            nCallUnRead = callLog.queryUnreadCalls("(type = 104 or type = 105 or type = 106)")
                    + callLog.queryUnreadCalls("(type = 113 or type = 114 or type = 115)");
        }
        catch (Exception e)
        {
            MyLog.i("BaseLifeService", "sendUnReadCallBroadCast exception : " + e.toString());
        }
        intent.addFlags(16777216);

        intent.putExtra("uploadUnread", nUploadUnread);
        intent.putExtra("monitorUnread", nMonitorUnread);
        intent.putExtra("callUnRead", nCallUnRead);
        MyLog.i("BaseLifeService", "sendUnReadCallBroadCast");
        // Sent through the application context held in RuntimeEnv, restricted to holders of
        // RECEIVE_TAPP_BROADCAST.
        RuntimeEnv.appContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }

    // Binder 接口实现
    protected class VideoServiceBinder extends IVideoService.Stub
    {
        /**
         * funcInfo is only the label passed to RuntimeEnv.checkPermission with VIDEO_MANAGER. What
         * happens on a failed check depends on that method.
         */
        private void enforcePermission(String funcInfo)
        {
            RuntimeEnv.checkPermission("BaseLifeService", VideoService.this,
                    "lte.trunk.permission.VIDEO_MANAGER", funcInfo);
        }

        @Override
        public int videoCall(CallInfo callinfo)
                throws RemoteException
        {
            // A missing CallInfo or remote number returns 404 before the permission check.
            if (null == callinfo || null == callinfo.remoteNum)
            {
                MyLog.i("BaseLifeService", "where: videoCall, errorcode: 404, reason: callInfo is null");
                return 404;
            }
            enforcePermission("videoCall");
            MyLog.i("BaseLifeService", "call callInfo:" + callinfo);
            return VideoEngine.getInstance().videoCall(callinfo);
        }

        @Override
        public int accept(CallInfo callinfo)
                throws RemoteException
        {
            // A null CallInfo returns 1014, the same code the sid checks below use for invalid
            // input.
            if (null == callinfo)
            {
                MyLog.e("BaseLifeService", "where: accept, errorcode: 1014, reason: callInfo is null");
                return 1014;
            }
            enforcePermission("accept");
            MyLog.i("BaseLifeService", "accept, sid:" + callinfo.sid);
            return VideoEngine.getInstance().accept(callinfo);
        }

        @Override
        public int hangup(int sid, int callStateCause)
                throws RemoteException
        {
            // Valid session ids are 1 to 10 inclusive. For example, 0 or 11 returns 1014 and the
            // engine is never called.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "where: hangup, errorcode: 1014, reason: sid Error");
                return 1014;
            }
            enforcePermission("hangup");
            MyLog.i("BaseLifeService", "hangup, sid:" + sid);
            return VideoEngine.getInstance().hangup(sid, callStateCause);
        }

        @Override
        public int refused(int sid, int callStateCause)
                throws RemoteException
        {
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "refused , sid Error!!! sid:" + sid + " error");
                return 1014;
            }
            enforcePermission("refused");
            MyLog.i("BaseLifeService", "refused, sid:" + sid + " code:" + callStateCause);
            return VideoEngine.getInstance().refuse(sid, callStateCause);
        }

        @Override
        public int ringing(int sid)
                throws RemoteException
        {
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "ringing , sid Error!!! sid:" + sid + " error");
                return 1014;
            }
            enforcePermission("ringing");
            MyLog.i("BaseLifeService", "ring, sid:" + sid);

            return VideoEngine.getInstance().ringing(sid);
        }

        @Override
        public boolean requestUpGradeToEmergency(int sid)
        {
            MyLog.i("BaseLifeService", "RequestUpGradeToEmergency, sid:" + sid);
            // Same 1 to 10 sid range, but failure is reported as false because of the boolean
            // return type.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "requestUpGradeToEmergency , sid Error!!! sid:"
                        + sid + " error");
                return false;
            }
            enforcePermission("requestUpGradeToEmergency");
            return VideoEngine.getInstance().requestUpGradeToEmergency(sid);
        }

        @Override
        public int getIncomingRingType(int sid)
                throws RemoteException
        {
            // An out-of-range sid returns 1014 through the same int channel that carries the ring
            // type, so callers cannot tell the two apart by type alone.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "getIncomingRingType , sid Error!!! sid:" + sid + " error");
                return 1014;
            }
            enforcePermission("getIncomingRingType");
            MyLog.i("BaseLifeService", "getIncomingRingType sid:" + sid);
            return VideoEngine.getInstance().getIncomingRingType(sid);
        }

        @Override
        public void playIncomingRing(int sid) throws RemoteException
        {
            // The void method gives no sign of the rejection; an out-of-range sid is only logged.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "playIncomingRing , sid Error!!! sid:" + sid + " error");
                return;
            }
            enforcePermission("playIncomingRing");
            MyLog.i("BaseLifeService", "playIncomingRing sid:" + sid);
            VideoEngine.getInstance().playIncomingRing(sid);
        }

        @Override
        public void stopIncomingRing() throws RemoteException
        {
            enforcePermission("stopIncomingRing");
            MyLog.i("BaseLifeService", "stopIncomingRing");
            VideoEngine.getInstance().stopIncomingRing();
        }

        @Override
        public CallInfo getCallInfo(int sid)
                throws RemoteException
        {
            // An out-of-range sid returns null, the same result the engine may give for an unknown
            // session.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "getCallInfo , sid Error!!! sid:" + sid + " error");
                return null;
            }
            enforcePermission("getCallInfo");
            MyLog.i("BaseLifeService", "getCallInfo sid:" + sid);
            return VideoEngine.getInstance().getCallInfo(sid);
        }

        @Override
        public boolean checkSidIsValid(int sid)
        {
            // No range check here; any sid, including 0 or negatives, goes to the engine for
            // validation.
            enforcePermission("checkSidValid");
            MyLog.i("BaseLifeService", "checkSidIsValid sid:" + sid);
            return VideoEngine.getInstance().checkSidIsValid(sid);
        }

        @Override
        public IMessageManager getMessageMgr() throws RemoteException
        {
            // Wraps the base class's message-manager binder in a proxy on each call.
            return IMessageManager.Stub.asInterface(mMsgMgrBinder);
        }

        @Override
        public int getCallState()
        {
            enforcePermission("getCallState");
            return VideoEngine.getInstance().getCallState();
        }
        
        @Override
        public int getEmergencyVoipCallState()
        {
            enforcePermission("getEmergencyVoipCallState");
            return VideoEngine.getInstance().getEmergencyVoipCallState();
        }

        @Override
        public void setNotifyType(List<Bundle> notifytypes)
                throws RemoteException
        {
            // A null list returns early and keeps the current notify data. A non-null list
            // replaces it: the old entries are cleared before parsing.
            if (null == notifytypes)
            {
                MyLog.e("BaseLifeService", "setNotifyType , Error!!!  notifytypes is null , return");
                return;
            }
            enforcePermission("setNotifyType");
            VideoNotifyProcess.getInstance().clear();
            // Because of the earlier clear, an exception on one bundle keeps only the entries
            // added before it. For example, in a 3-item list a bad second bundle leaves just the
            // first.
            try
            {
                for (int i = 0; i < notifytypes.size(); i++)
                {
                    Bundle bundle = notifytypes.get(i);
                    VideoNotifyData data = new VideoNotifyData(bundle.getInt("CALL_TYPE"),
                            bundle.getInt("CALL_ICONID"),
                            bundle.getString("CALL_CALLINFO_OUTGO"),
                            bundle.getString("CALL_CALLINFO_INCOMING"),
                            bundle.getString("CALL_CALLINFO_ONGOING_OUT"),
                            bundle.getString("CALL_CALLINFO_ONGOING_IN"),
                            bundle.getString("CALL_CLASS_NAME"),
                            (PendingIntent) bundle.getParcelable("CALL_ONGOING_PendingIntent"),
                            (PendingIntent) bundle.getParcelable("CALL_OUTGOING_PendingIntent"));
                    VideoNotifyProcess.getInstance().addVideoNotifyData(data);
                }
            }
            catch (Exception e)
            {
                MyLog.e("BaseLifeService", e.toString());
            }
        }

        @Override
        public void sendVideoSurveillancePTZ(String videoSource, int PTZCommand)
                throws RemoteException
        {
            // A null source is logged and ignored before the permission check, so nothing reaches
            // the engine.
            if (null == videoSource)
            {
                MyLog.e("BaseLifeService", "sendVideoSurveillancePTZ , Error!!!  remoteNumber is null , return");
                return;
            }
            enforcePermission("sendVideoSurveillancePTZ");
            VideoEngine.getInstance().sendVideoSurveillancePTZ(videoSource, PTZCommand);
        }

        @Override
        public void playOutgoingRing(int sid) throws RemoteException
        {
            // Same 1 to 10 sid range as the other ring calls. Out-of-range values are dropped
            // silently.
            if (sid > 10 || sid < 1)
            {
                MyLog.e("BaseLifeService", "playOutgoingRing , sid Error!!! sid:" + sid + " error");
                return;
            }
            enforcePermission("playOutgoingRing");
            VideoEngine.getInstance().playOutgoingRing(sid);
        }

        @Override
        public void stopOutgoingRing() throws RemoteException
        {
            enforcePermission("playOutgoingRing");
            VideoEngine.getInstance().stopOutgoingRing();
        }

        @Override
        public boolean isNat() throws RemoteException
        {
            enforcePermission("playOutgoingRing");
            return VideoEngine.getInstance().isNat();
        }

        @Override
        public List<Bundle> queryCameraListNodes(int level_id, int beginpos)
                throws RemoteException
        {
            enforcePermission("queryCameraListNodes");
            return VideoEngine.getInstance().queryCameraListNodes(level_id, beginpos);
        }

        @Override
        public List<Bundle> queryCameraListExistNextNodes(int level_id, int beginpos)
                throws RemoteException
        {
            enforcePermission("queryCameraListExistNextNodes");
            return VideoEngine.getInstance().queryCameraListExistNextNodes(level_id,
                    beginpos);
        }

        @Override
        public List<Bundle> queryCameraListNoNextNodes(int level_id, int beginpos)
                throws RemoteException
        {
            enforcePermission("queryCameraListNoNextNodes");
            return VideoEngine.getInstance().queryCameraListNoNextNodes(level_id,
                    beginpos);
        }

        @Override
        public boolean deleteUploadRecordByTaskID(String taskid)
                throws RemoteException
        {
            enforcePermission("deleteUploadRecordByTaskID");
            return VideoEngine.getInstance().deleteUploadRecordByTaskID(taskid);
        }

        @Override
        public List<Bundle> queryUploadRecordByStatus(int state)
                throws RemoteException
        {
            enforcePermission("queryVideoUploadTask");
            return VideoEngine.getInstance().queryUploadRecordByStatus(state);
        }

        @Override
        public String uploadVideoFile(String filepath, byte[] picture)
                throws RemoteException
        {
            // A null path returns the "video_upload_file_not_existed" string instead of a task
            // result.
            if (null == filepath)
            {
                MyLog.e("BaseLifeService", "uploadVideoFile , Error!!!  filepath is null , return");
                return "video_upload_file_not_existed";
            }
            enforcePermission("uploadVideoFiles");
            return VideoEngine.getInstance().uploadVideoFile(filepath, picture);
        }

        @Override
        public boolean deleteMultiUploadRecordByTaskID(List<String> list)
                throws RemoteException
        {
            // A null list returns false. The list goes to the engine's list overload of
            // deleteUploadRecordByTaskID.
            if (null == list)
            {
                MyLog.e("BaseLifeService", "deleteMultiUploadRecordByTaskID , Error!!!  list is null , return");
                return false;
            }
            enforcePermission("deleteMultiUploadRecordByTaskID");
            return VideoEngine.getInstance().deleteUploadRecordByTaskID(list);
        }

        @Override
        public String queryCameraInfo(String cameraId) throws RemoteException
        {
            // A null id returns null before any permission check.
            if (null == cameraId)
            {
                MyLog.e("BaseLifeService", "queryCameraInfo , Error!!!  cameraDN is null , return");
                return null;
            }
            enforcePermission("queryCameraInfo");
            return VideoEngine.getInstance().queryCameraInfo(cameraId);
        }

        @Override
        public String queryCameraName(String cameraId) throws RemoteException
        {
            if (null == cameraId)
            {
                MyLog.e("BaseLifeService", "queryCameraName , Error!!!  cameraDN is null , return");
                return null;
            }
            // Two checks run under different labels, queryCameraInfo and queryCameraName, before
            // the lookup.
            enforcePermission("queryCameraInfo");
            enforcePermission("queryCameraName");
            return VideoEngine.getInstance().queryCameraName(cameraId);
        }

        @Override
        public boolean cancelUploadRecordByTaskID(String taskId) throws RemoteException
        {
            enforcePermission("cancelUploadRecordByTaskID");
            return VideoEngine.getInstance().cancelUploadRecordByTaskID(taskId);
        }

        @Override
        public void setSpeakerStatus(boolean isOn)
        {
            enforcePermission("setSpeakerStatus");
            MyLog.i("BaseLifeService", "setSpeakerStatus");
            VideoEngine.getInstance().setSpeakerStatus(isOn);
        }

        @Override
        public void setNotifyScreenshot(Bitmap screenshot, int type)
        {
            // A null bitmap is dropped. Otherwise the screenshot and type go straight to
            // VideoNotifyProcess.
            if (null == screenshot)
            {
                MyLog.e("BaseLifeService", "setNotifyScreenshot , Error!!!  cameraDN is null , return");
                return;
            }
            VideoNotifyProcess.getInstance().addVideoNotifyScreenshot(screenshot, type);
        }

        @Override
        public void requestNodeCamerafromNetWork(String localId,
                boolean getNewFlag, int beginpos, int offset, String topId,
                String topDate)
        {
            // Forwards the paging and top-node arguments unchanged; the engine defines their
            // ranges.
            enforcePermission("requsetNodeCamerafromNetWork");
            MyLog.i("BaseLifeService", "requsetNodeCamerafromNetWork");
            VideoEngine.getInstance().requestNodeCamerafromNetWork(localId, getNewFlag,
                    beginpos, offset, topId, topDate);
        }

        @Override
        public List<Bundle> queryNodeCamera(String localId, int type, int offset)
        {
            enforcePermission("queryNodeCamera");
            return VideoEngine.getInstance().queryNodeCamera(localId, type, offset);
        }

        @Override
        public void registerCameralist()
        {
            enforcePermission("registerCameralist");
            VideoEngine.getInstance().registerCameralist();
        }

        @Override
        public boolean getHierarchyNodeCapability()
        {
            enforcePermission("getHierarchyNodeCapability");
            return VideoEngine.getInstance().getHierarchyNodeCapability();
        }

        @Override
        public String queryCameraListNextId(String nodeId)
        {
            enforcePermission("queryCameraListNextId");
            return VideoEngine.getInstance().queryCameraListNextId(nodeId);
        }

        @Override
        public int queryPTZInfo(String cameraId)
        {
            enforcePermission("queryPTZInfo");
            return VideoEngine.getInstance().queryPTZInfo(cameraId);
        }

        @Override
        public String getTopNodeId()
        {
            enforcePermission("getTopNodeId");
            return VideoEngine.getInstance().getTopNodeId();
        }

        @Override
        public String getTopNodeTime()
        {
            enforcePermission("getTopNodeTime");
            return VideoEngine.getInstance().getTopNodeTime();
        }

        @Override
        public int getCountByLevelId(String nodeId)
        {
            enforcePermission("getTopNodeTime");
            return VideoEngine.getInstance().getCountByLevelId(nodeId);
        }

        @Override
        public int getTotalCountByLevelId(String nodeId)
        {
            enforcePermission("getTotalCountByLevelId");
            return VideoEngine.getInstance().getTotalCountByLevelId(nodeId);
        }

        @Override
        public void updateCameraList()
        {
            enforcePermission("updateCameraList");
            MyLog.i("BaseLifeService", "updateCameraList");
            VideoEngine.getInstance().updateCameraList();
        }

        @Override
        public void refreshVideoUploadProgress()
        {
            enforcePermission("refreshVideoUploadProgress");
            MyLog.i("BaseLifeService", "refreshVideoUploadProgress");
            VideoEngine.getInstance().refreshVideoUploadProgress();
        }

        @Override
        public boolean checkVideoPermission(int videoType)
        {
            enforcePermission("checkVideoTypePermission");
            MyLog.i("BaseLifeService", "checkVideoTypePermission");
            return VideoEngine.getInstance().checkVideoPermission(videoType);
        }

        @Override
        public boolean checkAudioCallPermission(int audioCallType)
        {
            enforcePermission("checkVideoTypePermission");
            MyLog.i("BaseLifeService", "checkAudioCallPermission type:" + audioCallType);
            return VideoEngine.getInstance().checkAudioCallPermission(audioCallType);
        }

        @Override
        public boolean checkExtraDevicePermission(int extraDeviceType)
                throws RemoteException
        {
            MyLog.i("BaseLifeService", "checkExtraDevicePermission type:" + extraDeviceType);
            return VideoEngine.getInstance().checkExtraDevicePermission(extraDeviceType);

        }

        @Override
        public String searchCamerasList(String keyName, int beginpos, int offset)
        {
            enforcePermission("searchCamerasList");
            return VideoEngine.getInstance().searchCamerasList(keyName, beginpos,
                    offset);
        }

        @Override
        public CameraInfoReport getsearchedCamerasList()
        {
            enforcePermission("getsearchedCamerasList");
            return VideoEngine.getInstance().getsearchedCamerasList();
        }

        /**
         * Push and release of a half-duplex call are passed straight to the engine, which returns
         * the result code.
         */
        @Override
        public int dialHalfDuplexPress() {
            return VideoEngine.getInstance().dialHalfDuplexPress();
        }

        @Override
        public int dialHalfDuplexRelease() {
            return VideoEngine.getInstance().dialHalfDuplexRelease();
        }

        @Override
        public void hangupHalfDuplexCall() {
            VideoEngine.getInstance().hangupHalfDuplexCall();
        }

        @Override
        public boolean isMCPTTMode() {
            return VideoEngine.getInstance().isMCPTTMode();
        }

        @Override
        public void updateCameraCapability() {
            VideoEngine.getInstance().updateCameraCapability();
        }

        @Override
        public String matchCameraFormat(int callSid) throws RemoteException {
            return VideoEngine.getInstance().matchCameraFormat(callSid);
        }

        @Override
        public void updateNotificationWhenLocalChanged() throws RemoteException {
            VideoEngine.getInstance().updateNotificationWhenLocalChanged();
        }

        @Override
        public boolean isSupportSrtp() throws RemoteException {
           // Answers from this binder's isSrtpEncryptEnable, which asks the engine, and not from
           // the SRTP flag the EAPP_REGISTED broadcast stores through setSupportSrtp.
           return isSrtpEncryptEnable();
        }

        @Override
        public void queryNameFromCloud(String number, int sessionID) throws RemoteException {
            VideoEngine.getInstance().queryCloudName(number, sessionID);
        }

        @Override
        public boolean isBluetoothConnected() throws RemoteException {
            return VideoEngine.getInstance().isBluetoothConnected();
        }

        @Override
        public boolean isHeadsetConnected() throws RemoteException {
            return VideoEngine.getInstance().isHeadsetConnected();
        }

        @Override
        public void setHalfDuplexCallPlayerMute(boolean isMuted)
                throws RemoteException {
            VideoEngine.getInstance().setHalfDuplexCallPlayerMute(isMuted);
        }

        @Override
        public String queryCamerasDetailsFromNetwork(List<String> collectionCameras) {
            MyLog.i("BaseLifeService", "VideoService queryCamerasDetailsFromNetwork");
            // Null or empty lists return null and never reach the network query.
            if (collectionCameras == null || collectionCameras.size() == 0) {
                MyLog.e("BaseLifeService", "cameras is null or size is 0.");
                return null;
            }
            return VideoEngine.getInstance().queryCamerasDetailsFromNetwork(collectionCameras);
        }

        @Override
        public List<String> collectionCamera(List<String> cameraId) {
            MyLog.i("BaseLifeService", "VideoService collectionCamera");
            // Same null-or-empty guard; null tells the caller no collection was attempted.
            if (cameraId == null || cameraId.size() == 0) {
                MyLog.e("BaseLifeService", "collection camera failed! cameras is null or size is 0.");
                return null;
            }
            return VideoEngine.getInstance().collectionCamera(cameraId);
        }

        @Override
        public List<Bundle> requestQueryCollectionedCameras() {
            return VideoEngine.getInstance().requestQueryCollectionedCameras();
        }

        @Override
        public List<String> removeCollectedCameras(List<String> cameraId) {
            // Null or empty input returns null before the engine is called.
            if (cameraId == null || cameraId.size() == 0) {
                MyLog.e("BaseLifeService", "remove collected camera failed! cameras is null or size is 0.");
                return null;
            }
            return VideoEngine.getInstance().removeCollectedCameras(cameraId);
        }

        @Override
        public boolean getCollectionStatus(String cameraId) {
            if(cameraId == null) {
                MyLog.i("BaseLifeService", "(getCollectionStatus fail) the camera is null");
                return false;
            }
            return VideoEngine.getInstance().getCollectionStatus(cameraId);
        }

        @Override
        public int getCollectionCount() {
            return VideoEngine.getInstance().getCollectionCount();
        }

        @Override
        public boolean rraAbilityRequest(int sid, String format) {
            MyLog.i("BaseLifeService", "VideoService rraAbilityRequest");
            // Only format is checked. sid goes to the engine without the 1 to 10 range check used
            // elsewhere.
            if(format == null) {
                MyLog.e("BaseLifeService", "format is null , return");
                return false;
            }
            return VideoEngine.getInstance().rraAbilityRequest(sid, format);
        }

        @Override
        public boolean isSupportRRA() {
           // Reads the engine's RRA flag, which the video EAPP_REGISTED branch sets from the
           // rraability extra.
           return VideoEngine.getInstance().getIsSupportRRA();
        }

        @Override
        public boolean getRegistrationStatus() {
           return VideoEngine.getInstance().isRegisted();
        }

        @Override
        public void hangupAmbientCall() throws RemoteException {
            MyLog.i("BaseLifeService", "VideoService hangupAmbientCall");
            VideoEngine.getInstance().hangupAmbientCall();
        }

        @Override
        public void refreshNameToSession(String number, String name) throws RemoteException {
            // Number and name are logged only through Utils.toSafeText and Utils.toSafeId, never
            // as raw values.
            MyLog.i("BaseLifeService", "refreshNameToSession number: " + Utils.toSafeText(number)
                    + ", name: " + Utils.toSafeId(name));
            VideoEngine.getInstance().refreshNameToSession(number, name);
        }

        @Override
        public void releaseSession(int sid, int reason) throws RemoteException {
            MyLog.i("BaseLifeService", "releaseSession by UI, sid: " + sid + ", reason: " + reason);
            // Routes to the engine's UI-initiated release, passing the UI's reason code unchanged.
            VideoEngine.getInstance().releaseSessionByUI(sid, reason);
        }

        @Override
        public boolean isSrtpEncryptEnable() throws RemoteException {
            // Queried from the engine on every call, not cached in this service.
            boolean srtpEncryptValue = VideoEngine.getInstance().isSrtpEncryptEnable();
            MyLog.i("BaseLifeService", "isSrtpEncryptEnable:" + srtpEncryptValue);
            return srtpEncryptValue;
        }
    }
}
