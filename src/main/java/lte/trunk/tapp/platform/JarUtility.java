/*
 * Reads, rewrites and searches jar archives and plain files, handing back raw bytes or streams and
 * logging I/O failures through MyLog instead of throwing them. writeJarFile builds on
 * readJarStream: it loads every existing entry into a name-sorted map, then recreates the archive
 * at the same path with the named entry's bytes replaced or appended. getBytes copies a whole file
 * into memory in BUFFER_SIZE chunks. getJarInputStream advances a streaming reader to the first
 * entry whose name contains a given substring. The methods share no state beyond the two
 * constants.
 */
package lte.trunk.tapp.platform;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Jar文件相关操作类
 */
public class JarUtility
{
    /**
     * buffer size
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * TAG JarUtility
     */
    private static final String TAG = "JarUtility";

    /**
     * @brief Read file from Jar file.
     * @param jarFilePath, including abstract path.
     * @param fileName, need to read file name.
     * @return InputStream
     */
    public static InputStream readJarFile(String jarFilePath, String fileName)
    {
        // Declared outside the try so the finally block can close the archive on every path,
        // including the early null return.
        JarFile jarFile = null;
        InputStream returnStream = null;
        try
        {
            jarFile = new JarFile(jarFilePath);
            // getJarEntry matches the exact entry name and returns null when there is none; the
            // caller then gets null, as it also does after an IOException.
            JarEntry jarEntry = jarFile.getJarEntry(fileName);
            if (jarEntry == null)
            {
                return null;
            }
            returnStream = jarFile.getInputStream(jarEntry);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "readJarFile : IOException");
        }
        finally
        {
            if (jarFile != null)
            {
                try
                {
                    jarFile.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "readJarFile : jarFile close IOException");
                }
            }
        }
        return returnStream;
    }

    /**
     * @brief read jar stream to byte array.
     * @param inStream, jar stream need to read.
     * @return byte[] read from jar stream
     */
    public static byte[] readJarStream(InputStream inStream)
    {
        // Collects the whole stream in memory; if an IOException occurs partway, the bytes read so
        // far are still returned, so the caller may get a truncated array rather than null.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try
        {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // read returns -1 at end of stream; writing only len bytes keeps a short final read
            // (say 300 of 1024) from appending stale buffer contents.
            while ((len = inStream.read(buffer)) != -1)
            {
                outSteam.write(buffer, 0, len);
            }
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "readJarStream : IOException");
        }
        finally
        {
            try
            {
                // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray
                // after the finally block still returns the collected bytes.
                outSteam.close();
                if (inStream != null)
                {
                    inStream.close();
                }
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "readJarStream : IOException");
            }
        }
        return outSteam.toByteArray();
    }

    /**
     * @brief write file to jar.
     * @param jarFilePath, including abstract path.
     * @param entryName, entry name need to add to jar stream.
     * @param data, entry data.
     */
    public static void writeJarFile(String jarFilePath, String entryName, byte[] data)
    {
        // Rejects a null or empty path or entry name before any file is opened; data itself is not
        // checked here.
        if (TextUtils.isEmpty(jarFilePath) || TextUtils.isEmpty(entryName))
        {
            MyLog.e(TAG, "writeJarFile : jarFilePath or entryName isEmpty");
            return;
        }
        JarFile jarFile = null;
        FileOutputStream fos = null;
        JarOutputStream jos = null;
        try
        {
           jarFile = new JarFile(jarFilePath);
           // Create a mapping table
           TreeMap<String, byte[]> tm = new TreeMap<String, byte[]>();
           // Get entry column of jar files
           Enumeration<?> es = jarFile.entries();
           // Every entry is read fully into memory first, because opening the FileOutputStream
           // below on the same path empties the file.
           while (es.hasMoreElements())
           {
              JarEntry je = (JarEntry) es.nextElement();
              // readJarStream closes each entry stream after copying it, so the archive is not
              // left with one open stream per entry.
              byte[] b = readJarStream(jarFile.getInputStream(je));
              // Save entry name and content to mapping table
              tm.put(je.getName(), b);
           }
           // Write data to jar file
           try
           {
              // Without the append flag this truncates the existing archive; from here on the old
              // content exists only in tm.
              fos = new FileOutputStream(jarFilePath);
              jos = new JarOutputStream(fos);
           }
           catch (FileNotFoundException e)
           {
              MyLog.e(TAG, "writeJarFile : JarOutputStream FileNotFoundException");
              return;
           }
           // Records whether entryName matched an existing entry, which decides below whether a
           // new entry must be appended.
           boolean has = false;
           Iterator<Map.Entry<String, byte[]>> it = tm.entrySet().iterator();
           while (it.hasNext())
           {
              Map.Entry item = (Map.Entry) it.next();
              String name = (String) item.getKey();
              // Only the name is carried over from the old entry; every other attribute takes
              // JarOutputStream defaults.
              JarEntry entry = new JarEntry(name);
              jos.putNextEntry(entry);
              // Save the file you want to replace
              byte[] temp;
              // Example: for entries a.txt and b.txt with entryName "b.txt", a.txt is written
              // unchanged and b.txt gets data; with entryName "c.txt" both are kept and c.txt is
              // appended after them.
              if (name.equals(entryName))
              {
                  temp = data;
                  has = true;
              }
              // Saving original file
              else
              {
                  temp = (byte[]) item.getValue();
              }
              jos.write(temp, 0, temp.length);
           }

           // Appended after the sorted loop, so a new entry sits last whatever its name.
           if (!has)
           {
               JarEntry newEntry = new JarEntry(entryName);
               jos.putNextEntry(newEntry);
               jos.write(data, 0, data.length);
           }
           // finish writes the archive's closing directory; the close in finally also closes fos
           // underneath.
           jos.finish();
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "writeJarFile : IOException");
        }
        finally
        {
            // Closed in reverse order of opening, so jos can flush buffered data into fos before
            // fos is closed.
            if (jos != null)
            {
                try
                {
                    jos.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "writeJarFile : jos close IOException");
                }
            }
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "writeJarFile : fos close IOException");
                }
            }
            if (jarFile != null)
            {
                try
                {
                    jarFile.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "writeJarFile : jarFile close IOException");
                }
            }
        }
    }

    /**
     * @brief read a file data to byte.
     * @param filePath, file abstract path.
     * @return byte[] read from file
     */
    public static byte[] getBytes(String filePath)
    {
        // Returns null for an empty path, a missing file or any read failure; an existing empty
        // file yields an empty array.
        if (TextUtils.isEmpty(filePath))
        {
            MyLog.e(TAG, "getBytes: filePath isEmpty");
            return null;
        }
        File file = new File(filePath);
        // A directory passes the exists check; FileInputStream then throws FileNotFoundException,
        // which is logged, and null is returned.
        if (!file.exists())
        {
            MyLog.e(TAG, "getBytes: filePath file is not exists");
            return null;
        }
        byte[] buffer = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(BUFFER_SIZE);
            byte[] b = new byte[BUFFER_SIZE];
            int n;
            while ((n = fis.read(b)) != -1)
            {
                bos.write(b, 0, n);
            }
            // Assigned only after the loop completes, so a failed read returns null rather than
            // partial bytes, unlike readJarStream.
            buffer = bos.toByteArray();
        }
        catch (FileNotFoundException e)
        {
            MyLog.e(TAG, "getBytes: occur an FileNotFoundException");
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "getBytes: occur an IOException");
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "getBytes: fis close occur an IOException");
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    MyLog.e(TAG, "getBytes: bos close occur an IOException");
                }
            }
        }
        return buffer;
    }

    /**
     * @brief getJarInputStream
     * @param inputStream
     * @param findName find the entry whose name contains this name
     * @return the jar stream, positioned at the first matching entry if one exists
     */
    public static JarInputStream getJarInputStream(InputStream inputStream, String findName)
    {
        // A null stream or empty name returns null without reading anything.
        if (inputStream == null || TextUtils.isEmpty(findName))
        {
            MyLog.e(TAG, "getJarInputStream() : inputStream = null or findName isEmpty");
            return null;
        }
        JarInputStream jarInputStream = null;
        try
        {
            jarInputStream = new JarInputStream(inputStream);
            JarEntry jarEntry;
            // getNextJarEntry both advances and positions the stream at that entry's data, so
            // breaking out leaves the caller reading the matched entry's bytes; with no match the
            // stream is returned at the end of the archive.
            while ((jarEntry = jarInputStream.getNextJarEntry()) != null)
            {
                String name = jarEntry.getName();
                // Substring match, so findName "config" matches "res/config.xml"; the first match
                // in archive order wins.
                if (name.contains(findName))
                {
                    MyLog.d(TAG, "getJarInputStream() : name = " + name);
                    break;
                }
            }
        }
        catch (IOException e)
        {
            // If the JarInputStream constructor threw, null is returned; a failure while scanning
            // returns the stream as far as it got.
            MyLog.e(TAG, "getJarInputStream() : inputStream close occur an IOException");
        }
        return jarInputStream;
    }
}
