/*
 * Helpers for app file paths and storage checks. changeFileGroup looks up the app's own uid
 * through PackageManager and passes it to CommandLineUtil to change the owner and mode of a file.
 * checkFilesize combines a fixed 4 GB cap with the free space that getAvailSpace reports for the
 * file's parent directory. The path helpers return an empty string when given no context.
 */
package lte.trunk.tapp.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import lte.trunk.tapp.sdk.log.MyLog;

public class FileUtils
{
    private static final String TAG = "FileUtils";

    /**
     * Equals 2^32 bytes; getAvailSpace also returns it when the partition cannot be measured.
     */
    public static final long MAX_SIZE = 4294967296L;// 存储文件最大限制（4GB）

    /**
     * Returns the app's Linux uid as decimal text, or null when the context is null or the package
     * lookup fails.
     */
    private static String getOwnUid(Context context)
    {
        String uidStr;
        if(context != null)
        {
            try{
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
                uidStr = String.valueOf(ai.uid);
                return uidStr;
            }catch (PackageManager.NameNotFoundException e){
                MyLog.e(TAG, "getOwnUid NameNotFoundException e");
                return null;
            }
        }
        else
        {
            MyLog.e(TAG, "getOwnUid context == null");
            return null;
        }
    }

    /**
     * 更改文件的用户组
     * @param context        （必填）
     * @param filePath  （必填）
     */
    public static boolean changeFileGroup(Context context, String filePath)
    {
        if( context == null || TextUtils.isEmpty(filePath) )
        {
            MyLog.e(TAG, "changeFileGroup context == null or path isEmpty");
            return false;
        }

        String uidStr = getOwnUid(context);
        if(TextUtils.isEmpty(uidStr))
        {
            MyLog.e(TAG, "changeFileGroup getOwnUid uid isEmpty");
            return false;
        }

        // Only the chmod result is returned, so a failed chown is logged but not reported to the
        // caller.
        boolean flag = CommandLineUtil.chown(uidStr, uidStr, "system", filePath);
        MyLog.i(TAG, "changeFileGroup chown flag = " + flag);
        flag = CommandLineUtil.chmod(uidStr, "0660", filePath);
        MyLog.i(TAG, "changeFileGroup chmod flag = " + flag);
        return flag;
    }
    public static String getDataAbsolutePath(Context contxt, String str) {
        if (contxt == null) {
            return "";
        }
        // Builds a path under the app's internal files directory and has FileUtility.mkdirs create
        // it; a null context gives "".
        String myPath = contxt.getFilesDir() + File.separator + str;
        FileUtility.mkdirs(myPath);
        return myPath;
    }

    public static String getDatabasePath(Context context, String name) {
        if (context == null)
            return "";

        // Returns "" rather than null when there is no context or no file.
        File f = context.getDatabasePath(name);
        if (f == null)
            return "";

        String path = f.getPath();
        return path;
    }
    /**
     * 检查文件路径，文件大小是否可用：同时满足两个条件才返回true
     *  1、总的文件大小小于4GB
     *  2、文件所在分区有足够空间放下文件
     *
     * @param path      文件绝对路径（必填）
     * @param fileSize  文件大小，单位byte
     * @return false:不可用
     */
    public static boolean checkFilesize(String path, long fileSize)
    {
        boolean bRet = false;

        if (TextUtils.isEmpty(path))
        {
            return bRet;
        }
        try
        {
            // 检查可用空间是否满足，获取分区
            File file = null;

            file = new File(path);
            // Resolves the canonical path first so the parent is a real directory that StatFs can
            // measure; a path with no parent fails.
            String absolutePath = file.getCanonicalPath();

            File absolutefile = new File(absolutePath);
            String parentPath = absolutefile.getParent();

            if (TextUtils.isEmpty(parentPath))
            {
                MyLog.i(TAG, " checkFilesize parentPath is null");

                return false;
            }

            // 文件总大小未大于4G同时剩余空间容纳得下文件
            if (fileSize <= MAX_SIZE && getAvailSpace(parentPath)>fileSize)
            {
                bRet = true;
            }
        }
        catch (IOException e)
        {
            // An IOException from canonicalization leaves the result false.
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * 获取文件所在分区剩余空间大小
     * @param filePath      文件绝对路径（必填）
     * @return              剩余空间大小，单位byte
     */
    public static long getAvailSpace(String filePath)
    {
        long aa;
        StatFs sf;

        try
        {
            sf = new StatFs(filePath);
        }
        catch (Exception e)
        {
            MyLog.e(TAG, "getAvailSpace exception:");
            // When the path cannot be measured, MAX_SIZE is returned, so checkFilesize then
            // accepts only sizes below 4 GB.
            return MAX_SIZE;
        }

        // API 18 adds the long getters; before that the int values are multiplied into the long
        // aa, e.g. 4096-byte blocks times 1000 free blocks gives 4,096,000 bytes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            aa = sf.getBlockSizeLong();
            aa *= sf.getAvailableBlocksLong();
        }
        else
        {
            aa = sf.getBlockSize();
            aa *= sf.getAvailableBlocks();
        }

        MyLog.i(TAG, "getAvailSpace size:" + aa);

        return aa;
    }


}
