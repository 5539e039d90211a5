/*
 * Static helpers for OM code. They build server URLs from ServerAddressHelper lookups, read flags
 * and user data through DataManager and SMManager, parse XML and JSON server responses, and unpack
 * a raw "adapter" resource into VESION_CONFIG_MAP. They also read and write version description
 * XML, check files by SHA-256 and add a User-Agent header to HTTP transfer objects. Shared static
 * state is the two public maps and mHostIP, which parseDomainName2Ip resets and a worker thread
 * fills. VESION_CONFIG_MAP holds version entries only after readConfigFromFile has run;
 * isSHA2ResultRight relies on sha2Check, which relies on toHexString.
 */
package lte.trunk.tapp.om;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.platform.FileUtility;
import lte.trunk.tapp.platform.LogUtils;
import lte.trunk.tapp.platform.ResourceUtil;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class OmCommonUtils {

    /** 设备的Host IP。 */
    private static String mHostIP = null;

    private static final String TAG = "OM";

    /**
     * appId -> name map
     */
    public static final HashMap<String, String> APPID_NAME_MAP = new HashMap<String, String>();

    /**
     * version config map
     */
    public static final HashMap<String, String> VESION_CONFIG_MAP = new HashMap<String, String>();

    static {
        // Runs once, when the class is loaded, before any static method here can be called.
        APPID_NAME_MAP.put("2001", "TAPPCM");
        APPID_NAME_MAP.put("2000", "TAPPSW");
        APPID_NAME_MAP.put("2002", "TAPPLOG");
        APPID_NAME_MAP.put("1001", "PlatformCM");
    }

    /**
     * 获取OM CM服务地址
     *
     * @return CM服务器地址，或者null
     */
    public static String getCMServerAddress() {
        int port = 0;
        ServerAddress serverAddress =
                ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.CmServer,
                        8443);
        // A null lookup gives no address at all, so callers must treat null as "CM server
        // unknown".
        if (serverAddress == null) {
            return null;
        }
        port = serverAddress.getPort();
        String strCmServerAdress = "https://"
                + serverAddress.getHostname() + ":"
                + String.valueOf(port);
        if (TextUtils.isEmpty(strCmServerAdress)) {
            MyLog.e(TAG, "OmCommonUtils strCmServerAdress is null!");
            return null;
        }
        // The address goes through LogUtils.toSafeText before it is logged rather than being
        // logged raw.
        MyLog.d(TAG, "getCMServerAddress() : strCmServerAdress = "
                + LogUtils.toSafeText(strCmServerAdress));
        return strCmServerAdress;
    }

    /**
     * 获取SMS服务地址
     *
     * @return SMS服务器地址，或者null
     */
    public static String getSMSServerAddress() {
        // Returns only the bare hostname, with no scheme or port; callers get the port separately
        // from getSMSServerPort, which repeats the same lookup.
        ServerAddress serverAddress = ServerAddressHelper.getServerAddr(
                ServerAddressHelper.ServerType.SmsServer,
                5222);
        if (serverAddress == null) {
            return null;
        }
        String strSmsServerAdress = serverAddress.getHostname();
        if (TextUtils.isEmpty(strSmsServerAdress)) {
            MyLog.e(TAG, "OmCommonUtils strSmsServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getSMSServerAddress() : strSMSServerAdress = "
                + LogUtils.toSafeText(strSmsServerAdress));
        return strSmsServerAdress;
    }

    /**
     * 获取OM SMS服务器端口号
     *
     * @return SMS服务器端口号
     */
    public static int getSMSServerPort() {
        ServerAddress serverAddress = ServerAddressHelper.getServerAddr(
                ServerAddressHelper.ServerType.SmsServer,
                5222);
        // Without a lookup result the method falls back to 5222, the same value passed to the
        // lookup, so callers always receive a port number and never an error value.
        if (serverAddress == null) {
            return 5222;
        }
        int port = serverAddress.getPort();
        return port;
    }

    /**
     * 获取上传日志服务地址
     *
     * @return 上传日志服务地址，或者null
     */
    public static String getLogServerAddress() {
        int port = 0;
        ServerAddress serverAddress =
                ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.LogServer,
                        8443);
        if (serverAddress == null) {
            return null;
        }
        port = serverAddress.getPort();
        String strLogServerAdress = "https://"
                + serverAddress.getHostname() + ":"
                + String.valueOf(port);
        if (TextUtils.isEmpty(strLogServerAdress)) {
            MyLog.e(TAG, "OmCommonUtils strLogServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getLogServerAddress() : strLogServerAdress = "
                + LogUtils.toSafeText(strLogServerAdress));
        return strLogServerAdress;
    }

    /**
     * 获取上传崩溃信息的日志服务地址（固定端口8013）
     * @return 上传日志服务地址，或者null
     */
    public static String getLogCrashInfoServerAddress() {
        ServerAddress LogCrashInfoAddr =
                ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.LogServer,
                        8013);
        if (LogCrashInfoAddr == null) {
            return null;
        }
        LogCrashInfoAddr.getPort();
        // Only the hostname is taken from the lookup; the port in the URL is always 8013, whatever
        // port the returned ServerAddress holds.
        String strLogCrashInfoAddr = "https://"
                + LogCrashInfoAddr.getHostname() + ":"
                + String.valueOf(8013);
        if (TextUtils.isEmpty(strLogCrashInfoAddr)) {
            MyLog.e(TAG, "OmCommonUtils LogCrashInfoAddr is null!");
            return null;
        }
        MyLog.d(TAG, "getLogCrashInfoServerAddress() : strLogServerAdress = "
                + LogUtils.toSafeText(strLogCrashInfoAddr));
        return strLogCrashInfoAddr;
    }

    /**
     * 获取软件升级服务地址
     *
     * @return 软件升级服务地址，或者null
     */
    public static String getSWServerAddress() {
        int port = 0;
        // Same steps as getCMServerAddress, for the SwServer type.
        ServerAddress serverAddress =
                ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SwServer,
                        8443);
        if (serverAddress == null) {
            return null;
        }
        port = serverAddress.getPort();
        String strSWServerAdress = "https://"
                + serverAddress.getHostname() + ":"
                + String.valueOf(port);
        if (TextUtils.isEmpty(strSWServerAdress)) {
            MyLog.e(TAG, "OmCommonUtils strSWServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getSWServerAddress() : strSWServerAdress = "
                + LogUtils.toSafeText(strSWServerAdress));
        return strSWServerAdress;
    }

    /**
     * 获取日志上传锁状态，未设置时默认写入1
     *
     * @return 日志上传状态
     */
    public static int getLogUploadLock() {
        // The value is kept under storedata/KEY_UPLOAD. The first call that finds nothing there
        // stores 1, so from then on the default is persisted rather than recomputed.
        String uriAddress = DataManager.getUriFor(
                "storedata", "KEY_UPLOAD");
        int strLogLock = DataManager.getDefaultManager().getInt(uriAddress, -1);

        // -1 is the marker for "not set", so a stored -1 is treated as missing too and replaced by
        // 1.
        if (strLogLock == -1) {
            DataManager.getDefaultManager().setInt(uriAddress,
                    1);
            strLogLock = 1;
        }
        MyLog.d(TAG, "getLogUploadLock() : getLogUploadLock = " + strLogLock);
        return strLogLock;
    }

    /**
     * 获取日志上传窗口状态
     *
     * @return true 弹窗询问用户
     */
    public static boolean getLogUploadDialogFlag() {
        String uriAddress = DataManager.getUriFor(
                "storedata",
                "KEY_UPLOAD_DIALOG_FLAG");

        // Defaults to true when the key is unset; unlike getLogUploadLock, nothing is written
        // back.
        return DataManager.getDefaultManager().getBoolean(uriAddress, true);
    }

    /**
     * TMS的接口，获取设置的服务通知xml 获取是否接受服务通知
     *
     * @return true表示可以接受服务通知，false表示不接受服务通知
     */
    public static boolean getSystemServiceNotification() {
        SMManager smManager = SMManager.getDefaultManager();
        int service_notification = smManager.querySystemNotification();
        MyLog.i(TAG, "service notification:" + service_notification);
        // Only 0 counts as "accept notifications"; every other value, negatives included, gives
        // false.
        if (service_notification == 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 获取本机TUN号码
     *
     * @return 本机电话号码，或者null
     */
    public static String getTun() {
        // Returns null both when there is no user bundle and when the bundle has no "userISDN"
        // entry.
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (bundle == null) {
            MyLog.e(TAG, "SMManager.getDefaultManager().getUser() return null!");
            return null;
        }
        String strTun = bundle.getString("userISDN", null);
        MyLog.d(TAG, "getTun() : strTun = " + LogUtils.toSafeText(strTun));
        return strTun;
    }

    /**
     * 解析响应消息
     *
     * @param strResponse
     *            服务器返回信息
     * @return SparseArray<String>返回参数的串形式，
     *         或者null
     */
    public static SparseArray<String> parseAppRegRspMsg(String strResponse) {
        SparseArray<String> map = null;
        // Only empty or null input returns null. If parsing fails later, the method still returns
        // the map, holding whatever was collected before the error.
        if (TextUtils.isEmpty(strResponse)) {
            MyLog.i(TAG, "strResponse is null !");
            return null;
        }

        // Key 0 holds the text of the Result element and key 1 the text of ServerCap; for
        // "<R><Result>0</Result><ServerCap>x</ServerCap></R>" the map is {0:"0", 1:"x"}.
        map = new SparseArray<String>();
        String XML_TAG_RESULT = "Result";
        String XML_TAG_SERVERCAP = "ServerCap";
        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(new ByteArrayInputStream(strResponse
                    .getBytes()), "UTF-8");

            int mXmlEventType = myXmlParser.next();
            String attr = null;
            while (true) {
                if (mXmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                else if (mXmlEventType == XmlPullParser.START_TAG) {
                    attr = myXmlParser.getName();
                    // Tag names are trimmed before they are compared. If a tag appears more than
                    // once, its later text overwrites the earlier entry under the same key.
                    if (XML_TAG_RESULT.equals(attr.trim())) {
                        // nextText leaves the parser on the element's end tag, so the next() at
                        // the loop's bottom moves on past it.
                        String retReason = myXmlParser.nextText();
                        map.put(0, retReason);
                        MyLog.d(TAG, "the retReason is " + retReason);
                    }
                    else if (XML_TAG_SERVERCAP.equals(attr.trim())) {
                        String serverCap = myXmlParser.nextText();
                        map.put(1, serverCap);
                        MyLog.d(TAG, "the ServerCap is " + serverCap);
                    }
                }

                mXmlEventType = myXmlParser.next();
            }

        }
        catch (XmlPullParserException e1) {
            MyLog.e(TAG, "xml parse occur an exception " + e1.toString());

        }
        catch (IOException e) {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }

        return map;
    }

    /**
     * 根据不同的版本获取相应的CM配置文件
     */
    public static void readConfigFromFile(Context context) {
        // Copies the raw "adapter" resource to the CM temp directory as a zip, unpacks it there
        // and reads NeVersion.def. It then deletes the temp directory, so nothing is left behind
        // after a normal run.
        if (null == context) {
            return;
        }
        InputStream myRawFileStream = null;
        BufferedReader br = null;
        int resid = ResourceUtil.getRawId(context, "adapter");
        // ResourceUtil returns 0 when no raw resource of that name exists; in that case the method
        // does nothing and the map stays as it was.
        if (0 == resid) {
            MyLog.d(TAG, "Can not find the raw resource:adapter");
            return;
        }
        try {
            myRawFileStream = context.getResources().openRawResource(
                    resid);
            if (null == myRawFileStream) {
                MyLog.w(TAG,
                        "R.raw.adapter can not find :myRawFileStream == null");
                return;
            }

            String tmpDir = RuntimeEnv
                    .getDataAbsolutePath(OmConstants.CM_TMP_DIR);

            boolean copySucc = FileUtility.copyToFile(myRawFileStream, new File(
                    tmpDir + "adapter.zip"));
            // Both the copy result and the file's existence must hold before decompressing;
            // otherwise the method returns early.
            if(!copySucc||!new File(
                    tmpDir + "adapter.zip").exists()){
                MyLog.w(TAG, "copy R.raw.adapter to tmp file failed");
                return;
            }
            FileUtility.decompress(tmpDir + "adapter.zip", tmpDir);

            // If NeVersion.def is not found, the map is left unchanged, but the temp directory is
            // still deleted below.
            String strNeVersionFile=FileUtility.searchFile("NeVersion.def", tmpDir);
            if(strNeVersionFile!=null){
                br= new BufferedReader(new FileReader(strNeVersionFile));
                StringBuilder sb = new StringBuilder();
                String data =br.readLine();
                // Lines are joined with no separator, so the file's content must be one
                // comma-separated list. "A=1\nB=2" becomes "A=1B=2", which splits into three parts
                // and is dropped.
                while (data != null){
                    sb.append(data);
                    data = br.readLine();
                }

                String strVersionFile = sb.toString();
                if (!TextUtils.isEmpty(strVersionFile)) {
                    strVersionFile = strVersionFile.trim();
                }

                if (!strVersionFile.isEmpty()) {
                    MyLog.d(TAG, "readConfigFromFile : strVersionFile = " + strVersionFile);
                    // For "A=1, B=2,C" the map gains A->1 and B->2; "C" has no '=' and is ignored.
                    String[] myTmpStrList = strVersionFile.split(",");

                    // 将key=value对存入VESION_CONFIG_MAP
                    for (String tmpStr : myTmpStrList) {
                        String[] myStrList = tmpStr.trim().split("=");
                        // Exactly two parts are needed. "k=v=w" gives three and is skipped, and
                        // "k=" gives one because split drops trailing empty strings; "=v" passes
                        // with an empty key.
                        if (myStrList.length == 2){
                            VESION_CONFIG_MAP.put(myStrList[0].trim(), myStrList[1].trim());
                        }
                    }
                }
            }

            // Reached only if nothing above threw, and it removes the whole temp directory,
            // extracted files included.
            if(!FileUtility.delFiles(tmpDir)) {
                MyLog.e(TAG,"delete tmp dir failed!");
            }
        }
        catch (FileNotFoundException e1) {
            MyLog.e(TAG, "raw adapter file does not exist,exception: "
                    + e1.toString());
        }
        catch (IOException e1) {
            MyLog.e(TAG, "readConfigFromFile occur an exception: "
                    + e1.toString());
        }
        finally {
            // Each stream is closed in its own try, so a failed close of one does not stop the
            // other from being closed.
            if (null != myRawFileStream) {
                try {
                    myRawFileStream.close();
                }
                catch (IOException e) {
                    MyLog.e(TAG, "close stream occur an exception: "
                            + e.toString());
                }
            }
            if (null != br) {
                try {
                    br.close();
                }
                catch (IOException e) {
                    MyLog.e(TAG, "close stream occur an exception: "
                            + e.toString());
                }
            }
        }
    }

    /**
     * Check a file for SHA-256 consistence, retrying once after one second
     *
     * @param f
     *            the file
     * @param digestStr
     *            the digest code of the file
     * @return true if the file's SHA-256 digest matches digestStr
     */
    public static boolean isSHA2ResultRight(File f, String digestStr) {
        boolean isResRight = false;

        // Nothing is hashed when there is no file or no expected digest; the answer is simply
        // false.
        if (null == f || TextUtils.isEmpty(digestStr)){
            MyLog.i(TAG,"f or digestStr is null");
            return false;
        }

        String result = sha2Check(f);

        // sha2Check returns uppercase hex, so the comparison ignores case; a lowercase expected
        // digest still matches.
        if (result != null && result.equalsIgnoreCase(digestStr)){
            isResRight = true;
            return isResRight;
        }
        else {
            try {
                // This blocks the calling thread for one second before the second attempt. An
                // interrupt only ends the wait early; the second check still runs.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                MyLog.e(TAG, "get a InterruptedException when Thread.sleep(1000)", e);
            }
            result = sha2Check(f);

            if (result != null && result.equalsIgnoreCase(digestStr)) {
                isResRight = true;
                return isResRight;
            }
        }

        // Reached only after both attempts fail; result may be null if the file could not be read
        // either time.
        MyLog.e(TAG, "failed digestStr="+result);
        return false;
    }

    /**
     * 计算文件的SHA-256摘要
     *
     * @param f
     *            the file
     * @return String return the digest code of the file
     */
    public static String sha2Check(File f) {
        if (null == f) {
            MyLog.i(TAG,"f is null");
            return null;
        }
        MessageDigest md = null;
        FileInputStream fis = null;
        try {
            // The method returns null in three cases: SHA-256 is unavailable, the file cannot be
            // opened, or a read fails. Callers cannot tell these apart.
            md = MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException e) {
            MyLog.e(TAG, "AlgorithmException: SHA2,exception:" + e.toString());
            return null;
        }

        try {
            fis = new FileInputStream(f);

            // Reading in 8192-byte chunks feeds the digest step by step, so large files are never
            // held in memory in full.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            // SHA-256 gives 32 bytes, so the result is 64 uppercase hex characters.
            return toHexString(md.digest()).toUpperCase();
        }
        catch (FileNotFoundException e) {
            MyLog.e(TAG, "SHA-256 file is not found!");
            return null;
        }
        catch (IOException e) {
            MyLog.e(TAG, "some IOexception is happened in SHA-256 file");
            return null;
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                    MyLog.e(TAG, "close stream occur an excepiton: "
                            + e.toString());
                }
            }
        }
    }

    /**
     * 将字节数组转化为小写16进制字符串
     *
     * @param b
     *            二进制码
     * @return String 16进制字符串
     */
    public static String toHexString(byte[] b) {
        final char[] HEX_CHAR = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        // Each byte becomes two characters, so the buffer is given twice the array length up
        // front. A null array throws NullPointerException here.
        StringBuilder sb = new StringBuilder(b.length << 1);
        for (int i = 0; i < b.length; i++) {
            // The byte is masked with 0xf0 before the shift so that the sign extension of negative
            // bytes cannot leak in. Byte 0xA7 (-89) gives index 10 here ('a') and index 7 below,
            // so "a7".
            sb.append(HEX_CHAR[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_CHAR[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 根据域名解析IP地址
     *
     * @param domainName
     *            域名
     * @return String
     */
    public static String parseDomainName2Ip(final String domainName) {
        // Cleared first, so a lookup that does not finish in time gives null rather than the
        // previous call's address.
        mHostIP = null;

        final Object lock = new Object();
        // The caller holds the lock before the worker starts. The worker can call notifyAll only
        // after wait releases the lock, so its signal cannot arrive before the wait begins.
        synchronized (lock) {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    mHostIP = NetworkManager.getIpByHost(domainName);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
                    });
            thread.start();
            try {
                // 执行域名解析最多可以耗时3s
                lock.wait(3000);
            }
            catch (InterruptedException e) {
                MyLog.e(TAG, "parseDomainName2Ip occur an exception "
                        + e.toString());
            }
        }
        MyLog.i(TAG, "parseDomainName2Ip(), hostip="
                + LogUtils.toSafeText(mHostIP));
        // Returns whatever mHostIP holds when the wait ends: null if the lookup did not finish
        // within the 3 s.
        return mHostIP;
    }

    /**
     * 校验服务器地址是否合法
     *
     * @param Server
     * @return String 合法返回Server地址，否则返回null
     */
    public static String verifyServer(String Server) {
        // The only check is that a colon is present: "h:8443" is returned unchanged, "h" becomes
        // null, and null stays null.
        if (null != Server) {
            if (!Server.contains(":")) {
                MyLog.e(TAG, "Formate of " + Server
                        + " is wrong! Set it null!");
                Server = null;
            }
        }
        return Server;
    }

    /**
     * 生成VersionDesc.xml文件
     *
     * @param map
     *            版本升级信息
     * @param fileName
     *            版本升级规则文件存储路径
     */
    public static void genVersionDescXML(Map<String, String> map,
            String fileName) {
        // check if any valid fields
        if (null == map) {
            MyLog.w(TAG, "No valid parameter: map is null");
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            MyLog.i(TAG, "fileName is null ");
            return;
        }
        // At least one of MinVer and MaxVer must be non-blank, and all of VerNum, VerType and
        // FileType must be non-blank; otherwise no file is written.
        if (TextUtils.isEmpty(map.get("MinVer").trim())
                && TextUtils.isEmpty(map.get("MaxVer").trim())) {
            MyLog.w(TAG, "No valid parameters: both MinVer and MaxVer are null ");
            return;
        }
        if (TextUtils.isEmpty(map.get("VerNum").trim())
                || TextUtils.isEmpty(map.get("VerType").trim())
                || TextUtils.isEmpty(map.get("FileType")
                        .trim())) {
            MyLog.w(TAG,
                    "No valid parameter, VerNum, VerType and FileType cannot be null");
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fos = null;
        try {
            File file = new File(fileName);
            // FileOutputStream replaces any existing file at this path.
            fos = new FileOutputStream(file);
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");// 格式
            serializer.startTag("", "Version");
            serializer.text("\n\t");
            // The counter i finds the last entry, which ends with a newline instead of
            // newline-tab. For two entries A=1, B=2 the body is
            // "\n<Version>\n\t<A>1</A>\n\t<B>2</B>\n</Version>".
            int i = 0;
            // 逐个字段添加
            for (String key : map.keySet()) {
                i++;
                serializer.startTag("", key);
                serializer.text(map.get(key));
                serializer.endTag("", key);
                if (i == map.size())
                    serializer.text("\n"); // 格式
                else
                    serializer.text("\n\t"); // 格式
            }
            serializer.endTag("", "Version");
            serializer.endDocument();
            MyLog.d(TAG, "the file " + fileName
                    + " is generated successfully.");
        }
        catch (IllegalArgumentException e) {
            // Serializer and I/O failures are only logged at debug level; the caller gets no
            // signal, and a partly written file may remain.
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        catch (IllegalStateException e) {
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        catch (IOException e) {
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        finally {
            if (null != fos) {
                safeClose(fos);
            }
        }
    }

    /**
     * Accepts null. A failed close is logged and not rethrown, so it can be used inside finally
     * blocks.
     */
    public static void safeClose(FileOutputStream fis) {
        if (null != fis)
            try {
                fis.close();
            }
            catch (IOException e) {
                MyLog.e(TAG, "FileOutputStream close failed!");
            }
    }

    /**
     * 读取R中VersionDesc.xml文件
     *
     * @param context
     *            上下文
     * @return HashMap<String,String> 返回所有字段
     */
    public static HashMap<String, String> readVersionDesc(Context context) {
        // check if context is null
        if (null == context) {
            MyLog.i(TAG, "context is null");
            return null;
        }
        // Reads the raw "version_desc" XML. Every start tag except the root "Version" becomes a
        // key, with its text as the value, mirroring what genVersionDescXML writes.
        HashMap<String, String> map = new HashMap<String, String>();
        InputStream myRawFileStream = null;
        // ResourceUtil 查找R中的id
        int resid = ResourceUtil.getRawId(context, "version_desc");
        // Returns null only for a missing context or resource; a parse error still returns the map
        // built up to that point, which may be empty.
        if (0 == resid) {
            MyLog.d(TAG, "Can not find the raw resource:version_desc");
            return null;
        }
        myRawFileStream = context.getResources().openRawResource(resid);

        if (null == myRawFileStream) {
            MyLog.w(TAG, "R.raw.versionDesc cannot be found");
            return null;
        }

        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(myRawFileStream, "UTF-8");

            int mXmlEventType = myXmlParser.next();
            String attr = null;
            while (true) {
                if (mXmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                else if (mXmlEventType == XmlPullParser.START_TAG) {
                    attr = myXmlParser.getName();
                    if (!"Version".equals(attr)) {
                        // (attr,value)作为(key,value)存入map中
                        map.put(attr, myXmlParser.nextText());
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        }
        catch (XmlPullParserException e1) {
            MyLog.d(TAG, "readVersionDesc occur an exception: " + e1.toString());
        }
        catch (IOException e) {
            MyLog.d(TAG, "readVersionDesc occur an exception: " + e.toString());
        }
        // The stream is closed after parsing, whether parsing succeeded or not.
        try {
            myRawFileStream.close();
        }
        catch (IOException e) {
            MyLog.d(TAG, "file close occur an exception: " + e.toString());
        }
        return map;
    }

    /**
     * 从json对象中获取String
     *
     * @param jsb
     *            json对象
     * @param key
     *            获取的关键词
     * @return String
     */
    public static String getStringFromJson(JSONObject jsb, String key) {
        String value = null;
        if (jsb == null) {
            MyLog.e("SM", "jsb is null");
            return value;
        }
        // The has() check means an absent key gives null with no exception; a JSONException from
        // getString is logged and also gives null.
        if (jsb.has(key)) {
            try {
                value = jsb.getString(key);
            }
            catch (JSONException e) {
                MyLog.e(TAG, "Get " + key + " fail.");
            }

        }
        return value;
    }

    /**
     * 获取请求响应 entity
     *
     * @param resp
     *            请求响应
     * @return entity
     */
    public static JSONObject getRespEntity(String resp) {
        JSONObject respEntity = null;
        // Only a top-level JSON object is accepted: input "[1]" parses to a JSONArray and yields
        // null, as does any scalar value or malformed text.
        JSONTokener jsonParser = new JSONTokener(resp);
        try {
            Object obj = jsonParser.nextValue();
            if (obj instanceof JSONObject) {
                respEntity = (JSONObject) obj;
            }
            else {
                MyLog.e(TAG, "resp is not JSonObject!");
            }
        }
        catch (JSONException e) {
            MyLog.e(TAG, "jsonParser.nextValue() exception");
        }

        return respEntity;
    }

    /**
     * 设置上传传输对象UserAgent
     *
     * @param info
     *            传入的传输对象
     * @return true:成功，false:传入对象为null
     */
    public static boolean setUploadTransInfoAgent(HttpUploadTransInfo info) {
        // Returns false only for null info; otherwise the User-Agent header is always set to
        // getUserAgent's value.
        if (info == null) {
            MyLog.w(TAG, "setUploadTransInfoAgent: info is null");
            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());
        return true;
    }

    /**
     * 设置下载传输对象UserAgent
     *
     * @param info，
     *            传入的传输对象
     * @return true:成功，false:传入对象为null
     */
    public static boolean setDownloadTransInfoAgent(HttpDownloadTransInfo info) {
        // Same rule as setUploadTransInfoAgent, applied to a download transfer object.
        if (info == null) {
            MyLog.w(TAG, "setDownloadTransInfoAgent: info is null");
            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());
        return true;
    }

    /**
     * 设置POST传输对象UserAgent
     *
     * @param info，
     *            传入的传输对象
     * @return true:成功，false:传入对象为null
     */
    public static boolean setPostTransInfoAgent(HttpPostInfo info) {
        // Same rule as setUploadTransInfoAgent, applied to a POST object.
        if (info == null) {
            MyLog.w(TAG, "setPostTransInfoAgent: info is null");
            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());
        return true;
    }

    /**
     * 解析xml文件中的错误码，判断是否为会话过期
     *
     * @param body
     *            ，xml文件的body部分
     * @return true:会话过期，false不是会话过期
     */
    public static boolean isSessionOverdue(String body) {
        if (TextUtils.isEmpty(body)) {
            MyLog.i(TAG, "isSessionOverdue : body is null");
            return false;
        }
        String XML_TAG_ERROE_CODES = "error_code";
        // A cheap substring test skips XML parsing when "error_code" appears nowhere. Any
        // occurrence, even inside other text, still leads on to the parser.
        if (body.indexOf(XML_TAG_ERROE_CODES) == -1) {
            return false;
        }

        // Stays empty when no error_code element is found or parsing fails, and an empty string
        // never equals "103".
        String retReason = "";
        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory
                    .newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(
                    new ByteArrayInputStream(body.getBytes()), "UTF-8");

            int mXmlEventType = myXmlParser.next();
            String attr = null;
            while (true) {
                if (mXmlEventType == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (mXmlEventType == XmlPullParser.START_TAG) {
                    attr = myXmlParser.getName();
                    if (XML_TAG_ERROE_CODES.equals(attr.trim())) {
                        retReason = myXmlParser.nextText();
                        // Parsing stops at the first error_code element; later ones are ignored.
                        break;
                    }
                }

                mXmlEventType = myXmlParser.next();
            }

        } catch (XmlPullParserException e1) {
            MyLog.e(TAG, "xml parse occur an exception " + e1.toString());

        } catch (IOException e) {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }

        MyLog.i(TAG, "retReason is "+retReason);
        // 错误码103表示会话过期
        return Integer.toString(103).equals(retReason);
    }

    /**
     * 获取UserAgent
     *
     * @return UE/4.0(tAPP810);PROTOVERSION/<net version>
     */
    public static String getUserAgent() {
        String uriVersion = DataManager.getUriFor(
                "runtime", "KEY_EAPP_VER");
        // Reads the version string from runtime/KEY_EAPP_VER; when it is missing or empty, only
        // the fixed prefix without PROTOVERSION is returned.
        String strVer = DataManager.getDefaultManager().getString(
                uriVersion, null);
        if (TextUtils.isEmpty(strVer)) {
            return "UE/4.0(tAPP810)";
        }

        // Takes the text after the last '/': "x/y/2.1" gives "2.1". With no '/', lastIndexOf gives
        // -1, the start index becomes 0 and the whole string is used.
        String netVer = strVer.substring(strVer.lastIndexOf("/") + 1);
        return "UE/4.0(tAPP810);PROTOVERSION/"
                + netVer;
    }
}
