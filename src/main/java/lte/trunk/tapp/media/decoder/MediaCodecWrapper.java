/*
 * Runs an Android MediaCodec in buffer mode on two looper threads and bridges it to native code. A
 * subclass's init creates and configures the codec; start then starts it and launches InputLooper,
 * which queues free input buffer indices and tells native code an input buffer is empty, and
 * OutputLooper, which queues decoded buffer indices and hands each buffer to native code through
 * notifyDecoded. Callers feed data with pushBuffer, which copies it into a frame queue and fills
 * one free input buffer, and give outputs back with sendMsg, which releases the oldest held output
 * index. The call order is init, start, pushBuffer and sendMsg, stop, then release; a lock guards
 * the decode counters that are reported to native code at intervals.
 */
package lte.trunk.tapp.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * MediaCodecWrapper
 * 
 */
public abstract class MediaCodecWrapper 
{
	public final String TAG = "MediaCodecWrapper";
	
	public final int MEDIA_CODEC_INIT_SUCCESS = 0;
	public final int MEDIA_CODEC_INIT_FAIL = -1;
	public final int MEDIA_CODEC_INIT_ILLEGALSTATE = -2;
	
	/**
	 * getType returns one of these, and the logs print it as 0 for audio and 1 for video.
	 */
	public final int MEDIA_CODEC_TYPE_AUDIO = 0;
	public final int MEDIA_CODEC_TYPE_VIDEO = 1;
	
	private static final String SP_KPI_TAG = "SP_KPI";
	/**
	 * Each flag lets the first decoded output of its type be logged once for this object.
	 */
	private boolean firstDecodeFrameAudio = true;
	private boolean firstDecodeFrameVideo = true;
	
	private InputLooper inputLooper;
	private OutputLooper outputLooper;
	
	/**
	 * Frames wait here from pushBuffer until a free input index lets feedInputBuffer consume them.
	 */
	private BlockingQueue<MediaFrame> frameQueue;
	/**
	 * The looper threads add indices and the caller's thread takes them, so blocking queues are
	 * used for their thread safety.
	 */
	private BlockingQueue<Integer> availableInputBufferIndices;
	private BlockingQueue<Integer> availableOutputBufferIndices;
	
	// media codec status
	protected enum MediaCodecStatus
	{
		STARTING,
		STARTED,
		STOPPING,
		STOPPED
	}
	
	/**
	 * Written only through changeStatus from start and stop; pushBuffer, sendMsg and both loopers
	 * read it to skip work outside STARTING or STARTED.
	 */
	protected MediaCodecStatus mStatus = MediaCodecStatus.STOPPED;
	
	/**
	 * Replaced on each output dequeue and read afterwards by onGetOutputBufferIndex for the size
	 * and time, so both must run in that order on the output thread.
	 */
	private MediaCodec.BufferInfo mBufferInfo;
    MediaCodec mMediaCodec = null;
    MediaFormat mMediaFormat = null;
	/**
	 * Filled by startMediaCodec; outputBuffers is fetched again when the codec reports that its
	 * output buffers changed.
	 */
	ByteBuffer[] inputBuffers = null;
	ByteBuffer[] outputBuffers = null;
	/**
	 * Set by a subclass's init after a successful configure; start, stop and release touch the
	 * codec only when it is true.
	 */
	boolean isMediaCodecConfigured = false;
	
	/**
	 * Guards the request and done counters and the last log time, which the caller's thread and
	 * the output thread both update.
	 */
	private final Object mNumLock = new Object();
	private long mDecodeRequestNum = 0;
	private long mDecodeDoneNum = 0;
	private long mLastLogTimeMs = -1;
	
	private int mDecoderNotify;
	/**
	 * These buffer counts are kept only for the statistics log.
	 */
	private int mInputBufferSize = 0;
	private int mOutputBufferSize = 0;
	
	public MediaCodecWrapper()
	{
		initLists();
	}
	
