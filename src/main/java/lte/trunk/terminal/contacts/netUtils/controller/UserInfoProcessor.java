/*
 * Handles enterprise address-book intents for the signed-in user, with process dispatching each
 * action to login, profile-change, logout/clear or info-change handling. Login uploads a dirty
 * local profile, downloads the user's own profile, then downloads up to 4000 default contacts, and
 * it runs only when the route manager's download flag allows it. Every remote call that returns
 * 102 or 103 triggers one re-login through the user action client and a single retry. The contacts
 * download compares a stored per-user modify id with the server's to skip unchanged data, and on
 * the info-change path a result other than 0 or 10 schedules a retry alarm.
 */
package lte.trunk.terminal.contacts.netUtils.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.FailureRetryAlarmManager;
import lte.trunk.terminal.contacts.FailureRetryDataManager;
import lte.trunk.terminal.contacts.netUtils.client.CommonUnit;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfo;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfoReport;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.contacts.utils.PageRouteInjectionManager;

public class UserInfoProcessor extends InfoProcessor {
    private static final String TAG = "UserInfoProcessor";

    // 错误码说明，附加在错误日志之后
    private static final String ERR_INFO = "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]";

    /**
     * Used for the per-user modify-id storage in Utils, the finish broadcast and the retry alarm;
     * the resolver below is taken once here and used for every database call.
     */
    private Context mContext;
    private ContentResolver mContentResolver;

    /**
     * Selector values for fetchUserInfo; INVALID_DATASOURCE, like any value other than 1 or 2,
     * makes it return -1.
     */
    public static final int INVALID_DATASOURCE = 0;
    public static final int ECONTACT_LOCAL = 1;
    public static final int ECONTACT_REMOTE = 2;

    public static final int DEFAULT_CONTACT_START = 0;
    /**
     * Used both as the request limit and as the cap when the returned list is truncated.
     */
    public static final int DEFAULT_CONTACT_LIMIT = 4000;//客户端单次最多下载4000

    public UserInfoProcessor(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public int process(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            ECLog.e(TAG, "intent without action");
            return -1;
        }

        boolean inner = intent.getBooleanExtra("inner", false);

        ECLog.i(TAG, "enter process(), action = "+ intent.getAction()+",inner = "+ inner);
        if (action.equals("lte.trunk.action.USER_LOGIN") && !inner) {
            int errorCode = handleUserLogin();

            // The flag is set whatever errorCode holds, so a failed login still counts toward the
            // completion check below.
            Utils.setDownloadFlag("EContacts");

            if (Utils.isGroupDownloadFinish) {//下载结束，发送广播
                Utils.sendBroadcastWhenDownloadFinish(mContext);

                //下载结束， 清空标识
                Utils.setDownloadFlag("Reset");
            }

            return errorCode;
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_PROFILE_CHANGE")) {
            // A profile change only pushes the local profile, and only if its dirty flag is set;
            // the upload's code is returned.
            return ulUserProfile(mContentResolver);
        } else if (action.equals("lte.trunk.action.USER_LOGOUT") || action.equals("lte.trunk.action.CLEAR_USER_DATA")) {
            return handleUserLogout(intent);
        } else if (action.equals("lte.trunk.terminal.intent.action.ACTION_ECON_INFO_CHANGE")) {
            return handleInfoChange(intent);
        }

        return 0;
    }

    /**
     * CLEAR_USER_DATA always proceeds, while USER_LOGOUT proceeds only when clearData is true.
     * Proceeding removes the stored modify id that downloadAndSaveDefaultContacts compares
     * against, and a missing userISDN extra gives -1.
     */
    private int handleUserLogout(Intent intent) {
        String action = intent.getAction();
        if ("lte.trunk.action.USER_LOGOUT".equals(action)) {
            boolean clearData = intent.getBooleanExtra("clearData", false);
            if (!clearData) {//clearData为false时不需要清除数据
                return 0;
            }
        }

        String userDN = intent.getStringExtra("userISDN");
        if (userDN == null) {
            ECLog.e(TAG, "handleUserLogout: get userdn is null");
            return -1;
        }
        Utils.deleteDefaultContactModifyId(mContext, userDN);


        return 0;
    }

