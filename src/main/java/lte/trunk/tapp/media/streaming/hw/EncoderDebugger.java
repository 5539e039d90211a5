/*
 * Probes the device's AVC encoders to find one that can encode at a given size, bit rate, frame
 * rate and color format, and captures the stream's SPS and PPS parameter sets. debug calls
 * configureEncoder, which gets candidate names from CodecCapability and creates, configures and
 * starts each in turn. For each started candidate it feeds in a synthetic frame from
 * createTestImage, and searchSpsPps pulls the parameter sets from the output. The chosen name is
 * recorded in CodecManager, and the Base64 SPS and PPS become available through the getters.
 * mEncoder holds the codec between these steps, and releaseEncoder frees it when debug finishes.
 */
package lte.trunk.tapp.media.streaming.hw;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Base64;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.List;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.sdk.common.Utils;

public class EncoderDebugger {
    public static final String TAG = "EncoderDebugger";
    private String mB64PPS = null;// Will hold the Base64 encoded PPS of the stream
    private String mB64SPS = null;// Will hold the Base64 encoded SPS of the stream
    /**
     * Raw parameter sets without the leading 4-byte start code. They are not cleared between
     * candidate encoders, so sets found during one attempt still count in the next.
     */
    private byte[] mSPS = null;
    private byte[] mPPS = null;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mBitRate = -1;
    private int mFrameRate = 25;
    private int mPreviewColorFormat = -1;
    private int mEncodingColorFormat = -1;
    /**
     * Clamped to the range 1 to 3 in configureEncoder before it is used.
     */
    private int mIFrameInterval = 1;
    private MediaCodec mEncoder = null;

    /**
     * Only stores the parameters; no codec is touched until debug is called.
     */
    public EncoderDebugger(int width, int height, int bitRate, int frameRate, int previewColorFormat,
                    int encodingColorFormat, int iFrameInterval) {
        mWidth = width;
        mHeight = height;
        mBitRate = bitRate;
        mFrameRate = frameRate;
        mPreviewColorFormat = previewColorFormat;
        mEncodingColorFormat = encodingColorFormat;
        mIFrameInterval = iFrameInterval;
    }

    /**
     * Stays null unless a probe in debug has found both parameter sets.
     */
    public String getB64PPS() {
        return mB64PPS;
    }

    public String getB64SPS() {
        return mB64SPS;
    }

    /**
     * IllegalArgumentException and IllegalStateException are logged and swallowed. This includes
     * the IllegalStateException that check throws when no SPS/PPS appears within the time limit.
     * Other exceptions propagate, but the finally block releases the encoder either way.
     */
    public void debug() {
        MediaLog.i(TAG, "debug, quality:" + mWidth + "*" + mHeight + ", " + mBitRate + ", " + mFrameRate + ", colorFormat:" + mPreviewColorFormat + ", " + mEncodingColorFormat + ", i-frame:" + mIFrameInterval);
        try {
            configureEncoder();
        } catch (IllegalArgumentException iae) {
            MediaLog.e(TAG, "debug, exception1 IllegalArgumentException");
        } catch (IllegalStateException ise) {
            MediaLog.e(TAG, "debug, exception2 IllegalStateException");
        } finally {
            releaseEncoder();
        }
        MediaLog.e(TAG, "debug, end");
    }

