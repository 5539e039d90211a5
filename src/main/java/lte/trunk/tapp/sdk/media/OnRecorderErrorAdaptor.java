/*
 * Binder stub whose onError does nothing, so recorder errors are dropped unless overridden.
 */
package lte.trunk.tapp.sdk.media;

/**
 * 录制错误回调接口
 * 
 * 
 */
public class OnRecorderErrorAdaptor extends OnRecorderErrorListener.Stub
{

    @Override
    public void onError(int what, int extra)
    {
    }

}
