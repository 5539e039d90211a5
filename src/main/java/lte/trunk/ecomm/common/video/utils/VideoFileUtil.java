/*
 * Copies a directory tree, compares folder sizes, reports file sizes and keeps the state of a file
 * migration task in SharedPreferences. copyFolder gets the source entries from getFilesData in
 * FileModifiedComparator order, copies regular files byte by byte and recurses into
 * subdirectories. getFolderSizes sums file lengths recursively and can stop at the first non-zero
 * total, which isFileAvailable uses as a quick has-data test. isFileMoveEnable reads the stored
 * state, records STATE_NO_DATA when a fixed source folder holds no data, and reports whether the
 * migration still needs to run. checkFolder compares a source and its copy by total size.
 */
package lte.trunk.ecomm.common.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lte.trunk.ecomm.common.video.file.FileModifiedComparator;
import lte.trunk.tapp.sdk.common.Utils;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 视频文件工具类
 */
public class VideoFileUtil {
    private static final String TAG = "VideoFileUtil";

    private static final int BUFFER_SIZE = 1024;

    /**
     * Task states stored under the key "state" by setFileTaskState; STATE_INIT is also what
     * getFileTaskState reads when nothing has been stored.
     */
    public static final int STATE_INIT = 0;

    public static final int STATE_COPY_FINISH = 1;

    public static final int STATE_SUCCESS = 2;

    public static final int STATE_NO_DATA = 3;

    public static final int STATE_FAIL = -1;

    /**
     * copyFolder 文件复制
     *
     * @param srcPath
     *            源目录
     * @param destPath
     *            目的目录
     * @return boolean
     */
    public static boolean copyFolder(String srcPath, String destPath) {
        // Returns false when the source is missing, the destination cannot be created, the source
        // has no entries, an entry is not a readable regular file, or any exception occurs; an
        // existing destination folder is reused.
        MyLog.i(TAG, "copyFolder srcPath: " + Utils.toSafeText(srcPath));
        MyLog.i(TAG, "copyFolder destPath: " + Utils.toSafeText(destPath));
        try {
            File srcFile = new File(srcPath);
            if (!srcFile.exists()) {
                MyLog.e(TAG, "srcFile is not available.");
                return false;
            }

            File destFile = new File(destPath);
            if (!destFile.exists()) {
                // Condition: local directory doesn't exists, make the
                // dir
                if (!destFile.mkdirs()) {
                    MyLog.e(TAG, "cannot create directory:" + Utils.toSafeText(destPath));
                    return false;
                }
                MyLog.i(TAG, "destFile:  create directory." + Utils.toSafeText(destFile.getName()));
            }

            // A null or empty listing ends the copy with false, so an empty source folder is never
            // copied.
            String[] files = getFilesData(srcFile);
            if (files == null || files.length == 0) {
                MyLog.i(TAG, "Folder :" + Utils.toSafeText(srcPath) + "is null");
                return false;
            }

            int itemp = 0;
            String file;
            // 按最后修改日期排序后循环copy
            File temp;
            for (String file1 : files) {
                file = file1;
                MyLog.i(TAG, itemp + ": file = " + Utils.toSafeText(file));
                itemp++;
                // Avoids a doubled separator when the caller's path already ends with one.
                if (srcPath.endsWith(File.separator)) {
                    temp = new File(srcPath + file);
                } else {
                    temp = new File(srcPath + File.separator + file);
                }
                // One failing entry aborts the whole copy and returns false, leaving the files
                // already copied in place.
                if (!temp.isDirectory()) { // a regular file
                    if (!temp.exists()) { // file no longer present
                        MyLog.i(TAG, "copyFolder: srcFile is not available.");
                        return false;
                    } else if (!temp.isFile()) {
                        MyLog.i(TAG, "copyFolder:  srcFile is not file.");
                        return false;
                    } else if (!temp.canRead()) {
                        MyLog.i(TAG, "copyFolder:  srcFile cannot read.");
                        return false;
                    }
                    // Step - 3.2 prepare data I/O streams
                    MyLog.i(TAG, itemp + " start copy real file :" + Utils.toSafeText(file));
                    FileInputStream fis = new FileInputStream(temp);
                    // The copy keeps the source name, and FileOutputStream replaces any existing
                    // file of that name in the destination.
                    FileOutputStream fos = new FileOutputStream(destPath + "/" + (temp.getName()));

                    // Step - 3.3 read data from fis to fos
                    byte[] b = new byte[BUFFER_SIZE];
                    int len;
                    // Copies in chunks of BUFFER_SIZE bytes; read returns -1 at end of file, and
                    // len can be smaller than the buffer on the last chunk.
                    while ((len = fis.read(b)) != -1) {
                        fos.write(b, 0, len);
                    }
                    fis.close();
                    fos.flush();
                    fos.close();
                    MyLog.i(TAG, itemp + ": real file copy finish!");
                } else {
                    MyLog.i(TAG, Utils.toSafeText(file) + " isSubDirectory");
                    // Subdirectories are copied recursively into a folder of the same name under
                    // destPath.
                    copyFolder(srcPath + "/" + file, destPath + "/" + file);
                }
            }
            return true;
        } catch (Exception e) {
            MyLog.i(TAG, "copyFolder Exception: " + e.toString());
        }
        return false;
    }

