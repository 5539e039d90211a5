/*
 * Translates numeric resolution codes 3001 to 3013 into video format names such as CIF, 720P or
 * 4K.
 */
package lte.trunk.ecomm.callservice.logic.utils;

public class ResolutionUtils
{
    /**
     * A chain of equality tests; any code outside 3001 to 3013 falls through and returns the empty
     * string rather than null, so callers can test for empty to detect an unknown code.
     */
    public static String corventResolutionToVideoFormat(int resolution)
    {
        String videoFormat = "";
        if (resolution == 3003)
        {
            videoFormat = "CIF";
        }
        else if (resolution == 3004)
        {
            videoFormat = "QCIF";
        }
        else if (resolution == 3009)
        {
            videoFormat = "D1";
        }
        else if (resolution == 3007)
        {
            videoFormat = "720P";
        }
        else if (resolution == 3008)
        {
            videoFormat = "1080P";
        }
        else if (resolution == 3001)
        {
            videoFormat = "QVGA";
        }
        else if (resolution == 3002)
        {
            videoFormat = "VGA";
        }
        else if (resolution == 3005)
        {
            videoFormat = "SVGA";
        }
        else if (resolution == 3006)
        {
            videoFormat = "XGA";
        }
        else if (resolution == 3010)
        {
            videoFormat = "4CIF";
        }
        else if (resolution == 3011)
        {
            videoFormat = "2K";
        }
        else if (resolution == 3012)
        {
            videoFormat = "4K";
        }
        else if (resolution == 3013)
        {
            videoFormat = "8K";
        }
        return videoFormat;
    }
}
