/*
 * Picks the GisBaseCollector that location reports go through: always Tracking, or Batching when
 * LocationManagerEx reports batching support. It routes reporter updates to the collector named by
 * mWorkingMode. The mode follows GisReportManager's minimum report time against
 * TRACKING_MIN_THRESHOLD. On a change it removes all reporters, switches the mode, pauses a second
 * when leaving Tracking, then adds the reporters back. Login state, report authority and, on
 * devices that are not TD terminals, the GPS provider setting all feed refreshBySwitchChange. That
 * method enables or removes reporting and refreshes the Gis.Cds reporter. GPS prompts go out as
 * broadcasts and are held back while the desk is unavailable.
 */
package lte.trunk.tapp.lbs.gis_refactor.common;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.HashMap;

import lte.trunk.location.LocationManagerEx;
import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.batching.GisBatchingCollector;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisCdsReporter;
import lte.trunk.tapp.lbs.gis_refactor.tracking.GisTrackingCollector;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * GisService定位流程框架的适配器类<br>
 *
 */
public class GisCollectModeAdapter {
    //最小上报间隔低于该阈值时使用Tracking模式，否则使用Batching模式
    public static final int TRACKING_MIN_THRESHOLD = 30;
    private Context mContext;
    private static final String Batching = "Batching";
    private static final String Tracking = "Tracking";
    private static final String TAG = "GisCollectModeAdapter";
    /**
     * Starts in Tracking. On devices without batching support it never leaves it, because
     * checkingMode returns false before choosing.
     */
    private String mWorkingMode = "Tracking";
    private boolean isTAppLogin = true;
    public boolean isGisRptAuthor = true;
    /**
     * On TD terminals this keeps its initial true, because the observer that updates it is only
     * registered on other devices.
     */
    private boolean isGpsWorkStatus = true;
    /**
     * Set when a prompt was suppressed because the desk was unavailable.
     * NotifyOpenGpsOrSwitchDelay replays it once.
     */
    boolean isNeedToShowOpenSwtichDelay = false;
    private HashMap<String, GisBaseCollector> GisCollectorMap;
    /**
     * Held as Object and built only on TD terminals; IsBatchingSupport casts it back.
     */
    private Object mLocationManagerEx;
    private LocationManager locationManager;
    GisConfigMgr mConfigManager;
    private GisContentObserver mGpsMonitor;
    /**
     * 构造方法<br>
     */
    public GisCollectModeAdapter() {
        mContext = RuntimeEnv.appContext;
        if (DeviceInfo.isTDTerminal())
        {
            mLocationManagerEx = new LocationManagerEx(mContext);
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        GisCollectorMap = new HashMap<String, GisBaseCollector>();
        GisCollectorMap.put(Tracking, new GisTrackingCollector());
        // Must come after mLocationManagerEx is created, since IsBatchingSupport reads it;
        // otherwise the Batching collector would never be added.
        if (IsBatchingSupport()) {
            MyLog.i(TAG, "Batching is supported, new GisBatchingCollector");
            GisCollectorMap.put(Batching, new GisBatchingCollector());
        }

        mConfigManager = new GisConfigMgr(mContext);
        initOnce();
        if (!DeviceInfo.isTDTerminal())
        {
            // Records the current provider state before observing, so onChange only reacts to real
            // transitions.
            isGpsWorkStatus = isOpenGPS();
            registerGpsStatus();
        }
        MyLog.i(TAG, "Working mode " + mWorkingMode);
    }

    /**
     * 初始化<br>
     */
    public void initOnce() {
    	isGisRptAuthor = GisConfigMgr.isGisRptAuthor();   	
    	MyLog.i(TAG, "init isGisRptAuthor =" + isGisRptAuthor);
    }
    /**
     * 获取当前定位收集{GisBaseCollector}<br>
     *
     * @return GisBaseCollector
     */
    public GisBaseCollector GetCurrentCollector() {
        return GisCollectorMap.get(mWorkingMode);
    }

    /**
     * 获取定位总闸状态<br>
     *
     * @return boolean
     */
    public boolean getGlobalSwitch() {
        // Always true on TD terminals; elsewhere it mirrors whether the GPS provider is enabled.
        return DeviceInfo.isTDTerminal()
        || isGpsWorkStatus;
    }

    /**
     * 获取TAPP是否登录<br>
     *
     * @return boolean
     */
    public boolean isTAppLogin() {
        return isTAppLogin;
    }

    /**
     * 判断BATCHING_MODE是否在标准GPS版本支持<br>
     *
     * @return boolean
     */
    private boolean IsBatchingSupport() {
    	if (DeviceInfo.isTDTerminal() && mLocationManagerEx != null)
        {
            return ((LocationManagerEx) mLocationManagerEx).isBatchingSupport();
        }
        return false;
    }

    /**
     * 根据时间间隔检查当前工作模式<br>
     *
     * @return boolean
     */
    public boolean checkingMode() {
        if (!IsBatchingSupport()){
            return false;
        }
        String nextWorkingMode;
        // For example, a minimum report time of 10 is below 30 and selects Tracking, while exactly
        // 30 selects Batching.
        if (GisReportManager.getInstance().GetMinReportTime() < TRACKING_MIN_THRESHOLD) {
            nextWorkingMode = Tracking;
        } else {
            nextWorkingMode = Batching;
        }

        if (!mWorkingMode.equals(nextWorkingMode))
        {
            String preWorkingMode = mWorkingMode;
            // Reporters are removed before mWorkingMode changes and are re-added only after the
            // switch.
            GisReportManager.getInstance().rmvAll();
            mWorkingMode = nextWorkingMode;
            if (preWorkingMode.equals(Tracking)) {
                try {
                    MyLog.i(TAG, "thread sleep for change mode,waiting tracking end");
                    // Leaving Tracking pauses one second before reporters are re-added. An
                    // interrupt is only logged and the switch still completes.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    MyLog.i(TAG, "thread sleep error");
                    e.printStackTrace();
                }
            }
            MyLog.i(TAG, "Working mode " + mWorkingMode);
            GisReportManager.getInstance().addAll();
            // True tells callers that reporters were already re-added under the new mode.
            return true;
        }
        return false;
    }

    /**
     * 从collect中移除上报<br>
     */
    public void rmvAll() {
        GisCollectorMap.get(mWorkingMode).rmvAll();
    }

    /**
     * 刷新上报接口<br>
     * @param reporter 上报接口
     */
    public void updateReporter(GisBaseReporter reporter) {
        // Updates directly only when the mode did not change, because a change already re-added
        // every reporter.
        if (!checkingMode()){
            updateReporterInner(reporter);
        }
    }

    /**
     * 内部刷新上报接口<br>
     * @param reporter Report to be updated.上报接口
     */
    public void updateReporterInner(GisBaseReporter reporter) {
        GisCollectorMap.get(mWorkingMode).updateReporter(reporter);
    }

    /**
     * 传递TAPP登录状态<br>
     *
     * @param flag 标志位
     */
    public void SetIsTAppLogin(boolean flag){
        // Only a real change triggers a refresh; repeating the same value does nothing.
        if (isTAppLogin != flag) {
            MyLog.i(TAG, "Set isTAppLogin : " + flag);
            isTAppLogin = flag;
            refreshBySwitchChange();
        }
    }

    /**
     * 设置GIS REPORT权限<br>
     *
     * @param flag 标志位
     */
    public void SetGisRptAuthor(boolean flag){
        if (isGisRptAuthor != flag) {
            MyLog.i(TAG, "Set isGisRptAuthor : " + flag);
            isGisRptAuthor = flag;
            refreshBySwitchChange();
            // The GPS prompt is attempted only when authority becomes granted, not when it is
            // revoked.
            if (isGisRptAuthor) {
                NotifyOpenGpsOrSwitch();
            }
        }
    }
    /**
     * 获取GPS开关状态<br>
     *
     * @return boolean
     */
    public boolean isOpenGPS() {
        // TD terminals always count as open; elsewhere it depends on the GPS provider being
        // enabled.
        if (!DeviceInfo.isTDTerminal())
        {
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER))
            {
                return true;
            }
        }
        else
        {
            return true;
        }
        return false;
    }

    /**
     * 注册GPS开关状态监听<br>
     */
    public void registerGpsStatus() {
        // Reuses one observer across calls. It watches only the exact location providers URI, with
        // descendants excluded.
        if (mGpsMonitor == null)
        {
            mGpsMonitor = new GisContentObserver(null);
        }
        mContext.getContentResolver()
                .registerContentObserver(
                        Settings.Secure
                                .getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                        false, mGpsMonitor);
    }

    /**
     * GPS监听器<br>
     *
     */
    private class GisContentObserver extends ContentObserver
    {

        public GisContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean gpsOpenFlag =  isOpenGPS();
            // Refreshes only when the provider state actually flips, and prompts only when GPS has
            // just been turned on.
            if (isGpsWorkStatus != gpsOpenFlag) {
                MyLog.i(TAG, "GisContentObserver onchange");
                MyLog.i(TAG, "GpsWorkStatus = " + gpsOpenFlag);
                isGpsWorkStatus = gpsOpenFlag;
                refreshBySwitchChange();
                if (isGpsWorkStatus) {
                    NotifyOpenGpsOrSwitch();
                }
            }
        }
    }

    /**
     * 延时通知GPS开关未开时显示开关弹框(TAPP登录前主动上报行为)<br>
     */
    public void NotifyOpenGpsOrSwitchDelay(){
        // One-shot: the flag is cleared before the retry, so each deferral replays at most one
        // prompt.
        if (isNeedToShowOpenSwtichDelay) {
            MyLog.i(TAG, "NotifyOpenGpsOrSwitchDelay called");
            isNeedToShowOpenSwtichDelay = false;
            NotifyOpenGpsOrSwitch();
        }
    }

    /**
     * 通知GPS开关未开时显示开关弹框(主动上报行为)<br>
     */
    public void NotifyOpenGpsOrSwitch() {
        // TD terminals never prompt.
        if (DeviceInfo.isTDTerminal()) {
            return;
        }
        if (!mConfigManager.getIsDeskAvailable()) {
            MyLog.i(TAG, "NotifyOpenGpsOrSwitch, TappDesk is not available");
            isNeedToShowOpenSwtichDelay = true;
            return;
        }
        if (!GisReportManager.getInstance().getIsAnyReporterSubscribed()){
            MyLog.i(TAG, "NotifyOpenGpsOrSwitch, none reporter is subscribed");
            return;
        }
        MyLog.i(TAG,
                "NotifyOpenGpsOrSwitch, isOpenGisNoRemind : "
                        + GisConfigMgr.isOpenGisNoRemind() + ", isGpsWorkStatus : "
                        + isGpsWorkStatus);
        // The dialog appears only when GPS is off and a Gis.Emg reporter exists with its switch
        // on. The no-remind setting is only logged here.
        if (!isGpsWorkStatus && GisReportManager.getInstance().GetReporterByType("Gis.Emg") != null &&
                GisReportManager.getInstance().GetReporterByType("Gis.Emg").getSwitch())
        {
        	showOpenGpsDialog();
        	MyLog.i(TAG, "before showOpenGpsDialog");
        }
    }
    /**
     * 发送广播弹出GPS开启框<br>
     */
    public void showOpenGpsDialog()
    {

        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.LBS_OPEN_GPS");
        intent.addFlags(16777216);
        // Delivered only to receivers holding the named permission.
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        MyLog.i(TAG,"showOpenGpsDialog");
    }
    /**
     * 发送广播,弹GIS开关框<br>
     */
    public void showOpenGisDataSwitchDialog()
    {

        Intent intent = new Intent();
        intent.setAction("lte.trunk.action.LBS_OPEN_GIS_DATA_SWITCH");
        intent.addFlags(16777216);
        mContext.sendBroadcast(intent, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");
        MyLog.i(TAG,"showOpenGisDataSwitchDialog");
    }

    /**
     * 刷新GPS开关变化时状态<br>
     */
    private void refreshBySwitchChange() {
        // 检测工作模式是否发生变化，如果未发生变化，则使在当前模式下使能上报
        if (getGlobalSwitch()) {
            // When checkingMode returns true, reporters were already re-added under the new mode,
            // so addAll runs only if the mode stayed the same.
            if (!checkingMode()) {
                GisReportManager.getInstance().addAll();
            }
        } else {
            // With the global switch off, every reporter is removed whatever the mode.
            GisReportManager.getInstance().rmvAll();
        }
        ((GisCdsReporter) GisReportManager.getInstance().GetReporterByType("Gis.Cds"))
        .setCdsStatus();
    }

    /**
     * 释放适配器<br>
     */
    public void Release(){
       GisReportManager.getInstance().rmvAll();
    }
    
    /**
     * BATCHING_MODE是否工作<br>
     * @return boolean
     */
    public Boolean IsWorkingInBatchingMode()
    {
        return mWorkingMode.equals(Batching);
    }
    
    /**
     * 获取Batching模式的定位收集{GisBaseCollector}<br>
     * @return GisBaseCollector
     */
    public GisBaseCollector GetBatchingCollector() {
        // Null when batching is unsupported, since the map then has no Batching entry.
        return GisCollectorMap.get(Batching);
    }
}
