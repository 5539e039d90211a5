/*
 * Toggles the group scan switch each time an intent reaches this wake-lock service. doWakefulWork
 * first decides whether the change is allowed: local editing is always allowed, and otherwise the
 * user must be logged in, a supported radio mode must be on air and the network must be connected.
 * It then reads the stored switch value from the groups property table, reads the scannable group
 * numbers, inverts the switch and picks a save path. In 3GPP mode the new value goes out through a
 * SIP client. Otherwise, depending on the network version and the stored capability, the new value
 * is written to the property row, or it is uploaded to the server and the scan list and switch are
 * downloaded back. Every result is reported by posting a toast to the main looper, and all of
 * these toasts share one Toast instance.
 */
package lte.trunk.terminal.contacts.egroup.scanlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.Utils;
import lte.trunk.terminal.contacts.netUtils.client.group.ScanGroupDownloadProtocol;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.netUtils.controller.GroupInfoProcessor;
import lte.trunk.terminal.contacts.td.GroupEditScanLocalHelper;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

/**
 * Each run of doWakefulWork sets mContext, mIsSwitchScan and mScanGroupList again, so the helper
 * methods must only be called after doWakefulWork has set those fields for the current intent.
 */
public class ScanGroupSwitchService extends IntentServiceWithWakeLock {
    private static final String TAG = "ScanGroupSwitchService";

    /**
     * Switch value in the form sent to the server and to the SIP client. The value stored in the
     * local property row uses the "ON"/"OFF" form below instead.
     */
    private static final String SCAN_SWITCH_VALUE_ON = "1";

    private static final String SCAN_SWITCH_VALUE_OFF = "0";

    /**
     * Compared with the capability column text through equals, so only the exact string "1"
     * enables the upload path.
     */
    private static final Object SCAN_SWITCH_CAP_VALUE = "1";

    /**
     * Value of the gproperty_key column that identifies the row holding the scan switch.
     */
    private static final String SCANSWITCH_KEY = "scanswitch";

    private static final String SCANSWITCH_VALUE_ON = "ON";

    private static final String SCANSWITCH_VALUE_OFF = "OFF";

    /**
     * Status values passed to setEclusterUpdateStatus before and after downloadScaningGroup,
     * marking the group data as being rewritten and then as finished.
     */
    private static final int ECLUSTER_UPDATE_DONE = 0;

    private static final int ECLUSTER_UPDATING = 1;

    public ScanGroupSwitchService() {
        super("ScanGroupSwitchService");
    }

    /**
     * Only in use during checkModeSupport, which creates it and releases it in finally. The field
     * is not cleared to null afterwards.
     */
    private EGroupRadioManager mRadioManager;

    private Context mContext;

    /**
     * Group numbers captured before the switch is inverted. The upload path sends this list, while
     * the 3GPP path queries the list again.
     */
    private ArrayList<String> mScanGroupList;

    // 开关状态，true或false
    private boolean mIsSwitchScan;

    /**
     * Created lazily inside main-looper runnables and then reused, so a later message replaces the
     * text of the earlier toast instead of opening a second one.
     */
    private Toast toast;

    /**
     * <br>
     * 简要说明: handler service work
     * 
     * @param intent
     */
    @Override
    protected void doWakefulWork(Intent intent) {
        ECLog.i(TAG, "==========================doWakefulWork===============================");
        try {
            // Must be set before the checks below, because every helper reads mContext.
            mContext = this;

            boolean canEdit = checkCanEditScanSwitch();
            ECLog.i(TAG, "doWakefulWork, canEdit : " + IoUtils.getConfusedText(String.valueOf(canEdit)));
            if (!canEdit) {
                return;
            }

            // Any stored value other than "ON" reads as off, including a missing row, so the
            // toggle below then turns the switch on.
            mIsSwitchScan = checkScanGroupPropertyIsON();

            mScanGroupList = getScanGroupListFromDb();

            // From this point mIsSwitchScan holds the target state. The toasts and the save paths
            // all read it as the new value, not the old one.
            mIsSwitchScan = !mIsSwitchScan;
            ECLog.i(TAG, "doWakefulWork, is3GPP :" + TDUtils.is3GPPMode() + " mIsSwitchScan :" + mIsSwitchScan);
            if (TDUtils.is3GPPMode()) {
                saveScanGroupAndSwitchToDbFor3GPP();
            } else {
                saveScanGroupAndSwitchToDbForDifNetVer();
            }
        } catch (Exception e) {
            ECLog.e(TAG, "doWakefulWork exception:" + e.toString());
        }
    }

