/*
 * Runs G.711 encoding of 16-bit linear PCM on a background thread behind a buffer-index interface
 * shaped like MediaCodec, using A-law or µ-law as chosen by CodecType. configure allocates the
 * input and output buffer pools, puts every index in the matching drained queue, and creates one
 * lock and condition per queue; it must run before start or any dequeue call, because the locks
 * are null until then. A caller takes a free input index with dequeueInputBuffer, fills that
 * ShortBuffer and hands it back with queueInputBuffer. The encoding thread encodes it into a free
 * output buffer and recycles the input index. The caller then reads the result through
 * dequeueOutputBuffer and returns it with releaseOutputBuffer.
 */
package lte.trunk.tapp.media.streaming.codec;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import lte.trunk.tapp.media.utils.MediaLog;

public class G711Encoder
{
    private static final String TAG = "G711Encoder";
    
    /**
     * Fixed pool sizes: configure creates exactly this many buffers on each side, so at most 100
     * chunks can be in flight per side.
     */
    private static final int INPUT_BUFFER_COUNT = 100;
    private static final int OUTPUT_BUFFER_COUNT = 100;
    
    // simulate MediaCodec.BufferInfo
    public static final class BufferInfo
    {
        /**
         * update the info entries in an existing BufferInfo instance.
         */
        public void set(int newOffset, int newSize, long newTimeUs, int newFlags)
        {
            offset = newOffset;
            size = newSize;
            presentationTimeUs = newTimeUs;
            flags = newFlags;
        }

        /**
         * Returns the buffer offset as passed in {@link
         * G711Encoder#queueInputBuffer} (or returned by {@link
         * G711Encoder#dequeueOutputBuffer}).
         */
        public int offset;

        /**
         * Returns the buffer size as passed in {@link
         * G711Encoder#queueInputBuffer} (or returned by {@link
         * G711Encoder#dequeueOutputBuffer}).
         */
        public int size;

        /**
         * Returns the presentation time in microseconds as passed in {@link
         * G711Encoder#queueInputBuffer} (or returned by {@link
         * G711Encoder#dequeueOutputBuffer}).
         */
        public long presentationTimeUs;

        /**
         * Returns the buffer flags as passed in {@link
         * G711Encoder#queueInputBuffer} (or returned by {@link
         * G711Encoder#dequeueOutputBuffer}).
         */
        public int flags;
    };
    
    /**
     * Buffer i and info i share an index. The index moves between the drained queue (free for the
     * caller) and the filled queue (waiting for the encoder), or is held by whoever dequeued it.
     */
    private ShortBuffer[] mInputBuffers = null; 
    private BufferInfo[] mInputBufferInfos = null;
    private List<Integer> mInputBuffersDrained = null;
    private List<Integer> mInputBuffersFilled = null;
    
    /**
     * Output indices cycle the same way, except that dequeueOutputBuffer only peeks, so an index
     * stays in the filled queue until releaseOutputBuffer removes it.
     */
    private ByteBuffer[] mOutputBuffers = null;
    private BufferInfo[] mOutputBufferInfos = null;
    private List<Integer> mOutputBuffersDrained = null;
    private List<Integer> mOutputBuffersFilled = null;
    
    /**
     * Each queue has its own lock, and each lock owns the condition below that is signalled when
     * its queue gains an entry; no path in this class holds two of these locks at once.
     */
    private ReentrantLock lockInputBufferDrained = null;
    private ReentrantLock lockInputBufferFilled = null;
    private ReentrantLock lockOutputBufferDrained = null;
    private ReentrantLock lockOutputBufferFilled = null;
    
    private Condition conditionInputBufferDrainedAvailable = null;
    private Condition conditionInputBufferFilledAvailable = null;
    private Condition conditionOutputBufferDrainedAvailable = null;
    private Condition conditionOutputBufferFilledAvailable = null;
    
    private CodecType mCodecType = null;
    
