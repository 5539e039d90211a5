/*
 * Holds one PCM frame as queued by the collector: the bytes, the direction, the session id, the
 * sampling rate and a timestamp. Only the constructor sets the buffer, and it keeps the caller's
 * array by reference rather than copying it.
 */
package lte.trunk.tapp.media.enhance.sessionRecord;

import android.support.annotation.NonNull;

public class SessionDataInfo {
    private byte[] mBuffer = null;

    private boolean isAudio = true;

    /**
     * Used when setSamplingRate is never called.
     */
    private int mSamplingRate = 8000;

    private long mTimeMs = 0;

    private boolean mUpLink = false;

    private long mSessionId = 0;

    /**
     * The timestamp goes into the millisecond field unchanged; no unit conversion is done.
     */
    public SessionDataInfo(@NonNull byte[] buffer, boolean isUplink, long timeStamp) {
        this.setBuffer(buffer);
        this.setUpLink(isUplink);
        this.setDataTimeMs(timeStamp);
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public long getDataTimeMs() {
        return mTimeMs;
    }

    public void setDataTimeMs(long mTime) {
        this.mTimeMs = mTime;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }

    private void setBuffer(@NonNull byte[] mBuffer) {
        this.mBuffer = mBuffer;
    }

    public long getSessionId() {
        return mSessionId;
    }

    public void setSessionId(long mSessionId) {
        this.mSessionId = mSessionId;
    }

    public int getSamplingRate() {
        return mSamplingRate;
    }

    public void setSamplingRate(int mSampleRate) {
        this.mSamplingRate = mSampleRate;
    }

    public boolean isUpLink() {
        return mUpLink;
    }

    public void setUpLink(boolean mUpLink) {
        this.mUpLink = mUpLink;
    }
}
