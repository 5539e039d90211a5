/*
 * Holds its own copy of one encoded frame and its timestamp in microseconds while the frame waits
 * for a free decoder input buffer.
 */
package lte.trunk.tapp.media.decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * MediaFrame
 * 
 */
public class MediaFrame 
{
	private ByteBuffer frameBuffer;
	private long frameTimestampUs;
	
	MediaFrame(ByteBuffer buffer, long timestampe)
	{
		// Copies bytes 0 to the source's limit, whatever its position, and leaves the copy's
		// position at the end for the reader to rewind.
		frameBuffer = ByteBuffer.allocate(buffer.capacity());
		((Buffer) frameBuffer).rewind();
		((Buffer) buffer).rewind();
		frameBuffer.put(buffer);
		frameTimestampUs = timestampe;
	}

	public ByteBuffer getFrame()
	{
		return frameBuffer;
	}

	public long getTimestampeUs()
	{
		return frameTimestampUs;
	}
}
