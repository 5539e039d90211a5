/*
 * Sends a new list of affiliated groups to the group log service and passes the outcome back to
 * the caller. setAffiliatedGroups first registers a binder callback wrapper with
 * ContactServiceManager. It then joins the groups into a comma-separated string and starts
 * GroupLogService, or GroupLogService3GPP in 3GPP mode, with scanSwitch false. In 3GPP mode,
 * groups that the group database lists as banned from scan editing are removed before sending. A
 * report later delivered to the wrapper reaches the caller's IGroupAffiliatedCallback reduced to
 * CODE_SUCCESS or CODE_FAIL.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.GroupLogService;
import lte.trunk.terminal.contacts.GroupLogService3GPP;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.service.ContactServiceManager;
import lte.trunk.terminal.contacts.service.IGroupAffiliatedCallback;
import lte.trunk.terminal.contacts.service.IGroupProcessorEditScanCallback;
import lte.trunk.terminal.contacts.td.TDUtils;

public class GroupEditScanUtils {

    private static final String TAG = "GroupEditScanUtils";

    /**
     * These two codes are what IGroupAffiliatedCallback.onAffiliatedFinish receives; the service's
     * own error code is not forwarded.
     */
    public static final int CODE_SUCCESS = 0;

    public static final int CODE_FAIL = 1;

    /**
     * Binder callback that adapts a (result, errorCode) report to the caller's single-code
     * callback; the result string is only logged.
     */
    private static class GroupProcessorEditScanCallback extends IGroupProcessorEditScanCallback.Stub {

        private IGroupAffiliatedCallback callback = null;

        private GroupProcessorEditScanCallback(IGroupAffiliatedCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onProcessMessage(String result, int errorCode) throws RemoteException {
            ECLog.i(TAG, "GroupProcessorEditScanCallback.onProcessMessage, result : " +
                    IoUtils.getConfusedText(result) + " , errorCode : " +
                    IoUtils.getConfusedText(String.valueOf(errorCode)));
            if (callback == null) {
                ECLog.i(TAG, "onAffiliatedFinish, callback is null.");
            } else {
                int code;
                // Every nonzero errorCode, whatever its value, becomes CODE_FAIL.
                if (errorCode != 0) {
                    code = CODE_FAIL;
                } else {
                    code = CODE_SUCCESS;
                }
                ECLog.i(TAG, "onAffiliatedFinish, code : "
                        + IoUtils.getConfusedText(String.valueOf(code)));
                callback.onAffiliatedFinish(code);
            }
        }
    }

    /**
     * Returns at once if context is null. Null or empty groups still go out, as an empty
     * scangrouplist. A wrapper is built and registered only when callback is non-null; with a null
     * callback no registration call is made.
     */
    public static void setAffiliatedGroups(Context context, List<String> groups,
                                            IGroupAffiliatedCallback callback) {
        if (context == null) {
            ECLog.e(TAG, "setAffiliatedGroups, mContext is null, return.");
            return;
        }

        if (groups != null && groups.size() > 0) {
            ECLog.i(TAG, "setAffiliatedGroups, groups size : " + groups.size()
                    + " , groups : " + IoUtils.getConfusedText(groups));
        } else {
            ECLog.i(TAG, "setAffiliatedGroups, groups is null or empty.");
        }

        // The two try blocks are independent, so a failure to register the callback does not stop
        // the service from being started.
        try {
            if (callback != null) {
                ECLog.e(TAG, "setAffiliatedGroups, callback is not null, set edit scan callback.");
                GroupProcessorEditScanCallback scanCallback = new GroupProcessorEditScanCallback(callback);
                ContactServiceManager.getDefaultManager().
                        setOnProcessEditScanListMessageCallback(scanCallback);
            } else {
                ECLog.e(TAG, "setAffiliatedGroups, callback is null, don't set edit scan callback.");
            }
        } catch (Exception e) {
            ECLog.e(TAG, "setAffiliatedGroups, set edit scan callback exception : ", e);
        }

        try {
            String uploadScanGroupString = getUploadScanGroupString(context, groups);

            Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_UPLINK_INFO_CHANGE");
            intent.putExtra("type", 1);
            intent.putExtra("scangrouplist", uploadScanGroupString);
            intent.putExtra("scanSwitch", false);
            // The service class is chosen by TDUtils.is3GPPMode(), the same check that decides the
            // group filtering in getUploadScanGroupString.
            if (TDUtils.is3GPPMode()) {
                intent.setClass(context, GroupLogService3GPP.class);
            } else {
                intent.setClass(context, GroupLogService.class);
            }
            context.startService(intent);
            ECLog.i(TAG, "setAffiliatedGroups, start group service.");
        } catch (Exception e) {
            ECLog.e(TAG, "setAffiliatedGroups, start group service exception : ", e);
        }
    }

    /**
     * Returns "" when the context is null or no groups remain. In 3GPP mode the banned groups are
     * removed from the list passed in, so the caller's list is changed, and each remove call drops
     * only the first matching entry. Example: groups [A, B, C] with banned list [B] gives "A,C".
     */
    private static String getUploadScanGroupString(Context mContext, List<String> groups) {
        StringBuilder sb = new StringBuilder("");
        if (mContext == null) {
            ECLog.e(TAG, "getUploadScanGroupString, mContext is null");
        } else {
            if (groups == null) {
                groups = new ArrayList<String>();
            }

            ECLog.i(TAG, "getUploadScanGroupString, groups size : " + groups.size()
                    + " , groups : " + IoUtils.getConfusedText(groups));

            // If the content resolver, the factory or the group database is missing, filtering is
            // skipped but the unfiltered list is still joined and sent.
            if (TDUtils.is3GPPMode()) {
                if (mContext.getContentResolver() == null) {
                    ECLog.e(TAG, "getUploadScanGroupString, mContext.getContentResolver() is null");
                } else if (EcontactFactory.getInstance() == null) {
                    ECLog.e(TAG, "getUploadScanGroupString, EcontactFactory.getInstance() is null");
                } else if (EcontactFactory.getInstance().getGroupInfoDb() == null) {
                    ECLog.e(TAG, "getUploadScanGroupString, EcontactFactory.getInstance().getGroupInfoDb() is null");
                } else {
                    ArrayList<String> banScanEditGroupList = EcontactFactory.getInstance().getGroupInfoDb().
                            getBanScanEditGroupList(mContext.getContentResolver());
                    if (banScanEditGroupList != null && banScanEditGroupList.size() > 0) {
                        ECLog.i(TAG, "getUploadScanGroupString, banScanEditGroupList size : "
                                + banScanEditGroupList.size() + " , banScanEditGroupList : "
                                + IoUtils.getConfusedText(banScanEditGroupList));
                        for (String banScanEditGroup : banScanEditGroupList) {
                            groups.remove(banScanEditGroup);
                        }
                    } else {
                        ECLog.i(TAG, "getUploadScanGroupString, banScanEditGroupList is null or empty.");
                    }
                    ECLog.i(TAG, "getUploadScanGroupString, 3gpp remove BanScanEdit group, groups size : "
                            + groups.size() + " , groups : " + IoUtils.getConfusedText(groups));
                }
            }

            // Joins with commas and no trailing comma: [A] gives "A", and [A, B] gives "A,B".
            for(int i = 0; i < groups.size(); i++){
                if (i == groups.size() - 1) {
                    sb.append(groups.get(i));
                } else {
                    sb.append(groups.get(i));
                    sb.append(",");
                }
            }
        }
        String uploadScanGroupString = sb.toString();
        ECLog.i(TAG, "getUploadScanGroupString, uploadScanGroupString : "
                + IoUtils.getConfusedText(uploadScanGroupString));
        return uploadScanGroupString;
    }
}
