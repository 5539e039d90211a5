/*
 * Default player-error callback; onError ignores its arguments and always returns true.
 */
package lte.trunk.tapp.sdk.media;

/**
 * 播放错误回调接口
 * 
 * 
 */
public class OnPlayerErrorListener
{
    public boolean onError(int what, int extra)
    {
        return true;
    }
}
