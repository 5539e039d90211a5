/*
 * Keeps string key-value pairs in one in-memory Bundle, with slash-separated key prefixes grouping
 * them. loadData must run first; until it does, every accessor logs and returns null or false.
 * Prefix reads strip the prefix from returned keys, prefix writes add it back, and a null value
 * removes the key.
 */
package lte.trunk.tapp.platform.dc;

import android.os.Bundle;

import java.util.Iterator;

import lte.trunk.tapp.sdk.dc.IDataBuffer;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * Memory Data buffer
 * 
 * 所有的KV都在一个集合中
 * 
 */
public class MemDataBuffer implements IDataBuffer
{
    private static final String TAG = "DC";

    private Bundle mMemData;

    /*
     * Multiple threads may be updating or iterating the mMemData map,
     * therefore all APIs are synchronized.
     */

    @Override
    public synchronized void loadData()
    {
        mMemData = new Bundle();
    }

    /**
     * Fails when the argument is null or when loadData has not yet created the bundle.
     */
    private boolean checkParam(Object param)
    {
        if (param == null)
        {
            MyLog.e(TAG, "invalid parameters");
            return false;
        }
        if (mMemData == null)
        {
            MyLog.e(TAG, "mMemData not ready");
            return false;
        }
        return true;
    }

    @Override
    public synchronized String getValue(String key)
    {
        if (!checkParam(key))
        {
            return null;
        }
        return mMemData.getString(key);
    }

    @Override
    public synchronized boolean setValue(String key, String value)
    {
        if (!checkParam(key))
        {
            return false;
        }
        // A null value deletes the key instead of storing null, so a later getValue returns null
        // either way.
        if (value == null)
        {
            mMemData.remove(key);
        }
        else
        {
            mMemData.putString(key, value);
        }
        return true;
    }

    @Override
    public synchronized Bundle getValues(String prefix)
    {
        if (!checkParam(prefix))
        {
            return null;
        }
        // The prefix is normalized to end with /, so "a" and "a/" match the same keys. For stored
        // "a/b"="1", "a/c/d"="2" and "ab"="3", getValues("a") returns b="1" and c/d="2"; "ab" is
        // left out.
        if (!prefix.endsWith("/"))
        {
            prefix += "/";
        }
        int prelen = prefix.length();
        Bundle values = new Bundle();
        for (String key : mMemData.keySet())
        {
            if (key.startsWith(prefix))
            {
                values.putString(key.substring(prelen), mMemData.getString(key));
            }
        }
        return values;
    }

    @Override
    public synchronized boolean setValues(String prefix, Bundle values, boolean clear)
    {
        if (!checkParam(prefix))
        {
            return false;
        }
        if (!prefix.endsWith("/"))
        {
            prefix += "/";
        }
        // With clear set, every key under the prefix is removed first, through the key-set
        // iterator.
        if (clear)
        {
            Iterator<String> it = mMemData.keySet().iterator();
            while (it.hasNext())
            {
                String key = it.next();
                if (key.startsWith(prefix))
                {
                    it.remove();
                }
            }
        }
        if (values != null)
        {
            int prelen = prefix.length();
            // One builder holds the prefix, and replacing from prelen to the end swaps in each
            // key. For example, prefix "a/" with keys "x" then "yz" gives "a/x" then "a/yz". Null
            // keys are skipped, and a null value removes the full key.
            StringBuilder stringBuilder = new StringBuilder(128);
            stringBuilder.append(prefix);
            for (String key : values.keySet())
            {
                if (key != null)
                {
                    stringBuilder.replace(prelen, Integer.MAX_VALUE, key);
                    String value = values.getString(key);
                    if (value == null)
                    {
                        mMemData.remove(stringBuilder.toString());
                    }
                    else
                    {
                        mMemData.putString(stringBuilder.toString(), value);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public synchronized Bundle getAllValues()
    {
        if (mMemData == null)
        {
            MyLog.e(TAG, " mMemData not ready");
            return null;
        }
        // Returns a new Bundle copied from the store, so callers can change it without affecting
        // the buffer until they pass it to setAllValues.
        return new Bundle(mMemData);
    }

    @Override
    public synchronized boolean setAllValues(Bundle values, boolean clear)
    {
        if (mMemData == null)
        {
            MyLog.e(TAG, "mMemData not ready");
            return false;
        }
        // clear empties the whole store first; without it, putAll overwrites matching keys and
        // keeps the rest. A null bundle with clear set leaves the store empty.
        if (clear)
        {
            mMemData.clear();
        }
        if (values != null)
        {
            mMemData.putAll(values);
        }
        return true;
    }

}
