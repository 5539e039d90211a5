/*
 * Runs as a wake-lock-holding intent service that an alarm starts to replay operations that failed
 * earlier. handleRetry reads the request code from the intent. For 9999 it replays each pending
 * login and push entry held in FailureRetryDataManager's shared map, then empties the map. For
 * 10000 it increments the shared group-member retry counter and replays the group-member download.
 * Replays are startService calls to GroupLogService, EcontactsLogService or
 * CurrentClusterAndGroupUploadService, each with an action and usually a numeric type extra. After
 * dispatch, checkContinueFailureRetryAlarm asks the data manager whether anything still needs
 * retrying, and continues or stops the matching alarm through FailureRetryAlarmManager.
 */
package lte.trunk.terminal.contacts;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.List;

import lte.trunk.terminal.contacts.egroup.currentgroup.CurrentClusterAndGroupUploadService;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;

public class FailureRetryAlarmService extends IntentServiceWithWakeLock
{
    private static final String TAG = "WFailureRetry, FailureRetryAlarmService";
    /**
     * Set to the service itself on each doWakefulWork call, and every handler below uses it to
     * start its target service. handleRetry is public, but it relies on this field having been set
     * first.
     */
    private Context mContext;
    
    /**
     * 构造函数
     */
    public FailureRetryAlarmService()
    {
        super(TAG);
    }
    
    /**
     * 在持有wakelock时处理重试请求
     * 
     * @param intent
     */
    @Override
    protected void doWakefulWork(Intent intent)
    {
        ECLog.i(TAG, "========================enter doWakefulWork()==========================");
        if (intent == null)
        {
            ECLog.e(TAG, "intent is null,return.");
            return;
        }
        // Assigned for each intent before dispatch, because the handlers and the alarm check read
        // mContext rather than this.
        mContext = this;
        if (mContext == null)
        {
            ECLog.e(TAG, "mContext is null,return.");
            return;
        }
        
        handleRetry(intent);
        ECLog.i(TAG, "========================end doWakefulWork()==========================");
    }
    
    /**
     * The request code defaults to 0 when the extra is missing, which falls into the unknown
     * branch. The alarm check still runs afterwards, but it acts on neither code, so no alarm
     * changes.
     */
    public void handleRetry(Intent intent)
    {
        int requestCode = intent.getIntExtra(FailureRetryDataManager.PARAMETER_REQUESTCODE, 0);
        ECLog.i(TAG, "Alarm start this service,and alarm requestCode:" + requestCode
                + "(LOGIN/PUSH:9999 , GroupMember:10000)");
        
        // login and push failure retry service
        if (requestCode == 9999)
        {
            SparseArray<SparseArray> failureRetryData = FailureRetryDataManager.getLoginAndPushFailureRetryData();
            if (failureRetryData != null && failureRetryData.size() > 0)
            {
                // SparseArray keeps its keys sorted, so entries are replayed in ascending type
                // order: login (1), group list (2), cluster (3), attribute (4), scan (5),
                // user-login contacts (6), econ change contacts (7), current group upload (8).
                for (int i = 0; i < failureRetryData.size(); i++)
                {
                    int retryType = failureRetryData.keyAt(i);
                    SparseArray retryParam = failureRetryData.get(retryType);
                    handleRetryLoginAndPush(retryType, retryParam);
                }
                // The map is cleared only when it was non-empty, and only after all entries were
                // dispatched. Any entry stored after this point is what makes the later check keep
                // the login/push alarm running.
                FailureRetryDataManager.clearFailureRetryData();
            }
        }
        
        // group members failure retry service
        else if (requestCode == 10000)
        {
            // group members retry count +=1
            FailureRetryDataManager.addGroupMembersRetryCount();
            // handle group members retry
            handleGroupMembersRetry(FailureRetryDataManager.getGroupMembersRetryCount());
            // group members failure retry processed, alarm will set need retry false.
            FailureRetryDataManager.setGroupMembersFailureRetryed();
        }
        
        // unknown alarm requestCode.
        else
        {
            ECLog.i(TAG, "alarm is unknown, requestCode is " + requestCode);
        }
        
        // Runs for every request code, including unknown ones, after the replay has been
        // dispatched.
        checkContinueFailureRetryAlarm(requestCode, mContext);
    }
    
