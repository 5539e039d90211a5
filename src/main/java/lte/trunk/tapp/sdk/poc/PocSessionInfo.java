/*
 * Holds a snapshot of one session's state in public fields and carries it across processes as a
 * Parcelable, the type PocServiceProxy.getPocSession returns. writeToParcel writes four ints, then
 * three strings, and the Parcel constructor reads them back in the same order, so the two must
 * change together. toString builds a single log line.
 */
package lte.trunk.tapp.sdk.poc;

import android.os.Parcel;
import android.os.Parcelable;

import lte.trunk.tapp.sdk.common.Utils;

public class PocSessionInfo implements Parcelable {
    /**
     * A new instance starts with sessionExist 0, sessionType 0, sessionAct 1, tokenState 3 and
     * empty strings; the no-arg constructor assigns the same values again.
     */
    public int sessionExist = 0;
    public int sessionType = 0;
    public int sessionAct = 1;
    public int tokenState = 3;
    public String groupName = "";
    public String speakName = "";
    public String speakNumber = "";

    public PocSessionInfo() {
        super();
        sessionExist = 0;
        sessionType = 0;
        sessionAct = 1;
        tokenState = 3;
        groupName = "";
        speakName = "";
        speakNumber = "";
    }

    /**
     * Android looks up this public static CREATOR to rebuild objects from a Parcel; newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<PocSessionInfo> CREATOR = new Parcelable.Creator<PocSessionInfo>() {
        @Override
        public PocSessionInfo createFromParcel(Parcel in) {
            return new PocSessionInfo(in);
        }

        @Override
        public PocSessionInfo[] newArray(int size) {
            return new PocSessionInfo[size];
        }
    };

    /**
     * readString returns null if null was written, so these strings can be null even though the
     * defaults are empty.
     */
    protected PocSessionInfo(Parcel in) {
        this.sessionExist = in.readInt();
        this.sessionType = in.readInt();
        this.sessionAct = in.readInt();
        this.tokenState = in.readInt();
        this.groupName = in.readString();
        this.speakName = in.readString();
        this.speakNumber = in.readString();
    }

    @Override
    public String toString() {
        // The three strings pass through Utils.toSafeText instead of being appended raw; the ints
        // are appended directly.
        StringBuffer str = new StringBuffer();

        str.append("sessionExist:");
        str.append(sessionExist);
        str.append(", sessionType:");
        str.append(sessionType);
        str.append(", sessionAct:");
        str.append(sessionAct);
        str.append(", tokenState:");
        str.append(tokenState);
        str.append(", groupName:");
        str.append(Utils.toSafeText(groupName));
        str.append(", speakName:");
        str.append(Utils.toSafeText(speakName));
        str.append(", speakNumber:");
        str.append(Utils.toSafeText(speakNumber));

        return str.toString();
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sessionExist);
        dest.writeInt(this.sessionType);
        dest.writeInt(this.sessionAct);
        dest.writeInt(this.tokenState);
        dest.writeString(this.groupName);
        dest.writeString(this.speakName);
        dest.writeString(this.speakNumber);
    }
}
