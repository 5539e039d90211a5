/*
 * Receives push-service broadcast intents through processMessage and keeps two independent push
 * tokens, one for groups and one for econtacts. Each token is told apart by its app ID. On an
 * "available" broadcast it registers a callback action with PushManager and requests both tokens.
 * The push service then answers with intents whose "msgtype" extra selects token-obtained,
 * token-released or push-message handling. Obtained tokens are stored here and in AppServerInfo,
 * and may restart a login service. Push messages whose token ID matches the stored one are routed
 * by command and para to GroupInfoUpdateListener callbacks, or to a delayed timer that starts an
 * econtacts download in EcontactsLogService.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import lte.trunk.terminal.contacts.EcontactsLogService;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.utils.RandomUtils;
import lte.trunk.tms.api.push.PushManager;
import lte.trunk.tms.api.push.PushMsg;
import lte.trunk.tms.api.push.ReturnInfo;
import lte.trunk.tms.api.push.Token;
import lte.trunk.tms.api.sm.SMManager;

/**
 * PushStatusClient
 * push服务客户端，建立与push服务的连接，处理push服务网络状态变化的提示信息
 *
 */
public class PushStatusClient
{
    private static final String TAG = "PushStatusClient";
    
    /**
     * Broadcast actions handled by processMessage: STARTED only resets the request flags,
     * AVAILABLE requests both tokens, and UNAVAILABLE drops both tokens locally.
     */
    public static final String ACTION_PUSH_STATUS_STARTED = "lte.trunk.action.PUSH_SERVICE_STARTED";
    
    public static final String ACTION_PUSH_STATUS_AVAILABLE = "lte.trunk.action.PUSH_SERVICE_AVAILABLE";
    
    public static final String ACTION_PUSH_STATUS_UNAVAILABLE = "lte.trunk.action.PUSH_SERVICE_UNAVAILABLE";
    
    /**
     * Callback actions registered with PushManager, one per app ID. The same string is also used
     * as the extra key that holds the Token, ReturnInfo or PushMsg parcel in the callback intent.
     */
    public static final String ACTION_ECON_GROUPPUSH_PROCESS = "lte.trunk.action.econtact.group.PUSH_PROCESS";
    
    public static final String ACTION_ECON_ADDRPUSH_PROCESS = "lte.trunk.action.econtact.addr.PUSH_PROCESS";
    
    /**
     * Value put under INFO_CHANGE_TYPE in the ACTION_ECON_INFO_CHANGE intent that the delayed
     * download timer sends to EcontactsLogService.
     */
    public static final int ECONTACTS_LIST_DOWNLOAD = 1;
    
    public static final String ACTION_ECON_INFO_CHANGE = "lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE";
    
    public static final String INFO_CHANGE_TYPE = "type";
    
    /**
     * pushtype labels that processMessage passes to onProcessPushMsg to pick which stored token an
     * incoming message must match.
     */
    public static final String PUSH_CONTACTS_MSG = "contacts";
    
    public static final String PUSH_GROUP_MSG = "group";

    /**
     * Values of the "msgtype" extra in callback intents, compared in both processMessage switches;
     * any other value, including the -1 default, reaches the default branch.
     */
    private static final int MSG_ON_TOKEN_OBTAIN = 0x1e32;
    
    private static final int MSG_ON_TOKEN_RELEASE = 0x1e33;

    private static final int MSG_PROCESS_MESSAGE = 0x1e34;

    /**
     * App IDs used for the group and econtacts push registrations. A Token's or ReturnInfo's app
     * ID is compared with these to decide which half of the state it updates.
     */
    private static final String APP_ID_GROUP_V4 = "1011";

    private static final String APP_ID_ECONTACT_V4 = "1012";

    /**
     * PushMsg property key whose value selects the command branch: DownLoad, Update or Delete; all
     * comparisons are case sensitive.
     */
    private static final String PUSH_COMMAND = "pushmsgcmd";

    private static final String UPDATE_CMD = "Update";

    private static final String DOWNLOAD_CMD = "DownLoad";

    private static final String DELETE_CMD = "Delete";

    /**
     * PushMsg property key whose value picks the target inside a command branch, matched against
     * the para constants below.
     */
    private static final String PUSH_PARA = "para";
    
    private static final String PUSH_GETAG = "GEtag";

    private static final String PUSH_GMETAG = "GMEtag";

    private static final String GROUPLIST_PUSH = "GroupList";

    private static final String GROUPATTR_PUSH = "GroupAttribute";

    private static final String GROUPMEMBER_PUSH = "GroupMember";
    
