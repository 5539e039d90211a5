/*
 * Collects static helpers for the OM module. It turns ServerAddressHelper lookups, or "host:port"
 * strings stored through DataManager, into server addresses. It reads a comma-separated key=value
 * file unpacked from a raw zip resource into VESION_CONFIG_MAP, and it writes and reads a flat XML
 * Version descriptor. It also parses XML and JSON server replies, computes SHA-256 file digests,
 * sets a User-Agent header on HTTP transfer objects, and arms or cancels an alarm broadcast for
 * pull work. Shared static state is the config map, the last resolved host IP, the stored alarm
 * PendingIntent and a retry counter; cancelPullTimer can only cancel an intent that
 * schedulePullTimer stored earlier.
 */
package lte.trunk.tapp.om.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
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
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.sdk.common.DeviceInfo;
import lte.trunk.tapp.sdk.common.FileUtility;
import lte.trunk.tapp.sdk.common.NetworkManager;
import lte.trunk.tapp.sdk.common.ResourceUtil;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.dc.contacts.ContactCompatibilityManagement;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddress;
import lte.trunk.tapp.sdk.dc.svraddr.ServerAddressHelper;
import lte.trunk.tapp.sdk.filex.http.HttpDownloadTransInfo;
import lte.trunk.tapp.sdk.filex.http.HttpUploadTransInfo;
import lte.trunk.tapp.sdk.https.task.HttpPostInfo;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.terminal.radiomode.RadioModeManager;
import lte.trunk.tms.api.sm.SMManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Common utilities of the OM module.
 */
public class OmCommonUtils {

    /**
     * Log tag used by every log call in this class except the one in getStringFromJson.
     */
    private static final String TAG = "OM";

    /**
     * Fixed id-to-name table filled once by the static block below; it is a single plain HashMap
     * that every caller shares.
     */
    public static final HashMap<String, String> APPID_NAME_MAP = new HashMap<String, String>();
    static {
        APPID_NAME_MAP.put("2001", "TAPPCM");
        APPID_NAME_MAP.put("2000", "TAPPSW");
        APPID_NAME_MAP.put("2002", "TAPPLOG");
        APPID_NAME_MAP.put("1001", "PlatformCM");
    }

    /**
     * Filled only by readConfigFromFile with pairs from NeVersion.def; entries build up across
     * calls, a repeated key overwrites the earlier value, and nothing here clears the map.
     */
    public static final HashMap<String, String> VESION_CONFIG_MAP = new HashMap<String, String>();

    /**
     * Holds the result of the latest parseDomainName2Ip call; it is reset to null at the start of
     * each call and written by that call's resolver thread.
     */
    private static String mHostIP = null;

    /**
     * Mode string from ContactCompatibilityManagement that getSolutionType maps to solution type 2
     * on non-TD terminals.
     */
    private static final String B_TRUNCR2 = "B-TrunCR2";
    
    /**
     * Holds at most one entry, under the key "reTryCount", written by saveRetryCount and read by
     * getRetryCount.
     */
    private static ConcurrentHashMap<String, Integer> mRetryCount = new ConcurrentHashMap<String, Integer>();

    public static String getCMServerAddress() {
        String strCmServerAdress = null;

        ServerAddress cmServerAddr = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.CmServer,
                8443);
        if (null == cmServerAddr) {

            return null;
        }

        int port = cmServerAddr.getPort();
        strCmServerAdress = "https://" + cmServerAddr.getHostname() + ":" + String.valueOf(port);

        if (TextUtils.isEmpty(strCmServerAdress)) {

            MyLog.e(TAG, "OmCommonUtils strCmServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getCMServerAddress() : strCmServerAdress = " + Utils.toSafeText(strCmServerAdress));
        return strCmServerAdress;
    }

    /**
     * On TD terminals the value comes straight from RadioModeManager; on others only the B_TRUNCR2
     * mode gives 2, and any other mode string, null included, leaves the default 0.
     */
    public static int getSolutionType() {
        int solutionType = 0;
        if (DeviceInfo.isTDTerminal()) {
            solutionType = RadioModeManager.getInstance().getSolutionType();
        } else {
            ContactCompatibilityManagement management = new ContactCompatibilityManagement();
            String solutionStr = management.getCurrentMode();
            if (B_TRUNCR2.equals(solutionStr)) {
                solutionType = 2;
            }
        }
        return solutionType;

    }

