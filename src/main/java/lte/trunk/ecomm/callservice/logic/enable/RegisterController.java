/*
 * Manages B-TrunC registration for a caller-owned UserInfo. The constructor gets the phone from
 * PhoneFactory, listens for tapp broadcasts and creates a RegisterHandler. It subscribes that
 * handler to registration status changes, then queries the current status and the group list.
 * Status messages pass from RegisterHandler to registerMessageHandle and then to
 * updateRegisterStatus, which rewrites the shared UserInfo, stores the default user and server
 * addresses, and broadcasts the outcome; after a success on a TD network, uploadUECapability sends
 * the camera formats. configCapacity builds the UE, audio and video capability sets for the phone,
 * and startRegister asks the phone to register; each phone call is skipped when PhoneFactory
 * returned no phone.
 */
package lte.trunk.ecomm.callservice.logic.enable;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import lte.trunk.ecomm.callservice.btrunc.BtruncPhone;
import lte.trunk.ecomm.callservice.logic.PhoneFactory;
import lte.trunk.ecomm.callservice.logic.bean.ProcessStatus;
import lte.trunk.ecomm.callservice.logic.bean.UserInfo;
import lte.trunk.ecomm.callservice.logic.engine.TransportMsgEngine;
import lte.trunk.ecomm.callservice.logic.utils.ConfigParamsUtils;
import lte.trunk.ecomm.common.ability.Ability;
import lte.trunk.ecomm.common.constants.capability.audio.AmrSupportList;
import lte.trunk.ecomm.common.utils.ClassUtil;
import lte.trunk.ecomm.common.utils.MsgToObjUtils;
import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.ecomm.common.utils.TerminalTypeUtils;
import lte.trunk.ecomm.common.utils.UserNumberUtil;
import lte.trunk.ecomm.frmlib.atcomponent.bean.BtruncRegInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.H26XParameter;
import lte.trunk.ecomm.frmlib.commandinterface.bean.NetworkCapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.ServerListInfo;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.UECapability;
import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoCodecCapability;
import lte.trunk.ecomm.frmlib.commandinterface.container.Container;
import lte.trunk.ecomm.frmlib.commandinterface.container.btrunc.BTruncContainer;
import lte.trunk.tapp.sdk.common.VersionUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.tmo.TmoManager;

public class RegisterController
{
    private static final String TAG = "RegisterController";
    
    private static final boolean DEBUG = true;
    
    public static final int BTRUNC_BCREG_TYPE_UPDATE_INFO = 2;
    
    /**
     * Sent as arg1 of the START_REOPTION message when an OPTION broadcast arrives.
     */
    private static final int OPTION_FOR_HEARTBEAT = 1;
    
    private Context mContext;
    
    private PowerManager.WakeLock mWakeLock;
    
    private BtruncPhone mPhone;
    
    private Handler mHandler;
    
    private BroadcastReceiver registerBroadcastReceiver;
    
    /**
     * Set only when uploadUECapability runs with registerCameraBroadcast true; stays null
     * otherwise.
     */
    private BroadcastReceiver cameraChangeReceiver = null;
    
    /**
     * UserInfo owned by the caller and changed in place here; its hasRegister and mdcInfo fields
     * decide whether the TD capability upload runs.
     */
    private UserInfo mCurUserInfo;
    
    /**
     * Must run on a thread with a Looper, because RegisterHandler uses the no-argument Handler
     * constructor, which binds to the current thread's Looper. mHandler is created before it is
     * handed to registForBtruncRegistStatus, and the status and group queries run last, after that
     * subscription.
     */
    public RegisterController(Context context, UserInfo userInfo)
    {
        this.mContext = context;
        this.mCurUserInfo = userInfo;
        
        PhoneFactory.makePhone();
        mPhone = PhoneFactory.getBtruncPhone();
        mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);
        
