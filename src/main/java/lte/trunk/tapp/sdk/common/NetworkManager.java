/*
 * Static helper for the app's network questions: which local address is in use, whether Wi-Fi or
 * mobile data is up, whether the login-time client address differs from the current one, and
 * whether a process id should follow mobile or Wi-Fi. Most queries delegate to NetworkUtil, while
 * settings and runtime flags are read and written through DataManager keys built with getUriFor.
 * getActiveIp combines the mobile-preference switch, the body-camera flag and the bound network
 * type to choose an address, and isNAT and getNatFromLoginResult compare a stored client IP with
 * that choice. bindToWifiNet and unBindToWifiNet change the per-process bound network through
 * setCurBindNetwork. The static process lists and mHostIP are shared by all callers.
 */
package lte.trunk.tapp.sdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.NetworkUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 网络帮助类。<br>
 * ① 侧重网络状态、IP等常规网络工作。<br>
 * ② DNS解析、IP直连。<br>
 */
public final class NetworkManager {
    
    /**
     * Used as the log tag and passed to RuntimeEnv.checkPermission to label the calling component.
     */
    private static final String TAG = "Network";
    
    /**
     * Status of Network:None
     */
    public static final int NETWORK_NONE = 0;
    
    /**
     * Status of Network:Wifi
     */
    public static final int NETWORK_WIFI = 1;
    
    /**
     * Status of Network:Mobile
     */
    public static final int NETWORK_MOBILE = 2;
    
    /**
     * Status of Network:Mobile+
     */
    public static final int NETWORK_MOBILE_PLUS = 3;
    
    /**
     * Listed in the same order as NETWORK_NONE..NETWORK_MOBILE_PLUS (0 to 3), so index i holds the
     * name of status i; a new status must be appended at its own value's index.
     */
    private static final String[] NETWORK_STATE_NAME =
        new String[] {"None", "Wifi", "Mobile", "Mobile+"};
    
    /** constant for undefined state */
    public static final int NETWORK_TYPE_NONE = -100;
    
    /**
     * Process names that isBelongBindMobile excludes: any other running process matched by pid
     * counts as mobile-bound. Filled only by the static block below.
     */
    private static final ArrayList<String> BLACKLIST_OF_PROCESS_BIND_TO_MOBILE =
        new ArrayList<String>();
    
    /**
     * Only process names in this list make isBelongBindWifi return true, the opposite rule to the
     * mobile blacklist.
     */
    private static final ArrayList<String> WHITELIST_OF_PROCESS_BIND_TO_WIFI =
        new ArrayList<String>();
    
    /**
     * 网络切换时IP更新，定制广播方便内部使用。<br>
     * 由各业务自带解析IP的方式实现。<br>
     */
    public static final String ACTION_LOCAL_IP_CHANGED = 
        "lte.trunk.tapp.action.LOCAL_IP_CHANGED";
    
    /**
     * 网络切换时IP更新，定制广播方便内部使用。<br>
     * 由各业务自带解析IP的方式实现。<br>
     */
    public static final String EXTRA_LOCAL_IP = "lte.trunk.tapp.extra.LOCAL_IP";
    
    /**
     * 提供旁路接口：bindToMobileNet<br>
     */
    public static final String ACTION_BIND_TO_PUB_MOBILE = 
        "lte.trunk.tapp.action.bind_to_pub_mobile";
    
    /**
     * 提供旁路接口：unBindToMobileNet<br>
     */
    public static final String ACTION_UNBIND_TO_PUB_MOBILE = 
        "lte.trunk.tapp.action.unbind_to_pub_mobile";
    
    /**
     * 提供旁路接口：bindToWifiNet<br>
     */
    public static final String ACTION_BIND_TO_WIFI = 
        "lte.trunk.tapp.action.bind_to_wifi";
    
    /**
     * 提供旁路接口：unBindToWifiNet<br>
     */
    public static final String ACTION_UNBIND_TO_WIFI = 
        "lte.trunk.tapp.action.unbind_to_wifi";
    
    /**
     * 提供旁路接口：bindInProcess<br>
     */
    public static final String ACTION_BIND_IN_PROCESS = 
        "lte.trunk.tapp.action.bind_in_process";
    
