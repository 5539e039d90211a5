/*
 * Holds the capture-side enhancement chain and applies it to each audio packet. setAlgorithmSwitch
 * and setAlgorithmPara only record switches, the sampling rate and the policy mode. start reads
 * them once to build the processors, processAudioData runs whichever processors exist, in a fixed
 * order, on the same buffer, and stop destroys them. Processor references are read and written
 * under the instance lock, while switches and parameters are plain fields, so a change to them
 * takes effect only at the next start or resetEnhanceAudioNS.
 */
package lte.trunk.tapp.media.enhance;

import java.nio.ByteBuffer;

import lte.trunk.tapp.media.utils.MediaLog;

/**
 * class SoundProcessing<br>
 * 描述: 音频采集增强处理<br>
 */
public class SoundProcessing implements ISoundProcessing
{
    /**
     * 打印TAG
     */
    private final String TAG = "SoundProcessing";
    
    /**
     * mEnableAudioNS 音频噪音抑制算法主开关
     */
    private boolean mEnableAudioNS = false;
    
    /**
     * mEnableAudioAGC 音频增益控制算法主开关
     */
    private boolean mEnableAudioAGC = false;
    
    /**
     * mEnableEnhanceAudioNS 音频降噪二次增强算法主开关
     */
    private boolean mEnableEnhanceAudioNS = false;
    
    /**
     * 音频增益控制算法句柄
     */
    private AudioAGC mAudioAGC = null;
    
    /**
     * 音频噪音抑制算法句柄
     */
    private AudioNS mAudioNS = null;
    
    /**
     * 音频噪音抑制二次处理算法句柄
     */
    private EnhanceAudioNS mEnhanceAudioNS = null;
    
    /**
     * 音频噪音抑制采样率
     */
    private int mAudioSamplingRate = 8000;
    
    /**
     * 音频噪音抑制降噪模式
     */
    private int mNSPolicyMode = 1;
    
    public SoundProcessing()
    {
        MediaLog.i(TAG, "SoundProcessing");
    }
    
	/**
     * 处理短音频包数据
     * @param buffer 音频采样数据
     * @param dataLen 音频采样数据长度
     */
    @Override
    public void processAudioData(ByteBuffer buffer, int dataLen)
    {
        // Each stage is fetched into a local once, so a concurrent stop that clears the field
        // cannot turn the null check into a null dereference. The order is two-pass suppression,
        // then single-pass suppression, then gain control.
        EnhanceAudioNS enhanceAudioNS = getEnhanceAudioNS();
        if(null != enhanceAudioNS)
        {
            enhanceAudioNS.processEnhanceNS(buffer, dataLen);
        }
        
        // After a start, this stage and the EnhanceAudioNS stage are never both present, because
        // start creates at most one of them; resetEnhanceAudioNS can still add the enhanced one
        // alongside.
        AudioNS audioNS = getAudioNS();
        if(null != audioNS)
        {
            audioNS.processNS(buffer, dataLen);
        }
        
        // With the gain switch and enhanced suppression both on, the buffer is gain-controlled
        // twice: once inside EnhanceAudioNS and again here.
        AudioAGC audioAGC = getAudioAGC();
        if(null != audioAGC)
        {
            audioAGC.processAGC(buffer, dataLen);
        }
    }

    /**
     * 处理短音频包数据
     * @param bytes 音频采样数据
     * @param dataLen 音频采样数据长度
     */
    @Override
    public void processAudioData(byte[] bytes, int dataLen)
    {
        EnhanceAudioNS enhanceAudioNS = getEnhanceAudioNS();
        if(null != enhanceAudioNS)
        {
            enhanceAudioNS.processEnhanceNS(bytes, dataLen);
        }
        
        AudioNS audioNS = getAudioNS();
        if(null != audioNS)
        {
            audioNS.processNS(bytes, dataLen);
        }
        
        AudioAGC audioAGC = getAudioAGC();
        if(null != audioAGC)
        {
            audioAGC.processAGC(bytes, dataLen);
        }
    }

    /**
     * 开启此算法增强
     */
    @Override
    public void start()
    {
        MediaLog.i(TAG, "start, enableAGC:" + isEnableAudioAGC()
                + ", enableNS:" + isEnableAudioNS()
                + ", enableEnhanceNS:" + isEnableEnhanceAudioNS());
        if(isEnableAudioAGC())
        {
            AudioAGC audioAGC = new AudioAGC();
            setAudioAGC(audioAGC);
            audioAGC.init(getAudioSamplingRate(), 1, true, 9, 9);
        }
        
        // The plain and enhanced suppressors are mutually exclusive. With NS on, the enhanced
        // switch picks EnhanceAudioNS, otherwise AudioNS; with NS off, the enhanced switch alone
        // builds nothing here.
        if(isEnableAudioNS() && !isEnableEnhanceAudioNS())
        {
            AudioNS audioNS = new AudioNS();
            setAudioNS(audioNS);
            audioNS.init(getAudioSamplingRate());
            audioNS.setPolicy(getNSPolicyMode());
        }
        
        if(isEnableAudioNS() && isEnableEnhanceAudioNS())
        {
            EnhanceAudioNS enhanceAudioNS = new EnhanceAudioNS();
            setEnhanceAudioNS(enhanceAudioNS);
            enhanceAudioNS.init(getAudioSamplingRate(), getNSPolicyMode());
        }
    }

    /**
     * 停止其算法增强
     */
    @Override
    public void stop()
    {
        // Each destroy helper tolerates a stage that was never created, so stop does nothing for
        // disabled stages and can be called repeatedly.
        destroyAudioAGC();
        destroyAudioNS();
        destroyEnhanceAudioNS();
    }
    
