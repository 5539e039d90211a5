package lte.trunk.tapp.media.streaming.audio;

/**
 * Sampling rate (Hz) and bitrate (bit/s) of an audio stream.
 */
public class AudioQuality implements Cloneable
{
    /** 8 kHz at 12.2 kbit/s, the AMR-NB default of the recorder. */
    public static final AudioQuality DEFAULT_AUDIO_QUALITY = new AudioQuality(8000, 12200);

    public int samplingRate = 0;

    public int bitRate = 0;

    public AudioQuality()
    {
    }

    public AudioQuality(int samplingRate, int bitRate)
    {
        this.samplingRate = samplingRate;
        this.bitRate = bitRate;
    }

    public int getSamplingRate()
    {
        return samplingRate;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String toString()
    {
        return samplingRate + "Hz-" + bitRate + "bps";
    }
}
