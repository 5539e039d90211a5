/*
 * Passes each fix to the IGpsListener set by setGisWatermarkListener, with a report period of 5
 * and no distance trigger. report drops the info while no listener is set.
 */
package lte.trunk.tapp.lbs.gis_refactor.reporter;

import android.os.RemoteException;

import lte.trunk.tapp.sdk.lbs.GpsInfo;
import lte.trunk.tapp.sdk.lbs.IGpsListener;
import lte.trunk.tapp.sdk.log.MyLog;

public class GisWatermarkReporter extends GisBaseReporter
{

    private IGpsListener mGpsListener;

    public GisWatermarkReporter()
    {
        super("Gis.Watermark");
        mReportPeriod = 5;
        mReportDistance = 0f;
    }

    @Override
    public void report(GpsInfo info)
    {
        if (mGpsListener == null)
        {
            return;
        }

        try
        {
            // A RemoteException is only logged, and the log line below runs in both cases.
            mGpsListener.onMessage(info);
        }
        catch (RemoteException ex)
        {
            MyLog.i(TAG, "sendWatermark, ex:" + ex.getMessage());
        }
        MyLog.i(TAG, "sendWatermark, send a Watermark = " + info.toString());
    }

    public void setGisWatermarkListener(IGpsListener listen)
    {
        mGpsListener = listen;
    }

}
