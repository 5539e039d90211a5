/*
 * Keeps a process-wide cache of two hands-free video call switches and the back and front camera
 * format strings, read from the DataManager data center. Construction registers a DataObserver for
 * the four keys, then checks whether the data center is available: if it is, the values are read
 * at once and read again 500 ms later; if not, the check is retried every 500 ms through the
 * handler. A login broadcast with mode 0 triggers a further full reload. Callers read the cached
 * values through the public getters, and the camera-format getters re-read the data center when
 * the cached value is empty.
 */
package lte.trunk.tapp.sdk.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.Set;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

public class VideoConfigureDataManger {
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one cached copy
     * of the data.
     */
    private static volatile VideoConfigureDataManger ins;
    private static final int MSG_INITIALIZATION_DATA = 1;
    private static final int MSG_UPDATE_DATA_AGAIN = 2;
    /**
     * Delay in milliseconds used both between availability retries and before the second load
     * after a successful check.
     */
    private static final int DELAYED_INITIALIZATION_DATA = 500;
    /**
     * Retry budget: with the count going from 0 to 21, an unavailable data center is checked once
     * plus 21 delayed times, about 10.5 s of waiting, before giving up.
     */
    private static final int MAX_DELAYED_INITIALIZATION_COUNT = 20;
    private static final String TAG = "Video#Configure";

    /**
     * Both constants use the same key name but different stores, "storedata" and "userdata";
     * isSupportHFVideoCall picks one by terminal type.
     */
    private static final String USERDATA_HF_VIDEO_CALL_TD =
            DataManager.getUriFor("storedata", "KEY_HF_VIDEO_CALL_SETTING");
    private static final String USERDATA_HF_VIDEO_CALL_PUB =
            DataManager.getUriFor("userdata", "KEY_HF_VIDEO_CALL_SETTING");

    private static final String URI_BACK_FORMAT = DataManager.getUriFor("runtime", "BACK_CAMERA_FORMAT");
    private static final String URI_FRONT_FORMAT =
            DataManager.getUriFor("runtime", "FRONT_CAMERA_FORMAT");

    private boolean isSupportHFVideoCallTD = false;
    private boolean isSupportHFVideoCallPUB = false;

    private String backFormat = null;
    private String frontFormat = null;

    /**
     * Counts the consecutive delayed retries in checkDataCenter and is set back to 0 on success or
     * when the budget runs out.
     */
    private int delayedInitializationCount = 0;
    /**
     * Makes init run its observer, broadcast and check setup only once per instance, even though
     * init is public.
     */
    private boolean dataInitialized = false;
    private MyHandler mHandler;

