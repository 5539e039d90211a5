/*
 * Wraps a streaming Android AudioTrack that plays 16-bit mono PCM and sizes its buffer from the
 * platform minimum. open builds the track from the stream type set earlier, start enables writes
 * and plays, write feeds PCM bytes, and stop, pause or close turn writes off again; close also
 * releases the track. When mute control of the playing state is permitted and the output is muted,
 * start, stop and pause record the wanted track state instead of acting. setAudioMute later
 * replays a recorded play. Every public method except open is synchronized, and open locks the
 * same object inside.
 */
package lte.trunk.tapp.media.newplayer.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import lte.trunk.tapp.media.MediaEngine;
import lte.trunk.tapp.media.utils.MediaLog;

public class AudioOutput {
    private static final String TAG = "AudioOutput_Java";

    /**
     * Created by open; the old instance is released before open replaces it and again in close.
     */
    private AudioTrackWrapper _audioTrack = null;
    private Context _context = null;
    private AudioManager _audioManager = null;

    private int _bufferedPlaySamples = 0;

    /**
     * Play buffer size in bytes; it keeps 1200 until open recomputes it from the platform minimum,
     * and frameCount relies on it if open has not sized the track.
     */
    private int playBufSize = 1200;
    /**
     * Write gate: start and a successful open set it to 1, and stop, pause and close clear it, so
     * write drops data while it is 0.
     */
    private int canWrite = 0;
    private int playState = 0;
    private boolean mMute = false;

    private int mStreamType = -1;

    /**
     * Multiplier applied to playBufSize when the track buffer is sized; it is forced to 1 while
     * the play-state check switch is on.
     */
    private int mAudioInnerSize = 1;

    /**
     * Track state recorded while muted under mute control, replayed when unmuted; NOT_CARE means
     * nothing is recorded.
     */
    private int mTrackExpectedState = TRACK_PLAYSTATE_NOT_CARE;
    private static final int TRACK_PLAYSTATE_NOT_CARE = 0;
    private static final int TRACK_PLAYSTATE_STOPPED = 1;
    private static final int TRACK_PLAYSTATE_PAUSED = 2;
    private static final int TRACK_PLAYSTATE_PLAYING = 3;

    private boolean mIsPermitMuteControlPlayingState = false;

    /**
     * Track buffer size in bytes, rounded up to a multiple of 320; it stays -1 until open or
     * frameCount computes it.
     */
    private int mAudioTrackBufSize = -1;

    private boolean mCheckPltPlayStatusSwitch = true;

    public AudioOutput() {
        MediaLog.i(TAG, "AudioOutput, constructor");
    }

    /**
     * Returns the track buffer size in 2-byte frames. If no size has been computed yet, it derives
     * one from the current multiplier and play buffer: with the defaults, 1 * 1200 = 1200, which
     * rounds up to 1280, giving 640 frames.
     */
    @SuppressLint("NewApi")
    public synchronized int frameCount() {
        if (mAudioTrackBufSize < 0) {
            MediaLog.i(TAG,
                    "frameCount, [3GPP], should not be here, mAudioTrackBufSize:" + mAudioTrackBufSize);
            // Try to set audiotrack buffer size.
            mAudioTrackBufSize = mAudioInnerSize * playBufSize;
            if (mAudioTrackBufSize % 320 != 0) {
                mAudioTrackBufSize = (mAudioTrackBufSize / 320 + 1) * 320;
            }
        }
        return mAudioTrackBufSize / framesize();
    }

    /**
     * One mono 16-bit sample is 2 bytes, so this is the frame size used by frameCount.
     */
    private synchronized int framesize() {
        return 2;
    }

    public synchronized void setCheckPlayStateSwitch(boolean v) {
        MediaLog.i(TAG,
                "setCheckPlayStateSwitch, old:" + mCheckPltPlayStatusSwitch + ", new:"
                        + v);
        mCheckPltPlayStatusSwitch = v;
    }

    public synchronized void setMuteControlPlayingState(boolean enable) {
        MediaLog.i(TAG,
                "setMuteControlState, old:" + mIsPermitMuteControlPlayingState
                        + ", new:" + enable);
        mIsPermitMuteControlPlayingState = enable;
    }

    public synchronized int getPosition() {
        int ret;
        if (_audioTrack != null) {
            try {
                ret = _audioTrack.getPlaybackHeadPosition();
            } catch (Exception e) {
                ret = 0;
                MediaLog.e(TAG,
                        "getPosition, native audioTrack exception: " + e);
            }

        } else {
            ret = 0;
            MediaLog.i(TAG, "getPosition, audioTrack null");
        }
        return ret;
    }

