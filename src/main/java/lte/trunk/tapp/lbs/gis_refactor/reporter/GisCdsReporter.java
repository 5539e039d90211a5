/*
 * Collects radio-cell measurements and sends them with the current GPS fix as a location message.
 * The message also carries battery level, network type, an MBMS string and group-call statistics,
 * and goes out over the SMS manager or over XMPP. Collection runs in one of two modes: "TMO",
 * through TmoManager and CdsStateListener, or "PUB", through the platform TelephonyManager and
 * SignalStrengthListener; TD terminals pick the mode from the radio-mode broadcast, other devices
 * use PUB. Both listeners write into the shared gCellInfo, and config keys T1501/T1502 decide
 * through setCdsStatus whether collection runs. report() sends at once in PUB mode; in TMO mode it
 * sets sendFlag and the next cell callback sends.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.batching.GisBatchingCollector;
import lte.trunk.tapp.lbs.gis_refactor.common.GisConfigMgr;
import lte.trunk.tapp.lbs.utils.MBMSUtils;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.poc.PocManager;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.terminal.tmo.Cell;
import lte.trunk.terminal.tmo.CellList;
import lte.trunk.terminal.tmo.TmoManager;
import lte.trunk.terminal.tmo.TmoPhoneStateListener;

/**
 * Reporter registered under the name "Gis.Cds"; the base class supplies the report switch, period
 * and TAG used throughout.
 */
public class GisCdsReporter extends GisBaseReporter
{
    private static final String TAG_CDS_CELL = "TAG_CDS_CELL";

    private static final String TMO_LTE_MODE = "TMO";

    private static final String PUB_LTE_MODE = "PUB";

    private static final String BROADCAST_RADIO_MODE = "android.intent.action.RADIO_MODE";

    private static final String DEFAULT_MBMS_STRING = "NA/NA/NA";

    /**
     * Shared measurement buffer: listener callbacks write it and sendReport reads it;
     * onCollectModeChange zeroes it when the mode changes.
     */
    cellInfo gCellInfo = null;

    private SmsManager smsManager;

    private TelephonyManager mManager;

    private SignalStrengthListener mPubSignalListener;

    /**
     * Until a listener has delivered data, sendReport sends "NA" for RSRP, SINR, PCI and GTCH_BLER
     * instead of the zeros held in gCellInfo.
     */
    private boolean firstReceiveCDSData = false;

    private PocManager pocManager;

    private CdsStateListener mStateListener;

    /**
     * Reporting is switched on only when this is true and config key T1501 reads 0.
     */
    private boolean GroupSwitch = false;

    /**
     * Set by report() in TMO mode so the next CdsStateListener.onCellInfoChanged triggers
     * sendReport; the executor task clears it after sending.
     */
    private AtomicBoolean sendFlag = new AtomicBoolean(false);

    private String mDevType;

    private GpsInfo mInfo;

    /**
     * Starts empty, so the first onCollectModeChange call always records a mode, because "TMO" and
     * "PUB" never equal it.
     */
    private String mCollectingMode = "";

    /**
     * Refreshed by onDfxInfoReport or, when the period exceeds DFX_PERIOD_MAX, by getMBMS inside
     * sendReport; stopTmoCollect restores the default.
     */
    private String mbms = DEFAULT_MBMS_STRING;

    // 基站上报的周期与gis自身报告周期以哪一个为准
    private int DFX_PERIOD_MAX = 65;

    private DataObserver observer;

    private String uriCDSSwitch;

    private String uriCDSPeriod;

    /**
     * Static single-thread executor shared by all instances, so sends run one at a time, in
     * submission order, off the calling thread.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Filter for the sticky battery broadcast; passing it to registerReceiver with a null receiver
     * returns the last battery intent without subscribing.
     */
    private final IntentFilter ifilter;

