/*
 * Collects positions from a batching location service and passes them to every registered
 * reporter, using a motion sensor to decide when to keep polling. Each reporter type gets its own
 * heartbeat listener. Batches arrive on a handler that moves a small state machine from searching
 * to moving, stationary or failed. While searching, a separate 12-period heartbeat asks for
 * batches and counts failed ones. Once a fix is held, each reporter's own timer triggers further
 * batch requests. The sensor switches batching off when the device is still and back on when it
 * moves. Reports always take the shared mGpsInfo, stamped with the current time and a located or
 * unlocated status.
 */
package lte.trunk.tapp.lbs.gis_refactor.batching;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import java.util.Date;
import java.util.HashMap;

import lte.trunk.tapp.lbs.gis_refactor.common.GisBaseCollector;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.HeartBeatManager;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;

public class GisBatchingCollector extends GisBaseCollector {
    /**
     * Wraps the service connection; it is created at the end of the constructor from the
     * connection and callback built there.
     */
    BatchingClient mClient;

    /**
     * Set and cleared by the connection callbacks; updateReporter uses it to decide whether to ask
     * mClient to connect.
     */
    private boolean isServiceConnected = false;

    private BatchingServiceConnection mConnection;

    private BatchingLocationCallback mBatchingCallback;

    private final static String TAG = "GisBatchingCollector";

    /**
     * Largest number of buffered locations asked for in one requestBatchOfLocations call.
     */
    private static final int BATCHING_MAX_SIZE = 280;
    /**
     * Used twice: as the least batch length that can count as a first fix, and as the number of
     * failed first-fix batches before locateFail is called.
     */
    private static final int MAX_LOCATING_TIMES = 10;// 收到10次null,定位失败
    private final static int ON_LOCATION_CHANGE_MSG = 0;
    /**
     * 车台静止时传感器值为0
     */
    private final static int NO_ACTION = 0;
    /**
     * 车台运动时传感器值为1
     */
    private final static int ACTION = 1;

    public static final String FEATURE_GIS_SIMULATION = "android.hardware.gissimulation";

    private static final int STATE_INIT = 0;
    private static final int STATE_SEARCHING = 1;
    private static final int STATE_ACTION = 2;
    private static final int STATE_NO_ACTION = 3;
    private static final int STATE_SEARCHING_FAIL = 4;

    /**
     * Kept across fixes so a fix without bearing still reports the last known direction.
     */
    private String direction = null;
    private GpsInfo mGpsInfo;

    private Handler mHandler;
    /**
     * One listener per reporter type, so re-adding a type updates its entry instead of adding a
     * second one.
     */
    private HashMap<String, MyLocationListener> mCollecterMap;

    private Boolean isBatchingLocated = false;// 电子围栏定位上的标志位
    /**
     * Wall-clock milliseconds of the last fix with nonzero time and latitude; onLocationChange
     * compares against it to expire the located flag.
     */
    private long mCollectTime = 0;// 定位成功时的时间

    private SensorManager mSensorManager;
    /**
     * 首次定位超时的listener
     */
    private LocatingTimeOutListener mLocatingListener;
    /**
     * Reset only by startBatching, so it counts failed batches since the current search began.
     */
    private int locatingTimes = 0;// 首次定位的次数，如果连续10次null,则认为定位失败，存储车台状态为定位失败(4)

    private int mState = STATE_INIT;
    private Context mContext = RuntimeEnv.appContext;// 获取上下文

