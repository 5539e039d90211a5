/*
 * Exposes location, GIS reporting and offline map services over binder by extending the generated
 * ILbsFacade stub and handing each request to a helper. Outgoing GIS messages go through the
 * router adapter, and subscribe or switch requests go to reporters fetched from GisReportManager
 * by type string. Map download and install calls are forwarded to MapDownlaodManager or
 * MapLocalManager behind null checks. Ack timers are scheduled through AlarmManager, and cell id
 * changes are queued to a private handler thread that validates them before passing them to the
 * cell id reporter. The constructor must run first, since it starts that thread and builds both
 * map managers.
 */
package lte.trunk.tapp.lbs.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.CellidBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisWatermarkReporter;
import lte.trunk.tapp.lbs.gismessage.LbsRouterAdapter;
import lte.trunk.tapp.lbs.gismessage.receiver.IMessageCallBack;
import lte.trunk.tapp.lbs.map.DownLogInfo;
import lte.trunk.tapp.lbs.map.MapDownlaodManager;
import lte.trunk.tapp.lbs.map.MapLocalManager;
import lte.trunk.tapp.lbs.utils.LbsUtils;
import lte.trunk.tapp.sdk.IECGICallback;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.https.HttpManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.IGpsListener;
import lte.trunk.tapp.sdk.lbs.ILbsFacade;
import lte.trunk.tapp.sdk.lbs.MapInfo;
import lte.trunk.tapp.sdk.lbs.db.LbsMetaData;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.tapp.sdk.xmpp.XmppManager;

/**
 * Public overrides of the stub are the binder entry points; several of them first call
 * RuntimeEnv.checkPermission with LBS_PERMISSION before doing any work.
 */
public class LbsFacade extends ILbsFacade.Stub {
	private static final String TAG = "LbsFacade";

	public static final String EMERGENCY_STAT_BROADCAST_RECEIVER_PERMISSION = "lte.trunk.permission.TMO_EMERGENCY_STATE_CHANGED";

	public static final String LBS_PERMISSION = "lte.trunk.permission.LBS";

	public static final int MESSAGE_GET_MAP_LIST = 815;

	/** Alarm action: send lbs msg timer Timeout */
	public static final String ACTION_SEND_LBS_TIMER_TIMEOUT = "lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT";

    public static final String EXTRA_DATA_NAME_TIME = "time";

    public static final String EXTRA_DATA_NAME_ADDRESS = "address";
    
    public static final String EXTRA_DATA_NAME_PACKAGEID = "packageid";
    
	/**
	 * xmppConnectionId
	 */
	public static String xmppConnectionId = null;
	
	private static final String XMPP_USER_ID = "Lbs";
	/**
	 * tagname
	 */
	public static final String TAGNAME = "LBS";
	public static final String TAG_SEND_PERF = "SEND LBS";
	public static final String TAG_RECV_PERF = "RECV LBS";
	public static final String TAG_TIME_DELAY_SHOW = "TIME DELAY SHOW";
	public LbsService mService;

	/**
	 * Ack wait in milliseconds, the unit setAckAlarm expects: 90 * 1000 = 90000 ms, which is 90
	 * seconds.
	 */
	public static final int TIMER_WAIT_ACK_OF_LBS = 90 * 1000;

	private LbsListener lbsListener = null;
	
	private HttpManager mHttpManager = null;
	
    private LbsRouterAdapter lbsRouterAdapter;
    
    /**
     * Bound to the looper of the "lbs_handler_thread" started in the constructor, so every
     * NOTIFY_CELLID_CHANGE is handled there rather than on the caller's binder thread.
     */
    private final MyHandler myHandler;
    
    /**
     * Written by setECGICallback, rmvECGICallback and initECGICallback and read through
     * geteCGICallback; whichever call ran last decides the value.
     */
    private IECGICallback eCGICallback;
    
    private static final int NOTIFY_CELLID_CHANGE = 104;

    private static final String CELLID_IN_MSG = "cellid_in_msg";
    
