/*
 * Reads an integer delay switch from the config data store, maps it to one of two fixed parameter
 * strings and passes that to the GroupCallAudioManager through setParameters. The constructor does
 * this once and registers a DataObserver, so the same read-and-push repeats whenever the store
 * reports that key's URI as changed. isSuportGroupCallDelay exposes the last value read.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.groupcall;

import java.util.Set;

import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.DataObserver;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 群组呼叫OTA参数管理类
 */

public class GroupCallOtaParameters {
    private static final String TAG = "GroupCallOtaParameters";
    private boolean isSuportGroupCallDelay;
    private GroupCallAudioManager mGroupCallAudioManager;
    private static final String DELAY_SWITCH_ON = "pk_pttpa_delay_time=1";
    private static final String DELAY_SWITCH_OFF = "pk_pttpa_delay_time=0";

    public class OtaKeyConstants {
        /**
         * 集群组呼延迟开关
         */
        static final String KEY_BTRUNC_GROUP_CALL_DELAY_SWITCH = "T1703";
    }

    /**
     * Built once at class load from the config table name and the key constant. Observer
     * registration and every read use this same URI.
     */
    private static final String uriBtruncGroupCallDelaySwitch = DataManager.getUriFor("cm_tapp_config",
            OtaKeyConstants.KEY_BTRUNC_GROUP_CALL_DELAY_SWITCH);

    public GroupCallOtaParameters(GroupCallAudioManager groupCallAudioManager) {
        mGroupCallAudioManager = groupCallAudioManager;
        DataObserver mObserver = new DataObserver() {
            @Override
            public void onDataChanged(Set<String> uri) {
                // The callback can carry several URIs and reacts only when this key's URI is among
                // them.
                if (uri.contains(uriBtruncGroupCallDelaySwitch)) {
                    // A stored value of 0 gives true, which maps to DELAY_SWITCH_ON. Any other
                    // value, or the default 1 when the key is missing, gives false, which maps to
                    // DELAY_SWITCH_OFF.
                    isSuportGroupCallDelay = DataManager.getDefaultManager().getInt(
                            uriBtruncGroupCallDelaySwitch, 1)
                            == 0;
                    mGroupCallAudioManager.setParameters(getParameter(isSuportGroupCallDelay));
                    MyLog.i(TAG, "onDataChanged, isSuportGroupCallDelay = " + isSuportGroupCallDelay);
                }
            }
        };
        mObserver.addUri(uriBtruncGroupCallDelaySwitch);
        DataManager.getDefaultManager().addDataObserver(mObserver);
        // The initial read pushes a parameter to the audio manager even if the stored value never
        // changes afterwards.
        isSuportGroupCallDelay = DataManager.getDefaultManager().getInt(uriBtruncGroupCallDelaySwitch,
                1) == 0;
        mGroupCallAudioManager.setParameters(getParameter(isSuportGroupCallDelay));
        MyLog.i(TAG, "oncreate, isSuportGroupCallDelay = " + isSuportGroupCallDelay);
    }

    public boolean isSuportGroupCallDelay() {
        return isSuportGroupCallDelay;
    }

    private String getParameter(boolean isSwitchOn) {
        String parameter;
        if (isSwitchOn) {
            parameter = DELAY_SWITCH_ON;
        } else {
            parameter = DELAY_SWITCH_OFF;
        }
        return parameter;
    }

}
