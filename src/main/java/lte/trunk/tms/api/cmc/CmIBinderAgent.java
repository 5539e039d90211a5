/*
 * Finds and caches the Binder of a service that another component has already bound, without
 * binding or starting it itself. The bind action is resolved once through the PackageManager to a
 * component, which is then cached. An intent with the start action, aimed at that component, is
 * handed to BroadcastReceiver.peekService. A binder found this way is linked to death, so that
 * binderDied clears the cache and the next getService call peeks again.
 */
package lte.trunk.tms.api.cmc;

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

public class CmIBinderAgent extends BroadcastReceiver implements IBinder.DeathRecipient
{
    private static final String TAG = "TMS_CM";

    /**
     * The cached binder; null until a peek succeeds, and null again after the remote process dies.
     */
    private IBinder mService = null;

    private Context mContext;

    /**
     * Resolved on first use and then reused for the life of this object, even when later peeks
     * fail.
     */
    private ComponentName mComponent;

    private String ACTION_SERVICE;

    /**
     * The default start action, kept when the constructor receives an empty one.
     */
    private String ACTION_START_SERVICE = "lte.trunk.tapp.action.START_SERVICE";

    /**
     * <功能描述> IBinderAgent (Binder代理)
     * 
     * @param binderService // 绑定服务的ACTION
     * @param startService // 启动服务的ACTION
     */
    public CmIBinderAgent(Context context, String binderService, String startService)
    {
        Log.e(TAG, "CmIBinderAgent init context: " + context);
        mContext = context;
        ACTION_SERVICE = binderService;
        if (!TextUtils.isEmpty(startService))
        {
            ACTION_START_SERVICE = startService;
        }
        // Peeks once at construction; a failure here is only logged, and getService retries
        // lazily.
        peekService();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

    }

    @Override
    public void binderDied()
    {
        Log.e(TAG, "binderDied,may be service is died!");
        // Drops the death link and the cached binder so that getService peeks again instead of
        // returning a dead object.
        mService.unlinkToDeath(this, 0);
        mService = null;
    }

    /**
     * <功能描述> 拿到ibinder对象
     * 
     * @return 成功返回IBinder,失败返回null
     */
    public IBinder getService()
    {
        if (mService != null)
        {
            return mService;
        }
        else
        {
            if (peekService())
            {
                return mService;
            }
            else
            {
                Log.e(TAG, "can't getService ibinder!");
                return null;
            }
        }
    }

    private boolean peekService()
    {
        Intent serviceIntent = getServiceIntent(mContext);
        if (null == serviceIntent)
        {
            return false;
        }

        Log.i(TAG, "peek service now,intent=" + serviceIntent.toString());

        IBinder service = null;
        try
        {
            // peekService returns a binder only if the service is already bound; it never starts
            // or binds it, so a null result can simply mean nothing has bound it yet.
            service = peekService(mContext, serviceIntent);
        }
        catch (Exception e)
        {
            Log.e(TAG, "peek service exception!", e);
            return false;
        }

        if (service != null)
        {
            Log.i(TAG, "peek service success:" + serviceIntent);
            // Linking only when the binder is new avoids registering this death recipient twice on
            // an unchanged binder.
            if (service != mService)
            {
                mService = service;
                try
                {
                    mService.linkToDeath(this, 0);
                    Log.i(TAG, "linkToDeath with me success!");
                }
                catch (RemoteException e)
                {
                    Log.i(TAG, "linkToDeath with me exception!");
                    // mService has already been replaced at this point, so a later getService call
                    // returns this binder directly, without a death link.
                    return false;
                }
            }
            return true;
        }
        else
        {
            Log.e(TAG, "peek service fail:" + serviceIntent);
            return false;
        }
    }

    private Intent getServiceIntent(Context context)
    {
        ComponentName comp = resolveService(context);
        if (comp == null)
        {
            return null;
        }
        // The component comes from the bind action, but the intent carries the start action;
        // because the component is explicit, the action does not pick the service.
        Intent intent = new Intent(ACTION_START_SERVICE);
        intent.setComponent(comp);
        return intent;
    }

    private ComponentName resolveService(Context context)
    {
        if (null != mComponent)
        {
            return mComponent;
        }

        if (TextUtils.isEmpty(ACTION_SERVICE))
        {
            Log.e(TAG, "Cann't find service, ACTION_SERVICE is empty!");
            return null;
        }

        Intent intent = new Intent(ACTION_SERVICE);
        // GET_RESOLVED_FILTER also asks for the matching filter, but only the service's package
        // and class name are used below.
        ResolveInfo info = context.getPackageManager().resolveService(intent,
                PackageManager.GET_RESOLVED_FILTER);

        if (info == null)
        {
            Log.e(TAG, "Cann't find service by intent:" + intent);
            return null;
        }
        mComponent = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        Log.i(TAG, "service info:" + mComponent);
        return mComponent;
    }
}
