/*
 * Converts camera frames into the layout the video encoder is set up for, using native routines
 * and two buffers sized once from the output dimensions. The constructor records the input and
 * output sizes, allocates both buffers and calls setEncodingColorFormat, which derives the planar
 * flag from the output color format. setColorPanesReversed sets the second flag.
 * convertColorFormat then picks one of three results from those two flags and the input color
 * format: a planar conversion into the internal buffer, an in-place chroma conversion, or the
 * frame unchanged. The internal buffers are reused across calls, so a returned frame must be
 * consumed before the next conversion.
 */
package lte.trunk.tapp.media.streaming.hw;

import android.media.MediaCodecInfo;

import lte.trunk.tapp.media.utils.MediaLog;

public class NV21Convertor {

	private final static String					TAG					= "NV21Convertor";

	/**
	 * Derived from the output color format: true selects the planar conversion into mBuffer in
	 * convertColorFormat, false selects the in-place semi-planar path.
	 */
	private boolean								mPlanar				= false;
	/**
	 * When true, the planar conversion treats the source chroma as the alternate order, and the
	 * semi-planar path leaves the frame untouched.
	 */
	private boolean								mPanesReversed		= false;
	private byte[]								mBuffer				= null;
	private byte[]								mRotateBuffer		= null;

	// imgIn
	private int									mInputWidth			= 0;
	private int									mInputHeight		= 0;
	private int									mInputColorFormat	= 0;
	// imgOut
	private int									mOutputWidth		= 0;
	private int									mOutputHeight		= 0;
	private int									mOutputColorFormat	= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;

	public static final int			ROTATE_TYPE_NOTHING	= 0;
	public static final int			ROTATE_TYPE_90		= 1;
	public static final int			ROTATE_TYPE_90_MIRROR	= 2;

	public NV21Convertor(int inputColorFormat, int outputColorFormat, int inputWidth, int inputHeight, int outputWidth, int outputHeight)
	{
		MediaLog.i(TAG, "NV21Convertor(): inputWidth:" + inputWidth + ", inputHeight:" + inputHeight + ", outputWidth:" + outputWidth
				+ ", outputHeight:" + outputHeight + ", inputColorFormat:" + inputColorFormat + ", outputColorFormat:" + outputColorFormat);
		mInputWidth = inputWidth;
		mInputHeight = inputHeight;
		mOutputWidth = outputWidth;
		mOutputHeight = outputHeight;
		// Holds one 4:2:0 frame at output size, which is width*height luma bytes plus half that
		// again for chroma. For example, 640x480 gives 640*3*480/2 = 460800 bytes; the multiply
		// comes before the divide, so no fraction is dropped.
		mBuffer = new byte[mOutputWidth * 3 * mOutputHeight / 2];
		// Has the same length as mBuffer, but the rotation helpers fill it using the input
		// dimensions.
		mRotateBuffer = new byte[mBuffer.length];
		mInputColorFormat = inputColorFormat;
		// Called last so that the planar flag comes from the same switch used for later format
		// changes.
		setEncodingColorFormat(outputColorFormat);
	}

	private void setPlanar(boolean planar)
	{
		mPlanar = planar;
	}

	public void setEncodingColorFormat(int colorFormat)
	{
		MediaLog.i(TAG, "setEncodingColorFormat, " + colorFormat);
		mOutputColorFormat = colorFormat;
		// Formats not listed leave mPlanar at its previous value (false for a new instance), while
		// mOutputColorFormat still takes the new value.
		switch (colorFormat)
		{
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				setPlanar(true);
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				setPlanar(false);
				break;
		}
	}

	public void setColorPanesReversed(boolean isReversed)
	{
		MediaLog.i(TAG, "setColorPanesReversed, " + isReversed);
		mPanesReversed = isReversed;
	}

	private native void nativeYUV420SPConvertUV(byte[] data, int lengthData, int width, int height);

	private native void nativeYUV420SPConvertToYUV420P(byte[] yuvSrc, int length, boolean isSrcYCbCR, byte[] yuvDst, int yuvDstLen, boolean isDstYCbCR, int width, int height);

    private native void nativerotateYUV420SP90(byte[] yuvSrc, byte[] yuvDst, int width, int height);

    private native void nativerotateYUV420P90(byte[] yuvSrc, byte[] yuvDst, int width, int height);

    private native void nativerotateYUV420SP90Mirror(byte[] yuvSrc, byte[] yuvDst, int width, int height);

    private native void nativerotateYUV420P90Mirror(byte[] yuvSrc, byte[] yuvDst, int width, int height);

	/**
	 * Each rotation helper writes into the shared mRotateBuffer and returns it, so the next
	 * rotation overwrites the result.
	 */
	private byte[] native_rotateYUV420SP_90(byte[] data)
    {
        nativerotateYUV420SP90(data, mRotateBuffer, mInputWidth, mInputHeight);
		return mRotateBuffer;
	}

	private byte[] native_rotateYUV420P_90(byte[] data)
    {
        nativerotateYUV420P90(data, mRotateBuffer, mInputWidth, mInputHeight);
		return mRotateBuffer;
	}

	private byte[] native_rotateYUV420SP_90_Mirror(byte[] data)
    {
        nativerotateYUV420SP90Mirror(data, mRotateBuffer, mInputWidth, mInputHeight);
		return mRotateBuffer;
	}

	private byte[] native_rotateYUV420P_90_Mirror(byte[] data)
    {
        nativerotateYUV420P90Mirror(data, mRotateBuffer, mInputWidth, mInputHeight);
		return mRotateBuffer;
	}

	private void native_YUV420SPConvertUV(byte[] data, int width, int height)
	{
		if (null != data)
		{
			nativeYUV420SPConvertUV(data, data.length, width, height);
		}
	}

	/**
	 * If either array is null, the native call is skipped and yuvDst keeps whatever it held
	 * before.
	 */
	private void native_YUV420SPConvertToYUV420P(byte[] yuvSrc, boolean isSrcYCbCRFormat, byte[] yuvDst, boolean isDstYCbCRFormat, int width, int height)
	{
		if ((null != yuvSrc) && (null != yuvDst))
		{
			nativeYUV420SPConvertToYUV420P(yuvSrc, yuvSrc.length, isSrcYCbCRFormat, yuvDst, yuvDst.length, isDstYCbCRFormat, width, height);
		}
	}

	public byte[] convertColorFormat(byte[] imgData)
	{
		byte[] result = imgData;

		// only input color format 0 is converted
		if (mInputColorFormat != 0)
		{
			return result;
		}

		// Planar output: the frame is converted into mBuffer. The source chroma flag follows
		// mPanesReversed and the destination flag is fixed at true. mBuffer is returned even when
		// imgData is null and the native call was skipped.
		if (mPlanar)
		{
			if (mPanesReversed)
			{
				native_YUV420SPConvertToYUV420P(imgData, true, mBuffer, true, mOutputWidth, mOutputHeight);
			}
			else
			{
				native_YUV420SPConvertToYUV420P(imgData, false, mBuffer, true, mOutputWidth, mOutputHeight);
			}
			result = mBuffer;
		}
		else
		{
			// Semi-planar output: the chroma bytes are converted in place in the caller's array
			// only when the panes are not reversed. In both cases the caller's own array is
			// returned.
			if (!mPanesReversed)
			{
				native_YUV420SPConvertUV(result, mOutputWidth, mOutputHeight);
			}
			result = imgData;
		}

		return result;
	}
}
