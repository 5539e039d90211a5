/*
 * Runs the location service: it builds the handler, the data center agent and the binder facade in
 * onCreate, registers receivers for platform and app broadcasts, and prepares the GIS report
 * manager. Broadcasts are routed either straight to a GIS reporter or, for the send timer timeout,
 * through LbsServiceHandler to the facade. When LbsUtils.isSupportDe is false, onCreate also
 * copies the downlog rows of a legacy database file into the current downlog table and resets rows
 * by status. When it is true, those steps wait until a boot-completed or user-unlocked broadcast
 * arrives, which also sets isUnlocked.
 */
package lte.trunk.tapp.lbs.service;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;

import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.lbs.database.DownlogTableProcessor;
import lte.trunk.tapp.lbs.database.LbsDBHelper;
import lte.trunk.tapp.lbs.gis_refactor.GisReportManager;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisBaseReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisGroupSubscribeReporter;
import lte.trunk.tapp.lbs.gis_refactor.reporter.GisLocalReporter;
import lte.trunk.tapp.lbs.map.DownLogInfo;
import lte.trunk.tapp.lbs.utils.LbsUtils;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.lbs.ELbsMsg;
import lte.trunk.tapp.sdk.lbs.db.LbsMetaData;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * LBS service
 */

public class LbsService extends BaseService {
    private static final String TAG = "LbsService";

    /**
     * Created in onCreate after dca and handler, since it takes both; onBind returns it as the
     * binder and onServiceReady hands it to GisBaseReporter.
     */
    private LbsFacade lbsFacade = null;

    private Handler handler = null;

    /**
     * Built from the handler, so handler must exist first; init() asks it whether login succeeded.
     */
    private LbsDataCenterAgent dca = null;
    /**
     * Starts true when DE support is off; otherwise stays false until LbsServiceReceiver sees a
     * boot-completed or user-unlocked broadcast.
     */
    private boolean isUnlocked = !LbsUtils.isSupportDe;

    public boolean isUnlocked() {
        return isUnlocked;
    }

