/*
 * Static string helpers for the location-service SDK. They join values into comma lists, turn user
 * numbers into XMPP-style addresses and back, and normalize address lists. They also
 * percent-encode attachment names and build map package paths. The methods keep no state;
 * crrectAddress reuses getArrayString for its final join, and getAttachDownloadPathFile builds on
 * getAndMakeAttachDir.
 */
package lte.trunk.tapp.sdk.lbs;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

public class LbsStringUtil
{
    private static final String TAG = "LbsStringUtil";
    
    /**
     * Joins elements with commas and no spaces, so a null element appears as "null"; null or empty
     * input gives null, not an empty string, and {1, 2} gives "1,2".
     */
    public static String getArrayString(Object[] objects)
    {
        String string = null;
        if (null == objects || objects.length == 0)
        {
            return string;
        }
        StringBuilder stringBuff = new StringBuilder();
        for (int i = 0; i < objects.length; i++)
        {
            stringBuff.append(objects[i]);
            if (i != objects.length - 1)
            {
                stringBuff.append(",");
            }
        }
        
        return stringBuff.toString();
    }
    
    /**
     * Each element passes through Utils.toSafeText before joining; the null, empty and separator
     * rules match getArrayString.
     */
    public static String getSafeArrayString(List<String> objects)
    {
        String string = null;
        if (null == objects || objects.size() == 0)
        {
            return string;
        }
        StringBuilder stringBuff = new StringBuilder();
        String str;
        for (int i = 0; i < objects.size(); i++)
        {
            str = objects.get(i);
            stringBuff.append(Utils.toSafeText(str));
            if (i != objects.size() - 1)
            {
                stringBuff.append(",");
            }
        }
        
        return stringBuff.toString();
    }
    
    /**
     * 功能描述：通过jid的@判断用户
     * 
     */
    public static String generateUserNumByJid(String jid)
    {
        String user = null;
        
        if (!TextUtils.isEmpty(jid))
        {
            int firstTag = jid.indexOf("@");
            // An @ at index 0 leaves no user part, so only a positive index counts: "1001@host"
            // gives "1001", while "@host", "1001" or an empty jid give null.
            if (firstTag > 0)
            {
                user = jid.substring(0, firstTag);
            }
        }
        
        return user;
    }
    
    public static String generateToJidByNum(String userNum, String xmpphost)
    {
        if (TextUtils.isEmpty(userNum) || TextUtils.isEmpty(xmpphost))
        {
            MyLog.e(TAG, "args err, userNum=" + Utils.toSafeText(userNum) + ",xmpphost="
                    + Utils.toSafeText(xmpphost));
            return null;
        }
        
        StringBuffer jidStringBuffer = new StringBuffer(userNum);
        if (userNum.indexOf("@") < 0)
        {
            jidStringBuffer.append("@broadcast.");
            jidStringBuffer.append(xmpphost);
        }
        
        return jidStringBuffer.toString();
    }
    
    /**
     * 功能描述：通过号码生成jid
     * 
     */
    public static String generateFromJidByNum(String userNum, String xmpphost)
    {
        if (TextUtils.isEmpty(userNum) || TextUtils.isEmpty(xmpphost))
        {
            MyLog.e(TAG, "args err, userNum=" + Utils.toSafeText(userNum) + ",xmpphost="
                    + Utils.toSafeText(xmpphost));
            return null;
        }
        
        StringBuffer jidStringBuffer = new StringBuffer(userNum);
        // Same rule as generateToJidByNum without the broadcast prefix: "1001" with host "h"
        // becomes "1001@h".
        if (userNum.indexOf("@") < 0)
        {
            jidStringBuffer.append("@");
            jidStringBuffer.append(xmpphost);
        }
        
        return jidStringBuffer.toString();
    }
    
