/*
 * Helpers for the UDC protocol. They build the UE version string from the device model, read and
 * trim the network version held by SMManager, and drain an HTTP body into a byte array. Version
 * gates compare the trimmed network version against fixed thresholds. Each gate reads the network
 * version from SMManager again on every call, so nothing is cached between calls.
 */
package lte.trunk.terminal.contacts.netUtils.client;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import lte.trunk.tms.api.sm.SMManager;

/**
 * 辅助功能类
 *
 */
public class Utils
{
    private static final String TAG = "Utils";
    public static final String NETWORK_VERSION_40 = "4.0";

    /**
     * 获得UE型号，获取当前的用于 UDC 协议的 UE 版本号
     * @return UE协议版本号
     */
    public static String getUeVersionString()
    {
        String model = Build.MODEL;
        ECLog.i(TAG, "model is: " + model);
        // For example, on a device whose Build.MODEL is X1, the result is UE/4.0(X1).
        return "UE/4.0" + "(" + model + ")";
    }

    /**
     * 获取当前的 UDC 协议版本号，获取当前的用于 UDC 协议的网络版本号
     */
    public static String getNetworkVersionString()
    {
        String ver = null;
        try
        {
            ver = SMManager.getDefaultManager().getNetworkVer();
        }
        catch (Exception ex)
        {
            ECLog.e(TAG, ex.getMessage());
        }
        ECLog.i(TAG, "getNetworkVersionString,ver is " + ver);
        if (TextUtils.isEmpty(ver))
        {
            return null;
        }
        // Keeps the text after the first nine characters, so the stored value must be at least
        // nine characters long; the version gates compare this trimmed text.
        ver = ver.substring(9);
        ECLog.i(TAG, "getNetworkVersionString after ver is " + ver);
        return ver;
    }

    /**
     * 获取 HTTP Response
     * @param inputStream InputStream
     * @return byte[]
     */
    public static byte[] getHttpResponse(BufferedInputStream inputStream)
    {
        if (null == inputStream)
        {
            ECLog.e(TAG, "getHttpResponse: inputStream=null");
            return null;
        }
        // Reads in 4096-byte chunks until end of stream; totalLen only decides whether the
        // collected bytes or null are returned.
        byte[] data = new byte[4096];
        int len = 0;
        int totalLen = 0;
        byte[] returnData = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            while ((len = inputStream.read(data)) != -1)
            {
                totalLen = totalLen + len;
                outputStream.write(data, 0, len);
            }
            ECLog.i(TAG, "totalLen=" + totalLen);
            // An empty body returns null rather than an empty array, so callers cannot tell an
            // empty reply from a failed read.
            if (totalLen > 0)
            {
                returnData = outputStream.toByteArray();
            } else
            {
                ECLog.w(TAG, "getHttpResponse, returnData will return null.");
            }
        }
        catch (IOException e)
        {
            // On a read error, returnData is never assigned, so any partial data is dropped and
            // null is returned.
            ECLog.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        finally
        {
            try
            {
                // The caller's input stream is closed here, so it cannot be read again afterwards.
                inputStream.close();
                outputStream.close();
            }
            catch (IOException ioException)
            {
                ECLog.e(TAG, Arrays.toString(ioException.getStackTrace()));
            }
        }
        return returnData;
    }

    /**
     * 判断是否是新 UDC 版本
     * @return 网络版本大于等于4.0.3，则返回 true
     */
    public static boolean isUseNewInterface()
    {
        String netVer = getNetworkVersionString();
        ECLog.i(TAG, "UDC version is: " + netVer);
        boolean isUseNewInterface = false;
        if (!TextUtils.isEmpty(netVer))
        {
            // Plain character-by-character string comparison: for netVer 4.0.5, 4.0.3 compares
            // lower, the result is negative and the gate returns true; for 4.0.2 the result is
            // positive and it returns false.
            if (0 >= "4.0.3".compareToIgnoreCase(netVer))
            {
                isUseNewInterface = true;
            }
        }
        return isUseNewInterface;
    }

    /**
     * UDC版本是否支持UE能力
     * @return 当前使用的 UDC 版本，网络版本大于等于4.0.4，则返回 true
     */
    public static boolean isUdcSupportCapability() {
        String netVer = getNetworkVersionString();
        ECLog.i(TAG, "isUdcSupportCapability, UDC version is: " + netVer);
        if (!TextUtils.isEmpty(netVer))
        {
            // Same comparison against 4.0.4; an equal version gives 0 and counts as supported.
            if (0 >= "4.0.4".compareToIgnoreCase(netVer))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * UDC版本是否支持IMEI
     * @return 当前使用的 UDC 版本，网络版本大于等于4.0.4，则返回 true
     */
    public static boolean isUdcSupportIMEI() {
        String netVer = getNetworkVersionString();
        ECLog.i(TAG, "isUdcSupportIMEI, UDC version is: " + netVer);
        if (!TextUtils.isEmpty(netVer))
        {
            // Uses the same 4.0.4 threshold and comparison as isUdcSupportCapability, so the two
            // gates give the same answer for the same version.
            if (0 >= "4.0.4".compareToIgnoreCase(netVer))
            {
                return true;
            }
        }
        return false;
    }
}
