/*
 * Gathers static helpers for the configuration-management client. They wrap and unwrap a session
 * key with AES for the DMO and ASU types, build storage paths, read and write flat XML files of
 * tag-to-text pairs, and parse server replies for result, capability and error codes.
 * schedulePullTimer(Context) reads a period from ConfigurationManager, turns minutes into
 * milliseconds and hands off to the two-argument overload. That overload arms a one-shot wake-up
 * alarm that broadcasts a pull request, and the static mPendingIntent keeps it so cancelPullTimer
 * can revoke it. Other helpers hash files with SHA-256, read test-mode flags from an XCAP profile
 * and pick the server address by network version.
 */
package lte.trunk.tms.cm.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.terminal.configuration.ConfigurationManager;
import lte.trunk.terminal.util.common.AES;
import lte.trunk.tms.api.TMSCore;
import lte.trunk.tms.api.cmc.CMConstants;
import lte.trunk.tms.api.cmc.ProfileType;
import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.api.sm.SMManager;
import lte.trunk.tms.cm.xcap.XCAPAgent;
import lte.trunk.tms.common.utils.NetHelper;
import lte.trunk.tms.common.xpath.XPathSelector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/********************************************************
 * 概要 常用工具类
 * 功能： 将常用方法抽出定义在此处
 ********************************************************/
public class CmCommonUtils
{
    /** 日志tag */
    private static String TAG = CmCommonUtils.class.getSimpleName();

    /**
     * Subdirectory under the app's files directory where getPlatformCmAbsolutePath places its
     * paths.
     */
    private static final String PLATFORM_CM_PATH = "plcm";

    // 配置服务器拉取配置定时器
    private static PendingIntent mPendingIntent;

    /**
     * Fallback pull period in minutes (1440, one day); getLong returns it when the text cannot be
     * parsed, unboxing it into the long result.
     */
    private static Long PULLTIME_INTERVAL = 24 * 60L; // 分钟

    public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;

    /**
     * 加密会话密钥，发到server时使用
     * 
     * @return 加密结果，类型不是ASU或DMO时返回null
     */
    public static Map<String, String> encryptSessionKey(String a_type, String a_sessionKey, int a_iteration)
    {

        // Null or empty type or key returns null before any encryption, the same result as an
        // unknown type.
        if ((TextUtils.isEmpty(a_type)) || (TextUtils.isEmpty(a_sessionKey)))
        {
            MyLog.e(TAG, "encryptSessionKey type or sessionKey isEmpty");
            return null;
        }

        // 主动，先加密，获取到加密后的key和salt
        if ("DMO".equals(a_type))
        {

            // The DMO and ASU branches pass the same fixed string and iteration count to
            // AES.encryptRandom and return its map unchanged.
            Map<String, String> randomkey =
                AES.encryptRandom("platform-YOUR_APP_ID", a_sessionKey, a_iteration);
            return randomkey;
        }
        else if ("ASU".equals(a_type))
        {
            Map<String, String> randomkey =
                AES.encryptRandom("platform-YOUR_APP_ID", a_sessionKey, a_iteration);
            return randomkey;
        }
        // Type matching is exact and case-sensitive, so "dmo" or any other type lands here.
        return null;
    }

    /**
     * 解密从 Server 收到的会话密钥
     * 
     * @param a_type 方法类型
     * @param a_encryptstr 加密字符串
     * @param a_ivparameter IV
     * @param a_encryptkey 加密key
     * @param a_encryptsalt 加密salt
     * @param a_iteration 迭代次数
     * @return sessionkey
     */
    public static String decryptSessionKey(String a_type, String a_encryptstr, String a_ivparameter,
        String a_encryptkey, String a_encryptsalt, int a_iteration)
    {
        // Unlike encryptSessionKey there is no empty check; arguments go straight to
        // AES.decryptRandom with the same fixed string that encryptSessionKey uses.
        if ("DMO".equals(a_type))
        {
            String platfromsessionkey =
                AES.decryptRandom("platform-YOUR_APP_ID", a_encryptstr, a_ivparameter, a_encryptkey,
                    a_encryptsalt, a_iteration);
            return platfromsessionkey;
        }
        else if ("ASU".equals(a_type))
        {
            String platfromsessionkey =
                AES.decryptRandom("platform-YOUR_APP_ID", a_encryptstr, a_ivparameter, a_encryptkey,
                    a_encryptsalt, a_iteration);
            return platfromsessionkey;
        }
        // Types other than exactly DMO or ASU, including null, return null without calling AES.
        return null;
    }