    /**
     * Returns 0 when the download flag is off. Otherwise it returns the first failing code from
     * upload or profile download, 0 for contact codes 200 and 202, or else the contacts result (0,
     * 10 or an error).
     */
    private int handleUserLogin() {
        ECLog.i(TAG, "handle user login");
        if (!PageRouteInjectionManager.getInstance().
                getDownloadContacts(mContext)) {
            ECLog.i(TAG, "getDownloadContacts flag return false, do not download contacts and profiles");
            return 0;
        }

        // Upload runs before the profile download so pending local edits are sent before the
        // server copy is written to the database.
        int ret = ulUserProfile(mContentResolver);
        if (ret != 0) {
            ECLog.e(TAG, "upload user profile failed");
            return ret;
        }

        ret = downloadAndSaveUserProfile(mContentResolver);
        if (ret != 0) {
            ECLog.e(TAG, "download user profile failed");
            return ret;
        }

        ret = downloadAndSaveDefaultContacts(mContentResolver);
        // Per the error table, 200 is "resource does not exist" and 202 is "data verification
        // error"; both are reported as 0 so the login is not treated as failed.
        if (ret == 202 ||
                ret == 200) {
            ECLog.w(TAG, "downloadAndSaveDefaultContacts, not success, but don't retry, errCode is "
                    + ret
                    + ERR_INFO);
            return 0;
        }
        // On TD terminals this step runs for any remaining result, errors included; existing
        // enterprise contacts are deleted only when the move reports true.
        if (BuildUtil.isTdTerminal()) {
            if (EcontactFactory.getInstance().getUserInfoDb().moveEcontactsToUserDb(mContentResolver)) {
                EcontactFactory.getInstance().getUserInfoDb().deleteExistEnterpriseContacts(mContentResolver);
            }
        }
        return ret;
    }

    /**
     * A missing type extra gives -1, only type 1 triggers a contacts download, and any other type
     * returns 0 without work. The download result then decides whether a retry alarm is started.
     */
    private int handleInfoChange(Intent intent) {
        int ret = 0;
        int type = intent.getIntExtra("type", -1);
        ECLog.i(TAG, "handleInfoChange, updateType = " + type);
        if (type == -1) {
            ECLog.e(TAG, "handleInfoChange, failed to get update type from the econ info change broadcast, return.");
            return -1;
        }

        if (type == 1) {//通讯录更新
            ret = downloadAndSaveDefaultContacts(mContentResolver);
            checkDownloadContactsAlarm(ret);
        }


        return ret;
    }

