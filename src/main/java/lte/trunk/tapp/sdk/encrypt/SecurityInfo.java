/*
 * Parcelable bundle of the parameters for one encryption or decryption job. It holds a transaction
 * id, three lengths, a tun string, the stream and codec types, a key buffer with its length, and a
 * direction flag. writeToParcel and readFromParcel handle the fields one by one in the same order.
 */
package lte.trunk.tapp.sdk.encrypt;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class SecurityInfo implements Parcelable
{
    public int    transId;
    public int    len1;
    public int    len2;
    public int    len3;
    public String tun;
    public int    type;            // audio/vedio
    public int    mediaType;       // aac,ma1...
    public int    keyLen;
    /**
     * This is a fixed 98-byte buffer, and keyLen is carried separately. readFromParcel fills this
     * existing array, so the parceled array must also be 98 bytes, or Parcel.readByteArray throws.
     */
    public byte[] decryptKey      = new byte[98];
    public boolean isEncryptorDecrypt;

    /**
     * The only constructor reads from a Parcel. With a null parcel, every field keeps its default
     * and the key buffer stays all zero.
     */
    public SecurityInfo(Parcel parcel)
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
        // The write order must match the read order in readFromParcel field for field. Reordering
        // either side shifts every later field.
        dest.writeInt(transId);
        dest.writeInt(len1);
        dest.writeInt(len2);
        dest.writeInt(len3);
        dest.writeString(tun);
        dest.writeInt(type);
        dest.writeInt(mediaType);
        dest.writeInt(keyLen);
        dest.writeByteArray(decryptKey);
        // The boolean travels as an int. On reading, only 1 maps back to true.
        dest.writeInt(isEncryptorDecrypt?1:0);    
    }

    public void readFromParcel(Parcel source)
    {
        if (source != null) {
            transId = source.readInt();
            len1 = source.readInt();
            len2 = source.readInt();
            len3 = source.readInt();
            tun = source.readString();
            type = source.readInt();
            mediaType = source.readInt();
            keyLen = source.readInt(); 
            source.readByteArray(decryptKey);
            isEncryptorDecrypt = (source.readInt()==1)?true:false;
        }
    }
    
    public static final Parcelable.Creator<SecurityInfo> CREATOR = new Parcelable.Creator()
    {
        @Override
        public SecurityInfo createFromParcel(Parcel source)
        {
            return new SecurityInfo(source);
        }

        @Override
        public SecurityInfo[] newArray(int size)
        {
            return new SecurityInfo[size];
        }
    };

    @Override
    public String toString() {
        // The output includes all 98 bytes of decryptKey, whatever keyLen says.
        return "SecurityInfo [transId=" + transId + ", len1=" + len1 + ", len2=" + len2 + ", len3=" + len3 + ", tun="
                + tun + ", type=" + type + ", mediaType=" + mediaType + ", keyLen=" + keyLen + ", decryptKey="
                + Arrays.toString(decryptKey) + ", isEncryptorDecrypt=" + isEncryptorDecrypt + "]";
    }
    
}