    /**
     * 检测扫描组开关操作是否可以执行
     * <p>
     * 判断依据：本地编辑，或者已登录、模式支持且已联网
     * </p>
     * 
     * @return boolean true，可以执行；false：不能执行
     */
    private boolean checkCanEditScanSwitch() {
        // When local editing applies, the login, mode and network checks are skipped entirely.
        boolean isEditLocal = GroupEditScanLocalHelper.isNeedEditScanInLocal(mContext);
        ECLog.i(TAG, "checkCanEditScanSwitch, isNeedEditScanInLocal : "
                + IoUtils.getConfusedText(String.valueOf(isEditLocal)));
        if (isEditLocal) {
            return true;
        }

        // 判断是否已登录
        if (!checkUserLogin()) {
            showNotLoginToast();
            return false;
        }

        // 判断是否为POC和TMO
        if (!checkModeSupport()) {
            // An unsupported radio mode shows the same network-error toast as a lost connection.
            showNetworkErrorToast();
            return false;
        }

        // 判断是否联网
        if (!checkNetworkConnected()) {
            showNetworkErrorToast();
            return false;
        }

        return true;
    }

    /**
     * <br>
     * 简要说明: 判断用户是否登录
     * 
     */
    private boolean checkUserLogin() {
        boolean isLogin = TDUtils.isUserLogin();
        if (!isLogin) {
            ECLog.i(TAG, "checkUserLogin, user not login.");
        } else {
            ECLog.i(TAG, "checkUserLogin, user is login.");
        }
        return isLogin;
    }

    /**
     * <br>
     * 简要说明: 判断是否为POC和TMO
     * 
     */
    private boolean checkModeSupport() {
        // Starts as true, so an exception thrown while probing the radio mode still lets the edit
        // go ahead.
        boolean modeSupport = true;
        try {
            mRadioManager = new EGroupRadioManager(mContext);
            // The mode counts as supported if any one of TMO, POC, 3GPP mode or BTrunc TMO is
            // active. The check fails only when all four are absent.
            if (!mRadioManager.tmoOnAir() && !mRadioManager.pocOnAir() && !TDUtils.is3GPPMode() && 
            		!mRadioManager.btruncTmoOnAir()) {
                modeSupport = false;
                ECLog.i(TAG, "checkModeSupport, mRadioManager is not POC or TMO");
            }
        } catch (Exception e) {
            ECLog.e(TAG, "checkModeSupport, exception:", e);
        } finally {
            releaseRadioManager();
        }

        ECLog.i(TAG, "checkModeSupport, modeSupport : " + modeSupport);
        return modeSupport;
    }

    /**
     * <br>
     * 简要说明: 判断是否已连接网络
     * 
     */
    private boolean checkNetworkConnected() {
        // Defaults to true, so an exception from NetworkManager is treated as connected.
        boolean isConnected = true;
        try {
            isConnected = NetworkManager.isNetworkConnected(mContext);
        } catch (Exception e) {
            ECLog.e(TAG, "checkNetworkConnected, exception:", e);
        }
        ECLog.i(TAG, "checkNetworkConnected, isConnected : " + isConnected);
        return isConnected;
    }

    /**
     * <br>
     * 简要说明:释放RadioManager资源
     * 
     */
    private void releaseRadioManager() {
        if (mRadioManager != null) {
            try {
                // release is called before the listener is cleared. An exception from either call
                // is logged and swallowed, so cleanup never fails checkModeSupport.
                mRadioManager.release();
                mRadioManager.setOnUpdateListener(null);
            } catch (Exception e) {
                ECLog.e(TAG, "RadioManager release exception:" + e.toString());
            }
        }
    }

