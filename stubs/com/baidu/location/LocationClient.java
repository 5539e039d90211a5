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
 * = request taken, 1 = client not started, 2 = no listener). No Baidu positioning service or key is
 * available here: each attempt (on start and on each request) reports the device's last GPS fix, else
 * its last network fix, from Android's own location service, or a failed location when it has none,
 * to the listeners on the main thread.
 */
public class LocationClient {
    private static final int REQUEST_TAKEN = 0;
    private static final int NOT_STARTED = 1;
    private static final int NO_LISTENER = 2;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private boolean mStarted;

    private final Context mContext;

    public LocationClient(Context context) {
        mContext = context;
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
                BDLocation result = new BDLocation(BDLocation.TYPE_FAILED, "no positioning service available");
                android.location.LocationManager lm = (android.location.LocationManager) mContext
                        .getSystemService(Context.LOCATION_SERVICE);
                android.location.Location gps = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
                android.location.Location net = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
                if (gps != null) {
                    result = new BDLocation(BDLocation.TypeGpsLocation, gps);
                } else if (net != null) {
                    result = new BDLocation(BDLocation.TypeNetWorkLocation, net);
                }
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
