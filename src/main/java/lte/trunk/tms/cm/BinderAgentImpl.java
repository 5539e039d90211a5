/*
 * Hands out binders to remote callers by numeric id: id 0 gets a new CmcBinder on the stored
 * context on each call, and any other id gets null.
 */
package lte.trunk.tms.cm;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import lte.trunk.tms.api.cmc.IBinderAgent;
import lte.trunk.tms.cm.cmc.CmcBinder;

public class BinderAgentImpl extends IBinderAgent.Stub {

    private Context mContext;

    public BinderAgentImpl(Context context) {
        mContext = context;
    }

    @Override
    public IBinder queryBinder(int id) throws RemoteException {

        IBinder binder = null;

        switch (id) {
        case 0:
            binder = new CmcBinder(mContext);
            break;
        default:
            break;
        }

        return binder;
    }
}
