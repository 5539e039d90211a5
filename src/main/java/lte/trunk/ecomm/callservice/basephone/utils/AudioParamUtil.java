/*
 * Checks that an audio description exists and has a non-empty IP; null input, or a null or empty
 * IP, is invalid, and no other field is examined.
 */
package lte.trunk.ecomm.callservice.basephone.utils;

import android.text.TextUtils;

import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;

/**
 * Audio工具类
 */
public class AudioParamUtil
{
    /**
     * 检查音频参数合法性,Ip不可为空
     * @param AudioDescription
     * @return true 合法;false 非法
     */
    public static boolean isAudioDesValid(AudioDescription AudioDescription)
    {
        boolean isValid = true;
        if (null == AudioDescription)
        {
            isValid = false;
        }
        else if (TextUtils.isEmpty(AudioDescription.getIp()))
        {
            isValid = false;
        }
        return isValid;
    }
}
