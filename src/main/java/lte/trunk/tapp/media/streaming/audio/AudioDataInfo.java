/*
 * Holds one chunk of audio as a byte or short array, plus a timestamp and a type code; the array
 * the constructor did not receive stays null.
 */
package lte.trunk.tapp.media.streaming.audio;

public class AudioDataInfo
{

    private byte[] mData = null;
    private short[] mShortData = null;
    private long mNtpTimeUs = -1;

    private int mType = 0;

    public AudioDataInfo(byte[] data, long time, int type)
    {
        // The array is stored by reference, not copied, so later changes by the caller show
        // through getData.
        this.mData = data;
        this.mNtpTimeUs = time;
        this.mType = type;
    }

    public AudioDataInfo(short[] data, long time, int type)
    {
        this.mShortData = data;
        this.mNtpTimeUs = time;
        this.mType = type;
    }

    public byte[] getData()
    {
        return mData;
    }

    public short[] getShortData()
    {
        return mShortData;
    }

    public long getNtpTimeUs()
    {
        return mNtpTimeUs;
    }

    public void setNtpTimeUs(long ntpTimeUs)
    {
        this.mNtpTimeUs = ntpTimeUs;
    }

    public int getType()
    {
        return mType;
    }

    public void setType(int type)
    {
        this.mType = type;
    }

}
