/*
 * Relays battery temperature from the system's battery-changed broadcasts to registered listeners.
 * Callers get the process-wide instance from getInstance and must call init to register the
 * receiver. After that, each broadcast with a non-negative temperature is passed to every listener
 * whose weak reference is still live. Listeners are held weakly, so registering does not keep them
 * alive. The list is guarded by mListLock so adding and notifying can happen on different threads.
 */
package lte.trunk.tapp.media.base.TemperatureManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.common.RuntimeEnv;

public class TemperatureManager {
    private static final String TAG = "TemperatureManager";
    /**
     * Process-wide instance, created lazily under a class-level lock in getInstance.
     */
    private static TemperatureManager gTemperatureMgr = null;
    BatteryStatusReceiver mBatteryStatusReceiver = null;
    private final Object mListLock = new Object();
    private List<WeakReference<ITemperatureListener>> mListenerList = new ArrayList<WeakReference<ITemperatureListener>>();
    
    public static TemperatureManager getInstance() {
        synchronized(TemperatureManager.class) {
            if (null == gTemperatureMgr) {
                gTemperatureMgr = new TemperatureManager();
            }
        }
        return gTemperatureMgr;
    }
    
    /**
     * Until this runs, no listener hears anything. Each call registers one more receiver on the
     * application context, so repeated calls deliver each broadcast more than once.
     */
    public void init() {
        mBatteryStatusReceiver = new BatteryStatusReceiver();
        RuntimeEnv.appContext.registerReceiver(mBatteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
    
    public void addTemperatureListener(ITemperatureListener listener) {
        if(null == listener) {
            return;
        }
        synchronized (mListLock) {
            mListenerList.add(new WeakReference<ITemperatureListener>(listener));
        }
    }
    
    /**
     * Calls each live listener while holding mListLock, so a slow listener delays
     * addTemperatureListener on other threads. Entries whose listener was collected stay in the
     * list and are skipped. Listener results are ignored and the method returns false.
     */
    private boolean notifyTemperatureChanged(int temperature) {
        synchronized(mListLock) {
            for (int index = 0; index < mListenerList.size(); ++index) {
                WeakReference<ITemperatureListener> wr = mListenerList.get(index);
                ITemperatureListener listenertmp = wr.get();
                if (null != listenertmp) {
                    listenertmp.onTemperatureChanged(temperature);
                }
            }
        }
        
        return false;
    }
    
    class BatteryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (null == intent) {
                MediaLog.i(TAG, "BatteryStatusReceiver, intent is null");
                return;
            }

            final String overheat_action = intent.getAction();

            if (null == overheat_action) {
                MediaLog.i(TAG, "BatteryStatusReceiver, action is null");
                return;
            }

            if (Intent.ACTION_BATTERY_CHANGED.equals(overheat_action)) {
                // The extra is in tenths of a degree Celsius, so 352 means 35.2 °C. When the extra
                // is absent the default 100 is used; negative readings are dropped below.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 100);
                if (temperature < 0) {
                    return;
                }
                notifyTemperatureChanged(temperature);
            }
        }
    }
}
