/*
 * Carries a rectangle and an int weight between processes. writeToParcel writes the Rect's fields
 * and then the weight, and CREATOR rebuilds an Area through the Parcel constructor, which reads
 * them back in that same order.
 */
package lte.trunk.tapp.sdk.media;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A focus or metering area: a rectangle and its weight, as android.hardware.Camera.Area holds
 * them.
 */
public class Area implements Parcelable {
    public Rect rect;

    public int weight;

    public Area(Rect rect, int weight) {
        this.rect = rect;
        this.weight = weight;
    }

    /**
     * Reads must mirror the write order, Rect first and weight second. rect is always a new Rect
     * here, never null.
     */
    protected Area(Parcel source) {
        this.rect = Rect.CREATOR.createFromParcel(source);
        this.weight = source.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // rect must be non-null when this is called, since its own writeToParcel is invoked on it.
        this.rect.writeToParcel(dest, flags);
        dest.writeInt(this.weight);
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