    /**
     * Builds a new FailureRetryAlarmManager on each call. For 10000, handleRetry cleared the
     * need-retry flag just before this call, so the group-member alarm continues only if
     * setNeedGroupMembersFailRetry runs in between. For 9999, the alarm continues only if the map
     * was refilled after it was cleared.
     */
    private void checkContinueFailureRetryAlarm(int requestCode, Context context)
    {
        ECLog.i(TAG, "checkContinueFailureRetryAlarm requestCode:" + requestCode
                + "(LOGIN/PUSH:9999 , GroupMember:10000)");
        FailureRetryAlarmManager alarmManager = new FailureRetryAlarmManager(context);
        
        // login and push failure retry service
        if (requestCode == 9999)
        {
            if (FailureRetryDataManager.needLoginAndPushFailureRetry())
            {
                // continue start alarm.
                alarmManager.continueLoginAndPushFailureRetryAlarm();
            }
            else
            {
                // stop start alarm Earlier.
                alarmManager.stopLoginAndPushFailureRetryAlarm();
            }
        }
        else if (requestCode == 10000)
        {
            if (FailureRetryDataManager.needGroupMembersFailureRetry())
            {
                // continue start alarm.
                alarmManager.continueGroupMembersFailureRetryAlarm();
            }
            else
            {
                // stop start alarm Earlier.
                alarmManager.stopGroupMembersFailureRetryAlarm();
            }
        }
    }
    
