/*
 * Lazily creates one shared server that owns a single MediaEngineManager and hands that same
 * manager to every caller.
 */
package lte.trunk.tapp.media.service;

public class MediaServiceServer
{
    private static MediaServiceServer instance = null;
    private MediaEngineManager mEngineManager = null;

    private MediaServiceServer()
    {
        mEngineManager = new MediaEngineManager();
    }

    public static MediaServiceServer getInstance()
    {
        // Locking on every call stops two threads each building an instance.
        synchronized (MediaServiceServer.class)
        {
            if (instance == null)
            {
                instance = new MediaServiceServer();
            }
            return instance;
        }
    }

    public MediaEngineManager getMediaEngineManager()
    {
        return mEngineManager;
    }
}
