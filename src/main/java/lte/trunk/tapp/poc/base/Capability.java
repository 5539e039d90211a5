/*
 * Caches four feature switches from the DataManager store in static fields. They are loaded once
 * when the class initializes, and a DataObserver registered on their URIs reloads each one when it
 * changes. Several getters combine a cached switch with a DalDevice platform feature, so a
 * configured switch alone does not turn mute frames or volume boost on. Turning the SIP TLS switch
 * off also writes the stored SRTP switch off. The remaining getters query DalDevice or
 * PlatformInfo afresh on each call.
 */
package lte.trunk.tapp.poc.base;

import java.util.Set;

import lte.trunk.tapp.platform.appdal.DalDevice;
import lte.trunk.tapp.poc.base.utils.PlatformInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 管理POC功能特性的类，避免其他模块手动在文件中增加功能开关的读取<br/>
 * 如果其他模块需要增加新的开关，需要记得在此类中增加代码获取开关
 */
public class Capability {

    private static final String TAG = "Poc Capability";
    private static boolean forcePlayInSpeaking = false;
    private static boolean volumeBoostEnable = false;
    private static boolean srtpEncryptEnable = false;
    private static boolean tlsEncryptEnable = false;

    /**
     * These URI constants appear above the static block, so they are already set when it runs. The
     * load calls there read them and would get null if the constants were moved below it.
     */
    private static final String forcePlayInSpeakingUri = DataManager.getUriFor("cm_tapp_config", "T1623");
    private static final String volumeBoostUri = DataManager.getUriFor("cm_tapp_config", "T1702");
    private static final String srtpEncryptSwitchUri = DataManager.getUriFor("runtime", "SRTP_ENCRYPT_SWITCH");
    private static final String sipEncryptSwitchUri = DataManager.getUriFor("runtime", "SIP_ENCRYPT_SWITCH");

