/*
 * Collects the settings for a video decoder (size, MIME type, codec-specific data and an output
 * Surface) and turns them into a configured MediaCodec in init, using the format and codec fields
 * it inherits. The setters must be called before init, because init reads the values only when it
 * runs. When the decoder reports a new output format, onFormatChanged passes the new width and
 * height, tagged with getType, to a native method.
 */
package lte.trunk.tapp.media.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lte.trunk.tapp.media.utils.MediaLog;

public class VideoMediaCodec extends MediaCodecWrapper {
    
    private static final String TAG = "VideoMediaCodec";
    
    private boolean formatChangeNotified = false;
    
    private int height;
    private int width;
    
    private String mMime;
    
    /**
     * Codec-specific data keyed by the MediaFormat key it is stored under, such as "csd-0"; a
     * later setCSD with the same name replaces the earlier entry.
     */
    private Map<String, ByteBuffer> csds;
    
    private Surface mSurface;
    
    public VideoMediaCodec() {
        super();
        this.csds = new HashMap<String, ByteBuffer>();
    }
    
    public VideoMediaCodec(MediaFormat format) {
        super(format);
    }
    
    public void setSurface(Surface surface) {
        if (null != surface) {
            MediaLog.i(TAG, "VideoMediaCodec setSurface valid");
        } else {
            MediaLog.i(TAG, "VideoMediaCodec setSurface null");
        }
        this.mSurface = surface;
    }
    
    /**
     * Copies the data into a new buffer and rewinds it so position 0 marks its start, so later
     * changes to the caller's array do not affect it. The name bytes are decoded with the platform
     * default charset.
     */
    public void setCSD(byte[] name, byte[] csd) {
        String csdName = new String(name);
        ByteBuffer csdi = ByteBuffer.allocate(csd.length);
        csdi.put(csd);
        csdi.rewind();
        this.csds.put(csdName, csdi);
    }
    
    public void setMime(byte[] mime) {
        this.mMime = new String(mime);
    }
    
    public void setRect(int width, int height) {
        MediaLog.i(this.TAG, "setRect, width:" + width + ", height:" + height);
        this.width = width;
        this.height = height;
    }
    
    /**
     * Returns 0 once the decoder is created and configured to render to the surface, and -1 on any
     * failure. If creating or configuring the codec fails, mMediaFormat is set back to null, and a
     * codec that fails configure is released first. Example: with setRect(1280, 720),
     * setMime("video/avc") and one csd-0 entry, the format carries width, height, MIME and csd-0.
     */
    protected int init() {
        MediaLog.e(TAG, "init");
        mMediaFormat = new MediaFormat();
        mMediaFormat.setInteger(MediaFormat.KEY_WIDTH, this.width);
        mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT, this.height);
        mMediaFormat.setString(MediaFormat.KEY_MIME, this.mMime);
        
        Iterator<Map.Entry<String, ByteBuffer>> iter = csds.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, ByteBuffer> entry = iter.next();
            String csdname = entry.getKey();
            ByteBuffer buffer = entry.getValue();
            // Rewound again so each init passes the whole buffer, whatever its current position.
            buffer.rewind();
            mMediaFormat.setByteBuffer(csdname, buffer);
        }
        
        // The surface is checked only after the format is built, so a missing or invalid surface
        // returns -1 but leaves the new mMediaFormat in place.
        if (null == mSurface) {
            MediaLog.e(TAG, "init, mSurface is null");
            return -1;
        }
        
        if (false == mSurface.isValid()) {
            MediaLog.e(TAG, "init, mSurface not valid, id:" + mSurface.hashCode());
            return -1;
        }
        
        try {
            // The decoder is chosen by MIME type alone; an unsupported type ends in the catch
            // blocks below.
            mMediaCodec = MediaCodec.createDecoderByType(mMediaFormat.getString(MediaFormat.KEY_MIME));
        } catch (IllegalArgumentException e) {
            MediaLog.e(TAG, "init, createDecoderByType err IllegalArgumentException");
            mMediaFormat = null;
            return -1;
        } catch (IOException e) {
            MediaLog.e(TAG, "init, createDecoderByType err IOException");
            mMediaFormat = null;
            return -1;
        }
        
        try {
            if (null == mMediaCodec) {
                MediaLog.e(TAG, "init, mMediaCodec is null");
                mMediaCodec = null;
                mMediaFormat = null;
                return -1;
            }
            mMediaCodec.configure(mMediaFormat, mSurface, null, 0);
        } catch (IllegalArgumentException e) {
            MediaLog.e(TAG, "init, mMediaCodec.configure err, IllegalArgumentException");
            mMediaCodec.release();
            mMediaCodec = null;
            mMediaFormat = null;
            return -1;
        } catch (IllegalStateException e) {
            MediaLog.e(TAG, "init, mMediaCodec.configure err, IllegalStateException");
            mMediaCodec.release();
            mMediaCodec = null;
            mMediaFormat = null;
            return -1;
        }
        // Set only after configure succeeds; the flag belongs to the parent class.
        isMediaCodecConfigured = true;
        return 0;
    }
    
    /**
     * True only for a non-null surface that still reports isValid, the same two checks init makes.
     */
    protected boolean hasSurface() {
        return (null != mSurface && true == mSurface.isValid());
    }
    
    @Override
    protected int getType() {
        return 1;
    }
    
    /**
     * Only logs the change and forwards it. The width, height and MIME fields keep the values from
     * setRect and setMime, so the next init still uses them. Example: a stream that changes from
     * 640x480 to 1280x720 sends type 1, 1280, 720 to the native side.
     */
    protected void onFormatChanged(MediaFormat format) {
        if (null == format) {
            MediaLog.i(TAG, "onFormatChanged, ERR, format is null");
            return;
        }

        int newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        int newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        String newMime = format.getString(MediaFormat.KEY_MIME);

        MediaLog.i(
            TAG,
            "onFormatChanged, new width:" + newWidth + ", height:" + newHeight + ", Mime:" + newMime
                + ", old width:" + width + ", height:" + height + ", Mime:" + mMime);

        this.notifyFormatChangedForMedia(this.getType(), newWidth, newHeight);
    }
    
    /**
     * Public entry to the private native method, so code outside this class can raise the same
     * notification.
     */
    public void notifyFormatChangedForMedia(int type, int width, int height) {
        notifyFormatChanged(type, width, height);
    }
    
    private native void notifyFormatChanged(int type, int width, int height);
    
}