    /**
     * Cleared by stop. The loop checks it only at the top of each pass, so a pass already blocked
     * in await ends through the interrupt instead.
     */
    private boolean isRunning = false;
    
    private Thread threadEncoding = null;
    
    public enum CodecType
    {
        /**
         * toString yields the description, so ULAW prints as PCMU and ALAW as PCMA.
         */
        ULAW("PCMU"),
        ALAW("PCMA"),;
        
        private CodecType(String des)
        {
            description = des;
        }
        
        String description = null;
        
        @Override
        public String toString()
        {
            return description; 
        }
    }
    
    public G711Encoder(CodecType codecType)
    {
        mCodecType = codecType;
    }
    
    /**
     * Sizes are element counts: ShortBuffer.allocate counts shorts and ByteBuffer.allocate counts
     * bytes. The encoder writes one output byte per input sample (160 samples in, size 160 out),
     * so outputBufferSize must be at least as large as the largest size queued.
     */
    public void configure(int inputBufferSize, int outputBufferSize)
    {
        MediaLog.i(TAG, "configure");
        mInputBuffers = new ShortBuffer[INPUT_BUFFER_COUNT];
        mInputBufferInfos = new BufferInfo[INPUT_BUFFER_COUNT];
        mInputBuffersDrained = new LinkedList<Integer>();
        mInputBuffersFilled = new LinkedList<Integer>();
        {
            for(int i = 0; i < INPUT_BUFFER_COUNT; ++i)
            {
                mInputBuffers[i] = ShortBuffer.allocate(inputBufferSize);
                BufferInfo info = new BufferInfo();
                info.set(0, 0, 0, 0);
                mInputBufferInfos[i] = info;
                // Every index starts free, so the first 100 dequeueInputBuffer calls return 0, 1,
                // 2 and so on in order without blocking.
                mInputBuffersDrained.add(i);
            }
        }
        
        mOutputBuffers = new ByteBuffer[OUTPUT_BUFFER_COUNT];
        mOutputBufferInfos = new BufferInfo[OUTPUT_BUFFER_COUNT];
        mOutputBuffersDrained = new LinkedList<Integer>();
        mOutputBuffersFilled = new LinkedList<Integer>();
        {
            for(int i = 0; i < OUTPUT_BUFFER_COUNT; ++i)
            {
                mOutputBuffers[i] = ByteBuffer.allocate(outputBufferSize);
                BufferInfo info = new BufferInfo();
                info.set(0, 0, 0, 0);
                mOutputBufferInfos[i] = info;
                mOutputBuffersDrained.add(i);
            }
        }
        
        lockInputBufferDrained = new ReentrantLock();
        lockInputBufferDrained.lock();
        try
        {
            conditionInputBufferDrainedAvailable = lockInputBufferDrained.newCondition();
        }
        finally
        {
            lockInputBufferDrained.unlock();
        }
        
        lockInputBufferFilled = new ReentrantLock();
        lockInputBufferFilled.lock();
        try
        {
            conditionInputBufferFilledAvailable = lockInputBufferFilled.newCondition();
        }
        finally
        {
            lockInputBufferFilled.unlock();
        }
        
        lockOutputBufferDrained = new ReentrantLock();
        lockOutputBufferDrained.lock();
        try
        {
            conditionOutputBufferDrainedAvailable = lockOutputBufferDrained.newCondition();
        }
        finally
        {
            lockOutputBufferDrained.unlock();
        }
        
        lockOutputBufferFilled = new ReentrantLock();
        lockOutputBufferFilled.lock();
        try
        {
            conditionOutputBufferFilledAvailable = lockOutputBufferFilled.newCondition();
        }
        finally
        {
            lockOutputBufferFilled.unlock();
        }
    }
    