    /**
     * 内置存储路径<br/>
     * 
     * @return 路径
     */
    private static String getTmsDataAbsolutePath(String localPath)
    {
        // 设置当前能访问的路径
        String pathDir = TMSCore.getInstance().getContext().getFilesDir() + File.separator + localPath;

        // 创建目录
        FileUtils.mkdirs(pathDir);
        // Result is the files directory, a separator, then localPath, and FileUtils.mkdirs has
        // already been called on it so callers can write into it.
        return pathDir;
    }

    /**
     * 获得客户端配置归档文件路径，并创建目录<br/>
     * 
     * @return
     */
    public static String getPlatformCmAbsolutePath(String localPath)
    {
        // Example: localPath "cfg" yields <filesDir>/plcm/cfg, which is passed to mkdirs before
        // being returned.
        String platformCmPath = PLATFORM_CM_PATH + File.separator + localPath;
        return getTmsDataAbsolutePath(platformCmPath);
    }

    /**
     * 获得数据存储路径<br/>
     * 
     * @param localPath
     * @return
     */
    public static String getDataAbsolutePath(String localPath)
    {
        // Plain concatenation of "/", CM_DATA_DIR and localPath with no separator added between
        // the last two, so any slash must already be in one of them; nothing is created on disk.
        String pathDir = "/";
        pathDir += CMConstants.CM_DATA_DIR;
        pathDir += localPath;
        return pathDir;
    }

