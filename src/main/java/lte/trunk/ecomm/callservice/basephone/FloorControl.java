/*
 * Tracks who holds the speaking right in a call: the talker's number, name and short number, plus
 * a state code from the nested State constants. setState logs each transition with the talker
 * number passed through SecurityUtils. isLocalIdle treats IDLE, LISTENING and RELEASING as idle.
 * clear resets the object to IDLE with empty strings, and validFieldsToString returns an empty
 * string for exactly that kind of unset object.
 */
package lte.trunk.ecomm.callservice.basephone;

import android.text.TextUtils;

import lte.trunk.ecomm.common.utils.SecurityUtils;
import lte.trunk.ecomm.common.video.Verifiable;
import lte.trunk.ecomm.common.video.utils.StringUtil;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * 发言权信息
 * 
 */
public class FloorControl implements Cloneable, Verifiable {
    private static final String TAG = "FloorControl";

    private static final boolean DEBUG = true;

    /**
     * 发言人号码
     */
    private String mTalkerNumber = "";
    /**
     * 发言人名字
     */
    private String mTalkerName = "";

    /**
     * Defaults to 0, which equals State.IDLE, so a new object reads as idle.
     */
    private int mState;

    public String getTalkerShortNumber() {
        return mTalkerShortNumber;
    }

    public void setTalkerShortNumber(String mTalkerShortNumber) {
        this.mTalkerShortNumber = mTalkerShortNumber;
    }

    private String mTalkerShortNumber = "";

    public void setTalkerNumber(String talkerNumber) {
        this.mTalkerNumber = talkerNumber;
    }

    public void setTalkerName(String talkerName) {
        this.mTalkerName = talkerName;
    }

    @Override
    public String toString() {
        return "FloorControl{" + "mState=" + getStateName(this.mState) + ", mTalkerNumber='"
                + SecurityUtils.toSafeText(mTalkerNumber) + '\'' + ", mTalkerName='"
                + SecurityUtils.toSafeText(mTalkerName) + '\'' + ", mTalkerShortNumber='"
                + SecurityUtils.toSafeText(mTalkerShortNumber) +'\'' + '}';
    }

    @Override
    public String validFieldsToString() {
        // Do not display empty data
        if (mState == State.IDLE
                && TextUtils.isEmpty(mTalkerShortNumber)
                && TextUtils.isEmpty(mTalkerName)
                && TextUtils.isEmpty(mTalkerNumber)) {
            // Reached only when the state is IDLE and all three strings pass TextUtils.isEmpty,
            // which also counts null as empty, for example right after clear().
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();

        // add TAG
        stringBuilder.append("FloorControl{");

        // Writes the state as its name rather than its number.
        StringUtil.append(stringBuilder, "mState", getStateName(mState));
        StringUtil.appendBySafe(stringBuilder, "mTalkerNumber", mTalkerNumber);
        StringUtil.appendBySafe(stringBuilder, "mTalkerName", mTalkerName);
        StringUtil.appendBySafe(stringBuilder, "mTalkerShortNumber", mTalkerShortNumber);

        return StringUtil.validFieldsToString(stringBuilder);
    }

    /**
     * Maps a state code to its constant name. REJECT (6) and any other unlisted code fall to
     * default and yield an empty string.
     */
    public static String getStateName(int state) {
        String str = "";
        switch (state) {
            case State.IDLE:
                str = "IDLE";
                break;

            case State.LISTENING:
                str = "LISTENING";
                break;

            case State.TALKING:
                str = "TALKING";
                break;

            case State.REQUEST_WAITING:
                str = "REQUEST_WAITING";
                break;

            case State.REQUESTING:
                str = "REQUESTING";
                break;
            case State.RELEASING:
                str = "RELEASING";
                break;
            default:
                break;
        }
        return str;
    }

    public void clear() {
        mState = State.IDLE;
        mTalkerNumber = "";
        mTalkerName = "";
        mTalkerShortNumber = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        FloorControl that = (FloorControl) o;

        // Compares state, talker number and talker name only. mTalkerShortNumber takes no part, so
        // two objects that differ only in short number are equal.
        if (this.mState != that.mState)
            return false;
        if (mTalkerNumber != null ? !mTalkerNumber.equals(that.mTalkerNumber)
                : that.mTalkerNumber != null)
            return false;
        return mTalkerName != null ? mTalkerName.equals(that.mTalkerName) : that.mTalkerName == null;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal objects get equal hashes. A null string
        // contributes 0.
        int result = mState;
        result = 31 * result + (mTalkerNumber != null ? mTalkerNumber.hashCode() : 0);
        result = 31 * result + (mTalkerName != null ? mTalkerName.hashCode() : 0);
        return result;
    }

    public String getTalkerNumber() {
        return mTalkerNumber;
    }

    public String getTalkerName() {
        return mTalkerName;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // The message is logged before the assignment, so it reads old state --> new state, e.g.
        // IDLE --> REQUESTING.
        MyLog.i(TAG, "Talker(" + SecurityUtils.toSafeText(mTalkerNumber) + ") setState:"
                + getStateName(this.mState) + " --> " + getStateName(state));
        this.mState = state;
    }

    public FloorControl() {

    }

    @Override
    protected FloorControl clone() throws CloneNotSupportedException {
        // Makes a shallow copy of an int and String references. Because Strings cannot change, the
        // copy's setters replace references rather than altering shared text.
        return (FloorControl) super.clone();
    }

    // 发言权是否空闲
    public boolean isLocalIdle() {
        MyLog.i(TAG, "isLocalIdle,mState=" + this.mState);
        // Returns true for IDLE, LISTENING and RELEASING. It returns false for TALKING,
        // REQUEST_WAITING, REQUESTING, REJECT and any other value.
        return this.mState == State.IDLE || this.mState == State.LISTENING
                || this.mState == State.RELEASING;
    }

    /**
     * Serves only as a holder of int constants; the codes 0 to 6 are the values mState stores.
     */
    public class State {
        /**
         * idle Speaker。
         */
        public static final int IDLE = 0;

        /**
         * Listener 。
         */
        public static final int LISTENING = 1;

        /**
         * talker 。
         */
        public static final int TALKING = 2;

        /**
         * request waiting.
         */
        public static final int REQUEST_WAITING = 3;

        /**
         * requesting.
         */
        public static final int REQUESTING = 4;

        /**
         * releasing.
         */
        public static final int RELEASING = 5;

        /**
         * 被拒绝.
         */
        public static final int REJECT = 6;

    }

}
