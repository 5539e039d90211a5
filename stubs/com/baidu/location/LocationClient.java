// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (not served by any
// registry).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * It keeps its listeners and started state, and answers requestLocation as its callers read it (0
 * = request taken, 1 = client not started, 2 = no listener). No positioning service or key is
 * available here, so every attempt (on start and on each request) reports a failed location to the
 * listeners on the main thread.
 */
public class LocationClient {
    private static final int REQUEST_TAKEN = 0;
    private static final int NOT_STARTED = 1;
    private static final int NO_LISTENER = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public synchronized void start() {
        if (!mStarted) {
            mStarted = true;
            locate();
        }
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public synchronized int requestLocation() {
        if (!mStarted) {
            return NOT_STARTED;
        }
        if (mListeners.isEmpty()) {
            return NO_LISTENER;
        }
        locate();
        return REQUEST_TAKEN;
    }

    private void locate() {
        final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation failed = new BDLocation(BDLocation.TYPE_FAILED, "no positioning service available");
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(failed);
                }
            }
        });
    }
}
