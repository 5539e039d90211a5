/*
 * Extends Size with a direction value, so a width, height and direction triple can cross Binder
 * and be compared. The parcel layout is three ints in the order width, height, direction.
 * writeToParcel, readFromParcel and the Parcel constructor all keep that order, and CREATOR builds
 * instances through the constructor.
 */
package lte.trunk.tapp.sdk.media;

import android.os.Parcel;
import android.os.Parcelable;

public class Dimension extends Size {
    public int direction = -1;

    public Dimension(int w, int h, int d) {
        super(w, h);
        this.direction = d;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.direction);
    }

    @Override
    public void readFromParcel(Parcel source) {
        this.width = source.readInt();
        this.height = source.readInt();
        this.direction = source.readInt();
    }

    /**
     * Relies on super(source) reading exactly the width and height ints, so the readInt below
     * picks up direction; the -1 set just before is always overwritten.
     */
    protected Dimension(Parcel source) {
        super(source);
        this.direction = -1;
        this.direction = source.readInt();
    }

    @Override
    public String toString() {
        return String.valueOf(this.width) + "*" + this.height + "*" + this.direction;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Dimension)) {
            return false;
        }
        Dimension other = (Dimension) obj;
        return this.width == other.width && this.height == other.height && this.direction == other.direction;
    }

    @Override
    public int hashCode() {
        // Leaves direction out, so objects that equals treats as equal still share a hash; for
        // example 640*480 with direction 0 or 90 both hash to 640*31+480 = 20320.
        return (this.width * 31) + this.height;
    }

    public static final Parcelable.Creator<Dimension> CREATOR = new Parcelable.Creator<Dimension>() {
        public Dimension createFromParcel(Parcel source) {
            return new Dimension(source);
        }

        public Dimension[] newArray(int size) {
            return new Dimension[size];
        }
    };
}
