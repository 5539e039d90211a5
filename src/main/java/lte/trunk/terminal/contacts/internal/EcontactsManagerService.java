/*
 * Exposes the address-book server session to other processes through a bound AIDL binder.
 * getEContactsServerSessionId returns the server cookie held by AppServerInfo.
 * invalidEcontactsSessionId either starts a background login or broadcasts failure at once, and
 * the broadcast tells permitted receivers whether login succeeded. Both binder calls first check
 * the caller's permission and then run under one lock shared by all binder instances. The static
 * helpers use the context stored by BindSelf, so BindSelf must run before any binder call;
 * unBindSelf clears that context.
 */
package lte.trunk.terminal.contacts.internal;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.terminal.contacts.IEcontactsSession;
import lte.trunk.terminal.contacts.netUtils.client.AppServerInfo;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

/**
 * 通过供其他模块调用 获取ECS 相关的信息
 * 如：ECS Session等
 */
public class EcontactsManagerService extends Service {

    private static final String TAG ="EcontactsManagerService";
    private EcontactsServiceBinder econtactsServiceBinder;
    /**
     * Set by BindSelf and cleared by unBindSelf; the permission check and the result broadcast
     * dereference it, so both need BindSelf to have run.
     */
    private static Context mContext;
    /**
     * The callbacks do nothing; the connection serves to create the service via BIND_AUTO_CREATE
     * and to unbind it later.
     */
    private static ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and returned to every client in onBind.
        econtactsServiceBinder = new EcontactsServiceBinder();
        ECLog.i(TAG, "onCreate.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        ECLog.i(TAG, "onBind.");
        return econtactsServiceBinder;
    }

    public static void BindSelf(Context context){
        ECLog.i(TAG, "start bindService.");
        mContext = context;
        Intent bindIntent = new Intent("lte.trunk.terminal.contacts.internal.action.EcontactsManagerService");
        bindIntent.setClass(mContext, EcontactsManagerService.class);
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding exists.
        mContext.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void unBindSelf(){
        ECLog.i(TAG, "start unbindService.");
        // Requires a prior BindSelf; afterwards mContext is null until BindSelf runs again.
        mContext.unbindService(mConnection);
        mContext = null;
    }

    private static void checkGetEcontactsSessionPermission(String errMsg){
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        int mUid = android.os.Process.myUid();
        int mPid = android.os.Process.myPid();
        ECLog.i(TAG, "checkGetEcontactsSessionPermission() callingUid is " + callingUid
                + ", myUid is " + mUid + ", callingPid is " + callingPid + ", myPid is " + mPid);
        if (callingPid == mPid) {
            // no permission check needed for calls from the same process.
            ECLog.i(TAG, "checkGetEcontactsSessionPermission() callingPid == myPid");
            return;
        }
        // Checked against the IPC caller's identity. The result only matters for callers that are
        // neither the system uid nor root. Example: another app without the grant gets a
        // SecurityException naming errMsg, while a call from this process already returned above.
        int result = mContext.checkCallingPermission("lte.trunk.permission.GET_ECONTACTS_SESSION");
        ECLog.i(TAG, "check permission result is: " + result);
        // system and root callers are always allowed
        if (callingUid != android.os.Process.SYSTEM_UID && callingUid != 0) {
            if (result!= PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("You need GET_ECONTACTS_SESSION permission to: " + errMsg);
            }
        }
    }

    private static void sendResultBroadcast(Boolean result){
        Intent login_result = new Intent();
        if (Build.VERSION.SDK_INT >= 26) {
            // On API level 26 and above an extra flag is set on the intent before sending.
            login_result.addFlags(0x01000000);
        }
        login_result.setAction("lte.trunk.action.econtact.addr.REFRESH_ECONTACTS_SERVER");
        login_result.putExtra("Result", result);
        // Only receivers holding GET_ECONTACTS_SESSION get this broadcast; the Result extra is
        // true after a successful relogin and false otherwise.
        mContext.sendBroadcast(login_result, "lte.trunk.permission.GET_ECONTACTS_SESSION");
        ECLog.i(TAG, "sendResultBroadcast, result is: " + result);
    }

    private static class ReloginTask extends AsyncTask<Void, Void, Integer>{
        @Override
        protected Integer doInBackground(Void... params) {
            ECLog.i(TAG, "user login process running in background.");
            // The blocking login runs on a pool thread. onPostExecute then runs on the main thread
            // and turns the code into the broadcast: 0 becomes true, any other code false.
            int result = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
            return result;
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            ECLog.i(TAG, "user login result is: " + result + "[OK(0)/Unknown error(1)/Service is unavailable(2)"
                    + "/Unknown method(3)/Invalid method(4)/No access(5)"
                    + "/AAS not certified(100)/Wrong name or password(101)"
                    + "/Invalid sessionId(102)/SessionId expired(103)"
                    + "/Resource does not exist(200 or 201)/Data verification error(202)"
                    + "/Resource allocation failed(203)/Specifications are not supported(204)"
                    + "/Groups need full download(205)/Members need full download(206)"
                    + "/Member download is not supported(207)/Others]");
            if(0 == result){
                sendResultBroadcast(true);
            }else{
                sendResultBroadcast(false);
            }
        }
    }

    public static final class EcontactsServiceBinder extends IEcontactsSession.Stub {
        /**
         * Static, so calls on every binder instance are serialized together.
         */
        private static final Object SYNC_LOCK = new Object();
        @Override
        public String getEContactsServerSessionId() throws RemoteException {
            // The permission check runs before the lock, so a refused caller never waits on it.
            checkGetEcontactsSessionPermission("getEContactsServerSessionId");
            synchronized (SYNC_LOCK) {
                String eContactsCookie = AppServerInfo.getInstance().getAddressbookServer().getCookie();
                ECLog.i(TAG, "getEContactsServerSessionId, eContactsCookie is " + IoUtils.getConfusedText(eContactsCookie));
                return eContactsCookie;
            }
        }

        @Override
        public void invalidEcontactsSessionId(int errcode) throws RemoteException {
            checkGetEcontactsSessionPermission("invalidEcontactsSessionId");
            synchronized (SYNC_LOCK) {
                ECLog.i(TAG, "requireEContactServerRelogin, errcode is: " + errcode + "[OK(0)/Unknown error(1)"
                        + "/Service is unavailable(2)"
                        + "/Unknown method(3)"
                        + "/Invalid method(4)"
                        + "/No access(5)"
                        + "/AAS not certified(100)"
                        + "/Wrong name or password(101)"
                        + "/Invalid sessionId(102)"
                        + "/SessionId expired(103)"
                        + "/Resource does not exist(200 or 201)"
                        + "/Data verification error(202)"
                        + "/Resource allocation failed(203)"
                        + "/Specifications are not supported(204)"
                        + "/Groups need full download(205)"
                        + "/Members need full download(206)"
                        + "/Member download is not supported(207)"
                        + "/Others]");
                // Example: errcode 103 starts a relogin, and the broadcast comes later from
                // ReloginTask; errcode 5 broadcasts false at once. The lock is released as soon as
                // the task is queued, so the login itself does not hold it.
                if (errcode == 102 || errcode == 103) {
                    //session过期 重新登录获取新的session
                    ECLog.i(TAG, "mReloginTask start.");
                    ReloginTask mReloginTask = new ReloginTask();
                    // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing
                    // behind other AsyncTasks on the default serial executor.
                    mReloginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                }else{
                    sendResultBroadcast(false);
                }
            }
        }
    }
}