    /**
     * 下载并保存联系人
     * Download and save default contacts from enterprise address book.
     *
     * @param cResolver ContentResolver
     * @return interface call message
     */
    private int downloadAndSaveDefaultContacts(ContentResolver cResolver) {
        // An empty or null DN returns -1, which checkDownloadContactsAlarm treats as a failure to
        // retry.
        String userDN = CommonUnit.getInstance().getUserDN();
        int ret;
        if (TextUtils.isEmpty(userDN)) {
            ECLog.e(TAG, "downloadAndSaveDefaultContacts: get userdn is null");
            return -1;
        }

        // This per-user id is sent with the request and compared with the id the server returns,
        // to detect an unchanged address book.
        int oldModifyId = Utils.getDefaultContactModifyId(mContext, userDN);

        ECLog.i(TAG, "downloadAndSaveDefaultContacts: enter, userDN = "
                + IoUtils.getConfusedText(userDN) + ", modifyId = " + oldModifyId);

        EcontactInfoReport result = new EcontactInfoReport();

        ret = EcontactFactory.getInstance().getUserInfoClient().getContactsList(result, null,
                DEFAULT_CONTACT_START, DEFAULT_CONTACT_LIMIT, oldModifyId);
        // On an expired or invalid session the code logs in again with an empty Intent and retries
        // once; a failed re-login returns its code, and a second 102 from the retry falls into the
        // error branch below.
        if (ret == 102 ||
                ret == 103) {
            ret = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
            if (ret == 0) {
                ret = EcontactFactory.getInstance().getUserInfoClient().getContactsList(result,
                        null, DEFAULT_CONTACT_START, DEFAULT_CONTACT_LIMIT, oldModifyId);
            } else {
                ECLog.e(TAG, "downloadAndSaveDefaultContacts:  cookie failed and relogin failed, errCode is: "
                        + ret + ERR_INFO);
                return ret;
            }
        }

        // The single-pass do/while lets each case break straight to the return with ret already
        // set.
        do {
            // 204 means the requested offset is beyond the data, so it is turned into 0 to avoid a
            // retry.
            if (ret == 204) {
                ECLog.e(TAG, "downloadAndSaveDefaultContacts: errCode is 204, offset over the limit");
                ret = 0;
                break;
            }
            if (ret != 0) {
                ECLog.e(TAG, "downloadAndSaveDefaultContacts: download default contacts failed, errCode = "
                        + ret + ERR_INFO);
                break;
            }

            ECLog.i(TAG, "downloadAndSaveDefaultContacts: errCode is 0.");

            int newModifyId = result.getInitContactsModifyID();
            // Equal ids leave ret at 0, and nothing is saved or stored.
            if (oldModifyId == newModifyId) {
                ECLog.i(TAG, "downloadAndSaveDefaultContacts: same modifyId, do nothing, modifyId = "
                        + newModifyId);
                break;
            }

            // 客户端本次要求下载0条数据
            if (result.getCurCount() == 0 && result.getTotalCount() == 0) {
                ECLog.e(TAG, "downloadAndSaveDefaultContacts:  choose not download anything, new modifyId = "
                        + newModifyId);
                ret = 0;
                break;
            }

            // The list may be null; in that case null is what gets passed to saveDefaultContacts.
            ArrayList<EcontactInfo> contactInfoList = result.getEcontactInfoList();
            if (contactInfoList != null) {
                ECLog.i(TAG, "downloadAndSaveDefaultContacts: contactInfoList size：" + contactInfoList.size());
            } else {
                ECLog.i(TAG, "downloadAndSaveDefaultContacts: contactInfoList is null");
            }

            ArrayList<EcontactInfo> contactInfoListTmp = new ArrayList<EcontactInfo>();
            // For example, a 4500-entry response has its first 4000 entries copied and 500
            // dropped; a list of 4000 or fewer, or a null list, is passed on as the same
            // reference.
            if (contactInfoList != null && contactInfoList.size() > DEFAULT_CONTACT_LIMIT) {//保证客户端单次最多下载4000
                for (int i = 0; i < DEFAULT_CONTACT_LIMIT; i++) {
                    contactInfoListTmp.add(contactInfoList.get(i));
                }
            } else {
                contactInfoListTmp = contactInfoList;
            }
            boolean saveResult = EcontactFactory.getInstance().
                    getUserInfoDb().saveDefaultContacts(cResolver, contactInfoListTmp);
            ECLog.i(TAG, "downloadAndSaveDefaultContacts: different id, oldId = " + oldModifyId
                    + " newId = " + newModifyId + " saveResult = " + saveResult);

            /* 如果用户已经不在登录态，就不需要保存修改Id了 */
            if (saveResult) {
                if (TDUtils.isUserLogin()) {
                    Utils.saveDefaultContactModifyId(mContext, userDN, newModifyId);
                } else {
                    ECLog.i(TAG, "downloadAndSaveDefaultContacts: user is not login, don't saveDefaultContactModifyId");
                }
                ret = 10;
            } else {
                ret = 0;
            }
        } while (false);
        return ret;
    }

