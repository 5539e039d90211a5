/*
 * Synthesises each DTMF key tone on demand as 16-bit PCM. The subclass changes only the sampling
 * rate, which sets how many samples make up the 200 ms.
 */
package lte.trunk.tapp.media.utils;

/**
 * The DTMF tones as 16-bit PCM at 8 kHz: 200 ms of the key's low and high frequency added
 * together (ITU-T Q.23), a whole number of 20 ms frames.
 */
public class DtmfPcmData8K implements IDTMFData
{
    private static final int DURATION_MS = 200;

    private static final double AMPLITUDE = 10000.0;

    private final int mSamplingRate;

    private final int mLength;

    public DtmfPcmData8K()
    {
        this(8000);
    }

    protected DtmfPcmData8K(int samplingRate)
    {
        mSamplingRate = samplingRate;
        // 8000 * 200 / 1000 = 1600 samples, which is ten 20 ms frames of 160 samples each; at
        // 16000 Hz it is 3200.
        mLength = samplingRate * DURATION_MS / 1000;
    }

    private short[] tone(int lowHz, int highHz)
    {
        // Each call returns a new array, so callers may change what they get.
        short[] pcm = new short[mLength];
        for (int i = 0; i < mLength; i++)
        {
            double t = (double) i / mSamplingRate;
            // Each sine lies in [-1, 1], so their halved sum stays in [-1, 1]. The samples
            // therefore peak at ±10000, inside the short range.
            pcm[i] = (short) (AMPLITUDE * (Math.sin(2 * Math.PI * lowHz * t) + Math.sin(2 * Math.PI * highHz * t)) / 2);
        }
        return pcm;
    }

    @Override
    public int getDtmfLength()
    {
        return mLength;
    }

    @Override
    public short[] getDtmfSharp()
    {
        // 941 Hz is the low tone of the bottom key row (*, 0, #), and 1477 Hz is the high tone of
        // the right column.
        return tone(941, 1477);
    }

    @Override
    public short[] getDtmfStar()
    {
        return tone(941, 1209);
    }

    @Override
    public short[] getDtmf0()
    {
        return tone(941, 1336);
    }

    @Override
    public short[] getDtmf1()
    {
        return tone(697, 1209);
    }

    @Override
    public short[] getDtmf2()
    {
        return tone(697, 1336);
    }

    @Override
    public short[] getDtmf3()
    {
        return tone(697, 1477);
    }

    @Override
    public short[] getDtmf4()
    {
        return tone(770, 1209);
    }

    @Override
    public short[] getDtmf5()
    {
        return tone(770, 1336);
    }

    @Override
    public short[] getDtmf6()
    {
        return tone(770, 1477);
    }

    @Override
    public short[] getDtmf7()
    {
        return tone(852, 1209);
    }

    @Override
    public short[] getDtmf8()
    {
        return tone(852, 1336);
    }

    @Override
    public short[] getDtmf9()
    {
        return tone(852, 1477);
    }
}
