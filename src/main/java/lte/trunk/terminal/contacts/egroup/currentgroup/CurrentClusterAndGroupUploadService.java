/*
 * Decides whether the device's current cluster and group should be reported to the server, and
 * reports them if so, all within one wakeful intent. For each intent, doWakefulWork reads the
 * extras and checks, in order, that the user is logged in, the radio mode and the upload
 * capability flag. It then reads the current cluster and group row from the plain or Btrunc
 * cluster table. Next it decides whether a report is needed, either by comparing with the group
 * held by UDC or by comparing with the last successfully uploaded pair stored by
 * GroupCurrentReportDataHelper. Then it uploads, with one re-login retry on session errors,
 * schedules a retry alarm on any failure, and stores the pair locally only on success. mContext
 * and isNeedCheckUDC are set at the start of each doWakefulWork call and read by the helper
 * methods afterwards.
 */
package lte.trunk.terminal.contacts.egroup.currentgroup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.contacts.FailureRetryAlarmManager;
import lte.trunk.terminal.contacts.FailureRetryDataManager;
import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.CountryCodeUtils;
import lte.trunk.terminal.contacts.utils.EContactsContract;

public class CurrentClusterAndGroupUploadService extends IntentServiceWithWakeLock
{

    private static final String TAG = "CurrentClusterAndGroupUploadService";

    /**
     * Built only for the radio-mode check in doWakefulWork and released in the finally right after
     * it, so later methods must not rely on it.
     */
    private EGroupRadioManager mRadioManager;

    /**
     * Reassigned from each intent's extra; it chooses between the UDC comparison and the
     * comparison with the locally saved last upload.
     */
    private boolean isNeedCheckUDC = false;

    /**
     * Set to the service itself near the top of doWakefulWork; the helper, retry-data and alarm
     * calls below use it, so they only work after that assignment.
     */
    private Context mContext;

    public CurrentClusterAndGroupUploadService()
    {
        super("CurrentClusterAndGroupUploadService");
    }

    @Override
    protected void doWakefulWork(Intent intent)
    {
        ECLog.i(TAG, "==========================doWakefulWork===============================");
        // The extras are read in their own try so that a failure here is only logged and the flow
        // still runs. If reading throws first, for example on a null intent, isNeedCheckUDC keeps
        // its previous value. isRetry and calledFrom are only logged.
        try
        {
            boolean isRetry = intent.getBooleanExtra("isRetry", false);
            ECLog.i(TAG, "isRetry=" + isRetry);
            String calledFrom = intent.getStringExtra("calledFrom");
            ECLog.i(TAG, "calledFrom=" + calledFrom);
            isNeedCheckUDC = intent.getBooleanExtra("isNeedCheckUDC", false);
            ECLog.i(TAG, "isNeedCheckUDC=" + isNeedCheckUDC);
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "exception:" + e.toString());
        }

        try
        {
            mContext = this;
            
            // !判断用户是否登录
            if (!TDUtils.isUserLogin())
            {
                ECLog.i(TAG, "user not login,return");
                return;
            }
    
            try
            {
                // ! 判断当前卡类型
                mRadioManager = new EGroupRadioManager(mContext);
                // Work continues if any one of the four mode checks holds, and returns otherwise.
                // The return still passes through the finally, so the radio manager is released on
                // every path. An exception from building or querying the manager is only logged,
                // and the flow then goes on past this check.
                if (mRadioManager.tmoOnAir() || mRadioManager.pocOnAir() || TDUtils.is3GPPMode()
                        || mRadioManager.btruncTmoOnAir())
                {
                    //continue
                }
                else
                {
                    ECLog.i(TAG, "mRadioManager is not POC or TMO");
                    return;
                }
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "EGroupRadioManager exception:" + e.toString());
            }
            finally
            {
                releaseRadioManager();
            }
    
