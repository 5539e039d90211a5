/*
 * Holds, in static fields shared across the process, the retry state that FailureRetryAlarmService
 * consumes. A caller records a failed login or push with one of the set* methods. That method
 * wraps the parameters in a SparseArray keyed by parameter constant and stores it in a map keyed
 * by retry-type constant, one entry per type, with later calls replacing earlier ones. The alarm
 * service later reads the map, replays and clears it, and calls needLoginAndPushFailureRetry to
 * decide whether to keep its alarm. Group-member retries use a separate counter and flag instead
 * of the map.
 */
package lte.trunk.terminal.contacts;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class FailureRetryDataManager
{
    private static final String TAG = "WFailureRetry, FailureRetryDataManager";
    
    /**
     * Intent extra key that carries the alarm's request code, which the service compares against
     * 9999 and 10000.
     */
    public static final String PARAMETER_REQUESTCODE = "requestCode";
    
    /**
     * Outer keys are TYPE_RETRY_* values, and each inner array maps PARAMETER_* keys to a String
     * or a List<String>. The map is created lazily. Reset sets it to null, and the next read
     * recreates it empty.
     */
    private static volatile SparseArray<SparseArray> loginAndPushFailureRetryData;
    
    // login failure retry
    public static final int TYPE_RETRY_LOGIN = 1;
    /**
     * Login parameters are stored as strings, including the mode, which the service parses back
     * into an int.
     */
    public static final int PARAMETER_LOGIN_USERDN = 100;
    public static final int PARAMETER_LOGIN_LOGINMODE = 101;
    
    // push grouplist failure retry
    public static final int TYPE_RETRY_PUSH_GROUP_LIST = 2;
    public static final int PARAMETER_PUSH_GROUP_LIST_GETAG = 300;
    
    // push group aatribute failure retry
    public static final int TYPE_RETRY_PUSH_GROUP_ATTRIBUTE = 4;
    public static final int PARAMETER_PUSH_GROUP_ATTRIBUTE_GOUPIDLIST = 400;
    
    // push scanning grouplist failure retry
    public static final int TYPE_RETRY_PUSH_SCAN_GROUP_LIST = 5;
    
    // download contacts retry after user login.
    public static final int TYPE_RETRY_USER_LOGIN_DOWNLAOD_CONTACT = 6;
    
    // download contacts retry after econ(grouplist, contact, grouporder) change.
    public static final int TYPE_RETRY_ECON_INFO_CHANGE_DOWNLAOD_CONTACT = 7;
    
    // push group cluster failure retry
    public static final int TYPE_RETRY_PUSH_CLUSTER_GROUP = 3;
    /**
     * The cluster DN list and modify-id list are parallel: index i of one pairs with index i of
     * the other.
     */
    public static final int PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERDNLIST = 600;
    public static final int PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERMODIFYIDLIST = 601;
    
    // upload current group failure retry
    public static final int TYPE_RETRY_CURRENT_GROUP_UPLOAD = 8;
    
    /**
     * Starts at 1 and is incremented before each group-member replay, so the first replay sees 2.
     * resetGroupMembersRetryCount returns it to 1.
     */
    private static int groupMembersRetryCount = 1;
    
    /**
     * Set when a group-member retry is wanted and cleared by the service after each replay. The
     * alarm check reads it to decide whether to continue.
     */
    private static boolean groupMembersNeedRetry = false;
    
    /**
     * These alarm-running flags, like the counter and the need-retry flag, are plain statics that
     * are read and written without the class lock used for the map.
     */
    private static boolean groupMembersAlarmRuning = false;
    
    private static boolean loginAndPushAlarmRuning = false;
    
    /**
     * Never returns null: a missing map, for example after resetLoginAndPushFailRetryData, is
     * created empty on the spot and kept.
     */
    public static SparseArray<SparseArray> getLoginAndPushFailureRetryData()
    {
        if (loginAndPushFailureRetryData == null)
        {
            loginAndPushFailureRetryData = new SparseArray<SparseArray>();
        }
        return loginAndPushFailureRetryData;
    }
    
    public static void resetLoginAndPushFailRetryData()
    {
        ECLog.i(TAG, "resetLoginAndPushFailRetryData");
        synchronized (FailureRetryDataManager.class)
        {
            loginAndPushFailureRetryData = null;
        }
    }
    
    public static boolean needLoginAndPushFailureRetry()
    {
        synchronized (FailureRetryDataManager.class)
        {
            boolean needRetry = false;
            // Because the getter never returns null, this is true exactly when at least one retry
            // type is stored.
            if (getLoginAndPushFailureRetryData() != null && getLoginAndPushFailureRetryData().size() > 0)
            {
                needRetry = true;
            }
            ECLog.i(TAG, "needLoginAndPushFailureRetry, needRetry=" + needRetry);
            return needRetry;
        }
    }
    
    public static boolean needGroupMembersFailureRetry()
    {
        ECLog.i(TAG, "needGroupMembersFailureRetry, groupMembersNeedRetry=" + groupMembersNeedRetry);
        return groupMembersNeedRetry;
    }
    
    public static void setGroupMembersFailureRetryed()
    {
        ECLog.i(TAG, "setGroupMembersFailureRetryed, groupMembersNeedRetry=" + false);
        groupMembersNeedRetry = false;
    }
    
    public static void setNeedGroupMembersFailRetry()
    {
        ECLog.i(TAG, "setNeedGroupMembersFailRetry, groupMembersNeedRetry=" + true);
        groupMembersNeedRetry = true;
    }
    
    public static int getGroupMembersRetryCount()
    {
        ECLog.i(TAG, "getGroupMembersRetryCount, groupMembersRetryCount=" + groupMembersRetryCount);
        return groupMembersRetryCount;
    }
    
    public static void setGroupMembersRetryCount(int count)
    {
        groupMembersRetryCount = count;
        ECLog.i(TAG, "setGroupMembersRetryCount, set groupMembersRetryCount=" + count);
    }
    
    public static void resetGroupMembersRetryCount()
    {
        groupMembersRetryCount = 1;
        ECLog.i(TAG, "resetGroupMembersRetryCount, set groupMembersNeedRetry=" + 1);
    }
    
    public static void addGroupMembersRetryCount()
    {
        groupMembersRetryCount += 1;
        ECLog.i(TAG, "addGroupMembersRetryCount, groupMembersNeedRetry+=1, get groupMembersNeedRetry=" + groupMembersNeedRetry);
    }
    
    /**
     * Stores userDN and the mode as strings under the login type, replacing any pending login
     * retry.
     */
    public static void setLoginFailRetryData(String userDN, int loginMode)
    {
        ECLog.i(TAG, "setLoginFailRetryData, userDN=" + IoUtils.getConfusedText(userDN) + ",loginMode=" + loginMode);
        SparseArray<String> sparseArray = new SparseArray<String>();
        sparseArray.put(PARAMETER_LOGIN_USERDN, userDN);
        sparseArray.put(PARAMETER_LOGIN_LOGINMODE, String.valueOf(loginMode));
        setFailureRetryData(TYPE_RETRY_LOGIN, sparseArray);
    }
    
    public static void setPushGroupListFailRetry(String GEtag)
    {
        ECLog.i(TAG, "setPushGroupListFailRetry, GEtag=" + GEtag);
        SparseArray<String> sparseArray = new SparseArray<String>();
        sparseArray.put(PARAMETER_PUSH_GROUP_LIST_GETAG, GEtag);
        setFailureRetryData(TYPE_RETRY_PUSH_GROUP_LIST, sparseArray);
    }
    
    /**
     * Merges the pending ids into the new list instead of dropping them, because
     * setFailureRetryData overwrites the whole entry for a type. The caller's list is extended in
     * place. Example: pending [A, B] and new [B, C] give [B, C, A]. A null new list with nothing
     * pending stores nothing.
     */
    public static void setPushGroupAttributeFailRetry(List<String> groupIdList)
    {
        if (groupIdList == null)
        {
            groupIdList = new ArrayList<String>();
        }
        ECLog.i(TAG, "setPushGroupAttributeFailRetry, groupIdList=" + IoUtils.getConfusedText(groupIdList.toString()));
        List<String> existGroupIdList = null;
        SparseArray<SparseArray> existData = getLoginAndPushFailureRetryData();
        boolean isMerged = false;
        if (existData != null && existData.size() > 0)
        {
            // the stored data is keyed by retry type, its parameters by parameter key
            SparseArray existParam = existData.get(TYPE_RETRY_PUSH_GROUP_ATTRIBUTE);
            existGroupIdList = existParam == null ? null : (List<String>)existParam.get(PARAMETER_PUSH_GROUP_ATTRIBUTE_GOUPIDLIST);
            if (existGroupIdList != null && existGroupIdList.size() > 0)
            {
                ECLog.i(TAG, "setPushGroupAttributeFailRetry, existGroupIdList=" + existGroupIdList.toString());
                for (String groupId : existGroupIdList)
                {
                    if (!groupIdList.contains(groupId))
                    {
                        groupIdList.add(groupId);
                        isMerged = true;
                    }
                }
                
            }
        }
        if (isMerged)
        {
            ECLog.i(TAG, "setPushGroupAttributeFailRetry, groupIdList isMerged=" + IoUtils.getConfusedText(groupIdList.toString()));
        }
        if (groupIdList.size() > 0)
        {
            SparseArray<List<String>> sparseArray = new SparseArray<List<String>>();
            sparseArray.put(PARAMETER_PUSH_GROUP_ATTRIBUTE_GOUPIDLIST, groupIdList);
            setFailureRetryData(TYPE_RETRY_PUSH_GROUP_ATTRIBUTE, sparseArray);
        }
    }
    
    /**
     * Stores an empty parameter array, since the presence of the entry alone makes the service
     * send the scan request.
     */
    public static void setPushScaningGroupListFailRetryData()
    {
        ECLog.i(TAG, "setPushScaningGroupListFailRetryData");
        SparseArray<String> sparseArray = new SparseArray<String>();
        setFailureRetryData(TYPE_RETRY_PUSH_SCAN_GROUP_LIST, sparseArray);
    }
    
    /**
     * Merges pending clusters into the new pair of lists by DN. Each missing DN is appended
     * together with its modify id at the same index, so the two lists stay aligned. Example:
     * pending DNs [d1, d2] with ids [m1, m2], plus new [d2] with [m9], give [d2, d1] and [m9, m1].
     * The caller's lists are extended in place.
     */
    public static void setPushClusterGroupFailRetryData(List<String> clusterDnList, List<String> clusterModifyIdList)
    {
        if (clusterDnList == null)
        {
            clusterDnList = new ArrayList<String>();
        }
        if (clusterModifyIdList == null)
        {
            clusterModifyIdList = new ArrayList<String>();
        }
        ECLog.i(TAG, "setPushClusterGroupFailRetryData , clusterDnList=" + IoUtils.getConfusedText(clusterDnList.toString()) + ", clusterModifyIdList="
                + IoUtils.getConfusedText(clusterModifyIdList.toString()));
        List<String> existClusterDnList = null;
        List<String> existClusterModifyIdList = null;
        boolean isMerged = false;
        SparseArray<SparseArray> existData = getLoginAndPushFailureRetryData();
        if (existData != null && existData.size() > 0)
        {
            // the stored data is keyed by retry type, its parameters by parameter key
            SparseArray existParam = existData.get(TYPE_RETRY_PUSH_CLUSTER_GROUP);
            existClusterDnList = existParam == null ? null : (List<String>)existParam.get(PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERDNLIST);
            existClusterModifyIdList = existParam == null ? null : (List<String>)existParam.get(PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERMODIFYIDLIST);
            // merge the clusters still waiting for retry, only if both lists are consistent
            if (existClusterDnList != null && existClusterDnList.size() > 0 && existClusterModifyIdList != null && existClusterModifyIdList.size() > 0
                    && existClusterModifyIdList.size() == existClusterDnList.size())
            {
                ECLog.i(TAG, "setPushClusterGroupFailRetryData , existClusterDnList=" + IoUtils.getConfusedText(existClusterDnList.toString()) + ", existClusterModifyIdList="
                        + IoUtils.getConfusedText(existClusterModifyIdList.toString()));
                for (int i = 0; i < existClusterDnList.size(); i++)
                {
                    String clusterDn = existClusterDnList.get(i);
                    String clusterModifyId = existClusterModifyIdList.get(i);
                    if (!clusterDnList.contains(clusterDn))
                    {
                        clusterDnList.add(clusterDn);
                        clusterModifyIdList.add(clusterModifyId);
                        isMerged = true;
                    }
                }
            }
        }
        if (isMerged)
        {
            ECLog.i(TAG, "setPushClusterGroupFailRetryData isMerged , clusterDnList=" + IoUtils.getConfusedText(clusterDnList.toString()) + ", clusterModifyIdList="
                    + IoUtils.getConfusedText(clusterModifyIdList.toString()));
            
        }
        // Only the DN list decides whether anything is stored. Both lists are stored under the
        // cluster type, replacing any previous entry.
        if (clusterDnList.size() > 0)
        {
            SparseArray<List<String>> sparseArray = new SparseArray<List<String>>();
            sparseArray.put(PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERDNLIST, clusterDnList);
            sparseArray.put(PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERMODIFYIDLIST, clusterModifyIdList);
            setFailureRetryData(TYPE_RETRY_PUSH_CLUSTER_GROUP, sparseArray);
        }
    }
    
    /**
     * Stores a marker entry with no parameters, as the econ change and current group upload
     * setters below also do.
     */
    public static void setUserLoginContactsRetryData()
    {
        SparseArray<String> sparseArray = new SparseArray<String>();
        setFailureRetryData(TYPE_RETRY_USER_LOGIN_DOWNLAOD_CONTACT, sparseArray);
    }
    
    public static void setEconInfoChangeContactRetryData()
    {
        SparseArray<String> sparseArray = new SparseArray<String>();
        setFailureRetryData(TYPE_RETRY_ECON_INFO_CHANGE_DOWNLAOD_CONTACT, sparseArray);
    }
    
    public static void setCurrentGroupUploadRetryData()
    {
        SparseArray<String> sparseArray = new SparseArray<String>();
        setFailureRetryData(TYPE_RETRY_CURRENT_GROUP_UPLOAD, sparseArray);
    }
    
    /**
     * Single write path into the map. put replaces any earlier entry of the same type, under the
     * class lock shared with clear, reset and the need-retry check. data must not be null, because
     * its size is logged first.
     */
    @SuppressWarnings({"rawtypes"})
    private static void setFailureRetryData(int retryType, SparseArray data)
    {
        ECLog.i(TAG, "setFailureRetryData, retryType=" + retryType + ",data.size=" + data.size() + ",data=" + IoUtils.getConfusedText(data.toString()));
        synchronized (FailureRetryDataManager.class)
        {
            SparseArray<SparseArray> map = getLoginAndPushFailureRetryData();
            map.put(retryType, data);
        }
    }
    
    /**
     * Empties the existing map instead of nulling it, so later reads reuse the same instance.
     */
    public static void clearFailureRetryData()
    {
        ECLog.i(TAG, "clearFailureRetryData");
        synchronized (FailureRetryDataManager.class)
        {
            SparseArray<SparseArray> map = getLoginAndPushFailureRetryData();
            map.clear();
        }
    }
    
    public static boolean isGroupMembersAlarmRuning()
    {
        ECLog.i(TAG, "isGroupMembersAlarmRuning=" + groupMembersAlarmRuning);
        return groupMembersAlarmRuning;
    }
    
    public static void setGroupMembersAlarmRuning(boolean value)
    {
        ECLog.i(TAG, "setGroupMembersAlarmRuning=" + value);
        groupMembersAlarmRuning = value;
    }
    
    public static boolean isLoginAndPushAlarmRuning()
    {
        ECLog.i(TAG, "isLoginAndPushAlarmRuning=" + loginAndPushAlarmRuning);
        return loginAndPushAlarmRuning;
    }
    
    public static void setLoginAndPushAlarmRuning(boolean value)
    {
        ECLog.i(TAG, "setLoginAndPushAlarmRuning=" + value);
        loginAndPushAlarmRuning = value;
    }
}
