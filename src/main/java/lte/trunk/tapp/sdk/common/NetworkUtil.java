/*
 * Static Android helpers that resolve a host name, report whether a network or a connected mobile
 * network is present, read IPv4 addresses from Wi-Fi, network interfaces or the active link, and
 * bind or unbind the whole process to a mobile network. getCurBindNetwork and setCurBindNetwork
 * are the primitives that bindToMobileNet, unBindToMobileNet and getCurBindNetworkType build on.
 * The only shared state is the process-wide bound network kept by ConnectivityManager, so changing
 * it affects sockets the process opens afterwards. Most methods return null, false or
 * NETWORK_TYPE_NONE for a null context, and those that call isSupportRequestNetwork do the same
 * before Lollipop.
 */
package lte.trunk.tapp.sdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;

import lte.trunk.tapp.sdk.log.MyLog;

public class NetworkUtil {

    /**
     * Sentinel for "no bound network type"; it is negative, unlike TYPE_MOBILE, so bindToMobileNet
     * can start from it and a missing binding never compares equal to TYPE_MOBILE.
     */
    public static final int NETWORK_TYPE_NONE = -100;
    private static final String TAG = "Network";


    /**
     * Returns the textual address of the first result of InetAddress.getByName, which may block on
     * a DNS lookup; an empty name or an UnknownHostException gives null, and a literal IP string
     * comes back as is.
     */
    public static String getIpByHost(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }

        InetAddress inet_address = null;
        String ip = null;

        try {
            inet_address = InetAddress.getByName(hostName);
            if (inet_address != null) {
                ip = inet_address.getHostAddress();
            }
            MyLog.d(TAG, "getIpByHost" + " from " + Utils.toSafeText(hostName) + " to " + Utils.toSafeText(ip));
        } catch (UnknownHostException e) {
            MyLog.e(TAG, "getIpByHost exception,UnknownHostException" +  Utils.toSafeException(e));
        }

