/*
 * Binder stub whose onSizeChanged ignores the width and height; ProxyPlayer hands it to the remote
 * player.
 */
package lte.trunk.tapp.sdk.media;

import android.os.RemoteException;

/**
 * 视频大小回调信息
 * 
 * 
 */
public class OnVideoSizeChangedAdaptor extends OnVideoSizeChangedListener.Stub
{

    @Override
    public void onSizeChanged(int width, int height) throws RemoteException
    {
    }

}
