/*
 * Keeps H265 capability codes in two static tables keyed by type, set up in the static block:
 * resolutions for type 13 only, and the single frame code 2003 for types 2 and 13. getSupportList
 * joins the resolution list and the frame list into a new list in that order. Each type 2
 * resolution query rewrites that entry from the stored camera settings, reading the same keys as
 * H264SupportList.
 */
package lte.trunk.ecomm.common.video.paramslist;

import java.util.ArrayList;

import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.constants.capability.BaseSupportList;
import lte.trunk.ecomm.common.constants.capability.SupportConvertUtil;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;

/**
 * H265视频参数支持列表(由定制版本提供，供业务层使用)
 * 
 */
public class H265SupportList implements IVideoParamConstants
{
    private static final String TAG = "H265SupportList";
    
    static BaseSupportList resolutionSupportList = new BaseSupportList();
    static BaseSupportList frameSupportList = new BaseSupportList();
    
    static
    {
        resolutionSupportList.setSupportList(13, 3008, 3007, 3009, 3003, 3004);

        // frame
        frameSupportList.setSupportList(2, new int[] {2003});
        frameSupportList.setSupportList(13, new int[] {2003});
    }
    
    
    public static ArrayList<Integer> getSupportList(int type)
    {
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        resultList.addAll(getResolutionSupportList(type));
        resultList.addAll(getFrameSupportList(type));
        
        
        return resultList;
    }
    
    public static ArrayList<Integer> getResolutionSupportList(int type)
    {
        //获取要动态变化的部分支持列表
        if (type == 2)
        {
            // The static block gives type 2 no resolution entry here; it is filled on the first
            // type 2 query and replaced on each later one.
            resolutionSupportList.setSupportList(2, getMonitorResolutionSupport());
        }
        
        return resolutionSupportList.getSupportList(type); 
    }
    
    public static ArrayList<Integer> getFrameSupportList(int type)
    {
        //都是静态,直接返回设置好的即可
        return frameSupportList.getSupportList(type); 
    }
    
    /**监控支持的分辨率都是采集分辨率中小于它的(目前没有区分H265和H264)*/
    private static ArrayList<Integer> getMonitorResolutionSupport()
    {
        int fontMode = DataManager.getDefaultManager()
                .getInt(DataManager.getUriFor("userdata", "VIDEOCALL_CAMERA_STATUS"), 0);

        String decodeSize = null;
        // Status 1 uses the VIDEOCALL_PIXFRONT_STATUS preference; any other value, 0 when the key
        // is unset, uses the T1210 argument. Each falls back to "D1".
        if (fontMode == 1)
        {
            decodeSize = DataManager.getDefaultManager()
                    .getString(DataManager.getUriFor("userdata", "VIDEOCALL_PIXFRONT_STATUS"), "D1");
        }
        else
        {
            decodeSize = DataManager.getDefaultManager().getVideoArgs("T1210", "D1");
        }
        
        MyLog.i(TAG, "getMonitorResolutionSupport cameraType: " + fontMode + ", resolution: "
                + decodeSize);
        
        return SupportConvertUtil.getResolutionSortLess(SupportConvertUtil.getResolution(decodeSize));
    }
}
