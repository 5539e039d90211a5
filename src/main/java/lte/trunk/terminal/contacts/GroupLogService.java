/*
 * Decides, for each login, logout or group-change intent, whether it reaches the group log
 * manager's processMessage, and handles the results. Logout clears the recorded push token version
 * and stops every failure-retry alarm. Online login checks the network version and moves group
 * static data into the cluster table when needed. It then needs a ready group push token and runs
 * again only when that token's version has changed. Member retry intents get comma-joined group
 * and etag or operation-id lists read from the local Groups table, and a failed login starts a
 * retry alarm for the current user.
 */
package lte.trunk.terminal.contacts;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.netUtils.controller.Utils;
import lte.trunk.terminal.contacts.utils.EContactsContract;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.sm.SMManager;

/**
 * mPushTokenVer is static, so the recorded token version is shared by every instance in the
 * process, while mPushManager belongs to one instance.
 */
public class GroupLogService extends IntentServiceWithWakeLock
{
    /**
     * USER_LOGIN
     */
    private static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";
    
    /*
     * USER_LOGOUT
     */
    private static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

    /**
     * Log tag.
     */
    private static final String TAG = "GroupLogService";
    
    /**
     * user login mode offline
     */
    private static final int USER_LOGIN_MODE_OFFLINE = 1;
    
    /**
     * Written as the cluster update status: DONE at login and after a migration, UPDATING while
     * group static data is being moved into the cluster table.
     */
    private static final int ECLUSTER_UPDATE_DONE = 0;
    private static final int ECLUSTER_UPDATING = 1;
    /**
     * Group push token version for which a login was last processed. It is reset to 0 on logout,
     * offline login and any failed processing, so the next ready token triggers a login unless the
     * client also reports version 0.
     */
    private static int mPushTokenVer = 0;

    /**
     * Created on the first login that finds the push token not ready, then reused by this
     * instance.
     */
    private PushManager mPushManager = null;
    
