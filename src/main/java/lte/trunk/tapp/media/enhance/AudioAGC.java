/*
 * Wraps a native gain-control processor behind Java methods. init passes the sample rate and
 * tuning values to nativeCreate. The two processAGC overloads hand a ByteBuffer or a byte array,
 * plus a sample count, straight to native code, and destroy calls nativeDestroy. No handle is
 * passed to any native call, so per-instance state lives on the native side. Callers in this
 * package call init first and destroy last.
 */
package lte.trunk.tapp.media.enhance;

import java.nio.ByteBuffer;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * class AudioAGC<br>
 * 描述: 音频增益控制算法<br>
 */
public class AudioAGC
{
    /**
     * TAG
     */
    private String TAG = "AudioAGC";

    /**
     * mAgcHandle
     */
    private int mAgcHandle = 0;

    /**
     * mSampleRate
     */
    private int mSampleRate = 8000;
    
    /**
     * init
     */
    public boolean init(int sampleRate,
                        int mode,
                        boolean limiterEnable,
                        int compressionGaindB,
                        int targetLevelDbfs)
    {
        MediaLog.i(TAG, "AudioAGC init with para");
        mSampleRate = sampleRate;
        int nativeHandle = nativeCreate(mSampleRate, 
                                     mode,
                                     limiterEnable,
                                     compressionGaindB,
                                     targetLevelDbfs);
        boolean result;
        // Only -1 counts as failure; any other return, including 0 or another negative value,
        // makes init return true.
        if(nativeHandle == -1)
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
     * destroy
     */
    public void destroy()
    {
        nativeDestroy();
        MediaLog.i(TAG, "AudioAGC destroy");
    }

    /**
     * processAGC
     * @param bufferBytes
     * @param sample
     */
    public void processAGC(ByteBuffer bufferBytes,int sample)
    {
        // Arguments are forwarded unchecked: EnhanceAudioNS rejects null buffers and non-positive
        // lengths before reaching here, but SoundProcessing calls this directly without such
        // checks.
        nativeProcessAGC(bufferBytes,sample);
    }

    /**
     * processAGC
     * @param bufferBytes
     * @param sample
     */
    public void processAGC(byte[] bufferBytes,int sample)
    {
        nativeByteArrayProcessAGC(bufferBytes,sample);
    }

    private native int nativeCreate(int nSampleRate,
                                    int mode,
                                    boolean limiterEnable,
                                    int compressionGaindB,
                                    int targetLevelDbfs);

    private native void nativeDestroy();

    private native void nativeProcessAGC(ByteBuffer buffer, int nsample);

    private native void nativeByteArrayProcessAGC(byte[] buffer,int nsample);
}
