/*
 * Checks that a video description exists and has an IP; null input, or a null or empty IP, is
 * invalid, and no other video field is examined.
 */
package lte.trunk.ecomm.callservice.basephone.utils;

import android.text.TextUtils;

import lte.trunk.ecomm.frmlib.commandinterface.bean.VideoDescription;

/**
 * Video工具类
 */
public class VideoParamUtil
{
    /**
     * 检查视频参数合法性
     * 只检查Ip是否为空，为空则不合法
     * @param videoDescription
     * @return true 合法；false 不合法
     */
    public static boolean isVideoDesValid(VideoDescription videoDescription)
    {
        boolean isValid = true;
        if (null == videoDescription)
        {
            isValid = false;
        }
        else if (TextUtils.isEmpty(videoDescription.getIp()))
        {
            isValid = false;
        }
        return isValid;
    }
}