    /**
     * 下载并保存自己的资料
     * Download and save user profile from enterprise address book.
     *
     * @param cResolver ContentResolver
     * @return interface call message
     */
    private int downloadAndSaveUserProfile(ContentResolver cResolver) {
        int errCode;

        // An empty DN returns -1 before any request. A 102 or 103 result is retried once after a
        // re-login, and only a final 0 saves the profile, tagged with the DN that was requested.
        String userDN = CommonUnit.getInstance().getUserDN();
        if (TextUtils.isEmpty(userDN)) {
            ECLog.e(TAG, "downloadAndSaveUserProfile: get userdn is null");
            return -1;
        }
        EcontactInfo eContactInfo = new EcontactInfo();

        errCode = EcontactFactory.getInstance().getUserInfoClient()
                .getUserProfileByUserDN(userDN, eContactInfo);
        if (errCode == 102 ||
                errCode == 103) { //重新登录
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
            if (errCode == 0) {
                errCode = EcontactFactory.getInstance().getUserInfoClient()
                        .getUserProfileByUserDN(userDN, eContactInfo);
            } else {
                ECLog.e(TAG, "downloadAndSaveUserProfile: cookie failed and relogin failed, errCode is: "
                        + errCode + ERR_INFO);
                return errCode;
            }
        }
        if (errCode == 0) {
            eContactInfo.setUserDn(userDN);
            ECLog.i(TAG, "downloadAndSaveUserProfile: profile info is: " + eContactInfo);
            EcontactFactory.getInstance().getUserInfoDb().saveUserProfileToDb(cResolver, eContactInfo);
        } else {
            ECLog.e(TAG, "downloadAndSaveUserProfile: download user profile failed");
        }

        return errCode;
    }

    /**
     * 上传自己的资料
     * Upload user profile to enterprise address book.
     *
     * @param cResolver ContentResolver
     * @return 0 if success, otherwise the error code
     */
    private int ulUserProfile(ContentResolver cResolver) {
        int errCode = 0;
        ECLog.i(TAG, "upload user profile called");
        if (cResolver == null) {
            ECLog.e(TAG, "ulUserProfile: get content resolver failed");
            return -1;
        }

        if (EcontactFactory.getInstance().getUserInfoDb().getUserProfileDirtyFlagFromDb(cResolver)) {
            EcontactInfo eContactInfo = EcontactFactory.getInstance()
                    .getUserInfoDb().getUserProfileFromDb(cResolver);
            if (eContactInfo == null) {
                ECLog.e(TAG, "ulUserProfile: failed to get user profile from db");
                return -1;
            }
            ECLog.i(TAG, "ulUserProfile: profileindb info is: " + eContactInfo);
            errCode = EcontactFactory.getInstance().getUserInfoClient()
                    .uploadUserProfileToUdc(eContactInfo);
            if (errCode == 102 ||
                    errCode == 103) {//过期重新登陆
                errCode = EcontactFactory.getInstance().getUserActionClient()
                        .userLogIn(new Intent(), 0);
                if (errCode == 0) {
                    errCode = EcontactFactory.getInstance().getUserInfoClient()
                            .uploadUserProfileToUdc(eContactInfo);
                } else {
                    ECLog.e(TAG, "ulUserProfile: cookie failed and relogin failed, errCode is: "
                            + errCode + ERR_INFO);
                    return errCode;
                }
            }
            if (errCode == 0) {
                EcontactFactory.getInstance().getUserInfoDb().clearProfileDirtyFlagInDb(cResolver);
            }
        } else {
            ECLog.i(TAG,
                    "ulUserProfile: profile dirty flag is false, no need to upload profile");
        }
        return errCode;
    }

    /**
     * This and the following public methods forward to the user info database with the resolver
     * captured at construction, returning its results unchanged.
     */
    public boolean getEcontactStarredStatus(String useDn) {
        return EcontactFactory.getInstance().getUserInfoDb().getEcontactStarredStatus(
                mContentResolver, useDn);
    }

