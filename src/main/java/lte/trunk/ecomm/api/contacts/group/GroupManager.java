/*
 * A lazily created, process-wide entry point that logs each affiliated-groups request and forwards
 * it to a GroupManagerProxy built from the application context. The proxy reports binder death
 * back through onBinderDied, which only logs it.
 */
package lte.trunk.ecomm.api.contacts.group;

import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class GroupManager {

    private static final String TAG = Constants.LOG_TAG_GROUP_MANAGER;
    /**
     * Marked volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile GroupManager mGroupManager;
    private GroupManagerProxy mGroupManagerProxy;

    private GroupManager() {
        mGroupManagerProxy = new GroupManagerProxy(RuntimeEnv.appContext, this);
    }

    public static GroupManager getInstance() {
        if (mGroupManager == null) {
            synchronized (GroupManager.class) {
                if (mGroupManager == null) {
                    mGroupManager = new GroupManager();
                }
            }
        }
        return mGroupManager;
    }

    public void onBinderDied() {
        ECLog.i(TAG, "onBinderDied");
    }

    public void setAffiliatedGroups(List<String> gids, IAffiliatedCallback callback) {
        if (gids != null && gids.size() > 0) {
            // Group ids go through IoUtils.getConfusedText before logging instead of being written
            // as they are.
            ECLog.i(TAG, "setAffiliatedGroups, groups size : "
                + gids.size() + " , groups : " + IoUtils.getConfusedText(gids));
        } else {
            ECLog.i(TAG, "setAffiliatedGroups, groups is null or empty.");
        }
        // Null or empty lists are still forwarded; only the log line differs.
        mGroupManagerProxy.setAffiliatedGroups(gids, callback);
    }
}
