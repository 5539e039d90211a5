/*
 * Turns received RTP into decoded audio and video. setDataSourceForMedia builds a Track for each
 * m= line, prepareAsyncForMedia starts a HandlerThread, and start schedules mTick; every 10 ms
 * mTick moves ripe packets from each Track's buffer into its decoder and, once per report period,
 * builds receiver reports. Packets arrive on the callers' threads through the push methods and are
 * guarded by each Track's own monitor, while state, surface and the thread live under mLock. The
 * calls must run setDataSource, then prepareAsync, then start; stop tears down decoders and audio
 * output, and release also quits the thread.
 */
package lte.trunk.tapp.media.newplayer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import lte.trunk.tapp.media.enhance.sessionRecord.itf.ISessionPlaybackListener;
import lte.trunk.tapp.media.newplayer.audio.AudioOutput;
import lte.trunk.tapp.media.newplayer.statistics.PlayerStatisticsManager;
import lte.trunk.tapp.media.streaming.gl.FakeSurfaceHolder;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.sdk.media.itf.IMediaListener;

/**
 * The receive side of a media engine. It takes the session description (one video and one audio
 * track at most), the jitter-buffer Parameters and the RTP/RTCP packets MediaHandler receives.
 * Each track reorders its packets in a jitter buffer that holds each JITTER_BUFFER_MIN ms, keeps
 * the RFC 3550 reception statistics (loss in 1/10000, jitter in clock ticks) and sends a receiver
 * report every RR_PERIOD_OF_RTCP seconds. Video (H264/H265) is decoded by MediaCodec onto the
 * display surface; audio (PCMA/PCMU, or AMR/AMR-WB through MediaCodec) is played on AudioOutput
 * and handed to the playback listener.
 */
public class NewPlayer
{
    private static final String TAG_PREFIX = "NP_";

    /**
     * Lifecycle: IDLE until a data source is set, then INITIALIZED, PREPARED and STARTED; stop
     * moves to STOPPED, from which prepareAsync may run again, and release ends in RELEASED.
     */
    private static final int STATE_IDLE = 0;

    private static final int STATE_INITIALIZED = 1;

    private static final int STATE_PREPARED = 2;

    private static final int STATE_STARTED = 3;

    private static final int STATE_STOPPED = 4;

    private static final int STATE_RELEASED = 5;

    /**
     * Interval of mTick, which reposts itself this long after each run finishes.
     */
    private static final long TICK_MS = 10;

    public interface OnPreparedListener
    {
        void onPrepared(NewPlayer mp);
    }

    public interface OnErrorListener
    {
        boolean onError(NewPlayer mp, int what, int extra);
    }

    public interface OnInfoListener
    {
        boolean onInfo(NewPlayer mp, int what, int extra);
    }

    public interface OnVideoSizeChangedListener
    {
        void onSizeChanged(NewPlayer mp, int width, int height) throws RemoteException;
    }

    public interface OnReceiverReportListener
    {
        /**
         * isAudio is 1 for the audio track's report and 0 for the video one.
         */
        boolean onRR(NewPlayer mp, byte[] data, int len, int isAudio);
    }

    public interface OnStatisticsListener
    {
        boolean onStatistics(NewPlayer mp, int what, int extra, Bundle bundle);
    }

    /**
     * Named integer settings of the player (jitter buffer, RTCP period and the like).
     */
    public static class Parameters
    {
        /**
         * A missing key reads as the caller's default, so an empty Parameters gives the built-in
         * 100 ms jitter delay and 3 s report period.
         */
        private final Map<String, Integer> mValues = new HashMap<String, Integer>();

        public void set(String key, int value)
        {
            mValues.put(key, value);
        }

        public int getInt(String key, int defaultValue)
        {
            Integer value = mValues.get(key);
            return value == null ? defaultValue : value;
        }
    }

    private final String tag;

    /**
     * Clock rate each audio track starts with, until an a=rtpmap line overrides it.
     */
    private final int mAudioSampleRate;

    /**
     * Guards mState, mSurface and the thread/handler pair; packet data in a Track uses that
     * Track's own monitor instead.
     */
    private final Object mLock = new Object();

    private int mState = STATE_IDLE;

    /**
     * Replaced whole by setParameters; mTick and playout read it on every run, so new values apply
     * from the next tick.
     */
    private Parameters mParameters = new Parameters();

    private final PlayerStatisticsManager mStatistics = new PlayerStatisticsManager();

    private OnPreparedListener mOnPreparedListener = null;

    private OnErrorListener mOnErrorListener = null;

    private OnInfoListener mOnInfoListener = null;

    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

    private OnReceiverReportListener mOnReceiverReportListener = null;

    private OnStatisticsListener mOnStatisticsListener = null;

    private ISessionPlaybackListener mPlaybackListener = null;

    /**
     * Created by the first prepareAsync and kept across stop/prepare cycles until release.
     */
    private HandlerThread mThread = null;

    private Handler mHandler = null;

    private Track mVideo = null;

