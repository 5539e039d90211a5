/*
 * Carries one frame to a VideoStream: the frame bytes, a microsecond timestamp, a processed flag
 * and a source code that is one of the three PREVIEW_DATA_FROM constants.
 */
package lte.trunk.tapp.media.streaming.video.source;

/**
 * 描述: 预览帧信息
 */
public class PreviewInfo {
    /** 本地相机. */
    public static final int PREVIEW_DATA_FROM_CAMERA_NATIVE = 0;

    /** 外部相机. */
    public static final int PREVIEW_DATA_FROM_CAMERA_EXT = 1;

    /** 随闻眼镜. */
    public static final int PREVIEW_DATA_FROM_SUIWEN_GLASS = 2;

    /**
     * Defaults to the native camera; the callbacks set the real source after construction.
     */
    private int mDataSource = PREVIEW_DATA_FROM_CAMERA_NATIVE;

    /**
     * Holds the caller's array itself, and getData returns that same reference.
     */
    private byte[] mData = null;

    private long mNtpTimeUs = -1;

    private boolean mIsProcDone = false;

    /**
     * 描述: PreviewInfo.
     * 
     * @param data
     *            data
     * @param timeUs
     *            timeUs
     * @param isProcDone
     *            isProcDone
     */
    public PreviewInfo(byte[] data, long timeUs, boolean isProcDone) {
        mData = data;
        mNtpTimeUs = timeUs;
        mIsProcDone = isProcDone;
    }

    public int getDataSource() {
        return mDataSource;
    }

    public void setDataSource(int source) {
        mDataSource = source;
    }

    public byte[] getData() {
        return mData;
    }

    public long getNtpTime() {
        return mNtpTimeUs;
    }

    public boolean isProcDone() {
        return mIsProcDone;
    }

    public void setProcDone(boolean value) {
        mIsProcDone = value;
    }
}
