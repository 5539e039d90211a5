/*
 * Builds and caches H.264 SPS/PPS parameters for each camera preview resolution, plus a
 * profile-level string for each resolution id. initH264Paras walks the terminal's map from camera
 * type to formats and passes each format to initH264ParasForSize. Before that, it adds three fixed
 * USB camera sizes when USB cameras are supported but not listed. initH264ParasForSize sets the
 * terminal preview size and reads the color formats. It then builds a key from size, frame rate
 * and encoding format, and runs generateH264ParasInMediaCodecApi only when that key is not cached.
 * Both caches live in the single shared instance and can also be read and filled directly through
 * the public getters and setters.
 */
package lte.trunk.tapp.media.streaming.mp4;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lte.trunk.tapp.media.Terminals.TerminalManager;
import lte.trunk.tapp.media.camera.SizePixAdaptor;
import lte.trunk.tapp.media.streaming.hw.EncoderDebugger;
import lte.trunk.tapp.media.utils.MediaLog;
import lte.trunk.tapp.media.utils.TerminalCapability;
import lte.trunk.tapp.sdk.media.Format;
import lte.trunk.tapp.sdk.media.Size;

/**
 * SPS,PPS生成类,通过EncoderDebugger使用MediaCodec生成.
 * @ClassName H264EncodeParasGenerator.java
 */
public class H264EncodeParasGenerator
{
  private static final String TAG = "H264EncodeParasGenerator";
    
    /**
     * Keyed by getParasKey strings, so entries differ by size, frame rate and encoding color
     * format.
     */
    private ConcurrentMap<String, H264EncodeParameters> mH264EncodeParasCache = null;
    
    /**
     * Keyed by Format.id; the first parameters generated for an id supply its value.
     */
    private ConcurrentMap<String, String> mProfileLevelIdCache = null;


    private static H264EncodeParasGenerator _instance = null;

    
    //构造方法
    private H264EncodeParasGenerator()
    {
    	mH264EncodeParasCache = new ConcurrentHashMap<String, H264EncodeParameters>(5);
    	mProfileLevelIdCache = new ConcurrentHashMap<String, String>(5);
    }

    /**
     * Creation and return both happen under the class lock, so concurrent first calls produce a
     * single instance.
     */
    public static H264EncodeParasGenerator getInstance()
    {
    	synchronized(H264EncodeParasGenerator.class)
    	{
    		if(_instance == null)
    		{
    			_instance = new H264EncodeParasGenerator();
    		}
    		return _instance;
    	}
    }

    public H264EncodeParameters getH264Paras(String key )
    {
        return mH264EncodeParasCache.get(key);
    }

    public void setH264Paras(String key, H264EncodeParameters H264Para)
    {
    	mH264EncodeParasCache.put(key, H264Para);
    }
    
    public String getProfileLevelId(String pix)
    {
        return mProfileLevelIdCache.get(pix);
    }

    public void setProfileLevelId(String pix, String profileLevelId)
    {
    	mProfileLevelIdCache.put(pix, profileLevelId);
    }

    /**
     * 根据摄像头支持的预览格式逐个生成H264参数。
     */
    public boolean initH264Paras()
    {
    	MediaLog.i(TAG, "initH264Paras");

    	// Maps each camera type to its preview formats. A null map means nothing can be generated,
    	// so false is returned.
    	ConcurrentMap<Integer , List<Format>> capability = TerminalManager.getCommonTerminals().getCameraPreviewCapability();
    	if(null == capability)
    	{
    		MediaLog.i(TAG, "initH264Paras, capability null");
    		return false;
    	}
    	
    	// 2: USB摄像头
    	boolean isHasUSBCamera = capability.containsKey(2);
        // Type 2 is the USB camera entry. When USB support exists but there is no type-2 entry,
        // the fixed USB sizes are generated before the listed formats.
        if(TerminalCapability.isSupportUSBCamera() && !isHasUSBCamera)
        {
    		initUSBCameraH264Paras();
        }

        Set<Map.Entry<Integer , List<Format>>> entrySet = capability.entrySet();
        for(Iterator<Map.Entry<Integer , List<Format>>> iterator = entrySet.iterator(); iterator.hasNext();)
        {
            Map.Entry<Integer , List<Format>> entry = iterator.next();
            Integer cameraType = entry.getKey();
            List<Format> supportedFormat = entry.getValue();

            MediaLog.i(TAG, "initH264Paras, camera:" + cameraType + ", formats:" + supportedFormat);
            
            // A null format list is skipped; the loop continues with the next camera.
            if(null == supportedFormat)
            {
                continue;
            }
            
        	for (Format format : supportedFormat)
        	{
        		initH264ParasForSize(format);
			}
        }

        // True only means the capability map was present; a failure for a single format is logged
        // and otherwise ignored.
        return true;
    }

