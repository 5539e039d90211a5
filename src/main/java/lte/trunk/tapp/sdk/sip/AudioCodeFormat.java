/*
 * Holds three int codec parameters (encode type, sample rate and encode rate) and parcels them as
 * three ints in that order. The no-argument constructor starts all three at -1 instead of Java's
 * default 0, and the setters change them one at a time.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 多播组申请到的编码格式信息
 *
 */
public class AudioCodeFormat implements Parcelable
{
    public static final Creator<AudioCodeFormat> CREATOR = new Creator<AudioCodeFormat>()
    {
        public AudioCodeFormat createFromParcel( final Parcel source )
        {
            return new AudioCodeFormat( source );
        }

        public AudioCodeFormat[] newArray( final int size )
        {
            return new AudioCodeFormat[size];
        }
    };

    /**
     * 编码类型
     */
    private int mEncodeType;

    /**
     * 采样速率
     */
    private int mSamplyRate;

    /**
     * 编码速率
     */
    private int mEncodeRate;

    public AudioCodeFormat( int type, int samplyrate, int encoderate )
    {
        mEncodeType = type;
        mSamplyRate = samplyrate;
        mEncodeRate = encoderate;
    }

    /**
     * All three start at -1 rather than 0, so an instance built here differs from new
     * AudioCodeFormat(0, 0, 0).
     */
    public AudioCodeFormat()
    {
        mEncodeType = -1;
        mSamplyRate = -1;
        mEncodeRate = -1;
    }

    public void setEncodeType( int type )
    {
        mEncodeType = type;
    }

    public int getEncodeType()
    {
        return mEncodeType;
    }

    public void setmSamplyRate( int samplyrate )
    {
        mSamplyRate = samplyrate;
    }

    public int getmSamplyRate()
    {
        return mSamplyRate;
    }

    public void setmEncodeRate( int encoderate )
    {
        mEncodeRate = encoderate;
    }

    public int getmEncodeRate()
    {
        return mEncodeRate;
    }

    @Override
    public String toString()
    {
        // For example, new AudioCodeFormat(1, 8000, 12) gives "mEncodeType:1; mSamplyRate:8000;
        // mEncodeRate:12".
        return "mEncodeType:" + mEncodeType + "; " + "mSamplyRate:" + mSamplyRate + "; " + "mEncodeRate:" + mEncodeRate;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // The write order (type, sample rate, encode rate) must match the reads in the protected
        // Parcel constructor, since all three are ints and a swap would go unnoticed.
        dest.writeInt( mEncodeType );
        dest.writeInt( mSamplyRate );
        dest.writeInt( mEncodeRate );

    }

    protected AudioCodeFormat( final Parcel in )
    {
        this.mEncodeType = in.readInt();
        this.mSamplyRate = in.readInt();
        this.mEncodeRate = in.readInt();
    }

}