    /**
     * Holds the manager weakly and drives the delayed data center checks and data refreshes.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VideoConfigureDataManger> mConfigureDataManger;

        public MyHandler(VideoConfigureDataManger configureDataManger) {
            this.mConfigureDataManger = new WeakReference<VideoConfigureDataManger>(configureDataManger);
        }

        @Override
        public void handleMessage(Message msg) {
            // The manager is held weakly, so a queued message that arrives after the manager has
            // been collected is dropped with a log line.
            VideoConfigureDataManger videoConfigureDataManger = mConfigureDataManger.get();
            if (videoConfigureDataManger == null){
                MyLog.i(TAG, "handleMessage videoConfigureDataManger is null");
                return;
            }

            switch (msg.what) {
                case MSG_INITIALIZATION_DATA:
                    videoConfigureDataManger.checkDataCenter();
                    break;
                case MSG_UPDATE_DATA_AGAIN:
                    MyLog.i(TAG, "handleMessage MSG_UPDATE_DATA_AGAIN");
                    videoConfigureDataManger.initDataForDataCenterAvailable();
                    break;
                default:
                    break;
            }
        }
    }

    private VideoConfigureDataManger() {
        // The handler must exist before init runs, because checkDataCenter and the login receiver
        // post messages to it.
        mHandler = new MyHandler(this);
        init();
    }

    public static VideoConfigureDataManger getInstance(){
        synchronized (VideoConfigureDataManger.class) {
            if (null == ins){
                ins = new VideoConfigureDataManger();
            }
            return ins;
        }
    }

    public void init() {
        if (isDataInitialized()) {
            MyLog.i(TAG, "data already initialized");
            return;
        }
        // The observer is added before the first read, so a change that arrives while the data
        // center is being checked still updates the cache.
        addDataObserver();
        checkDataCenter();
        setDataInitialized(true);
        initBroadcast();
    }

    private void initBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        BroadcastReceiver mLoginBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("lte.trunk.action.tapp.USER_LOGIN".equals(action)) {
                    // A missing extra defaults to 3, which never triggers a reload; only loginMode
                    // 0 does.
                    int loginMode = intent.getIntExtra("loginMode", 3);
                    // Reload the data once the user has logged in
                    if (loginMode == 0) {
                        // The reload is posted to the handler rather than run here, so it happens
                        // on the handler's thread, the same thread as the delayed loads.
                        mHandler.sendEmptyMessage(MSG_UPDATE_DATA_AGAIN);
                    }
                }
            }
        };

        // Passing this permission limits delivery to senders that hold it.
        RuntimeEnv.appContext.registerReceiver(mLoginBroadcastReceiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    private boolean isDataInitialized() {
        return dataInitialized;
    }

    private void setDataInitialized(boolean initialized) {
        dataInitialized = initialized;
    }

    private void addDataObserver(){
        MyLog.i(TAG, "addDataObserver");
        DataObserver observer = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uriSet){
                // A null or empty set is only logged; each URI in a non-empty set is handled on
                // its own.
                if(uriSet != null && uriSet.size() > 0){
                    for(String uri:uriSet){
                        handleDataChanged(uri);
                    }
                }else{
                    MyLog.i(TAG, "onDataChanged uri error");
                }
            }
        };

        observer.addUri(USERDATA_HF_VIDEO_CALL_TD);
        observer.addUri(USERDATA_HF_VIDEO_CALL_PUB);
        observer.addUri(URI_BACK_FORMAT);
        observer.addUri(URI_FRONT_FORMAT);

        DataManager.getDefaultManager().addDataObserver(observer);
    }

    private void handleDataChanged(String uri) {
        MyLog.i(TAG, "handleDataChanged uri: " + uri);
        // Re-reads only the key that changed; a URI that matches none of the four constants is
        // ignored.
        if (USERDATA_HF_VIDEO_CALL_TD.equals(uri)) {
            isSupportHFVideoCallTD = DataManager.getDefaultManager().getBoolean(USERDATA_HF_VIDEO_CALL_TD, false);
            MyLog.i(TAG, "handleDataChanged update isSupportHFVideoCallTD: " + isSupportHFVideoCallTD);
        } else if (USERDATA_HF_VIDEO_CALL_PUB.equals(uri)) {
            isSupportHFVideoCallPUB = DataManager.getDefaultManager().getBoolean(USERDATA_HF_VIDEO_CALL_PUB, false);
            MyLog.i(TAG, "handleDataChanged update isSupportHFVideoCallPUB: " + isSupportHFVideoCallPUB);
        } else if (URI_BACK_FORMAT.equals(uri)) {
            backFormat = DataManager.getDefaultManager().getString(URI_BACK_FORMAT, null);
            MyLog.i(TAG, "handleDataChanged update backFormat: " + backFormat);
        } else if (URI_FRONT_FORMAT.equals(uri)) {
            frontFormat = DataManager.getDefaultManager().getString(URI_FRONT_FORMAT, null);
            MyLog.i(TAG, "handleDataChanged update frontFormat: " + frontFormat);
        }
    }

    /**
     * Loads the data if the data center is available, otherwise retries after a delay
     * until the retry limit is exceeded.
     */
    private void checkDataCenter() {
        // Drops any pending retry first, so a direct call and a queued retry never leave two retry
        // chains running.
        if (mHandler.hasMessages(MSG_INITIALIZATION_DATA)) {
            mHandler.removeMessages(MSG_INITIALIZATION_DATA);
        }

        boolean isDataCenterAvailable = DataManager.getDefaultManager().isAvailable();
        MyLog.i(TAG, "checkDataCenter isDataCenterAvailable: " + isDataCenterAvailable);
        if (isDataCenterAvailable) {
            // The count is reset here so that a later period of unavailability gets the full retry
            // budget again.
            delayedInitializationCount = 0;
            initDataForDataCenterAvailable();
            // A second read is scheduled 500 ms after the first one.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DATA_AGAIN, DELAYED_INITIALIZATION_DATA);
        } else if (delayedInitializationCount <= MAX_DELAYED_INITIALIZATION_COUNT) {
            ++delayedInitializationCount;
            mHandler.sendEmptyMessageDelayed(MSG_INITIALIZATION_DATA, DELAYED_INITIALIZATION_DATA);
        } else {
            delayedInitializationCount = 0;
        }
    }

    /**
     * Overwrites all four cached values in one pass. The switches fall back to false and the
     * formats to null when the store has no value.
     */
    private void initDataForDataCenterAvailable() {
        isSupportHFVideoCallTD = DataManager.getDefaultManager().getBoolean(USERDATA_HF_VIDEO_CALL_TD, false);
        isSupportHFVideoCallPUB = DataManager.getDefaultManager().getBoolean(USERDATA_HF_VIDEO_CALL_PUB, false);
        backFormat = DataManager.getDefaultManager().getString(URI_BACK_FORMAT, null);
        frontFormat = DataManager.getDefaultManager().getString(URI_FRONT_FORMAT, null);
        MyLog.i(TAG, "initDataForDataCenterAvailable isSupportHFVideoCallTD: " + isSupportHFVideoCallTD +
                ", isSupportHFVideoCallPUB: " + isSupportHFVideoCallPUB +
                ", backFormat: " + backFormat + ", frontFormat: " + frontFormat);
    }

    public boolean isSupportHFVideoCall() {
        boolean isSupport;
        // The switch for TD terminals comes from "storedata", and the one for all other terminals
        // from "userdata".
        if (DeviceInfo.isTDTerminal()) {
            isSupport = isSupportHFVideoCallTD;
        } else {
            isSupport = isSupportHFVideoCallPUB;
        }
        MyLog.i(TAG, "isSupportHFVideoCall: " + isSupport);
        return isSupport;
    }

    public String getBackFormat() {
        // TextUtils.isEmpty is true for null and "", so an empty format is read again from the
        // data center on every call. The return value can still be null if the store has none.
        if (TextUtils.isEmpty(backFormat)) {
            backFormat = DataManager.getDefaultManager().getString(URI_BACK_FORMAT, null);
        }
        MyLog.i(TAG, "getBackFormat: " + backFormat);
        return backFormat;
    }

    public String getFrontFormat() {
        // Same lazy re-read as getBackFormat, for the front camera key.
        if (TextUtils.isEmpty(frontFormat)) {
            frontFormat = DataManager.getDefaultManager().getString(URI_FRONT_FORMAT, null);
        }
        MyLog.i(TAG, "getFrontFormat: " + frontFormat);
        return frontFormat;
    }
}
