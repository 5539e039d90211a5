package lte.trunk.tapp.media;

/**
 * What an engine's work mode allows. Mode 2 (3GPP) supports multicast ports; mode 3 (3GPP
 * pre-established session) supports them too and keeps the media handler running between calls.
 * Mode 0 supports neither.
 */
public class MediaCapability
{
    private int mWorkMode;

    public MediaCapability(int workMode)
    {
        mWorkMode = workMode;
    }

    private static boolean isMulticast(int workMode)
    {
        return workMode == 2 || workMode == 3;
    }

    private static boolean isPreEstablished(int workMode)
    {
        return workMode == 3;
    }

    public synchronized int getWorkMode()
    {
        return mWorkMode;
    }

    public synchronized boolean getMulticast()
    {
        return isMulticast(mWorkMode);
    }

    public synchronized boolean getPreEstablished()
    {
        return isPreEstablished(mWorkMode);
    }

    /** True when the current mode supports multicast and newMode does not. */
    public synchronized boolean isMulticastLost(int newMode)
    {
        return isMulticast(mWorkMode) && !isMulticast(newMode);
    }

    /** True when the current mode supports pre-establishment and newMode does not. */
    public synchronized boolean isPreEstablishedLost(int newMode)
    {
        return isPreEstablished(mWorkMode) && !isPreEstablished(newMode);
    }

    public synchronized void updateWorkMode(int workMode)
    {
        mWorkMode = workMode;
    }
}
