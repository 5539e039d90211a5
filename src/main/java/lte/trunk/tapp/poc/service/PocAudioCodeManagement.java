/*
 * Tracks the audio codec list and the codec of the pre-established call, and answers whether a
 * codec picked by its 1-based index matches that pre-established codec. Both values are replaced
 * from outside: updateAllAudioCodeFormat sets the list and updatePreAudioCodeFormat rebuilds the
 * reference codec from a CallInfo. The check compares encode type, encode rate and sample rate,
 * and a missing list, reference or element gives false.
 */
package lte.trunk.tapp.poc.service;

import java.util.ArrayList;

import lte.trunk.tapp.sdk.log.MyLog;
import lte.trunk.tapp.sdk.sip.AudioCodeFormat;
import lte.trunk.tapp.sdk.video.CallInfo;

public class PocAudioCodeManagement
{
    private String TAG = "PocAudioCodeManagement";

    /**
     * Built eagerly when the class loads; getInstance returns this object, although the public
     * constructor can still create others.
     */
    private static final PocAudioCodeManagement instance = new PocAudioCodeManagement();

    private ArrayList<AudioCodeFormat> audioCodeFormats = null;

    private AudioCodeFormat preestablishFormat = null;

    public PocAudioCodeManagement()
    {
        audioCodeFormats = new ArrayList<AudioCodeFormat>();
        preestablishFormat = new AudioCodeFormat();
    }

    /**
     * 对比当前编码格式，是否一致
     * @param index 编码格式序号,从1开始;9直接视为一致
     * @return 比较结果
     */
    public boolean pocCheckCodeTypeWithPreestablish(int index)
    {
        boolean result = false;
        // Index 9 returns true before the list or the reference codec is looked at.
        if (9 == index)
        {
            result = true;
            MyLog.i(TAG, "pocCheckCodeTypeWithPreestablish index = " + index + "; result = " + result);
            return result;
        }
        if (audioCodeFormats == null)
        {
            MyLog.i(TAG, "pocCheckCodeTypeWithPreestablish index = " + index + "; result = " + result);
            return result;
        }

        // The index is 1-based: index 1 reads element 0, and with three formats only 1 to 3 are
        // compared; 0, negatives and 4 fall through to false.
        if (index <= audioCodeFormats.size() && index >= 1)
        {
            AudioCodeFormat mAudioCodeFormat = audioCodeFormats.get(index - 1);

            result = isSameCodeFormat(mAudioCodeFormat, preestablishFormat);

            MyLog.i(TAG, "pocCheckCodeTypeWithPreestablish index = " + index + "; result = " + result);
        }
        else
        {
            MyLog.i(TAG, "pocCheckCodeTypeWithPreestablish index = " + index + "; result = " + result);
        }

        return result;

    }

    /**
     * 对比两个编码格式是否一致
     * @param format1 比较对象1
     * @param format2 比较对象2
     * @return 是否一致
     */
    private boolean isSameCodeFormat(AudioCodeFormat format1, AudioCodeFormat format2)
    {
        if (null != format1 && null != format2)
        {
            // All three fields must be equal; the first one that differs returns false.
            if (format1.getEncodeType() != format2.getEncodeType())
            {
                return false;
            }

            if (format1.getmEncodeRate() != format2.getmEncodeRate())
            {
                return false;
            }

            if (format1.getmSamplyRate() != format2.getmSamplyRate())
            {
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 更新当前所有的音频编码格式
     * @param allformatinfo
     */
    public void updateAllAudioCodeFormat(ArrayList<AudioCodeFormat> allformatinfo)
    {
        // Stores the caller's list reference itself, so later changes to that list show up here; a
        // null list makes every check other than index 9 return false.
        audioCodeFormats = allformatinfo;
        MyLog.i(TAG, "updateAllAudioCodeFormat mAudioCodeFormatInfo = " + audioCodeFormats);
    }

    /**
     * 更新当前的音频编码格式
     * @param callinfo
     */
    public void updatePreAudioCodeFormat(CallInfo callinfo)
    {
        // Cleared first, so a null callinfo leaves no reference codec and every later comparison,
        // except index 9, gives false.
        preestablishFormat = null;
        if (callinfo == null)
        {
            return;
        }

        preestablishFormat = new AudioCodeFormat(callinfo.audioPayLoad, callinfo.audioSampleRate,
                callinfo.audioModeSet);

        MyLog.i(TAG, "updatePreAudioCodeFormat mPreestablisCodeFormat = " + preestablishFormat);
    }

    public static synchronized PocAudioCodeManagement getInstance()
    {
        return instance;
    }

}
