/*
 * Obtains the IBinder of a service already bound by some client, without binding itself. It
 * resolves a component from one action, then passes an explicit intent carrying the start action
 * to BroadcastReceiver.peekService. The component and binder are cached, and the agent registers
 * as death recipient so a dead binder is dropped and the next getService peeks again. The
 * constructor makes one attempt straight away.
 */
package lte.trunk.tms.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

/**
 *  Service service, used to get binder interface
 *  <br>
 */
public class TmsIBinderAgent extends BroadcastReceiver implements IBinder.DeathRecipient {

    /**
     * TAG.
     */
    private static final String TAG = "TmsIBinderAgent";

    /**
     * Context.
     */
    private Context mContext;

    /**
     * mService.
     */
    private IBinder mService = null;

    /**
     * mComponent.
     */
    private ComponentName mComponent;

    /**
     * action.
     */
    private String ACTION_START_SERVICE  = "lte.trunk.tapp.action.START_SERVICE";

    /**
     * action.
     */
    private String ACTION_SERVICE;

    /**
     * Constructor, (new TmsIBinderAgent when use this class).
     *
     * @param context context
     * @param actionService actionService
     * @param actionStartService actionStartService
     */
    public TmsIBinderAgent(Context context, String actionService, String actionStartService) {

        Log.e(TAG, "TmsIBinderAgent init context: " + context);

        mContext = context;
        // ACTION_SERVICE is used only to resolve the component; ACTION_START_SERVICE keeps its
        // default unless a non-empty action is passed.
        ACTION_SERVICE = actionService;

        if (!TextUtils.isEmpty(actionStartService)) {
            ACTION_START_SERVICE = actionStartService;
        }


        peekService();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void binderDied() {
        Log.e(TAG, "binderDied,may be service is died!");
        // Clearing the cached binder makes the next getService call peek again instead of
        // returning a dead reference.
        mService.unlinkToDeath(this, 0);
        mService = null;
    }

    /**
     * getService.
     *
     * @return IBinder
     */
    public IBinder getService() {

        if (mService != null) {
            return mService;
        }

        // The platform's peekService returns null unless the service is already bound by some
        // client, so this can keep failing until that happens.
        if (peekService()) {
            return mService;
        }

        Log.e(TAG, "can't getService ibinder!");
        return null;
    }

    private boolean peekService() {
        Intent serviceIntent = getServiceIntent(mContext);
        if (serviceIntent == null) {
            return false;
        }

        Log.i(TAG, "peek service now,intent=" + serviceIntent.toString());

        IBinder binderOld;
        try {
            binderOld = peekService(mContext, serviceIntent);
        } catch (Exception e) {
            Log.e(TAG, "peek service exception!", e);
            return false;
        }

        if (binderOld != null) {

            Log.i(TAG, "peek service success:" + serviceIntent);


            // Linking only when the binder changed keeps one death registration per binder.
            if (binderOld != mService) {

                mService = binderOld;


                try {
                    mService.linkToDeath(this, 0);
                    Log.i(TAG, "linkToDeath with me success!");
                } catch (RemoteException e) {
                    // linkToDeath throws RemoteException when the remote process is already gone,
                    // so the peek counts as failed.
                    Log.i(TAG, "linkToDeath with me exception!");
                    return false;
                }
            }

            return true;

        }

        Log.e(TAG, "peek service fail:" + serviceIntent);

        return false;
    }

    private Intent getServiceIntent(Context context) {

        ComponentName comp = resolveService(context);
        if (comp == null) {
            return null;
        }

        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(comp);
        return intent;
    }

    private ComponentName resolveService(Context context) {

        // Resolution happens once; after a component is cached it is reused even if the action
        // would now resolve elsewhere.
        if (mComponent != null) {
            return mComponent;
        }

        if (TextUtils.isEmpty(ACTION_SERVICE)) {
            Log.e(TAG, "Cann't find service, ACTION_SERVICE is empty!");
            return null;
        }

        Intent actionIntent = new Intent(ACTION_SERVICE);

        // Returns null when no installed service answers the action, leaving mComponent unset so a
        // later call tries again.
        ResolveInfo info = context.getPackageManager().resolveService(actionIntent,
                PackageManager.GET_RESOLVED_FILTER);
        if (info == null) {
            Log.e(TAG, "Cann't find service by intent:" + actionIntent);
            return null;
        }

        mComponent = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);

        Log.i(TAG, "service info:" + mComponent);

        return mComponent;
    }

}