    /**
     * Starts as unlocated (status 1), so a report made before any fix says so. mClient is built
     * last so that the connection, the callback and the handler it posts to already exist.
     */
    public GisBatchingCollector() {
        super();
        mGpsInfo  = new GpsInfo();
        mGpsInfo.setStatue_id(1);
        mSensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        mCollecterMap = new HashMap<String, MyLocationListener>();
        mLocatingListener = new LocatingTimeOutListener();
        mConnection = new BatchingServiceConnection() {

            @Override
            public void onServiceConnected() {
                MyLog.i(TAG,
                        "BatchingServiceConnection onServiceConnected");
                // A search that updateReporter started before the service was bound begins here;
                // in any other state the connection alone starts nothing.
                isServiceConnected = true;
                if (mState == STATE_SEARCHING)
                    startBatching();
            }

            @Override
            public void onServiceDisconnected() {
                MyLog.i(TAG,
                        "BatchingServiceConnection onServiceDisconnected");
                isServiceConnected = false;
            }

        };

        // Delivery only posts the array to mHandler, so all state changes happen on the handler's
        // thread.
        mBatchingCallback = new BatchingLocationCallback() {
            @Override
            public void onLocationAvailable(Location[] locations) {
                MyLog.i(TAG, "onLocationAvailable : "
                        + locations.length);

                Message msg = Message.obtain();
                msg.obj = locations;
                msg.what = ON_LOCATION_CHANGE_MSG;
                mHandler.sendMessage(msg);
            }
        };

        // The no-argument Handler binds to the Looper of the thread that constructs the collector.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                if (msg.what == ON_LOCATION_CHANGE_MSG)
                {
                    Location[] locations = (Location[]) (msg.obj);
                    //State为searching时batching收到数据为正在定位，为ACTION和NO_ACTION时batching收到数据为定时上报
                    if (mState == STATE_SEARCHING)
                    {
                        //收到的Locations不足10个，则firstLocation为null
                        Location firstLocation = null;
                        // Only a batch of at least 10 entries is tested, and the entry taken is
                        // the ninth from the end. For example, 280 entries give index 271, and 10
                        // entries give index 1.
                        if (locations.length >= MAX_LOCATING_TIMES)
                        {
                            //数组下标不能超过locations.length - 1
                            firstLocation = locations[locations.length - MAX_LOCATING_TIMES + 1];
                            if (firstLocation == null) {
                                MyLog.e(TAG, "b is null,so return");
                                return;
                            }
                        }
                        //firstLocation的时间和纬度都不为0，则定位成功
                        if (locations.length >= MAX_LOCATING_TIMES && firstLocation.getTime() != 0 && firstLocation.getLatitude() != 0) {
                            // The length test comes first in the condition, so firstLocation is
                            // never dereferenced when it was left null for a short batch.
                            MyLog.i(TAG, "firstLocating has located");
                            Location l = locations[locations.length - 1];
                            // The report runs while the state is still SEARCHING, so each listener
                            // registers its own heartbeat and sends its first located report
                            // before the state becomes ACTION.
                            onLocationChange(l);
                            setState(STATE_ACTION);
                        } else {
                            // A failed batch returns before the stationary check below, so the
                            // search keeps polling until it succeeds or locateFail acts.
                            locatingTimes++;
                            MyLog.w(TAG, "firstLocating has not located yet, times " + locatingTimes);
                            if (locatingTimes >= MAX_LOCATING_TIMES) {
                                mLocatingListener.locateFail();
                            }
                            return;
                        }
                    } else {
                        // Outside the search, only the newest entry of the batch is used.
                        Location l = locations[locations.length - 1];
                        onLocationChange(l);
                    }

                    // After a good fix, a device that the sensor already reports as still stops
                    // batching at once instead of waiting for the next sensor event.
                    if (mState == STATE_ACTION && mCurrentSensorAction == NO_ACTION && isBatchingLocated == true)
                        ChangeToNoActionProcess();
                }

                super.handleMessage(msg);
            }
        };

        mClient = new BatchingClient(mContext, mConnection,
                mBatchingCallback);
    }

    /**
     * Sets the state and logs its name; any value not in the known set logs as unknown.
     */
    private void setState(int state) {
        mState = state;
        String stateStr = "";
        switch (mState) {
            case STATE_INIT :
                stateStr = "STATE_INIT";
                break;
            case STATE_SEARCHING :
                stateStr = "STATE_SEARCHING";
                break;
            case STATE_ACTION :
                stateStr = "STATE_ACTION";
                break;
            case STATE_NO_ACTION :
                stateStr = "STATE_NO_ACTION";
                break;
            case STATE_SEARCHING_FAIL :
                stateStr = "STATE_SEARCHING_FAIL";
                break;
            default :
                stateStr = "UNKNOWEN";
                break;
        }
        MyLog.i(TAG, "Batching state change : " + stateStr);
    }

    /**
     * Updates the shared fix and located flag from one location, then tells every listener. The
     * listeners decide for themselves whether to report.
     */
    private void onLocationChange(Location l) {
        MyLog.i(TAG, l.getTime() +
                ", (" + Utils.toSafeText(l.getLatitude() + "") +
                ", " + Utils.toSafeText(l.getLongitude() + "") + ")");

        Date curDate = new Date();
        long timeNow = curDate.getTime();
        // A zero time or zero latitude counts as no fix; mGpsInfo then keeps the last good
        // position.
        if (l.getTime() != 0 && l.getLatitude() != 0) {
            mCollectTime = timeNow;
            mGpsInfo = convertGpsInfo(l);
            isBatchingLocated = true;
            mLocatingListener.unregisterHeartbeat();
        } else {
            // The located flag expires only after more than 3000 ms without a good fix. For
            // example, with the last good fix at 10000 and now at 13500, 3500 > 3000 clears it.
            MyLog.i(TAG, "ON_LOCATION_CHANGE_MSG has not been located");
            //至少有一次定到位置3秒后位置字段还是0则认为定位失败
            if (isBatchingLocated == true && timeNow - mCollectTime > 3000) {
                isBatchingLocated = false;
            }
        }

        for (MyLocationListener call : mCollecterMap.values()) {
            call.onLocationChange();
        }
    }

    //参数意思参考BatchingClient
    private void startBatching() {
        // Skips when the client already reports itself working, so repeated calls do not reset the
        // counter or the state.
        if (mClient.mClientWorkStatus) {
            //已经在工作中
            return;
        }
        locatingTimes = 0;
        setState(STATE_SEARCHING);
        // The argument meanings are defined by BatchingClient.
        mClient.startBatching(1000000, 1, 1, 0);
        // Starts the polling heartbeat whose timeout() requests batches until a fix arrives.
        mLocatingListener.registerHeartBeat();
        isBatchingLocated = false;
    }

    /**
     * Stops the service batching and the first-fix polling, but not the per-reporter timers.
     */
    void stopBatching() {
        mClient.stopBatching();
        mLocatingListener.unregisterHeartbeat();
    }

    /**
     * Used when the device becomes still: batching stops and later reports reuse the cached fix.
     */
    private void ChangeToNoActionProcess() {
        MyLog.i(TAG, "ChangeToNoActionProcess");
        setState(STATE_NO_ACTION);
        stopBatching();
    }

    private void ChangeToActionProcess() {
        MyLog.i(TAG, "ChangeToActionProcess");
        startBatching();
    }

    /**
     * Adds, updates or removes the listener for one reporter type, then brings batching and the
     * sensor in line with whether any listener is left.
     */
    @Override
    public void updateReporter(GisBaseReporter reporter) {
        if (reporter.getSwitch()) {
            if (!mCollecterMap.containsKey(reporter.getType())) {
                MyLog.i(reporter.getType(), "add batching listener min_time=" + reporter.getPeriod() +
                        " min_distance=" + reporter.getDistance());

                mCollecterMap.put(reporter.getType(), new MyLocationListener(reporter));

            } else {
                MyLog.i(reporter.getType(),
                        "mod batching listener min_time=" + reporter.getPeriod() + " min_distance=" +
                                reporter.getDistance());
                // An existing entry only loses its timer here; it is registered again below, or by
                // onLocationChange once a fix is held.
                mCollecterMap.get(reporter.getType()).unregisterHeartbeat();
            }
            // When a fix is already held, the flag is forced on so the reporter gets one report
            // immediately, then its periodic timer starts.
            if (mState == STATE_ACTION || mState == STATE_NO_ACTION) {
                mCollecterMap.get(reporter.getType()).mTimeOutFlag = true;
                mCollecterMap.get(reporter.getType()).onLocationChange();
                mCollecterMap.get(reporter.getType()).registerHeartBeat();
            }

        } else if (mCollecterMap.containsKey(reporter.getType())) {
            mCollecterMap.get(reporter.getType()).unregisterHeartbeat();
            mCollecterMap.remove(reporter.getType());
            MyLog.i(reporter.getType(), "rmv batching listener");
        }

        // An empty map means no consumer is left, so batching stops and the state returns to INIT.
        if (mCollecterMap.isEmpty()) {
            setState(STATE_INIT);
            stopBatching();
        } else {
            // When unbound, the state is set to SEARCHING so that onServiceConnected starts
            // batching once the bind completes.
            if (!isServiceConnected) {
                setState(STATE_SEARCHING);
                mClient.connectService();
            }

            // This is reached only when already bound, because the branch above moves the state
            // away from INIT.
            if (mState == STATE_INIT) {
                startBatching();
            }
        }

        if (!mCollecterMap.isEmpty()) {
            registerActionSensor();
        } else {
            // 所有的请求都停止时，取消注册传感器，定位停止
            unregisterActionSensor();
        }

    }

    /**
     * Stops every reporter timer and batching, clears all listeners and releases the sensor.
     */
    @Override
    public void rmvAll() {

        setState(STATE_INIT);

        for (MyLocationListener l : mCollecterMap.values()) {
            l.unregisterHeartbeat();
        }
        mCollecterMap.clear();

        stopBatching();

        unregisterActionSensor();
    }

    /**
     * True only when the simulation system feature is present; the sensor value is then ignored.
     */
    private boolean simulationReportAvalible() {
        PackageManager packagemanager = mContext.getPackageManager();
        if (packagemanager == null) {
            MyLog.i(TAG,  "packagemanager is null,SimulationReport is close");
            return false;
        }

        return packagemanager.hasSystemFeature(FEATURE_GIS_SIMULATION);
    }

    private boolean mSensorRegisterFlag = false;

    /**
     * Starts as ACTION, so the device is treated as moving until the sensor says otherwise.
     */
    private long mCurrentSensorAction = ACTION;

    /**
     * The flag stops a second registration when updateReporter runs for more reporters.
     */
    private void registerActionSensor() {
        if (mSensorRegisterFlag) {
            return ;
        }

        // 19: 车台运动/静止状态传感器
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(19), SensorManager.SENSOR_DELAY_FASTEST);
        mSensorRegisterFlag = true;
        MyLog.i(TAG,  "Sensor_start");

        return ;
     }

     private void unregisterActionSensor() {
         if (!mSensorRegisterFlag) {
             return ;
         }

         mSensorManager.unregisterListener(mSensorListener,
                 mSensorManager.getDefaultSensor(19));

         mSensorRegisterFlag = false;
         // The next registration starts again from the moving assumption.
         mCurrentSensorAction = ACTION;
         MyLog.i(TAG, "Sensor_stop");
         return ;
     }

    /**
     * Polls for batches while the first fix is being searched for. The handler counts failed
     * batches and calls locateFail when they reach the limit.
     */
    private class LocatingTimeOutListener extends IHeartBeatListener.Stub {
        private String mTimerTaskId = null;
        private long mPeriod = 12;

        public void registerHeartBeat() {
            if (mTimerTaskId ==  null) {
                MyLog.i(TAG, "LocatingTimeOutListener registerHeartbeat, period : " + mPeriod);
                mTimerTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(this, mPeriod);
            }
        }

        public void unregisterHeartbeat() {
            if (mTimerTaskId !=  null) {
                MyLog.i(TAG, "LocatingTimeOutListener unregisterHeartbeat");
                HeartBeatManager.getInstance(mContext).unregistHeartBeat(mTimerTaskId);
                mTimerTaskId = null;
            }
        }

        /**
         * A still device ends the search as failed and notifies listeners, which then report
         * unlocated. A moving device keeps searching.
         */
        public void locateFail() {
            MyLog.i(TAG, "locateFail, mCurrentSensorAction is " + mCurrentSensorAction);
            // While still, the state becomes SEARCHING_FAIL after stopping batching, and each
            // listener that is called clears the located flag.
            if (mCurrentSensorAction == NO_ACTION) {
                //没有10次null, 还是发送给应用定位失败。
                MyLog.w(TAG, "LocatingTimeOutListener timeout, has not located in " + mPeriod);
                ChangeToNoActionProcess();
                unregisterHeartbeat();
                setState(STATE_SEARCHING_FAIL);

                for (MyLocationListener call : mCollecterMap.values()) {
                    call.onLocationChange();
                }

            } else if (mCurrentSensorAction == ACTION) {
                MyLog.w(TAG, "locating failed in 120 s");

                //如果10次null, 将车台状态置为未定位
                if (locatingTimes == MAX_LOCATING_TIMES) {
                    // The test is for equality, so listeners are notified on the tenth failed
                    // batch only, not on later ones.
                    isBatchingLocated = false;
                    for (MyLocationListener call : mCollecterMap.values()) {
                        call.onLocationChange();
                    }
                }
            }
        }

        /**
         * Each tick asks for a batch, which comes back through onLocationAvailable to the handler.
         */
        @Override
        public void timeout() throws RemoteException {
            mClient.requestBatchOfLocations(BATCHING_MAX_SIZE);
        }
    }

    /**
     * Heartbeat listener for one reporter. Its timer drives periodic batch requests while the
     * device is moving and reports from the cached fix while it is still.
     */
    private class MyLocationListener extends IHeartBeatListener.Stub {

        private GisBaseReporter mCallBack;

        private String mTimerTaskId = null;
        /**
         * True means a report is owed. It is set before a request or forced report and cleared
         * when a report is attempted, so only one report is made per timer cycle.
         */
        boolean mTimeOutFlag = true;

        public MyLocationListener(GisBaseReporter l) {
            mCallBack = l;
        }

        /**
         * Decides whether this reporter gets a report now, and if so stamps the shared mGpsInfo
         * and delivers it.
         */
        public void onLocationChange() {
            // 启动定位
            if (mState == STATE_SEARCHING) {
                // During the search, only a located call whose timer is not yet running goes on to
                // report. An unlocated call also falls through and reports status 1.
                if (isBatchingLocated) {
                    // 第一次定位成功后，不再响应定位回调，Collector还会注册一个12s的定时器
                    if (mTimerTaskId != null)
                        return;
                    registerHeartBeat();
                }
            }
            // 静止上报流程、定时上报流程、征求上报后的上报流程
            else if (mState == STATE_ACTION || mState == STATE_NO_ACTION) {
                // 定时上报流程
                if (!mTimeOutFlag) {
                    return;
                }
                // Cleared before the distance test, so a report skipped for distance still counts
                // as the answer to this cycle's request.
                mTimeOutFlag = false;

                // 上报流程，需要判定移动距离
                if (mCallBack.mInfo != null && mCallBack.mInfo.getStatue_id() != 1 && mCallBack.getDistance() > 0) {

                    // The distance filter runs only when the last report to this reporter was
                    // located and a positive distance is set. It is measured from that report's
                    // fix to the current one.
                    float results[] = new float[1];
                    Location.distanceBetween(Double.valueOf(mGpsInfo.getGps_x()), Double.valueOf(mGpsInfo.getGps_y()),
                            Double.valueOf(mCallBack.mInfo.getGps_x()), Double.valueOf(mCallBack.mInfo.getGps_y()), results);

                    if (results[0] < mCallBack.getDistance()) {
                        MyLog.i(mCallBack.getType(),
                                "Distance is less than " + mCallBack.getDistance());
                        return;
                    }
                }
            }
            //服务开始时，定位失败
            else if (mState == STATE_SEARCHING_FAIL)
            {
                isBatchingLocated = false;
            }

            // 执行上报动作
            mTimeOutFlag = false;
            // The report time is the moment of reporting, not the time of the fix.
            Date curDate = new Date();
            mGpsInfo.setGps_time(String.valueOf(curDate
                    .getTime()));
            if (isBatchingLocated) {
                mGpsInfo.setStatue_id(0);
            } else {
                mGpsInfo.setStatue_id(1);
            }
            mGpsInfo.setResult_id(0);
            mCallBack.call(mGpsInfo);
            // mGpsInfo is replaced only when a new fix is converted, so this reference keeps the
            // previous fix's coordinates for the next distance test.
            mCallBack.mInfo = mGpsInfo;
        }

        public void registerHeartBeat() {
            if (mTimerTaskId ==  null) {
                MyLog.i(mCallBack.getType(), "registerHeartBeat");
                mTimerTaskId = HeartBeatManager.getInstance(mContext).registHeartbeat(this, mCallBack.getPeriod());
            }
        }

        public void unregisterHeartbeat() {
            if (mTimerTaskId !=  null) {
                MyLog.i(mCallBack.getType(), "unregisterHeartbeat");
                HeartBeatManager.getInstance(mContext).unregistHeartBeat(mTimerTaskId);
                mTimerTaskId = null;
            }
        }

        /**
         * Handles one tick of this reporter's period. What happens depends on the state and on
         * whether the last request was answered.
         */
        @Override
        public void timeout() throws RemoteException {

            MyLog.i(mCallBack.getType(), "time out!");
            // 定位失败，定位超时的状态，没有上次数据
            if (mState == STATE_SEARCHING) {
                // During the search the timer is dropped; onLocationChange registers it again once
                // a fix is held.
                unregisterHeartbeat();
            }
            // 上次定时上报未收到回调
            else if (mTimeOutFlag) {
                // A flag still set means the previous request brought no callback, so batching is
                // restarted, which puts the state back to SEARCHING.
                MyLog.e(TAG, "Batching service error, client does't get callback after request");
                // 重试
                stopBatching();
                startBatching();
                mTimeOutFlag = false;
            }
            // 上报流程
            else if (mState == STATE_NO_ACTION) {
                // 静止上报流程
                if (mCallBack.getDistance() != 0) {
                    // A still device with a distance threshold stops its timer. In either case the
                    // cached fix is offered once more below.
                    MyLog.i(mCallBack.getType(),
                            "NO_ACTION and distance is 0, but timer is not canceled");
                    unregisterHeartbeat();

                } else {
                    MyLog.i(mCallBack.getType(), "simulate report");
                }
                // 征求上报之前先调用报告函数
                mTimeOutFlag = true;
                // Batching is stopped in this state, so the report is built from the cached fix
                // without asking the service.
                onLocationChange();
            } else {
                // Set before the request so that the resulting batch is allowed to report, and so
                // that a missing answer can be seen on the next tick.
                mTimeOutFlag = true;
                // 定时上报流程
                mClient.requestBatchOfLocations(BATCHING_MAX_SIZE);
            }
        }
    }

    /**
     * Reads the motion value from sensor type 19 and moves batching between the moving and still
     * states.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(event.sensor.getType() == 19)
            {
                // Drops events that arrive after the listener has been unregistered.
                if (!mSensorRegisterFlag) {
                    return ;
                }

                if (simulationReportAvalible()) {
                    //模拟上报
                    MyLog.i(TAG,"SimulationReport is open, Action is useless");
                    mCurrentSensorAction = ACTION;
                } else {
                    // The sensor's first value is truncated to a whole number; only 0 and 1 lead
                    // to a state change.
                    mCurrentSensorAction =  (long)event.values[0];
                }

                if (mCurrentSensorAction == NO_ACTION) {//设备不发生移动，传感器值为NO_ACTION
                    MyLog.i(TAG, "onSensorChanged : NO_ACTION");
                    // Only a device that is moving and already located is stopped; a search in
                    // progress keeps running.
                    if (mState == STATE_ACTION) {
                        ChangeToNoActionProcess();
                    }
                } else if (mCurrentSensorAction == ACTION) {//设备发生移动
                    MyLog.i(TAG, "onSensorChanged : ACTION");
                    // Movement restarts the search after a still period or a failed search, but
                    // only while some reporter is registered.
                    if ((mState == STATE_NO_ACTION || mState == STATE_SEARCHING_FAIL) && !mCollecterMap.isEmpty()) {
                        ChangeToActionProcess();
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Builds a located GpsInfo with longitude as gps_x and latitude as gps_y. The star count is -1
     * and the direction is the last known bearing.
     */
    private GpsInfo convertGpsInfo(Location location) {
        GpsInfo gpsNew = new GpsInfo();
        gpsNew.setStatue_id(0);

        gpsNew.gps_x = String.valueOf(location.getLongitude());
        gpsNew.gps_y = String.valueOf(location.getLatitude());
        gpsNew.gps_height = String.valueOf(location.getAltitude());
        Date curDate = new Date();
        // The stored time is the moment of conversion, not the fix time from the location.
        gpsNew.gps_time = String.valueOf(curDate.getTime());
        gpsNew.speed = String.valueOf(location.getSpeed());
        gpsNew.device_type = DeviceInfo.MODEL;
        gpsNew.star_num = -1;
        if (location.hasBearing()) {
            direction = String.valueOf(location.getBearing());
        }
        gpsNew.direction_l = direction;

        return gpsNew;
    }

    /**
     * Reports the located flag, which a good fix sets and which either expiry after 3000 ms or a
     * failed search clears.
     */
    public boolean isLocated() {
        return isBatchingLocated;
    }
}
