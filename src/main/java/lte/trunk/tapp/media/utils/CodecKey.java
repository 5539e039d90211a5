/*
 * Value key for a video codec setup: MIME type, width, height, frame rate and encoding color
 * format, with equals, hashCode and toString built from all five.
 */
package lte.trunk.tapp.media.utils;

public class CodecKey {
    public static final String TAG = "CodecKey";
    /**
     * These defaults are all replaced by the constructor; only a null type falls back to
     * video/avc.
     */
    private String mType = "video/avc";
    private int mWidth = 352;
    private int mHeight = 288;
    private int mEncodingColorFormat = 21; // COLOR_FormatYUV420SemiPlanar
    private int mFrameRate = 25;

    public CodecKey(String type, int width, int height, int frameRate, int encColorFormat) {
        mType = type;
        // The fallback keeps hashCode and equals from dereferencing a null type.
        if (type == null) {
            MediaLog.i(TAG, "CodecKey, mimeType is null");
            mType = "video/avc";
        }

        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mEncodingColorFormat = encColorFormat;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Default values print as video/avc_352_288_25_21.
        return mType + "_" + mWidth + "_" + mHeight + "_" + mFrameRate + "_" + mEncodingColorFormat;
    }

    @Override
    public int hashCode() {
        int result = mType.hashCode();
        result = result * 31 + mWidth;
        result = result * 31 + mHeight;
        result = result * 31 + mEncodingColorFormat;
        result = result * 31 + mFrameRate;
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof CodecKey)) {
            return false;
        }

        CodecKey rhs = (CodecKey) o;
        // The MIME type is compared ignoring case; the numeric fields must match exactly.
        return mWidth == rhs.mWidth && mHeight == rhs.mHeight
                && mType.equalsIgnoreCase(rhs.mType)
                && mEncodingColorFormat == rhs.mEncodingColorFormat
                && mFrameRate == rhs.mFrameRate;
    }
}