    private Track mAudio = null;

    private Surface mSurface = null;

    /**
     * When false, video packets are still buffered and counted, so the receiver reports are
     * unchanged, but they are dropped before decoding.
     */
    private boolean mRender = true;

    private boolean mAudioMute = false;

    private boolean mForcePlay = false;

    /**
     * -1 leaves AudioOutput's own stream type untouched.
     */
    private int mStreamType = -1;

    private boolean mAmplitudeSwitch = false;

    /**
     * Peak absolute sample since the last getMaxAmplitude call, updated only while the amplitude
     * switch is on.
     */
    private int mMaxAmplitude = 0;

    /**
     * Written as the sender SSRC of this player's video receiver reports; mAudioSsrc plays the
     * same role for audio.
     */
    private int mVideoSsrc = 0;

    private int mAudioSsrc = 0;

    /**
     * elapsedRealtime of the last report round; start resets it, so the first reports come one
     * full period after start.
     */
    private long mLastReportMs = 0;

    /**
     * Opened lazily by the first PCM that is actually played, and closed by stop.
     */
    private AudioOutput mAudioOutput = null;

    public NewPlayer(String tag, int audioSampleRate)
    {
        this.tag = TAG_PREFIX + tag;
        mAudioSampleRate = audioSampleRate;
        mStatistics.setAudioSamplerate(audioSampleRate);
    }

    // ---------------------------------------------------------------- set-up

    /**
     * Reads "sdp://Content-length: N" followed by an empty line and the session description: an
     * m= line per track with its payload type and an a=rtpmap line with the encoding and clock.
     */
    public void setDataSourceForMedia(String sdp) throws IOException
    {
        if (sdp == null || !sdp.startsWith("sdp://"))
        {
            throw new IOException("not an sdp data source");
        }
        // The body starts after the first blank line; the header lines before it, Content-length
        // included, are skipped and the length is not checked.
        int body = sdp.indexOf("\r\n\r\n");
        if (body < 0)
        {
            throw new IOException("sdp without body");
        }
        Track current = null;
        Track video = null;
        Track audio = null;
        // Parsed line by line, and a later m= line of the same kind replaces the earlier track.
        for (String line : sdp.substring(body + 4).split("\r\n"))
        {
            if (line.startsWith("m="))
            {
                String[] parts = line.substring(2).split(" ");
                boolean isAudio = "audio".equals(parts[0]);
                // The payload type is the last field, so "m=video 5000 RTP/AVP 96" gives 96; when
                // several formats are listed only the last one counts.
                current = new Track(isAudio, Integer.parseInt(parts[parts.length - 1].trim()));
                if (isAudio)
                {
                    audio = current;
                }
                else
                {
                    video = current;
                }
            }
            else if (line.startsWith("a=rtpmap:") && current != null)
            {
                // Applies to the most recent m= line without comparing its payload number;
                // "a=rtpmap:96 H264/90000" gives encoding H264 and clock 90000.
                String[] parts = line.substring(9).split(" ");
                String[] codec = parts[1].split("/");
                current.encoding = codec[0].trim().toUpperCase();
                current.clockRate = Integer.parseInt(codec[1].trim());
            }
        }
        if (video == null && audio == null)
        {
            throw new IOException("sdp without media");
        }
        synchronized (mLock)
        {
            // Both tracks are published together; the push methods later read these fields without
            // the lock.
            mVideo = video;
            mAudio = audio;
            mState = STATE_INITIALIZED;
        }
        MediaLog.i(tag, "setDataSourceForMedia, video:" + video + ", audio:" + audio);
    }

    public void setDisplay(FakeSurfaceHolder holder)
    {
        synchronized (mLock)
        {
            // A decoder takes the surface only when it is created, so one already running keeps
            // the old surface.
            mSurface = holder == null ? null : holder.getSurface();
        }
    }

