/*
 * Holds the keys, integer change codes and broadcast action names shared by the contacts
 * controller, plus a few static helpers. A group's default contact modify id is saved, read and
 * removed through SharedPreferencesUtil under one fixed name, keyed by the group dn. Two static
 * flags track whether the contacts and group full downloads have finished; setDownloadFlag sets or
 * clears them. sendBroadcastWhenDownloadFinish sends a permission-guarded status broadcast. Login
 * status comes from SMManager and falls back to 0 on any exception.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.utils.SharedPreferencesUtil;
import lte.trunk.tms.api.sm.SMManager;

public class Utils
{

    /**
     * Log tag for the ECLog calls in this class.
     */
    private static final String TAG = "controllerUtils";

    public static final String UE_SCANNING_SWITCH = "UEScanningSwitch";

    // 选择成员时的key值
    public static final String GROUP_MEMBER_OPID = "groupmemberopid";

    // 上层获取组列表的key
    public static final int GROUP_LIST_DOWNLOAD = 1;

    // controller获取组成员的key
    public static final int GROUP_MEMBER_DOWNLOAD = 2;

    /**
     * With GROUP_LIST_DOWNLOAD and GROUP_MEMBER_DOWNLOAD this gives three separate download keys:
     * 1, 2 and 4.
     */
    public static final int SCAN_GRPLIST_DOWNLOAD = 4;

    // 广播时的info_change_type
    public static final String INFO_CHANGE_TYPE = "type";

    // 上层获取服务器能力的key
    public static final String SERVER_CAP = "servercap";

    public static final String SCANNING_SWITCH = "scanSwitch";

    public static final String CLUSTER_LIST_NAME = "clusterlistname";

    public static final String CLUSTER_LIST_DN = "clusterlistdn";

    public static final String CLUSTER_LIST_MODIFYID = "clusterlistmodifyid";

    public static final String RETRYFLAG = "retryflag";

    public static final String RETRYCOUNT = "retrycount";

    public static final String GMETAG = "GMEtag";

    public static final String GETAG = "GEtag";

    public static final String DYNAMIC_GROUP_ADD_LIST = "dgroupaddlist";

    public static final String DYNAMIC_GROUP_DEL_LIST = "dgroupdeletelist";

    public static final String DYNAMIC_GROUP_BUILD_LIST = "dgroupbuildlist";

    public static final String DYNAMIC_GROUP_MODIFY_NAME = "dgroupmodifyname";

    public static final String DYNAMIC_GROUP_MODIFY_DN = "dgroupmodifydn";

    public static final String DYNAMIC_GROUP_BUILD_NAME = "dgroupbuildname";

    public static final String DYNAMIC_GROUP_DELETE_DN = "dgroupdeletedn";

    public static final String DYNAMIC_GROUP_QUIT_DN = "dgroupquitdn";

    // 服务器能力值
    public static final String SERVER_CAP_SCAN_GRP_SWITCH = "1";

    public static final String GROUP_DN = "groupdn";

    public static final String GROUP_LIST = "grouplist";

    public static final String SCAN_GROUP_LIST = "scangrouplist";

    /**
     * Process-wide static flags that start false; setDownloadFlag sets and clears them, so a fresh
     * process treats both downloads as unfinished.
     */
    public static boolean isEContactsDownloadFinish = false;

    public static boolean isGroupDownloadFinish = false;

    /**
     * Private preference name, so callers reach the stored ids only through the three modify-id
     * methods below.
     */
    private static final String DEFAULT_CONTACT_MODIFY_ID = "default_contact_modify_id";

    /**
     * Several codes reuse the same numbers: this, GROUP_LIST_DOWNLOAD and GROUP_LIST_UPDATE are
     * all 1, so a code only means something together with the message that carries it.
     */
    public static final int ECONTACTS_LIST_DOWNLOAD = 1;

    public static final int GROUP_LIST_UPDATE = 1;

    public static final int GROUP_ATTRIBUTE_UPDATE = 2;

    public static final int GROUP_MEMBERS_UPDATE = 3;

    public static final String ACTION_DATA_CENTER_DATACHANGED = "lte.trunk.action.DATA_CENTER_DATACHANGED";

    /**
     * Update codes skip 4 and 8 to 10: group changes are 1 to 3, cluster changes 5 to 7 and
     * dynamic group actions 11 to 14.
     */
    public static final int CLUSTER_ATTRIBUTE_UPDATE = 5;

    public static final int CLUSTER_DELETE = 6;

    public static final int CLUSTER_GROUP_UPDATE = 7;

    public static final int DYNAMIC_GROUP_BUILD = 11;

    public static final int DYNAMIC_GROUP_MODIFY = 12;

    public static final int DYNAMIC_GROUP_DELETE = 13;

    public static final int DYNAMIC_GROUP_QUIT = 14;

    public static final String ACTION_CLEAR_USER_DATA = "lte.trunk.action.CLEAR_USER_DATA";

    public static final String ACTION_USER_PROFILE_INITIALIZED = "lte.trunk.action.USER_PROFILE_INITIALIZED";

    public static final String ACTION_USER_PROFILE_UPDATE = "lte.trunk.action.USER_PROFILE_UPDATE";

    public static final String ACTION_USER_LOGIN = "lte.trunk.action.USER_LOGIN";

    public static final String ACTION_USER_LOGOUT = "lte.trunk.action.USER_LOGOUT";

    /**
     * 用户服务器地址刷新
     */
    public static final String ACTION_USER_SERVER_ADDR_REFRESH = "lte.trunk.action.ACTION_USER_SERVER_ADDRESS_REFRESH";

    /**
     * 用于发送用户数据库状态改变时的广播action
     */
    public static final String ACTION_USER_DATABASE_STATUS = "lte.trunk.action.ECONTACTSPROVIDER_STATUS_CHANGED";

    /**
     * SIP注册完成广播
     */
    public static final String ACTION_SIP_REGISTERED = "lte.trunk.tapp.action.EAPP_REGISTED";

    public static final String ACTION_FAILURE_RETRY_ALARM = "lte.trunk.action.ACTION_FAILURE_RETRY_ALARM";

    public static final String ACTION_AFFILIATED_GROUP_NOTIFY =
            "lte.trunk.terminal.intent.action.AFFILIATED_GROUP_NOTIFY";

    public static final String ACTION_CURRENT_GROUP_UPLOAD_SERVICE = "lte.trunk.action.uploadCurrentClusterAndGroup";

    public static final String ACTION_CONTACT_PROCESS_RESTART = "lte.trunk.action.ACTION_CONTACT_PROCESS_RESTART";

    public static final String ACTION_ECON_INFO_CHANGE = "lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE";

    public static final String ACTION_GROUP_NOTIFY = "lte.trunk.terminal.intent.action.GROUP_NOTIFY";

    /**
     * 更新群列表动态消息的noti
     */
    public static final String ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE =
            "lte.trunk.terminal.intent.action.ACTION_ECON_DYNAMIC_GROUP_INFO_CHANGE";

    /**
     * 集群上线承载变化noti
     */
    public static final String ACTION_ECON_UPLINK_INFO_CHANGE =
            "lte.trunk.terminal.intent.action.ACTION_ECON_UPLINK_INFO_CHANGE";

    /**
     * 联系人组织配置变更noti
     */
    public static final String ACTION_ECON_PROFILE_CHANGE =
            "lte.trunk.terminal.intent.action.ACTION_ECON_PROFILE_CHANGE";

    public static final String ACTION_RESUBSCRIBE_GROUP = "lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_GROUP";

    public static final String ACTION_SUBSCRIBE_GROUP_TIMEOUT_RETRY =
            "lte.trunk.terminal.intent.action.SUBSCRIBE_GROUP_TIMEOUT_RETRY";

    public static final String ACTION_SUBSCRIBE_AFFILIATEDGROUP_TIMEOUT_RETRY =
            "lte.trunk.terminal.intent.action.SUBSCRIBE_AFFILIATEDGROUP_TIMEOUT_RETRY";

    public static final String ACTION_RESUBSCRIBE_AFFILIATEDGROUP =
            "lte.trunk.terminal.intent.action.ACTION_RESUBSCRIBE_AFFILIATEDGROUP";

    public static final String ACTION_RESUBSCRIBE_FOR_INCREMENT =
            "lte.trunk.terminal.intent.action.ACTION_ESUBSCRIBE_FOR_INCREMENT";

    public static final String ACTION_NEXT_SUBSCRIBE_GROUP =
            "lte.trunk.terminal.intent.action.ACTION_NEXT_SUBSCRIBE_GROUP";

    public static final String ACTION_PUBLISH_AFFILIATED_GROUP_RESULT =
            "lte.trunk.terminal.intent.action.PUBLISH_AFFILIATED_GROUP_RESULT";

    /**
     * 下载群组文档失败的广播
     */
    public static final String ACTION_DOWNLOAG_FAILED_GROUPDOC =
            "lte.trunk.terminal.intent.action.ACTION_DOWNLOAG_FAILED_GROUPDOC";

    /**
     * 保存默认群组用户的ContactModifyId
     * 
     * @param groupDn 群组dn
     * @param defaultContactModifyId 默认群组成员ContactModifyId
     */
    public static void saveDefaultContactModifyId(Context context, String groupDn, int defaultContactModifyId)
    {
        // The group dn is the key, and the read and delete methods below use the same name and
        // key, so all three act on the same entry.
        SharedPreferencesUtil.setSharedPreferenceValueSupportCrossProcess(DEFAULT_CONTACT_MODIFY_ID,
                groupDn,
                defaultContactModifyId);
    }

    /**
     * 获取默认群组用户的ContactModifyId
     * 
     * @param context Context
     * @param groupDn String
     * @return 默认群组用户的modifyId 若无保存，默认返回0
     */
    public static int getDefaultContactModifyId(Context context, String groupDn)
    {
        // Passes Integer.class and a default of 0; per the contract above, a dn with nothing saved
        // yields 0, which looks the same as a stored 0.
        Integer value = SharedPreferencesUtil.getSharedPreferenceValueSupportCrossProcess(DEFAULT_CONTACT_MODIFY_ID,
                groupDn, Integer.class, 0);
        return value.intValue();
    }

    /**
     * 删除默认群组用户的ContactModifyId
     * 
     * @param context Context
     * @param groupDn String
     */
    public static void deleteDefaultContactModifyId(Context context, String groupDn)
    {
        // Removes the same name and dn pair, so a later getDefaultContactModifyId for this dn
        // falls back to 0.
        SharedPreferencesUtil.removeSharedPreferenceValueSupportCrossProcess(DEFAULT_CONTACT_MODIFY_ID, groupDn);
    }

    /**
     * 获取用户登录模式，即登录还是注销
     * 
     * @return 用户登录模式，获取失败时返回0
     */
    public static int getUserLoginMode()
    {
        // Returned unchanged if the call below throws, so a failure and a real status of 0 look
        // the same to callers.
        int loginMode = 0;
        try
        {
            loginMode = SMManager.getDefaultManager().getLoginStatus();
        }
        catch (Exception e)
        {
            // Only the message is logged and the exception is swallowed, so this method never
            // throws.
            ECLog.e(Utils.TAG, e.getMessage());
        }
        return loginMode;

    }

    /**
     * 用于判断字符串是否为数字
     * 
     * @param str 待判断的字符串
     * @return 全部由数字组成（或为空串）时返回true
     */
    public static boolean isNumeric(String str)
    {

        // The pattern is compiled on every call; with matches() the whole string must be ASCII
        // digits, and * allows zero of them, so "" and "123" give true while "12a", "-1" and " 1"
        // give false; a null str throws NullPointerException from matcher.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches())
        {
            return false;
        }
        return true;
    }

    /**
     * 设置对应的任务完成标记，或重置全部标记为未完成
     * 
     * @param task String
     */
    public static void setDownloadFlag(String task)
    {
        // Logs every call, including task names that match no branch.
        ECLog.i(TAG, "setDownloadFlag, task is: " + task);

        // The literal is on the left, so the match is exact and case-sensitive and a null task
        // changes nothing; "EContacts" sets only the contacts flag and "Group" only the group
        // flag.
        if ("EContacts".equals(task))
        {
            isEContactsDownloadFinish = true;

        }
        else if ("Group".equals(task))
        {
            isGroupDownloadFinish = true;
        }
        else if ("Reset".equals(task))
        {
            // "Reset" is the only way here to clear the flags; for example, after both "EContacts"
            // and "Group" it puts both back to false.
            isEContactsDownloadFinish = false;
            isGroupDownloadFinish = false;
        }
    }
    /**
     * 通知业务层组织个人数据已全部全量下载完成
     * 
     * @param context Context
     */
    public static void sendBroadcastWhenDownloadFinish(Context context)
    {
        // Neither download flag is checked here, so the broadcast goes out whenever this is
        // called.
        Intent intent = new Intent();
        // The extra flag is added only when SDK_INT is 26 or higher; older releases get the intent
        // without it.
        if(Build.VERSION.SDK_INT>=26)
        {
            intent.addFlags(0x01000000);
        }
        intent.setAction("lte.trunk.terminal.intent.action.ACTION_DOWNLOAD_STATUS");
        // Status 1 is the only value this method sends.
        intent.putExtra("status", 1);
        // Only receivers that hold this permission get the broadcast.
        context.sendBroadcast(intent, "lte.trunk.permission.ECONTACTSPROVIDER_STATUS_CHANGED");
        ECLog.i(TAG, "sendDownloadBroadcast finished");
    }
}