    private static final String PLMN_IN_MSG = "plmn_in_msg";
    
    /**
     * Exact number of hex digits isValidECI accepts in a cell id.
     */
    private static final int CELLID_LENGTH = 8;
    
	public LbsRouterAdapter getLbsRouterAdapter() {
		return lbsRouterAdapter;
	}

	/**
	 * Pass-through: the router adapter's return value comes back unchanged.
	 */
	public int sendGisMsg(ELbsMsg elbmsg, Intent intentPendingIntent) {
		MyLog.i(TAG, "sendGisMsg elbsmsg = "+elbmsg);
		return lbsRouterAdapter.sendGisMsg(elbmsg,intentPendingIntent);
	}

	/**
	 * connection
	 */
	@Override
	public void connectAsync() {

	}

	/**
	 * disconnection
	 */
	@Override
	public boolean disconnect() {
		return false;
	}

	private int netMode = 1;

	private XmppManager xmppManager = null;

    private LbsDataCenterAgent dca;
    
    MapDownlaodManager mapDownlaodManager =null;
    MapLocalManager mapLocalManager =null;
    
	/**
	 * construct
	 */
	public LbsFacade(LbsService lbsService, LbsDataCenterAgent dca, Handler handler) {
		mService = lbsService;
	    IMessageCallBack<ELbsMsg> msgProcessor = new LbsMessgerProcessor(this);
		lbsRouterAdapter = LbsRouterAdapter.getInstance(msgProcessor);
		mHttpManager = HttpManager.getDefault(mService);
		mapDownlaodManager = new MapDownlaodManager(lbsService);
		mapLocalManager = new MapLocalManager(lbsService);
		HandlerThread handlerthread = new HandlerThread("lbs_handler_thread");
		// The thread must be started before getLooper, because HandlerThread.getLooper returns
		// null for a thread that is not alive.
		handlerthread.start();
		myHandler = new MyHandler(handlerthread.getLooper());
	}

	/**
	 * getMessageMgr
	 */
	@Override
	public IMessageManager getMessageMgr() throws RemoteException {
		// Wraps the service's message manager binder; asInterface returns the local object in
		// process or a proxy otherwise.
		IBinder b = mService.getMsgMgrBinder();
		return IMessageManager.Stub.asInterface(b);
	}

