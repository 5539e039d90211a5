/*
 * Collects GPS fixes for each reporter type and hands each one to that type's reporter as a
 * GpsInfo. updateReporter and rmvAll do not touch LocationManager themselves; they only post
 * messages. MyHandler receives those messages on a dedicated HandlerThread and calls setWorkState,
 * which registers or unregisters location updates. mCollecterMap keeps one MyLocationListener per
 * type. One shared GPS status listener is added on the first registration and removed when the map
 * becomes empty. That listener counts satellites and marks the device offline after a minute of
 * weak signal. The online status, last bearing and satellite count are shared fields that every
 * listener reads when it converts a fix.
 */
package lte.trunk.tapp.lbs.gis_refactor.tracking;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.common.GisBaseCollector;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.tdapi.TDApi;

public class GisTrackingCollector extends GisBaseCollector {
    private static final String TAG = "GisTrackingCollector";

    /**
     * Message codes handled by MyHandler. START registers the type carried in msg.obj, END
     * unregisters that type, and FINISH unregisters every cached type.
     */
    public static final int SEND_NOTIFY_START_GPS = 0x00000100;

    public static final int SEND_NOTIFY_END_GPS = 0x00000101;

    public static final int SEND_NOTIFY_FINISH_GPS = 0x00000102;

    /**
     * Values written into GpsInfo as the status id. gpsOnlineStatus switches between these two
     * values.
     */
    public static final int STATUE_ID_GPS_ONLINE = 0;

    public static final int STATUE_ID_GPS_OFFLINE = 1;

    public static final int REPORT_TIME_MINUTE = 1000 * 60;

    /**
     * Holds the last known bearing across fixes, so a fix without a bearing reports the previous
     * one. It stays null until the first fix that has a bearing.
     */
    private String direction = null;

    /**
     * Satellite count from the latest satellite-status event, copied into every GpsInfo built
     * afterwards.
     */
    private int star_searched = 0;

    // 按类型缓存的位置监听器
    private HashMap<String, MyLocationListener> mCollecterMap = new HashMap<String, MyLocationListener>();

    /**
     * This field is static, so all instances share it. Any fix or first-fix event sets it online,
     * and only the one-minute weak-signal rule sets it offline.
     */
    protected static int gpsOnlineStatus = STATUE_ID_GPS_OFFLINE;

    Context mContext = RuntimeEnv.appContext;

    public LocationManager locationManager;

    // 添加专用处理线程
    private HandlerThread myThread;
    private MyHandler myHandler;
    MyGpsStatusListener gpsStatusListener;

    /**
     * The thread must be started before the handler is built, because getLooper waits for the
     * thread's looper to exist and the handler binds to that looper.
     */
    public GisTrackingCollector() {
        myThread = new HandlerThread(TAG);
        myThread.start();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        myHandler = new MyHandler(myThread.getLooper());
    }

    @Override
    public void updateReporter(GisBaseReporter reporter) {
        Message msg;
        // When a type is already cached, its existing listener and reporter are kept, but a START
        // message is still posted. The update request is then issued again with that listener.
        if (reporter.getSwitch()) {
            // 如果要新加一个Reporter
            if (!mCollecterMap.containsKey(reporter.getType())) {
                // 放入缓存
                mCollecterMap.put(reporter.getType(), new MyLocationListener(reporter));
            }
            // 注册动作
            msg = myHandler.obtainMessage(SEND_NOTIFY_START_GPS);
        } else {
            // 如果要停掉的类型在缓存中根本就没有
            if (!mCollecterMap.containsKey(reporter.getType())) {
                // Stopping a type that was never registered is ignored, and no message is posted.
                return;
            }
            // go off动作
            msg = myHandler.obtainMessage(SEND_NOTIFY_END_GPS);
        }
        // MyHandler reads the type back from msg.obj and casts it to String.
        msg.obj = reporter.getType();
        myHandler.sendMessage(msg);
    }

    @Override
    public void rmvAll() {
        // 这是一个强制停掉所有监听的动作
        Message msg = myHandler.obtainMessage(SEND_NOTIFY_FINISH_GPS);
        myHandler.sendMessage(msg);
    }