    public void start()
    {
        MediaLog.i(TAG, "start");
        isRunning = true;
        
        // Each call creates a new thread, which runs encoding until stop clears isRunning or
        // interrupts it.
        threadEncoding = new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                encoding();
            }
        }, "thread-g711encoder");
        threadEncoding.start();
    }
    
    public void stop()
    {
        MediaLog.i(TAG, "stop");
        isRunning = false;
        if(null != threadEncoding)
        {
            // The interrupt wakes the encoding thread out of await, which it treats as the signal
            // to leave its loop; buffers and queue contents are left as they are.
            threadEncoding.interrupt();
            threadEncoding = null;
        }
    }
    
    public void release()
    {
        // Only logs; nothing is freed here.
        MediaLog.i(TAG, "release");
    }
    
    public ShortBuffer[] getInputBuffers()
    {
        return mInputBuffers;
    }
    
    /**
     * block until available
     * @return return buffer index
     */
    public int dequeueInputBuffer(long timeoutUs)
    {
        int index = -1;
        lockInputBufferDrained.lock();
        try
        {
            // The loop re-checks the queue after every wakeup, so the call returns only with an
            // index, or -1 if the waiting thread is interrupted.
            while(mInputBuffersDrained.isEmpty())
            {
                conditionInputBufferDrainedAvailable.await(timeoutUs, TimeUnit.MILLISECONDS);
            }
            // remove(0) takes the oldest free index, so indices come back in FIFO order.
            index = mInputBuffersDrained.remove(0);
        }
        catch(InterruptedException e)
        {
            index = -1;
        }
        finally
        {
            lockInputBufferDrained.unlock();
        }
        return index;
    }
    
    /**
     * @param index buffer index which get from dequeueInputBuffer
     */
    public void queueInputBuffer(int index, int offset, int size, long timeUs, int flags)
    {
        // The index must come from dequeueInputBuffer; one outside 0 to 99 throws
        // ArrayIndexOutOfBoundsException here. The info is written before the index is published
        // under the lock, so the encoding thread, which takes the same lock before reading the
        // info, sees these values.
        BufferInfo info = mInputBufferInfos[index];
        info.set(offset, size, timeUs, flags);
        
        lockInputBufferFilled.lock();
        try
        {
            mInputBuffersFilled.add(index);
            // Wakes the encoding thread if it is waiting for filled input.
            conditionInputBufferFilledAvailable.signalAll();
        }
        finally
        {
            lockInputBufferFilled.unlock();
        }
    }
    
    public ByteBuffer[] getOutputBuffers()
    {
        return mOutputBuffers;
    }
    
    /**
     * block until available
     * @return return buffer index
     */
    public int dequeueOutputBuffer(final BufferInfo info, long timeoutUs)
    {
        int index = -1;
        lockOutputBufferFilled.lock();
        try
        {
            while(mOutputBuffersFilled.isEmpty())
            {
                conditionOutputBufferFilledAvailable.await(timeoutUs, TimeUnit.MILLISECONDS);
            }
            // get(0) only peeks: the index stays queued, so repeated calls without
            // releaseOutputBuffer return the same index again.
            index = mOutputBuffersFilled.get(0);
        }
        catch(InterruptedException e)
        {
            index = -1;
        }
        finally
        {
            lockOutputBufferFilled.unlock();
        }
        
        // On interrupt the caller's info is left untouched.
        if(-1 == index)
        {
            return -1;
        }
        
        BufferInfo infoIndex = mOutputBufferInfos[index];
        // Copies the values into the caller's object, so zeroing the stored info in
        // releaseOutputBuffer does not change what the caller already received.
        info.set(infoIndex.offset, infoIndex.size, infoIndex.presentationTimeUs, infoIndex.flags);
        
        return index;
    }
    
    /**
     * @param index buffer index which get from dequeueOutputBuffer
     */
    public void releaseOutputBuffer(int index)
    {
        BufferInfo info = mOutputBufferInfos[index];
        info.set(0, 0, 0, 0);
        
        lockOutputBufferFilled.lock();
        try
        {
            // The Integer cast selects List.remove(Object), which removes the index by value;
            // remove(int) would instead remove whatever entry sits at that position.
            mOutputBuffersFilled.remove((Integer)index);
        }
        finally
        {
            lockOutputBufferFilled.unlock();
        }
        
        // The index leaves the filled queue before it joins the drained queue, so it is never in
        // both at once.
        lockOutputBufferDrained.lock();
        try
        {
            mOutputBuffersDrained.add(index);
            conditionOutputBufferDrainedAvailable.signalAll();
        }
        finally
        {
            lockOutputBufferDrained.unlock();
        }
    }
    
    private void encoding()
    {
        MediaLog.i(TAG, "encoding");
        
        // Either a cleared isRunning or a pending interrupt ends the loop before the next input is
        // taken; Thread.interrupted() also clears the flag.
        while(isRunning && !Thread.interrupted())
        {
            //get new data
            //get input buffer
            int inputIndex = -1;
            short[] linPcm = null;
            lockInputBufferFilled.lock();
            try
            {
                while(mInputBuffersFilled.isEmpty())
                {
                    // Waits with no timeout, until queueInputBuffer signals or stop interrupts.
                    conditionInputBufferFilledAvailable.await();
                }
                inputIndex = mInputBuffersFilled.remove(0);
            }
            catch(InterruptedException e)
            {
                MediaLog.i(TAG, "encoding, thead interrupt while input await");
                break;  // exit endless while loop
            }
            finally
            {
                lockInputBufferFilled.unlock();
            }
            ShortBuffer inputBufferFilled = mInputBuffers[inputIndex];
            BufferInfo inputInfo = mInputBufferInfos[inputIndex];
            // The codec reads size samples starting at element 0 of the backing array, so the
            // caller must place its samples from index 0.
            linPcm = inputBufferFilled.array();
            int pcmFrames = inputInfo.size;
            long presentationTimeUs = inputInfo.presentationTimeUs;
            
            
            //get output buffer
            int outputIndex = -1;
            lockOutputBufferDrained.lock();
            try
            {
                while(mOutputBuffersDrained.isEmpty())
                {
                    // If all 100 output buffers are awaiting release, encoding stalls here while
                    // holding the input index, until releaseOutputBuffer frees one.
                    conditionOutputBufferDrainedAvailable.await();
                }
                outputIndex = mOutputBuffersDrained.remove(0);
            }
            catch(InterruptedException e)
            {
                MediaLog.i(TAG, "encoding, thead interrupt while output await");
                break;  // exit endless while loop
            }
            finally
            {
                lockOutputBufferDrained.unlock();
            }
            BufferInfo outputInfo = mOutputBufferInfos[outputIndex];
            ByteBuffer outputBufferDrained = mOutputBuffers[outputIndex];
            byte[] law = outputBufferDrained.array();
            
            //encode data
            if(CodecType.ALAW == mCodecType)
            {
                G711Codec.linear2alaw(linPcm, 0, law, pcmFrames);
            }
            else if(CodecType.ULAW == mCodecType)
            {
                G711Codec.linear2ulaw(linPcm, 0, law, pcmFrames);
            }
            
            // Output size equals the sample count because each sample becomes one byte, so 160
            // samples give 160 bytes; the input timestamp is carried over and flags are cleared.
            outputInfo.set(0, pcmFrames, presentationTimeUs, 0);
            
            //queue output buffers
            lockOutputBufferFilled.lock();
            try
            {
                mOutputBuffersFilled.add(outputIndex);
                // Wakes a caller blocked in dequeueOutputBuffer.
                conditionOutputBufferFilledAvailable.signalAll();
            }
            finally
            {
                lockOutputBufferFilled.unlock();
            }
            
            //queue input buffers
            inputInfo.set(0, 0, 0, 0);
            // The input info is reset before its index is returned to the drained queue, so a
            // newly dequeued input never shows the previous chunk's size.
            lockInputBufferDrained.lock();
            try
            {
                mInputBuffersDrained.add(inputIndex);
                conditionInputBufferDrainedAvailable.signalAll();
            }
            finally
            {
                lockInputBufferDrained.unlock();
            }
        }
        
        MediaLog.i(TAG, "encoding end");
    }
}
