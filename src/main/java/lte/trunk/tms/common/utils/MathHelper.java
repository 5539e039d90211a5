/*
 * Builds an MCPTT client ID string from the current time, a secure random fraction of that time
 * and the MAC address of the active network interface. generateMcpttClientID cuts these values
 * into 16-bit groups, formats each with toUUID and appends the MAC text from getMac. getMac finds
 * the active link's interface name through reflection on ConnectivityManager and its link
 * properties, then reads the hardware address through NetworkInterface. Each failing step logs and
 * returns twelve '0' characters.
 */
package lte.trunk.tms.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 *
 * <数据运算辅助类>
 */
public final class MathHelper {
    private static String TAG = "MathHelper";

    /**
     * <计算mcptt_Client_Id>
     * @param context 上下文信息
     * @return 由时间、随机数和MAC地址组成的MCPTT ClientID
     */

    public static String generateMcpttClientID(Context context) {
        long timeStamp = System.currentTimeMillis();
        SecureRandom secureRandom = new SecureRandom();
        double ranDouble = secureRandom.nextDouble();
        // A random value between zero and the current time, so its bits differ between calls even
        // within one millisecond.
        long timeStampRan = (long) (ranDouble * System.currentTimeMillis());
        String macAddrStr = getMac(context);
        if (!TextUtils.isEmpty(macAddrStr)) {
            // Colons are removed and letters upper-cased only when the MAC string is non-empty.
            macAddrStr = replaceSemicolon(macAddrStr).toUpperCase();
        }
        // Worked example: a timeStamp of 0x18A2B3C4D5E gives part1_1 "4d5e" (low 16 bits) and
        // part1_2 "018a" (bits 32 to 47).
        String part1_1 = toUUID((int) (0x0000FFFF & timeStamp));
        String part1_2 = toUUID((int) (0x0000FFFF & (timeStamp >> 32)));
        // With the same time, 0xa000 | 0x18A is 0xa18a, so part2 is "a18a" and its top hex digit
        // is always forced to a.
        String part2 = toUUID((int) (0x0000FFFF & (0xa000 | (timeStamp >> 32))));
        // Takes the low 12 bits of the random value and sets 0x1000, so part3 always begins with
        // "1".
        String part3 = toUUID((int) (0x00000FFF & timeStampRan) | 0x00001000);
        // The 0x0FFF mask keeps the low 12 bits of timeStampRan >> 32 and 0x8000 is then set, so
        // part4 lies between "8000" and "8fff".
        String part4 = toUUID((int)(0x00000FFF & (0xe000 | (timeStampRan >> 32))) | 0x00008000);
        // The layout is 8-4-4-4 hex digits, then a dash and the MAC text.
        String mcpttClientID =part1_1 + part1_2 + "-" + part2 + "-" + part3 + "-" + part4 + "-"
                + macAddrStr;
        return mcpttClientID;
    }

    /**
     * <获取MAC地址>
     *
     * @param context 上下文信息
     * @return MAC地址
     */

    private static String getMac(Context context) {
        // getActiveLinkProperties is looked up by name at runtime; every failure below returns
        // twelve '0' characters, the width of a six-byte MAC in hex.
        ConnectivityManager conService = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getActiveLinkProperties;
        try {
            getActiveLinkProperties = conService.getClass()
                    .getMethod("getActiveLinkProperties");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMac getActiveLinkProperties NoSuchMethodException");
            return "000000000000";
        }
        getActiveLinkProperties.setAccessible(true);
        Object object;
        try {
            object = getActiveLinkProperties.invoke(conService);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getMac getActiveLinkProperties.invoke IllegalAccessException");
            return "000000000000";
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getMac getActiveLinkProperties.invoke InvocationTargetException");
            return "000000000000";
        }
        if (object == null)
        {
            Log.e(TAG, "getMac object LinkProperties is null");
            return "000000000000";
        }
        Method getInterfaceName;
        try {
            getInterfaceName = object.getClass()
                    .getMethod("getInterfaceName");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getMac getInterfaceName NoSuchMethodException");
            return "000000000000";
        }
        getInterfaceName.setAccessible(true);
        String ifName;
        try {
            // The interface name of the active link decides which NetworkInterface supplies the
            // hardware address.
            ifName = (String)getInterfaceName.invoke(object);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getMac getInterfaceName.invoke IllegalAccessException");
            return "000000000000";
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getMac getInterfaceName.invoke InvocationTargetException");
            return "000000000000";
        }

        if (TextUtils.isEmpty(ifName)) {
            Log.e(TAG, "getMac ifName is null");
            return "000000000000";
        }

        Log.i(TAG, "getMac ifName is " + ifName);
        NetworkInterface ni;
        try {
            ni = NetworkInterface.getByName(ifName);
        }catch (SocketException ex){
            Log.e(TAG, "NetworkInterface.getByName:" + Arrays.toString(ex.getStackTrace()));
            return "000000000000";
        }
        // A missing interface falls through to the same all-zero result.
        if(ni != null) {
            try {
                byte[] byMacAddr = ni.getHardwareAddress();
                // convertMacToStr returns null when the interface reports no hardware address.
                return convertMacToStr(byMacAddr);
            } catch (SocketException e) {
                Log.e(TAG, "getHardwareAddress:" + Arrays.toString(e.getStackTrace()));
                return "000000000000";
            }
        }

        return "000000000000";
    }

    private static String convertMacToStr(byte[] mac) {
        if (null == mac) return null;
        StringBuilder buff = new StringBuilder();
        for (int iFor = 0; iFor < mac.length; iFor++) {
            // %02X prints each byte as two upper-case digits with no separators, so the bytes 0x00
            // and 0x1A become "001A".
            buff.append(String.format("%02X", mac[iFor]));
        }
        return buff.toString();
    }

    private static String toUUID(int length) {
        // Only the low 16 bits are kept and padded to four lower-case hex digits; 0x1A becomes
        // "001a", and values above 0xFFFF lose their upper bits.
        String str = Integer.toString(0x0000FFFF & length, 16);
        int strLen = str.length();
        StringBuffer tmp = new StringBuffer();
        for (int iFor = 0; iFor < 4 - strLen; iFor++) {
            tmp.append("0");
        }
        tmp.append(str);
        return tmp.toString();
    }

    //去掉 : 号
    private static String replaceSemicolon(String str){
        // Removes every ':' from the string.
        String strNoSemicolon = str.replaceAll(":", "");
        return strNoSemicolon;
    }
}