    /**
     * 提供旁路接口：unbindInProcess<br>
     */
    public static final String ACTION_UNBIND_IN_PROCESS = 
        "lte.trunk.tapp.action.unbind_in_process";
    
    /**
     * Runs once at class load. Both lists get the same two names, so those processes are kept off
     * mobile binding and are the only ones accepted for Wi-Fi binding.
     */
    static
    {
        // 注册绑定Mobile的黑名单进程
        BLACKLIST_OF_PROCESS_BIND_TO_MOBILE.add("lte.trunk.tapp.telephony:bodyCamera");
        BLACKLIST_OF_PROCESS_BIND_TO_MOBILE.add("lte.trunk.tapp:bodyCamera");
        
        // 注册绑定Wifi的白名单进程
        WHITELIST_OF_PROCESS_BIND_TO_WIFI.add("lte.trunk.tapp.telephony:bodyCamera");
        WHITELIST_OF_PROCESS_BIND_TO_WIFI.add("lte.trunk.tapp:bodyCamera");
    }
    
    /**
     * <br>
     * Function description: 获取当前网络的IP<br>
     * @param context
     * @return
     * @merge
     * @see
     */
    public static String getActiveIp(Context context)
    {
        // Both flags are read from DataManager on every call, so a changed switch or body-camera
        // state takes effect on the next call without caching.
        return getActiveIp(context, isUseMobileEnable(), isBodyCameraConnected());
    }
    
    /**
     * Overload for callers that already hold the two flags and want to skip the DataManager reads.
     */
    public static String getActiveIp(Context context, boolean useMobileEnable, boolean isBodyCameraConnected)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        
        // The mobile address is chosen only when all three hold: (mobile preference on or body
        // camera connected), mobile data on, and getCurBindNetworkType returns 0. Example:
        // preference false, camera true, data on, bound type 0 gives the mobile IP; the same
        // inputs with any other bound type fall through to the active link IP.
        if ((useMobileEnable || isBodyCameraConnected)
            && isMobileDataOpened(context)
            && 0 == getCurBindNetworkType(context))
        {
            // Returned as-is once this branch is taken; an empty result does not fall back to the
            // active link address below.
            String mobileIp = getMobileIpAddress(context);
            
            MyLog.i(TAG, "getActive mobile Ip success, ip=" + LogUtils.toSafeText(mobileIp));
            
            return mobileIp;
        }
        
