package lte.trunk.tapp.sdk.video;

import android.os.Bundle;

/**
 * Call events reported to listeners registered with CallManager. An implementer must supply every
 * method, the deprecated ones included. IVideoCallbackImp provides empty bodies for all of them.
 */
public interface IVideoCallback {
    /**
     * 视频呼叫回调接口，在CallManager中注册
     *
     * @param callinfo 视频呼叫信息
     */
    void onCallRinging(CallInfoUi callinfo);

    /**
     * 呼叫接通回调接口，在CallManager中注册
     *
     * @param callinfo 视频呼叫信息
     */
    void onCallAccepted(CallInfoUi callinfo);

    /**
     * 被呼号码改变后的回调接口，需要CallManager中注册
     *
     * @param callinfo 视频呼叫信息
     */
    void onCallRemoteNumChanged(CallInfoUi callinfo);

    /**
     * 呼叫证实回调接口，在CallManager中注册
     *
     * @param callinfo 视频呼叫信息
     */
    void onCallConfirmed(CallInfoUi callinfo);

    /**
     * 呼叫结束回调接口，在CallManager中注册
     *
     * @param sid    呼叫SID
     * @param reason 呼叫结束原因
     */
    void onCallClose(int sid, int reason, int specialsid);

    /**
     * 音频劫持通知回调接口，在CallManager中注册
     */
    void onAudioHijacked();

    /**
     * 音频授权通知回调接口，在CallManager中注册
     */
    void onAudioGranted();

    /**
     * 视频呼叫状态 回调接口，在CallManager中注册
     *
     * @param state 状态
     */
    void onCallStateChanged(int state);

    /**
     * 外放模式改变回调接口，在CallManager中注册
     *
     * @param status true:打开， false：关闭
     */
    void onSpeakerStateChanged(boolean status);

    /**
     * 视频处理挂死回调接口，在CallManager中注册
     */
    void onVideoProcessDeath();

    /**
     * Separate from onCallRinging; both take the same CallInfoUi type.
     */
    void onCallInComing(CallInfoUi callInfo);

    /**
     * 摄像头列表回调接口，在CallManager中注册
     *
     * @param updateCause 摄像头列表改变的原因
     */
    @Deprecated
    void onCameraListUpdated(int updateCause);

    /**
     * Deprecated here. IVideoExpandCallback declares the same camera-list, upload, link and AMBA
     * callbacks without deprecation.
     */
    @Deprecated
    void onNewCameraListUpdated(int cameraType);

    @Deprecated
    void onregisterCameralist(int updateCause);

    /**
     * 摄像头列表能力改变回调接口
     */
    @Deprecated
    void onCameralistAbilityChange();

    @Deprecated
    void onQueryCamerasListResult(int status);

    /**
     * 视频上传进度回调接口，在CallManager中注册
     *
     * @param filename      上传文件名
     * @param uploadPercent 上传比例
     */
    @Deprecated
    void onVideoUploadProgressing(String filename, int uploadPercent);

    /**
     * 视频上传结果
     *
     * @param name   上传的视频名称
     * @param isSucc 上传结果
     */
    @Deprecated
    void onVideoUploadResult(String name, boolean isSucc);

    /**
     * 呼叫链路事件回调接口，在CallManager中注册
     *
     * @param sid            呼叫SID
     * @param linkStateEvent 链路状态有效事件
     * @param linkTime       链路当前时间
     */
    @Deprecated
    void onCallLinkStateChange(int sid, int linkStateEvent, int linkTime);

    /**
     * 视频处理结束回调接口，在CallManager中注册
     */
    @Deprecated
    void onCallAmbaMsg(Bundle bundle);

    /**
     * 查询名称回调接口，在CallManager中注册
     */
    void onQueryCloudNameSuccess(String state, String name,int bWImodule);

    /**
     * Takes no arguments, so the implementer must look up any call state it needs.
     */
    void onRingtokenAllowed();

    /**
     * 视频/语音呼叫回调接口，在CallManager中注册
     */
    void onCallRefused(int bWImodule);

    /**
     * 升级紧急呼叫回调接口，在CallManager中注册
     * @param result
     *      request action result
     */
    void requestUpGradeToEmergencyResult(int sid, boolean result);
    /**
     * 单工呼叫时，被叫升级接口
     */
    void upGradeToEmergency(int sid);
    /**
     * 回到普通呼叫
     */
    void encryptToNormalCall(int sid);

    /**
     * Call details arrive as a Bundle, so the keys are agreed between sender and receiver, not
     * checked by the compiler.
     */
    void updateHalfDuplexCallState(Bundle bundle);

    void onCallEncryptModeChanged(Bundle bundle);

}