    /**
     * <br>
     * 简要说明:响应IntentService onDestroy
     * 
     */
    @Override
    public void onDestroy() {
        ECLog.i(TAG, "==========================onDestroy===============================");
        super.onDestroy();
    }

    /**
     * <br>
     * 简要说明:保存扫描开关,3gpp use sip protocol
     */
    public void saveScanGroupAndSwitchToDbFor3GPP() {
        ECLog.i(TAG, "saveScanGroupAndSwitchToDbFor3GPP");
        // Publishes the freshly queried list together with "1" or "0". This path writes no local
        // property row and shows no toast here.
        EcontactFactory.getInstance().getGroupLogManager3GPP().getScanGroupSwitchSipClient()
                .publishAffiliatedGroup(getScanGroupListFromDb(), mIsSwitchScan ? SCAN_SWITCH_VALUE_ON : SCAN_SWITCH_VALUE_OFF);
    }

    /**
     * <br>
     * 简要说明: 保存不同网络版本的扫描开关到数据库
     * 
     */
    private void saveScanGroupAndSwitchToDbForDifNetVer() {
        boolean mHaveScanSwitchCap = false;
        String netVer = Utils.getNetworkVersionString();
        // An empty or null version string is handled as "3.0", which sends it down the direct
        // database write below.
        if (TextUtils.isEmpty(netVer)) {
            ECLog.i(TAG, "saveScanGroupAndSwitchToDbForDifNetVer, netVer is null,set net is 3.0");
            netVer = "3.0";
        }
        ECLog.i(TAG, "saveScanGroupAndSwitchToDbForDifNetVer: netVer is " + IoUtils.getConfusedText(netVer) + ("4.0").compareToIgnoreCase(netVer));
        // The comparison is by string, character by character. "3.0" gives 1 and "4.0" gives 0, so
        // both write the switch locally; "5.0" gives -1 and goes to the local-edit or capability
        // branch.
        if (("4.0").compareToIgnoreCase(netVer) >= 0) {
            setSwitchStateToDb(mIsSwitchScan);
        } else {
            if (GroupEditScanLocalHelper.isNeedEditScanInLocal(mContext)) {
                editScanSwitchInLocal(mIsSwitchScan);
            } else {
                // When the server has advertised the scan-switch capability, the change is
                // uploaded. Without that capability it is only stored locally.
                mHaveScanSwitchCap = getScanSwitchCapFromDb();
                ECLog.i(TAG, "saveScanGroupAndSwitchToDbForDifNetVer : mHaveScanSwitchCap = "
                        + mHaveScanSwitchCap);
                if (mHaveScanSwitchCap) {
                    startUploadScanGroupSwitchToServer(mIsSwitchScan);
                } else {
                    setSwitchStateToDb(mIsSwitchScan);
                }
            }
        }
    }

    /**
     * 本地修改扫描组开关
     * 
     * @param scanSwitch boolean
     */
    private void editScanSwitchInLocal(boolean scanSwitch) {
        ECLog.i(TAG, "editScanSwitchInLocal, scanSwitch : " + scanSwitch);
        if (null != EcontactFactory.getInstance()) {
            GroupInfoProcessor processor = EcontactFactory.getInstance().getGroupLogManager()
                    .getGroupInfoProcessor();
            if (null != processor) {
                // The local write is placed between the updating and done markers. If it throws,
                // setDbUpdateDone is skipped, and the exception reaches the catch in
                // doWakefulWork.
                processor.setDbUpdating(); // 置状态为正在更新
                setSwitchStateToDb(scanSwitch); // 保存扫描组开关到数据库
                processor.setDbUpdateDone(); // 置状态为更新完成
                //if it's btrunc mode, start service to sync
                if (TDUtils.isBtruncMode()) {
                	// In BTrunc mode, a separate service is started after the marker is reset so
                	// the change gets synchronised.
                	processor.startBtruncEGroupUpdateService();
                }
            } else {
                ECLog.e(TAG, "editScanSwitchInLocal, GroupInfoProcessor instance is null.");
            }
        } else {
            ECLog.e(TAG, "editScanSwitchInLocal, EcontactFactory instance is null.");
        }
    }