    public GroupLogService()
    {
        super("GroupLogService");
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        ECLog.i(TAG, "enter doWakefulWork()");
        if (intent == null)
        {
            ECLog.e(TAG, "enter onHandleIntent,but intent is null....");
            return;
        }

        String action = intent.getAction();
        ECLog.i(TAG, "action is " + action);

        // Every branch below works through the factory, so the whole intent is dropped when it is
        // not available.
        if (EcontactFactory.getInstance() == null)
        {
            ECLog.e(TAG, "enter doWakefulWork,but EcontactFactory is null....");
            return;
        }

        // 登出时
        if (ACTION_USER_LOGOUT.equals(action))
        {
            // Forgetting the processed version makes the next login run again even if the token
            // has not changed.
            mPushTokenVer = 0;
            // 停止所有失败重试定时器
            stopFailureRetryAlarmWhenLogout();
        }
        // 登录时
        else if (ACTION_USER_LOGIN.equals(action))
        {
            // A missing extra counts as offline, so such a login never reaches the version,
            // migration or push steps.
            int loginMode = intent.getIntExtra("loginMode", USER_LOGIN_MODE_OFFLINE);
            // 标识cluster数据已更新完毕
            setBtruncEclusterUpdateStatus(ECLUSTER_UPDATE_DONE);
            if (USER_LOGIN_MODE_OFFLINE == loginMode)
            {
                mPushTokenVer = 0;
                // 离线登录
                ECLog.w(TAG, "offline login, no processing");
                // Marks the group part of the download as done; the finish broadcast goes out,
                // followed by the Reset flag, only when Utils then reports the whole download
                // finished.
                Utils.setDownloadFlag("Group");
                if (Utils.isEContactsDownloadFinish)
                {
                    Utils.sendBroadcastWhenDownloadFinish(this);
                    // reset flag after send broadcast
                    Utils.setDownloadFlag("Reset");
                }

                // Offline login ends here, without a version check, migration, push token handling
                // or a processMessage call.
                return;
            }

            // 检查集群网络版本
            String netVer = lte.trunk.terminal.contacts.netUtils.client.Utils.getNetworkVersionString();
            // A null or empty version string ends login handling without calling processMessage.
            if (TextUtils.isEmpty(netVer))
            {
                ECLog.e(TAG, "network version is null, return");
                return;
            }
            // 网络版本低于4.0时不处理
            if ("4.0".compareToIgnoreCase(netVer) > 0)
            {
                // The check compares strings character by character: "3.9" makes "4.0" compare
                // greater and quits here, while "4.1" compares lower and carries on.
                ECLog.e(TAG, "network version not match, service will quit");
                return;
            }
            // 需要时将群静态数据迁移到cluster表
            if (EcontactFactory.getInstance().getGroupInfoDb().isNeedtoMvGrpInfo(getContentResolver()))
            {
                // 标识cluster数据正在更新中
                EcontactFactory.getInstance()
                    .getGroupInfoDb()
                    .setEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATING);
                // 将所有群的静态数据插入到cluster表
                EcontactFactory.getInstance().getGroupInfoDb().moveGroupInfoToECluster(getContentResolver());
                // 标识cluster数据已更新完毕
                EcontactFactory.getInstance()
                    .getGroupInfoDb()
                    .setEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATE_DONE);
            }
            // PS登录之前，PS push token check
            if (!EcontactFactory.getInstance().getPushStatusClient().isGroupPushReadyForLogin())
            {
                // The login is not processed while the token is not ready. A token is requested
                // only when the push service reports connected; otherwise nothing is requested
                // here.
                ECLog.i(TAG, "push token is not ready,request for push ready");

                if (mPushManager == null)
                {
                    mPushManager = new PushManager(getApplicationContext());
                }
                // PUSH 状态检测
                boolean isPushConnected = mPushManager.isConnected();
                ECLog.i(TAG, "GroupLogService: push service status is " + isPushConnected);

                if (isPushConnected)
                {
                    // 请求push token
                    EcontactFactory.getInstance().getPushStatusClient().requestGroupPushToken();
                }
                // 等待push token就绪后再处理登录
                return;
            }
            else
            {
                // push token is already ready,but we still need to check token version whether is updated...
                ECLog.i(TAG, "push token is ready,check push token ver to decide login or not");
                // A ready token whose version equals the recorded one means this login was already
                // handled. For example, recorded 3 and client 3 returns here; client 4 records 4
                // and goes on to processMessage.
                if (mPushTokenVer == EcontactFactory.getInstance().getPushStatusClient().getGroupPushTokenVer())
                {
                    ECLog.i(TAG, "push token no change, no need to relogin.");
                    return;
                }
                // update version recorded here as push token updated.
                mPushTokenVer = EcontactFactory.getInstance().getPushStatusClient().getGroupPushTokenVer();
            }
        }
        else if ("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE".equals(action))
        {
            // 群成员失败重下逻辑
            int type = intent.getIntExtra("type", -1);
            // Only type 3 with retryflag true has its member lists rebuilt. Other types, or a
            // false flag, reach processMessage with the intent unchanged.
            if (type == 3)
            {
                Boolean retryFlag = intent.getBooleanExtra("retryflag", false);
                if (retryFlag)
                {
                    // Writes the grouplist extra, plus GMEtag or groupmemberopid, into this same
                    // intent, which processMessage then receives.
                    boolean needRetry = handleGroupMemberRetryIntent(intent);
                    
                    // No group needs its members downloaded, so processMessage is skipped
                    // entirely.
                    if (!needRetry)
                    {
                        ECLog.e(TAG, "WFailureRetry, don't need retry group members");
                        return;
                    }
                    else
                    {
                        ECLog.e(TAG, "WFailureRetry, will retry group members");
                    }
                }
                else
                {
                    ECLog.e(TAG, "WFailureRetry, retryFlag is not failure retry");
                }
            }
        }

        // 处理各类消息，或者失败重试请求
        int resultCode = EcontactFactory.getInstance().getGroupLogManager().processMessage(intent);

        // 0 and 205 count as success; the retry log text lists them as OK and "Groups need full
        // download". Any other code clears the token version, and only a login also schedules a
        // retry.
        if ((0 != resultCode) && (205 != resultCode))
        {
            // 处理失败时清除记录的token版本，下次登录时重新处理
            mPushTokenVer = 0;

            if (ACTION_USER_LOGIN.equals(action))
            {
                // For the retry data, the login mode comes from Utils, not from the intent extra.
                int loginMode = Utils.getUserLoginMode();
                Bundle userBundle = null;

                try
                {
                    // An exception from the user query leaves userBundle null, which is handled
                    // like a missing user.
                    userBundle = SMManager.getDefaultManager().getUser();
                }
                catch (Exception e)
                {
                    ECLog.e(TAG, e.getMessage());
                }

                // Without the user bundle there is no number to store as retry data, so no alarm
                // is started.
                if (null == userBundle)
                {
                    ECLog.e(TAG, "private fail to get user info");
                    return;
                }
                else
                {
                    String userDn = userBundle.getString("userISDN");
                    // 启动失败重试定时器，重试PS登录，并设置重试消息
                    startFailureRetryAlarmForUserLogin(resultCode, userDn, loginMode);
                }
            }
        }
    }

    /**
     * 根据错误码获取对应的提示信息.
     *
     * @param errCode
     *            错误码
     * @return 提示信息，没有对应提示时返回null
     */
    private String getErrMsgByErrCode(int errCode)
    {
        // Only codes 10 and 302 have a message resource. Null for all others makes showError
        // return without a toast.
        switch (errCode)
        {
        case 10:
            return ResourceUtil.getString(this, "econtacts_default_download");
        case 302:
            return ResourceUtil.getString(this, "econtacts_network_abnormal");
        default:
            return null;
        }
    }

    private void showError(int errCode)
    {
        final String msg = getErrMsgByErrCode(errCode);
        if (TextUtils.isEmpty(msg))
        {
            return;
        }

        // Posting to the main looper creates the Toast on the main thread, whatever thread calls
        // showError.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                Toast.makeText(GroupLogService.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * 设置cluster数据的更新状态
     */
    private void setBtruncEclusterUpdateStatus(int updatestatus)
    {
        ContentValues status_value = new ContentValues();
        status_value.put("btrunc_cluster_update_status", updatestatus);
        // The status row is addressed by appending "updatestatus" to the provider URI. With no
        // selection, the provider decides which rows change; the count is only logged.
        Uri uri = Uri.withAppendedPath(EContactsContract.BTRUNC_ECLUSTER_UPDATE_STATUS_AUTHORITY_URI, "updatestatus");
        int modified = getContentResolver().update(uri, status_value, null, null);
        ECLog.i(TAG, "setBtruncEclusterUpdateStatus,modified num is: " + modified);
    }
    
    /**
     * 停止所有失败重试定时器
     */
    private void stopFailureRetryAlarmWhenLogout()
    {
        ECLog.i(TAG, "WFailureRetry,stopFailureRetryAlarmWhenLogout");
        
        // A fresh manager is built on each call with this service as context; nothing about alarms
        // is kept in this class.
        FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(this);
        failureRetryAlarm.stopAllFailureRetryAlarm();
    }
    
    /**
     * 启动失败重试定时器，重试PS登录，并设置重试消息
     */
    private void startFailureRetryAlarmForUserLogin(int errCode, String userDn, int loginMode)
    {
        ECLog.i(TAG,
                "WFailureRetry,startFailureRetryAlarmForUserLogin  errCode=" + errCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others] UserDN=" + IoUtils.getConfusedText(userDn) + " loginMode=" + loginMode);
        
        // 设置PS登录的失败重试信息
        FailureRetryDataManager.setLoginFailRetryData(userDn, loginMode);

        // 启动登录、推送失败重试
        FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(this);
        // The user number and login mode are stored with FailureRetryDataManager before the login
        // and push retry alarms are started.
        failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
    }

    /**
     * 处理群成员重下的请求
     * @param intent
     * @return 是否需要重试成员下载
     */
    private boolean handleGroupMemberRetryIntent(Intent intent)
    {
        // 查询所有需要重下群成员的群列表
        List<String> groupIdList = new ArrayList<String>();
        // These lists are filled in place. groupIdList stays index-aligned with whichever of the
        // other two the capability mode fills, and the other one stays empty.
        List<String> groupMemberOPId = new ArrayList<String>();
        List<String> GMEtagList = new ArrayList<String>();
        getGroupMembersNeedRequest(groupIdList,groupMemberOPId,GMEtagList);
        // 有需要重下群成员的群，则将其放入intent交由后续处理
        if(groupIdList.size()>0)
        {
            ECLog.i(TAG,"WFailureRetry,handleGroupMemberRetryIntent , groupIdList.size="+groupIdList.size()+" , groupIdList="+IoUtils.getConfusedText(groupIdList.toString()));
            ECLog.i(TAG,"WFailureRetry,handleGroupMemberRetryIntent , GroupLogService->GroupInfoProcessor will be called");
            // 重试的群组列表以","分隔放入intent
            intent.putExtra("grouplist", convertListToString(groupIdList));
            // GMEtag is checked first, but only one list can have entries because the capability
            // flag decides which one getGroupMembersNeedRequest fills.
            if(GMEtagList.size() > 0)
            {
                ECLog.i(TAG,"WFailureRetry,handleGroupMemberRetryIntent , GMEtagList.size="+GMEtagList.size()+" , GMEtagList="+IoUtils.getConfusedText(GMEtagList.toString()));
                intent.putExtra("GMEtag", convertListToString(GMEtagList));
            }
            else if(groupMemberOPId.size() > 0)
            {
                ECLog.i(TAG,"WFailureRetry,handleGroupMemberRetryIntent , groupMemberOPId.size="+groupMemberOPId.size()+" , groupMemberOPId="+IoUtils.getConfusedText(groupMemberOPId.toString()));
                intent.putExtra("groupmemberopid", convertListToString(groupMemberOPId));
            }
            
            // True means at least one group id was written into the intent.
            return true;
        }
        
        return false;    
    }
    
    /**
     * 查询所有需要重新下载群成员列表的群列表，最多不超过100个群
     * @param groupIdList
     * @param groupMemberOPId
     * @param GMEtagList
     */
    private void getGroupMembersNeedRequest(List<String> groupIdList, List<String> groupMemberOPId,List<String> GMEtagList)
    {
        // 是否具备群成员增量能力
        boolean hasGroupMemberDeltaCapability = getCapabilityFromDb("gproperty_group_member_delta_capability");
        
        // Parallel lists: position i of groupIdListTemp matches position i of the etag or opid
        // list for the current mode.
        ArrayList<String> groupIdListTemp = new ArrayList<String>();
        ArrayList<String> groupMemberOPIdTemp = new ArrayList<String>();
        ArrayList<String> GMEtagListTemp = new ArrayList<String>();
        
        String[] projection = { "group_number", 
                                "gmetag", "gmetag_version",
                                "group_member_opid", "group_member_version"};
        // Matches rows whose member data is behind, meaning an opid or gmetag is present and
        // differs from its stored version or has none. The explicit "is null" clauses are needed
        // because SQL <> with a null operand never evaluates to true.
        String selection = "(group_member_opid is not null               and (group_member_version<>group_member_opid                        or group_member_version is null                   )           )            or            (gmetag is not null                and (gmetag_version <> gmetag                        or gmetag_version is null                   )           )";
        
        // A null cursor leaves all three output lists empty, so the caller reports that no retry
        // is needed.
        Cursor c = getContentResolver().query(EContactsContract.Groups.CONTENT_URI, projection, selection, null, null);
        if(c == null)
        {
            ECLog.e(TAG, "fail to query grouplist in local db");
            return;
        }
        try
        {
            // 分析各个群的group_member_OPID跟group_member_version的值，来判断是否需要下载群成员
            c.moveToFirst();
            // Moving to the first row and back leaves the cursor before the first row, so
            // moveToNext in the loop visits every row, the first included.
            c.moveToPrevious();
            
            while(c.moveToNext())
            {
                String groupDN = c.getString(c.getColumnIndex("group_number"));
                
                String opId = c.getString(c.getColumnIndex("group_member_opid"));
                String memberVersion = c.getString(c.getColumnIndex("group_member_version"));
                
                String GMEtag = c.getString(c.getColumnIndex("gmetag"));
                String GMEtagVersion = c.getString(c.getColumnIndex("gmetag_version"));
                // The capability flag alone decides which pair of columns is compared for every
                // row.
                if (hasGroupMemberDeltaCapability)
                {
                    if (null == GMEtagVersion)
                    {
                        // A missing etag version is read as "0", so a row whose gmetag is "0" is
                        // not queued.
                        GMEtagVersion = "0";
                    }
                    
                    if (!GMEtagVersion.equals(GMEtag))
                    {
                        groupIdListTemp.add(groupDN);
                        GMEtagListTemp.add(GMEtag);
                    }
                }
                else
                {
                    if (null == memberVersion)
                    {
                        // A missing member version is read as "-1", so the row is queued unless
                        // its opid is also "-1".
                        memberVersion = "-1";
                    }
                    
                    if(!memberVersion.equals(opId))
                    {
                        groupIdListTemp.add(groupDN);
                        groupMemberOPIdTemp.add(opId);
                    }
                }
            }
        }
        finally
        {
            // The cursor is closed first. The ranking and capping that follow sit in this finally
            // block, so they run however the loop ends.
            c.close();
            
            // 获取已经有成员本地化的群列表
            ArrayList<String> hasMemberGrpDnList = EcontactFactory.getInstance().getGroupInfoDb().getHasMemberGrpDnList(getContentResolver());
            // A null list is treated as empty, so no group gets priority.
            if(hasMemberGrpDnList == null)
            {
                hasMemberGrpDnList = new ArrayList<String>();
            }
            
            ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , groupIdListTemp size is "+groupIdListTemp.size()+" , hasMemberGrpDnList size is "+hasMemberGrpDnList.size());
            List<String> needUpdateGroupIdList = new ArrayList<String>();
            List<String> needUpdateGroupMemberOPId = new ArrayList<String>();
            List<String> needUpdateGMEtagList = new ArrayList<String>();
                
            // 判断如果待更新列表是否在已有本地化成员列表中，如果在，直接加入更新列表（必选修更新）
            for(int i = 0; i < hasMemberGrpDnList.size(); i++)
            {
                // Groups that already have local members are taken out of the temporary lists
                // first. Removing the same index from the matching parallel list keeps the lists
                // aligned.
                int  index = groupIdListTemp.indexOf(hasMemberGrpDnList.get(i));
                if(index >= 0)
                {
                    String groupDn = groupIdListTemp.get(index);
                    needUpdateGroupIdList.add(groupDn);
                    groupIdListTemp.remove(index);
                    if (hasGroupMemberDeltaCapability)
                    {
                        needUpdateGMEtagList.add(GMEtagListTemp.get(index));
                        GMEtagListTemp.remove(index);
                    }
                    else
                    {
                        needUpdateGroupMemberOPId.add(groupMemberOPIdTemp.get(index));
                        groupMemberOPIdTemp.remove(index);
                    }
                    ECLog.i(TAG,"WFailureRetry,groupdn["+IoUtils.getConfusedText(groupDn)+"] need download members,and it is exist in hasMemberGrpDnList");
                }
            }
            
            // 已本地化成员的群少于100个时，补充其他待更新的群，总数不超过100
            if (hasMemberGrpDnList.size() < 100)
            {
                // Adds remaining groups until local plus added reaches 100. For example, 30 local
                // groups and 90 remaining adds 70, and up to 30 prioritised groups are appended
                // below, so the total stays at most 100.
                for (int i = 0; i < groupIdListTemp.size(); i++)
                {
                    groupIdList.add(groupIdListTemp.get(i));
                    if (hasGroupMemberDeltaCapability)
                    {
                        GMEtagList.add(GMEtagListTemp.get(i));
                    }
                    else
                    {
                        groupMemberOPId.add(groupMemberOPIdTemp.get(i));
                    }
                    // 只取不超过100个群
                    if (hasMemberGrpDnList.size() + groupIdList.size() == 100)
                    {
                        break; 
                    }
                }
            }
            else
            {
                ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , hasMemberGrpDnList size>=100,don't download more members");
            }
            
            ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , needUpdateGroupIdList size is "+needUpdateGroupIdList.size());
            // 已有本地化成员的群追加到列表末尾
            if(needUpdateGroupIdList.size() > 0)
            {
                // Groups with local members go after the newly added ones. Only one of the two id
                // lists has entries, so appending both keeps them aligned with groupIdList.
                groupIdList.addAll(needUpdateGroupIdList);
                GMEtagList.addAll(needUpdateGMEtagList);
                groupMemberOPId.addAll(needUpdateGroupMemberOPId);
            }
            
            ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , groupIdList.size="+groupIdList.size()+" , groupIdList="+IoUtils.getConfusedText(groupIdList.toString()));
            ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , GMEtagList.size="+GMEtagList.size()+" , GMEtagList="+IoUtils.getConfusedText(GMEtagList.toString()));
            ECLog.i(TAG,"WFailureRetry,getGroupMembersNeedRequest , groupMemberOPId.size="+groupMemberOPId.size()+" , groupMemberOPId="+IoUtils.getConfusedText(groupMemberOPId.toString()));
        }
    }

    /**
     * 根据数据库中的群属性判断是否具备该能力
     * 
     * @return Boolean
     */
    private boolean getCapabilityFromDb(String columnName)
    {
        // True only when the stored property is exactly "1"; null, empty or any other value means
        // the capability is absent.
        Boolean hasCapabilty = false;
        String capabilty = EcontactFactory.getInstance()
            .getGroupInfoDb()
            .getGroupPropertyFromDb(getContentResolver(), columnName);
        ECLog.i(TAG, "getCapabilityFromDb : columnName is " + columnName + ",capabilty is " + capabilty);
        if (!TextUtils.isEmpty(capabilty) && "1".equals(capabilty))
        {
            hasCapabilty = true;
        }
        return hasCapabilty;
    }
    
    /**
     * 将List<String>转换成String
     * @param strlist
     * @return
     */
    public String convertListToString(List<String> strlist)
    {
        // Joins with commas and no trailing separator, so a, b, c gives "a,b,c". Null or empty
        // input gives an empty string.
        StringBuilder stringBuffer = new StringBuilder();
        if(strlist != null && strlist.size()>0)
        {
            for(int i=0;i<strlist.size();i++)
            {
                if(i==0)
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
}
