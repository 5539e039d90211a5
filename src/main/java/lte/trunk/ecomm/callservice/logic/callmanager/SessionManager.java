package lte.trunk.ecomm.callservice.logic.callmanager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import lte.trunk.ecomm.callservice.logic.utils.PowerStatisticsUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Session bookkeeping shared by the private and group call managers: the audio id of each call
 * id, the audio ids of dials still waiting for their new-call event (first in, first out), the
 * AMR mode per audio id and per call type, the user mute per call type, and the talk time per
 * call type (through {@link PowerStatisticsUtils}).
 */
public class SessionManager {

    private static final String TAG = "eComm#CallSrv#SessionManager";

    private final Map<Integer, Integer> mCallIdToAudioId = new HashMap<Integer, Integer>();

    private final LinkedList<Integer> mDialAudioIds = new LinkedList<Integer>();

    private final Map<Integer, Integer> mAmrModeByAudioId = new HashMap<Integer, Integer>();

    private final Map<Integer, Integer> mAmrModeByCallType = new HashMap<Integer, Integer>();

    private final Map<Integer, Boolean> mMuteByCallType = new HashMap<Integer, Boolean>();

    private final PowerStatisticsUtils mPowerStatisticsUtils = new PowerStatisticsUtils();

    public synchronized void storeAudioAndCallIds(int audioId, int callId) {
        MyLog.i(TAG, "storeAudioAndCallIds audioId = " + audioId + ", callId = " + callId);
        mCallIdToAudioId.put(callId, audioId);
    }

    /**
     * @return the audio id bound to the call id, or null when none is bound
     */
    public synchronized Integer getAudioIdByCallId(int callId) {
        return mCallIdToAudioId.get(callId);
    }

    public synchronized void removeCallToAudioId(int callId) {
        MyLog.i(TAG, "removeCallToAudioId callId = " + callId);
        mCallIdToAudioId.remove(callId);
    }

    public synchronized void queueDialAudioId(int audioId) {
        mDialAudioIds.addLast(audioId);
    }

    /**
     * @return the oldest queued dial audio id, or null when no dial is waiting
     */
    public synchronized Integer dequeueDialAudioId() {
        return mDialAudioIds.pollFirst();
    }

    /**
     * @return the audio id of the latest dial, still queued, or null when no dial is waiting
     */
    public synchronized Integer getDiaAudioId() {
        return mDialAudioIds.peekLast();
    }

    public synchronized void storeAmrModeByAudioId(Integer audioId, int amrMode) {
        mAmrModeByAudioId.put(audioId, amrMode);
    }

    public synchronized void storeAmrModeByCallType(int callType, int amrMode) {
        mAmrModeByCallType.put(callType, amrMode);
    }

    /**
     * The mode stored for the audio id; a call without one yet falls back to its call type.
     */
    public synchronized Integer getAmrMode(Integer audioId, int callType) {
        Integer amrMode = (audioId == null) ? null : mAmrModeByAudioId.get(audioId);
        return (amrMode != null) ? amrMode : mAmrModeByCallType.get(callType);
    }

    public synchronized Integer getAmrModeByCallType(int callType) {
        return mAmrModeByCallType.get(callType);
    }

    public synchronized void removeAmrModeByAudioId(Integer audioId) {
        if (audioId != null) {
            mAmrModeByAudioId.remove(audioId);
        }
    }

    public synchronized void storeCallTypeAndMutes(int callType, boolean isMute) {
        MyLog.i(TAG, "storeCallTypeAndMutes callType = " + callType + ", isMute = " + isMute);
        mMuteByCallType.put(callType, isMute);
    }

    public synchronized boolean getMuteByCallType(int callType) {
        Boolean isMute = mMuteByCallType.get(callType);
        return isMute != null && isMute;
    }

    public synchronized void removeCallTypeAndMute(int callType) {
        mMuteByCallType.remove(callType);
    }

    public void updateAccumulateTimeByCallState(int callType, int state) {
        mPowerStatisticsUtils.updateAccumulateTimeByCallState(callType, state);
    }
}