    @Override
    public void onCreate() {
        MyLog.i(TAG, "onCreate");

        // The no-argument Handler binds to the looper of the thread running onCreate, so every
        // message posted to it runs on that thread.
        this.handler = new LbsServiceHandler();

        dca = new LbsDataCenterAgent(handler);
        LbsServiceReceiver lbsReceiver = new LbsServiceReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.lbs.ACION_LBS_ENCRYPT_GIS");
        filter.addAction(ACTION_BOOT_COMPLETED);
        filter.addAction(ACTION_USER_UNLOCKED);
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");
        // Only senders holding the named permission can reach this receiver.
        registerReceiver(lbsReceiver, filter, "lte.trunk.permission.RECEIVE_TAPP_BROADCAST",
                null);

        IntentFilter mShutDownfilter = new IntentFilter();
        mShutDownfilter.addAction(Intent.ACTION_SHUTDOWN);
        BroadcastReceiver mShutDownReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent mIntent) {
                if (Intent.ACTION_SHUTDOWN.equals(mIntent.getAction())) {
                    // The cast needs the reporter registered as "Gis.Subscribe" to be a
                    // GisGroupSubscribeReporter, or it throws ClassCastException.
                    GisGroupSubscribeReporter r = (GisGroupSubscribeReporter) GisReportManager
                            .getInstance()
                            .GetReporterByType("Gis.Subscribe");
                    r.setShutDown();// 手机关机处理
                }
            }
        };
        this.registerReceiver(mShutDownReceiver, mShutDownfilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        SmeUtils.registerListener();

        this.lbsFacade = new LbsFacade(this, dca, handler);

        MyLog.i(TAG, "on init DCA and db");
        // Runs after dca exists; marks the app available at once if login has already succeeded.
        init();
        LbsDBHelper.initLbsDbInstance(this);

        // Without DE support storage is usable now, so the migration and status repair run here;
        // otherwise the receiver runs them on unlock.
        if (!LbsUtils.isSupportDe) {
            startSyncSmsmmsTableData("lbs.db");
            repairDbAfterBoot(this);
        }

        // The context-taking call comes first, so the later no-argument getInstance calls have an
        // instance to return.
        GisReportManager.getInstance(this);
        GisReportManager.getInstance().initOnce(this);

        // Covers a data center that became available before the receiver was registered, when its
        // broadcast would not reach this service.
        if (DataManager.getDefaultManager().isAvailable()) {
            lbsReceiver.onDataCenterAvailable();
        }
        lbsFacade.initECGICallback();
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        MyLog.i(TAG, "onBind");
        return this.lbsFacade;
    }

    /**
     * Unregisters the local reporter's sensor events whenever any client dies, whatever its pid.
     */
    @Override
    public void onClientDown(int pid) {
        GisLocalReporter gisLocalReport = (GisLocalReporter) GisReportManager
                .getInstance().GetReporterByType("Gis.Local");
        gisLocalReport.unregisterSensorEvent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the foreground promotion and the base class handling.
        if (intent == null) {
            MyLog.e(TAG, "onStartCommand, intent is null");
            return START_STICKY_COMPATIBILITY;
        }
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    public void init() {
        MyLog.i(TAG, "LbsService.init()");
        if (dca.isTappLoginSucc()) {
            dca.updateIsTappAvailable(true);
            MyLog.i(TAG, "init(),  updateIsTappAvailable");
        }

    }

    @Override
    protected String getServiceName() {
        return "lbssvc";
    }

    @Override
    protected void onServiceReady() {
        // Runs only once the base class reports the service ready, so reporters get the facade
        // after it exists.
        GisBaseReporter.setLbsFacade(lbsFacade);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The GIS report manager is released after the base class teardown.
        GisReportManager.getInstance().Release();
        MyLog.i(TAG, "onDestroy, kill");
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    private static final String ACTION_USER_UNLOCKED = "android.intent.action.USER_UNLOCKED";

    /**
     * Inner class so it can reach the handler, the facade and isUnlocked of the enclosing service.
     */
    public class LbsServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive, intent is null");
                return;
            }

            final String intentAction = intent.getAction();

            MyLog.i(TAG, "LbsServiceReceiver, intent=" + intent);

            if (null == intentAction) {
                MyLog.e(TAG, "LbsServiceReceiver.onReceive(),  intentAction is null");
                return;
            }

            // Each known action goes to exactly one branch; an action matching none is logged as
            // unknown.
            if (intentAction
                    .equals("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE")) {
                onDataCenterAvailable();
            } else if ("lte.trunk.tapp.lbs.ACION_SEND_LBS_TIMER_TIMEOUT"
                    .equals(intentAction)) {
                onSendLbsTimerTimeout(intent);
            } else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction)) {
                // Runs on a new thread so onReceive returns without waiting for the downloads to
                // stop.
                stopAllDownloadingTasks();
            } else if ("lte.trunk.tapp.action.XMPP_AVAILABLE".equals(intentAction)) {
                // nothing to do
            } else if ("lte.trunk.tapp.lbs.ACION_LBS_ENCRYPT_GIS".equals(intentAction)) {
                // The "info" extra goes to the subscribe reporter unchecked, so a missing extra
                // passes null.
                ELbsMsg info = intent
                        .getParcelableExtra("info");
                GisGroupSubscribeReporter r = (GisGroupSubscribeReporter) GisReportManager
                        .getInstance().GetReporterByType(
                                "Gis.Subscribe");
                r.gisInfoProcess(info);
            } else if (ACTION_BOOT_COMPLETED.equals(intentAction) || ACTION_USER_UNLOCKED.equals(intentAction)) {
                // Set even with DE support off, where the field is already true.
                isUnlocked = true;

                if (LbsUtils.isSupportDe) {
                    startSyncSmsmmsTableData("lbs.db");
                    repairDbAfterBoot(context);

                    // Map auto-download starts only when the login status reported by SMManager is
                    // 0.
                    if (SMManager.getDefaultManager().getLoginStatus() == 0) {
                        LbsService.this.lbsFacade.autoDownloadMaps();
                    }
                }
            } else {
                MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
            }
        }

        private void onDataCenterAvailable() {
            GisReportManager.getInstance().onDataCenterAvailable();
        }

        private void onSendLbsTimerTimeout(Intent intent) {
            // A missing "packageid" extra becomes 0, and that value is still forwarded.
            long packageId = intent.getLongExtra("packageid", 0);

            MyLog.i(TAG,
                    "ACION_SEND_LBS_TIMER_TIMEOUT , timestamp="
                            + Utils.toSafeText(String.valueOf(packageId)));

            Bundle bundle = new Bundle();
            bundle.putLong(LbsServiceHandler.BUNDLE_KEY_PACKAGEID, packageId);
            // Hands the work to the handler, so dealSubscribeAck runs on the handler's looper
            // thread rather than inside onReceive.
            final Message handlerMessage = handler
                    .obtainMessage(LbsServiceHandler.WHAT_SEND_LBS_TIMER_TIMEOUT);
            handlerMessage.setData(bundle);
            handlerMessage.sendToTarget();
        }
    }

    /**
     * Routes messages by what code; only WHAT_SEND_LBS_TIMER_TIMEOUT and WHAT_XMPP_NEED_RESETUSER
     * have branches, and every other code is only logged.
     */
    public class LbsServiceHandler extends Handler {
        public static final int WHAT_TAPP_LOGIN_SUCC = 1000;
        public static final int WHAT_TAPP_LOGINOUT = 1001;
        public static final int WHAT_SEND_LBS_TIMER_TIMEOUT = 1002;

        public static final int WHAT_SMNAME_CHANGE = 1011;

        public static final int WHAT_REQUERY_EAPPVERSION = 1013;
        public static final int WHAT_RESET_XMPP_CONNECTION_ID = 1014;

        public static final int WHAT_XMPP_NEED_CONNECT = 1007;
        public static final int WHAT_XMPP_NEED_RESETUSER = 1009;
        public static final int WHAT_XMPP_NEED_DISCONNECT = 1010;

        /**
         * Key for the package id inside the message bundle; it differs from the "packageid" intent
         * extra key, so both must stay in step with their senders.
         */
        static public final String BUNDLE_KEY_PACKAGEID = "packageId";
        static public final String BUNDLE_KEY_TIME = "time";

        @Override
        public void handleMessage(Message msg) {
            MyLog.w(TAG, "LbsServiceHandler, msg.what=" + msg.what);
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case LbsServiceHandler.WHAT_SEND_LBS_TIMER_TIMEOUT: {
                    long packageId = bundle
                            .getLong(LbsServiceHandler.BUNDLE_KEY_PACKAGEID);
                    // Passes the package id taken from the timer broadcast, with the two trailing
                    // arguments null.
                    lbsFacade.dealSubscribeAck(
                            3,
                            packageId, null, null);
                    break;
                }

                case WHAT_XMPP_NEED_RESETUSER: {
                    String tun = bundle.getString("tun");
                    bundle.getString("pwd");
                    if (null == tun) {
                        MyLog.e(TAG,
                                "LbsServiceHandler.handleMessage,tun is null.");
                        // Returning here skips super.handleMessage for this message.
                        return;
                    }
                    MyLog.i(TAG, "handler receive extra-data: tun="
                            + Utils.toSafeText(tun));
                    break;
                }

                default:
                    break;
            }// end switch

            super.handleMessage(msg);
        }

    }

    /**
     * Runs two content-provider updates on the downlog table: rows with downstatus 0 and
     * installtype 0 get downstatus 6, and rows with downstatus 0 and installtype 1 get 3.
     */
    public static void repairDbAfterBoot(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String where = "downstatus=0 and installtype=0";
        String where2 = "downstatus=0 and installtype=1";

        ContentValues cv = new ContentValues();
        cv.put("downstatus", 6);
        int rowsUpdated = contentResolver.update(
                LbsMetaData.DownlogTableMetaData.CONTENT_URI, cv, where, null);
        if (rowsUpdated > 0) {
            MyLog.i(TAG, "threadT change download map status(downing->pause), "
                    + rowsUpdated + "row updated");
        }

        // The same ContentValues is reused, so it is cleared before the second update.
        cv.clear();
        cv.put("downstatus", 3);
        rowsUpdated = contentResolver.update(
                LbsMetaData.DownlogTableMetaData.CONTENT_URI, cv, where2, null);
        if (rowsUpdated > 0) {
            MyLog.i(TAG, "threadT change install map status(downing->error), "
                    + rowsUpdated + "row updated");
        }
    }

    public static boolean isFileExists(String path) {
        // Null or empty paths return false without touching the file system.
        if (TextUtils.isEmpty(path))
            return false;

        File downDbFile = new File(path);
        return (downDbFile.exists());
    }

    private static final String DB_PATH_PREFIX = "/data/data/lte.trunk.tapp.telephony/databases/lbs.db";

    private void startSyncSmsmmsTableData(String DB_NAME) {
        try {
            Runnable SyncSmsmmsTable = (new SyncSmsmmsTableRunnable(DB_NAME));
            // Posting defers the copy until the caller's current callback returns, on the looper
            // of the calling thread.
            Handler handlerThreadT = new Handler();
            handlerThreadT.post(SyncSmsmmsTable);
        } catch (IllegalThreadStateException e) {
            MyLog.e(TAG, "IllegalThreadStateException", e);
        } catch (Exception ex) {
            MyLog.e(TAG, "Exception", ex);
        }
    }

    public class SyncSmsmmsTableRunnable implements Runnable {
        SyncSmsmmsTableRunnable(String DB_NAME) {

        }

        /**
         * Copies every row of the legacy file's downlog table into the current downlog table, then
         * deletes the file, so a later run returns early at the existence check.
         */
        public void run() {
            MyLog.i(TAG, "LBSTable Start!");

            String dbpath = DB_PATH_PREFIX;
            if (!isFileExists(dbpath)) {
                MyLog.i(TAG, "db file not exit");
                return;
            }

            // 删除downlog表中所有记录
            DownlogTableProcessor.deleteAll(LbsService.this);

            // The current table was emptied just above, so the copy replaces its rows instead of
            // merging with them.
            SQLiteDatabase db = LbsService.this.openOrCreateDatabase(dbpath, 0, null);
            Cursor cursor = null;
            if (null != db) {
                final String[] PROJECTION = new String[] {
                        "taskid",
                        "downpath",
                        "filename",
                        "fullfilename",
                        "areacode",
                        "areadescription",
                        "fileversion",
                        "filesize",
                        "_id",
                        "progress",
                        "downstatus",
                        "currentsize" };

                cursor = db.query("downlog",
                        // The columns to return from the query
                        PROJECTION, null, null, null, null, null);
            }

            // A null database leaves cursor null, so the loop and the close calls are skipped but
            // the file is still deleted.
            while (cursor != null && cursor.moveToNext()) {
                String taskId = cursor
                        .getString(cursor
                                .getColumnIndex("taskid"));
                String downPath = cursor
                        .getString(cursor
                                .getColumnIndex("downpath"));
                String filename = cursor
                        .getString(cursor
                                .getColumnIndex("filename"));
                String fullfilename = cursor
                        .getString(cursor
                                .getColumnIndex("fullfilename"));
                String areacode = cursor
                        .getString(cursor
                                .getColumnIndex("areacode"));
                String areadescription = cursor
                        .getString(cursor
                                .getColumnIndex("areadescription"));
                String fileversion = cursor
                        .getString(cursor
                                .getColumnIndex("fileversion"));
                long filesize = cursor
                        .getLong(cursor
                                .getColumnIndex("filesize"));
                int downfileid = cursor
                        .getInt(cursor
                                .getColumnIndex("_id"));
                int progress = cursor
                        .getInt(cursor
                                .getColumnIndex("progress"));
                int downstatus = cursor
                        .getInt(cursor
                                .getColumnIndex("downstatus"));
                long currentsize = cursor
                        .getLong(cursor
                                .getColumnIndex("currentsize"));

                // One DownLogInfo per row carries all twelve queried columns into the insert.
                DownLogInfo dInfo = new DownLogInfo();

                dInfo.setTaskId(taskId);
                dInfo.setDownPath(downPath);
                dInfo.setFilename(filename);
                dInfo.setFullFilename(fullfilename);
                dInfo.setAreacode(areacode);
                dInfo.setAreaDescription(areadescription);
                dInfo.setFileVersion(fileversion);
                dInfo.setFileSize(filesize);
                dInfo.setDownFileId(downfileid);
                dInfo.setProgress(progress);
                dInfo.setDownstatus(downstatus);
                dInfo.setCurrentSize(currentsize);

                MyLog.i(TAG, "SyncSmsmmsTableRunnable insert one log:"
                        + areacode);

                // insert to lbsDB.downlog table
                DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo,
                        LbsService.this);

            }
            if (null != cursor) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }// end if

            // Deleting the file after closing the database makes the migration happen once.
            FileUtility.delFiles(dbpath);
        }
    }

    private void stopAllDownloadingTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LbsService.this.lbsFacade.stopAllDownloadingTasks();
            }
        }).start();
    }

}
