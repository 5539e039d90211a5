/*
 * Carries the parameters of one call request across process boundaries as a Parcelable.
 * AudioServiceProxy.requestAudioSid(CallRequestInfo) sends it to the audio service. The five int
 * fields and the number string are written to the parcel and read back in the same order.
 */
package lte.trunk.tapp.sdk.audio;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

public class CallRequestInfo implements Parcelable {
    public int type;
    public int direction;
    public int emergency;
    public int confirmMode;
    public int priority;
    public String number;
    /**
     * Android uses this static creator to rebuild instances and arrays when the parcel is read.
     */
    public static final Creator<CallRequestInfo> CREATOR = new Creator<CallRequestInfo>() {
        public CallRequestInfo createFromParcel(Parcel source) {
            return new CallRequestInfo(source);
        }

        public CallRequestInfo[] newArray(int size) {
            return new CallRequestInfo[size];
        }
    };

    public CallRequestInfo(int type, int dirction, int emergefy, int confirmMode, int priority, String number) {
        this.type = type;
        this.direction = dirction;
        this.emergency = emergefy;
        this.confirmMode = confirmMode;
        this.priority = priority;
        this.number = number;
    }

    /**
     * Field labels follow each other with no separator, e.g. type 1 and direction 0 give
     * "CallRequestInfo:type=1direction=0…". The number is passed through Utils.toSafeText and left
     * out when null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CallRequestInfo:").append("type=").append(this.type).append("direction=").append(this.direction).append("emergency=").append(this.emergency).append("confirmMode=").append(this.confirmMode).append("priority=").append(this.priority).append(this.number != null ? "number=" + Utils.toSafeText(this.number) : "");
        return builder.toString();
    }

    /**
     * Must read five ints and then the string in exactly the order writeToParcel wrote them; any
     * change to one side has to be made in the other too.
     */
    public CallRequestInfo(Parcel in) {
        this.type = in.readInt();
        this.direction = in.readInt();
        this.emergency = in.readInt();
        this.confirmMode = in.readInt();
        this.priority = in.readInt();
        this.number = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.direction);
        dest.writeInt(this.emergency);
        dest.writeInt(this.confirmMode);
        dest.writeInt(this.priority);
        dest.writeString(this.number);
    }
}