            // !判断超级能力库中是否有上报当前组能力
            boolean hasCapability = checkHasCurrentGroupUploadCapability();
            ECLog.i(TAG, "upload current group capability:" + hasCapability);
            if (!hasCapability)
            {
                ECLog.i(TAG, "no upload current group capability,return.");
                return;
            }
    
            Map<String, String> current;
            // Btrunc mode reads from the Btrunc cluster table. Both readers return a map with the
            // same two keys, so the code below does not depend on the mode.
            if (TDUtils.isBtruncMode())
            {
                current = getCurrentGroupFromDbFromBtrunc();
            }
            else
            {
                current = getCurrentGroupFromDb();
            }
            
            // Both readers return an empty map, never null, when nothing is found. A missing key
            // then gives null from get, which the isEmpty check below treats like an empty string.
            String currentCluster = "";
            String currentGroup = "";
            if (current != null)
            {
                currentCluster = current.get("ecluster_dn");
                currentGroup = current.get("current_egroup");
            }
            else
            {
                ECLog.i(TAG, "current data is null");
            }

            // A report needs both values; if either is null or empty, nothing is uploaded and no
            // retry is scheduled.
            if (TextUtils.isEmpty(currentCluster) || TextUtils.isEmpty(currentGroup))
            {
                ECLog.i(TAG, "current group or current cluster is null");
                return;
            }

            // !比较当前上报的组dn与UDC的当前组dn,若一致，则不需要当前上报，否则上报
            boolean needReport = false;
            // With the UDC check, the decision ignores the locally saved last upload and uses only
            // the server-side current group, compared through checkLocalAndUDCCurrentGroup.
            if (isNeedCheckUDC)
            {
                needReport = checkLocalAndUDCCurrentGroup(currentGroup);
                ECLog.i(TAG, "after checkLocalAndUDCCurrentGroup, needReport is "
                        + IoUtils.getConfusedText(String.valueOf(needReport)) + ".");
            }
            else
            {

                // ! 比较当前数据与上一次上报的数据是否相同，如果不同，需要上报，否则不需要上报
                boolean isSame = compareIsSameAsCurrentUploadDataInLocal(currentCluster, currentGroup);
                if (!isSame)
                {
                    needReport = true;
                }// else 相同，不需要上报
                ECLog.i(TAG, "after compareIsSameAsCurrentUploadDataInLocal, needReport : "
                        + IoUtils.getConfusedText(String.valueOf(needReport)));
            }

