/*
 * Converts between the call's audio settings (AudioParam with its IpParam) and the
 * AudioDescription bean, which holds its settings as AmrPara and SupportAudioCodec flag sets.
 * Integer codes connect the two forms. getAmrPara and getSupportAudioCodec turn a list of codes
 * into flags, and the get…List methods turn flags back into codes. The single-value getters keep
 * only the first code found. generateAudioDescription builds the local offer, updateAudioParam
 * copies a received description into an AudioParam, and toAudioDescription goes the other way.
 */
package lte.trunk.ecomm.callservice.t3gpp.utils;

import java.util.ArrayList;

import lte.trunk.ecomm.callservice.basephone.AudioParam;
import lte.trunk.ecomm.callservice.basephone.IpParam;
import lte.trunk.ecomm.common.constants.IAudioParamConstants;
import lte.trunk.ecomm.common.utils.RandomNumberUtils;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AmrPara;
import lte.trunk.ecomm.frmlib.commandinterface.bean.AudioDescription;
import lte.trunk.ecomm.frmlib.commandinterface.bean.SupportAudioCodec;

public class AudioParamUtil implements IAudioParamConstants
{
    /**
     * Builds the local audio offer. For a non-null address whose RTP port is zero or more,
     * getAmrPara turns codes 2002, 3001 and 4001 into the rate1220, byte-alignment and pTime20
     * flags, and 1001 becomes the AmrNb codec flag. Otherwise the description gets an empty IP,
     * port 0, and null AmrPara and codec fields.
     */
    public static AudioDescription generateAudioDescription(IpParam localAudio, int callType)
    {
        AudioDescription tmpAudioDes = new AudioDescription();
        if (localAudio != null && localAudio.getRtpPort() >= 0)
        {
            ArrayList<Integer> amrPara = new ArrayList<Integer>();
            amrPara.add(2002);
            amrPara.add(3001);
            amrPara.add(4001);
            tmpAudioDes.setIp(localAudio.getIP());
            tmpAudioDes.setPort(localAudio.getRtpPort());
            tmpAudioDes.setAmrPara(getAmrPara(amrPara));

            ArrayList<Integer> supportAudioCodecs = new ArrayList<Integer>();
            supportAudioCodecs.add(1001);
            tmpAudioDes.setSupport(getSupportAudioCodec(supportAudioCodecs));

            // 接口参数
            tmpAudioDes.setAudioSampleRate(8000);
            // The sample rate, payload and BDCP are fixed local values, and RandomNumberUtils
            // draws a new BDCP on each call. The else branch leaves all three unset.
            tmpAudioDes.setAudioPayLoad(114);
            tmpAudioDes.setAudioBdcp(RandomNumberUtils.generentRandomNumber());
        }
        else
        {
            tmpAudioDes.setIp("");
            tmpAudioDes.setPort(0);
            tmpAudioDes.setAmrPara(null);
            tmpAudioDes.setSupport(null);
        }
        return tmpAudioDes;
    }

    /**
     * Each flag set is reduced to one code by the get… helpers, so when several flags are set, the
     * earliest in that helper's check order wins. getAmrPara() and getSupport() are dereferenced
     * directly, so the description must carry both; the empty form from generateAudioDescription
     * does not.
     */
    public static void updateAudioParam(AudioParam param, AudioDescription audioDescription)
    {
        param.setAmrOverPdcp(audioDescription.getAmrPara().isSupportAmrOverPdcp());
        param.setBitRate(getRate(audioDescription.getAmrPara()));
        param.setCodecMode(getCodecMode(audioDescription.getSupport()));
        param.setPtime(getPtime(audioDescription.getAmrPara()));
        param.setPayloadFormat(getPayloadFormat(audioDescription.getAmrPara()));
        param.setRemoteIpParam(new IpParam(audioDescription.getIp(), audioDescription.getPort()));
        // 接口参数
        param.setAudioPayLoad(audioDescription.getAudioPayLoad());
        param.setAudioSampleRate(audioDescription.getAudioSampleRate());
        param.setAudioBdcp(audioDescription.getAudioBdcp());
    }

