package lte.trunk.tapp.media;

import android.os.Bundle;

/**
 * What the player hands back to the media handler: its receiver reports and parameter changes.
 */
public interface IMediaHandlerPlayerListener
{
    void onRR(byte[] data, int len, int isAudio);

    void onParametersUpdated(Bundle bundle);
}
