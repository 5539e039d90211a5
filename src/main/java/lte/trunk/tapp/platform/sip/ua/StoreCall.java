/*
 * Pairs an in-progress Call with a state code so that a repeated call can be detected. getCallId
 * returns an empty string when no Call is held.
 */
package lte.trunk.tapp.platform.sip.ua;

import lte.trunk.tapp.sip.sip.call.Call;

/**
 * UE对外用于存储正在进行中的Call的类，主要用来判断重复呼叫时使用<br/>
 *
 */

public class StoreCall
{
    public static final int CALL_CALLING = 1;
    /**
     * States are consecutive: CALL_CALLING is 1, CALL_LISTENING is 2 and CALL_INCOMING is 3.
     */
    public static final int CALL_LISTENING = CALL_CALLING + 1;
    public static final int CALL_INCOMING = CALL_LISTENING + 1;

    private static final int CALL_NULL = 0;

    public Call mCall;
    public int mState;

    /**
     * Constructor
     */
    StoreCall(Call call, int state)
    {
        mCall = call;
        mState = state;
    }

    public String getCallId()
    {
        if (null == mCall)
        {
            return "";
        }

        return mCall.getCallId();
    }
}