    /**
     * Maps a stored retry type to its handler and ignores unknown types. The parameter array is
     * empty for scan, contacts and upload entries, and those handlers take no argument.
     */
    private void handleRetryLoginAndPush(int retryType, SparseArray retryParam)
    {
        ECLog.i(TAG, "handleRetryLoginAndPush retryType=>" + retryType + " , retryParam.size=" + retryParam.size() + " , retryParam="
                + IoUtils.getConfusedText(retryParam.toString()));
        switch (retryType)
        {
            case FailureRetryDataManager.TYPE_RETRY_LOGIN:
                handleLoginRetry(retryParam);
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_PUSH_GROUP_LIST:
                handlePushGroupListRetry(retryParam);
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_PUSH_CLUSTER_GROUP:
                handleClusterGroupRetry(retryParam);
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_PUSH_GROUP_ATTRIBUTE:
                handleGroupAttributesRetry(retryParam);
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_PUSH_SCAN_GROUP_LIST:
                handleScanningGroupRetry();
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_USER_LOGIN_DOWNLAOD_CONTACT:
                handleUserLoginContactsRetry();
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_ECON_INFO_CHANGE_DOWNLAOD_CONTACT:
                handleEconInfoChangeContactsRetry();
                break;
            
            case FailureRetryDataManager.TYPE_RETRY_CURRENT_GROUP_UPLOAD:
                handleUploadCurrentGroupRetry();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 方法的功能描述：
     * 下载电话簿数据失败重试
     */
    private void handleEconInfoChangeContactsRetry()
    {
        ECLog.i(TAG, "handleEconInfoChangeContactsRetry");
        // Sends the econ info change action with type 1 to EcontactsLogService. The push group
        // list retry sends the same action and type, but to GroupLogService and with a GEtag.
        Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
        intent.putExtra("type", 1);
        intent.setClass(mContext, EcontactsLogService.class);
        mContext.startService(intent);
    }
    
    /**
     * 方法的功能描述：
     * 下载电话簿数据失败重试
     */
    private void handleUserLoginContactsRetry()
    {
        ECLog.i(TAG, "handleUserLoginContactsRetry");
        Intent intent = new Intent("lte.trunk.action.USER_LOGIN");
        // The isUserLoginRetry flag separates this from the login retry, which sends the same
        // action to GroupLogService with the user DN and mode instead.
        intent.putExtra("isUserLoginRetry", true);
        intent.setClass(mContext, EcontactsLogService.class);
        mContext.startService(intent);
        
    }
    
    private void handleLoginRetry(SparseArray retryParam)
    {
        ECLog.i(TAG, "handleLoginRetry");
        // Nothing is sent when the stored parameters are missing or empty.
        if (retryParam != null && retryParam.size() > 0)
        {
            String userDn = (String)retryParam.get(FailureRetryDataManager.PARAMETER_LOGIN_USERDN);
            String loginModeString = (String)retryParam.get(FailureRetryDataManager.PARAMETER_LOGIN_LOGINMODE);
            // Falls back to 1 when the stored mode is not an integer string. Integer.valueOf also
            // throws NumberFormatException for null, so a missing mode gives 1 as well. Example:
            // "2" gives 2, and "x" gives 1.
            int loginMode = 1;
            try
            {
                loginMode = Integer.valueOf(loginModeString);
            }
            catch (NumberFormatException e)
            {
                ECLog.e(TAG, "handleLoginRetry NumberFormatException:" + e.getMessage());
            }
            ECLog.i(TAG, "handleLoginRetry , userDn=" + IoUtils.getConfusedText(userDn) + " , loginMode=" + loginMode);
            ECLog.i(TAG, "handleLoginRetry , GroupLogService->GroupInfoProcessor will be called");
            Intent intent = new Intent("lte.trunk.action.USER_LOGIN");
            intent.putExtra("userISDN", userDn);
            intent.putExtra("loginMode", loginMode);
            intent.setClass(mContext, GroupLogService.class);
            mContext.startService(intent);
        }
        return;
    }
    
    private void handlePushGroupListRetry(SparseArray retryParam)
    {
        ECLog.i(TAG, "handlePushGroupListRetry");
        // Only the array size is checked, so the intent is sent even when the stored GEtag value
        // is null.
        if (retryParam != null && retryParam.size() > 0)
        {
            String GEtag = (String)retryParam.get(FailureRetryDataManager.PARAMETER_PUSH_GROUP_LIST_GETAG);
            ECLog.i(TAG, "handlePushGroupListRetry , GEtag=" + IoUtils.getConfusedText(GEtag));
            ECLog.i(TAG, "handlePushGroupListRetry , GroupLogService->GroupInfoProcessor will be called");
            Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
            intent.putExtra("type", 1);
            intent.putExtra("GEtag", GEtag);
            intent.setClass(mContext, GroupLogService.class);
            mContext.startService(intent);
        }
        return;
    }
    
    private void handleGroupAttributesRetry(SparseArray retryParam)
    {
        ECLog.i(TAG, "handleGroupAttributesRetry");
        if (retryParam != null && retryParam.size() > 0)
        {
            @SuppressWarnings("unchecked")
            List<String> groupIdList = (List<String>)retryParam.get(FailureRetryDataManager.PARAMETER_PUSH_GROUP_ATTRIBUTE_GOUPIDLIST);
            // Only a non-empty id list is sent. Its ids are joined with commas into the grouplist
            // extra, and the intent carries type 2.
            if (groupIdList != null && groupIdList.size() > 0)
            {
                ECLog.i(TAG, "handleGroupAttributesRetry , groupIdList.size=" + groupIdList.size() + " , groupIdList=" + IoUtils.getConfusedText(groupIdList.toString()));
                ECLog.i(TAG, "handleGroupAttributesRetry , GroupLogService->GroupInfoProcessor will be called");
                Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
                intent.putExtra("grouplist", convertListToString(groupIdList));
                intent.putExtra("type", 2);
                intent.setClass(mContext, GroupLogService.class);
                mContext.startService(intent);
            }
        }
        return;
    }
    
    private void handleScanningGroupRetry()
    {
        ECLog.i(TAG, "handleScanningGroupRetry , GroupLogService->GroupInfoProcessor will be called");
        Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
        // Type 4 carries no other extra, because scan retries store no parameters.
        intent.putExtra("type", 4);
        intent.setClass(mContext, GroupLogService.class);
        mContext.startService(intent);
    }
    
    private void handleClusterGroupRetry(SparseArray retryParam)
    {
        ECLog.i(TAG, "handleClusterGroupRetry");
        if (retryParam != null && retryParam.size() > 0)
        {
            @SuppressWarnings("unchecked")
            List<String> clusterDnList = (List<String>)retryParam.get(FailureRetryDataManager.PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERDNLIST);
            @SuppressWarnings("unchecked")
            List<String> clusterModifyIdList = (List<String>)retryParam.get(FailureRetryDataManager.PARAMETER_PUSH_CLUSTER_GRROUP_CLUSTERMODIFYIDLIST);
            // Only the DN list is checked here. The modify-id list is treated as its index-aligned
            // partner, as setPushClusterGroupFailRetryData stores it, and both are comma-joined
            // for the type 7 intent.
            if (clusterDnList != null && clusterDnList.size() > 0)
            {
                ECLog.i(TAG, "handleGroupAttributesRetry , clusterDnList.size=" + clusterDnList.size() + " , clusterDnList="
                        + IoUtils.getConfusedText(clusterDnList.toString()) + " , clusterModifyIdList.size=" + clusterModifyIdList.size() + " , clusterModifyIdList="
                        + IoUtils.getConfusedText(clusterModifyIdList.toString()));
                ECLog.i(TAG, "handleClusterGroupRetry , GroupLogService->GroupInfoProcessor will be called");
                Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
                intent.putExtra("clusterlistdn", convertListToString(clusterDnList));
                intent.putExtra("clusterlistmodifyid", convertListToString(clusterModifyIdList));
                intent.putExtra("type", 7);
                intent.setClass(mContext, GroupLogService.class);
                mContext.startService(intent);
            }
        }
        return;
    }
    
    /**
     * Joins the items with commas and no spaces. Example: ["a","b","c"] gives "a,b,c", and a
     * single item comes back unchanged. A null or empty list gives an empty string, and a null
     * element is appended as "null".
     */
    public String convertListToString(List<String> strlist)
    {
        StringBuilder stringBuffer = new StringBuilder();
        if (strlist != null && strlist.size() > 0)
        {
            for (int i = 0; i < strlist.size(); i++)
            {
                if (i == 0)
                {
                    stringBuffer.append(strlist.get(i));
                }
                else
                {
                    stringBuffer.append(",");
                    stringBuffer.append(strlist.get(i));
                }
            }
        }
        return stringBuffer.toString();
    }
    
    /**
     * nowRetryCount is the counter after handleRetry's increment. Starting from its initial 1, the
     * first alarm sends 2 and the next sends 3, until something resets the counter.
     */
    private void handleGroupMembersRetry(int nowRetryCount)
    {
        ECLog.i(TAG, "handleGroupMembersRetry");
        Intent intent = new Intent("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE");
        intent.putExtra("type", 3);
        intent.putExtra("retrycount", nowRetryCount);
        intent.putExtra("retryflag", Boolean.TRUE);
        intent.setClass(mContext, GroupLogService.class);
        mContext.startService(intent);
    }
    
    private void handleUploadCurrentGroupRetry()
    {
        ECLog.i(TAG, "handleUploadCurrentGroupRetry");
        // Marks the upload request as a retry. No parameters are stored for this type, so nothing
        // else is passed.
        Intent intent = new Intent("lte.trunk.action.uploadCurrentClusterAndGroup");
        intent.setClass(mContext, CurrentClusterAndGroupUploadService.class);
        intent.putExtra("isRetry", true);
        mContext.startService(intent);
    }
}
