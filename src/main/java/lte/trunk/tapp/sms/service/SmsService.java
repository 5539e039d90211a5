/*
 * Runs the messaging background service. onCreate sets up a main-thread SmsServiceHandler, a
 * single background "smsSync_thread" handler, broadcast receivers, content observers and the
 * binder facades, and onBind returns the SmsFacade. Broadcasts, group-member callbacks, Btrunc
 * account events and database observers become Message objects on the main handler; handleMessage
 * then either calls the facade or sends EMessage notices through sendMsg. Longer jobs are posted
 * to the sync handler, which runs them one at a time in posting order: copying and then emptying
 * an older per-user database, migrating a preferences file and resending failed receipts. Picture
 * messages are compressed and sent on SmsSendExecutor, and their outcome comes back as a broadcast
 * that this service re-broadcasts.
 */
package lte.trunk.tapp.sms.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import lte.trunk.eccom.service.message.BtruncAccountReceiver;
import lte.trunk.ecomm.common.utils.SmeUtils;
import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.BaseService;
import lte.trunk.tapp.sdk.server.EMessage;
import lte.trunk.tapp.sdk.server.ServiceManager;
import lte.trunk.tapp.sdk.sms.ESmsMsg;
import lte.trunk.tapp.sdk.sms.SmsManager;
import lte.trunk.tapp.sdk.sms.SmsmmsInfo;
import lte.trunk.tapp.sdk.sms.SmsmmsThreadInfo;
import lte.trunk.tapp.sdk.sms.db.SmsmmsMetaData;
import lte.trunk.tapp.sdk.sms.db.ThreadDBChangeNotifier;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;
import lte.trunk.tapp.sdk.sms.utils.SmsThumbnailUtil;
import lte.trunk.tapp.sdk.utils.PlatformOperator;
import lte.trunk.tapp.sms.database.DownlogTableProcessor;
import lte.trunk.tapp.sms.database.ReceiptTableProcessor;
import lte.trunk.tapp.sms.database.SmsmmsDBHelper;
import lte.trunk.tapp.sms.database.SmsmmsDBProvider;
import lte.trunk.tapp.sms.database.TmoSmsmmsProcessor;
import lte.trunk.tapp.sms.encrypt.EncryptHelper;
import lte.trunk.tapp.sms.info.DownLogInfo;
import lte.trunk.tapp.sms.info.ReceiptInfo;
import lte.trunk.tapp.sms.utils.DateUitls;
import lte.trunk.tapp.sms.utils.StringUtils;
import lte.trunk.terminal.contacts.egroup.groupmembers.GroupMemberUpdateInfoInterfaceCallback;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.utils.CCUtils;

/**
 * Holds two handlers. handler is built in onCreate on the main thread and so uses the main looper,
 * while myHandler uses the looper of the "smsSync_thread" HandlerThread. Most fields stay null
 * until onCreate assigns them, and init relies on myHandler already being set.
 */
public class SmsService extends BaseService {

    private static final String TAG = "SmsService";
    /**
     * Directory that the Sync runnables and changeUserDB join with a database file name, such as
     * "smsmms" plus the encrypted user name plus ".db".
     */
    private static final String DB_PATH_PREFIX = "/data/data/lte.trunk.tapp/databases/";
    private static final String SMS_NOMEDIA_DIR = SmsManager.SMS_DIR + ".nomedia";
    /**
     * Registered in onCreate and handled in the receiver in the same branch as
     * ACTION_BOOT_COMPLETED.
     */
    private static final String ACTION_USER_LOCKED = "android.intent.action.USER_UNLOCKED";
    private static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    /**
     * Returned from onBind and called by the receiver and handler to send messages and receipts
     * and to apply timeouts. It is null until onCreate assigns it.
     */
    private SmsFacade binder = null;
    /**
     * Created in onCreate and handed out through getTmoSmsProcessorFacade and
     * getSmsProcessorFacade.
     */
    private IBinder mTmoSmsProcessorFacade;
    private IBinder mSmsProcessorFacade;

    /**
     * Main-thread handler; the receivers, the group-member callback, the Btrunc listener and the
     * content observers all post to it.
     */
    private Handler handler = null;
    /**
     * Bound to the "smsSync_thread" looper, so runnables posted here run one after another, in
     * posting order, off the main thread.
     */
    private Handler myHandler = null;
    /**
     * Built with handler in onCreate; the receiver feeds it login state through
     * updateIsTappAvailable and profile flags through the setXxxAuthor calls.
     */
    private SmsDataCenterAgent dca = null;
    private int syncPubThreadNeedRun = 0;
    private Boolean isSyncPubRuning = false;

    SmsmmsDBHelper mOpenHelper = null;
    SQLiteDatabase db = null;
    private GroupMemUpdateFacade groupMemUpdateFacade;
    private GroupMemberUpdateInfoInterfaceCallback groupMemUpdateCallback = null;
    /**
     * Shared notifier instance; onCreate adds threadDBChangeListener to it only when it is
     * non-null.
     */
    private ThreadDBChangeNotifier threadDBChangeNotifier = ThreadDBChangeNotifier.getInstance();
    /**
     * Turns thread table changes into EMessage 4001 for "TMO", with CHANGE_TYPE 0 for update, 2
     * for insert and 1 for delete; notifyToUiForWholeThreadTableChange uses 3 for a whole-table
     * change. The ids are copied into an ArrayList because Bundle.putIntegerArrayList accepts only
     * that type.
     */
    private ThreadDBChangeNotifier.ThreadDBChangeListener threadDBChangeListener =
            new ThreadDBChangeNotifier.ThreadDBChangeListener() {

                @Override
                public void onThreadUpdate(List<Integer> ids) {
                    Bundle data = new Bundle();
                    data.putInt("CHANGE_TYPE", 0);
                    ArrayList<Integer> al = new ArrayList<Integer>();
                    al.addAll(ids);
                    data.putIntegerArrayList("CHANGE_PRIV_KEYS", al);
                    EMessage msg = new EMessage(4001, "TMO", data);
                    SmsService.this.sendMsg(msg);
                }

                @Override
                public void onThreadInsert(List<Integer> ids) {
                    Bundle data = new Bundle();
                    data.putInt("CHANGE_TYPE", 2);
                    ArrayList<Integer> al = new ArrayList<Integer>();
                    al.addAll(ids);
                    data.putIntegerArrayList("CHANGE_PRIV_KEYS", al);
                    EMessage msg = new EMessage(4001, "TMO", data);
                    SmsService.this.sendMsg(msg);
                }

                @Override
                public void onThreadDelete(List<Integer> ids) {
                    Bundle data = new Bundle();
                    data.putInt("CHANGE_TYPE", 1);
                    ArrayList<Integer> al = new ArrayList<Integer>();
                    al.addAll(ids);
                    data.putIntegerArrayList("CHANGE_PRIV_KEYS", al);
                    EMessage msg = new EMessage(4001, "TMO", data);
                    SmsService.this.sendMsg(msg);
                }
            };

    /**
     * Has no handleMessage of its own, so it only carries posted Runnables. The Looper constructor
     * logs the thread that calls it, which is the thread running onCreate, not the sync thread.
     */
    class MyHandler extends Handler {
        public MyHandler() {

        }

        public MyHandler(Looper looper) {
            super(looper);
            MyLog.i(TAG, "MyHandlerThread = " + Thread.currentThread().getName()
                    + Thread.currentThread().getId());
        }

    }

    /**
     * Posted once by init to the sync thread. If the status-message preferences file is found in
     * the app's shared_prefs directory, it marks the status-message state as inited and then
     * deletes the file, so any later run finds nothing to do.
     */
    public class statusMsgVerGT3ToVerGT4 implements Runnable {
        public void run() {
            MyLog.i(TAG, "statusMsgVerGT3ToVerGT4.");
            String dbpath1 = "/data/data/lte.trunk.tapp/shared_prefs";
            File f = new File(dbpath1);
            // A non-empty result from findFile means the file is present.
            if (!DateUitls.findFile(f, "pref_name_status_msg_sent_statics.xml").isEmpty()) {
                MyLog.i(TAG, "statusMsgVerGT3ToVerGT4 is not empty.");
                StringUtils.setStatMsgInited(RuntimeEnv.appContext, true);
                MyLog.i(TAG,
                        "statusMsgVerGT3ToVerGT4 RuntimeEnv.appContext : "
                                + Utils.toSafeText(RuntimeEnv.appContext
                                        .getPackageName()));
                FileUtility.delFiles(f.getPath() + File.separator
                        + "pref_name_status_msg_sent_statics.xml");

            }
        }
    }

    /**
     * Copies every row of the "smsmms" table of an older per-user database into the current store,
     * building one SmsmmsInfo per row for TmoSmsmmsProcessor.insertSmsmms. changeUserDB posts it
     * only after findFile has seen the file. On a missing file, openOrCreateDatabase would create
     * an empty database, and the query on its missing table would throw.
     */
    public class SyncSmsmmsTableRunnable implements Runnable {
        String mdatabase = null;