    /**
     * @param isOpen 是否有报位置的需求
     * @param type   报位置的类型
     */
    private void setWorkState(boolean isOpen, String type) {
        // A type can be missing here if a FINISH message already removed it. In that case the
        // message is dropped with only an error log.
        if (!mCollecterMap.containsKey(type)) {
            MyLog.e(type, "mCollecterMap doesn't have this type");
            return;
        }

        if (isOpen) {
            // 调用前须确保已经给type添加了一个监听
            if (DeviceInfo.isTDTerminal()) {
                TDApi.changeLocationState(mContext, true);
            }
            // The caller must have added a listener for this type first, which updateReporter does
            // before posting START.
            setLocationEvent(type);
        } else {
            unRegisterLocationEvent(type);

            // Tells the "Gis.Emg" reporter that tracking for this type has ended, before the
            // type's listener is discarded.
            GisReportManager.getInstance().GetReporterByType("Gis.Emg")
                    .onEndGps(type);

            // 删掉Type对应的监听
            mCollecterMap.remove(type);
            // 监听已全部移除，移除GpsStatusListener
            if (mCollecterMap.isEmpty()) {
                if (gpsStatusListener != null) {
                    locationManager.removeGpsStatusListener(gpsStatusListener);
                    gpsStatusListener = null;
                    MyLog.i(TAG, "remove gpsStatusListener");
                }
            }
            // On TD terminals, positioning is switched off only when no registered type remains.
            if (DeviceInfo.isTDTerminal() && mCollecterMap.isEmpty()) {
                // 所有监听移除后关闭定位
                TDApi.changeLocationState(mContext, false);
            }
        }
    }