    /**
     * The stored bit rate, payload format and ptime codes are gathered into one list and turned
     * back into flags by getAmrPara. Example: bit rate 2002, format 3001 and ptime 4001 with AMR
     * over PDCP give [2002, 3001, 4001, 3003], which sets rate1220, byte alignment, pTime20 and
     * supportAmrOverPdcp. A -1 left by an empty lookup matches no flag.
     */
    public static AudioDescription toAudioDescription(AudioParam param)
    {
        ArrayList<Integer> amrList = new ArrayList<Integer>();
        amrList.add(param.getBitRate());
        amrList.add(param.getPayloadFormat());
        amrList.add(param.getPtime());
        // 3003 is the code getAmrPara reads as supportAmrOverPdcp. It has no list getter of its
        // own, so it is added here from the boolean.
        if (param.isAmrOverPdcp())
        {
            amrList.add(3003);
        }

        ArrayList<Integer> codecList = new ArrayList<Integer>();
        codecList.add(param.getCodecMode());

        AudioDescription description = new AudioDescription();
        // There is no port check here, unlike generateAudioDescription, so a negative RTP port is
        // passed through as it is. getLocalIpParam() must not be null.
        description.setIp(param.getLocalIpParam().getIP());
        description.setPort(param.getLocalIpParam().getRtpPort());
        description.setAmrPara(getAmrPara(amrList));
        description.setSupport(getSupportAudioCodec(codecList));
        // 接口参数
        description.setAudioBdcp(param.getAudioBdcp());
        description.setAudioPayLoad(param.getAudioPayLoad());
        description.setAudioSampleRate(param.getAudioSampleRate());
        return description;
    }

    public static int getCodecMode(SupportAudioCodec codec)
    {
        return commonIntReturn(getCodecModeList(codec));
    }

    /**
     * The order of the checks sets the priority. With AmrNb and AmrWb both set, the list is [1001,
     * 1003] and getCodecMode returns 1001. codec must be non-null, because there is no null guard
     * as in the video helper.
     */
    public static ArrayList<Integer> getCodecModeList(SupportAudioCodec codec)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (codec.isAmrNb())
        {
            list.add(1001);
        }
        if (codec.isNvoc())
        {
            list.add(1002);
        }
        if (codec.isAmrWb())
        {
            list.add(1003);
        }
        return list;
    }

    public static int getRate(AmrPara para)
    {
        return commonIntReturn(getRateList(para));
    }

    /**
     * Only two rate flags are mapped. A para with rate475 and rate1220 both set yields [2001,
     * 2002], so getRate reports 2001.
     */
    public static ArrayList<Integer> getRateList(AmrPara para)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.isRate475())
        {
            list.add(2001);
        }
        if (para.isRate1220())
        {
            list.add(2002);
        }
        return list;
    }

    public static int getPayloadFormat(AmrPara para)
    {
        return commonIntReturn(getPayloadFormatList(para));
    }

    /**
     * Byte alignment is checked first, so it wins over save-bandwidth when both are set.
     */
    public static ArrayList<Integer> getPayloadFormatList(AmrPara para)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.isPayloadFormatByteAlignment())
        {
            list.add(3001);
        }
        if (para.isPayloadFormatSaveBandwidth())
        {
            list.add(3002);
        }
        return list;
    }

    public static int getPtime(AmrPara para)
    {
        return commonIntReturn(getPtimeList(para));
    }

    // First entry of the list, or -1 when it is empty
    static int commonIntReturn(ArrayList<Integer> list)
    {
        // -1 is the audio value for "nothing set"; the copy of this helper in VideoParamUtil
        // returns 0 instead.
        if (list.size() > 0)
        {
            return list.get(0);
        }
        return -1;
    }

    /**
     * Codes 4001 to 4004 follow the order in which pTime20, pTime40, pTime60 and pTime80 are
     * checked. So pTime20 is reported before pTime40, and so on.
     */
    public static ArrayList<Integer> getPtimeList(AmrPara para)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        if (para.ispTime20())
        {
            list.add(4001);
        }
        if (para.ispTime40())
        {
            list.add(4002);
        }
        if (para.ispTime60())
        {
            list.add(4003);
        }
        if (para.ispTime80())
        {
            list.add(4004);
        }
        return list;
    }

    /**
     * Each flag is set from whether its code is in supportList, so order and duplicates are
     * ignored and unknown codes such as -1 set nothing. All nine flags are written, as false when
     * their code is absent.
     */
    public static AmrPara getAmrPara(ArrayList<Integer> supportList)
    {
        AmrPara para = new AmrPara();
        para.setRate475(supportList.contains(2001));
        para.setRate1220(supportList.contains(2002));
        para.setPayloadFormatByteAlignment(supportList.contains(3001));
        para.setPayloadFormatSaveBandwidth(supportList.contains(3002));
        para.setSupportAmrOverPdcp(supportList.contains(3003));
        para.setpTime20(supportList.contains(4001));
        para.setpTime40(supportList.contains(4002));
        para.setpTime60(supportList.contains(4003));
        para.setpTime80(supportList.contains(4004));
        return para;
    }

    /**
     * Same membership rule as getAmrPara: each of the three codec flags is true only if its code
     * appears in the list.
     */
    public static SupportAudioCodec getSupportAudioCodec(ArrayList<Integer> list)
    {
        SupportAudioCodec audioCodec = new SupportAudioCodec();
        audioCodec.setAmrNb(list.contains(1001));
        audioCodec.setNvoc(list.contains(1002));
        audioCodec.setAmrWb(list.contains(1003));
        return audioCodec;
    }

}

// end of AudioParamUtil
