/*
 * Relays group-member update notices from the contact service to a single bound client. onCreate
 * registers a GroupProcessorMemberCallback with ContactServiceManager. When that callback receives
 * a list of group DNs, it hands the list to OnGroupMemberUpdateMessage. That method joins the DNs
 * with commas and calls the client's OnProgressGroupMemberUpdate. The call is made only when the
 * list is non-empty, the service is bound and a callback is registered. The client registers and
 * clears its callback through the binder returned from onBind.
 */
package lte.trunk.terminal.contacts.egroup.groupmembers;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.service.IGroupProcessorMemberCallback;

/**
 * 将群成员更新消息转发给已注册的回调
 */
public class GroupMembersUpdateInfoService extends Service {

    private static final String TAG = "GroupMembersUpdateInfoService";

    /**
     * One client at a time; registerCallback replaces any earlier callback.
     */
    private GroupMemberUpdateInfoInterfaceCallback mCallBack;

    private GroupMemberUpdateInfoInterfaceService.Stub mBinder = new GroupMemberUpdateInfoInterfaceService.Stub() {

        @Override
        public void unregisterCallback(GroupMemberUpdateInfoInterfaceCallback db) {
            // Clears the stored callback whatever binder is passed in.
            mCallBack = null;
        }

        @Override
        public void registerCallback(GroupMemberUpdateInfoInterfaceCallback db) {
            ECLog.d(TAG, "registerCallback  ---- db is " + db);
            mCallBack = db;
        }
    };

    /**
     * Set by onUnbind and cleared by onBind and onRebind; forwarding is skipped while it is true.
     */
    private boolean mUnbind;

    @Override
    public IBinder onBind(Intent intent) {
        ECLog.d(TAG, " onBind----");
        mUnbind = false;
        return mBinder;
    }

    @Override
    public void onCreate() {
        ECLog.d(TAG, " onCreate----");
        super.onCreate();
        // Without a factory instance, no message callback is registered, so this service never
        // receives updates.
        if (EcontactFactory.getInstance() != null) {
            ContactServiceManager.getDefaultManager().setGroupMemberMessageCallback(
                    new GroupProcessorMemberCallback(this));
        } else {
            ECLog.i(TAG,
                    "onCreate,mEcontactFactory is null ," + "setGroupMemberMessageCallback is failed.return!");
        }
    }

    private static class GroupProcessorMemberCallback extends IGroupProcessorMemberCallback.Stub {
        /**
         * The weak reference keeps the registered callback from holding the service alive; once
         * the service is collected, get returns null and updates are dropped.
         */
        WeakReference<GroupMembersUpdateInfoService> serviceWeakReference;

        public GroupProcessorMemberCallback(GroupMembersUpdateInfoService service) {
            serviceWeakReference = new WeakReference<GroupMembersUpdateInfoService>(service);
        }

        @Override
        public void OnGroupMemberUpdateMessage(List<String> list) throws RemoteException {
            // A null list counts as size 0 for logging only and is still passed on as null.
            int listSize = 0;
            if (list != null) {
                listSize = list.size();
            }
            ECLog.i(TAG, "GroupProcessorMemberCallback.OnGroupMemberUpdateMessage, list size : "
                    + IoUtils.getConfusedText(String.valueOf(listSize)));
            // The reference is read again for the call, so the service is looked up twice per
            // message.
            if (serviceWeakReference != null && serviceWeakReference.get() != null) {
                serviceWeakReference.get().OnGroupMemberUpdateMessage(list);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ECLog.d(TAG, " onStartCommand----");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        ECLog.d(TAG, "onRebind----");
        mUnbind = false;
        super.onRebind(intent);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        ECLog.d(TAG, "onStart----");
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ECLog.d(TAG, "onUnbind----");
        mUnbind = true;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        ECLog.i(TAG, "onDestroy--- ");
        super.onDestroy();
    }

    private String getUpdateGroupDnToString(List<String> grplist) {
        // A null or empty list yields null, which the isEmpty check in OnGroupMemberUpdateMessage
        // then skips.
        if (grplist == null || grplist.size() == 0) {
            ECLog.i(TAG, "getUpdateGroupDnToString, grplist is null or size is 0, return.");
            return null;
        }
        String grpNumbers = "";
        if (grplist.size() > 0) {
            // A comma goes after every element except the last; ["a","b","c"] becomes "a,b,c", and
            // a single element gets no comma.
            for (int i = 0; i < grplist.size(); i++) {
                if (i == grplist.size() - 1) {
                    grpNumbers += grplist.get(i);
                } else {
                    grpNumbers += grplist.get(i) + ",";
                }
            }
        }
        ECLog.i(TAG, "getUpdateGroupDnToString, grpNumbers is " + IoUtils.getConfusedText(grpNumbers));
        return grpNumbers;
    }

    public void OnGroupMemberUpdateMessage(List<String> arrayList) {
        ECLog.i(TAG, "OnGroupMemberUpdateMessage ");
        String groupdn = getUpdateGroupDnToString(arrayList);
        ECLog.i(TAG,
                "OnGroupMemberUpdateMessage,groupdn is " + IoUtils.getConfusedText(groupdn) + " mUnbind is " + mUnbind);

        ECLog.i(TAG, "OnGroupMemberUpdateMessage,mCallBack is " + mCallBack);
        if (!TextUtils.isEmpty(groupdn)) {
            try {
                // Both conditions are checked at call time, so a notice that arrives while unbound
                // or before registration is not queued.
                if (!mUnbind && mCallBack != null) {
                    mCallBack.OnProgressGroupMemberUpdate(groupdn);
                }
            } catch (RemoteException e) {
                // A failing client call is only logged, and the callback stays registered.
                ECLog.e(TAG, e);
            }
        }
    }
}