    /**
     * The lower-case "groupcluster" is matched only under Delete, while "GroupCluster" below is
     * matched only under Update, so the two spellings are not interchangeable.
     */
    private static final String GROUPCLUSTER_PUSH = "groupcluster";
    
    private static final String CLUSTERGROUP_PUSH = "GroupCluster";

    private static final String ECONTACTS_PUSH = "Contacts";
    private static final String SCANGRP_PUSH = "ScaningGroup";

    /**
     * PushMsg property keys for the DN, name and modification ID carried by group and cluster
     * update or delete messages.
     */
    private static final String PUSH_GROUPDN = "GroupDN";

    private static final String PUSH_CLUSTERDN = "clusterDn";
    private static final String PUSH_CLUSTERNAME = "clustername";
    private static final String PUSH_CLUSTER_MODIFYID = "modifiedID";
    
    private static final String CLUSTERATTR_PUSH = "GroupClusterAttribute";

    private Context mContext;

    /**
     * Group listeners, kept free of duplicates (by equals) at registration and walked in order for
     * every group push notification.
     */
    private ArrayList<GroupInfoUpdateListener> mListeners;

    // listener list used for econtacts info update.
    private ArrayList<EContactsInfoUpdateListener> mEContactsListeners;

    /**
     * Token ID of the current group token, or null before one arrives or after a release; incoming
     * group push messages must carry exactly this ID.
     */
    private String mGroupPushToken = null;

    private String mContactsPushToken = null;

    /**
     * True from a non-empty group token obtain until the next release; exposed through
     * isGroupPushReadyForLogin.
     */
    private boolean isGroupPushReady = false;

    private boolean isContactPushReady = false;

    private PushManager mPushManager;

    private boolean mPushServiceStarted = false;

    /**
     * Guard that makes a second requestGroupPushToken return early while an answer is pending. It
     * is cleared when a token answer arrives, on a release callback, on STARTED and on
     * UNAVAILABLE.
     */
    private boolean isReqGroupTokenInProcess = false;

    private boolean isReqEcontactsTokenInProcess = false;
    
    /**
     * Counts successful group token obtains. It starts at 0 and is never reset, so a reader
     * holding an older value can tell that a new token has arrived since.
     */
    private int mGroupPushTokenVer = 0;
    
    private int mEcontactsPushTokenVer = 0;
    
    /**
     * Set together with isGroupPushReady. processToken reads it right after onTokenObtained to
     * decide whether the group login service should be restarted.
     */
    private boolean mHasGroupToken = false;

    private boolean mHasEcontactsToken = false;
    
    /**
     * Callbacks invoked from onProcessPushMsg, one per DownLoad, Update or Delete para; a listener
     * is called only when its token ID matched.
     */
    public interface GroupInfoUpdateListener
    {
        /**
         * tag comes from the GEtag property and may be null; it is passed on unchecked.
         */
        void onGroupListUpdate(String tag);

        void onGroupAttrUpdate(String dn);

        /**
         * Only dn is checked for emptiness before this call; opid and tag may be null.
         */
        void onGroupMemberUpdate(String dn, String opid, String tag);      

        void onScanGroupListUpdate();
        
        /**
         * Called only for a Delete command whose para is "groupcluster", with a non-empty cluster
         * DN.
         */
        void onClusterDelete(String dn);
        
        void onClusterAttrUpdate(String dn, String name);
        
        /**
         * Called for an Update with para "GroupCluster". The DN is non-empty, but modifyedID may
         * be null.
         */
        void onClusterOrGroupUpdate(String clusterdn, String modifyedID);
    }

    // interface for econtacts list's info update.
    public interface EContactsInfoUpdateListener
    {
        void onEContactsListUpdate();
    }

    /**
     * Both listener lists start empty. Nothing talks to the push service until processMessage
     * receives an action.
     */
    public PushStatusClient(Context context)
    {
        mContext = context;
        mListeners = new ArrayList<GroupInfoUpdateListener>();

        // Create a list for econtacts list's listener
        mEContactsListeners = new ArrayList<EContactsInfoUpdateListener>();
    }
   