            // The order matters. The upload comes first, then a failure schedules a retry, then
            // the pair is saved only if the code is 0. A failed upload therefore leaves the old
            // saved pair, so a later run with the same pair still sees a difference and uploads
            // again.
            if (needReport)
            {
                // !上报当前上报的组dn / 归属集群dn
                int errorCode = uploadCurrentClusterAndGroup(currentCluster, currentGroup);
                // !处理错误码
                handleUploadErrorCode(errorCode);

                // !保存当前上报的结果在本地
                saveCurrentUploadDataToLocalFile(errorCode, currentCluster, currentGroup);
            }
            else
            {
                ECLog.i(TAG, "is not need to report, don't report.");
            }
        }
        catch (Exception e)
        {
            ECLog.e(TAG, "doWakefulWork exception:" + e.toString());
        }

    }

    /**
     * Release runs before the listener is cleared. Any exception is caught and logged, so calling
     * this from a finally block never throws.
     */
    private void releaseRadioManager()
    {
        if (mRadioManager != null)
        {
            try
            {
                mRadioManager.release();
                mRadioManager.setOnUpdateListener(null);
            }
            catch (Exception e)
            {
                ECLog.e(TAG, "RadioManager release exception:" + e.toString());
            }
        }
    }

    @Override
    public void onDestroy()
    {
        ECLog.i(TAG, "==========================onDestroy===============================");
        super.onDestroy();
    }

    /**
     * Queries the ECluster rows whose current_ecluster equals "1" and reads the cluster dn and
     * current group from the first one. It returns an empty map when the cursor is null or empty,
     * or when an exception is caught, and the cursor is closed in every case.
     */
    private Map<String, String> getCurrentGroupFromDb()
    {
        Cursor cursor = null;
        Map<String, String> currentData = new HashMap<>();
        try
        {
            String[] projection = {"ecluster_dn", "current_egroup"};
            String selection = "current_ecluster = ?";
            String[] selectionArgs = {"1"};

            cursor = getContentResolver().query(EContactsContract.ECluster.CONTENT_URI, projection, selection,
                    selectionArgs, null);

            ECLog.i(TAG, "getCurrentGroupFromDb ");

            if (null == cursor || cursor.getCount() == 0)
            {
                ECLog.i(TAG, "getCurrentGroupFromDb : cursor is null or size  is 0. retrun false");
                return currentData;
            }
            else
            {
                // If several rows are marked current, only the first row returned by the provider
                // is used.
                cursor.moveToFirst();
                String currentClusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                String currentGroupDn = cursor.getString(cursor.getColumnIndex("current_egroup"));

                ECLog.i(TAG,
                        "getCurrentGroupFromDb : currentClusterDn is " + IoUtils.getConfusedText(currentClusterDn));
                ECLog.i(TAG, "getCurrentGroupFromDb : currentGroupDn is " + IoUtils.getConfusedText(currentGroupDn));

                currentData.put("ecluster_dn", currentClusterDn);
                currentData.put("current_egroup", currentGroupDn);
            }

        }
        catch (Exception e)
        {
            ECLog.e(TAG, "exception caught in getCurrentGroupFromDb, is " + Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return currentData;
    }

    /**
     * Same as getCurrentGroupFromDb but on the Btrunc cluster table; the column names and
     * selection must stay in step with that method, because doWakefulWork reads both results with
     * the same keys.
     */
    private Map<String, String> getCurrentGroupFromDbFromBtrunc()
    {
        Cursor cursor = null;
        Map<String, String> currentData = new HashMap<>();
        try
        {
            String[] projection = {"ecluster_dn", "current_egroup"};
            String selection = "current_ecluster = ?";
            String[] selectionArgs = {"1"};

            cursor = getContentResolver().query(EContactsContract.BtruncECluster.CONTENT_URI, projection, selection,
                    selectionArgs, null);

            ECLog.i(TAG, "getCurrentGroupFromDbFromBtrunc ");

            if (null == cursor || cursor.getCount() == 0)
            {
                ECLog.i(TAG, "getCurrentGroupFromDbFromBtrunc : cursor is null or size  is 0. retrun false");
                return currentData;
            }
            else
            {
                cursor.moveToFirst();
                String currentClusterDn = cursor.getString(cursor.getColumnIndex("ecluster_dn"));
                String currentGroupDn = cursor.getString(cursor.getColumnIndex("current_egroup"));

                ECLog.i(TAG,
                        "getCurrentGroupFromDbFromBtrunc : currentClusterDn is " + IoUtils.getConfusedText(currentClusterDn));
                ECLog.i(TAG, "getCurrentGroupFromDbFromBtrunc : currentGroupDn is " + IoUtils.getConfusedText(currentGroupDn));

                currentData.put("ecluster_dn", currentClusterDn);
                currentData.put("current_egroup", currentGroupDn);
            }

        }
        catch (Exception e)
        {
            ECLog.e(TAG, "exception caught in getCurrentGroupFromDbFromBtrunc, is " + Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return currentData;
    }

    /**
     * Returns the server's error code. Codes 102 and 103 trigger one re-login followed by a second
     * upload. For example, if the first upload gives 103, the login gives 0 and the second upload
     * gives 0, the result is 0. If the login instead gives 2, the result is 2 and no second upload
     * is made. Any other first code is returned as is.
     */
    private int uploadCurrentClusterAndGroup(String currentCluster, String currentGroup)
    {
        ContentResolver contentResolver = getContentResolver();
        if (null == contentResolver)
        {
            ECLog.e(TAG, "uploadCurrentClusterAndGroup getContentResolver is null.");
        }
        int errCode = EcontactFactory.getInstance().getGroupInfoClient().uploadCurrentClusterAndGroup(currentCluster, currentGroup);
        ECLog.i(TAG, "uploadCurrentClusterAndGroup errCode is " + errCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/"
                + "Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/"
                + "Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/Others]");
        // invalid (102) or expired (103) session: log in again and retry once
        if ((errCode == 102) || (errCode == 103))
        {
            // From here errCode holds the login result; it is replaced by the second upload's code
            // only when the login returns 0.
            errCode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 1);
            if (errCode == 0)
            {
                errCode = EcontactFactory.getInstance().getGroupInfoClient().uploadCurrentClusterAndGroup(currentCluster, currentGroup);
            }
            else
            {
                ECLog.e(TAG, "uploadCurrentClusterAndGroup: cookie failed and relogin failed, errCode is: " + errCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/"
                        + "Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                        + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/"
                        + "Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/"
                        + "Members need full download(206)/Member download is not supported(207)/Others]");
            }
        }
        return errCode;
    }

    /**
     * Any nonzero code schedules a retry, whether it is the first upload's code, the second
     * upload's code or the failed login's code; 0 does nothing here.
     */
    private void handleUploadErrorCode(int errorCode)
    {
        ECLog.i(TAG, "handleUploadErrorCode ,errCode is " + errorCode + "[OK(0)/Unknown error(1)/Service is unavailable(2)/"
                + "Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/"
                + "Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/"
                + "Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/"
                + "Members need full download(206)/Member download is not supported(207)/Others]");

        if (errorCode != 0)
        {
            // !上报失败
            ECLog.i(TAG, "WFailureRetry, errCode is " + errorCode
                + ", will trigger retry.");
            // The retry data is recorded before the alarm is started, so the retry mechanism can
            // tell that a current-group upload is pending.
            FailureRetryDataManager.setCurrentGroupUploadRetryData();
            FailureRetryAlarmManager failureRetryAlarm = new FailureRetryAlarmManager(mContext);
            failureRetryAlarm.startLoginAndPushFailureRetryAlarm();
        }
    }

    private boolean checkHasCurrentGroupUploadCapability()
    {
        return getCapabilityFromDb("gproperty_current_group_upload_capability");
    }

    /**
     * Reads the named column from the group property table through the group info DB. Only the
     * exact string "1" gives true; null, empty, "0" or any other text gives false.
     */
    private boolean getCapabilityFromDb(String columnName)
    {
        ContentResolver mContentResolver = getContentResolver();
        Boolean hasCapabilty = false;
        String capabilty = EcontactFactory.getInstance().getGroupInfoDb().getGroupPropertyFromDb(mContentResolver, columnName);
        ECLog.i(TAG, "getCapabilityFromDb : columnName is " + columnName + ",capabilty is " + capabilty);

        if (!TextUtils.isEmpty(capabilty) && ("1".equals(capabilty)))
        {
            hasCapabilty = true;
        }

        return hasCapabilty;
    }

    /**
     * Null inputs become empty strings so equals can be called on them. The stored values are
     * passed as the equals argument, so a null stored value makes the result false and forces a
     * report. Example: current "A"/"G1" against stored "A"/"G2" gives false, so needReport becomes
     * true.
     */
    private boolean compareIsSameAsCurrentUploadDataInLocal(String currentCluster, String currentGroup)
    {
        String clusterNeedUpload = currentCluster == null ? "" : currentCluster;
        String groupNeedUpload = currentGroup == null ? "" : currentGroup;
        ECLog.i(TAG, "compareWithCurrentUploadDataInLocal , clusterNeedUpload : "
                + IoUtils.getConfusedText(clusterNeedUpload) + " , groupNeedUpload : "
                + IoUtils.getConfusedText(groupNeedUpload));

        String clusterInLocal, groupInLocal;

        GroupCurrentReportDataHelper helper = new GroupCurrentReportDataHelper();
        clusterInLocal = helper.getCurrentUploadCluster(mContext);
        groupInLocal = helper.getCurrentUploadGroup(mContext);

        ECLog.i(TAG, "compareWithCurrentUploadDataInLocal , clusterInLocal : " + IoUtils.getConfusedText(clusterInLocal)
                + " , groupInLocal : " + IoUtils.getConfusedText(groupInLocal));

        boolean isSame = clusterNeedUpload.equals(clusterInLocal) && groupNeedUpload.equals(groupInLocal);
        ECLog.i(TAG, "compareWithCurrentUploadDataInLocal , isSame : " + IoUtils.getConfusedText(String.valueOf(isSame)));
        return isSame;
    }

    /**
     * Saves only on errorCode 0. This saved pair is what compareIsSameAsCurrentUploadDataInLocal
     * checks on later runs, so saving after a failure would suppress the retry report.
     */
    private void saveCurrentUploadDataToLocalFile(int errorCode, String currentCluster, String currentGroup)
    {
        ECLog.i(TAG, "saveCurrentUploadDataToLocalFile ,errCode is " + errorCode);

        if (errorCode == 0)
        {
            ECLog.i(TAG, "saveCurrentUploadDataToLocalFile ,save to local,  currentCluster : "
                    + IoUtils.getConfusedText(currentCluster) + " , currentGroup : "
                    + IoUtils.getConfusedText(currentGroup));

            GroupCurrentReportDataHelper helper = new GroupCurrentReportDataHelper();
            helper.saveCurrentUploadDataToLocal(mContext, currentCluster, currentGroup);
        }
    }

    /**
     * Returns true when an upload is needed. It returns false when the helper reports that UDC
     * holds no current group, or when the UDC group has the same dn as the local one. In every
     * other case it returns true.
     */
    private boolean checkLocalAndUDCCurrentGroup(String currentGroupLocal)
    {
        GroupCurrentReportDataHelper helper = new GroupCurrentReportDataHelper();
        String currentGroupUDC = helper.getCurrentUploadGroupFromUDC(mContext);
        ECLog.i(TAG, "checkLocalAndUDCCurrentGroup, currentGroupLocal : " + IoUtils.getConfusedText(currentGroupLocal)
                + " , currentGroupUDC : " + IoUtils.getConfusedText(currentGroupUDC));

        boolean needStart = true;
        if (helper.isNoCurrentGroupFromUDC(currentGroupUDC))
        {
            needStart = false;
            ECLog.i(TAG, "checkLocalAndUDCCurrentGroup, no current group from UDC, don't start upload service.");
        }
        else
        {
            ECLog.i(TAG, "checkLocalAndUDCCurrentGroup, has current group from UDC, compare local and UDC.");
            //如果UDC中当前组有数据，则比较UDC中当前组数据与本地是否相同
            String cc = null;
            // The country code is passed to the dn comparison only in Btrunc mode; otherwise cc
            // stays null.
            if (TDUtils.isBtruncMode())
            {
                cc = CountryCodeUtils.getCountryCode();
            }
            boolean isSameDn = helper.isSameGroupDn(currentGroupLocal, currentGroupUDC, cc);
            if (isSameDn)
            {
                ECLog.i(TAG, "checkLocalAndUDCCurrentGroup, is same dn, don't start upload service.");
                needStart = false;
            }
            else
            {
                ECLog.i(TAG, "checkLocalAndUDCCurrentGroup, is not same dn, will start upload service.");
            }
        }
        ECLog.i(TAG, "checkLocalAndUDCCurrentGroup ,needStart is "
                + IoUtils.getConfusedText(String.valueOf(needStart)));
        return needStart;
    }

}
