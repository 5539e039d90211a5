/*
 * Keeps one MediaEngine per integer type, creating each lazily on first request and reusing it
 * afterwards; getCallEngine and getPocEngine are shortcuts for types 0 and 1.
 */
package lte.trunk.tapp.media.service;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.utils.MediaLog;

public class MediaEngineManager
{
    private static final String TAG = "MediaEngineManager";

    /**
     * Engines are only ever added, never removed, so each type keeps the same instance for the
     * manager's lifetime.
     */
    private ConcurrentHashMap<Integer, MediaEngine> mEngineMap = new ConcurrentHashMap<Integer, MediaEngine>();

    private final Object mEngineLock = new Object();

    public MediaEngineManager()
    {
        MediaLog.i(TAG, "constructor");
    }

    public MediaEngine getCallEngine()
    {
        // type 0: video call
        return getEngine(0);
    }

    public MediaEngine getPocEngine()
    {
        // type 1: poc
        return getEngine(1);
    }

    public MediaEngine getEngine(int type)
    {
        // The containsKey, put and get run under one lock, so two threads asking for a new type
        // cannot both create an engine.
        synchronized (mEngineLock)
        {
            // Create one engine per type on first request
            if (!mEngineMap.containsKey(type))
            {

                mEngineMap.put(type, new MediaEngine(type));
                MediaLog.i(TAG, "create MediaEngine, type:" + type + "(0-video, 1-poc, 2-halfDuplex, 3-voip, 4-Video2Group)"
                        + ", now all engine number:" + mEngineMap.size());
            }
            return mEngineMap.get(type);
        }
    }

}