	public MediaCodecWrapper(MediaFormat mediaFormat)
	{
		mMediaFormat = mediaFormat;
		initLists();
	}
	
	private void pushFrame(MediaFrame frame)
	{
        try
        {
            // Adding to a full queue of 1000 frames throws IllegalStateException, so that frame is
            // dropped with a log.
            frameQueue.add(frame);
        }
        catch (IllegalStateException e)
        {
        	MediaLog.e(TAG, "pushFrame: IllegalStateException");
        }
		
	}
	
	private MediaFrame dequeueFrame()
	{
		// poll returns null on an empty queue instead of blocking.
		return frameQueue.poll();
	}
	
	private boolean hasFrame()
	{
		return !frameQueue.isEmpty();
	}
	
	private void initLists()
	{
		frameQueue = new LinkedBlockingQueue<MediaFrame>(1000); // Maximum capacity
		availableInputBufferIndices = new LinkedBlockingQueue<Integer>(100);
		availableOutputBufferIndices = new LinkedBlockingQueue<Integer>(100);
	}
	
	protected void cleanAfterStop()
	{
		// Held indices belong to the codec that was just stopped, and pending frames belong to the
		// old session, so all are discarded before any restart.
		frameQueue.clear();
		availableInputBufferIndices.clear();
		availableOutputBufferIndices.clear();
	}
	
	private void startInputLooper()
	{
		inputLooper = new InputLooper("InputLooper");
		inputLooper.start();
		MediaLog.i(TAG, getType() + " inputLooper started");
	}
	
	private void startOutputLooper()
	{
		outputLooper = new OutputLooper("OutputLooper");
		outputLooper.start();
		MediaLog.i(TAG , getType() + " outputLooper started");
	}
	
	private void stopInputLooper()
	{
		inputLooper.quit();
	}
	
	private void stopOutputLooper()
	{
		outputLooper.quit();
	}
	
	private int getInputBufferIndex()
	{
        try
        {
        	if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "getInputBufferIndex, mMediaCodec is null");
				return -1;
			}
        	
