/*
 * Drives the glasses device through GlassInfo from a single background HandlerThread: public calls
 * update local state and post messages, and that thread performs the matching GlassInfo init,
 * listener, start, stop or release. Device status arrives through a status callback and is cached,
 * with 0 meaning available and -3 used while disabled or released; any other status schedules
 * another init 4 s later. Enabling posts an init after 1 s, and each init re-arms a 4 s retry, so
 * init repeats until status becomes 0 or the feature is disabled. Listeners are kept per type, and
 * the handler thread reads the latest one when it applies it.
 */
package lte.trunk.tapp.media.externalDevices.suiwenGlass.adapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.externalDevices.suiwenGlass.stub.GlassInfo;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 眼镜数据回调操作
 */
public class SuiwenGlassAdapter implements ISuiwenGlassAdapter {

    private static final String TAG = "SuiwenAdapter";

    public static final int LISTNER_TYPE_AUDIO_RTP = GlassInfo.TYPE_AUDIO_RTP;
    public static final int LISTNER_TYPE_AUDIO_RTCP = GlassInfo.TYPE_AUDIO_RTCP;
    public static final int LISTNER_TYPE_VIDEO_RTP = GlassInfo.TYPE_VIDEO_RTP;
    public static final int LISTNER_TYPE_VIDEO_RTCP = GlassInfo.TYPE_VIDEO_RTCP;

    private final Object mHandlerLock = new Object();
    private GlassMsgHandler mGlassMsgHandler = null;
    private final Object mStatusLock = new Object();

    /**
     * Starts at -3, so isGlassAvailable is false until the status callback reports 0.
     */
    private int mGlassStatus = -3;
    private GlassInfo.IStausCallback mStatusCb = null;

    private final Object mDataCallbackLock = new Object();
    /**
     * An entry is removed when null is set, so onSetListener then passes null to GlassInfo for
     * that type.
     */
    private ConcurrentHashMap<Integer, ISuiwenDataCallback> mDataCallbackList = new ConcurrentHashMap<Integer, ISuiwenDataCallback>();

    private boolean mIsEnable = false;

    public SuiwenGlassAdapter() {
        MediaLog.i(TAG, "constructor");
        startHandlerProc();
    }

    private int getGlassStatus() {
        synchronized (mStatusLock) {
            return mGlassStatus;
        }
    }

    private void setGlassStatus(int staus) {
        synchronized (mStatusLock) {
            mGlassStatus = staus;
        }
    }

    private GlassMsgHandler getGlassMsgHandler() {
        synchronized (mHandlerLock) {
            return mGlassMsgHandler;
        }
    }

    private void setGlassMsgHandler(GlassMsgHandler handler) {
        synchronized (mHandlerLock) {
            mGlassMsgHandler = handler;
        }
    }

    /**
     * Built once under the instance monitor, so every init call passes the same callback object.
     */
    private GlassInfo.IStausCallback getStatusCb() {
        synchronized (this) {
            if (mStatusCb == null) {
                mStatusCb = new GlassInfo.IStausCallback() {
                    @Override
                    public void onStatus(int status) {
                        boolean isGlassEnable = isEnable();
                        MediaLog.i(TAG, "onStatus: " + getGlassStatus() + " ==> " + status
                                + ", isGlassEnable:" + isGlassEnable);
                        // Reports that arrive after disable are not stored; the cache is reset to
                        // -3 so the device stays unavailable.
                        if (isGlassEnable) {
                            setGlassStatus(status);
                            // Any non-zero status, e.g. 1, is treated as not ready and queues
                            // another init after 4 s; initGlass drops this if an init is already
                            // pending.
                            if (status != 0) {
                                initGlass(4000L);
                            }
                        } else {
                            setGlassStatus(-3);
                        }
                    }
                };
            }

            return mStatusCb;
        }
    }