    /**
     * 动态配置增强算法
     * @param item 
     */
    @Override
    public void setAlgorithmSwitch(String item, boolean isEnable)
    {
        MediaLog.i(TAG, "setAlgorithmSwitch, algorithm" + item + ", enable:" + isEnable);
        // A null item throws NullPointerException from the string switch; unknown names are logged
        // and ignored.
        switch(item)
        {
            case "AudioAGCStatus":
                setEnableAudioAGC(isEnable);
                break;
                
            case "AudioNSStatus":
                setEnableAudioNS(isEnable);
                break;
                
            case "EnhanceAudioNSStatus":
                setEnableEnhanceAudioNS(isEnable);
                break;
            default:
                MediaLog.e(TAG, "setAlgorithmSwitch, unKnown algorithm:" + item);
                break;
        }
    }
    
    /**
     * 设置增强算法参数
     * @param key 
     * @param value 
     */
    @Override
    public void setAlgorithmPara(String key, int value)
    {
        MediaLog.i(TAG, "setAlgorithmPara, key:" + key + ", value:" + value);
        // New rate or policy values reach native code only when a processor is next created, by
        // start or resetEnhanceAudioNS; running processors keep their old settings.
        switch(key)
        {
            case "AudioNSPolicy":
                setNSPolicyMode(value);
                break;
                
            case "AudioSamplingRate":
                setAudioSamplingRate(value);
                break;
            default:
                MediaLog.e(TAG, "setAlgorithmPara, unKnown key:" + key);
                break;
        }
    }
    
    /**
     * 重置增强算法
     */
    @Override
    public void resetEnhanceAudioNS()
    {
        // Rebuilds the two-pass suppressor with the current rate and policy; if the enhanced
        // switch is off, it is only torn down.
        destroyEnhanceAudioNS();
        createEnhanceAudioNS();
    }
    
    private void destroyAudioNS()
    {
        AudioNS audioNS = getAudioNS();
        // The field is cleared before the native destroy, so a concurrent processAudioData
        // fetching after this point sees null and skips the stage.
        setAudioNS(null);
        if(null != audioNS)
        {
            audioNS.destroy();
        }
    }
    
    private void destroyAudioAGC()
    {
        AudioAGC audioAGC = getAudioAGC();
        setAudioAGC(null);
        if(null != audioAGC)
        {
            audioAGC.destroy();
        }
    }
    
    private void destroyEnhanceAudioNS()
    {
        MediaLog.e(TAG, "destroyEnhanceAudioNS");
        
        EnhanceAudioNS enhanceAudioNS = getEnhanceAudioNS();
        setEnhanceAudioNS(null);
        if(null != enhanceAudioNS)
        {
            enhanceAudioNS.destroy();
        }
    }
    
    private void createEnhanceAudioNS()
    {
        MediaLog.e(TAG, "createEnhanceAudioNS");
        
        // Only the enhanced switch is checked, not mEnableAudioNS as in start, so a reset can
        // build the two-pass suppressor while plain NS is off.
        if(!mEnableEnhanceAudioNS)
        {
            return;
        }
        
        EnhanceAudioNS enhanceAudioNS = getEnhanceAudioNS();
        // An existing instance is kept rather than replaced; after destroyEnhanceAudioNS in
        // resetEnhanceAudioNS the field is null, so a new one is built.
        if(null == enhanceAudioNS)
        {
            enhanceAudioNS = new EnhanceAudioNS();
            setEnhanceAudioNS(enhanceAudioNS);
            enhanceAudioNS.init(getAudioSamplingRate(), getNSPolicyMode());
        }
    }
    
    private AudioAGC getAudioAGC()
    {
        // The lock on this guards only the reference itself; the processors' methods are called
        // outside it.
        synchronized(this)
        {
            return mAudioAGC;
        }
    }
    
    private void setAudioAGC(AudioAGC audioAGC)
    {
        synchronized(this)
        {
            mAudioAGC = audioAGC;
        }
    }

    private AudioNS getAudioNS()
    {
        synchronized(this)
        {
            return mAudioNS;
        }
    }
    
    private void setAudioNS(AudioNS audioNS)
    {
        synchronized(this)
        {
            mAudioNS = audioNS;
        }
    }
    
    private EnhanceAudioNS getEnhanceAudioNS()
    {
        synchronized(this)
        {
            return mEnhanceAudioNS;
        }
    }
    
    private void setEnhanceAudioNS(EnhanceAudioNS enhanceAudioNS)
    {
        synchronized(this)
        {
            mEnhanceAudioNS = enhanceAudioNS;
        }
    }

    private int getAudioSamplingRate()
    {
        return mAudioSamplingRate;
    }
    
    private void setAudioSamplingRate(int audioSamplingRate)
    {
        mAudioSamplingRate = audioSamplingRate;
    }
    
    private int getNSPolicyMode()
    {
        return mNSPolicyMode;
    }
    
    private void setNSPolicyMode(int NSPolicyMode)
    {
        mNSPolicyMode = NSPolicyMode;
    }
    
    private boolean isEnableAudioNS()
    {
        return mEnableAudioNS;
    }

    private void setEnableAudioNS(boolean enableAudioNS)
    {
        mEnableAudioNS = enableAudioNS;
    }
    
    private boolean isEnableAudioAGC()
    {
        return mEnableAudioAGC;
    }
    
    private void setEnableAudioAGC(boolean enableAudioAGC)
    {
        mEnableAudioAGC = enableAudioAGC;
    }
    
    private boolean isEnableEnhanceAudioNS()
    {
        return mEnableEnhanceAudioNS;
    }
    
    private void setEnableEnhanceAudioNS(boolean enableEnhanceAudioNS)
    {
        mEnableEnhanceAudioNS = enableEnhanceAudioNS;
    }

}
