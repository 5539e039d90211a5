/*
 * A Parcelable value object for one message-thread row with fourteen fields. writeToParcel and
 * CREATOR move the fields across a Parcel in one fixed order. CREATOR builds an empty instance
 * through the no-argument constructor and then assigns each private field directly, so no setter
 * runs while it is being read. The getters and setters only copy values in and out, with no
 * checks. toString reports just four of the fields.
 */
package lte.trunk.tapp.sdk.sms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the message thread list (threads table) as the store hands it to clients.
 */
public class SmsmmsThreadInfo implements Parcelable {

    private int _id;

    private int extenThreadId;

    private long time;

    private int msgCount;

    private String recipient;

    private int recipientType;

    private String snippet;

    private int snippetCs;

    private int read;

    private String type;

    private int error;

    private int has_attachment;

    private int status;

    private String groupId;

    /**
     * The reads here must match writeToParcel in order and in type. Reading an int where a String
     * was written would shift every later field and corrupt it. A new field has to be added at the
     * same position on both sides.
     */
    public static final Parcelable.Creator<SmsmmsThreadInfo> CREATOR = new Parcelable.Creator<SmsmmsThreadInfo>() {
        public SmsmmsThreadInfo createFromParcel(Parcel in) {
            SmsmmsThreadInfo info = new SmsmmsThreadInfo();
            info._id = in.readInt();
            info.extenThreadId = in.readInt();
            // time is the only long field, so readLong here must line up with the writeLong in
            // writeToParcel.
            info.time = in.readLong();
            info.msgCount = in.readInt();
            // Strings written as null by writeString come back as null from readString, so
            // recipient, snippet, type and groupId may be null after unparcelling.
            info.recipient = in.readString();
            info.recipientType = in.readInt();
            info.snippet = in.readString();
            info.snippetCs = in.readInt();
            info.read = in.readInt();
            info.type = in.readString();
            info.error = in.readInt();
            info.has_attachment = in.readInt();
            info.status = in.readInt();
            info.groupId = in.readString();
            return info;
        }

        // The array's slots all start as null, and the Parcel framework fills them as it reads.
        public SmsmmsThreadInfo[] newArray(int size) {
            return new SmsmmsThreadInfo[size];
        }
    };

    public SmsmmsThreadInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, and CREATOR reads them back in exactly this
        // order.
        dest.writeInt(_id);
        dest.writeInt(extenThreadId);
        dest.writeLong(time);
        dest.writeInt(msgCount);
        dest.writeString(recipient);
        dest.writeInt(recipientType);
        dest.writeString(snippet);
        dest.writeInt(snippetCs);
        dest.writeInt(read);
        dest.writeString(type);
        dest.writeInt(error);
        dest.writeInt(has_attachment);
        dest.writeInt(status);
        dest.writeString(groupId);
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getExtenThreadId() {
        return extenThreadId;
    }

    public void setExtenThreadId(int extenThreadId) {
        this.extenThreadId = extenThreadId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public int getRecipientType() {
        return recipientType;
    }

    public void setRecipientType(int recipientType) {
        this.recipientType = recipientType;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public int getSnippetCs() {
        return snippetCs;
    }

    public void setSnippetCs(int snippetCs) {
        this.snippetCs = snippetCs;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getHas_attachment() {
        return has_attachment;
    }

    public void setHas_attachment(int has_attachment) {
        this.has_attachment = has_attachment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // Only _id, time, msgCount and read appear in the output. Recipient, snippet, groupId and
        // the other fields are left out.
        return "SmsmmsThreadInfo[_id=" + _id + ", time=" + time + ", msgCount=" + msgCount + ", read=" + read + "]";
    }
}
