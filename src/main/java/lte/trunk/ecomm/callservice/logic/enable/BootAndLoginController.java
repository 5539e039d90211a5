/*
 * Keeps the trunking call service's user and registration state in step with login broadcasts,
 * remote-lock broadcasts and network and channel service changes, and drives the
 * RegisterController to re-register, query status, configure capability and fetch groups when
 * these change. The constructor wires every listener, and the listeners forward work to a handler
 * running on the looper of the thread that built the controller. Service-state callbacks record
 * the current network status in mNetworkStatus, which gates a 50 ms retry loop that waits until
 * the SME works in Btrunc and RILJ is connected before querying registration. A successful RILJ
 * connect status message triggers the same query sequence.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;

import lte.trunk.ecomm.callservice.basephone.channelmachine.BtruncServiceState;
import lte.trunk.ecomm.callservice.basephone.channelmachine.StateChangeListener;
import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.bean.ProcessStatus;
import lte.trunk.ecomm.callservice.logic.bean.UserInfo;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.PlatformOperator;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 监听用户登录事件
 * 
 *
 */
public class BootAndLoginController {
    /** 日志tag */
    private static final String TAG = "BootAndLoginController";
    
    /**
     * T1615
     *  1, 根据PTT优先级抢占RTP打断。     
     *  0, 只要申请PTT，总会打断RTP正在播放
     */
    String uriInterruptedByPriorityuri = DataManager.getUriFor(
            "cm_tapp_config",
            "T1615");
    
    /**
     * The values 0, 1 and 2 below are the service status codes matched in the TMO listener's
     * onServiceStateChanged switch; -1 is only a local "nothing received yet" marker.
     */
    private static final int NETWORK_STATUS_INIT = -1;
    
    private static final int NETWORK_STATUS_OUT_OF_SERVICE = 0;
    
    private static final int NETWORK_STATUS_IN_SERVICE = 1;
    
    private static final int NETWORK_STATUS_POWER_OFF = 2;
    
    /**
     * Starts at -1 so that the first status reported is always recorded by setNetworkStatus. The
     * delayed SME query stops retrying whenever this is not IN_SERVICE.
     */
    private int mNetworkStatus = NETWORK_STATUS_INIT;
    
    /** 承载全局的上下文 */
    private Context mContext;
    
    /** 无线通道管理类 */
    private BtruncPhone mPhone;
    
    /** 主线程的消息处理类 */
    private Handler mHandler;
    
    /** 标识当前用户的信息 */
    private UserInfo mCurUserInfo;
    
    /** 用户的广播 */
    private BroadcastReceiver userBroadcastReceiver;
    
    /** 终端远程锁机广播 */
    private BroadcastReceiver imeiRemoteLockBroadcastReceiver;
    