    /**
     * When mute control is permitted and bOn is false, a play recorded by start is carried out
     * now, and the recorded state is cleared whether or not the track played. The AudioManager
     * mode is read only for the log.
     */
    public synchronized void setAudioMute(boolean bOn) {
        int audioMode = -3;
        if (mIsPermitMuteControlPlayingState && !(bOn)) {
            if (TRACK_PLAYSTATE_PLAYING == mTrackExpectedState) {
                // Restore the playing state that was deferred while muted
                if (_audioTrack != null) {
                    try {
                        _audioTrack.play();
                    } catch (IllegalStateException e) {
                        MediaLog.e(TAG,
                                "setAudioMute, _audioTrack.play IllegalStateException");
                    }
                }
            }

            MediaLog.i(
                    TAG,
                    ("setAudioMute: change mTrackExpectedState from "
                            + mTrackExpectedState + " to 0"));
            mTrackExpectedState = TRACK_PLAYSTATE_NOT_CARE;
        }

        if (_audioManager != null) {
            audioMode = _audioManager.getMode();
        }
        MediaLog.i(TAG, "setAudioMute isMute=" + bOn
                + ", but force mMute:" + mMute + ", audioMode:" + audioMode);
        // mMute is set to false whatever bOn is, so write and the deferral branches in start, stop
        // and pause see the output as unmuted after this call.
        mMute = false;
    }

    public synchronized void setStreamType(int streamType) {
        mStreamType = streamType;
        MediaLog.i(TAG, "setStreamType=" + mStreamType);
    }

    /**
     * The value takes effect at the next open, or in frameCount's fallback. While the check switch
     * is on, the argument is only logged and the multiplier stays 1.
     */
    public synchronized void setAudioTrackInnerPlayBufferSZ(int size) {

        if (mCheckPltPlayStatusSwitch) {
            mAudioInnerSize = 1;
        } else {
            mAudioInnerSize = size;
        }

        MediaLog.i(TAG, "setAudioInnerSize =" + mAudioInnerSize
                + ", input size:" + size + ", mCheckPltPlayStatusSwitch:"
                + mCheckPltPlayStatusSwitch);

    }

    /**
     * Returns 0 once a track in STATE_INITIALIZED exists. It returns -1 when no stream type was
     * set, when the track constructor throws IllegalArgumentException, or when the track fails to
     * initialize. setStreamType, setCheckPlayStateSwitch and setAudioTrackInnerPlayBufferSZ must
     * be called before it to take effect.
     */
    public int open(int sampleRate) {
        int result = -1;
        synchronized (this) {
            // Default audio sink configuration: PCM16 mono
            int channelMask = AudioFormat.CHANNEL_OUT_MONO;
            // Get min buffer size required:
            int minPlayBufSize = AudioTrack.getMinBufferSize(sampleRate,
                    channelMask,
                    AudioFormat.ENCODING_PCM_16BIT);

            playBufSize = minPlayBufSize;

            if (playBufSize <= 0) {
                // Fall back to a fixed size on an invalid minimum
                MediaLog.e(TAG, "open, Err original playBufSize:" + playBufSize);
                playBufSize = 960;
            }

            // With the switch on, the size is only floored at 640 bytes; for example, a minimum of
            // 480 becomes 640.
            if (mCheckPltPlayStatusSwitch) {
                // No play-buffer multiplier.
                mAudioInnerSize = 1;

                if (playBufSize < 640) {
                    playBufSize = 640;
                }
            } else {
                // Without the switch, the size doubles until it reaches 1200 or more: a minimum of
                // 640 becomes 1280, and 320 becomes 640 and then 1280. The fallback above keeps
                // the size positive, so the loop ends.
                while (playBufSize < 1200) {
                    int doubledBufSize = playBufSize * 2;
                    playBufSize = doubledBufSize;
                }
            }

            _bufferedPlaySamples = 0;
            // Releasing first means a repeated open never leaves two tracks alive, and any
            // recorded mute-deferred state is dropped with the old track.
            if (_audioTrack != null) {
                // Release the previously opened track before creating a new one.
                if (mIsPermitMuteControlPlayingState) {
                    mTrackExpectedState = TRACK_PLAYSTATE_NOT_CARE;
                }

                _audioTrack.release();
                _audioTrack = null;
            }

            // A negative stream type (the default -1) means setStreamType was not called, and no
            // track is created.
            if (mStreamType >= 0) {
                mAudioTrackBufSize = mAudioInnerSize * playBufSize;

                // Round the buffer size up to a multiple of 320 bytes
                if (mAudioTrackBufSize % 320 != 0) {
                    // For example, 1 * 1280 is already a multiple of 320, while 2 * 700 = 1400
                    // rounds up to 1600.
                    mAudioTrackBufSize = (mAudioTrackBufSize / 320 + 1) * 320;
                }

                MediaLog.i(TAG, "open, create AudioTrack, mStreamType:"
                        + mStreamType + ", bufferSizeInBytes:" + mAudioTrackBufSize
                                + ", minPlayBufSize:" + minPlayBufSize
                                + ", mAudioInnerSize:" + mAudioInnerSize
                                + ", mMute:" + mMute
                                + ", mCheckPltPlayStatusSwitch:"
                                + mCheckPltPlayStatusSwitch);

                try {
                    _audioTrack = new AudioTrackWrapper(mStreamType, sampleRate,
                            channelMask, AudioFormat.ENCODING_PCM_16BIT,
                            mAudioTrackBufSize, AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException ex) {
                    MediaLog.e(TAG, "open, IllegalArgumentException");
                    return result;
                }

                if (_audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                    return result;
                }

                // The AudioManager is fetched once and kept; it is only read in setAudioMute for
                // logging.
                _context = MediaEngine.getContext();
                if (_audioManager == null) {
                    if (_context != null) {
                        MediaLog.e(TAG, "_context is not null, get AudioManager");
                        _audioManager = (AudioManager) _context
                                .getSystemService(Context.AUDIO_SERVICE);
                    }
                }

                // Both branches report success; only the branch with an AudioManager also enables
                // writes here.
                if (_audioManager == null) {
                    result = 0;
                    MediaLog.e(TAG, "_audioManager is null");
                } else {
                    result = 0;
                    canWrite = 1;
                }
            } else {
                MediaLog.e(TAG, "Err mStreamType:" + mStreamType);
            }
        } // synchronized

        return result;
    } // end open

    /**
     * Enables writes, then either plays the track or, when mute control is permitted and muted,
     * records PLAYING so that setAudioMute(false) starts it later. It always returns 0, even if
     * play throws.
     */
    public synchronized int start() {

        MediaLog.i(TAG, "start, will call Audiotrack.play(), mMute:" + mMute
                + ", mIsPermitMuteControlPlayingState:"
                + mIsPermitMuteControlPlayingState + ", mTrackExpectedState:"
                + mTrackExpectedState);
        canWrite = 1;
        if (mIsPermitMuteControlPlayingState && mMute) {
            if (_audioTrack != null) {
                // As only is force mute state, will do opt this time.
                mTrackExpectedState = TRACK_PLAYSTATE_PLAYING;
            }
        } else {
            if (_audioTrack != null) {
                try {
                    _audioTrack.play();
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG,
                            "start, _audioTrack.play err IllegalStateException");
                }
            }
        }

        return 0;

    }