    /**
     * Reacts only to the radio-mode action; it is registered only on TD terminals and only with a
     * sender permission.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null)
            {
                MyLog.e(TAG, " Receive broadcast with null intent");
                return;
            }
            MyLog.i(TAG, " Receive broadcast " + intent.getAction());
            if (BROADCAST_RADIO_MODE.equals(intent.getAction()))
            {
                onRadioModeChange();
            }
        }
    };

    /**
     * Steps run in a fixed order: regDataChangedListener must fill uriCDSSwitch and uriCDSPeriod
     * before setCdsStatus reads them. setCdsStatus is posted to a Handler, so it runs after the
     * constructor has chosen the collect mode. new Handler() needs the calling thread to have a
     * Looper.
     */
    public GisCdsReporter(boolean groupSwitch)
    {
        super("Gis.Cds");
        // Defaults only; setCdsStatus later calls setPeriod with the configured value, which
        // defaults to 15.
        this.mReportPeriod = 900;
        this.mReportDistance = 0;

        GroupSwitch = groupSwitch;
        smsManager = new SmsManager(RuntimeEnv.appContext, null);

        mManager = (TelephonyManager) RuntimeEnv.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        mPubSignalListener = new SignalStrengthListener();

        gCellInfo = new cellInfo();
        pocManager = new PocManager(RuntimeEnv.appContext);
        regDataChangedListener();

        // set CDS status later
        new Handler().post(new Runnable()
        {
            public void run()
            {
                // Deferred so that mCollectingMode is already set when setCdsStatus decides which
                // collector to start or stop.
                setCdsStatus();
            }
        });
        // TD终端根据无线模式切换采集方式，并监听模式变化
        if (DeviceInfo.isTDTerminal())
        {
            // The TMO listener exists only on TD terminals; stopTmoCollect checks it for null
            // because of this.
            mStateListener = new CdsStateListener();
            mDevType = DeviceInfo.MODEL;
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_RADIO_MODE);
            RuntimeEnv.appContext.registerReceiver(mReceiver,
                filter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
            // Applies the current radio mode at once instead of waiting for the first broadcast.
            onRadioModeChange();
        }
        else
        {
            mDevType = Build.MODEL;
            // Non-TD devices never switch to TMO mode, since no radio-mode receiver is registered
            // for them.
            onCollectModeChange(PUB_LTE_MODE);
        }
        ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    }

