/*
 * Records the media direction for audio and for video as integer codes, both defaulting to
 * SENDRECV, and converts between those codes and their lowercase direction names. hasValue treats
 * the all-SENDRECV default as absent, so only a send-only or receive-only direction makes the
 * field count. The two static converters are not exact inverses, because SENDRECV and unknown
 * input both collapse to a default on each side.
 */
package lte.trunk.ecomm.frmlib.commandinterface.container.field;

import lte.trunk.ecomm.common.video.utils.StringUtil;

/**
 * <p> - SendReciveIndication.java</p>
 * <p>- SendReciveIndication</p>
 */
public class SendReciveIndication extends BaseField {

    private int audioDirection = DirectionCode.SENDRECV;
    private int videoDirection = DirectionCode.SENDRECV;

    public int getAudioDirection() {
        return audioDirection;
    }

    public void setAudioDirection(int audioDirection) {
        this.audioDirection = audioDirection;
    }

    public int getVideoDirection() {
        return videoDirection;
    }

    public void setVideoDirection(int videoDirection) {
        this.videoDirection = videoDirection;
    }

    @Override
    public String toString() {
        return "SendReciveIndication{" +
                "audioDirection=" + audioDirection +
                ", videoDirection=" + videoDirection +
                '}';
    }

    @Override
    public boolean hasValue() {
        // For example, audio SENDRECV (0) with video RECVONLY (2) gives true, while both at 0
        // gives false.
        return audioDirection != DirectionCode.SENDRECV
                || videoDirection != DirectionCode.SENDRECV;
    }

    @Override
    public SendReciveIndication clone() throws CloneNotSupportedException {
        return (SendReciveIndication) super.clone();
    }

    /**
     * Matching ignores case, so "SendOnly" gives 1. Null, "sendrecv" and any unrecognised name all
     * fall through to SENDRECV, since equalsIgnoreCase returns false for null.
     */
    public static int convertDirectionNameToCode(String name) {
        if (DirectionName.RECVONLY.equalsIgnoreCase(name)) {
            return DirectionCode.RECVONLY;
        }

        if (DirectionName.SENDONLY.equalsIgnoreCase(name)) {
            return DirectionCode.SENDONLY;
        }
        return DirectionCode.SENDRECV;
    }

    /**
     * Codes 1 and 2 map back to their names. SENDRECV (0) and any other code return an empty
     * string, not "sendrecv".
     */
    public static String convertDirectionCodeToName(int code) {
        if (DirectionCode.RECVONLY == code) {
            return DirectionName.RECVONLY;
        } else if (DirectionCode.SENDONLY == code) {
            return DirectionName.SENDONLY;
        } else {
            return "";
        }
    }

    @Override
    public String validFieldsToString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SendReciveIndication{");
        StringUtil.append(stringBuilder,"audioDirection",audioDirection);
        StringUtil.append(stringBuilder,"videoDirection",videoDirection);
        return StringUtil.validFieldsToString(stringBuilder);
    }

    /**
     * DirectionCode
     */
    public static class DirectionCode {
        // sendrecv
        public static final int SENDRECV = 0;
        // sendonly
        public static final int SENDONLY = 1;
        // recvonly
        public static final int RECVONLY = 2;
    }

    /**
     * DirectionName
     */
    public static class DirectionName {
        // sendrecv
        public static final String SENDRECV = "sendrecv";

        // sendonly
        public static final String SENDONLY = "sendonly";

        // recvonly
        public static final String RECVONLY = "recvonly";
    }
}