			// Waits up to 25000 microseconds; any negative result, including the -1 used here for
			// errors, means no buffer was obtained.
			return mMediaCodec.dequeueInputBuffer(25000);  // wait 25 ms
        }
        catch (IllegalStateException e)
        {
        	MediaLog.e(TAG, "getInputBufferIndex, mMediaCodec.dequeueInputBuffer err IllegalStateException");
        	return -1;
        }
    }
	
	private void storeInputBufferIndex(int inputBufferIndex)
	{
		// Negative results from a timeout or an error are not indices and are never queued.
		if (inputBufferIndex < 0)
		{
			return;
		}
		
		availableInputBufferIndices.add(inputBufferIndex);
	}
	
	private void onGetInputBufferIndex(int inputBufferIndex)
	{
		// Native code is told only while starting or started, so buffers freed during a stop do
		// not ask for more input.
		if (MediaCodecStatus.STARTING == mStatus || MediaCodecStatus.STARTED == mStatus)
		{
			notifyGetInputBufferIndex(inputBufferIndex);
		}
		else
		{
			MediaLog.i(TAG, "onGetInputBufferIndex, WARNING, just return, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video)");
		}
	}
	
	private void notifyGetInputBufferIndex(int inputBufferIndex)
	{
		if (inputBufferIndex < 0)
		{
			return;
		}
        
		// Only the type is passed; the index itself was queued by storeInputBufferIndex just
		// before, for feedInputBuffer to take.
		notifyEmptyBufferDoneForMedia(getType());
	}
	
	private int getOutputBufferIndex()
	{
        mBufferInfo = new MediaCodec.BufferInfo();
		// -100 marks a local failure; it matches none of MediaCodec's negative INFO codes, so
		// onGetOutputBufferIndex ignores it.
		int outputBufferindex = -100;
		
		try
		{
			if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "getOutputBufferIndex, mMediaCodec is null!");
				return -100;
			}
			
			outputBufferindex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 25000);  // wait 25 ms
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "getOutputBufferIndex, mMediaCodec.dequeueOutputBuffer err IllegalStateException");
			return -100;
		}

		boolean log_now = false;
		
		if (outputBufferindex >= 0)
		{
			synchronized (mNumLock)
			{
				// True only for the first decoded output since the counters were last reset, which
				// forces one statistics log at once.
				log_now = (0 == mDecodeDoneNum);
				mDecodeDoneNum++;
			}
		}
        
		/** 限制输出日志打印频率 **/
		logAndNotifyStatisticInfo(3000, log_now);
        
		return outputBufferindex;
	}
	
	private void storeOutputBufferIndex(int outputBufferIndex)
	{
		if (outputBufferIndex < 0)
		{
			return;
		}
		
		// The index is held until sendMsg releases it, and the codec does not reuse that buffer
		// before release.
		availableOutputBufferIndices.add(outputBufferIndex);
	}
	
	private void onGetOutputBufferIndex(int outputBufferIndex)
	{
		if (outputBufferIndex >= 0)
		{
			if (MediaCodecStatus.STARTING == mStatus || MediaCodecStatus.STARTED == mStatus)
			{
				if (MEDIA_CODEC_TYPE_AUDIO == getType())
				{
					if (firstDecodeFrameAudio)
					{
						MediaLog.dd(TAG, "FIRST_DECODE_FRAME_AUDIO");
						firstDecodeFrameAudio = false;
					}
					
					// Converts microseconds to seconds with three decimals; for example 1500000
					// gives 1.500.
					String timeS = String.format("%.3f", (float)mBufferInfo.presentationTimeUs/1000000.0f);
					MediaLog.ddExtra(SP_KPI_TAG, "[Media][AUDIO_DECODER_OUT]: mediaTime[" + timeS + " s]");
				}
				else
				{
					if (firstDecodeFrameVideo)
					{
						MediaLog.dd(TAG, "FIRST_DECODE_FRAME_VIDEO");
						firstDecodeFrameVideo = false;
					}
					
					String timeS = String.format("%.3f", (float)mBufferInfo.presentationTimeUs/1000000.0f);
					MediaLog.ddExtra(SP_KPI_TAG, "[Media][VIDEO_DECODER_OUT]: mediaTime[" + timeS + " s]");
				}
				
				// The index goes out with the buffer, and sendMsg later releases held indices
				// oldest first.
				notifyDecodedForMedia(outputBufferIndex, outputBuffers[outputBufferIndex], mBufferInfo.size, getType(), mBufferInfo.presentationTimeUs);
			}
			else
			{
				MediaLog.i(TAG, "onGetOutputBufferIndex, WARNING, just return, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video)");
			}
		}
		else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
		{
			try
			{
				if (null == mMediaCodec)
				{
					MediaLog.e(TAG, "onGetOutputBufferIndex, INFO_OUTPUT_BUFFERS_CHANGED, mMediaCodec is null!");
					return;
				}
				
				// The old output array is stale after this event, so it is fetched again before
				// later indices are looked up in it.
				outputBuffers = mMediaCodec.getOutputBuffers();
			}
			catch (IllegalStateException e)
			{
				MediaLog.e(TAG, "onGetOutputBufferIndex, mMediaCodec.getOutputBuffers err IllegalStateException");
				return;
			}
			
			mOutputBufferSize = outputBuffers.length;
		}
		else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
		{
			try
			{
				if (null == mMediaCodec)
				{
					MediaLog.e(TAG, "onGetOutputBufferIndex, INFO_OUTPUT_FORMAT_CHANGED, mMediaCodec is null!");
					return;
				}

				onFormatChanged(mMediaCodec.getOutputFormat());
			}
			catch (IllegalStateException e)
			{
				MediaLog.e(TAG, "onGetOutputBufferIndex, mMediaCodec.getOutputFormat err IllegalStateException");
				return;
			}
		}
	}
	
	public void pushBuffer(ByteBuffer data, long presentationTimeUs)
	{
		// Data pushed while stopping or stopped is dropped, so no frame outlives the queues
		// cleared by stop.
		if (MediaCodecStatus.STOPPING == mStatus || MediaCodecStatus.STOPPED == mStatus)
		{
			return;
		}
		
		// The frame holds its own copy of the data, so the caller may reuse its buffer after this
		// returns.
		pushFrame(new MediaFrame(data, presentationTimeUs));
		// Feeds at most one frame per push, and nothing else calls feedInputBuffer, so a frame
		// left queued waits for a later push.
		feedInputBuffer();
	}
	
	private void render()
	{
		releaseOutputBuffer();
	}
	
	/**
	 * Pairs the oldest queued frame with the oldest free input index, copies the frame in and
	 * queues it to the codec; it returns early when either queue is empty.
	 */
	private void feedInputBuffer()
	{
		if (!hasFrame())
		{
			return;
		}
		
		if (availableInputBufferIndices.isEmpty())
		{
			return;
		}
		
		if (!isStarted())
		{
			MediaLog.i(TAG, "feedInputBuffer, WARNING, do nothing, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video)");
		}
		
		MediaFrame frame = dequeueFrame();
		if (null == frame)
		{
			MediaLog.i(TAG, "feedInputBuffer, frame is null.");
			return;
		}
		
		ByteBuffer frameBuffer = frame.getFrame();
		
		// Checked again because poll returns null on an empty queue.
		Integer inputBufferIndex = availableInputBufferIndices.poll();
		if (null == inputBufferIndex)
		{
			return;
		}

		// Clears inputBuffer and copy frame into inputBuffer
		((Buffer) inputBuffers[inputBufferIndex]).clear();
		ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
		
		if (inputBuffer.capacity() < frameBuffer.capacity())
		{
			MediaLog.w(TAG, "feedInputBuffer, Buffer is too small to copy a frame.");
		}
		
		((Buffer) frameBuffer).rewind();
		inputBuffer.put(frameBuffer);
		((Buffer) inputBuffer).rewind();

		try
		{
			synchronized (mNumLock)
			{
				// Counted before queueing, so the pending count reported later is requests minus
				// decoded outputs.
				mDecodeRequestNum++;
			}
            
			if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "feedInputBuffer, mMediaCodec is null");
				return;
			}
			
			// The size is the frame's full capacity, and no flags are set.
			mMediaCodec.queueInputBuffer(inputBufferIndex, 0, frameBuffer.capacity(), frame.getTimestampeUs(), 0);
		}
		catch (MediaCodec.CryptoException e)
		{
			MediaLog.e(TAG, "feedInputBuffer: mMediaCodec.queueInputBuffer CryptoException");
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "feedInputBuffer: mMediaCodec.queueInputBuffer IllegalStateException");
		}
	}
	
	/**
	 * Releases the oldest held output index; with no surface its data is discarded rather than
	 * rendered.
	 */
	private void releaseOutputBuffer()
	{
		if (availableOutputBufferIndices.isEmpty())
		{
			return;
		}
		
		try
		{
			Integer outputBufferIndex = availableOutputBufferIndices.poll();
			if (null == outputBufferIndex)
			{
				MediaLog.e(TAG, "releaseOutputBuffer, index is null");
				return;
			}
			
			if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "releaseOutputBuffer, mMediaCodec is null!");
				return;
			}
			
			mMediaCodec.releaseOutputBuffer(outputBufferIndex, hasSurface());
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "releaseOutputBuffer: mMediaCodec.releaseOutputBuffer IllegalStateException");
		}
	}
	
	/**
	 * msg is not read; each call while running releases one output buffer.
	 */
	public void sendMsg(int msg)
	{
		if (MediaCodecStatus.STOPPING == mStatus || MediaCodecStatus.STOPPED == mStatus)
		{
			return;
		}
		
		render();
	}
	
	protected abstract int init();
	
	/**
	 * Acts only when STOPPED and the codec was configured, so stop must come first; resetting the
	 * counters makes the statistics and the forced first log start fresh after the next init.
	 */
	protected void release()
	{
		switch (mStatus)
		{
			case STOPPED:
				MediaLog.i(TAG, "release, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), isMediaCodecConfigured:" + isMediaCodecConfigured);
				if (isMediaCodecConfigured)
				{
					// media codec has been configured, because of calling init
					isMediaCodecConfigured = false;
					
					if (null != mMediaCodec)
					{
						MediaLog.i(TAG, "release, call MediaCodec.release() in");
						mMediaCodec.release();
						MediaLog.i(TAG, "release, call MediaCodec.release() out");
						mMediaCodec = null;
					}
					
					synchronized (mNumLock)
					{
						mLastLogTimeMs = -1;
						mDecodeRequestNum = 0;
						mDecodeDoneNum = 0;
						mInputBufferSize = 0;
						mOutputBufferSize = 0;
					}
				}
				
				break;
				
			default:
				break;
		}
	}
	
	protected abstract boolean hasSurface();
	
	protected boolean isStarted()
	{
		// STARTING counts as not started here, while the looper checks accept it.
		return MediaCodecStatus.STARTED == mStatus;
	}
	
	protected abstract int getType();
	
	protected abstract void onFormatChanged(MediaFormat format);
	
	public void notifyDecodedForMedia(int index, ByteBuffer buffer, int bufferSize, int type, long presentationTimeUs)
	{
		notifyDecoded(index, buffer, bufferSize, type, presentationTimeUs);
	}
	
	public void notifyEmptyBufferDoneForMedia(int type)
	{
		notifyEmptyBufferDone(type);
	}
	
	public void notifyFillDataNumerForMedia(int number, int type)
	{
		notifyFillDataNumer(number, type);
	}
	
	class InputLooper extends MediaThread
	{
		public InputLooper(String name)
		{
			super(name);
		}

		/**
		 * Each call dequeues one input index with a 25 ms wait, stores it, then notifies native
		 * code.
		 */
		void mediaRun()
		{
			int inputBufferIndex = getInputBufferIndex();
			storeInputBufferIndex(inputBufferIndex);
			onGetInputBufferIndex(inputBufferIndex);
		}
	}
	
	class OutputLooper extends MediaThread
	{
		public OutputLooper(String name)
		{
			super(name);
		}

		/**
		 * Each call dequeues one output index, stores it if valid, then handles the buffer or the
		 * status code.
		 */
		void mediaRun()
		{
			int outputBufferindex = getOutputBufferIndex();
			storeOutputBufferIndex(outputBufferindex);
			onGetOutputBufferIndex(outputBufferindex);
		}
	}
	
	/**
	 * Any failure returns early and leaves the later buffer arrays unset, while start still marks
	 * the wrapper STARTED.
	 */
	private void startMediaCodec()
	{
		try
		{
			if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "startMediaCodec, mMediaCodec is null!");
				return;
			}
			
			/** start media codec **/
			mMediaCodec.start();
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "startMediaCodec, mMediaCodec.start err IllegalStateException");
            return;
		}
		
		try
		{
			/** get input buffer **/
			inputBuffers = mMediaCodec.getInputBuffers();
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "startMediaCodec, mMediaCodec.getInputBuffers err IllegalStateException");
            return;
		}
		
		mInputBufferSize = inputBuffers.length;
		
		try
		{		
			/** get output buffer **/
			outputBuffers = mMediaCodec.getOutputBuffers();
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "startMediaCodec, mMediaCodec.getOutputBuffers err IllegalStateException");
            return;
		}
		
		mOutputBufferSize = outputBuffers.length;
	}
	
	private void stopMediaCodec()
	{
		try
		{
			if (null != mMediaCodec)
			{
				mMediaCodec.stop();
			}
			else
			{
				MediaLog.i(TAG, "stopMediaCodec, mMediaCodec is already null!");
			}
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "stopMediaCodec, ERR, mMediaCodec.stop IllegalStateException");
		}
		
		// The queues are cleared even when stop threw, so no stale index or frame survives.
		cleanAfterStop();
	}
	
	private void changeStatus(MediaCodecStatus status)
	{
		mStatus = status;
	}
	
	public void start()
	{
		switch (mStatus)
		{
			case STOPPED:
				MediaLog.i(TAG, "start, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), starting ...");
				changeStatus(MediaCodecStatus.STARTING);
				
				if (isMediaCodecConfigured)
				{
					// media codec has been configured, because of calling init
					startMediaCodec();
					// The codec is started and its arrays fetched before the loopers begin,
					// because they dequeue from the codec and index those arrays.
					startInputLooper();
					startOutputLooper();
				}
				
				// Reached even without a configured codec, so the wrapper can be STARTED with no
				// loopers running.
				changeStatus(MediaCodecStatus.STARTED);
				MediaLog.i(TAG, "start, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), started");
				break;
				
			default:
				MediaLog.i(TAG, "start, wrong mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), do nothing");
				break;
		}
	}
	
	public void stop()
	{
		switch (mStatus)
		{
			case STARTED:
				MediaLog.i(TAG, "stop, in, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), stopping ...");
				changeStatus(MediaCodecStatus.STOPPING);
				
				if (isMediaCodecConfigured)
				{
					// media codec has been configured, because of calling init
					stopInputLooper();
					stopOutputLooper();
					stopMediaCodec();
				}
				
				changeStatus(MediaCodecStatus.STOPPED);
				MediaLog.i(TAG, "stop, out, mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), stopped");
				break;
				
			default:
				MediaLog.i(TAG, "stop, out, wrong mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), do nothing");
				break;
		}
	}
	
	private void logAndNotifyStatisticInfo(long logIntervalMs, boolean forceLog)
	{
		boolean willLog = false;
		long tmpReqNum = -1;
		long tmpDecNum = -1;
		
		synchronized (mNumLock)
		{
			// The first call only records the current time, so nothing logs until 3000 ms later
			// unless forced.
			long currMs = SystemClock.elapsedRealtime();
			if (mLastLogTimeMs < 0)
			{
				mLastLogTimeMs = currMs;
			}
			
			// abs keeps the gap positive should the stored time be later than now.
			long diffMs = Math.abs(currMs - mLastLogTimeMs);
			if (diffMs < logIntervalMs && !forceLog)
			{
				/** 限制输出日志打印频率 **/
				return;
			}
			
			mLastLogTimeMs = currMs;
			willLog = true;
				
			tmpReqNum = mDecodeRequestNum;
			tmpDecNum = mDecodeDoneNum;
				
			/** notify number of frames queued but not yet decoded **/
			notifyFillDataNumerForMedia((int)(mDecodeRequestNum - mDecodeDoneNum), getType());
		}
		
		if (willLog)
		{		
			MediaLog.i(TAG, "logAndNotifyStatisticInfo, decodeRequestNum:" + tmpReqNum + ", decodeDoneNum:" + tmpDecNum + ", mStatus:" + mStatus + ", type:" + getType() + "(0-audio, 1-video), inputBufNum:" + mInputBufferSize + ", outputBufNum:" + mOutputBufferSize);
		}
	}
	
    /**
     * These are implemented in native code; the loopers reach them through the public ForMedia
     * methods.
     */
    private native void notifyFlushed(int index, int type);
    private native void notifyDecoded(int index, ByteBuffer buffer, int bufferSize, int type, long presentationTimeUs);
	private native void notifyEmptyBufferDone(int type);
	private native void notifyFillDataNumer(int number, int type);
}
