package lte.trunk.tapp.media;

/**
 * What the recorder side hands to the media handler: its sender reports.
 */
public interface IMediaHandlerRecorderListener
{
    void onSR(byte[] data, int len, int isAudio);
}
