/*
 * Process-wide registry, reached through getCodecManager, that records which encoder name worked
 * for a combination of MIME type, width, height, frame rate and encoding color format.
 * EncoderDebugger stores a name with setCodecName after probing encoders. getCodecName looks up
 * the same combination and returns null when nothing was stored.
 */
package lte.trunk.tapp.media.streaming.hw;

import android.media.MediaCodecInfo;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.utils.CodecKey;
import lte.trunk.tapp.media.utils.MediaLog;

public class CodecManager implements ICodecManager {
    public static final String TAG = "CodecManager";
    public static final int[] SUPPORTED_COLOR_FORMATS = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar
    };
    /**
     * An encoder must advertise at least one of these values to be listed by
     * CodecCapability.getSupportFormatCodecByType. The order of this array does not affect that
     * listing.
     */
    public static final int[] SUPPORTED_ENCODINGS_FORMATS = {
            25,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,// nv12
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar // i420
    };
    /**
     * The singleton is created lazily. volatile lets the double-checked locking in getCodecManager
     * publish a fully constructed instance to other threads.
     */
    private static volatile ICodecManager mCodecManager = null;
    /**
     * Within this class, entries are only ever added, never replaced or removed.
     */
    private ConcurrentHashMap<CodecKey, String> mCurSupportFormatCodec = new ConcurrentHashMap<CodecKey, String>();

    private CodecManager() {
        MediaLog.i(TAG, "CodecManager constructor!");
    }

    public static ICodecManager getCodecManager() {
        if (mCodecManager == null) {
            synchronized (CodecManager.class) {
                if (mCodecManager == null) {
                    mCodecManager = new CodecManager();
                }
            }
        }
        return mCodecManager;
    }

    @Override
    public boolean setCodecName(String name, String mimeType, int w, int h, int frameRate, int encodingColorFormat) {
        // A width or height of zero is accepted, but the frame rate must be positive. A null or
        // empty name is rejected, so when a probe passes null, nothing is stored and false is
        // returned.
        if (TextUtils.isEmpty(mimeType) || (w < 0) || (h < 0) || TextUtils.isEmpty(name) || (frameRate <= 0)) {
            MediaLog.e(TAG, "setCodecName, mimeType/w/h/name/frameRate is invalid");
            return false;
        }
        CodecKey mCodecKey = new CodecKey(mimeType, w, h, frameRate, encodingColorFormat);
        // The check and the put run under one lock, so the first name stored for a key wins. A
        // later call with another name for the same key still returns true but keeps the old name.
        synchronized (this) {
            if (!mCurSupportFormatCodec.containsKey(mCodecKey)) {
                mCurSupportFormatCodec.put(mCodecKey, name);
            }
        }
        MediaLog.i(TAG, "setCodecName:" + name + "," + mimeType + "_" + w + "_" + h + "_" + frameRate + "_" + encodingColorFormat);
        return true;
    }

    @Override
    public String getCodecName(String mimeType, int w, int h, int frameRate, int encodingColorFormat) {
        // Validation here is looser than in setCodecName: a frame rate of zero passes, but no
        // entry can be stored with it, so such a lookup returns null.
        if (TextUtils.isEmpty(mimeType) || (w < 0) || (h < 0) || (frameRate < 0)) {
            MediaLog.e(TAG, "getCodecName, mimeType/w/h/frameRate is invalid");
            return null;
        }
        String name = null;
        CodecKey mCodecKey = new CodecKey(mimeType, w, h, frameRate, encodingColorFormat);
        synchronized (this) {
            name = mCurSupportFormatCodec.get(mCodecKey);
        }
        MediaLog.i(TAG, "getCodecName,:" + name + "," + mimeType + "_" + w + "_" + h + "_" + frameRate + "_" + encodingColorFormat);
        return name;
    }
}