    /**
     * Single entry point for every push-related intent, dispatched by action. A null intent is
     * logged and ignored.
     */
    public void processMessage(Intent intent)
    {
        if (null == intent)
        {
            ECLog.e(TAG, "processMessage(), intent = null.");
            return;
        }
        String action = intent.getAction();
       
        // Only records the started state and clears both request flags; tokens are requested
        // later, on the AVAILABLE broadcast.
        if (action.equals(ACTION_PUSH_STATUS_STARTED))
        {
            setPushServiceStarted(true);
        }
        else if (action.equals(ACTION_PUSH_STATUS_AVAILABLE))
        {
            // The two requests are independent; each is skipped on its own if its own request is
            // already pending.
            requestGroupPushToken();
            requestEcontactsPushToken();
        }
        else if (action.equals(ACTION_PUSH_STATUS_UNAVAILABLE))
        {
            // Tokens are cleared locally without calling PushManager. The request flags are
            // cleared so the next AVAILABLE broadcast can request again.
            releaseGroupPushToken();
            releaseEcontactsPushToken();
            setReqGroupTokenStatus(false);
            setReqEcontactsTokenStatus(false);
        }
        else if (action.equals(ACTION_ECON_GROUPPUSH_PROCESS))
        {
            // msgtype stays -1 when the extra is missing or reading it throws, which lands in the
            // default branch and only logs.
            int msgType = -1;
            try
            {
                msgType = intent.getIntExtra("msgtype", -1);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "wrong msgType, exception is: " + Arrays.toString(e.getStackTrace()));
            }
            ECLog.i(TAG, "processMessage for group msgtype is: " + msgType);
            switch (msgType)
            {
                case MSG_ON_TOKEN_OBTAIN:
                    // The parcel is stored under the action name itself. A null token ends
                    // processing of this intent before any state changes.
                    Token token = intent.getParcelableExtra(ACTION_ECON_GROUPPUSH_PROCESS);
                    if (token == null)
                    {
                        ECLog.e(TAG, "callback token obtain is null, action is: " + ACTION_ECON_GROUPPUSH_PROCESS);
                        return;
                    }
                    processToken(token);                                        
                    break;
                case MSG_ON_TOKEN_RELEASE:
                    ReturnInfo returnInfo = intent.getParcelableExtra(ACTION_ECON_GROUPPUSH_PROCESS);
                    onTokenReleased(returnInfo);
                    break;
                case MSG_PROCESS_MESSAGE:
                    PushMsg pushmsg = intent.getParcelableExtra(ACTION_ECON_GROUPPUSH_PROCESS);
                    // Push messages are acted on only while the user is logged in online and the
                    // provider status is 1; otherwise they are dropped without a log.
                    if (UserManagerUtils.isUserOnLineLogin() && 1 == getUserDbStatus())
                    {
                        onProcessPushMsg(pushmsg, PUSH_GROUP_MSG);
                    }
                    break;
                default:
                    ECLog.e(TAG, "msgType error,quit");
            }

        }
        else if (action.equals(ACTION_ECON_ADDRPUSH_PROCESS))
        {
            
            // Mirrors the group branch; only the extra key and the pushtype passed to
            // onProcessPushMsg differ.
            int msgType = -1;
            try
            {
                msgType = intent.getIntExtra("msgtype", -1);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "wrong msgType, exception is: " + Arrays.toString(e.getStackTrace()));
            }
            ECLog.i(TAG, "processMessage for econtacts msgtype is: " + msgType);
            switch (msgType)
            {
                case MSG_ON_TOKEN_OBTAIN:
                    Token token = intent.getParcelableExtra(ACTION_ECON_ADDRPUSH_PROCESS);
                    if (token == null)
                    {
                        ECLog.e(TAG, "callback token obtain is null, action is: " + ACTION_ECON_ADDRPUSH_PROCESS);
                        return;
                    }
                    processToken(token);
                    break;
                case MSG_ON_TOKEN_RELEASE:
                    ReturnInfo returnInfo = intent.getParcelableExtra(ACTION_ECON_ADDRPUSH_PROCESS);
                    onTokenReleased(returnInfo);
                    break;
                case MSG_PROCESS_MESSAGE:
                    PushMsg pushmsg = intent.getParcelableExtra(ACTION_ECON_ADDRPUSH_PROCESS);
                    if (UserManagerUtils.isUserOnLineLogin() && 1 == getUserDbStatus())
                    {
                        onProcessPushMsg(pushmsg, PUSH_CONTACTS_MSG);
                    }
                    break;
                default:             
                    ECLog.e(TAG, "msgType error,quit");
            }
        }
    }

    /**
     * Updates token state first through onTokenObtained, so the mHas flags already reflect this
     * token. The matching login service is then restarted only when the token ID was non-empty;
     * for example, an empty group token leaves mHasGroupToken false and nothing is started.
     */
    private void processToken(Token token)
    {
        onTokenObtained(token);
        
        String appID = token.getAppId();
        String classOfLoginService = null;
        if (APP_ID_GROUP_V4.equals(appID))
        {
            if (true == mHasGroupToken)
            {
                classOfLoginService = "lte.trunk.terminal.contacts.GroupLogService";
            }
        }
        else if (APP_ID_ECONTACT_V4.equals(appID))
        {
            if (true == mHasEcontactsToken)
            {
                classOfLoginService = "lte.trunk.terminal.contacts.EcontactsLogService";   
            }
        }
        
        if (null != classOfLoginService)
        {
            Bundle userBundle = null;
            int loginMode = 0;
            
            try
            {
                // If getLoginStatus throws, loginMode keeps its initial 0, which the check below
                // treats the same as a reported 0.
                loginMode = SMManager.getDefaultManager().getLoginStatus();
            }
            catch (Exception e)
            {
                ECLog.e(TAG, e.getMessage());
            }
            
            int userDbStatus = getUserDbStatus();
            
            // The only case that restarts login: a login status of 0 and a provider status of 1.
            // Any other pair is just logged.
            if (0 == loginMode && 1 == userDbStatus)
            {
                ECLog.i(TAG, "TMO User is already online login, plz restart group server login process in econtacts");
                
                try
                {
                    userBundle = SMManager.getDefaultManager().getUser();
                }
                catch (Exception e)
                {
                    ECLog.e(TAG, e.getMessage());
                }
                // Without the user bundle there is no ISDN to send, so no service is started.
                if (null == userBundle)
                {
                    ECLog.e(TAG, "TMO fail to get user info");
                    return;
                }
                try
                {
                    String userDN = userBundle.getString("userISDN");
                    // An explicit intent aimed at the chosen service class in this app's own
                    // package, carrying the user's ISDN and the login mode.
                    Intent intent1 = new Intent("lte.trunk.action.USER_LOGIN");
                    intent1.putExtra("userISDN", userDN);
                    intent1.putExtra("loginMode", loginMode);
                    intent1.setComponent(new ComponentName(mContext.getPackageName(), classOfLoginService));
                    mContext.startService(intent1);
                }
                catch (Exception ex1)
                {
                    ECLog.e(TAG, "public mode fail to get userBundle exception");
                    ECLog.e(TAG, Arrays.toString(ex1.getStackTrace()));
                }
            }       
            else
            {
                ECLog.i(TAG, "fail to start service. login mode is: " + loginMode + " and dbStatus is: " + userDbStatus);
            }
        }
    }

    public boolean isPushServiceStarted()
    {
        return mPushServiceStarted;
    }

    /**
     * Besides storing the flag, it clears both request guards, so a request pending before the
     * push service (re)started no longer blocks a new one.
     */
    public void setPushServiceStarted(boolean isPushServiceStarted)
    {
        mPushServiceStarted = isPushServiceStarted;

        setReqGroupTokenStatus(false);
        setReqEcontactsTokenStatus(false);        
    }

    /**
     * Requests a group token asynchronously. The answer arrives later as an
     * ACTION_ECON_GROUPPUSH_PROCESS intent with the token-obtain msgtype, handled by processToken.
     */
    public void requestGroupPushToken()
    {
        ECLog.i(TAG, "enter request group push token");

        if (getReqGroupTokenStatus())
        {
            ECLog.i(TAG, "request group push token is in process, don't request token any more");
            return;
        }
        // The flag is set before the release below; the release does not touch it, so the pending
        // state holds until an answer or reset clears it.
        setReqGroupTokenStatus(true);

        // when request group push token, release group push token first, and
        // reset the token and the ready flag.
        releaseGroupPushToken();

        if (mPushManager == null)
        {
            // Created lazily and shared by the group and econtacts requests.
            mPushManager = new PushManager(mContext);
        }
        // register the action that receives the push callbacks
        mPushManager.addAction(APP_ID_GROUP_V4, ACTION_ECON_GROUPPUSH_PROCESS);

        // The result is only logged; a failed request leaves the in-process flag set until
        // STARTED, UNAVAILABLE or a callback clears it.
        int result = mPushManager.requestToken(APP_ID_GROUP_V4);
        ECLog.i(TAG, "request group push token, result is " + result);
    }

    /**
     * Local reset only: clears the group server's push token in AppServerInfo, the stored ID and
     * both ready flags. It leaves the request flag alone.
     */
    private void releaseGroupPushToken()
    {
        ECLog.i(TAG, "enter release group push token");

        AppServerInfo.getInstance().getGroupServer().setPushToken(null);
        mGroupPushToken = null;
        isGroupPushReady = false;
        
        mHasGroupToken = false;
    }

    private void setReqGroupTokenStatus(boolean isprocess)
    {
        isReqGroupTokenInProcess = isprocess;
    }

    private boolean getReqGroupTokenStatus()
    {
        return isReqGroupTokenInProcess;
    }

    /**
     * Econtacts counterpart of requestGroupPushToken, using its own app ID, callback action and
     * in-process flag.
     */
    public void requestEcontactsPushToken()
    {
        ECLog.i(TAG, "enter request econtacts push token");

        if (getReqEcontactsTokenStatus())
        {
            ECLog.i(TAG, "request econtacts push token is in process, don't request token any more");
            return;
        }
        setReqEcontactsTokenStatus(true);

        // when request econtacts push token, release econtacts push token first, and
        // reset the token and the ready flag.
        releaseEcontactsPushToken();

        if (mPushManager == null)
        {
            mPushManager = new PushManager(mContext);
        }
        // register the action that receives the push callbacks
        mPushManager.addAction(APP_ID_ECONTACT_V4, ACTION_ECON_ADDRPUSH_PROCESS);

        int result = mPushManager.requestToken(APP_ID_ECONTACT_V4);
        ECLog.i(TAG, "request econtacts push token, result is " + result);
    }

    /**
     * Econtacts counterpart of releaseGroupPushToken, clearing the address book server's push
     * token instead.
     */
    private void releaseEcontactsPushToken()
    {
        ECLog.i(TAG, "enter release econtacts push token");

        AppServerInfo.getInstance().getAddressbookServer().setPushToken(null);
        mContactsPushToken = null;
        isContactPushReady = false;
        
        mHasEcontactsToken = false;
    }

    private void setReqEcontactsTokenStatus(boolean isprocess)
    {
        isReqEcontactsTokenInProcess = isprocess;
    }

    private boolean getReqEcontactsTokenStatus()
    {
        return isReqEcontactsTokenInProcess;
    }

    /**
     * get all registered group info listener array
     */
    public ArrayList<GroupInfoUpdateListener> getGroupListeners()
    {
        return mListeners;
    }

    /**
     * register group info update listener based on the request from other
     * module
     */
    public void registerGroupInfoUpdateListener(GroupInfoUpdateListener listener)
    {
        // A null listener is only logged. A listener equal to one already present is ignored, and
        // the list is recreated if it is null.
        if (listener != null)
        {
            ECLog.i(TAG, "registerGroupInfoUpdateListener, listener : " + IoUtils.getConfusedText(listener.toString()));
            if (mListeners != null)
            {
                for (GroupInfoUpdateListener lis : mListeners)
                {
                    if (lis != null && lis.equals(listener))
                    {
                        return;
                    }
                }
            }
            else
            {
                mListeners = new ArrayList<GroupInfoUpdateListener>();
            }
            mListeners.add(listener);
        }
        else
            ECLog.i(TAG, "registerGroupInfoUpdateListener, listener is null.");
    }

    /**
     * register econtacts list's info update listener based on the
     * request from other module
     */
    public void registerEContactsInfoUpdateListener(EContactsInfoUpdateListener listener)
    {
        // Same duplicate and null rules as registerGroupInfoUpdateListener, applied to the
        // econtacts list.
        if (listener != null)
        {
            ECLog.i(TAG, "registerEContactsInfoUpdateListener, listener : " + IoUtils.getConfusedText(listener.toString()));
            if (mEContactsListeners != null)
            {
                for (EContactsInfoUpdateListener lis : mEContactsListeners)
                {
                    if (lis != null && lis.equals(listener))
                    {
                        return;
                    }
                }
            }
            else
            {
                mEContactsListeners = new ArrayList<EContactsInfoUpdateListener>();
            }
            mEContactsListeners.add(listener);
        }
        else
            ECLog.i(TAG,"registerEContactsInfoUpdateListener, listener is null.");
    }

    /**
     * Stores a non-empty token ID for the matching app ID; an empty one may trigger a new request.
     * Tokens with any other app ID change nothing.
     */
    private void onTokenObtained(Token token)
    {
        String appID = token.getAppId();
        
        ECLog.i(TAG, "onTokenObtained, app id is " + appID);
        if (APP_ID_GROUP_V4.equals(appID))
        {
            // the token request has been answered, so clear the request flag
            setReqGroupTokenStatus(false);

            // Only a non-empty ID counts as a usable token. It updates the field, ready flags,
            // version counter and AppServerInfo together.
            if (!TextUtils.isEmpty(token.getTokenID()))
            {
                mGroupPushToken = token.getTokenID();
                isGroupPushReady = true;
                
                mGroupPushTokenVer++;
                
                AppServerInfo.getInstance().getGroupServer().setPushToken(token.getTokenID());
                AppServerInfo.getInstance().getGroupServer().setToken(token); // 保存整个token
                ECLog.i(TAG, "token id is " + IoUtils.getConfusedText(token.getTokenID()));
                                
                mHasGroupToken = true;
            }
            else
            {
                // An empty token ID is retried only when the network version string sorts at or
                // above "4.0" by case-insensitive string comparison. For example, "4.1" gives a
                // negative result and retries, "3.0" gives a positive one and does not, and an
                // empty or null version returns at once.
                ECLog.i(TAG, "token id is " + IoUtils.getConfusedText(token.getTokenID()));
                String netVer = Utils.getNetworkVersionString();
                if (TextUtils.isEmpty(netVer))
                {
                    ECLog.i(TAG, "onTokenObtained, netVer is null,return");
                    return;
                }
                
                if (("4.0").compareToIgnoreCase(netVer) <= 0)
                {
                    // This call is not blocked, because the in-process flag was cleared above;
                    // that is why the flag is cleared before the token is inspected.
                    requestGroupPushToken();
                }
            }
        }
        else if (APP_ID_ECONTACT_V4.equals(appID))
        {
            // the token request has been answered, so clear the request flag
            setReqEcontactsTokenStatus(false);

            if (!TextUtils.isEmpty(token.getTokenID()))
            {
                mContactsPushToken = token.getTokenID();
                isContactPushReady = true;
                mEcontactsPushTokenVer++;
                
                AppServerInfo.getInstance().getAddressbookServer().setPushToken(token.getTokenID());
                AppServerInfo.getInstance().getAddressbookServer().setToken(token);// 保存整个token
                ECLog.i(TAG, "token id is " + IoUtils.getConfusedText(token.getTokenID()));
                
                mHasEcontactsToken = true;
            }
            else
            {
                ECLog.i(TAG, "token id is " + IoUtils.getConfusedText(token.getTokenID()));
                
                String netVer = Utils.getNetworkVersionString();
                if (TextUtils.isEmpty(netVer))
                {
                    ECLog.i(TAG, "onTokenObtained, netVer is null,return");
                    return;
                }
                
                if (("4.0").compareToIgnoreCase(netVer) <= 0)
                {
                    requestEcontactsPushToken();
                }
            }
        }        
    }

    /**
     * Handles the push service's release callback: clears the token, ready flags, AppServerInfo
     * push token and request flag for the named app ID. A null ReturnInfo or an unknown app ID
     * changes nothing.
     */
    private void onTokenReleased(ReturnInfo returnInfo)
    {
        if (returnInfo == null)
        {
            ECLog.e(TAG, "onTokenReleased, returnInfo is null");
            return;
        }

        String appID = returnInfo.getAppId();
        ECLog.i(TAG, "onTokenReleased, app id is " + appID);

        if (APP_ID_ECONTACT_V4.equals(appID))
        {
            mContactsPushToken = null;
            isContactPushReady = false;
            AppServerInfo.getInstance().getAddressbookServer().setPushToken(null);
            
            mHasEcontactsToken = false;
            setReqEcontactsTokenStatus(false);
        }
        else if (APP_ID_GROUP_V4.equals(appID))
        {
            mGroupPushToken = null;
            isGroupPushReady = false;
            AppServerInfo.getInstance().getGroupServer().setPushToken(null);
            
            mHasGroupToken = false;
            setReqGroupTokenStatus(false);
        }
    }

    /**
     * Accepts a message only when its token ID equals the stored token for pushtype. It then
     * routes it by command and para to listeners or to the download timer. An unknown pushtype
     * leaves pushToken null, so the message is logged and dropped.
     */
    private void onProcessPushMsg(PushMsg pushmsg, String pushtype)
    {
        ECLog.i(TAG, "enter onProcessPushMsg, push type is " + pushtype);

        if (pushmsg == null)
        {
            ECLog.e(TAG, "onProcessPushMsg, pushmsg is null");
            return;
        }

        String tokenId = pushmsg.getTokenId();
        String pushToken = null;
        
        if (PUSH_GROUP_MSG.equals(pushtype))
        {
            pushToken = mGroupPushToken;
        }
        else if (PUSH_CONTACTS_MSG.equals(pushtype))
        {
            pushToken = mContactsPushToken;
        }
        
        // A null ID on either side is logged below, while a mismatch returns without a log.
        if (tokenId != null && pushToken != null)
        {
            if (!tokenId.equals(pushToken))
            {
                return;
            }

            // A missing command is null and matches none of the branches, so the message is
            // ignored.
            String cmd = (String) pushmsg.getProperty(PUSH_COMMAND);

            ECLog.i(TAG, "onProcessPushMsg command is: " + cmd);

            if (DOWNLOAD_CMD.equals(cmd))
            {
                String para = (String) pushmsg.getProperty(PUSH_PARA);

                ECLog.i(TAG, "onProcessPushMsg,DownLoad: para is " + para);
                
                if (null != mListeners)
                {
                    ECLog.i(TAG, "onProcessPushMsg, mListeners : " + mListeners.size());
                }
                else
                {
                    ECLog.i(TAG, "onProcessPushMsg, mListeners is null ");
                }
                
                // The para checks below are separate ifs, but a single para string can match at
                // most one of them.
                if (GROUPLIST_PUSH.equals(para))
                {
                    String tag = (String) pushmsg.getProperty(PUSH_GETAG);
                    ECLog.i(TAG, "onProcessPushMsg,DownLoad: GEtag is " + tag);
                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onGroupListUpdate(tag);
                        }
                    }
                }
                if (SCANGRP_PUSH.equals(para))
                {
                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onScanGroupListUpdate();
                        }
                    }
                }
                if (ECONTACTS_PUSH.equals(para))
                {
                    ECLog.i(TAG, "Receive push econtacts msg.");
                    
                    // The running flag in EcontactFactory lets at most one download timer be
                    // pending; Contacts pushes that arrive meanwhile are ignored. The flag is
                    // cleared inside run after the service start.
                    if (!EcontactFactory.getInstance().isEcontactDownLoadTimerRunning())
                    {
                        ECLog.i(TAG, "Create a timer to download econtacts from UDC.");

                        // Delay the econtacts download by a random 5-10 minutes.
                        EcontactFactory.getInstance().setEcontactDownLoadTimerRunning(true);
                        // Each scheduled download gets its own Timer thread. The task cancels that
                        // timer after its single run, which ends the thread.
                        final Timer timer = new Timer();
                        class mEcontactDownLoadTimerTask extends TimerTask
                        {
                            public void run()
                            {
                                ECLog.i(TAG, "mEcontactDownLoadTimerTask run");
                                Intent intent = new Intent(ACTION_ECON_INFO_CHANGE);
                                intent.putExtra(INFO_CHANGE_TYPE, ECONTACTS_LIST_DOWNLOAD);
                                intent.setClass(mContext, EcontactsLogService.class);

                                mContext.startService(intent);
                                
                                EcontactFactory.getInstance().setEcontactDownLoadTimerRunning(false);
                                timer.cancel();
                            }
                        }
                        final TimerTask task = new mEcontactDownLoadTimerTask();
                        // The cast truncates toward zero. For example, a random value of 0.37
                        // gives 5 + 1.85 = 6.85, so 6 minutes, which is scheduled as 6 * 60 * 1000
                        // = 360000 ms.
                        int mInterval = (int)(5 + RandomUtils.getSecureRandomNextDouble() * 5); // 5-10
                        
                        ECLog.i(TAG, "The timer will run: " + mInterval + " minutes.");
                        timer.schedule(task,mInterval * 60 * 1000);
                    }
                    else
                    {
                        ECLog.i(TAG, "A existed timer is running (5-10min), so ignore this push msg");
                    }
                }
            }
            else if (UPDATE_CMD.equals(cmd))
            {
                String para = (String) pushmsg.getProperty(PUSH_PARA);
                ECLog.i(TAG, "onProcessPushMsg , Update:para is " + para);

                // Each Update para needs a non-empty DN; without one the method returns before
                // notifying any listener.
                if (GROUPATTR_PUSH.equals(para))
                {
                    String dn = (String) pushmsg.getProperty(PUSH_GROUPDN);
                    ECLog.i(TAG, "groupDN is: " + IoUtils.getConfusedText(dn));
                    if (TextUtils.isEmpty(dn))
                    {
                        ECLog.e(TAG, "cannot get groupdn from push msg");
                        return;
                    }
                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onGroupAttrUpdate(dn);
                        }
                    }
                }
                else if (GROUPMEMBER_PUSH.equals(para))
                {
                    String dn = (String) pushmsg.getProperty(PUSH_GROUPDN);
                    ECLog.i(TAG, "groupDN is: " + IoUtils.getConfusedText(dn));
                    // The op ID uses a literal key, not a constant, and may be null.
                    String opid = (String) pushmsg.getProperty("GroupOpID");
                    ECLog.i(TAG, "GroupOpId is: " + opid);
                    String tag = (String) pushmsg.getProperty(PUSH_GMETAG);
                    ECLog.i(TAG, "GMEtag is " + tag);
                    if (TextUtils.isEmpty(dn))
                    {
                        ECLog.e(TAG, "cannot get groupdn from push msg");
                        return;
                    }

                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onGroupMemberUpdate(dn, opid, tag);
                        }
                    }
                }
                else if (CLUSTERATTR_PUSH.equals(para))
                {
                    String clusterdn = (String) pushmsg.getProperty(PUSH_CLUSTERDN);
                    // The cluster name is not checked and may reach listeners as null.
                    String name = (String) pushmsg.getProperty(PUSH_CLUSTERNAME);
                    ECLog.i(TAG, "update clusterDN  count is: " + IoUtils.getConfusedText(clusterdn));
                    if (TextUtils.isEmpty(clusterdn))
                    {
                        ECLog.e(TAG, "cannot get clusterdn from push msg");
                        return;
                    }
                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onClusterAttrUpdate(clusterdn, name);
                        }
                    }
                }
                else if (CLUSTERGROUP_PUSH.equals(para))
                {
                    String clusterdn = (String) pushmsg.getProperty(PUSH_CLUSTERDN);
                    String modifyId = (String) pushmsg.getProperty(PUSH_CLUSTER_MODIFYID);

                    if (TextUtils.isEmpty(clusterdn))
                    {
                        ECLog.e(TAG, "cannot get clusterdn from push msg");
                        return;
                    }
                    ECLog.i(TAG, "clusterDN is: " + IoUtils.getConfusedText(clusterdn));
                    ECLog.i(TAG, "clusterModifyId is: " + modifyId);

                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onClusterOrGroupUpdate(clusterdn, modifyId);
                        }
                    }
                }
            }
            else if (DELETE_CMD.equals(cmd)) // delete depends on the para
            {
                // Only the "groupcluster" para is handled for Delete; any other para is logged and
                // ignored.
                String para = (String) pushmsg.getProperty(PUSH_PARA);
                ECLog.i(TAG, "Delete,onProcessPushMsg para is: " + para);
                if (GROUPCLUSTER_PUSH.equals(para))
                {
                    String dn = (String) pushmsg.getProperty(PUSH_CLUSTERDN);
                    ECLog.i(TAG, "delete clusterDN  count is: " + IoUtils.getConfusedText(dn));
                    if (TextUtils.isEmpty(dn))
                    {
                        ECLog.e(TAG, "cannot get clusterdn from deldte push msg");
                        return;
                    }
                    for (GroupInfoUpdateListener listener : mListeners)
                    {
                        if (listener != null)
                        {
                            listener.onClusterDelete(dn);
                        }
                    }

                }
            }

        }
        else
        {
            // Reached when the message has no token ID or no token is stored for this pushtype.
            ECLog.i(TAG, "processMessage, pushmsg tokenId is null or GroupPushToken is empty");
        }
    }
    
    /**
     * Version counters that increase only on successful token obtains, so each value identifies
     * how many tokens have been received.
     */
    public int getGroupPushTokenVer()
    {
        return mGroupPushTokenVer;
    }
    
    public int getEcontactsPushTokenVer()
    {
        return mEcontactsPushTokenVer;
    }
    
    /**
     * Return null when no token is held, i.e. before the first obtain or after any release.
     */
    public String getGroupPushToken()
    {
        return mGroupPushToken;
    }
    
    public String getEontactsPushToken()
    {
        return mContactsPushToken;
    }
    
    /**
     * Readiness flags, true only while a non-empty token from the last obtain has not been
     * released.
     */
    public boolean isGroupPushReadyForLogin()
    {
        return isGroupPushReady;
    }
    
    public boolean isEcontactsPushReadyForLogin()
    {
        return isContactPushReady;
    }
    
    /**
     * Reads the "status" column of the first row from the econtacts provider's "providerstatus"
     * path; callers treat 1 as ready. It returns 0 when the query gives no cursor or throws, and
     * the finally block closes the cursor even on that early return.
     */
    private int getUserDbStatus()
    {
        String Authorities = "com.altania.econtacts";
        Uri uri = Uri.parse("content://" + Authorities);

        Uri providerContent = Uri.withAppendedPath(uri, "providerstatus");
        ContentResolver resolver = mContext.getContentResolver();

        Cursor c = null;
        int status = 0;
        
        // query the status
        try
        {
            c = resolver.query(providerContent, null, null, null, null);

            if (null != c)
            {
                c.moveToFirst();
                status = c.getInt(c.getColumnIndex("status"));
            }
        }
        catch (Exception e)
        {
            return 0;
        }
        finally
        {   
            if (c != null)
            {
                c.close();
            }
        }
        
        return status;
    }
}
