/*
 * Holds one shared, static BaseSupportList of video codes keyed by type. Callers fill it through
 * the two setSupportList overloads and read it back with getSupportList; the static block only
 * sets 1002 as the default support.
 */
package lte.trunk.ecomm.common.video.paramslist;

import java.util.ArrayList;

import lte.trunk.ecomm.common.constants.IVideoParamConstants;
import lte.trunk.ecomm.common.constants.capability.BaseSupportList;

/**
 * 视频支持列表，供业务调用设置。具体的分辨率和帧率等实际支持的支持列表由定制版本自行设置和维护。
 *
 */
public class VideoSupportList implements IVideoParamConstants
{
    static BaseSupportList supportList = new BaseSupportList();
    
    static 
    {
        supportList.setDefaultSupport(1002);
    }
    
    public static ArrayList<Integer> getSupportList(int type)
    {
        return supportList.getSupportList(type); 
    }
    
    public static void setSupportList(int type, ArrayList<Integer> list)
    {
        supportList.setSupportList(type, list);
    }

	public static void setSupportList(int type, int... list) {
		supportList.setSupportList(type, list);
	}

}
