/*
 * Gathers the tuning values for bitrate, resolution and temperature adaptation from
 * MediaConfigureDataManger when constructed, falling back to the shown defaults. It then picks the
 * rate limits and loss thresholds for the given capture size from a fixed table of formats. Raw
 * switch values of 0 turn a feature on. Minute timers are turned into seconds and temperature
 * settings are multiplied by ten. VideoBitrateAdjuster.setVideoBitrateAdjustParas copies the rate
 * fields from here.
 */
package lte.trunk.tapp.media.streaming.rtcp;

import java.util.concurrent.ConcurrentHashMap;

import lte.trunk.tapp.media.MediaConfigureDataManger;
import lte.trunk.tapp.media.utils.CommonMethods;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.PlatformInfo;
import lte.trunk.tapp.media.utils.VideoBitrateParas;

public class VideoRecordingParasOTA
{
    private static final String TAG = "VidRecParaOTA";
    
    /**
     * Derived in the constructor; true only when autoCradptSwitch reads 0.
     */
    public boolean bitrateAdjustSwitch = false;
    public boolean resolutionAdjustSwitch = false;
    //温度调整码率总开关
    public boolean temperatureAdjustSwitch = false;
    public int autoCradptSwitch = 0;
    // 调节码率的周期
    public int evaluatePeriod = 5;
    // 丢包率改变时,降低目标码率的幅度
    public float downFactorOfCodeRate = 1.2f;
    // 丢包率改变时,恢复目标码率的幅度
    public float upFactorOfCodeRate = 8;
    // 丢包率放大的阈值
    public float packetLossrateMarginFactor = 1.5f;
    
    /**
     * These stay -1 when the capture size has no table entry, and VideoBitrateAdjuster then
     * returns -1 from adjustBitrate.
     */
    public int maxCodeRate = -1;
    public int minCodeRate = -1;
    // 丢包率阈值
    public float downThdOfLoss = 0;
    public float upThdOfLoss = 0;
    // 自适应调分辨率开关
    public int autoResolutionAdptSwitch = 0;

    // 自适应调分辨率生效等待期
    public long effectiveWaitingTimerS = 6;
    // 调整分辨率失败情况下,码率受惩罚时长
    public long adjustFailPenatlyTimerS = 60;
    // Call最低调整分辨率
    public String minAdjustResolutionVideoCall = "CIF";
    // Upload最低调整分辨率
    public String minAdjustResolutionVideoUpload = "CIF";
    
    // 拥塞收包反馈开关
    public int netCongestionFeedbackSwitch = 0;
    
    // 拥塞状态下RR收包延迟等待时间
    public int inCongestionRetransRRPacketTimer = 1;
    
    // 拥塞状态下RR丢包率门限
    public int lostRRPacketInCongestion = 25;
    
    //温度调整码率总开关
    public int temperatureAdptSwitch = 0;
    
    //上报过热状态的阈值温度
    public int upperThdOfTemperature = 550;
    
    //保持过热状态的时长，单位是s 
    public long upperThdOfTemperatureTimerS = 600;
    
    //恢复正常状态的温度阈值
    public int lowerThd1ofTemperature = 590;
    
    //恢复50%和100%带宽的温度阈值
    public int lowerThd2ofTemperature = 610;
    
    //恢复特殊情况下的码率的温度阈值
    public int lowerThd3ofTemperature = 620;
    
    // 参考值
    public ConcurrentHashMap<String, VideoBitrateParas> mFormatsParaMap = new ConcurrentHashMap<String, VideoBitrateParas>();
    
