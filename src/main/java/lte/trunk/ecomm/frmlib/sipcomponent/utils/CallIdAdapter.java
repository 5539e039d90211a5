/*
 * Keeps SIP id strings paired with integer call ids in one map keyed by SIP id, and every method
 * is synchronized on the instance. Lookup by SIP id is direct, while lookup and removal by call id
 * scan all entries.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallIdAdapter {
    private Map<String, Integer> mAdapterMaps =new HashMap<String, Integer>();

    /**
     * Returns a copy, so callers can iterate it without holding the lock; a call id shared by
     * several SIP ids appears more than once.
     */
    public synchronized List<Integer> getExtistCallIdLists(){
        List<Integer> lists=new ArrayList<Integer>();
        lists.addAll(mAdapterMaps.values());
        return lists;
    }

    public synchronized void putCallIdAndSipId(String sipId,int callId){
        mAdapterMaps.put(sipId,callId);
    }

    /**
     * @param sipId sipId
     * @return the mapped call id, or 0 if none
     */
    public synchronized int getCallIdBySipId(String sipId){
        if(mAdapterMaps.containsKey(sipId)){
            return mAdapterMaps.get(sipId).intValue();
        }else{
            return 0;
        }
    }

    /**
     * @param callId  callId
     * @return the mapped sip id, or null if none
     */
    public synchronized String getSipIdByCallId(int callId){
        for(Map.Entry<String,Integer> entry:mAdapterMaps.entrySet()){
            if(entry.getValue().intValue()==callId){
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized void removeByCallId(int callId){
        // Java locks are reentrant, so this nested synchronized call does not block. An unmapped
        // call id yields null, so nothing is removed unless an entry was stored under a null SIP
        // id.
        String sipId=getSipIdByCallId(callId);
        mAdapterMaps.remove(sipId);
    }
}