        // 注册对登陆动作的广播监听
        registerBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                MyLog.i(TAG, "registerBroadcastReceiver,get ActionSet=" + intent.getAction());
                // All three actions are ignored unless the terminal works in B-TrunC mode.
                if (!SmeUtils.isWorkInBtrunc())
                {
                    MyLog.i(TAG, "registerBroadcastReceiver not in btrunc mode.");
                    return;
                }
                String action = intent.getAction();
                if ("lte.trunk.tapp.action.START_REGISTE".equals(action))
                {
                    
                }
                else if ("lte.trunk.tapp.action.OPTION".equals(action))
                {
                    MyLog.i(TAG, "registerBroadcastReceiver will send RE_OPTION");
                    // Handing the work to mHandler moves it from the receiver callback onto the
                    // handler's thread; arg1 carries OPTION_FOR_HEARTBEAT.
                    mHandler.obtainMessage(RegisterHandler.START_REOPTION, OPTION_FOR_HEARTBEAT, 0)
                            .sendToTarget();
                }
                else if ("lte.trunk.tapp.action.CAPABILITY_OPTION".equals(action))
                {
                    MyLog.i(TAG, "registerBroadcastReceiver capability updated");
                    
                }
                else
                {
                    MyLog.e(TAG, "registerBroadcastReceiver,unknown ActionSet="
                            + SecurityUtils.toSafeText(intent.getAction()));
                }
                
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.START_REGISTE");
        filter.addAction("lte.trunk.tapp.action.OPTION");
        filter.addAction("lte.trunk.tapp.action.CAPABILITY_OPTION");
        // Only senders holding SEND_TAPP_BROADCAST can deliver these actions; with a null
        // scheduler, onReceive runs on the main thread.
        mContext.registerReceiver(registerBroadcastReceiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST",
                null);
        
        mHandler = new RegisterHandler();
        
        if (mPhone != null)
        {
            // Status changes arrive on mHandler as MSG_REGISTER_STATUS_CHANGE; with no phone, this
            // class receives no status updates.
            mPhone.registForBtruncRegistStatus(mHandler, RegisterHandler.MSG_REGISTER_STATUS_CHANGE, null);
        }
        
