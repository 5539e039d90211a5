package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A width and a height, passed over the media binder. The parcel order is width, height;
 * Dimension appends its direction after them.
 */
public class Size implements Parcelable {
    public int width;

    public int height;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }

    protected Size(Parcel source) {
        this.width = source.readInt();
        this.height = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
    }

    public void readFromParcel(Parcel source) {
        this.width = source.readInt();
        this.height = source.readInt();
    }

    /**
     * Sizes are equal when width and height are; SizePixAdaptor and the preview size sets rely on
     * it.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Size)) {
            return false;
        }
        Size other = (Size) obj;
        return this.width == other.width && this.height == other.height;
    }

    @Override
    public int hashCode() {
        return (this.width * 31) + this.height;
    }

    @Override
    public String toString() {
        return String.valueOf(this.width) + "*" + this.height;
    }

    public static final Parcelable.Creator<Size> CREATOR = new Parcelable.Creator<Size>() {
        public Size createFromParcel(Parcel source) {
            return new Size(source);
        }

        public Size[] newArray(int size) {
            return new Size[size];
        }
    };
}
