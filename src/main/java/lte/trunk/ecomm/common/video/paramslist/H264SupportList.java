/*
 * Builds the H264 capability codes handed to the business layer from two static tables, one of
 * resolution codes and one of frame-rate codes, each keyed by an int type. The static block fills
 * fixed resolution entries for types 1, 9 and 18 plus the default values. The type 2 and 3 entries
 * are rewritten from DataManager settings on every resolution query, so they follow the latest
 * stored value. The getSupportList overloads append the frame list after the resolution list in a
 * fresh ArrayList. A type 1 query with isDial set skips the table and returns the SmInfo list.
 */
package lte.trunk.ecomm.common.video.paramslist;

import java.util.ArrayList;

import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.constants.capability.BaseSupportList;
import lte.trunk.ecomm.common.constants.capability.SupportConvertUtil;
import lte.trunk.ecomm.common.video.adapter.sm.SmInfo;
import lte.trunk.tapp.sdk.dc.DataManager;
import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.media.Format;

/**
 * 视频参数支持列表(由定制版本提供，供业务层使用)
 * 
 */
public class H264SupportList implements IVideoParamConstants
{
    private static final String TAG = "H264SupportList";
    
    /**
     * Shared by every caller: getResolutionSupportList writes its type 2 and 3 entries, so those
     * entries change between calls while the others stay as the static block left them.
     */
    static BaseSupportList resolutionSupportList = new BaseSupportList();
    static BaseSupportList frameSupportList = new BaseSupportList();
    static
    {
        resolutionSupportList.setSupportList(1, 
                3009, 3003);
        resolutionSupportList.setSupportList(9, 
                3009, 3003);
        resolutionSupportList.setSupportList(18,
                3009, 3003);
        resolutionSupportList.setDefaultSupport(3002, 3003, 3004,
                3007, 3008, 3009);
        
        // 默认帧率
        frameSupportList.setDefaultSupport(2003);
    }
    
    public static ArrayList<Integer> getSupportList(int type)
    {
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        // Resolution codes come first and frame codes follow, so callers get one flat list in that
        // order.
        resultList.addAll(getResolutionSupportList(type));
        resultList.addAll(getFrameSupportList(type));
        
        return resultList;
    }
    
    
    /**
     * Same as the one-argument form, except that the resolution part takes mode for type 3 and the
     * SmInfo list for a dialing type 1 request; frames still come from the static table.
     */
    public static ArrayList<Integer> getSupportList(int type, int mode, boolean isDial)
    {
        ArrayList<Integer> resultList = new ArrayList<Integer>();
        resultList.addAll(getResolutionSupportList(type, mode, isDial));
        resultList.addAll(getFrameSupportList(type));
        return resultList;
    }
    
    
    public static ArrayList<Integer> getResolutionSupportList(int type)
    {
        //获取要动态变化的部分支持列表
        if (type == 2)
        {
            resolutionSupportList.setSupportList(2, getMonitorResolutionSupport());
        }
        //刷新上传支持列表
        if (type == 3)
        {
            resolutionSupportList.setSupportList(3,getUploadResolutionSupport());
        }
        return resolutionSupportList.getSupportList(type); 
    }
    
    public static ArrayList<Integer> getResolutionSupportList(int type,int mode, boolean isDial)
    {
        //获取要动态变化的部分支持列表
        if (type == 2)
        {
            resolutionSupportList.setSupportList(2, getMonitorResolutionSupport());
        }
        //刷新上传支持列表,按摄像头类型取分辨率
        if (type == 3)
        {
            resolutionSupportList.setSupportList(3,getUploadResolutionSupport(mode));
        }

        // 主叫视频通话使用SM配置的分辨率
        if (isDial && type == 1)
        {
            // Only a dialing type 1 request takes this path; a non-dialing type 1 request falls
            // through to the fixed entry set in the static block.
            return SmInfo.getVideoCallDialResolution();
        }
        return resolutionSupportList.getSupportList(type); 
    }
    
    public static ArrayList<Integer> getFrameSupportList(int type)
    {
        //都是静态,直接返回设置好的即可
        return frameSupportList.getSupportList(type); 
    }
    
    /**监控支持的分辨率都是采集分辨率中小于它的*/
    private static ArrayList<Integer> getMonitorResolutionSupport()
    {
        // Camera status 1 takes the resolution from the VIDEOCALL_PIXFRONT_STATUS preference; any
        // other value, including 0 when the key is unset, reads the T1210 video argument. Both
        // fall back to "D1".
        int fontMode = DataManager.getDefaultManager()
                .getInt(DataManager.getUriFor("userdata", "VIDEOCALL_CAMERA_STATUS"), 0);

        String decodeSize = null;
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
        
        // The chosen string is mapped to one resolution code, then expanded by SupportConvertUtil
        // into the list stored for type 2.
        return SupportConvertUtil.getResolutionSortLess(SupportConvertUtil.getResolution(decodeSize));
    }
    
    /**对端/组件通话上传支持的分辨率,只有一种*/
    private static ArrayList<Integer> getUploadResolutionSupport()
    {
        // Builds a single-entry list from the T1209 video argument, or "D1" if it is absent; it
        // ignores the camera, unlike the overload that takes mode.
        String resolution = DataManager.getDefaultManager().getVideoArgs("T1209", "D1");

        ArrayList<Integer> ResolutionList = new ArrayList<Integer>();
        ResolutionList.add(SupportConvertUtil.getResolution(resolution));
        return ResolutionList;
    }

    /**
     * Picks one resolution string by mode. Modes 1 and 2 read their own upload preferences
     * (defaults "D1" and "CIF"), mode 0 reads T1209, mode 5 parses a recorder format string, and
     * any other mode keeps "D1".
     */
    private static ArrayList<Integer> getUploadResolutionSupport(int mode)
    {
        MyLog.i(TAG, "getUploadResolutionSupport cameraType: " + mode);
        // Starting value, kept for unknown modes and for mode 5 when the format cannot be parsed.
        String resolution = "D1";
        switch (mode)
        {
            case 1:
                resolution = DataManager.getDefaultManager()
                        .getString(DataManager.getUriFor("userdata", "VIDEOUPLOAD_PIXFRONT_STATUS"), "D1");
                break;
            case 0:
                resolution = DataManager.getDefaultManager().getVideoArgs("T1209", "D1");
                break;
            case 2:
                resolution = DataManager.getDefaultManager().getString(DataManager.getUriFor("userdata", "VIDEOUPLOAD_PIXUSB_STATUS"), "CIF");
                break;
            case 5:
                String str = DataManager.getDefaultManager().getString(
                        DataManager.getUriFor("userdata", "KEY_VIDEOUPLOAD_RECORDER_FORMAT"), "D1");
                // A null parse result leaves resolution at "D1"; otherwise the format's id becomes
                // the string passed to getResolution below.
                Format format = Format.parseFormat(str);
                if (format != null)
                {
                    resolution = format.getId();
                    MyLog.i(TAG, "getUploadResolutionSupport AmbaRecorder resolution: "+resolution);
                }
                else
                {
                    MyLog.i(TAG, "getUploadResolutionSupport format is null");
                }
                break;
            default:
                break;
        }
        // Always exactly one code, so the type 3 entry never holds more than one resolution.
        ArrayList<Integer> ResolutionList = new ArrayList<Integer>();
        ResolutionList.add(SupportConvertUtil.getResolution(resolution));
        return ResolutionList;
    }
}