    /**
     * The type must already be in the map. The period is given in seconds and multiplied by 1000
     * to get milliseconds; for example, period 5 and distance 10 become a 5000 ms minimum interval
     * and a 10 m minimum distance.
     */
    public void setLocationEvent(String type) {
        if (gpsStatusListener == null) {
            gpsStatusListener = new MyGpsStatusListener();
            locationManager.addGpsStatusListener(gpsStatusListener);
            MyLog.i(type, "add gpsStatusListener");
        }
        // 从Map中根据type拿到对应的监听参数
        int min_time = mCollecterMap.get(type).mCallBack.getPeriod();
        float min_distance = mCollecterMap.get(type).mCallBack.getDistance();
        // This overload delivers callbacks on the calling thread's looper. Because it is called
        // from MyHandler, the listener callbacks run on the collector's own thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, min_time * 1000, min_distance,
                mCollecterMap.get(type));
        MyLog.i(type, "add locationlistener min_time=" + min_time + " min_distance=" + min_distance);

    }

    /**
     * The map lookup needs the type to still be cached, so this must run before the type is
     * removed.
     */
    public void unRegisterLocationEvent(String type) {
        if (locationManager != null) {
            locationManager.removeUpdates(mCollecterMap.get(type));
            MyLog.i(type, "remove locationlistener");
        }
    }

    private class MyHandler extends Handler {
        public MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_NOTIFY_START_GPS:
                    // 接收到注册消息
                    String type = (String) msg.obj;
                    setWorkState(true, type);
                    break;
                case SEND_NOTIFY_END_GPS:
                    type = (String) msg.obj;
                    setWorkState(false, type);
                    break;
                case SEND_NOTIFY_FINISH_GPS:
                    // 移除所有监听
                    Set<String> keys = mCollecterMap.keySet();
                    Set<String> result = new HashSet<String>();
                    for (String tmp : keys) {
                        result.add(tmp);
                    }
                    for (String key : result) {
                        setWorkState(false, key);
                    }
                    // setWorkState already removes each type; this clear() just leaves the map
                    // empty whatever happened in the loop.
                    mCollecterMap.clear();
                    break;
            }
        }

    }

    // 每一个订阅对应一个监听器
    private class MyLocationListener implements LocationListener {
        /**
         * The reporter supplies the period and distance for this listener and receives each
         * converted fix.
         */
        private GisBaseReporter mCallBack;

        public MyLocationListener(GisBaseReporter callBack) {
            mCallBack = callBack;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }

            MyLog.i(TAG, "onlocation change " + Utils.toSafeText(location.toString()));
            // Any delivered fix marks the device online and resets the weak-signal timer through
            // setFixSuccess.
            gpsOnlineStatus = STATUE_ID_GPS_ONLINE;
            if (gpsStatusListener != null) {
                gpsStatusListener.setFixSuccess();
            }

            // 回调call这个方法，把相关内容编码为GPSInfo
            if (mCallBack != null && location != null) {
                mCallBack.call(convertGpsInfo(location));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    MyLog.i(TAG, "onStatusChanged :OUT_OF_SERVICE");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    MyLog.i(TAG, "onStatusChanged :TEMPORARILY_UNAVAILABLE");
                    break;
                case LocationProvider.AVAILABLE:
                    MyLog.i(TAG, "onStatusChanged :AVAILABLE");
                    break;
            }

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        /**
         * gps_x is the longitude and gps_y is the latitude. gps_time is the device clock at the
         * moment of conversion, not the time of the fix.
         */
        private GpsInfo convertGpsInfo(Location location) {
            GpsInfo gpsInfo = new GpsInfo();
            gpsInfo.setStatue_id(gpsOnlineStatus);
            gpsInfo.gps_x = String.valueOf(location.getLongitude());

            gpsInfo.gps_y = String.valueOf(location.getLatitude());
            gpsInfo.gps_height = String.valueOf(location.getAltitude());
            Date curDate = new Date();
            gpsInfo.gps_time = String.valueOf(curDate.getTime());

            gpsInfo.speed = String.valueOf(location.getSpeed());
            if (DeviceInfo.isTDTerminal()) {
                gpsInfo.device_type = DeviceInfo.MODEL;
            } else {
                // Devices that are not TD terminals get a fixed label instead of the device model.
                gpsInfo.device_type = "公网终端";
            }
            gpsInfo.star_num = star_searched;
            if (location.hasBearing()) {
                direction = String.valueOf(location.getBearing());
            }
            gpsInfo.direction_l = direction;
            return gpsInfo;
        }
    }

    /**
     * 统计搜到的卫星数，1分钟内无法定位时上报离线状态
     */
    private class MyGpsStatusListener implements GpsStatus.Listener {
        /**
         * While this is true, the offline check is armed. Once offline has been reported it stays
         * false until a fix calls setFixSuccess, so each outage is reported only once.
         */
        private boolean mIsFixed = true;

        /**
         * A value of 0 means no weak-signal period is being timed.
         */
        private long mLastSearchFailTime = 0l;

        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {

                case GpsStatus.GPS_EVENT_STARTED:

                    MyLog.i(TAG, "fix start");

                    break;

                case GpsStatus.GPS_EVENT_STOPPED:

                    MyLog.i(TAG, "fix end");

                    break;

                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    gpsOnlineStatus = STATUE_ID_GPS_ONLINE;
                    MyLog.i(TAG, "gis first fix");
                    break;

                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    MyLog.i(TAG, "gis satellite change");
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    int star_maxnum = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> stars_searched = gpsStatus.getSatellites().iterator();
                    int i = 0;
                    // Counts the satellites in the status, bounded by the reported maximum.
                    while (stars_searched.hasNext() && i <= star_maxnum) {
                        stars_searched.next();
                        i++;
                    }
                    if (mIsFixed) {
                        // Fewer than three satellites starts the timer. For example, a weak event
                        // at t=0 stamps the start, one at 45 s does nothing, and one at 61 s
                        // reports offline. Any event with three or more satellites resets the
                        // timer.
                        if (i < 3) {
                            if (mLastSearchFailTime == 0) {
                                mLastSearchFailTime = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - mLastSearchFailTime >= 60 * 1000) {
                                mIsFixed = false;
                                mLastSearchFailTime = 0;
                                gpsOnlineStatus = STATUE_ID_GPS_OFFLINE;
                                MyLog.i(TAG, "can not fix location in 1 min, need report");
                                // The offline report goes only to the "Gis.Subscribe" reporter,
                                // and only if that type is registered. It carries just the time
                                // and the offline status.
                                if (mCollecterMap.containsKey("Gis.Subscribe")) {
                                    GpsInfo gpsInfo = new GpsInfo();
                                    Date curDate = new Date();
                                    gpsInfo.gps_time = String.valueOf(curDate.getTime());
                                    gpsInfo.setStatue_id(STATUE_ID_GPS_OFFLINE);
                                    GisReportManager.getInstance()
                                            .GetReporterByType("Gis.Subscribe")
                                            .report(gpsInfo);
                                }
                            }
                        } else {
                            mLastSearchFailTime = 0;
                        }
                    }
                    MyLog.i(TAG, "search:" + i);
                    // The count is updated on every satellite event, even while the offline check
                    // is disarmed.
                    star_searched = i;
                    break;
            }
        }

        public void setFixSuccess() {
            mLastSearchFailTime = 0;
            mIsFixed = true;
        }

    }
}
