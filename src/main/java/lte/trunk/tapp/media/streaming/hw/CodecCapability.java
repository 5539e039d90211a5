/*
 * Queries the platform codec list for encoders that accept a given MIME type and reports the color
 * formats they advertise. getSupportCodecByType builds a map from encoder name to its color-format
 * array. getSupportFormatCodecByType keeps the encoders in that map that advertise at least one
 * value from CodecManager.SUPPORTED_ENCODINGS_FORMATS and returns their names as an ordered list.
 * getSupportedEncodingColorFormat walks the same codecs but only logs what it finds. No state is
 * kept between calls; each call reads MediaCodecList again.
 */
package lte.trunk.tapp.media.streaming.hw;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.utils.MediaLog;

public class CodecCapability {
    public static final String TAG = "CodecCapability";

    /**
     * Diagnostic only: builds one log string such as "codecName:c1, formats:21,19," for each
     * matching encoder and returns nothing. A null or empty MIME type is logged and ignored.
     */
    public static void getSupportedEncodingColorFormat(String mimeType) {
        MediaLog.i(TAG, "getSupportedEncodingColorFormat");
        if ((mimeType == null) || (mimeType.isEmpty())) {
            MediaLog.e(TAG, "getSupportedEncodingColorFormat, mimeType is empty");
            return;
        }
        StringBuilder codecInfo = new StringBuilder();
        MediaCodecInfo mediaCodecInfo;
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = 0; i <= codecCount - 1; i++) {
            mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                // The MIME match ignores case, so "VIDEO/AVC" matches a codec listing "video/avc".
                if (isTypeSupported(types, mimeType)) {
                    MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mimeType);
                    // A missing capabilities object or a missing color list is logged, and that
                    // codec is left out instead of ending the scan.
                    if (capabilitiesForType == null) {
                        MediaLog.e(TAG, "getSupportedEncodingColorFormat, capabilitiesForType null");
                    } else if (capabilitiesForType.colorFormats == null) {
                        MediaLog.e(TAG, "getSupportedEncodingColorFormat, colorFormats null");
                    } else {
                        int[] colors = capabilitiesForType.colorFormats;
                        codecInfo.append("codecName:").append(mediaCodecInfo.getName()).append(", formats:");
                        for (int color : colors) {
                            codecInfo.append(color).append(",");
                        }
                    }
                }
            }
        }
        MediaLog.i(TAG, "getSupportedEncodingColorFormat, codecInfo " + codecInfo + ", codecCount:" + codecCount);
    }

    /**
     * Linear scan that ignores case and returns false for an empty array. providedType must be
     * non-null, which both callers check before calling.
     */
    private static boolean isTypeSupported(String[] types, String providedType) {
        for (String type : types) {
            if (providedType.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null or empty MIME type, otherwise a possibly empty map from encoder name
     * to its color-format array. Codecs are visited from the highest index down, but the result is
     * a hash map, so callers see no particular order. If a name appears twice, the later visit
     * overwrites the earlier entry.
     */
    private static ConcurrentHashMap<String, int[]> getSupportCodecByType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            MediaLog.e(TAG, "getSupportCodecByType, mimeType is empty");
            return null;
        }
        ConcurrentHashMap<String, int[]> curSupportCodec = new ConcurrentHashMap<String, int[]>();
        StringBuilder codecsFormats = new StringBuilder();
        MediaCodecInfo mediaCodecInfo;
        int codecCount = MediaCodecList.getCodecCount();
        for (int i = codecCount - 1; i >= 0; i--) {
            mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                String[] types = mediaCodecInfo.getSupportedTypes();
                if (isTypeSupported(types, mimeType)) {
                    MediaCodecInfo.CodecCapabilities capabilitiesForType = mediaCodecInfo.getCapabilitiesForType(mimeType);
                    if (capabilitiesForType == null) {
                        MediaLog.e(TAG, "getSupportCodecByType, capabilitiesForType null");
                    } else if (capabilitiesForType.colorFormats == null) {
                        MediaLog.e(TAG, "getSupportCodecByType, colorFormats null");
                    } else {
                        int[] colors = capabilitiesForType.colorFormats;
                        codecsFormats.append("codecName:").append(mediaCodecInfo.getName()).append(", formats:");
                        for (int color : colors) {
                            codecsFormats.append(color).append(",");
                        }
                        curSupportCodec.put(mediaCodecInfo.getName(), colors);
                    }
                }
            }
        }
        return curSupportCodec;
    }

    /**
     * Returns null when the MIME type is empty or no encoder matches. Otherwise it returns the
     * names of encoders that advertise an accepted color format, each name at most once. The list
     * can still be empty when no encoder advertises such a format. EncoderDebugger tries the names
     * in list order.
     */
    public static List<String> getSupportFormatCodecByType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            MediaLog.e(TAG, "getSupportFormatCodecByType, mimeType is empty");
            return null;
        }
        ConcurrentHashMap<String, int[]> curSupportCodec = getSupportCodecByType(mimeType);
        List<String> curSupportFormatCodec = new ArrayList<String>();
        StringBuilder codecsFormats = new StringBuilder();
        if ((curSupportCodec == null) || (curSupportCodec.isEmpty())) {
            MediaLog.e(TAG, "getSupportFormatCodecByType, mCurSupportCodec is empty");
            return null;
        }
        for (Map.Entry<String, int[]> entry : curSupportCodec.entrySet()) {
            String name = entry.getKey();
            if (TextUtils.isEmpty(name)) {
                MediaLog.e(TAG, "getSupportFormatCodecByType, name is null!");
                continue;
            }
            int[] encodingFormat = entry.getValue();
            if (encodingFormat == null) {
                MediaLog.e(TAG, "getSupportFormatCodecByType, encodingFormat is null!");
                continue;
            }
            // contains(name) stops a codec that lists several accepted formats from being added
            // twice, and the break leaves the inner loop once the name is added.
            for (int format : encodingFormat) {
                for (int i = 0; i < CodecManager.SUPPORTED_ENCODINGS_FORMATS.length; i++) {
                    if ((format == CodecManager.SUPPORTED_ENCODINGS_FORMATS[i]) && !curSupportFormatCodec.contains(name)) {
                        codecsFormats.append("CodecName:").append(name).append(",");
                        // Software (OMX.google.) codecs go last, hardware codecs first
                        if (name.startsWith("OMX.google.")) {
                            // Example: if the map yields c1 (prefixed), then c2, then c3, the list
                            // grows [c1], [c2, c1], [c3, c2, c1]. Unprefixed names are inserted at
                            // the front, so the one visited later comes first.
                            curSupportFormatCodec.add(curSupportFormatCodec.size(), name);
                        } else {
                            curSupportFormatCodec.add(0, name);
                        }
                        break;
                    }
                }
            }
        }
        return curSupportFormatCodec;
    }
}
