/*
 * Turns audio and video capability beans into SDP parameter values: an AMR mode-set index and a
 * video codec name. The nested classes hold the values the converters return and the names callers
 * compare against. Both converters dereference their arguments, so a null argument throws
 * NullPointerException.
 */
package lte.trunk.ecomm.frmlib.sipcomponent.utils;

import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportVideoCodec;

public class SdpParamConvert {
    /**
     * These are AMR-NB mode numbers: mode 0 is 4.75 kbit/s and mode 7 is 12.2 kbit/s.
     */
    public static class AMRNBRate {
        public static final int AUDIO_MODESET_4750 = 0;
        public static final int AUDIO_MODESET_12200 = 7;
    }

    public static class VideoCodecName {
        public static final String H263 = "H263";
        public static final String H264 = "H264";
        public static final String H265 = "H265";
    }

    /**
     * These are the same strings as the FMT_ constants in CustomHeadKey.
     */
    public static class VideoFmtRatio {
        public static final String QCIF = "QCIF";
        public static final String CIF = "CIF";
        public static final String D1 = "D1";
        public static final String HD720P = "720P";
        public static final String HD1080P = "1080P";
    }

    public static class AudioCodec {
        public static final String AMR_NB = "AMR";

        public static final String AMR_WB = "AMR_WB";

        public static final String N_VOC = "NVOC";
    }

    /**
     * Picks the AMR mode-set: 4.75 kbit/s if AMR-NB supports it, else 12.2 kbit/s.
     *
     * @param supportCoderateSet
     * @param supportAudioCodec
     * @return the AMR mode-set value
     */
    public static int convertToModeSet(AmrPara supportCoderateSet, SupportAudioCodec supportAudioCodec) {
        // The rate flag is read only for AMR-NB; for any other codec, such as AMR-WB, the result
        // is 7 even if isRate475 is true.
        if (supportAudioCodec.isAmrNb()) {
            if (supportCoderateSet.isRate475()) {
                return AMRNBRate.AUDIO_MODESET_4750;
            }
            else {
                return AMRNBRate.AUDIO_MODESET_12200;
            }
        } else {
            return AMRNBRate.AUDIO_MODESET_12200;
        }
    }

    /**
     * Picks the first supported video codec in the order H263, H264, H265; defaults to H264.
     *
     * @param activeVideoCodec
     * @return java.lang.String
     */
    public static String convertToVideoCodecName(SupportVideoCodec activeVideoCodec) {
        // The checks run in a fixed precedence, so a bean that supports both H263 and H264 yields
        // "H263". With no flag set, the result is still "H264".
        if (activeVideoCodec.isH263()) {
            return VideoCodecName.H263;
        } else if (activeVideoCodec.isH264()) {
            return VideoCodecName.H264;
        } else if (activeVideoCodec.isH265()) {
            return VideoCodecName.H265;
        } else {
            return VideoCodecName.H264;
        }
    }
}