    /**
     * Receives all registration, capability and group-list requests; it is created after both
     * receivers are registered.
     */
    private RegisterController mRegCtrl;
    
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param uInfo
     *            标识当前用户信息
     */
    BootAndLoginController(Context context, UserInfo uInfo) {
        MyLog.i(TAG, "BootAndLoginController start");
        mContext = context;
        // The phone must exist before the RILJ connect registration on the next lines, because
        // later status changes arrive as EVENT_RILJ_CONNECT_STATUS_CHANGE messages on mHandler.
        PhoneFactory.makePhone();
        mPhone = PhoneFactory.getBtruncPhone();
        // The handler is built without an explicit looper, so every posted Runnable and delayed
        // message runs on the looper of the thread calling this constructor.
        mHandler = new MyHandler();
        mPhone.registForBtruncRiljConnect(mHandler, MyHandler.EVENT_RILJ_CONNECT_STATUS_CHANGE, null);
        mCurUserInfo = uInfo;
        
        userBroadcastReceiver = new BroadcastReceiver() {
            
            /**
             * onReceive
             * 
             * @param context
             *            上下文
             * @param intent
             *            广播的消息
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                MyLog.i(TAG, "userBroadcastReceiver,receive Action=" + action);
                
                // Broadcasts are dropped entirely unless the SME currently works in Btrunc, so
                // account changes that arrive in any other mode do not update mCurUserInfo.
                if (!SmeUtils.isWorkInBtrunc()) {
                    MyLog.i(TAG, "userBroadcastReceiver not run in btrunc call.");
                    return;
                }
                
                if (action == null) {
                    return;
                }
                
                switch (action) {
                    // The account updates are posted rather than run inline, so they run on the
                    // handler's thread in the same order as the other registration steps.
                    case "lte.trunk.action.BTRUNC_ACCOUNT_READY": 
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // Mode 1 makes updateLocalCurUserInfoFromLoginModule mark the user
                                // as the default user.
                                updateLocalCurUserInfoFromLoginModule(1 /* 表示default登录 */);
                            }
                        });
                        break;
                    case "lte.trunk.action.BTRUNC_ACCOUNT_CHANGE":
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                updateLocalCurUserInfoFromLoginModule(0 /* 表示账号变更 */);
                            }
                        });
                        break;
                    case "lte.trunk.action.PROFILE_UPDATE":
                        mHandler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                // A profile update is handled exactly like an account change, with
                                // mode 0.
                                updateLocalCurUserInfoFromLoginModule(0 /* 表示账号变更 */);
                            }
                        });
                        break;
                    case "lte.trunk.action.tapp.USER_LOGIN":
                        // Only loginMode 0 counts as a login. A missing extra yields 3 and, like
                        // any other value, is treated as logged out.
                        int loginMode = intent.getIntExtra("loginMode", 3);
                        if(0 == loginMode){
                            ProcessStatus.update(ProcessStatus.Status.USER_LOGIN_IN);
                        }else{
                            MyLog.i(TAG, "login failed");
                            ProcessStatus.update(ProcessStatus.Status.USER_LOGIN_OUT);
                        }
                        break;
                    default:
                        MyLog.e(TAG, "userBroadcastReceiver,unknown Action=" + action);
                        break;
                }
                
            }
        };
        
        /** 注册广播 */
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
        mFilter.addAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");
        mFilter.addAction("lte.trunk.action.PROFILE_UPDATE");
        mFilter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        // This action is in the filter but has no case in the switch, so it reaches the default
        // branch and is only logged.
        mFilter.addAction("lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED");
        // Only senders holding the READ_USER_STATE permission can deliver these broadcasts.
        mContext.registerReceiver(userBroadcastReceiver,
                mFilter,
                "lte.trunk.permission.READ_USER_STATE",
                null);
        
        imeiRemoteLockBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                {
                    MyLog.i(TAG, "imeiRemoteLockBroadcastReceiver,intent is null, return");
                    return;
                }
                /* remoteLockParam:0表示远程解锁,其它为远程锁机 */
                int Value = intent.getIntExtra("remoteLockParam", 0);
                
                MyLog.i(TAG, "imeiRemoteLockBroadcastReceiver, ( 0 is remote on; 1 is remote temporary off; other is remote permanent off ), value = " + Value);
                
                // 0 reapplies the user's network capability through a fresh container, and 1
                // clears the UE capability. Every other value is only logged here.
                if (Value == 0)
                {
                    mRegCtrl.configCapacity(mCurUserInfo.networkCap, new BTruncContainer());
                }
                else if (Value == 1)
                {
                    mRegCtrl.clearUeCapbility();
                }
            }
        };
        
        /** 注册广播 */
        IntentFilter imeifilter = new IntentFilter();
        imeifilter.addAction("android.intent.action.ACTION_IMEI_REMOTE_LOCK_CONTROL");
            
        // Only senders holding the MDMCLIENT permission can deliver the remote lock broadcast.
        mContext.registerReceiver(imeiRemoteLockBroadcastReceiver,
              imeifilter,
              "lte.trunk.permission.MDMCLIENT",
              null);
            
        
        mRegCtrl = new RegisterController(context, uInfo);
        // Applies the initial network capability once at start-up; the in-service and RILJ paths
        // apply it again later.
        mRegCtrl.configCapacity(mCurUserInfo.networkCap, new BTruncContainer());
        
        // The TMO service-state and call-type listeners are installed only on enterprise
        // terminals. The channel service listener below is installed on every terminal.
        if (Ability.isEnterpriseTerminal()) {
            initTmoListener();
            initCallTypeListener();
        }
        
        registerChannelServiceChangeLister();
    }
    
    private void initTmoListener() {
        TmoManager.getDefault().listen(new TmoPhoneStateListener() {
            // The status is mapped to a ProcessStatus first and recorded in mNetworkStatus
            // afterwards. Any status outside 0 to 2 is still stored even though it triggers no
            // action.
            public void onServiceStateChanged(int status) {
                MyLog.i("LTE_Srv#Tapp", "TmoPhoneStateListener update status = " + status);
                switch (status) {
                    case NETWORK_STATUS_OUT_OF_SERVICE:
                        MyLog.i(TAG, "TmoPhoneStateListener update status = OUT_OF_SERVICE");
                        ProcessStatus.update(ProcessStatus.Status.OUT_OF_SERVICE);
                        break;
                    case NETWORK_STATUS_IN_SERVICE:
                        MyLog.i(TAG, "TmoPhoneStateListener update status = IN_SERVICE");
                        ProcessStatus.update(ProcessStatus.Status.IN_SERVICE);
                        // This runs before setNetworkStatus stores IN_SERVICE, but the first retry
                        // check happens 50 ms later, by which time the value has been stored.
                        processInServiceMessage();
                        break;
                    case NETWORK_STATUS_POWER_OFF:
                        MyLog.i(TAG, "TmoPhoneStateListener update status = POWER_OFF");
                        ProcessStatus.update(ProcessStatus.Status.POWER_OFF);
                        // Power-off marks the controller as unregistered and clears the stored
                        // default user, so the next in-service event starts by querying the
                        // registration status again.
                        mRegCtrl.setRegisterState(false);
                        ConfigParamsUtils.setDefaultUser(null, null);
                        break;
                    default:
                        break;
                }

                setNetworkStatus(status);
            }
        }, PhoneStateListener.LISTEN_SERVICE_STATE);
    }
    
    private void initCallTypeListener() {
        SmeUtils.addCallTypeChangeListener(new SmeUtils.SmeCallTypeChangeListener() {

            @Override
            public void onCallTypeChange(int currentGprType) {
                // A group list is requested only when the call type becomes 8 and the current user
                // has already registered. The query is posted to the handler thread.
                if ((currentGprType == 8)
                        && mCurUserInfo != null && mCurUserInfo.hasRegister) {
                    MyLog.i(TAG, "onCallTypeChange currentGprType = " + currentGprType + ", queryGroupList");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRegCtrl.queryGroupList();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * 接收default帐号消息和帐号切换消息更新本地的帐号配置信息 <br>
     * 已注册且 countryCode、userDn、emgGrpNum 有变化时重新发起注册 <br>
     *
     *loginMode: 0是切换, 1是default
     */
    private void updateLocalCurUserInfoFromLoginModule(int loginMode)
    {
        // The ready flag and the login mode are updated even when no registration exists yet, so a
        // later registration sees the current account. Any mode other than 0 counts as the default
        // user.
        ProcessStatus.update(ProcessStatus.Status.USER_UPDATE);
        mCurUserInfo.hasReady = true;
        mCurUserInfo.loginMode = loginMode;
        mCurUserInfo.isDefaultUser = loginMode == 0 ? false : true;
        if (!mCurUserInfo.hasRegister) {
            MyLog.i(TAG, "updateLocalCurUserInfoFromLoginModule has not Register, return");
            return;
        }
        
        String userDn = "";
        String countryCode = "";
        String emgGrpNum = "";
        
        // Which getters supply the identifiers depends on the solution name. Only Btrunc supplies
        // a country code; WITEN and 3GPP leave it as an empty string, and an unknown name leaves
        // all three empty.
        String localSolutionName = PlatformOperator.getLocalSolutionName();
        switch (localSolutionName) {
            case "WITEN":
                userDn = SMManager.getDefaultManager().getUserdn();
                emgGrpNum = SMManager.getDefaultManager().getEmgCallNum();
                break;
            case "3GPP":
                userDn = SMManager.getDefaultManager().getUserdn();
                emgGrpNum = SMManager.getDefaultManager().getEmgCallNum();
                break;
            case "Btrunc":
                userDn = SMManager.getDefaultManager().getBtruncUserdn();
                countryCode = SMManager.getDefaultManager().getBtruncCountryCode();
                emgGrpNum = SMManager.getDefaultManager().getEmgCallNum();
                break;
            default:
                break;
        }
        
        boolean isNeedNotifyCpSyncFromUDC = false;
        // The stored userDn, countryCode and emgGrpNum are dereferenced here, so they must be
        // non-null. For example, a stored userDn of "100" compared with a new value of "101" sets
        // the flag and triggers a re-registration, while identical values do nothing.
        if (!mCurUserInfo.userDn.equals(userDn) || !mCurUserInfo.countryCode.equals(countryCode) || !mCurUserInfo.emgGrpNum.equals(emgGrpNum))
        {
            isNeedNotifyCpSyncFromUDC = true;
        }
        MyLog.i(TAG, "updateLocalCurUserInfoFromLoginModule mCurUserInfo: loginMode="
                + loginMode + ", countryCode=" + countryCode + ", userDn="
                + SecurityUtils.toSafeText(userDn)
                + ", isNeedNotifyCpSyncFromUDC="
                + isNeedNotifyCpSyncFromUDC);
        
        if (isNeedNotifyCpSyncFromUDC)
        {
            // Re-registers using mode 2 and empty capability objects.
            mRegCtrl.startRegister(2, new UECapability(), new AudioCodecCapability(), new VideoCodecCapability());
        }
        
    }
    
    /**
     * setPriorityInterruptSwitch
     * 设置PTT权限抢占开关
     */
    void setPriorityInterruptSwitch()
    {
        // Falls back to "1" when T1615 is unset. The comparison ignores case, so "1" calls
        // priSwitch(false) and any other value, such as "0", calls priSwitch(true).
        String value = DataManager.getDefaultManager().getString(uriInterruptedByPriorityuri, "1");
        MyLog.i(TAG, "setPriorityInterruptSwitch, (1 is base on priority to interrupt), value = " + value);
        if (mPhone != null)
        {
            mPhone.priSwitch(!"1".equalsIgnoreCase(value));
        }
    }
    
    private void setNetworkStatus(int status) {
        // A repeated status causes neither a log entry nor an assignment. The log shows the
        // previous value, since it prints before the assignment.
        if (mNetworkStatus == status) {
            return;
        }
        MyLog.i(TAG, "setNetworkStatus, (-1 is init; 0 is out_of_service; 1 is in_service; 2 is power_off), mNetworkStatus = " + mNetworkStatus);
        mNetworkStatus = status;
    }
    
    private void processInServiceMessage() {
        if (!PlatformOperator.isBtruncSolutionMode()) {
            MyLog.i(TAG, "processInServiceMessage, solution mode is not btrunc, return");
            return;
        }
        
        // Removing any pending query first keeps at most one retry chain alive when in-service
        // events arrive back to back.
        mHandler.removeMessages(MyHandler.EVENT_SME_READY_DELAY_QUERY);
        // Registration work is only started when both the SME works in Btrunc and RILJ is
        // connected. Otherwise the check is repeated every 50 ms through
        // processSmeReadyDelayQuery.
        if (SmeUtils.isWorkInBtrunc() && isRiljConnected()) {
            MyLog.i(TAG, "processInServiceMessage, sme is ready, rilj is ready");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The registration status is queried only while the controller is not
                    // registered. Capability and the group list are refreshed on every in-service
                    // event.
                    if (!mRegCtrl.hasRegister()) {
                        mRegCtrl.queryRegStatus();
                    }
                    
                    mRegCtrl.configCapacity(mCurUserInfo.networkCap, new BTruncContainer());
                    
                    mRegCtrl.queryGroupList();
                }
            });
            
        } else {
            MyLog.i(TAG, "processInServiceMessage, continue process after 50ms");
            mHandler
                    .sendMessageDelayed(mHandler.obtainMessage(MyHandler.EVENT_SME_READY_DELAY_QUERY), 50);
        }
        
    }
    
    private void processSmeReadyDelayQuery() {
        
        if (!PlatformOperator.isBtruncSolutionMode()) {
            MyLog.i(TAG, "processSmeReadyDelayProcess, solution mode is not btrunc, return");
            return;
        }
        
        // Ends the retry chain once the network has left service, so a chain started by an
        // in-service event does not keep polling after an out-of-service or power-off event.
        if (mNetworkStatus != NETWORK_STATUS_IN_SERVICE) {
            MyLog.i(TAG, "processSmeReadyDelayProcess, mNetworkStatus is not ready, return");
            return;
        }
        
        // Does the same work as the posted Runnable in processInServiceMessage, but it runs
        // directly because this method is already running on the handler thread.
        if (SmeUtils.isWorkInBtrunc() && isRiljConnected()) {
            MyLog.i(TAG, "processSmeReadyDelayQuery, sme is ready, rilj is ready");
            if (!mRegCtrl.hasRegister()) {
                mRegCtrl.queryRegStatus();
            }
            
            mRegCtrl.configCapacity(mCurUserInfo.networkCap, new BTruncContainer());
            
            mRegCtrl.queryGroupList();
            
        } else {
            MyLog.i(TAG, "processSmeReadyDelayProcess, continue process after 50ms");
            mHandler
                    .sendMessageDelayed(mHandler.obtainMessage(MyHandler.EVENT_SME_READY_DELAY_QUERY), 50);
        }
        
    }
    
    private boolean isRiljConnected() {
        boolean isRiljConnected = false;
        
        if (mPhone != null) {
            int ret = mPhone.riljConnectStatus();
            
            // Any status other than -1 counts as connected, and a missing phone counts as not
            // connected.
            isRiljConnected = (-1 != ret) ? true : false;
            
            MyLog.i(TAG, "isRiljConnected, riljConnected = " + isRiljConnected);
        }
        
        return isRiljConnected;
    }
    
    private void registerChannelServiceChangeLister() {
        BtruncServiceState.getInstance().reisteStateChangeListener(new StateChangeListener() {
            
            @Override
            public void stateChange(int state) {
                MyLog.i(TAG, "registerChannelServiceChangeLister, stateChange, state=" + state);
                
                processChannelServiceState(state);
            }
            
        });
    }
    
    private void processChannelServiceState(int state) {
        // Any channel state other than STATE_IN_SERVICE is handled as out of service and also
        // drops the register state, so registration is queried again when service returns.
        if (state != BtruncServiceState.STATE_IN_SERVICE) {
            MyLog.i(TAG, "processChannelServiceState, not in service");
            mRegCtrl.setRegisterState(false);
            
            setNetworkStatus(NETWORK_STATUS_OUT_OF_SERVICE);
            ProcessStatus.update(ProcessStatus.Status.OUT_OF_SERVICE);
        } else {
            MyLog.i(TAG, "processChannelServiceState, in service");
            
            // The network status is set before processInServiceMessage, so the delayed retries
            // pass their IN_SERVICE check.
            setNetworkStatus(NETWORK_STATUS_IN_SERVICE);
            ProcessStatus.update(ProcessStatus.Status.IN_SERVICE);
            processInServiceMessage();
        }
    }
    
    private void handleRiljConnectStatusChange(Message msg) {
        // Only handled in Btrunc solution mode while in channel mode.
        if (!PlatformOperator.isBtruncSolutionMode() || !PlatformOperator.isChannelMode()) {
            MyLog.i(TAG, "handleRiljConnectStatusChange, not in btrunc channel, return");
            return;
        }
        
        // The message payload is unboxed as an Integer, so it must carry a non-null Integer
        // status.
        int newStaus = (Integer) MsgToObjUtils.covertMessageToObj(msg);
        boolean registerStatus = mRegCtrl.hasRegister();
        MyLog.i(TAG, "handleRiljConnectStatusChange, newStaus=" + newStaus + ";registerStatus="
                + registerStatus);
        
        /* RilJ已连接但尚未注册 */
        if ((-1 != newStaus) && (!registerStatus)) {
            
            mRegCtrl.queryRegStatus();
            
            mRegCtrl.configCapacity(mCurUserInfo.networkCap, new BTruncContainer());
            
            mRegCtrl.queryGroupList();
        }
        
    }
    
    /**
     * Dispatches the two internal message codes on the controller's thread: 2 continues the SME
     * readiness retry loop, and 3 delivers RILJ connect status changes registered in the
     * constructor.
     */
    private class MyHandler extends Handler {
        
        private static final int EVENT_SME_READY_DELAY_QUERY = 2;
        
        /* RilJ连接状态发生改变 */
        private static final int EVENT_RILJ_CONNECT_STATUS_CHANGE = 3;
        
        @Override
        public void handleMessage(Message msg) {
            
            // Null messages and unknown codes are ignored.
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_SME_READY_DELAY_QUERY:
                    MyLog.i(TAG, "handle EVENT_SME_READY_DELAY_QUERY message");
                    processSmeReadyDelayQuery();
                    break;
                case EVENT_RILJ_CONNECT_STATUS_CHANGE:
                    MyLog.i(TAG, "handle EVENT_RILJ_CONNECT_STATUS_CHANGE message");
                    handleRiljConnectStatusChange(msg);
                    break;
                default:
                    break;
            }
        }
        
    }
    
}
