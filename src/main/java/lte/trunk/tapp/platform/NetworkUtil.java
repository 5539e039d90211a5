/*
 * Static helpers that read the device's connectivity state and bind this process to a chosen
 * network. The queries use ConnectivityManager, WifiManager, TelephonyManager, system settings,
 * java.net interfaces and reflection, and each returns null, false or NETWORK_TYPE_NONE when given
 * a null Context. The binding methods need API 21, which isSupportRequestNetwork checks.
 * bindToMobileNet and unBindToMobileNet read the current binding through getCurBindNetwork and
 * change it only through setCurBindNetwork, which picks the API 23 call or its API 21 predecessor.
 * The process binding is shared state, so the outcome of one call depends on what earlier calls
 * left bound.
 */
package lte.trunk.tapp.platform;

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

/**
 * 网络工具类
 */
public class NetworkUtil {

    /**
     * Sentinel that getCurBindNetworkType returns whenever no bound network type can be read;
     * bindToMobileNet also starts from it before reading the bound network.
     */
    public static final int NETWORK_TYPE_NONE = -100;

    private static final String TAG = "Network";

    /**
     * 通过hostname，获取ip地址
     * 
     * @param hostname
     * @return
     */
    public static String getIpByHost(String hostname) {
        // A null or empty host name returns null without any lookup.
        if (TextUtils.isEmpty(hostname)) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        String ip = null;
        try {
            // getByName resolves a name through DNS, which can block the calling thread, while a
            // literal address is parsed without a lookup; only the first resolved address is used.
            InetAddress inet_address = InetAddress.getByName(hostname);
            if (inet_address != null) {
                ip = inet_address.getHostAddress();
            }
            MyLog.d(TAG, "getIpByHost from " + LogUtils.toSafeText(hostname) + " to " + LogUtils.toSafeText(ip));
        } catch (UnknownHostException e) {
            // An unresolvable host is logged and leaves ip null, so callers get null both for
            // empty input and for failed lookups.
            MyLog.e(TAG, "getIpByHost exception,UnknownHostException" + LogUtils.toSafeException(e));
        }

        return ip;
    }

