/*
 * Receives preview frames from an external camera and queues them into the VideoStream held by the
 * base class. Each frame is timestamped in microseconds on entry. It is discarded if the stream is
 * gone or not running, or if the data is null, then passed through the base class rate check. A
 * frame that passes is wrapped in a PreviewInfo tagged as external-camera data, queued with
 * addPreviewInfo, and its handling time goes to the statistics.
 */
package lte.trunk.tapp.media.streaming.video.source;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

import lte.trunk.tapp.media.streaming.video.VideoStream;
import lte.trunk.tapp.media.streaming.video.source.externalInterface.IPreviewCallbackExt;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.terminal.hardware.ExtCamera;

/**
 * 描述: 扩展相机预览帧回调实现
 */
public class ExtCameraPreviewCallback extends DataCallbackBase implements IPreviewCallbackExt {
    private static final String TAG = "ExtCameraCB";

    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * 描述: 构造方法
     * 
     * @param wr
     *            视频流弱引用
     */
    public ExtCameraPreviewCallback(WeakReference<VideoStream> wr) {
        MediaLog.i(TAG, "constructor new");
        setVideoStream(wr);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * 功能描述: 预览帧数据
     * 
     * @param data
     *            预览帧数据
     * @param camera
     *            相机
     * @param value
     *            摄像头值
     */
    public void onPreviewFrame(byte[] data, ExtCamera camera, long value) {
        // startTimeMs measures handling cost. nowInUs comes from the monotonic nanoTime and
        // becomes the frame timestamp carried in PreviewInfo.
        long startTimeMs = SystemClock.elapsedRealtime();
        long nowInUs = System.nanoTime() / 1000;
        VideoStream videoStream = getVideoStream();

        // 异常数据直接抛弃
        if (videoStream == null) {
            MediaLog.i(TAG, "onPreviewFrame: WARNING, videoStream is null");
            return;
        }

        // 已经停止推流，直接抛弃
        if (!videoStream.isRunning()) {
            MediaLog.i(TAG, "onPreviewFrame: WARNING, videoStream is not running");
            return;
        }

        // 异常数据直接抛弃
        if (data == null) {
            MediaLog.i(TAG, "onPreviewFrame: ERR, data is null");
            return;
        }

        // 若需要抽帧
        if (isNeedDropThisFrame()) {
            // 需要立即归还应用层申请的内存buff，否则后续application层将没有buffer使用
            if (camera != null) {
                // A thinned frame's buffer goes straight back to the camera's callback buffer pool
                // instead of being queued.
                camera.addCallbackBuffer(data);
            }
            return;
        }

        MediaLog.ddExtra(SP_KPI_TAG, "[Media][VIDEO_GET_PREVIEW_FRAME]: ntpTimeUs:" + nowInUs);

        PreviewInfo dataInfo = new PreviewInfo(data, nowInUs, false);
        dataInfo.setDataSource(PreviewInfo.PREVIEW_DATA_FROM_CAMERA_EXT);

        videoStream.addPreviewInfo(dataInfo);

        // Only queued frames reach the statistics; frames rejected or thinned above are not
        // counted.
        logStatistic(Math.abs(SystemClock.elapsedRealtime() - startTimeMs), false);
    }
}
