/*
 * Static helpers for the message module: parsing the name part of an XMPP address, copying
 * attachment files into a per-user folder under the app's files directory, creating folders,
 * closing streams, converting between bytes and lowercase hex text, reading a whole file into a
 * byte array and writing one back, and storing a per-user flag in shared preferences. Both copy
 * methods build the target folder with getDirectoryFromFoldname, stream the file in 2 KB chunks,
 * and call closeStream in finally, so both streams are released even when the copy throws.
 */
package lte.trunk.tapp.sms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lte.trunk.tapp.sdk.common.AES;
import lte.trunk.tapp.sdk.common.RuntimeEnv;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sms.utils.SmsDeUtils;
import lte.trunk.tms.api.sm.SMManager;

/**
 * 字符串操作类.<br>
 *
 */
public class StringUtils
{
    private static final String TAG = "StringUtils";
    
    /**
     * 名字最大长度
     */
    public static final int FILE_NAME_MAX_LENTH = 150;
    
    //每个人保存了偏好设置
    public static final String PREF_NAME_STATUS_MSG_SENT_STATICS = "pref_name_status_msg_sent_statics";
    /**
     * Prefix of the preference key; setStatMsgInited appends the current user name, so each user
     * has a separate flag.
     */
    public static final String USER_HAS_SET_STATUS = "stat_edit_inited_before_";
    
    /**
     * 解析XMPP格式的地址，取得name<br>
     * 例如：xxx@yyy，返回xxx
     * 
     * @param XMPPAddress xmpp地址
     * @return <br>
     *         解析后的名字
     */
    public static String parseName(String XMPPAddress)
    {
        if (XMPPAddress == null)
        {
            return null;
        }
        
        // The last '@' is used, so "a@b@c" yields "a@b".
        int atIndex = XMPPAddress.lastIndexOf("@");
        // Covers both a missing '@' (-1) and one at index 0: "@host" and "plain" both give "",
        // which differs from the null returned for null input.
        if (atIndex <= 0)
        {
            return "";
        }
        return XMPPAddress.substring(0, atIndex);
    }
    
    /**
     * 将一个文件复制到另一个目录，文件名后加当前毫秒数；文件名过长时以时间+当前毫秒数命名文件<br>
     * 
     * @param filePath String 原文件路径
     * @param userName String
     * @param foldername String 目标子目录
     * @throws Exception
     * @return<br> String
     */
    public static String copyFileToDirTimeZoon(String filePath, String userName,String foldername) throws Exception
    {
        FileInputStream streamIn = null;
        BufferedOutputStream outStream = null;
        int byteRead = 0;
        try
        {
            File source = new File(filePath);
            File copyTo;
            
            String filename = "";
            String suffixal = "";
            
            // Splits at the last dot: "report.final.pdf" gives filename "report.final" and
            // suffixal ".pdf"; a name with no dot keeps an empty suffix.
            if (source.getName().contains("."))
            {
                filename = source.getName().substring(0, source.getName().lastIndexOf("."));
                suffixal = source.getName().substring(source.getName().lastIndexOf("."));
            }
            else
            {
                filename = source.getName();
            }
            
            // 文件名非常长
            if (filename.length() > FILE_NAME_MAX_LENTH)
            {
                // In the long-name case the base name is dropped and only the text after the last
                // dot is kept, so the copy becomes "<yyyyMMddHHmmss>_<millis>.<ext>".
                String[] filePathSplit = source.getName().split("\\.");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String strTime = formatter.format(curDate);
                copyTo =
                    new File(getDirectoryFromFoldname(RuntimeEnv.frmContext.getFilesDir() + "/" + AES.encrypt(userName)
                        + "/"+foldername)
                        + File.separator + strTime + '_' + System.currentTimeMillis() + '.'
                        + filePathSplit[filePathSplit.length - 1]);
                
            }
            else
            {
                // Normal case appends the current milliseconds before the suffix, e.g.
                // "report.final_<millis>.pdf", so repeated copies of one source get distinct names
                // instead of overwriting.
                copyTo =
                    new File(getDirectoryFromFoldname(RuntimeEnv.frmContext.getFilesDir() + "/" + AES.encrypt(userName)
                        + "/"+foldername)
                        + File.separator + filename + '_' + System.currentTimeMillis() + suffixal);
            }
            
            streamIn = new FileInputStream(source);
            outStream = new BufferedOutputStream(new FileOutputStream(copyTo));
            
            // 2048-byte buffer; read returns -1 at end of stream, which also ends the loop.
            byte[] buffer = new byte[1024 << 1];
            
            while ((byteRead = streamIn.read(buffer)) > 0)
            {
                outStream.write(buffer, 0, byteRead);
            }
           // The returned value is the canonical path of the copy, not the source path that was
           // passed in.
           filePath = copyTo.getCanonicalPath();
            MyLog.i(TAG, "getAttach copyTofilePath = " + Utils.toSafeText(filePath));
            
        }
        catch (FileNotFoundException e)
        {
            throw new Exception("File not found");
        }
        catch (IOException e)
        {
            // IOException is rethrown unchanged, while FileNotFoundException, caught first, and
            // any other exception are replaced by new Exceptions with fixed messages, dropping the
            // original cause.
            throw e;
        }
        catch (Exception e)
        {
            throw new Exception("Corrupt or deleted file???");
        }
        finally
        {
            closeStream(streamIn);
            closeStream(outStream);
        }
        return filePath;
    }
    
