/*
 * Keeps the list of group ids that count as encrypted and answers whether a given group number is
 * one of them. The constructor fills the list once from the encrypt service, but only on TD
 * terminals. It then registers a receiver whose key-update broadcasts replace the list and notify
 * the listener. bEncrypted() reads the list, matching with and without a "tel:" prefix in 3GPP
 * mode. The registration made at construction stays active until release() is called.
 */
package lte.trunk.terminal.contacts.egroup.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

import lte.trunk.terminal.contacts.netUtils.client.ECLog;
import lte.trunk.terminal.contacts.netUtils.client.IoUtils;
import lte.trunk.terminal.contacts.td.TDUtils;
import lte.trunk.terminal.contacts.utils.BuildUtil;
import lte.trunk.terminal.encryptservice.EncryptGrpInfo;
import lte.trunk.terminal.encryptservice.EncryptServiceManager;

public class EGroupEncryptGroupManager {
    private static final String TAG = "EncryptGroup";
    private Context mContext;
    private final boolean DEBUG = false;

    /**
     * Filled by init() at construction and cleared and refilled by each valid key-update
     * broadcast. getEncryptGroupList() hands out this same instance, so callers holding it see
     * later updates.
     */
    private ArrayList<String> mEncryptGroupList;

    private static final String ACTION_GRP_KEY_UPDATE_ADDR = "lte.trunk.encryptservice.GRP_KEY_UPDATE_ADDR";
    private BroadcastReceiver mGroupKeyUpdateReceiver;

    private static final String GRP_NUM = "grpNum";
    private static final String GRP_ID = "grpId";

    private OnEncryptGroupUpdateListener mListener;

    /**
     * Read once in the constructor; bEncrypted() relies on it, so this instance does not follow a
     * later mode change.
     */
    private boolean is3GPPMode = false;

    public EGroupEncryptGroupManager(Context context) {
        mContext = context;
        is3GPPMode = TDUtils.is3GPPMode();
        mEncryptGroupList = new ArrayList<String>();
        // init() runs before the receiver is registered, so the service snapshot is in place
        // before any broadcast can replace it.
        init();

        //register receiver
        IntentFilter KeyUpdateIntent = new IntentFilter(ACTION_GRP_KEY_UPDATE_ADDR);
        mGroupKeyUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Update(intent);
            }
        };
        try {
            // Only senders holding this permission can deliver the broadcast; with no handler
            // given, onReceive runs on the main thread. A failed registration is only logged, and
            // the list then stays at what init() loaded.
            mContext.registerReceiver(mGroupKeyUpdateReceiver, KeyUpdateIntent, "lte.trunk.permission.ENCRYPT_MANAGER", null);
        } catch (Exception e) {
            ECLog.e(TAG, "exception:" + Arrays.toString(e.getStackTrace()));
        }
    }

    public void setOnUpdateListener(OnEncryptGroupUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Undoes the registration made in the constructor; unregistering a receiver that is not
     * registered throws, which is caught and logged here.
     */
    public void release() {
        if(null != mGroupKeyUpdateReceiver) {
            try {
               mContext.unregisterReceiver(mGroupKeyUpdateReceiver);
            } catch (Exception e) {
                ECLog.e(TAG, "exception:" + Arrays.toString(e.getStackTrace()));
            }
        }
    }

    private void init() {
        // Non-TD terminals start with an empty list and get their ids from broadcasts only.
        if (!BuildUtil.isTdTerminal()) return;
        EncryptGrpInfo mEncryptGrpInfo = null;
        try {
            mEncryptGrpInfo = EncryptServiceManager.getDefault().getEncryptGrpInfo();
        } catch (Exception e) {
            ECLog.e(TAG, "getEncryptGrpInfo exception : " + e.getMessage());
        }
        if (mEncryptGrpInfo == null) {
            ECLog.i(TAG, "EncryptServiceManager.getDefault().getEncryptGrpInfo() is null");
            return;
        }
        ECLog.i(TAG, "result = " + mEncryptGrpInfo.result);
        ECLog.i(TAG, "num = " + mEncryptGrpInfo.num);
        // Only a result of 0 fills the list. The loop takes at most num entries and never reads
        // past grpId: num 5 with three ids yields three entries.
        if (mEncryptGrpInfo.result == 0) {
            mEncryptGroupList.clear();
            int num = mEncryptGrpInfo.num;
            for (int i = 0; i < num; i++) {
                if (i < mEncryptGrpInfo.grpId.length) {
                    mEncryptGroupList.add(mEncryptGrpInfo.grpId[i]);
                }
            }
        }
    }
    public ArrayList<String> getEncryptGroupList(){
        return mEncryptGroupList;
    }
    private void Update(Intent intent) {
        if (null == intent) {
            ECLog.w(TAG, "broadcast " + ACTION_GRP_KEY_UPDATE_ADDR + " intent is null.");
            return;
        }
        // A missing count reads as 0, so an intent carrying an empty id array and no count clears
        // the list and still notifies the listener.
        int grpNum = intent.getIntExtra(GRP_NUM, 0);
        ECLog.i(TAG, "updateGroupList when received broadcast " + ACTION_GRP_KEY_UPDATE_ADDR + ", [" + GRP_NUM + "] = " + IoUtils.getConfusedText("" + grpNum));
        String[] grpId = intent.getStringArrayExtra(GRP_ID);
        if (null != grpId) {
            // Count and array length must agree; on a mismatch the old list stays untouched and
            // the listener is not called.
            if (grpId.length == grpNum) {
                mEncryptGroupList.clear();
                // at most 512 encrypted groups are kept
                for (int temp = 0; temp < grpNum && temp < 512; temp++) {
                    mEncryptGroupList.add(grpId[temp]);
                }
                if (null != mListener) {
                    mListener.onEncryptGroupUpdate();
                }
            } else {
                ECLog.w(TAG, "broadcast " + ACTION_GRP_KEY_UPDATE_ADDR + " intent exception, " + GRP_ID + ".length = " + grpId.length);
            }
        } else {
            ECLog.w(TAG, "broadcast " + ACTION_GRP_KEY_UPDATE_ADDR + " intent exception, grpId is null.");
        }
    }

    /**
     * Returns false for an empty list or an empty number. In 3GPP mode both forms are tried: "123"
     * checks "123" and "tel:123", and "tel:123" checks the same pair. TD mode needs an exact
     * match.
     */
    public boolean bEncrypted(String number) {
        ArrayList<String> enableGrp = getEncryptGroupList();
        if (null != enableGrp && enableGrp.size() > 0 && !TextUtils.isEmpty(number)) {
            if (is3GPPMode) {
                //3g模式加密组
                //number可能有两种：
                //第一种：带tel:
                //第二种：不带tel:
                //分别与带tel:和不带tel:的号码比较
                String teleDnNoTelTag = number;
                String teleDnHasTelTag = number;
                String telTag = "tel:";

                if (!number.startsWith(telTag)) {
                    //第二种
                    teleDnHasTelTag = number = telTag + number;
                }
                else {
                    //第一种
                    teleDnNoTelTag = teleDnHasTelTag.replaceFirst(telTag, "");
                }
                return enableGrp.contains(teleDnNoTelTag) || enableGrp.contains(teleDnHasTelTag);
            } else {
                //td模式加密组
                return enableGrp.contains(number);
            }
        }
        return false;
    }

    /**
     * Called after a broadcast has replaced the list, on the thread that delivered it.
     */
    public interface OnEncryptGroupUpdateListener {
        public void onEncryptGroupUpdate();
    }
}
