/*
 * Exposes a G711Encoder's output buffers as an InputStream for the packetizer to read. read
 * dequeues one output buffer at a time and hands its bytes out over as many calls as needed. Once
 * the buffer's reported size is consumed, it is released back to the encoder. close only flips a
 * flag, which makes a pending or later read return -1.
 */
package lte.trunk.tapp.media.streaming.rtp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import lte.trunk.tapp.media.streaming.codec.G711Encoder;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * G711InputStream, G711 read stream
 *
 */
public class G711InputStream extends InputStream
{
    public final String TAG = "G711InputStream";

    private G711Encoder mG711Encoder = null;
    private ByteBuffer[] mBuffers = null;
    private ByteBuffer mBuffer = null;
    private G711Encoder.BufferInfo mBufferInfo = null;
    /**
     * Index of the buffer held in mBuffer, needed to release it; meaningful only while mBuffer is
     * not null.
     */
    private int mIndex = -1;
    // set to false when close is invoked
    private boolean mIsRunning = true;


    public G711InputStream(G711Encoder g711Encoder)
    {
        mG711Encoder = g711Encoder;
        mBuffers = mG711Encoder.getOutputBuffers();
        mBufferInfo = new G711Encoder.BufferInfo();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException
    {
        try
        {
            // A partly read buffer is resumed before a new one is dequeued.
            if (null == mBuffer)
            {
                // Polls with the 500000 timeout until a non-negative index comes back;
                // Thread.interrupted clears the interrupt status when it returns true.
                while (mIsRunning && !Thread.interrupted())
                {
                    mIndex = mG711Encoder.dequeueOutputBuffer(mBufferInfo, 500000);
                    if (mIndex >= 0)
                    {
                        mBuffer = mBuffers[mIndex];
                        ((Buffer) mBuffer).position(0);
                        break;
                    }
                }
            }

            if (false == mIsRunning)
            {
                throw new IOException("This InputStream was closed");
            }

            if (null == mBuffer)
            {
                throw new IOException("Thread is interrupted");
            }

            // Copies at most what remains: with size 320 and byteCount 160, two calls return 160
            // each, and the second releases the buffer.
            int bufferByteCount = byteCount<(mBufferInfo.size - mBuffer.position()) ?
                                    byteCount:(mBufferInfo.size - mBuffer.position());
            mBuffer.get(buffer, byteOffset, bufferByteCount);
            if (mBuffer.position() >= mBufferInfo.size)
            {
                mG711Encoder.releaseOutputBuffer(mIndex);
                mBuffer = null;
            }

            // return will be used by packetizer
            return bufferByteCount;
        }
        catch (IOException e)
        {
            // Closed or interrupted reads end here and return -1 instead of throwing.
            MediaLog.e(TAG, "read, ex: IOException");
        }

        return -1;
    }

    /**
     * close
     */
    public void close()
    {
        MediaLog.i(TAG, "close");
        this.mIsRunning = false;
    }

    @Override
    public int read() throws IOException
    {
        return 0;
    }
}
