package lte.trunk.tapp.sdk.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import lte.trunk.tapp.sdk.log.MyLog;

/**
 * A small file cache of strings that expire. Each key is one file holding its expiry time and the
 * value. The entries live in the context's cache directory, or in its files directory while
 * setUseCachePath(false) is in force.
 */
public class ACache
{
    private static final String TAG = "ACache";

    private static final String DIR_NAME = "ACache";

    /**
     * The expiry time (ms) is written before this separator, the value after it.
     */
    private static final char SEPARATOR = ' ';

    private static volatile boolean sUseCachePath = true;

    private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

    private final File mDir;

    private ACache(File dir)
    {
        mDir = dir;
    }

    /**
     * Chooses where the next get(Context) finds its entries: the cache directory (true) or the
     * files directory (false).
     */
    public static void setUseCachePath(boolean useCachePath)
    {
        sUseCachePath = useCachePath;
    }

    /**
     * The cache of the directory now in force, or null when it cannot be created.
     */
    public static ACache get(Context context)
    {
        File base = sUseCachePath ? context.getCacheDir() : context.getFilesDir();
        File dir = new File(base, DIR_NAME);
        if (!dir.exists() && !dir.mkdirs())
        {
            MyLog.e(TAG, "can't make dirs in " + dir.getAbsolutePath());
            return null;
        }
        synchronized (sInstances)
        {
            ACache cache = sInstances.get(dir.getAbsolutePath());
            if (cache == null)
            {
                cache = new ACache(dir);
                sInstances.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * Keeps value under key for saveTime seconds.
     */
    public synchronized void put(String key, String value, int saveTime)
    {
        if (key == null || value == null)
        {
            return;
        }
        long expiry = System.currentTimeMillis() + saveTime * 1000L;
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(fileOf(key));
            out.write((expiry + "" + SEPARATOR + value).getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "put failed: " + e.toString());
        }
        finally
        {
            close(out);
        }
    }

    /**
     * The value kept under key, or null when there is none or it has expired; an expired entry
     * is removed.
     */
    public synchronized String getAsString(String key)
    {
        File file = fileOf(key);
        if (!file.isFile())
        {
            return null;
        }
        FileInputStream in = null;
        String content;
        try
        {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length)
            {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                {
                    break;
                }
                read += n;
            }
            content = new String(data, 0, read, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            MyLog.e(TAG, "getAsString failed: " + e.toString());
            return null;
        }
        finally
        {
            close(in);
        }
        int sep = content.indexOf(SEPARATOR);
        try
        {
            if (sep > 0 && System.currentTimeMillis() <= Long.parseLong(content.substring(0, sep)))
            {
                return content.substring(sep + 1);
            }
        }
        catch (NumberFormatException e)
        {
            MyLog.e(TAG, "bad cache entry for a key");
        }
        if (!file.delete())
        {
            MyLog.e(TAG, "can't delete an expired entry");
        }
        return null;
    }

    private File fileOf(String key)
    {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                MyLog.e(TAG, "close failed: " + e.toString());
            }
        }
    }
}
