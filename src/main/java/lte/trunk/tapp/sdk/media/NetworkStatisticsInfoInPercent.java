/*
 * Holds short-term packet-loss figures as percentages and jitter figures, each as current,
 * maximum, minimum and average, and moves them across Binder as a Parcelable. The four loss values
 * are floats, but jitter, jitterMax and jitterMin are ints while jitterAvg is a float. The parcel
 * layout is therefore four floats, three ints, then one float. The Parcel constructor,
 * readFromParcel and writeToParcel must all keep that exact order, and toString prints the same
 * values for logs.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 以百分比形式规定了短时间内的丢包率和抖动值
 * 
 */
public class NetworkStatisticsInfoInPercent implements Parcelable
{
    /**
     * 百分比形式的丢包率以及对应的最大，最小和平均丢包率
     */
    public float lossFractionInPercent = 0f;

    public float lossFractionMaxInPercent = 0f;

    public float lossFractionMinInPercent = 0f;

    public float lossFractionAvgInPercent = 0f;
    
    /**
     * 抖动值以及对应的最大，最小和平均值
     */
    public int   jitter     = 0;

    public int   jitterMax  = 0;

    public int   jitterMin  = 0;

    public float jitterAvg  = 0;

    public NetworkStatisticsInfoInPercent()
    {
        //nothing to do
    }

    /**
     * Reads four loss floats, then three jitter ints, then the jitter average as a float; reading
     * an int where a float was written would misread the bytes and shift every later field.
     */
    protected NetworkStatisticsInfoInPercent(Parcel in)
    {
        lossFractionInPercent = in.readFloat();
        lossFractionMaxInPercent = in.readFloat();
        lossFractionMinInPercent = in.readFloat();
        lossFractionAvgInPercent = in.readFloat();
        
        jitter = in.readInt();
        jitterMax = in.readInt();
        jitterMin = in.readInt();
        jitterAvg = in.readFloat();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeFloat(lossFractionInPercent);
        dest.writeFloat(lossFractionMaxInPercent);
        dest.writeFloat(lossFractionMinInPercent);
        dest.writeFloat(lossFractionAvgInPercent);
        
        dest.writeInt(jitter);
        dest.writeInt(jitterMax);
        dest.writeInt(jitterMin);
        dest.writeFloat(jitterAvg);
        
    }

    /**
     * Refills an existing object with the same layout as the Parcel constructor, so a field added
     * to writeToParcel must be read here too.
     */
    public void readFromParcel(Parcel in)
    {
        lossFractionInPercent = in.readFloat();
        lossFractionMaxInPercent = in.readFloat();
        lossFractionMinInPercent = in.readFloat();
        lossFractionAvgInPercent = in.readFloat();
        jitter = in.readInt();
        jitterMax = in.readInt();
        jitterMin = in.readInt();
        jitterAvg = in.readFloat();
    }
    

    public static final Parcelable.Creator<NetworkStatisticsInfoInPercent> CREATOR = new Parcelable.Creator<NetworkStatisticsInfoInPercent>()
    {
        @Override
        public NetworkStatisticsInfoInPercent createFromParcel(Parcel source)
        {
            return new NetworkStatisticsInfoInPercent(source);
        }

        @Override
        public NetworkStatisticsInfoInPercent[] newArray(int size)
        {
            return new NetworkStatisticsInfoInPercent[size];
        }
    };

    /**
     * Loss comes first, then jitter, each as current, max, min and avg, for example
     * "loss:1.5,max=3.0,min=0.0,avg=1.2;jitter:20,max=40,min=5,avg=18.5".
     */
    @Override
    public String toString()
    {
        return "loss:" + lossFractionInPercent
                    + ",max=" + lossFractionMaxInPercent
                    + ",min=" + lossFractionMinInPercent
                    + ",avg=" + lossFractionAvgInPercent
                    + ";jitter:" + jitter
                    + ",max=" + jitterMax
                    + ",min=" + jitterMin
                    + ",avg=" + jitterAvg;
    }

}
