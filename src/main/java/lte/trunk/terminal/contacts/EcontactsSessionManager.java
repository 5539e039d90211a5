/*
 * Obtains, caches and uses a binder to the contacts session service, through which callers read
 * the server session id or invalidate it with an error code. getInstance hands out one shared
 * instance, and only the first call's Context is kept. getEcontactsService fills mService lazily
 * by peeking at an already running service, first in the contacts package and then in the tapp
 * package. It also links a death recipient, so binderDied clears the cache and the next call peeks
 * again. Both public calls log and swallow remote and null failures instead of throwing.
 */
package lte.trunk.terminal.contacts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import lte.trunk.tapp.platform.LogUtils;

public class EcontactsSessionManager extends BroadcastReceiver implements IBinder.DeathRecipient{
    private static final String TAG = "EcontactsSessionManager";

    private static final String SERVICE_ACTION = "lte.trunk.terminal.contacts.internal.action.EcontactsManagerService";
    private static EcontactsSessionManager mInstance = null;
    private Context mContext = null;

    private IEcontactsSession mService = null;

    private EcontactsSessionManager(Context context){
        mContext = context;
    }

    /**
     * Unlinking and nulling mService makes the next getEcontactsService call peek for a fresh
     * binder instead of reusing the dead one.
     */
    public void binderDied() {
        Log.e(TAG, "EcontactsSessionManager binderDied, may be service is died!");
        mService.asBinder().unlinkToDeath(this,0);
        mService = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {    }

    public static final EcontactsSessionManager getInstance(Context context){
        if(mInstance == null){
            mInstance = new EcontactsSessionManager(context);
            Log.i(TAG, "EcontactsSessionManager createInstance.");
        }
        return mInstance;
    }

    /**
     * Returns the cached proxy, or tries to build one; returns null when neither package exposes a
     * running, bound service.
     */
    private IEcontactsSession getEcontactsService(){
        if( mService == null ){
            // peek binder from the contacts package first, then from tapp
            Intent i = new Intent(SERVICE_ACTION);
            IBinder b = peekEcontactsManagerService("lte.trunk.terminal.contacts");
            if( b == null ){
                b = peekEcontactsManagerService("lte.trunk.tapp");
            }
            // With a null binder, asInterface yields null, and linkToDeath below then throws
            // NullPointerException, which is caught; mService stays null and the lookup is retried
            // on the next call.
            mService = IEcontactsSession.Stub.asInterface(b);

            Log.i(TAG, "mService :" + mService);
            try{
                mService.asBinder().linkToDeath(this,0);
                Log.i(TAG, "linkToDeath with me success!");
            }
            catch(RemoteException e){
                Log.e(TAG, "BinderAgent"
                        + " linkToDeath with me exception!");
            }catch(NullPointerException e){
                Log.e(TAG, "NullPointerException, mService is null, maybe peekService failed!");
            }
        }
        return mService;
    }

    private IBinder peekEcontactsManagerService(String packageName){
        IBinder ret = null;
        try {
            Intent intent = new Intent(SERVICE_ACTION);
            ComponentName serviceName = new ComponentName(packageName,
                    "lte.trunk.terminal.contacts.internal.EcontactsManagerService");
            intent.setComponent(serviceName);
            // peekService, inherited from BroadcastReceiver, only returns the binder of a service
            // that is already bound; it does not start or bind it, so null is a normal result
            // here.
            ret = peekService(mContext, intent);
        }catch (Exception e){
            Log.e(TAG, "peekEcontactsManagerService, exception:" + e.getMessage());
        }

        if(ret == null){
            Log.i(TAG, "peekEcontactsManagerService, packageName:" + LogUtils.toSafeText(packageName)+",binder is null.");
        }else{
            Log.i(TAG, "peekEcontactsManagerService, packageName:" + LogUtils.toSafeText(packageName)+",binder is not null.");
        }
        return ret;
    }

    public String getEContactsServerSessionId(){
        String cookie = null;
        try {
            // A missing service surfaces as NullPointerException and the method returns null;
            // DeadObjectException has to be caught before RemoteException because it is a subclass
            // of it.
            cookie = getEcontactsService().getEContactsServerSessionId();
        } catch (DeadObjectException de) {
            Log.e(TAG, "The service died");
        } catch (RemoteException re) {
            Log.e(TAG, "Could not get econtacts server cookie", re);
        } catch(NullPointerException npe){
            Log.e(TAG, "service not init yet");
        }
        return cookie;
    }

    public void invalidEcontactsSessionId(int errcode) {
        try {
        	// Failures are only logged, so the caller gets no signal whether the invalidation
        	// reached the service.
        	getEcontactsService().invalidEcontactsSessionId(errcode);
        } catch (DeadObjectException de) {
            Log.e(TAG, "The service died");
        } catch (RemoteException re) {
            Log.e(TAG, "Could not require econtacts server relogin", re);
        } catch(NullPointerException npe){
            Log.e(TAG, "service not init yet");
        }
        return;
    }
}
