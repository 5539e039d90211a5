/*
 * Stores integer statistics through the base class and pushes network figures to a listener.
 * Setting key 0 to a non-negative value triggers a report of the values held under keys 0 and 1.
 * Negative values under key 0, and values under any other key, are stored without a report.
 */
package lte.trunk.tapp.media.newplayer.statistics;

import android.os.RemoteException;

import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

public class PlayerStatisticsNormal extends PlayerStatisticsBase
{
    private static final String TAG = "PlayerStatisticsNormal";
    /**
     * A one-byte array passed as the byte payload of both callbacks; nothing in this class ever
     * writes its contents.
     */
    private byte[] mUselessData = new byte[1];
    
    public PlayerStatisticsNormal(int type, int loss, int jitter)
    {
        super(type, loss, jitter);
    }

    @Override
    public int getIntDataByKey(int key)
    {
        return super.getIntDataByKey(key);
    }

    @Override
    public void setIntDataByKey(int key, int value)
    {
        switch(key)
        {
        case 0:
        {
            // loss: store and report valid values to the listener
            super.setIntDataByKey(key, value);
            if(value >= 0)
            {
                // The report reads values back through getIntDataByKey, so it must run after the
                // store above or it would send the previous value.
                notifyNetworkInfo();
            }
        }
            break;
        default:
        {
            super.setIntDataByKey(key, value);
        }
            break;
        }
    }
    
    private void notifyNetworkInfo()
    {
        IMediaListener listener = getListener();
        // With no listener the value is still stored; only the report is skipped.
        if(null == listener)
        {
            return;
        }

        try
        {
            // key 0: loss, key 1: jitter
            listener.onMediaCallback(mUselessData, getIntDataByKey(0), getIntDataByKey(1), -1, -1);
            // This second callback carries the same two values plus getType(); both calls pass -1
            // for their last two arguments.
            listener.onMediaCallbackByKey(getType(), mUselessData, getIntDataByKey(0), getIntDataByKey(1), -1, -1);
        }
        catch (RemoteException e)
        {
            // The exception is logged and swallowed; if the first callback throws, the second is
            // skipped.
            MediaLog.i(TAG, "setIntDataByKey, KEY_LOSS, listener.onMediaCallback RemoteException");
        }
    }
}