    private void setSwitchStateToDb(boolean mSwitchTmp) {
        ECLog.i(TAG, "setSwitchStateToDb mSwitchTmp = " + mSwitchTmp);
        // This is only an update of the existing row with key "scanswitch". If that row is absent,
        // zero rows change and the failure toast is shown.
        int updated = setGroupProperty(SCANSWITCH_KEY, mSwitchTmp ? SCANSWITCH_VALUE_ON : SCANSWITCH_VALUE_OFF);
        if (updated > 0) {// 扫描开关更新到数据库成功
            showUploadScanGroupSuccessToast();
        } else {
            showUploadScanGroupFailedToast();
        }
    }

    /**
     * 
     * 简要说明: 往数据库保存扫描组开关的值、以及键
     * 
     * @param key 数据库中的对应键
     * @param value 数据库中的对应值
     */
    private int setGroupProperty(String key, String value) {
        String selection = "gproperty_key=?";
        String[] selectionArgs = {
            key
        };
        ContentValues values = new ContentValues();
        values.put("gproperty_key", key);
        values.put("gproperty_value", value);
        ECLog.i(TAG, "setGroupProperty key = " + key + ", value = " + IoUtils.getConfusedText(value));
        // Returns the number of rows the provider reports as changed. setSwitchStateToDb treats
        // any positive count as success.
        int updated = mContext.getContentResolver().update(EContactsContract.GroupsProperty.CONTENT_URI, values,
                selection, selectionArgs);
        return updated;
    }