    /**
     * Every field is reassigned here, so the field initializers above only matter if a
     * configuration read returns them.
     */
    public VideoRecordingParasOTA(int resX, int resY)
    {
        autoCradptSwitch = MediaConfigureDataManger.getInstance().getInt("T1336", 1);
        // The raw switch is inverted: a configured 0 enables bitrate adaptation, and the default
        // of 1 leaves it off.
        bitrateAdjustSwitch = (autoCradptSwitch == 0) ? true : false;
        evaluatePeriod = MediaConfigureDataManger.getInstance().getInt("T1337", 5);
        downFactorOfCodeRate = MediaConfigureDataManger.getInstance().getFloat("T1338", 1.2f);
        upFactorOfCodeRate = MediaConfigureDataManger.getInstance().getFloat("T1339", 8f);
        packetLossrateMarginFactor = MediaConfigureDataManger.getInstance().getFloat("T1340", 1.5f);
        autoResolutionAdptSwitch = MediaConfigureDataManger.getInstance().getInt("T1390", 1);
        // Resolution adaptation can only be on when the platform check passes; elsewhere it is
        // forced off regardless of configuration.
        if(PlatformInfo.isAltaniaTerminal()){
        	resolutionAdjustSwitch = (autoResolutionAdptSwitch == 0) ? true : false;
		} else {
			resolutionAdjustSwitch = false;
		}
        effectiveWaitingTimerS = MediaConfigureDataManger.getInstance().getInt("T1391", 6);
        long adjustFailPenatlyTimerMin = (long)MediaConfigureDataManger.getInstance().getInt("T1392", 1);
        // Configured in minutes; the default 1 becomes 60 seconds.
        adjustFailPenatlyTimerS = adjustFailPenatlyTimerMin * (long)60;
        minAdjustResolutionVideoCall = MediaConfigureDataManger.getInstance().getString("T1393", "CIF");
        minAdjustResolutionVideoUpload = MediaConfigureDataManger.getInstance().getString("T1394", "CIF");
        netCongestionFeedbackSwitch = MediaConfigureDataManger.getInstance().getInt("T1387", 1);
        inCongestionRetransRRPacketTimer = MediaConfigureDataManger.getInstance().getInt("T1388", 1);
        lostRRPacketInCongestion = MediaConfigureDataManger.getInstance().getInt("T1389", 25);

        //温度控制码率功能参数
        int upperThdOfTemperatureTmp = MediaConfigureDataManger.getInstance().getInt("T1399", 55);
        // Configured values are scaled by ten, so the default 55 becomes 550.
        upperThdOfTemperature = upperThdOfTemperatureTmp * 10;
        long upperThdOfTemperatureTimerMin = (long) MediaConfigureDataManger.getInstance().getInt("T1400", 10);
        // Minutes to seconds; the default 10 becomes 600.
        upperThdOfTemperatureTimerS = upperThdOfTemperatureTimerMin * 60;
         
        int lowerThd1ofTemperatureTmp = MediaConfigureDataManger.getInstance().getInt("T1403", 59);
        lowerThd1ofTemperature = lowerThd1ofTemperatureTmp * 10;
        int lowerThd2ofTemperatureTmp = MediaConfigureDataManger.getInstance().getInt("T1405", 61);
        lowerThd2ofTemperature = lowerThd2ofTemperatureTmp * 10;
        int lowerThd3ofTemperatureTmp = MediaConfigureDataManger.getInstance().getInt("T1406", 62);
        lowerThd3ofTemperature = lowerThd3ofTemperatureTmp * 10;
        temperatureAdptSwitch = MediaConfigureDataManger.getInstance().getInt("T1398", 1);
        if(PlatformInfo.isAltaniaTerminal()){
        	temperatureAdjustSwitch = (temperatureAdptSwitch == 0) ? true : false;
		} else {
			temperatureAdjustSwitch = false;
		}
        //温度门限参数检查
        if ((lowerThd1ofTemperature <= upperThdOfTemperature) || (lowerThd2ofTemperature <= lowerThd1ofTemperature) || (lowerThd3ofTemperature <= lowerThd2ofTemperature))
        {
            MediaLog.e(TAG, "VideoRecordingParasOTA: ERR, Temperatue Adaptive parameters illegal"  
                + "upperThdOfTemperature :" + upperThdOfTemperature
                + ", lowerThd1ofTemperature :" + lowerThd1ofTemperature
                + ", lowerThd2ofTemperature :" + lowerThd2ofTemperature
                + ", lowerThd3ofTemperature :" + lowerThd3ofTemperature);
            temperatureAdjustSwitch = false;
        }
        
        // Each entry pairs a format name with its rate limits and loss thresholds, read back below
        // through the getters.
        mFormatsParaMap.put("1080P", new VideoBitrateParas("1080P", 4000, 2000));
        mFormatsParaMap.put("720P", new VideoBitrateParas("720P", 2000, 800));
        mFormatsParaMap.put("D1", new VideoBitrateParas("D1", 1000, 300));
        mFormatsParaMap.put("CIF", new VideoBitrateParas("CIF", 420, 200));
        mFormatsParaMap.put("QCIF", new VideoBitrateParas("QCIF", 300, 200));
        
        // The size is turned into one of the table's format names; an unknown size just leaves the
        // rate fields at -1, with a log line.
        String curPixel = CommonMethods.convertSizeToFormat(resX, resY);
        
        VideoBitrateParas paraTmp = mFormatsParaMap.get(curPixel);
        if (null != paraTmp)
        {
            maxCodeRate = paraTmp.getMaxCodeRate();
            minCodeRate = paraTmp.getMinCodeRate();
            downThdOfLoss = paraTmp.getDownThdOfLoss();
            upThdOfLoss = paraTmp.getUpThdOfLoss();
        }
        else
        {
            MediaLog.i(TAG, "VideoRecordingParasOTA: ERR, can't get para from curPixel:" + curPixel);
        }
    }
    
