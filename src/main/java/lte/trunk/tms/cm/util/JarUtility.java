/*
 * Helpers for reading and rewriting JAR (zip) archives and for reading whole files into byte
 * arrays. readJarStream drains a stream into memory, and writeJarFile uses it to load every entry
 * before it rewrites the archive in place. getJarInputStream positions a JarInputStream at a
 * matching entry so that its data can be read next, for example with readJarStream. Failures are
 * logged and reported through null or partial results instead of exceptions.
 */
package lte.trunk.tms.cm.util;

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

import lte.trunk.tms.api.log.MyLog;

/**
 * <jar压缩文件操作的类>
 */
public class JarUtility {
    private static final String TAG = "JarUtility";

    /**
     * Chunk size in bytes for each read while copying streams; it limits a single read, not the
     * total size.
     */
    private static final int BUFFER_SIZE = 1024;

    /**
     * 读取JAR文件中的指定条目
     *
     * @param jarFilePath JAR文件路径及文件名
     * @param fileName    JAR文件中的条目名称
     * @return InputStream    流
     */
    public static InputStream readJarFile(String jarFilePath, String fileName) {
        JarFile jarFile = null;
        InputStream input = null;
        try {
            // Opens the archive by path and looks up the entry by its exact name; a missing entry
            // gives null.
            jarFile = new JarFile(jarFilePath);
            JarEntry entry = jarFile.getJarEntry(fileName);
            if (entry == null) {
                return null;
            }
            input = jarFile.getInputStream(entry);
        } catch (IOException e) {
            // An IOException here is only logged, and null is returned.
            MyLog.e(TAG, "readJarFile : IOException");
        } finally {
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "readJarFile : jarFile close IOException");
            }
        }
        return input;
    }

    /**
     * Reads inStream to end-of-stream in BUFFER_SIZE chunks and returns all bytes read; inStream
     * is closed afterwards, so the caller must not reuse it.
     */
    public static byte[] readJarStream(InputStream inStream) {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outSteam.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // On a read error the bytes gathered before the failure are still returned, so the
            // result may be truncated rather than null.
            MyLog.e(TAG, "readJarStream : IOException");
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still works after
                // this close.
                outSteam.close();

                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "readJarStream : IOException");
            }
        }
        return outSteam.toByteArray();
    }

    /**
     * 写入文件到JAR文件里面
     *
     * @param jarFilePath jar文件路径
     * @param entryName   jar文件里面的file文件
     * @param data        数据
     */
    public static void writeJarFile(String jarFilePath, String entryName, byte[] data) {
        // An empty path or entry name aborts before the archive is opened.
        if (TextUtils.isEmpty(jarFilePath) || TextUtils.isEmpty(entryName)) {
            MyLog.e(TAG, "writeJarFile : jarFilePath or entryName isEmpty");
            return;
        }

        JarFile jarFile = null;
        FileOutputStream fos = null;
        JarOutputStream jos = null;

        try {
            jarFile = new JarFile(jarFilePath);
            // TreeMap keys entries by name in sorted order, so the rewritten archive lists its
            // entries alphabetically whatever their original order was; a repeated name keeps the
            // last content read.
            TreeMap<String, byte[]> tm = new TreeMap<>();
            Enumeration<JarEntry> es = jarFile.entries();
            while (es.hasMoreElements()) {
                JarEntry je = es.nextElement();
                // Every entry must be read fully into memory before the same path is reopened for
                // output, because opening the FileOutputStream truncates the archive.
                byte[] b = readJarStream(jarFile.getInputStream(je));
                tm.put(je.getName(), b);
            }

            try {
                // Opening the same path truncates the existing file, and from here on the original
                // content exists only in tm.
                fos = new FileOutputStream(jarFilePath);
                jos = new JarOutputStream(fos);
            } catch (FileNotFoundException e) {
                MyLog.e(TAG, "writeJarFile : JarOutputStream FileNotFoundException");
                return;
            }

            Iterator<Map.Entry<String, byte[]>> i = tm.entrySet().iterator();
            boolean b = false;
            while (i.hasNext()) {
                Map.Entry<String, byte[]> me = i.next();
                String name = me.getKey();
                // Each entry is written with a fresh JarEntry that carries only the name, so entry
                // metadata such as timestamps is not carried over; a manifest, if present, is
                // copied as an ordinary entry.
                JarEntry ze = new JarEntry(name);
                jos.putNextEntry(ze);
                byte[] temp;
                // An entry named exactly entryName is written with data instead of its old
                // content, and b records that the replacement happened.
                if (name.equals(entryName)) {
                    temp = data;
                    b = true;
                } else {
                    temp = me.getValue();
                }
                jos.write(temp, 0, temp.length);

            }

            // When no existing entry matched, entryName is added as a new last entry: writing
            // "b.txt" into an archive holding "a.txt" and "c.txt" yields a.txt, c.txt, b.txt.
            if (!b) {
                JarEntry ze = new JarEntry(entryName);
                jos.putNextEntry(ze);
                jos.write(data, 0, data.length);
            }
            // finish writes the zip central directory, without which the archive cannot be read.
            jos.finish();
        } catch (IOException e) {
            MyLog.e(TAG, "writeJarFile : IOException");
        } finally {
            // Closes the output streams and then the source JarFile, each in its own try, so that
            // one failed close does not skip the others.
            try {
                if (jos != null) {
                    jos.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "writeJarFile : jos close IOException");
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "writeJarFile : fos close IOException");
            }
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "writeJarFile : jarFile close IOException");
            }
        }
    }

    /**
     * 读取文件内容为byte数组
     *
     * @param filePath 文件路径
     * @return byte数组
     */
    public static byte[] getBytes(String filePath) {
        // Reads the whole file at filePath into memory in 1024-byte chunks; returns null for an
        // empty path, a missing file or any read error, and an empty array for an empty file.
        byte[] buffer = null;
        if (TextUtils.isEmpty(filePath)) {
            MyLog.e(TAG, "getBytes: filePath isEmpty");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            MyLog.e(TAG, "getBytes: filePath file is not exists");
            return null;
        }

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            // A directory path passes the exists check, but FileInputStream rejects it with
            // FileNotFoundException, so the result is null.
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            MyLog.e(TAG, "getBytes: occur an FileNotFoundException");
        } catch (IOException e) {
            MyLog.e(TAG, "getBytes: occur an IOException");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "getBytes: fis close occur an IOException");
            }

            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                MyLog.e(TAG, "getBytes: bos close occur an IOException");
            }
        }
        return buffer;
    }

    /**
     * 获取InputStream流
     *
     * @param inputStream 流
     * @param findName    要查找的对象
     * @return JarInputStream    流
     */
    public static JarInputStream getJarInputStream(InputStream inputStream, String findName) {
        if (inputStream == null || TextUtils.isEmpty(findName)) {
            MyLog.e(TAG, "getJarInputStream() : inputStream = null or findName isEmpty");
            return null;
        }
        JarInputStream jarInputStream = null;
        try {
            jarInputStream = new JarInputStream(inputStream);
            JarEntry jarEntry;
            String name;

            // 在JarInputStream中获取当前文件
            while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {
                name = jarEntry.getName();
                if (name.contains(findName)) {
                    MyLog.d(TAG, "getJarInputStream() : name = " + name);
                    // Breaking here leaves the stream at the start of the matched entry's data,
                    // which the caller reads next.
                    break;
                }
            }
        } catch (IOException e) {
            MyLog.e(TAG, "getJarInputStream() : inputStream close occur an IOException");
        }

        // If no entry matches, the stream is returned already at its end; if an IOException
        // occurred, it is null when the constructor failed and otherwise partly advanced.
        return jarInputStream;
    }
}
