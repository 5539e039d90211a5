/*
 * Fans location updates from a LocationClient out to two kinds of Cordova callers: one-shot
 * callbacks, which are answered once and then dropped, and watches keyed by timer id, which are
 * answered on every update. Each reply is built by the owning BaiduGeoBroker through win or fail.
 * The client starts when the first caller is added and stops when none remain, with running
 * preventing double starts and stops. One shared Timer holds all one-shot timeouts and is
 * cancelled whenever a location or failure arrives.
 */
package com.zendetro.mobile.plugins.baidu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.LOG;

/**
 * This class implements the watch location logic and callback
 */
public class BaiduLocationListener implements BDLocationListener {
    public static int PERMISSION_DENIED = 1;
    public static int POSITION_UNAVAILABLE = 2;
    public static int TIMEOUT = 3;

    protected boolean running = false;

    /**
     * Watches stay registered across updates until clearWatch removes them by timer id.
     */
    public HashMap<String, CallbackContext> watches = new HashMap<String, CallbackContext>();
    /**
     * Cleared after the next location or failure, or removed one at a time by their timeout task.
     */
    private List<CallbackContext> callbacks = new ArrayList<CallbackContext>();
    private BaiduGeoBroker owner;
    private LocationClient mLocationClient;
    private Timer timer = null;
    private String TAG = "[Baidu Location Listener]";

    public BaiduLocationListener(LocationClient mLocationClient, BaiduGeoBroker broker) {
        this.owner = broker;
        this.mLocationClient = mLocationClient;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        LOG.d(TAG, "The location has been updated!");
        win(location);
    }

    public void onReceivePoi(BDLocation poiLocation) {
        LOG.d(TAG, "The location has been updated!");
        win(poiLocation);
    }

    /**
     * Passes false as the last argument for one-shot callbacks and true for watches. The
     * global-listener stop check runs before the watches are answered.
     */
    protected void fail(int code, String message) {
        this.cancelTimer();
        for (CallbackContext callbackContext : this.callbacks) {
            this.owner.fail(code, message, callbackContext, false);
        }

        // Stop the global listener when no watches remain
        if (this.owner.isGlobalListener(this) && watches.size() == 0) {
            LOG.d(TAG, "Stopping global listener");
            this.stop();
        }

        this.callbacks.clear();

        for (CallbackContext callbackContext : this.watches.values()) {
            this.owner.fail(code, message, callbackContext, true);
        }
    }

    /**
     * Cancelling the shared timer drops every pending one-shot timeout, because all those
     * callbacks are answered and cleared here.
     */
    private void win(BDLocation loc) {
        this.cancelTimer();
        for (CallbackContext callbackContext : this.callbacks) {
            this.owner.win(loc, callbackContext, false);
        }

        // Stop the global listener when no watches remain
        if (this.owner.isGlobalListener(this) && watches.size() == 0) {
            LOG.d(TAG, "Stopping global listener");
            this.stop();
        }

        // One-shot callbacks are answered only once
        this.callbacks.clear();

        for (CallbackContext callbackContext : this.watches.values()) {
            this.owner.win(loc, callbackContext, true);
        }
    }

    public int size() {
        return this.watches.size() + this.callbacks.size();
    }

    public void addWatch(String timerId, CallbackContext callbackContext) {
        this.watches.put(timerId, callbackContext);
        // Starts the client when this is the only caller. start checks running, so a repeat call
        // does nothing while the client is already on.
        if (this.size() == 1) {
            this.start();
        }
    }

    public void addCallback(CallbackContext callbackContext, int timeout) {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        // Timer.schedule takes the delay in milliseconds. When it fires, the task removes this
        // callback without answering it.
        this.timer.schedule(new LocationTimeoutTask(callbackContext, this), timeout);

        this.callbacks.add(callbackContext);
        // Start listener if the first watch attached
        if (this.size() == 1) {
            this.start();
        }
    }

    public void clearWatch(String timerId) {
        if (this.watches.containsKey(timerId)) {
            this.watches.remove(timerId);
        }

        // An unknown timerId still reaches this check.
        if (this.size() == 0) {
            this.stop();
        }
    }

    public void destroy() {
        this.stop();
    }

    protected void start() {
        if (!this.running) {
            // Invoke the appropriate listener
            mLocationClient.registerLocationListener(this);
            // The listener is registered on every start, and the fix it asks for comes back
            // through onReceiveLocation.
            mLocationClient.requestLocation();
            running = true;
        }
    }

    private void stop() {
        this.cancelTimer();
        if (running) {
            mLocationClient.stop();
            running = false;
        }
    }

    /**
     * This is a timeout for user callbacks.
     */
    private class LocationTimeoutTask extends TimerTask {
        private CallbackContext callbackContext = null;
        private BaiduLocationListener listener = null;

        public LocationTimeoutTask(CallbackContext callbackContext, BaiduLocationListener listener) {
            this.callbackContext = callbackContext;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Matches by identity and breaks right after remove, so iteration never continues over
            // the changed list.
            for (CallbackContext cb : listener.callbacks) {
                if (this.callbackContext == cb) {
                    listener.callbacks.remove(cb);
                    break;
                }
            }

            if (listener.size() == 0) {
                listener.stop();
            }
        }
    }

    private void cancelTimer() {
        if (this.timer != null) {
            // A cancelled Timer cannot schedule again, so the field is reset and addCallback
            // creates a new one.
            this.timer.cancel();
            this.timer.purge();
            this.timer = null;
        }
    }
}