    /**
     * 判断网络是否已经连接
     * 
     * @param context
     * @return 成功返回true,失败false
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active default network is considered; with no active network the info is
            // null and the method returns false.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public static boolean isFreeNetWork(Context context) {
        if (context == null) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        // Any connected mobile network makes the connection count as not free; otherwise the
        // result is true, including when nothing is connected at all.
        if (isMobileNetwork(context)) {
            MyLog.i(TAG, "the network is Mobile Network" + " ,may be no free!");
            return false;
        }
        return true;
    }

    /**
     * 检测当前网络是否为移动网络
     * 
     * @param ctx
     * @return 成功返回true,失败false
     */
    private static boolean isMobileNetwork(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 21 every network is scanned, so a connected mobile network is found even when
        // Wi-Fi is the default; older releases query the single TYPE_MOBILE entry.
        if (isSupportRequestNetwork()) {
            Network[] networks = cm.getAllNetworks();
            for (Network n : networks) {
                NetworkInfo info = cm.getNetworkInfo(n);
                if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } else {
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    /**
     * 获取wifi的IP地址
     * 
     * @param context
     * @return 如果当前为wifi则返回wifi ip，否则返回null
     */
    public static String getWiFiIpAddress(Context context) {
        if (context == null) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // WifiInfo packs the IPv4 address into an int with the first octet in the low byte; 0
        // means no address is assigned, and that case returns null.
        int ipAddress = wifiInfo.getIpAddress(); // 得到IPV4地址

        if (ipAddress == 0) {
            return null;
        } else {
            // Octets are read from the low byte upward: for example 0x0100A8C0 yields C0, A8, 00,
            // 01, which gives 192.168.0.1.
            StringBuilder wifiIp = new StringBuilder().append(( ipAddress & 0xFF)).append('.').append(( ( ipAddress >> 8 ) & 0xFF))
                .append('.').append(( ( ipAddress >> 16) & 0xFF)).append('.')
                .append(( ( ipAddress >> 24) & 0xFF));
            return wifiIp.toString();
        }
    }

    // /////////////////////////////////////////////////
    // 以下接口API>=21
    // /////////////////////////////////////////////////

    public static boolean isSupportRequestNetwork() {
        // The multi-network and process-binding APIs used below exist only from Lollipop (API 21),
        // so every binding method returns false or null on older releases.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * 绑定并切换到移动网络，使用新的连接管理器
     * 
     * @param ctx
     * @return true:绑定并切换成功. false: 绑定并切换失败，使用手机卡网络数据。
     */
    public static boolean bindToMobileNet(Context ctx) {
        if (ctx == null) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!(isSupportRequestNetwork())) {
            return false;
        }
        boolean bindResult = false;

        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前绑定的网络类型，未绑定时为NETWORK_TYPE_NONE
        int boundNetType = NETWORK_TYPE_NONE;
        NetworkInfo boundNetInfo = null;
        NetworkInfo curMobileNetInfo = null;

        // boundNetType stays NETWORK_TYPE_NONE when nothing is bound or the bound network has no
        // info, which makes any mobile network in the loop below a bind target.
        Network boundNet = getCurBindNetwork(ctx); // 获取当前绑定的网络
        if (null != boundNet) {
            // 获取绑定网络的信息
            boundNetInfo = conMgr.getNetworkInfo(boundNet);
            if (null != boundNetInfo) {
                boundNetType = boundNetInfo.getType();
            }
        }
        MyLog.e(TAG, "boundNetwork:" + boundNetInfo);
        MyLog.e(TAG, "boundNetwork:" + boundNet + ",boundNetType is " + boundNetType);

        Network[] networks = conMgr.getAllNetworks();
        // With no network list, an existing binding is cleared and the unbind result is returned;
        // with no binding there is nothing to change.
        if (null == networks && null != getCurBindNetwork(ctx)) {
            return setCurBindNetwork(ctx, null);
        }
        if (null == networks) {
            return false;
        }
        MyLog.e(TAG, "networks.length is " + networks.length);
        for (Network network : networks) {
            MyLog.e(TAG, "network:" + network);
            NetworkInfo info = conMgr.getNetworkInfo(network);
            if (info == null) {
                MyLog.e(TAG, "null NetworkInfo");
                continue;
            }
            // curMobileNetInfo records the most recent mobile network seen, and it is read after
            // the loop to decide whether to unbind.
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                MyLog.e(TAG, "info:" + info);
                MyLog.e(TAG, "network:" + network + ",NetworkType is " + info.getTypeName());

                Network curMobileNet = network;
                curMobileNetInfo = conMgr.getNetworkInfo(curMobileNet);

                // Binding happens only when the process is not already on a mobile network, and
                // the loop stops at the first mobile network found; when already on mobile the
                // loop continues, so curMobileNetInfo ends as the last mobile network in the list.
                if (boundNetType != ConnectivityManager.TYPE_MOBILE) {
                    // 当前绑定的不是移动网络，绑定到该移动网络
                    bindResult = setCurBindNetwork(ctx, network);
                    break;
                }
            }
        }

        // Runs after any bind above: if a binding exists but the recorded mobile network is absent
        // or not CONNECTED, the process is unbound. A mobile network that was just bound but is
        // not connected is therefore released again, and the result becomes the unbind result.
        // When neither call runs, bindResult keeps its initial false.
        if (((getCurBindNetwork(ctx) != null))
            && (curMobileNetInfo == null || curMobileNetInfo.getState() != NetworkInfo.State.CONNECTED)) {

            // 已绑定网络，且不存在已连接的移动网络时，进行解绑定。
            bindResult = setCurBindNetwork(ctx, null);
        }
        return bindResult;
    }

    /**
     * 进程绑定默认的网络：不绑定默认为数据网络
     * 
     * @param ctx
     * @return true:绑定并切换成功. false: 绑定并切换失败，使用默认的数据网络。
     */
    public static boolean unBindToMobileNet(Context ctx) {
        if (ctx == null) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }

        // No current binding already means the default data network is in use, so true is returned
        // without calling setCurBindNetwork.
        if (getCurBindNetwork(ctx) == null) {
            MyLog.i(TAG, "Already unBind mobile");
            return true; // 已绑定默认数据网络了，直接返回true
        }

        return setCurBindNetwork(ctx, null);
    }

    /**
     * 设置指定的网络为默认进程网络
     * 
     * @param ctx
     * @param network 如果为null，表示使用默认的数据网络
     * @return true:绑定并切换成功. false: 绑定并切换失败，使用默认的数据网络。
     */
    public static boolean setCurBindNetwork(Context ctx, Network network) {
        if (ctx == null) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }

        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean bindResult;
        // API 23 replaced the static setProcessDefaultNetwork with the instance method
        // bindProcessToNetwork; both accept null to clear the binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindResult = conMgr.bindProcessToNetwork(network);
        } else {
            bindResult = ConnectivityManager.setProcessDefaultNetwork(network);
        }
        MyLog.e(TAG, "setCurBindNetwork result:" + bindResult);
        //noinspection PointlessBooleanExpression
        return true == bindResult;
    }

    /**
     * @return 获取当前进程绑定的网络：如果未绑定，则返回null
     */
    public static Network getCurBindNetwork(Context ctx) {
        if (ctx == null) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        if (!isSupportRequestNetwork()) {
            return null;
        }

        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        Network network;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Mirrors setCurBindNetwork: API 23 uses the instance getter, and earlier releases use
            // the static one; both yield null when the process is unbound.
            network = conMgr.getBoundNetworkForProcess();
        } else {
            network = ConnectivityManager.getProcessDefaultNetwork();
        }
        return network;
    }

    /**
     * 获取当前进程默认的网络类型
     * 
     * @param ctx
     * @return WIFI，移动网络等网络类型。如果没有网络则为-100
     */
    public static int getCurBindNetworkType(Context ctx) {
        if (ctx == null) {
            MyLog.i(TAG, "function entry params has null");
            return NETWORK_TYPE_NONE;
        }
        if (!isSupportRequestNetwork()) {
            return NETWORK_TYPE_NONE;
        }
        
        ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // The type comes from the bound network's NetworkInfo, for example
        // ConnectivityManager.TYPE_MOBILE or TYPE_WIFI; no binding or no info gives
        // NETWORK_TYPE_NONE.
        Network network = getCurBindNetwork(ctx);
        if (null == network) {
            return NETWORK_TYPE_NONE;
        }
        NetworkInfo info = conMgr.getNetworkInfo(network);
        if (info == null) {
            return NETWORK_TYPE_NONE;
        }
        return info.getType();
    }

    /**
     * 获取移动数据网络的IP地址
     * 
     * @return 如果当前没有移动数据网络则返回null，
     */
    public static String getMobileIpAddress(Context context) {
        if (context == null) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        // ipInfo collects every address of every interface that is up, each passed through
        // LogUtils.toSafeText, and the finally block logs it on every exit, including the early
        // return of a found address.
        StringBuffer ipInfo = new StringBuffer();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                if (intf.isUp()) { // 先判断是否启用
                    Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses();
                    for (; enumIpAddress.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddress.nextElement();
                        String ip = inetAddress.getHostAddress();
                        ipInfo.append(intf.getName() + ": " + LogUtils.toSafeText(ip) + "; ");
                        // The first non-loopback IPv4 address that differs from the current Wi-Fi
                        // address is taken as the mobile address, and getWiFiIpAddress is queried
                        // again for each candidate. IPv6 and loopback addresses are only logged.
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            if (ip.equals(getWiFiIpAddress(context))) { // 跳过wifi的IP地址
                                continue;
                            }
                            return ip;
                        }
                    }
                }
            }

        } catch (SocketException ex) {
            MyLog.e(TAG, "getMobileIpAddress SocketException" + LogUtils.toSafeException(ex));
            return null;
        } catch (NullPointerException e) {
            MyLog.e(TAG, "getMobileIpAddress Exception" + e.toString());
            return null;
        } finally {
            MyLog.i(TAG, ipInfo.toString());
        }
        return null;
    }

    /**
     * 判断移动数据网络是否已打开
     * 
     * @param context : 环境参数
     * @return
     */
    public static boolean isMobileDataOpened(Context context) {
        if (context == null) {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        if (!isSupportRequestNetwork()) {
            return false;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An absent or unknown SIM means no mobile data, whatever the setting says.
        int simState = tm.getSimState();
        if (TelephonyManager.SIM_STATE_ABSENT == simState
            || TelephonyManager.SIM_STATE_UNKNOWN == simState) {
            MyLog.i("NetworkManager", "No SIM = " + simState);
            return false;
        }
        if (Build.VERSION.SDK_INT >= 17) {
            // The mobile_data setting is 1 when data is enabled; a missing setting reads as the
            // default 0, which counts as off.
            return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        } else {
            return Settings.Secure.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
        }
    }

    /**
     * 描述：获取前台数据网络IP地址
     * 返回：前台数据网络的IPv4地址，有多个时返回最后一个；没有则返回null。
     */
    public static String getActiveLinkIp(Context context) {
        if (null == context) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        String ipAddress = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveLinkProperties and getAddresses are looked up by reflection; if either is
            // missing, inaccessible or returns an unexpected type, the exception is caught and the
            // method returns null.
            Method getActiveLinkProperties = cm.getClass().getMethod("getActiveLinkProperties");
            getActiveLinkProperties.setAccessible(true);
            Object link = getActiveLinkProperties.invoke(cm);

            if (null == link) {
                MyLog.w(TAG, "getActiveIp ,no active link");
                return null;
            }
            Method getAddresses = link.getClass().getMethod("getAddresses");
            getAddresses.setAccessible(true);
            Collection<?> addresses = (Collection<?>) getAddresses.invoke(link);

            if (null == addresses) {
                MyLog.w(TAG, "getActiveIp ,no IpAddress in the link");
                return null;
            }
            // Each IPv4 address overwrites ipAddress, so when there are several, the last one in
            // the collection is returned; other entries are only logged.
            for (Object addr : addresses) {

                if (addr instanceof Inet4Address) {
                    ipAddress = ((Inet4Address) addr).getHostAddress();
                    MyLog.i(TAG, "getActiveIp success, ip=" + LogUtils.toSafeText(ipAddress));
                } else {
                    String otherIp = addr instanceof InetAddress
                        ? ((InetAddress) addr).getHostAddress() : String.valueOf(addr);
                    MyLog.w(TAG, "getActiveIp has a IPV6 , ip=" + LogUtils.toSafeText(otherIp));
                }
            }

        } catch (java.lang.RuntimeException e) {
            MyLog.e(TAG, "getActiveIp RuntimeException", e);
        } catch (Exception e) {
            MyLog.e(TAG, "getActiveIp exception" + LogUtils.toSafeException(e));
        }

        return ipAddress;
    }
}
