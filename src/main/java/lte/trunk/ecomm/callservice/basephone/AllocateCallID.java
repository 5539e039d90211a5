/*
 * Hands out call IDs by stepping a shared static counter and skipping any value already held by a
 * session in the caller's list. The synchronized entry point keeps the counter step and the check
 * together across threads.
 */
package lte.trunk.ecomm.callservice.basephone;

import java.util.ArrayList;

/**
 * call ID生成
 * 
 *
 */
public class AllocateCallID
{
    private static final int MAX_CALL_ID = 128;
    /**
     * Starts at 0, but getNext increments before returning, so 0 is never handed out.
     */
    private static int mCallID = 0;

    /**
     * getCallId()<br/>
     * 分配call id
     *
     * @param mCallSessionList 已存在的call session
     * @return 未被占用的call id
     */
    public static synchronized int getCallId(ArrayList<Object> mCallSessionList)
    {
        int id;
        while (true)
        {
            id = getNext();
            if (!isUsed(id, mCallSessionList))
            {
                break;
            }
        }
        return id;
    }

    private static boolean isUsed(int id, ArrayList<Object> mCallSessionList)
    {
        for (Object s : mCallSessionList)
        {
            // Every element of the list must be a PrivateCallSession, because the cast has no type
            // check.
            if (((PrivateCallSession) s).getCallId() == id)
            {
                return true;
            }
        }
        return false;
    }

    private static int getNext()
    {
        mCallID++;
        // Keeps IDs in 1 to 127: after 127 the counter reaches 128 and is reset to 1.
        if (mCallID >= MAX_CALL_ID)
        {
            mCallID = 1;
        }
        return mCallID;
    }
}
