package lte.trunk.tapp.sdk.video;

/**
 * Controls a video call. Calls are addressed by the sid that the callbacks report, and most
 * operations return an int error code.
 */
public interface IVideoManager {
    /**
     * 设置视频呼叫的相关信息并通知UI视频呼叫请求
     *
     * @param callInfo
     *            视频呼叫相关信息
     * @return 错误码
     */
    int videoCall(CallInfoUi callInfo);

    /**
     * 响应视频呼叫请求
     *
     * @param callInfo
     *            视频呼叫相关信息
     */
    int accept(CallInfoUi callInfo);

    /**
     * 请求拒绝视频呼叫
     *
     * @param sid
     *            呼叫SID
     * @return 错误码
     */
    int refused(int sid);

    /**
     * 请求释放视频呼叫资源
     *
     * @param sid
     *            呼叫SID
     * @return 错误码
     */
    int hangup(int sid);

    /**
     * 视频处理程序资源释放
     *
     * @param isForceRelease
     *            boolean值，true：视频处理强制结束
     */
    void releaseResource(boolean isForceRelease);

    /**
     * 接听video通道数据收发前调用，视频callsid登记
     *
     * @param sid
     *            呼叫SID
     */
    boolean beforeAccept(int sid);

    /**
     * 单工呼叫按下
     */
    int dialHalfDuplexPress();

    /**
     * 单工呼叫释放
     */
    int dialHalfDuplexRelease();

    /**
     * 检查单工呼叫sid是否有效
     *
     * @param sid
     *            呼叫SID
     */
    boolean checkSidIsValid(int sid);

    /**
     * 获取当前呼叫的加密模式
     */
    int getSrtpEncryptMode();
}
