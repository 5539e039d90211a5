/*
 * Describes who holds the floor in a half-duplex call: the talker's name and number, plus a floor
 * state that is normally one of the FLOOR_ constants. It travels inside CallSessionInfo's Parcel
 * stream, so its writeToParcel and Parcel constructor must handle the same three fields in the
 * same order. equals and hashCode cover those three fields.
 */
package lte.trunk.ecomm.api.privatecall;

import android.os.Parcel;
import android.os.Parcelable;

public class HalfDuplexCallFloorControl implements Parcelable {



    @Override
    public String toString() {
        return "HalfDuplexCallFloorControl{" +
                '}';
    }

    /**
     * 用来将类数据信息序列化
     *
     * @param dest 存放的目标
     * @param flags 写入标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of name, number, state is the format the Parcel constructor reads.
        // Changing one side without the other misaligns every CallSessionInfo field read after
        // this object.
        dest.writeString(mTalkerName);
        dest.writeString(mTalkerNumber);
        dest.writeInt(mState);
    }

    /**
     * 用来反序列化类数据信息
     */
    public static final Creator<HalfDuplexCallFloorControl> CREATOR = new Creator<HalfDuplexCallFloorControl>() {
        /**
         * 数据进行反序列化，产生数据的实例
         */
        @Override
        public HalfDuplexCallFloorControl createFromParcel(Parcel source) {
            return new HalfDuplexCallFloorControl(source);
        }

        /**
         * 生成对应的数组
         * @return  对应的数据
         */
        @Override
        public HalfDuplexCallFloorControl[] newArray(int size) {
            return new HalfDuplexCallFloorControl[size];
        }
    };

    /**
     * Leaves both strings null and the state 0, which equals FLOOR_IDLE.
     */
    public HalfDuplexCallFloorControl() {

    }

    /**
     * 反序列化中产生的构造函数
     */
    protected HalfDuplexCallFloorControl(Parcel in) {
        this.mTalkerName = in.readString();
        this.mTalkerNumber = in.readString();
        this.mState = in.readInt();
    }

    private String mTalkerName;
    private String mTalkerNumber;
    private int mState;

    /**
     * Values for mState; setState stores any int without checking it against them.
     */
    public static final int FLOOR_IDLE = 0;
    public static final int FLOOR_SPEAKING = 1;
    public static final int FLOOR_LISTENING = 2;

    public String getTalkerName() {
        return mTalkerName;
    }

    public void setTalkerName(String talkerName) {
        this.mTalkerName = talkerName;
    }

    public String getTalkerNumber() {
        return mTalkerNumber;
    }

    public void setTalkerNumber(String talkerNumber) {
        this.mTalkerNumber = talkerNumber;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HalfDuplexCallFloorControl that = (HalfDuplexCallFloorControl) o;

        // Compares the int state first, then the two strings null-safely, matching the fields
        // hashCode uses.
        if (mState != that.mState) {
            return false;
        }
        if (mTalkerName != null ?
                !mTalkerName.equals(that.mTalkerName) :
                that.mTalkerName != null){
            return false;
        }
        return mTalkerNumber != null ?
                mTalkerNumber.equals(that.mTalkerNumber) :
                that.mTalkerNumber == null;
    }

    @Override
    public int hashCode() {
        // Null strings contribute 0; for example, with both strings null and state
        // FLOOR_LISTENING, the result is 31*(31*0+0)+2 = 2.
        int result = mTalkerName != null ? mTalkerName.hashCode() : 0;
        result = 31 * result + (mTalkerNumber != null ? mTalkerNumber.hashCode() : 0);
        result = 31 * result + mState;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