    /**
     * 
     * Name : initH264ParasForSize<p>
     *
     * @param format
     */
    private boolean initH264ParasForSize(Format format)
    {        
    	MediaLog.i(TAG, "initH264ParasForSize:" + format);
    	
    	//目前定义时帧率固定为25,帧间距为1
    	int iFrameInterval = 1;//1s
    	int resX = format.width;
    	int resY = format.height;
    	// The frame rate is fixed at 25 and is part of the cache key, so keys built elsewhere with
    	// another rate will not match these entries.
    	int framerate = 25;
    	int bitrate = chooseBitrate(format);
    	
    	// The two color formats are read only after the preview size for this format has been set.
    	TerminalManager.getCommonTerminals().setCameraPreviewSize(resX, resY);
    	int previewColorFormat = TerminalManager.getCommonTerminals().getPreviewFormat();  
        int encodeColorFormat =  TerminalManager.getCommonTerminals().getEncodingFormat();  

        //先判断是否有可用的编码方式
        if(-1 == encodeColorFormat)
        {
        	MediaLog.i(TAG, "initH264ParasForSize, fail format:" + encodeColorFormat + " for " + resX + "x" + resY);
        	return false;
        }
        
        String key = getParasKey(resX, resY, framerate, encodeColorFormat);

        // A cache hit skips generation and also skips the profile-level update below.
        if (null != getH264Paras(key))
        {
            return true;
        }
        // 生成H264的参数
        H264EncodeParameters para = generateH264ParasInMediaCodecApi(resX, resY, bitrate , framerate,
                                                                     previewColorFormat, encodeColorFormat, iFrameInterval);
        if (para == null)
        {
            MediaLog.e(TAG, "initH264ParasForSize, fail " + key);
            return false;
        }
        
        MediaLog.i(TAG, "initH264ParasForSize, key :" + key + ", para: " + para.getSafeString());
        
        //添加新
        setH264Paras(key, para);
        // The profile-level id is stored only when none exists yet for format.id, so the earliest
        // entry for an id is kept.
        String profileLevelId = getProfileLevelId(format.id);
        if(null == profileLevelId)
        {
        	setProfileLevelId(format.id, para.getProfileLevel());
        }
        
    	return true;
    }

    /**
     * 使用usb摄像头时候，使用固定几种分辨率来获取SPS。
     */
    private void initUSBCameraH264Paras()
    {
    	MediaLog.i(TAG, " initUSBCameraH264Paras ");

        // The terminal's USB camera flag is set true around the three fixed sizes and set back to
        // false after them.
        TerminalManager.getCommonTerminals().updateSupportUSBCamera(true);
        
    	//默认设置USB摄像头的支持分辨率
        int[] sizeW = { 1280, 640, 352 };
        int[] sizeH = { 720, 480, 288 };
        for(int i = 0; i < sizeW.length; i++)
        {
        	// Each fixed size gets its id from SizePixAdaptor, which chooseBitrate and the
        	// profile-level cache then use.
        	String pix = SizePixAdaptor.matchPix( new Size(sizeW[i], sizeH[i]));
        	Format format = new Format(pix,  sizeW[i],  sizeH[i] );
        	initH264ParasForSize(format);
        }
        TerminalManager.getCommonTerminals().updateSupportUSBCamera(false);
    }

    /**
     * 根据H264编码分辨率、帧率、编码颜色格式匹配一个关键码
     * @param width
     * @param height
     * @param framerate
     * @param encodeColorFormat
     */
    public static String getParasKey(int width, int height, int framerate, int encodeColorFormat)
    {
        // For example, 1280x720 at 25 fps with encoding format 21 gives "1280_720_25_21".
        return width + "_" + height + "_" + framerate + "_" + encodeColorFormat;
    }

    /**
     * 使用MediaCodec API生成H264编码参数
     */
    public static H264EncodeParameters generateH264ParasInMediaCodecApi(int width, int height, int bitrate, int framerate, int previewColorFormat, int encodeColorFormat, int iFrameInterval )
    {
        MediaLog.i(TAG, "generateH264ParasInMediaCodecApi");
        // A new debugger is built on every call. Nothing is cached here; callers store the result
        // themselves.
        EncoderDebugger debugger = new EncoderDebugger(width, height, bitrate, framerate, previewColorFormat, encodeColorFormat, iFrameInterval);
        debugger.debug();
        String b64sps = debugger.getB64SPS();
        String b64pps = debugger.getB64PPS();

        //判断时候获取SPS和PPS
        if(null == b64sps || null == b64pps)
        {
        	MediaLog.i(TAG, "generateH264ParasInMediaCodecApi, sps/pps null");
        	return null;
        }
        return new H264EncodeParameters(b64sps, b64pps);
    }
    
    /**
     * Name :<p>
     * 根据分辨率自选码率
     *</p>
     * 
     * @param format 分辨率格式
     * @return int 编码码率
     */
    public int chooseBitrate(Format format)
    {
    	// The table values are in thousands and are multiplied by 1000 at the end; for example,
    	// "720P" gives 2000*1000 = 2000000. A null or unlisted id falls through to the 1000
    	// default.
    	int bitrate = 0;
    	if("1080P".equals(format.id))
    	{
    		bitrate = 4000;
    	}
    	else if("720P".equals(format.id))
    	{
    		bitrate = 2000;
    	}
    	else if("D1".equals(format.id))
    	{
    		bitrate = 1000;
    	}
    	else if("CIF".equals(format.id))
    	{
    		bitrate = 420;
    	}
    	else if("QCIF".equals(format.id))
    	{
    		bitrate = 400;
    	}
    	else
    	{
    		bitrate = 1000;
    		MediaLog.i(TAG, "chooseBitrate, default for " + format);
    	}
    	
        return bitrate * 1000;
    }
    
}