    /**
     * Requires the feature to be enabled and a live handler; at most one init message is queued at
     * a time, and an init already queued keeps its own delay instead of being rescheduled.
     */
    private void initGlass(long delayMs) {
        if (!isEnable()) {
            MediaLog.i(TAG, "initGlass: do nothing, is not enabled");
            return;
        }

        GlassMsgHandler handler = getGlassMsgHandler();
        if (handler == null) {
            MediaLog.i(TAG, "initGlass: do nothing, handler is null");
            return;
        }

        if (handler.hasMessages(GlassMsgHandler.MSG_INIT_GLASS)) {
            return;
        }

        MediaLog.i(TAG, "initGlass: delayMs:" + delayMs);
        Message msg = handler.obtainMessage(GlassMsgHandler.MSG_INIT_GLASS);
        handler.sendMessageDelayed(msg, delayMs);
    }

    private void onInitGlass() {
        if (isGlassAvailable()) {
            return;
        }

        MediaLog.i(TAG, "onInitGlass");
        // Init is called with the shared status callback and then another attempt is queued 4 s
        // later; if status has become 0 by then, that attempt returns at the top.
        GlassInfo.getGlassInfo().init(MediaEngine.getContext(), getStatusCb());
        //检测超时未获取到眼镜，则尝试重新初始化
        initGlass(4000L);
    }

    private void releaseGlass() {
        // Marked unavailable at once, before the release runs on the handler thread, so listener
        // and start messages still queued see the device as unavailable and are skipped.
        setGlassStatus(-3);

        GlassMsgHandler handler = getGlassMsgHandler();
        if (handler == null) {
            MediaLog.i(TAG, "initGlass: do nothing, handler is null");
            return;
        }

        // A pending init is dropped so it cannot run after the release.
        if (handler.hasMessages(GlassMsgHandler.MSG_INIT_GLASS)) {
            handler.removeMessages(GlassMsgHandler.MSG_INIT_GLASS);
        }

        MediaLog.i(TAG, "releaseGlass");
        Message msg = handler.obtainMessage(GlassMsgHandler.MSG_RELEASE_GLASS);
        handler.sendMessage(msg);
    }

    private void onReleaseGlass() {
        MediaLog.i(TAG, "onReleaseGlass");
        GlassInfo.getGlassInfo().release(MediaEngine.getContext());
    }

    private boolean isEnable() {
        synchronized (this) {
            return mIsEnable;
        }
    }

    @Override
    public void setEnable(boolean on) {
        synchronized (this) {
            mIsEnable = on;
        }
        // The switch is written before posting so that the enable check in initGlass passes;
        // disabling releases instead, which also cancels a pending init.
        if (on) {
            initGlass(1000L);
        } else {
            releaseGlass();
        }
    }

    @Override
    public boolean isGlassAvailable() {
        return getGlassStatus() == 0;
    }

    @Override
    public void setDataListener(int type, ISuiwenDataCallback cb) {
        MediaLog.i(TAG, "setListener: type:" + type + ", callback:" + ((cb == null) ? "invalid" : "valid"));
        // The map is updated under the lock, then a message carries only the type; the handler
        // thread reads the map when it runs, so two quick calls for one type both apply the last
        // callback.
        synchronized (mDataCallbackLock) {
            if (cb == null) {
                if (mDataCallbackList.containsKey(type)) {
                    mDataCallbackList.remove(type);
                }
            } else {
                mDataCallbackList.put(type, cb);
            }
        }

        GlassMsgHandler handler = getGlassMsgHandler();
        if (handler == null) {
            MediaLog.i(TAG, "initGlass: do nothing, handler is null");
            return;
        }

        Message msg = handler.obtainMessage(GlassMsgHandler.MSG_SET_LISTENER);
        msg.arg1 = type;
        handler.sendMessage(msg);

    }

    private void onSetListener(int type) {
        // Before the device is available, the change is only kept in the map and is not passed to
        // GlassInfo.
        if (!isGlassAvailable()) {
            MediaLog.i(TAG, "onSetListener: do nothing, wait init success");
            return;
        }

        ISuiwenDataCallback cb;
        synchronized (mDataCallbackLock) {
            cb = mDataCallbackList.get(type);
        }

        MediaLog.i(TAG, "onSetListener: type:" + type);
        GlassInfo.getGlassInfo().setListener(type, cb);
    }