    /**
     *  功能描述: 去掉地址后面的空格和重复地址
     * 
     */
    public static String crrectAddress(String nums)
    {
        if (TextUtils.isEmpty(nums))
        {
            return null;
        }
        
        ArrayList<String> numList = new ArrayList<String>();
        // Parts are trimmed, and empty or repeated parts are dropped before sorting and rejoining:
        // " 3,1, 3,,2" becomes "1,2,3", and input with no non-empty part gives null.
        String[] numStrings = nums.split(",");
        String string;
        for (int i = 0; i < numStrings.length; i++)
        {
            string = numStrings[i].trim();
            if (!TextUtils.isEmpty(string) && !numList.contains(string))
            {
                numList.add(string);
            }
        }
        if (numList.size() > 0)
        {
            String[] newNum = new String[numList.size()];
            numList.toArray(newNum);
            // The sort is lexicographic, so "10" comes before "9".
            Arrays.sort(newNum);
            String correctString = getArrayString(newNum);
            return correctString;
        }
        
        return null;
    }
    
    public static String encodingAttachment(String attachment)
    {
        char[] chars = attachment.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            // URLEncoder would turn a space into "+", so spaces are written as %20 here; every
            // other character is encoded on its own as UTF-8, so "a b#" becomes "a%20b%23".
            // attachment must be non-null.
            if (' ' == c)
            {
                sb.append("%20");
                continue;
            }
            
            try
            {
                String encoded = URLEncoder.encode(String.valueOf(c), "UTF-8");
                sb.append(encoded);
            }
            catch (UnsupportedEncodingException e)
            {
                MyLog.e(TAG, "UnsupportedEncodingException ", e);
            }
        }
        
        return sb.toString();
    }
    
    public static String processFileName(String fileName)
    {
        // Only one kind of character is replaced: '#' if present, otherwise '*'. So "a#b*c"
        // becomes "a_b*c" and "a*b" becomes "a_b".
        if (-1 != fileName.indexOf("#"))
        {
            fileName = fileName.replace("#", "_");
        }
        else if (-1 != fileName.indexOf("*"))
        {
            fileName = fileName.replace("*", "_");
        }
        return fileName;
    }
    
    public static String getAttachDir(long packageId)
    {
        // The id is appended directly to "maps" and the result ends with a separator, so id 7
        // gives <filesDir>/maps7/; RuntimeEnv.appContext must be set first.
        String relativePath = "maps" + packageId + File.separator;
        String fileDir = RuntimeEnv.appContext.getFilesDir() + File.separator + relativePath;
        return fileDir;
    }
    
    /**
     * 获取maps包的目录，并在目录不存在时自动创建
     * 
     * @return maps包目录
     */
    public static String getAndMakeAttachDir()
    {
        String relativePath = "maps";
        String fileDir = RuntimeEnv.getTAppAbsolutePath(relativePath);
        return fileDir;
    }
    
    /**
     * 功能描述:获取maps本地地图包的目录
     * 
     * @return String 返回地图包路径
     */
    public static String getAndMakeLocalMapDir()
    {
        String relativePath = "maps_local";
        String fileDir = RuntimeEnv.getTAppAbsolutePath(relativePath);
        return fileDir;
    }
    
    /**
     * 功能描述：文件路径和文件名，不存在则创建
     * 
     */
    public static String getAttachDownloadPathFile(String filename, String areacode)
    {
        String fileDir = getAndMakeAttachDir();
        MyLog.i(TAG, "fileDir=" + Utils.toSafeText(fileDir) + ",FileName  = "
                + Utils.toSafeText(filename));
        // Area code and file name are joined with an underscore, so area code "A1" and "x.map"
        // give <maps dir>/A1_x.map.
        String pathName = fileDir + File.separator + areacode + "_" + filename;
        return pathName;
    }
    
    public static String transactSQLInjection(String input)
    {
        // Because . does not match line breaks, each line holding a quote, a semicolon or "--" is
        // replaced as a whole by one space, and other lines are kept. For example, "x' OR 1"
        // becomes " ". input must be non-null.
        input = input.replaceAll(".*([';]+|(--)+).*", " ");
        
        return input;
    }
}
