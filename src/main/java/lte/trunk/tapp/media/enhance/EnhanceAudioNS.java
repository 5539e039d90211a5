/*
 * Chains two noise-suppression stages and one gain-control stage over the same audio buffer. init
 * configures both suppressors with one rate and policy mode, and the gain stage with fixed values.
 * processEnhanceNS rescales the samples with factor 4 before each suppressor and runs gain control
 * last. destroy releases all three and clears the references, so any later processEnhanceNS call
 * throws NullPointerException.
 */
package lte.trunk.tapp.media.enhance;

import java.nio.ByteBuffer;

import lte.trunk.tapp.media.streaming.audio.PcmDataUtils;
import lte.trunk.tapp.media.utils.MediaLog;

/**
 * 音频降噪二次增强处理: 两级降噪加增益控制
 */
public class EnhanceAudioNS
{
    private String TAG = "EnhanceAudioNS";
    
    private AudioAGC mAgcPart = null;
    
    private AudioNS mNSPardOne = null;

    private AudioNS mNSPardTwo = null;

    /**
     * EnhanceAudioNS
     */
    EnhanceAudioNS()
    {
        MediaLog.i(TAG, "create EnhanceAudioNS");
        mAgcPart = new AudioAGC();
        mNSPardOne = new AudioNS();
        mNSPardTwo = new AudioNS();
    }

    /**
     * init
     */
    public boolean init(int audioSamplingRate, int NSPolicyMode)
    {
        MediaLog.i(TAG, "init");
        // All three inits run even when an earlier one fails, and setPolicy is sent regardless of
        // each init's result.
        boolean NSPartOneRet = mNSPardOne.init(audioSamplingRate);
        mNSPardOne.setPolicy(NSPolicyMode);
        
        boolean NSPartTwoRet = mNSPardTwo.init(audioSamplingRate);
        mNSPardTwo.setPolicy(NSPolicyMode);

        // The gain stage uses fixed settings here, separate from the ones SoundProcessing uses for
        // its standalone gain stage.
        boolean agcRet = mAgcPart.init(audioSamplingRate, 3, false, 9, 3);
        
        return NSPartOneRet && NSPartTwoRet && agcRet;
    }
    
    /**
     * @param buffer
     * @param dataLength
     * void
     */
    void processEnhanceNS(ByteBuffer buffer, int dataLength)
    {
        // A null buffer or a non-positive length leaves the data untouched and skips all three
        // stages.
        if (null == buffer)
        {
            return;
        }

        if (dataLength <= 0)
        {
            return;
        }
        
        //衰减采样数据后做第一次降噪
        PcmDataUtils.decayPcmData(buffer, dataLength, 4);
        mNSPardOne.processNS(buffer, dataLength);
        
        //放大采样数据后做第二次降噪
        PcmDataUtils.multiplePcmData(buffer, dataLength, 4);
        mNSPardTwo.processNS(buffer, dataLength);
        // Gain control runs after both suppressors, on the samples as rescaled by multiplePcmData.
        mAgcPart.processAGC(buffer, dataLength); 
    }
    
    /**
     * processEnhanceNS
     * @param buffer
     * @param dataLength
     */
    void processEnhanceNS(byte[] buffer, int dataLength)
    {
        if(null == buffer)
        {
            return;
        }
        
        if(dataLength <= 0)
        {
            return;
        }

        //衰减采样数据后做第一次降噪
        PcmDataUtils.decayPcmData(buffer, dataLength, 4);
        mNSPardOne.processNS(buffer, dataLength);

        //放大采样数据后做第二次降噪
        PcmDataUtils.multiplePcmData(buffer, dataLength, 4);
        mNSPardTwo.processNS(buffer, dataLength);
        mAgcPart.processAGC(buffer, dataLength);
    }
    
    /**
     * 销毁各级算法
     */
    void destroy()
    {
        MediaLog.i(TAG, "destroy");
        mAgcPart.destroy();
        mNSPardOne.destroy();
        mNSPardTwo.destroy();
        mAgcPart = null;
        mNSPardOne = null;
        mNSPardTwo = null;
    }

}
