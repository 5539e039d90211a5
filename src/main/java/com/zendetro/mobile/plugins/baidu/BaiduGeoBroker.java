/*
 * Bridges the web app's location requests to the Baidu location client. On its first call, execute
 * builds one client and one BaiduLocationListener, and it reuses both for every later action.
 * One-shot and watch callbacks are handed to that listener, which reports back through win or
 * fail. Those two methods are the only places results are sent, and keepCallback decides whether
 * the web-side callback stays open for more results. onDestroy releases the listener when one was
 * made.
 */
package com.zendetro.mobile.plugins.baidu;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Geolocation for the web app through the Baidu location client: "getLocation" answers once
 * (args: timeout in ms), "addWatch" answers every fix until "clearWatch" (args: the watch id).
 * One listener serves all requests.
 */
public class BaiduGeoBroker extends CordovaPlugin {

    private LocationClient locationClient;
    private BaiduLocationListener globalListener;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The listener doubles as the marker that setup ran, so the client and its option are
        // built once per plugin instance, on the application context rather than the activity.
        if (globalListener == null) {
            locationClient = new LocationClient(cordova.getActivity().getApplicationContext());
            LocationClientOption option = new LocationClientOption();
            // Coordinates are requested as bd09ll, so the latitude and longitude sent by win are
            // in that system. Addresses are asked for so that getAddrStr can be filled.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            locationClient.setLocOption(option);
            globalListener = new BaiduLocationListener(locationClient, this);
        }
        if ("getLocation".equals(action)) {
            // The listener stops the client once nothing waits for a fix, so each request starts it.
            locationClient.start();
            // A missing or non-numeric first argument gives a timeout of 60000 ms.
            globalListener.addCallback(callbackContext, args.optInt(0, 60000));
        } else if ("addWatch".equals(action)) {
            locationClient.start();
            globalListener.addWatch(args.getString(0), callbackContext);
        } else if ("clearWatch".equals(action)) {
            globalListener.clearWatch(args.getString(0));
            // Clearing replies success at once, whether or not the id was known.
            callbackContext.success();
        } else {
            // Returning false tells Cordova the action is unknown.
            return false;
        }
        return true;
    }

    /**
     * Compares by identity, so it is true only for the listener created in execute.
     */
    public boolean isGlobalListener(BaiduLocationListener listener) {
        return listener == globalListener;
    }

    /** Sends a fix: latitude, longitude, accuracy, speed, address and time. */
    public void win(BDLocation loc, CallbackContext callbackContext, boolean keepCallback) {
        // Only GPS and network fixes count as positions. Any other location type becomes a
        // POSITION_UNAVAILABLE error carrying the SDK's own description, with the same
        // keepCallback, so a watch stays open after a bad fix.
        if (loc.getLocType() != BDLocation.TypeGpsLocation && loc.getLocType() != BDLocation.TypeNetWorkLocation) {
            fail(BaiduLocationListener.POSITION_UNAVAILABLE, loc.getLocTypeDescription(), callbackContext, keepCallback);
            return;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("latitude", loc.getLatitude());
            o.put("longitude", loc.getLongitude());
            o.put("accuracy", loc.getRadius());
            o.put("velocity", loc.getSpeed());
            o.put("address", loc.getAddrStr());
            // The timestamp is the device clock when the result is sent, not a time read from the
            // fix.
            o.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, o);
        // With keepCallback true, the Cordova callback stays registered for further results, as a
        // watch needs; false ends it.
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    /** Sends an error object with the code (BaiduLocationListener's codes) and the message. */
    public void fail(int code, String msg, CallbackContext callbackContext, boolean keepCallback) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult result = new PluginResult(PluginResult.Status.ERROR, o);
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    @Override
    public void onDestroy() {
        // Without any execute call there is no listener and nothing to release.
        if (globalListener != null) {
            globalListener.destroy();
        }
    }
}