    // Tries each supported AVC encoder until one can be configured, started and yields SPS/PPS.
    private void configureEncoder() {
        MediaLog.i(TAG, "configureEncoder");
        // Example: an interval of 5 becomes 3, and 0 becomes 1.
        if (mIFrameInterval > 3) {
            mIFrameInterval = 3;
        } else if (mIFrameInterval < 1) {
            mIFrameInterval = 1;
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        // One platform check leaves the format unchanged. The other adds deblocking 1 and
        // bitrate-mode 2. On any other platform neither key is set.
        if (PlatformInfo.isTDTerminalsPublic()) {
            MediaLog.i(TAG, "configureEncoder, this is TDTerminalsPublic, do nothing");
        } else if (PlatformInfo.isAltaniaTerminal()) {
            MediaLog.i(TAG, "configureEncoder, configure deblocking and bitrate-mode");
            mediaFormat.setInteger("deblocking", 1);
            mediaFormat.setInteger("bitrate-mode", 2);
        }

        List<String> curSupportFormatCodec = CodecCapability.getSupportFormatCodecByType("video/avc");
        if ((curSupportFormatCodec == null) || (curSupportFormatCodec.isEmpty())) {
            MediaLog.e(TAG, "configureEncoder, configure CodecCapability.getSupportFormatCodecByType is null");
            return;
        }
        // Holds the name of the last candidate that started. If none starts, it stays null, and
        // setCodecName rejects it without storing anything.
        String name = null;
        // Each failed candidate is released and set to null before the next one is tried, so at
        // most one codec instance is held at a time.
        for (int i = 0; i < curSupportFormatCodec.size(); i++) {
            String nameTemp = curSupportFormatCodec.get(i);
            try {
                mEncoder = MediaCodec.createByCodecName(nameTemp);
            } catch (IOException e) {
                MediaLog.e(TAG, "configureEncoder, ERR, createByCodecName err IOException " + e);
                mEncoder = null;
                continue;
            }
            if (mEncoder == null) {
                MediaLog.e(TAG, "configureEncoder, mEncoder is null!");
                continue;
            }
            // The color list is read from the created codec itself. TerminalManager then picks the
            // encoding format from that list, overwriting the value given to the constructor, and
            // the pick goes into both the MediaFormat and the CodecManager key.
            int[] encodingFormat = mEncoder.getCodecInfo().getCapabilitiesForType("video/avc").colorFormats;
            if (encodingFormat == null) {
                MediaLog.e(TAG, "configureEncoder, encodingFormat is null!");
                mEncoder.release();
                mEncoder = null;
                continue;
            }
            TerminalManager.getCommonTerminals().setSupportedEncodingFormats(encodingFormat);
            mEncodingColorFormat = TerminalManager.getCommonTerminals().getEncodingFormat();
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mEncodingColorFormat);
            MediaLog.i(TAG, "configureEncoder, " + "name:" + nameTemp + ", mEncodeFormat:" + mEncodingColorFormat);

            try {
                mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            } catch (IllegalArgumentException e) {
                MediaLog.e(TAG, "configureEncoder, mMediaCodec.configure err, IllegalArgumentException " + e);
                mEncoder.release();
                mEncoder = null;
                continue;
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "configureEncoder, mMediaCodec.configure err, IllegalStateException " + e);
                mEncoder.release();
                mEncoder = null;
                continue;
            }

            try {
                mEncoder.start();
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "configureEncoder, mMediaCodec.start err IllegalStateException " + e);
                mEncoder.release();
                mEncoder = null;
                continue;
            }
            name = nameTemp;
            byte[] data = createTestImage();
            // -1 means a codec call failed during the search, and the next candidate is tried. If
            // the time limit passes without both sets, check throws instead, which leaves this
            // method and is caught in debug.
            if (searchSpsPps(data) != -1) {
                break;
            }
            MediaLog.e(TAG, "configureEncoder fail,sps/pps is null");
            mEncoder.release();
            mEncoder = null;
        }
        // Registered under the encoding color format chosen for the last candidate examined.
        CodecManager.getCodecManager().setCodecName(name, "video/avc", mWidth, mHeight, mFrameRate, mEncodingColorFormat);
        MediaLog.i(TAG, "configureEncoder, ok");
    }

    /**
     * Builds one synthetic frame as a repeating byte ramp. Example for a 4x2 frame: size is 8. If
     * mPreviewColorFormat is 1, the buffer has 16 bytes of i % 199 + 40. Otherwise it has 12
     * bytes: 8 ramp bytes, then 4 bytes filled in pairs. Index 0 gives 40 and index 198 gives 238,
     * which is stored as a signed byte.
     */
    private byte[] createTestImage() {
        MediaLog.i(TAG, "createTestImage, mPreviewColorFormat:" + mPreviewColorFormat);
        byte[] data = null;
        int size = mWidth * mHeight;
        if (1 == mPreviewColorFormat) {
            data = new byte[size * 2];
            for (int i = 0; i < size * 2; i++) {
                data[i] = (byte) (i % 199 + 40);
            }
        } else {
            data = new byte[size * 3 / 2];
            for (int i = 0; i < size; i++) {
                data[i] = (byte) (i % 199 + 40);
            }
            // Fills the remaining half-size area two bytes at a time. For i = 8 it writes 8 % 200
            // + 40 = 48, then (8 + 99) % 200 + 40 = 147.
            for (int i = size; i < size * 3 / 2; i += 2) {
                data[i] = (byte) (i % 200 + 40);
                data[i + 1] = (byte) ((i + 99) % 200 + 40);
            }
        }
        return data;
    }

    /**
     * Returns the elapsed microseconds, or -1 when the encoder is missing or a codec call throws
     * IllegalStateException. It loops for up to 3,000,000 microseconds until both mSPS and mPPS
     * are set. Each round queues the whole test frame and waits up to one frame period for output.
     */
    private long searchSpsPps(byte[] data) {
        MediaLog.i(TAG, "searchSpsPps");
        if (mEncoder == null) {
            MediaLog.e(TAG, "searchSpsPps, mEncoder is null!");
            return -1;
        }
        ByteBuffer[] inputBuffers;
        try {
            inputBuffers = mEncoder.getInputBuffers();
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "searchSpsPps, mMediaCodec.getInputBuffers err IllegalStateException");
            return -1;
        }
        ByteBuffer[] outputBuffers;
        try {
            outputBuffers = mEncoder.getOutputBuffers();
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "searchSpsPps, mMediaCodec.getOutputBuffers err IllegalStateException");
            return -1;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Scratch space for small output buffers; only outputs shorter than 128 bytes are scanned.
        byte[] csd = new byte[128];
        int inputIndex = 0;
        long elapsedTime = 0;
        // Times are kept in microseconds, the unit MediaCodec timestamps use.
        long startTime = System.nanoTime() / 1000;

        while (elapsedTime < 3000000 && !((mSPS != null) && (mPPS != null))) { //Try searchPpsSps for up to 3 seconds
            try {
                // The timeout is one frame period, 1000000 / 25 = 40000 microseconds at 25 fps, so
                // mFrameRate must be positive here.
                inputIndex = mEncoder.dequeueInputBuffer(1000000 / mFrameRate);
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "searchSpsPps, mMediaCodec.dequeueInputBuffer err IllegalStateException");
                return -1;
            }
            if (inputIndex < 0) {
                MediaLog.e(TAG, "searchSpsPps, No input buffer available");
                elapsedTime = System.nanoTime() / 1000 - startTime;
                continue;
            }
            // When the input buffer is smaller than the frame, only its capacity's worth of bytes
            // is queued.
            int sampleSize = data.length;
            if (inputBuffers[inputIndex].capacity() < data.length) {
                sampleSize = inputBuffers[inputIndex].capacity();
                MediaLog.e(TAG, "searchSpsPps, The input buffer is not big enough");
            }
            ((Buffer) inputBuffers[inputIndex]).clear();
            try {
                inputBuffers[inputIndex].put(data, 0, sampleSize);
            } catch (IndexOutOfBoundsException e) {
                MediaLog.e(TAG, " ByteBuffer.put IndexOutOfBoundsException : " + e);
            } catch (BufferOverflowException e) {
                MediaLog.e(TAG, " ByteBuffer.put BufferOverflowException : " + e);
            } catch (ReadOnlyBufferException e) {
                MediaLog.e(TAG, " ByteBuffer.put ReadOnlyBufferException : " + e);
            }
            try {
                mEncoder.queueInputBuffer(inputIndex, 0, sampleSize, System.nanoTime() / 1000, 0);
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "searchSpsPps, mMediaCodec.queueInputBuffer err IllegalStateException");
                return -1;
            }
            int outputIndex;
            try {
                outputIndex = mEncoder.dequeueOutputBuffer(info, 1000000 / mFrameRate);
            } catch (IllegalStateException e) {
                MediaLog.e(TAG, "searchSpsPps, mMediaCodec.dequeueOutputBuffer err IllegalStateException");
                return -1;
            }
            // A format change carries the parameter sets directly in csd-0 and csd-1. A buffers
            // change refreshes the output array. A real buffer is scanned for the sets in-band.
            // Other negative codes fall through to the time update.
            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == outputIndex) {
                MediaLog.i(TAG, "searchSpsPps, INFO_OUTPUT_FORMAT_CHANGED");
                MediaFormat mediaFormat;
                try {
                    mediaFormat = mEncoder.getOutputFormat();
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG, "searchSpsPps, mMediaCodec.getOutputFormat err IllegalStateException");
                    return -1;
                }
                ByteBuffer spsb = mediaFormat.getByteBuffer("csd-0");
                ByteBuffer ppsb = mediaFormat.getByteBuffer("csd-1");
                // The first 4 bytes are skipped, so a 14-byte csd-0 gives a 10-byte SPS.
                mSPS = new byte[spsb.capacity() - 4];
                ((Buffer) spsb).position(4);
                spsb.get(mSPS, 0, mSPS.length);
                mPPS = new byte[ppsb.capacity() - 4];
                ((Buffer) ppsb).position(4);
                ppsb.get(mPPS, 0, mPPS.length);
                // Both sets are now filled, so the check after the loop passes.
                break;
            } else if (MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED == outputIndex) {
                MediaLog.i(TAG, "searchSpsPps, INFO_OUTPUT_BUFFERS_CHANGED");
                try {
                    outputBuffers = mEncoder.getOutputBuffers();
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG, "searchSpsPps, mMediaCodec.getOutputBuffers err IllegalStateException");
                    return -1;
                }
            } else if (outputIndex >= 0) {
                int len = info.size;
                MediaLog.i(TAG, "searchSpsPps, infoSize:" + len);
                // Larger outputs are not scanned, only released.
                if (len < 128) {
                    outputBuffers[outputIndex].get(csd, 0, len);
                    // The buffer must begin with the 0,0,0,1 start code before it is split into
                    // NAL units.
                    if ((len > 0) && (csd[0] == 0) && (csd[1] == 0) && (csd[2] == 0) && (csd[3] == 1)) {
                        // Index1 hunts for the next start code, while Index2 marks where the
                        // current unit begins, just past the previous start code.
                        int spsPpsIndex1 = 4;
                        int spsPpsIndex2 = 4;
                        while (spsPpsIndex1 < len) {
                            //search the frame start addr, there may be multiple sps or multiple pps
                            while (!((csd[spsPpsIndex1 + 0] == 0) && (csd[spsPpsIndex1 + 1] == 0) && (csd[spsPpsIndex1 + 2] == 0) && (csd[spsPpsIndex1 + 3] == 1))) {
                                if (spsPpsIndex1 + 3 >= len) {
                                    break; //a frame(include sps or pps) find end
                                }
                                spsPpsIndex1++;
                            }
                            if ((spsPpsIndex1 + 3) >= len) {
                                spsPpsIndex1 = len; //If this is the end frame, point to the last byte + 1
                            }
                            // The low 5 bits of a unit's first byte give its H.264 NAL type: 7 is
                            // a sequence parameter set, 8 a picture parameter set, and other types
                            // are skipped. Example, len 13 with bytes
                            // 0,0,0,1,0x67,a,b,0,0,0,1,0x68,c: the first unit spans indexes 4 to 7
                            // and gives a 3-byte SPS; the second spans 11 to 13 and gives a 2-byte
                            // PPS.
                            if (7 == (csd[spsPpsIndex2] & 0x1f)) {
                                mSPS = new byte[spsPpsIndex1 - spsPpsIndex2];
                                System.arraycopy(csd, spsPpsIndex2, mSPS, 0, spsPpsIndex1 - spsPpsIndex2);//spsPpsIndex2 :start addr of a frame
                                MediaLog.i(TAG, "searchSpsPps, sps GOT");
                            } else if (8 == (csd[spsPpsIndex2] & 0x1f)) {
                                mPPS = new byte[spsPpsIndex1 - spsPpsIndex2];
                                System.arraycopy(csd, spsPpsIndex2, mPPS, 0, spsPpsIndex1 - spsPpsIndex2);
                                MediaLog.i(TAG, "searchSpsPps, pps GOT");
                            }
                            spsPpsIndex1 += 4;
                            spsPpsIndex2 = spsPpsIndex1;
                        }
                    }
                }
                try {
                    // Every dequeued buffer is returned, whether scanned or not, so the codec
                    // keeps output buffers available for later rounds.
                    mEncoder.releaseOutputBuffer(outputIndex, false);
                } catch (IllegalStateException e) {
                    MediaLog.e(TAG, "searchSpsPps, mMediaCodec.releaseOutputBuffer err IllegalStateException");
                    return -1;
                }
            }
            elapsedTime = System.nanoTime() / 1000 - startTime;
        } //end of while

        // Reached after a break or a timeout; throws IllegalStateException if either set is still
        // missing.
        check(mPPS != null && mSPS != null, "Could not determine the SPS & PPS.");
        // NO_WRAP keeps each Base64 string on a single line.
        mB64PPS = Base64.encodeToString(mPPS, 0, mPPS.length, Base64.NO_WRAP);
        mB64SPS = Base64.encodeToString(mSPS, 0, mSPS.length, Base64.NO_WRAP);

        MediaLog.i(TAG, "searchSpsPps" + ", SPS:" + Utils.toSafeText(mB64SPS) + ", PPS:" + Utils.toSafeText(mB64PPS));
        return elapsedTime; //time interval in microseconds
    }

    /**
     * stop may throw if the codec is not running. release still runs and the field is cleared, so
     * a second call only logs and returns.
     */
    private void releaseEncoder() {
        MediaLog.i(TAG, "releaseEncoder");
        if (mEncoder == null) {
            MediaLog.i(TAG, "releaseEncoder, encoder already null");
            return;
        }
        try {
            mEncoder.stop();
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "releaseEncoder, ERR, stop exception err IllegalStateException");
        } finally {
            mEncoder.release();
            mEncoder = null;
        }
    }

    private void check(boolean cond, String message) {
        if (!cond) {
            MediaLog.e(TAG, "check, cond:" + cond);
            throw new IllegalStateException(message);
        }
    }
}
