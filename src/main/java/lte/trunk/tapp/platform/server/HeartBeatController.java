/*
 * Runs a binder service that lets clients register heartbeat listeners with a timeout in seconds,
 * then calls each listener's timeout() about once per timeout, at the granularity of the smallest
 * registered period (minPeriod). A single wakeup alarm, armed for minPeriod, broadcasts
 * HEART_BEAT_ACTION. The receiver re-arms the alarm, and resetTask recounts how many whole
 * minPeriod intervals each task has left, posting a message for any task below one. Those messages
 * run on a dedicated handler thread, which makes the remote call. mTaskLists is the lock around
 * most changes to minPeriod, last_time and the alarm, and a listener's binder death unregisters
 * its task.
 */
package lte.trunk.tapp.platform.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.server.IHeartBeatListener;
import lte.trunk.tapp.sdk.server.IHeartBeatService;

public class HeartBeatController extends IHeartBeatService.Stub{

    private static final String TAG = "HeartBeat";
    private static final String HEART_BEAT_ACTION = "lte.trunk.tapp.action.HEART_BEAT";
    private static final String MSG_KEY = "message_id";
    private static final int TIMEOUT_WHAT = 0x1231;

    // taskid	taskinfo
    private Map<String, HeartBeatTask> mTaskLists = null;
    private Context mContext;
    /**
     * Smallest registered period in seconds, which is the alarm interval; it is set to 0 when the
     * last task is removed.
     */
    private long minPeriod = 0;
    private ProcessHeartbeat handle;
    private AlarmManager alarmManager = null;
    /**
     * elapsedRealtime in ms when the current alarm was armed; minPeriod*1000 minus the time since
     * then is what remains of that alarm.
     */
    private long last_time = -1;
    /**
     * Milliseconds since last_time, as last measured by isNewAlarm.
     */
    private long time_d = -1;
    private BeartBeatBroadcast alarmBroadcast = null;
    private HandlerThread handleThread = null;

