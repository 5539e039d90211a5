/*
 * Sends this terminal's own GPS position over XMPP and manages one group location subscription,
 * plus one-off user subscriptions. report() sends each GpsInfo; the first report after
 * construction or logout is marked as login, and reportAfterLogout() resends the last one marked
 * as logout or shutdown. subscribeGroup() keeps isGroupSubscribe and subscribeGroupNum in step and
 * hands each send to subscribeGroupAfterDelay(), which writes the subscribe table, stores an
 * LbsSendRequest in sentMap and arms or resets the periodic alarm. onAlarmTimeout() drives the
 * delayed unsubscribe and the periodic resubscribe, and dealSubscribeAck() pops the matching
 * request and tells the service the result. Positions received from other users are converted and
 * passed to the UI, and a power-statistics listener counts sent reports.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import lte.trunk.tapp.lbs.database.SubscribeTableProcessor;
import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.common.AlarmCallBack;
import lte.trunk.tapp.lbs.gis_refactor.common.LbsAlarmManager;
import lte.trunk.tapp.lbs.gismessage.MessageDataCenterAgent;
import lte.trunk.tapp.lbs.service.LbsDataCenterAgent;
import lte.trunk.tapp.lbs.service.LbsService;
import lte.trunk.tapp.lbs.service.bean.LbsSendRequest;
import lte.trunk.tapp.lbs.utils.LbsUtils;
import lte.trunk.tapp.lbs.utils.XmppMessageUtils;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.BatchElbsMsg;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.terminal.powerreport.PowerReportManager;
import lte.trunk.terminal.powerreport.PowerStatisticsListener;

/**
 * Registered in the constructor as the alarm callback for the delay and period subscribe actions,
 * so onAlarmTimeout() receives both.
 */
public class GisGroupSubscribeReporter extends GisBaseReporter implements AlarmCallBack
{
    private static final String TAG_SUBSCRIBE = "TAG_SUBSCRIBE";
    
	/**
	 * Pending subscribe requests keyed by the ELbsMsg timestamp taken at send time;
	 * dealSubscribeAck() finds a request only when its packageId equals that timestamp. Entries
	 * leave the map only through popSendRequest().
	 */
	private HashMap<Long, LbsSendRequest> sentMap;
	private SmsManager smsManager;
	
	private LbsService mService;
	/**
	 * Set together with subscribeGroupNum in subscribeGroup(); only status 2 on the matching group
	 * clears both, back to false and "".
	 */
	private Boolean isGroupSubscribe;
	private String subscribeGroupNum;
	
	/**
	 * Result ids written into GpsInfo: the first report is marked 6, and reportAfterLogout() uses
	 * 7 or 8 depending on isPowerDown; report() skips its emergency check for 7 and 8.
	 */
	private static final int RESULT_LOGIN = 6;
    private static final int RESULT_LOGOUT = 7;
    private static final int RESULT_SHUTDOWN = 8;
    
    /**
     * Only setShutDown() sets this, and nothing resets it, so once set every later logout report
     * is marked shutdown.
     */
    private boolean isPowerDown = false;
    /**
     * Set by report() when the first report goes out and cleared by reportAfterLogout(), so the
     * next report after a logout is marked login again.
     */
    private boolean hasLoginReported = false;
    