        queryRegStatus();
        queryGroupList();
    }
    
    /**
     * Binds to the Looper of the thread that constructs it and passes every message to
     * registerMessageHandle.
     */
    private class RegisterHandler extends Handler
    {
        private final static int MSG_REGISTER_STATUS_CHANGE = 1;
        
        // 重新发送心跳
        private final static int START_REOPTION = 13;
        
        public RegisterHandler()
        {
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            registerMessageHandle(msg);
        }
    }
    
    /**
     * Returns true for the two known codes and false for any other code, which is only logged. On
     * a status change, the register info is applied first, so the hasRegister and isTDNetWork
     * checks that follow see the new state; when both are true, the camera capability is uploaded
     * and a camera-change receiver is registered.
     */
    private boolean registerMessageHandle(Message msg)
    {
        MyLog.i(TAG, "registerMessageHandle,msg=" + msg.what + ",start");
        switch (msg.what)
        {
            case RegisterHandler.MSG_REGISTER_STATUS_CHANGE:
                MyLog.i(TAG, Thread.currentThread().getName());
                // 处理注册状态
                updateRegisterStatus((BtruncRegInfo) MsgToObjUtils.covertMessageToObj(msg));
                // 登陆成功后的处理
                if (mCurUserInfo.hasRegister && isTDNetWork())
                {
                    uploadUECapability(true);
                }
                break;
            case RegisterHandler.START_REOPTION:
                break;
            default:
                MyLog.e(TAG, "msg (" + msg.what + ") is unknown,do nothing");
                return false;
        }
        return true;
    }
    
    /**
     * Sends camera formats only when DataManager is available and at least one of the front, back
     * or extra formats is non-empty; when all three are empty, nothing is sent and no receiver is
     * registered. While DataManager is unavailable, it reschedules itself on mHandler every 3000
     * ms with the same flag and no retry limit. Example: a first call with true while DataManager
     * is down is retried 3 s later with true; once DataManager is up and the back format is
     * non-empty, the container is sent and the receiver registered.
     */
    private void uploadUECapability(final boolean registerCameraBroadcast)
    {
        if (DataManager.getDefaultManager().isAvailable())
        {
            String supportFront = ConfigParamsUtils.getFrontCameraFmt();
            String supportBack = ConfigParamsUtils.getBackCameraFmt();
            String supportOut = ConfigParamsUtils.getExtraCameraFmt();
            if (!TextUtils.isEmpty(supportFront) || !TextUtils.isEmpty(supportBack)|| !TextUtils.isEmpty(supportOut))
            {
                // UE type is 0 for a handheld, 1 for a vehicle terminal and -1 when neither check
                // matches; the handheld test comes first.
                Container container = new Container();
                // 0: 手持终端, 1: 车载终端
                container.ueInfo.setUeType(TerminalTypeUtils.isHandType() ? 0
                        : (TerminalTypeUtils.isCarType() ? 1 : -1));
                container.ueCameraCapability.setSupportFront(supportFront);
                container.ueCameraCapability.setSupportBack(supportBack);
                container.ueCameraCapability.setSupportOut(supportOut);
                TransportMsgEngine engine = new TransportMsgEngine();
                engine.send(container);

                if (registerCameraBroadcast)
                {
                    // register BroadcastReceiver
                    cameraChangeReceiver = new BroadcastReceiver()
                    {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            ClassUtil.log(RegisterController.this, "BroadcastReceiver", "cameraChangeReceiver");
                            // Reacts only on a TD network. The upload is posted to mHandler so it
                            // runs on the handler's thread, and it passes false so no further
                            // receiver is registered.
                            if (isTDNetWork())
                            {
                                mHandler.post(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        uploadUECapability(false);
                                    }
                                });
                            }
                        }
                    };
                    IntentFilter cameraChange = new IntentFilter();
                    cameraChange.addAction("lte.trunk.tapp.action.CAPABILITY_OPTION");
                    // Senders must hold RECEIVE_TAPP_BROADCAST here, whereas the constructor's
                    // receiver for the same action requires SEND_TAPP_BROADCAST.
                    mContext.registerReceiver(cameraChangeReceiver, cameraChange,
                            "lte.trunk.permission.RECEIVE_TAPP_BROADCAST",
                            null);
                }
            }
        }
        else
        {
            ClassUtil.log(this, "uploadUECapability", "DataManager not available");
            mHandler.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    uploadUECapability(registerCameraBroadcast);
                }
            }, 3000);
        }
    }
    
    // 发送注册命令
    public void startRegister(int type,UECapability ueTrunkCap, AudioCodecCapability audioCodecCapability,
            VideoCodecCapability videoCodecCapability)
    {
        // Process status moves to REGISTING before the phone is asked, even when no phone exists.
        ProcessStatus.update(ProcessStatus.Status.REGISTING);
        if (mPhone != null)
        {
            mPhone.startRegister(type,ueTrunkCap, audioCodecCapability, videoCodecCapability);
        }
    }
    
    /**
     * On an enterprise terminal, the query is made only when the modem's service state is 1, which
     * the log calls IN_SERVICE; other terminals skip that check. A refused query is only logged
     * and never retried.
     */
    protected void queryRegStatus()
    {
        MyLog.i(TAG, "queryRegStatus()");
        if (Ability.isEnterpriseTerminal() && TmoManager.getDefault().getServiceState() != 1)
        {
            MyLog.e(TAG, "queryRegStatus fail, modem service not in IN_SERVICE");
        }
        else if (mPhone != null)
        {
            mPhone.queryRegStatus();
        }
    }
    
    /**
     * Uses the same service-state gate as queryRegStatus.
     */
    protected void queryGroupList()
    {
        MyLog.i(TAG, "queryGroupList()");
        if (Ability.isEnterpriseTerminal() && TmoManager.getDefault().getServiceState() != 1)
        {
            MyLog.e(TAG, "queryGroupList fail, modem service not in IN_SERVICE");
        }
        else if (mPhone != null)
        {
            mPhone.queryGroupList();
        }
    }
    
    // 根据注册结果更新用户信息
    private boolean updateRegisterStatus(BtruncRegInfo mRegInfo)
    {
        // Status 1 means registered, 0 means unregistered and any other value a failure. Returns
        // false for null info and for a failure, and true for 1 and 0.
        if (null == mRegInfo)
        {
            MyLog.e(TAG, "updateRegisterStatus,mRegInfo=null,return");
            return false;
        }
        MyLog.i(TAG, "updateRegisterStatus,mRegInfo=" + mRegInfo.toString());
        // On success the user fields are filled first, because the default-user save reads userDn
        // and userName, and configAllServerIpParameters reads serverList set here.
        if (1 == mRegInfo.getStatus())
        {
            // 注册成功
            ProcessStatus.update(ProcessStatus.Status.REGISTED);
            // hasRegister用于区分是否注册成功过，而isDefaultUser只是代表默认用户
            mCurUserInfo.hasRegister = true;
            mCurUserInfo.loginMode = 0;
            // 非默认用户
            mCurUserInfo.isDefaultUser = false;
            // 用户信息
            mCurUserInfo.userDn = mRegInfo.getUserNumber();
            UserNumberUtil.UserNumber userNumber = UserNumberUtil.getIdNumber(mCurUserInfo.userDn);
            // countryCode falls back to an empty string when the number cannot be parsed.
            mCurUserInfo.countryCode = (null != userNumber) ? userNumber.countryNumber : "";
            mCurUserInfo.userName = mRegInfo.getUserName();
            mCurUserInfo.emgGrpNum = mRegInfo.getEmergencyGrpNum();
            mCurUserInfo.emgPrivateNum = mRegInfo.getEmergencyPrivateNum();
            mCurUserInfo.networkCap = mRegInfo.getNetTrunkCapability();
            mCurUserInfo.privateNetCap = mRegInfo.getPrivateNetCap();
            
            // mdcInfo is replaced only when TransMsg is present; otherwise the previous value
            // stays, and so does the isTDNetWork answer based on it.
            if (mRegInfo.getTransMsg() != null)
            {
                mCurUserInfo.mdcInfo = mRegInfo.getTransMsg().mdcInfo;
            }
            // A null list is stored as is, and configAllServerIpParameters then sets no server.
            mCurUserInfo.serverList = mRegInfo.getServerList();
            
            // 正式用户的用户信息
            MyLog.i(TAG, "updateRegisterStatus,mCurUserInfo=" + mCurUserInfo.toString());
            ProcessStatus.update(ProcessStatus.Status.UPDATE_DEFAULT_USER);
            // 设置默认账号值
            ConfigParamsUtils.setDefaultUser(mCurUserInfo.userDn, mCurUserInfo.userName);
            
            // 设置服务器参数
            configAllServerIpParameters();
            // 通知eApp
            sendEAppRegisterStatusBroadCast(true);
            
            // 1.nas version 从btrunc获取TransMsg，设置服务器版本
            if (mRegInfo.getTransMsg() != null)
            {
                // The server version is set only when TransMsg exists; the EApp version and local
                // IP after it are refreshed on every success.
                EnableManager.getInstance().setServerVersion(mRegInfo.getTransMsg().nasVersion.getVersion());
            }
            // 2.terminal version
            VersionUtil.ProductVersion productVersion =
                    EnableManager.getInstance().updateEAppVersion(true);
            // 3.ip
            String localIp = EnableManager.getInstance().updateLocalIp(true);
            MyLog.i(TAG, "updateRegisterStatus,init version=" + productVersion + ", localIp=" + SecurityUtils.toSafeText(localIp));
        }
        else if (0 == mRegInfo.getStatus())
        {
            // On unregistration the broadcast goes out before hasRegister is cleared, and the
            // other user fields keep their last values.
            ProcessStatus.update(ProcessStatus.Status.UNREGISTED);
            MyLog.e(TAG, "updateRegisterStatus unRegister,cause=" + mRegInfo.getCause());
            // 通知eApp
            sendEAppRegisterStatusBroadCast(false);
            mCurUserInfo.hasRegister = false;
        }
        else
        {
            // 处理注册失败
            ProcessStatus.update(ProcessStatus.Status.REGIST_EXCEPTION);
            // A failure clears hasRegister but sends no broadcast, unlike status 0.
            mCurUserInfo.hasRegister = false;
            MyLog.e(TAG, "updateRegisterStatus fail,cause=" + mRegInfo.getCause());
            return false;
        }
        return true;
    }
    
    /**
     * Reads the shared flag that updateRegisterStatus and setRegisterState write.
     */
    public boolean hasRegister()
    {
        MyLog.i(TAG, "hasRegister=" + mCurUserInfo.hasRegister);
        return mCurUserInfo.hasRegister;
    }
    
    /**
     * Lets outside code set the flag directly; ProcessStatus is left unchanged.
     */
    public void setRegisterState(boolean hasRegist)
    {
        MyLog.i(TAG, "setRegisterState=" + hasRegist);
        mCurUserInfo.hasRegister = hasRegist;
    }
    
    private void handleDefaultConfig()
    {
    }
    
    /**
     * False while no mdcInfo has been stored; otherwise the result of mdcInfo.isTdMdc().
     */
    public boolean isTDNetWork()
    {
        boolean isTDNetWork = false;
        if (mCurUserInfo.mdcInfo != null)
        {
            // 判断当前是否为TD专网
            if (mCurUserInfo.mdcInfo.isTdMdc())
            {
                isTDNetWork = true;
            }
            else
            {
                isTDNetWork = false;
            }
        }
        MyLog.i(TAG, "isTDNetWork=" + isTDNetWork);
        return isTDNetWork;
    }
    
    /**
     * 通知E应用 注册成功或注销成功
     */
    @SuppressLint("WrongConstant")
    private void sendEAppRegisterStatusBroadCast(boolean isRegisted)
    {
        // The action is chosen by the flag, and only receivers holding RECEIVE_TAPP_BROADCAST get
        // it.
        Intent intent = new Intent(isRegisted ? "lte.trunk.ecomm.action.BTRUNC_REGISTED" : "lte.trunk.ecomm.action.BTRUNC_UNREGISTED");
        intent.addFlags(16777216);
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
    }
    
    /**
     * Returns at once when UserInfo or its server list is null, and an empty list sets nothing.
     * Types 1, 2 and 3 store the address with the port turned into a string; for example, type 2
     * with port 8080 calls setMmssServerAddress(ip, "8080"). Type 4 broadcasts the NTP server
     * instead of storing it, and other types are logged and skipped.
     */
    private void configAllServerIpParameters()
    {
        if (mCurUserInfo == null || mCurUserInfo.serverList == null)
        {
            return;
        }
        
        for (ServerListInfo serverIp : mCurUserInfo.serverList)
        {
            switch (serverIp.getServerType())
            {
                case 1:
                    ConfigParamsUtils.setGisServerAddress(serverIp.getIpAddr(),
                            String.valueOf(serverIp.getPort()));
                    MyLog.i(TAG, "configAllServerIpParameters SERVIER_LOCATION ip="
                            + SecurityUtils.toSafeText(serverIp.getIpAddr()) + "     port="
                            + SecurityUtils.toSafeText(String.valueOf(serverIp.getPort())));
                    break;
                case 2:
                    ConfigParamsUtils.setMmssServerAddress(serverIp.getIpAddr(),
                            String.valueOf(serverIp.getPort()));
                    MyLog.i(TAG, "configAllServerIpParameters SERVIER_MEDIA_MSM ip="
                            + SecurityUtils.toSafeText(serverIp.getIpAddr()) + "     port="
                            + SecurityUtils.toSafeText(String.valueOf(serverIp.getPort())));
                    break;
                case 3:
                    ConfigParamsUtils.setMmsServerAddress(serverIp.getIpAddr(),
                            String.valueOf(serverIp.getPort()));
                    MyLog.i(TAG, "configAllServerIpParameters SERVIER_MEDIA_ACCESSORY ip="
                            + SecurityUtils.toSafeText(serverIp.getIpAddr()) + "     port="
                            + SecurityUtils.toSafeText(String.valueOf(serverIp.getPort())));
                    break;
                
                case 4:
                    // NTP服务器
                    Intent intent = new Intent("lte.trunk.action.CONFIG_NTP_SERVER");
                    // The port is put in with getPort's own type, not as a string like the stored
                    // addresses.
                    intent.putExtra("ip", serverIp.getIpAddr());
                    intent.putExtra("port", serverIp.getPort());
                    mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
                    MyLog.i(TAG, "notifyNTPServerParameters," + "ip=" + serverIp.getIpAddr() + ", port=" + serverIp.getPort());
                    break;
                
                default:
                    MyLog.e(TAG, "unknown Server ip,do nothing. " + serverIp.getIpAddr() + ", port=" + serverIp.getPort());
                    break;
            }
        }
    }
    
    /**
     * Returns false without touching ProcessStatus when an enterprise terminal's modem is not at
     * service state 1. Otherwise it sets CONFIG_CAPACITY and returns true, even with no phone.
     * container must be non-null, since its nasVersion is written.
     */
    public boolean configCapacity(NetworkCapability networkCap, BTruncContainer container)
    {
        UECapability ueTrunkCap;
        AudioCodecCapability audioCodecCap;
        VideoCodecCapability videoCodecCap;
        MyLog.i(TAG, "configCapacity networkCap = " + (networkCap != null ? networkCap.toString() : null));
        if (Ability.isEnterpriseTerminal() && TmoManager.getDefault().getServiceState() != 1)
        {
            MyLog.e(TAG, "configCapacity fail,modem service not in IN_SERVICE");
            return false;
        }
        ProcessStatus.update(ProcessStatus.Status.CONFIG_CAPACITY);
        // 半双工终端是指当传输信道只能提供一个方向传输通路时的信道传输方式
        boolean isSupportHalfDuplexCall = true;
        boolean isSupportE2EEncrypty = false;
        // Without a network capability, half-duplex defaults to supported and end-to-end
        // encryption to unsupported; with one, both come from the network.
        if (networkCap != null)
        {
            isSupportHalfDuplexCall = networkCap.isSupportHalfDuplexCall();
            isSupportE2EEncrypty = networkCap.isSupportE2EEncrypty();
        }
        
        // UE compatibilities upload
        ueTrunkCap = new UECapability();
        // amr over pdcp 开关
        ueTrunkCap.setAmrOverPdcp(AmrSupportList.isAmrOverPdcpOn());
        ueTrunkCap.setNasVideo(true);
        ueTrunkCap.setHalfDuplexCall(isSupportHalfDuplexCall);
        ueTrunkCap.setE2EEncrypty(isSupportE2EEncrypty);
        
        // PDCP头压缩，暂不支持
        ueTrunkCap.setPdcpHeadCompress(false);
        
        // 音频
        audioCodecCap = new AudioCodecCapability();
        // H245 AudioCapbility codec部分
        SupportAudioCodec supportAudioCodec = new SupportAudioCodec();
        // AMR-NB is the only audio codec offered; the AMR-over-PDCP flag is read from the same
        // AmrSupportList switch as the UE capability.
        supportAudioCodec.setAmrNb(true);
        // 当前只配置支持AmrNB
        audioCodecCap.setSupportAudioCodec(supportAudioCodec);
        // AudioCapbility amr option 部分
        AmrPara amrParam = new AmrPara();
        // Rate1220 为TRUE才表示, enume_amr_rate_bitmap 下的 1220 bps (GSM-EFR)
        amrParam.setRate1220(true);
        // pTime20 为TRUE才表示, mPTime 下的 20 ms
        amrParam.setpTime20(true);
        
        // amr over pdcp 开关
        amrParam.setSupportAmrOverPdcp(AmrSupportList.isAmrOverPdcpOn());
        // 节约带宽
        amrParam.setPayloadFormatSaveBandwidth(true);
        // byte aligned
        amrParam.setPayloadFormatByteAlignment(true);
        audioCodecCap.setAmrParam(amrParam);
        
        // video support codec
        String backFmt = ConfigParamsUtils.getBackCameraFmt();
        // H.264 Parameter
        H26XParameter h264Param = new H26XParameter();
        // Resolution flags come from the back camera format alone; each flag is true when that
        // format contains the named token.
        h264Param.setRate25(true);
        // 后摄像头是否支持分辨率配置
        h264Param.setrD1_720_576(ConfigParamsUtils.isResolutionsContain(backFmt, "D1"));
        h264Param.setrCIF_352_288(ConfigParamsUtils.isResolutionsContain(backFmt, "CIF"));
        h264Param.setrQCIF_176_144(ConfigParamsUtils.isResolutionsContain(backFmt, "QCIF"));
        h264Param.setR720p_1280_720(ConfigParamsUtils.isResolutionsContain(backFmt, "720P"));
        h264Param.setR1080p_1920_1088(ConfigParamsUtils.isResolutionsContain(backFmt, "1080P"));
        
        // H.265 Parameter
        H26XParameter h265Param = new H26XParameter();
        // H.265 gets exactly the same rate and resolution flags as H.264.
        h265Param.setRate25(true);
        h265Param.setrD1_720_576(ConfigParamsUtils.isResolutionsContain(backFmt, "D1"));
        h265Param.setrCIF_352_288(ConfigParamsUtils.isResolutionsContain(backFmt, "CIF"));
        h265Param.setrQCIF_176_144(ConfigParamsUtils.isResolutionsContain(backFmt, "QCIF"));
        h265Param.setR720p_1280_720(ConfigParamsUtils.isResolutionsContain(backFmt, "720P"));
        h265Param.setR1080p_1920_1088(ConfigParamsUtils.isResolutionsContain(backFmt, "1080P"));
        
        // 视频能力
        videoCodecCap = new VideoCodecCapability();
        SupportVideoCodec supportVideoCodec = new SupportVideoCodec();
        supportVideoCodec.setH264(true);
        supportVideoCodec.setH265(true);// 支持H265
        videoCodecCap.setSupportVideoCodec(supportVideoCodec);
        videoCodecCap.setH264Param(h264Param);
        videoCodecCap.setH265Param(h265Param);
        
        // The client version from EnableManager goes into the caller's container before the phone
        // receives it.
        container.nasVersion.value = EnableManager.getInstance().getClietVsersion();
        
        if (mPhone != null)
        {
            mPhone.configUeTrunkCap(ueTrunkCap, audioCodecCap, videoCodecCap, container);
        }
        return true;
    }
    
    /**
     * Uses the same enterprise service-state gate as configCapacity, and returns true whether or
     * not a phone exists.
     */
    public boolean clearUeCapbility()
    {
        MyLog.i(TAG, "clearUeCapbility");
        if (Ability.isEnterpriseTerminal() && TmoManager.getDefault().getServiceState() != 1)
        {
            MyLog.e(TAG, "clearUeCapbility fail, modem service not in IN_SERVICE");
            return false;
        }
        if (mPhone != null)
        {
            mPhone.clearUeCapbility();
        }
        return true;
    }
    
}