    /**
     * The handler thread is started before the receiver is registered, so timeout messages have a
     * looper to run on. The receiver needs the broadcaster to hold the given permission before it
     * accepts HEART_BEAT_ACTION.
     */
    HeartBeatController(Context context) {
        this.mContext = context;
        mTaskLists = new HashMap<String, HeartBeatTask>();
        MyLog.i(TAG, "HeartBeatController...");
        alarmBroadcast = new BeartBeatBroadcast();
        handleThread = new HandlerThread("ProcessHeartbeat");
        handleThread.start();
        // getLooper blocks until the started thread has prepared its looper.
        if(handleThread.getLooper() != null){
            handle = new ProcessHeartbeat(handleThread.getLooper());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(HEART_BEAT_ACTION);
        context.registerReceiver(alarmBroadcast, intentFilter, "lte.trunk.permission.SEND_TAPP_BROADCAST", null);
    }

    // taskinfo
    private class HeartBeatTask implements IBinder.DeathRecipient{
        public IHeartBeatListener	listener;
        /**
         * Timeout requested by the client, in seconds.
         */
        public long					period;
        /**
         * elapsedRealtime in ms when the current timeout window began; it moves forward each time
         * the task fires.
         */
        public long					start_time;
        /**
         * Whole minPeriod intervals left before the task fires, as last computed.
         */
        public int					count;
        public String				taskid;
        public HeartBeatController	mControl;

        /**
         * Each task gets a random UUID, which is returned to the client as its handle for
         * unregistHeartBeat. linkToDeath makes binderDied run when the client's process dies; if
         * linking throws, the task is still created and the error is only logged.
         */
        public HeartBeatTask(HeartBeatController control, IHeartBeatListener listener, long period){
            taskid = UUID.randomUUID().toString();
            this.listener = listener;
            mControl = control;
            this.period = period;
            try {
                this.listener.asBinder().linkToDeath(this, 0);
            } catch (RemoteException e) {
                MyLog.e(TAG, "RemoteException:", e);
            }
        }

        public String getTaskid(){
            return taskid;
        }

        @Override
        public String toString() {
            return "taskid=" + LogUtils.toSafeText(taskid) + " ,period=" + period + " ,start_time=" + start_time + " ," +
                    "count=" + count;
        }

        /**
         * Goes through onServiceDied, so a dead client's task is dropped the same way as an
         * explicit unregistration.
         */
        @Override
        public void binderDied() {
            mControl.onServiceDied(taskid);
        }
    }

    /**
     * Handles each alarm firing. The alarms are one-shot, so every firing cancels the alarm and
     * re-arms it for minPeriod. Resetting last_time restarts the measurement that registHeartbeat
     * and isNewAlarm rely on.
     */
    private class BeartBeatBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
                return;

            if(HEART_BEAT_ACTION.equals(intent.getAction())) {
                MyLog.i(TAG, "alarm timeout");
                alarm(0);
                last_time = SystemClock.elapsedRealtime();
                synchronized (mTaskLists) {
                    // Re-arming and recounting happen under one lock, so minPeriod can't change
                    // between them.
                    alarm(minPeriod);
                    resetTask(minPeriod);
                }
            }
        }
    }

    /**
     * Delivers timeouts on handleThread, which keeps the remote calls off the receiver and binder
     * threads.
     */
    private class ProcessHeartbeat extends Handler{

        public ProcessHeartbeat(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch(what){
                case TIMEOUT_WHAT:
                    String taskid = msg.getData().getString(MSG_KEY,"");
                    HeartBeatTask task = null;
                    // Only the lookup is locked; timeout() is a remote call made outside the lock.
                    // A task unregistered after its message was posted is not found and is
                    // skipped.
                    synchronized (mTaskLists){
                        task = mTaskLists.get(taskid);
                    }
                    if(task != null){
                        try {
                            task.listener.timeout();
                            MyLog.i(TAG, "task timeout "+task.toString());
                        } catch (RemoteException e) {
                            MyLog.e(TAG, "RemoteException ",e);
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Returns the new task id, or null when timeout is not positive or listener is null. There are
     * three cases. The first task starts the alarm at its timeout. If the current alarm is already
     * overdue, it is re-armed for the smaller period and all tasks are recounted. Otherwise, a
     * shorter timeout moves the alarm only if the new alarm would fire sooner.
     */
    @Override
    public String registHeartbeat(IHeartBeatListener listener, long timeout)
            throws RemoteException {
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.HEARTBEAT_MANAGER", "registHeartbeat");

        synchronized(mTaskLists){
            MyLog.i(TAG, "addHeartBeatListener");
            if(timeout <= 0 || listener == null){
                MyLog.i(TAG, "period <=0 or IHeartBeatListener is null");
                return null;
            }
            HeartBeatTask task = new HeartBeatTask(this,listener, timeout);
            task.start_time = SystemClock.elapsedRealtime();
            if(mTaskLists.isEmpty()){
                minPeriod = timeout;
                task.start_time = SystemClock.elapsedRealtime();
                last_time = task.start_time;
                alarm(minPeriod);
            }
            else{
                // Milliseconds since the alarm was armed; the alarm is overdue once this reaches
                // minPeriod*1000.
                long time_d = SystemClock.elapsedRealtime() - last_time;
                if(minPeriod*1000-time_d <= 0){
                    MyLog.i(TAG, "alarm is out,need reset new alarm");
                    alarm(0);
                    last_time = SystemClock.elapsedRealtime();
                    minPeriod = timeout < minPeriod ? timeout : minPeriod;
                    alarm(minPeriod);
                    resetTask(minPeriod);

                }
                else {
                    if (timeout < minPeriod) {
                        // Example: minPeriod 60, armed 20000 ms ago, so 40000 ms remain. A timeout
                        // of 30 gives 30000 < 40000, and the alarm is moved up to 30 s. With a
                        // timeout of 45 the pending alarm comes first and is kept.
                        if (isNewAlarm(timeout)) {
                            alarm(0);
                            last_time = SystemClock.elapsedRealtime();
                            alarm(timeout);
                            resetTask(timeout);
                            MyLog.i(TAG, "need reset new alarm ");
                        } else {
                            MyLog.i(TAG, "no need reset new alarm ");
                        }
                        // minPeriod shrinks even when the alarm is kept, so the next firing
                        // re-arms at the new period.
                        minPeriod = timeout;

                    } else {
                        MyLog.i(TAG, "period >= minPeriod");
                    }
                }
            }
            // Initial count, e.g. timeout 30 with minPeriod 10 gives 3. The task is stored after
            // any resetTask call above, so it is first recounted at the next alarm.
            task.count = (int) (timeout/minPeriod);
            String taskid = task.getTaskid();
            MyLog.i(TAG, "new a task  "+task.toString());
            mTaskLists.put(taskid, task);
            return taskid;
        }
    }

    /**
     * True when the pending alarm has more than period seconds left, i.e. an alarm armed now for
     * period would fire sooner.
     */
    private boolean isNewAlarm(long period){
        time_d = SystemClock.elapsedRealtime() - last_time;
        MyLog.i(TAG, " time_d= "+time_d);
        if((minPeriod*1000-time_d) > period*1000 ){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * renew_time is in seconds: a positive value arms a one-shot wakeup alarm at now plus
     * renew_time, and 0 or less cancels. A cancel with no cached AlarmManager does nothing, and
     * every cancel clears the cache. The PendingIntent is rebuilt from the same action and request
     * code on each call, so it matches the pending one: arming replaces it and cancelling removes
     * it.
     */
    private void alarm(long renew_time){
        if(renew_time == 0 && alarmManager == null){
            return;
        }
        MyLog.i(TAG, "alarm, renew_time:"+renew_time);
        Intent intent = new Intent(HEART_BEAT_ACTION);
        PendingIntent pendIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);

        if (alarmManager == null) {
            alarmManager = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        }
        if (renew_time > 0) {
            // API 23+ uses setExactAndAllowWhileIdle so the alarm also fires in Doze; API 19-22
            // use setExact because set is inexact from 19 on.
            if (Build.VERSION.SDK_INT >= 23) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + renew_time * 1000, pendIntent);
            } else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + renew_time * 1000, pendIntent);
            } else {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + renew_time * 1000, pendIntent);
            }
        } else {

            alarmManager.cancel(pendIntent);
            MyLog.i(TAG, "cancel alarm");
            alarmManager = null;
        }

    }

    /**
     * Called both from the receiver and from registHeartbeat while they already hold mTaskLists;
     * Java monitors are reentrant.
     */
    private void resetTask(long min_period){
        synchronized(mTaskLists)
        {
            Set<String> taskids = mTaskLists.keySet();
            for(String taskid:taskids){
                HeartBeatTask task = mTaskLists.get(taskid);
                if(task != null){
                    // Remaining window divided by min_period, truncated. Example: period 30,
                    // min_period 10, 20000 ms since start_time gives (30000-20000)/10000 = 1, so
                    // the task waits. At 30000 ms the result is 0 and the task fires. An overdue
                    // task gives a negative count and fires too.
                    task.count = (int) ((task.period*1000-(SystemClock.elapsedRealtime() - task.start_time))/(min_period*1000));
                    if(task.count < 1){
                        Message msg = new Message();
                        msg.what = TIMEOUT_WHAT;
                        Bundle data = new Bundle();
                        data.putString(MSG_KEY, taskid);
                        msg.setData(data);
                        // Posted instead of called, so the remote timeout() runs on handleThread
                        // and not under this lock. start_time then opens the next window.
                        handle.sendMessage(msg);
                        task.start_time = SystemClock.elapsedRealtime();
                    }
                    else{
                        MyLog.i(TAG, "reset task:" +  task.toString());
                    }
                }
            }

        }
    }

    /**
     * Empty or unknown ids are ignored. Removing the last task cancels the alarm. Removing a task
     * whose period equals minPeriod recomputes minPeriod from the remaining tasks. The armed alarm
     * keeps its time, so the new period applies from the next firing.
     */
    @Override
    public void unregistHeartBeat(String taskid)
            throws RemoteException {

        HeartBeatTask removeTask;

        MyLog.i(TAG, "rmHeartBeatListener");
        RuntimeEnv.checkPermission(TAG, mContext, "lte.trunk.permission.HEARTBEAT_MANAGER", "unregistHeartBeat");
        synchronized(mTaskLists){
            if(TextUtils.isEmpty(taskid)){
                return;
            }
            if(mTaskLists.containsKey(taskid)){
                MyLog.i(TAG, "remove task tagname ="+ LogUtils.toSafeText(taskid));
                removeTask = mTaskLists.remove(taskid);
                if(mTaskLists.isEmpty()){
                    alarm(0);
                    minPeriod = 0;
                }
                else if (removeTask != null && removeTask.period == minPeriod) {
                    long period  = getMinPeriod();
                    if(period > 0)
                    {
                        minPeriod = period;
                    }
                }
            }
        }
    }

    /**
     * Smallest period among the registered tasks, or -1 when there are none; the first entry seeds
     * the minimum. Its callers hold mTaskLists.
     */
    private long getMinPeriod(){
        long min_time = -1;
        Set<String> taskids = mTaskLists.keySet();
        if(taskids == null || taskids.isEmpty()){
            return min_time;
        }

        ArrayList<String> list = new ArrayList<String>(taskids);
        for(int i = 0; i < list.size(); i++){
            HeartBeatTask task = mTaskLists.get(list.get(i));
            if(task != null){
                if(i == 0 ){
                    min_time = task.period;
                }
                else if(min_time > task.period){
                    min_time = task.period;
                }
            }

        }
        return min_time;
    }

    // Called when the listener's binder dies.
    public void onServiceDied(String taskid) {
        // Any RemoteException from unregistHeartBeat, including a failed permission check, is only
        // logged.
        try {
            unregistHeartBeat(taskid);
        } catch (RemoteException e) {
            MyLog.e(TAG, "RemoteException:", e);
        }
    }

    /**
     * Cancels the alarm, drops all tasks, stops receiving alarm broadcasts and quits the handler
     * thread; quit discards any timeout messages still queued.
     */
    public synchronized void destroy() {
        alarm(0);
        if (mTaskLists!=null) {
            mTaskLists.clear();
        }
        if (mContext!=null) {
            mContext.unregisterReceiver(alarmBroadcast);
        }

        handleThread.quit();
    }
}