    static {
        // 加载默认值
        loadForcePlayInSpeaking();
        loadVolumeBoost();
        loadSrtpEncrypt();
        loadTlsEncrypt();

        // 监听并刷新值
        DataObserver observer = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> set) {
                for (String uri : set) {
                    if (uri.equals(forcePlayInSpeakingUri)) {
                        loadForcePlayInSpeaking();
                    }

                    if (uri.equals(volumeBoostUri)) {
                        loadVolumeBoost();
                    }

                    if (uri.equals(srtpEncryptSwitchUri)) {
                        loadSrtpEncrypt();
                    }

                    if (uri.equals(sipEncryptSwitchUri)) {
                        loadTlsEncrypt();
                        // 如果sip encrypt开关状态变为关，则需要把SRTP加密置为关闭。
                        if (!tlsEncryptEnable) {
                            MyLog.i(TAG, "tls encrypt switch: on -> off, then set srtp encrypt off");
                            // Only the stored value is written here. srtpEncryptEnable keeps its
                            // old value until the observer receives the SRTP URI change and calls
                            // loadSrtpEncrypt.
                            setSrtpEncryptSwitch(false);
                        }
                    }
                }
            }
        };

        observer.addUri(forcePlayInSpeakingUri);
        observer.addUri(volumeBoostUri);
        observer.addUri(srtpEncryptSwitchUri);
        observer.addUri(sipEncryptSwitchUri);
        // Registration comes after the initial loads, so callbacks only refresh values that are
        // already populated.
        DataManager.getDefaultManager().addDataObserver(observer);
    }

    /**
     * 加载通话时强制走扬声器和mute帧开关
     */
    private static void loadForcePlayInSpeaking() {
        // The default is 0, so a missing key reads as enabled. Any non-zero stored value, for
        // example 1, disables it.
        int switchStatus = DataManager.getDefaultManager().getInt(forcePlayInSpeakingUri, 0);
        forcePlayInSpeaking = switchStatus == 0;
        MyLog.i(TAG, "isForcePlayInSpeakingEnable: " + forcePlayInSpeaking);
    }

    /**
     * 加载功放音量增强开关
     */
    private static void loadVolumeBoost() {
        // The default is 1, so a missing key reads as disabled. Only a stored 0 enables the boost.
        int switchStatus = DataManager.getDefaultManager().getInt(volumeBoostUri, 1);
        volumeBoostEnable = (switchStatus == 0);
        MyLog.i(TAG, "isVolumeBoostEnable: " + volumeBoostEnable);
    }

    /**
     * 加载SRTP加密开关
     * 
     */
    private static void loadSrtpEncrypt() {
        // A missing key reads as false, so SRTP encryption is off unless the store says otherwise.
        srtpEncryptEnable = DataManager.getDefaultManager().getBoolean(srtpEncryptSwitchUri, false);
        MyLog.i(TAG, "isSrtpEncryptEnable: " + srtpEncryptEnable);
    }

    /**
     * 加载SIP TLS加密开关
     * 
     */
    private static void loadTlsEncrypt() {
        tlsEncryptEnable = DataManager.getDefaultManager().getBoolean(sipEncryptSwitchUri, false);
        MyLog.i(TAG, "isTlsEncryptEnable: " + tlsEncryptEnable);
    }

    /**
     * 是否需要在通话开始前播放mute帧
     * 
     * @return true为需要mute帧，false为不需要
     */
    public static boolean needMuteFrameStart() {
        // 配置需要播放mute帧的时候还需要判断平台是否支持
        return forcePlayInSpeaking && DalDevice.getInstance().hasFeature("tapp.platform.playMuteFrame");
    }

    /**
     * 是否需要在通话停止前播放mute帧
     * 
     * @return true为需要mute帧，false为不需要
     */
    public static boolean needMuteFrameStop() {
        // Unlike the start check, this ignores forcePlayInSpeaking and depends only on the
        // platform feature.
        return DalDevice.getInstance().hasFeature("tapp.platform.playMuteFrame");
    }

    /**
     * 是否支持集群呼叫组切换
     */
    public static boolean isSupportGroupCallSwitch() {
        // Delegates to the TD-terminal check, so only TD terminals report support.
        return PlatformInfo.isTDTerminal();
    }

    /**
     * 是否可以播放高保真铃声
     * 
     * @return true代表可以播放，false为不可以播放
     */
    public static boolean canPlayRingFromHifi() {
        return DalDevice.getInstance().hasFeature("tapp.platform.hifiRingTone");
    }

    /**
     * 功放音量增强开关是否开启
     * 
     * @return true-开启， false-关闭
     */
    public static boolean isVolumeBoostEnable() {
        // The config switch and the platform feature must both be true. An enabled switch on a
        // device without the feature returns false.
        return volumeBoostEnable && DalDevice.getInstance().hasFeature("tapp.platform.volume.boost");
    }

    /**
     * 判断SRTP加密开关是否开启
     * 
     * @return true - 开启， false - 关闭
     */
    public static boolean isSrtpEncryptSwitchOn() {
        // Returns the cached field. setSrtpEncryptSwitch does not change it directly, so it can
        // lag a write until the observer reloads it.
        return srtpEncryptEnable;
    }

    /**
     * 设置SRTP加密开关
     *
     * @param isEnable 开关，true为打开，false为关闭
     */
    public static void setSrtpEncryptSwitch(boolean isEnable) {
        // The write result is only logged; callers get no indication of failure.
        boolean isSuccess = DataManager.getDefaultManager().setBoolean(srtpEncryptSwitchUri, isEnable);
        MyLog.i(TAG, "setSrtpEncryptSwitch success=" + isSuccess);
    }

    /**
     * 判断SIP TLS加密开关是否开启
     * 
     * @return true - 开启， false - 关闭
     */
    public static boolean isTlsEncryptSwitchOn() {
        // Returns the value from the last loadTlsEncrypt, at class init or on a change
        // notification.
        return tlsEncryptEnable;
    }
}
