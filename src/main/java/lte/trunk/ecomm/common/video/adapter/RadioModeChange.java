/*
 * Process-wide singleton that, on first getInstance, registers a receiver for the
 * "lte.trunk.action.RADIO_MODE" broadcast. It caches the mode each successful broadcast reports,
 * then passes it to two listener sets. One is a plain list; the other is a map keyed by Activity
 * class name that finishes those activities on a matching mode. Query methods combine the cached
 * mode, RadioModeManager's solution type and connectivity state. A single
 * BtruncTMOActivityListener slot carries a separate camera-release callback.
 */
package lte.trunk.ecomm.common.video.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;

/**
 * 模式切换类
 * 提供模式感知及切换事件回调通知 
 * 
 */
public class RadioModeChange {
    private final static String TAG = "RadioModeChange";

    /**
     * TMO模式
     */
    public final static int RADIO_MODE_TMO = 0x1;

    /**
     * DMO模式
     */
    public final static int RADIO_MODE_DMO = 0x2;

    /**
     * 公网模式
     */
    public final static int RADIO_MODE_PUB = 0x8;

    /**
     * 双卡双待模式
     */
    public final static int RADIO_MODE_DSDA = 0x20;

    /**
     * 模式变化监控器
     * 
     */
    public interface RadioModeChangedListener {
        /**
         * 模式变化回调
         * 
         * @param newMode 新的模式，如RADIO_MODE_TMO|RADIO_MODE_DMO|RADIO_MODE_PUB
         */
        public void onRadioModeChanged(int newMode);
    }

    /**
     * This callback has one slot, filled by setBtruncTMOActivityListener and fired by
     * invokeBtruncTMOActivityCamera.
     */
    public interface BtruncTMOActivityListener {
        public void onReleaseCamera();
    }

    /**
     * The instance is created lazily inside the synchronized getInstance, and creating it
     * registers the broadcast receiver.
     */
    private static RadioModeChange mInstance = null;

    /**
     * 模式监听者
     */
    private ArrayList<RadioModeChangedListener> mListeners = null;
    /**
     * Keys are Activity class names, so registering a second instance of the same class replaces
     * the first one's listener; the last registration wins.
     */
    private HashMap<String, RadioModeChangedListener> mListenerMap = null;

    /**
     * 广播附加字段键
     */
    private final String KEY_SUCCESS = "successFlag";
    /**
     * These are the extras read in onReceive: a boolean success flag and an int holding the new
     * mode.
     */
    private final String KEY_RADIO_MODE = "radioMode";

