/*
 * Runs as a wake-lock intent service: for each intent it checks login and radio mode, then fetches
 * one page of directory contacts from the contacts server and saves them. If the session is
 * invalid or expired, it logs in again once and repeats the request. Entries that come back are
 * copied into EContactsDCInfo objects and handed to the user-info database. A static status starts
 * as UNKNOWN, becomes RUNNING when work begins and NOTRUNNING in onDestroy, and others can read it
 * through getDCDownloadServiceRunning.
 */
package lte.trunk.terminal.contacts.econtacts.dc;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import lte.trunk.terminal.contacts.IntentServiceWithWakeLock;
import lte.trunk.terminal.contacts.egroup.list.EGroupRadioManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.client.user.EContactsDCInfo;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfo;
import lte.trunk.terminal.contacts.netUtils.client.user.EcontactInfoReport;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;
import lte.trunk.terminal.contacts.td.TDUtils;

public class EContactsDCDownloadService extends IntentServiceWithWakeLock {

    public static interface DCDownloadServiceRunningStatus {
        public static final int UNKNOWN = -1;
        public static final int NOTRUNNING = 0;
        public static final int RUNNING = 1;
    }
    /**
     * Static, so the value lives for the process, not the instance; it reads UNKNOWN until the
     * first doWakefulWork call.
     */
    private static int mDCDownloadServiceStatus = DCDownloadServiceRunningStatus.UNKNOWN;

    public static int getDCDownloadServiceRunning() {
        return mDCDownloadServiceStatus;
    }
    private static final String TAG = "EContactsDCDownloadService";
    private Context mContext;
    private EGroupRadioManager mRadioManager;
    /**
     * Passed as the search argument of every list request.
     */
    private static final String searchKey = null;
    private static final int DEFAULT_CONTACT_START = 0;
    /**
     * Serves both as the page size asked of the server and as the cap on how many returned entries
     * get saved.
     */
    private static final int DEFAULT_CONTACT_LIMIT = 500;
    /**
     * Category sent with every list request.
     */
    private static final String USER_CATEGORY_DC = "0";

    // Result codes of the contacts server
    private static final int RET_OK = 0;
    /**
     * These two codes, and only these, trigger one re-login and one retry in downloadContactsDC.
     */
    private static final int SESSION_ID_INVALID = 102;
    private static final int SESSION_ID_EXPIRED = 103;
    /**
     * Appended to the error logs so a maintainer can map a numeric code to its meaning.
     */
    private static final String ERR_INFO = "[OK(0)/Unknown error(1)/Service is unavailable(2)/Unknown method(3)/Invalid method(4)/No access(5)/AAS not certified(100)/Wrong name or password(101)/Invalid sessionId(102)/SessionId expired(103)/Resource does not exist(200 or 201)/Data verification error(202)/Resource allocation failed(203)/Specifications are not supported(204)/Groups need full download(205)/Members need full download(206)/Member download is not supported(207)/Others]";