    /**
     * 
     * 获取xml中的文本数据 <br/>
     * 
     * @param descXml xml文件路径
     * @return
     */
    public static Map<String, String> readXmlParser(String descXml)
    {

        // Returns null for an empty path or a missing file, but a map, possibly partial, once
        // reading has started, so callers can tell "no file" from "bad content".
        if (TextUtils.isEmpty(descXml))
        {
            MyLog.w(TAG, "readXmlParser : descXml is empty");
            return null;
        }

        File file = new File(descXml);

        if (file.exists() == false)
        {
            MyLog.w(TAG, "readXmlParser : descXml is empty");
            return null;
        }

        // 使用Map，以键值对形式保存标签名和文本
        Map<String, String> map = new HashMap<String, String>();

        InputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(file);
            XmlPullParser myXmlParser = Xml.newPullParser();
            myXmlParser.setInput(inputStream, "UTF-8");
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT)
            {
                // Every start tag except the Version root stores its text under its own name;
                // nextText needs an element holding only text, so a nested child element makes it
                // throw and a catch block returns what was collected so far.
                if (mXmlEventType == XmlPullParser.START_TAG)
                {
                    String attr = myXmlParser.getName();
                    if (!"Version".equals(attr))
                    {
                        // A tag name seen twice keeps the last value.
                        map.put(attr, myXmlParser.nextText());
                    }
                }
                mXmlEventType = myXmlParser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            MyLog.e(TAG, "readXmlParser : XmlPullParserException readXmlParser occur an exception: " + e.toString());
            // Each failure returns the entries read before it rather than null.
            return map;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "readXmlParser : IOException readXmlParser occur an exception: " + e.toString());
            return map;
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "readXmlParser : Exception readXmlParser occur an exception: " + e.toString());
            return map;
        }
        finally
        {
            // The stream is closed on every path, including the returns from the catch blocks.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    MyLog.d(TAG, "readXmlParser : file close occur an exception: " + e.toString());
                }
            }
        }
        return map;
    }

    private static boolean isNumeric(String str)
    {
        // Only characters approved by Character.isDigit pass; a sign such as "-5" gives false,
        // while an empty string gives true because the loop never runs.
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * 将字符串转换成长整型
     * 
     * @param value
     *            需要转换的字符串
     * @return
     */
    private static long getLong(String value)
    {
        MyLog.e(TAG, "getLong value = " + value);
        try
        {

            // Long.valueOf throws for empty text or values beyond the long range, such as a
            // 20-digit string, and the 1440-minute default is returned instead.
            Long re = Long.valueOf(value);
            return re;
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "getLong NumberFormatException ");
            return PULLTIME_INTERVAL;
        }
    }

    /**
     * 设置启动配置服务器拉取配置定时器
     * 
     * @param context
     */
    public static void schedulePullTimer(Context context)
    {
        String strPeriodTime = getPullPeriodTime();
        MyLog.i(TAG, "schedulePullTimer=" + strPeriodTime + " minutes");
        // Null (no configured period) or text with a non-digit, such as "-5" or "30m", falls back
        // to "1440" minutes.
        if ((strPeriodTime == null) || (!isNumeric(strPeriodTime)))
        {
            strPeriodTime = "1440";
            MyLog.i(TAG, "schedulePullTimer getPullPeriodTime is: " + strPeriodTime + " minutes");
        }
        // Minutes become milliseconds in long arithmetic because getLong returns long: 1440 gives
        // 60 * 1440 * 1000 = 86,400,000 ms, which the overload treats as a delay from now.
        long triggerAtMillis = 60 * getLong(strPeriodTime) * 1000;

        schedulePullTimer(context, triggerAtMillis);
    }

    /**
     * 设置启动配置服务器拉取配置定时器
     * 
     * @param context
     */
    public static void schedulePullTimer(Context context, long triggerAtMillis)
    {
        MyLog.i(TAG, "schedulePullTimer triggerAtMillis = " + triggerAtMillis);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The delay is added to elapsedRealtime, which counts time since boot including sleep, so
        // wall-clock changes do not move the alarm; ELAPSED_REALTIME_WAKEUP wakes the device when
        // it fires.
        long nextRetrytime = SystemClock.elapsedRealtime() + triggerAtMillis;

        final String CFG_NOTIFY_DO_PULL_WORK_ACTION = "lte.trunk.tapp.action.CFG_NOTIFY_DO_PULL_WORK";
        final String CFG_PLATFROM_TYPE = "platform";
        Intent intent = new Intent(CFG_NOTIFY_DO_PULL_WORK_ACTION);
        // The broadcast carries the extra cm_pull_type with the value "platform" along with the
        // pull action.
        intent.putExtra("cm_pull_type", CFG_PLATFROM_TYPE);
        // The PendingIntent is stored in the static field so cancelPullTimer can revoke it;
        // FLAG_ONE_SHOT lets it be sent once, so each further period needs another
        // schedulePullTimer call.
        mPendingIntent =
            PendingIntent.getBroadcast(context.getApplicationContext(),
                                       0,
                                       intent,
                                       PendingIntent.FLAG_ONE_SHOT);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextRetrytime, mPendingIntent);
    }

    /**
     * 取消配置服务器拉取配置定时器
     * 
     * @param context
     */
    public static void cancelPullTimer(Context context)
    {
        // Only the alarm recorded in mPendingIntent is cancelled; if none was scheduled in this
        // process the field is null and nothing happens.
        if (mPendingIntent != null)
        {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // The PendingIntent itself is cancelled and also removed from AlarmManager, then the
            // field is cleared so a repeated call does nothing.
            mPendingIntent.cancel();

            alarmManager.cancel(mPendingIntent);
            mPendingIntent = null;
        }
    }

    /**
     * 获取拉取周期时间
     * 
     * @return 返回拉取时间
     */
    private static String getPullPeriodTime()
    {
        String cmKeyName = "cm_platform_config";
        String cmKeyValue = "T760";
        // First lookup: the T760 entry of cm_platform_config gives an id, defaulting to "0", that
        // selects a row of the value list below.
        String uri = ConfigurationManager.getInstance().getUriFor(cmKeyName, cmKeyValue);
        String id = ConfigurationManager.getInstance().getValue(uri, "0");

        uri = ConfigurationManager.getInstance().getUriFor("cm_valuelist_config",
                                                           "key",
                                                           "T760");
        // Second lookup fetches the cm_valuelist_config rows; a missing bundle or list yields
        // null, which schedulePullTimer replaces with 1440.
        Bundle datas = ConfigurationManager.getInstance().getValuesByPart(uri);
        if (datas == null)
        {
            MyLog.e(TAG, "getPullPeriodTime: configDatas = =null");
            return null;
        }

        ArrayList<Bundle> bundlelist = datas.getParcelableArrayList("cm_valuelist_config");
        if (bundlelist == null)
        {
            MyLog.e(TAG, "getPullPeriodTime: bundles = =null");
            return null;
        }

        String strPeriodTime = null;
        // Each row is scanned for an "id" key equal to the id above, and that row's "value" entry
        // is taken as the period in minutes; break leaves only the inner key loop, so a later
        // matching row overrides an earlier one, and no match leaves null.
        for (Bundle bundle : bundlelist)
        {
            for (String xKey : bundle.keySet())
            {
                String xValue = (String)bundle.get(xKey);
                if ("id".equals(xKey) && id.equals(xValue))
                {
                    strPeriodTime = (String)bundle.get("value");
                    MyLog.i(TAG, "getPullPeriodTime: periodTime = " + strPeriodTime);
                    break;
                }
            }
        }
        return strPeriodTime;
    }

    /**
     * 判断是否会话过期
     * 
     * @param response
     * @return true 认为会话过期了
     */
    public static boolean isSessionOverdue(String response)
    {
        final String XML_TAG_ERROE_CODES = "error_code";
        // 只有包含错误码标签时才解析
        if (response.indexOf(XML_TAG_ERROE_CODES) == -1)
        {
            return false;
        }
        // Stays empty if parsing fails or no error_code element is found, which makes the result
        // false.
        String retReason = "";
        try
        {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT)
            {
                if (mXmlEventType == XmlPullParser.START_TAG)
                {
                    String attr = myXmlParser.getName();
                    // Only the first error_code element is read; the loop stops there.
                    if (XML_TAG_ERROE_CODES.equals(attr.trim()))
                    {
                        retReason = myXmlParser.nextText();
                        break;
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }

        // The session counts as expired only when the error_code text is exactly "103" with no
        // trimming, so " 103" or "1030" give false.
        MyLog.i(TAG, "retReason is " + retReason);

        // 此errorcode 认定为session过期
        return Integer.toString(103).equals(retReason);
    }

    /**
     * 解析reg消息
     * 
     * 此处返回result xml 的内容 . 0位 Result，1位服务器能力
     * 
     * @param response
     * @return
     */
    public static SparseArray<String> parseAppRegRspMsg(String response)
    {
        // Key 0 holds the Result text and key 1 the ServerCap text; an absent tag leaves its key
        // unset so get returns null, a repeated tag keeps the last value, and a parse error
        // returns whatever was stored before it.
        SparseArray<String> map = new SparseArray<String>();
        final String XML_TAG_RESULT = "Result";
        final String XML_TAG_SERVERCAP = "ServerCap";
        try
        {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(new ByteArrayInputStream(response.getBytes()), "UTF-8");
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT)
            {
                if (mXmlEventType == XmlPullParser.START_TAG)
                {
                    String attr = myXmlParser.getName();
                    if (XML_TAG_RESULT.equals(attr.trim()))
                    {
                        String retReason = myXmlParser.nextText();
                        map.put(0, retReason);

                        MyLog.d(TAG, "the retReason is " + retReason);
                    }
                    else if (XML_TAG_SERVERCAP.equals(attr.trim()))
                    {
                        String serverCap = myXmlParser.nextText();
                        map.put(1, serverCap);

                        MyLog.d(TAG, "the ServerCap is " + serverCap);
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "xml parse occur an exception " + e.toString());
        }

        return map;
    }

    /**
     * 从sm中获取CM服务器地址<br/>
     * 
     * @return 服务器地址
     */
    public static String getCMServerAddress()
    {
        SMManager.getDefaultManager().getNetworkVer();
        String serverAddress = null;
        // Versions of 400 or above, as integers from getNetworkVerion, take the server from SM
        // login info; lower or unknown versions (0 when empty) read the T753 configuration entry
        // instead.
        if (getNetworkVerion() >= 400)
        {
            Bundle loginInfo = SMManager.getDefaultManager().getDeviceLoginInfo(6);
            if (loginInfo != null)
            {
                serverAddress = loginInfo.getString("CfgServer", null);
                if (!TextUtils.isEmpty(serverAddress))
                {
                    serverAddress = "https://" + serverAddress;
                    return serverAddress;
                }
                return serverAddress;
            }
        }
        else
        {
            String cmKeyName = "cm_platform_config";
            String cmKeyValue = "T753";
            String uri = ConfigurationManager.getInstance().getUriFor(cmKeyName, cmKeyValue);
            // Default used when the T753 entry is absent; a configured value is returned
            // unchanged, with no scheme added.
            serverAddress = "https://cmserver.example:8443";
            serverAddress = ConfigurationManager.getInstance().getValue(uri, serverAddress);
            return serverAddress;
        }
        return serverAddress;
    }

    /**
     * <br/>
     * SHA2摘要算法与xml中的摘要结果对比<br/>
     * 
     * @param file
     * @param digestStr
     * @return
     */
    public static boolean isSHA2ResultRight(File file, String digestStr)
    {
        // Case is ignored because sha2Check returns upper-case hex; a null digestStr or a failed
        // hash never matches.
        String strAlgoCal = sha2Check(file);
        if ((strAlgoCal != null) && (strAlgoCal.equalsIgnoreCase(digestStr)))
        {
            return true;
        }

        // 验证失败，延迟1000毫秒后再校验一次
        try
        {

            // The pause blocks the calling thread; an interrupt only ends it early and is logged,
            // and the second check still runs.
            Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
            MyLog.e(TAG, "get a InterruptedException when Thread.sleep(1000)", e);
        }
        strAlgoCal = sha2Check(file);
        if ((strAlgoCal != null) && (strAlgoCal.equalsIgnoreCase(digestStr)))
        {
            return true;
        }

        MyLog.e(TAG, "failed digestStr=" + strAlgoCal);

        return false;
    }

    /**
     * <br/>
     * SHA2摘要算法<br/>
     * 
     * @param file
     * @return 返回经过 SHA256算法计算以后的摘要
     */
    public static String sha2Check(File file)
    {
        MessageDigest messagedigest = null;
        InputStream fis = null;
        try
        {
            messagedigest = MessageDigest.getInstance("SHA-256");
            fis = new FileInputStream(file);
            // The file is read in 8 KB chunks, so the whole file never has to fit in memory.
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fis.read(buffer)) != -1)
            {
                messagedigest.update(buffer, 0, len);
            }
            // The 32 digest bytes become 64 hex characters, upper-cased here; each exception path
            // returns null instead.
            return toHexString(messagedigest.digest()).toUpperCase();
        }
        catch (NoSuchAlgorithmException e)
        {
            MyLog.e(TAG, "AlgorithmException: SHA2,exception:" + e.toString());
            return null;
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "SHA-256 file is not found!");
            return null;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "some IOexception is happened in SHA-256 file");
            return null;
        }
        finally
        {
            // Closing happens after the result is computed, including on the null returns from the
            // catch blocks.
            if (null != fis)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "close stream occur an excepiton: " + e.toString());
                }
            }
        }
    }

    /**
     * <br/>
     * 字节数组转换为十六进制字符串<br/>
     * 
     * @param b
     * @return
     */
    public static String toHexString(byte[] b)
    {
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Each byte yields two characters, so the builder is sized to twice the array length.
        StringBuilder sb = new StringBuilder(b.length << 1);
        for (int i = 0; i < b.length; i++)
        {
            // Masking before the shift keeps each index within 0..15 even for negative bytes: 0xA7
            // gives high nibble 0xA as 'a' and low nibble 0x7 as '7', so "a7".
            sb.append(hexChar[(b[i] & 0xf0) >>> 4]);
            sb.append(hexChar[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 
     * 创建version_desc.xml文件 <br/>
     * 
     * @param newVersionParaMap HashMap<String, String> of version params
     * @param fileNamePath File.path which should be xxxxxx/xxx/version_desc.xml
     */
    public static void genVersionDescXML(Map<String, String> newVersionParaMap, String fileNamePath)
    {
        // Counts written entries so the last one can be followed by a bare newline instead of a
        // newline and tab.
        int item = 0;

        if (newVersionParaMap == null)
        {
            MyLog.w(TAG, "No valid parameter: map is null");
            return;
        }

        // At least one of MinVer and MaxVer must be non-blank, and VerNum, VerType and FileType
        // all must be; otherwise the method returns before any file is opened.
        if (TextUtils.isEmpty(newVersionParaMap.get("MinVer").trim())
            && TextUtils.isEmpty(newVersionParaMap.get("MaxVer").trim()))
        {
            MyLog.w(TAG, "No valid parameters: both MinVer and MaxVer are null ");
            return;
        }

        if (TextUtils.isEmpty(newVersionParaMap.get("VerNum").trim())
            || TextUtils.isEmpty(newVersionParaMap.get("VerType").trim())
            || TextUtils.isEmpty(newVersionParaMap.get("FileType").trim()))
        {
            MyLog.w(TAG, "No valid parameter, VerNum, VerType and FileType cannot be null");
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        FileOutputStream fos = null;
        File versionFile = null;

        try
        {
            versionFile = new File(fileNamePath);
            // Opening the stream replaces any existing file at that path.
            fos = new FileOutputStream(versionFile);
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");
            // Output is an XML declaration marked standalone, a newline, then a Version root whose
            // children each sit on their own tab-indented line, in the map's iteration order.
            serializer.startTag("", "Version");
            serializer.text("\n\t");
            for (String key : newVersionParaMap.keySet())
            {
                item++;
                serializer.startTag("", key);
                serializer.text(newVersionParaMap.get(key));
                serializer.endTag("", key);
                if (item == newVersionParaMap.size())
                {
                    serializer.text("\n");
                }
                else
                {
                    serializer.text("\n\t");
                }
            }
            serializer.endTag("", "Version");
            serializer.endDocument();
            MyLog.d(TAG, "the file " + fileNamePath + " is generated successfully.");
        }
        catch (IllegalArgumentException e)
        {
            // Serializer and I/O errors are only logged at debug level and the caller receives no
            // signal.
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        catch (IllegalStateException e)
        {
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        catch (IOException e)
        {
            MyLog.d(TAG, "genVersionDescXML occur an exception: " + e.toString());
        }
        finally
        {
            // fos is closed whether or not serialization succeeded.
            if (null != fos)
            {
                safeClose(fos);
            }
        }
    }

    /**
     * Closes a non-null stream, logging instead of throwing if close fails.
     */
    public static void safeClose(FileOutputStream fis)
    {
        if (null != fis)
        {
            try
            {
                fis.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "FileOutputStream close failed!");

            }
        }
    }

    /**
     * 读取version_desc.xml信息 <br/>
     * 
     * @param context 上下文
     * @return HashMap<String, String> versionParamMap 获取到的version_desc.xml
     */
    public static HashMap<String, String> readVersionDesc(Context context)
    {
        HashMap<String, String> versionParamMap = new HashMap<String, String>();
        InputStream myRawFileStream = null;
        // A raw id of 0 from ResourceUtil.getRawId is treated as the resource not existing and
        // gives null; otherwise a map is returned, possibly partial after a parse error.
        int resid = ResourceUtil.getRawId(context, "version_desc");
        if (resid == 0)
        {
            MyLog.d(TAG, "Can not find the raw resource:version_desc");
            return null;
        }

        myRawFileStream = context.getResources().openRawResource(resid);
        if (myRawFileStream == null)
        {
            MyLog.w(TAG, "R.raw.versionDesc cannot be found");
            return null;
        }
        try
        {
            XmlPullParserFactory xmlPullFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myXmlParser = xmlPullFactory.newPullParser();
            myXmlParser.setInput(myRawFileStream, "UTF-8");
            int mXmlEventType = myXmlParser.next();

            while (mXmlEventType != XmlPullParser.END_DOCUMENT)
            {
                if (mXmlEventType == XmlPullParser.START_TAG)
                {
                    String attr = myXmlParser.getName();
                    // Same flat layout as readXmlParser and genVersionDescXML: the Version root is
                    // skipped and each child's text is stored by its tag name.
                    if (!"Version".equals(attr))
                    {
                        versionParamMap.put(attr, myXmlParser.nextText());
                    }
                }
                mXmlEventType = myXmlParser.next();
            }

        }
        catch (XmlPullParserException e)
        {
            MyLog.d(TAG, "readVersionDesc occur an exception: " + e.toString());
        }
        catch (IOException e)
        {
            MyLog.d(TAG, "readVersionDesc occur an exception: " + e.toString());
        }

        // Reached after both normal and failed parsing, since the catch blocks fall through, so
        // the stream is closed either way.
        try
        {
            myRawFileStream.close();
        }
        catch (IOException e)
        {
            MyLog.d(TAG, "file close occur an exception: " + e.toString());
        }

        return versionParamMap;
    }

    /**
     * 是否为测试模式
     * 
     * @return
     */
    public static boolean isPlugTestMode(Context context)
    {
        // Reads the PLUGTESTINIT profile; a null or empty profile means test mode is off.
        String profile = XCAPAgent.getInstace().getUEProfile(context, ProfileType.PLUGTESTINIT);

        String mode = "";
        if (!TextUtils.isEmpty(profile))
        {
            // Only the exact text "true" of use-third-party-idms returns true; "TRUE" or a missing
            // node gives false.
            XPathSelector parseXml = new XPathSelector("//App-Server-Info/use-third-party-idms/text()");
            mode = parseXml.select(profile);
            MyLog.e(TAG, "ismode = " + mode);
            if ("true".equals(mode))
            {
                MyLog.e(TAG, "isPlugTestMode : mode = " + mode);
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * 是否使用直连直通模式
     * 
     * @param context
     * @return true
     */
    public static boolean isPlugTestDirectMode(Context context)
    {
        String profile = XCAPAgent.getInstace().getUEProfile(context, ProfileType.PLUGTESTINIT);

        String mode = "";
        if (!TextUtils.isEmpty(profile))
        {
            // Same rule as isPlugTestMode, but reading use-direct-mode.
            XPathSelector parseXml = new XPathSelector("//App-Server-Info/use-direct-mode/text()");
            mode = parseXml.select(profile);
            if ("true".equals(mode))
            {
                MyLog.e(TAG, "isPlugTestDirectMode : mode = " + mode);
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * 获取网络版本号的整型值
     * 
     * @return
     */
    public static int getNetworkVerion()
    {
        int networkVer = 0;
        // A null or empty version string gives 0, which getCMServerAddress treats as below 400;
        // otherwise NetHelper converts the string to an int.
        String version = SMManager.getDefaultManager().getNetworkVer();
        if (TextUtils.isEmpty(version))
        {
            MyLog.e(TAG, "getNetworkVerion version is empty");
            return networkVer;
        }
        networkVer = NetHelper.convertVersionToInt(version);
        return networkVer;
    }
}