    /**
     * getFilesData 获取文件列表
     *
     * @param targetFile
     *            目标目录
     * @return String[] 文件名数组
     */
    private static String[] getFilesData(File targetFile) {
        // Returns null for a null target, for a path listFiles cannot list (not a directory, or an
        // I/O error), or for an empty directory; otherwise it returns only the entry names, in
        // comparator order.
        if (targetFile == null) {
            MyLog.i(TAG, "getFilesData targetFile is null");
            return null;
        }

        File file;
        List<File> fileList = new ArrayList<>();
        File[] files = targetFile.listFiles();

        if (files != null && files.length > 0) {
            Collections.addAll(fileList, files);
            int fileListSize = fileList.size();
            if (fileListSize < 0) {
                MyLog.i(TAG, "getFileData fileListSize error");
                return null;
            }

            // 按最后修改日期排序
            if (fileList.size() > 1) {
                Collections.sort(fileList, new FileModifiedComparator());
            }

            List<String> fileNameList = new ArrayList<>();
            for (int i = 0; i < fileListSize; i++) {
                file = fileList.get(i);
                fileNameList.add(file.getName());
            }
            String[] filesData = new String[fileNameList.size()];
            fileNameList.toArray(filesData);
            return filesData;
        }
        MyLog.i(TAG, "getFileData files is null");
        return null;
    }

    /**
     * @param folderPath
     *            文件夹路径
     * @return boolean 是否存在
     */
    public static boolean isFolderExists(String folderPath) {
        File folder = new File(folderPath);
        return folder.exists();
    }