    public EContactsDCDownloadService() {
        super("EContactsDCDownloadService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        ECLog.i(TAG, "==========================doWakefulWork===============================");

        boolean canDownload = true;

        // Set before the checks, so the status stays RUNNING even when nothing is downloaded,
        // until onDestroy resets it.
        mDCDownloadServiceStatus = DCDownloadServiceRunningStatus.RUNNING;

        try {

            // Must be set before checkRadioMode, which builds EGroupRadioManager from it.
            mContext = this;

            // Short-circuit evaluation: when the user is not logged in, no radio manager is
            // created at all.
            if (!checkLogin() || !checkRadioMode()) {
                canDownload = false;
            }

            ECLog.i(TAG, "canDownload = " + canDownload);

            if (canDownload) {
                // The returned code is ignored here; failures show only in the log.
                downloadContactsDC();
            }

        } catch (Exception e) {
            ECLog.e(TAG, "doWakefulWork exception:" + e.toString());
        }
    }

    private boolean checkLogin() {
        if (!TDUtils.isUserLogin()) {
            ECLog.i(TAG, "user not login,return");
            return false;
        }
        return true;
    }

    /**
     * Accepts any one of four modes. An exception while checking counts as allowed, and the
     * finally block releases the manager on every path, so each call builds a fresh one.
     */
    private boolean checkRadioMode() {
        try {
            mRadioManager = new EGroupRadioManager(mContext);
            if (mRadioManager.tmoOnAir() || mRadioManager.pocOnAir() || TDUtils.is3GPPMode() || mRadioManager.btruncTmoOnAir()) {
                return true;
            } else {
                ECLog.i(TAG, "mRadioManager is not POC or TMO");
                return false;
            }
        } catch (Exception e) {
            ECLog.e(TAG, "EGroupRadioManager exception:" + e.toString());
            return true;
        } finally {
            releaseRadioManager();
        }
    }

    private void releaseRadioManager() {
        if (null != mRadioManager) {
            try {
                mRadioManager.release();
                // The listener is cleared after release; an exception from either call is logged
                // and not rethrown.
                mRadioManager.setOnUpdateListener(null);
            } catch (Exception e) {
                ECLog.e(TAG, "RadioManager release exception:" + e.toString());
            }
        }
    }

    /**
     * Requests one page, from 0 with limit 500. Returns the code of the last request: the first
     * one, the failed re-login, or the retry.
     */
    private int downloadContactsDC() {
        int errcode = -1;
        EcontactInfoReport result = new EcontactInfoReport();
        errcode = EcontactFactory.getInstance().getUserInfoClient()
                .getContactsList(result, searchKey, DEFAULT_CONTACT_START, DEFAULT_CONTACT_LIMIT, -1, USER_CATEGORY_DC);
        if (errcode == SESSION_ID_INVALID || errcode == SESSION_ID_EXPIRED) {
            // Re-login with an empty Intent; any non-zero code ends the download without a retry.
            errcode = EcontactFactory.getInstance().getUserActionClient().userLogIn(new Intent(), 0);
            if (errcode != RET_OK) {
                ECLog.e(TAG, "downloadContactsDC, cookie failed and relogin failed, errCode is: " + errcode
                        + ERR_INFO);
                return errcode;
            } else {
                errcode = EcontactFactory.getInstance().getUserInfoClient()
                        .getContactsList(result, searchKey, DEFAULT_CONTACT_START, DEFAULT_CONTACT_LIMIT, -1, USER_CATEGORY_DC);
            }
        }
        // Saves only on code 0; the save outcome does not change the returned code.
        if (RET_OK == errcode) {
            saveDCEContactsToDb(result);
        } else {
            ECLog.e(TAG, "downloadContactsDC, download DC contacts failed, errCode = " + errcode + ERR_INFO);
        }
        ECLog.i(TAG, "downloadContactsDC, errCode = " + errcode + ERR_INFO);
        return errcode;
    }

    /**
     * Returns false for a null report or list. Otherwise it copies at most the first 500 entries
     * and skips null ones, so fewer may be saved: 520 entries with 3 nulls among the first 500
     * gives 497 rows.
     */
    private boolean saveDCEContactsToDb(EcontactInfoReport result) {

        if (result == null) {
            ECLog.e(TAG, "saveDCEContactsToDb, result is null.");
            return false;
        }

        int curCount = result.getCurCount();
        int totalCount = result.getTotalCount();
        ArrayList<EcontactInfo> contactInfoList = result.getEcontactInfoList();

        if (contactInfoList == null) {
            ECLog.e(TAG, "saveDCEContactsToDb, contactInfoList in result is null.");
            return false;
        }

        ECLog.i(TAG, "saveDCEContactsToDb, curCount = " + IoUtils.getConfusedText(String.valueOf(curCount)) + ", totalCount = "
            + IoUtils.getConfusedText(String.valueOf(totalCount)) + ", contactInfoList size = "
            + IoUtils.getConfusedText(String.valueOf(contactInfoList.size())));

        ArrayList<EContactsDCInfo> dcContactInfoList = new ArrayList<>();
        ArrayList<EContactsDCInfo> tempContactInfoList = new ArrayList<>();
        EContactsDCInfo econtactInfo;
        int addSize = 0;
        addSize = contactInfoList.size() > DEFAULT_CONTACT_LIMIT ? DEFAULT_CONTACT_LIMIT : contactInfoList.size();
        for (int i = 0; i < addSize; i++) {
            EcontactInfo temp = contactInfoList.get(i);
            if (temp != null) {
                econtactInfo = new EContactsDCInfo();
                econtactInfo.setUserDn(temp.getUserDn());
                econtactInfo.setUserName(temp.getUserName());
                // The category is stored as its string form.
                econtactInfo.setUserCategory(String.valueOf(temp.getUserCategory()));
                econtactInfo.setDepartment(temp.getDepartment());
                econtactInfo.setMobilePhone(temp.getMobilePhone());
                econtactInfo.setFixedNumber(temp.getFixedNumber());
                econtactInfo.setEmail(temp.getEmail());
                econtactInfo.setFleetUserNumber(temp.getFleetUserNumber());
                tempContactInfoList.add(econtactInfo);
            }
        }
        dcContactInfoList = tempContactInfoList;

        ECLog.i(TAG, "saveDCEContactsToDb, dcContactInfoList size is " + IoUtils.getConfusedText(String.valueOf(dcContactInfoList.size())));

        // Uses this service's content resolver; the boolean result becomes this method's return
        // value.
        boolean saveResult = EcontactFactory.getInstance().getUserInfoDb()
                .saveDCContacts(getContentResolver(), dcContactInfoList);

        ECLog.i(TAG, "saveDCEContactsToDb, saveResult is " + IoUtils.getConfusedText(String.valueOf(saveResult)));
        return saveResult;
    }

    @Override
    public void onDestroy() {

        ECLog.i(TAG, "==========================onDestroy===============================");
        // Reset here, not at the end of doWakefulWork.
        mDCDownloadServiceStatus = DCDownloadServiceRunningStatus.NOTRUNNING;
        super.onDestroy();
    }

}
