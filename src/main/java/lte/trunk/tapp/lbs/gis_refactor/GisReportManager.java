/*
 * Holds the GIS location reporters of the LBS service and hands them to a shared collect-mode
 * adapter. One lazily built instance creates the cell ID reporter, and initOnce then fills a map
 * of five reporters keyed by the type constants. onDataCenterAvailable registers a data observer,
 * initializes the adapter and wakes every reporter. notify, addAll and rmvAll reach the adapter
 * under the instance lock. A change of PTT device or group call type stops, finalizes and rebuilds
 * the cell ID reporter.
 */
package lte.trunk.tapp.lbs.gis_refactor;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCollector;
import lte.trunk.tapp.lbs.gis_refactor.common.GisCollectModeAdapter;
import lte.trunk.tapp.lbs.gis_refactor.common.LbsAlarmManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.CellidBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.CellidReportFactory;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisCdsReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisEmgReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisLocalReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisWatermarkReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.ReporterType;
import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.lbs.utils.LbsPocUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sdk.utils.TappSmeUtils;
import lte.trunk.terminal.SME.CallTypeStateListener;
import lte.trunk.terminal.SME.SMEManager;

public class GisReportManager {


    /**
     * Set by getInstance(LbsService); getInstance() returns null before that call.
     */
    private static GisReportManager mInstance;

    public static final String GPS_EMG_TYPE = "Gis.Emg";
    public static final String GPS_SUBSCRIBE_TYPE = "Gis.Subscribe";
    public static final String GPS_WATERMARK_TYPE = "Gis.Watermark";
    public static final String GPS_LOCAL_TYPE = "Gis.Local";
    public static final String GPS_CDS_TYPE = "Gis.Cds";

    private static final String TAG = "GisReportManager";

    private Context mContext;


    private CellidBaseReporter mCellIdReporter;

    private CallTypeStateListener mListener;

    private DataObserver observer;

    /**
     * Empty until initOnce runs, so notify rejects every type before then.
     */
    private HashMap<String, GisBaseReporter> mReporterMap ;

    public GisCollectModeAdapter mAdapter;

    public static GisReportManager getInstance(LbsService service) {

            if (mInstance == null) {

                mInstance = new GisReportManager();
            }
            return mInstance;
    }

    public static GisReportManager getInstance() {
        return mInstance;
    }

    /**
     * Needs RuntimeEnv.appContext to be set already, as that context is passed to the cell ID
     * reporter factory.
     */
    GisReportManager() {

        MyLog.i(TAG , "GisReportManager");
        mContext = RuntimeEnv.appContext;
        mReporterMap = new HashMap<String, GisBaseReporter>();

        registerCallTypeStateListener();

        initCellidRepoter();

        mAdapter = new GisCollectModeAdapter();

    }

    /**
     * Only terminals that are neither in B-trunc mode nor TD terminals watch the runtime PTT_DEV
     * entry. No observer is added when DataManager gives no URI for it.
     */
    private void registerChannelModeChangeListener() {
        if(PlatformOperator.isBtruncMode()) {
            ;
        } else if (DeviceInfo.isTDTerminal()) {
            ;
        } else {
            String uriPttDev = DataManager.getUriFor("runtime", "PTT_DEV");
            if (TextUtils.isEmpty(uriPttDev)) {
                return;
            }

            // Rebuild the cell ID reporter whenever the PTT device changes
            observer = new DataObserver() {
                @Override
                public void onDataChanged(Set<String> uris) {
                    if (uris.contains(uriPttDev)) {
                        if (mCellIdReporter != null) {
                            MyLog.i(TAG ,"stopCollect" +String.valueOf( mCellIdReporter));
                            // Detach the old reporter from the shared collector before finalizing
                            // it and dropping the reference.
                            CellIDCollector.getInstance().stopCollect(mCellIdReporter);
                            mCellIdReporter.finalizeReporter();
                            mCellIdReporter = null;
                        }
                        // The new reporter is told at once that the data center is available,
                        // since this observer exists only after onDataCenterAvailable registered
                        // it.
                        initCellidRepoter();
                        mCellIdReporter.onDataCenterAvailable();

                    }
                }
            };
            observer.addUri(uriPttDev);
            DataManager.getDefaultManager().addDataObserver(observer);
            MyLog.i(TAG , "registerChannelModeChangeListener");
        }
    }

    private void registerCallTypeStateListener() {
        if (DeviceInfo.isTDTerminal()) {
            if(null == mListener){
                mListener = new CallTypeStateListener() {
                    // Point-to-point call type changes are ignored; only group call type changes
                    // rebuild the reporter, in the same way the PTT device observer does.
                    @Override
                    public void onCurrentSupportPtpCallTypeChanged(int arg0) {

                    }
                    @Override
                    public void onCurrentSupportGrpCallTypeChanged(int currentGprType)
                    {
                        MyLog.i(TAG ,"onCurrentSupportGrpCallTypeChanged currentGprType = " +currentGprType);

                        if (mCellIdReporter != null) {
                            MyLog.i(TAG ,"stopCollect" +String.valueOf( mCellIdReporter));
                            CellIDCollector.getInstance().stopCollect(mCellIdReporter);
                            mCellIdReporter.finalizeReporter();
                            mCellIdReporter = null;
                        }
                        initCellidRepoter();
                        mCellIdReporter.onDataCenterAvailable();
                    }
                };
                MyLog.i(TAG ,"registerCallTypeStateListener" +mListener);
                SMEManager.getDefault().listen(mListener, 1);
            }
        }
    }