    public static boolean isBtruncType() {
        // True only when getSolutionType yields 2, so on TD terminals the answer rests entirely on
        // the value RadioModeManager reports.
        if (OmCommonUtils.getSolutionType() == 2) {
            return true;
        }
        return false;
    }

    /**
     * Parses the runtime MMSS_SERVER value, which must look like "host:port", into a
     * ServerAddress, or returns null.
     */
    public static ServerAddress getBtruncSmsServerAddress() {
        String hostname = null;
        int port = 0;
        String uri = DataManager.getUriFor("runtime", "MMSS_SERVER");
        String svrinfo = DataManager.getDefaultManager().getString(uri, null);
        MyLog.i(TAG, " Sms SERVER URI is " + Utils.toSafeText(svrinfo));
        // An empty value, the literal text "null" in any case, or a value with no colon is
        // rejected before any splitting is done.
        if (TextUtils.isEmpty(svrinfo) || "null".equalsIgnoreCase(svrinfo) || !svrinfo.contains(":")) {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            return null;
        }
        hostname = svrinfo.substring(0, svrinfo.indexOf(":"));
        String portStr = svrinfo.substring(svrinfo.indexOf(":") + 1);
        try {
            port = Integer.parseInt(portStr);
            MyLog.i(TAG, "getBtruncSmsServerAddress: hostname is " + Utils.toSafeText(hostname) + " port is "
                    + Utils.toSafeText(portStr));
            return new ServerAddress(hostname, port);
        } catch (NumberFormatException e) {
            MyLog.e(TAG, "getServerAddrV4 exception,portStr=" + portStr, e);
        }
        return null;
    }

    /**
     * Same parsing as getBtruncSmsServerAddress, but it reads the runtime GIS_SERVER value; an
     * unparsable port such as "host:abc" is logged and gives null.
     */
    public static ServerAddress getBtruncGisServerAddress() {
        String hostname = null;
        int port = 0;
        String uri = DataManager.getUriFor("runtime", "GIS_SERVER");
        String svrinfo = DataManager.getDefaultManager().getString(uri, null);
        MyLog.i(TAG, " GIS SERVER URI is " + svrinfo);
        if (TextUtils.isEmpty(svrinfo) || "null".equalsIgnoreCase(svrinfo) || !svrinfo.contains(":")) {
            MyLog.e(TAG, "checkServerAddr ,server address error");
            return null;
        }
        hostname = svrinfo.substring(0, svrinfo.indexOf(":"));
        String portStr = svrinfo.substring(svrinfo.indexOf(":") + 1);
        try {
            port = Integer.parseInt(portStr);
            MyLog.i(TAG, "gisServerAddress: hostname is " + hostname + " port is " + portStr);
            return new ServerAddress(hostname, port);
        } catch (NumberFormatException e) {
            MyLog.e(TAG, "getServerAddrV4 exception,portStr=" + portStr, e);
        }

        return null;
    }

    /**
     * Returns only the host name, with no scheme or port; callers get the port separately from
     * getSMSServerPort. The result is null when the lookup fails or the host name is empty.
     */
    public static String getSMSServerAddress() {
        String strSmsServerAdress = null;

        ServerAddress smsServerAddr = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer,
                5222);
        if (null == smsServerAddr) {

            return null;
        }

        strSmsServerAdress = smsServerAddr.getHostname();

        if (TextUtils.isEmpty(strSmsServerAdress)) {

            MyLog.e(TAG, "OmCommonUtils strSmsServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getSMSServerAddress() : strSMSServerAdress = " + Utils.toSafeText(strSmsServerAdress));
        return strSmsServerAdress;
    }

