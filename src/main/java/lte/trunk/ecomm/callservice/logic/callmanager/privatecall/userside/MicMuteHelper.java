/*
 * Keeps a record of whether the user muted the microphone on each call, and uses it to turn the
 * microphone on or off for the supported call types. The map holds at most two records, kept in
 * the order they were last recorded, and all access to it goes through mRecordMapLock.
 * openMicWhenOffHook turns the mic on when a call goes off hook, unless the user muted that call.
 * resetMicMuteWhenEndCall drops the ended call's record and then reapplies the newest remaining
 * record to its session. Each media change goes through UserSideOperation, with the AMR-over-PDCP
 * flag that the private call manager reports for the session.
 */
package lte.trunk.ecomm.callservice.logic.callmanager.privatecall.userside;

import java.util.LinkedHashMap;
import java.util.Map;

import lte.trunk.ecomm.callservice.basephone.PrivateCallSession;
import lte.trunk.ecomm.callservice.logic.callmanager.CallManager;
import lte.trunk.tapp.sdk.log.MyLog;

/*
 * 记录用户是否设置话权mute的辅助类
 */
public class MicMuteHelper {

    /**
     * Caps the record map: after records for calls 1 and 2, recording call 3 evicts call 1.
     */
    private static final int MAX_LENGTH = 2;
    
    private static final String TAG = "RecordMicMute";
    