    /**
     * 从数据库里获取扫描组开关Capability
     * 
     * @return boolean
     */
    private boolean getScanSwitchCapFromDb() {
        Cursor cursor = null;
        Boolean isScanSwitch = false;
        try {
            // The query has no selection, so only the first row's capability columns are read. Any
            // later rows are ignored.
            cursor = this.getContentResolver().query(EContactsContract.GroupsProperty.CONTENT_URI, null, null, null,
                    null);
            ECLog.i(TAG, "getScanSwitchCapFromDb ");
            if (null != cursor && 0 != cursor.getCount()) {
                String scanSwitch = "";
                String dynamicGrp = "";
                cursor.moveToFirst();
                scanSwitch = cursor.getString(cursor.getColumnIndex("gproperty_scanning_switch_capability"));
                dynamicGrp = cursor.getString(cursor.getColumnIndex("gproperty_dynamicgroup_auth_capability"));
                ECLog.i(TAG, "getScanSwitchCapFromDb : scanSwitch is " + scanSwitch);
                ECLog.i(TAG, "getScanSwitchCapFromDb : dynamicGrp is " + dynamicGrp);
                // For example, a column value of "1" returns true, while "0", "true" or null
                // return false.
                if (!TextUtils.isEmpty(scanSwitch) && SCAN_SWITCH_CAP_VALUE.equals(scanSwitch)) {
                    isScanSwitch = true;
                }
                // The cursor is still closed by finally even though the method returns inside try.
                return isScanSwitch;
            } else {
                ECLog.i(TAG, "getScanSwitchCapFromDb : cursor is null or size  is 0. retrun false");
                return false;
            }

        } catch (Exception e) {
            ECLog.e(TAG,
                    "exception caught in getScanSwitchCapFromDb, is " + Arrays.toString(e.getStackTrace()));
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 
     * 简要说明: 从数据库拿到扫描组开关的值
     * 
     */
    private boolean checkScanGroupPropertyIsON() {
        final int INVALID = -1;
        final int SWITCH_ON = 1;
        final int SWITCH_OFF = 0;
        // Stays INVALID when no row matches, which the return statement treats the same as off.
        int mSwitchStat = INVALID;
        String key = SCANSWITCH_KEY;
        Cursor cursor = null;
        String selection = "gproperty_key=?";
        String[] selectionArgs = {
            key
        };
        try {
            cursor = getContentResolver().query(EContactsContract.GroupsProperty.CONTENT_URI, null, selection,
                    selectionArgs, null);
            ECLog.i(TAG, "checkScanGroupPropertyIsON key = " + key + ", cursor = " + cursor);
            if (null != cursor) {
                // Every row with the key is read, and the last recognised value wins. For example,
                // rows "ON" then "OFF" end as off, and a row holding any other text leaves the
                // earlier result unchanged.
                while (cursor.moveToNext()) {
                    ECLog.i(TAG, "checkScanGroupPropertyIsON key = " + key + ", cursor.count = " + cursor.getCount()
                            + ", value = " + IoUtils.getConfusedText(cursor.getString(cursor.getColumnIndex("gproperty_value"))));
                    String switchString = cursor.getString(cursor.getColumnIndex("gproperty_value"));
                    // A null value makes equals throw. The catch logs it and keeps whatever state
                    // was parsed before that row.
                    if (switchString.equals(SCANSWITCH_VALUE_ON)) {
                        mSwitchStat = SWITCH_ON;
                    } else if (switchString.equals(SCANSWITCH_VALUE_OFF)) {
                        mSwitchStat = SWITCH_OFF;
                    }
                }
            }
        } catch (Exception e) {
            ECLog.e(TAG,
                    "exception caught in checkScanGroupPropertyIsON, is " + Arrays.toString(e.getStackTrace()));
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return SWITCH_ON == mSwitchStat ? true : false;
    }

    private ArrayList<String> getScanGroupListFromDb() {
        Cursor cursor = null;
        ArrayList<String> scanGroupList = new ArrayList<String>();
        Uri uri = EContactsContract.Groups.CONTENT_URI;
        String[] projection = {
            "group_number"
        };
        
        // Selects groups marked scannable that do not have dataset1 set to 1. In 3GPP mode, groups
        // with ban_scan_edit set to 1 are excluded as well.
        String selection = "((scannable = 1) AND (dataset1 != 1))";
        if (TDUtils.is3GPPMode()) {
        	selection = "((scannable = 1 ) AND (dataset1 != 1 ) AND (ban_scan_edit != 1 ))";
        }

        try {
            cursor = getContentResolver().query(uri, projection, selection, null, null);
            // Both early exits return an empty list, never null, so callers can pass the result on
            // directly.
            if (null == cursor) {
                ECLog.i(TAG, "getScanGroupListFromDb cursor is null");
                return scanGroupList;
            }

            if (0 == cursor.getCount()) {
                ECLog.i(TAG, "getScanGroupListFromDb cursor count is 0");
                return scanGroupList;
            }

            if (cursor.moveToFirst()) {
                do {
                    String uploadScanGroupDn = cursor.getString(cursor.getColumnIndex("group_number"));
                    scanGroupList.add(uploadScanGroupDn);
                } while (cursor.moveToNext());
            }
            ECLog.i(TAG, "getScanGroupListFromDb scanGroupList: " + IoUtils.getConfusedText(scanGroupList));
        } catch (RuntimeException e) {
            ECLog.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return scanGroupList;
    }

    // 上传扫描组开关和扫描组到服务器
    private void startUploadScanGroupSwitchToServer(Boolean isScanSwitchOn) {
        ECLog.i(TAG, "startUploadScanGroupSwitchToServer isScanSwitchOn = " + isScanSwitchOn);
        // Sends the list captured before the toggle, together with the new switch value encoded as
        // "1" or "0".
        int errCode = uploadScaningGroup(mScanGroupList, isScanSwitchOn ? SCAN_SWITCH_VALUE_ON
                : SCAN_SWITCH_VALUE_OFF);
        handleUploadScanGroupSwitchErrorCode(errCode);
    }

    private int uploadScaningGroup(ArrayList<String> scanGroupList, String scanGrpSwitch) {
        ECLog.i(TAG, "uploadScaningGroup for have scan switch called.  scanGrpSwitch is "
                + scanGrpSwitch);
        // 校验ContentResolver是否为空
        if (getContentResolver() == null) {
            ECLog.e(TAG, "uploadScaningGroup getContentResolver is null.");
        }

        // 上传数据
        int errCode = EcontactFactory.getInstance().getGroupInfoClient()
                .uploadScanGroupList(scanGroupList == null ? new ArrayList<String>() : scanGroupList, scanGrpSwitch);
        ECLog.i(TAG, "uploadScaningGroup errCode is " + errCode
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
        // 如果cookie错处理,重新登录
        if ((102 == errCode)
                || (103 == errCode)) {
            errCode = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(new Intent(), 1);
            if (errCode == 0) {
                errCode = EcontactFactory.getInstance().getGroupInfoClient()
                        .uploadScanGroupList(scanGroupList, scanGrpSwitch);
            } else {
                ECLog.e(TAG,
                        "uploadScaningGroup: cookie failed and relogin failed, errCode is: "
                                + errCode
                                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return errCode;
            }
        }
        return errCode;
    }

    private void handleUploadScanGroupSwitchErrorCode(int ret) {
        ECLog.i(TAG, "handleUploadScanGroupSwitchErrorCode ret = " + ret
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
        // On upload success, the switch shown to the user comes from the server download, not from
        // the local toggle. The update status is set to updating before the download and to done
        // after it, in both branches of the toast.
        if (ret == 0) {// 如果服务器设置成功，则重新下载扫描组列表和开关
            EcontactFactory.getInstance().getGroupInfoDb()
                    .setEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATING);
            // if it's btrunc mode, set update status for btrunc
            if (TDUtils.isBtruncMode()) {
            	EcontactFactory.getInstance().getGroupInfoDb().
            	setBtruncEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATING);
            }
            int returnCode = downloadScaningGroup();
            ECLog.i(TAG, "downoadScanList the returnCode = " + returnCode
                    + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
            if (returnCode == 0) {
                showUploadScanGroupSuccessToast();
            } else {
                showUploadScanGroupFailedToast();
            }

            EcontactFactory.getInstance().getGroupInfoDb()
                    .setEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATE_DONE);
            //set update status for btrunc
            if (TDUtils.isBtruncMode()) {
            	EcontactFactory.getInstance().getGroupInfoDb().
            	setBtruncEclusterUpdateStatus(getContentResolver(), ECLUSTER_UPDATE_DONE);               
            }
        } else {
            // The failure toast is posted before the switch row is reset through the group
            // database.
            showUploadScanGroupFailedToast();
            // set scan group switch UI state to the first trial
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(getContentResolver());
        }
    }

    private void showUploadScanGroupSuccessToast() {
        ECLog.i(TAG, "showUploadScanGroupSuccessToast");
        // Toasts need a looper, so the message is built and shown on the main thread. The runnable
        // reads mIsSwitchScan when it runs, not when it is posted.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                String message;
                if (mIsSwitchScan) {
                    message = ResourceUtil.getString(mContext, "set_scanswitch_success_on");
                } else {
                    message = ResourceUtil.getString(mContext, "set_scanswitch_success_off");
                }
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showUploadScanGroupSuccessToast , message : " + message);
                    // The first toast of the service creates the shared instance. Later calls,
                    // including those from the other show methods, only change its text.
                    if (toast == null) {
                        toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            }
        });
    }

    private void showUploadScanGroupFailedToast() {
        ECLog.i(TAG, "showUploadScanGroupFailedToast");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // An empty or missing string resource shows nothing and logs nothing.
                String message = ResourceUtil.getString(mContext, "set_scanswitch_failed");
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showUploadScanGroupFailedToast , message : " + message);
                    if (toast == null) {
                        toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * <br>
     * 简要说明:提示网络异常
     * 
     */
    private void showNetworkErrorToast() {
        ECLog.i(TAG, "showNetworkErrorToast");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                String message = ResourceUtil.getString(mContext, "egrouplist_network_abnormal");
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showNetworkErrorToast , message : " + message);
                    if (toast == null) {
                        toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            }

        });
    }

    /**
     * <br>
     * 简要说明:提示用户未登录
     * 
     */
    private void showNotLoginToast() {
        ECLog.i(TAG, "showNotLoginToast");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                String message = ResourceUtil.getString(mContext, "set_scanswitch_notlogin_toast");
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showNotLoginToast , message : " + message);
                    if (toast == null) {
                        toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            }
        });
    }

    private int downloadScaningGroup() {
        // 校验ContentResolver是否为空
        if (getContentResolver() == null) {
            ECLog.e(TAG, "downloadScaningGroup getContentResolver is null.");
            // Returns -1 when there is no content resolver. handleUploadScanGroupSwitchErrorCode
            // treats any non-zero result as failure.
            return -1;
        }
        ECLog.i(TAG, "downloadScaningGroup called.");

        // 实例化一个下载协议的参数类ScanGroupDownloadProtocol,提供给下载使用
        ScanGroupDownloadProtocol downloadProtocol = new ScanGroupDownloadProtocol();
        int ret = EcontactFactory.getInstance().getGroupInfoClient().getScanGroupList(downloadProtocol);
        ECLog.i(TAG, ("downloadScaningGroup : getScanGroupList ret is ") + ret
                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");

        // 从本地数据库查询获得当前全部扫描组的数组,用于后面与下载到的数组进行比较，判断扫描组列表是否有变更
        ArrayList<String> scanGrpnumInDb = getScanGrpdnFromDb();

        // 如果cookie错处理,重新登录
        if ((102 == ret) || (103 == ret)) {
            // As with the upload, there is one new login and one retry. A failed login returns
            // early without resetting the switch state.
            Intent intent = new Intent();
            ret = EcontactFactory.getInstance().getUserActionClient()
                    .userLogIn(intent, 1);
            if (ret == 0) {
                ret = EcontactFactory.getInstance().getGroupInfoClient()
                        .getScanGroupList(downloadProtocol);
            } else {
                ECLog.e(TAG,
                        "downloadScaningGroup: cookie failed and relogin failed, errCode is: " + ret
                                + "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]");
                return ret;
            }
        }

        // 如果执行结果非OK,恢复开关状态后返回
        if ((ret != 0) && (200 != ret)) {
            // set scan group switch UI state to the first trial
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(getContentResolver());
            return ret;
        }
        // 将下载到的扫描组列表保存到数据库
        EcontactFactory.getInstance().getGroupInfoDb()
                .saveScanGroupListToDb(getContentResolver(), downloadProtocol.getScanGroupList());
        ArrayList<String> scanGrpnumInDbTemp = new ArrayList<String>();
        ArrayList<String> scanGrpnumInDbTemp1 = new ArrayList<String>();
        ArrayList<String> filter = new ArrayList<String>();
        //if it's btrunc mode, make list for btrunc eg filter
        if (TDUtils.isBtruncMode()) {
        	// Holds the BTrunc group numbers. The filter below keeps only the downloaded numbers
        	// found here, in download order.
        	scanGrpnumInDbTemp = EcontactFactory.getInstance().getGroupInfoDb().
        	getBtruncGrpdnFromDb(getContentResolver());
            // The BTrunc scan list is read before the filtered list overwrites it, so the
            // comparison later in this method sees the old state.
            scanGrpnumInDbTemp1 = EcontactFactory.getInstance().getGroupInfoDb().
            getBtruncScanGrpdnFromDb(getContentResolver());
            for(String scanDn :downloadProtocol.getScanGroupList()) {
            	if (scanGrpnumInDbTemp.contains(scanDn)) {
            		ECLog.i(TAG, "downloadScaningGroup,the scan number is " +
            				IoUtils.getConfusedText(scanDn));
            		filter.add(scanDn);
            	}           	
            }
            //if it's btrunc mode, save scan list to btrunc
            EcontactFactory.getInstance().getGroupInfoDb().
            saveScanGroupListToBtruncDb(mContext.getContentResolver(), filter);
            ECLog.i(TAG, "downloadScaningGroup,saveScanGroupListToBtruncDb");
        }
        
        // 将扫描组开关保存到数据库
        if (EcontactFactory.getInstance().getGroupInfoDb()
                .saveScanGroupSwitchToDb(getContentResolver(), downloadProtocol.getScanGrpSwitch())) {
            ECLog.i(TAG, "downloadScaningGroup : saveScanGroupSwitchToDb is true");
        } else {
            EcontactFactory.getInstance().getGroupInfoDb().updateScanGroupSwitchToDb(getContentResolver());
            ECLog.i(TAG, "downloadScaningGroup : saveScanGroupSwitchToDb is false");
        }

        // 比较当前下载到的扫描组列表和本地数据库是否有变化，如果有变则弹出提示
        if (TDUtils.isBtruncMode()) {
        	 if (isScanGroupInfoChanged(filter, scanGrpnumInDbTemp1)) {
        		 ECLog.i(TAG, "btrunc isScanGroupInfoChanged");
        		 showScanGroupListChangedToast();
             }
        } else {
        	 if (isScanGroupInfoChanged(downloadProtocol.getScanGroupList(), scanGrpnumInDb)) {
                 showScanGroupListChangedToast();
             }
        }
        // Returns 0 whether or not the list changed. The change toast is independent of the
        // success toast the caller shows.
        return 0;
    }

    private void showScanGroupListChangedToast() {
        ECLog.i(TAG, "showScanGroupListChangedToast");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                String message = ResourceUtil.getString(mContext, "scan_group_info_changed");
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showScanGroupListChangedToast , message : " + message);
                    if (toast == null) {
                        toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
                    } else {
                        toast.setText(message);
                    }
                    toast.show();
                }
            }
        });

    }

    /**
     * <br>
     * 简要说明:从数据库获取当前全部扫描组的组号数组
     * 
     */
    private ArrayList<String> getScanGrpdnFromDb() {
        // Reads the group numbers that the group database reports as scan groups, using this
        // service's content resolver.
        return EcontactFactory.getInstance().getGroupInfoDb().getScanGrpdnFromDb(getContentResolver());
    }

    /**
     * 比较下载的扫描组列表和本地扫描组列表，如果变化了，则返回true。
     * <p>
     * 
     * @param scanGroupListFromUdc ArrayList<String>
     * @param scanGrpFromLocalDb ArrayList<String>
     * @return boolean
     */
    private boolean isScanGroupInfoChanged(ArrayList<String> scanGroupListFromUdc,
            ArrayList<String> scanGrpFromLocalDb) {
        ECLog.i(TAG, "isScanGroupInfoChanged : scanGroupListFromUdc is " + scanGroupListFromUdc.size()
                + " scanGrpFromLocalDb is " + scanGrpFromLocalDb.size());
        // 比较本地数据库与下载到的扫描组列表大小
        if (scanGroupListFromUdc.size() != scanGrpFromLocalDb.size()) {
            ECLog.i(TAG, "isScanGroupInfoChanged: scangroup list's size changed");
            return true;
        }
        // 比较两个列表中所有DN号是否匹配，只要有一个不能匹配，则报列表变化
        boolean isExisted = false;
        // 依次比较本地列表和下载列表中的DN是否都一致
        for (String localGrpDn : scanGrpFromLocalDb) {
            // 比较一个DN号
            for (String udcGrpDn : scanGroupListFromUdc) {
                if (localGrpDn.equals(udcGrpDn)) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                // 本地数据库中的某个扫描组未在下载组列表中找到，说明扫描组列表变化了，此时不再进行后续比较
                ECLog.i(TAG, "isScanGroupInfoChanged: scangroup list changed");
                // The scan stops at the first local number missing from the download.
                return true;
            } else {
                // 设置false，以便进行下个DN号的匹配
                isExisted = false;
            }
        }
        return false;
    }
}