    /**
     * 将一个文件复制到一个目录另一个目录，采用压缩包
     * 
     * @param filePath String
     * @param userName String
     * @throws Exception
     * @return<br> String
     */
    public static String copyFileToLocalDirZoon(String filePath, String userName,String foldername,String packId) throws Exception
    {
        FileInputStream streamIn = null;
        BufferedOutputStream outStream = null;
        int byteRead = 0;
        try
        {
            File source = new File(filePath);
            File copyTo;
            String filename = "";
            String suffixal = "";
            
            if (source.getName().contains("."))
            {
            	filename = source.getName().substring(0,source.getName().lastIndexOf("."));
            	suffixal = source.getName().substring(source.getName().lastIndexOf("."));
            }
            else
            {
                filename = source.getName();
            }
            String out = RuntimeEnv.frmContext.getFilesDir().getAbsolutePath();
            // When SmsDeUtils.isSupportDe is set, the root moves from the context's files
            // directory to the "files" folder under SmsDeUtils.getDeFileDir().
            if(SmsDeUtils.isSupportDe)
        	{
        		out = SmsDeUtils.getDeFileDir() + File.separator + "files";
        	}
            
            // 文件名非常长
            if (filename.length() > FILE_NAME_MAX_LENTH)
            {
                String[] filePathSplit = source.getName().split("\\.");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                String strTime = formatter.format(curDate);
                copyTo =
                    new File(getDirectoryFromFoldname(out + "/" + AES.encrypt(userName)
                        + "/"+foldername+"/"+packId)
                        + File.separator + strTime + '_' + System.currentTimeMillis() + '.'
                        + filePathSplit[filePathSplit.length - 1]);
            }
            else
            {
                copyTo =
                    new File(getDirectoryFromFoldname(out + "/" + AES.encrypt(userName)
                        + "/"+foldername+"/"+packId)
                        + File.separator + filename + suffixal);
            }
            
            //防止重复文件生成
            if(filePath.equalsIgnoreCase(copyTo.getCanonicalPath()))
            {
                MyLog.i(TAG, "input path is equal to output path, not copy file");
                return  copyTo.getCanonicalPath();
            }
            
            streamIn = new FileInputStream(source);
            outStream = new BufferedOutputStream(new FileOutputStream(copyTo));
                        
            byte[] buffer = new byte[1024 << 1];
            while ((byteRead = streamIn.read(buffer)) > 0)
            {
                outStream.write(buffer, 0, byteRead);
            }
            
            filePath = copyTo.getCanonicalPath();
            MyLog.i(TAG, "getAttach copyTofilePath = " + Utils.toSafeText(filePath));
            
        }
        catch (FileNotFoundException e)
        {
            throw new Exception("File not found");
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new Exception("Corrupt or deleted file???");
        }
        finally
        {
            closeStream(streamIn);
            closeStream(outStream);
        }
        return filePath;
    }
    
    /**
     * Stores setStat under the key USER_HAS_SET_STATUS plus the user name from SMManager; mode 0
     * is Context.MODE_PRIVATE, and apply() writes to disk asynchronously.
     */
    public static void  setStatMsgInited(Context context, boolean setStat)
    {
    	
    	SharedPreferences settings =  context.getSharedPreferences(PREF_NAME_STATUS_MSG_SENT_STATICS, 0);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	String userName = SMManager.getDefaultManager().getUserName();
    	editor.putBoolean(USER_HAS_SET_STATUS + userName, setStat);
    	editor.apply();
    }
    