    /**
     * 模式变换广播接收器
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, missing extras or any other action is ignored without touching the
            // cached mode.
            if (intent == null) {
                /* CHECKSTYLE:OFF */
                return;
                /* CHECKSTYLE:ON */
            }
            /* CHECKSTYLE:OFF */
            Bundle bundle = intent.getExtras();
            /* CHECKSTYLE:ON */
            final String action = intent.getAction();
            /* CHECKSTYLE:OFF */
            if (bundle == null || action == null || action.isEmpty()) {
                return;
            }
            /* CHECKSTYLE:ON */

            if (!action.equals("lte.trunk.action.RADIO_MODE")) {
                return;
            }

            // Bundle.getBoolean returns false for a missing key, so a broadcast without the
            // success flag changes nothing.
            if (true == bundle.getBoolean(KEY_SUCCESS)) {
                // Bundle.getInt returns 0 for a missing key, and that 0 would then be cached and
                // sent to listeners.
                int mode = bundle.getInt(KEY_RADIO_MODE);
                // The log runs before setCurrentMode, so it shows old then new, for example "1->8"
                // for a TMO-to-public switch.
                MyLog.i(TAG, "RadioMode change, " + getCurrentMode() + "->" + mode);
                setCurrentMode(mode);
                /* CHECKSTYLE:OFF */
                if (mListeners != null) {
                    /* CHECKSTYLE:ON */
                    for (RadioModeChangedListener listener : mListeners) {
                        // List listeners are called in registration order, before any map
                        // listener.
                        listener.onRadioModeChanged(mode);
                    }
                }

                if (mListenerMap != null) {
                    // Map listeners run after the list listeners, in HashMap iteration order,
                    // which is unspecified.
                    Iterator<Map.Entry<String, RadioModeChangedListener>> iter = mListenerMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        @SuppressWarnings("rawtypes")
                        Map.Entry entry = (Map.Entry) iter.next();
                        RadioModeChangedListener value = (RadioModeChangedListener) entry.getValue();
                        value.onRadioModeChanged(mode);
                    }
                }

            }

        }
    };

    /**
     * The start value 0 matches no RADIO_MODE constant, so isBtruncPUB stays false until the first
     * successful broadcast.
     */
    private int mCurrentMode = 0;
    /**
     * This lock guards only mCurrentMode, the value written by onReceive and read by the query
     * methods.
     */
    private final Object mLock = new Object();

    // BtruncTMO模式的Activity监听接口
    private BtruncTMOActivityListener mBtruncTMOActivityListener = null;

    /**
     * 构造
     */
    private RadioModeChange() {
        // Both collections are created before the receiver is registered, so a broadcast arriving
        // at once finds them ready; RuntimeEnv.appContext must be non-null before the first
        // getInstance call.
        mListeners = new ArrayList<RadioModeChangedListener>();
        mListenerMap = new HashMap<String, RadioModeChangedListener>();

        /* CHECKSTYLE:OFF */
        Context context = RuntimeEnv.appContext;
        /* CHECKSTYLE:ON */
        context.registerReceiver(mReceiver, new IntentFilter("lte.trunk.action.RADIO_MODE"));
    }

    /**
     * 实例化对象
     * 
     * @return 对象
     */
    public synchronized static RadioModeChange getInstance() {
        // Because the method is static synchronized, concurrent first calls build one instance and
        // register the receiver once.
        if (mInstance == null) {
            mInstance = new RadioModeChange();
        }
        return mInstance;
    }

    private ArrayList<RadioModeChangedListener> getListeners() {
        return mListeners;
    }

    private HashMap<String, RadioModeChangedListener> getListenerMap() {
        return mListenerMap;
    }

    /**
     * 添加一个监听器
     * 
     * @param listener 需要添加的监听器
     */
    /* CHECKSTYLE:OFF */
    public void addListener(RadioModeChangedListener listener) {
        /* CHECKSTYLE:ON */
        /* CHECKSTYLE:OFF */
        ArrayList<RadioModeChangedListener> listeners = getListeners();
        /* CHECKSTYLE:ON */

        /* CHECKSTYLE:OFF */
        if (listeners != null && listener != null) {
        /* CHECKSTYLE:ON */
            listeners.add(listener);
        }
    }

    /**
     * 删除一个监听器
     * 
     * @param listener 需要删除的监听器
     */
    /* CHECKSTYLE:OFF */
    public void removeListener(RadioModeChangedListener listener) {
        /* CHECKSTYLE:ON */
        ArrayList<RadioModeChangedListener> listeners = getListeners();

        /* CHECKSTYLE:OFF */
        if (listeners != null && listener != null) {
        /* CHECKSTYLE:ON */
            listeners.remove(listener);
        }
    }
    /* CHECKSTYLE:OFF */
    public void addAutoFinishOnRadioModeChanged(Activity activity, final boolean isBtruncTMO) {
        /* CHECKSTYLE:ON */
        if (activity == null) {
            return;
        }
        // A weak reference keeps the stored listener from holding the activity alive; if it has
        // been collected, the finish is skipped.
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);

        RadioModeChangedListener listener = new RadioModeChangedListener() {
            @Override
            public void onRadioModeChanged(int mode) {
                // Support is checked again on every callback, so devices without mode switching
                // never finish the activity.
                if (!FeatureInfo.isSupportRadioModeChange()) { return; }
                int type = RadioModeManager.getInstance().getSolutionType();
                // The target mode is public when isBtruncTMO is true, otherwise TMO; with true,
                // mode 0x8 and solution type 2 finish the activity, while 0x1 does nothing. The
                // test is exact equality, so a combined value such as 0x9 never matches.
                int RadioMode = isBtruncTMO ? RADIO_MODE_PUB : RADIO_MODE_TMO;
                if (mode == RadioMode) {
                    // A finish also needs RadioModeManager to report solution type 2, the same
                    // value isBtruncPUB and isBtruncWifi require.
                    if (type == 2) {
                        Activity temp = weakActivity.get();
                        if (temp != null) {
                            temp.finish();
                        }
                    }
                }
            }
        };
        /* CHECKSTYLE:OFF */
        if (getListenerMap() != null) {
        /* CHECKSTYLE:ON */
            getListenerMap().put(activity.getClass().getName(), listener);
        }
    }
    /* CHECKSTYLE:OFF */
    public void removeAutoFinish(Activity activity) {
        /* CHECKSTYLE:ON */
        /* CHECKSTYLE:OFF */
        if (activity != null && getListenerMap() != null) {
            /* CHECKSTYLE:ON */
            getListenerMap().remove(activity.getClass().getName());
        }
    }

    private void setCurrentMode(int mode) {
        synchronized (mLock) {
            mCurrentMode = mode;
        }
    }

    private int getCurrentMode() {
        synchronized (mLock) {
            return mCurrentMode;
        }
        
    }

    public boolean isBtruncTMO() {
        // Each of the three Btrunc queries first returns false on devices where
        // isSupportRadioModeChange fails, that is, those failing isAltaniaTerminal.
        if (!FeatureInfo.isSupportRadioModeChange()) { return false; }
        // This delegates to SmeUtils and does not read the cached broadcast mode.
        boolean btruncTMO = SmeUtils.isWorkInBtrunc();
        return btruncTMO;
    }

    public boolean isBtruncPUB() {
        if (!FeatureInfo.isSupportRadioModeChange()) { return false; }
        boolean btruncPUB = false;
        int solutionType = RadioModeManager.getInstance().getSolutionType();
        // The cached mode must equal 0x8 exactly, and the solution type must be 2.
        if (getCurrentMode() == RADIO_MODE_PUB && solutionType == 2) {
            btruncPUB = true;
        }
        return btruncPUB;
    }

    public boolean isBtruncWifi(/* CHECKSTYLE:OFF */ Context context /* CHECKSTYLE:ON */) {
        if (!FeatureInfo.isSupportRadioModeChange()) { return false; }
        boolean btruncWifi = false;
        /* CHECKSTYLE:OFF */
        if (context == null) {
        /* CHECKSTYLE:ON */
            return false;
        }

        int solutionType = RadioModeManager.getInstance().getSolutionType();

        // Only the active network is examined, so if another network is active while Wi-Fi is
        // connected, the result is false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        /* CHECKSTYLE:OFF */
        if (connectivityManager == null) {
        /* CHECKSTYLE:ON */
            MyLog.e(TAG, "ConnectivityManager is null");
            return false;
        }

        /* CHECKSTYLE:OFF */
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            MyLog.e(TAG, "NetworkInfo is null");
            return false;
        }

        int type = networkInfo.getType();
        /* CHECKSTYLE:ON */
        NetworkInfo.State state = networkInfo.getState();
        // All three conditions must hold: a Wi-Fi active network, the CONNECTED state, and
        // solution type 2.
        if (type == ConnectivityManager.TYPE_WIFI && state == NetworkInfo.State.CONNECTED
                && solutionType == 2) {
            btruncWifi = true;
        }
        return btruncWifi;
    }

    public void setBtruncTMOActivityListener(BtruncTMOActivityListener listener) {
        // A new call replaces the previous listener, and passing null clears the slot.
        mBtruncTMOActivityListener = listener;
    }

    /**
     * When no listener is set, this does nothing.
     */
    public void invokeBtruncTMOActivityCamera() {
        /* CHECKSTYLE:OFF */
        if (mBtruncTMOActivityListener != null) {
        /* CHECKSTYLE:ON */
            mBtruncTMOActivityListener.onReleaseCamera();
        }
    }
}
