package lte.trunk.tapp.media.newplayer.audio;

import android.media.AudioTrack;

/**
 * The AudioTrack that AudioOutput plays the decoded PCM on.
 */
public class AudioTrackWrapper extends AudioTrack
{
    public AudioTrackWrapper(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
            int bufferSizeInBytes, int mode) throws IllegalArgumentException
    {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    }
}
