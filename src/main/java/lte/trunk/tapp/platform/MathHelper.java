/*
 * Builds a client identifier from the current time, a SecureRandom value and the hardware address
 * of the active network interface. generateMcpttClientID formats four-hex-digit groups with toUUID
 * and appends the MAC text from getMac. getMac reaches the active link's interface name through
 * reflection on ConnectivityManager and returns twelve zeros when a lookup or invocation fails.
 * convertMacToStr hex-encodes the address bytes, and replaceSemicolon strips colons before the MAC
 * is appended.
 */
package lte.trunk.tapp.platform;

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
 * class integrate method to generate and compute values
 */
public final class MathHelper
{

    private static String TAG = "MathHelper";

    public static String generateMcpttClientID(Context context)
    {
        long ID1 = java.lang.System.currentTimeMillis();
        SecureRandom random = new SecureRandom();
        double d = random.nextDouble();
        double d2 = java.lang.System.currentTimeMillis();
        // ID2 is the current time scaled by a random fraction in [0, 1) and then truncated, so it
        // never exceeds the time value.
        double d3 = (d*d2);
        long ID2 = (long)(d3);

        // ClientID: four time/random based groups followed by the MAC address
        String Mac = getMac(context);
        if (!TextUtils.isEmpty(Mac))
        {
            Mac = replaceSemicolon(Mac).toUpperCase();
        }

        // Each toUUID call yields four lowercase hex digits. For ID1 = 0x0000018D2F4A1C3B the
        // first three groups are "1c3b", "018d" and "a18d", the third being the upper word ORed
        // with 0xa000 before the 16-bit mask; the last two come from ID2, ORed with 0x1000 and
        // 0x8000.
        String Timeran = toUUID((int) (ID1 & 0xffff)) + toUUID((int) ((ID1 >> 32) & 0xffff)) + "-"
            + toUUID((int) ((ID1 >> 32 | 0xa000) & 0xffff)) + "-"
            + toUUID((int) (ID2 & 0xfff) | 0x1000) + "-"
            + toUUID((int) ((ID2 >> 32 | 0xe000) & 0xfff) | 0x8000);

        // The result has the form "xxxxxxxx-xxxx-xxxx-xxxx-" followed by the MAC text, whose case
        // and colons were normalised above when it was non-empty.
        String uuid = Timeran + "-" + Mac;
        return uuid;
    }

    private static String getMac(Context context)
    {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Method getActiveLinkProperties;
        try
        {
            // The method is looked up by name on the runtime class; if the platform lacks it, the
            // twelve-zero fallback is returned.
            getActiveLinkProperties = cm.getClass().getMethod("getActiveLinkProperties");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(TAG, "getMac getActiveLinkProperties NoSuchMethodException");
            return "000000000000";
        }
        // Access checks are turned off before invoking, so the reflective calls below can reach
        // the method.
        getActiveLinkProperties.setAccessible(true);
        Object link;
        try
        {
            link = getActiveLinkProperties.invoke(cm);
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "getMac getActiveLinkProperties.invoke IllegalAccessException");
            return "000000000000";
        }
        catch (InvocationTargetException e)
        {
            Log.e(TAG, "getMac getActiveLinkProperties.invoke InvocationTargetException");
            return "000000000000";
        }

        // With no active link there is no interface to read, so the fallback is returned.
        if (link == null) {
            Log.e(TAG, "getMac object LinkProperties is null");
            return "000000000000";
        }
        Method getInterfaceName;
        try
        {
            getInterfaceName = link.getClass().getMethod("getInterfaceName");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(TAG, "getMac getInterfaceName NoSuchMethodException");
            return "000000000000";
        }
        getInterfaceName.setAccessible(true);
        String ifName;
        try
        {
            ifName = (String) getInterfaceName.invoke(link);
        }
        catch (IllegalAccessException e)
        {
            Log.e(TAG, "getMac getInterfaceName.invoke IllegalAccessException");
            return "000000000000";
        }
        catch (InvocationTargetException e)
        {
            Log.e(TAG, "getMac getInterfaceName.invoke InvocationTargetException");
            return "000000000000";
        }
        if (TextUtils.isEmpty(ifName))
        {
            Log.e(TAG, "getMac ifName is null");
            return "000000000000";
        } else {
            Log.i(TAG, "getMac ifName is " + ifName);
        }
        NetworkInterface ni;
        try
        {
            // getByName returns null when no interface has that name, which the else branch turns
            // into the fallback.
            ni = NetworkInterface.getByName(ifName);
        }
        catch (SocketException e)
        {
            Log.e(TAG, "NetworkInterface.getByName:" + Arrays.toString(e.getStackTrace()));
            return "000000000000";
        }
        if (ni != null)
        {
            byte[] mac = null;
            try
            {
                // getHardwareAddress can return null, for example for an interface with no
                // address; convertMacToStr then returns null instead of the fallback.
                mac = ni.getHardwareAddress();
            }
            catch (SocketException e)
            {
                Log.e(TAG, "getHardwareAddress:" + Arrays.toString(e.getStackTrace()));
                return "000000000000";
            }
            String macStr;
            macStr = convertMacToStr(mac);
            return macStr;
        }
        else
        {
            return "000000000000";
        }
    }

    private static String convertMacToStr(byte[] mac)
    {
        if (mac == null)
        {
            return null;
        }

        StringBuilder buff = new StringBuilder();
        for (int iFor = 0; iFor < mac.length; ++iFor)
        {
            // %02X prints a byte as two uppercase hex digits and treats negative bytes as
            // unsigned, so 0xAB prints "AB" and a six-byte address gives twelve characters.
            buff.append(String.format("%02X", mac[iFor]));
        }
        return buff.toString();
    }

    private static String toUUID(int seed)
    {
        // Keeps only the low 16 bits, writes them in lowercase hex and left-pads to four digits:
        // seed 0x1A gives "001a", and seed 0x1ABCDE is masked to 0xBCDE, giving "bcde".
        String id = Integer.toString(0xffff & seed, 16);
        int idLen = id.length();

        StringBuffer uuid = new StringBuffer();

        for (int n = 0; n < 4 - idLen; n++) {
            uuid.append("0");
        }

        uuid.append(id);
        return uuid.toString();
    }

    private static String replaceSemicolon(String sb)
    {
        // replaceAll with ":" removes every colon, e.g. "0a:1b:2c" becomes "0a1b2c".
        String after = sb.replaceAll(":", "");
        return after;
    }
}