	/**
	 * loadData() runs before anything else so the base-class period, distance and switch have
	 * values before the reporter is used.
	 */
	public GisGroupSubscribeReporter(LbsService service)
	{
		super("Gis.Subscribe");
		sentMap = new HashMap<Long, LbsSendRequest>();
		isGroupSubscribe = false;
		subscribeGroupNum = "";
		loadData();
		smsManager = new SmsManager(RuntimeEnv.appContext, null);
		this.mService = service;
		// Both actions must be registered here, or their alarms would not reach onAlarmTimeout().
		LbsAlarmManager.getInstance().register(
		        "lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION", this);
		LbsAlarmManager.getInstance().register(
		        "lte.trunk.tapp.action.ALARM_PERIOD_SUBSCRIBE_ACTION", this);
		

        // Registration is tried once now and again on each POWERREPORT_STARTED broadcast, so
        // listen() may be called more than once.
        if (DeviceInfo.isTDTerminal())
        {        
            gisPowerReportRegist();
        }
        
        BroadcastReceiver powerManagerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(DeviceInfo.isTDTerminal()){
                    gisPowerReportRegist();
                    MyLog.i(TAG, "receiver POWERREPORT_STARTED broadcast");
                }
            }
        };
            IntentFilter powerManagerFilter = new IntentFilter();
            powerManagerFilter.addAction("lte.trunk.terminal.POWERREPORT_STARTED");
            // With the permission argument, only senders that hold that permission can deliver
            // this broadcast.
            RuntimeEnv.appContext.registerReceiver(powerManagerReceiver, powerManagerFilter, "lte.trunk.permission.POWERREPORT_MANAGER", null);
        

	}

	/**
	 * Reads period, distance and switch from the mdcconfig store as strings and parses them with
	 * Integer.valueOf, so a non-numeric value throws NumberFormatException. The switch is on only
	 * when the stored value is 0: "0" gives true, and the default "1" gives false. Without a
	 * DataManager, period and distance fall back to 30 and 0 and the switch keeps its current
	 * value.
	 */
	private void loadData()
	{
		DataManager dm = DataManager.getDefaultManager();
		if (dm != null)
		{
		    MyLog.i(TAG, "GisGroupSubscribeReporter load from data manager");
			String uriSwitch = DataManager.getUriFor("mdcconfig",
					"GIS/GPSMSG_001");
			
			String uriPeriod = DataManager.getUriFor("mdcconfig",
					"GIS/GPSMSG_002");
			
			String uriDistance = DataManager.getUriFor("mdcconfig",
					"GIS/GPSMSG_004");
		
			mReportPeriod = Integer.valueOf((dm.getString(uriPeriod, "30")));
			mReportDistance = Integer.valueOf((dm.getString(uriDistance,"0")));
			mReportSwitch = 0 == Integer.valueOf((dm.getString(uriSwitch,"1")));
			
			MyLog.i(TAG, "GisGroupSubscribeReporter load from dm, period : " + mReportPeriod + ", distance : " + mReportDistance + ", switch : " + mReportSwitch);
		}
		else
		{
			mReportPeriod = 30;
			mReportDistance = 0;
		}
	}

	/**
	 * Reloads the configuration once the data center is available, then notifies the manager under
	 * TAG so this reporter is re-evaluated.
	 */
	@Override
    public void onDCAvailable()
    {
		loadData();
		GisReportManager.getInstance().notify(TAG);
    }
	
    /**
     * Notifies the manager only when a value changed; for example, calling again with the same
     * distance, period and switch sends no notify. The group switch is still pushed to the Cds
     * reporter on every call, so GetReporterByType("Gis.Cds") must return a GisCdsReporter or the
     * cast fails.
     */
    public void updateFromCfg(boolean inputswitch, int distance, int period)
    {
		boolean flag = false;
		if(mReportDistance != distance ||
				mReportPeriod != period ||
				mReportSwitch != inputswitch)
		{
			flag = true;
		}
		
		mReportDistance = distance;
		mReportPeriod = period;
		MyLog.i(TAG,"setSwitch " + inputswitch);
		mReportSwitch = inputswitch;
	    
		if(flag)
		{
			GisReportManager.getInstance().notify(TAG);
		}
		
		((GisCdsReporter)GisReportManager.getInstance().GetReporterByType("Gis.Cds"))
			.setGroupSwitch(mReportSwitch);
    }
    
    /**
     * Keeps the Cds reporter's group switch the same as this reporter's switch.
     */
    @Override
    public void setSwitch(boolean iswitch)
    {
        super.setSwitch(iswitch);
        ((GisCdsReporter)GisReportManager.getInstance().GetReporterByType("Gis.Cds")).setGroupSwitch(iswitch);
    }

	@Override
	public void report(GpsInfo info)
	{
	    //emergency reporting, just return
	    if (RESULT_LOGOUT != info.getResult_id() 
	            && RESULT_SHUTDOWN != info.getResult_id() 
	            && GisReportManager.getInstance().GetReporterByType("Gis.Emg").getSwitch())
	    {
	        MyLog.i(TAG, "report called but emg is reporting, just return");
	        mInfo = null;
	        return;
	    }

		//没有登陆上报则先上报一次，如果此时未开始上报则return
	    if (!hasLoginReported)
	    {
	        if (!getSwitch() || !isNetConnected())
	        {
	            MyLog.i(TAG, "switch off after logout report");
	            return;
	        }
	        else
	        {
	        	MyLog.i(TAG, "switch on");
				info.setResult_id(RESULT_LOGIN);
	            hasLoginReported = true;
	        }
	    }
	    // Unless statue_id is 1, the emergency reporter's mInfo is set to this same GpsInfo
	    // object, so later changes made through either reporter show in both.
	    if (1 != info.getStatue_id())
	    {
			((GisBaseReporter)GisReportManager.getInstance().GetReporterByType("Gis.Emg")).mInfo = info;
	    }
		
		info.setSenderNumber(MessageDataCenterAgent.getUsername());
		// mInfo keeps the last report sent so reportAfterLogout() can resend it with a new result
		// id and time.
		mInfo = info;
		
		// send a new gps info
		XmppMessageUtils.sendXmppGisMessage(smsManager, info);
		
		MyLog.i(TAG, "send a Subscribe GPSINFO = " + info.toString());
		
		// This count is what the power-statistics listener's getValue() returns, and it only grows
		// while statistics are started.
		if(isPowerStatistics)
        {
            powerStatisticsReportValue++;
        }
	}
	
	/**
	 * Returns 1 when a logout or shutdown report was sent and -1 otherwise. When the switch is off
	 * it returns at once and leaves hasLoginReported set. Otherwise it reuses mInfo, sets the
	 * result id and uses the current epoch milliseconds as gps_time. Because hasLoginReported is
	 * still true during report(), the login marking is skipped; clearing it afterwards makes the
	 * next report a login.
	 */
	public int reportAfterLogout()
	{
        int ret = -1;
	    
        if (!getSwitch())
        {
            MyLog.i(TAG, "get Switch false, report After Logout false");
            return ret;
        }
        
		if(mInfo != null && hasLoginReported) //没登录成功就不要上报登出和shutdown
		{
			if (!isPowerDown)
			{
				mInfo.setResult_id(RESULT_LOGOUT);
			}
			else
			{
				mInfo.setResult_id(RESULT_SHUTDOWN);
			}

	        Date curDate = new Date();
			mInfo.gps_time = String.valueOf(curDate.getTime());
			report(mInfo);

            ret = 1;
		}
		hasLoginReported = false;
		return ret;
	}

	/**
	 * Call before reportAfterLogout() so the final report is marked 8 rather than 7.
	 */
	public void setShutDown()
	{
	    MyLog.i(TAG, "setShutDown");
	    isPowerDown = true;
	}
	
	/**
	 * Drops null messages, messages with no sender and messages whose sender equals the
	 * MessageDataCenterAgent username (the terminal's own echo). It then converts the rest, copies
	 * a non-empty message group onto the GpsInfo and hands it to the UI.
	 */
	public void gisInfoProcess(ELbsMsg info)
	{
		if (info == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, info is null");
			return;
		}
		
		String number = info.getFrom();
		if (TextUtils.isEmpty(number))
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, info.getFrom() is null");
			return;
		}

		if (number.equals(MessageDataCenterAgent.getUsername()))
		{
			return;
		}
			
		GpsInfo gpsInfo = LbsUtils.convertToEMessage(info);
		if (gpsInfo == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, gpsInfo is null");
			return;
		}
		
		if(!TextUtils.isEmpty(info.getMsgGroup()))
		{
			gpsInfo.setGroupNumber(info.getMsgGroup());
		}
		
		gisNotifyToUI(gpsInfo);
	}
	
	/**
	 * Applies the same filters as gisInfoProcess() but returns null instead of notifying; here the
	 * own-sender check uses the LbsDataCenterAgent username.
	 */
	private GpsInfo eLbsMsgToGpsInfo(ELbsMsg eLbsMsg)
	{
		if (eLbsMsg == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "eLbsMsgToGpsInfo, info is null");
			return null;
		}
		
		String number = eLbsMsg.getFrom();
		if (TextUtils.isEmpty(number))
		{
			MyLog.e(TAG_SUBSCRIBE, "eLbsMsgToGpsInfo, info.getFrom() is null");
			return null;
		}

		if (number.equals(LbsDataCenterAgent.getUsername()))
		{
			return null;
		}
			
		GpsInfo gpsInfo = LbsUtils.convertToEMessage(eLbsMsg);
		if (gpsInfo == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, gpsInfo is null");
			return null;
		}
		
		if(!TextUtils.isEmpty(eLbsMsg.getMsgGroup()))
		{
			gpsInfo.setGroupNumber(eLbsMsg.getMsgGroup());
		}
		
		return gpsInfo;
	}
	
	/**
	 * Messages rejected by eLbsMsgToGpsInfo() are skipped. If all are rejected, an empty list is
	 * still passed to batchGisInfoNotifyToUI().
	 */
	public void batchGisInfoProcess(BatchElbsMsg info)
	{
		if (info == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, batch info is null");
			return;
		}
		
		List<ELbsMsg> eLbsMsgArrayList = info.geteLbsMsgArrayList();
		if (eLbsMsgArrayList.isEmpty())
		{
			MyLog.e(TAG_SUBSCRIBE, "notifyToUi, batch info size is 0");
			return;
		}
		
		ArrayList<GpsInfo> gpsInfos = new ArrayList<GpsInfo>();
		for (ELbsMsg eLbsMsg : eLbsMsgArrayList)
		{
			GpsInfo item = eLbsMsgToGpsInfo(eLbsMsg);
			if (null == item)
			{
				continue;
			}
			
			gpsInfos.add(item);
		}
		
		batchGisInfoNotifyToUI(gpsInfos);
	}
	
	/**
	 * Status 1 subscribes, 0 unsubscribes after a delay, 2 unsubscribes at once.
	 */
	public synchronized void subscribeGroup(final String group, final int status)
			throws RemoteException
	{
		// The method is synchronized, so state changes here do not interleave with other calls to
		// it, including the delay alarm's status-2 call.
		if (TextUtils.isEmpty(group))
		{
			MyLog.e(TAG_SUBSCRIBE, "subscribeGroup, group is null.");
			return;
		}

        if (status == 1)
        {
            // When already subscribed, the delay alarm is reset with 0 first. Re-subscribing the
            // same group then sends nothing. A different group sends an unsubscribe for the old
            // one and a subscribe for the new one; for example, with "A" subscribed, ("B", 1)
            // sends 08 for A and 07 for B and leaves B as the current group.
            if (isGroupSubscribe)
            {
                LbsAlarmManager.getInstance().alarm(0,
                        "lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION");
                if (subscribeGroupNum.equals(group))
                {
                    MyLog.i(TAG_SUBSCRIBE, "subscribe Group, cancel 10 seconds timer");
                }
                else
                {
                    MyLog.i(TAG_SUBSCRIBE, "subscribe new Group! new: "
                            + Utils.toSafeText(group) + ", last: "
                            + Utils.toSafeText(subscribeGroupNum));
                    
                    if (!TextUtils.isEmpty(subscribeGroupNum))
                    {
                        subscribeGroupAfterDelay(subscribeGroupNum, 0, false);
                    }

                    subscribeGroupAfterDelay(group, 1, false);
                    subscribeGroupNum = group;
                    isGroupSubscribe = true;
                }
            }
            else
            {
                subscribeGroupAfterDelay(group, 1, false);
                subscribeGroupNum = group;
                isGroupSubscribe = true;
            }
        }
        else if (status == 0)
        {
            if (isGroupSubscribe)
            {
                // Unsubscribing the current group does not send anything yet: it arms the delay
                // alarm with 60, and when that fires onAlarmTimeout() calls this method with
                // status 2. Any other group is unsubscribed at once without changing state.
                if (subscribeGroupNum.equals(group))
                {
                    MyLog.i(TAG_SUBSCRIBE, "unsubscribe Group, start 10 seconds timer");
                    LbsAlarmManager.getInstance().alarm(60,
                            "lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION");
                }
                else
                {
                    MyLog.e(TAG_SUBSCRIBE, "unsubscribe Group, but the group "
                            + Utils.toSafeText(group) + " has not been subscirbed");
                    subscribeGroupAfterDelay(group, 0, false);
                }
            }
            else
            {
                MyLog.e(TAG_SUBSCRIBE, "unsubscribe Group, none group has been subscribed");
                subscribeGroupAfterDelay(group, 0, false);
            }
        }
        else if (status == 2)
        {
            // State is cleared before the unsubscribe is sent. A delay alarm that fires afterwards
            // passes the now-empty subscribeGroupNum and returns at the empty-group check. If the
            // group does not match, an unsubscribe is still sent but the state is left unchanged.
            if (isGroupSubscribe && subscribeGroupNum.equals(group))
            {
                MyLog.i(TAG_SUBSCRIBE, "force unsubscribe Group, cancel 10 seconds timer");
                LbsAlarmManager.getInstance().alarm(0,
                        "lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION");
                isGroupSubscribe = false;
                subscribeGroupNum = "";
                subscribeGroupAfterDelay(group, 0, false);
            }
            else
            {
                MyLog.e(TAG_SUBSCRIBE, "force unsubscribe Group, none group has been subscribed");
                subscribeGroupAfterDelay(group, 0, false);
            }
        }
        else
        {
            MyLog.e(TAG_SUBSCRIBE, "subscribeGroup error status : " + status);
        }
	}

	/**
	 * Sends at once, despite the name. A null username stops it before any table write, send or
	 * alarm. Status 1 adds a subscribe row and status 0 updates the row to 0; any other status is
	 * logged and nothing is sent.
	 */
	private void subscribeGroupAfterDelay(String group, int status, boolean isPeriod) throws RemoteException
	{
		String user = MessageDataCenterAgent.getUsername();
		
		if (user == null)
		{
			MyLog.e(TAG_SUBSCRIBE, "subscribeGroupAfterDelay, user is null.");
			return;
		}
		
		String msgType = null;

        if (status == 1)
        {
            SubscribeTableProcessor.addSubscribeTable(user, group, mService);
            MyLog.i(TAG_SUBSCRIBE, "subscribeGroupAfterDelay, LbsManager.STATUS_SUBSCRIBE, arg group="
                    + Utils.toSafeText(group) + ",user=" + Utils.toSafeText(user));
            msgType = "07";
        }
        else if (status == 0)
        {
            SubscribeTableProcessor.updateSubscribeStatus(user, 
                    0, group, mService);
            MyLog.i(TAG_SUBSCRIBE, "subscribeGroupAfterDelay, LbsManager.STATUS_UNSUBSCRIBE, arg group="
                    + Utils.toSafeText(group) + ",user=" + Utils.toSafeText(user));
            msgType = "08";
        }
        else
        {
            MyLog.e(TAG_SUBSCRIBE, "subscribeGroupAfterDelay, arg err, status=" + status);
            return;
        }

		ELbsMsg lbsMsg = new ELbsMsg("subscribe", user, msgType, "0", group, 1);
		lbsMsg.setExpiredTime("30");
		// A periodic resubscribe sets auto-resubscribe to 1. A manual subscribe sets it to 0 and
		// also sets batch request 100 and gis type 1. An unsubscribe sets none of these.
		if (status == 1 && isPeriod)
		{
		    lbsMsg.setAutoResub(1);
		}
		else if (status == 1)
		{
		    lbsMsg.setAutoResub(0);
            lbsMsg.setmBatchRequest(100);
            lbsMsg.setGisType(1);
		}
		
		LbsSendRequest request = new LbsSendRequest(user, group, 
				status);
		// The request is stored before sending so an acknowledgement that arrives quickly can
		// still find it by timestamp.
		sentMap.put(lbsMsg.getTimestamp(), request);

		int result = getLbsFacade().sendGisMsg(lbsMsg, null);
		// A negative result is only logged, so the table row, the sentMap entry and the alarm
		// change below still take effect.
		if (result < 0)
		{
			MyLog.e(TAG_SUBSCRIBE, "sendGisMsg err, result=" + result + ",lbsMsg");
		}
        // Every subscribe arms the period alarm with 600, so each periodic resubscribe re-arms the
        // next one; an unsubscribe resets it with 0, which ends the cycle.
        if (status == 1)
        {
            LbsAlarmManager.getInstance().alarm(600,
                    "lte.trunk.tapp.action.ALARM_PERIOD_SUBSCRIBE_ACTION");
        }
        else
        {
            LbsAlarmManager.getInstance().alarm(0,
                    "lte.trunk.tapp.action.ALARM_PERIOD_SUBSCRIBE_ACTION");
        }
	}
	
	/**
	 * The delay action force-unsubscribes the current group with status 2. The period action
	 * resubscribes only while a non-empty group is still subscribed. RemoteException is caught so
	 * the alarm callback does not throw.
	 */
	@Override
    public void onAlarmTimeout(String action)
    {
        if (action.equals("lte.trunk.tapp.action.ALARM_DELAY_SUBSCRIBE_ACTION"))
        {
            MyLog.i(TAG_SUBSCRIBE, "10 seconds timer time out:" + action);
            try
            {
                subscribeGroup(subscribeGroupNum, 2);
            }
            catch (RemoteException e)
            {
                e.getStackTrace();
            }
        }
        else if (action.equals("lte.trunk.tapp.action.ALARM_PERIOD_SUBSCRIBE_ACTION"))
        {
            MyLog.i(TAG_SUBSCRIBE, "600 seconds timer time out:" + action);
            if (!TextUtils.isEmpty(subscribeGroupNum) && isGroupSubscribe)
            {
                try
                {
                    subscribeGroupAfterDelay(subscribeGroupNum, 1, true);
                }
                catch (RemoteException e)
                {
                    e.getStackTrace();
                }
            }
        }
    }

	/**
	 * Subscribes to or unsubscribes from a list of users in one message whose text comes from
	 * LbsUtils.getArrayString(); a null text sends nothing. It sends through XmppMessageUtils
	 * rather than the facade and does not touch the subscribe table or any alarm.
	 */
	public void subscribeUser(List<String> userList, int status)
			throws RemoteException
	{
		String msgType = null;

		if (status == 1)
		{
			msgType = "07";
		}
		else if (status == 0)
		{
			msgType = "08";
		}
		else
		{
			MyLog.e(TAG_SUBSCRIBE, "arg err, status=" + status);
			return;
		}
		
		String msgText = LbsUtils.getArrayString(userList);
		if (msgText == null)
		{
		    MyLog.e(TAG_SUBSCRIBE, "subscribeUser, msgText is null.");
		    return;
		}
		String user = MessageDataCenterAgent.getUsername();
		ELbsMsg lbsMsg = new ELbsMsg("subscribe", user, msgType, 
				msgText, null, 1);

		LbsSendRequest request = new LbsSendRequest(user, userList, 
				status);
		sentMap.put(lbsMsg.getTimestamp(), request);

		XmppMessageUtils.sendLbsMessage(lbsMsg, mService);
	}
	
	/**
	 * resultCode starts at 1 and becomes 0 if any key in the parsed acknowledgement maps to true;
	 * for example, {g1:false, g2:true} gives 0. A status other than 1 keeps 1. A null message with
	 * status 1 returns before the pop, so its sentMap entry stays.
	 */
	public void dealSubscribeAck(int status, long packageId, ELbsMsg eLbsMsg, String msgType)
	{
        if (eLbsMsg == null && status == 1)
        {
            MyLog.e(TAG_SUBSCRIBE, "dealSubscribeAck, eLbsMsg=null, status = LbsInfo.LBS_STATUS_GENERAL");
            return;
        }
        
		MyLog.i(TAG_SUBSCRIBE, "dealSubscribeAck, args: status=" + status + ",packageId="
				+ Utils.toSafeText(String.valueOf(packageId)));
		int resultCode = 1;
		
        if (status == 1 && eLbsMsg != null)
        {
			Bundle bundle = LbsUtils.parseSubscribeAck(eLbsMsg.getMsgText());
            if (bundle != null)
            {
				Set<String> s = bundle.keySet();
                for(String key : s)
                {
                    boolean isUnSubscribe = bundle.getBoolean(key);
                    if(isUnSubscribe)
                    {
    					resultCode = 0;
    					break;
                    }
                }
			}
			
			MyLog.i(TAG_SUBSCRIBE, "dealSubscribeAck, resultCode=" + resultCode
					+ ",packageId=" + Utils.toSafeText(String.valueOf(packageId))
					+ ",eLbsMsg.getMsgText():" + Utils.toSafeText(eLbsMsg.getMsgText()));
		}
        else
        {
			MyLog.e(TAG_SUBSCRIBE, "status == " + resultCode + ",packageId="
					+ Utils.toSafeText(String.valueOf(packageId)));
		}
		
		try
		{
			// With no stored request, nothing is reported to the service. A result of 0 with
			// msgType "18" also deletes the subscribe row for the request's user and group before
			// the result is sent on.
			LbsSendRequest lbsSendRequest = popSendRequest(packageId);
            if (lbsSendRequest == null)
            {
                MyLog.e(TAG_SUBSCRIBE, "dealSubscribeAck, lbsSendRequest is null, "
                        + " packageId=" + Utils.toSafeText(String.valueOf(packageId)));
                return;
            }
            if (resultCode == 0 && "18".equals(msgType))
            {
                SubscribeTableProcessor.deleteSubscribeByGroupId(
                        lbsSendRequest.getGroupUser(), lbsSendRequest.getGroup(), mService);
                
            }
			sendSubscribeAck(lbsSendRequest.getGroup(), resultCode, 0);
		}
        catch (Exception e)
        {
			MyLog.e(TAG_SUBSCRIBE,
					"dealSubscribeAck, RemoteException, packageId="
							+ Utils.toSafeText(String.valueOf(packageId)), e);
		}
	}

	/**
	 * Brings the server in line with the stored table after an XMPP connect, using the first
	 * unsubscribed row and then the first subscribed row. An unsubscribed row is resent as an
	 * unsubscribe unless it is the group currently subscribed in memory. A subscribed row is
	 * resent as a subscribe only if it matches memory, and as an unsubscribe otherwise. A user
	 * mismatch or empty field returns at once, which also skips the mInfo reset and notify at the
	 * end.
	 */
	public void reSubscribeOnXmppConnect(String user) throws RemoteException
	{
	    MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect");
		if (TextUtils.isEmpty(user))
		{
		    MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, user is empty.");
			return;
		}
		
		Bundle bundle = getUnSubscribe(user);
		if (bundle != null)
		{
		    String groupId = bundle.getString("groupid");
            
            String userid = bundle.getString("user");
            
            if (!user.equals(userid))
            {
                MyLog.i(TAG_SUBSCRIBE, "reportToSDSOnXmppConnect, getUnSubscribe user change, userid=" 
                        + Utils.toSafeText(userid) + ",user=" + Utils.toSafeText(user));
                return;
            }

            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(groupId))
            {
                MyLog.i(TAG_SUBSCRIBE, "reportToSDSOnXmppConnect,getUnSubscribe  user or userid or groupId is empty.");
                return;
            }
            
            if (isGroupSubscribe && subscribeGroupNum.equals(groupId))
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, Now the map suscirbe "
                        + Utils.toSafeText(groupId) + ", db is useless");
            }
            else
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, unsubscribe " + Utils.toSafeText(groupId));
				subscribeGroupAfterDelay(groupId, 0, false);
            }
		}
		
		bundle = getSubscribe(user);
		if (bundle != null)
		{
            String groupId = bundle.getString("groupid");
            
            String userid = bundle.getString("user");
            
            if (!user.equals(userid))
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, getSubscribe user change, userid=" 
                        + Utils.toSafeText(userid) + ",user=" + Utils.toSafeText(user));
                return;
            }
            
            if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(groupId))
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, getSubscribe user or userid or groupId is empty.");
                return;
            }
            
            if (isGroupSubscribe && subscribeGroupNum.equals(groupId))
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, subscribe " + Utils.toSafeText(groupId));
				subscribeGroupAfterDelay(groupId, 1, false);
            }
            else
            {
                MyLog.i(TAG_SUBSCRIBE, "reSubscribeOnXmppConnect, unsubscribe " + Utils.toSafeText(groupId));
				subscribeGroupAfterDelay(groupId, 0, false);
            }
		}
		
		// Clearing mInfo and notifying the manager starts reporting again from a fresh position.
		mInfo = null;
		// trigger to report
		GisReportManager.getInstance().notify(TAG);
	}

	/**
	 * Returns the first row with status 1 that has a non-null groupid, or null when the user is
	 * null, the query returns null or no row qualifies.
	 */
	private Bundle getSubscribe(String user)
	{
		MyLog.i(TAG_SUBSCRIBE, "getSubscribe, user=" + Utils.toSafeText(user));
		if (user == null)
		{
		    MyLog.e(TAG_SUBSCRIBE, "getSubscribe, user is null.");
		    return null;
		}
        
        List<Bundle> result = SubscribeTableProcessor.getSubscribeByStatus(
                user, 1, mService);
        if (result == null)
        {
            MyLog.e(TAG_SUBSCRIBE, "getSubscribe, result is null.");
            return null;
        }

        for (Bundle bundle : result)
        {
            String groupId = bundle.getString("groupid");
            if (groupId == null)
            {
                continue;
            }
            
            MyLog.i(TAG_SUBSCRIBE, "getSubscribe, return true, " + " user=" + Utils.toSafeText(user) + ", groupId=" + Utils.toSafeText(groupId));
            return bundle;
        }
		return null;
	}
	
	/**
	 * Same as getSubscribe() but for rows with status 0.
	 */
	private Bundle getUnSubscribe(String user)
	{
		MyLog.i(TAG_SUBSCRIBE, "getUnSubscribe, user=" + Utils.toSafeText(user));
		if (user == null)
        {
            MyLog.e(TAG_SUBSCRIBE, "getUnSubscribe, user is null.");
            return null;
        }
        
        List<Bundle> result = SubscribeTableProcessor.getSubscribeByStatus(
                user, 0, mService);
        if (result == null)
        {
            MyLog.e(TAG_SUBSCRIBE, "getUnSubscribe, result is null.");
            return null;
        }

        for (Bundle bundle : result)
        {
            String groupId = bundle.getString("groupid");
            if (groupId == null)
            {
                continue;
            }
            
            MyLog.i(TAG_SUBSCRIBE, "getUnSubscribe, return true, " + " user=" + Utils.toSafeText(user) + ", groupId=" + Utils.toSafeText(groupId));
            return bundle;
        }
		return null;
	}

	/**
	 * Removing on lookup means a second acknowledgement with the same packageId finds nothing and
	 * is dropped.
	 */
	private LbsSendRequest popSendRequest(long packageId)
	{
		return sentMap.remove(packageId);
	}

	/**
	 * Sends the group, result and type to the service as EMessage 1004; the only caller passes
	 * type 0.
	 */
	private void sendSubscribeAck(String group, int resultCode, int type)
	{
		Bundle bundle = new Bundle();
		bundle.putString("group", group);
		bundle.putInt("result", resultCode);
		bundle.putInt("type", type);
		EMessage eMessage = new EMessage(1004,
		        "", bundle);
		mService.sendMsg(eMessage);
	}

    /**
     * Static, so the flag and counter are shared by all instances; report() increments the counter
     * only while the flag is true.
     */
    private static boolean isPowerStatistics = false;
    private static long powerStatisticsReportValue = 0;
	/**
	 * Returns if the PowerReportManager class cannot be loaded. It also returns when
	 * isPowerReportStarted exists and either the instance is null or the method returns false. If
	 * the method is missing or the invocation throws, it goes on to listen().
	 */
	private void gisPowerReportRegist()
    {
        Class<?> cls = null;
        Method isPowerReportStartedMethod = null; 
        Object obj = null; 
        try
        {
            cls = Class.forName("lte.trunk.terminal.powerreport.PowerReportManager");
            obj = PowerReportManager.getInstance();
        }
        catch (ClassNotFoundException e)
        {
            MyLog.e(TAG, "PowerReportManager, ClassNotFoundException.");
        }
        
        if(null == cls)
        {
            MyLog.e(TAG, "cls is null,so return");
            return;
        }
        
        try
        {
            isPowerReportStartedMethod = cls.getDeclaredMethod("isPowerReportStarted");
        }
        catch (NoSuchMethodException e)
        {
            MyLog.e(TAG, "isPowerReportStarted, isPowerReportStartedMethod not exit.");
        }
        
        try 
        {
            if(null != isPowerReportStartedMethod &&  (null == PowerReportManager.getInstance() || ((Boolean)isPowerReportStartedMethod.invoke(obj) == false)))
            {
                MyLog.i(TAG, "PowerReportManager, isPowerReportStartedMethod false, return");
                return;
            }
        }
        catch (IllegalAccessException e)
        {
            MyLog.e(TAG, "PowerManager, PowerReportManager IllegalAccessException");
        }
        catch (IllegalArgumentException e)
        {
            MyLog.e(TAG, "PowerManager, PowerReportManager IllegalArgumentException");
        }
        catch (InvocationTargetException e)
        {
            MyLog.e(TAG, "PowerManager, PowerReportManager InvocationTargetException");
        }
        
        
        try
        {
    		// The listener lets the power-report side start and stop counting, zero the counter
    		// and read the number of reports sent since the last clear.
    		PowerReportManager.getInstance().listen(1, new PowerStatisticsListener()
            {
                    public void start()
                    {
                        isPowerStatistics = true;
                        MyLog.i(TAG, "PowerReportManager, start");
                    }
                    public void stop()
                    {
                        isPowerStatistics = false;
                        MyLog.i(TAG, "PowerReportManager, stop");
                    }
                    public void clear()
                    {
                        powerStatisticsReportValue = 0;
                        MyLog.i(TAG, "PowerReportManager, clear");
                    }
                    public long getValue()
                    {
                        MyLog.i(TAG, "PowerReportManager, getValue:"+powerStatisticsReportValue);
                        return powerStatisticsReportValue;
                    }
            });
    		MyLog.i(TAG, "PowerReportManager, add listen");
        }
        catch (NoClassDefFoundError e)
        {
            MyLog.e(TAG, "PowerReportManager, class not exit.");
        }
    }
}
