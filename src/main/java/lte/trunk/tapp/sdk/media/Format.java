package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video format: its id (for example "D1" or "720P") and its size. toString gives
 * "id:width*height", the form that lte.trunk.ecomm.media.api.Format.parseFormat reads back.
 */
public class Format implements Parcelable {
    public String id;

    public int width;

    public int height;

    public Format(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    protected Format(Parcel source) {
        this.id = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    /**
     * The format of an "id:width*height" string, read as lte.trunk.ecomm.media.api.Format reads it;
     * null when the string is not of that form.
     */
    public static Format parseFormat(String formatKey) {
        lte.trunk.ecomm.media.api.Format format = lte.trunk.ecomm.media.api.Format.parseFormat(formatKey);
        return format == null ? null : new Format(format.getId(), format.getWidth(), format.getHeight());
    }

    public String getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return this.id + ":" + this.width + "*" + this.height;
    }

    public static final Parcelable.Creator<Format> CREATOR = new Parcelable.Creator<Format>() {
        public Format createFromParcel(Parcel source) {
            return new Format(source);
        }

        public Format[] newArray(int size) {
            return new Format[size];
        }
    };
}
