/*
 * Binder stub for video-parameter callbacks with no-op defaults. onExpectPreviewSizes accepts any
 * size list and parameters by returning true, while preview-reset and resolution-adjust-finished
 * events are ignored.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * (变更参数说明)回调实现
 * 
 * 
 */
public class OnVideoParametersChangedAdapter extends OnVideoParametersChangedListener.Stub
{

    @Override
    public boolean onExpectPreviewSizes(List<String> expectPreviewSizes, Bundle parameters)
            throws RemoteException
    {
        return true;
    }

    @Override
    public void onPreviewReset() throws RemoteException
    {
    }

    @Override
    public void onResolutionAdjustFinished() throws RemoteException
    {
    }

}