    /**
     * Uses TMO_REPORTER by default and CHANNEL_REPORTER in channel mode or when
     * isWittenChannelMode holds; isSendByNas follows B-trunc work. The old reference is
     * overwritten without being stopped, so callers stop it first.
     */
    private void initCellidRepoter() {
        ReporterType type = ReporterType.TMO_REPORTER;

        if (PlatformOperator.isChannelMode() || LbsPocUtils.isWittenChannelMode()) {
            type = ReporterType.CHANNEL_REPORTER;
        }
        boolean isSendByNas = TappSmeUtils.isWorkInBtrunc();

        mCellIdReporter = CellidReportFactory.getSipReportInstatance(isSendByNas,type,mContext);
    }


    /**
     * The subscribe reporter must be put first, because the CDS reporter takes its switch value at
     * this moment. Reporters reach the adapter at once only if the global switch is on and the
     * adapter is not checking mode.
     */
    public void initOnce(LbsService service) {

        mReporterMap.put(GPS_LOCAL_TYPE, new GisLocalReporter());
        mReporterMap.put(GPS_WATERMARK_TYPE, new GisWatermarkReporter());
        mReporterMap.put(GPS_EMG_TYPE, new GisEmgReporter());
        mReporterMap.put(GPS_SUBSCRIBE_TYPE, new GisGroupSubscribeReporter(service));
        mReporterMap.put(GPS_CDS_TYPE, new GisCdsReporter(mReporterMap.get(GPS_SUBSCRIBE_TYPE).getSwitch()));

        MyLog.i(TAG ,"init once");

        if(mAdapter.getGlobalSwitch() && !mAdapter.checkingMode()) {
            addAll();
        }
    }

    /**
     * Before initOnce the map is empty, so only the cell ID reporter is woken.
     */
    public void onDataCenterAvailable() {

        Collection<GisBaseReporter> reporter;
        MyLog.i(TAG , "onDataCenterAvailable");

        registerChannelModeChangeListener();
        mAdapter.initOnce();

        if (mCellIdReporter!= null) {
            mCellIdReporter.onDataCenterAvailable();
        }


        reporter = mReporterMap.values();

        for(GisBaseReporter r : reporter) {
            r.onDCAvailable();
        }
    }
    public GisBaseReporter GetReporterByType(String Type) {

        return mReporterMap.get(Type);
    }

    /**
     * Returns the smallest period among reporters whose switch is on, capped at 30. With periods
     * 60 and 10, both on, the result is 10; with none on, or all at 30 or more, it is 30.
     */
    public int GetMinReportTime(){

        int time = 30;
        Collection<GisBaseReporter> result = mReporterMap.values();

        for (GisBaseReporter r: result) {
            if(r.getSwitch() && r.getPeriod() < time){
                time = r.getPeriod();
            }
        }

        return time;
    }

    /**
     * Shares the instance lock with addAll and rmvAll, so these three never run at once.
     */
    public synchronized void notify(String Type) {

        // 异常类型 直接返回
        if (!mReporterMap.containsKey(Type)) {
            MyLog.e(TAG , "receive an error notify " + Type);
            return;
        }

        // 总开关位置为关闭状态时 如果收到登记操作 打开定位提示框 并直接返回
        if (!mAdapter.getGlobalSwitch()) {
            // Nothing reaches the adapter while the global switch is off; the prompt is raised
            // only if this reporter's own switch is on.
            if (mReporterMap.get(Type).getSwitch()) {
                mAdapter.NotifyOpenGpsOrSwitch();
            }
            MyLog.i(TAG ,"global switch is off");
            return;
        }

        mAdapter.updateReporter(mReporterMap.get(Type));
    }

    /**
     * Unlike notify, passes every reporter through updateReporterInner with no type or global
     * switch check.
     */
    public void addAll() {

        synchronized(this){

            MyLog.i(TAG ,"addAll");
            Collection<GisBaseReporter> result = mReporterMap.values();

            for (GisBaseReporter r: result) {
                mAdapter.updateReporterInner(r);
            }
        }
    }

    public synchronized void rmvAll() {

        MyLog.i(TAG ,"rmvAll");
        mAdapter.rmvAll();
    }

    /**
     * Releases the adapter and the shared LbsAlarmManager.
     */
    public void Release() {
        mAdapter.Release();
        LbsAlarmManager.getInstance().Release();
    }


    /**
     * @return true if any reporter has its switch on
     */
    public Boolean getIsAnyReporterSubscribed() {

        // An empty map, as before initOnce, gives false.
        Collection<GisBaseReporter> result = mReporterMap.values();


        for (GisBaseReporter r: result) {
            if (r.getSwitch()) {
                return true;
            }
        }

        return false;

    }


    /**
     * Null during a rebuild, between teardown and initCellidRepoter.
     */
    public CellidBaseReporter getmCellIdReporter() {
        return mCellIdReporter;
    }
}
