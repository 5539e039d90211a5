/*
 * Turns an acknowledgement cause into a send status code. Cause 0 gives 1 for status and group
 * messages and 8 for point-to-point ones; any nonzero cause gives 3.
 */
package lte.trunk.eccom.service.message.util;

import lte.trunk.tapp.sdk.log.MyLog;

public class StatusConverterForNas
{
    private static final String TAG = "StatusConverterForNas";

    public static int getSendStatusCode(int ackCause, boolean isStatus, boolean isGroup)
    {
        MyLog.i(TAG, "getSendStatusCode: ackCause " + ackCause + " isStatus " + isStatus + " isGroup " + isGroup);
        int resultStatusCode = 1;
        
        // isStatus is checked first, so for status messages isGroup is ignored.
        if (isStatus) // 状态
        {
            resultStatusCode = (ackCause == 0) ? 1 : 3;
        }
        else
        {
            if (isGroup) //群短信
            {
            	resultStatusCode = (ackCause == 0) ? 1 : 3;
            }
            else // 点对点短信
            {
            	resultStatusCode = (ackCause == 0) ? 8 : 3;
            }
        }
        MyLog.i(TAG, "getSendStatusCode: resultCode is " + resultStatusCode);
        return resultStatusCode;
    }
}