    public VideoBitrateParas getPixelFormatInfo(String pixelId)
    {
        VideoBitrateParas paraTmp = null;
         // ConcurrentHashMap rejects null keys by throwing, so a null id returns null without a
         // lookup.
         if (null != pixelId)
         {
             paraTmp = mFormatsParaMap.get(pixelId);
         }
         
         return paraTmp;
    }
    
    /**
     * Logged by setVideoBitrateAdjustParas when the values are applied.
     */
    @Override
    public String toString()
    {
        
        String strPrint = "autoCradptSwitch:"+autoCradptSwitch 
            + ",evaluatePeriod:"+evaluatePeriod
            + ",downFactorOfCodeRate:"+downFactorOfCodeRate
            + ",upFactorOfCodeRate:"+upFactorOfCodeRate
            + ",maxcoderate:"+maxCodeRate
            + ",mincoderate:"+minCodeRate
            + ",downthdofloss:"+downThdOfLoss
            + ",upthdofloss:"+upThdOfLoss
            + ",autoResolutionAdptSwitch:"+autoResolutionAdptSwitch
            + ",effectiveWaitingTimer(s):"+effectiveWaitingTimerS
            + ",adjustFailPenatlyTimer(s):"+adjustFailPenatlyTimerS
            + ",minAdjustResolutionVideoCall:"+minAdjustResolutionVideoCall
            + ",minAdjustResolutionVideoUpload:"+minAdjustResolutionVideoUpload
            + ",netCongestionFeedbackSwitch:"+netCongestionFeedbackSwitch
            + ",inCongestionRetransRRPacketTimer:"+inCongestionRetransRRPacketTimer
            + ",lostRRPacketInCongestion:"+lostRRPacketInCongestion
            + ",temperatureAdptSwitch:"+temperatureAdptSwitch
            + ",upperThdOfTemperature:"+upperThdOfTemperature
            + ",upperThdOfTemperatureTimerS:"+upperThdOfTemperatureTimerS
            + ",lowerThd1ofTemperature:"+lowerThd1ofTemperature
            + ",lowerThd2ofTemperature:"+lowerThd2ofTemperature
            + ",lowerThd3ofTemperature:"+lowerThd3ofTemperature;
        
        return strPrint;
    }
}
