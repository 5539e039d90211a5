/*
 * Declares a listener for camera lists, video uploads, call link state, DV messages, recorder and
 * player format changes and capability requests. Implementers must define every method, since the
 * interface supplies no default bodies.
 */
package lte.trunk.tapp.sdk.video;

import android.os.Bundle;

public interface IVideoExpandCallback {

    void onCameraListUpdated(int updateCause);

    void onNewCameraListUpdated(int type);

    void onregisterCameralist(int updateCause);

    /**
     * 摄像头列表能力改变回调接口
     */
    void onCameralistAbilityChange();

    /**
     * Each query-result method passes only an int status; the query results themselves do not
     * travel through these callbacks.
     */
    void onQueryCamerasListResult(int status);

    void onQueryCollectedCamerasResult(int status);

    void onQueryCamerasDetailsResult(int status);

    /**
     * 视频上传进度回调接口，在CallManager中注册
     *
     * @param filename
     *            上传文件名
     * @param uploadPercent
     *            上传比例
     */
    void onVideoUploadProgressing(String filename, int uploadPercent);

    /**
     * 视频上传结果
     *
     * @param name
     *            上传的视频名称
     * @param isSucc
     *            上传结果
     */
    void onVideoUploadResult(String name, boolean isSucc);

    /**
     * Overloads the two-argument upload result, adding a task id and description; an implementer
     * must define both.
     */
    void onVideoUploadResult(String taskId, boolean isSuccess, String description);

    /**
     * 呼叫链路事件回调接口，在CallManager中注册
     *
     * @param sid
     *            呼叫SID
     * @param linkStateEvent
     *            链路状态有效事件
     * @param linkTime
     *            链路当前时间
     */
    void onCallLinkStateChange(int sid, int linkStateEvent, int linkTime);

    /**
     * 视频处理结束回调接口，在CallManager中注册
     */
    void onCallAmbaMsg(Bundle bundle);

    void onRecorderFormatChange(int sid, String info);

    void onRecorderFormatChangeFinish(int sid);

    void onCallRRAAblityRequestResult(boolean result, String requestCapability);

    void onCallPlayerFormatChange(int audioFormat, String torid);

}