    /**
     * Get SMS Server Port.
     * 
     * @return port
     */
    public static int getSMSServerPort() {
        ServerAddress smsServerAddr = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SmsServer,
                5222);
        // Falls back to 5222 when no address is found, so callers always get a port even when
        // getSMSServerAddress returns null.
        if (null == smsServerAddr) {
            return 5222;
        }
        int port = smsServerAddr.getPort();
        return port;
    }

    /**
     * Get Log Server Address.
     * 
     * @return Log Server Address
     */
    public static String getLogServerAddress() {
        String strLogServerAdress = null;

        ServerAddress logServerAddr = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.LogServer,
                8443);
        if (null == logServerAddr) {

            return null;
        }

        int port = logServerAddr.getPort();
        strLogServerAdress = "https://" + logServerAddr.getHostname() + ":" + String.valueOf(port);

        if (TextUtils.isEmpty(strLogServerAdress)) {

            MyLog.e(TAG, "OmCommonUtils strLogServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getLogServerAddress() : strLogServerAdress = " + Utils.toSafeText(strLogServerAdress));
        return strLogServerAdress;
    }

    /**
     * Get SW Server Address.
     * 
     * @return SW Server Address
     */
    public static String getSWServerAddress() {
        // Same pattern as getCMServerAddress, using the SW server entry.
        String strSWServerAdress = null;

        ServerAddress swServerAddr = ServerAddressHelper.getServerAddr(ServerAddressHelper.ServerType.SwServer,
                8443);
        if (null == swServerAddr) {

            return null;
        }

        int port = swServerAddr.getPort();
        strSWServerAdress = "https://" + swServerAddr.getHostname() + ":" + String.valueOf(port);
        if (TextUtils.isEmpty(strSWServerAdress)) {

            MyLog.e(TAG, "OmCommonUtils strSWServerAdress is null!");
            return null;
        }
        MyLog.d(TAG, "getSWServerAddress() : strSWServerAdress = " + Utils.toSafeText(strSWServerAdress));
        return strSWServerAdress;
    }

    /**
     * Get Log Upload Lock.
     * 
     * @return lock state
     */
    public static int getLogUploadLock() {
        // -1 is the marker for "never stored": on the first call the lock is saved as 1 and 1 is
        // returned, and later calls return whatever value is stored.
        int strLogLock = -1;

        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD");

        strLogLock = DataManager.getDefaultManager().getInt(uriAddress, -1);

        if (strLogLock == -1) {
            DataManager.getDefaultManager().setInt(uriAddress, 1);
            strLogLock = 1;

        }
        MyLog.d(TAG, "getLogUploadLock() : getLogUploadLock = " + strLogLock);
        return strLogLock;
    }

    public static boolean getLogUploadDialogFlag() {
        String uriAddress = DataManager.getUriFor("storedata", "KEY_UPLOAD_DIALOG_FLAG");
        // Defaults to true while nothing has been stored under KEY_UPLOAD_DIALOG_FLAG.
        return DataManager.getDefaultManager().getBoolean(uriAddress, true);
    }

    public static boolean getSystemServiceNotification() {
        SMManager smManager = SMManager.getDefaultManager();
        int service_notification = smManager.querySystemNotification();
        MyLog.i(TAG, "service notification:" + service_notification);
        // Only a query result of exactly 0 counts as enabled; every other value returns false.
        return service_notification == 0;
    }

    public static String getTun() {
        String strTun = null;
        // Reads "userISDN" from the user bundle; the result is null if the bundle is missing or
        // the key is absent.
        Bundle bundle = SMManager.getDefaultManager().getUser();
        if (null == bundle) {
            MyLog.e(TAG, "SMManager.getDefaultManager().getUser() return null!");
            return null;
        }

        strTun = bundle.getString("userISDN", null);
        MyLog.d(TAG, "getTun() : strTun = " + Utils.toSafeText(strTun));
        return strTun;
    }

    /**
     * parseAppRegRspMsg.
     * 
     * @param strResponse
     *            strResponse
     * @return SparseArray ,an index is 0 (optional) for retReason,another is
     *         1(optional) for strServerCap.
     */
    public static SparseArray<String> parseAppRegRspMsg(String strResponse) {

        if (TextUtils.isEmpty(strResponse)) {

            MyLog.i(TAG, "strResponse is null !");
            return null;
        }

        // Index 0 holds the Result text and index 1 the ServerCap text; each is present only if
        // its tag appears, for example "<R><Result>0</Result></R>" gives just {0:"0"}.
        SparseArray<String> map = new SparseArray<String>();

        final String XML_TAG_RESULT = "Result";
        final String XML_TAG_SERVERCAP = "ServerCap";
        try {

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();

            myXmlParser.setInput(new ByteArrayInputStream(strResponse.getBytes()), "UTF-8");

            int mXmlEventType = myXmlParser.next();

            // Walks every element; if a tag appears more than once, the later text replaces the
            // earlier one. Tag names are trimmed before comparison, and any other element is
            // ignored.
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (XML_TAG_RESULT.equals(attr.trim())) {
                        String retReason = myXmlParser.nextText();
                        map.put(0, retReason);
                        MyLog.d(TAG, "the retReason is " + retReason);

                    } else if (XML_TAG_SERVERCAP.equals(attr.trim())) {
                        String serverCap = myXmlParser.nextText();
                        map.put(1, serverCap);
                        MyLog.d(TAG, "the ServerCap is " + serverCap);
                    }
                }

                mXmlEventType = myXmlParser.next();

            }

        } catch (XmlPullParserException e1) {

            MyLog.e(TAG, "xml parse occur an exception " + e1.toString());

        } catch (IOException e) {

            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }

        return map;
    }

    /**
     * readConfigFromFile.
     * 
     * read NeVersion.def from R.raw.adapter into VESION_CONFIG_MAP
     */
    public static void readConfigFromFile(Context context) {

        if (null == context) {

            return;
        }

        InputStream myRawFileStream = null;

        BufferedReader br = null;

        // A resource id of 0 means the "adapter" raw resource does not exist, and the method
        // leaves VESION_CONFIG_MAP unchanged.
        int resid = ResourceUtil.getRawId(context, "adapter");
        if (0 == resid) {
            MyLog.d(TAG, "Can not find the raw resource:" + "adapter");
            return;
        }
        try {
            myRawFileStream = context.getResources().openRawResource(resid);

            if (null == myRawFileStream) {

                MyLog.w(TAG, "R.raw.adapter can not find :myRawFileStream == null");
                return;
            }

            // The raw resource is treated as a zip archive: it is copied into the CM temp
            // directory, unpacked there, and then NeVersion.def is searched for inside it.
            String tmpDir = RuntimeEnv.getDataAbsolutePath(OmConstants.CM_TMP_DIR);
            boolean copySucc = FileUtility.copyToFile(myRawFileStream, new File(tmpDir + "adapter.zip"));
            if (!copySucc || !new File(tmpDir + "adapter.zip").exists()) {

                MyLog.w(TAG, "copy R.raw.adapter to tmp file failed");
                return;
            }

            FileUtility.decompress(tmpDir + "adapter.zip", tmpDir);

            String strNeVersionFile = FileUtility.searchFile("NeVersion.def", tmpDir);
            if (null != strNeVersionFile) {
                br = new BufferedReader(new FileReader(strNeVersionFile));
                // Lines are joined with no separator, so entries must be separated by commas;
                // "A=1\nB=2" turns into "A=1B=2", which splits into three parts and is skipped.
                StringBuilder sb = new StringBuilder();
                String data = br.readLine();
                while (data != null) {
                    sb.append(data);
                    data = br.readLine();
                }

                String strVersionFile = sb.toString();

                if (!TextUtils.isEmpty(strVersionFile)) {
                    strVersionFile = strVersionFile.trim();
                }

                // Reached only when NeVersion.def was found; the text can be empty here but not
                // null, because StringBuilder.toString never returns null.
                if (!strVersionFile.isEmpty()) {

                    MyLog.d(TAG, "readConfigFromFile : strVersionFile = " + strVersionFile);

                    String[] myTmpStrList = strVersionFile.split(",");

                    for (String tmpStr : myTmpStrList) {

                        // Only entries that split into exactly two parts are kept: "K=a=b" and "K"
                        // are dropped, and so is "K=", because split discards the trailing empty
                        // string.
                        String[] myStrList = tmpStr.trim().split("=");
                        if (myStrList.length != 2) {

                            continue;
                        } else {
                            VESION_CONFIG_MAP.put(myStrList[0].trim(), myStrList[1].trim());
                        }
                    }

                }
            }

            // The whole temp directory is removed after parsing so the unpacked files do not
            // remain; a failed delete is only logged.
            if (!FileUtility.delFiles(tmpDir)) {
                MyLog.e(TAG, "delete tmp dir failed!");
            }

        } catch (FileNotFoundException fileEx) {

            MyLog.e(TAG, "raw adapter file does not exist,exception: " + fileEx.toString());
        } catch (IOException ex) {

            MyLog.e(TAG, "readConfigFromFile occur an exception: " + ex.toString());
        } finally {

            // Both the raw stream and the reader are closed here whether parsing succeeded or not;
            // each close failure is logged on its own.
            if (myRawFileStream != null) {
                try {

                    myRawFileStream.close();
                } catch (IOException ex) {

                    MyLog.e(TAG, "close stream occur an exception: " + ex.toString());
                }
            }

            if (null != br) {

                try {

                    br.close();
                } catch (IOException ex) {

                    MyLog.e(TAG, "close stream occur an exception: " + ex.toString());
                }
            }
        }
    }

    /**
     * Simply judges the sha2 result, without retrying.
     */
    public static boolean isSHA2ResultRightQuickly(File f, String digestStr) {

        // Hashes the file once; the comparison ignores case, so an expected digest in lower or
        // upper case both match sha2Check's uppercase hex.
        if ((null == f) || TextUtils.isEmpty(digestStr)) {

            MyLog.i(TAG, "f or digestStr is null");
            return false;
        }

        String result = sha2Check(f);

        if ((null != result) && result.equalsIgnoreCase(digestStr)) {

            return true;

        } else {

            MyLog.e(TAG, "failed digestStr=" + result);
            return false;
        }

    }

    /**
     * Same check as isSHA2ResultRightQuickly, but a mismatch triggers one more hash after a
     * one-second pause.
     */
    public static boolean isSHA2ResultRight(File f, String digestStr) {

        if ((null == f) || TextUtils.isEmpty(digestStr)) {

            MyLog.i(TAG, "f or digestStr is null");
            return false;
        }

        String result = sha2Check(f);

        if ((null != result) && result.equalsIgnoreCase(digestStr)) {

            return true;

        } else {
            /** 延迟1秒，再支持一次 **/
            try {
                // This blocks the calling thread for one second. An interrupt is only logged and
                // the second hash still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "get a InterruptedException when Thread.sleep(1000)", e);
            }

            result = sha2Check(f);

            if ((null != result) && result.equalsIgnoreCase(digestStr)) {

                return true;
            }
            MyLog.e(TAG, "failed digestStr=" + result);
            return false;
        }

    }

    /**
     * Streams the file through SHA-256 in 8 KB chunks and returns 64 uppercase hex characters; it
     * returns null if the file is null, the file is missing, reading fails, or the algorithm is
     * unavailable.
     */
    public static String sha2Check(File f) {

        if (null == f) {

            MyLog.i(TAG, "f is null");
            return null;
        }

        MessageDigest md = null;

        FileInputStream fis = null;
        try {
            md = MessageDigest.getInstance("SHA-256");

        } catch (NoSuchAlgorithmException e) {

            MyLog.e(TAG, "AlgorithmException: SHA2," + "exception:" + e.toString());
            return null;
        }

        try {
            fis = new FileInputStream(f);

            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }

            // toHexString produces lowercase text, which is upper-cased here so results compare
            // consistently with uppercase expected digests.
            return toHexString(md.digest()).toUpperCase();

        } catch (FileNotFoundException ex) {

            MyLog.e(TAG, "SHA-256 file is not found!");
            return null;
        } catch (IOException ex) {

            MyLog.e(TAG, "some IOexception is happened in SHA-256 file");
            return null;
        } finally {

            if (fis != null) {

                try {

                    fis.close();
                } catch (IOException ex) {

                    MyLog.e(TAG, "close stream occur an excepiton: " + ex.toString());
                }
            }
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first, so 0xA5 gives "a5" and the
     * output is twice the array length.
     */
    public static String toHexString(byte[] b) {

        char[] hexChar = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        StringBuilder sb = new StringBuilder(b.length << 1);

        for (int i = 0; i < b.length; i++) {

            // Masking before the shift keeps negative bytes from sign-extending, so byte -91
            // (0xA5) indexes 10 and then 5 rather than a negative slot.
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]).append(hexChar[b[i] & 0x0f]);
        }

        return sb.toString();
    }

    /**
     * parse HostName2Ip.
     * 
     * @param domainName
     *            domainName
     * @return Ip
     */
    public static String parseDomainName2Ip(final String domainName) {

        // The start of each call clears the previous result, so a timeout returns null instead of
        // an older IP.
        mHostIP = null;

        /** 解析启动一个单独线程，主线程阻塞最多3秒，等待地址解析线程返回 **/
        Object lock = new Object();
        // The lock is held while the thread starts, so the resolver cannot reach notifyAll until
        // wait releases the lock; this prevents the wake-up from being missed.
        synchronized (lock) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHostIP = NetworkManager.getIpByHost(domainName);
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

            });
            thread.start();
            try {
                // Waits at most 3000 ms; if resolution takes longer, this call returns null, and
                // the later result is still written to mHostIP without being returned here.
                lock.wait(3000);
            } catch (InterruptedException e) {
                MyLog.e(TAG, "parseDomainName2Ip occur an exception " + e.toString());
            }
        }

        MyLog.i(TAG, "parseDomainName2Ip(), hostip=" + Utils.toSafeText(mHostIP));

        return mHostIP;
    }

    /**
     * genVersionDescXML.
     * 
     * @param map
     *            map
     * @param fileName
     *            fileName
     */
    public static void genVersionDescXML(Map<String, String> map, String fileName) {

        if (null == map) {

            MyLog.w(TAG, "No valid parameter: map is null");
            return;
        }

        if (TextUtils.isEmpty(fileName)) {

            MyLog.i(TAG, "fileName is null ");
            return;
        }
        // At least one of MinVer and MaxVer must be non-empty, and VerNum, VerType and FileType
        // must all be non-empty, before the file is written.
        if ((TextUtils.isEmpty(map.get("MinVer").trim()))
                && (TextUtils.isEmpty(map.get("MaxVer").trim()))) {

            MyLog.w(TAG, "No valid parameters: both MinVer and MaxVer are null ");
            return;
        }

        if ((TextUtils.isEmpty(map.get("VerNum").trim()))
                || (TextUtils.isEmpty(map.get("VerType").trim()))
                || (TextUtils.isEmpty(map.get("FileType").trim()))) {

            MyLog.w(TAG, "No valid parameter, VerNum, VerType and FileType cannot be null");
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();

        FileOutputStream fos = null;
        try {

            File file = new File(fileName);

            // Opening the stream replaces any existing file at fileName.
            fos = new FileOutputStream(file);
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");

            serializer.startTag("", "Version");
            serializer.text("\n\t");

            // Writes every map entry as a child of Version, in map iteration order; the counter
            // adds "\n" after the last child and "\n\t" between the others, for example
            // "<Version>\n\t<VerNum>1</VerNum>\n\t<VerType>x</VerType>\n</Version>".
            int i = 0;
            for (String key : map.keySet()) {
                i++;
                serializer.startTag("", key);
                serializer.text(map.get(key));
                serializer.endTag("", key);
                if (i == map.size()) {
                    serializer.text("\n");
                } else {
                    serializer.text("\n\t");
                }
            }

            serializer.endTag("", "Version");
            serializer.endDocument();

            MyLog.d(TAG, "the file " + fileName + " is generated successfully.");

        } catch (IllegalArgumentException e) {

            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        } catch (IllegalStateException e) {

            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        } catch (IOException e) {

            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        } finally {

            if (fos != null) {
                safeClose(fos);
            }
        }
    }

    /**
     * Closes the stream, ignoring null and logging close failures.
     *
     * @param fis
     *            stream to close
     */
    public static void safeClose(FileOutputStream fis) {
        if (fis != null) {
            try {

                fis.close();

            } catch (IOException e) {

                MyLog.e(TAG, "FileOutputStream close failed!");
            }
        }
    }

    /**
     * Reads the tags of R.raw.version_desc into a map.
     * 
     * @param context
     *            context
     * @return HashMap<String,String>
     */
    public static HashMap<String, String> readVersionDesc(Context context) {

        // Returns null when the context is null or the version_desc raw resource is missing;
        // otherwise it returns a map, which may be empty.
        if (null == context) {

            MyLog.i(TAG, "context is null");
            return null;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        int resid = ResourceUtil.getRawId(context, "version_desc");
        if (0 == resid) {
            MyLog.d(TAG, "Can not find the raw resource:" + "version_desc");
            return null;
        }
        InputStream myRawFileStream = context.getResources().openRawResource(resid);

        if (null == myRawFileStream) {

            MyLog.w(TAG, "R.raw.versionDesc cannot be found");
            return null;
        }

        try {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();

            myXmlParser.setInput(myRawFileStream, "UTF-8");

            int mXmlEventType = myXmlParser.next();

            // Stores the text of every element except the Version root, keyed by tag name, so it
            // reads back the flat layout that genVersionDescXML writes. A repeated tag keeps its
            // last text.
            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (!"Version".equals(attr)) {

                        // nextText only accepts text-only elements; a nested element throws
                        // XmlPullParserException, which ends the walk and leaves the pairs read so
                        // far.
                        map.put(attr, myXmlParser.nextText());
                    }
                }

                mXmlEventType = myXmlParser.next();
            }

        } catch (XmlPullParserException e1) {

            MyLog.d(TAG, "readVersionDesc occur an exception: " + e1.toString());
        } catch (IOException e) {

            MyLog.d(TAG, "readVersionDesc occur an exception: " + e.toString());
        } finally {

            try {

                myRawFileStream.close();
            } catch (IOException e) {

                MyLog.d(TAG, "file close occur an exception: " + e.toString());

            }
        }

        return map;
    }

    /**
     * Get the value from jsb(JsonObject), where the key is the one used to find
     * the value in jsb.
     * 
     * @param jsb
     *            jsb
     * @param key
     *            key
     * @return the value.
     */
    public static String getStringFromJson(JSONObject jsb, String key) {
        // Returns null when jsb is null, when the key is absent, or when getString throws; the
        // absent-key case is checked first, so it causes no log entry.
        if (null == jsb) {
            MyLog.e("SM", "jsb is null");
            return null;
        }

        String value = null;

        if (jsb.has(key)) {
            try {

                value = jsb.getString(key);
            } catch (JSONException e) {

                MyLog.e(TAG, "Get " + key + " fail.");
            }
        }

        return (value);
    }

    /**
     * getRespEntity.
     * 
     * @param resp
     *            resp
     * @return JSONObject
     */
    public static JSONObject getRespEntity(String resp) {
        // Only a top-level JSON object is accepted: "[1,2]" or a bare string is logged and gives
        // null, as does text that does not parse.
        JSONTokener jsonParser = new JSONTokener(resp);

        JSONObject respEntity = null;
        try {
            Object obj = jsonParser.nextValue();

            if (obj instanceof JSONObject) {
                respEntity = (JSONObject) obj;
            } else {
                MyLog.e(TAG, "resp is not JSonObject!");
            }
        } catch (JSONException e) {

            MyLog.e(TAG, "jsonParser.nextValue() exception");
        }

        return respEntity;
    }

    /**
     * verifyServer.
     * 
     * @param Server
     *            Server
     * @return Server
     */
    public static String verifyServer(String Server) {

        // Keeps the value only if it contains a colon: "host:80" comes back unchanged, "host"
        // becomes null, and null passes through as null.
        if ((null != Server) && !Server.contains(":")) {

            MyLog.e(TAG, "Formate of " + Server + " is wrong! Set it null!");
            Server = null;
        }

        return Server;
    }
    
    /**
     * 获取用户自定义代理
     * @return
     *          成功: 用户自定义代理
     *          失败:默认"UE/4.0(tAPP810)"
     */
    public static String getUserAgent() {
        String strVer;
        String netVer;
        // The protocol version is the text after the last slash of the stored version, so
        // "a/b/1.2" gives "UE/4.0(tAPP810);PROTOVERSION/1.2".
        String uriVersion = DataManager.getUriFor("runtime", "KEY_EAPP_VER");
        strVer = DataManager.getDefaultManager().getString(uriVersion, null);
        
        if (TextUtils.isEmpty(strVer)) {
            return "UE/4.0(tAPP810)";
        }        
        
        // With no slash, lastIndexOf returns -1 and the whole string is used; a trailing slash
        // leaves an empty version after "PROTOVERSION/".
        netVer = strVer.substring(strVer.lastIndexOf("/") + 1);
        
        return "UE/4.0(tAPP810);PROTOVERSION/" + netVer;
    }

    /**
     * setUploadTransInfoAgent.
     * 
     * @param info
     *            info
     * @return boolean
     */
    public static boolean setUploadTransInfoAgent(HttpUploadTransInfo info) {
        // Returns false only when info is null; each call rebuilds the agent string from
        // DataManager, so a changed stored version shows up in the next request.
        if (null == info) {
            MyLog.w(TAG, "setUploadTransInfoAgent: info is null");

            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());

        return true;
    }

    /**
     * setDownloadTransInfoAgent.
     * 
     * @param info
     *            info
     * @return boolean
     */
    public static boolean setDownloadTransInfoAgent(HttpDownloadTransInfo info) {
        // Same as setUploadTransInfoAgent, for download transfers.
        if (null == info) {
            MyLog.w(TAG, "setDownloadTransInfoAgent: info is null");

            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());

        return true;
    }

    /**
     * setPostTransInfoAgent.
     * 
     * @param info
     *            info
     * @return boolean
     */
    public static boolean setPostTransInfoAgent(HttpPostInfo info) {
        // Same as setUploadTransInfoAgent, for POST requests.
        if (null == info) {
            MyLog.w(TAG, "setPostTransInfoAgent: info is null");

            return false;
        }
        info.setHeadValue("User-Agent", getUserAgent());

        return true;
    }

    /**
     * local login success,pase the response body, judge if it's has something
     * error info.
     * 
     */
    public static boolean isSessionOverdue(String body) {

        // Returns true only when the first error_code element's text is exactly "103"; empty
        // bodies, bodies without that tag and parse failures all return false.
        if (TextUtils.isEmpty(body)) {

            MyLog.i(TAG, "isSessionOverdue : body is null");
            return false;
        }

        final String XML_TAG_ERROE_CODES = "error_code";

        // This cheap substring test skips XML parsing for bodies that cannot contain the tag.
        if (body.indexOf(XML_TAG_ERROE_CODES) == -1) {
            return false;
        }
        String retReason = "";
        try {

            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();

            myXmlParser.setInput(new ByteArrayInputStream(body.getBytes()), "UTF-8");

            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT) {
                if (mXmlEventType == XmlPullParser.START_TAG) {
                    String attr = myXmlParser.getName();

                    if (XML_TAG_ERROE_CODES.equals(attr.trim())) {
                        retReason = myXmlParser.nextText();
                        // Stops at the first error_code element, so later error codes in the same
                        // body are ignored.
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

        MyLog.i(TAG, "retReason is " + retReason);
        // The text must match exactly; surrounding whitespace, such as " 103", does not match and
        // returns false.
        return Integer.toString(103).equals(retReason);
    }

    /**
     * schedule pull timer.
     * 
     * @param context
     *            context
     * @param triggerAtMillis
     *            triggerAtMillis
     */
    public static void schedulePullTimer(Context context, long triggerAtMillis) {
        MyLog.i(TAG, "try time = " + triggerAtMillis);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // triggerAtMillis is a delay, not a clock time: it is added to elapsed realtime, so 60000
        // fires about one minute after this call, waking the device if it is asleep.
        long retryTime = SystemClock.elapsedRealtime() + triggerAtMillis;
        Intent myIntent =
                new Intent("lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK");
        myIntent.putExtra("cm_pull_type", "tapp");
        // The intent is kept in a static field so cancelPullTimer can cancel it later; scheduling
        // again replaces the stored reference with the new one.
        mPendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, myIntent,
                        PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, retryTime, mPendingIntent);
    }
    
    /**
     * Last intent armed by schedulePullTimer; it is null before any scheduling and after
     * cancelPullTimer.
     */
    private static PendingIntent mPendingIntent;

    /**
     * cancel a pull timer.
     * 
     * @param context
     *            context
     */
    public static void cancelPullTimer(Context context) {

        if (context == null){
            return;
        }

        // Cancels both the PendingIntent and its alarm and then clears the field, so a second call
        // does nothing until a timer is scheduled again.
        if (null != mPendingIntent) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            mPendingIntent.cancel();
            alarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }
    
    /**
     * save 重试次数
     */
    public static void saveRetryCount(int count) {
        // Overwrites the single stored count; the log is written at error level even though
        // nothing has failed.
        MyLog.e(TAG, "count = " + count);
        if (null != mRetryCount) {
            mRetryCount.put("reTryCount", count);
        }
    }
    
    /**
     * 获取重试次数
     */
    public static int getRetryCount() {
        // Returns 0 until saveRetryCount has been called, because the key is absent until then.
        int reCount = 0;
        if (null != mRetryCount && null != mRetryCount.get("reTryCount")) {
            reCount = mRetryCount.get("reTryCount");
        }
        return reCount;
    }
}