	/**
	 * start or cancel the ack AlarmTimer
	 * 
	 * @param timerlength
	 *            the ms; a value not above 0 cancels the timer
	 * @param timerIntentAction
	 *            the alarm action
	 * @param packageId
	 *            the package id carried by the alarm intent
	 * @param sendTime
	 *            the send time carried by the alarm intent
	 * */
	public void setAckAlarm(final int timerlength,
			final String timerIntentAction, final long packageId,
			final long sendTime) {
		MyLog.i(
				TAG,
				"AlarmTimer, timelength="
						+ timerlength
						+ ",timerIntentAction="
						+ timerIntentAction
						+ ",packageId="
						+ Utils.toSafeText(String.valueOf(packageId))
						+ ",sendTime=" + sendTime);
		
		PendingIntent alarmIntent = null;

		// A PendingIntent is built only for the send timeout action; for any other action
		// alarmIntent stays null, and the cancel branch below then skips am.cancel.
		if (ACTION_SEND_LBS_TIMER_TIMEOUT.equals(timerIntentAction)) {
			Intent intent = new Intent(timerIntentAction);
			// The receiver is registered at run time, so the alarm reaches it by its action.
			intent.setPackage(mService.getPackageName());
			intent.putExtra(EXTRA_DATA_NAME_PACKAGEID, packageId);
			intent.putExtra(EXTRA_DATA_NAME_TIME, sendTime);
			// The package id, cast to int, is the request code, so each package id gets its own
			// PendingIntent. A later cancel with the same action and id matches the alarm set for
			// it, because matching ignores extras. With flags 0, an existing matching
			// PendingIntent is returned as it is.
			alarmIntent = PendingIntent.getBroadcast(mService, (int) packageId,
					intent, 0);
		}

		AlarmManager am = (AlarmManager) mService
				.getSystemService(mService.ALARM_SERVICE);

		// The alarm is timed on elapsed realtime and wakes the device, so time asleep counts. For
		// example, TIMER_WAIT_ACK_OF_LBS fires 90 s after this call, while 0 or a negative length
		// goes to the cancel branch.
		if (timerlength > 0) {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timerlength,
					alarmIntent);
			MyLog.i(
					TAG,
					"start AlarmTimer, timelength="
							+ timerlength
							+ ",timerIntentAction="
							+ timerIntentAction
							+ ",packageId="
							+ Utils.toSafeText(String.valueOf(packageId))
							+ ",sendTime=" + sendTime);
		} else {
			if (null != alarmIntent)
				am.cancel(alarmIntent);
			MyLog.i(
					TAG,
					"cancel AlarmTimer, timerIntentAction="
							+ timerIntentAction
							+ ",packageId="
							+ Utils.toSafeText(String.valueOf(packageId))
							+ ",sendTime=" + sendTime);
		}
	}

	/**
	 * Both calls look up the same "Gis.Watermark" reporter; the listener is set before the switch
	 * changes, and the cast assumes that reporter is a GisWatermarkReporter.
	 */
	public void openGpsForWatermark(boolean openGps, IGpsListener listen) {

		String apiName = "openGpsForWatermark";

		RuntimeEnv.checkPermission(TAG, LBS_PERMISSION, apiName);
		
		((GisWatermarkReporter)GisReportManager.getInstance().GetReporterByType("Gis.Watermark")).setGisWatermarkListener(listen);
 
		GisReportManager.getInstance().GetReporterByType("Gis.Watermark").setSwitch(openGps);

        
	}

	@Override
	public void subscribeSelf(int number) throws RemoteException {
		 
		// Only 1 turns the "Gis.Local" reporter on; every other value, such as 0, 2 or -1, turns
		// it off.
		if ( number == 1 )
		 {
			GisReportManager.getInstance().GetReporterByType("Gis.Local").setSwitch(true);
		 }
		
		else
		 {  
		     GisReportManager.getInstance().GetReporterByType("Gis.Local").setSwitch(false);
		 }
		
	} 
	 
	@Override
	public void subscribeGroup(String lbsGroupId, int number) throws RemoteException {
		
		String apiName = "subscribeGroup";
		// After the permission check, the group id and number go unchanged to the "Gis.Subscribe"
		// reporter; subscribeUser below does the same for a user list.
		RuntimeEnv.checkPermission(TAG, LBS_PERMISSION, apiName);
		
		((GisGroupSubscribeReporter)GisReportManager.getInstance().GetReporterByType("Gis.Subscribe")).subscribeGroup(lbsGroupId, number);
		
	} 

	@Override
	public void subscribeUser(List<String> list,int number) throws RemoteException {
		
		String apiName = "subscribeUser";
		RuntimeEnv.checkPermission(TAG, LBS_PERMISSION, apiName);
		 
		((GisGroupSubscribeReporter)GisReportManager.getInstance().GetReporterByType("Gis.Subscribe")).subscribeUser(list, number);
	}


	// 处理订阅回应
	public void dealSubscribeAck(int result, long packageId, ELbsMsg respLbs,
			String cause) {
	 
		((GisGroupSubscribeReporter)GisReportManager.getInstance().GetReporterByType("Gis.Subscribe")).dealSubscribeAck(result, packageId, respLbs, cause);
	}

	// 出现重连时跟踪组恢复
	public void reSubscribeOnXmppConnect(String conn) throws RemoteException {
		
		// When LbsUtils.isSupportDe is set and the service is still locked, the method returns and
		// nothing is resubscribed for this connection.
		if (LbsUtils.isSupportDe) {
			if (!mService.isUnlocked()) {
				return;
			}
		}
		
		
		((GisGroupSubscribeReporter)GisReportManager.getInstance().GetReporterByType("Gis.Subscribe")).reSubscribeOnXmppConnect(conn);
		
	} 


	@Override
	public List<MapInfo> getMapList(boolean update) {
		// Returns null when the download manager is missing or when listing throws; the exception
		// is logged and not rethrown.
		if (mapDownlaodManager != null) {
			try {
				return mapDownlaodManager.MapGetListInfo(update);
			} catch (Exception e) {
				MyLog.e(TAG, "getMapList fail", e);
			}

		}

		return null;

	}
	
    @Override
    public void downloadMap(MapInfo mapinfo) {
        
        if (mapDownlaodManager != null) {
                mapDownlaodManager.downloadMap(mapinfo);

        }

    }
    
    
	@Override
	public void resumeDownload(String areacode) {
	    
        if (mapDownlaodManager != null) 
        {
            mapDownlaodManager.resumeDownload(areacode);

        }
		
	}
	
	@Override
	public int pauseDownload(String areacode) {
	   
	    
        // Passes true as the second argument, while stopAllDownloadingTasks passes false for the
        // same call; this method returns 0 in every case.
        if (mapDownlaodManager != null) {
           mapDownlaodManager.pauseDownload(areacode,true);
           
        }

        return 0;

        
	}
	@Override
	public int cancelDownload(String areacode) {
	  

        if (mapDownlaodManager != null) {
            mapDownlaodManager.cancelDownload(areacode);
            
        }

        return 0;

	}

	/**
	 * Resumes every download log row whose downstatus equals 6. Area codes are collected first and
	 * the cursor is closed in finally before any resumeDownload runs, so no cursor stays open
	 * during a resume. Empty area codes are skipped, and a failed query leaves the list empty, so
	 * nothing resumes.
	 */
	@Override
	public void autoDownloadMaps() {
	    MyLog.i(TAG, "init(),  autoDownloadMaps ");

	    ContentResolver contentResolver = RuntimeEnv.appContext.getContentResolver();
        
        //查询条件
        String where = "downstatus=? ";


        //查询条件的参数
        String[] selectionArgs = new String[]{String.valueOf(6)};

        //value值
        ContentValues contentValues = new ContentValues();
        
        Cursor cursor = null;
        
        ArrayList<String> maplist = new ArrayList<String>();
        
        
        try 
        {
            cursor = contentResolver.query(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, where, selectionArgs, null);
            if(cursor != null && cursor.getCount() > 0)
            {
               while ( cursor.moveToNext() ) {
                   
                   String areacode = cursor.getString(cursor.getColumnIndex("areacode"));
                   if(!TextUtils.isEmpty(areacode)){
                       maplist.add(areacode);
                   }
               }

            }

        } catch (Exception e) {
            MyLog.e(TAG, "get paused task error", e);
        }
        
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        
        for(String item : maplist){
            
            MyLog.i(TAG, "autoDownloadMaps "+item);
            resumeDownload(item);
            
        }

	    
	}
	
    /**
     * Uses the same downstatus 6 query as autoDownloadMaps. It returns true as soon as one row
     * exists, and false for no rows, a null cursor or a query exception; the early return still
     * runs finally, which closes the cursor.
     */
    @Override
    public boolean hasPausedTask() {
        MyLog.i(TAG, "enter,  hasPausedTask ");

         ContentResolver contentResolver = RuntimeEnv.appContext.getContentResolver();
         
         //查询条件
         String where = "downstatus=? ";

         //查询条件的参数
         String[] selectionArgs = new String[]{String.valueOf(6)};

         //value值
         ContentValues contentValues = new ContentValues();
         
         Cursor cursor = null;

         try 
         {
             cursor = contentResolver.query(LbsMetaData.DownlogTableMetaData.CONTENT_URI, null, where, selectionArgs, null);
             if(cursor != null && cursor.getCount() > 0)
             {
                MyLog.i(TAG, "hasPausedTask: true ");
                return true;
             }

         } catch (Exception e) {
             MyLog.e(TAG, "get paused task error", e);
         }
         
         finally
         {
             if (cursor != null)
                 cursor.close();
         }
         
         MyLog.i(TAG, "hasPausedTask: false ");

         return false;
    }


    @Override
	public List<MapInfo> querytLocalFileList() {
		// Both the list and the lookups below return null or false when the manager is missing,
		// instead of throwing.
		if (mapDownlaodManager != null) {
			return mapDownlaodManager.querytLocalFileList();
		}
		return null;
	}
    
	@Override
	public boolean deleteLocalFile(String areacode) {
		if (mapDownlaodManager != null) {
		    return mapDownlaodManager.deleteLocalFile(areacode);

		}
		return false;
	}
	
	   @Override
	    public MapInfo getDownloadMapInfo(String areacode) {
	        if (mapDownlaodManager != null) 
	        {
	            return mapDownlaodManager.getDownloadMapInfo(areacode);
	        }
	        return null;
	    }
	
	
	@Override
	public GpsInfo getGpsInfo() {
		RuntimeEnv.checkPermission(LbsFacade.TAG, LbsFacade.LBS_PERMISSION, "getGpsInfo");
		return null;
	}

	@Override
	public List<MapInfo> getLocalInstallMaps() {
		if (mapLocalManager != null) {
			return mapLocalManager.getLocalInstallMapListInfo();
		}

		return null;
	}
	
	
	@Override
	public MapInfo getLocalInstallMap(final int downloaddid) throws RemoteException {
		if (mapLocalManager != null) {
			return mapLocalManager.getLocalInstallMapByDownloadLogId(downloaddid);
		}

		return null;
	}

	@Override
	public void installLocalMap(final String destRelPath)
			throws RemoteException {
		if (mapLocalManager != null) {
			mapLocalManager.startInstallLocalMap(destRelPath);
		}

	}
	
	@Override
	public boolean cancelLocalInstall(final int filerlId) throws RemoteException {
		if (mapLocalManager != null) {
			return mapLocalManager.cancelInstallLocalMap(filerlId);
		}
		return false;

	}

	@Override
	public boolean deleteLocalInstallMap(final int filerlId)
			throws RemoteException {
		if (mapLocalManager != null) {
			return mapLocalManager.deleteLocalFile(filerlId);
		}
		return false;
	}

	/**
	 * Checks the same path twice, with the flag false and then true. It returns true if either
	 * check finds the name, and false when mapLocalManager is null.
	 */
	@Override
	public boolean checkMapFileAlreadyExist(final String destRelAbsPath)
			throws RemoteException {
		if (mapLocalManager != null) {
			MyLog.i(TAG, "checkMapFileAlreadyExist");
			final boolean bInstallingExist = mapLocalManager.checkLocalInstallMapFileNameAlreadyExist(destRelAbsPath, false);
			final boolean bLocalFileExist = mapLocalManager.checkLocalInstallMapFileNameAlreadyExist(destRelAbsPath, true);
			
			if (bInstallingExist || bLocalFileExist){
				return true;
			}
		}
		return false;

	}

	@Override
	public void setECGICallback(IECGICallback callBack) {
		MyLog.i(TAG, "setECGICallback callback ="+ callBack);
		
		eCGICallback = callBack;
		
	}


	@Override
	public void rmvECGICallback() {
		MyLog.i(TAG, "rmvECGICallback");
		eCGICallback = null;
		
	}
	
	/**
	 * Only a TD terminal gets a new TomECGICollector, which replaces any callback set through
	 * setECGICallback; on other devices it returns false and leaves the current callback in place.
	 */
	public boolean initECGICallback() {
		MyLog.i(TAG, "initECGICallback");
		
		if (!DeviceInfo.isTDTerminal()) {
			return false;
		}
		
		eCGICallback = new TomECGICollector();
		
		return true;
		
		
	}

	
	public IECGICallback geteCGICallback() {
		return eCGICallback;
	}


	/**
	 * Hands the change to the handler thread and returns at once. The cell id and plmn travel in
	 * the message Bundle, and any change still queued is removed first. For example, three quick
	 * calls that arrive before the thread runs lead to one reporter update, with the last cell id.
	 */
	@Override
	public void notifyECGIChange(String cellid, String plmn) {
		MyLog.i(TAG, "notifyECGIChange cellid"+Utils.toSafeText(cellid)+ ",plmn "+Utils.toSafeText(plmn));

		Message msg = myHandler.obtainMessage(NOTIFY_CELLID_CHANGE);
		Bundle bundle = new Bundle();
		bundle.putString(CELLID_IN_MSG, cellid);
		bundle.putString(PLMN_IN_MSG, plmn);
		msg.setData(bundle);
		 
		// only the latest cell id change is kept
		myHandler.removeMessages(NOTIFY_CELLID_CHANGE);
		myHandler.sendMessage(msg);
	}
	
	
    private class MyHandler extends Handler {

        public MyHandler() {
           super();
        }

        /**
         * The thread name logged is the one building the handler, which is the constructor's
         * caller, not the looper thread that later handles messages.
         */
        public MyHandler(Looper looper)
        {
         super(looper);
         
         MyLog.i(TAG, "MyHandlerThread = "+Thread.currentThread().getName()+Thread.currentThread().getId());
        }

        @Override
        public void handleMessage(Message msg) {

           MyLog.i(TAG, "MyHandler handle msg"+ msg.what);
            
           switch (msg.what) {

           case NOTIFY_CELLID_CHANGE:
           {
         
               Bundle bd = msg.getData();
               
               // A message without data ends handling without touching the reporter.
               if(bd == null){
                   MyLog.i(TAG, " msg is null");
                   return;
               }
               
               String cellid = bd.getString(CELLID_IN_MSG,null);
               // A null cell id skips validation and reaches the reporter as null; a non-null id
               // must pass isValidECI, so "1A2B3C4D" goes through while "1A2B3C4" is dropped.
               if(cellid != null && !isValidECI(cellid))
               {
                   MyLog.i(TAG, " cellid is invalid ");
                    return;
               }
               
               String plmnid = bd.getString(PLMN_IN_MSG,null);
               
               // The reporter is fetched through getInstance(mService) on each message; if it is
               // null, the change is only logged.
               CellidBaseReporter rep = GisReportManager.getInstance(mService).getmCellIdReporter();
        	   if (rep != null)
        	   {
        		   rep.onLogicCellIdChanged(cellid);
        	   }
        	   else
        	   {
        		   MyLog.i(TAG, "cellid report is null");
        	   }
              
               break;
           }
           
           default:
               
               break;
           }
       }

    }
    
    /**
     * Pattern.matches must match the whole string, so exactly 8 hex digits of either case pass.
     * "00ff12AB" returns true, "0x00ff12AB" (10 characters) returns false, and null or empty
     * returns false before the regex runs.
     */
    public boolean isValidECI(String eci)
    {
    	if (TextUtils.isEmpty(eci)) {
    		return false;
    	}
    	
    	String regString = "[a-f0-9A-F]{" + CELLID_LENGTH +"}";
    	
    	if (Pattern.matches(regString, eci)) {
    		return true;
    	}
    	
    	return false;
    }

    
    /**
     * For each log that MapDownlaodManager reports as downloading, it pauses the download with
     * false as the second argument, then sends download info with code 1, the area code and the
     * stored progress. An empty list does nothing.
     */
    void stopAllDownloadingTasks(){
    	
    	List<DownLogInfo> downLogInfos = mapDownlaodManager.getAllDownloadingDownLogs();
                
        for(DownLogInfo downLogInfo : downLogInfos){
          String args = downLogInfo.getAreacode();
          mapDownlaodManager.pauseDownload(args,false);
          
          mapDownlaodManager.sendDownloadInfo(1, args, downLogInfo.getProgress());
        }
      
        
    }


    
}
