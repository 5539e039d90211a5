/*
 * Client-side wrapper for the remote contact service. It turns an affiliated-groups request into a
 * call on the IContactService binder, passing the caller's callback as its binder stub. When the
 * binder dies, the owning GroupManager is told before the base class runs its own handling.
 */
package lte.trunk.ecomm.api.contacts.group;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.List;

import lte.trunk.tapp.sdk.server.BaseServiceProxy;
import lte.trunk.tapp.sdk.server.IMessageManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.service.IContactService;
import lte.trunk.terminal.contacts.service.IGroupAffiliatedCallback;

public class GroupManagerProxy extends BaseServiceProxy {

    private static final String TAG = Constants.LOG_TAG_GROUP_MANAGER_PROXY;

    private GroupManager mManager;

    public GroupManagerProxy(Context context, GroupManager manager) {
        super(context, Constants.NAME_CONTACT_SERVICE, null);
        this.mManager = manager;
    }

    @Override
    public void binderDied() {
        if (mManager != null) {
            mManager.onBinderDied();
        }
        super.binderDied();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected IMessageManager getMsgMgr() throws RemoteException {
        return null;
    }

    public void setAffiliatedGroups(List<String> gids, IAffiliatedCallback callback) {
        // With no service binder the request is dropped after an error log, and the callback is
        // never invoked.
        if (getService() == null) {
            ECLog.e(TAG, "setAffiliatedGroups, service is null. ");
            return;
        }
        try {
            // A null public callback becomes a null remote callback.
            IGroupAffiliatedCallback remoteCallback = callback == null ? null : callback.getRemoteCallback();
            IContactService.Stub.asInterface(getService()).setAffiliatedGroups(gids, remoteCallback);
        } catch (DeadObjectException e) {
            ECLog.e(TAG, "setAffiliatedGroups, DeadObjectException ", e);
            // A dead binder starts a rebind, but the failed request is not retried and the
            // callback is not called.
            bindService();
        } catch (RemoteException e) {
            ECLog.e(TAG, "setAffiliatedGroups, RemoteException ", e);
        } catch (Exception e) {
            ECLog.e(TAG, "setAffiliatedGroups, Exception ", e);
        }
    }
}