    /**
     * 文件夹的路径
     *
     * @param foldername String
     * @return<br> String
     */
    public static String getDirectoryFromFoldname(String foldername)
    {
        // Null or empty input returns null, and callers that concatenate the result with a file
        // name would then build a path starting with "null".
        if (TextUtils.isEmpty(foldername))
        {
            MyLog.i(TAG, "getDirectoryFromFoldname foldername is null.");
            return null;
        }

        File file = new File(foldername);
        if (!file.exists())
        {
            // A failed mkdirs is only logged; the canonical path is still returned, so a later
            // FileOutputStream on it fails instead.
            if (!file.mkdirs())
            {
                MyLog.i(TAG, "getDirectoryFromFoldname mkdirs fail..");                
            }
        }

        try
        {
            return file.getCanonicalPath();
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "file create fail");
        }
        
        return null;
    }
    
    /**
     * 关闭数据流.<br>
     * 
     * @param inputStream FileInputStream
     */
    public static void closeStream(Closeable inputStream)
    {
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "closeStream IOException", e);
            }
        }
    }
    
    /**
     * byte[] to string
     * 
     * @param bArray
     * @return
     */
    public static final String bytesToHexString(byte[] bArray)
    {
        // Null and empty arrays both give "".
        if (bArray == null || bArray.length == 0)
        {
            return "";
        }
        
        StringBuffer sb = new StringBuffer(bArray.length);
        byte high = 0;
        byte low = 0;
        for (int i = 0; i < bArray.length; i++)
        {
            // Shifting a negative byte sign-extends, so the mask keeps only the high nibble: 0xA5
            // (-91) >> 4 is -6, and -6 & 0xf is 10, printed as "a"; the low nibble 5 gives "5",
            // producing "a5". Each byte always yields two lowercase digits.
            high = (byte)(bArray[i] >> 4);
            high = (byte)(high & 0xf);
            low = (byte)(bArray[i] & 0xf);
            sb.append(Integer.toHexString(high));
            sb.append(Integer.toHexString(low));
        }
        return sb.toString();
    }
    
    /**
     * string to byte[]
     * 
     * @param hex
     * @return
     */
    public static byte[] hexStringToByte(String hex)
    {
        // Two characters per byte; with an odd length the last character is ignored. hex must not
        // be null.
        int len = (hex.length() / 2);
        byte[] result = new byte[len];
        char[] achar = hex.toCharArray();
        for (int i = 0; i < len; i++)
        {
            String tmp0 = "0x" + achar[i * 2];
            String tmp1 = "0x" + achar[i * 2 + 1];
            
            // Each character is decoded alone as "0x" plus that character, so any non-hex
            // character throws NumberFormatException. For "a5", the values 10 and 5 give (10 << 4)
            // + 5 = 165, stored as byte -91.
            int byteHigh = Integer.decode(tmp0);
            int byteLow = Integer.decode(tmp1);
            result[i] = (byte)((byteHigh << 4) + byteLow);
        }
        return result;
    }
    
    /**
     * get byte[] from file
     * 
     * @param filePath file path
     * @return byte
     */
    public static byte[] getBytes(String filePath)
    {
        byte[] buffer = null;
        File file = new File(filePath);
        
        // File.length() is 0 for a missing file, so missing and empty files both return null here.
        if (file.length() > Integer.MAX_VALUE || file.length() <= 0)
        {
            MyLog.i(TAG, "this file is max int.");
            return null;
        }
        
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream((int)file.length());
            int n;
            // The read buffer is as large as the whole file, so one read usually fills it and the
            // loop ends on the following -1.
            byte[] b = new byte[(int)file.length()];
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            // Left null when any exception is caught, so null is the only failure signal to the
            // caller.
            buffer = bos.toByteArray();
        }
        // lint中分类处理
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "invalid file .");
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "getBytes IOException :", e);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "Exception :", e);
        }
        finally
        {
            StringUtils.closeStream(fis);
            StringUtils.closeStream(bos);
        }
        
        return buffer;
    }
    
    /**
     * get file from byte[]
     * 
     * @param bfile data
     * @param filePath file path
     */
    public static void getFile(byte[] bfile, String filePath)
    {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try
        {
            File file = new File(filePath);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            // Any exception is logged and not rethrown, so the caller cannot tell whether the
            // bytes were written.
            bos.write(bfile);
            FileDescriptor fd = fos.getFD();
            fd.sync();

        }
        // lint中分类处理
        catch (Exception e)
        {
            MyLog.e(TAG, "getFile Exception :", e);
        }
        finally
        {
            // bos is closed before fos so its buffered bytes are flushed into fos first;
            // fos.close() afterwards is then a second close of the same stream.
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e1)
                {
                    MyLog.e(TAG, "getFile IOException :", e1);
                }
            }
            
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e1)
                {
                    MyLog.e(TAG, "getFile IOException :", e1);
                }
            }
        }
    }
}
