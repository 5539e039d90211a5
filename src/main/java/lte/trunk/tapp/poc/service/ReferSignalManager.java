/*
 * Caches sent refer signals keyed by the id that the refer call returned, and tracks the current
 * id for each of four refer types. addToCache records the id for the signal's type. For the switch
 * type it also evicts the previous switch entry, so at most one switch refer is cached. The
 * removal overloads delete by group, by signal or by key. Only the signal and key overloads reset
 * the matching tracking id. Compound check-then-act steps lock on the map, but tracking ids are
 * written outside that lock in addToCache and removeFromCache(ReferSignal), and the getters read
 * them without locking.
 */
package lte.trunk.tapp.poc.service;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class ReferSignalManager {
    private static final String TAG = "ReferSignalManager";

    /**
     * Each id is -1 when no refer of that type is current.
     */
    private int groupEstablishId = -1; // id of current on refer, create group
    private int groupSwitchId = -1; // id of current on refer, switch to group
    private int groupTokenRequestId = -1; // id of current on refer, request token of group
    private int groupJoinId = -1;

    /**
     * A concurrent map, yet every compound step (containsKey then get or put) also locks on it so
     * the pair acts as one step.
     */
    private Map<Integer, ReferSignal> signalCache = new ConcurrentHashMap<Integer, ReferSignal>();

    /**
     * Returns null when the key is absent.
     */
    public ReferSignal getFromCache(int key) {
        synchronized (signalCache) {
            if (signalCache.containsKey(key)) {
                MyLog.i(TAG, "getFromCache,the id =" + key);
                return signalCache.get(key);
            }
        }
        return null;
    }

    /**
     * Scans linearly and returns the first entry that matches type, state and group. Iteration
     * order is not defined, so with several matches which one is returned is not fixed. A null or
     * empty group returns null without scanning.
     */
    public ReferSignal getFromCache(int newType, int newState, String newGID) {
        if (null == newGID || "".equals(newGID)) {
            MyLog.i(TAG, "getFromCache,the groupId is null");
            return null;
        }
        ReferSignal rs;
        synchronized (signalCache) {
            Iterator<Map.Entry<Integer, ReferSignal>> it = signalCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ReferSignal> entry = it.next();
                rs = entry.getValue();
                if (null != rs && newType == rs.type && newState == rs.state && newGID.equals(rs.groupID)) {
                    MyLog.i(TAG, "getFromCache,the ReferSignal id=" + rs.id + ", type=" + rs.type + ", state="
                            + rs.state + ", groupID=" + Utils.toSafeText(rs.groupID));
                    return signalCache.get(rs.id);
                }
            }
        }
        return null;
    }

    /**
     * Only replaces an existing key and never inserts; returns false for a null signal or an
     * absent key.
     */
    public boolean updateToCache(int key, ReferSignal newRS) {
        if (null == newRS) {
            MyLog.i(TAG, "updateToCache,the ReferSignal is null");
            return false;
        }
        synchronized (signalCache) {
            if (signalCache.containsKey(key)) {
                MyLog.i(TAG, "updateToCache,the ReferSignal id=" + newRS.id);
                signalCache.put(key, newRS);
                return true;
            }
        }
        return false;
    }

    public boolean addToCache(ReferSignal newRS) {
        // A signal whose id is -1 was never assigned a refer id, so it has no usable cache key.
        if (null == newRS || -1 == newRS.id) {
            MyLog.i(TAG, "The ReferSignal would to add to cache is null or it's id = -1,discard it");
            return false;
        }

        // Only the switch type evicts the older entry. For example, with switch id 7 cached,
        // adding switch id 9 removes 7 and sets groupSwitchId to 9. The other types just overwrite
        // their tracking id and leave any earlier entry in the map.
        if (newRS.type == ReferSignal.TYPE_GROUP_SWITCH) {
            // check whether has group on refer already ,if so,just remove it ,then add this new referSignal
            if (groupSwitchId != -1) {
                synchronized (signalCache) {
                    signalCache.remove(groupSwitchId);
                    MyLog.i(TAG, "addToCache,replase the current ReferSignal which type is TYPE_GROUP_SWITCH ");
                }
            }
            groupSwitchId = newRS.id;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_ESTABLISH) {
            groupEstablishId = newRS.id;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_TOKEN_REQUEST) {
            groupTokenRequestId = newRS.id;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_JOIN) {
            groupJoinId = newRS.id;
        }

        synchronized (signalCache) {
            MyLog.i(TAG, "addToCache,the ReferSignal id=" + newRS.id);
            // An entry with the same id is replaced.
            signalCache.put(newRS.id, newRS);
        }
        return true;
    }

    /**
     * Removes every entry for the group but leaves the tracking ids unchanged. It returns true
     * even when nothing matched.
     */
    public boolean removeFromCache(String newGID) {
        if (null == newGID || "".equals(newGID)) {
            MyLog.i(TAG, "removeFromCache,the groupId is null");
            return false;
        }
        ReferSignal rs;
        synchronized (signalCache) {
            Iterator<Map.Entry<Integer, ReferSignal>> it = signalCache.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ReferSignal> entry = it.next();
                rs = entry.getValue();
                if (null != rs && newGID.equals(rs.groupID)) {
                    MyLog.i(TAG, "removeFromCache,the ReferSignal id=" + rs.id + ", groupID="
                            + Utils.toSafeText(newGID));
                    // Removal goes through the iterator so that the scan continues over the
                    // remaining entries.
                    it.remove();
                }
            }
        }
        return true;
    }

    public boolean removeFromCache(ReferSignal newRS) {
        if (null == newRS || -1 == newRS.id) {
            MyLog.i(TAG, "The ReferSignal would to remove from cache is null or it's id = -1,discard it");
            return false;
        }

        // Resets the tracking id for this type even if it currently holds a different signal's id.
        if (newRS.type == ReferSignal.TYPE_GROUP_SWITCH) {
            groupSwitchId = -1;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_ESTABLISH) {
            groupEstablishId = -1;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_TOKEN_REQUEST) {
            groupTokenRequestId = -1;
        } else if (newRS.type == ReferSignal.TYPE_GROUP_JOIN) {
            groupJoinId = -1;
        }

        synchronized (signalCache) {
            MyLog.i(TAG, "removeFromCache,the ReferSignal id=" + newRS.id);
            signalCache.remove(newRS.id);
        }
        return true;
    }

    public boolean removeFromCache(int key) {
        synchronized (signalCache) {
            if (signalCache.containsKey(key)) {
                ReferSignal rs = signalCache.get(key);
                // The type comes from the cached entry, not from the caller, so the right tracking
                // id is reset.
                int type = rs.type;
                if (type == ReferSignal.TYPE_GROUP_SWITCH) {
                    groupSwitchId = -1;
                } else if (type == ReferSignal.TYPE_GROUP_ESTABLISH) {
                    groupEstablishId = -1;
                } else if (type == ReferSignal.TYPE_GROUP_TOKEN_REQUEST) {
                    groupTokenRequestId = -1;
                } else if (type == ReferSignal.TYPE_GROUP_JOIN) {
                    groupJoinId = -1;
                }
                MyLog.i(TAG, "removeFromCache,the ReferSignal id=" + key);
                signalCache.remove(key);
                return true;
            }
        }
        MyLog.i(TAG, "The ReferSignal would to remove from cache is null or it's id = -1,discard it");
        return false;
    }

    /**
     * The map and all four tracking ids are reset under one lock.
     */
    public void clearAllCache() {
        synchronized (signalCache) {
            MyLog.i(TAG, "clearAllCache");
            signalCache.clear();
            groupSwitchId = -1;
            groupEstablishId = -1;
            groupTokenRequestId = -1;
            groupJoinId = -1;
        }
        return;
    }

    /**
     * Returns -1 when no switch refer is current.
     */
    public int getCurGroupSwitchId() {
        return groupSwitchId;
    }

    public int getCurGroupEstablishId() {
        return groupEstablishId;
    }

    public int getCurGroupTokenRequestId() {
        return groupTokenRequestId;
    }

    public int getCurGroupJoinId() {
        return groupJoinId;
    }
}
