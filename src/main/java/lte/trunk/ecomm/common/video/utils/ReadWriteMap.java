/*
 * Wraps a Map so each single get, containsKey or entrySet call runs under the shared read lock,
 * and each put or remove under the exclusive write lock, of one ReentrantReadWriteLock.
 * Check-then-act sequences need the caller to hold the exposed locks around them.
 */
package lte.trunk.ecomm.common.video.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 读写map
 * <p>
 * 用读写锁保护对内部map的单次访问
 *
 * @param <K>
 * @param <V>
 */
public class ReadWriteMap<K, V>
{
    private final ReadWriteLock mLock = new ReentrantReadWriteLock();
    private final Lock mReadLock = mLock.readLock();
    private final Lock mWriteLock = mLock.writeLock();
    private final Map<K, V> mMap;

    public ReadWriteMap()
    {
        mMap = new HashMap<>();
    }
    
    public ReadWriteMap(Map<K, V> map)
    {
        // Keeps the given map itself, so any code holding that map can change it without these
        // locks.
        mMap = map;
    }

    /**
     * A ReentrantReadWriteLock cannot upgrade: a thread holding this read lock that then calls put
     * blocks forever.
     */
    public Lock getReadLock()
    {
        return mReadLock;
    }

    public Lock getWriteLock()
    {
        return mWriteLock;
    }

    public Map<K, V> getMap()
    {
        // Access through the returned map takes no lock.
        return mMap;
    }

    public V get(K key)
    {
        mReadLock.lock();
        try
        {
            return mMap.get(key);
        }
        finally
        {
            mReadLock.unlock();
        }
    }
    
    public Set<Map.Entry<K, V>> entrySet()
    {
        mReadLock.lock();
        try
        {
            // The returned set is a live view, and iterating it after this returns is unlocked, so
            // hold getReadLock while iterating.
            return mMap.entrySet();
        }
        finally
        {
            mReadLock.unlock();
        }
    }
    
    public boolean containsKey(K key)
    {
        mReadLock.lock();
        try
        {
            return mMap.containsKey(key);
        }
        finally
        {
            mReadLock.unlock();
        }
    }
    
    public V put(K key, V value)
    {
        mWriteLock.lock();
        try
        {
            return mMap.put(key, value);
        }
        finally
        {
            mWriteLock.unlock();
        }
    }
    
    public V remove(K key)
    {
        mWriteLock.lock();
        try
        {
            return mMap.remove(key);
        }
        finally
        {
            mWriteLock.unlock();
        }
    }
}
