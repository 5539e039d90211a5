/*
 * Wraps a native noise-suppression processor. init records the sample rate and calls nativeCreate,
 * and setPolicy sends that stored rate together with a mode. The two processNS overloads forward a
 * ByteBuffer or a byte array with a frame size, and destroy calls nativeDestroy. Callers in this
 * package call init, then setPolicy, before any processing.
 */
package lte.trunk.tapp.media.enhance;

import java.nio.ByteBuffer;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * class AudioNS<br>
 * 描述: 音频噪音抑制算法<br>
 */
public class AudioNS
{
    /**
     * TAG
     */
    private String TAG = "AudioNS";
    
    /**
     * mNsHandle
     */
    private int mNsHandle = 0;

    /**
     * mSample
     */
    private int mSample = 8000;
    
    /**
     * init
     */
    public boolean init(int nsample)
    {
        MediaLog.i(TAG, "AudioNS init");
        mSample = nsample;
        int handle = nativeCreate(mSample);
        boolean result;
        // Only -1 is treated as failure; every other value yields true.
        if(handle == -1)
        {
            result = false;
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * processNS
     * @param bufferBytes
     * @param sample
     */
    public void processNS(ByteBuffer bufferBytes, int sample)
    {
        nativeProcessNS(bufferBytes, sample);
    }

    /**
     * processNS
     * @param bufferBytes
     * @param sample
     */
    public void processNS(byte[] bufferBytes, int sample)
    {
        nativeByteArrayProcessNS(bufferBytes, sample);
    }
    
    /**
     * destroy
     */
    public void destroy()
    {
        nativeDestroy();
        MediaLog.i(TAG, "AudioNS destroy");
    }

    /**
     * setPolicy
     */
    public void setPolicy(int nPolicyMode)
    {
        // Uses the rate from the last init, or 8000 if init was never called, so calling setPolicy
        // before init sends the default rate.
        nativeSetPolicy(mSample, nPolicyMode);
    }
    
    private native int nativeCreate(int sampleRate);

    private native void nativeDestroy();

    private native void nativeProcessNS(ByteBuffer buffer, int audioFrameSize);

    private native void nativeByteArrayProcessNS(byte[] buffer,int audioFrameSize);

    private native void nativeSetPolicy(int sampleRate, int nPolicyMode);
}
