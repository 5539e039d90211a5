/*
 * Builds and configures an Android audio decoder for the shared wrapper from a MIME type, channel
 * count and sample rate set beforehand. Callers set the MIME bytes and the setAudioDecoder values,
 * then init creates a MediaFormat from them, creates a decoder by that MIME type and configures it
 * in buffer mode with no surface, leaving the wrapper's start to run it. Decoded output is only
 * handed back as buffers and released without rendering, and output format changes are ignored.
 */
package lte.trunk.tapp.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * AudioMediaCodec
 * 
 */
public class AudioMediaCodec extends MediaCodecWrapper 
{
	private static final String TAG = "AudioMediaCodec";
	
	/**
	 * These three are read only by init, so the setters must be called before init; any value left
	 * unset stays null or 0.
	 */
	private int mNumChannels;
	private int mSampleRate;
	private String mMime;
	
	/**
	 * AudioMediaCodec
	 */
	public AudioMediaCodec()
	{
		super();
	}
	
	/**
	 * AudioMediaCodec
	 * 
	 * @param format : MediaFormat
	 */
	public AudioMediaCodec(MediaFormat format)
	{
		// The wrapper keeps this format, but init replaces it with one built from the setter
		// values.
		super(format);
	}
	
	/**
	 * setMime
	 * 
	 * @param mime
	 */
	public void setMime(byte[] mime)
	{
		// The bytes are decoded with the platform default charset.
		mMime = new String(mime);
	}
	
	/**
	 * setAudioDecoder
	 * 
	 * @param channels : channel num
	 * @param sampleRate : sampleRate
	 */
	public void setAudioDecoder(int channels, int sampleRate)
	{
		mNumChannels = channels;
		mSampleRate = sampleRate;
	}
	
	/**
	 * init
	 * 
	 * @return int
	 */
	protected int init()
	{
		MediaLog.e(TAG, "init");
		
		/** create media format **/
		mMediaFormat = new MediaFormat();
		mMediaFormat.setString(MediaFormat.KEY_MIME, mMime);
		mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mNumChannels);
		mMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSampleRate);

		/** create decoder **/
		try
        {
			// If creation throws, no codec exists yet, so only the format is cleared and init
			// reports failure.
			mMediaCodec = MediaCodec.createDecoderByType(mMediaFormat.getString(MediaFormat.KEY_MIME));
        }
        catch (IllegalArgumentException e)
        {
        	MediaLog.e(TAG, "init, createDecoderByType err IllegalArgumentException");
            mMediaFormat = null;
            return MEDIA_CODEC_INIT_FAIL;
        }
        catch (IOException e)
        {
        	MediaLog.e(TAG, "init, createDecoderByType err IOException");
            mMediaFormat = null;
            return MEDIA_CODEC_INIT_FAIL;
        }
		
        /** config media codec **/
		try
		{
			if (null == mMediaCodec)
			{
				MediaLog.e(TAG, "init, mMediaCodec is null");
				mMediaFormat = null;
				return MEDIA_CODEC_INIT_FAIL;
			}
			
			/** Configure the codec,set surface to null,use the buffer model **/
			mMediaCodec.configure(mMediaFormat, null, null, 0);
		}
		catch (IllegalArgumentException e)
		{
			MediaLog.e(TAG, "init, mMediaCodec.configure err, IllegalArgumentException");
			// Configure failed after the codec was created, so it is released here;
			// isMediaCodecConfigured stays false, so the wrapper's start will not run it.
			mMediaCodec.release();
			mMediaCodec = null;
			mMediaFormat = null;
			return MEDIA_CODEC_INIT_FAIL;
		}
		catch (IllegalStateException e)
		{
			MediaLog.e(TAG, "init, mMediaCodec.configure err, IllegalStateException");
			mMediaCodec.release();
			mMediaCodec = null;
			mMediaFormat = null;
			return MEDIA_CODEC_INIT_FAIL;
		}
		
		// This flag is what lets the wrapper's start launch the codec and loopers, and lets
		// release free it later.
		isMediaCodecConfigured = true;
		return MEDIA_CODEC_INIT_SUCCESS;
	}

	/**
	 * hasSurface
	 * 
	 * @return boolean
	 */
	protected boolean hasSurface()
	{
		// False makes the wrapper release each output buffer without rendering it.
		return false;
	}

	/**
	 * getType
	 * 
	 * @return MEDIA_CODEC_TYPE_AUDIO
	 */
	protected int getType()
	{
		return MEDIA_CODEC_TYPE_AUDIO;
	}
	
	/**
	 * onFormatChanged
	 * 
	 * @param format : MediaFormat
	 */
	protected void onFormatChanged(MediaFormat format)
	{
		// The new format is only logged; the wrapper reads each output's size and time from its
		// BufferInfo.
		MediaLog.e(TAG, "onFormatChanged, do nothing");
		
		return;
	}

}