        // Default path: the address of whatever link NetworkUtil reports as active.
        return NetworkUtil.getActiveLinkIp(context);
    }
    
    /**
     * 
     * <br>
     * Function description:通过域名获取IP<br>
     *  
     * 
     * @param domainName
     *            域名
     * @merge
     * @see
     */
    public static String getIpByHost(String domainName)
    {
        // Runs the lookup on the caller's thread with no time limit; parseDomainName2Ip wraps this
        // call to bound the wait.
        return NetworkUtil.getIpByHost(domainName);
    }
    
    // 存储线程提交返回的域名解析结果
    private static String mHostIP = null;
    
    /**
     * 
     * <br>
     * Function description: 在子线程中解析域名，最多等待3秒<br>
     *  
     * 
     * @param _domainName
     *            域名
     * @merge
     * @see
     */
    public static String parseDomainName2Ip(final String _domainName)
    {
        // A null or empty name returns null at once, without starting a worker thread.
        if (TextUtils.isEmpty(_domainName))
        {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        // Cleared before the worker starts so that a lookup which misses the wait yields null
        // instead of an earlier call's result. The field is static, so every caller reads and
        // writes the same slot.
        mHostIP = null;
        final Object lock = new Object();
        // The caller holds the lock before starting the worker. The worker's notifyAll needs the
        // same lock, so it can only run after wait releases it, and the notification cannot arrive
        // before the caller is waiting.
        synchronized (lock)
        {
            final Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    // The result is written before notifying, so the woken caller reads the new
                    // value.
                    mHostIP = getIpByHost(_domainName);
                    synchronized (lock)
                    {
                        lock.notifyAll();
                    }
                }
            });
            thread.start();
            try
            {
                // Waits at most 3000 ms and returns early when notified. After a timeout the
                // worker keeps running and may write mHostIP later.
                lock.wait(3000);
            }
            catch (InterruptedException e)
            {
                // An interrupt is only logged; the method then returns whatever mHostIP holds at
                // that moment.
                MyLog.e(TAG, "parseDomainName2Ip occur an exception " + LogUtils.toSafeException(e));
            }
        }
        return mHostIP;
    }
    
    /**
     * 是否空闲网
     */
    public static boolean isFreeNetWork(Context context)
    {
        // Pure delegation to NetworkUtil.
        return NetworkUtil.isFreeNetWork(context);
    }
    
    /**
     * 
     * <br>
     * Function description: 判断NAT返回值<br>
     * @return
     * @merge
     * @see
     */
    public static boolean isNAT()
    {
        // The permission check runs on every call, before any stored value is read.
        RuntimeEnv.checkPermission(TAG,
            "lte.trunk.permission.SECURITY_MANAGER",
            "getNatFromLoginResult");
        DataManager.getDefaultManager();
        // The client IP recorded in the runtime store under CLIENT_IP, read with null as the
        // default.
        String key = DataManager.getUriFor("runtime", "CLIENT_IP");
        String clientIp = DataManager.getDefaultManager().getString(key, null);
        MyLog.i(TAG, "clientIp:" + LogUtils.toSafeText(clientIp));
        if (!TextUtils.isEmpty(clientIp))
        {
            String curIp = NetworkManager.getActiveIp(RuntimeEnv.appContext);
            
            if (TextUtils.isEmpty(curIp) || clientIp.equalsIgnoreCase(curIp))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            // A missing stored client IP is logged and treated as no NAT.
            MyLog.e(TAG, "devicelogin clientIP is null");
        }
        return false;
    }
    
    /**
     * <br>
     * Function description: 判断数据流量是否开通<br>
     * @return
     * @merge
     * @see
     */
    public static boolean isMobileDataOpened(Context context)
    {
        return NetworkUtil.isMobileDataOpened(context);
    }
    
    /**
     * <br>
     * Function description: 判断Wi-Fi是否已连接<br>
     * @return
     * @merge
     * @see
     */
    public static boolean isWifiConnected(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        
        ConnectivityManager cm =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without independent-network support only the default network is checked, and only its
        // type is compared, not its connected state.
        if (!isSupportRequestNetwork())
        {
            // 不支持独立网络时只看当前活动网络
            NetworkInfo nwinfo = cm.getActiveNetworkInfo();
            return nwinfo != null && nwinfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        else
        {
            // 遍历所有网络
            Network[] getAllNetworks = cm.getAllNetworks();
            // Any connected Wi-Fi among all networks counts, even when Wi-Fi is not the default
            // network.
            for (Network netWorks : getAllNetworks)
            {
                NetworkInfo info = cm.getNetworkInfo(netWorks);
                if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * <br>
     * Function description:获取wifi ip地址<br>
     * @return
     * @merge
     * @see
     */
    public static String getWiFiIpAddress(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }
        
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WifiInfo.getIpAddress returns the IPv4 address as an int with the first octet in the
        // lowest byte.
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (null == wifiinfo)
        {
            return null;
        }
        else
        {
            int ipAddress = wifiinfo.getIpAddress();
            if (ipAddress == 0)
                return null;
            else
            {
                StringBuilder sb =
                    new StringBuilder().append(ipAddress & 0xff)
                        .append('.')
                        .append((ipAddress >> 8) & 0xff)
                        .append('.')
                        .append((ipAddress >> 16) & 0xff)
                        .append('.')
                        .append((ipAddress >> 24) & 0xff);
                return new String(sb);
            }
        }
    }
    
    /**
     * 
     * <br>
     * Function description: 获取移动网络ip地址<br>
     * @param context
     * @return
     * @merge
     * @see
     */
    public static String getMobileIpAddress(Context context)
    {
        return NetworkUtil.getMobileIpAddress(context);
    }
    
    /**
     * 
     * <br>
     * Function description: 获取移动网络的默认开关<br>
     * @return 默认开关
     * @merge
     * @see
     */
    public static boolean isMobileNetOpenDefault()
    {
        boolean mobileNetworkPreferentially = false;
        // The default comes from the app property mobileNetworkPreferentially, falling back to the
        // text "false".
        String defaultValueStr =
            RuntimeEnv.getTAppProperty("mobileNetworkPreferentially", "false");
        
        // Boolean.valueOf is true only for "true" in any case; any other text gives false.
        mobileNetworkPreferentially = Boolean.valueOf(defaultValueStr);
        
        return mobileNetworkPreferentially;
    }
    
    /**
     * 
     * <br>
     * Function description: 移动网开关，优先使用移动网<br>
     * @return true：当前优先使用移动网 false:当前不优先使用移动网
     * @merge
     * @see
     */
    public static final boolean isUseMobileEnable()
    {
        boolean isMobilePreferentiallyCheck = false;
        
        // 获取当前移动开关的状态
        String mMobileNetworkSwitchUri =
            DataManager.getUriFor("cm_tapp_config", "T1370");
        
        // 获取优先使用移动网开关的默认值
        boolean isSwitchDefault = isMobileNetOpenDefault();
        
        // The stored switch wins when present; otherwise the property default from
        // isMobileNetOpenDefault is used.
        isMobilePreferentiallyCheck =
            DataManager.getDefaultManager().getBoolean(mMobileNetworkSwitchUri, isSwitchDefault);
        
        MyLog.i(TAG, "isUseMobileEnable:" + isMobilePreferentiallyCheck);
        // With no independent-network support the result is false even when the switch is on.
        // isMobileNetSwitchOpened reads the same switch without this check.
        return isSupportRequestNetwork() && isMobilePreferentiallyCheck;
    }
    
    /**
     * <br>
     * Function description:判断当前设备是否支持独立网络特性<br>
     * @return
     * @merge
     * @see
     */
    public static boolean isSupportRequestNetwork()
    {
        return NetworkUtil.isSupportRequestNetwork();
    }
    
    /**
     * <br>
     * Function description:App绑定public网络<br>
     * @return
     * @merge
     * @see
     */
    public static boolean bindToMobileNet(Context context)
    {
        // The binding work itself happens in NetworkUtil; this method only forwards.
        return NetworkUtil.bindToMobileNet(context);
    }
    
    /**
     * <br>
     * Function description:App解除绑定public网络<br>
     * @return
     * @merge
     * @see
     */
    public static boolean unBindToMobileNet(Context context)
    {
        return NetworkUtil.unBindToMobileNet(context);
    }
    
    /**
     * 
     * 设置当前绑定的网络<br>
     * 
     * @param curNet
     *            当前需要绑定的网络
     * @merge
     * @see
     */
    public static boolean setCurBindNetwork(Context context, final Network curNet)
    {
        // Passing null clears the process binding. bindToWifiNet and unBindToWifiNet rely on this
        // to unbind.
        return NetworkUtil.setCurBindNetwork(context, curNet);
    }
    
    /**
     * 获取当前绑定的网络<br>
     *  
     * @merge
     * @see
     */
    public static Network getCurBindNetwork(Context context)
    {
        return NetworkUtil.getCurBindNetwork(context);
    }
    
    /**
     * 
     * 获取当前绑定的网络类型<br>
     * 
     * @return 绑定网络类型
     * @merge
     * @see
     */
    public static int getCurBindNetworkType(Context context)
    {
        // getActiveIp compares this value with 0 to decide whether the mobile address may be used.
        return NetworkUtil.getCurBindNetworkType(context);
    }
    
    /**
     * 
     * <br>
     * Function description:判断网络是否可用
     * 
     * @return
     * @merge
     * @see
     */
    public static boolean isNetworkConnected(Context context)
    {
        return NetworkUtil.isNetworkConnected(context);
    }
    
    /**
     * 保存是否走Wifi<br>
     * 
     * @param isWifi
     *            是否绑定Wifi
     * @merge
     * @see
     */
    public static boolean saveResultOfBindWifi(boolean isWifi)
    {
        // Shares its key with getResultOfBindWifi; the getter returns false until this has been
        // called.
        String key =
            DataManager.getUriFor("runtime", "RESULT_OF_BODYCAMERA_BIND_TO_WIFI");
        return DataManager.getDefaultManager().setBoolean(key, isWifi);
    }
    
    /**
     * 获取是否走Wifi<br>
     * 
     * @return
     * @merge
     * @see
     */
    public static boolean getResultOfBindWifi()
    {
        String key =
            DataManager.getUriFor("runtime", "RESULT_OF_BODYCAMERA_BIND_TO_WIFI");
        return DataManager.getDefaultManager().getBoolean(key, false);
    }
    
    /**
     * 获取移动网开关是否开启<br>
     * 
     */
    public static boolean isMobileNetSwitchOpened()
    {
        String mobileNetworkSwitchUri =
            DataManager.getUriFor("cm_tapp_config",
                "T1370");
        // Same key and default as isUseMobileEnable, but with no independent-network check and no
        // logging, so it reports the raw switch.
        return DataManager.getDefaultManager().getBoolean(mobileNetworkSwitchUri,
            isMobileNetOpenDefault());
    }
    
    /**
     * 检查对应进程是否为mobile绑定进程
     * 
     * @return
     */
    public static boolean isBelongBindMobile(Context context, int pid)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList =
            am.getRunningAppProcesses();
        // A null process list yields false, so an unknown state is treated as not mobile-bound.
        if (null == processInfoList)
        {
            MyLog.i(TAG, "processInfoList is null !");
            return false;
        }
        
        // 判断黑名单，是否绑定Mobile
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
        {
            if (processInfo == null)
            {
                continue;
            }
            else if (pid == processInfo.pid
                && !BLACKLIST_OF_PROCESS_BIND_TO_MOBILE.contains(processInfo.processName))
            {
                MyLog.i(TAG, "belong bind mobile : process name = " + processInfo.processName);
                return true;
            }
        }
        return false;
    }
    
    /**
     * 检查对应进程是否为wifi绑定进程
     * 
     * @return
     */
    public static boolean isBelongBindWifi(Context context, int pid)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList =
            am.getRunningAppProcesses();
        // A null process list yields false, so an unknown state is treated as not Wi-Fi-bound.
        if (null == processInfoList)
        {
            MyLog.i(TAG, "processInfoList is null !");
            return false;
        }
        
        // 判断白名单，是否绑定wifi
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList)
        {
            if (processInfo == null)
            {
                continue;
            }
            else if (pid == processInfo.pid
                && WHITELIST_OF_PROCESS_BIND_TO_WIFI.contains(processInfo.processName))
            {
                MyLog.i(TAG, "belong bind wifi : process name = " + processInfo.processName);
                return true;
            }
        }
        return false;
    }
    
    /**
     * 绑定Wifi<br>
     * 
     * @return
     * @merge
     * @see
     */
    public static boolean bindToWifiNet(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        
        // Without independent-network support the binding is left untouched and false is returned.
        if (!isSupportRequestNetwork())
        {
            return false;
        }
        
        // 绑定网络结果
        boolean bResult = false;
        
        // 当前连接管理器
        ConnectivityManager conMgr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // 当前进程绑定网络的类型
        int curProcessBindNetType = NETWORK_TYPE_NONE;
        
        // 当前进程绑定网络
        Network curProcessBindNet = getCurBindNetwork(context);
        
        // The type stays NETWORK_TYPE_NONE (-100) when nothing is bound or its info is
        // unavailable. That value never equals TYPE_WIFI, so the loop below goes on to bind.
        if (null != curProcessBindNet)
        {
            NetworkInfo curProcessBindNetInfo = conMgr.getNetworkInfo(curProcessBindNet);
            if (null != curProcessBindNetInfo)
            {
                curProcessBindNetType = curProcessBindNetInfo.getType();
            }
        }
        
        NetworkInfo curWifiNetInfo = null;
        
        // 获取所有的网络
        try
        {
            Network[] netWorks = conMgr.getAllNetworks();
            // No network list but an existing binding: the binding is cleared, and the result of
            // clearing is returned.
            if (null == netWorks && null != curProcessBindNet)
            {
                // 总网络列表为空，但是当前进程绑定过网络，需要解绑定网络
                if (setCurBindNetwork(context, null))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else if (null == netWorks)
            {
                // 总网络列表为空，且当前进程未绑定过网络，那么返回false
                MyLog.e(TAG, "no net can bind");
                return false;
            }
            
            // 逐一遍历网络列表
            for (Network nw : netWorks)
            {
                NetworkInfo info = conMgr.getNetworkInfo(nw);
                
                if (null == info)
                {
                    MyLog.e(TAG, "null NetworkInfo");
                    continue;
                }
                
                // The first Wi-Fi network is bound when the process is not yet on Wi-Fi, and the
                // loop stops there. When it is already on Wi-Fi, no bind call is made, bResult
                // stays false, and curWifiNetInfo ends as the last Wi-Fi entry seen.
                if (info.getType() == ConnectivityManager.TYPE_WIFI)
                {
                    curWifiNetInfo = info;
                    if (ConnectivityManager.TYPE_WIFI != curProcessBindNetType)
                    {
                        // 尚未绑定wifi，进行绑定
                        bResult = setCurBindNetwork(context, nw);
                        break;
                    }
                }
            }
            
            // 遍历完成之后，如果wifi不在连接状态|完全不存在wifi的话，需要进行解绑定
            if (null != curProcessBindNet
                && (null == curWifiNetInfo || (curWifiNetInfo != null && NetworkInfo.State.CONNECTED != curWifiNetInfo.getState())))
            {
                bResult = setCurBindNetwork(context, null);
            }
            
            return bResult;
        }
        catch (NullPointerException e)
        {
            // Any NullPointerException inside the try is logged and the method returns bResult as
            // it stood.
            MyLog.e(TAG, "conMgr is null !");
        }

        return bResult;
    }
    
    /**
     * 解绑定Wifi<br>
     * 
     * @return
     * @merge
     * @see
     */
    public static boolean unBindToWifiNet(Context context)
    {
        if (null == context)
        {
            MyLog.i(TAG, "function entry params has null");
            return false;
        }
        
        // Without independent-network support nothing is changed and false is returned.
        if (!isSupportRequestNetwork())
        {
            return false;
        }
        
        // Clears whatever network is bound, not only Wi-Fi. With nothing bound, true is returned
        // without any call.
        Network curProcessBindNet = getCurBindNetwork(context);
        if (null == curProcessBindNet)
        {
            MyLog.i(TAG, "Already unBind wifi");
            return true;
        }
        
        // 解绑操作
        boolean unBindResult = setCurBindNetwork(context, null);
        
        return unBindResult;
    }
    
    /**
     * 是否已连接BodyCamera
     */
    public static boolean isBodyCameraConnected()
    {
        String connectBodyCameraStatusUri =
            DataManager.getUriFor("runtime",
                "STATUS_OF_CONNECT_TO_BODYCAMERA");
        // Defaults to false when the runtime flag was never written.
        return DataManager.getDefaultManager().getBoolean(connectBodyCameraStatusUri, false);
    }
    
    /**
     * 获取是否使用了NAT<br>
     * @return
     * @merge
     * @see
     */
    public static boolean getNatFromLoginResult()
    {
        RuntimeEnv.checkPermission(TAG,
            "lte.trunk.permission.SECURITY_MANAGER",
            "getNatFromLoginResult");
        // Same comparison as isNAT, but the client IP comes from SMManager device-login info
        // rather than the runtime store.
        Bundle decviceLogin = SMManager.getDefaultManager().getDeviceLoginInfo(12);
        String clientIp = null;
        if (decviceLogin != null)
        {
            clientIp = decviceLogin.getString("ClientIP", null);
        }
        if (!TextUtils.isEmpty(clientIp))
        {
            String curIp = NetworkManager.getActiveIp(RuntimeEnv.appContext);
            
            if (TextUtils.isEmpty(curIp) || clientIp.equalsIgnoreCase(curIp))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            // Logged under the "SM" tag instead of TAG; the missing client IP is treated as no
            // NAT.
            MyLog.e("SM", "devicelogin clientIP is null");
        }
        return false;
    }
    
}
