/*
 * Translates video flag codes into resolution names and frames-per-second values, with "CIF" and
 * 25 as fallbacks for codes it does not list.
 */
package lte.trunk.ecomm.common.utils;

import lte.trunk.tapp.sdk.log.MyLog;

public class VideoParamConvertUtils
{
    private static final String TAG = "VideoParamConvertUtils";
    
    /**
     * 视频分辨率由标志位转换成String的形式。
     * @param videoResolution 视频分辨率
     * @return 分辨率字符串
     */
    public static String convertToMediaResolutionByFlag(int videoResolution)
    {
        // Negative flags return null while unknown non-negative flags return "CIF", so callers
        // must handle both.
        if (videoResolution < 0)
        {
            MyLog.e(TAG, "getVideoBitRate input format is null");
            return null;
        }
        
        // For example, 3007 gives "720P" and 3005 falls through to "CIF".
        switch (videoResolution)
        {
        
            case 3003:
            {
                return "CIF";
            }
            case 3004:
            {
                return "QCIF";
            }
            case 3009:
            {
                return "D1";
            }
            case 3007:
            {
                return "720P";
            }
            case 3008:
            {
                return "1080P";
            }
            default:
            {
                return "CIF";
            }
        
        }
    }
    
    /**
     * 视频帧率由标志位转换成整数的形式。
     * @param framerate 视频帧率标志位
     * @return 帧率
     */
    public static int convertToMediaFrameRateByFlag(int framerate)
    {
        
        // For example, 2004 gives 30, while 0 or any unlisted code gives 25, the same value as
        // 2003.
        switch (framerate)
        {
            case 2001:
                return 15;
            case 2002:
                return 20;
            case 2003:
                return 25;
            case 2004:
                return 30;
            case 2005:
                return 60;
            case 2006:
                return 120;
            default:
                return 25;
        }
        
    }
}
