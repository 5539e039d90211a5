/*
 * Holds one announcement entry as six strings: TMGI, its type, QCI, service area ids, IP and port.
 * It ships this entry across processes as a Parcelable. Every field starts null and is filled
 * either one at a time through setters or all together through copyValue. writeToParcel writes the
 * six strings in the order tmgi, type, qci, saids, ip, port, and the Parcel constructor reads them
 * back in that same order, so the two must change together. toString prints four fields directly
 * but routes ip and port through LogUtils.toSafeText.
 */
package lte.trunk.tapp.sdk.sip;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.platform.LogUtils;

/**
 * 广播音频通知消息体Announcement-Info包括TMGI, TMGI Type 和QCI，服务区ID和IP地址和音频文件端口号
 */
public class AnnounceMentData implements Parcelable
{
    /**
     * CREATOR is what Parcel readers and AnnouncementInfo's createTypedArrayList use to rebuild
     * entries; it delegates to the protected Parcel constructor.
     */
    public static final Creator<AnnounceMentData> CREATOR = new Creator<AnnounceMentData>()
    {
        public AnnounceMentData createFromParcel( final Parcel source )
        {
            return new AnnounceMentData( source );
        }

        public AnnounceMentData[] newArray( final int size )
        {
            return new AnnounceMentData[size];
        }
    };

    /**
     * TMGI
     */
    private String tmgi = null;

    /**
     * TMGI Type
     */
    private String type = null;

    /**
     * QCI
     */
    private String qci = null;

    /**
     * 服务区ID
     */
    private String saids = null;

    private String ip = null;

    private String port = null;

    public AnnounceMentData()
    {}

    /**
     * All six fields are strings, so a mismatch with the order in writeToParcel would not fail. It
     * would silently put values into the wrong fields.
     */
    protected AnnounceMentData( final Parcel in )
    {
        tmgi = in.readString();
        type = in.readString();
        qci = in.readString();
        saids = in.readString();
        ip = in.readString();
        port = in.readString();
    }

    public String getTmgi()
    {
        return tmgi;
    }

    public void setTmgi(String tmgi)
    {
        this.tmgi = tmgi;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getQci()
    {
        return qci;
    }

    public void setQci(String qci)
    {
        this.qci = qci;
    }

    public String getSaids()
    {
        return saids;
    }

    public void setSaids(String saids)
    {
        this.saids = saids;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort( String port )
    {
        this.port = port;
    }

    public String getIp()
    {
        return ip;
    }

    public void setIp( String ip )
    {
        this.ip = ip;
    }

    /**
     * 复制 tmgi, type, qci, saids, ip, port 的值
     *
     * @param tmgi
     * @param type
     * @param qci
     * @param saids
     * @param ip
     * @param port
     */
    public void copyValue( String tmgi, String type, String qci, String saids, String ip, String port)
    {
        // Overwrites all six fields in one call, so passing null for any argument clears that
        // field.
        this.tmgi = tmgi;
        this.type = type;
        this.qci = qci;
        this.saids = saids;

        this.ip = ip;
        this.port = port;
    }

    public String toString()
    {
        // Null fields are appended as the text "null". For example, an empty instance starts with
        // "tmgi:null,type:null".
        StringBuffer str = new StringBuffer();
        str.append( "tmgi:" );
        str.append( this.tmgi );
        str.append( ",type:" );
        str.append( this.type );
        str.append( ",qci:" );
        str.append( this.qci );
        str.append( ",saids:" );
        str.append( this.saids );
        str.append( ",ip:" );
        // Unlike the other four fields, ip and port pass through LogUtils.toSafeText instead of
        // being appended directly.
        str.append( LogUtils.toSafeText(this.ip) );
        str.append( ",port:" );
        str.append( LogUtils.toSafeText(this.port) );
        return str.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags )
    {
        // The order here is the contract with the Parcel constructor: tmgi, type, qci, saids, ip,
        // port.
        dest.writeString( tmgi );
        dest.writeString( type );
        dest.writeString( qci );
        dest.writeString( saids );
        dest.writeString( ip );
        dest.writeString( port );

    }

}
