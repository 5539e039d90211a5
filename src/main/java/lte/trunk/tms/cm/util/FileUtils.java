/*
 * Static helpers for plain file access: an existence check, whole-file reads into a byte array,
 * synced byte writes, directory creation and a recursive case-insensitive file search.
 * getProfilePath builds a path under the app's private files directory and creates that directory
 * before returning it, so callers can write into it straight away. I/O exceptions are caught and
 * logged inside each method, so failures show up as null, false or a silent no-op rather than as
 * thrown IOExceptions.
 */
package lte.trunk.tms.cm.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import lte.trunk.tms.api.log.MyLog;
import lte.trunk.tms.common.utils.SensitiveInfo;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

    /**
     * Returns false for a null or empty path without touching the file system; otherwise it
     * reports File.exists, which is true for directories as well as for regular files.
     */
    public static boolean isFileExist(String path) {
        MyLog.d(TAG, "isFileExist: path = " + SensitiveInfo.toSafeText(path));
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            boolean isFileExists = file.exists();
            MyLog.d(TAG, "isFileExists = " + isFileExists);
            return isFileExists;
        } else {
            MyLog.i(TAG, "isFileExist: path = " + SensitiveInfo.toSafeText(path));
            return false;
        }
    }

    public static byte[] readAll(File file) {
        byte[] retValue = null;

        // Null, missing or non-regular files, such as directories, give null.
        if (file == null || !file.exists() || !file.isFile()) {
            return retValue;
        }
        long longLength = file.length();
        // Empty files also give null rather than an empty array, so callers cannot tell an empty
        // file from a missing one by the result alone.
        if (longLength <= 0L) {
            MyLog.e(TAG, "readAll file length <= 0");
            return null;
        }
        int length;

        // A Java array is indexed by int, so the buffer size is capped: a file of 3,000,000,000
        // bytes gets a buffer of 2,147,483,647 bytes.
        if (longLength > Integer.MAX_VALUE) {
            length = Integer.MAX_VALUE;
        } else {
            length = (int) longLength;
        }
        retValue = new byte[length];

        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file), retValue.length);
            in.read(retValue);
        } catch (IOException e) {
            // Any read failure discards the buffer, and the method returns null.
            retValue = null;
            MyLog.e(TAG, "Exception occurred during file reading. " + file + " " + e);
        } finally {
            // A failure to close is only logged and does not change the returned bytes.
            try {
                if (null != in) {
                    in.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "Can't close stream for " + file);
            }
        }
        return retValue;
    }

    /**
     * Opens fileName in append mode when isAppend is true and otherwise truncates it; the file is
     * created if it does not exist.
     */
    public static void writeFileByByte(String fileName, byte[] src, boolean isAppend) {
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(fileName, isAppend);
            writer.write(src);
            writer.flush();
            // sync forces the written bytes onto the storage device before close, so the content
            // survives a crash that happens right after this method returns.
            writer.getFD().sync();
        } catch (IOException e) {
            // Errors are only logged; the caller gets no indication that the write failed.
            MyLog.e(TAG, "writeFileByByte IOException");
        } finally {
            try {
                if (null != writer) {
                    writer.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "writeFileByByte writer.close IOException");
            }
        }
    }

    public static void mkdirs(String path) {
        File dir = new File(path);
        // mkdirs also creates any missing parent directories; an existing path is left as it is,
        // and a failure is only logged.
        if (!dir.exists() && !dir.mkdirs()) {
            MyLog.w(TAG, "failed to make directory:dir=");
        }
    }

    public static String getProfilePath(Context context, String relativePath) {

        // With an empty relativePath the result is the files directory followed by a trailing
        // separator, and ProfileUtil appends a file name directly to that.
        String path = context.getFilesDir() + File.separator + relativePath;
        mkdirs(path);
        return path;
    }

    /**
     * Depth-first search of searchDir for a regular file whose name equals fileName, ignoring
     * case; returns the canonical path of the first match, or null if nothing matches or searchDir
     * is not a directory.
     */
    public static String searchFile(String fileName, String searchDir) {
        String strRetFile = null;

        File dstFileDir = new File(searchDir);

        if (dstFileDir.exists() && dstFileDir.isDirectory()) {

            if (dstFileDir.listFiles() != null) {
                // Entries are visited in listFiles order, and each subdirectory is searched
                // completely as soon as it is reached, before its later siblings, so that order
                // decides which of several same-named files is returned.
                for (File f : dstFileDir.listFiles()) {
                    if (f != null) {
                        if (f.exists() && f.isFile()) {
                            // Do NOT print file path value in log.
                            if (fileName.equalsIgnoreCase(f.getName())) {
                                MyLog.d(TAG, "file has been found,the file is ");
                                try {
                                    return f.getCanonicalPath();
                                } catch (IOException e) {
                                    // A failure to resolve the canonical path of a match ends the
                                    // search at this level with null.
                                    MyLog.w(TAG, "An exception occurred: " + Arrays.toString(e.getStackTrace()));
                                    return null;
                                }
                            }
                        } else if (f.exists() && f.isDirectory()) {
                            try {
                                strRetFile = searchFile(fileName, f.getCanonicalPath());
                                // A null result from a subdirectory, including one ended by an
                                // IOException inside it, counts as not found, and the loop moves
                                // on to the next entry.
                                if (!TextUtils.isEmpty(strRetFile)) {
                                    MyLog.i(TAG, "file has been found recursion");
                                    return strRetFile;
                                }
                            } catch (IOException e) {
                                MyLog.w(TAG, "An exception occurred: " + Arrays.toString(e.getStackTrace()));
                                return null;
                            }
                        }
                    }
                }
            }
        } else {
            MyLog.w(TAG, "the searchDir does not exist or is not directory");
        }

        return strRetFile;
    }
}