    /**
     * PUB-mode collector registered through TelephonyManager.listen; it fills SINR, RSRP and PCI
     * from the platform callbacks.
     */
    private class SignalStrengthListener extends PhoneStateListener
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            MyLog.i(TAG_CDS_CELL, "onSignalStrengthsChanged");
            try
            {
                // The values are read by reflection, and the cast unboxes the returned Object. Any
                // failure (missing method, null, wrong type) logs and returns before
                // firstReceiveCDSData is set, so the four fields stay "NA".
                gCellInfo.SINR = (int) (signalStrength.getClass()
                    .getMethod("getLteSignalStrength")
                    .invoke(signalStrength));
                gCellInfo.RSRP = (int) (signalStrength.getClass()
                    .getMethod("getLteRsrp")
                    .invoke(signalStrength));
                // PUB mode has no source for this value, so it is fixed at 0.
                gCellInfo.GTCH_BLER = 0;
            }
            catch (Exception e)
            {
                MyLog.e(TAG_CDS_CELL, "onSignalStrengthsChanged error", e);
                return;
            }
            MyLog.i(TAG_CDS_CELL, "onSignalStrengthsChanged SINR " + Utils.toSafeText(String.valueOf(gCellInfo.SINR))
                + " RSRP " + Utils.toSafeText(String.valueOf(gCellInfo.RSRP)));
            // Marked only after both reflective reads succeed.
            firstReceiveCDSData = true;
            List<CellInfo> cellInfoList = mManager.getAllCellInfo();
            if (cellInfoList == null)
            {
                MyLog.e(TAG_CDS_CELL, "onSignalStrengthsChanged cellInfoList is null");
                return;
            }
            MyLog.i(TAG_CDS_CELL, "cellInfoList size " + cellInfoList.size());
            // Each LTE entry overwrites PCI, so the last LTE cell in the list wins; a null
            // identity returns and stops the loop.
            for (CellInfo cell : cellInfoList)
            {
                if (cell instanceof CellInfoLte)
                {
                    try
                    {
                        CellInfo cellInfo = cell;
                        if (cellInfo == null || ((CellInfoLte) cellInfo).getCellIdentity() == null)
                        {
                            MyLog.e(TAG_CDS_CELL,
                                "onSignalStrengthsChanged1 error: cellInfo is null or getCellIdentity is null");
                            return;
                        }
                        gCellInfo.PCI = ((CellInfoLte) cellInfo).getCellIdentity().getPci();
                        MyLog.i(TAG_CDS_CELL,
                            "cellInfo  pci" + Utils.toSafeText(String.valueOf(gCellInfo.PCI)));
                    }
                    catch (ClassCastException e)
                    {
                        MyLog.e(TAG_CDS_CELL, "onSignalStrengthsChanged1 error", e);
                        return;
                    }
                    catch (Exception e)
                    {
                        MyLog.e(TAG_CDS_CELL, "onSignalStrengthsChanged1 error", e);
                        return;
                    }
                }
            }
        }

        @Override
        public void onCellInfoChanged(List<CellInfo> cellInfo)
        {
            super.onCellInfoChanged(cellInfo);
            if (cellInfo == null)
            {
                MyLog.e(TAG_CDS_CELL, "onCellInfoChanged cellInfo is null");
                return;
            }
            for (CellInfo info : cellInfo)
            {
                // Same last-wins rule as above: the final LTE entry in the list sets PCI.
                if (info instanceof CellInfoLte)
                {
                    CellInfoLte cellInfoLte = (CellInfoLte) info;
                    gCellInfo.PCI = cellInfoLte.getCellIdentity().getPci();
                    MyLog.i(TAG_CDS_CELL, "onCellInfoChanged PCI " + Utils.toSafeText(String.valueOf(gCellInfo.PCI)));
                }
            }
        }
    }

    /**
     * Radio mode 1 selects TMO collection and 8 selects PUB; any other value is logged and falls
     * back to PUB.
     */
    private void onRadioModeChange()
    {
        int currentRadioMode = RadioModeManager.getInstance().getRadioMode();
        MyLog.i(TAG, "onRadioModeChange, currentRadioMode: " + currentRadioMode);

        switch (currentRadioMode)
        {
            case 1:
                onCollectModeChange(TMO_LTE_MODE);
                break;
            case 8:
                onCollectModeChange(PUB_LTE_MODE);
                break;
            default:
                MyLog.w(TAG, "onRadioModeChange, unknow mode : " + currentRadioMode);
                onCollectModeChange(PUB_LTE_MODE);
        }
    }

    /**
     * Builds the URIs for keys T1501 (switch) and T1502 (period) in cm_tapp_config and re-runs
     * setCdsStatus when either changes. The URIs are kept in fields because setCdsStatus reads
     * them too.
     */
    private void regDataChangedListener()
    {
        uriCDSSwitch = DataManager.getUriFor("cm_tapp_config", "T1501");
        uriCDSPeriod = DataManager.getUriFor("cm_tapp_config", "T1502");
        observer = new DataObserver()
        {
            @Override
            public void onDataChanged(Set<String> uri)
            {
                for (String string : uri)
                {
                    MyLog.w(TAG, "onDataChanged: uri=" + Utils.toSafeText(string));
                }

                // Other changed URIs are only logged.
                if (uri.contains(uriCDSSwitch) || uri.contains(uriCDSPeriod))
                {
                    MyLog.i(TAG, "CDS change");
                    setCdsStatus();
                }
            }

            @Override
            public void onDataDeleted(Set<String> uri)
            {
            }
        };

        observer.addUri(uriCDSSwitch);
        observer.addUri(uriCDSPeriod);
        DataManager.getDefaultManager().addDataObserver(observer);
        MyLog.i(TAG, "addDataObserver");
    }

    /**
     * The switch defaults to 1 (off) and the period to 15; 0 means on. Example: switch 0 and
     * GroupSwitch true give setSwitch(true), and collection then starts only if
     * GisConfigMgr.isGisRptAuthor() also holds; any other combination stops the collector for the
     * current mode.
     */
    public void setCdsStatus()
    {
        DataManager dm = DataManager.getDefaultManager();
        int switchStatus = dm.getInt(uriCDSSwitch, 1);
        int period = dm.getInt(uriCDSPeriod, 15);
        // The period is applied before collection starts because startTmoCollect reads
        // mReportPeriod to choose its branch.
        setPeriod(period);

        MyLog.i(TAG, "setCdsStatus, switchStatus=" + switchStatus + "(SWITCH_ON:0, SWITCH_OFF:1), " + "period="
            + period);
        setSwitch(switchStatus == 0 && GroupSwitch);

        if (mReportSwitch && GisConfigMgr.isGisRptAuthor())
        {
            startCollectCellInfo();
        }
        else
        {
            stopCollectCellInfo();
        }
    }

    /**
     * A repeated value is a no-op; only a real change re-evaluates the switch.
     */
    void setGroupSwitch(boolean flag)
    {
        if (GroupSwitch != flag)
        {
            GroupSwitch = flag;
            setCdsStatus();
        }
    }

    /**
     * In batching mode without a fix from the collector, the fix is replaced by an empty GpsInfo
     * stamped with the current milliseconds and status id 1. PUB mode sends at once; TMO mode
     * defers sending to the cell-info callback.
     */
    @Override
    public void report(GpsInfo info)
    {
        MyLog.i(TAG, " report invoke ");
        if (GisReportManager.getInstance().mAdapter.IsWorkingInBatchingMode() &&
            !((GisBatchingCollector) GisReportManager.getInstance().mAdapter.GetBatchingCollector())
                .isLocated())
        {
            MyLog.w(TAG, "Batching is not located, using empty Gps");
            mInfo = new GpsInfo();
            Date curDate = new Date();
            mInfo.gps_time = String.valueOf(curDate.getTime());
            mInfo.setStatue_id(1);
        }
        else
        {
            mInfo = info;
        }
        if (mCollectingMode.equals(TMO_LTE_MODE))
        {
            MyLog.i(TAG, " request cell info ");
            //mark flag
            //请求异步发送，置标志位
            sendFlag.set(true);
            // The answer arrives in CdsStateListener.onCellInfoChanged, which sends because
            // sendFlag is now set.
            TmoManager.getDefault().requestCellsInfo();
            MyLog.i(TAG, " request cell info end");
        }
        else
        {
            MyLog.i(TAG, " send Report");
            sendReport();
        }
    }

    /**
     * Gathers every field on the calling thread and hands only the message build and send to the
     * executor.
     */
    private void sendReport()
    {
        if (null == mInfo || null == gCellInfo)
        {
            MyLog.i(TAG, "sendCDS, info is null");
            return;
        }

        String strRSRP = "NA";
        String strSINR = "NA";
        String strPCI = "NA";
        String strGTCH_BLER = "NA";
        // No listener data yet, so the four radio fields stay "NA".
        if (firstReceiveCDSData == false)
        {
            MyLog.i(TAG, "sendCDS, firstReceiveCDSData is false.");
        }
        else
        {
            strRSRP = String.valueOf(gCellInfo.RSRP);
            strSINR = String.valueOf(gCellInfo.SINR);
            strPCI = String.valueOf(gCellInfo.PCI);
            strGTCH_BLER = String.valueOf(gCellInfo.GTCH_BLER);
        }

        // Reads the sticky battery intent; no receiver is registered by this call.
        Intent batteryStatus = RuntimeEnv.appContext.registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        MyLog.i(TAG, "get batteryStatus level = " + level + ",scale = " + scale);

        int batteryPct = -1;
        if (level >= 0 && scale > 0)
        {
            // Example: level 37 and scale 50 give round(0.74 * 100) = 74. A level of 150 on scale
            // 100 gives 150, which fails the range check and yields "NA".
            batteryPct = Math.round((float) level / scale * 100.0F);
        }
        if (batteryPct >= 0 && batteryPct <= 100)
        {
            // The battery percentage is appended to the GTCH_BLER field after ';', for example
            // "0;74" or "NA;74" before the first data.
            strGTCH_BLER = strGTCH_BLER + ";" + batteryPct;
        }
        else
        {
            strGTCH_BLER = strGTCH_BLER + ";" + "NA";
        }

        final String strStatue_id = String.valueOf(mInfo.statue_id);
        String netWorkType = "";
        // TMO mode always reports "eLTE"; PUB mode maps the platform network type to a name, and
        // unlisted values become "UNKNOWN".
        if (mCollectingMode.equals(TMO_LTE_MODE))
        {
            netWorkType = "eLTE";
        }
        else
        {
            TelephonyManager telephonyManager = (TelephonyManager) RuntimeEnv.appContext
                .getSystemService(Context.TELEPHONY_SERVICE);
            int nbtype = telephonyManager.getNetworkType();
            switch (nbtype)
            {
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    netWorkType = "EDGE";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    netWorkType = "GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    netWorkType = "HSDPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    netWorkType = "HSPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    netWorkType = "HSUPA";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    netWorkType = "CDMA";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    netWorkType = "EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    netWorkType = "EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    netWorkType = "EVDO_B";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    netWorkType = "1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    netWorkType = "UMTS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    netWorkType = "EHRPD";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    netWorkType = "HSPAP";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    netWorkType = "IDEN";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netWorkType = "LTE";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    netWorkType = "UNKNOWN";
                    break;
            }
        }

        // Above DFX_PERIOD_MAX, startTmoCollect does not switch on periodic DFX reports, so the
        // MBMS string is fetched here on demand. On non-TD devices getMBMS returns null, which
        // sendCDS turns into "NA".
        if (mReportPeriod > DFX_PERIOD_MAX)
        {
            mbms = getMBMS();
        }
        // Final copies fix this send's values, so a later onDfxInfoReport or cell callback does
        // not change a report already queued.
        final String mbmsCopy = mbms;

        final int rtp = pocManager.getMultGroupCallLostRate();
        final String sessionId = pocManager.getPreGroupCallSessionId();
        final int groupMode = pocManager.getCurrentListeningMode();
        final String RSRP = strRSRP;
        final String SINR = strSINR;
        final String PCI = strPCI;
        final String GTCH_BLER = strGTCH_BLER;
        final String networkTypeCopy = netWorkType;
        executor.execute(new Runnable()
        {
            public void run()
            {
                sendCDS(strStatue_id, mInfo.getGps_x(), mInfo.getGps_y(), RSRP, SINR, PCI, GTCH_BLER, mDevType,
                    networkTypeCopy, mbmsCopy, rtp, sessionId, groupMode);
                // Cleared after sending so later cell callbacks do not resend until report() sets
                // the flag again.
                sendFlag.set(false);
            }
        });

        MyLog.i(TAG, "sendCDS, send a CDS = " + Utils.toSafeText(mInfo.toString()) + ", RSRP="
            + Utils.toSafeText(String.valueOf(gCellInfo.RSRP)) + ", SINR="
            + Utils.toSafeText(String.valueOf(gCellInfo.SINR)) + ", PCI="
            + Utils.toSafeText(String.valueOf(gCellInfo.PCI)) + ", GTCH_BLER="
            + Utils.toSafeText(String.valueOf(gCellInfo.GTCH_BLER)) + ", mDevType=" + Utils.toSafeText(mDevType)
            + ", netWorkType=" + Utils.toSafeText(netWorkType) + ", mbms=" + Utils.toSafeText(mbmsCopy) + ", rtp="
            + Utils.toSafeText(String.valueOf(rtp)) + ", sessionId=" + Utils.toSafeText(sessionId)
            + ", listeningMode=" + Utils.toSafeText(String.valueOf(groupMode)));
    }

    /**
     * Builds a message of type "0015"; an empty MBMS string or session id becomes "NA". In Btrunc
     * mode it is sent through SmsManager, skipped if that is null; otherwise it goes over XMPP.
     */
    private void sendCDS(String msgStatus, String msgLongitude, String msgLatitude, String msgRSRP, String msgSINR,
        String msgPCI, String msgGTCH_BLER, String devType, String netWork, String mbms, int rtp, String sessionId,
        int groupMode)
    {

        ELbsMsg lbsMsg = new ELbsMsg("gislocator", null, "0015", null, null, 1);
        lbsMsg.setMsgStatus(msgStatus);
        lbsMsg.setMsgLongitude(msgLongitude);
        lbsMsg.setMsgLatitude(msgLatitude);
        lbsMsg.setMsgRSRP(msgRSRP);
        lbsMsg.setMsgSINR(msgSINR);
        lbsMsg.setMsgPCI(msgPCI);
        lbsMsg.setMsgGTCH_BLER(msgGTCH_BLER);
        lbsMsg.setMsgDevType(devType);
        lbsMsg.setMsgNetworkType(netWork);
        lbsMsg.setMbms(TextUtils.isEmpty(mbms) ? "NA" : mbms);
        lbsMsg.setRtpRatio(rtp);
        lbsMsg.setSessionId(TextUtils.isEmpty(sessionId) ? "NA" : sessionId);
        lbsMsg.setUnicastMulticastMode(groupMode);

        // 根据终端形态来选择使用的通信方式
        if (PlatformOperator.isBtruncMode())
        {
            //通过短信通道进行CDS上报
            if (smsManager != null)
            {
                MyLog.i(TAG, "send cds through sms xmpp connection");
                smsManager.sendLbsMsg(lbsMsg, null);
            }
        }
        else
        {
            //使用XMPP进行CDS上报
            XmppMessageUtils.sendLbsMessage(lbsMsg, RuntimeEnv.appContext);
        }
    }

    /**
     * On a TD terminal the main thread never blocks: it uses the async lookup with a 1000 timeout,
     * and other threads call the synchronous one.
     */
    private String getMBMS()
    {
        if (DeviceInfo.isTDTerminal())
        {
            TmoManager tmoManager = TmoManager.getDefault();
            boolean currenThreadIsMain = (Looper.getMainLooper() == Looper.myLooper());
            MyLog.i(TAG, "is main thread " + currenThreadIsMain);
            if (currenThreadIsMain)
            {
                // 主线程上不做同步调用，使用带超时的异步获取
                return MBMSUtils.getInstance().getMBMSStringAsyncWithTimeout(1000, tmoManager);
            }
            else
            {
                return MBMSUtils.getMBMSString(tmoManager);
            }
        }
        MyLog.i(TAG, "not td terminal, no need to get tmoManager");
        return null;
    }

    /**
     * Order matters: the old collector must be stopped while mCollectingMode still names the old
     * mode, or the wrong listener would be removed. With the switch off, only the mode is
     * recorded, and setCdsStatus starts the matching collector later.
     */
    private void onCollectModeChange(String mode)
    {
        MyLog.i(TAG, "onCollectModeChange:" + mode);
        if (mode.equals(mCollectingMode))
            return;
        //如果当前不采集CDS，只需要记录模式信息，等总开关打开之后启动服务的时候，根据模式做相应处理
        if (!mReportSwitch)
        {
            mCollectingMode = mode;
            return;
        }
        //停止当前方式的采集，并记录新的方式，启动新方式的采集
        // 重置gCellInfo 数据
        resetCellInfo();
        stopCollectCellInfo();
        mCollectingMode = mode;
        startCollectCellInfo();
    }

    /**
     * firstReceiveCDSData is left as it is, so these zeros are what gets reported until new data
     * arrives.
     */
    private void resetCellInfo()
    {
        gCellInfo.PCI = 0;
        gCellInfo.GTCH_BLER = 0;
        gCellInfo.RSRP = 0;
        gCellInfo.SINR = 0;
    }

    private void startCollectCellInfo()
    {
        if (mCollectingMode.equals(TMO_LTE_MODE))
        {
            startTmoCollect();
        }
        else
        {
            startPubCollect();
        }
    }

    /**
     * Chooses the collector from the current mode; an empty or "PUB" mode both go to the platform
     * listener.
     */
    private void stopCollectCellInfo()
    {
        if (mCollectingMode.equals(TMO_LTE_MODE))
        {
            stopTmoCollect();
        }
        else
        {
            stopPubCollect();
        }
    }

    private void stopPubCollect()
    {
        // LISTEN_NONE removes every event registration for this listener.
        mManager.listen(mPubSignalListener, PhoneStateListener.LISTEN_NONE);
        MyLog.i(TAG, "subscribeCellInfo, Pub close cellinfo.");
    }

    private void startPubCollect()
    {
        // Registers for both signal-strength and cell-info callbacks, which feed SINR/RSRP and PCI
        // respectively.
        mManager.listen(mPubSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
            | PhoneStateListener.LISTEN_CELL_INFO);
        MyLog.i(TAG, "subscribeCellInfo, Pub open cellinfo.");
    }

    /**
     * mbms returns to "NA/NA/NA" so a stale MBMS string from TMO mode is not sent after a switch
     * to PUB.
     */
    private void stopTmoCollect()
    {
        // 说明初始化没有成功，不在调用类似方法，解决内核组件死掉的问题
        if (mStateListener != null)
        {
            TmoManager.getDefault().listen(mStateListener, 0);
        }
        mbms = DEFAULT_MBMS_STRING;
        MyLog.i(TAG, "subscribeCellInfo, close cellinfo.");
    }

    /**
     * If the period is at most 65, the listener is registered with one value and the DFX switch
     * list gets "1", "2" and the period in ms (15 becomes "15000"). Otherwise the registration is
     * cleared and redone with a different value. Both branches then request cells for an immediate
     * callback.
     */
    private void startTmoCollect()
    {
        // 周期不超过DFX_PERIOD_MAX时打开DFX周期上报，否则只监听DFX信息
        if (mReportPeriod <= DFX_PERIOD_MAX)
        {
            ArrayList<String> switchList = new ArrayList<String>();
            switchList.add("1");
            switchList.add("2");
            switchList.add(String.valueOf(mReportPeriod * 1000));// api 中的单位是MS
            TmoManager.getDefault().listen(mStateListener, 34816);
            TmoManager.getDefault().setDfxRptSw(switchList);
        }
        else
        {
            TmoManager.getDefault().listen(mStateListener, 0);
            TmoManager.getDefault().listen(mStateListener, 32768);
        }

        TmoManager.getDefault().requestCellsInfo();
        MyLog.i(TAG, "subscribeCellInfo, open cellinfo.");

    }

    /**
     * TMO-mode collector: it fills gCellInfo from TmoManager cell lists, finishes deferred reports
     * and stores MBMS data from DFX reports.
     */
    private class CdsStateListener extends TmoPhoneStateListener
    {
        public void onCellInfoChanged(CellList cells)
        {
            MyLog.i(TAG_CDS_CELL, "onCellInfoChanged");
            // 收到第一次查询信息时，保存下来
            if (firstReceiveCDSData == false)
            {
                // Set even when the list below is null, so the next report carries the current
                // gCellInfo values rather than "NA".
                firstReceiveCDSData = true;
                MyLog.i(TAG_CDS_CELL, "onCellInfoChanged, first receive CDS data.");
            }
            // Only the first cell is used. RSRP and SINR are divided by 8 with integer division,
            // so a raw -800 becomes -100 and a raw 13 becomes 1.
            if (cells != null && cells.getCellList() != null && cells.getCellList().get(0) != null)
            {
                gCellInfo.RSRP = ((Cell) cells.getCellList().get(0)).getRSRP() / 8;
                gCellInfo.SINR = ((Cell) cells.getCellList().get(0)).getSINR() / 8;
                gCellInfo.PCI = ((Cell) cells.getCellList().get(0)).getCellID();
                gCellInfo.GTCH_BLER = ((Cell) cells.getCellList().get(0)).getGTCH_BLER();
            }
            // Sends only when report() is waiting for this callback; unsolicited updates just
            // refresh gCellInfo.
            if (sendFlag.get())
            {
                MyLog.i(TAG, "send report");
                sendReport();
            }
        }

        /**
         * A null or empty list keeps the previous MBMS string.
         */
        public void onDfxInfoReport(List<String> result)
        {
            MyLog.i(TAG, "onDfxInfoReport");
            if (result == null || result.isEmpty())
            {
                MyLog.i(TAG, "dfxInfo is empty");
                return;
            }
            mbms = MBMSUtils.getMbmsStringFromList(result);
            MyLog.i(TAG, ",mbms = " + Utils.toSafeText(mbms));
        }
    }

    /**
     * Plain holder for the latest measurements; the outer class reads and writes its private
     * fields directly.
     */
    public class cellInfo
    {
        private int RSRP = 0;

        private int SINR = 0;

        private int PCI = 0;

        private int GTCH_BLER = 0;
    }
}
