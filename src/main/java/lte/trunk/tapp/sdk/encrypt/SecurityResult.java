/*
 * Parcelable result handed to ISecCallback.onResult. It carries a status code and either key bytes
 * with their length, transaction id and media type, or a key request string. Its fields go through
 * the parcel in a fixed order.
 */
package lte.trunk.tapp.sdk.encrypt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 加解密返回结果封装类。
 */

public class SecurityResult implements Parcelable {
    public int reslut;
    public int keyLen;
    /**
     * This is a fixed 1024-byte buffer. Constructors copy only the first keyLen bytes and leave
     * the rest zero. The whole buffer is parceled, so an incoming array must also be 1024 bytes
     * long.
     */
    public byte[] decryptKey = new byte[1024];
    public int transId;
    public int mediaType;
    public String keyReqInfo;   
    
    /**
     * len must be between 0 and 1024 and no larger than key.length, or arraycopy throws. For
     * example, len 16 copies key[0..15]. With len 0 nothing is copied, so key may be null.
     */
    public SecurityResult(int rslt, int len, byte[] key) {
        keyLen = len;
        reslut = rslt;
        if (len != 0) {
            System.arraycopy(key, 0, decryptKey, 0, keyLen);
        }
    }

    public SecurityResult(int rslt, int len, byte[] key, int tid, int media_type) {
        keyLen = len;
        reslut = rslt;
        transId = tid;
        mediaType = media_type;
        if (len != 0) {
            System.arraycopy(key, 0, decryptKey, 0, keyLen);
        } 
    }
    /**
     * In this form, keyLen, transId and mediaType stay 0 and the key buffer stays all zero.
     */
    public SecurityResult(int rslt, String keyRequestInfo) {
        keyReqInfo = keyRequestInfo;
        reslut = rslt;        
    }
    public SecurityResult(Parcel parcel)
    {
        readFromParcel(parcel);
    }
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must mirror readFromParcel exactly.
        dest.writeInt(reslut);
        dest.writeInt(keyLen);
        dest.writeByteArray(decryptKey);
        dest.writeInt(transId);
        dest.writeInt(mediaType);
        dest.writeString(keyReqInfo);
    }

    public void readFromParcel(Parcel source)
    {
        if (source != null) {
            reslut = source.readInt();
            keyLen = source.readInt();
            source.readByteArray(decryptKey);
            transId = source.readInt();
            mediaType = source.readInt();
            keyReqInfo = source.readString();
        }
    }

    public static final Parcelable.Creator<SecurityResult> CREATOR = new Parcelable.Creator<SecurityResult>()
    {
        @Override
        public SecurityResult createFromParcel(Parcel source)
        {
            return new SecurityResult(source);
        }

        @Override
        public SecurityResult[] newArray(int size)
        {
            return new SecurityResult[size];
        }
    };

}