    /**
     * Returns the byte count the track reports, or 0 when writes are disabled, the data is null,
     * no track exists, or the output is muted; muted data is discarded, not queued.
     */
    public synchronized int write(byte[] audioData, int sizeInBytes) {
        int ret = 0;
        if (canWrite == 0) {
            return 0;
        }

        // This method will block until either the audio data has been written
        // to the system, or an error occurs.

        if (audioData == null) {
            return 0;
        }

        if (!mMute) {
            if (_audioTrack != null) {
                ret = _audioTrack.write(audioData, 0, sizeInBytes);
            }
        } else {
            ret = 0;
        }

        return ret;
    }

    public synchronized int stop() {
        MediaLog.i(TAG,
                "stop, will call Audiotrack.stop(), mMute:" + mMute
                + ", mTrackExpectedState:" + mTrackExpectedState);
        canWrite = 0;
        // A stop is only deferred when start has already recorded a state; otherwise the track is
        // stopped at once.
        if (mIsPermitMuteControlPlayingState && mMute
                && TRACK_PLAYSTATE_NOT_CARE != mTrackExpectedState && _audioTrack != null) {
            // As only is force mute state, will do opt this time.
            mTrackExpectedState = TRACK_PLAYSTATE_STOPPED;
        } else {
            if (_audioTrack != null) {
                try {
                    _audioTrack.stop();
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG,
                            "stop, _audioTrack.stop err IllegalStateException");
                }
            }
        }

        return 0;
    }

    /**
     * Clears the queued data in the track without changing the write gate or any recorded state.
     */
    public synchronized void flush() {
        MediaLog.i(TAG, "flush, will call Audiotrack.flush(), mMute:" + mMute);
        if (_audioTrack != null) {
            _audioTrack.flush();
        }
    }

    public synchronized void pause() {
        MediaLog.i(TAG,
                "pause, will call Audiotrack.pause(), mMute:" + mMute);
        canWrite = 0;
        // Like stop: the pause is recorded instead of applied only when a muted, deferred state
        // already exists.
        if (mIsPermitMuteControlPlayingState && mMute
                && TRACK_PLAYSTATE_NOT_CARE != mTrackExpectedState && _audioTrack != null) {
            // As only is force mute state, will do opt this time.
            mTrackExpectedState = TRACK_PLAYSTATE_PAUSED;
        } else {
            if (_audioTrack != null) {
                try {
                    _audioTrack.pause();
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG,
                            "pause, _audioTrack.pause err IllegalStateException");
                }
            }
        }
    }

    /**
     * Disables writes, drops any recorded state if mute control is permitted, and releases the
     * track. It is safe to call repeatedly, since a null track is skipped.
     */
    public synchronized int close() {
        MediaLog.i(TAG,
                "close, will call Audiotrack.release(), mMute:" + mMute
                + ", mTrackExpectedState:" + mTrackExpectedState);
        canWrite = 0;
        playState = 0;

        if (mIsPermitMuteControlPlayingState) {
            mTrackExpectedState = TRACK_PLAYSTATE_NOT_CARE;
        }

        if (_audioTrack != null) {
            _audioTrack.release();
            _audioTrack = null;
        }

        return 0;
    }

}// AudioOutput
