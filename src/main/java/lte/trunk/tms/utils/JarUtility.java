/*
 * Reads, loads and rewrites entries of JAR archives with java.util.jar. writeJarFile replaces or
 * adds one entry: it loads every existing entry into memory through readJarStream, then rewrites
 * the whole archive at the same path. getBytes loads a plain file into a byte array, and
 * getJarInputStream positions a JarInputStream at a matching entry. Failures are logged through
 * MyLog and turned into null, partial data or a silent return rather than thrown.
 */
package lte.trunk.tms.utils;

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

public class JarUtility {

    private static final String TAG = "JarUtility";

    private static final int BUFFER_SIZE = 1024;

    /**
     * Returns null when the entry name is not in the archive or when opening the archive throws
     * IOException.
     */
    public static InputStream readJarFile(String jarFilePath, String fileName) {

        InputStream is = null;
        JarFile jarFile = null;

        try {
            jarFile = new JarFile(jarFilePath);

            JarEntry entry = jarFile.getJarEntry(fileName);
            if (entry == null) {
                return null;
            }

            is = jarFile.getInputStream(entry);

        } catch (IOException e) {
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

        return is;
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
     * streams. On an IOException the bytes copied so far are returned instead of an error.
     */
    public static byte[] readJarStream(InputStream inStream) {
        byte[] buffer = null;
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        try {
        	int len = -1;
        	buffer = new byte[BUFFER_SIZE];
            while ((len = inStream.read(buffer)) != -1) {
            	outSteam.write(buffer, 0, len);
            }

        } catch (IOException e) {
            MyLog.e(TAG, "readJarStream : IOException");
        } finally {
            try {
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

    public static void writeJarFile(String jarFilePath, String entryName, byte data[]) {

        // Both path and entry name must be non-empty, and data must not be null, because its
        // length is used when the entry is written.
        if (TextUtils.isEmpty(jarFilePath) || TextUtils.isEmpty(entryName)) {
        	MyLog.e(TAG, "writeJarFile : jarFilePath or entryName isEmpty");
            return;
        }

        FileOutputStream fos = null;
        JarOutputStream jos = null;
        JarFile jarFile = null;
        try {

            jarFile = new JarFile(jarFilePath);
            // Every entry is read fully before the output stream opens, because a new
            // FileOutputStream on the same path truncates the archive. The TreeMap is keyed by
            // entry name, so entries are written back in sorted name order.
            TreeMap<String, byte[]> tm = new TreeMap<String, byte[]>();

            Enumeration<JarEntry> es = jarFile.entries();
            while (es.hasMoreElements()) {
                JarEntry je = es.nextElement();
                byte[] b = readJarStream(jarFile.getInputStream(je));

                tm.put(je.getName(), b);
            }

            boolean hasFlag = false;

            // If the file cannot be opened for writing, the method returns here with nothing
            // written.
            try {
                fos = new FileOutputStream(jarFilePath);
                jos = new JarOutputStream(fos);
            } catch (FileNotFoundException e) {
            	MyLog.e(TAG, "writeJarFile : JarOutputStream FileNotFoundException");
                return;
            }

            Iterator<Map.Entry<String, byte[]>> ite = tm.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry<String, byte[]> item = ite.next();
                String name = item.getKey();

                JarEntry entry = new JarEntry(name);
                jos.putNextEntry(entry);

                byte[] temp = null;

                // An exact name match swaps the stored bytes for data, and hasFlag records that
                // the entry already existed.
                if (name.equals(entryName)) {
                    temp = data;
                    hasFlag = true;
                } else {
                    temp = item.getValue();
                }

                jos.write(temp, 0, temp.length);

            }

            // No existing entry had this name, so it is appended after all the others.
            if (!hasFlag) {
                JarEntry newEntry = new JarEntry(entryName);
                jos.putNextEntry(newEntry);
                jos.write(data, 0, data.length);
            }

            // finish writes the archive's closing central directory; the finally block then closes
            // jos, fos and the source JarFile in that order.
            jos.finish();

        } catch (IOException e) {
        	MyLog.e(TAG, "writeJarFile : IOException");
        } finally {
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
     * Returns null for an empty path, a missing file or any read error; otherwise returns the
     * whole file content.
     */
    public static byte[] getBytes(String filePath) {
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
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(BUFFER_SIZE);
            int n;
            byte[] b = new byte[BUFFER_SIZE];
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
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
            	MyLog.e(TAG, "getBytes: fis close occur an IOException");
            }
            try {
                if (null != bos) {
                    bos.close();
                }
            } catch (IOException e) {
            	MyLog.e(TAG, "getBytes: bos close occur an IOException");
            }
        }
        return buffer;
    }

    /**
     * Steps through entries until one whose name contains findName as a substring, so "conf"
     * matches "a/conf.xml". Reading the returned stream then yields that entry's data. When
     * nothing matches, the stream is left past its last entry. On IOException the stream is
     * returned as far as it got, or null if the constructor itself threw.
     */
    public static JarInputStream getJarInputStream(InputStream inputStream, String findName) {
        if ((inputStream == null) || TextUtils.isEmpty(findName)) {
        	MyLog.e(TAG, "getJarInputStream() : inputStream = null or findName isEmpty");
            return null;
        }

        JarInputStream jarInputStream = null;
        try {
            jarInputStream = new JarInputStream(inputStream);

            JarEntry jarEntry = null;
            String name = null;

            while ((jarEntry = jarInputStream.getNextJarEntry()) != null) {

                name = jarEntry.getName();
                if (name.contains(findName)) {
                	MyLog.d(TAG, "getJarInputStream() : name = " + name);
                    break;
                }

            }

        } catch (IOException e) {
            MyLog.e(TAG, "getJarInputStream() : inputStream close occur an IOException");
        }
        return jarInputStream;
    }
}