    /** Prepares asynchronously: onPrepared comes on the player's own thread. */
    public void prepareAsyncForMedia()
    {
        synchronized (mLock)
        {
            // Allowed only after a data source is set or after stop; from STOPPED the existing
            // thread is reused.
            if (mState != STATE_INITIALIZED && mState != STATE_STOPPED)
            {
                throw new IllegalStateException("prepareAsync in state " + mState);
            }
            if (mThread == null)
            {
                mThread = new HandlerThread("thread-" + tag);
                mThread.start();
                mHandler = new Handler(mThread.getLooper());
            }
            // The state is already PREPARED when the listener runs, so start may be called from
            // onPrepared.
            mState = STATE_PREPARED;
        }
        // onPrepared is posted, so it runs on the player thread and not on the caller's.
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                OnPreparedListener listener = mOnPreparedListener;
                if (listener != null)
                {
                    listener.onPrepared(NewPlayer.this);
                }
            }
        });
    }

    public void start()
    {
        synchronized (mLock)
        {
            // From any state but PREPARED this logs and changes nothing.
            if (mState != STATE_PREPARED)
            {
                MediaLog.e(tag, "start, ERR, state:" + mState);
                return;
            }
            mState = STATE_STARTED;
            mLastReportMs = SystemClock.elapsedRealtime();
        }
        MediaLog.i(tag, "start");
        // The first tick runs on the player thread as soon as it is free; each later tick is
        // scheduled by the tick itself.
        mHandler.post(mTick);
    }

    public void stop()
    {
        synchronized (mLock)
        {
            // From any other state stop returns without releasing anything, so a second call does
            // nothing.
            if (mState != STATE_STARTED && mState != STATE_PREPARED)
            {
                return;
            }
            mState = STATE_STOPPED;
            if (mHandler != null)
            {
                // Pending ticks are removed here, and a tick already running stops itself through
                // its state check.
                mHandler.removeCallbacks(mTick);
            }
        }
        MediaLog.i(tag, "stop");
        // Runs outside mLock; buffered packets and statistics stay in the Tracks, so a later
        // prepare and start carry on from them.
        releaseOutputs();
    }

    public void release()
    {
        // stop runs first so decoders and audio output close before the thread quits; the state
        // then becomes RELEASED whatever it was.
        stop();
        synchronized (mLock)
        {
            mState = STATE_RELEASED;
            if (mThread != null)
            {
                // quitSafely lets messages that are already due finish before the looper ends.
                mThread.quitSafely();
                mThread = null;
                mHandler = null;
            }
        }
        MediaLog.i(tag, "release");
    }

    public int getState()
    {
        synchronized (mLock)
        {
            return mState;
        }
    }

    // ---------------------------------------------------------------- input

    public void pushVideoRtpPacket(byte[] buffer, int off, int len, int type)
    {
        // Read without the lock; the packet is dropped when no source has been set or the session
        // has no video.
        Track track = mVideo;
        if (track != null)
        {
            track.receiveRtp(buffer, off, len, type);
        }
    }

    public void pushAudioRtpPacket(byte[] buffer, int off, int len, int type)
    {
        Track track = mAudio;
        if (track != null)
        {
            track.receiveRtp(buffer, off, len, type);
        }
    }

    public void pushVideoRtcpPacket(byte[] buffer, int off, int len, int type)
    {
        // type is passed on only for RTP; RTCP handling ignores it.
        Track track = mVideo;
        if (track != null)
        {
            track.receiveRtcp(buffer, off, len);
        }
    }

    public void pushAudioRtcpPacket(byte[] buffer, int off, int len, int type)
    {
        Track track = mAudio;
        if (track != null)
        {
            track.receiveRtcp(buffer, off, len);
        }
    }

    // ---------------------------------------------------------------- settings

    public Parameters getParameters()
    {
        // Returns the live object, so setting values on it changes the running player.
        return mParameters;
    }

    public void setParameters(Parameters parameters)
    {
        if (parameters != null)
        {
            // Null keeps the current parameters.
            mParameters = parameters;
        }
    }

    public void setStatisticsValue(int type, int key, int value)
    {
        mStatistics.setStatisticsValue(type, key, value);
    }

    public int getStatisticsValue(int type, int key)
    {
        return mStatistics.getStatisticsValue(type, key);
    }

    public void resetMulticastStatistics()
    {
        mStatistics.resetMulticastParas();
    }

    public void setListener(int type, IMediaListener listener)
    {
        mStatistics.setListener(type, listener);
    }

    public void setPlaybackListener(ISessionPlaybackListener listener)
    {
        mPlaybackListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    public void setReceiveReportListener(OnReceiverReportListener listener)
    {
        mOnReceiverReportListener = listener;
    }

    public void setOnStatisticsListener(OnStatisticsListener listener)
    {
        mOnStatisticsListener = listener;
    }

    public void setAudioMute(boolean mute)
    {
        mAudioMute = mute;
        AudioOutput output = mAudioOutput;
        if (output != null)
        {
            output.setAudioMute(mute);
        }
    }

    /** With force play on, audio is played even while the player is muted by the platform. */
    public void setForcePlaySwitch(boolean isSet, boolean on)
    {
        // With isSet false the switch keeps its value.
        if (isSet)
        {
            mForcePlay = on;
        }
    }

    public void setStreamType(int streamType)
    {
        mStreamType = streamType;
    }

    public void startRender()
    {
        mRender = true;
    }

    public void stopRender()
    {
        mRender = false;
    }

    public void setAmplitudeSwitch(boolean on)
    {
        mAmplitudeSwitch = on;
    }

    public int getMaxAmplitude()
    {
        // Read and reset: each call returns the peak since the previous call, or 0 when nothing
        // was played or the switch is off.
        int value = mMaxAmplitude;
        mMaxAmplitude = 0;
        return value;
    }

    public void setVideoSsrc(int ssrc)
    {
        mVideoSsrc = ssrc;
    }

    public void setAudioSsrc(int ssrc)
    {
        mAudioSsrc = ssrc;
    }

    /** Audio processing done by the platform's native player; kept for the log only. */
    public void setEnhanceVolumeLevel(int level)
    {
        MediaLog.i(tag, "setEnhanceVolumeLevel, " + level);
    }

    public void setAudioProcessing(int processing)
    {
        MediaLog.i(tag, "setAudioProcessing, " + processing);
    }

    public void setAgcEnabled(boolean enabled)
    {
        MediaLog.i(tag, "setAgcEnabled, " + enabled);
    }

    public void resetAudioOutput(int isConnected)
    {
        MediaLog.i(tag, "resetAudioOutput, " + isConnected);
    }

    public void setAudioComfortNoiseSwitch(boolean on)
    {
        MediaLog.i(tag, "setAudioComfortNoiseSwitch, " + on);
    }

    public void setFirStatus(boolean on)
    {
        MediaLog.i(tag, "setFirStatus, " + on);
    }

    public void setAvpfEnable(boolean on)
    {
        MediaLog.i(tag, "setAvpfEnable, " + on);
    }

    // ---------------------------------------------------------------- playout

    private final Runnable mTick = new Runnable()
    {
        @Override
        public void run()
        {
            // Returning without reposting ends the tick loop once the state leaves STARTED.
            if (getState() != STATE_STARTED)
            {
                return;
            }
            long now = SystemClock.elapsedRealtime();
            Track video = mVideo;
            Track audio = mAudio;
            if (video != null)
            {
                video.playout(now);
            }
            if (audio != null)
            {
                audio.playout(now);
            }
            // RR_PERIOD_OF_RTCP is in seconds, so the default of 3 is 3000 ms; a value of 0
            // reports on every tick.
            long period = mParameters.getInt("RR_PERIOD_OF_RTCP", 3) * 1000L;
            // With start at t=1000 and a 3000 ms period, the first reports go out on the first
            // tick at or after t=4000.
            if (now - mLastReportMs >= period)
            {
                mLastReportMs = now;
                if (video != null)
                {
                    video.report(now);
                }
                if (audio != null)
                {
                    audio.report(now);
                }
            }
            // The handler is read fresh, so after release nulls it the tick does not repost.
            Handler handler = mHandler;
            if (handler != null)
            {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private void releaseOutputs()
    {
        Track video = mVideo;
        Track audio = mAudio;
        if (video != null)
        {
            video.releaseDecoder();
        }
        if (audio != null)
        {
            audio.releaseDecoder();
        }
        AudioOutput output = mAudioOutput;
        // Cleared before the output is stopped, so the next playPcm opens a fresh output.
        mAudioOutput = null;
        if (output != null)
        {
            output.stop();
            output.close();
        }
    }

    private void notifyError(int what, int extra)
    {
        // Both decode and audio-open failures report what 1 and extra -1; the listener's return
        // value is ignored.
        OnErrorListener listener = mOnErrorListener;
        if (listener != null)
        {
            listener.onError(this, what, extra);
        }
    }

    private void playPcm(byte[] pcm, int length, int sampleRate)
    {
        if (mAmplitudeSwitch)
        {
            for (int i = 0; i + 1 < length; i += 2)
            {
                // Samples are 16-bit little-endian with a sign-extended high byte; bytes 0x00 0x80
                // give -32768, whose int absolute value is 32768.
                int sample = Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
                if (sample > mMaxAmplitude)
                {
                    mMaxAmplitude = sample;
                }
            }
        }
        ISessionPlaybackListener playback = mPlaybackListener;
        if (playback != null)
        {
            // The listener gets its own copy of the PCM and receives it even while playback is
            // muted.
            byte[] copy = new byte[length];
            System.arraycopy(pcm, 0, copy, 0, length);
            playback.onGetDownlinkPcm(true, copy, sampleRate, System.currentTimeMillis());
        }
        // Mute skips only local playout, not the listener or the amplitude, and force play
        // overrides it.
        if (mAudioMute && !mForcePlay)
        {
            return;
        }
        AudioOutput output = mAudioOutput;
        if (output == null)
        {
            // Opened at the sample rate of the first played call; later calls at another rate
            // write to this same output.
            output = new AudioOutput();
            if (mStreamType >= 0)
            {
                output.setStreamType(mStreamType);
            }
            if (output.open(sampleRate) < 0)
            {
                MediaLog.e(tag, "playPcm, AudioOutput open fail");
                // Nothing is stored on failure, so the next call tries to open again.
                notifyError(1, -1);
                return;
            }
            output.start();
            mAudioOutput = output;
        }
        output.write(pcm, length);
    }

    /**
     * One received media: its jitter buffer, reception statistics and decoder.
     */
    private class Track
    {
        final boolean isAudio;

        final int payloadType;

        String encoding = "";

        /**
         * 90000 for video unless rtpmap says otherwise; audio tracks start from the player's
         * sample rate.
         */
        int clockRate = 90000;

        /** Packets waiting for playout, by extended sequence number. */
        private final TreeMap<Long, Packet> mBuffer = new TreeMap<Long, Packet>();

        /**
         * Extended sequence after the last one played; it stays -1 until the first playout, and
         * packets below it are then dropped as late.
         */
        private long mNextSeq = -1;

        /**
         * 0 for video; for audio, 2 when the push type is 1 and 1 otherwise; -1 until the first
         * packet arrives.
         */
        private int mStatisticsType = -1;

        // RFC 3550 A.1 and A.8
        private long mSsrc = 0;

        /**
         * -1 until the first packet, which sets both the base and the highest sequence.
         */
        private int mBaseSeq = -1;

        private int mMaxSeq = 0;

        /**
         * Multiple of 65536 that counts sequence wraps.
         */
        private long mCycles = 0;

        private long mReceived = 0;

        /**
         * Totals at the previous report, kept for the per-interval loss.
         */
        private long mExpectedPrior = 0;

        private long mReceivedPrior = 0;

        private double mJitter = 0;

        /**
         * MIN_VALUE means no earlier packet, so the first one sets transit without touching
         * jitter.
         */
        private long mTransit = Long.MIN_VALUE;

        /**
         * 0 until a sender report arrives; report then sends 0 delay as well.
         */
        private long mLastSrNtp = 0;

        private long mLastSrArrivalMs = 0;

        private MediaCodec mDecoder = null;

        /**
         * Access unit being assembled; mFrameLength bytes are used, and appendFrame grows the
         * array when needed.
         */
        private byte[] mFrame = new byte[65536];

        private int mFrameLength = 0;

        Track(boolean isAudio, int payloadType)
        {
            this.isAudio = isAudio;
            this.payloadType = payloadType;
            if (isAudio)
            {
                clockRate = mAudioSampleRate;
            }
        }

        @Override
        public String toString()
        {
            return payloadType + " " + encoding + "/" + clockRate;
        }

        void receiveRtp(byte[] data, int off, int len, int type)
        {
            // Needs the 12-byte fixed header and RTP version 2 in the top two bits of the first
            // byte.
            if (len < 12 || ((data[off] >> 6) & 0x03) != 2)
            {
                return;
            }
            int pt = data[off + 1] & 0x7F;
            if (pt != payloadType)
            {
                MediaLog.i(tag, "receiveRtp, unknown payload type:" + pt);
                return;
            }
            // 12 bytes plus 4 for each CSRC; a CSRC count of 2 gives 20.
            int header = 12 + 4 * (data[off] & 0x0F);
            // With the X bit and room for the extension header, adds 4 plus 4 for each word in its
            // length field; a length of 3 adds 16.
            if ((data[off] & 0x10) != 0 && len >= header + 4)
            {
                header += 4 + 4 * (((data[off + header + 2] & 0xFF) << 8) | (data[off + header + 3] & 0xFF));
            }
            int payloadLength = len - header;
            // With the P bit, the last byte gives the padding to remove.
            if ((data[off] & 0x20) != 0 && payloadLength > 0)
            {
                payloadLength -= data[off + len - 1] & 0xFF;
            }
            // Negative when the header or padding claim more than the packet holds, and such a
            // packet is dropped.
            if (payloadLength < 0)
            {
                return;
            }
            Packet packet = new Packet();
            packet.seq = ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
            packet.timestamp = readUInt32(data, off + 4);
            packet.marker = (data[off + 1] & 0x80) != 0;
            // This one arrival time feeds both the jitter estimate and the jitter-buffer wait.
            packet.arrivalMs = SystemClock.elapsedRealtime();
            packet.payload = new byte[payloadLength];
            System.arraycopy(data, off + header, packet.payload, 0, payloadLength);
            // Statistics and buffer change under the Track's monitor, which playout and report
            // also take on the player thread.
            synchronized (this)
            {
                // Taken from every packet, so the report names the most recent sender.
                mSsrc = readUInt32(data, off + 8);
                mStatisticsType = isAudio ? (type == 1 ? 2 : 1) : 0;
                long extended = updateSequence(packet.seq);
                updateJitter(packet.timestamp, packet.arrivalMs);
                // Already counted in the statistics, but not buffered once its place has been
                // played out.
                if (extended < mNextSeq)
                {
                    MediaLog.i(tag, "receiveRtp, late packet, seq:" + packet.seq);
                    return;
                }
                // A duplicate sequence replaces the packet still waiting under that key.
                mBuffer.put(extended, packet);
            }
        }

        private long updateSequence(int seq)
        {
            if (mBaseSeq < 0)
            {
                mBaseSeq = seq;
                mMaxSeq = seq;
            }
            else
            {
                // Forward distance modulo 2^16: below 0x8000 the packet is new or equal. With max
                // 65535 and seq 2, delta is 3 and seq < max, so a wrap is counted and extended
                // becomes 65536+2 = 65538.
                int delta = (seq - mMaxSeq) & 0xFFFF;
                if (delta < 0x8000)
                {
                    if (seq < mMaxSeq)
                    {
                        mCycles += 0x10000;
                    }
                    mMaxSeq = seq;
                }
            }
            // Every packet counts, duplicates and late ones included.
            mReceived++;
            long extended = mCycles + seq;
            // a packet from before the last wrap
            if (seq > mMaxSeq && seq - mMaxSeq > 0x8000)
            {
                // After that wrap (max 2), a late seq 65534 gives 131070 - 65536 = 65534, which
                // sits just below 65538.
                extended -= 0x10000;
            }
            return extended;
        }

        private void updateJitter(long rtpTimestamp, long arrivalMs)
        {
            // Arrival time in RTP clock units: at 8000 Hz, 1000 ms becomes 8000 ticks.
            long arrival = arrivalMs * clockRate / 1000;
            long transit = arrival - rtpTimestamp;
            if (mTransit != Long.MIN_VALUE)
            {
                long d = Math.abs(transit - mTransit);
                // Moves 1/16 of the way toward each new transit difference; from 0 with a
                // difference of 160 it becomes 10.
                mJitter += (d - mJitter) / 16.0;
            }
            mTransit = transit;
        }

        void receiveRtcp(byte[] data, int off, int len)
        {
            // sender report: keep the middle 32 bits of its NTP time for LSR and DLSR
            if (len >= 20 && (data[off + 1] & 0xFF) == 200)
            {
                synchronized (this)
                {
                    // The NTP timestamp starts at offset 8, after the 4-byte header and sender
                    // SSRC, so offset 10 skips its top 16 bits; only the first packet of a
                    // compound is checked.
                    mLastSrNtp = readUInt32(data, off + 10);
                    mLastSrArrivalMs = SystemClock.elapsedRealtime();
                }
            }
        }

        /** Plays out, in sequence order, every packet that has waited the jitter-buffer delay. */
        void playout(long now)
        {
            // Read on every call, with 100 ms as the default.
            int delay = mParameters.getInt("JITTER_BUFFER_MIN", 100);
            while (true)
            {
                Packet packet;
                synchronized (this)
                {
                    if (mBuffer.isEmpty())
                    {
                        return;
                    }
                    // every packet waits the delay, so one that arrives late within it still
                    // goes out in its place
                    Map.Entry<Long, Packet> first = mBuffer.firstEntry();
                    // While the head has not waited long enough, nothing is played, even if later
                    // packets have waited; with a 100 ms delay, a head that arrived at 950 still
                    // waits at 1000.
                    if (now - first.getValue().arrivalMs < delay)
                    {
                        return;
                    }
                    mBuffer.pollFirstEntry();
                    // receiveRtp drops later arrivals below this as late.
                    mNextSeq = first.getKey() + 1;
                    packet = first.getValue();
                }
                // Decoding runs outside the monitor so receiveRtp is not held up by the codec; a
                // runtime failure is reported and the loop goes on with the next packet.
                try
                {
                    decode(packet);
                }
                catch (RuntimeException e)
                {
                    MediaLog.e(tag, "playout, decode ex: " + e.getMessage());
                    notifyError(1, -1);
                }
            }
        }

        /** Builds the receiver report of this track and sets its loss rate and jitter. */
        void report(long now)
        {
            byte[] rr = new byte[32];
            int lossRate;
            int jitter;
            synchronized (this)
            {
                // No report is built before the first packet.
                if (mBaseSeq < 0)
                {
                    return;
                }
                // Highest extended sequence minus base plus 1; base 100 and max 199 with no wraps
                // give 100.
                long expected = mCycles + mMaxSeq - mBaseSeq + 1;
                // Floored at 0 because duplicates can push received above expected.
                long lost = Math.max(0, expected - mReceived);
                long expectedInterval = expected - mExpectedPrior;
                long receivedInterval = mReceived - mReceivedPrior;
                long lostInterval = expectedInterval - receivedInterval;
                mExpectedPrior = expected;
                mReceivedPrior = mReceived;
                // Loss since the last report in 1/256: 5 lost of 100 expected gives 1280/100 = 12.
                int fraction = (expectedInterval <= 0 || lostInterval <= 0) ? 0
                        : (int) ((lostInterval << 8) / expectedInterval);
                // The same interval loss in 1/10000: 5 of 100 gives 500.
                lossRate = (expectedInterval <= 0 || lostInterval <= 0) ? 0
                        : (int) (lostInterval * 10000 / expectedInterval);
                jitter = (int) mJitter;

                // Version 2 with one report block, packet type 201 (receiver report), and length
                // 7, which is 32 bytes / 4 - 1.
                rr[0] = (byte) 0x81;
                rr[1] = (byte) 201;
                rr[3] = 7;
                writeUInt32(rr, 4, isAudio ? (mAudioSsrc & 0xFFFFFFFFL) : (mVideoSsrc & 0xFFFFFFFFL));
                writeUInt32(rr, 8, mSsrc);
                rr[12] = (byte) fraction;
                // Cumulative loss in 24 bits.
                rr[13] = (byte) (lost >> 16);
                rr[14] = (byte) (lost >> 8);
                rr[15] = (byte) lost;
                writeUInt32(rr, 16, mCycles + mMaxSeq);
                writeUInt32(rr, 20, jitter);
                writeUInt32(rr, 24, mLastSrNtp);
                // Delay since the last sender report in 1/65536 s: 500 ms gives 32768.
                writeUInt32(rr, 28, mLastSrNtp == 0 ? 0 : (now - mLastSrArrivalMs) * 65536 / 1000);
            }
            // Key 1 takes the jitter and key 0 the loss rate for this track's statistics type.
            mStatistics.setStatisticsValue(mStatisticsType, 1, jitter);
            mStatistics.setStatisticsValue(mStatisticsType, 0, lossRate);
            OnReceiverReportListener listener = mOnReceiverReportListener;
            if (listener != null)
            {
                // rr is a new array for each report, so the listener may keep it.
                listener.onRR(NewPlayer.this, rr, rr.length, isAudio ? 1 : 0);
            }
        }

        private void decode(Packet packet)
        {
            if (isAudio)
            {
                if ("PCMA".equals(encoding) || "PCMU".equals(encoding))
                {
                    // Each G.711 byte becomes one 16-bit little-endian sample, so 160 bytes give
                    // 320 bytes of PCM.
                    byte[] pcm = new byte[packet.payload.length * 2];
                    for (int i = 0; i < packet.payload.length; i++)
                    {
                        short sample = "PCMA".equals(encoding) ? alaw2linear(packet.payload[i])
                                : ulaw2linear(packet.payload[i]);
                        pcm[2 * i] = (byte) sample;
                        pcm[2 * i + 1] = (byte) (sample >> 8);
                    }
                    playPcm(pcm, pcm.length, clockRate);
                }
                else if (encoding.startsWith("AMR") && packet.payload.length > 1)
                {
                    // octet-aligned: CMR byte, then the ToC and the speech frame MediaCodec reads
                    byte[] frame = new byte[packet.payload.length - 1];
                    System.arraycopy(packet.payload, 1, frame, 0, frame.length);
                    decodeWithCodec("AMR-WB".equals(encoding) ? MediaFormat.MIMETYPE_AUDIO_AMR_WB
                            : MediaFormat.MIMETYPE_AUDIO_AMR_NB, frame, frame.length, packet.timestamp);
                }
                // Other audio encodings, and AMR payloads of one byte or less, are dropped.
                return;
            }
            // Gates video only; a packet skipped here has still left the jitter buffer.
            if (!mRender)
            {
                return;
            }
            depacketizeVideo(packet);
        }

        /** H.264 (RFC 6184) single NAL units and FU-A fragments into one access unit a marker. */
        private void depacketizeVideo(Packet packet)
        {
            byte[] p = packet.payload;
            if (p.length < 2)
            {
                return;
            }
            // Type 28 is FU-A: the NAL header is rebuilt from the indicator's top three bits and
            // the FU header's type, so indicator 0x7C with FU header 0x85 gives 0x65; the payload
            // after the two bytes is appended.
            int nalType = p[0] & 0x1F;
            if (nalType == 28)
            {
                boolean start = (p[1] & 0x80) != 0;
                if (start)
                {
                    appendStartCode();
                    appendFrame(new byte[] {(byte) ((p[0] & 0xE0) | (p[1] & 0x1F))}, 0, 1);
                }
                appendFrame(p, 2, p.length - 2);
            }
            else
            {
                // Any other NAL type is appended whole after a start code.
                appendStartCode();
                appendFrame(p, 0, p.length);
            }
            if (packet.marker)
            {
                // The decoder type is chosen by the rtpmap encoding name alone.
                String mime = "H265".equals(encoding) ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
                decodeWithCodec(mime, mFrame, mFrameLength, packet.timestamp);
                // Emptied even when no decoder could be made, so the next access unit starts
                // clean.
                mFrameLength = 0;
            }
        }

        private void appendStartCode()
        {
            appendFrame(new byte[] {0, 0, 0, 1}, 0, 4);
        }

        private void appendFrame(byte[] data, int off, int len)
        {
            if (mFrameLength + len > mFrame.length)
            {
                // Grows to twice the size needed, so a 70000-byte unit in the 65536-byte buffer
                // makes it 140000.
                byte[] bigger = new byte[(mFrameLength + len) * 2];
                System.arraycopy(mFrame, 0, bigger, 0, mFrameLength);
                mFrame = bigger;
            }
            System.arraycopy(data, off, mFrame, mFrameLength, len);
            mFrameLength += len;
        }

        private void decodeWithCodec(String mime, byte[] data, int length, long timestamp)
        {
            // The decoder is created from the first frame's mime and kept until releaseDecoder.
            MediaCodec codec = mDecoder;
            if (codec == null)
            {
                Surface surface;
                synchronized (mLock)
                {
                    surface = mSurface;
                }
                // Video without a surface discards the frame and creates no decoder.
                if (!isAudio && surface == null)
                {
                    return;
                }
                try
                {
                    codec = MediaCodec.createDecoderByType(mime);
                    MediaFormat format = isAudio ? MediaFormat.createAudioFormat(mime, clockRate, 1)
                            : MediaFormat.createVideoFormat(mime, 1280, 720);
                    codec.configure(format, isAudio ? null : surface, null, 0);
                    codec.start();
                }
                catch (IOException | RuntimeException e)
                {
                    MediaLog.e(tag, "decodeWithCodec, no decoder for " + mime + ": " + e.getMessage());
                    // Logged and dropped; the next frame tries to create the decoder again.
                    return;
                }
                mDecoder = codec;
            }
            // Waits up to 10 ms for an input buffer; if none is free this frame is lost, but
            // output is still drained below.
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0)
            {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                // Cut to the room left in the input buffer.
                input.put(data, 0, Math.min(length, input.remaining()));
                // RTP timestamp to microseconds: 180000 at 90000 Hz gives 2,000,000.
                codec.queueInputBuffer(index, 0, input.position(), timestamp * 1000000L / clockRate, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out = codec.dequeueOutputBuffer(info, 0);
            // Drains, without waiting, all output ready now, including a format change; any other
            // negative code ends the loop.
            while (out >= 0 || out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                {
                    if (!isAudio)
                    {
                        notifySizeChanged(codec.getOutputFormat());
                    }
                }
                else if (isAudio)
                {
                    ByteBuffer output = codec.getOutputBuffer(out);
                    byte[] pcm = new byte[info.size];
                    output.position(info.offset);
                    output.get(pcm, 0, info.size);
                    codec.releaseOutputBuffer(out, false);
                    // Decoded AMR takes the same playback path as G.711.
                    playPcm(pcm, pcm.length, clockRate);
                }
                else
                {
                    // Passing true renders the frame to the surface.
                    codec.releaseOutputBuffer(out, true);
                }
                out = codec.dequeueOutputBuffer(info, 0);
            }
        }

        private void notifySizeChanged(MediaFormat format)
        {
            OnVideoSizeChangedListener listener = mOnVideoSizeChangedListener;
            if (listener != null)
            {
                try
                {
                    listener.onSizeChanged(NewPlayer.this, format.getInteger(MediaFormat.KEY_WIDTH),
                            format.getInteger(MediaFormat.KEY_HEIGHT));
                }
                catch (RemoteException e)
                {
                    MediaLog.e(tag, "notifySizeChanged, RemoteException");
                }
            }
        }

        void releaseDecoder()
        {
            MediaCodec codec = mDecoder;
            // Cleared first so the next frame builds a new decoder; a stop failure is logged and
            // release still runs.
            mDecoder = null;
            if (codec != null)
            {
                try
                {
                    codec.stop();
                }
                catch (IllegalStateException e)
                {
                    MediaLog.e(tag, "releaseDecoder, stop ex");
                }
                codec.release();
            }
        }
    }

    private static class Packet
    {
        int seq;

        long timestamp;

        boolean marker;

        long arrivalMs;

        byte[] payload;
    }

    /**
     * Big-endian unsigned 32-bit value in a long, so 0xFFFFFFFF stays positive.
     */
    private static long readUInt32(byte[] data, int off)
    {
        return ((data[off] & 0xFFL) << 24) | ((data[off + 1] & 0xFFL) << 16) | ((data[off + 2] & 0xFFL) << 8)
                | (data[off + 3] & 0xFFL);
    }

    /**
     * Writes the low 32 bits big-endian.
     */
    private static void writeUInt32(byte[] data, int off, long value)
    {
        data[off] = (byte) (value >> 24);
        data[off + 1] = (byte) (value >> 16);
        data[off + 2] = (byte) (value >> 8);
        data[off + 3] = (byte) value;
    }

    /**
     * G.711 A-law to a linear sample: alternate bits are flipped back, then segment and mantissa
     * are decoded, and a set top bit gives a positive result; 0xD5 becomes 0x80, which gives
     * segment 0, t 8, result +8.
     */
    private static short alaw2linear(byte alaw)
    {
        int a = (alaw ^ 0x55) & 0xFF;
        int t = (a & 0x0F) << 4;
        int seg = (a & 0x70) >> 4;
        if (seg == 0)
        {
            t += 8;
        }
        else
        {
            t = (t + 0x108) << (seg - 1);
        }
        return (short) ((a & 0x80) != 0 ? t : -t);
    }

    /**
     * G.711 mu-law to a linear sample: bits are inverted, then the biased mantissa is shifted by
     * the segment, and a set top bit after inversion gives a negative result; 0xFF inverts to 0,
     * giving t = 0x84 and result 0.
     */
    private static short ulaw2linear(byte ulaw)
    {
        int u = ~ulaw & 0xFF;
        int t = ((u & 0x0F) << 3) + 0x84;
        t <<= (u & 0x70) >> 4;
        return (short) ((u & 0x80) != 0 ? (0x84 - t) : (t - 0x84));
    }
}