    /*
     * maintain a table of Boolean values, used to record the mic mute value
     * set by user per call when call is connected. map should always be LRU with size 2
     */
    private final LinkedHashMap<Integer, Boolean> mUserSetMicMuteRecordMap = new LinkedHashMap<Integer, Boolean>() {
        // LinkedHashMap runs this check after each put; returning true once the size reaches three
        // drops the eldest entry, so the map never holds more than two.
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Boolean> eldest) {
            return (size() > MAX_LENGTH);
        }
    };
    
    /**
     * LinkedHashMap is not synchronized itself, so every read and write of the map is done while
     * holding this lock.
     */
    private final Object mRecordMapLock = new Object();
    
    private MicMuteHelper() {
        MyLog.i(TAG, "MicMuteRecordHelper");
    }
    
    public static MicMuteHelper getInstance() {
        return Singleton.INSTANCE;
    }
    
    /**
     * Holder class: INSTANCE is built on the first getInstance call, and the JVM's class
     * initialisation makes that one-time construction thread-safe.
     */
    private static class Singleton {
        private static final MicMuteHelper INSTANCE = new MicMuteHelper();
    }
    
    public void recordMicMuteSet(int callId, boolean isMute) {
        MyLog.i(TAG, "record callId = " + callId + ", isMute = " + isMute);
        synchronized (mRecordMapLock) {
            // A put on a key that already exists keeps its old position, so the key is removed
            // first to move it to the newest slot. With records 5 and 7, recording 5 again gives
            // the order 7, 5, so call 5 becomes the "last" entry and a new call 9 evicts 7.
            mUserSetMicMuteRecordMap.remove(Integer.valueOf(callId));
            mUserSetMicMuteRecordMap.put(Integer.valueOf(callId), Boolean.valueOf(isMute));
        }
    }
    
    public Map.Entry<Integer, Boolean> getLastUserSetMicMuteEntry() {
        MyLog.i(TAG, "getLastUserSetMicMute");
        synchronized (mRecordMapLock) {
            Map.Entry<Integer, Boolean> entryRet = null;
            // Walks to the end of the insertion order to reach the newest record, and returns null
            // when the map is empty.
            for (Map.Entry<Integer, Boolean> entry : mUserSetMicMuteRecordMap.entrySet()) {
                entryRet = entry;
            }
            return entryRet;
        }
    }
    
    /**
     * get the MicMuteRecord value of a call.
     *
     * @param callId
     * @return Boolean null means no record
     */
    public Boolean getSetMicMuteRecord(int callId) {
        synchronized (mRecordMapLock) {
            // Returns null both for a call that was never recorded and for one whose record was
            // evicted.
            return mUserSetMicMuteRecordMap.get(Integer.valueOf(callId));
        }
    }
    
    /**
     * remove callId&MicMuteRecord entry.
     *
     * @param callId
     * @return Boolean the removed value, null means no record
     */
    public Boolean removeSetMicMuteRecord(int callId) {
        synchronized (mRecordMapLock) {
            return mUserSetMicMuteRecordMap.remove(Integer.valueOf(callId));
        }
    }
    
    /**
     * whether the call type is support for set mic mute
     *
     * @param callType
     * @return
     */
    public static boolean isSupportSetMicMute(int callType) {
        // Only these three call type codes support a user mic-mute setting; every other type is
        // ignored by both helpers below.
        return callType == 4
                        || callType == 1
                        || callType == 3;
    }
    
    public void openMicWhenOffHook(PrivateCallSession session) {
        if (session == null) {
            MyLog.i(TAG, "openMicWhenOffHook error: session is null");
            return;
        }
        MyLog.i(TAG, "openMicWhenOffHook");
        int callType = session.getCallType();
        if (isSupportSetMicMute(callType)) {
            Boolean userSetMicMute = getInstance().getSetMicMuteRecord(session.getCallId());
            // An explicit user mute is kept. No record, or a recorded false, lets the mic be
            // turned on.
            if (userSetMicMute != null && userSetMicMute.booleanValue()) {
                return;
            }
            UserSideOperation.setRecorderDiscardMute(callType, false, isAmrOverPdcp(session));
        }
    }
    
    /**
     * reset micmute state for different call type
     *
     * @param session
     */
    public void resetMicMuteWhenEndCall(PrivateCallSession session) {
        if (session == null) {
            MyLog.i(TAG, "resetMicMuteWhenEndCall error: session is null");
            return;
        }
        MyLog.i(TAG, "resetMicMuteWhenEndCall");
        int callId = session.getCallId();
        int callType = session.getCallType();
        if (isSupportSetMicMute(callType)) {
            // The record is removed before the lookup below, so the ended call can't be picked as
            // the "other" call.
            Boolean userSetMicMute = getInstance().removeSetMicMuteRecord(callId);
            
            // if current call is mute, then reset it and set mediamute.
            if (userSetMicMute != null && userSetMicMute.booleanValue()) {
                // 在resetMicMuteWhenEndCall时重置当前通话麦控
                UserSideOperation.setRecorderDiscardMute(callType, false, isAmrOverPdcp(session));
                
            }
            
            // Picks the newest record still in the map, whether or not the ended call had a
            // record.
            Map.Entry<Integer, Boolean> otherEntry = getInstance().getLastUserSetMicMuteEntry();
            if (otherEntry != null) {
                // Unboxing can't fail here, because recordMicMuteSet only stores values from
                // Boolean.valueOf.
                int otherCallId = otherEntry.getKey();
                boolean otherUserSetMicMute = otherEntry.getValue();
                
                // The recorded call may no longer have a session; in that case no mute state is
                // applied and only a log line is written.
                PrivateCallSession otherSession = getPrivateCallSessionByCallId(otherCallId);
                if (otherSession != null) {
                    int otherCallType = otherSession.getCallType();
                    
                    // Restores the mute state the user set on the remaining call, after the ended
                    // call's mute was cleared above.
                    UserSideOperation.setRecorderDiscardMute(otherCallType,
                                    otherUserSetMicMute,
                                    isAmrOverPdcp(otherSession));
                } else {
                    MyLog.i(TAG, "resetMicMuteWhenEndCall error: lastSession is null");
                }
            }
        }
    }
    
    private PrivateCallSession getPrivateCallSessionByCallId(int callId) {
        return CallManager.getInstance().getPrivateCallManager().getPrivateCallSessionByCallId(callId);
    }

    private boolean isAmrOverPdcp(PrivateCallSession session) {
        return CallManager.getInstance().getPrivateCallManager().isAmrOverPdcp(session);
    }
    
}