    @Override
    public void startDataProc() {
        MediaLog.i(TAG, "startDataProc");
        GlassMsgHandler handler = getGlassMsgHandler();
        if (handler == null) {
            MediaLog.i(TAG, "startDataProc: do nothing, handler is null");
            return;
        }

        Message msg = handler.obtainMessage(GlassMsgHandler.MSG_START_DATA_PROC);
        handler.sendMessage(msg);
    }

    private void onStartDataProc() {
        // Start is skipped, not deferred, when the device is not yet available.
        if (!isGlassAvailable()) {
            MediaLog.i(TAG, "onStartDataProc: do nothing, wait init success");
            return;
        }

        MediaLog.i(TAG, "onStartDataProc");
        GlassInfo.getGlassInfo().start();
    }

    @Override
    public void stopDataProc() {
        MediaLog.i(TAG, "stopDataProc");
        GlassMsgHandler handler = getGlassMsgHandler();
        if (handler == null) {
            MediaLog.i(TAG, "startDataProc: do nothing, handler is null");
            return;
        }

        Message msg = handler.obtainMessage(GlassMsgHandler.MSG_STOP_DATA_PROC);
        handler.sendMessage(msg);
    }

    private void onStopDataProc() {
        MediaLog.i(TAG, "onStopDataProc");
        GlassInfo.getGlassInfo().stop();
    }

    /**
     * Creates the worker thread and handler once, from the constructor; getLooper waits until the
     * thread has prepared its looper and returns null if the thread is not alive, in which case no
     * handler is set and every posting method returns early.
     */
    private void startHandlerProc() {
        if (getGlassMsgHandler() != null) {
            MediaLog.i(TAG, "startHandlerProc: already started.");
            return;
        }

        MediaLog.i(TAG, "startHandlerProc");
        HandlerThread tmpThread = new HandlerThread("suiwenGlass-proc");
        try {
            tmpThread.start();
        } catch (IllegalThreadStateException e) {
            MediaLog.i(TAG, "startHandlerProc: IllegalThreadStateException");
        }
        Looper tmpLooper = tmpThread.getLooper();
        if (tmpLooper != null) {
            setGlassMsgHandler(new GlassMsgHandler(this, tmpLooper));
        } else {
            MediaLog.i(TAG, "startHandlerProc: ERR, tmpLooper is null");
        }
    }

    /**
     * Clears the shared handler first so that later calls see null and post nothing, then drops
     * queued messages and quits the looper, which ends the worker thread.
     */
    private void stopHandlerProc() {
        GlassMsgHandler tmpHandler = getGlassMsgHandler();
        setGlassMsgHandler(null);

        if (tmpHandler == null) {
            MediaLog.i(TAG, "stopHandlerProc: already stopped.");
            return;
        }

        MediaLog.i(TAG, "stopHandlerProc");
        tmpHandler.removeCallbacksAndMessages(null);
        tmpHandler.getLooper().quit();
    }

    /**
     * Runs every GlassInfo call on the one worker thread in posting order, with delayed inits
     * running when due.
     */
    private class GlassMsgHandler extends Handler {
        private SuiwenGlassAdapter mGlassAdapter = null;

        public static final int MSG_INIT_GLASS = 0;
        public static final int MSG_SET_LISTENER = 1;
        public static final int MSG_START_DATA_PROC = 2;
        public static final int MSG_STOP_DATA_PROC = 3;
        public static final int MSG_RELEASE_GLASS = 4;

        private GlassMsgHandler(SuiwenGlassAdapter adapter, Looper looper) {
            super(looper);

            MediaLog.i(TAG, "GlassMsgHandler()");
            mGlassAdapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_GLASS:
                    mGlassAdapter.onInitGlass();
                    break;
                case MSG_SET_LISTENER:
                    // arg1 holds the data type set in setDataListener.
                    mGlassAdapter.onSetListener(msg.arg1);
                    break;
                case MSG_START_DATA_PROC:
                    mGlassAdapter.onStartDataProc();
                    break;
                case MSG_STOP_DATA_PROC:
                    mGlassAdapter.onStopDataProc();
                    break;
                case MSG_RELEASE_GLASS:
                    mGlassAdapter.onReleaseGlass();
                    break;
                default:
                    MediaLog.i(TAG, "handleMessage: do nothing, illegal type:" + msg.what);
                    break;
            }
        }
    }

}
