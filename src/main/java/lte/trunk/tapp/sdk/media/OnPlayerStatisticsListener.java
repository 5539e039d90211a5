/*
 * Default statistics callback; onStatistics ignores the codes and bundle and always returns true.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Bundle;

/**
 * 统计信息回调
 * 
 * 
 */
public class OnPlayerStatisticsListener
{
    public boolean onStatistics(int what, int extra, Bundle bundle)
    {
        return true;
    }
}
