/*
 * Static lookup tables for audio media: codec type code to codec name, AMR and AMR-WB rate index
 * to bit rate, and an encode mode plus selection code to bit rate. Unknown inputs fall back to
 * "AMR" for names and -1 for rates.
 */
package lte.trunk.ecomm.callservice.logic.utils;

public class MediaConvertor {

    /**
     * Maps 1001 to "AMR", 1003 to "AMR-WB", 11 to "PCMA" and 12 to "PCMU". Any other code also
     * yields "AMR", so an unknown code cannot be told apart from 1001.
     */
    public static String getAudioDecoderTypeStr(int encoderType) {
        String type = "AMR";
        switch (encoderType) {
        case 1001:
            type = "AMR";
            break;
        case 1003:
            type = "AMR-WB";
            break;
        case 11:
            type = "PCMA";
            break;
        case 12:
            type = "PCMU";
            break;
        default:
            break;
        }
        return type;
    }

    public static final class AudioEncodeAMR {

        public static final int RATE_4750 = 0;
        public static final int RATE_12200 = 7;
        /**
         * The default index is 7, which getAudioBitRate maps to 12200.
         */
        public static final int RATE_DEFAULT = RATE_12200;

        /**
         * Only indexes 0 and 7 are mapped; any other index, for example 3, returns -1.
         */
        public static int getAudioBitRate(int select) {
            int type = -1;
            switch (select) {
            case RATE_4750:
                type = 4750;
                break;
            case RATE_12200:
                type = 12200;
                break;
            default:
                break;
            }
            return type;
        }
    }

    public static final class AudioEncodeAMRWB {

        public static final int RATE_6600 = 0;
        public static final int RATE_8850 = 1;
        public static final int RATE_12650 = 2;
        public static final int RATE_14250 = 3;
        public static final int RATE_15850 = 4;
        public static final int RATE_18250 = 5;
        public static final int RATE_19850 = 6;
        public static final int RATE_23050 = 7;
        public static final int RATE_23850 = 8;

        /**
         * Indexes 0–8 map to rates in ascending order, from 6600 to 23850; anything outside that
         * range returns -1.
         */
        public static int getAudioBitRate(int select) {
            int type = -1;
            switch (select) {
            case RATE_6600:
                type = 6600;
                break;
            case RATE_8850:
                type = 8850;
                break;
            case RATE_12650:
                type = 12650;
                break;
            case RATE_14250:
                type = 14250;
                break;
            case RATE_15850:
                type = 15850;
                break;
            case RATE_18250:
                type = 18250;
                break;
            case RATE_19850:
                type = 19850;
                break;
            case RATE_23050:
                type = 23050;
                break;
            case RATE_23850:
                type = 23850;
                break;
            default:
                break;
            }
            return type;
        }
    }

    /**
     * Uses selection codes that differ from the nested RATE_ indexes. Mode 1001 maps select 2001
     * to 4750 and 2002 to 12200, and any other select to -1. Mode 1003 returns 12650 whatever
     * select is, and any other mode returns -1.
     */
    public static int getAudioRealBitRate(int audioSettingsEncodeMode, int select) {
        int type = -1;
        switch (audioSettingsEncodeMode) {
        case 1001:
            switch (select) {
            case 2001:
                type = 4750;
                break;
            case 2002:
                type = 12200;
                break;
            default:
                break;

            }
            break;
        case 1003:
            type = 12650;
            break;
        default:
            break;
        }
        return type;
    }
}
