/*
 * Receives frame data through onData and queues it into the VideoStream held by the base class. It
 * runs the same checks as the camera callbacks: stream missing or stopped, null data, then the
 * base class rate thinning. Kept frames are timestamped in microseconds on entry, tagged
 * PREVIEW_DATA_FROM_SUIWEN_GLASS and queued with addPreviewInfo.
 */
package lte.trunk.tapp.media.streaming.video.source;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

import lte.trunk.tapp.media.externalDevices.suiwenGlass.SuiwenDataCallback;
import lte.trunk.tapp.media.streaming.video.VideoStream;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 描述: 随闻智能眼镜数据回调.
 */
public class SuiwenGlassDataCallback extends DataCallbackBase implements SuiwenDataCallback {
    private static final String TAG = "SuiwenDataCB";

    private static final String SP_KPI_TAG = "SP_KPI";

    /**
     * 描述: 构造方法
     * 
     * @param wr
     *            视频流弱引用
     */
    public SuiwenGlassDataCallback(WeakReference<VideoStream> wr) {
        MediaLog.i(TAG, "constructor");
        setVideoStream(wr);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onData(byte[] data) {
        long startTimeMs = SystemClock.elapsedRealtime();
        long nowInUs = System.nanoTime() / 1000;
        VideoStream videoStream = getVideoStream();

        // 异常数据直接抛弃
        if (videoStream == null) {
            MediaLog.i(TAG, "onData: WARNING, videoStream is null");
            return;
        }

        // 已经停止推流，直接抛弃
        if (!videoStream.isRunning()) {
            MediaLog.i(TAG, "onData: WARNING, videoStream is not running");
            return;
        }

        // 异常数据直接抛弃
        if (data == null) {
            MediaLog.i(TAG, "onData: ERR, data is null");
            return;
        }

        // 若需要抽帧
        if (isNeedDropThisFrame()) {
            // There is no camera buffer to hand back here, so a thinned frame is simply ignored.
            return;
        }

        // Unlike the camera callbacks, this log line also records the frame length.
        MediaLog.ddExtra(SP_KPI_TAG, "[Media][VIDEO_GET_PREVIEW_FRAME]: ntpTimeUs:" + nowInUs
                + ", length:" + data.length);

        PreviewInfo dataInfo = new PreviewInfo(data, nowInUs, false);
        dataInfo.setDataSource(PreviewInfo.PREVIEW_DATA_FROM_SUIWEN_GLASS);

        videoStream.addPreviewInfo(dataInfo);

        // The handling time of each queued frame feeds the per-period statistics of the base
        // class.
        logStatistic(Math.abs(SystemClock.elapsedRealtime() - startTimeMs), false);
    }
}
