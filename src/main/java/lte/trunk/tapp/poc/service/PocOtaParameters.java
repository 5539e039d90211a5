/*
 * Holds the POC service's OTA settings read from the cm_tapp_config data store and keeps them
 * current. The constructor registers a DataObserver on fourteen URIs and then calls
 * updateOtaParameter to load every value; later changes arrive through onDataChanged, which
 * re-reads only the URIs in the changed set. Some values are also pushed into the
 * MulticastController: the power-save switch, the RTP bad-status recovery time and the four
 * multicast detection parameters. Other components read the cached values through the getters.
 */
package lte.trunk.tapp.poc.service;

import java.util.Set;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public class PocOtaParameters
{

    private static final String TAG = "PocOtaParameter";

    /**
     * 省电模式开关;配置为0判断为true
     */
    static final String powerSaveModeUri = DataManager.getUriFor("cm_tapp_config", "T1610");

    /**
     * demo集群时延开关;配置为0判断为true
     */
    static final String demoMcpttDelayUri = DataManager.getUriFor("cm_tapp_config", "T1614");

    /**
     * demomcptt和busimcptt的切换开关; 配置为0判断为true
     */
    private static final String businessMcpttDelayUri = DataManager.getUriFor("cm_tapp_config", "T1616");

    /**
     * 集群保活开关
     */
    private static final String ergAutoRestartUri = DataManager.getUriFor("cm_tapp_config", "T1520");

    /**
     * 拉起热麦的保护时间
     */
    private static final String ergHotMicTimeUri = DataManager.getUriFor("cm_tapp_config", "T1061");

    /**
     * 媒体异常检测需求：RTCP检测周期
     */
    private static final String rtcpDetectionCycleUri = DataManager.getUriFor("cm_tapp_config", "T1617");

    /**
     * 组播RTP恢复链路保持时间
     */
    private static final String multicastLinkBadStatusUri = DataManager.getUriFor("cm_tapp_config",
            "T1618");

    /**
     * 组播检测和监控功能开关
     */
    private static final String multicastDetectUri = DataManager.getUriFor("cm_tapp_config", "T1619");

    /**
     * 组播检测和监控定时器3
     */
    private static final String multicastAbnormalTimeUri = DataManager.getUriFor("cm_tapp_config",
            "T1620");

    /**
     * 组播检测和监控定时器4
     */
    private static final String multicastRecoveryTimeUri = DataManager.getUriFor("cm_tapp_config",
            "T1621");

    /**
     * 组播恢复异常阈值
     */
    private static final String multicastRecoveryThresholdUri = DataManager.getUriFor("cm_tapp_config",
            "T1622");

    /**
     * 滤噪开关
     */
    private static final String atexphoneNoiseReductionUri = DataManager.getUriFor("cm_tapp_config",
            "T1605");

    /**
     * ESMU按键音从hifi处输出开关
     */
    private static final String gpEsPlayRingUri = DataManager.getUriFor("cm_tapp_config", "T1624");

    /**
     * 空口RTP与RTCP异常持续时间定时器
     */
    private static final String rtpAndRtcpAbnormalDetectDurationUri = DataManager.getUriFor(
            "cm_tapp_config", "T1700");

    /**
     * ota数据监听观察者
     */
    private DataObserver observer = null;

    /**
     * Receives the power-save switch, the RTP recovery time and the multicast detection settings;
     * when null, values are only cached and nothing is pushed.
     */
    private MulticastController multicastController = null;

    /**
     * 是否为集群模式
     */
    private boolean isMcpttMode = false;

    /**
     * 省电设置的开关;关闭时为false;打开时为true
     */
    private boolean isPowerSaveMode = false;

    /**
     * demo集群时延开关
     */
    private boolean isSupportDemoMcpttDelay = false;

    /**
     * busi和demo的切换;默认为业务模式
     */
    private boolean isSupportBusinessMcpttDelay = true;

    /**
     * tapp桥接保活特性开关 0表示开启该特性; 1表示关闭该特性
     */
    private boolean isSuportErgAutoReStart = false;

    /**
     * tapp拉起热麦保护时间
     */
    private long ergHotMicTime = 300;

    /**
     * 媒体异常检测需求：RTCP检测周期
     */
    private int rtcpDetectionCycle = 5;

    /**
     * OTA配置组播RTP在异常状态的持续保持时间
     */
    private int multcastLinkBadStatusMaintainTimeS = 0;

    /**
     * 组播检测和监控功能开关，配置为0时为true
     */
    private boolean isSuportMulticastDetect = true;

    /**
     * 组播检测和监控定时器3
     */
    private int multicastAbnormalTime = 12000;

    /**
     * 组播检测和监控定时器4
     */
    private int multicastRecoveryTime = 15000;

    /**
     * 组播恢复异常阈值
     */
    private int multicastRecoveryThreshold = 5;

    /**
     * 组播滤噪默认关闭
     */
    private boolean isAtexphoneNoiseReductionEnable = false;

    /**
     * ESMU按键音从hifi处输出开关
     */
    private boolean isGpEsPlayRingFromHifiSwitch = false;
    /**
     * 空口RTP和RTCP异常持续时间OTA定时器默认值
     */
    private int rtpAndRtcpAbnormalDetectDuration = 20;

    /**
     * The field initializers below only last until updateOtaParameter runs at the end of this
     * constructor, so the effective defaults are the ones passed to getInt.
     */
    public PocOtaParameters(MulticastController multicastController, boolean ismcpttmode)
    {
        MyLog.i(TAG, "PocOtaParameter construnct, ismcpttmode " + ismcpttmode);
        this.multicastController = multicastController;
        isMcpttMode = ismcpttmode;
        // Each block re-reads one URI only when it appears in the changed set, so a single
        // notification can update several fields in any combination.
        observer = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
                if (uri.contains(powerSaveModeUri))
                {
                    // An unset value reads as 0 and therefore turns power saving on, although the
                    // field initializer is false.
                    isPowerSaveMode = DataManager.getDefaultManager().getInt(powerSaveModeUri,
                            0) == 0 ? true : false;
                    MyLog.i(TAG, "onDataChanged, isPowerSaveMode new data = " + isPowerSaveMode);
                    if (multicastController != null)
                    {
                        setPowerSaveModeSwitch();
                    }

                }
                // 配置为0时为true
                if (uri.contains(demoMcpttDelayUri))
                {
                    // Default 1, so the demo delay stays off unless the store holds exactly 0.
                    isSupportDemoMcpttDelay = DataManager.getDefaultManager().getInt(demoMcpttDelayUri,
                            1) == 0 ? true : false;
                    MyLog.i(TAG, "onDataChanged, mIsSupportDemoMcpttDelay new data = " + isSupportDemoMcpttDelay);
                }

                // 保活开关
                if (uri.contains(ergAutoRestartUri))
                {
                    // Default 1 makes keep-alive off unless configured as 0.
                    isSuportErgAutoReStart = DataManager.getDefaultManager().getInt(ergAutoRestartUri,
                            1) == 0 ? true : false;
                    MyLog.i(TAG, "onDataChanged, mIsSuportErgAutoReStart new data = " + isSuportErgAutoReStart);
                }

                // 控制热麦保护
                if (uri.contains(ergHotMicTimeUri))
                {
                    // Read as an int and widened into the long field; 300 when unset.
                    ergHotMicTime = DataManager.getDefaultManager().getInt(ergHotMicTimeUri, 300);
                    MyLog.i(TAG, "onDataChanged, mErgHotMicTime new data = " + ergHotMicTime);
                }

                // busi和demo的切换
                if (uri.contains(businessMcpttDelayUri))
                {
                    // Default 0, so the business mode is chosen unless the store holds a non-zero
                    // value.
                    isSupportBusinessMcpttDelay = DataManager.getDefaultManager().getInt(businessMcpttDelayUri,
                            0) == 0 ? true : false;
                    MyLog.i(TAG, "onDataChanged, uriBusinessMcpttDelaySwitch new data = "
                            + isSupportBusinessMcpttDelay);
                }

                // 空口RTCP检测周期
                if (uri.contains(rtcpDetectionCycleUri))
                {
                    rtcpDetectionCycle = DataManager.getDefaultManager().getInt(rtcpDetectionCycleUri, 5);
                    MyLog.i(TAG, "onDataChanged, mRtcpDetectionCycle new data = " + rtcpDetectionCycle);
                }

                // 组播RTP异常后，RTP恢复链路保持时间
                if (uri.contains(multicastLinkBadStatusUri))
                {
                    // Stored and forwarded at once to the controller as the RTP bad-status
                    // recovery time; 0 when unset.
                    multcastLinkBadStatusMaintainTimeS = DataManager.getDefaultManager().getInt(
                            multicastLinkBadStatusUri, 0);
                    MyLog.i(TAG, "onDataChanged, mMultcastLinkBadStatusMaintainTimeS new data= "
                            + multcastLinkBadStatusMaintainTimeS);
                    if (multicastController != null)
                    {
                        multicastController.setRtpBadStatusRecoverTime(multcastLinkBadStatusMaintainTimeS);
                    }
                }

                // 组播检测和监控功能开关
                if (uri.contains(multicastDetectUri))
                {
                    // Default 0, so multicast detection is on unless configured otherwise.
                    isSuportMulticastDetect = DataManager.getDefaultManager().getInt(multicastDetectUri, 0) == 0 ? true
                            : false;
                    MyLog.i(TAG, "onDataChanged, mIsSuportMulticastDetect new data = " + isSuportMulticastDetect);
                }
                // 集群组播禁用定时器3
                if (uri.contains(multicastAbnormalTimeUri))
                {
                    multicastAbnormalTime = DataManager.getDefaultManager().getInt(multicastAbnormalTimeUri, 12000);
                    MyLog.i(TAG, "onDataChanged, mMulticastAbnormalTime new data = " + multicastAbnormalTime);
                }
                // 集群组播禁用定时器4
                if (uri.contains(multicastRecoveryTimeUri))
                {
                    multicastRecoveryTime = DataManager.getDefaultManager().getInt(multicastRecoveryTimeUri, 15000);
                    MyLog.i(TAG, "onDataChanged, mMulticastRecoveryTime new data = " + multicastRecoveryTime);
                }
                // 集群组播禁用定时器计时恢复异常阈值
                if (uri.contains(multicastRecoveryThresholdUri))
                {
                    multicastRecoveryThreshold = DataManager.getDefaultManager().getInt(multicastRecoveryThresholdUri,
                            5);
                    MyLog.i(TAG, "onDataChanged, mMulticastRecoveryThreshold new data = " + multicastRecoveryThreshold);
                }

                // 滤噪开关
                if (uri.contains(atexphoneNoiseReductionUri))
                {
                    // Inverted rule: only the value 1 disables noise reduction; 0 or any other
                    // value, for example 2, enables it, and the default of 1 keeps it off.
                    int tempAtexphoneNoiseReductionEnable = DataManager.getDefaultManager().getInt(
                            atexphoneNoiseReductionUri, 1);
                    isAtexphoneNoiseReductionEnable = tempAtexphoneNoiseReductionEnable == 1 ? false : true;
                    MyLog.i(TAG, "onDataChanged, mIsAtexphoneNoiseReductionEnable = " + isAtexphoneNoiseReductionEnable);
                }

                // 更新组播相关参数OTA
                if (uri.contains(multicastDetectUri) || uri.contains(multicastAbnormalTimeUri)
                        || uri.contains(multicastRecoveryTimeUri) || uri.contains(multicastRecoveryThresholdUri))
                {
                    // Placed after the four multicast blocks so the controller gets freshly read
                    // values; if any one of the four changes, all four current values are sent
                    // together.
                    updateMtchOtaInfo(isSuportMulticastDetect, multicastAbnormalTime, multicastRecoveryTime,
                            multicastRecoveryThreshold);
                }

                // ESMU按键音从hifi处输出开关
                if (uri.contains(gpEsPlayRingUri))
                {
                    // Default 1 keeps the HiFi key-tone output off unless configured as 0.
                    isGpEsPlayRingFromHifiSwitch = DataManager.getDefaultManager().getInt(gpEsPlayRingUri,
                            1) == 0 ? true : false;
                    MyLog.i(TAG, "onDataChanged, isGpEsPlayRingFromHifiSwitch = " + isGpEsPlayRingFromHifiSwitch);
                }
                // 空口RTP与RTCP异常持续时间定时器OTA，默认值20
                if (uri.contains(rtpAndRtcpAbnormalDetectDurationUri))
                {
                    // Cached only; unlike the multicast values it is not pushed to the controller.
                    rtpAndRtcpAbnormalDetectDuration = DataManager.getDefaultManager().getInt(
                            rtpAndRtcpAbnormalDetectDurationUri, 20);
                    MyLog.i(TAG, "onDataChanged, mRtpAndRtcpAbnormalDetectDuration = "
                            + rtpAndRtcpAbnormalDetectDuration);
                }
            }
        };

        // The observer only receives notifications for URIs added here, so a new setting needs
        // both an addUri call and a block in onDataChanged.
        observer.addUri(powerSaveModeUri);
        observer.addUri(demoMcpttDelayUri);
        observer.addUri(ergAutoRestartUri);
        observer.addUri(ergHotMicTimeUri);
        observer.addUri(rtcpDetectionCycleUri);
        observer.addUri(businessMcpttDelayUri);
        observer.addUri(multicastLinkBadStatusUri);
        observer.addUri(multicastDetectUri);
        observer.addUri(multicastAbnormalTimeUri);
        observer.addUri(multicastRecoveryTimeUri);
        observer.addUri(multicastRecoveryThresholdUri);
        observer.addUri(atexphoneNoiseReductionUri);
        observer.addUri(gpEsPlayRingUri);
        observer.addUri(rtpAndRtcpAbnormalDetectDurationUri);
        DataManager.getDefaultManager().addDataObserver(observer);
        // Loads every value once, because the observer only reports later changes.
        updateOtaParameter("PocOtaParameter init");

    }

    /**
     * 获取ota参数方法
     * 
     * @param tag
     *            调用方的debug标志位
     */
    public void updateOtaParameter(String tag)
    {
        // Same rule as in onDataChanged: an unset or 0 value means power saving is on.
        isPowerSaveMode = DataManager.getDefaultManager().getInt(powerSaveModeUri, 0) == 0 ? true : false;
        MyLog.i(TAG, tag + ", isPowerSaveMode = " + isPowerSaveMode);
        // setPowerSaveModeSwitch dereferences the controller without its own null check, so this
        // guard must stay.
        if (multicastController != null)
        {
            setPowerSaveModeSwitch();
        }

        // The defaults below match onDataChanged one for one; a default changed in one place has
        // to change in the other to keep both paths consistent.
        isSupportDemoMcpttDelay = DataManager.getDefaultManager().getInt(demoMcpttDelayUri, 1) == 0 ? true : false;
        MyLog.i(TAG, tag + ", mIsSupportDemoMcpttDelay = " + isSupportDemoMcpttDelay);

        isSuportErgAutoReStart = DataManager.getDefaultManager().getInt(ergAutoRestartUri, 1) == 0 ? true : false;
        MyLog.i(TAG, tag + ", mIsSuportErgAutoReStart = " + isSuportErgAutoReStart);

        ergHotMicTime = DataManager.getDefaultManager().getInt(ergHotMicTimeUri, 300);
        MyLog.i(TAG, tag + ", mErgHotMicTime = " + ergHotMicTime);

        isSupportBusinessMcpttDelay = DataManager.getDefaultManager().getInt(businessMcpttDelayUri, 0) == 0 ? true
                : false;
        MyLog.i(TAG, tag + ", mIsSupportBusinessMcpttDelay " + isSupportBusinessMcpttDelay);

        rtcpDetectionCycle = DataManager.getDefaultManager().getInt(rtcpDetectionCycleUri, 5);
        MyLog.i(TAG, tag + ", mRtcpDetectionCycle = " + rtcpDetectionCycle);

        // Pushed to the controller straight after reading, the same way as in onDataChanged.
        multcastLinkBadStatusMaintainTimeS = DataManager.getDefaultManager().getInt(multicastLinkBadStatusUri, 0);
        MyLog.i(TAG, tag + ", mMultcastLinkBadStatusMaintainTimeS = " + multcastLinkBadStatusMaintainTimeS);
        if (multicastController != null)
        {
            multicastController.setRtpBadStatusRecoverTime(multcastLinkBadStatusMaintainTimeS);
        }

        isSuportMulticastDetect = DataManager.getDefaultManager().getInt(multicastDetectUri, 0) == 0 ? true : false;
        MyLog.i(TAG, tag + ", mIsSuportMulticastDetect = " + isSuportMulticastDetect);

        multicastAbnormalTime = DataManager.getDefaultManager().getInt(multicastAbnormalTimeUri, 12000);
        MyLog.i(TAG, tag + ", mMulticastAbnormalTime = " + multicastAbnormalTime);
        multicastRecoveryTime = DataManager.getDefaultManager().getInt(multicastRecoveryTimeUri, 15000);
        MyLog.i(TAG, tag + ", mMulticastRecoveryTime = " + multicastRecoveryTime);
        multicastRecoveryThreshold = DataManager.getDefaultManager().getInt(multicastRecoveryThresholdUri, 5);
        MyLog.i(TAG, tag + ", mMulticastRecoveryThreshold = " + multicastRecoveryThreshold);
        // Only the value 1 turns noise reduction off; the default of 1 keeps it off.
        int tempAtexphoneNoiseReductionEnable = DataManager.getDefaultManager().getInt(atexphoneNoiseReductionUri, 1);
        isAtexphoneNoiseReductionEnable = tempAtexphoneNoiseReductionEnable == 1 ? false : true;
        MyLog.i(TAG, tag + "mIsAtexphoneNoiseReductionEnable = " + isAtexphoneNoiseReductionEnable);
        // 组播emp恢复接口
        updateMtchOtaInfo(isSuportMulticastDetect, multicastAbnormalTime, multicastRecoveryTime,
                multicastRecoveryThreshold);

        // ESMU按键音从hifi处输出开关
        isGpEsPlayRingFromHifiSwitch = DataManager.getDefaultManager().getInt(gpEsPlayRingUri,
                1) == 0 ? true : false;
        MyLog.i(TAG, tag + ", isGpEsPlayRingFromHifiSwitch = " + isGpEsPlayRingFromHifiSwitch);

        // 空口RTP与RTCP异常持续时间定时器OTA，默认值20
        rtpAndRtcpAbnormalDetectDuration = DataManager.getDefaultManager().getInt(rtpAndRtcpAbnormalDetectDurationUri,
                20);
        MyLog.i(TAG, tag + ", mRtpAndRtcpAbnormalDetectDuration = " + rtpAndRtcpAbnormalDetectDuration);

    }

    /**
     * 设置省电模式开关;true:打开省电模式;false:关闭省电模式
     */
    public void setPowerSaveModeSwitch()
    {
        // 仅TD终端的集群模式支持
        if (DeviceInfo.isTDTerminal() && isMcpttMode)
        {
            // Only TD terminals in trunking mode forward the flag; elsewhere the call does nothing
            // and the value stays cached.
            if (isPowerSaveMode)
            {
                multicastController.setPowerSaveModeSwitch(true);
            }
            else
            {
                multicastController.setPowerSaveModeSwitch(false);
            }
        }
    }

    /**
     * 支持省电模式
     * @return
     */
    public boolean isSuportPowerSave()
    {
        // Returns the cached value; it changes only through updateOtaParameter or onDataChanged.
        return this.isPowerSaveMode;
    }

    /**
     * demo集群时延开关
     * @return
     */
    public boolean isSupportDemoMcpttDelay()
    {
        // True only when the store holds 0.
        return this.isSupportDemoMcpttDelay;
    }

    /**
     * tapp桥接保活特性开关 0表示开启该特性; 1表示关闭该特性
     * @return
     */
    public boolean isSuportErgAutoReStart()
    {
        // True only when the store holds 0, since the default is 1.
        return this.isSuportErgAutoReStart;
    }

    /**
     * 拉起热麦进程保护时间
     * @return
     */
    public long getErgHotMicTime()
    {
        // Holds whatever int the store gave, 300 when unset.
        return this.ergHotMicTime;
    }

    /**
     * busi和demo的切换
     * @return 当OTA配置为0时,true:走业务版本 false:走DEMO版本
     */
    public boolean isSupportBusinessMcpttDelay()
    {
        // True when the store holds 0 or nothing.
        return this.isSupportBusinessMcpttDelay;
    }

    /**
     * OTA配置RTCP检测周期
     * @return rtcpDetectionCycle
     */
    public int getRtcpDetectionCycle()
    {
        // 5 when unset.
        return this.rtcpDetectionCycle;
    }

    /**
     * OTA配置组播RTP在异常状态的持续保持时间
     * @return mMultcastLinkBadStatusMaintainTimeS
     */
    public long getMultcastLinkBadStatusMaintainTimeS()
    {
        // The int field widens to long on return; 0 when unset.
        return this.multcastLinkBadStatusMaintainTimeS;
    }

    /**
     * 滤噪开关
     * @return isAtexphoneNoiseReductionEnable
     */
    public boolean isAtexphoneNoiseReductionEnable()
    {
        // True for any stored value other than 1.
        return this.isAtexphoneNoiseReductionEnable;
    }

    /**
     * ESMU按键音从hifi处输出开关
     * @return isGpEsPlayRingFromHifiSwitch
     */
    public boolean isGpEsPlayRingFromHifiSwitchEnable()
    {
        // True only when the store holds 0.
        return this.isGpEsPlayRingFromHifiSwitch;
    }

    /**
     * 空口RTP和RTCP异常持续时间OTA定时器
     * @return rtpAndRtcpAbnormalDetectDuration
     */
    public int getRtpAndRtcpAbnormalDetectDuration()
    {
        // 20 when unset; this value is not forwarded to the controller.
        return this.rtpAndRtcpAbnormalDetectDuration;
    }

    /**
     * 更新组播EMP参数
     * 
     * @param mIsSuportMulticastDetect
     * @param mMulticastAbnormalTime
     * @param mMulticastRecoveryTime
     * @param mMulticastRecoveryThreshold
     */
    private void updateMtchOtaInfo(boolean mIsSuportMulticastDetect, int mMulticastAbnormalTime,
            int mMulticastRecoveryTime, int mMulticastRecoveryThreshold)
    {
        // EMP更新OTA参数
        if (multicastController != null)
        {
            // Forwards the four values in their given order; with no controller the update is
            // dropped and only the cached fields hold the new values.
            multicastController.updateMtchOtaInfo(mIsSuportMulticastDetect, mMulticastAbnormalTime,
                    mMulticastRecoveryTime, mMulticastRecoveryThreshold);
        }
    }

}
