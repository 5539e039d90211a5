package com.zendetro.cloud.gsmanagement;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Test host of the hybrid app: MainActivity with the Cordova web view built from res/xml/config.xml,
 * whose plugin manager runs a plugin action as the page's JavaScript bridge would. The web view
 * keeps each plugin result by its callback id instead of handing it to a page.
 */
public final class CordovaHost {

    public final MainActivity activity;
    public final CordovaWebViewImpl webView;
    private final Map<String, PluginResult> results = new ConcurrentHashMap<String, PluginResult>();
    /** The JavaScript statements the native side sent to the page, in order. */
    public final List<String> javascript = new CopyOnWriteArrayList<String>();
    private int nextId = 0;

    public CordovaHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences())) {
            @Override
            public void sendPluginResult(PluginResult cr, String callbackId) {
                results.put(callbackId, cr);
            }

            @Override
            public void sendJavascript(String statement) {
                javascript.add(statement);
            }
        };
        webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
    }

    /** Calls service.action with the JSON argument array; returns its callback id. */
    public String call(String service, String action, String jsonArgs) {
        String callbackId = service + (nextId++);
        webView.getPluginManager().exec(service, action, callbackId, jsonArgs);
        return callbackId;
    }

    /** Calls service.action with the JSON argument array and waits up to 10 s for a result other than NO_RESULT. */
    public PluginResult exec(String service, String action, String jsonArgs) throws InterruptedException {
        String callbackId = call(service, action, jsonArgs);
        for (int i = 0; i < 1000 && (!results.containsKey(callbackId)
                || results.get(callbackId).getStatus() == PluginResult.Status.NO_RESULT.ordinal()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return results.get(callbackId);
    }
}
