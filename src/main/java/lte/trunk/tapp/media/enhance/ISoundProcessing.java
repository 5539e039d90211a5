package lte.trunk.tapp.media.enhance;

import java.nio.ByteBuffer;

/**
 * Interface ISoundProcessing<br>
 * 描述: 音频采集增强处理接口<br>
 */
public interface ISoundProcessing
{
    /**
     * 处理短音频包数据
     * @param buffer 音频采样数据
     * @param dateLen 音频采样数据长度
     */
    void processAudioData(ByteBuffer buffer, int dateLen);
    
    /**
     * 处理短音频包数据
     * @param bytes 音频采样数据
     * @param dateLen 音频采样数据长度
     */
    void processAudioData(byte[] bytes, int dateLen);
    
    /**
     * 开启此算法增强
     */
    void start();
    
    /**
     * 停止其算法增强
     */
    void stop();
    
    /**
     * 动态配置增强算法
     * @param item 
     */
    void setAlgorithmSwitch(String item, boolean isEnable);
    
    /**
     * 设置增强算法参数
     * @param key 
     * @param value 
     */
    void setAlgorithmPara(String key, int value);
    
    
    /**
     * 重置增强算法
     */
    void resetEnhanceAudioNS();
}
