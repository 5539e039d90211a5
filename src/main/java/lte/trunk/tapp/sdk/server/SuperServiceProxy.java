package lte.trunk.tapp.sdk.server;

import android.content.Context;
import android.os.IBinder;

import lte.trunk.tms.api.TmsIBinderAgent;

/**
 * Proxy of a service that is not registered by name but found by the intent action it handles
 * (for example "lte.trunk.action.CM_SERVICE"); the binder is peeked from the running service.
 */
public abstract class SuperServiceProxy extends BaseServiceProxy
{
    private TmsIBinderAgent mBinderAgent;
    
    public SuperServiceProxy(Context context, String intentAction, IMessageListener listener)
    {
        super(context, intentAction, listener);
    }
    
    @Override
    protected IBinder queryService()
    {
        if (mContext == null)
        {
            return null;
        }
        if (mBinderAgent == null)
        {
            mBinderAgent = new TmsIBinderAgent(mContext, mSvcName, null);
        }
        return mBinderAgent.getService();
    }
}
