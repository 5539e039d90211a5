/*
 * Binder stub whose onInfo does nothing, so recorder info events are dropped unless overridden.
 */
package lte.trunk.tapp.sdk.media;

/**
 * 录制信息回掉
 * 
 * 
 */
public class OnRecorderInfoAdaptor extends OnRecorderInfoListener.Stub
{

    @Override
    public void onInfo(int what, int extra)
    {
    }

}
