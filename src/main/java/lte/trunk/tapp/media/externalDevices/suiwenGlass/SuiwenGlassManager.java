/*
 * Exposes one process-wide entry point for the glasses feature: a lazily created singleton that
 * owns a SuiwenGlassAdapter and forwards enable, availability, listener and data start/stop calls
 * to it. A local enable switch guards most calls, so listener and start requests are dropped while
 * the feature is off, while stop is always forwarded. The switch is guarded by the instance
 * monitor, and calls into the adapter are serialized on a separate lock.
 */
package lte.trunk.tapp.media.externalDevices.suiwenGlass;

import lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter.ISuiwenGlassAdapter;
import lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter.SuiwenGlassAdapter;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 无源智能眼镜管理类
 */
public class SuiwenGlassManager {
    private static final String TAG = "SuiwenManager";

    /**
     * Volatile so that the double-checked getInstance sees a fully built manager.
     */
    private static volatile SuiwenGlassManager mGlassManager = null;

    public static final int LISTNER_TYPE_AUDIO_RTP = SuiwenGlassAdapter.LISTNER_TYPE_AUDIO_RTP;
    public static final int LISTNER_TYPE_AUDIO_RTCP = SuiwenGlassAdapter.LISTNER_TYPE_AUDIO_RTCP;
    public static final int LISTNER_TYPE_VIDEO_RTP = SuiwenGlassAdapter.LISTNER_TYPE_VIDEO_RTP;
    public static final int LISTNER_TYPE_VIDEO_RTCP = SuiwenGlassAdapter.LISTNER_TYPE_VIDEO_RTCP;
    public static final int LISTNER_TYPE_VIDEO_YUV_NV12 = SuiwenGlassAdapter.LISTNER_TYPE_VIDEO_RTP;

    private final Object mAdapterLock = new Object();
    private ISuiwenGlassAdapter mGlassAdapter = null;

    private boolean mIsEnable = false;

    private SuiwenGlassManager() {
        MediaLog.i(TAG, "constructor");
        mGlassAdapter = new SuiwenGlassAdapter();
    }

    /**
     * Singleton
     */
    public static SuiwenGlassManager getInstance() {
        // Double-checked locking: the unlocked test skips the lock once the instance exists, and
        // the second test inside the lock stops two racing threads from each building an adapter,
        // each with its own worker thread.
        if (mGlassManager == null) {
            synchronized (SuiwenGlassManager.class) {
                if (mGlassManager == null) {
                    mGlassManager = new SuiwenGlassManager();
                }
            }
        }

        return mGlassManager;
    }

    private boolean isEnable() {
        synchronized (this) {
            return mIsEnable;
        }
    }

    public void setEnable(boolean on) {
        MediaLog.i(TAG, "setEnable: " + isEnable() + " -> " + on);
        // Repeated calls with the same value return here, so the adapter only sees changes; for
        // example, two setEnable(true) calls post a single init.
        if (on == isEnable()) {
            return;
        }
        synchronized (this) {
            mIsEnable = on;
        }

        synchronized (mAdapterLock) {
            mGlassAdapter.setEnable(on);
        }
    }

    /**
     * 眼镜是否可用
     */
    public boolean isGlassAvailable() {
        boolean isSwitchOn = isEnable();
        synchronized (mAdapterLock) {
            return isSwitchOn && mGlassAdapter.isGlassAvailable();
        }
    }

    /**
     * 音视频数据监听
     * @param type     数据类型，参考 LISTNER_TYPE_AUDIO/VIDEO_RTP/RTCP
     *                               LISTNER_TYPE_VIDEO_YUV_NV12
     * @param cb null or callback   设置or取消数据监听
     */
    public void setListener(int type, SuiwenDataCallback cb) {
        if (!isEnable()) {
            MediaLog.i(TAG, "setListener: Glass func is not enabled");
            return;
        }

        synchronized (mAdapterLock) {
            mGlassAdapter.setDataListener(type, cb);
        }
    }

    /**
     * 音视频数据开始处理
     */
    public void startDataProc() {
        if (!isEnable()) {
            MediaLog.i(TAG, "startDataProc: Glass func is not enabled");
            return;
        }

        synchronized (mAdapterLock) {
            mGlassAdapter.startDataProc();
        }
    }

    /**
     * Not gated on the switch, so a stop still reaches the adapter after the feature has been
     * turned off.
     */
    public void stopDataProc() {
        synchronized (mAdapterLock) {
            mGlassAdapter.stopDataProc();
        }
    }
}