    public boolean getEcontactStarredStatusByContactId(int contactId) {
        return EcontactFactory.getInstance().getUserInfoDb()
                .getEcontactStarredStatusByContactId(mContentResolver, contactId);
    }

    public boolean updateEcontactStarred(String useDn, boolean isStarred) {
        return EcontactFactory.getInstance().getUserInfoDb().updateEcontactStarred(
                mContentResolver, useDn, isStarred);
    }

    public boolean saveEcontact(EcontactInfo econtactInfo) {
        return EcontactFactory.getInstance().getUserInfoDb().saveEcontact(
                mContentResolver, econtactInfo);
    }

    public void deleteEcontact(String useDn) {
        EcontactFactory.getInstance().getUserInfoDb().deleteEcontact(
                mContentResolver, useDn);
    }

    public EcontactInfo fetchUserInfoByEcontactId(int id) {
        return EcontactFactory.getInstance().getUserInfoDb().getEcontactInfoByEcontactId(
                mContentResolver, id);
    }

    public EcontactInfo fetchUserInfoByGroupMemberId(int id) {
        return EcontactFactory.getInstance().getUserInfoDb().getEcontactInfoByGroupMemberId(
                mContentResolver, id);
    }

    /**
     * LOCAL copies the stored entry into eContactInfo when one exists and returns 0 even when none
     * does, leaving the caller's object untouched. REMOTE fetches into a temporary object so the
     * caller's object changes only when the request succeeds.
     */
    public int fetchUserInfo(String userDn, int dataSource, EcontactInfo eContactInfo) {
        int ret;
        if (dataSource == ECONTACT_LOCAL) {
            EcontactInfo temp = EcontactFactory.getInstance()
                    .getUserInfoDb().getEcontactInfoByUserDn(mContentResolver, userDn);
            if (temp != null) {
                eContactInfo.copyFromEcontact(temp);
            }
            ret = 0;
        } else if (dataSource == ECONTACT_REMOTE) {
            // Starting at -1 makes a RuntimeException from the first request count as a failure,
            // since the catch only logs.
            ret = -1;

            EcontactInfo temp = new EcontactInfo();
            try {
                // String.valueOf turns a null userDn into the text "null" instead of passing null.
                ret = EcontactFactory.getInstance().getUserInfoClient().getUserProfileByUserDN(String.valueOf(userDn), temp);
                //session过期或者session非法的情况,尝试重新登录
                if(ret == 102 || ret == 103){
                    ret = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
                    if(ret == 0){//登录成功,重新发起请求
                        ret = EcontactFactory.getInstance().getUserInfoClient().getUserProfileByUserDN(String.valueOf(userDn), temp);
                    }
                }
            } catch (RuntimeException e) {
                ECLog.e(TAG, "getContacts error " + Log.getStackTraceString(e));
            }
            if (ret != 0) {
                ECLog.e(TAG, "fetchUserInfo(), UserInfoClient return false, errCode = " + ret
                        + ERR_INFO);
                return ret;
            } else {
                ECLog.i(TAG, "fetchUserInfo(), succeed! ");
            }

            eContactInfo.copyFromEcontact(temp);
            ret = 0;
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * 联系人下载失败按照闹钟启动加入重试
     * checkDownloadContactsAlarm
     * @param code result code of the contacts download
     */
    public void checkDownloadContactsAlarm(int code) {
        ECLog.i(TAG, "checkDownloadContactsAlarm, code:" + code);
        if (code == 0 || code == 10) {
            ECLog.i(TAG, "checkDownloadContactsAlarm, download contacts success no need to retry");
        } else {
            FailureRetryAlarmManager loginAlarmManager = new FailureRetryAlarmManager(mContext);
            FailureRetryDataManager.setEconInfoChangeContactRetryData();
            loginAlarmManager.startLoginAndPushFailureRetryAlarm();
        }
    }
}