    /**
     * 递归求取目录大小
     *
     * @param f
     *            文件路径
     * @param sizeMoreThanZeroReturn
     *            是否大于0就返回。true代表是，false代表否
     * @return long 文件大小
     */
    public static long getFolderSizes(File f, boolean sizeMoreThanZeroReturn) {
        // Sums file lengths depth-first. When sizeMoreThanZeroReturn is true it stops at the first
        // positive running total: for files of 0, 10 and 20 bytes it returns 10 after the second
        // file. A missing path gives 0, and so does a plain file, because listFiles returns null
        // for it.
        long size = 0;
        if (f != null && f.exists()) {
            File[] fileList = f.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSizes(fileList[i], sizeMoreThanZeroReturn);
                        if (sizeMoreThanZeroReturn && size > 0) {
                            return size;
                        }
                    } else {
                        long fileSize = fileList[i].length();
                        size = size + fileSize;
                        MyLog.i(TAG, i + " :" + fileSize);
                        if (sizeMoreThanZeroReturn && size > 0) {
                            return size;
                        }
                    }
                }
            }
            return size;
        }
        return 0;
    }

    /**
     * 校验文件夹
     *
     * @param srcFolderPath
     *            源文件夹路径
     * @param destFolderPath
     *            将要保存的文件夹路径
     * @return boolean
     */
    public static boolean checkFolder(String srcFolderPath, String destFolderPath) {
        boolean bRet = false;
        try {
            File srcFile = new File(srcFolderPath);
            File destFolder = new File(destFolderPath);

            // Only total byte counts are compared, not names or contents; two missing folders both
            // give 0 and count as a match.
            long srcSize = getFolderSizes(srcFile, false);
            long destSize = getFolderSizes(destFolder, false);

            MyLog.i(TAG, "checkFolder srcSize: " + srcSize + ", destSize: " + destSize);

            if (srcSize == destSize) {
                bRet = true;
            }
        } catch (Exception e) {
            MyLog.e(TAG, "checkFolder Exception: " + e.getMessage());
        }
        return bRet;
    }

    /**
     * 设置文件任务状态
     *
     * @param context
     *            上下文
     * @param state
     *            任务状态
     */
    public static void setFileTaskState(Context context, int state) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getFileTaskState already sees the new value.
        SharedPreferences sp = context.getSharedPreferences("upload_file_shared_pref_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("state", state);
        edit.apply();
        MyLog.i(TAG, "setFileTaskState =" + stateToString(state));
    }

    /**
     * 获取文件任务状态
     *
     * @param context
     *            上下文
     * @return int
     */
    public static int getFileTaskState(Context context) {
        SharedPreferences sp = context.getSharedPreferences("upload_file_shared_pref_name", Context.MODE_PRIVATE);
        int state = sp.getInt("state", STATE_INIT);
        MyLog.i(TAG, "getDBTaskState " + stateToString(state));
        return state;
    }

    /**
     * 是否启动文件迁移
     *
     * @param context
     *            上下文
     * @return boolean
     */
    public static boolean isFileMoveEnable(Context context) {
        int state = getFileTaskState(context);
        // Only the initial state triggers the disk check; a missing or empty source folder is
        // stored as STATE_NO_DATA, so later calls skip the check.
        if (state == STATE_INIT) {
            boolean fileExist = isFileAvailable("/data/user_de/0/lte.trunk.tapp.telephony/files/lte_pix");
            if (!fileExist) {
                setFileTaskState(context, STATE_NO_DATA);
                state = STATE_NO_DATA;
            }
        }
        // Success, no-data and fail are final states; STATE_INIT with data, STATE_COPY_FINISH or
        // any unknown value means the move should run.
        boolean launch = !(state == STATE_SUCCESS || state == STATE_NO_DATA || state == STATE_FAIL);
        MyLog.i(TAG, "launchFileMoveEnable: " + launch);
        return launch;
    }

    private static boolean isFileAvailable(String dbFolderPath) {
        boolean available = false;
        boolean isFolderExists = isFolderExists(dbFolderPath);
        if (isFolderExists) {
            File file = new File(dbFolderPath);
            // 目录大小大于0即为有数据
            long dataSize = getFolderSizes(file, true);
            available = (dataSize > 0);
        } else {
            MyLog.i(TAG, "isFileAvailable: folder not exists");
        }
        return available;
    }

    /**
     * 状态转字符串
     *
     * @param state
     *            状态
     * @return String
     */
    public static String stateToString(int state) {
        // Unknown values fall through to the default branch and print as "init".
        String str = "init";
        switch (state) {
            case STATE_INIT:
                str = "init";
                break;
            case STATE_FAIL:
                str = "fail";
                break;
            case STATE_SUCCESS:
                str = "success";
                break;
            case STATE_COPY_FINISH:
                str = "copy fiish";
                break;
            case STATE_NO_DATA:
                str = "nodata";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * 获取文件大小
     *
     * @param filePath
     *            文件路径地址
     * @return long 文件大小单位是字节
     */
    public static long getFileSize(String filePath) {
        // Returns -1 for an empty path, a path that cannot be made canonical, or a file that does
        // not exist; otherwise returns the length in bytes.
        if (TextUtils.isEmpty(filePath)) {
            MyLog.i(TAG, "getFileSize filePath is empty");
            return -1;
        }

        // The path is resolved to canonical form, with "." and ".." segments and symbolic links
        // resolved, before the existence check.
        String safeFilePath = getCanonicalPath(filePath);
        if (TextUtils.isEmpty(safeFilePath)) {
            MyLog.i(TAG, "getFileSize safeFilePath is empty");
            return -1;
        }

        File file = new File(safeFilePath);
        if (file.exists()) {
            return file.length();
        } else {
            MyLog.e(TAG, "getFileSize file not exist!");
            return -1;
        }
    }

    /**
     * 获取规范路径，失败返回null
     */
    private static String getCanonicalPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            MyLog.i(TAG, "getCanonicalPath filePath is null");
            return null;
        }
        File f = new File(filePath);
        try {
            // An IOException while resolving the path is turned into a null result.
            return f.getCanonicalPath();
        } catch (IOException e) {
            MyLog.i(TAG, "getCanonicalPath IOException");
        }
        return null;
    }
}
