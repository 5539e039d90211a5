/*
 * Wraps a MediaCodec encoder's output as an InputStream for the packetizers. read keeps one
 * dequeued output buffer at a time and hands out its bytes until it is empty. Then it gives the
 * buffer back to the codec and waits for the next one. A close or an interrupt is noticed only
 * between buffers.
 */
package lte.trunk.tapp.media.streaming.rtp;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the encoded output of a MediaCodec encoder. A read never crosses an output buffer: it
 * returns at most what is left of the current buffer, and available() tells how much that is.
 * getLastBufferInfo() describes the buffer being read.
 */
public class MediaCodecInputStream extends InputStream
{
    /**
     * Each dequeue waits at most 0.5 s, so a close or an interrupt is noticed within about that
     * time even when the encoder produces nothing.
     */
    private static final long DEQUEUE_TIMEOUT_US = 500000L;

    private final MediaCodec mMediaCodec;

    private final BufferInfo mBufferInfo = new BufferInfo();

    private ByteBuffer mBuffer = null;

    private int mIndex = -1;

    private volatile boolean mClosed = false;

    public MediaCodecInputStream(MediaCodec mediaCodec)
    {
        mMediaCodec = mediaCodec;
    }

    @Override
    public void close()
    {
        mClosed = true;
    }

    @Override
    public int read() throws IOException
    {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 1 ? -1 : (one[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (mMediaCodec == null)
        {
            throw new IOException("MediaCodecInputStream, no codec");
        }
        try
        {
            // Negative indexes (try again, format or buffer changes) just loop and dequeue again.
            while (mBuffer == null || !mBuffer.hasRemaining())
            {
                if (mIndex >= 0)
                {
                    // The drained buffer goes back to the codec before another one is asked for,
                    // so the codec can reuse it.
                    mMediaCodec.releaseOutputBuffer(mIndex, false);
                    mIndex = -1;
                    mBuffer = null;
                }
                if (mClosed || Thread.currentThread().isInterrupted())
                {
                    throw new IOException("MediaCodecInputStream closed");
                }
                int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, DEQUEUE_TIMEOUT_US);
                if (index >= 0)
                {
                    mIndex = index;
                    mBuffer = mMediaCodec.getOutputBuffer(index);
                    // The limit is set first because position(offset) fails if offset is past the
                    // old limit.
                    mBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    mBuffer.position(mBufferInfo.offset);
                }
            }
        }
        catch (IllegalStateException e)
        {
            // A stopped or released codec throws IllegalStateException; callers see only an
            // IOException.
            throw new IOException("MediaCodecInputStream, codec stopped");
        }
        // Example: with 5000 bytes left and a length of 1400, this read gives 1400 and later reads
        // give the other 3600.
        int n = Math.min(length, mBuffer.remaining());
        mBuffer.get(buffer, offset, n);
        return n;
    }

    @Override
    public int available()
    {
        return mBuffer == null ? 0 : mBuffer.remaining();
    }

    public BufferInfo getLastBufferInfo()
    {
        return mBufferInfo;
    }
}
