/*
 * Network helpers for the terminal. They validate ip and port strings, test whether the active
 * connection is LTE, mobile or any type, and open and close PDP QoS channels. They also probe a
 * server with an SSL socket connect, choose which local IP to report, and parse JSON replies,
 * version strings, bytes and phone numbers. QoS builds are queued on the single static
 * SINGLE_TASK_EXECUTOR so they run one after another, while closes run on the caller's thread. The
 * body-camera flag is shared state kept in the SM data center binder: setBodyCameraConnected
 * writes it and getActiveIp reads it.
 */
package lte.trunk.tms.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import lte.trunk.pdp.PDPManager;
import lte.trunk.tapp.platform.NetworkUtil;
import lte.trunk.tapp.sdk.log.LogUtils;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NetHelper {

    public static final String ACTION_BIND_IN_PROCESS = "lte.trunk.tapp.action.bind_in_process";
    public static final String ACTION_UNBIND_IN_PROCESS = "lte.trunk.tapp.action.unbind_in_process";

    /** PDP qos通道建立的类型*/
    public static final int TYPE_AAC_SSO_QOS = 3;
    public static final int TYPE_PUSH_QOS = 2;
    /**
     * TYPE_USER_PROFILE_QOS, TYPE_USER_GROUP_QOS and TYPE_CMS_HTTP_PROXY_QOS all hold 5, so
     * PDPManager receives the same type for each and buildQoS sends them through one branch.
     */
    public static final int TYPE_USER_PROFILE_QOS = 5;
    public static final int TYPE_USER_GROUP_QOS = 5;
    public static final int TYPE_CMS_HTTP_PROXY_QOS = 5;
    public static final int TYPE_IDMS_QOS = 6;
    public static final int TYPE_DNS1_QOS = 7;
    public static final int TYPE_DNS2_QOS = 8;

    public static final int TYPE_GMS_HTTP_PROXY_QOS = 12;   //PDP建链QCI设置为8


    /**
     * Values of config param T219 read by isQosSwitchOpen: only "0" opens the switch, while "1",
     * the default when nothing is stored, and any other text count as closed.
     */
    private static final String CFG_QOS_SWITCH_OPEN = "0";
    private static final String CFG_QOS_SWITCH_CLOSE = "1";
    /**
     * Kept as text because catIpAndPort and openQoS take the port as a String.
     */
    public static final String DNS_PORT = "53";
    //是否使用tcp连接
    private static final boolean DEFAULT_NET_ISTCP = true;
    private static final String KEY_CFG_QOS_SWITCH = "T219";

    /**
     * QCI passed to PDPManager.openQoS in most branches of buildQoS and in every NoSuchMethodError
     * fallback there.
     */
    private static final int DEFAULT_QCI = 5;

    /**
     * 使用单线程按顺序建立Qos
     */
    private static ExecutorService SINGLE_TASK_EXECUTOR =
            Executors.newSingleThreadExecutor();


    /*
     * [Function]: 判断是否是ip
     * [Param]:    ip地址
     * [Return]:   true是ip，false不是ip
     */
    public static boolean isIp(String ip) {
        // Null and empty input return false before the regex runs.
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        String regular = "(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)" + "(\\.(25[0-5]|2[0-4]\\d|1\\d{2}|[1-9]?\\d)){3}";
        return ip.matches(regular);
    }

    /*
     * [Function]: 判断是否是port
     * [Param]:    port端口号
     * [Return]:   true是port，false不是port
     */
    public static boolean isPort(String port) {
        if (TextUtils.isEmpty(port)) {
            return false;
        }

        try {
            // parseInt accepts a sign, so "+80" counts as a port, while "-1" fails the range check
            // and " 80" throws and falls to the catch.
            int num = Integer.parseInt(port);

            // The range is 0 to 65535 inclusive, so port 0 is accepted.
            if (num >= 0 && num <= 65535) {
                return true;
            }
        } catch (NumberFormatException e) {
            // not a number, treated as invalid port
        }
        return false;
    }

    public static String catIpAndPort(String aasIp, String port) {
        return aasIp + ":" + port;
    }

    /**
     * 根据不同类型的qos关闭qos
     *
     * @param context
     * @param type Qos种类
     *            2:PUSH
     *            3:AAC_SSO
     */
    public static void closeQos(Context context,final int type) {
        // Checks run in order, first not on LTE and then not a TD terminal, and each only logs and
        // returns. Unlike buildQoS, closing runs synchronously on the caller's thread and not on
        // SINGLE_TASK_EXECUTOR, so it is not ordered after builds still waiting in that queue.
        if (!isLTENetworkConnected(context)) {
            MyLog.e("SM", "closeQos current net is not lte, do nothing.");
        } else if (!DeviceHelper.isTDTerminal()) {
            MyLog.i("SM", "closeQos this is PubTerminal,not support Qos, do nothing");
        } else {
            MyLog.i("SM", "close Qos type = " + type);
            try {
                // A NoSuchMethodError, raised when the loaded PDPManager has no matching closeQoS,
                // is printed and swallowed, so the caller gets no sign the close failed.
                PDPManager.getInstance().closeQoS(type);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据不同类型的qos构建qos
     *
     * @param context
     * @param type Qos种类
     * @param address 地址 ip:port
     */
    public static void buildQoS(Context context, final int type, final String address) {
        if (!isLTENetworkConnected(context)) {
            MyLog.e(TMSCore.TAG, "current net is not lte, do nothing.");
        } else if (!DeviceHelper.isTDTerminal()) {
            MyLog.i(TMSCore.TAG, "this is PubTerminal,not support Qos, do nothing");
        } else if (!isQosSwitchOpen(context) && 3 == RadioModeManager.getInstance().getSolutionType()) {
            MyLog.i(TMSCore.TAG, "Ota Qos configuration is close.");
        } else {
            // The address check comes after the gates, so an empty address returns silently
            // without logging.
            if (TextUtils.isEmpty(address)) {
                return;
            }
            try {
                // The task is queued on the single-thread executor, so builds run one at a time in
                // submission order and this method returns before the channel exists; the openQoS
                // result is only logged.
                SINGLE_TASK_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        String[] addressSplit = address.split(":");
                        String ip = addressSplit[0].trim();
                        String port = addressSplit[1].trim();
                        MyLog.i(TMSCore.TAG, "build Qos type = " + type + " address = " + SensitiveInfo.toSafeText(address));
                        boolean result;
                        // QCI choice: types equal to 5 get DEFAULT_QCI under solution type 1 and 6
                        // otherwise. Other types under solution type 1 get 8 for
                        // TYPE_GMS_HTTP_PROXY_QOS and 69 for the rest, and DEFAULT_QCI under any
                        // other solution type. For example TYPE_PUSH_QOS (2) with solution type 1
                        // opens with QCI 69, and TYPE_IDMS_QOS (6) with solution type 2 uses 5.
                        if (type == TYPE_USER_PROFILE_QOS || type == TYPE_USER_GROUP_QOS
                                || type == TYPE_CMS_HTTP_PROXY_QOS) {
                            if (1 == RadioModeManager.getInstance().getSolutionType()) {
                                try {
                                    result = PDPManager.getInstance()
                                            .openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                } catch (NoSuchMethodError e) {
                                    e.printStackTrace();
                                    result = PDPManager.getInstance()
                                            .openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                }
                            } else {
                                try {
                                    result = PDPManager.getInstance()
                                            .openQoS(type, ip, port, 6, DEFAULT_NET_ISTCP);
                                } catch (NoSuchMethodError e) {
                                    e.printStackTrace();
                                    result = PDPManager.getInstance().openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                }
                            }
                        } else {
                            if (1 == RadioModeManager.getInstance().getSolutionType()) {
                                if (type == TYPE_GMS_HTTP_PROXY_QOS) {
                                    try {
                                        result = PDPManager.getInstance()
                                                .openQoS(type, ip, port, 8, true);
                                    } catch (NoSuchMethodError e) {
                                        e.printStackTrace();
                                        result = PDPManager.getInstance()
                                                .openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                    }
                                } else {
                                    try {
                                        result = PDPManager.getInstance()
                                                .openQoS(type, ip, port, 69, true);
                                    } catch (NoSuchMethodError e) {
                                        e.printStackTrace();
                                        result = PDPManager.getInstance()
                                                .openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                    }
                                }
                            } else {
                                try {
                                    result = PDPManager.getInstance()
                                            .openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                } catch (NoSuchMethodError e) {
                                    e.printStackTrace();
                                    result = PDPManager.getInstance().openQoS(type, ip, port, DEFAULT_QCI, DEFAULT_NET_ISTCP);
                                }
                            }
                        }
                        MyLog.i("SM", "Runnable openQoS, the back=" + result);
                    }
                });
            } catch (RejectedExecutionException e) {
                // execute throws this when the executor cannot accept the task; the QoS is then
                // not built and the failure is only logged.
                MyLog.e(TMSCore.TAG, "buildQoS threadpool rejected error" + Arrays.toString(e.getStackTrace()));
            } catch (Exception e) {
                MyLog.e(TMSCore.TAG, Arrays.toString(e.getStackTrace()));
            }
        }
    }

    private static boolean isQosSwitchOpen(Context context) {
        // Falls back to CFG_QOS_SWITCH_CLOSE when T219 is not stored, so an unset configuration
        // reads as closed.
        String result = DataStoreUtils.getConfigParamValue(KEY_CFG_QOS_SWITCH,
                CFG_QOS_SWITCH_CLOSE);
        return CFG_QOS_SWITCH_OPEN.equals(result);

    }

    /**
     * 判断蜂窝网络是否连接
     * @param context
     * @return
     */
    public static boolean isMobileConnected(Context context) {
        return isNetworkConnected(context, false, true);
    }

    /**
     * 判断LTE网络是否连接
     * @param context
     * @return
     */
    public static boolean isLTENetworkConnected(Context context) {
        return isNetworkConnected(context, true, false);
    }

    /**
     * 判断网络是否连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkConnected(context, false, false);
    }

    /**
     * Only the active network is inspected. onlyLte wins over onlyMobile if both are set, any type
     * matches when neither is set, and no active network gives false.
     */
    private static boolean isNetworkConnected(Context context, boolean onlyLte, boolean onlyMobile) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();

        if (activeNet != null) {
            int type = activeNet.getType();
            boolean typeMatched = true;
            if (onlyLte) {
                // 55: network type of the trunked LTE connection
                typeMatched = 55 == type;
            } else if (onlyMobile) {
                typeMatched = (type == ConnectivityManager.TYPE_MOBILE);
            }
            // The type must match and the network must be connected, so a network that is still
            // connecting gives false.
            return typeMatched && activeNet.isConnected();
        } else {
            return false;
        }
    }

    /*
     * [Function]: 判断是否连接server端
     * [Param]:    serverAddr server+port
     */
    public static boolean isServerTcpConnected(String serverAddr) {
        boolean isConn = false;
        if (TextUtils.isEmpty(serverAddr)) {
            return false;
        }


        String[] addr = serverAddr.split(":");
        // The host part is not checked: isPort validates the second part and any further parts are
        // ignored. So "host" alone or "host:abc" return false before any socket opens.
        if (addr.length < 2 || !isPort(addr[1])) {
            MyLog.i(TMSCore.TAG, "isServerTcpConnected false: port invalid");
            return false;
        }

        // Blocks the calling thread: connect waits up to 3000 ms, and setSoTimeout sets a 3000 ms
        // read timeout.
        SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        SSLSocket sslSocket = null;
        MyLog.i(TMSCore.TAG, "isServerTcpConnected " + SensitiveInfo.toSafeText(serverAddr) + " begin ");
        try {
            // createSocket() returns an unconnected socket so that connect can take a timeout.
            // Success means only that the TCP connect completed, since connect does not start the
            // TLS handshake.
            sslSocket = (SSLSocket) sslSocketFactory.createSocket();
            sslSocket.setSoTimeout(3000);
            sslSocket.connect(
                    new InetSocketAddress(addr[0], Integer.valueOf(addr[1])),
                    3000);
            isConn = true;
        } catch (IOException e) {
            MyLog.e(TMSCore.TAG, "open IOException: failed to connect to udc.");
        } finally {
            // The finally block closes the socket on success and failure alike; a close error is
            // logged and does not change the result.
            if (sslSocket != null) {
                try {
                    MyLog.e(TMSCore.TAG, "close test tcp socket");
                    sslSocket.close();
                } catch (IOException e) {
                    MyLog.e(TMSCore.TAG, "close IOException: " + e);
                }
            }
        }
        MyLog.e(TMSCore.TAG, "isServerTcpConnected " + SensitiveInfo.toSafeText(serverAddr) + " : " + isConn);
        return isConn;
    }

    /**
     * 获取ip地址。允许使用蜂窝网络且当前绑定蜂窝网络时，返回蜂窝网络IP
     *
     * @param context
     * @return
     */
    public static String getActiveIp(Context context) {
        // When checkTMSCoreExist() is false, the choice depends on the mobile-use setting and the
        // body-camera flag; otherwise the active link IP is returned directly.
        if (!TMSCore.getInstance().checkTMSCoreExist()) {
            return getActiveIp(context, isUseMobileEnable(), isBodyCameraConnected());
        } else {
            return NetworkUtil.getActiveLinkIp(context);
        }
    }

    private static String getActiveIp(Context context, boolean isUseMobileEnable, boolean isBodyCameraConnected) {
        if (context == null) {
            MyLog.i(TMSCore.TAG, "function entry params has null");
            return null;
        }
        MyLog.i(TMSCore.TAG, "getActiveIp isMobileOpen:" + NetworkUtil.isMobileDataOpened(context)
                + "-type:" + (NetworkUtil.getCurBindNetworkType(context) == ConnectivityManager.TYPE_MOBILE));
        // The mobile IP is returned only if mobile use is enabled or a body camera is connected,
        // mobile data is on, and the bound network is TYPE_MOBILE; failing any one, the active
        // link IP is used. For example, a connected body camera with mobile data off still gets
        // the active link IP.
        if ((isUseMobileEnable || isBodyCameraConnected) && NetworkUtil.isMobileDataOpened(context)
                && NetworkUtil.getCurBindNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
            String ipAddress = NetworkUtil.getMobileIpAddress(context);

            MyLog.i(TMSCore.TAG, "getActiveIp ext success, ip=" + LogUtils.toSafeText(ipAddress));
            return ipAddress;
        } else {
            return NetworkUtil.getActiveLinkIp(context);
        }
    }

    private static final boolean isUseMobileEnable() {
        boolean isUseMobileEnable = false;
        // STORE_T1370 defaults to false when absent, and the result is true only if
        // NetworkUtil.isSupportRequestNetwork() also holds.
        isUseMobileEnable = DataStoreUtils.getBoolean("STORE_T1370", isUseMobileEnable);
        MyLog.i(TMSCore.TAG, "isUseMobileEnable:" + isUseMobileEnable);
        return NetworkUtil.isSupportRequestNetwork() && isUseMobileEnable;
    }

    private static boolean isBodyCameraConnected() {
        boolean isConnected = false;
        // Reads the flag that setBodyCameraConnected writes under the same key, defaulting to
        // false.
        isConnected = SMManager.getDefaultManager().getSMDataCenterBinder().getBoolean("RUNTIME_STATUS_OF_CONNECT_TO_BODYCAMERA", false);
        MyLog.i(TMSCore.TAG, "isBodyCameraConnected:" + isConnected);
        return isConnected;
    }

    public static void setBodyCameraConnected(boolean isConnected) {
        SMManager.getDefaultManager().getSMDataCenterBinder().setBoolean("RUNTIME_STATUS_OF_CONNECT_TO_BODYCAMERA", isConnected);
    }

    /**
     * 从JSON对象中获取key对应的值
     *
     * @param jsb
     * @return
     */
    public static String getStringFromJson(JSONObject jsb, String key) {
        if (jsb == null) {
            MyLog.e(TMSCore.TAG, "jsb is null");
            return null;
        }

        String value = null;
        // A missing key and a JSONException both leave value null, so callers cannot tell them
        // apart.
        if (jsb.has(key)) {
            try {
                value = jsb.getString(key);
            } catch (JSONException e) {
                MyLog.e(TMSCore.TAG, "Get " + key + " fail.");
            }
        }

        return value;
    }

    /**
     * 获取resp的RespEntity, 异常时，返回null
     *
     * @param resp
     * @return
     */
    public static JSONObject getRespEntity(String resp) {
        JSONObject respEntity = null;
        if (TextUtils.isEmpty(resp)) {
            MyLog.e(TMSCore.TAG, "resp is null!");
            return null;
        }

        MyLog.i(TMSCore.TAG, "get RespEntity resp = " + SensitiveInfo.toSafeText(resp));
        // nextValue reads only the first JSON value: a top-level array or string yields null, and
        // text after a complete object is not examined.
        JSONTokener jsonParser = new JSONTokener(resp);
        try {
            Object tmpo = jsonParser.nextValue();
            if (tmpo instanceof JSONObject) {
                respEntity = (JSONObject) tmpo;
            } else {
                MyLog.e(TMSCore.TAG,"resp is not JSonObject!");
            }
        } catch (JSONException e) {
            MyLog.e(TMSCore.TAG,"jsonParser.nextValue() exception");
        }

        return respEntity;
    }

    /*
        * [Function]: Check format of server address of ip:port
        * [Param]:    server server address in formate of ip:port
        * [Return]:   if formate is wrong, return null, else return the server address unchanged
    */
    public static String verifyServer(String Server) {
        if (Server == null) {
            return  Server;
        }

        // Only the presence of a colon is checked, so "host" becomes null while "a:b" or ":" are
        // returned unchanged; null input passes through as null.
        if (! Server.contains(":") ) {
            MyLog.e(TMSCore.TAG, "Formate of " + Server +" is wrong! Set it null!");
            Server = null;
        }
        return Server;
    }


    /**
     * 生成User-Agent字段
     *
     * @return
     */
    public static String getUserAgent() {
        String strVer = DataStoreUtils.getString("RUNTIME_KEY_EAPP_VER", null);
        if (TextUtils.isEmpty(strVer)) {
            return "UE/4.0(tAPP810)";
        }
        // Keeps the text after the last "/", or the whole string if there is none, so a stored
        // "X/2.1" gives "UE/4.0(tAPP810);PROTOVERSION/2.1".
        String netVer = strVer.substring(strVer.lastIndexOf("/") + 1);

        return "UE/4.0(tAPP810);"
                + "PROTOVERSION/" + netVer;

    }

    /**
     * 判断网络最新版本是不是2.x
     *
     * @return
     */
    public static boolean isNetworkMatchV21() {
        String ver = DataStoreUtils.getString("STORE_SM_LATEST_NETVER", null);
        // Matches on prefix: "2.1" gives true, while "20.1" and "2" give false.
        return !TextUtils.isEmpty(ver) && ver.startsWith("2.");
    }

    /**
     * 判断网络最新版本是不是3.x
     *
     * @return
     */
    public static boolean isNetworkMatchV30() {
        String ver = DataStoreUtils.getString("STORE_SM_LATEST_NETVER", null);
        return !TextUtils.isEmpty(ver) && ver.startsWith("3.");
    }

    /**
     * 判断网络最新版本是不是>=4.x
     *
     * @return
     */
    public static boolean isNetworkMatchOrNewedV40() {
        String ver = DataStoreUtils.getString("STORE_SM_LATEST_NETVER", null);
        if (!TextUtils.isEmpty(ver)) {
            // Only the first character is parsed: "4.0" and "5.2" give true and "3.9" false.
            // "10.0" parses as 1 and gives false, and a non-digit first character is logged and
            // gives false.
            String str = ver.substring(0, 1);
            try {
                int i = Integer.parseInt(str);
                return i >= 4;
            } catch (NumberFormatException e) {
                MyLog.e("SM", "isNetworkMatchOrNewedV40" + e);
            }
        }
        return false;
    }

    /**
     * byte[] to hex string,字母为小写.
     *
     * @param src
     * @return
     */
    public static String toHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null rather than an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so -1 becomes "ff" rather than
            // a sign-extended "ffffffff". Single digits get a leading 0, so {0x0A, -1} becomes
            // "0aff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static int convertVersionToInt(String ver) {
        if (TextUtils.isEmpty(ver)) {
            return 0;
        }
        String verTmp = ver;
        // An optional "AAServer/" prefix is stripped before splitting on dots.
        if (ver.startsWith("AAServer/")) {
            verTmp = ver.substring("AAServer/".length());
        }
        String[] strVer = verTmp.split("\\.");

        if (strVer != null ) {
            int result = 0;
            // The value is major*100 + minor*10 + patch, so "AAServer/2.3.1" gives 231 and "4"
            // gives 400. A segment that is not a number throws NumberFormatException to the
            // caller.
            result = Integer.valueOf(strVer[0]) * 100;
            if (strVer.length > 1 && !TextUtils.isEmpty(strVer[1])) {
                result += Integer.valueOf(strVer[1])*10;
            }
            if (strVer.length > 2) {
                if (!TextUtils.isEmpty(strVer[2])) {
                    result += Integer.valueOf(strVer[2]);
                }
            }
            return result;
        }

        return 0;
    }

    public static String[] parseFullTeleNumber(String fullNumber, Context context) {
        // Only numbers beginning with "+" are parsed; others return null.
        if (TextUtils.isEmpty(fullNumber) || !fullNumber.startsWith("+")) {
            MyLog.i("SM", "parseFullTeleNumber ignore: " + SensitiveInfo.toSafeText(fullNumber));
            return null;
        }

        MyLog.i("SM", "parseFullTeleNumber enter: " + SensitiveInfo.toSafeText(fullNumber));
        String[] result = new String[3];
        int index = 0;
        // Each resource entry is split on commas into a code and a second field. Entries are tried
        // in order and the first code found right after the "+" wins, so a shorter code listed
        // earlier takes precedence over a longer one sharing its leading digits.
        String[] rl = context.getResources().getStringArray(CR.getArrayId(context, "CountryCodes"));
        for (int i = 0; i < rl.length; i++) {
            String[] strSplt = rl[i].split(",");
            if (fullNumber.startsWith(strSplt[0], 1)) {
                // result holds the "+"-prefixed code, the entry's second field and the rest of the
                // number, so an entry "49,DE" on "+4930123" gives ["+49", "DE", "30123"].
                result[0] = "+" + strSplt[0];
                result[1] = strSplt[1];
                index = result[0].length();
                result[2] = fullNumber.substring(index);
                MyLog.i("SM", "parse result: " + SensitiveInfo.toSafeText(result[0]) + ", "
                        + SensitiveInfo.toSafeText(result[1]) + ", " + SensitiveInfo.toSafeText(result[2]));
                return result;
            }
        }
        return null;
    }
}
