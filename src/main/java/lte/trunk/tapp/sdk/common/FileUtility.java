/*
 * Adds copying, unzipping and record-writing helpers on top of the log file helpers it extends,
 * using their mkdirs and sanitzeFileName. Every byte copy ends in copyToFile, which creates the
 * target's parent directory and streams in 8192-byte chunks without closing its source; copyFile,
 * the recursive copyFileBetweenDir and upZipFile all reach it. Leaving the source open is what
 * lets upZipFile feed one ZipInputStream through several entries in turn. Failures are logged and
 * reported as false or a skipped write rather than thrown, and closeQuietly closes the streams,
 * logging any close error.
 */
package lte.trunk.tapp.sdk.common;

import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import lte.trunk.tapp.sdk.log.LogFileUtility;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * File helpers shared by all parts: the log file helpers (mkdirs, delFiles, searchFile, compress)
 * plus copying, unzipping and writing key/value records.
 */
public class FileUtility extends LogFileUtility
{
    private static final String TAG = "FileUtility";

    /**
     * Chunk size for copyToFile reads; each read writes only the count it got, so a short last
     * read of 100 bytes writes 100.
     */
    private static final int BUFFER = 8192;

    /**
     * Copies src to dst, replacing dst. Returns false when src cannot be read or dst not written.
     */
    public static boolean copyFile(File src, File dst)
    {
        if (src == null || dst == null || !src.isFile())
        {
            MyLog.i(TAG, "copyFile: src is not a file or dst is null");
            return false;
        }
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(src);
            // copyToFile leaves the stream open, so the finally below is what closes src.
            return copyToFile(in, dst);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "copyFile occur an exception:" + e.toString());
            return false;
        }
        finally
        {
            closeQuietly(in);
        }
    }

    /**
     * Copies the file or the whole directory tree at oldPath to newPath.
     */
    public static boolean copyFileBetweenDir(String oldPath, String newPath)
    {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath))
        {
            MyLog.i(TAG, "oldPath= null or newPath= null");
            return false;
        }
        File src = new File(oldPath);
        // Anything not a directory, including a missing path, goes to copyFile, which returns
        // false unless it is a regular file.
        if (!src.isDirectory())
        {
            return copyFile(src, new File(newPath));
        }
        mkdirs(newPath);
        // listFiles gives null when the directory cannot be read, ending the copy with false.
        File[] files = src.listFiles();
        if (files == null)
        {
            return false;
        }
        for (File f : files)
        {
            // Recurses per child under the same name in newPath, so a/b/c.txt copied to x lands at
            // x/b/c.txt; the first failing child stops the walk, leaving files already copied in
            // place.
            if (!copyFileBetweenDir(f.getPath(), newPath + File.separator + f.getName()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the rest of the stream to dst, creating its directory. The stream stays open.
     */
    public static boolean copyToFile(InputStream in, File dst)
    {
        if (in == null || dst == null)
        {
            MyLog.i(TAG, "copyToFile: function entry params has null");
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null)
        {
            mkdirs(parent.getPath());
        }
        FileOutputStream out = null;
        try
        {
            // Opening without append truncates an existing dst, so it is replaced rather than
            // extended.
            out = new FileOutputStream(dst);
            byte[] data = new byte[BUFFER];
            int count;
            // Reads until the stream reports its end; for a ZipInputStream that is the end of the
            // current entry, not of the archive.
            while ((count = in.read(data)) != -1)
            {
                out.write(data, 0, count);
            }
            return true;
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "copyToFile occur an exception:" + e.toString());
            return false;
        }
        finally
        {
            closeQuietly(out);
        }
    }

    /**
     * Unzips zipFileName into dstPath.
     */
    public static void decompress(String zipFileName, String dstPath)
    {
        upZipFile(zipFileName, dstPath);
    }

    /**
     * Unzips zipFileName into folderPath. An entry that would land outside folderPath stops it.
     */
    public static boolean upZipFile(String zipFileName, String folderPath)
    {
        if (TextUtils.isEmpty(zipFileName) || TextUtils.isEmpty(folderPath))
        {
            MyLog.i(TAG, "zipFileName= null or folderPath= null");
            return false;
        }
        mkdirs(folderPath);
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(new FileInputStream(zipFileName));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                // Each entry's name is resolved against folderPath through sanitzeFileName; an
                // IllegalStateException on this path is caught below and ends the unzip with
                // false.
                File file = new File(sanitzeFileName(entry.getName(), folderPath));
                if (entry.isDirectory())
                {
                    mkdirs(file.getPath());
                }
                else if (!copyToFile(zis, file))
                {
                    return false;
                }
            }
            return true;
        }
        catch (IOException | IllegalStateException e)
        {
            MyLog.e(TAG, "upZipFile occur an exception:" + e.toString());
            return false;
        }
        finally
        {
            closeQuietly(zis);
        }
    }

    /**
     * The zip stream over inputStream, positioned at the first entry whose name contains findName;
     * null when there is none. The caller closes it.
     */
    public static InputStream getZipInputStream(InputStream inputStream, String findName)
    {
        if (inputStream == null || TextUtils.isEmpty(findName))
        {
            MyLog.e(TAG, "getZipInputStream() : inputStream = null or findName isEmpty");
            return null;
        }
        ZipInputStream zis = new ZipInputStream(inputStream);
        try
        {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null)
            {
                // Matching is by substring, so findName "a.txt" also picks "dir/a.txt" or
                // "data.txt.bak"; the first match wins.
                if (entry.getName().contains(findName))
                {
                    return zis;
                }
            }
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "getZipInputStream occur an exception:" + e.toString());
        }
        // Reached on no match or a read error; closing the zip stream also closes the inputStream
        // it wraps.
        closeQuietly(zis);
        return null;
    }

    /**
     * Appends each record as "key" + separator + "value" lines, TimeStamp first, the form in which
     * the crash records are read back.
     */
    public static void writeInfoToFile(List<Map<String, String>> infos, String filePath, String separator)
    {
        if (infos == null || TextUtils.isEmpty(filePath))
        {
            MyLog.i(TAG, "infos= null or filePath= null");
            return;
        }
        File parent = new File(filePath).getParentFile();
        if (parent != null)
        {
            mkdirs(parent.getPath());
        }
        BufferedWriter writer = null;
        try
        {
            // Opened in append mode, so each call adds its records after the existing content.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true),
                    StandardCharsets.UTF_8));
            for (Map<String, String> info : infos)
            {
                if (info == null)
                {
                    continue;
                }
                // TimeStamp is written first whatever the map's order, and the loop below skips it
                // so it is not written twice.
                if (info.containsKey("TimeStamp"))
                {
                    writer.write("TimeStamp" + separator + info.get("TimeStamp") + "\n");
                }
                for (Map.Entry<String, String> item : info.entrySet())
                {
                    if (!"TimeStamp".equals(item.getKey()))
                    {
                        // Each line is key, separator, value and a newline; with separator "=" an
                        // entry Msg to boom writes "Msg=boom". Null maps in the list are skipped,
                        // while a null value is written as the text "null".
                        writer.write(item.getKey() + separator + item.getValue() + "\n");
                    }
                }
            }
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "writeInfoToFile occur an exception:" + e.toString());
        }
        finally
        {
            closeQuietly(writer);
        }
    }

    /**
     * Shared closer for the finally blocks; a null stream, left when opening failed, is skipped,
     * and a close error is logged but not thrown, so it cannot replace the result already being
     * returned.
     */
    private static void closeQuietly(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "close stream occur an exception:" + e.toString());
            }
        }
    }
}
