/*
 * Static file helpers for log handling: creating directories, deleting a file or a whole tree,
 * finding a file by name in a tree, zipping a file or directory, and putting paths into canonical
 * form. Zipping starts in compress(String,String), which opens one ZipOutputStream and passes it
 * to compress(File,...). That method recurses through compressDirectory and compressFile, so each
 * file becomes one entry named by its path from the source's own name downward. The helpers share
 * no state. Most failures are logged and answered with false, null or an early return, but
 * compressFile and sanitzeFileName throw.
 */
package lte.trunk.tapp.sdk.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogFileUtility {

    private static final String TAG = "LogFileUtility";
    /**
     * Chunk size for copying file bytes into the zip stream in compressFile.
     */
    private static final int BUFFER = 8192;
    private static final int TOOBIG = 0x6400000; // 100M

    private static final int TOOMANY = 0x19000; // 100k

    /**
     * Creates the directory and any missing parents. A null, empty or existing path does nothing,
     * and a failed mkdirs is only logged, with the path masked by LogUtils.toSafeText.
     */
    public static void mkdirs(String path) {
        if (TextUtils.isEmpty(path)) {
            MyLog.i(TAG, "path is null");
            return;
        }

        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs())
                Log.w(TAG, "failed to make directory:dir=" + LogUtils.toSafeText(path));
        }
    }

    /**
     * Deletes a file, or a directory depth-first by recursing on each child's canonical path and
     * then removing the emptied directory. Returns true for a null or non-existent path, and false
     * at the first failed delete or canonical-path error, leaving any remaining children in place.
     */
    public static boolean delFiles(String filePath) {
        if (filePath == null) {
            MyLog.i(TAG, "delFiles filePath is null.");
            return true;
        }
        MyLog.d(TAG, "the file path  will be deleted");
        File myFile = new File(filePath);

        if (myFile.exists()) {
            if (myFile.isFile()) {
                if (!myFile.delete()) {
                    MyLog.e(TAG, "delete file failed:filePath ");
                    return false;
                }
            }

            // listFiles is null when the directory can't be read; then the directory itself stays
            // and true is still returned.
            if (myFile.isDirectory() && myFile.listFiles() != null) {
                for (File tmpFile : myFile.listFiles()) {
                    if (tmpFile != null) {
                        try {
                            if (!delFiles(tmpFile.getCanonicalPath())) {
                                MyLog.e(TAG, "delete file failed:filePath ");
                                return false;
                            }
                        } catch (IOException e) {
                            MyLog.e(TAG, "An exception occurred: " + e.toString());
                            return false;
                        }
                    }
                }

                if (!myFile.delete()) {
                    MyLog.e(TAG, "delete file failed:filePath ");
                    return false;
                }
            }
        }

        MyLog.i(TAG, "delete files successfully.");
        return true;
    }

    /**
     * Depth-first search of a directory tree for a file name. A match among a directory's files
     * returns its canonical path at once; otherwise the value comes from the recursive calls on
     * subdirectories. Empty arguments or a missing directory give null.
     */
    public static String searchFile(String fileName, String searchDir) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(searchDir)) {
            MyLog.i(TAG, "fileName= null or searchDir= null");
            return null;
        }

        String strRetFile = null;
        File dstFileDir = new File(searchDir);
        if (dstFileDir.exists() && dstFileDir.isDirectory()) {
            if (dstFileDir.listFiles() != null) {
                for (File f : dstFileDir.listFiles()) {
                    if (f != null) {
                        if (f.exists() && f.isFile()) {
                            // Case-insensitive, so searching for A.LOG matches a.log.
                            if (fileName.equalsIgnoreCase(f.getName())) {
                                MyLog.d(TAG, "file has been found,the file is ");
                                try {
                                    return f.getCanonicalPath();
                                } catch (IOException e) {
                                    MyLog.w(TAG, "An exception occurred: " + e.toString());
                                    return null;
                                }
                            }
                        } else if (f.exists() && f.isDirectory()) {
                            try {
                                strRetFile = searchFile(fileName, f.getCanonicalPath());
                            } catch (IOException e) {
                                MyLog.w(TAG, "An exception occurred: " + e.toString());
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

    /**
     * Zips srcPathName, a file or directory, into dstZipFileName. The target is canonicalized and
     * refused if it still contains "../". Streams are layered file, CRC32 checksum, zip, and
     * closing the zip stream writes the archive's end records before the file is closed. An
     * IOException is only logged, while the RuntimeException thrown by compressFile propagates to
     * the caller.
     */
    public static void compress(String srcPathName, String dstZipFileName) {
        if (TextUtils.isEmpty(srcPathName) || TextUtils.isEmpty(dstZipFileName)) {
            MyLog.i(TAG, "srcPathName= null or dstZipFileName= null");
            return;
        }

        MyLog.d(TAG, "compress file:the srcPathName=" + srcPathName + ",the dstZipFileName="
                + dstZipFileName);
        File file = new File(srcPathName);
        if (!file.exists()) {
            MyLog.w(TAG, "compress file:the srcPathName " + srcPathName + "does not exist!!!");
            return;
        }

        try {
            File zipFile = new File(dstZipFileName);
            String filePath = zipFile.getCanonicalPath();

            if (!validFilePath(filePath)) {
                return;
            }

            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream, new CRC32());
            ZipOutputStream out = new ZipOutputStream(cos);
            // An empty base makes top-level entries take the source's own name, e.g. a directory
            // logs gives entries such as logs/a.log.
            String basedir = "";
            compress(file, out, basedir);
            out.close();
            fileOutputStream.close();
            cos.close();
        } catch (IOException e) {
            MyLog.e(TAG, "compress occur an exception");
        }
    }

    private static boolean validFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath) || filePath.contains("../")) {
            return false;
        }
        return true;
    }

    /**
     * Dispatches on type. Together with compressDirectory it walks the whole tree into the one
     * shared stream, which the caller must close.
     */
    public static void compress(File file, ZipOutputStream out, String basedir) {
        if (file == null || out == null) {
            MyLog.i(TAG, "function entry params has null");
            return;
        }

        if (file.isDirectory()) {
            compressDirectory(file, out, basedir);
        } else {
            compressFile(file, out, basedir);
        }

    }

    private static void compressDirectory(File dir, ZipOutputStream out, String basedir) {
        if (!dir.exists())
            return;

        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        // Each child's base gets this directory's name and a slash appended, so nesting is
        // mirrored in entry names: base "" and directory logs containing sub/x.log gives
        // logs/sub/x.log. An empty directory adds no entry.
        for (int i = 0; i < files.length; i++) {
            compress(files[i], out, basedir + dir.getName() + "/");
        }
    }

    /**
     * Adds one entry named basedir plus the file name and copies the file into it in BUFFER-sized
     * chunks. A read or write error is logged and rethrown as RuntimeException, and the input
     * stream is closed in finally either way. The entry is left open; the next putNextEntry or the
     * final close ends it.
     */
    private static void compressFile(File file, ZipOutputStream out, String basedir) {
        if (!file.exists()) {
            MyLog.w(TAG, "the file "
                    + "" + " does not exist!!!");
            return;
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            ZipEntry entry = new ZipEntry(basedir + file.getName());

            out.putNextEntry(entry);

            int count;
            byte[] data = new byte[BUFFER];

            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
        } catch (IOException e) {
            MyLog.e(TAG, "compressFile occur an exception:" + e.toString());
            throw new RuntimeException(e);
        } finally {
            if (null != bis) {
                try {
                    bis.close();
                } catch (IOException e) {
                    MyLog.e(TAG, "close stream occur an exception:" + e.toString());
                }
            }
        }
    }

    /**
     * Resolves entryName under intendedDir and returns the canonical path only if it begins with
     * the canonical directory. For example, directory /data/logs and entry ../x resolve to
     * /data/x, which throws IllegalStateException.
     */
    protected static String sanitzeFileName(String entryName, String intendedDir) throws IOException {
        // 校验文件的完整路径名称 
        File f = new File(intendedDir, entryName);
        String canonicalPath = f.getCanonicalPath();
        File iD = new File(intendedDir);
        String canonicalID = iD.getCanonicalPath();
        if (canonicalPath.startsWith(canonicalID)) {
            return canonicalPath;
        } else {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
    }

    /**
     * Maps a stored name using / or \ separators onto a File under baseDir and creates its parent
     * directories. For baseDir /base and x\y\z.log, dirs is [x, y, z.log], /base/x/y is created
     * and the canonical /base/x/y/z.log is returned. A name with no separator is simply joined to
     * baseDir, neither created nor canonicalized. Null arguments or a canonical-path failure give
     * null.
     */
    public static File getRealFileName(String baseDir, String absFileName) {
        if (baseDir == null || absFileName == null) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }

        MyLog.i(TAG, "baseDir=" + baseDir + "------absFileName=" + absFileName);

        String s = absFileName.replace("\\", "/");
        MyLog.i(TAG, "absFileName=" + s);
        String[] dirs = s.split("/");
        MyLog.i(TAG, "dirs=" + dirs);

        File ret = new File(baseDir);
        File finalFile = null;

        if (dirs.length > 1) {
            String substr;
            for (int i = 0; i < dirs.length - 1; i++) {
                substr = dirs[i];
                ret = new File(ret, substr);
            }

            if (!ret.exists())
                ret.mkdirs();

            substr = dirs[dirs.length - 1];
            ret = new File(ret, substr);

            try {
                String path = ret.getCanonicalPath();
                finalFile = new File(path);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {

            File relativeFile = new File(ret, s);
            finalFile = relativeFile;
        }

        return finalFile;
    }

    /**
     * Returns the canonical form of the file, with . and .. resolved; null input or an IOException
     * gives null.
     */
    public static File chechFilePath(File file) {
        if (file == null) {
            MyLog.i(TAG, "function entry params has null");
            return null;
        }

        try {
            String filePath = file.getCanonicalPath();
            return new File(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * String form of the overload above: a null or empty path, or an IOException, gives null.
     */
    public static String chechFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            File file = new File(path);
            String filePath = file.getCanonicalPath();
            return filePath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