        return ip;
    }

    /**
     * True only when an active network exists and reports itself connected; a null context gives
     * false.
     */
    public static boolean isNetworkConnected(Context ctx) {
        if (ctx != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * "Free" here just means no connected mobile network, so this also returns true when nothing
     * is connected at all.
     */
    public static boolean isFreeNetWork(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (isMobileNetwork(context)) {
            MyLog.i(TAG, "the network is Mobile Network ,may be no free!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * From Lollipop it scans every network and reports true if any connected one is TYPE_MOBILE,
     * so Wi-Fi plus mobile counts as mobile; earlier it uses the legacy per-type lookup.
     */
    private static boolean isMobileNetwork(Context context) {
        ConnectivityManager conMann =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (isSupportRequestNetwork()) {
            Network[] networks = conMann.getAllNetworks();
            for (Network n : networks) {
                NetworkInfo info = conMann.getNetworkInfo(n);
                if ((info != null) && (info.isConnected()) && (info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                    return true;
                }
            }
        } else {
            NetworkInfo netInfo = conMann.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((netInfo != null) && (netInfo.isConnected())) {
                return true;
            }
        }
        return false;
    }

    public static String getWiFiIpAddress(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        // 获取wifi服务
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (null == wifiInfo) {
            return null;
        }

        // The IPv4 address is packed with the first octet in the lowest byte, and 0 means Wi-Fi
        // has no address.
        int ipAddress = wifiInfo.getIpAddress();
        if (ipAddress == 0) {
            return null;
        }

        StringBuilder wifiIp = new StringBuilder().append((ipAddress & 0xff))
                .append('.').append((ipAddress >> 8 & 0xff)).append('.')
                .append((ipAddress >> 16 & 0xff)).append('.')
                .append((ipAddress >> 24 & 0xff));
        return  new String(wifiIp);
    }

    /**
     * Lollipop (API 21) introduced Network objects, getAllNetworks and process binding, so this
     * gates every method that uses them.
     */
    public static boolean isSupportRequestNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the current binding type, binds to the first TYPE_MOBILE network unless already bound
     * to mobile, then clears the binding if the mobile network is missing or not CONNECTED. The
     * result is that of the last bind or unbind call, so an existing mobile binding that stays
     * valid returns false.
     */
    public static boolean bindToMobileNet(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }
        boolean result = false;

        ConnectivityManager conMann = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int  boundNetworkType = NETWORK_TYPE_NONE;
        Network boundNetwork = null;
        NetworkInfo networkInfo = null;
        boundNetwork = getCurBindNetwork(context);
        if (boundNetwork != null) {
            networkInfo = conMann.getNetworkInfo(boundNetwork);
            if (networkInfo != null) {
                boundNetworkType = networkInfo.getType();
            }
        }
        MyLog.e(TAG,"boundNetwork:"+networkInfo);
        MyLog.e(TAG,"boundNetwork:"+boundNetwork + ",boundNetType is "+boundNetworkType);

        Network[] networks = conMann.getAllNetworks();

        // With no network list, any existing binding is cleared instead of being left pointing at
        // a vanished network.
        if (networks == null) {
            // 清除绑定
            if (getCurBindNetwork(context) != null) {
                result = setCurBindNetwork(context,null);
            }
            return result;
        }

        MyLog.e(TAG,"networks.length is "+networks.length);

        Network mobileNetwork = null;
        NetworkInfo mobileNetworkInfo = null;
        for (Network network : networks) {

            MyLog.e(TAG,"network:"+network);

            NetworkInfo info = conMann.getNetworkInfo(network);
            if (info == null) {
                MyLog.e(TAG,"null NetworkInfo");
                continue;
            }
            if ((info.getType() == ConnectivityManager.TYPE_MOBILE)) {
                MyLog.e(TAG,"info:"+info);
                MyLog.e(TAG,"network:"+network + ",NetworkType is "+info.getTypeName());
                mobileNetwork = network;
                // When already bound to mobile the loop does not break, so this ends up holding
                // the info of the last mobile network seen, which the check below uses.
                mobileNetworkInfo = conMann.getNetworkInfo(mobileNetwork);
                // Only bind when the process is not already bound to a mobile network
                if (boundNetworkType != ConnectivityManager.TYPE_MOBILE) {
                    // Binds without checking the connection state; for example a mobile network
                    // still CONNECTING is bound here (result true), then unbound by the check
                    // below.
                    result = setCurBindNetwork(context, mobileNetwork);
                    break;
                }
            }
        }

        // Also clears a binding to a non-mobile network when no mobile network was found, since
        // any bound network triggers this test.
        if ((getCurBindNetwork(context) != null ) && ((mobileNetworkInfo == null ) || (mobileNetworkInfo.getState() != NetworkInfo.State.CONNECTED))) {
            // 清除绑定
            result = setCurBindNetwork(context,null);
        }

        return result;
    }

    /**
     * Clears whatever network is bound, not only a mobile one, and reports true without calling
     * into the system when nothing is bound.
     */
    public static boolean unBindToMobileNet(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }
        if (getCurBindNetwork(context) == null) {
            MyLog.i(TAG,"Already unBind mobile");
            return true;
        }
        return setCurBindNetwork(context, null);
    }

    /**
     * A null network removes the binding. API 23 and later use bindProcessToNetwork, Lollipop uses
     * the static setProcessDefaultNetwork, and older platforms return false.
     */
    public static boolean setCurBindNetwork(Context context,final Network network) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }
        ConnectivityManager conMann = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result =  conMann.bindProcessToNetwork(network);
        } else {
            result =  ConnectivityManager.setProcessDefaultNetwork(network);
        }

        MyLog.e(TAG,"setCurBindNetwork result:"+result);

        return result;
    }

    /**
     * Null means the process is unbound, the context is null or the platform is older than
     * Lollipop.
     */
    public static Network getCurBindNetwork(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        if (!isSupportRequestNetwork()) {
            return null;
        }
        ConnectivityManager conMann = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            network =  conMann.getBoundNetworkForProcess();
        } else {
            network =  ConnectivityManager.getProcessDefaultNetwork();
        }
        return network;
    }

    /**
     * Gives the TYPE_* of the bound network, or NETWORK_TYPE_NONE when unbound or when the system
     * no longer has info for that network.
     */
    public static int getCurBindNetworkType(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return NETWORK_TYPE_NONE;
        }
        if (!isSupportRequestNetwork()) {
            return NETWORK_TYPE_NONE;
        }
        ConnectivityManager conMann = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network boundNetwork = null;
        NetworkInfo networkInfo = null;
        boundNetwork = getCurBindNetwork(context);
        if (boundNetwork == null) {
            return NETWORK_TYPE_NONE;
        }
        networkInfo = conMann.getNetworkInfo(boundNetwork);
        if (networkInfo == null) {
            return NETWORK_TYPE_NONE;
        }
        return networkInfo.getType();
    }

    /**
     * Returns the first non-loopback IPv4 address on any interface that is up and differs from the
     * Wi-Fi address; the interface type is not checked, so the order of the enumeration decides
     * which one wins.
     */
    public static String getMobileIpAddress(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        // Collects every address seen and is logged in the finally block, so the log is written on
        // the early return too.
        StringBuffer ipInfo = new StringBuffer();
        try
        {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp())
                {
                    for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();)
                    {

                        InetAddress inetAddress = enumIpAddress.nextElement();
                        String ip = inetAddress.getHostAddress();
                        // Every address, loopback and IPv6 included, is recorded before the filter
                        // below.
                        ipInfo.append(intf.getName() + ": " + Utils.toSafeText(ip) + "; ");

                        if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
                        {
                            // getWiFiIpAddress is called again for each candidate; when Wi-Fi has
                            // no address it returns null, equals gives false, and the first
                            // candidate is returned.
                            if (!ip.equals(getWiFiIpAddress(context)))
                            {
                                return ip;
                            }
                        }
                    }
                }
            }
        }
        catch (SocketException e)
        {
            MyLog.e(TAG, "getMobileIpAddress SocketException" + Utils.toSafeException(e));
        }
        catch (NullPointerException e)
        {
            MyLog.e(TAG, "getMobileIpAddress Exception" + e.toString());
        }
        finally
        {
            MyLog.i(TAG, ipInfo.toString());
        }
        return null;
    }

    /**
     * 检测手机是否已经开启数据流量<br/>
     *
     */
    public static boolean isMobileDataOpened(Context context)
    {

        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }

        if (!isSupportRequestNetwork()) {
            return false;
        }
        // The "mobile_data" setting is read with default 0, and only 1 counts as enabled.
        boolean isOpen = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getSimState();
        // Only absent or unknown SIM states skip the setting; other states such as a locked SIM
        // still read it.
        if (state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_UNKNOWN)
        {
            MyLog.i("NetworkManager", "No SIM = " + state);
        }
        else
        {
            int mobileDataEnabled = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                mobileDataEnabled = Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0);
            }
            else
            {
                mobileDataEnabled = Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0);
            }
            if (mobileDataEnabled == 1)
            {
                isOpen = true;
            }

        }

        return isOpen;
    }

    /**
     * [查找主链路ip]<br/>
     */
    public static String getActiveLinkIp(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }

        // Holds the last IPv4 address in the collection, because the loop below does not stop at
        // the first match; it stays null if the link has only IPv6 addresses or a lookup fails.
        String ipAddress = null;

        try
        {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

            // get 'LinkProperties' object using reflect
            Method getActiveLinkProperties = cm.getClass().getMethod("getActiveLinkProperties");
            // getMethod finds only public methods, and if the method is absent a
            // NoSuchMethodException is caught below, giving null.
            getActiveLinkProperties.setAccessible(true);
            Object link = getActiveLinkProperties.invoke(cm);
            if (null == link)
            {
                MyLog.w(TAG, "getActiveIp ,no active link");
                return null;
            }

            // get IpAddress object using reflect
            Method getAddresses = link.getClass().getMethod("getAddresses");
            getAddresses.setAccessible(true);
            // Elements are typed as Object and checked with instanceof below, so an entry of any
            // other type is only logged.
            Collection<?> addresses = (Collection<?>) getAddresses.invoke(link);
            if (null == addresses)
            {
                MyLog.w(TAG, "getActiveIp ,no IpAddress in the link");
                return null;
            }

            // get ip from IpAddress object
            for (Object addr : addresses)
            {

                if (addr instanceof Inet4Address)
                {
                    ipAddress = ((InetAddress) addr).getHostAddress();
                    MyLog.i(TAG, "getActiveIp success, ip=" + Utils.toSafeText(ipAddress));
                }
                else
                {
                    MyLog.w(TAG, "getActiveIp has a IPV6 , ip=" + Utils.toSafeText(ipAddress));
                }
            }

        }
        catch (RuntimeException e)
        {
            MyLog.e(TAG, "getActiveIp RuntimeException", e);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "getActiveIp exception" + Utils.toSafeException(e));
        }
        return ipAddress;
    }

}
