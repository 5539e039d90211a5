package lte.trunk.ecomm.framework.common.tbcp;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Logging and masking helpers of the floor control (TBCP/RTCP) codec.
 */
public class Utils
{
    public static void log(String tag, String msg)
    {
        MyLog.i(tag, msg);
    }

    public static String toSafeText(String text)
    {
        return SecurityUtils.toSafeText(text);
    }
}
