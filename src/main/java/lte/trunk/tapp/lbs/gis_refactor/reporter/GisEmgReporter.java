/*
 * Reports location during an emergency call. A broadcast receiver starts and stops the emergency
 * state. Starting turns the reporting switch on, sends a GIS start message and arms a 20-second
 * alarm. report then sends each GpsInfo as an XMPP GIS message, and the first one of a session
 * also sends an emergency SMS to the call's group or peer number. If the alarm fires before any
 * fix arrives, a placeholder GpsInfo is reported instead. On TD terminals that are not on Wi-Fi,
 * cell ID and PLMN changes go from the collector through an executor into a Handler, which stores
 * them and may report again. emgReportStatus, isEmgFirstReport and needToSendSMS are shared by all
 * these paths.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCallBack;
import lte.trunk.tapp.lbs.gis_refactor.cellId.CellIDCollector;
import lte.trunk.tapp.lbs.gis_refactor.common.AlarmCallBack;
import lte.trunk.tapp.lbs.gis_refactor.common.LbsAlarmManager;
import lte.trunk.tapp.lbs.utils.LbsPocUtils;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.platform.appdal.IDevice;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.contacts.GroupCluster;
import lte.trunk.tapp.sdk.dc.contacts.GroupItem;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.utils.GroupManager;

public class GisEmgReporter extends GisBaseReporter implements CellIDCallBack, AlarmCallBack
{

    /**
     * 上报Cellid的时间间隔，20秒。
     */
    private static final int DELAY_TIME = 20;

    /**
     * Alarm action registered in the constructor; alarm(0, ...) clears it and alarm(DELAY_TIME,
     * ...) arms it.
     */
    private static final String ALARM_EMG_REPORT_CELL_ID =
        "lte.trunk.tapp.action.ALARM_EMG_REPORT_CELL_ID";

    /**
     * Bundle keys that carry the newly read cell ID and PLMN from the executor task to
     * gisEmgHandler.
     */
    private final static String EXTRA_NEW_CELLID = "extra_new_cellid";

    private final static String EXTRA_NEW_PLMN = "extra_new_plmn";

    /**
     * Read from every emergency-state broadcast; when the extra is absent it defaults to true.
     */
    private static final String NEED_SEND_SMS_KEY = "needToSendEMGSMS";

    /**
     * The receiver starts the emergency state for value 1, stops it for 0, and ignores any other
     * value.
     */
    private static final String STAT_KEY = "stat";

    private final static int WHAT_EMG_CELLID = 102;

    // 紧急呼叫号码
    private String emgCallNumber;

    /**
     * Set by report once the emergency SMS has been sent, and reset by startEMGState; it
     * suppresses the alarm fallback and allows re-reports from the handler.
     */
    boolean isEmgFirstReport = false;

    /**
     * Latest info; report replaces it with the caller's object, so later setters here change that
     * object. sendEmergencyGisMessage treats status id 1 as the no-fix case.
     */
    GpsInfo mInfo = new GpsInfo();

    private SmsManager smsManager;

    /**
     * Set by the start message and cleared by the end message, so each start is followed by at
     * most one end message.
     */
    boolean mHasSendStartFlag = false;

    /**
     * 判断是否需要发短信
     */
    boolean needToSendSMS = true;

    /**
     * 是否在EMG呼叫中
     */
    boolean isEMGState = false;

    /**
     * ON during a call; DELAY when a stop arrived before the first report (end message sent,
     * switch still on); OFF otherwise.
     */
    EmgReportStatus emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_OFF;

    private GisEmgStatusBroadcast gisEmgStatusBroadcast;

    /**
     * 上报GPS时带CellId是否支持
     */
    boolean isCellIDReportSupport = false;

    /**
     * Written by the executor thread in startEMGState and by gisEmgHandler; it keeps its previous
     * value until one of them runs.
     */
    String mCellID = null;

    private String mPlmn = null;

    protected EmgReportStatus status = EmgReportStatus.EMG_REPORT_STATUS_OFF;

    /**
     * wifi是否连接
     */
    private boolean isWifiMode;

    /**
     * The alarm callback and the receiver are registered once here, for the life of the object;
     * only senders holding the given permission reach the receiver.
     */
    public GisEmgReporter()
    {
        super("Gis.Emg");
        mReportPeriod = 2;
        // EMG不使用距离触发方式进行上报
        mReportDistance = 0f;
        mInfo.setStatue_id(1);
        smsManager = new SmsManager(RuntimeEnv.appContext, null);
        gisEmgStatusBroadcast = new GisEmgStatusBroadcast();
        // 注册闹钟，判断是否需要上报CellID
        LbsAlarmManager.getInstance().register(ALARM_EMG_REPORT_CELL_ID, this);
        // 监听紧急呼叫状态广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED");
        RuntimeEnv.appContext.registerReceiver(gisEmgStatusBroadcast, intentFilter,
            "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    // EMG启动时

    private void startEMGState()
    {
        // Repeated start broadcasts are ignored while ON; DELAY or OFF begins a new session.
        if (emgReportStatus == EmgReportStatus.EMG_REPORT_STATUS_ON)
        {
            return;
        }

        emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_ON;
        // Reset so that the next fix sends the emergency SMS again.
        isEmgFirstReport = false;

        // 清除上一个紧急呼叫CellID闹钟
        LbsAlarmManager.getInstance().alarm(0, ALARM_EMG_REPORT_CELL_ID);

        // 获取EMG号码
        emgCallNumber = getEmgCallNum();

        // 从用户数据中获取emg gis是否支持带cellid上报功能
        isCellIDReportSupport = DataManager.getDefaultManager().getBoolean(
            DataManager.getUriFor("userdata", "KEY_EMG_GIS_SUPPORT_CELL_ID"), false);

        // Sampled once per session; onEndGps checks the same value, so collector start and stop
        // match even if the network changes in between.
        isWifiMode = NetworkManager.isWifiConnected(RuntimeEnv.appContext);

        MyLog.i(TAG, "isCellIDReportSupport : " + isCellIDReportSupport + ",isWifiMode : "
            + isWifiMode);

        // report drops every info while getSwitch() is false, so the switch must be on before any
        // fix or alarm arrives.
        setSwitch(true);

        // 发送EMG gis 启动消息
        sendEmergencyGisStart();

        // TD模式下打开CellIdCollectorManager,监听CellID改变
        if (DeviceInfo.isTDTerminal())
        {
            if (!isWifiMode)
            {
                // 记录下cellID
                CellIDCollector.getInstance().startCollect(this);

                // The initial cell ID and PLMN are read on the pool rather than in the broadcast
                // callback.
                excutor.execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        mCellID = CellIDCollector.getInstance().getCellIdForEMG();
                        mPlmn = CellIDCollector.getInstance().getPlmn();

                        MyLog.i(TAG, "start collect cellid is " + Utils.toSafeText(mCellID));
                        MyLog.i(TAG, "EMGState start,plmn is " + Utils.toSafeText(mPlmn));
                    }
                });

            }
        }

        // 开启紧急呼叫位置闹钟
        LbsAlarmManager.getInstance().alarm(DELAY_TIME, ALARM_EMG_REPORT_CELL_ID);
    }

    /**
     * Acts only for the "Gis.Emg" type. It sends the end message (a no-op if already sent), stops
     * the collector under the same TD and Wi-Fi test used at start, and clears the alarm.
     */
    @Override
    public void onEndGps(String type)
    {
        if (!"Gis.Emg".equals(type))
        {
            MyLog.i(TAG, "onEndGps, type is not emg, return .");
            return;
        }

        // 发送Emergency GIS(小脑)结束上报
        sendEmergencyGisEnd();

        // TD模式下关闭CellIDCollector,移除监听CellID改变
        if (DeviceInfo.isTDTerminal())
        {
            if (!isWifiMode)
            {
                CellIDCollector.getInstance().stopCollect(this);
            }
        }

        // 清除紧急呼叫位置闹钟
        LbsAlarmManager.getInstance().alarm(0, ALARM_EMG_REPORT_CELL_ID);

        // OFF lets the next start broadcast open a new session.
        emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_OFF;
    }

    /**
     * EMG结束时
     */
    public void stopEMGState()
    {
        MyLog.i(TAG, "stopEMGState");

        // 尚未进行第一次上报时，先发送结束消息，等待第一次上报后再关闭
        if (!isEmgFirstReport) // first report
        {
            if (needToSendSMS)
            {
                sendEmergencyGisEnd();
                emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_DELAY;
                return;
            }
        }

        // Reached directly once the first report is done, or when the broadcast said no SMS is
        // needed.
        setSwitch(false);

        emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_OFF;

    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：发送Emergency GIS(小脑)启动消息. 入口参数
     * 无 返 回 值 ：无
     * *************************************************** *******************************
     */
    private void sendEmergencyGisStart()
    {

        mHasSendStartFlag = true;

        // Result id 1 marks start or ongoing reports, 2 marks the end, and 0 is the idle value
        // restored after the end.
        mInfo.setResult_id(1);

        Date curDate = new Date();
        // Timestamps are epoch milliseconds as decimal strings; gisEmgHandler parses them back
        // with Long.parseLong.
        mInfo.gps_time = String.valueOf(curDate.getTime());

        // The start message carries no cell or PLMN, whereas the end message carries the latest
        // ones.
        mInfo.setCell_id(null);
        mInfo.setPlmn(null);

        XmppMessageUtils.sendXmppGisMessage(smsManager, mInfo);

        MyLog.i(TAG, "sendEmergencyGisStart, send a GPSINFO = " + mInfo.toString());
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：发送Emergency GIS(小脑)结束消息. 入口参数
     * 无 返 回 值 ：无
     * *************************************************** *******************************
     */
    private void sendEmergencyGisEnd()
    {
        // Prevents an end message without a preceding start, which matters because stopEMGState
        // and onEndGps can both call this.
        if (!mHasSendStartFlag)
        {
            return;
        }

        mHasSendStartFlag = false;

        mInfo.setResult_id(2);

        Date curDate = new Date();
        mInfo.gps_time = String.valueOf(curDate.getTime());

        mInfo.setCell_id(mCellID);
        mInfo.setPlmn(mPlmn);

        XmppMessageUtils.sendXmppGisMessage(smsManager, mInfo);

        MyLog.i(TAG, "sendEmergencyGisEnd, send a GPSINFO = " + mInfo.toString());

        // 发送完结束消息后，重置结果标志
        mInfo.setResult_id(0);
    }

    @Override
    public void report(GpsInfo info)
    {
        // 根据开关判断是否需要上报
        if (getSwitch() == false)
        {
            MyLog.i(TAG, "switch is off, do not report. ");
            return;
        }

        // From here on, setters in processEmergencyGisMessage and the handler act on the caller's
        // GpsInfo object.
        this.mInfo = info;
        // 如果是第一个上报的GPS位置，先发送紧急呼叫GIS短信
        if (!isEmgFirstReport && needToSendSMS)
        {
            // 清除上一个LBS闹钟
            LbsAlarmManager.getInstance().alarm(0, ALARM_EMG_REPORT_CELL_ID);

            // Set before sending, so that the stopEMGState call below takes its switch-off path
            // instead of sending another end message.
            isEmgFirstReport = true;
            // 帮助紧急呼叫发起者发送紧急呼叫消息给各个合作者用户
            processEmergencyGisMessage();

            // A stop arrived earlier; once the SMS is out the session ends, and this fix is not
            // sent as a GIS message.
            if (emgReportStatus == EmgReportStatus.EMG_REPORT_STATUS_DELAY)
            {
                stopEMGState();
                emgReportStatus = EmgReportStatus.EMG_REPORT_STATUS_OFF;
                return;
            }

        }

        // Every other fix goes out with result id 1 and the current cell ID and PLMN.
        info.setResult_id(1);
        info.setCell_id(mCellID);
        info.setPlmn(mPlmn);
        XmppMessageUtils.sendXmppGisMessage(smsManager, info);

        MyLog.i(TAG, "send an emg GPSINFO = " + info.toString());

    }

    @Override
    public boolean getSwitch()
    {
        return mReportSwitch;
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：帮助紧急呼叫发起者发送紧急呼叫消息给各个合作者用户. 入口参数
     * 无 返 回 值 ：无
     * *************************************************** *******************************
     */

    public void processEmergencyGisMessage()
    {
        // Cell ID and PLMN are copied into mInfo first because both message strings are built from
        // it; emgCallNumber can be null when the type lookup failed.
        mInfo.setCell_id(mCellID);
        mInfo.setPlmn(mPlmn);
        // 紧急呼叫gis
        sendEmergencyGisMessage(emgCallNumber, mInfo.toEmergencyGisString(),
            mInfo.toGPSExtendInfoString());
        MyLog
            .i(TAG, "sendEmergencyGisMessage,  emgCallNumber = " + Utils.toSafeText(emgCallNumber)
                + ", GPSINFO = " + Utils.toSafeText(mInfo.toEmergencyGisPrintString()));
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：获取紧急呼叫的号码. 入口参数 无 返 回 值 ：String - 获取的号码
     * *************************************************** *******************************
     */
    public String getEmgCallNum()
    {
        // Type "2" selects the active group number and "1" selects the peer number; "0", any other
        // value or an empty type returns null.
        String emgCallType = getEmgCallType();
        String emgCallNumber = null;
        MyLog.i(TAG, "sendEmergencyGisMessage, emgCallType" + emgCallType);

        if (TextUtils.isEmpty(emgCallType))
        {
            MyLog.i(TAG, "processEmergencyGisMessage(), emgCallType is empty.");
            return emgCallNumber;
        }

        if ("2".equals(emgCallType))
        {
            emgCallNumber = getActiveGroup();
        }
        else if ("1".equals(emgCallType))
        {
            emgCallNumber = getEmgCallNumber();
        }
        else if ("0".equals(emgCallType))
        {
            MyLog.i(TAG, "processEmergencyGisMessage(), emgCallType is 0, PTT is not support.");
            return emgCallNumber;
        }
        else
        {
            MyLog.i(TAG, "processEmergencyGisMessage(), emgCallType is wrong.");
            return emgCallNumber;
        }
        // An empty number is only logged and still returned to the caller.
        if (TextUtils.isEmpty(emgCallNumber))
        {
            MyLog.i(TAG, "processEmergencyGisMessage(), emgCallNumber is empty.");
        }
        return emgCallNumber;
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：获取紧急呼叫对方手机号. 入口参数
     * 无 返 回 值 ：手机号码
     * *************************************************** *******************************
     */
    private String getEmgCallNumber()
    {
        return LbsPocUtils.pocGetEmgCallNum();
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：获取紧急呼叫时的群组号码. 入口参数
     * 无 返 回 值 ：群组号码
     * *************************************************** *******************************
     */
    private String getActiveGroup()
    {
        // Returns null when the group cluster has no active group.
        GroupCluster group = GroupManager.getInstance().getGroupCluster();

        GroupItem groupItem = group.queryActiveGroup();

        if (groupItem == null)
        {
            MyLog.e(TAG, "getActiveGroup, groupItem is null");
            return null;
        }

        MyLog.e(TAG, "getActiveGroup, groupItem.getGroupNumber()="
            + Utils.toSafeText(groupItem.getGroupNumber()));
        return groupItem.getGroupNumber();
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：获取emerge Type Value的值，用于判断普通呼叫或者紧急呼叫. 入口参数
     * 无 返 回 值 ：emergeType的值
     * *************************************************** *******************************
     */
    private String getEmgCallType()
    {
        return LbsPocUtils.pocGetEmgCallType();
    }

    /**
     * 功能描述：用于发送EMERGENCY GIS消息
     * @param msgDestNumber 目标号码
     * @param msgStr 消息体
     * @param gpsExtendInfo 扩展消息体
     */
    private void sendEmergencyGisMessage(String msgDestNumber, String msgStr, String gpsExtendInfo)
    {
        // The manager is recreated if it is null, so the send does not depend on the constructor
        // having run normally.
        if (smsManager == null)
        {
            smsManager = new SmsManager(RuntimeEnv.appContext, null);
        }
        // Both the destination and the message group are set to the same number.
        ESmsMsg smsMsg =
            new ESmsMsg(msgDestNumber, null, "0003", msgStr, null, null, null,
                null, 1);
        smsMsg.setMsgGroup(msgDestNumber);
        smsMsg.setGpsExtendInfo(gpsExtendInfo);
        // One millisecond timestamp is used for the message, the intent extra and the
        // PendingIntent request code.
        long timeStamp = System.currentTimeMillis();
        smsMsg.setTimestamp(timeStamp);

        // A null cell ID becomes the literal "NULL". PLMN below is tested with isEmpty instead, so
        // an empty PLMN also becomes "NULL".
        if (mCellID != null)
        {
            smsMsg.setCellID(mCellID);
        }
        else
        {
            MyLog.w(TAG, "mCellID is null,put NULL");
            smsMsg.setCellID("NULL");
        }

        if (!TextUtils.isEmpty(mPlmn))
        {
            smsMsg.setPlmn(mPlmn);
        }
        else
        {
            MyLog.w(TAG, "PLMN is null,put NULL");
            smsMsg.setPlmn("NULL");
        }

        // 获取telephony包名
        String packageName =
            IDevice.getTAppProperty(RuntimeEnv.appContext, "eTelephonyPackageId",
                "lte.trunk.tapp.telephony");

        Intent intent = new Intent("lte.trunk.tapp.ui.sms.SMS_SEND_ACTIOIN");
        intent.setPackage(packageName);

        // 有GPS或者是不支持cellID,则可以上报
        // 只有在没Gps并且没有Cellid情况下才不上报
        if (isCellIDReportSupport && DeviceInfo.isTDTerminal()
            && (mInfo.getStatue_id() == 1) && (mCellID == null))
        {
            MyLog.w(TAG, "sendEmergencyGisMessage, no GPS and no cellID, just not send emg msg");
            return;
        }
        // 发送时间戳信息，精确到毫秒
        intent.putExtra("extra_msg_time_stamp", smsMsg.getTimestamp());
        // 标记为EMG GIS短信
        intent.putExtra("extra_msg_emg_gis", true);
        // The cast truncates the long timestamp to an int request code.
        PendingIntent sentPI =
            PendingIntent.getBroadcast(RuntimeEnv.appContext, (int) smsMsg.getTimestamp(),
                intent, 0);
        MyLog.i(TAG, "SEND_TIME_STAMP:---" + smsMsg.getTimestamp());

        smsManager.sendSmsMms(smsMsg, 1, sentPI);
    }

    /**
     * ********************************************************************************** 功 能
     * 描 述 ：广播接收器，接收紧急呼叫状态的改变.
     * *************************************************** *******************************
     */
    private class GisEmgStatusBroadcast extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action_str = intent.getAction();

            MyLog.v(TAG, "action" + action_str);

            if ("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED".equals(action_str))
            {
                int stat = intent.getIntExtra(STAT_KEY, 0);
                // Updated before the state switch, so stopEMGState sees the flag carried by the
                // same stop broadcast.
                needToSendSMS =
                    intent.getBooleanExtra(NEED_SEND_SMS_KEY, true);
                switch (stat)
                {
                    case 0:
                    {
                        MyLog.i(TAG, "end alarm");
                        stopEMGState();
                        break;
                    }
                    case 1:
                    {
                        MyLog.i(TAG, "start alarm");
                        startEMGState();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Three worker threads run the collector reads for startEMGState and onCellIDChange.
     */
    private final ExecutorService excutor = Executors.newFixedThreadPool(3);

    /**
     * The cellID argument is ignored; both values are read again from the collector, and the
     * handler is posted only if either one changed.
     */
    @Override
    public void onCellIDChange(final String cellID)
    {

        excutor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                String newCellId = CellIDCollector.getInstance().getCellIdForEMG();
                String newPlmn = CellIDCollector.getInstance().getPlmn();
                MyLog.i(TAG, "onCellIDChange,newCellId is " + Utils.toSafeText(newCellId) + "，"
                    + "newPlmn is " + Utils.toSafeText(newPlmn));

                // isSame treats null and "" as equal, so a change from null to "" posts nothing.
                if (isSame(newCellId, mCellID) && isSame(newPlmn, mPlmn))
                {
                    MyLog.i(TAG, "the cellId  and plmn same with old");
                    return;
                }
                Message msg = gisEmgHandler.obtainMessage(WHAT_EMG_CELLID);
                Bundle data = new Bundle();
                data.putString(EXTRA_NEW_CELLID, newCellId);
                data.putString(EXTRA_NEW_PLMN, newPlmn);
                msg.setData(data);
                gisEmgHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Two empty values (null or "") are equal; otherwise equality is decided by
     * newOne.equals(oldOne).
     */
    private boolean isSame(String newOne, String oldOne)
    {
        if (TextUtils.isEmpty(newOne))
        {
            if (TextUtils.isEmpty(oldOne))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            if (newOne.equals(oldOne))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    @Override
    public void onAlarmTimeout(String action)
    {
        // The alarm is cleared rather than re-armed, so this fallback runs at most once per start.
        LbsAlarmManager.getInstance().alarm(0, ALARM_EMG_REPORT_CELL_ID);

        if (isEmgFirstReport)
        {
            return;
        }
        MyLog.i(TAG, "onAlarmTimeout");
        // Example: no fix within 20 s of start, so a status-1 info stamped with the current time
        // goes through report and triggers the emergency SMS.
        mInfo = new GpsInfo();
        mInfo.setStatue_id(1);
        Date curDate = new Date();
        mInfo.gps_time = String.valueOf(curDate.getTime());
        report(mInfo);
    }

    /**
     * Created without an explicit Looper, so it runs on the looper of the thread that constructed
     * the reporter; the cell ID and PLMN assignments happen there.
     */
    private Handler gisEmgHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            MyLog.i(TAG, "handle msg : " + msg.what);
            Bundle data = msg.getData();
            switch (msg.what)
            {
                case WHAT_EMG_CELLID:
                    String cellID = data.getString(EXTRA_NEW_CELLID);
                    String plmn = data.getString(EXTRA_NEW_PLMN);
                    mCellID = cellID;
                    mPlmn = plmn;
                    // 已完成第一次上报且支持CellID上报时，用新的CellID再次上报；位置信息过期则只上报CellID
                    if (isEmgFirstReport && emgReportStatus == EmgReportStatus.EMG_REPORT_STATUS_ON)
                    {
                        if (isCellIDReportSupport)
                        {
                            Date curDate = new Date();
                            // Example: fix time t, cell change at t+25000; 25000 > 20000, so the
                            // old fix is replaced by a no-fix info before reporting.
                            if ((curDate.getTime() - Long.parseLong(mInfo.getGps_time())) > (DELAY_TIME * 1000))
                            {
                                mInfo = new GpsInfo();
                                mInfo.setStatue_id(1);
                                mInfo.gps_time = String.valueOf(curDate.getTime());
                            }
                            report(mInfo);
                        }
                    }
                default:
                    break;
            }

            // Returning false lets Handler.handleMessage run as well.
            return false;
        }
    });
}