        SyncSmsmmsTableRunnable(String database) {
            mdatabase = database;
        }

        public void run() {
            MyLog.i(TAG, "SmsmmsTable Start!");
            String dbpath = DB_PATH_PREFIX + mdatabase;
            SQLiteDatabase db = openOrCreateDatabase(dbpath,
                    Context.MODE_PRIVATE, null);
            Cursor cursor = null;
            if (null != db) {
                // The cursor index reads below follow this array's order, so adding or moving a
                // column means changing the getXxx indexes too.
                final String[] SMSMMS_COLUMNS = new String[] {
                        "thread_id",
                        "address",
                        "attach",
                        "body",
                        "attach_time",
                        "time",
                        "subject",
                        "read",
                        "status",
                        "direction",
                        "type",
                        "encryptstatus" };
                cursor = db.query("smsmms", SMSMMS_COLUMNS,
                        null, null, null, null, null);
            }

            while (null != cursor && cursor.moveToNext()) {
                // Column 0 is thread_id, and it is stored as the record's thread id, not as a row
                // id.
                int id = cursor.getInt(0);
                String address = cursor.getString(1);
                String attach = cursor.getString(2);
                String body = cursor.getString(3);
                long attach_time = cursor.getLong(4);
                long time = cursor.getLong(5);
                String subject = cursor.getString(6);
                int read = cursor.getInt(7);
                int status = cursor.getInt(8);
                int direction = cursor.getInt(9);
                String type = cursor.getString(10);
                int encryptstatus = cursor.getInt(11);

                SmsmmsInfo mInfo = new SmsmmsInfo();
                mInfo.setThreadid(id);
                mInfo.setTime(time);
                mInfo.setAttach(attach);
                mInfo.setAddress(address);
                mInfo.setAttatch_time(attach_time);
                mInfo.setBody(body);
                mInfo.setSubject(subject);
                mInfo.setRead(read);
                mInfo.setType(type);
                mInfo.setDirection(direction);
                mInfo.setEncryptstatus(encryptstatus);
                mInfo.setStatus(status);
                MyLog.i(TAG, "SmsmmsTable mInfo = " + mInfo.toString());
                TmoSmsmmsProcessor.insertSmsmms(mInfo, SmsService.this);
            }

            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }

        }
    }

    /**
     * Copies rows of the older "threads" table whose extern_thread_id is 0 into the current store
     * through insertOrUpdateExternThread. Each row's own _id becomes the record id, and the extern
     * thread id copied over is therefore always 0.
     */
    public class SyncThreadTableRunnable implements Runnable {
        String mdatabase = null;

        SyncThreadTableRunnable(String database) {
            mdatabase = database;
        }

        public void run() {
            MyLog.i(TAG, "ThreadTable start !");
            String dbpath = DB_PATH_PREFIX + mdatabase;
            SQLiteDatabase db = openOrCreateDatabase(dbpath,
                    Context.MODE_PRIVATE, null);
            Cursor cursor = null;
            if (null != db) {
                String getdbpath = db.getPath();
                MyLog.i(TAG, "ThreadTable getdbpath = " + Utils.toSafeText(getdbpath));
                final String[] THREAD_COLUMNS = new String[] {
                        "extern_thread_id",
                        "date",
                        "message_count",
                        "recipient",
                        "recipient_type",
                        "snippet",
                        "snippet_cs",
                        "read",
                        "status",
                        "error",
                        "type",
                        "has_attachment",
                        "_id" };

                // The 0 is bound as the string "0" through selectionArgs.
                String thread_selection = "extern_thread_id=?";
                String[] thread_selectionArgs = new String[] {
                        String.valueOf(0)
                };

                cursor = db.query("threads", THREAD_COLUMNS,
                        thread_selection, thread_selectionArgs, null, null, null);
            }
            HashSet<Integer> tidSet = new HashSet<Integer>();
            // The indexes are read out of array order, but each one still matches its position in
            // THREAD_COLUMNS; index 4 (recipient_type) is never read.
            while (null != cursor && cursor.moveToNext()) {
                int threadid = cursor.getInt(0);
                long date = cursor.getLong(1);
                int count = cursor.getInt(2);
                String address = cursor.getString(3);
                String snippet = cursor.getString(5);
                int snippet_cs = cursor.getInt(6);
                int read = cursor.getInt(7);
                String type = cursor.getString(10);
                int error = cursor.getInt(9);
                int has_attachment = cursor.getInt(11);
                int status = cursor.getInt(8);
                int id = cursor.getInt(12);

                // charset 106 is UTF-8 stored as ISO8859_1
                if (snippet_cs == 106) {
                    try {
                        byte[] snippetGB = snippet.getBytes("ISO8859_1");
                        snippet = new String(snippetGB, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        MyLog.e(TAG, "UnsupportedEncodingException ", e);
                    }
                }

                SmsmmsThreadInfo tInfo = new SmsmmsThreadInfo();
                tInfo.setExtenThreadId(threadid);
                tInfo.setTime(date);
                tInfo.setMsgCount(count);
                tInfo.setRecipient(address);
                // The recipient type is set to 1 for every copied row instead of being taken from
                // column 4.
                tInfo.setRecipientType(1);
                tInfo.setSnippet(snippet);
                tInfo.setSnippetCs(snippet_cs);
                tInfo.setRead(read);
                tInfo.setType(type);
                tInfo.setError(error);
                tInfo.setHas_attachment(has_attachment);
                tInfo.setStatus(status);
                tInfo.set_id(id);

                TmoSmsmmsProcessor.insertOrUpdateExternThread(tInfo,
                        SmsService.this);
                tidSet.add(id);
            }

            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }

        }
    }

    /**
     * Copies each row of the older "downlog" table through
     * DownlogTableProcessor.insertAndUpdateDownlogTable. It keeps the path, file name, thread and
     * message ids, progress, download status and encryption status.
     */
    public class SyncDownLogTableRunnable implements Runnable {
        String mdatabase = null;

        SyncDownLogTableRunnable(String database) {
            mdatabase = database;
        }

        public void run() {
            MyLog.i(TAG, "DownLogTable Start!");
            String dbpath = DB_PATH_PREFIX + mdatabase;
            SQLiteDatabase db = openOrCreateDatabase(dbpath,
                    Context.MODE_PRIVATE, null);
            Cursor cursor = null;
            if (null != db) {
                final String[] DOWNLOG_COLUMNS = new String[] {
                        "downpath",
                        "filename",
                        "threadid",
                        "smsmmsid",
                        "progress",
                        "downstatus",
                        "encryptstatus" };

                cursor = db.query("downlog", DOWNLOG_COLUMNS,
                        null, null, null, null, null);
            }
            while (null != cursor && cursor.moveToNext()) {
                String downPath = cursor.getString(0);
                String filename = cursor.getString(1);
                int threadid = cursor.getInt(2);
                int smsmmsid = cursor.getInt(3);
                int progress = cursor.getInt(4);
                int downstatus = cursor.getInt(5);
                int encryptstatus = cursor.getInt(6);

                DownLogInfo dInfo = new DownLogInfo();
                dInfo.setDownPath(downPath);
                dInfo.setFilename(filename);
                dInfo.setThreadid(threadid);
                dInfo.setSmsmmsid(smsmmsid);
                dInfo.setProgress(progress);
                dInfo.setDownstatus(downstatus);
                dInfo.setEncryptstatus(encryptstatus);

                DownlogTableProcessor.insertAndUpdateDownlogTable(dInfo,
                        SmsService.this);
            }

            if (null != cursor) {
                cursor.close();
            }
            if (null != db) {
                db.close();
            }
        }
    }

    /**
     * Empties the smsmms, threads and downlog tables of the older database, because a null where
     * clause deletes every row; the file itself stays. changeUserDB posts it after the three sync
     * runnables on the same single-thread handler, so the copy finishes before any row is removed.
     */
    public class deleteSmsmmsTableRunnable implements Runnable {
        String mdatabase = null;

        deleteSmsmmsTableRunnable(String database) {
            mdatabase = database;
        }

        public void run() {
            MyLog.i(TAG, "DeleteSmsmmsTable start !");
            String dbpath = DB_PATH_PREFIX + mdatabase;
            SQLiteDatabase db = openOrCreateDatabase(dbpath,
                    Context.MODE_PRIVATE, null);

            if (null != db) {
                db.delete("smsmms", null, null);
                db.delete("threads", null, null);
                db.delete("downlog", null, null);
                MyLog.i(TAG, "DeleteSmsmmsTable finish ! ");
                db.close();
            }
        }
    }

    @Override
    protected String getServiceName() {
        return "smssvc";
    }

    /**
     * Order matters here. handler is built first because dca, binder, the content observers and
     * the group-member callback capture it. myHandler must exist before init posts to it.
     * super.onCreate runs last, after every field is set.
     */
    @Override
    public void onCreate() {
        MyLog.i(TAG, "onCreate");
        handler = new SmsServiceHandler();

        // Started here and never quit in this class, so all myHandler work shares this one thread.
        HandlerThread handlerthread = new HandlerThread("smsSync_thread");
        handlerthread.start();
        myHandler = new MyHandler(handlerthread.getLooper());
        MyLog.i(TAG, "onCreate smsSync_thread");
        dca = new SmsDataCenterAgent(handler, this);
        // When the data center is already available, initUri runs now; otherwise the
        // DATA_CENTER_AVAILABLE broadcast triggers it later in the receiver.
        if (DataManager.getDefaultManager().isAvailable()) {
            dca.initUri();
        }
        SmeUtils.registerListener();
        if (threadDBChangeNotifier != null) {
            threadDBChangeNotifier.addListener(threadDBChangeListener);
        }

        // Senders of these actions must hold the SEND_TAPP_BROADCAST permission passed to
        // registerReceiver; broadcasts from apps without it are not delivered.
        SmsServiceReceiver receiver = new SmsServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lte.trunk.tapp.action.SEND_PIC_MMS");
        filter.addAction("lte.trunk.tapp.action.sms.SEND_PIC_MMS_PIRESULT_ACTIOIN");
        filter.addAction("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE");
        filter.addAction("lte.trunk.tapp.sms.ACION_SEND_SMS_TIMER_TIMEOUT");
        filter.addAction("lte.trunk.tapp.sms.ACION_SEND_SUBSMS_TIMER_TIMEOUT");
        filter.addAction("lte.trunk.tapp.sms.ACION_SEND_RECEIPT_TIMER_TIMEOUT");
        filter.addAction("com.smsmms.ACTION_SEND_REPEAT");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN");
        filter.addAction("lte.trunk.action.tapp.USER_LOGIN_FOR_SMS");
        filter.addAction("lte.trunk.action.tapp.USER_LOGOUT");
        filter.addAction("lte.trunk.tapp.action.TAPP_AVAILABLE");
        filter.addAction(ACTION_BOOT_COMPLETED);
        filter.addAction(ACTION_USER_LOCKED);
        filter.addAction("lte.trunk.tapp.action.XMPP_AVAILABLE");
        filter.addAction("lte.trunk.action.PROFILE_UPDATE");

        registerReceiver(receiver, filter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        /** 紧急状态广播 */
        SmsServiceReceiver securityReceiver = new SmsServiceReceiver();
        // A second SmsServiceReceiver instance handles only the emergency action, under the same
        // sender permission, and the receiver routes it to onEmergency.
        IntentFilter secFilter = new IntentFilter();
        secFilter
                .addAction("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED");
        registerReceiver(securityReceiver, secFilter,
                "lte.trunk.permission.SEND_TAPP_BROADCAST", null);

        /** 桌面就绪广播 */
        LauncherReadyReceiver receiver3 = new LauncherReadyReceiver();
        // Registered with no permission, so a LAUNCHER_READY broadcast from any sender reaches it.
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("lte.trunk.action.LAUNCHER_READY");
        registerReceiver(receiver3, filter3, null, null);

        // The Btrunc account receivers are registered only when getCurrentMode returns 1.
        // BtruncBroadcastProcessor is the only sender of WHAT_SMNAME_CHANGE here, so in any other
        // mode changeUserDB is never reached.
        Boolean isBtruncMode = (getCurrentMode() == 1);
        if (isBtruncMode) {
            BtruncBroadcastProcessor btrunbReceiver = new BtruncBroadcastProcessor();
            BtruncAccountReceiver btruncabReceiver = new BtruncAccountReceiver(
                    btrunbReceiver);
            IntentFilter filterbtrunc = new IntentFilter();
            filterbtrunc.addAction("lte.trunk.action.BTRUNC_ACCOUNT_CHANGE");
            filterbtrunc.addAction("lte.trunk.action.BTRUNC_ACCOUNT_READY");
            // Senders must hold READ_USER_STATE.
            registerReceiver(btruncabReceiver, filterbtrunc,
                    "lte.trunk.permission.READ_USER_STATE", null);

        }

        // The receivers registered above run on the main thread, so none of them can run before
        // onCreate returns, and binder is set by then.
        binder = new SmsFacade(this, dca, handler);
        mSmsProcessorFacade = new SmsProcessorFacade(this);
        mTmoSmsProcessorFacade = new TmoSmsProcessorFacade(this);
        registerContentObservers();
        RuntimeEnv.getDataAbsolutePath(SMS_NOMEDIA_DIR);
        init();

        // Unread public messages are broadcast at start only on TD terminals.
        if (DeviceInfo.isTDTerminal()) {
            SmsBroadcast.sendUnreadPubSmsmms(this);
        }

        // The callback runs on a binder thread. It hands the group id text, which may be
        // comma-separated (see notifyForGroupMemberUpdate), to handler so that the database insert
        // and the notices run on the main thread. Empty ids are dropped here.
        groupMemUpdateCallback = new GroupMemberUpdateInfoInterfaceCallback.Stub() {
            @Override
            public void OnProgressGroupMemberUpdate(String groupID) throws RemoteException {
                MyLog.i(TAG, "groupMember changed : " + Utils.toSafeText(groupID));
                if (!TextUtils.isEmpty(groupID)) {
                    String groupidget = groupID;
                    Message msg = handler.obtainMessage(SmsServiceHandler.WHAT_GROUPMEMBER_UPDATE,
                            groupidget);
                    handler.sendMessage(msg);
                }
            }
        };
        // Kept in a field so that the facade, and the callback it holds, stay referenced while the
        // service lives.
        groupMemUpdateFacade = new GroupMemUpdateFacade(this, groupMemUpdateCallback);

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        MyLog.i(TAG, "onBind");
        return binder;
    }

    /**
     * Used for two registrations in onCreate. Each action maps to exactly one branch, and actions
     * that match no branch are only logged.
     */
    private class SmsServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                MyLog.i(TAG, "SmsServiceReceiver, intent null!");
                return;
            }

            String intentAction = intent.getAction();
            MyLog.i(TAG, "SmsServiceReceiver, intent=" + intent);

            if (null == intentAction) {
                MyLog.i(TAG, "SmsServiceReceiver, intentAction null!");
                return;
            }

            if (intentAction.equals("lte.trunk.tapp.action.DATA_CENTER_AVAILABLE")) {
                dca.initUri();
            } else if ("lte.trunk.tapp.sms.ACION_SEND_SMS_TIMER_TIMEOUT".equals(intentAction)) {
                onSendSmsTimerTimeout(intent);
            } else if ("lte.trunk.tapp.sms.ACION_SEND_SUBSMS_TIMER_TIMEOUT".equals(intentAction)) {
                onSendSubsmsTimerTimeout(intent);
            } else if ("lte.trunk.tapp.sms.ACION_SEND_RECEIPT_TIMER_TIMEOUT".equals(intentAction)) {
                onSendReceiptTimerTimeout(intent);
            } else if ("com.smsmms.ACTION_SEND_REPEAT".equals(intentAction)) {
                onSendRepeatTimerout(intent);
            } else if ("lte.trunk.tapp.action.SEND_PIC_MMS".equals(intentAction)) {
                onSendPicMms(intent);
            } else if ("lte.trunk.tapp.action.sms.SEND_PIC_MMS_PIRESULT_ACTIOIN".equals(intentAction)) {
                broadcastSendPicResult(intent, context);
            } else if ("lte.trunk.action.TMO_EMERGENCY_STATE_CHANGED".equals(intentAction)) {
                onEmergency(intent);
            } else if ("lte.trunk.action.tapp.USER_LOGIN".equals(intentAction)) {
                // loginMode defaults to 1 when the extra is missing. Modes 0 and 1 apply the
                // first-login download defaults and mark the service available; any other mode
                // marks it unavailable.
                int loginMode = intent.getIntExtra("loginMode", 1);
                if ((loginMode == 0) ||
                        (loginMode == 1)) {
                    setDefualtDownloadWhenFirstLogin();
                    dca.updateIsTappAvailable(true);
                } else {
                    dca.updateIsTappAvailable(false);
                }
            } else if ("lte.trunk.action.tapp.USER_LOGOUT".equals(intentAction)) {
                // The pause is tried first, and whether or not it throws the
                // SQLiteDiskIOException, the service is then marked unavailable.
                try {
                    binder.pauseHttpDownloading(SmsService.this);
                } catch (SQLiteDiskIOException e) {
                    MyLog.w(TAG,
                            "SQLiteDiskIOException, smsmms.db is missing since user is logout with removeing data");
                }
                dca.updateIsTappAvailable(false);
            } else if ("lte.trunk.action.tapp.USER_LOGIN_FOR_SMS".equals(intentAction)) {
                // Same mode rule as USER_LOGIN, but the download defaults are left untouched.
                int loginMode = intent.getIntExtra("loginMode", 1);
                if ((loginMode == 0) ||
                        (loginMode == 1)) {
                    dca.updateIsTappAvailable(true);
                } else {
                    dca.updateIsTappAvailable(false);
                }
            } else if ("lte.trunk.tapp.action.XMPP_AVAILABLE".equals(intentAction)) {
                // nothing to do
            } else if ("android.encryptservice.SERVICE_STAT".equals(intentAction)) {
                intent.getIntExtra("cardState", 0);
            } else if ("lte.trunk.action.PROFILE_UPDATE".equals(intentAction)) {
                // Copies three author flags from the user profile into dca. A missing manager or
                // profile returns early and leaves the earlier flags in place, and a missing key
                // defaults to "1".
                SMManager sm = SMManager.getDefaultManager();
                if (sm == null) {
                    MyLog.i(TAG, "get SMManager, sm is null.");
                    return;
                }

                Bundle profile = sm.getUserProfile();
                if (profile == null) {
                    MyLog.i(TAG, "get SMManager, profile is null.");
                    return;
                }

                String SDSAuthor = profile.getString("SDSAuthor", "1");
                String MultimediaMessageAuthor = profile.getString("MultimediaMessageAuthor",
                        "1");
                String AudioMessageAuthor = profile.getString("AudioMessageAuthor",
                        "1");
                MyLog.i(TAG, "get SDSAuthor:" + SDSAuthor + ";MultimediaMessageAuthor:"
                        + MultimediaMessageAuthor
                        + ";AudioMessageAuthor:" + AudioMessageAuthor);
                dca.setSDSAuthor(SDSAuthor);
                dca.setMultimediaMessageAuthor(MultimediaMessageAuthor);
                dca.setAudioMessageAuthor(AudioMessageAuthor);
            } else if (ACTION_USER_LOCKED.equals(intentAction) ||
                    ACTION_BOOT_COMPLETED.equals(intentAction)) {
                // The first locked boot is recorded only when SmsDeUtils.isSupportDe is true;
                // otherwise both actions change nothing.
                if (SmsDeUtils.isSupportDe) {
                    SmsDeUtils.setFirstLockedBootCompleted(true);
                }
            } else {
                MyLog.e(TAG, "unknown ReceiveBroadcast, intent=" + intent);
            }
        }

        /**
         * Hands packageid (default 0) and type to handler, which picks receipt handling or normal
         * send handling from the type.
         */
        private void onSendSmsTimerTimeout(Intent intent) {
            long packageId = intent.getLongExtra(
                    "packageid", 0);
            String msgtype = intent.getStringExtra("type");
            MyLog.i(TAG, "ACION_SEND_SMS_TIMER_TIMEOUT , timestamp="
                    + Utils.toSafeText(String.valueOf(packageId))
                    + ", msgtype= "
                    + msgtype);
            Bundle bundle = new Bundle();
            bundle.putLong(SmsServiceHandler.BUNDLE_KEY_PACKAGEID, packageId);
            bundle.putString(SmsServiceHandler.BUNDLE_KEY_TYPE, msgtype);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SEND_SMS_TIMER_TIMEOUT);
            handlerMessage.setData(bundle);
            handlerMessage.sendToTarget();
        }

        /**
         * Same hand-off as onSendSmsTimerTimeout, but the handler always treats it as a receipt
         * timeout, whatever the type.
         */
        private void onSendReceiptTimerTimeout(Intent intent) {
            long packageId = intent.getLongExtra(
                    "packageid", 0);
            String msgtype = intent.getStringExtra("type");
            MyLog.i(TAG, "ACION_SEND_RECEIPT_TIMER_TIMEOUT , timestamp="
                    + Utils.toSafeText(String.valueOf(packageId))
                    + ", msgtype= "
                    + msgtype);

            Bundle bundle = new Bundle();
            bundle.putLong(SmsServiceHandler.BUNDLE_KEY_PACKAGEID, packageId);
            bundle.putString(SmsServiceHandler.BUNDLE_KEY_TYPE, msgtype);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SEND_RECEIPT_TIMER_TIMEOUT);
            handlerMessage.setData(bundle);
            handlerMessage.sendToTarget();
        }

        /**
         * Carries packageid and the send time so that the handler can find the sub-message row
         * whose address gets the timeout result.
         */
        private void onSendSubsmsTimerTimeout(Intent intent) {
            long packageId = intent.getLongExtra(
                    "packageid", 0);
            long sendTime = intent.getLongExtra("time", 0);
            MyLog.i(TAG, "ACTION_SEND_SUBSMS_TIMER_TIMEOUT , packageId="
                    + Utils.toSafeText(String.valueOf(packageId))
                    + ", sendtime=" + sendTime);
            Bundle bundle = new Bundle();
            bundle.putLong(SmsServiceHandler.BUNDLE_KEY_PACKAGEID, packageId);
            bundle.putLong(SmsServiceHandler.BUNDLE_KEY_TIME, sendTime);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SEND_SUBSMS_TIMER_TIMEOUT);
            handlerMessage.setData(bundle);
            handlerMessage.sendToTarget();
        }

        /**
         * Rebuilds the message to resend. A parcelled ESmsMsg in "message" is used as it is.
         * Otherwise, when msgType is non-empty, type "0006" is rebuilt from the to, msgText and
         * gpsExtendInfo extras, and any other type is loaded from the store by msgId when msgId is
         * not -1, its default. The message then goes to handler as WHAT_SEND_REPEAT, even if it is
         * still null.
         */
        private void onSendRepeatTimerout(Intent intent) {
            MyLog.i(TAG, "ACTION_SEND_REPEAT");
            ESmsMsg repeatSendMsg = (ESmsMsg) intent.getParcelableExtra("message");
            MyLog.i(TAG, "repeatSendMsg : " + repeatSendMsg);
            if (null == repeatSendMsg) {
                String mymsgType = intent.getStringExtra("msgType");
                if (!TextUtils.isEmpty(mymsgType)) {
                    Long timeStamp = intent.getLongExtra("msgId", -1);
                    if (null != timeStamp) {
                        MyLog.i(TAG, "msgId : "
                                + Utils.toSafeText(String.valueOf(timeStamp)));
                    }
                    if ("0006".equals(mymsgType)) {

                        String to = intent.getStringExtra("to");
                        String msgStr = intent.getStringExtra("msgText");
                        String gpsExtendInfo = intent.getStringExtra("gpsExtendInfo");
                        repeatSendMsg = new ESmsMsg(to, null,
                                "0006", msgStr, null, null, null,
                                null,
                                1);
                        repeatSendMsg.setGpsExtendInfo(gpsExtendInfo);

                    } else if (timeStamp.longValue() != -1) {
                        // The stored record is looked up by the timestamp in its decimal string
                        // form.
                        SmsmmsInfo msg = TmoSmsmmsProcessor.getSmsmmsInfo(timeStamp.toString(),
                                1, RuntimeEnv.appContext);
                        MyLog.i(TAG, "repeatSendMsgInfo : " + msg);
                        if (null != msg) {
                            repeatSendMsg = new ESmsMsg(msg.getAddress(), null,
                                    msg.getType(), msg.getBody(), null, msg.getSubject(), null,
                                    msg.getAttach(),
                                    1);

                            if (!TextUtils.isEmpty(msg.getGroup())) {
                                repeatSendMsg.setMsgGroup(msg.getGroup());
                            }
                            // The rebuilt message keeps the original msgId as its timestamp, along
                            // with the thumbnail, attachment list and size from the stored record.
                            repeatSendMsg.setTimestamp(timeStamp);
                            repeatSendMsg.setAttachThumb(msg.getAttachThumb());
                            repeatSendMsg.setAttachList(msg.getAttachList());
                            repeatSendMsg.setMsgsize(msg.getMsgsize());
                        }
                    }
                }
            }
            if (null != repeatSendMsg) {
                repeatSendMsg.sendedCount++;
                MyLog.i(TAG, "repeatSendMsg count: " + repeatSendMsg.sendedCount);
            }
            handler.obtainMessage(SmsServiceHandler.WHAT_SEND_REPEAT, repeatSendMsg)
                    .sendToTarget();
        }

        /**
         * Forwards the path and number to handler even when one of them is null; the handler drops
         * the request unless both are present.
         */
        private void onSendPicMms(Intent intent) {
            MyLog.i(TAG, "ACTION_SEND_PIC_MMS");
            String path = intent
                    .getStringExtra(SmsServiceHandler.BUNDLE_KEY_SEND_MMS_PATH);
            String number = intent
                    .getStringExtra(SmsServiceHandler.BUNDLE_KEY_SEND_MMS_NUMBER);
            if (null != path && null != number) {
                MyLog.i(TAG, "path=" + Utils.toSafeText(path) + ",number=" + Utils.toSafeText(number));
            }
            Bundle bundle = new Bundle();
            bundle.putString(SmsServiceHandler.BUNDLE_KEY_SEND_MMS_PATH, path);
            bundle.putString(SmsServiceHandler.BUNDLE_KEY_SEND_MMS_NUMBER, number);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SEND_PIC_MMS);
            handlerMessage.setData(bundle);
            handlerMessage.sendToTarget();
        }

        /**
         * Reads this broadcast's result code: 1 means success, 0 and 13 mean failure, and any
         * other code is logged and dropped. It always re-broadcasts SEND_PIC_MMS_RESULT with
         * is_succ and photo_path, and adds the raw result only for 13. Only code 13 goes on to
         * fire an SMS_SEND_ACTIOIN PendingIntent at the SMS package, carrying the message
         * timestamp and the same result code.
         */
        private void broadcastSendPicResult(Intent intent, Context context) {
            MyLog.i(TAG, "ACTION_SEND_PIC_MMS_PIRESULT_ACTIOIN");
            int result = getResultCode();
            boolean is_succ;
            switch (result) {
                case 1:
                    is_succ = true;
                    break;
                case 0:
                case 13:
                    is_succ = false;
                    break;
                default:
                    MyLog.i(TAG, "ACTION_SEND_PIC_MMS_PIRESULT_ACTIOIN  result = " + result);
                    return;
            }
            String filepath = intent
                    .getStringExtra("photo_path");
            long timestamp = intent.getLongExtra(
                    "timestamp", 0);
            Intent sendPicResultIntent = new Intent(
                    "lte.trunk.tapp.action.SEND_PIC_MMS_RESULT");
            if (result == 13) {
                sendPicResultIntent.putExtra("result",
                        result);
            }
            sendPicResultIntent.putExtra("is_succ", is_succ);
            sendPicResultIntent.putExtra("photo_path", filepath);
            // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
            sendPicResultIntent.addFlags(16777216);
            context.sendBroadcast(sendPicResultIntent,
                    "lte.trunk.permission.RECEIVE_TAPP_BROADCAST");

            if (result != 13) {
                MyLog.i(TAG, "picture upload with wrong number,not default number");
                return;
            }

            Intent smsSendActionIntent = new Intent(
                    "lte.trunk.tapp.ui.sms.SMS_SEND_ACTIOIN");
            String package_name = SmsManager.getSmsPackageName();
            smsSendActionIntent.setPackage(package_name);
            smsSendActionIntent.putExtra("extra_msg_time_stamp",
                    timestamp);
            // Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden API)
            smsSendActionIntent
                    .addFlags(16777216);
            // The request code is the low 32 bits of the timestamp. With flags 0, getBroadcast
            // returns an existing PendingIntent when an equal intent with the same request code
            // exists and keeps its old extras, so a request code per message keeps each timestamp
            // extra.
            PendingIntent sentIntent = PendingIntent
                    .getBroadcast(
                            RuntimeEnv.appContext,
                            (int) timestamp,
                            smsSendActionIntent, 0);
            try {
                // The result code 13 is passed on to the receiver; a cancelled PendingIntent is
                // only logged.
                sentIntent.send(result);
            } catch (PendingIntent.CanceledException e) {
                MyLog.e(TAG, "canceledException", e);
            }
        }

        /**
         * Emergency messages go out only when the config value read below is 0 and the broadcast's
         * "stat" extra is 1. With the default value 1, or any other non-zero value, the method
         * only logs a warning.
         */
        private void onEmergency(Intent intent) {
            String emeuri = DataManager.getUriFor("cm_tapp_config", "T1015");
            int isEmeOn = DataManager.getDefaultManager().getInt(emeuri, 1);
            if (isEmeOn == 0) {
                int emergencyStat = intent.getIntExtra("stat", 0);
                if (emergencyStat == 1) {
                    binder.sendEmergencySms();
                }
            } else {
                MyLog.w(TAG, "Emergency state sms sending swich is off!");
                return;
            }
        }
    }

    public IBinder getTmoSmsProcessorFacade() {
        return mTmoSmsProcessorFacade;
    }

    /**
     * Outside Btrunc work, the KEY_CAPABILITY_RECEIPT flag must be true, with a missing value
     * counting as false, or nothing is sent. After that, binder must be set, the array non-empty
     * and addressType exactly 1; if any of these conditions fails, the method ends at the same
     * error log.
     */
    public void sendReceipt(int[] smsmmsid, int addressType) {
        if (!SmeUtils.isWorkInBtrunc()) {
            String uriSupportReceipt = DataManager.getUriFor("userdata", "KEY_CAPABILITY_RECEIPT");
            if (!DataManager.getDefaultManager().getBoolean(uriSupportReceipt, false)) {
                MyLog.i(TAG, "receipt msg not support");
                return;
            }
        }
        if (null != binder && smsmmsid.length > 0 && addressType == 1) {
            for (int id : smsmmsid) {
                // Each id is looked up and passed to sendReceiptMsg on its own, so n ids mean n
                // lookups and n receipts.
                SmsmmsInfo msg = TmoSmsmmsProcessor.getSmsmmsInfo(id, this);
                binder.sendReceiptMsg(msg);
            }
            return;
        }
        MyLog.e(TAG, "sendReceipt : smsmmsid is empty");
    }

    /**
     * Called once from onCreate, after myHandler exists. The migration runnable is queued on the
     * sync thread. The login check covers a login that completed before this service registered
     * its receivers, which none of them could have caught.
     */
    public void init() {
        MyLog.i(TAG, "SmsService.init()");

        Runnable statusMsgVerGT3ToVerGT4 = new statusMsgVerGT3ToVerGT4();
        myHandler.post(statusMsgVerGT3ToVerGT4);

        if (SmsDataCenterAgent.isTappLoginSucc()) {
            dca.updateIsTappAvailable(true);
            MyLog.i(TAG, "init(),  updateIsTappAvailable");
        }
    }

    /**
     * Runs on the main looper because onCreate builds it without a Looper. Code 4007 is handled
     * below even though it has no named constant here.
     */
    public class SmsServiceHandler extends Handler {
        public static final int WHAT_TAPP_LOGIN_SUCC = 1000;
        public static final int WHAT_TAPP_LOGINOUT = 1001;
        public static final int WHAT_SEND_SMS_TIMER_TIMEOUT = 1002;
        public static final int WHAT_SEND_SUBSMS_TIMER_TIMEOUT = 1003;
        public static final int WHAT_SEND_REPEAT = 1004;
        public static final int WHAT_TMO_SQLITETABLE_CHANGE = 1005;
        public static final int WHAT_PUB_SQLITETABLE_CHANGE = 1006;
        public static final int WHAT_XMPP_NEED_CONNECT = 1007;
        public static final int WHAT_XMPP_NEED_RESETUSER = 1009;
        public static final int WHAT_XMPP_NEED_DISCONNECT = 1010;
        public static final int WHAT_SMNAME_CHANGE = 1011;
        public static final int WHAT_SEND_PIC_MMS = 1012;
        public static final int WHAT_REQUERY_EAPPVERSION = 1013;
        public static final int WHAT_RESET_XMPP_CONNECTION_ID = 1014;

        public static final int WHAT_TMO_SQLITETABLE_CHANGETODEFAULT = 1015;

        // http download / upload progress
        public static final int WHAT_HTTP_DOWNLOAD_PROGRESS = 1016;
        public static final int WHAT_HTTP_UPLOAD_PROGRESS = 1017;

        public static final int WHAT_GROUPMEMBER_UPDATE = 1018;
        public static final int WHAT_RECEIVE_RECEIPT = 1019;
        public static final int WHAT_SEND_RECEIPT_TIMER_TIMEOUT = 1020;

        /**
         * BUNDLE_KEY_SEND_MMS_PATH and BUNDLE_KEY_SEND_MMS_NUMBER are also the extra names that
         * onSendPicMms reads from the incoming intent.
         */
        public static final String BUNDLE_KEY_PACKAGEID = "packageId";
        public static final String BUNDLE_KEY_TIME = "time";
        public static final String BUNDLE_KEY_TYPE = "type";
        public static final String BUNDLE_KEY_SEND_MMS_PATH = "photo_path";
        public static final String BUNDLE_KEY_SEND_MMS_NUMBER = "number";

        @Override
        public void handleMessage(Message msg) {
            MyLog.w(TAG, "SmsServiceHandler, msg.what=" + msg.what);
            // Read once for all cases; when the sender set no Bundle, getData creates an empty
            // one, so the lookups below return null or 0 instead of throwing.
            Bundle data = msg.getData();
            switch (msg.what) {
                case WHAT_SEND_SMS_TIMER_TIMEOUT: {
                    data = msg.getData();
                    long packageId = data.getLong(BUNDLE_KEY_PACKAGEID);
                    String msgtype = data.getString(BUNDLE_KEY_TYPE);
                    // "0013" is the type resendReceipt gives receipt messages, so a timed-out
                    // receipt takes the receipt result path and every other type takes the normal
                    // send path. Both paths pass result code 3.
                    if (!TextUtils.isEmpty(msgtype)
                            && "0013".equals(msgtype)) {
                        binder.dealReceiptSendResultcode(
                                3, packageId);
                    } else {
                        binder.dealSendResultcode(3, packageId);
                    }
                    break;
                }
                case WHAT_SEND_RECEIPT_TIMER_TIMEOUT: {
                    data = msg.getData();
                    long packageId = data.getLong(BUNDLE_KEY_PACKAGEID);
                    String msgtype = data.getString(BUNDLE_KEY_TYPE);
                    // Every receipt timeout takes the receipt path with result code 3.
                    binder.dealReceiptSendResultcode(
                            3, packageId);
                    break;
                }

                case WHAT_SEND_SUBSMS_TIMER_TIMEOUT: {
                    data = msg.getData();
                    long packageId = data.getLong(BUNDLE_KEY_PACKAGEID);
                    long time = data.getLong(BUNDLE_KEY_TIME);
                    // The address comes from the sub-message row keyed by packageId and send time,
                    // so only that sub-message's address gets result 3.
                    String mAddress = TmoSmsmmsProcessor.getAddressInSubsmsmmsTable(packageId,
                            time, SmsService.this);

                    binder.updateSendResultOfSubsmsmms(
                            3, mAddress, packageId);
                    break;
                }
                case WHAT_SEND_REPEAT: {
                    // msg.obj may be null when onSendRepeatTimerout could not rebuild the message,
                    // and it is passed on unchanged.
                    ESmsMsg repeatSendMsg = (ESmsMsg) msg.obj;
                    binder.sendTmoSmsMms(repeatSendMsg, null);
                    break;
                }
                case WHAT_TMO_SQLITETABLE_CHANGE: {
                    // msg.obj must be a non-null Uri, because toString would throw before
                    // onTmoSqliteTableChange reaches its own null check.
                    Uri uri = (Uri) msg.obj;
                    MyLog.i(TAG, "changes tmo uri=" + Utils.toSafeText(uri.toString()));
                    onTmoSqliteTableChange(uri);
                    break;
                }
                case WHAT_TMO_SQLITETABLE_CHANGETODEFAULT: {
                    // Tells the UI that the whole TMO thread table changed, using CHANGE_TYPE 3.
                    notifyToUiForWholeThreadTableChange("TMO");
                    break;
                }
                case WHAT_PUB_SQLITETABLE_CHANGE: {
                    // A public conversation change notifies the UI under "PUB" and sends the
                    // unread broadcast again.
                    notifyToUiForThreadTableChange("PUB");
                    SmsBroadcast.sendUnreadSmsmms(SmsService.this);
                    break;
                }
                // These XMPP codes are accepted and do nothing.
                case SmsServiceHandler.WHAT_XMPP_NEED_RESETUSER: {
                    break;
                }
                case SmsServiceHandler.WHAT_XMPP_NEED_CONNECT: {
                    break;
                }
                case SmsServiceHandler.WHAT_RESET_XMPP_CONNECTION_ID: {
                    break;
                }
                case SmsServiceHandler.WHAT_XMPP_NEED_DISCONNECT: {

                    break;
                }

                case SmsServiceHandler.WHAT_SMNAME_CHANGE: {
                    // The username comes from BtruncBroadcastProcessor's bundle; a missing key
                    // gives null, and changeUserDB then returns early.
                    String username = data.getString("username");
                    changeUserDB(username);
                    break;
                }
                case WHAT_SEND_PIC_MMS: {
                    final String path = data
                            .getString(BUNDLE_KEY_SEND_MMS_PATH);
                    final String number = data
                            .getString(BUNDLE_KEY_SEND_MMS_NUMBER);
                    if (null != path && null != number) {
                        // The file copy and image compression in sendPicMms run on
                        // SmsSendExecutor, not on the main thread that runs this handler.
                        SmsSendExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                sendPicMms(path, number);
                            }
                        });

                    }

                    break;
                }

                case WHAT_REQUERY_EAPPVERSION: {
                    binder.querySdsVersion();
                    break;
                }
                // http download / upload progress
                case WHAT_HTTP_DOWNLOAD_PROGRESS: {
                    notifyToUiForHttpProgress("HTTPDOWNLOAD", data);
                    break;
                }
                case WHAT_HTTP_UPLOAD_PROGRESS: {
                    notifyToUiForHttpProgress("HTTPUPLOAD", data);
                    break;
                }
                case WHAT_GROUPMEMBER_UPDATE: {
                    // If obj is not a String the id stays empty, and if obj is null the cast gives
                    // null; in both cases notifyForGroupMemberUpdate returns without doing
                    // anything.
                    String groupId = "";
                    try {
                        groupId = (String) msg.obj;
                    } catch (ClassCastException e) {
                        MyLog.e(TAG, "groupId is invalid");
                    }
                    notifyForGroupMemberUpdate(groupId);
                    break;
                }
                case WHAT_RECEIVE_RECEIPT:
                    notifyForReceiveReceipt(data);
                    break;
                // 4007 is also the EMessage code that notifyForSmsSendStatusChanged sends, and the
                // bundle is forwarded as it was received.
                case 4007: {
                    notifyForSmsSendStatusChanged(data);
                    break;
                }
            }
            super.handleMessage(msg);
        }

        private void notifyForSmsSendStatusChanged(Bundle data) {
            MyLog.i(TAG, "notifyForSmsSendSuccess  + 4007");
            EMessage msg = new EMessage(4007, "TMO", data);
            SmsService.this.sendMsg(msg);
        }

        /**
         * Maps the changed URI through SmsmmsDBProvider.sUriMatcher. Codes 1 and 2 resend the
         * unread broadcast, 3 and 5 notify the UI for TMO threads, 4 does both and 9 only logs.
         * Any other result, including no match, throws IllegalArgumentException out of
         * handleMessage on the main thread, so observers must report only URIs the matcher knows.
         */
        public void onTmoSqliteTableChange(Uri uri) {
            if (null == uri) {
                return;
            }
            switch (SmsmmsDBProvider.sUriMatcher.match(uri)) {
                case 1:
                    MyLog.i(TAG, "CHANGE SMSMMS_COLLECTION_URI_IND");
                    SmsBroadcast.sendUnreadSmsmms(SmsService.this);
                    break;
                case 2:
                    MyLog.i(TAG, "CHANGE SMSMMS_SINGLE_URI_IND");
                    SmsBroadcast.sendUnreadSmsmms(SmsService.this);
                    break;
                case 3:
                    MyLog.i(TAG, "CHANGE THREAD_URI_IND");
                    notifyToUiForThreadTableChange("TMO");
                    break;
                case 4:
                    MyLog.i(TAG, "CHANGE INSERT_UPDATE_THREAD_URI_IND");
                    notifyToUiForThreadTableChange("TMO");
                    SmsBroadcast.sendUnreadSmsmms(SmsService.this);
                    break;
                case 5:
                    MyLog.i(TAG, "CHANGE INSERT_UPDATE_THREAD_SINGLE_URI_IND");
                    notifyToUiForThreadTableChange("TMO");
                    break;
                case 9:
                    MyLog.i(TAG, "CHANGE SUBSMSMMS_URI_IND");
                    break;
                default:
                    throw new IllegalArgumentException("Unknown uri" + uri);
            }
        }
    }

    /**
     * A single TmoDBContentObserver watches the message table, the thread insert URI and the
     * thread table. Each registration passes notifyForDescendants true, so changes on child URIs
     * under them are reported too. The public conversations URI is watched only when
     * isTAppSupportPubMms is true.
     */
    private void registerContentObservers() {

        ContentResolver resolver = getContentResolver();
        TmoDBContentObserver tmoSmsmmsContentObserver = new TmoDBContentObserver(
                this, handler);
        resolver.registerContentObserver(
                SmsmmsMetaData.SmsmmsTableMetaData.CONTENT_URI, true,
                tmoSmsmmsContentObserver);
        resolver.registerContentObserver(
                SmsmmsMetaData.ThreadTableMetaData.INSERT_CONTENT_URI, true,
                tmoSmsmmsContentObserver);
        resolver.registerContentObserver(SmsmmsMetaData.ThreadTableMetaData.CONTENT_URI,
                true, tmoSmsmmsContentObserver);

        if (SmsDeUtils.isTAppSupportPubMms()) {
            PubDBContentObserver pubDBContentObserver = new PubDBContentObserver(
                    this, handler);
            Uri[] pubSmsmmsUri = {
                    Uri.parse("content://mms-sms/conversations"),

            };
            for (Uri uri : pubSmsmmsUri) {
                resolver.registerContentObserver(uri, true,
                        pubDBContentObserver);
            }
        }
    }

    /**
     * Sends EMessage 4001 with no bundle, so receivers get no CHANGE_TYPE or ids, unlike the
     * notices from threadDBChangeListener.
     */
    private void notifyToUiForThreadTableChange(String playId) {
        EMessage msg = new EMessage(4001, playId, null);
        sendMsg(msg);
    }

    private void notifyToUiForWholeThreadTableChange(String playId) {
        Bundle data = new Bundle();
        data.putInt("CHANGE_TYPE",
                3);
        EMessage msg = new EMessage(4001, playId, data);
        sendMsg(msg);
        MyLog.i(TAG, "change user db , send msg to notify UI");
    }

    /**
     * Forwards the handler's bundle unchanged as EMessage 4002, under "HTTPDOWNLOAD" or
     * "HTTPUPLOAD".
     */
    private void notifyToUiForHttpProgress(String playId, Bundle data) {
        EMessage msg = new EMessage(4002, playId, data);
        sendMsg(msg);
    }

    /**
     * Switches to the given user's database. When SmsDeUtils.isSupportDe is false, it also
     * migrates an older database named "smsmms" plus the AES-encrypted user name plus ".db" if
     * findFile sees it under DB_PATH_PREFIX. The sync and delete runnables are only queued here
     * and run later on the sync thread, after the repair calls and notices below. A whole-table
     * notice goes out only when SmsmmsDBHelper.changeUserDB reports a change, while the unread
     * broadcast is sent every time.
     */
    private void changeUserDB(String userName) {
        MyLog.i(TAG, "changeUserDB, username=" + Utils.toSafeText(userName));

        if (userName == null) {
            MyLog.i(TAG, "changeUserDB arg is null.");
            return;
        }

        boolean ischanged = SmsmmsDBHelper.changeUserDB(userName, this);
        try {
            if (!SmsDeUtils.isSupportDe) {
                File f = new File(DB_PATH_PREFIX);
                String enuserName = null;
                try {
                    // The older file is found only if AES.encrypt gives the same text for the same
                    // user name that was used when the file was named.
                    enuserName = AES.encrypt(userName);
                } catch (Exception e) {
                    MyLog.e(TAG, "userName encrypt Exception:", e);
                }

                if (!DateUitls.findFile(f, "smsmms" + enuserName + ".db").isEmpty()) {
                    MyLog.i(TAG, "changeUserDB X6 db is:"
                            + Utils.toSafeText(enuserName) + ".db");
                    // Sync is queued before delete on the same single thread, so the copy
                    // completes before the old tables are emptied.
                    startSyncSmsmmsTableData("smsmms" + enuserName + ".db");
                    deleteSmsmmsTableData("smsmms" + enuserName + ".db");
                }
            }
        } catch (IllegalThreadStateException e) {
            MyLog.e(TAG, "IllegalThreadStateException", e);
        }
        TmoSmsmmsProcessor.repairDbAfterBoot(this);
        TmoSmsmmsProcessor.repairDbOfDecryptAfterBoot(this);
        if (ischanged) {
            notifyToUiForWholeThreadTableChange("TMO");
        }
        SmsBroadcast.sendUnreadSmsmms(this);
    }

    /**
     * Builds a type "0004" message for the picture and sends it through binder. The PendingIntent
     * carries SEND_PIC_MMS_PIRESULT_ACTIOIN with photo_path and timestamp, an action that
     * onCreate's filter routes to broadcastSendPicResult. The picture is copied into a per-user
     * "lte_sms" folder keyed by the message timestamp, and a thumbnail is compressed from that
     * copy. Any exception during the copy or compression ends the method without sending and
     * without a result broadcast.
     */
    private void sendPicMms(String path, String address) {
        // An empty or null number is replaced by a fixed default address.
        if (TextUtils.isEmpty(address)) {
            address = "99999500";
        }

        ESmsMsg eSmsMsg = new ESmsMsg(address, null, "0004",
                null,
                null, null, null, path, 1);
        String attach = path;
        String attachThumb = null;
        File myFile = null;
        if (!TextUtils.isEmpty(attach)) {
            try {
                String userName = SmsDataCenterAgent.getUsername();
                String localAttach = StringUtils.copyFileToLocalDirZoon(
                        eSmsMsg.getAttach(), userName,
                        "lte_sms", String.valueOf(eSmsMsg.getTimestamp()));
                attachThumb = SmsThumbnailUtil.compressAndSaveImage(localAttach,
                        2);
                if (!TextUtils.isEmpty(attachThumb)) {
                    myFile = new File(attachThumb);
                    int count = 0;
                    // Recompresses the previous thumbnail while it is larger than 122876 bytes, at
                    // most 5 more times. For example, a first thumbnail of 300000 bytes that
                    // shrinks to 150000 and then to 100000 stops after two passes.
                    while ((myFile.length() > 122876L)
                            && (count < 5)) {
                        attachThumb = SmsThumbnailUtil.compressAndSaveImage(
                                myFile.getCanonicalPath(),
                                2);
                        myFile = new File(attachThumb);
                        count++;
                        MyLog.i(TAG,
                                "getAttachtumb  " + Utils.toSafeText(attachThumb) + ",compress count " + count);
                    }
                }
            } catch (IOException e) {
                MyLog.e(TAG,
                        "sendTmoSmsMms Exception: IO Exception when compressImage");
                return;
            } catch (Exception e) {
                MyLog.e(TAG,
                        "sendTmoSmsMms Exception:Exception when compressImage ");
                return;
            }
            // The thumbnail is attached only if the final file is non-empty and under the limit.
            // If five passes never make it small enough, the message carries only the full
            // attachment.
            if (!TextUtils.isEmpty(attachThumb) && null != myFile
                    && myFile.length() < 122876L
                    && myFile.length() > 0) {
                eSmsMsg.setOnlyThumb(0);
                eSmsMsg.setAttachThumb(attachThumb);
                MyLog.i(TAG, "get Attachtumb msg = " + Utils.toSafeText(eSmsMsg.getAttachThumb()));
            }
            eSmsMsg.setAttach(attach);
            MyLog.i(TAG, "getAttach msg = " + Utils.toSafeText(eSmsMsg.getAttach()));
        }

        Intent smsSendActionIntent = new Intent(
                "lte.trunk.tapp.action.sms.SEND_PIC_MMS_PIRESULT_ACTIOIN");
        String package_name = SmsManager.getSmsPackageName();
        smsSendActionIntent.setPackage(package_name);
        smsSendActionIntent.putExtra("photo_path",
                path);
        smsSendActionIntent.putExtra("timestamp",
                eSmsMsg.getTimestamp());
        // As in broadcastSendPicResult, the low 32 bits of the timestamp serve as the request
        // code, so each picture gets its own PendingIntent and its own timestamp extra.
        PendingIntent sentIntent = PendingIntent.getBroadcast(
                getApplicationContext(), (int) eSmsMsg.getTimestamp(),
                smsSendActionIntent, 0);
        binder.sendTmoSmsMms(eSmsMsg, sentIntent);

    }

    public IBinder getSmsProcessorFacade() {
        return mSmsProcessorFacade;
    }

    /**
     * Queues on the sync thread a pass over the receipts that ReceiptTableProcessor reports as
     * failed. Each one becomes a fresh "0013" message from the stored address, with the stored
     * group and its packet id as timestamp, and is then stored and sent again with no
     * PendingIntent. Nothing happens if this is called before onCreate sets myHandler.
     */
    public void resendReceipt() {
        if (null != myHandler) {
            final SmsService service = this;
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    ArrayList<ReceiptInfo> rinfolist = ReceiptTableProcessor
                            .getSendFailedReceipts(service);
                    if (rinfolist != null && rinfolist.size() > 0) {
                        for (ReceiptInfo r : rinfolist) {
                            ESmsMsg eMsg = new ESmsMsg();
                            eMsg.setFrom(r.getAddress());
                            eMsg.setMsgGroup(r.getGroup());
                            eMsg.setMsgType("0013");
                            eMsg.setTimestamp(r.getPacketId());
                            binder.storageReceiptMessage(eMsg);
                            binder.sendSms(eMsg, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Queues the thread, message and download-log copies in that order, and the sync thread runs
     * them one after another. The catches here cover only the posting; failures inside the
     * runnables happen later, on the sync thread.
     */
    private void startSyncSmsmmsTableData(String database) {
        try {
            Runnable SyncSmsmmsTable = new SyncSmsmmsTableRunnable(database);
            Runnable SyncThreadTable = new SyncThreadTableRunnable(database);
            Runnable SyncDownLogTable = new SyncDownLogTableRunnable(database);
            myHandler.post(SyncThreadTable);
            myHandler.post(SyncSmsmmsTable);
            myHandler.post(SyncDownLogTable);
        } catch (IllegalThreadStateException e) {
            MyLog.e(TAG, "IllegalThreadStateException", e);
        } catch (Exception e1) {
            MyLog.e(TAG, "Exception", e1);
        }
    }

    /**
     * Must follow startSyncSmsmmsTableData for the same file; first-in, first-out order on
     * myHandler is what keeps the copy ahead of the delete.
     */
    private void deleteSmsmmsTableData(String database) {
        try {
            Runnable deleteSmsmmsTable = new deleteSmsmmsTableRunnable(database);
            myHandler.post(deleteSmsmmsTable);
        } catch (IllegalThreadStateException e) {
            MyLog.e(TAG, "IllegalThreadStateException", e);
        } catch (Exception e1) {
            MyLog.e(TAG, "Exception", e1);
        }
    }

    /**
     * Does anything only when EncryptHelper.isArmyCard() is true. Each message whose encryption
     * failed is passed to EncryptOrDecrypt with mode 2. A failure on one item is printed, and the
     * loop moves on to the next. Everything runs on the caller's thread.
     */
    public void initLocalEncryptForDB(Context context) {
        if (!EncryptHelper.isArmyCard()) {
            return;
        }
        final ArrayList<SmsmmsInfo> infoList = TmoSmsmmsProcessor
                .getEncryptFailSmsmms(context);
        if (null != infoList && infoList.size() > 0) {
            MyLog.i(TAG, "initLocalEncryptForDB infoList = " + infoList.size());
            for (int i = 0; i < infoList.size(); i++) {
                EncryptHelper eh = EncryptHelper.getInstance(context);
                try {
                    eh.EncryptOrDecrypt(infoList.get(i), null,
                            2, context);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as initLocalEncryptForDB, but for messages whose decryption failed, with mode
     * 0, and with errors logged instead of printed.
     */
    public void initDecryptForDB(Context context) {
        if (!EncryptHelper.isArmyCard()) {
            return;
        }
        final ArrayList<SmsmmsInfo> infoList = TmoSmsmmsProcessor
                .getDecryptFailSmsmms(context);
        if (null != infoList && infoList.size() > 0) {
            MyLog.i(TAG, "initDecryptForDB infoList = " + infoList.size());

            for (int i = 0; i < infoList.size(); i++) {
                EncryptHelper eh = EncryptHelper.getInstance(context);
                try {
                    eh.EncryptOrDecrypt(infoList.get(i), null,
                            0, context);
                } catch (IOException e) {
                    MyLog.e(TAG, "initDecryptForDB IOException : ", e);
                } catch (InterruptedException e) {
                    MyLog.e(TAG, "initDecryptForDB InterruptedException : ", e);
                }
            }
        }
    }

    /**
     * Runs on each USER_LOGIN with mode 0 or 1, but changes settings only while
     * DEFAULT_MSG_AUTO_DOWNLOAD is not "off", which includes a missing value read as "". It then
     * sets both the default and the current MSG_AUTO_DOWNLOAD to "off". On later logins the
     * default is already "off", so a later user change to MSG_AUTO_DOWNLOAD is kept.
     */
    private void setDefualtDownloadWhenFirstLogin() {
        MyLog.i(TAG, "set autoDowanload off  when first login");
        DataManager dm = DataManager.getDefaultManager();
        String uri_auto_download = DataManager.getUriFor("userdata",
                "DEFAULT_MSG_AUTO_DOWNLOAD");
        String defaultValue = dm.getString(uri_auto_download, "");
        if (!"off".equals(defaultValue)) {
            MyLog.i(TAG, "set defult value of msg auto download ");
            dm.setString(uri_auto_download, "off");
            String value_uri_auto_download = DataManager.getUriFor("userdata", "MSG_AUTO_DOWNLOAD");
            dm.setString(value_uri_auto_download, "off");
        }
    }

    @Override
    protected String getTag() {
        return "SmsService";
    }

    /**
     * 获取当前平台模式
     * 
     * @return mode value
     */
    public int getCurrentMode() {
        // Returns 1 in Btrunc mode and 0 otherwise; onCreate compares the result against 1.
        int resultMode = 0;
        boolean isBtruncMode = PlatformOperator.isBtruncMode();
        if (isBtruncMode) {
            resultMode = 1;
        }
        return resultMode;
    }

    /** Btrunc 账号就绪或变更时切换用户数据库 */
    private class BtruncBroadcastProcessor implements BtruncAccountReceiver.BtruncAccountListener {

        /**
         * Both callbacks do the same work. Each reads the Btrunc user number, strips the country
         * code when CCUtils recognises one, and posts WHAT_SMNAME_CHANGE so that changeUserDB runs
         * on the main thread. isFirstCreate does not change what happens.
         */
        @Override
        public void onAccountReady(boolean isFirstCreate) {
            Bundle data = new Bundle();
            String btruncUserDN = SMManager.getDefaultManager().getBtruncUserdn();
            String userDNWithoutCC = btruncUserDN;
            if (CCUtils.isCCFormate(btruncUserDN)) {
                userDNWithoutCC = CCUtils
                        .getNumberWithoutCountryCode(btruncUserDN);
            }
            MyLog.i(TAG, "btruncUserDN is " + Utils.toSafeText(btruncUserDN) + ", userDn to change DB is "
                    + Utils.toSafeText(userDNWithoutCC));
            data.putString("username", userDNWithoutCC);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SMNAME_CHANGE);
            handlerMessage.setData(data);
            handlerMessage.sendToTarget();
        }

        @Override
        public void onAccountChange() {
            Bundle data = new Bundle();
            String btruncUserDN = SMManager.getDefaultManager().getBtruncUserdn();
            String userDNWithoutCC = btruncUserDN;
            if (CCUtils.isCCFormate(btruncUserDN)) {
                userDNWithoutCC = CCUtils
                        .getNumberWithoutCountryCode(btruncUserDN);
            }
            MyLog.i(TAG, "btruncUserDN is " + Utils.toSafeText(btruncUserDN) + ", userDn to change DB is "
                    + Utils.toSafeText(userDNWithoutCC));
            data.putString("username", userDNWithoutCC);
            Message handlerMessage = handler
                    .obtainMessage(SmsServiceHandler.WHAT_SMNAME_CHANGE);
            handlerMessage.setData(data);
            handlerMessage.sendToTarget();
        }
    }

    /**
     * Forwards a received receipt bundle as EMessage 4004 for "TMO".
     */
    private void notifyForReceiveReceipt(Bundle data) {
        MyLog.i(TAG, "notifyForReceiveReceipt  + 4004");
        EMessage msg = new EMessage(4004, "TMO", data);
        SmsService.this.sendMsg(msg);
    }

    /**
     * Takes a comma-separated list of group ids. For each all-digit id that has a thread
     * (queryThreadIdByUserNums returns more than 0), it inserts a type "1007" record into that
     * thread. If the insert returns a Uri, it sends EMessage 4003 with that group id. Ids without
     * a thread are skipped without any log of the skip.
     */
    private void notifyForGroupMemberUpdate(String groupIdList) {
        if (TextUtils.isEmpty(groupIdList)) {
            return;
        }
        // For example, "1001,ab,1002" gives three entries, and "ab" fails the digit check and is
        // skipped.
        String[] groupIds = groupIdList.split(",");
        // One SmsmmsInfo is reused for every id, and each pass overwrites every field it sets. All
        // inserted records share the one timestamp taken before the loop.
        SmsmmsInfo smsinfo = new SmsmmsInfo();
        long current_time = System.currentTimeMillis();
        for (String groupId : groupIds) {
            MyLog.i(TAG, "groupId :" + Utils.toSafeText(groupId));
            if (!TextUtils.isDigitsOnly(groupId)) {
                continue;
            }
            int tid = TmoSmsmmsProcessor.queryThreadIdByUserNums(groupId,
                    1, this);

            if (tid > 0) {
                smsinfo.setThreadid(tid);
                smsinfo.setDirection(0);
                smsinfo.setAddress(groupId);
                smsinfo.setGroup(groupId);
                smsinfo.setType("1007");
                smsinfo.setTime(current_time);
                smsinfo.setRead(1);
                smsinfo.setStatus(1);
                smsinfo.setAttatch_time(current_time);
                smsinfo.setEncryptstatus(-1);

                Uri uri = TmoSmsmmsProcessor.insertSmsmmsBySmsmmsInfo(smsinfo, this);
                if (uri != null) {// insert successfully, notify UI
                    MyLog.i(TAG, "insert memberupdate msg to sms success");
                    Bundle data = new Bundle();
                    data.putString("groupId", groupId);
                    EMessage msg = new EMessage(4003,
                            "TMO", data);
                    SmsService.this.sendMsg(msg);
                } else {
                    MyLog.i(TAG, "insert memberupdate msg to sms failed");
                }
            }
        }
    }

    /**
     * Only startService requests reach this method, so a service that is only bound never calls
     * startForground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceManager.startForground(this);
        return super.onStartCommand(intent, flags, startId);
    }

}
