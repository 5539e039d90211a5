/*
 * Publishes a set of scan groups, each marked "Affiliated", together with an optional scan switch
 * state over SIP, and reacts to the server's answer. publishAffiliatedGroup builds the request,
 * sends it through the SipManager and keeps it in a map keyed by the returned call id.
 * onPublishAffiliatedGroupResponse is the BaseSipProxy callback for that answer and takes the
 * entry out of the map again. On success the switch state carried by the request is written to the
 * group database and a success toast is shown; on any other result a failure toast is shown. Both
 * toasts are posted to the main looper and share one Toast instance.
 */
package lte.trunk.terminal.contacts.egroup.scanlist;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.sip.AffiliatedGroupInfo;
import lte.trunk.tapp.sdk.sip.BaseSipProxy;
import lte.trunk.tapp.sdk.sip.SipManager;
import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.netUtils.controller.EcontactFactory;

public class ScanGroupSwitchSipClient extends BaseSipProxy {
    /**
     * Caller-side switch values, "1" and "0", accepted by publishAffiliatedGroup and written to
     * the database; the private pair below holds the "ON"/"OFF" form carried in the SIP request.
     */
    public static final String SCAN_SWITCH_VALUE_ON = "1";
    public static final String SCAN_SWITCH_VALUE_OFF = "0";
    private static final String SCANSWITCH_VALUE_ON = "ON";
    private static final String SCANSWITCH_VALUE_OFF = "OFF";

    private Context mContext;
    private ContentResolver mContentResolver;
    /**
     * Requests awaiting a response, keyed by the call id that publishAffiliatedGroup got from the
     * SipManager; entries leave the map only in the response handler.
     */
    private HashMap<String, AffiliatedGroupInfo> mAffiliatedGroupInfoMap = new HashMap<String, AffiliatedGroupInfo>();
    /**
     * Call id of the most recent publish; each new publish overwrites it.
     */
    private String publishCallId;
    private final String TAG = ScanGroupSwitchSipClient.class.getSimpleName();

    private SipManager gmcSipManager;
    /**
     * One toast reused by both toast helpers, so a new message replaces the text of the existing
     * toast instead of stacking; it is only touched inside runnables posted to the main looper.
     */
    private Toast toast;

    public ScanGroupSwitchSipClient(Context c) {
        mContext = c;
        mContentResolver = mContext.getContentResolver();
        // The SipManager is given this object, so SIP responses arrive through the BaseSipProxy
        // callbacks overridden below.
        gmcSipManager = new SipManager(c, this, "ScanSwitchConfig");
    }

    public void publishAffiliatedGroup(ArrayList<String> scanGroupList, String scanSwitch) {
        ECLog.i(TAG, "publishAffiliatedGroup :" + SystemClock.elapsedRealtime());
        // Recreates the manager with the same name as the constructor if the field is null.
        if (gmcSipManager == null) {
            gmcSipManager = new SipManager(mContext, this, "ScanSwitchConfig");
        }
        ECLog.i(TAG, "publishAffiliatedGroup scanGroupList:" + IoUtils.getConfusedText(scanGroupList));
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Duplicate group ids collapse into one key; an empty list still publishes, with an empty
        // map.
        for (String scanGroup : scanGroupList) {
            hashMap.put(scanGroup, "Affiliated");
        }
        ECLog.i(TAG, "publishAffiliatedGroup, hashMap size is " + hashMap.size());
        AffiliatedGroupInfo affiliatedGroupInfo = new AffiliatedGroupInfo("", hashMap);

        ECLog.i(TAG, "publishAffiliatedGroup, scanSwitch is " + scanSwitch);
        // Example: "1" becomes "ON" and, on success, "1" is saved back to the database. Any other
        // value, including null, leaves the switch unset; the response handler then saves nothing
        // and shows the "off" success text, because it only tests for "ON".
        if (SCAN_SWITCH_VALUE_ON.equals(scanSwitch)) {
            affiliatedGroupInfo.setmScanSwitch(SCANSWITCH_VALUE_ON);
        } else if (SCAN_SWITCH_VALUE_OFF.equals(scanSwitch)) {
            affiliatedGroupInfo.setmScanSwitch(SCANSWITCH_VALUE_OFF);
        }
        publishCallId = gmcSipManager.publishAffiliatedGroup(affiliatedGroupInfo);

        // Stored after sending; the response handler needs this entry to know which switch value
        // was requested.
        mAffiliatedGroupInfoMap.put(publishCallId, affiliatedGroupInfo);
    }

    @Override
    public void onPublishAffiliatedGroupResponse(String callId, int result) {
        super.onPublishAffiliatedGroupResponse(callId, result);
        // The entry is taken by publishCallId, the id of the latest publish, and removed, so a
        // second response finds null and returns early.
        AffiliatedGroupInfo affiliatedGroupInfo = mAffiliatedGroupInfoMap.remove(publishCallId);
        if (affiliatedGroupInfo == null) {
            ECLog.i(TAG, "affiliatedGroupInfo is null ");
            return;
        }
        ECLog.i(TAG, "onPublishAffiliatedGroupResponse :" + SystemClock.elapsedRealtime() + "reason :" + result);
        // 0 means the publish was accepted; only then is the database written, mapping "ON" back
        // to "1" and "OFF" to "0".
        if (result == 0) {
            if (SCANSWITCH_VALUE_ON.equals(affiliatedGroupInfo.getmScanSwitch())) {
                ECLog.i(TAG, "save switch to db :" + SCAN_SWITCH_VALUE_ON);
                EcontactFactory.getInstance().getGroupInfoDb()
                        .saveScanGroupSwitchToDb(mContentResolver, SCAN_SWITCH_VALUE_ON);
            } else if (SCANSWITCH_VALUE_OFF.equals(affiliatedGroupInfo.getmScanSwitch())) {
                ECLog.i(TAG, "save switch to db :" + SCAN_SWITCH_VALUE_OFF);
                EcontactFactory.getInstance().getGroupInfoDb()
                        .saveScanGroupSwitchToDb(mContentResolver, SCAN_SWITCH_VALUE_OFF);
            }

            ECLog.i(TAG, "is switch on :"
                    + (SCANSWITCH_VALUE_ON.equals(affiliatedGroupInfo.getmScanSwitch())));
            showUploadScanGroupSuccessToast(SCANSWITCH_VALUE_ON.equals(affiliatedGroupInfo
                    .getmScanSwitch()));

        } else {
            showUploadScanGroupFailedToast();
        }
    }

    private void showUploadScanGroupSuccessToast(final boolean mIsSwitchScan) {
        ECLog.i(TAG, "showUploadScanGroupSuccessToast");
        // Posting to the main looper keeps Toast creation and display on the UI thread, whatever
        // thread delivered the SIP response.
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

                // An empty or missing resource string shows no toast.
                if (!TextUtils.isEmpty(message)) {
                    ECLog.i(TAG, "showUploadScanGroupSuccessToast , message : " + message);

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
}
