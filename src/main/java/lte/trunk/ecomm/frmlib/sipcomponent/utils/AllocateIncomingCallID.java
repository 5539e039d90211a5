package lte.trunk.ecomm.frmlib.sipcomponent.utils;

import java.util.List;

/**
 * Hands out incoming call ids from a shared static counter. Ids run 130..255 on the first pass and
 * 129..255 after each wrap.
 */
public class AllocateIncomingCallID {
    private static final int INCOMING_CALL_ID_MAX = 256;
    private static int mIncomingCallID;

    /**
     * Allocates the next incoming call id in the range 130..255 (wrapping to 129)
     * that is not contained in the given list.
     * @param callIds ids already in use
     * @return the allocated call id
     */
    public static int getIncomingCallID(List<Integer> callIds){
        int callId;
        // The class lock guards the static counter, so concurrent callers never receive the same
        // id from one pass.
        synchronized (AllocateIncomingCallID.class){
            do{
                callId = getNext();
            }while(inUse(callId,callIds));
        }
        return callId;
    }

    private static boolean inUse(int id, List<Integer> callIds){
        for(Integer callId:callIds){
            // Unboxes each element, so a null entry in the list throws NullPointerException.
            if(callId==id){
                return true;
            }
        }
        return false;
    }

    static {
        mIncomingCallID = 0x81;
    }

    private static int getNext() {
        mIncomingCallID++;
        // Example: the counter at 255 becomes 256, resets to 0x81 (129), and 129 is returned.
        if(mIncomingCallID >= INCOMING_CALL_ID_MAX) {
            mIncomingCallID = 0x81;
        }
        return mIncomingCallID;
    }
}
