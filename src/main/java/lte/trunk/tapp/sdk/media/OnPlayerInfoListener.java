/*
 * Default player-info callback; onInfo ignores its arguments and always returns true.
 */
package lte.trunk.tapp.sdk.media;

/**
 * 播放信息回调接口
 * 
 * 
 */
public class OnPlayerInfoListener
{
    public boolean onInfo(int what, int extra)
    {
        return true;
    }
}
